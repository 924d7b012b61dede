package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The server replacement: a small stand-in, on this machine, for the servers that the app talks
 * to (it is not the real service). One HTTPS port (the app's chat server is always reached as
 * "https://" + the host that login answers) serves the login (SSO) and chat REST API; users and
 * passwords come from stubs/server/users.properties, and what the app writes is kept in memory
 * while the server runs. The TLS key is stubs/server/server.p12 (password "changeit"); a client
 * trusts it with -Djavax.net.ssl.trustStore=stubs/server/server.p12
 * -Djavax.net.ssl.trustStorePassword=changeit.
 *
 * Run: java stubserver.StubServer [port] (see README.md).
 */
public class StubServer {

    /** A registered user of the seed file. */
    public static class User {
        public final String id;
        public final String account;
        public String password;
        public String name;
        /** The icon's url path, once the user set one. */
        public String icon;

        User(String id, String account, String password, String name) {
            this.id = id;
            this.account = account;
            this.password = password;
            this.name = name;
        }
    }

    /** Answers one REST call: the parsed request, the JSON element to send back. */
    public interface Route {
        JsonElement handle(Request request) throws IOException;
    }

    /** A REST request: method, path, query, body and the logged-in user (null before login). */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final String body;
        /** The body's bytes, for uploads. */
        public final byte[] raw;
        public final User user;
        public final HttpExchange exchange;

        Request(HttpExchange ex, byte[] raw, User user) {
            this.exchange = ex;
            this.method = ex.getRequestMethod();
            this.path = ex.getRequestURI().getPath();
            this.query = parseQuery(ex.getRequestURI().getRawQuery());
            this.raw = raw;
            this.body = new String(raw, StandardCharsets.UTF_8);
            this.user = user;
        }

