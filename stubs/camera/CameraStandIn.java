/*
 * Camera stand-in: a plain replacement for the Wi-Fi camcorder (JVC Everio) the app pairs with, which these
 * machines do not have. It plays the camera's side of what the app's own code sends (CameraServerAPI.kt,
 * ServiceDiscovery, TagHttpImpl): discovery by multicast on the loopback interface, the session (start.php ->
 * Basic auth -> cookie -> hello.cgi -> session polling -> session_finish.php), cmd.cgi commands, the multipart
 * streams mjpeg.cgi / lpcm.cgi / status.cgi, thumbnail.cgi, AV transfer and the vtag.cgi marker commands.
 * It keeps the state those commands change (mode, recording, zoom, light, location, media, transfer, teams,
 * markers, scores) and answers from it. It listens on 127.0.0.1 only and multicasts on a loopback interface only.
 *
 * Run:   java stubs/camera/CameraStandIn.java [--port 8080] [--bind 127.0.0.1] [--user everio]
 *            [--password 0000] [--media DIR] [--iface lo] [--camver 130]
 * Tests: CameraStandIn.start(0, "everio", "0000", dir, null, 1); ... CameraStandIn.getMode(); CameraStandIn.stop();
 * Media: in DIR, *.MTS are the AVCHD videos (VideoIndex), *.mp4 the MP4 videos (VideoIndexMP4), *.jpg the stills
 * (StillImageIndex); Snapshot adds a still drawn from the live picture. IndexNum 1 is the oldest (by file date).
 * thumbnail.cgi draws a 160x90 card for a video and shrinks a still (a still it cannot read has none: 500); a
 * transfer sends the file (a video in pieces of Duration seconds, after 2 s of preparing) with Content-Length.
 */
package camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class CameraStandIn {
    static final String GROUP = "239.255.255.249";
    static final int DISCOVERY_PORT = 7872;
    static final String SEARCH = "Search_Everio2012Regular";
    static final String AUTH_PATH = "/php/session_auth.php";
    static final String SESSION_PATH = "/php/session_continue.php";
    static final String COOKIE = "SessionID";
    static final int SESSION_INTERVAL = 20;
    static final long SESSION_TIMEOUT_MS = 3 * SESSION_INTERVAL * 1000L;
    static final String FORMAT = "HiDefinition";
    static final String BOUNDARY = "endofsection";
    static final List<String> MODES = List.of("Monitor", "MonitorMP4Rec", "VideoIndex", "VideoIndexMP4", "StillImageIndex");
    static final int MEDIA_MINUTES = 120;

    private static CameraStandIn current;

    private final String user;
    private final String password;
    private final File media;
    private final int camVer;
    private final String mac;
    private final HttpServer server;
    private final ExecutorService pool;
    private MulticastSocket mcast;
    private DatagramSocket replySocket;
    private volatile boolean running = true;
    volatile boolean verbose;

    // state, guarded by this
    private String sessionId;
    private long lastSeen;
    private String mode = "Monitor";
    private boolean monitoring;
    private boolean recording;
    private long recStart;
    private long recordedMs;
    private String light = "OFF";
    private int zoom = 10;
    private volatile boolean wifiDirect = true;
    private boolean locationOn;
    private Map<String, Object> lastLocation;
    private String lastCommand = "";
    private final List<Item> snapshots = new ArrayList<>();
    private Transfer transfer;
    private int transferSeq;
    private int version;
    private final Tags tags = new Tags();
    private volatile int ends;                                 // endStreams() so far
    private volatile boolean otherParts;
    private final Map<String, Integer> opened = new LinkedHashMap<>();   // stream path -> times the app asked for it

    private CameraStandIn(InetAddress bind, int port, String user, String password, File media, int camVer) throws IOException {
        this.user = user;
        this.password = password;
        this.media = media;
        this.camVer = camVer;
        server = HttpServer.create(new InetSocketAddress(bind, port), 16);
        mac = String.format("02cafe%06x", server.getAddress().getPort());
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "camera-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
    }

    // ---------------------------------------------------------------- API for main() and tests

    /** Starts the stand-in on 127.0.0.1:port (0 = ephemeral); iface null = no discovery. */
    public static CameraStandIn start(int port, String user, String password, File mediaDir, String iface, int camVer) throws IOException {
        return start(InetAddress.getLoopbackAddress(), port, user, password, mediaDir, iface, camVer);
    }

    static synchronized CameraStandIn start(InetAddress bind, int port, String user, String password, File mediaDir,
                                            String iface, int camVer) throws IOException {
        if (!bind.isLoopbackAddress()) throw new IllegalArgumentException("bind address must be loopback: " + bind);
        if (current != null) throw new IllegalStateException("camera stand-in already running");
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        CameraStandIn cam = new CameraStandIn(bind, port, user, password, mediaDir, camVer);
        try {
            if (iface != null) cam.startDiscovery(iface);
        } catch (IOException | RuntimeException e) {
            cam.shutdown();
            throw e;
        }
        cam.server.start();
        current = cam;
        return cam;
    }

    public static synchronized void stop() {
        if (current != null) current.shutdown();
        current = null;
    }

    public static int getPort() { return cur().server.getAddress().getPort(); }
    public static String getMode() { CameraStandIn c = cur(); synchronized (c) { return c.mode; } }
    public static boolean isRecording() { CameraStandIn c = cur(); synchronized (c) { return c.recording; } }
    public static boolean isMonitoring() { CameraStandIn c = cur(); synchronized (c) { return c.monitoring; } }
    public static boolean isSessionLive() { CameraStandIn c = cur(); synchronized (c) { return c.sessionLive(); } }
    /** "ON", "OFF" or "AUTO". */
    public static String getLight() { CameraStandIn c = cur(); synchronized (c) { return c.light; } }
    /** Zoom in tenths: 10 = x1.0 (wide end) .. 400 = x40.0. */
    public static int getZoom() { CameraStandIn c = cur(); synchronized (c) { return c.zoom; } }
    /** WiFiDirect in the discovery and hello replies; false plays a camera reached through an access point. */
    public static void setWiFiDirect(boolean on) { cur().wifiDirect = on; }
    public static boolean isLocationOn() { CameraStandIn c = cur(); synchronized (c) { return c.locationOn; } }
    /** Params of the last SetLocation (Valid, Latitude, Longitude, Altitude, Speed, Course, DispType), or null. */
    public static Map<String, Object> getLastLocation() {
        CameraStandIn c = cur();
        synchronized (c) { return c.lastLocation == null ? null : Collections.unmodifiableMap(new LinkedHashMap<>(c.lastLocation)); }
    }
    /** Last command: cmd.cgi Command ("SetCamCtrl RecStart", "SetCamAutoCtrl ON", ...) or "vtag <com>". */
    public static String getLastCommand() { CameraStandIn c = cur(); synchronized (c) { return c.lastCommand; } }
    /** tids of the markers put so far, in order (rmprmk takes the last one back). */
    public static List<Integer> getMarkers() { CameraStandIn c = cur(); synchronized (c) { return List.copyOf(c.tags.log); } }
    /** Team names (first of "names") by gid. */
    public static Map<Integer, String> getTeams() {
        CameraStandIn c = cur();
        synchronized (c) {
            Map<Integer, String> m = new LinkedHashMap<>();
            for (Map.Entry<Integer, Map<String, Object>> e : c.tags.teams.entrySet()) {
                List<Object> names = list(e.getValue().get("names"));
                m.put(e.getKey(), names.isEmpty() ? "" : String.valueOf(names.get(0)));
            }
            return m;
        }
    }
    /** Scores {team0 L1, team1 L1, team0 L2, team1 L2, team0 L3, team1 L3}; all 0 when no game runs. */
    public static int[] getScores() { CameraStandIn c = cur(); synchronized (c) { return c.tags.scores.clone(); } }
    /** True while a StartAvTransfer is on (until the session ends or CancelAvTransfer). */
    public static boolean isTransferring() { CameraStandIn c = cur(); synchronized (c) { return c.transfer != null; } }
    public static boolean isGameStarted() { CameraStandIn c = cur(); synchronized (c) { return c.tags.gameGids != null; } }
    /** Sports id (nprms[0] of the game start marker 52) of the running game. */
    public static int getSportsId() { CameraStandIn c = cur(); synchronized (c) { return c.tags.sportsId; } }

    /** The camera ends the streams it is sending (picture, sound, status) cleanly: each closes its multipart body
     *  with its next part and the response ends. Streams the app asks for afterwards go on as before. */
    public static void endStreams() { CameraStandIn c = cur(); synchronized (c) { c.ends++; c.notifyAll(); } }
    /** On: each stream sends a part of another type (text/plain) before each part of its own. */
    public static void setOtherParts(boolean on) { cur().otherParts = on; }
    /** How many times the app has asked for this stream: "mjpeg.cgi", "lpcm.cgi" or "status.cgi". */
    public static int getStreamsOpened(String name) { CameraStandIn c = cur(); synchronized (c) { return c.opened.getOrDefault("/cgi-bin/" + name, 0); } }

    private static synchronized CameraStandIn cur() {
        if (current == null) throw new IllegalStateException("camera stand-in not started");
        return current;
    }

    public static void main(String[] args) throws IOException {
        int port = 8080;
        String bind = "127.0.0.1", user = "everio", password = "0000", iface = "lo";
        File mediaDir = null;
        int camVer = 130;
        for (int i = 0; i < args.length; i++) {
            String opt = args[i];
            if (i + 1 >= args.length) usage("missing value for " + opt);
            String val = args[++i];
            switch (opt) {
                case "--port": port = Integer.parseInt(val); break;
                case "--bind": bind = val; break;
                case "--user": user = val; break;
                case "--password": password = val; break;
                case "--media": mediaDir = new File(val); break;
                case "--iface": iface = val; break;
                case "--camver": camVer = Integer.parseInt(val); break;
                default: usage("unknown option " + opt);
            }
        }
        if (mediaDir != null && !mediaDir.isDirectory()) usage("not a directory: " + mediaDir);
        CameraStandIn cam = start(InetAddress.getByName(bind), port, user, password, mediaDir, iface, camVer);
        cam.verbose = true;
        int p = getPort();
        System.out.println("Camera stand-in (CamVer " + camVer + ", MAC " + cam.mac + ") on http://" + bind + ":" + p + "/");
        System.out.println("  discovery  " + GROUP + ":" + DISCOVERY_PORT + " on " + iface + " answers " + SEARCH);
        System.out.println("  session    GET /start.php -> 302 " + AUTH_PATH + " (Basic " + user + ":" + password
                + ") -> cookie; GET " + SESSION_PATH + "; HEAD /php/session_finish.php");
        System.out.println("  commands   GET /cgi-bin/hello.cgi, POST /cgi-bin/cmd.cgi, GET /cgi-bin/thumbnail.cgi?index=N, "
                + "GET /cgi-bin/get_jpg.cgi, PUT/POST /cgi-bin/vtag.cgi, GET /transfer/...");
        System.out.println("  streams    /cgi-bin/mjpeg.cgi (640x360 JPEG 15 fps), /cgi-bin/lpcm.cgi (16 kHz mono L16), "
                + "/cgi-bin/status.cgi (JSON ~1 s)");
        System.out.println("  media      " + (mediaDir == null ? "(none)" : mediaDir.getAbsolutePath())
                + ": *.MTS VideoIndex, *.mp4 VideoIndexMP4, *.jpg StillImageIndex");
    }

    private static void usage(String problem) {
        System.err.println(problem);
        System.err.println("usage: java stubs/camera/CameraStandIn.java [--port 8080] [--bind 127.0.0.1] [--user everio]"
                + " [--password 0000] [--media DIR] [--iface lo] [--camver 130]");
        System.exit(2);
    }

    private void shutdown() {
        running = false;
        synchronized (this) { notifyAll(); }
        if (mcast != null) mcast.close();
        if (replySocket != null) replySocket.close();
        pool.shutdownNow();
        server.stop(0);
    }

    // ---------------------------------------------------------------- discovery

    private void startDiscovery(String ifaceName) throws IOException {
        NetworkInterface nif = NetworkInterface.getByName(ifaceName);
        if (nif == null || !nif.isLoopback()) throw new IOException("not a loopback interface: " + ifaceName);
        InetAddress group = InetAddress.getByName(GROUP);
        mcast = new MulticastSocket(null);
        mcast.setReuseAddress(true);
        mcast.bind(new InetSocketAddress(group, DISCOVERY_PORT));
        mcast.setNetworkInterface(nif);
        mcast.joinGroup(new InetSocketAddress(group, 0), nif);
        replySocket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        Thread t = new Thread(this::discoveryLoop, "camera-discovery");
        t.setDaemon(true);
        t.start();
    }

    private void discoveryLoop() {
        byte[] buf = new byte[1024];
        while (running) {
            DatagramPacket in = new DatagramPacket(buf, buf.length);
            try {
                mcast.receive(in);
                if (!in.getAddress().isLoopbackAddress()) continue;
                Object req = Json.parse(new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8));
                if (!(req instanceof Map) || !SEARCH.equals(((Map<?, ?>) req).get("Command"))) continue;
                byte[] out = Json.write(obj("Requested", SEARCH, "Result", "Success", "Data", obj(
                        "Host", server.getAddress().getAddress().getHostAddress(), "Port", server.getAddress().getPort(), "Scheme", "http",
                        "WiFiDirect", wifiDirect, "MacAddress", mac))).getBytes(StandardCharsets.UTF_8);
                replySocket.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
                if (verbose) System.out.println("discovery: answered " + in.getSocketAddress());
            } catch (IllegalArgumentException e) {
                // not JSON: not for us
            } catch (IOException e) {
                if (running) System.err.println("discovery: " + e);
            }
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/");   // Retrofit sends '/' of @Path as %2F
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        byte[] body = ex.getRequestBody().readAllBytes();
        try {
            switch (path) {
                case "/start.php":
                    ex.getResponseHeaders().set("Location", AUTH_PATH);
                    send(ex, 302, null, new byte[0]);
                    return;
                case AUTH_PATH: auth(ex); return;
                case "/php/session_finish.php": finish(ex, cookie); return;
            }
            if (!valid(cookie, true)) {
                send(ex, 403, "text/plain", "no session".getBytes(StandardCharsets.UTF_8));
                return;
            }
            switch (path) {
                case SESSION_PATH: send(ex, 200, null, new byte[0]); return;
                case "/cgi-bin/hello.cgi": sendJson(ex, hello()); return;
                case "/cgi-bin/cmd.cgi": sendJson(ex, cmd(map(Json.parse(utf8(body))))); return;
                case "/cgi-bin/vtag.cgi": sendJson(ex, vtag(map(Json.parse(utf8(body))))); return;
                case "/cgi-bin/get_jpg.cgi": send(ex, 200, "image/jpeg", frame(0)); return;
                case "/cgi-bin/thumbnail.cgi": thumbnail(ex); return;
                case "/cgi-bin/mjpeg.cgi": mjpeg(ex, cookie); return;
                case "/cgi-bin/lpcm.cgi": lpcm(ex, cookie); return;
                case "/cgi-bin/status.cgi": statusStream(ex, cookie); return;
                default: download(ex, path);
            }
        } catch (IllegalArgumentException | ClassCastException | NullPointerException e) {
            send(ex, 400, "text/plain", ("bad request: " + e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        boolean empty = body.length == 0 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, empty ? -1 : body.length);
        if (!empty) ex.getResponseBody().write(body);
        ex.close();
        if (verbose) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
    }

    private void sendJson(HttpExchange ex, Map<String, Object> reply) throws IOException {
        if (verbose) System.out.println("  " + Json.write(reply));
        send(ex, 200, "application/json", Json.write(reply).getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- session

    private void auth(HttpExchange ex) throws IOException {
        String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Everio\"");
            send(ex, 401, "text/plain", "authorization required".getBytes(StandardCharsets.UTF_8));
            return;
        }
        synchronized (this) {
            if (sessionLive()) {
                ex.getResponseHeaders().set("Set-Cookie", COOKIE + "=deleted; expires=Thu, 01-Jan-1970 00:00:01 GMT; path=/");
            } else {
                byte[] id = new byte[16];
                new SecureRandom().nextBytes(id);
                StringBuilder hex = new StringBuilder();
                for (byte b : id) hex.append(String.format("%02x", b));
                sessionId = hex.toString();
                lastSeen = System.currentTimeMillis();
                monitoring = false;
                changed();
                ex.getResponseHeaders().set("Set-Cookie", COOKIE + "=" + sessionId + "; path=/");
            }
        }
        send(ex, 200, "text/html", "<html><body>OK</body></html>".getBytes(StandardCharsets.UTF_8));
    }

    private void finish(HttpExchange ex, String cookie) throws IOException {
        boolean ok;
        synchronized (this) {
            ok = valid(cookie, false);
            if (ok) {
                sessionId = null;
                monitoring = false;
                transfer = null;
                changed();
            }
        }
        send(ex, ok ? 200 : 403, null, new byte[0]);
    }

    private synchronized boolean sessionLive() {
        return sessionId != null && System.currentTimeMillis() - lastSeen < SESSION_TIMEOUT_MS;
    }

    private synchronized boolean valid(String cookie, boolean touch) {
        if (cookie == null || !sessionLive()) return false;
        for (String c : cookie.split(";")) {
            if (c.trim().equals(COOKIE + "=" + sessionId)) {
                if (touch) lastSeen = System.currentTimeMillis();
                return true;
            }
        }
        return false;
    }

    private synchronized Map<String, Object> hello() {
        return obj("Requested", "Hello", "Result", "Success", "Data", obj(
                "CamVer", camVer, "CamName", "Everio stand-in", "StatusPath", "/cgi-bin/status.cgi",
                "ThumbnailPath", "/cgi-bin/thumbnail.cgi", "WiFiDirect", wifiDirect, "SessionInterval", SESSION_INTERVAL,
                "SessionPath", SESSION_PATH, "IsMannerMode", false, "LightExist", true, "LocationDisp", true,
                "MacAddress", mac, "IndexVideoFormat", List.of(FORMAT)));
    }

    // ---------------------------------------------------------------- cmd.cgi

    private synchronized Map<String, Object> cmd(Map<String, Object> req) {
        String command = str(req.get("Command"));
        Map<String, Object> p = req.get("Params") == null ? Map.of() : map(req.get("Params"));
        lastCommand = command;
        if (verbose && !p.isEmpty()) System.out.println("  " + command + " " + Json.write(p));
        boolean monitorMode = mode.startsWith("Monitor");
        switch (command) {
            case "GetCamStatus":
                return status();
            case "MonitorStart":
                if (!monitorMode) return result(command, "SequenceError");
                monitoring = true;
                break;
            case "MonitorStop":
                monitoring = false;
                break;
            case "SetCamCtrl": {
                String ctrl = str(p.get("Ctrl"));
                lastCommand = command + " " + ctrl;
                String r = camCtrl(ctrl, monitorMode);
                if (r != null) return result(command, r);
                break;
            }
            case "SetCamAutoCtrl": {
                String l = str(p.get("Light"));
                lastCommand = command + " " + l;
                if (!List.of("ON", "OFF", "AUTO").contains(l)) return result(command, "IllegalError");
                light = l;
                break;
            }
            case "SetCamCtrlLocation":
                locationOn = (Boolean) p.get("LocationCtrl");
                lastCommand = command + " " + locationOn;
                break;
            case "SetLocation":
                lastLocation = new LinkedHashMap<>(p);
                break;
            case "GetMediaTotal": {
                List<Item> items = items();
                return obj("Requested", command, "Result", "Success", "Data", obj("TotalCount", items.size(),
                        "LastDate", items.isEmpty() ? "" : date(items.get(items.size() - 1).date)));
            }
            case "GetMediaInfo": {
                List<Item> items = items();
                int start = (int) num(p.get("StartIndexNum")), count = (int) num(p.get("ReqCount"));
                if (start < 1 || start > items.size() || count < 1) return result(command, "IllegalError");
                List<Object> list = new ArrayList<>();
                for (int n = start; n > 0 && n > start - count; n--) {
                    Item it = items.get(n - 1);
                    list.add(obj("IndexNum", n, "DateTime", date(it.date), "Duration", it.duration()));
                }
                return obj("Requested", command, "Result", "Success", "Data", obj("RequestType",
                        mode.equals("StillImageIndex") ? "image/jpeg" : "video/mp4", "ResCount", list.size(), "MediaList", list));
            }
            case "StartAvTransfer":
                return startTransfer(command, p);
            case "GetAvTransferStatus": {
                if (transfer == null) return result(command, "SequenceError");
                int progress = transfer.prepareMs == 0 ? 100
                        : (int) Math.min(100, (System.currentTimeMillis() - transfer.started) * 100 / transfer.prepareMs);
                return obj("Requested", command, "Result", "Success", "Data", obj("ReadyStatus", progress == 100,
                        "Path", progress == 100 ? transfer.path : "", "ProgressNumerator", progress, "ProgressDenominator", 100));
            }
            case "CancelAvTransfer":
                transfer = null;
                break;
            default:
                return result(command, "RequestError");
        }
        changed();
        return result(command, "Success");
    }

    /** Applies a SetCamCtrl; returns null on success, else the error Result. */
    private String camCtrl(String ctrl, boolean monitorMode) {
        if (ctrl.startsWith("Mode") && MODES.contains(ctrl.substring(4))) {
            if (recording) return "SequenceError";
            mode = ctrl.substring(4);
            if (!mode.startsWith("Monitor")) monitoring = false;
            return null;
        }
        if (!List.of("Tele", "Wide", "TeleEnd", "WideEnd", "Snapshot", "RecStart", "RecStop").contains(ctrl)) return "RequestError";
        if (!monitorMode) return "SequenceError";
        long now = System.currentTimeMillis();
        switch (ctrl) {
            case "Tele": zoom = Math.min(400, zoom + 10); break;
            case "Wide": zoom = Math.max(10, zoom - 10); break;
            case "Snapshot":
                snapshots.add(new Item(String.format("SNAP%04d.jpg", snapshots.size() + 1), frame(0), now));
                break;
            case "RecStart":
                if (!recording) recStart = now;
                recording = true;
                break;
            case "RecStop":
                if (recording) recordedMs += now - recStart;
                recording = false;
                break;
            default: // TeleEnd / WideEnd: the zoom stops where the last Tele / Wide left it
        }
        return null;
    }

    private Map<String, Object> startTransfer(String command, Map<String, Object> p) {
        List<Item> items = items();
        String type = str(p.get("RequestType"));
        int index = (int) num(p.get("IndexNum"));
        boolean still = mode.equals("StillImageIndex");
        if (index < 1 || index > items.size() || !type.equals(still ? "image/jpeg" : "video/mp4")) return result(command, "IllegalError");
        Item it = items.get(index - 1);
        long size = it.length(), off = 0, len = size;
        int total = it.duration(), startTime = (int) num(p.get("StartTime")), duration = (int) num(p.get("Duration"));
        if (!still && duration > 0 && total > 0) {   // a scene is sent in pieces of Duration seconds
            off = Math.min(size, size * startTime / total);
            len = Math.min(size - off, size * duration / total + 1);
        }
        if (len <= 0) return result(command, "IllegalError");
        if (len > num(p.get("FreeSpace"))) return result(command, "SizeError");
        transfer = new Transfer(it, off, len, "/transfer/" + (++transferSeq) + "/" + it.name, still ? 0 : 2000);
        changed();
        return obj("Requested", command, "Result", "Success", "Data", obj("RequestType", type));
    }

    private void download(HttpExchange ex, String path) throws IOException {
        Transfer t;
        synchronized (this) {
            t = transfer;
            boolean ready = t != null && System.currentTimeMillis() - t.started >= t.prepareMs;
            if (!ready || !t.path.equals(path)) t = null;
        }
        if (t == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", t.item.still ? "image/jpeg" : "video/mp4");
        ex.sendResponseHeaders(200, t.len);
        try (OutputStream out = ex.getResponseBody()) {
            if (t.item.file == null) {
                out.write(t.item.bytes, (int) t.off, (int) t.len);
            } else {
                try (RandomAccessFile raf = new RandomAccessFile(t.item.file, "r")) {
                    raf.seek(t.off);
                    byte[] buf = new byte[65536];
                    for (long left = t.len; left > 0; ) {
                        int n = raf.read(buf, 0, (int) Math.min(buf.length, left));
                        if (n < 0) throw new IOException("file shrank: " + t.item.file);
                        out.write(buf, 0, n);
                        left -= n;
                    }
                }
            }
        }
        if (verbose) System.out.println("GET " + path + " -> 200 (" + t.len + " bytes)");
    }

    private void thumbnail(HttpExchange ex) throws IOException {
        String q = ex.getRequestURI().getQuery();
        int index = q != null && q.startsWith("index=") ? Integer.parseInt(q.substring(6)) : 0;
        Item it;
        synchronized (this) {
            List<Item> items = items();
            it = index >= 1 && index <= items.size() ? items.get(index - 1) : null;
        }
        if (it == null) {
            send(ex, 404, "text/plain", "no such index".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        if (it.still) {   // the camera shrinks the photo; one it cannot read has no thumbnail
            BufferedImage photo = photo(it);
            if (photo == null) {
                send(ex, 500, "text/plain", "cannot make a thumbnail".getBytes(StandardCharsets.UTF_8));
                return;
            }
            g.drawImage(photo, 0, 0, 160, 90, null);
            g.dispose();
            send(ex, 200, "image/jpeg", jpeg(img));
            return;
        }
        g.setColor(new Color(30, 60, 90));
        g.fillRect(0, 0, 160, 90);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 12));
        g.drawString("#" + index + " " + it.duration() + "s", 8, 20);
        g.drawString(it.name, 8, 40);
        g.drawString(date(it.date), 8, 60);
        g.dispose();
        send(ex, 200, "image/jpeg", jpeg(img));
    }

    private static BufferedImage photo(Item it) {
        try {
            return it.file == null ? ImageIO.read(new ByteArrayInputStream(it.bytes)) : ImageIO.read(it.file);
        } catch (IOException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- streams

    private OutputStream startMultipart(HttpExchange ex) throws IOException {
        synchronized (this) { opened.merge(ex.getRequestURI().getPath().replaceAll("/+", "/"), 1, Integer::sum); }
        ex.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace;boundary=" + BOUNDARY);
        ex.sendResponseHeaders(200, 0);
        if (verbose) System.out.println("GET " + ex.getRequestURI() + " -> 200 (stream)");
        OutputStream out = ex.getResponseBody();
        out.write(("--" + BOUNDARY + "\r\n").getBytes(StandardCharsets.US_ASCII));
        return out;
    }

    /** One part; the boundary after the payload is sent with it, so the reader gets the part at once. Once the
     *  streams were ended after this one began (ends was since), the part closes the body and the response ends: false. */
    private boolean part(HttpExchange ex, OutputStream out, int since, String type, byte[] payload) throws IOException {
        if (otherParts) out.write(("Content-type: text/plain\r\n\r\nstand-in\r\n--" + BOUNDARY + "\r\n").getBytes(StandardCharsets.US_ASCII));
        boolean last = ends != since;
        out.write(("Content-type: " + type + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(payload);
        out.write(("\r\n--" + BOUNDARY + (last ? "--" : "") + "\r\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();
        if (last) ex.close();
        return !last;
    }

    private synchronized boolean streaming(String cookie, boolean needsMonitor) {
        return running && valid(cookie, false) && (monitoring || !needsMonitor);
    }

    /** A stream the camera stops (no monitor, no session) is cut off rather than closed, so the reader sees an error. */
    private static IOException cut(String what) {
        return new IOException(what + " stream stopped");
    }

    private void mjpeg(HttpExchange ex, String cookie) throws IOException {
        OutputStream out = startMultipart(ex);
        int since = ends;
        long next = System.currentTimeMillis();
        for (int n = 1; streaming(cookie, true); n++) {
            if (!part(ex, out, since, "image/jpeg", frame(n))) return;
            next += 1000 / 15;
            pause(next - System.currentTimeMillis());
        }
        throw cut("mjpeg");
    }

    private void lpcm(HttpExchange ex, String cookie) throws IOException {
        OutputStream out = startMultipart(ex);
        int since = ends;
        long next = System.currentTimeMillis();
        double phase = 0;
        byte[] pcm = new byte[1600 * 2];   // 100 ms of 16 kHz mono 16-bit little endian
        while (streaming(cookie, true)) {
            for (int i = 0; i < 1600; i++) {
                short s = (short) (4000 * Math.sin(phase));
                phase += 2 * Math.PI * 440 / 16000;
                pcm[2 * i] = (byte) s;
                pcm[2 * i + 1] = (byte) (s >> 8);
            }
            if (!part(ex, out, since, "audio/L16", pcm)) return;
            next += 100;
            pause(next - System.currentTimeMillis());
        }
        throw cut("lpcm");
    }

    private void statusStream(HttpExchange ex, String cookie) throws IOException {
        OutputStream out = startMultipart(ex);
        int since = ends;
        while (streaming(cookie, false)) {
            byte[] json;
            int seen;
            synchronized (this) {
                seen = version;
                json = Json.write(status()).getBytes(StandardCharsets.UTF_8);
            }
            if (!part(ex, out, since, "application/json", json)) return;
            synchronized (this) {
                long end = System.currentTimeMillis() + 1000;
                for (long left = 1000; version == seen && ends == since && running && left > 0; left = end - System.currentTimeMillis()) {
                    try {
                        wait(left);
                    } catch (InterruptedException e) {
                        throw cut("status");
                    }
                }
            }
        }
        throw cut("status");
    }

    private static void pause(long ms) throws IOException {
        if (ms <= 0) return;
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IOException("interrupted", e);
        }
    }

    private synchronized void changed() {
        version++;
        notifyAll();
    }

    private synchronized Map<String, Object> status() {
        long rec = recordedMs + (recording ? System.currentTimeMillis() - recStart : 0);
        long left = Math.max(0, MEDIA_MINUTES - rec / 60000);
        return obj("Requested", "GetCamStatus", "Result", "Success", "Data", obj(
                "CamMode", mode, "CamMotion", recording ? "Recording" : "Stop", "CamIndexVideoFormat", FORMAT,
                "AcExist", false, "BatteryLevel", 4, "ZoomLevel", zoom / 10, "DeciZoomPosition", zoom,
                "PanExist", false, "TiltExist", false, "Light", light, "IsSleepImageSensor", false,
                "MediaRemains", String.format("%dh%02dm", left / 60, left % 60), "PowerType", "Battery"));
    }

    /** The live picture: frame counter, mode, zoom, light and REC. */
    private byte[] frame(int n) {
        String m, l;
        int z;
        boolean rec;
        synchronized (this) {
            m = mode;
            l = light;
            z = zoom;
            rec = recording;
        }
        BufferedImage img = new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor("OFF".equals(l) ? new Color(35, 40, 50) : new Color(110, 105, 80));
        g.fillRect(0, 0, 640, 360);
        int w = 600 * 10 / z, h = 320 * 10 / z;   // the framed area shrinks as the zoom goes in
        g.setColor(new Color(70, 120, 170));
        g.drawRect(320 - w / 2, 180 - h / 2, w, h);
        g.fillRect((n * 8) % 640, 320, 40, 16);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 22));
        g.drawString("Camera stand-in   frame " + n, 20, 40);
        g.drawString(m + "   zoom x" + z / 10 + "." + z % 10 + "   light " + l, 20, 75);
        g.drawString(new SimpleDateFormat("HH:mm:ss").format(new Date()), 20, 110);
        if (rec) {
            g.setColor(Color.RED);
            g.fillOval(540, 22, 20, 20);
            g.drawString("REC", 566, 40);
        }
        g.dispose();
        return jpeg(img);
    }

    private static byte[] jpeg(BufferedImage img) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", b);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return b.toByteArray();
    }

    // ---------------------------------------------------------------- media

    /** The media of the current mode, oldest first: IndexNum n is items().get(n - 1). */
    private synchronized List<Item> items() {
        boolean still = mode.equals("StillImageIndex");
        String ext = still ? ".jpg" : mode.endsWith("MP4") || mode.equals("MonitorMP4Rec") ? ".mp4" : ".mts";
        List<Item> list = new ArrayList<>();
        File[] files = media == null ? null : media.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && f.getName().toLowerCase(Locale.ROOT).endsWith(ext)) list.add(new Item(f, still));
            }
        }
        if (still) list.addAll(snapshots);
        list.sort(Comparator.comparingLong((Item it) -> it.date).thenComparing(it -> it.name));
        return list;
    }

    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(millis));   // MediaIndexAdapter splits it at 'T'
    }

    static final class Item {
        final String name;
        final File file;
        final byte[] bytes;
        final long date;
        final boolean still;

        Item(File file, boolean still) {
            this.name = file.getName();
            this.file = file;
            this.bytes = null;
            this.date = file.lastModified();
            this.still = still;
        }

        Item(String name, byte[] bytes, long date) {
            this.name = name;
            this.file = null;
            this.bytes = bytes;
            this.date = date;
            this.still = true;
        }

        long length() {
            return file != null ? file.length() : bytes.length;
        }

        /** Seconds: from the mp4 movie header, else estimated at the AVCHD top rate of 24 Mbps. */
        int duration() {
            if (still) return 0;
            int d = mp4Seconds(file);
            return d > 0 ? d : (int) Math.max(1, length() / 3_000_000);
        }

        private static int mp4Seconds(File f) {
            try (RandomAccessFile r = new RandomAccessFile(f, "r")) {
                long[] moov = box(r, 0, r.length(), "moov");
                long[] mvhd = moov == null ? null : box(r, moov[0], moov[1], "mvhd");
                if (mvhd == null) return -1;
                r.seek(mvhd[0]);
                int v = r.read();
                r.skipBytes(v == 1 ? 19 : 11);
                long scale = r.readInt() & 0xffffffffL;
                long units = v == 1 ? r.readLong() : r.readInt() & 0xffffffffL;
                return scale > 0 ? (int) Math.max(1, Math.round((double) units / scale)) : -1;
            } catch (IOException e) {
                return -1;
            }
        }

        /** Finds an ISO BMFF box of the given type in [pos, end): {payload start, box end}, or null. */
        private static long[] box(RandomAccessFile r, long pos, long end, String type) throws IOException {
            while (pos + 8 <= end) {
                r.seek(pos);
                long size = r.readInt() & 0xffffffffL;
                byte[] t = new byte[4];
                r.readFully(t);
                long header = 8;
                if (size == 1) {
                    size = r.readLong();
                    header = 16;
                } else if (size == 0) {
                    size = end - pos;
                }
                if (size < header) return null;
                if (new String(t, StandardCharsets.ISO_8859_1).equals(type)) return new long[]{pos + header, pos + size};
                pos += size;
            }
            return null;
        }
    }

    static final class Transfer {
        final Item item;
        final long off;
        final long len;
        final String path;
        final long prepareMs;   // the camera converts a video before it can be fetched
        final long started = System.currentTimeMillis();

        Transfer(Item item, long off, long len, String path, long prepareMs) {
            this.item = item;
            this.off = off;
            this.len = len;
            this.path = path;
            this.prepareMs = prepareMs;
        }
    }

    // ---------------------------------------------------------------- vtag.cgi

    private synchronized Map<String, Object> vtag(Map<String, Object> req) {
        String com = str(req.get("com"));
        List<Object> args = list(req.get("args"));
        lastCommand = "vtag " + com;
        Object vals = null;
        boolean ok;
        switch (com) {
            case "specs":
                ok = true;
                vals = List.of(obj("ver", 1, "default-marker-types-ref", "markers", "default-teams-ref", "teams",
                        "default-sports-ref", "sports", "marker-interval-limit", 2000, "person-name-disp-len", 15,
                        "team-name-disp-len", 12, "team-mbrs-disp-count", 24, "game-title-disp-len", 30, "commands-ver", 1,
                        "commands", List.of(obj("com", "specs"), obj("com", "state"), obj("com", "getdoc"),
                                obj("com", "setteam"), obj("com", "putmk"), obj("com", "rmprmk")),
                        "marker-types-refs", List.of(obj("tref", "markers")), "priv", obj("caption-disp-len", 16)));
                break;
            case "state":
                ok = true;
                vals = List.of(tags.state(recording));
                break;
            case "getdoc": {
                Map<String, Object> doc = args.isEmpty() ? null : tags.getdoc(str(args.get(0)));
                ok = doc != null;
                vals = ok ? List.of(doc) : null;
                break;
            }
            case "setteam": {
                int gid = args.isEmpty() ? -1 : tags.setteam(map(args.get(0)));
                ok = gid > 0;
                vals = List.of(gid);
                break;
            }
            case "putmk":
                ok = !args.isEmpty() && tags.putmk(map(args.get(0)));
                break;
            case "rmprmk":
                ok = tags.rmprmk();
                break;
            default:
                ok = false;
        }
        if (ok && !com.equals("specs") && !com.equals("state") && !com.equals("getdoc")) changed();
        Map<String, Object> reply = obj("ver", 1, "com", com, "ret", ok ? "ok" : "ng");
        if (ok && vals != null) reply.put("vals", vals);
        return reply;
    }

    /** Teams, the running game with its score layers, tiebreak and caption, the marker log and one step of undo. */
    static final class Tags {
        final Map<Integer, Map<String, Object>> teams = new LinkedHashMap<>();
        int nextGid = 1;
        int rev;
        List<Integer> gameGids;   // null: no game
        int sportsId;
        String title;
        int[] scores = new int[6];
        boolean tiebreak;
        String caption;
        final List<Integer> log = new ArrayList<>();
        Tags undo;                // game state before the last putmk

        Tags copy() {
            Tags t = new Tags();
            t.gameGids = gameGids;
            t.sportsId = sportsId;
            t.title = title;
            t.scores = scores.clone();
            t.tiebreak = tiebreak;
            t.caption = caption;
            return t;
        }

        List<Integer> disabled() {
            return gameGids == null ? List.of(50, 70, 91, 89) : List.of(52, tiebreak ? 91 : 89);
        }

        Map<String, Object> state(boolean recording) {
            List<Object> commands = new ArrayList<>();
            commands.add(obj("com", "putmk", "args", disabled()));
            if (undo != null) commands.add(obj("com", "rmprmk"));
            List<Object> markers = new ArrayList<>();
            if (gameGids != null) {
                List<Object> s = new ArrayList<>();
                for (int v : scores) s.add(v);
                markers.add(obj("tid", 52, "gids", gameGids, "nprms", List.of(sportsId), "comment", title));
                markers.add(obj("tid", 20, "gids", gameGids, "nprms", s, "comment", ""));
                if (tiebreak) markers.add(obj("tid", 91, "gids", gameGids, "nprms", List.of(), "comment", ""));
            }
            if (caption != null) markers.add(obj("tid", 5, "gids", List.of(), "nprms", List.of(), "comment", caption));
            return obj("ver", 1, "tref", "markers", "gref", "teams", "pref", "persons",
                    "priv", obj("video-rec", recording, "dev-full", false, "dev-protect", false),
                    "commands", commands, "markers", markers);
        }

        Map<String, Object> getdoc(String ref) {
            return "teams".equals(ref) ? obj("ver", 1, "rev", rev, "id", "teams", "teams", new ArrayList<>(teams.values())) : null;
        }

        int setteam(Map<String, Object> a) {
            boolean update = a.containsKey("gid");
            int gid = update ? (int) num(a.get("gid")) : nextGid++;
            if (update && !teams.containsKey(gid)) return -1;
            teams.put(gid, obj("gid", gid, "names", list(a.get("names")),
                    "color", a.get("color") == null ? "" : str(a.get("color")), "mbrs", list(a.get("mbrs"))));
            rev++;
            return gid;
        }

        boolean putmk(Map<String, Object> a) {
            int tid = (int) num(a.get("tid"));
            if (disabled().contains(tid)) return false;
            List<Integer> gids = new ArrayList<>();
            for (Object g : list(a.get("gids"))) gids.add((int) num(g));
            List<Object> nprms = list(a.get("nprms"));
            Tags before = copy();
            switch (tid) {
                case 52:   // game start: gids of two teams, nprms [sportsId], comment = title
                    if (gids.size() != 2 || gids.get(0).equals(gids.get(1))
                            || !teams.containsKey(gids.get(0)) || !teams.containsKey(gids.get(1))) return false;
                    gameGids = List.copyOf(gids);
                    sportsId = nprms.isEmpty() ? 0 : (int) num(nprms.get(0));
                    title = a.get("comment") == null ? "" : str(a.get("comment"));
                    scores = new int[6];
                    tiebreak = false;
                    break;
                case 50:   // game end
                    gameGids = null;
                    scores = new int[6];
                    tiebreak = false;
                    break;
                case 70:   // score: nprms[j] adds to layer j / gids.size() of team gids[j % gids.size()];
                           // a score reaching layer 2 or 3 first clears the layers below it (a game or set won)
                    if (gids.isEmpty() || nprms.isEmpty() || !gameGids.containsAll(gids) || nprms.size() > 3 * gids.size()) return false;
                    Arrays.fill(scores, 0, 2 * ((nprms.size() - 1) / gids.size()), 0);
                    for (int j = 0; j < nprms.size(); j++) {
                        scores[2 * (j / gids.size()) + gameGids.indexOf(gids.get(j % gids.size()))] += (int) num(nprms.get(j));
                    }
                    break;
                case 91: tiebreak = true; break;
                case 89: tiebreak = false; break;
                case 5: caption = str(a.get("comment")); break;
                default: // a plain mark (10 and the mark types) only goes into the video
            }
            undo = before;
            log.add(tid);
            return true;
        }

        boolean rmprmk() {
            if (undo == null) return false;
            gameGids = undo.gameGids;
            sportsId = undo.sportsId;
            title = undo.title;
            scores = undo.scores;
            tiebreak = undo.tiebreak;
            caption = undo.caption;
            undo = null;
            log.remove(log.size() - 1);
            return true;
        }
    }

    // ---------------------------------------------------------------- JSON

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> result(String requested, String result) {
        return obj("Requested", requested, "Result", result);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        if (!(o instanceof Map)) throw new IllegalArgumentException("JSON object expected");
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return o == null ? List.of() : (List<Object>) o;
    }

    static String str(Object o) {
        if (!(o instanceof String)) throw new IllegalArgumentException("string expected: " + o);
        return (String) o;
    }

    static long num(Object o) {
        if (!(o instanceof Number)) throw new IllegalArgumentException("number expected: " + o);
        return ((Number) o).longValue();
    }

    private static String utf8(byte[] b) {
        return new String(b, StandardCharsets.UTF_8);
    }

    /** Just enough JSON: objects, arrays, strings, numbers (Long or Double), booleans, null. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.ws();
            if (j.i != text.length()) throw new IllegalArgumentException("trailing JSON at " + j.i);
            return v;
        }

        private Object value() {
            ws();
            char c = peek();
            if (c == '{') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                ws();
                if (peek() == '}') {
                    i++;
                    return m;
                }
                while (true) {
                    ws();
                    String k = string();
                    ws();
                    expect(':');
                    m.put(k, value());
                    ws();
                    if (peek() != ',') break;
                    i++;
                }
                expect('}');
                return m;
            }
            if (c == '[') {
                i++;
                List<Object> l = new ArrayList<>();
                ws();
                if (peek() == ']') {
                    i++;
                    return l;
                }
                while (true) {
                    l.add(value());
                    ws();
                    if (peek() != ',') break;
                    i++;
                }
                expect(']');
                return l;
            }
            if (c == '"') return string();
            for (String word : new String[]{"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int st = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(st, i);
            if (n.isEmpty()) throw new IllegalArgumentException("bad JSON at " + st);
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                char c = peek();
                i++;
                if (c == '"') return b.toString();
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                char e = peek();
                i++;
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 'r': b.append('\r'); break;
                    case 't': b.append('\t'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u':
                        if (i + 4 > s.length()) throw new IllegalArgumentException("bad escape at " + i);
                        b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                        break;
                    default: b.append(e);
                }
            }
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private char peek() {
            if (i >= s.length()) throw new IllegalArgumentException("JSON ends early");
            return s.charAt(i);
        }

        private void expect(char c) {
            if (peek() != c) throw new IllegalArgumentException("'" + c + "' expected at " + i);
            i++;
        }

        static String write(Object o) {
            StringBuilder b = new StringBuilder();
            write(b, o);
            return b.toString();
        }

        private static void write(StringBuilder b, Object o) {
            if (o instanceof Map) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    b.append(sep);
                    quote(b, String.valueOf(e.getKey()));
                    b.append(':');
                    write(b, e.getValue());
                    sep = ",";
                }
                b.append('}');
            } else if (o instanceof Collection) {
                b.append('[');
                String sep = "";
                for (Object v : (Collection<?>) o) {
                    b.append(sep);
                    write(b, v);
                    sep = ",";
                }
                b.append(']');
            } else if (o instanceof String) {
                quote(b, (String) o);
            } else {
                b.append(o);   // Number, Boolean, null
            }
        }

        private static void quote(StringBuilder b, String v) {
            b.append('"');
            for (char c : v.toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }
}
