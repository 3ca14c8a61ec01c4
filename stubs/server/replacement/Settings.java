package replacement;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings of the replacement server (stubs/server/replacement.ini): an INI file with the sections
 * [SERVER] (host, ports, data folder), [DOMAIN name] (class and features of a login or company domain),
 * [PERSONAL] (class and features of every account's personal domain) and [ACCOUNT id] (password,
 * nick, expiry date, domains). Section words and keys are matched without regard to case.
 */
public class Settings {
    private final LinkedHashMap<String, LinkedHashMap<String, String>> mSections = new LinkedHashMap<>();
    public final Path oFile;

    /** One account of [ACCOUNT id]. */
    public static class Account {
        public String cId, cPassword, cNick, cClass, cEmail, cHp, cPay;
        public LocalDate dExpires, dStart;
        public List<String> aDomains = new ArrayList<>();

        /** The licence check: an account whose expiry date has passed may not log in. */
        public boolean isExpired() { return dExpires != null && LocalDate.now().isAfter(dExpires); }

        /** Days since the account started, sent with login 10 as its use-days field. */
        public long useDays() { return dStart == null ? 0 : Math.max(0, LocalDate.now().toEpochDay() - dStart.toEpochDay()); }
    }

    public Settings(Path xFile) throws IOException {
        oFile = xFile;
        LinkedHashMap<String, String> oSection = null;
        for (String cLine : Files.readAllLines(xFile, StandardCharsets.UTF_8)) {
            cLine = cLine.replace("\uFEFF", "").trim();
            if (cLine.isEmpty() || cLine.startsWith(";") || cLine.startsWith("#")) continue;
            if (cLine.startsWith("[") && cLine.endsWith("]")) {
                oSection = section(cLine.substring(1, cLine.length() - 1).trim());
            } else if (oSection != null && cLine.contains("=")) {
                int n = cLine.indexOf('=');
                oSection.put(cLine.substring(0, n).trim().toUpperCase(), cLine.substring(n + 1).trim());
            }
        }
    }

    /** The section "WORD name" (the word upper-cased, the name kept as written), made when absent. */
    private LinkedHashMap<String, String> section(String cName) {
        LinkedHashMap<String, String> o = find(cName);
        if (o == null) {
            String[] a = cName.split("\\s+", 2);
            mSections.put(a[0].toUpperCase() + (a.length > 1 ? " " + a[1] : ""), o = new LinkedHashMap<>());
        }
        return o;
    }

    private LinkedHashMap<String, String> find(String cName) {
        for (String k : mSections.keySet()) if (k.equalsIgnoreCase(cName.trim().replaceAll("\\s+", " "))) return mSections.get(k);
        return null;
    }

    public String get(String cSection, String cKey, String cDefault) {
        LinkedHashMap<String, String> o = find(cSection);
        String c = o == null ? null : o.get(cKey.toUpperCase());
        return c == null ? cDefault : c;
    }

    public int getInt(String cSection, String cKey, int nDefault) {
        try { return Integer.parseInt(get(cSection, cKey, "").trim()); } catch (NumberFormatException e) { return nDefault; }
    }

    /** Sets a value, e.g. put("SERVER", "MSG_PORT", "0") before start for an ephemeral port. */
    public Settings put(String cSection, String cKey, String cValue) {
        section(cSection).put(cKey.toUpperCase(), cValue);
        return this;
    }

    /** Names that follow the word in sections "WORD name", e.g. every account id. */
    public List<String> names(String cWord) {
        List<String> a = new ArrayList<>();
        for (String k : mSections.keySet())
            if (k.toUpperCase().startsWith(cWord.toUpperCase() + " ")) a.add(k.substring(cWord.length() + 1));
        return a;
    }

    /** The keys of a section, empty when it is absent. */
    public Map<String, String> section(String cWord, String cName) {
        LinkedHashMap<String, String> o = find(cName.isEmpty() ? cWord : cWord + " " + cName);
        return o == null ? new LinkedHashMap<>() : o;
    }

    /** The keys of a domain section, or null when the domain is not in the settings. */
    public Map<String, String> domain(String cDomain) {
        return find("DOMAIN " + cDomain);
    }

    /** The account of an id in any case; its id upper-cased, as the app sends its stored id. */
    public Account account(String cId) {
        for (String c : names("ACCOUNT")) {
            if (!c.equalsIgnoreCase(cId)) continue;
            Account o = new Account();
            o.cId = c.toUpperCase();
            String s = "ACCOUNT " + c;
            o.cPassword = get(s, "PASSWORD", "");
            o.cNick = get(s, "NICK", c);
            o.cClass = get(s, "CLASS", "U");
            o.cEmail = get(s, "EMAIL", c);
            o.cHp = get(s, "HP", "");
            o.cPay = get(s, "PAY", "0");
            o.dExpires = date(get(s, "EXPIRES", ""));
            o.dStart = date(get(s, "START", ""));
            for (String d : get(s, "DOMAINS", "").split(",")) if (!d.isBlank()) o.aDomains.add(d.trim().toUpperCase());
            return o;
        }
        return null;
    }

    private static LocalDate date(String c) { return c.isEmpty() ? null : LocalDate.parse(c); }
}
