package replacement;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import briberix.ebs.mjutil.S_Constant;

/**
 * Replacement server for runs on this machine (a stand-in in stubs/, not the product's own service).
 * It does the work of the servers the app talks to, from what the app sends and from its settings
 * file: the config INI over HTTP, the TCP fetch link (login 8001 and the fetch codes), the WebSocket
 * message server (login, rooms, address book, boards), the SC/SS screen channels and the media TCP
 * relay, the upload WebSocket and plain HTTP GET of stored files. No licence key is made: an account
 * whose expiry date has passed is refused.
 *
 * Start: main(settingsFile) or, from a test, start(settingsFile, true) (ephemeral ports, temporary
 * data folder); stop() ends it.
 */
public class ReplacementServer {
    /** The settings; read again when the file changes (accounts, domains; ports and folders stay). */
    public volatile Settings oSettings;
    final Board oBoard;
    final MessageServer oMsg;
    final FetchServer oFetch;
    final ScreenServer oScreen;
    final UploadServer oUpload;
    private HttpServer oHttp;
    private Timer oTimer;
    private long nSettingsTime;
    final String cHost;
    final Path oDataDir;
    private final Set<Integer> aChosen = new HashSet<>();

    private ReplacementServer(Settings xSettings) throws IOException {
        oSettings = xSettings;
        cHost = xSettings.get("SERVER", "HOST", "127.0.0.1");
        oDataDir = Paths.get(xSettings.get("SERVER", "DATA_DIR", "target/replacement-data")).toAbsolutePath();
        Files.createDirectories(oDataDir);
        oBoard = new Board(this);
        oMsg = new MessageServer(this);
        oFetch = new FetchServer(this);
        oScreen = new ScreenServer(this);
        oUpload = new UploadServer(this);
    }

    /** Starts every part; a port of 0 in the settings takes a free port. */
    public static ReplacementServer start(Settings xSettings) throws IOException {
        ReplacementServer o = new ReplacementServer(xSettings);
        try {
            o.startAll();
        } catch (IOException | RuntimeException e) {
            // the parts that did bind let their ports go, so a port taken meanwhile fails this start alone
            for (Runnable r : new Runnable[] {() -> o.oHttp.stop(0), o.oMsg::stop, o.oFetch::stop, o.oScreen::stop, o.oUpload::stop})
                try { r.run(); } catch (RuntimeException x) { /* not started */ }
            throw e;
        }
        return o;
    }

    /** Loads the settings file; with bEphemeral every port is free-chosen and the data folder is new. */
    public static ReplacementServer start(String cSettingsFile, boolean bEphemeral) throws IOException {
        Settings o = new Settings(Paths.get(cSettingsFile));
        if (bEphemeral) {
            for (String c : new String[] {"HTTP_PORT", "MSG_PORT", "FETCH_PORT", "SC_PORT", "SS_PORT", "MEDIA_PORT", "UPLOAD_PORT"})
                o.put("SERVER", c, "0");
            o.put("SERVER", "DATA_DIR", Files.createTempDirectory("replacement").toString());
        }
        return start(o);
    }

    private void startAll() throws IOException {
        oHttp = HttpServer.create(new InetSocketAddress(oSettings.getInt("SERVER", "HTTP_PORT", 80)), 16);
        oHttp.createContext("/config/", this::onConfig);
        oHttp.createContext("/files/", this::onFile);
        oHttp.start();
        oMsg.start(port("MSG_PORT", 7000));
        oFetch.start(port("FETCH_PORT", 7001));
        oScreen.start(port("SC_PORT", 7002), port("SS_PORT", 7003), port("MEDIA_PORT", 7004));
        oUpload.start(port("UPLOAD_PORT", 7005));
        nSettingsTime = settingsTime();
        oTimer = new Timer("replacement-timer", true);
        oTimer.schedule(new TimerTask() {
            @Override public void run() { onTimer(); }
        }, 5000, 5000);
    }

    public void stop() {
        oTimer.cancel();
        oHttp.stop(0);
        oMsg.stop();
        oFetch.stop();
        oScreen.stop();
        oUpload.stop();
    }

    /** Drops the message-server links of this account (its app repairs them). */
    public void dropLinks(String cId) { oMsg.dropLinks(cId); }

    public int httpPort() { return oHttp.getAddress().getPort(); }
    public int msgPort() { return oMsg.nPort; }
    public int fetchPort() { return oFetch.nPort; }
    public int scPort() { return oScreen.nScPort; }
    public int ssPort() { return oScreen.nSsPort; }
    public int mediaPort() { return oScreen.nMediaPort; }
    public int uploadPort() { return oUpload.nPort; }

    /** The configured port, or a free one for 0 (the briberix servers bind what they are given), none given twice: the
     *  screen's three ports are chosen before any is bound, and a port just let go may be offered again. */
    private int port(String cKey, int nDefault) throws IOException {
        int n = oSettings.getInt("SERVER", cKey, nDefault);
        if (n != 0) return n;
        while (true) try (ServerSocket o = new ServerSocket(0)) { if (aChosen.add(o.getLocalPort())) return o.getLocalPort(); }
    }

