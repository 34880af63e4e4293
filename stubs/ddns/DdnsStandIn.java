/*
 * DdnsStandIn: a small working replacement of the sync/DDNS web server (https://sync-server.example) for this
 * machine. The app signs up and signs in there (ServerAPI.kt through WebUtilAPI / NonRedirectWebUtilAPI); the real
 * site can't be reached from here, so this one answers the same calls, like a small Rails sign-in site would:
 * in-memory accounts, a session cookie and an authenticity_token per visitor (a wrong token gets 422), a locale
 * switch that renews the session cookie, the terms page, sign-up with validation errors, e-mail confirmation (the
 * mail is outside the app: the confirm link is printed to stdout and served here), sign-in and "my page" with the
 * account's DDNS host <serial>.dd3.camera-vendor.example. Listens on 127.0.0.1 only. JDK only.
 *
 * Run:   java stubs/ddns/DdnsStandIn.java --port 3000
 * App:   -Deverio.sync.server=http://127.0.0.1:3000
 * Tests: DdnsStandIn.start(port) (0 picks a free port; returns the port), DdnsStandIn.stop(),
 *        setMaintenance(true) (the site is down: every request answers 503 until switched off),
 *        read-only getters baseUrl(), port(), hasAccount(email), isConfirmed(email), confirmLink(email), ddnsHost(email).
 */
package ddns;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * Serves every path through one handler. Under the class lock, it finds the visitor's session from
 * the cookie or creates one, then routes by method and path to an Answer that holds the status, an
 * optional Location and the HTML. Only after the lock is released does it write the headers and
 * body, and it always sets the session cookie, so a renewed id reaches the client. Maintenance
 * mode is checked before any form is read, and each POST must then carry the session's
 * authenticity_token before it is routed. Accounts and sessions live in static maps shared by all
 * requests and the test getters. The start method clears both maps, and baseUrl and confirmLink
 * need a running server to build their URL.
 */
public final class DdnsStandIn {
    static final String COOKIE = "_sync_session";
    static final String DDNS_DOMAIN = "dd3.camera-vendor.example";
    static final int MIN_PASSWORD = 8;
    // The app only checks that e-mail, serial and password are not empty, that both passwords are equal, and it
    // upper-cases the serial: these rules do not contradict that, and the rest is checked here.
    static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    static final Pattern SERIAL = Pattern.compile("[0-9A-Z]{8}");
    static final Pattern LOCALE = Pattern.compile("[a-zA-Z]{2}(-[a-zA-Z]{2})?");

    static final class Account {
        String email, serial, password, host, confirmToken;
        boolean confirmed;
    }

    static final class Session {
        String id, token, user, signedUpEmail;
        String locale = "en";
    }

    record Answer(int code, String location, String html) {}

    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, Account> accounts = new LinkedHashMap<>(); // by e-mail (lower case)
    private static final Map<String, Session> sessions = new HashMap<>();       // by cookie value
    private static HttpServer server;
    private static boolean maintenance;
    private static ExecutorService executor;

    private DdnsStandIn() {}

