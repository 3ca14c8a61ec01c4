package replacement;

import static replacement.ReplacementServer.W;
import static replacement.ReplacementServer.X;
import static replacement.ReplacementServer.Z;
import static replacement.ReplacementServer.join;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

/**
 * The replacement server's store (part of the stand-in in stubs/): boards (groups, folders, chat
 * blocks, replies, links, custom orders), uploads, domain logos, and per account the changed
 * password and nick, the push token, the invite favourites and the address-book favourites. It is
 * kept in DATA_DIR/store.ser and answers the board, logo, profile and address-book codes of the
 * message server and of the TCP fetch link. URLs of stored files are made when asked for.
 */
class Board {
    static final String STORE_FILE = "store.ser";
    /** The scheme of the app's links to an upload (a 1729 link= value). */
    static final String LINK_SCHEME = "icuc_link://";

    static class Group implements Serializable {
        String cDom, cKey, cTitle, cOwner, cAccess, cShare, cUpKey, cDate;
        long nSeq;
    }

    static class Folder implements Serializable {
        String cDom, cKey, cGroup, cOwner, cTitle, cTag, cMember, cUpKey, cDate;
        long nSeq;
    }

    /** A chat block of a folder (1715, 1729) or a reply to one (1705). */
    static class Block implements Serializable {
        String cDom, cKey, cFileKey, cUid, cDesc, cType, cMember, cUpKey, cDate, cParent = "", cFile = "", cThumb = "", cLink = "";
        long nSeq;
    }

    /** A file received by the upload server; paths are relative to the data folder; cInfo is the start body (kind x01 type x01 file name). */
    static class Upload implements Serializable {
        String cDom, cKey, cUpKey, cUid, cExt, cPath, cThumbPath = "", cInfo = "";
        long nDuration;
        boolean bComplete;
    }

    static class Logo implements Serializable {
        String cName = "", cUserKey = "", cAnnounceKey = "", cTitle = "", cAnnounceTitle = "";
    }

    static class Data implements Serializable {
        long nSeq;
        LinkedHashMap<String, Group> mGroups = new LinkedHashMap<>();
        LinkedHashMap<String, Folder> mFolders = new LinkedHashMap<>();
        LinkedHashMap<String, Block> mBlocks = new LinkedHashMap<>();
        LinkedHashMap<String, Upload> mUploads = new LinkedHashMap<>();
        HashMap<String, String> mSorts = new HashMap<>(), mPasswords = new HashMap<>(), mNicks = new HashMap<>(),
            mPushTokens = new HashMap<>(), mInviteFavorites = new HashMap<>();
        HashMap<String, String[]> mLinks = new HashMap<>();
        HashMap<String, Logo> mLogos = new HashMap<>();
        ArrayList<String[]> aFavorites = new ArrayList<>();
    }

    private final ReplacementServer oServer;
    private final Path oStore;
    Data d = new Data();

    Board(ReplacementServer xServer) {
        oServer = xServer;
        oStore = xServer.oDataDir.resolve(STORE_FILE);
        if (Files.isRegularFile(oStore)) {
            try (ObjectInputStream o = new ObjectInputStream(Files.newInputStream(oStore))) {
                d = (Data) o.readObject();
            } catch (Exception e) {
                System.out.println("replacement: store not read, starting empty: " + e);
            }
        }
    }