        public JsonObject json() {
            return body == null || body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        }
    }

    private static final Gson GSON = new Gson();

    private final Map<String, User> users = new LinkedHashMap<>();
    /** session id (aclsid) -> user */
    private final Map<String, User> sessions = new ConcurrentHashMap<>();
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private HttpServer http;
    private PushServer push;
    private int pushPort;
    /** The WebRTC conference host (verify, IM login, room websocket). */
    public SignalServer signal;
    /** The conference7 client's HTTP API. */
    public Conf7Api conf7;
    /** The chat REST API and its state (sessions, topics, notes, files). */
    public ChatApi chat;

    public StubServer(File seedFile) throws IOException {
        Properties seed = new Properties();
        try (InputStream in = new FileInputStream(seedFile)) {
            seed.load(in);
        }
        int n = 1;
        for (String account : seed.stringPropertyNames().stream().sorted().toArray(String[]::new)) {
            String[] v = seed.getProperty(account).split(",", 2);
            users.put(account, new User("u" + n++, account, v[0].trim(), v.length > 1 ? v[1].trim() : account));
        }
        routes.put("POST /rest/oauth/login/chat", this::login);
        routes.put("POST /rest/oauth/login/auto", this::login);
        routes.put("DELETE /rest/apis/user/logout", this::logout);
        routes.put("GET /rest/apis/user/*", this::userProfile);
        // the other parts of the replacement add their routes and servers here
        chat = new ChatApi(this);
        push = new PushServer(this, chat);
        signal = new SignalServer(this);
        conf7 = new Conf7Api(this);
        new SessionTopicApi(this);
        new AccountApi(this);
        new GroupApi(this);
        new NoteApi(this);
        new CallApi(this);
        new RtcApi(this);
        new StickerApi(this); new TopicsApi(this);
    }

    /**
     * Adds a REST route: "METHOD /path", "METHOD /prefix/*" for any last path segment,
     * "METHOD /a/{*}/b" (written with a plain star) for any one segment, or "METHOD /prefix/**" for any path below
     * the prefix. An exact route wins, then one with "*" segments, then the longest "/**".
     * Returns the route that had the key before, or null.
     */
    public Route route(String key, Route route) {
        return routes.put(key, route);
    }

    /** The logged-in users, by session id. */
    public Map<String, User> sessions() {
        return sessions;
    }

    /** Every seeded user, by account. */
    public Map<String, User> users() {
        return users;
    }

    /** Starts on 127.0.0.1 at the given port (0: a free one) and returns the port. */
    public int start(int port) throws Exception {
        SSLContext ssl = tls();
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::serve);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        pushPort = push.start(0);
        http = https;
        signal.start(ssl);
        conf7.start();
        return https.getAddress().getPort();
    }

    /** TLS with the key server.p12, which the clients trust. */
    public static SSLContext tls() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        File dir = seedDir();
        try (InputStream in = new FileInputStream(new File(dir, "server.p12"))) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (push != null) {
            push.stop();
        }
        signal.stop();
        conf7.stop();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** "127.0.0.1:port", the host that login hands to the app. */
    public String host() {
        return "127.0.0.1:" + getPort();
    }

    public User user(String account) {
        return users.get(account);
    }

    private static File seedDir() {
        return new File(System.getProperty("stubserver.dir", "stubs/server"));
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Request req = new Request(ex, ex.getRequestBody().readAllBytes(), sessionUser(ex));
            Route route = routes.get(req.method + " " + req.path);
            if (route == null) {
                String prefix = req.path.substring(0, req.path.lastIndexOf('/') + 1);
                route = routes.get(req.method + " " + prefix + "*");
            }
            for (Map.Entry<String, Route> r : routes.entrySet()) {
                if (route == null && matches(r.getKey(), req.method + " " + req.path)) {
                    route = r.getValue();
                }
            }
            for (String p = req.path; route == null && p.lastIndexOf('/') > 0; ) {
                p = p.substring(0, p.lastIndexOf('/'));
                route = routes.get(req.method + " " + p + "/**");
            }
            if (route == null) {
                send(ex, 404, error(404, "No such API: " + req.method + " " + req.path));
                return;
            }
            JsonElement answer = route.handle(req);
            if (answer != null) { // null: the route has answered itself (a download)
                send(ex, 200, answer);
            }
        } catch (RuntimeException e) {
            send(ex, 500, error(500, String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    /** Whether a route key with "*" segments (no "**") names the request's method and path. */
    private static boolean matches(String key, String request) {
        String[] k = key.split("/", -1);
        String[] r = request.split("/", -1);
        if (key.contains("**") || !key.contains("*") || k.length != r.length) {
            return false;
        }
        for (int i = 0; i < k.length; i++) {
            if (!k[i].equals("*") && !k[i].equals(r[i])) {
                return false;
            }
        }
        return true;
    }

    /** The user of the session that the request's aclsid header, else its aclsid cookie, names. */
    private User sessionUser(HttpExchange ex) {
        String sid = ex.getRequestHeaders().getFirst("aclsid");
        List<String> cookies = ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>());
        for (String c : cookies) {
            for (String part : c.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("aclsid") && (sid == null || sid.isEmpty())) {
                    sid = kv[1];
                }
            }
        }
        return sid == null ? null : sessions.get(sid);
    }

    private JsonElement login(Request req) {
        JsonObject body = req.json();
        String account = body.has("account") ? body.get("account").getAsString() : "";
        String pwd = body.has("pwd") ? body.get("pwd").getAsString() : "";
        User user = users.get(account);
        String given = new String(Base64.getMimeDecoder().decode(pwd), StandardCharsets.UTF_8);
        if (user == null || !user.password.equals(given)) {
            return error(10002, "Wrong account or password");
        }
        String sid = UUID.randomUUID().toString();
        sessions.put(sid, user);
        req.exchange.getResponseHeaders().add("Set-Cookie", "aclsid=" + sid + "; Path=/");
        JsonObject data = new JsonObject();
        data.addProperty("aclsid", sid);
        data.addProperty("host", host());
        data.addProperty("s", "stubserver");
        data.addProperty("upload", "https://" + host());
        data.add("user", userJson(user));
        JsonObject wss = new JsonObject();
        wss.addProperty("host", "ws://127.0.0.1:" + pushPort + "/wss");
        wss.addProperty("hbt", 30000);
        data.add("wss", wss);
        return ok(data);
    }

    private JsonElement logout(Request req) {
        sessions.values().removeIf(u -> u == req.user);
        return ok(null);
    }

    private JsonElement userProfile(Request req) {
        String id = req.path.substring(req.path.lastIndexOf('/') + 1);
        for (User u : users.values()) {
            if (u.id.equals(id)) {
                return ok(userJson(u));
            }
        }
        return error(404, "No such user " + id);
    }

    public static JsonObject userJson(User user) {
        JsonObject jo = new JsonObject();
        jo.addProperty("id", user.id);
        jo.addProperty("account", user.account);
        jo.addProperty("name", user.name);
        jo.addProperty("type", 0);
        if (user.icon != null) {
            jo.addProperty("icon", user.icon);
        }
        return jo;
    }

    /** The app's envelope: code 1 is success. */
    public static JsonObject ok(JsonElement data) {
        JsonObject jo = new JsonObject();
        jo.addProperty("code", 1);
        jo.addProperty("description", "ok");
        if (data != null) {
            jo.add("data", data);
        }
        return jo;
    }

    public static JsonObject error(int code, String description) {
        JsonObject jo = new JsonObject();
        jo.addProperty("code", code);
        jo.addProperty("description", description);
        return jo;
    }

    private static void send(HttpExchange ex, int status, JsonElement json) throws IOException {
        byte[] out = GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        in.transferTo(bos);
        return bos.toString(StandardCharsets.UTF_8);
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) {
            for (String p : raw.split("&")) {
                String[] kv = p.split("=", 2);
                // a repeated name (topicseqs?seqs=26&seqs=3) keeps its values joined by commas
                q.merge(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "",
                        (a, b) -> a + "," + b);
            }
        }
        return q;
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(new File(seedDir(), "users.properties"));
        int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("stubserver: https://127.0.0.1:" + port + " (users from " + new File(seedDir(), "users.properties") + ")");
        System.out.println("stubserver: push channel ws://127.0.0.1:" + server.pushPort + "/wss");
        System.out.println("stubserver: conference host " + server.signal.host() + " / " + server.signal.tlsHost()
                + ", conference7 server " + server.conf7.host());
    }
}
