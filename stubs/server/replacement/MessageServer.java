package replacement;

import static replacement.ReplacementServer.W;
import static replacement.ReplacementServer.X;
import static replacement.ReplacementServer.Y;
import static replacement.ReplacementServer.join;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.WebSocketFrame;

import briberix.ebs.Socket.S_MjWebSocketServer;
import briberix.ebs.Socket.S_MjWebSocket_GetMessage;
import briberix.ebs.mjutil.S_MjUtil;

/**
 * The replacement's WebSocket message server (stand-in in stubs/): one port for every domain, told
 * apart by the GROUPCODE of each message. App → server "HDR y01 WHOID y01 DOMAIN y01 BODY"; server →
 * app "HDR y01 WHOID y01 DOMAIN y01 RESULT y01 BODY", always with the receiver's whoId and domain.
 * Handshake 9, login 10, alive A, logout 11, kill 6; rooms 1200-1214, 1500, recording 1401/1404,
 * PSTN 1307/1608/1609, upload URL 1700, invite 1302 (logged); the board, logo, profile and
 * address-book codes go to the Board.
 */
class MessageServer implements S_MjWebSocket_GetMessage {
    /** The password the app sends on connections other than LOGIN: valid after a login through 8001. */
    static final String FIXED_PASSWORD = "1\u00061\u00069";
    private static final AtomicInteger WHO_IDS = new AtomicInteger(1000);
    /** whoId → nick of the members in rooms, read by the media relay to skip a sender's own frames. */
    static final Map<Integer, String> WHO_NICK = new ConcurrentHashMap<>();

    static class Member {
        Channel oCh;
        int nWho = -1;
        String cDom = "", cUid = "", cNick = "", cRawNick = "";
        boolean bLogged, bUriSeen;
        Room oRoom;
        long nDetached;
    }

    static class Room {
        String cDom, cName, cPwd, cOwner, cId, cRecord = "", cPendingBoss = "";
        int nNo;
        final LinkedHashMap<String, Member> mMembers = new LinkedHashMap<>();
        final LinkedHashMap<String, String> mInfo = new LinkedHashMap<>(), mPstn = new LinkedHashMap<>();

        String key() { return roomKey(cDom, cName); }
    }

    private final ReplacementServer oServer;
    private S_MjWebSocketServer oWs;
    int nPort;
    private final Map<Channel, Member> mMembers = new HashMap<>();
    final Map<String, Room> mRooms = new LinkedHashMap<>();
    /** Ids whose password was checked (8001 or a login with the real password). */
    final Set<String> mAuthenticated = new HashSet<>();
    private int nRoomNo;

    MessageServer(ReplacementServer xServer) { oServer = xServer; }

    void start(int xPort) {
        nPort = xPort;
        oWs = new S_MjWebSocketServer(this);
        oWs.startServer(xPort);
    }

    void stop() { oWs.stopServer(); }

    static String roomKey(String cDom, String cRoom) { return cDom.toUpperCase() + W + cRoom.toUpperCase(); }

    /** The nick without the "#" (text) or "!" (voice only) the app appends. */
    static String origin(String cNick) {
        return cNick.endsWith("#") || cNick.endsWith("!") ? cNick.substring(0, cNick.length() - 1) : cNick;
    }

    /** Features of a domain: its [DOMAIN] section, [PERSONAL] for an account's own domain, else null. */
    Map<String, String> features(Settings s, String cDom) {
        Map<String, String> o = s.domain(cDom);
        if (o != null) return o;
        for (String c : s.names("ACCOUNT")) if (c.equalsIgnoreCase(cDom)) return s.section("PERSONAL", "");
        return null;
    }

    private String feature(String cDom, String cKey, String cDefault) {
        Map<String, String> o = features(oServer.oSettings, cDom);
        return o == null ? cDefault : o.getOrDefault(cKey, cDefault);
    }