    public static void main(String[] args) throws IOException {
        int port = 3000;
        for (int i = 0; i < args.length - 1; i++) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
        }
        start(port);
        String base = baseUrl();
        System.out.println("DDNS / sync web server stand-in on " + base + " (127.0.0.1 only)");
        System.out.println("  GET  /user                    top page: session cookie, authenticity_token");
        System.out.println("  POST /locale                  utf8, authenticity_token, locale -> 302 /user, new cookie");
        System.out.println("  GET  /tos                     terms: div#indivittl, div#indivi");
        System.out.println("  GET  /users/sign_up           sign-up form");
        System.out.println("  POST /users                   utf8, authenticity_token, user[email], user[serial_no],");
        System.out.println("                                user[password], user[password_confirmation]");
        System.out.println("                                -> 200 div#error_explanation | 302 /users/sign_up/complete");
        System.out.println("  GET  /users/sign_up/complete  div#contents");
        System.out.println("  GET  /users/confirmation?confirmation_token=...   e-mail confirmation (link printed here)");
        System.out.println("  GET  /users/sign_in           sign-in form");
        System.out.println("  POST /users/sign_in           utf8, authenticity_token, user[email], user[password]");
        System.out.println("                                -> 302 /mypage + cookie | 200 div#alert_explanation");
        System.out.println("  GET  /mypage                  td.edit: e-mail, DDNS host <serial>." + DDNS_DOMAIN);
        System.out.println("Point the app at it: -Deverio.sync.server=" + base);
    }

    /** Starts a fresh server (no accounts, no sessions) on 127.0.0.1:port (0: a free port); returns the port. */
    public static synchronized int start(int port) throws IOException {
        if (server != null) throw new IllegalStateException("already running on " + baseUrl());
        accounts.clear();
        sessions.clear();
        maintenance = false;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", DdnsStandIn::handle);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "ddns-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        return port();
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
        executor = null;
    }

    /** Maintenance mode: while on, every request answers 503 Service Unavailable (as a site down for work does). */
    public static synchronized void setMaintenance(boolean on) {
        maintenance = on;
    }

    public static synchronized int port() {
        return server.getAddress().getPort();
    }

    public static synchronized String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public static synchronized boolean hasAccount(String email) {
        return account(email) != null;
    }

    public static synchronized boolean isConfirmed(String email) {
        Account a = account(email);
        return a != null && a.confirmed;
    }

    /** The link of the confirmation mail of an account (GET it to confirm), or null for an unknown e-mail. */
    public static synchronized String confirmLink(String email) {
        Account a = account(email);
        return a == null ? null : baseUrl() + "/users/confirmation?confirmation_token=" + a.confirmToken;
    }

    /** The DDNS host my page shows for an account, or null for an unknown e-mail. */
    public static synchronized String ddnsHost(String email) {
        Account a = account(email);
        return a == null ? null : a.host;
    }

    private static Account account(String email) {
        return email == null ? null : accounts.get(email.trim().toLowerCase(Locale.ROOT));
    }

    private static void handle(HttpExchange ex) throws IOException {
        Session s;
        Answer a;
        synchronized (DdnsStandIn.class) {
            s = session(ex.getRequestHeaders().getFirst("Cookie"));
            a = route(ex, s);
        }
        System.out.println("[ddns] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + a.code());
        byte[] body = a.html().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.getResponseHeaders().set("Set-Cookie", COOKIE + "=" + s.id + "; path=/; HttpOnly");
        if (a.location() != null) ex.getResponseHeaders().set("Location", a.location());
        ex.sendResponseHeaders(a.code(), body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Answer route(HttpExchange ex, Session s) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        if (maintenance) {
            return new Answer(503, null, page(s, "Service unavailable",
                    "<p>The site is down for maintenance. Please try again later.</p>"));
        }
        Map<String, String> form = method.equals("POST")
                ? parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                : parse(ex.getRequestURI().getRawQuery());
        if (method.equals("POST") && !s.token.equals(form.get("authenticity_token"))) {
            return new Answer(422, null, page(s, "The change you wanted was rejected",
                    alert("The change you wanted was rejected.")
                            + "<p>Maybe you tried to change something you didn't have access to.</p>"));
        }
        switch (method + " " + path) {
            case "GET /user":
                return ok(s, "Everio Sync", (s.user == null ? "" : "<p>Signed in as " + esc(s.user) + "</p>")
                        + formStart(s, "/locale") + "<select name=\"locale\">"
                        + "<option value=\"en\">English</option><option value=\"ja-jp\">日本語</option>"
                        + "<option value=\"zh-CN\">简体中文</option><option value=\"zh-TW\">繁體中文</option>"
                        + "</select><input type=\"submit\" value=\"Change\" /></form>"
                        + "<p><a href=\"/users/sign_in\">Sign in</a> <a href=\"/users/sign_up\">Sign up</a></p>");
            case "POST /locale": {
                String locale = form.getOrDefault("locale", "");
                s.locale = LOCALE.matcher(locale).matches() ? locale : "en";
                renew(s);
                return redirect(s, "/user");
            }
            case "GET /tos":
                return ok(s, "Terms of service", "<div id=\"indivittl\">Everio Sync DDNS service terms of use</div>\n"
                        + "<div id=\"indivi\"><p>1. The DDNS service gives your camera a host name under "
                        + DDNS_DOMAIN + " so that you can reach it from outside your home network.</p>"
                        + "<p>2. One account is registered per camera serial number and e-mail address.</p>"
                        + "<p>3. Keep your password secret; you are responsible for the use of your account.</p>"
                        + "<p>4. The service may be changed or ended without notice.</p></div>");
            case "GET /users/sign_up":
                return ok(s, "Sign up", signUpForm(s, List.of(), "", ""));
            case "POST /users":
                return signUp(s, form);
            case "GET /users/sign_up/complete":
                return ok(s, "Sign up complete", "<div id=\"contents\"><h2>Thank you for signing up.</h2>"
                        + "<p>A message with a confirmation link has been sent to "
                        + (s.signedUpEmail == null ? "your e-mail address" : esc(s.signedUpEmail))
                        + ". Please follow the link to activate your account.</p></div>");
            case "GET /users/confirmation":
                return confirm(s, form.get("confirmation_token"));
            case "GET /users/sign_in":
                return ok(s, "Sign in", signInForm(s, null, ""));
            case "POST /users/sign_in":
                return signIn(s, form);
            case "GET /mypage":
                return myPage(s);
            default:
                return new Answer(404, null, page(s, "Not found", "<p>The page you were looking for doesn't exist.</p>"));
        }
    }

    private static Answer signUp(Session s, Map<String, String> form) {
        String email = form.getOrDefault("user[email]", "").trim().toLowerCase(Locale.ROOT);
        String serial = form.getOrDefault("user[serial_no]", "").trim();
        String password = form.getOrDefault("user[password]", "");
        String rePassword = form.getOrDefault("user[password_confirmation]", "");
        String host = serial.toLowerCase(Locale.ROOT) + "." + DDNS_DOMAIN;
        List<String> errors = new ArrayList<>();
        if (email.isEmpty()) errors.add("Email can't be blank");
        else if (!EMAIL.matcher(email).matches()) errors.add("Email is invalid");
        else if (accounts.containsKey(email)) errors.add("Email has already been taken");
        if (serial.isEmpty()) errors.add("Serial number can't be blank");
        else if (!SERIAL.matcher(serial).matches()) errors.add("Serial number is invalid (8 capital letters or digits)");
        else if (accounts.values().stream().anyMatch(a -> a.host.equals(host))) errors.add("Serial number has already been taken");
        if (password.isEmpty()) errors.add("Password can't be blank");
        else if (password.length() < MIN_PASSWORD) errors.add("Password is too short (minimum is " + MIN_PASSWORD + " characters)");
        if (!password.equals(rePassword)) errors.add("Password confirmation doesn't match Password");
        if (!errors.isEmpty()) return ok(s, "Sign up", signUpForm(s, errors, email, serial));

        Account a = new Account();
        a.email = email;
        a.serial = serial;
        a.password = password;
        a.host = host;
        a.confirmToken = newId();
        accounts.put(email, a);
        s.signedUpEmail = email;
        System.out.println("[ddns] confirmation mail to " + email + ": " + baseUrl()
                + "/users/confirmation?confirmation_token=" + a.confirmToken);
        return redirect(s, "/users/sign_up/complete");
    }

    private static Answer confirm(Session s, String token) {
        for (Account a : accounts.values()) {
            if (a.confirmToken.equals(token)) {
                a.confirmed = true;
                return ok(s, "Confirmation", "<p id=\"notice\">Your email address has been successfully confirmed.</p>"
                        + "<p><a href=\"/users/sign_in\">Sign in</a></p>");
            }
        }
        return ok(s, "Confirmation", errors(List.of("Confirmation token is invalid")));
    }

    private static Answer signIn(Session s, Map<String, String> form) {
        String email = form.getOrDefault("user[email]", "").trim();
        Account a = account(email);
        if (a == null || !a.password.equals(form.getOrDefault("user[password]", ""))) {
            return ok(s, "Sign in", signInForm(s, "Invalid Email or password.", email));
        }
        if (!a.confirmed) {
            return ok(s, "Sign in", signInForm(s, "You have to confirm your email address before continuing.", email));
        }
        s.user = a.email;
        renew(s);
        return redirect(s, "/mypage");
    }

    private static Answer myPage(Session s) {
        Account a = account(s.user);
        if (a == null) {
            return ok(s, "Sign in", signInForm(s, "You need to sign in or sign up before continuing.", ""));
        }
        return ok(s, "My page", "<table class=\"mypage\">\n"
                + "<tr><th>E-mail address</th><td class=\"edit\"><div><span>" + esc(a.email) + "</span></div></td></tr>\n"
                + "<tr><th>DDNS address</th><td class=\"edit\"><div><span>" + esc(a.host) + "</span></div></td></tr>\n"
                + "<tr><th>Serial number</th><td class=\"edit\"><div><span>" + esc(a.serial) + "</span></div></td></tr>\n"
                + "</table>");
    }

    private static String signUpForm(Session s, List<String> errors, String email, String serial) {
        return errors(errors) + formStart(s, "/users")
                + "<p><label>Email</label><input type=\"email\" name=\"user[email]\" value=\"" + esc(email) + "\" /></p>"
                + "<p><label>Serial number</label><input type=\"text\" name=\"user[serial_no]\" value=\"" + esc(serial) + "\" /></p>"
                + "<p><label>Password</label><input type=\"password\" name=\"user[password]\" /></p>"
                + "<p><label>Password confirmation</label><input type=\"password\" name=\"user[password_confirmation]\" /></p>"
                + "<input type=\"submit\" value=\"Sign up\" /></form>";
    }

    private static String signInForm(Session s, String alert, String email) {
        return (alert == null ? "" : alert(alert)) + formStart(s, "/users/sign_in")
                + "<p><label>Email</label><input type=\"email\" name=\"user[email]\" value=\"" + esc(email) + "\" /></p>"
                + "<p><label>Password</label><input type=\"password\" name=\"user[password]\" /></p>"
                + "<input type=\"submit\" value=\"Sign in\" /></form>";
    }

    private static String errors(List<String> errors) {
        if (errors.isEmpty()) return "";
        StringBuilder b = new StringBuilder("<div id=\"error_explanation\"><h2>" + errors.size()
                + (errors.size() == 1 ? " error" : " errors") + " prohibited this user from being saved:</h2><ul>");
        for (String e : errors) b.append("<li>").append(esc(e)).append("</li>");
        return b.append("</ul></div>\n").toString();
    }

    private static String alert(String message) {
        return "<div id=\"alert_explanation\"><ul><li>" + esc(message) + "</li></ul></div>\n";
    }

    private static String formStart(Session s, String action) {
        return "<form action=\"" + action + "\" accept-charset=\"UTF-8\" method=\"post\">"
                + "<input name=\"utf8\" type=\"hidden\" value=\"&#x2713;\" />"
                + "<input type=\"hidden\" name=\"authenticity_token\" value=\"" + s.token + "\" />\n";
    }

    private static String page(Session s, String title, String body) {
        return "<!DOCTYPE html>\n<html lang=\"" + s.locale + "\">\n<head><meta charset=\"utf-8\" /><title>"
                + esc(title) + " | Everio Sync</title></head>\n<body>\n<h1>" + esc(title) + "</h1>\n"
                + body + "\n</body>\n</html>\n";
    }

    private static Answer ok(Session s, String title, String body) {
        return new Answer(200, null, page(s, title, body));
    }

    private static Answer redirect(Session s, String location) {
        return new Answer(302, location, "<html><body>You are being <a href=\"" + location + "\">redirected</a>.</body></html>");
    }

    /** The visitor's session from the Cookie header, or a new one (new cookie and authenticity_token). */
    private static Session session(String cookieHeader) {
        if (cookieHeader != null) {
            for (String part : cookieHeader.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(COOKIE) && sessions.containsKey(kv[1])) return sessions.get(kv[1]);
            }
        }
        Session s = new Session();
        s.id = newId();
        s.token = newId();
        sessions.put(s.id, s);
        return s;
    }

    /** Gives the session a new cookie value (locale switch, sign-in); the old value is no longer valid. */
    private static void renew(Session s) {
        sessions.remove(s.id);
        s.id = newId();
        sessions.put(s.id, s);
    }

    private static String newId() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> map = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return map;
        for (String pair : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length == 2 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