    void save() {
        try {
            Path oTmp = oStore.resolveSibling(STORE_FILE + ".tmp");
            try (ObjectOutputStream o = new ObjectOutputStream(Files.newOutputStream(oTmp))) {
                o.writeObject(d);
            }
            Files.move(oTmp, oStore, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            System.out.println("replacement: store not saved: " + e);
        }
    }

    // ---------------------------------------------------------------- accounts

    Settings.Account account(String cUid) { return oServer.oSettings.account(cUid); }

    String password(Settings.Account o) { return d.mPasswords.getOrDefault(o.cId, o.cPassword); }

    String nick(String cUid) {
        Settings.Account o = account(cUid);
        return o == null ? cUid : d.mNicks.getOrDefault(o.cId, o.cNick);
    }

    /** The ids of a domain: the accounts listing it, or the account whose personal domain it is. */
    List<String> domainMembers(String cDom) {
        List<String> a = new ArrayList<>();
        for (String c : oServer.oSettings.names("ACCOUNT")) {
            Settings.Account o = account(c);
            if (c.equalsIgnoreCase(cDom) || o.aDomains.contains(cDom.toUpperCase())) a.add(o.cId);
        }
        return a;
    }

    // ---------------------------------------------------------------- message-server codes

    /** The reply body for a board, logo, profile or address-book code, or null for none. */
    String onMessage(String cHdr, String cDom, String cUid, String cBody) {
        String[] a = S_MjUtil.getListFromText(cBody, X);
        switch (cHdr) {
            case "331": return setMemberInfo(a);
            case "332": return setPassword(a);
            case "1300": return addressList(cDom, a[0]);
            case "1301": return inviteFavorites(a[0]);
            case "1304": return favorites(cDom, a[0], "1".equals(S_MjUtil.getValueOfKey(a, "APPEND_ADDRESS")));
            case "1305": case "1306": return editFavorites(cHdr.equals("1305"), a);
            case "1703": return a.length > 2 ? deleteUpload(cDom, a[0], a[1], a[2]) : deleteFolder(cDom, a[0], arg(a, 1));
            case "1705": return newBlock(cDom, a[2], a[0], "", arg(a, 6), a.length > 6 ? "text" : "reply", "*", arg(a, 5), a[1]);
            case "1706": return replyList(cDom, a[0], arg(a, 1));
            case "1710": {
                Folder f = d.mFolders.get(key(cDom, arg(a, 1)));
                return arg(a, 1) + (f == null ? "" : folderMembers(f));
            }
            case "1711": return uploadList(cDom, a[0], arg(a, 1));
            case "1712": return editFolder(cDom, a);
            case "1713": return newFolder(cDom, a);
            case "1714": return folderInfo(cDom, arg(a, 1));
            case "1715": return newBlock(cDom, a[0], arg(a, 1), arg(a, 2), arg(a, 3), arg(a, 4), arg(a, 5), arg(a, 6), "");
            case "1718": return editBlock(cDom, a);
            case "1719": return uploadInfo(cDom, arg(a, 1), arg(a, 2));
            case "1721": return folderList(cDom, a);
            case "1722": return groupList(cDom, S_MjUtil.getValueOfKey(a, "uid"));
            case "1723": return editGroup(cDom, a);
            case "1725": return search(cDom, a);
            case "1726": return editReply(cDom, a);
            case "1736":
                d.mSorts.put(sortKey(cDom, S_MjUtil.getValueOfKey(a, "uid"), S_MjUtil.getValueOfKey(a, "group_key")), S_MjUtil.getValueOfKey(a, "sort"));
                save();
                return null;
            case "3001": return logoInfo(arg(a, 1).isEmpty() ? cDom : a[1]);
            case "3002": return setLogo(arg(a, 1), a);
            case "3003": return deleteLogo(arg(a, 1), arg(a, 2));
            default: return null;
        }
    }

    /** The reply body for a TCP fetch code of the boards, or null when the code is not served. */
    String onFetch(String cHdr, String cDom, String cBody) {
        String[] a = S_MjUtil.getListFromText(cBody, X);
        switch (cHdr) {
            case "331": return setMemberInfo(a);
            case "1714": return folderInfo(cDom, arg(a, 1));
            case "1727": return foldersOfGroups(cDom, S_MjUtil.getValueOfKey(a, "uid"), S_MjUtil.getValueOfKey(a, "access"));
            case "1728": return memberHosts(S_MjUtil.getValueOfKey(a, "member"));
            case "1729": return receiveLink(cDom, a);
            case "1730": return moveFolder(cDom, a);
            case "1733":
                // No push service here: the request is logged and the members are counted.
                System.out.println("replacement: push not delivered (no push service): " + cBody.replace(X, " | ").replace(W, ", "));
                return join(X, "OK", S_MjUtil.getListFromText(arg(a, 3), W).length);
            case "1734": return link(cDom, S_MjUtil.getValueOfKey(a, "key"), S_MjUtil.getValueOfKey(a, "file_key"));
            case "1735": {
                String[] oLink = d.mLinks.get(S_MjUtil.getValueOfKey(a, "link_key"));
                if (oLink == null) return null;
                String cTo = S_MjUtil.getValueOfKey(a, "recv_domain");
                if (!inList(oLink[3], cTo)) oLink[3] = oLink[3].isEmpty() ? cTo : oLink[3] + W + cTo;
                save();
                return "OK";
            }
            case "1737": {
                String cGroup = S_MjUtil.getValueOfKey(a, "group_key");
                return cGroup + W + d.mSorts.getOrDefault(sortKey(cDom, S_MjUtil.getValueOfKey(a, "uid"), cGroup), "");
            }
            case "1738": return groupInfo(cDom, arg(a, 1));
            default: return null;
        }
    }

    private static String arg(String[] a, int n) { return n < a.length ? a[n] : ""; }

    private static String key(String... a) {
        a[0] = a[0].toUpperCase();
        return String.join(W, a);
    }

    private static String sortKey(String cDom, String cUid, String cGroup) { return key(cDom, cUid, cGroup); }

    private String now() { return String.format(S_Constant.YMD_HHNNSS_NRML, System.currentTimeMillis()); }

    private static boolean inList(String cList, String cId) { return !cId.isEmpty() && S_MjUtil.existText(cList, cId, W, false); }

    // ---------------------------------------------------------------- profile and address book

    /** 331: F_NICKNAME (1 ok, 2 empty id, 3 nick in use), F_FAVORITE (invite favourites), F_GOOGLEID (push token). */
    private String setMemberInfo(String[] a) {
        String cUid = a[0], cField = arg(a, 1), cValue = arg(a, 2);
        String cResult = "1";
        if (cUid.isEmpty() || account(cUid) == null) cResult = "2";
        else if (cField.equalsIgnoreCase("F_NICKNAME")) {
            for (String c : oServer.oSettings.names("ACCOUNT"))
                if (!c.equalsIgnoreCase(cUid) && nick(c).equalsIgnoreCase(cValue)) cResult = "3";
            if (cValue.isEmpty()) cResult = "3";
            if (cResult.equals("1")) d.mNicks.put(account(cUid).cId, cValue);
        } else if (cField.equalsIgnoreCase("F_FAVORITE")) d.mInviteFavorites.put(cUid, cValue);
        else if (cField.equalsIgnoreCase("F_GOOGLEID")) d.mPushTokens.put(cUid, cValue);
        save();
        return join(X, cResult, cUid, cField, cValue);
    }

    /** 332: uid=, pwd= (current), new= → ok + new password, or fail + reason. */
    private String setPassword(String[] a) {
        Settings.Account o = account(S_MjUtil.getValueOfKey(a, "uid"));
        String cNew = S_MjUtil.getValueOfKey(a, "new");
        if (o == null) return join(X, "fail", "", "no such id");
        if (!password(o).equals(S_MjUtil.getValueOfKey(a, "pwd"))) return join(X, "fail", o.cId, "wrong current password");
        if (cNew.isEmpty()) return join(X, "fail", o.cId, "empty new password");
        d.mPasswords.put(o.cId, cNew);
        save();
        return join(X, "ok", cNew);
    }

    /** 1300: the domain's members as email, nick, phone, registered. */
    private String addressList(String cDom, String cUid) {
        StringBuilder o = new StringBuilder();
        for (String c : domainMembers(cDom)) {
            Settings.Account a = account(c);
            if (!c.equalsIgnoreCase(cUid)) o.append(join(W, a.cEmail, nick(c), a.cHp, "1")).append(X);
        }
        return o.toString();
    }

    /** 1301: the invite favourites saved with 331 F_FAVORITE, one record each (y01 between records). */
    private String inviteFavorites(String cUid) {
        StringBuilder o = new StringBuilder();
        for (String cKey : S_MjUtil.getListFromText(d.mInviteFavorites.getOrDefault(cUid, ""), W)) {
            if (cKey.isEmpty()) continue;
            String cId = null;
            for (String c : oServer.oSettings.names("ACCOUNT"))
                if (c.equalsIgnoreCase(cKey) || account(c).cEmail.equalsIgnoreCase(cKey)) cId = c;
            if (cId == null)
                o.append(join(X, "F_PRIVATE=YES", "F_EMAIL=", "F_NICKNAME=" + cKey, "F_HP=", "F_GOOGLEID="));
            else
                o.append(join(X, "F_PRIVATE=NO", "F_EMAIL=" + account(cId).cEmail, "F_NICKNAME=" + nick(cId),
                    "F_HP=" + account(cId).cHp, "F_GOOGLEID=1"));
            o.append(ReplacementServer.Y);
        }
        return o.toString();
    }

    /** 1304: favourites (id, group, domain, name, registered) and, when asked, the domain's members without a group. */
    private String favorites(String cDom, String cUid, boolean bAppendAddress) {
        StringBuilder o = new StringBuilder();
        for (String[] f : d.aFavorites)
            if (f[0].equals(cUid)) o.append(join(W, f[2], f[1], cDom, nick(f[2]), account(f[2]) != null ? "Y" : "N")).append(X);
        if (bAppendAddress)
            for (String c : domainMembers(cDom)) if (!c.equalsIgnoreCase(cUid)) o.append(join(W, c, "", cDom, nick(c), "Y")).append(X);
        return o.toString();
    }

    /** 1305 add / 1306 delete records user, group, member. */
    private String editFavorites(boolean bAdd, String[] a) {
        int n = 0;
        for (String c : a) {
            String[] f = S_MjUtil.getListFromText(c, W);
            if (f.length < 3 || f[2].isEmpty()) continue;
            boolean bFound = d.aFavorites.removeIf(x -> x[0].equals(f[0]) && x[1].equals(f[1]) && x[2].equals(f[2]));
            if (bAdd) d.aFavorites.add(new String[] {f[0], f[1], f[2]});
            if (bAdd != bFound) n++;
        }
        save();
        return Integer.toString(n);
    }

    // ---------------------------------------------------------------- groups

    private boolean canSee(Group g, String cUid) {
        return g.cOwner.equals(cUid) || g.cDom.equalsIgnoreCase(cUid)
            || ("public".equalsIgnoreCase(g.cAccess) && ("*".equals(g.cShare) || inList(g.cShare, cUid)));
    }

    /** 1722: seq, key, title, owner, owner nick, thumbnail key and URL, folder count, date, access. */
    private String groupList(String cDom, String cUid) {
        StringBuilder o = new StringBuilder();
        for (Group g : d.mGroups.values()) {
            if (!g.cDom.equalsIgnoreCase(cDom) || !canSee(g, cUid)) continue;
            long nFolders = d.mFolders.values().stream().filter(f -> f.cDom.equalsIgnoreCase(cDom) && f.cGroup.equals(g.cKey)).count();
            o.append(join(W, g.nSeq, g.cKey, g.cTitle, g.cOwner, nick(g.cOwner), g.cUpKey, thumbUrl(cDom, g.cUpKey), nFolders, g.cDate, g.cAccess)).append(X);
        }
        return o.toString();
    }

    /** 1723: action=new|modify|delete of a group; OK or FAIL, then the action. */
    private String editGroup(String cDom, String[] a) {
        String cAction = S_MjUtil.getValueOfKey(a, "action"), cKey = S_MjUtil.getValueOfKey(a, "group_key"), cUid = S_MjUtil.getValueOfKey(a, "user");
        Group g = d.mGroups.get(key(cDom, cKey));
        boolean bOk;
        if (cAction.equals("new")) {
            bOk = g == null && !cKey.isEmpty();
            if (bOk) {
                g = new Group();
                g.cDom = cDom.toUpperCase();
                g.cKey = cKey;
                g.cOwner = cUid;
                g.cAccess = S_MjUtil.getValueOfKey(a, "access", "public");
                g.nSeq = ++d.nSeq;
                g.cDate = now();
                d.mGroups.put(key(cDom, cKey), g);
            }
        } else {
            bOk = g != null && g.cOwner.equals(cUid);
            if (bOk && cAction.equals("delete")) {
                d.mGroups.remove(key(cDom, cKey));
                d.mFolders.values().removeIf(f -> f.cDom.equalsIgnoreCase(cDom) && f.cGroup.equals(cKey));
            }
        }
        if (bOk && !cAction.equals("delete")) {
            g.cTitle = S_MjUtil.getValueOfKey(a, "title");
            g.cShare = S_MjUtil.getValueOfKey(a, "share");
            g.cUpKey = S_MjUtil.getValueOfKey(a, "upload_file_key");
        }
        save();
        return join(X, bOk ? "OK" : "FAIL", cAction);
    }

    /** Members of a group as id\006nick rows: all of the domain for "*", the share list, else the owner. */
    private String groupMembers(String cDom, Group g) {
        List<String> aIds = new ArrayList<>();
        if (g == null || "*".equals(g.cShare)) aIds.addAll(domainMembers(cDom));
        else {
            aIds.add(g.cOwner);
            if ("public".equalsIgnoreCase(g.cAccess))
                for (String c : S_MjUtil.getListFromText(g.cShare, W)) if (!c.isEmpty() && !aIds.contains(c)) aIds.add(c);
        }
        StringBuilder o = new StringBuilder();
        for (String c : aIds) o.append(X).append(c).append(W).append(nick(c));
        return o.toString();
    }

    /** 1738: key, title, thumbnail URL, thumbnail key, access, share, owner, owner nick; then the members. */
    private String groupInfo(String cDom, String cKey) {
        Group g = d.mGroups.get(key(cDom, cKey));
        if (g == null) return null;
        return join(W, g.cKey, g.cTitle, thumbUrl(cDom, g.cUpKey), g.cUpKey, g.cAccess, g.cShare, g.cOwner, nick(g.cOwner)) + groupMembers(cDom, g);
    }

    /** 1727: groups of one access kind z01 their folders, as the folder picker wants them. */
    private String foldersOfGroups(String cDom, String cUid, String cAccess) {
        StringBuilder oGroups = new StringBuilder(), oFolders = new StringBuilder();
        for (Group g : d.mGroups.values()) {
            if (!g.cDom.equalsIgnoreCase(cDom) || !canSee(g, cUid) || (!cAccess.isEmpty() && !cAccess.equalsIgnoreCase(g.cAccess))) continue;
            oGroups.append(join(W, g.nSeq, g.cKey, g.cTitle, g.cOwner)).append(X);
            for (Folder f : d.mFolders.values())
                if (f.cDom.equalsIgnoreCase(cDom) && f.cGroup.equals(g.cKey) && canSee(f, cUid))
                    oFolders.append(join(W, f.nSeq, g.cKey, f.cKey, f.cTitle)).append(X);
        }
        return oGroups + Z + oFolders;
    }

    // ---------------------------------------------------------------- folders

    private boolean canSee(Folder f, String cUid) {
        return f.cOwner.equals(cUid) || "*".equals(f.cMember) || inList(f.cMember, cUid);
    }

    /** 1713: uid, key, title, tag, member, thumbnail key, group key. */
    private String newFolder(String cDom, String[] a) {
        String cKey = arg(a, 1), cGroup = arg(a, 6);
        if (cKey.isEmpty() || d.mFolders.containsKey(key(cDom, cKey)) || !d.mGroups.containsKey(key(cDom, cGroup)))
            return join(X, "FAIL", "no such group or folder exists");
        Folder f = new Folder();
        f.cDom = cDom.toUpperCase();
        f.cKey = cKey;
        f.cGroup = cGroup;
        f.cOwner = a[0];
        f.cTitle = arg(a, 2);
        f.cTag = arg(a, 3);
        f.cMember = arg(a, 4);
        f.cUpKey = arg(a, 5);
        f.nSeq = ++d.nSeq;
        f.cDate = now();
        d.mFolders.put(key(cDom, cKey), f);
        save();
        return join(X, "OK", cKey);
    }

    /** 1712: uid, key, title, tag, member, upload_file_key=<key|delete>; the owner only. */
    private String editFolder(String cDom, String[] a) {
        Folder f = d.mFolders.get(key(cDom, arg(a, 1)));
        if (f == null || !f.cOwner.equals(a[0])) return join(X, "FAIL", "not the folder's owner");
        f.cTitle = arg(a, 2);
        f.cTag = arg(a, 3);
        f.cMember = arg(a, 4);
        String cUpKey = S_MjUtil.getValueOfKey(a, "upload_file_key");
        f.cUpKey = cUpKey.equals("delete") ? "" : cUpKey;
        save();
        return join(X, "OK", f.cKey);
    }

    /** 1703: uid, key; the owner deletes the folder with its blocks. */
    private String deleteFolder(String cDom, String cUid, String cKey) {
        Folder f = d.mFolders.get(key(cDom, cKey));
        if (f == null || !f.cOwner.equals(cUid)) return join(X, "FAIL", cKey);
        d.mFolders.remove(key(cDom, cKey));
        d.mBlocks.values().removeIf(b -> b.cDom.equalsIgnoreCase(cDom) && b.cKey.equals(cKey));
        save();
        return join(X, "OK", cKey);
    }

    /** 1703 with a file key: the upload's writer deletes the upload with its replies. */
    private String deleteUpload(String cDom, String cUid, String cKey, String cFileKey) {
        Block b = d.mBlocks.get(key(cDom, cKey, cFileKey));
        if (b == null || !b.cParent.isEmpty() || !b.cUid.equals(cUid)) return join(X, "FAIL", cKey, cFileKey);
        d.mBlocks.values().removeIf(x -> x == b || (x.cDom.equalsIgnoreCase(cDom) && x.cKey.equals(cKey) && x.cParent.equals(cFileKey)));
        save();
        return join(X, "OK", cKey, cFileKey);
    }

    /** 1730: uid, move=group, dest_group, group_key, folder_key; the owner moves a folder. */
    private String moveFolder(String cDom, String[] a) {
        Folder f = d.mFolders.get(key(cDom, S_MjUtil.getValueOfKey(a, "folder_key")));
        String cDest = S_MjUtil.getValueOfKey(a, "dest_group");
        if (f == null || !f.cOwner.equals(S_MjUtil.getValueOfKey(a, "uid")) || !d.mGroups.containsKey(key(cDom, cDest))) return null;
        f.cGroup = cDest;
        save();
        return "OK";
    }

    /** Members of a folder as id\006nick rows: the group's for "*", else the listed ids and the owner. */
    private String folderMembers(Folder f) {
        if ("*".equals(f.cMember)) return groupMembers(f.cDom, d.mGroups.get(key(f.cDom, f.cGroup)));
        StringBuilder o = new StringBuilder(X + f.cOwner + W + nick(f.cOwner));
        for (String c : S_MjUtil.getListFromText(f.cMember, W)) if (!c.isEmpty() && !c.equals(f.cOwner)) o.append(X).append(c).append(W).append(nick(c));
        return o.toString();
    }

    /** 1714: key, owner, owner nick, tag, title, share, seq, thumbnail key and URL, group; then the members. */
    private String folderInfo(String cDom, String cKey) {
        Folder f = d.mFolders.get(key(cDom, cKey));
        if (f == null) return "";
        return join(W, f.cKey, f.cOwner, nick(f.cOwner), f.cTag, f.cTitle, f.cMember, f.nSeq, f.cUpKey, thumbUrl(cDom, f.cUpKey), f.cGroup) + folderMembers(f);
    }

    /** 1721: the folders of a group the user may see, newest first, below last_seq, filtered by tag, title and user. */
    private String folderList(String cDom, String[] a) {
        String cGroup = S_MjUtil.getValueOfKey(a, "master_group"), cUid = S_MjUtil.getValueOfKey(a, "user");
        long nLast = S_MjUtil.str2longDef(S_MjUtil.getValueOfKey(a, "last_seq"), Long.MAX_VALUE);
        int nMax = S_MjUtil.str2intDef(S_MjUtil.getValueOfKey(a, "max_count"), -1);
        String cTag = S_MjUtil.getValueOfKey(a, "tag"), cTitle = S_MjUtil.getValueOfKey(a, "search_title"), cUser = S_MjUtil.getValueOfKey(a, "search_user");
        List<Folder> aList = new ArrayList<>();
        for (Folder f : d.mFolders.values())
            if (f.cDom.equalsIgnoreCase(cDom) && f.cGroup.equals(cGroup) && canSee(f, cUid) && f.nSeq < nLast
                && (cTag.isEmpty() || S_MjUtil.ebsIn(cTag, f.cTag)) && like(f.cTitle, cTitle) && userMatch(f.cOwner, cUser))
                aList.add(f);
        aList.sort((x, y) -> Long.compare(y.nSeq, x.nSeq));
        StringBuilder o = new StringBuilder();
        int n = 0;
        for (Folder f : aList) {
            if (nMax > 0 && n++ >= nMax) break;
            Block oLast = null;
            int nReplies = 0, nUploads = 0;
            for (Block b : d.mBlocks.values()) {
                if (!b.cDom.equalsIgnoreCase(cDom) || !b.cKey.equals(f.cKey)) continue;
                if (b.cParent.isEmpty()) {
                    nUploads++;
                    oLast = b;
                } else nReplies++;
            }
            String[] m = oLast == null ? new String[] {"", "", "0", "0"} : media(oLast);
            String cThumb = f.cUpKey.isEmpty() ? m[1] : thumbUrl(cDom, f.cUpKey);
            o.append(join(W, f.nSeq, f.cDom, f.cOwner, nick(f.cOwner), f.cKey, oLast == null ? "" : oLast.cFileKey, f.cTitle,
                m[0], cThumb, m[2], m[3], f.cDate, "", f.cTag, nReplies, nUploads, f.cUpKey)).append(X);
        }
        return o.toString();
    }

    private static boolean like(String cText, String cPattern) {
        return S_MjUtil.ebsIn(cPattern.replace("%", ""), cText);
    }

    private boolean userMatch(String cUid, String cUser) {
        return cUser.isEmpty() || S_MjUtil.ebsIn(cUser, cUid) || S_MjUtil.ebsIn(cUser, nick(cUid));
    }

    // ---------------------------------------------------------------- chat blocks, replies, links

    /** 1715 (uid, key, file key, text, type, member, upload key) and 1705 (a media or text reply to cParent). */
    private String newBlock(String cDom, String cUid, String cKey, String cFileKey, String cDesc, String cType, String cMember, String cUpKey, String cParent) {
        if (!d.mFolders.containsKey(key(cDom, cKey))) return join(X, "fail", "no such folder");
        if (!cParent.isEmpty() && !d.mBlocks.containsKey(key(cDom, cKey, cParent))) return join(X, "fail", "no such upload");
        Block b = new Block();
        b.nSeq = ++d.nSeq;
        b.cDom = cDom.toUpperCase();
        b.cKey = cKey;
        b.cFileKey = cParent.isEmpty() ? cFileKey : cParent + "_" + b.nSeq;
        b.cParent = cParent;
        b.cUid = cUid;
        b.cDesc = cDesc;
        b.cType = cType;
        b.cMember = cMember;
        b.cUpKey = cUpKey;
        b.cDate = now();
        d.mBlocks.put(key(cDom, cKey, b.cFileKey), b);
        save();
        return join(X, "OK", cKey, b.cFileKey);
    }

    /** 1718: uid, key, file key, text, member; the block's writer only. */
    private String editBlock(String cDom, String[] a) {
        Block b = d.mBlocks.get(key(cDom, arg(a, 1), arg(a, 2)));
        if (b == null) return join(X, "fail", "no such upload");
        if (!b.cUid.equals(a[0])) return join(X, "fail", "not the writer");
        b.cDesc = arg(a, 3);
        b.cMember = arg(a, 4);
        save();
        return join(X, "OK", b.cKey, b.cFileKey);
    }

    /** 1726: uid, key, file key, seq, modify|delete, text; the reply's writer only. */
    private String editReply(String cDom, String[] a) {
        Block b = d.mBlocks.get(key(cDom, arg(a, 1), arg(a, 2) + "_" + arg(a, 3)));
        if (b == null || !b.cParent.equals(arg(a, 2))) return join(X, "fail", "no such reply");
        if (!b.cUid.equals(a[0])) return join(X, "fail", "not the writer");
        if (arg(a, 4).equals("delete")) d.mBlocks.remove(key(cDom, b.cKey, b.cFileKey));
        else if (arg(a, 4).equals("modify")) b.cDesc = arg(a, 5);
        else return join(X, "fail", "unknown action");
        save();
        return join(X, "OK", b.cKey, b.cParent, b.nSeq);
    }

    /** The blocks of a folder the user may see, uploads and replies, oldest first. */
    private List<Block> blocks(String cDom, String cUid, String cKey) {
        Folder f = d.mFolders.get(key(cDom, cKey));
        List<Block> a = new ArrayList<>();
        if (f != null && canSee(f, cUid))
            for (Block b : d.mBlocks.values()) if (b.cDom.equalsIgnoreCase(cDom) && b.cKey.equals(cKey)) a.add(b);
        return a;
    }

    /** 1711: per upload key, file key, type, title, writer, nick, file and thumbnail URL, duration, date, upload key, file name, link key, link URL, valid, thumbnail, sender. */
    private String uploadList(String cDom, String cUid, String cKey) {
        List<String> o = new ArrayList<>();
        for (Block b : blocks(cDom, cUid, cKey)) {
            if (!b.cParent.isEmpty()) continue;
            String[] m = media(b);
            Upload u = findUpload(cDom, cKey, b.cUpKey);
            boolean bLink = b.cFile.startsWith(LINK_SCHEME);
            o.add(join(W, b.cKey, b.cFileKey, b.cType, b.cDesc, b.cUid, nick(b.cUid), m[0], m[1], m[3], b.cDate, b.cUpKey,
                u == null ? "" : new java.io.File(arg(S_MjUtil.getListFromText(u.cInfo, X), 2)).getName(), b.cLink,
                bLink ? b.cFile : "", bLink && linkValid(b.cFile) ? "Y" : "N", bLink ? b.cThumb : "", bLink ? b.cUid : ""));
        }
        return String.join(X, o);
    }

    /** Whether the upload a received link names (LINK_SCHEME domain/link key?…) still exists. */
    private boolean linkValid(String cUrl) {
        String[] p = cUrl.substring(LINK_SCHEME.length()).split("[/?]");
        String[] oLink = p.length > 1 ? d.mLinks.get(p[1]) : null;
        return oLink != null && d.mBlocks.containsKey(key(oLink[0], oLink[1], oLink[2]));
    }

    /** 1706: per reply key, file key replied to, seq (1725's replySeq), writer, nick, date, text, type, file and thumbnail URL, duration, upload key. */
    private String replyList(String cDom, String cUid, String cKey) {
        List<String> o = new ArrayList<>();
        for (Block b : blocks(cDom, cUid, cKey)) {
            if (b.cParent.isEmpty()) continue;
            String[] m = media(b);
            Upload u = findUpload(cDom, cKey, b.cUpKey);
            String cType = b.cType.equals("text") ? "text" : u == null ? "" : arg(S_MjUtil.getListFromText(u.cInfo, X), 1);
            o.add(join(W, b.cKey, b.cParent, b.nSeq, b.cUid, nick(b.cUid), b.cDate, b.cDesc, cType, m[0], m[1], m[3], b.cUpKey));
        }
        return String.join(X, o);
    }

    /** 1719: key, file key, writer, nick, file URL, file name, thumbnail URL, size, duration, type, text, date, upload key, share; then the shared ids. */
    private String uploadInfo(String cDom, String cKey, String cFileKey) {
        Block b = d.mBlocks.get(key(cDom, cKey, cFileKey));
        if (b == null) return "";
        String[] m = media(b);
        Upload u = findUpload(cDom, cKey, b.cUpKey);
        String cName = u == null ? "" : Path.of(u.cPath).getFileName().toString();
        return join(W, b.cKey, b.cFileKey, b.cUid, nick(b.cUid), m[0], cName, m[1], m[2], m[3], b.cType, b.cDesc, b.cDate, b.cUpKey, b.cMember)
            + X + ("*".equals(b.cMember) ? "" : b.cMember);
    }

    /** 1734: the link key of a block (made once), as link, key, file key, link key, file URL. */
    private String link(String cDom, String cKey, String cFileKey) {
        Block b = d.mBlocks.get(key(cDom, cKey, cFileKey));
        if (b == null) return null;
        if (b.cLink.isEmpty()) {
            b.cLink = "L" + (++d.nSeq);
            d.mLinks.put(b.cLink, new String[] {b.cDom, cKey, cFileKey, ""});
            save();
        }
        return join(X, "link", cKey, cFileKey, b.cLink, media(b)[0]);
    }

    /** 1729: a link sent into a folder (an inbox folder and its group are made when missing). */
    private String receiveLink(String cDom, String[] a) {
        String cUid = S_MjUtil.getValueOfKey(a, "uid"), cGroup = S_MjUtil.getValueOfKey(a, "group_key"), cKey = S_MjUtil.getValueOfKey(a, "key");
        boolean bPersonal = cDom.equalsIgnoreCase(cUid);
        if (!d.mGroups.containsKey(key(cDom, cGroup)))
            editGroup(cDom, new String[] {"action=new", "group_key=" + cGroup, "user=" + cUid, "title=" + cGroup,
                "access=" + (bPersonal ? "private" : "public"), "share=" + (bPersonal ? "" : "*"), "upload_file_key="});
        if (!d.mFolders.containsKey(key(cDom, cKey)))
            newFolder(cDom, new String[] {cUid, cKey, cKey.endsWith("_inbox") ? "Inbox" : cKey, "", bPersonal ? cUid : "*", "", cGroup});
        String cResult = newBlock(cDom, S_MjUtil.getValueOfKey(a, "sender"), cKey, S_MjUtil.getValueOfKey(a, "file_key"),
            S_MjUtil.getValueOfKey(a, "memo"), S_MjUtil.getValueOfKey(a, "type"), S_MjUtil.getValueOfKey(a, "member"), "", "");
        Block b = d.mBlocks.get(key(cDom, cKey, S_MjUtil.getValueOfKey(a, "file_key")));
        if (b != null) {
            b.cFile = S_MjUtil.getValueOfKey(a, "file", S_MjUtil.getValueOfKey(a, "link"));
            b.cThumb = S_MjUtil.getValueOfKey(a, "thumb");
            save();
        }
        return cResult;
    }

    /** 1725: folder, upload and reply rows of a group matching title, user and dates (FORMATS §3). */
    private String search(String cDom, String[] a) {
        String cGroup = S_MjUtil.getValueOfKey(a, "master_group"), cUid = S_MjUtil.getValueOfKey(a, "user");
        String cTitle = S_MjUtil.getValueOfKey(a, "search_title"), cUser = S_MjUtil.getValueOfKey(a, "search_user");
        String cStart = S_MjUtil.getValueOfKey(a, "search_start"), cEnd = S_MjUtil.getValueOfKey(a, "search_end");
        if (!d.mGroups.containsKey(key(cDom, cGroup))) return join(X, "fail", "no such group");
        StringBuilder o = new StringBuilder();
        for (Folder f : d.mFolders.values()) {
            if (!f.cDom.equalsIgnoreCase(cDom) || !f.cGroup.equals(cGroup) || !canSee(f, cUid)) continue;
            if (like(f.cTitle, cTitle) && userMatch(f.cOwner, cUser) && inDates(f.cDate, cStart, cEnd))
                o.append(join(W, "folder", f.cKey, "", "", f.cTitle, nick(f.cOwner), f.cDate)).append(X);
            for (Block b : d.mBlocks.values())
                if (b.cDom.equalsIgnoreCase(cDom) && b.cKey.equals(f.cKey) && like(b.cDesc, cTitle) && userMatch(b.cUid, cUser) && inDates(b.cDate, cStart, cEnd))
                    o.append(b.cParent.isEmpty() ? join(W, "upload", b.cKey, b.cFileKey, "", b.cDesc, nick(b.cUid), b.cDate)
                        : join(W, "reply", b.cKey, b.cParent, b.nSeq, b.cDesc, nick(b.cUid), b.cDate)).append(X);
        }
        return S_MjUtil.deleteLastChar(o.toString());
    }

    private static boolean inDates(String cDate, String cStart, String cEnd) {
        String c = cDate.replaceAll("\\D", "");
        return (cStart.isEmpty() || c.compareTo(cStart.replaceAll("\\D", "")) >= 0)
            && (cEnd.isEmpty() || c.substring(0, Math.min(8, c.length())).compareTo(cEnd.replaceAll("\\D", "")) <= 0);
    }

    /** 1728: host, message port and fetch port of each member's personal domain (all on this server). */
    private String memberHosts(String cMembers) {
        StringBuilder o = new StringBuilder();
        for (String c : S_MjUtil.getListFromText(cMembers, W))
            if (account(c) != null) o.append(join(W, c, oServer.cHost, oServer.msgPort(), oServer.fetchPort())).append(X);
        return o.toString();
    }

    // ---------------------------------------------------------------- uploads and their URLs

    Upload findUpload(String cDom, String cKey, String cUpKey) {
        if (cUpKey == null || cUpKey.isEmpty()) return null;
        if (cKey != null) return d.mUploads.get(key(cDom, cKey, cUpKey));
        for (Upload u : d.mUploads.values()) if (u.cDom.equalsIgnoreCase(cDom) && u.cUpKey.equals(cUpKey)) return u;
        return null;
    }

    void putUpload(Upload u) {
        d.mUploads.put(key(u.cDom, u.cKey, u.cUpKey), u);
        save();
    }

    void removeUpload(Upload u) {
        d.mUploads.remove(key(u.cDom, u.cKey, u.cUpKey));
        save();
    }

    String url(String cRelative) { return cRelative.isEmpty() ? "" : oServer.fileUrl(oServer.oDataDir.resolve(cRelative)); }

    /** File URL, thumbnail URL, size and duration of a block's media ("" and 0 until its upload is complete). */
    private String[] media(Block b) {
        if (!b.cFile.isEmpty()) return new String[] {b.cFile, b.cThumb, "0", "0"};
        Upload u = findUpload(b.cDom, b.cKey, b.cUpKey);
        if (u == null || !u.bComplete) return new String[] {"", "", "0", "0"};
        long nSize = oServer.oDataDir.resolve(u.cPath).toFile().length();
        return new String[] {url(u.cPath), url(u.cThumbPath), Long.toString(nSize), Long.toString(u.nDuration)};
    }

    /** The picture of a group, folder or logo upload: its thumbnail, else the file itself. */
    private String thumbUrl(String cDom, String cUpKey) {
        Upload u = findUpload(cDom, null, cUpKey);
        if (u == null || !u.bComplete) return "";
        return url(u.cThumbPath.isEmpty() ? u.cPath : u.cThumbPath);
    }

    // ---------------------------------------------------------------- logos

    /** 3001: logo name, own logo URL, announcement URL, titles; then name=url of the stock logos in DATA_DIR/logos. */
    private String logoInfo(String cDom) {
        Logo l = d.mLogos.getOrDefault(cDom.toUpperCase(), new Logo());
        StringBuilder o = new StringBuilder(join(W, l.cName, thumbUrl(cDom, l.cUserKey), thumbUrl(cDom, l.cAnnounceKey), l.cTitle, l.cAnnounceTitle) + X);
        java.io.File[] a = oServer.oDataDir.resolve("logos").toFile().listFiles();
        if (a != null)
            for (java.io.File f : a) if (f.isFile()) o.append(f.getName()).append('=').append(oServer.fileUrl(f.toPath())).append(W);
        return o.toString();
    }

    /** 3002: uid, domain, type (00 own logo file, 01 stock logo by name, 1 announcement file, 12 announcement text), name, keys, text. */
    private String setLogo(String cDom, String[] a) {
        Logo l = d.mLogos.computeIfAbsent(cDom.toUpperCase(), k -> new Logo());
        String cType = arg(a, 2), cUpKey = "";
        if (cType.equals("00")) {
            l.cUserKey = cUpKey = arg(a, 4);
            l.cTitle = arg(a, 6);
        } else if (cType.equals("01")) {
            l.cName = arg(a, 3);
            l.cUserKey = "";
            l.cTitle = arg(a, 6);
        } else if (cType.equals("1")) {
            l.cAnnounceKey = cUpKey = arg(a, 5);
            l.cAnnounceTitle = arg(a, 6);
        } else l.cAnnounceTitle = arg(a, 6);
        save();
        return join(W, cType, cDom, cUpKey);
    }

    /** 3003: uid, domain, target (00 own logo, 01 stock logo, 1 announcement); answers as 3001. */
    private String deleteLogo(String cDom, String cTarget) {
        Logo l = d.mLogos.computeIfAbsent(cDom.toUpperCase(), k -> new Logo());
        if (cTarget.equals("1")) {
            l.cAnnounceKey = "";
            l.cAnnounceTitle = "";
        } else {
            l.cUserKey = "";
            if (cTarget.equals("01")) l.cName = "";
            l.cTitle = "";
        }
        save();
        return logoInfo(cDom);
    }
}