    /** The 8001 / 9000 body: the personal domain, then each domain of the account, as KEY=value records. */
    String domainRecords(Settings s, String cUid) {
        Settings.Account a = s.account(cUid);
        if (a == null) return "";
        StringBuilder o = new StringBuilder();
        ArrayList<String> aDomains = new ArrayList<>();
        aDomains.add(cUid);
        aDomains.addAll(a.aDomains);
        for (String cDom : aDomains) {
            Map<String, String> f = features(s, cDom);
            if (f == null) continue;
            o.append(join(W, "GROUPCODE=" + cDom, "IP=" + oServer.cHost, "PORT=" + nPort, "TCP_PORT=" + oServer.fetchPort()));
            for (Map.Entry<String, String> e : f.entrySet())
                if (!e.getKey().matches("LOGIN|ANDROID|ANDROIDPATH")) o.append(W).append(e.getKey()).append('=').append(e.getValue());
            o.append(W).append("NICKNAME=").append(oServer.oBoard.nick(cUid)).append(X);
        }
        return o.toString();
    }

    /** After the settings file changed: members whose domain list changed get 9000 on their personal connection. */
    void pushDomainLists(Settings xOld) {
        for (Member m : mMembers.values()) {
            if (!m.bLogged || !m.cDom.equalsIgnoreCase(m.cUid)) continue;
            String cNew = domainRecords(oServer.oSettings, m.cUid);
            if (!cNew.equals(domainRecords(xOld, m.cUid))) send(m, "9000", "1", cNew);
        }
    }

    private ChannelFuture send(Member m, String cHdr, String cResult, String cBody) {
        if (m.oCh == null || !m.oCh.isConnected()) return null;
        String c = join(Y, cHdr, m.nWho, m.cDom, cResult, cBody);
        return m.oCh.write(new TextWebSocketFrame(ChannelBuffers.copiedBuffer(c, StandardCharsets.UTF_8)));
    }

    /** To every attached member of the room but xExcept (null: all). */
    private void broadcast(Room r, Member xExcept, String cHdr, String cBody) {
        for (Member m : new ArrayList<>(r.mMembers.values())) if (m != xExcept) send(m, cHdr, "1", cBody);
    }

    // ---------------------------------------------------------------- WebSocket callbacks

    @Override
    public void onConnected(Object xObj, Channel xCh) {
        synchronized (oServer) {
            Member m = new Member();
            m.oCh = xCh;
            mMembers.put(xCh, m);
        }
    }

    @Override
    public void onDisConnected(Object xObj, Channel xCh) {
        synchronized (oServer) {
            Member m = mMembers.remove(xCh);
            if (m != null && m.oRoom != null) {
                // Kept in the room for REJOIN_SECONDS, so a repaired connection re-joins with FORCE_JOINROOM.
                m.oCh = null;
                m.nDetached = System.currentTimeMillis();
            }
        }
    }

    @Override
    public void onReadText(Object xObj, Channel xCh, ChannelBuffer xBuf) {
        synchronized (oServer) {
            Member m = mMembers.get(xCh);
            if (m == null) return;
            if (!m.bUriSeen) {    // the first text of a connection is the request URI
                m.bUriSeen = true;
                return;
            }
            String c = xBuf.toString(StandardCharsets.UTF_8);
            String[] a = c.split(Y, 4);
            if (a.length == 4) handle(m, a[0], a[2], a[3]);
        }
    }

    @Override
    public void onError(Object xObj, Channel xCh, String cErr) { xCh.close(); }

    @Override public void onShutDown(Object xObj) {}
    @Override public void onReadPong(Object xObj, Channel xCh) {}
    @Override public void onReadBinnary(Object xObj, Channel xCh, ChannelBuffer xBuf) {}
    @Override public void onReadUnknown(Object xObj, Channel xCh, WebSocketFrame xFrame) {}

    // ---------------------------------------------------------------- messages

    private void handle(Member m, String cHdr, String cDom, String cBody) {
        String[] a = S_MjUtil.getListFromText(cBody, X);
        if (cHdr.equals("9")) handshake(m, cDom);
        else if (cHdr.equals("10")) login(m, a);
        else if (cHdr.equals("A")) {
            boolean bOk = m.bLogged && a[0].equals(Integer.toString(m.nWho));
            send(m, "A", "1", !bOk ? "InvalidWhoID" : m.oRoom == null ? "" : m.oRoom.cName);
        } else if (cHdr.equals("11")) {
            leave(m);
            m.bLogged = false;
        } else if (m.bLogged) {
            if (cHdr.matches("120[0-9]|121[0-4]|1500|1307|1401|1404|1608|1609")) room(m, cHdr, a);
            else if (cHdr.equals("1700"))
                send(m, "1700", "1", join(X, "ws://" + oServer.cHost + ":" + oServer.uploadPort() + "/upload", cBody));
            else if (cHdr.equals("1302"))
                System.out.println("replacement: invite not delivered (no push service): " + cBody.replace(X, " | ").replace(W, ", "));
            else {
                String cReply = oServer.oBoard.onMessage(cHdr, m.cDom, m.cUid, cBody);
                if (cReply != null) send(m, cHdr, "1", cReply);
            }
        }
    }