    /** Every 5 s: members that did not come back leave their rooms; a changed settings file is read again. */
    private void onTimer() {
        synchronized (this) {
            oMsg.purgeDetached();
            long n = settingsTime();
            if (n != nSettingsTime && oSettings.oFile != null) {
                nSettingsTime = n;
                try {
                    Settings oOld = oSettings;
                    oSettings = new Settings(oOld.oFile);
                    oMsg.pushDomainLists(oOld);
                } catch (IOException e) {
                    System.out.println("replacement: settings not read again: " + e);
                }
            }
        }
    }

    private long settingsTime() {
        try { return Files.getLastModifiedTime(oSettings.oFile).toMillis(); } catch (Exception e) { return 0; }
    }

    // ---------------------------------------------------------------- HTTP: config INI and files

    /** GET /config/config.php?domain=X: the INI section of the login domain X from the settings. */
    private void onConfig(HttpExchange x) throws IOException {
        String cQuery = x.getRequestURI().getRawQuery() == null ? "" : x.getRequestURI().getRawQuery();
        String cDomain = "";
        for (String c : cQuery.split("&"))
            if (c.startsWith("domain=")) cDomain = URLDecoder.decode(c.substring(7), StandardCharsets.UTF_8);
        String cIni;
        synchronized (this) {
            cIni = configIni(cDomain);
        }
        reply(x, 200, "text/plain; charset=UTF-8", cIni.getBytes(StandardCharsets.UTF_8));
    }

    String configIni(String cDomain) {
        StringBuilder o = new StringBuilder("[" + cDomain + "]\r\n");
        Map<String, String> oDomain = oSettings.domain(cDomain);
        if (oDomain == null) return o.toString();    // unknown domain: no IP, the app says so
        o.append("IP=").append(cHost).append("\r\nPORT=").append(msgPort()).append("\r\nTCP_PORT=").append(fetchPort()).append("\r\n");
        for (Map.Entry<String, String> e : oDomain.entrySet())
            if (!e.getKey().equals("LOGIN")) o.append(e.getKey()).append('=').append(e.getValue()).append("\r\n");
        if (!oDomain.containsKey("ANDROID")) {
            String cVersion = oSettings.get("SERVER", "ANDROID", appVersion());
            if (!cVersion.isEmpty()) o.append("ANDROID=").append(cVersion).append("\r\n");
            String cPath = oSettings.get("SERVER", "ANDROIDPATH", "");
            if (!cPath.isEmpty() && !oDomain.containsKey("ANDROIDPATH")) o.append("ANDROIDPATH=").append(cPath).append("\r\n");
        }
        return o.toString();
    }

    /** The app's own version (BuildConfig.VERSION_NAME) when it is on the class path, else "". */
    private static String appVersion() {
        try {
            Field o = Class.forName("com.bradevo.inframeeting.BuildConfig").getField("VERSION_NAME");
            return (String) o.get(null);
        } catch (Exception e) {
            return "";
        }
    }

    /** GET /files/<path>: a file of the data folder (uploads, thumbnails, logos/, apk/). */
    private void onFile(HttpExchange x) throws IOException {
        String cPath = URLDecoder.decode(x.getRequestURI().getRawPath().substring("/files/".length()), StandardCharsets.UTF_8);
        Path o = oDataDir.resolve(cPath).normalize();
        if (!o.startsWith(oDataDir) || !Files.isRegularFile(o) || o.getFileName().toString().equals(Board.STORE_FILE)) {
            reply(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String cType = Files.probeContentType(o);
        reply(x, 200, cType == null ? "application/octet-stream" : cType, Files.readAllBytes(o));
    }

    private static void reply(HttpExchange x, int nStatus, String cType, byte[] aBody) throws IOException {
        x.getResponseHeaders().set("Content-Type", cType);
        x.sendResponseHeaders(nStatus, aBody.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(aBody);
        }
    }

    /** The URL under which the HTTP part serves a file of the data folder. */
    String fileUrl(Path xFile) {
        StringBuilder o = new StringBuilder("http://" + cHost + ":" + httpPort() + "/files");
        for (Path p : oDataDir.relativize(xFile)) o.append('/').append(p);
        return o.toString();
    }

    /** A key from the app as a safe file-name part. */
    static String safe(String c) {
        String s = c.replaceAll("[^A-Za-z0-9_.@-]", "_");
        return s.isEmpty() || s.startsWith(".") ? "_" + s : s;
    }

    static String join(String cSep, Object... a) {
        StringBuilder o = new StringBuilder();
        for (int i = 0; i < a.length; i++) o.append(i == 0 ? "" : cSep).append(a[i] == null ? "" : a[i]);
        return o.toString();
    }

    static final String X = S_Constant.x01, Y = S_Constant.y01, W = "\u0006", Z = "\u0005";

    public static void main(String[] args) throws Exception {
        String cFile = args.length > 0 ? args[0] : "stubs/server/replacement.ini";
        final ReplacementServer o = start(cFile, false);
        System.out.println("replacement server: http " + o.httpPort() + ", message " + o.msgPort() + ", fetch " + o.fetchPort()
            + ", SC " + o.scPort() + ", SS " + o.ssPort() + ", media " + o.mediaPort() + ", upload " + o.uploadPort()
            + ", data " + o.oDataDir + " (file.encoding " + System.getProperty("file.encoding") + ")");
        Runtime.getRuntime().addShutdownHook(new Thread(o::stop));
        Thread.currentThread().join();
    }
}