    /** 9: a new whoId; "-2" when the domain already has COCON members logged in. */
    private void handshake(Member m, String cDom) {
        m.cDom = cDom;
        if (m.nWho < 0) m.nWho = WHO_IDS.incrementAndGet();
        int nMax = S_MjUtil.str2intDef(feature(cDom, "COCON", "100"), 100), n = 0;
        for (Member o : mMembers.values()) if (o.bLogged && o.cDom.equalsIgnoreCase(cDom)) n++;
        send(m, "9", "1", join(X, n >= nMax ? "-2" : "1", "-", "-", "UTF-8"));
    }

    /** 10: whoId, ID#, password, force, product, computer. Results 1 ok, 2 no such ID, 3 wrong password, 4 logged in elsewhere, 5 licence expired, 11/12 empty ID/password. */
    private void login(Member m, String[] a) {
        String cUid = a.length > 1 ? origin(a[1]) : "", cPwd = a.length > 2 ? a[2] : "";
        Settings.Account o = oServer.oSettings.account(cUid);
        String cRes;
        if (cUid.isEmpty()) cRes = "11";
        else if (cPwd.isEmpty()) cRes = "12";
        else if (o == null || !inDomain(o, m.cDom)) cRes = "2";
        else if (cPwd.equals(FIXED_PASSWORD) ? !mAuthenticated.contains(cUid) : !cPwd.equals(oServer.oBoard.password(o))) cRes = "3";
        else if (o.isExpired()) cRes = "5";
        else cRes = "1";
        if (cRes.equals("1")) {
            mAuthenticated.add(cUid);
            for (Member x : new ArrayList<>(mMembers.values())) {
                if (x == m || !x.bLogged || !x.cUid.equals(cUid) || !x.cDom.equalsIgnoreCase(m.cDom)) continue;
                if (!(a.length > 3 && a[3].equals("1"))) cRes = "4";
                else {    // forced: the older connection is told 6 (kill); its app ends itself (a close here
                    x.bLogged = false;    // would reset the whoId the app checks 6 against before it reads 6)
                    send(x, "6", "1", Integer.toString(x.nWho));
                }
            }
        }
        if (!cRes.equals("1")) {
            send(m, "10", cRes, join(X, cRes, "", "", "", "", ""));
            return;
        }
        m.cUid = cUid;
        m.cNick = oServer.oBoard.nick(cUid);
        m.bLogged = true;
        send(m, "10", "1", join(X, "1", m.cNick, "-", "-", "-", "-", o.cClass, o.useDays(), o.cPay));
    }

    boolean inDomain(Settings.Account o, String cDom) {
        Map<String, String> d = oServer.oSettings.domain(cDom);
        return o.cId.equalsIgnoreCase(cDom) || o.aDomains.contains(cDom.toUpperCase())
            || (d != null && d.getOrDefault("LOGIN", "").matches("(?i)YES|ON|1"));
    }

    // ---------------------------------------------------------------- rooms

    private void room(Member m, String cHdr, String[] a) {
        if (cHdr.equals("1200")) { createRoom(m, a, false); return; }
        if (cHdr.equals("1202")) { joinRoom(m, a); return; }
        if (cHdr.equals("1201")) {
            StringBuilder o = new StringBuilder();
            for (Room r : mRooms.values())
                if (r.cDom.equalsIgnoreCase(m.cDom))
                    o.append(join(W, r.nNo, r.cName, r.cOwner, r.cPwd.isEmpty() ? "1" : "0", r.mMembers.size())).append(X);
            send(m, "1201", "1", o.toString());
            return;
        }
        Room r = m.oRoom;
        if (r == null) return;
        String cArg = a.length > 1 ? a[1] : "", cKey = S_MjUtil.leftOf(cArg, "="), cValue = S_MjUtil.rightOf(cArg, "=");
        switch (cHdr) {
            case "1203": leave(m); break;
            case "1206": send(m, "1206", "1", memberList(r)); break;
            case "1208":
                for (int i = 1; i < a.length; i++) {
                    r.mInfo.put(S_MjUtil.leftOf(a[i], "=").toUpperCase(), S_MjUtil.rightOf(a[i], "="));
                    broadcast(r, null, "1208", a[i]);
                }
                break;
            case "1209":    // a member accepted to be controlled: kept in AUTO_CONTROL, told to the owner
                r.mInfo.put("AUTO_CONTROL", addNick(r.mInfo.get("AUTO_CONTROL"), cValue));
                broadcast(r, null, "1208", "AUTO_CONTROL=" + r.mInfo.get("AUTO_CONTROL"));
                if (r.mMembers.get(r.cOwner) != null) send(r.mMembers.get(r.cOwner), "1209", "1", cArg);
                break;
            case "1210":
                if (cKey.equals("ASSIGN_BOSS")) {
                    Member t = r.mMembers.get(origin(cValue));
                    if (t == null || !r.cOwner.equals(m.cNick)) break;
                    r.cPendingBoss = t.cNick;
                    cArg = "ASSIGN_BOSS=" + t.cRawNick;    // the app compares it with its own nick as it joined
                }
                broadcast(r, m, "1210", cArg);
                break;
            case "1214": {    // the owner, or the member the owner offered it to, becomes owner
                String cNew = origin(cArg);
                if (!r.mMembers.containsKey(cNew) || !(r.cOwner.equals(m.cNick) || r.cPendingBoss.equals(cNew))) break;
                r.cOwner = cNew;
                r.cPendingBoss = "";
                broadcast(r, null, "1214", cArg);
                broadcast(r, null, "1208", "OWNERNICKNAME=" + raw(r, cNew));
                break;
            }
            case "1500": {
                String cNick = cValue, cList = r.mInfo.getOrDefault("SS_NICKNAMELIST", "");
                boolean bIn = cKey.equals("SS_NICKNAMELIST_IN");
                cList = bIn ? addNick(cList, cNick) : removeNick(cList, cNick);
                r.mInfo.put("SS_NICKNAMELIST", cList);
                broadcast(r, null, "1208", "SS_NICKNAMELIST=" + cList + X + (bIn ? "inserted=" : "deleted=") + cNick);
                break;
            }
            case "1307": send(m, "1307", "1", String.join(X, r.mPstn.values())); break;
            case "1608": {
                if (!feature(m.cDom, "PSTN", "OFF").equalsIgnoreCase("ON")) {
                    send(m, "1608", "0", join(X, "fail", "PSTN is off for domain " + m.cDom));
                    break;
                }
                String[] f = new String[10];
                int i = 0;
                for (String k : new String[] {"ROOMID", "USER", "NICK", "ROOMNAME", "VOIP", "ROOM_TEL", "MY_TEL", "PHONE_TEL", "PSTN"})
                    f[i++] = S_MjUtil.getValueOfKey(a, k);
                f[9] = String.format(briberix.ebs.mjutil.S_Constant.YMD_HHNNSS_NRML, System.currentTimeMillis());
                r.mPstn.put(m.cNick, String.join(W, f));
                send(m, "1608", "1", join(X, "ok", r.cId));
                break;
            }
            case "1609":
                if (r.mPstn.remove(m.cNick) != null) send(m, "1609", "1", join(X, "ok", r.cId));
                break;
            case "1401": {
                String cMode = feature(m.cDom, "RECORDING", "NONE").toUpperCase();
                if (!r.cOwner.equals(m.cNick) || !cMode.matches("SERVER|ALL") || !r.cRecord.isEmpty()) {
                    send(m, "1404", "0", "");
                    break;
                }
                r.cRecord = oServer.oScreen.startRecording(r.key(), ReplacementServer.safe(r.cDom + "_" + r.cName));
                broadcast(r, null, "1401", r.cRecord);
                break;
            }
            case "1404":
                if (r.cRecord.isEmpty()) break;
                oServer.oScreen.stopRecording(r.key());
                r.cRecord = "";
                broadcast(r, null, "1404", "");
                break;
            default: break;
        }
    }

    /** 1200: nick, room, password [, LAT=, LON=, ADDR=, PSTN=]; the creator is owner and first member. */
    private Room createRoom(Member m, String[] a, boolean bRepair) {
        String cName = a.length > 1 ? a[1].trim() : "", cFail = null;
        if (cName.isEmpty()) cFail = "empty room name";
        else if (mRooms.containsKey(roomKey(m.cDom, cName))) cFail = "room " + cName + " is already open";
        if (cFail != null) {
            send(m, "1200", "0", cFail);
            return null;
        }
        leave(m);
        Room r = new Room();
        r.cDom = m.cDom;
        r.cName = cName;
        r.cPwd = a.length > 2 ? a[2] : "";
        r.cOwner = origin(a[0]);
        r.nNo = ++nRoomNo;
        r.cId = ReplacementServer.safe(m.cDom) + "-" + r.nNo + "-" + System.currentTimeMillis();
        for (String k : new String[] {"LAT", "LON", "ADDR"}) if (!S_MjUtil.getValueOfKey(a, k).isEmpty()) r.mInfo.put(k, S_MjUtil.getValueOfKey(a, k));
        mRooms.put(r.key(), r);
        attach(r, m, a[0]);
        send(m, bRepair ? "1202" : "1200", "1", roomInfo(r, bRepair));
        return r;
    }

    /** 1202: nick, room, password [, LAT=…] [, FORCE_JOINROOM=1]; FORCE_JOINROOM re-attaches a member after a repair. */
    private void joinRoom(Member m, String[] a) {
        if (a.length < 2) return;
        String cNick = origin(a[0]), cPwd = a.length > 2 ? a[2] : "";
        boolean bForce = S_MjUtil.getValueOfKey(a, "FORCE_JOINROOM").equals("1");
        Room r = mRooms.get(roomKey(m.cDom, a[1]));
        if (r == null) {
            if (bForce) createRoom(m, a, true);    // the room ended while the member was away: it starts again
            else send(m, "1202", "0", "no room " + a[1]);
            return;
        }
        Member old = r.mMembers.get(cNick);
        boolean bSame = old != null && (bForce || old == m || old.cUid.equals(m.cUid));
        String cFail = old != null && !bSame ? "nick " + cNick + " is already in the room"
            : old == null && !r.cPwd.isEmpty() && !r.cPwd.equals(cPwd) ? "wrong room password" : null;
        if (cFail != null) {
            send(m, "1202", "0", cFail);
            return;
        }
        if (m.oRoom != r) leave(m);
        if (old != null && old != m) WHO_NICK.remove(old.nWho);
        attach(r, m, a[0]);
        send(m, "1202", "1", roomInfo(r, bForce && r.cOwner.equals(cNick)));
        if (old == null) broadcast(r, m, "1202", join(X, m.cRawNick, m.cUid, m.nWho));
        else broadcast(r, m, "1206", memberList(r));    // a new whoId for a member already known
    }

    private void attach(Room r, Member m, String cRawNick) {
        m.cRawNick = cRawNick;
        m.cNick = origin(cRawNick);
        m.oRoom = r;
        r.mMembers.put(m.cNick, m);
        WHO_NICK.put(m.nWho, m.cNick);
    }

    /** Leaves the room: the others get 1203; when the owner leaves the room closes (1205). */
    private void leave(Member m) {
        Room r = m.oRoom;
        if (r == null) return;
        m.oRoom = null;
        WHO_NICK.remove(m.nWho);
        if (r.mMembers.get(m.cNick) != m) return;
        r.mMembers.remove(m.cNick);
        r.mPstn.remove(m.cNick);
        if (r.cOwner.equals(m.cNick)) {
            closeRoom(r);
            return;
        }
        broadcast(r, null, "1203", m.cRawNick);
        String cList = r.mInfo.getOrDefault("SS_NICKNAMELIST", "");
        if (S_MjUtil.existText(cList, m.cRawNick, W, false)) {
            r.mInfo.put("SS_NICKNAMELIST", cList = removeNick(cList, m.cRawNick));
            broadcast(r, null, "1208", "SS_NICKNAMELIST=" + cList + X + "deleted=" + m.cRawNick);
        }
    }

    private void closeRoom(Room r) {
        mRooms.remove(r.key());
        if (!r.cRecord.isEmpty()) oServer.oScreen.stopRecording(r.key());
        for (Member m : new ArrayList<>(r.mMembers.values())) {
            send(m, "1205", "1", r.cName);
            m.oRoom = null;
            WHO_NICK.remove(m.nWho);
        }
        r.mMembers.clear();
        oServer.oScreen.closeRoom(r.key());
    }

    /** Members whose connection did not come back within REJOIN_SECONDS leave their rooms. */
    void purgeDetached() {
        long nLimit = System.currentTimeMillis() - 1000L * oServer.oSettings.getInt("SERVER", "REJOIN_SECONDS", 30);
        for (Room r : new ArrayList<>(mRooms.values()))
            for (Member m : new ArrayList<>(r.mMembers.values()))
                if (m.oCh == null && m.nDetached < nLimit) leave(m);
    }

    /** 1206: nick w01 id w01 whoId per attached member (FORMATS §3). */
    private String memberList(Room r) {
        ArrayList<String> a = new ArrayList<>();
        for (Member m : r.mMembers.values()) if (m.oCh != null) a.add(join(W, m.cRawNick, m.cUid, m.nWho));
        return String.join(X, a);
    }

    private String roomInfo(Room r, boolean bOwnerRepair) {
        StringBuilder o = new StringBuilder(join(X, "OWNER=" + r.cOwner, "ROOMNAME=" + r.cName, "ROOMPASS=" + r.cPwd,
            "SCREENIP=" + oServer.cHost, "SCREENPORT=" + oServer.mediaPort(), "CLIENTPORT=" + oServer.ssPort(),
            "CONTROLIP=" + oServer.cHost, "CONTROLPORT=" + oServer.scPort(), "OWNERNICKNAME=" + raw(r, r.cOwner),
            "RECORDING=" + r.cRecord, "ROOMID=" + r.cId));
        for (Map.Entry<String, String> e : r.mInfo.entrySet()) o.append(X).append(e.getKey()).append('=').append(e.getValue());
        // the domain's dial-in number for joining by phone (PSTN)
        for (String k : new String[] {"PHONE", "TEL"}) if (!feature(r.cDom, k, "").isEmpty()) o.append(X).append(k).append('=').append(feature(r.cDom, k, ""));
        if (bOwnerRepair) o.append(X).append("OWNER_REPAIR=TRUE");
        return o.toString();
    }

    /** The nick as the member joined with it ("#" or "!" kept): the app compares such names with its own. */
    static String raw(Room r, String cNick) {
        Member m = r.mMembers.get(cNick);
        return m == null ? cNick : m.cRawNick;
    }

    private static String addNick(String cList, String cNick) {
        if (cList == null || cList.isEmpty()) return cNick;
        return S_MjUtil.existText(cList, cNick, W, false) ? cList : cList + W + cNick;
    }

    private static String removeNick(String cList, String cNick) {
        ArrayList<String> a = new ArrayList<>();
        for (String c : S_MjUtil.getListFromText(cList, W)) if (!c.isEmpty() && !c.equals(cNick)) a.add(c);
        return String.join(W, a);
    }

    /** Closes the links of this account, as a lost network would; its members stay in their rooms for REJOIN_SECONDS. */
    void dropLinks(String cUid) {
        synchronized (oServer) {
            for (Member m : new ArrayList<>(mMembers.values())) if (m.cUid.equalsIgnoreCase(cUid)) m.oCh.close();
        }
    }

    // ---------------------------------------------------------------- for the screen server

    /** The room, when nick is a member and the password fits. */
    Room memberRoom(String cDom, String cRoom, String cPwd, String cNick) {
        Room r = mRooms.get(roomKey(cDom, cRoom));
        return r != null && r.mMembers.containsKey(origin(cNick)) && (r.cPwd.isEmpty() || r.cPwd.equals(cPwd)) ? r : null;
    }

    /** The room key of the member with this whoId, or null. */
    String roomOfWho(int nWho) {
        for (Member m : mMembers.values()) if (m.nWho == nWho && m.oRoom != null) return m.oRoom.key();
        return null;
    }

    /** 1211 to the member asked to be controlled (the app compares the body with its own nick). */
    void requestControl(String cRoomKey, String cTarget) {
        Room r = mRooms.get(cRoomKey);
        Member t = r == null ? null : r.mMembers.get(origin(cTarget));
        if (t != null) send(t, "1211", "1", t.cRawNick);
    }
}
