package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The conference7 client's HTTP API (com.oblerex.conference7 tasks), a stand-in on this machine:
 * GET /oblerex-idm/v7/ci/default.asp?functionid=... (and /oblerex-me/v7/ci/default.asp for the
 * media servers' opr_conf_image) answering XML &lt;Result&gt;&lt;RetCode&gt;..&lt;/RetCode&gt;
 * &lt;Records&gt;&lt;Record&gt;..&lt;/Record&gt;&lt;/Records&gt;&lt;/Result&gt;. Plain HTTP on its
 * own loopback port (get_protocol_type answers 0: http). Users are the server's seed users (any
 * group id), rooms are kept in memory. Passwords and access codes come encoded the way the
 * LoginEncryption / PasswordEncryption stand-in (stubs/native/util_jni.c) encodes them: a keyed
 * byte XOR written as hex.
 */
public class Conf7Api {
    private static final String LOGIN_KEY = "conference7-login";
    private static final String PASSWORD_KEY = "conference7-accesscode";

    /** A conference room as create_conf_room sent it. */
    static class Room {
        String moduleName;
        String title;
        String description;
        String email;
        String maxUser;
        String maxSpeaker;
        String confMode;
        String startMode;
        String confQuality;
        String freeRecording;
        String autoAccept;
        String authMode;
        /** PasswordEncrypt(access code) for authmode 2, groups "A|B" for authmode 1 */
        String authValue;
        StubServer.User host;
        String created;
        boolean started;
    }

    private final StubServer server;
    final Map<String, Room> rooms = new ConcurrentHashMap<>();
    private final AtomicInteger nextRoom = new AtomicInteger(1);
    private HttpServer http;

    public Conf7Api(StubServer server) {
        this.server = server;
    }

    /** Starts on 127.0.0.1 at a free port; returns the port. */
    public int start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/oblerex-idm/v7/ci/default.asp", this::serve);
        http.createContext("/oblerex-me/v7/ci/default.asp", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    /** "127.0.0.1:port", the server the conference7 client is given. */
    public String host() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    private void serve(HttpExchange ex) throws IOException {
        String xml;
        try {
            xml = answer(StubServer.parseQuery(ex.getRequestURI().getRawQuery()));
        } catch (RuntimeException e) {
            xml = result("0", "<Desc>" + esc(String.valueOf(e)) + "</Desc>");
        }
        byte[] out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + xml).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        } finally {
            ex.close();
        }
    }

    String answer(Map<String, String> q) {
        String fn = q.getOrDefault("functionid", "");
        switch (fn) {
            case "get_protocol_type":
                return result("0", "");
            case "login":
                return login(q);
            case "check_lms_content_user_right":
                return checkLmsRight(q);
            case "get_content_list":
                return contentList(q);
            case "create_conf_room":
                return createRoom(q);
            case "delete_content":
                return deleteRoom(q);
            case "get_user_conf_config":
                return userConfig(q);
            case "join_conf":
                return join(q);
            case "start_conf":
                return startConf(q);
            case "opr_conf":
                return oprConf(q);
            case "opr_conf_image":
                // five parts, the first is the state (1: running)
                return result("1", "<Records><Record><Status>1|0|0|0|0</Status></Record></Records>");
            case "choose_main_as":
                return chooseMainAs(q);
            default:
                return result("0", "<Desc>Unknown functionid " + esc(fn) + "</Desc>");
        }
    }

    private String login(Map<String, String> q) {
        StubServer.User user = server.user(q.getOrDefault("username", ""));
        if (user == null) {
            return result("0", "<LoginErrorCode>2</LoginErrorCode>");
        }
        if (!user.password.equals(decode(q.get("password"), LOGIN_KEY))) {
            return result("0", "<LoginErrorCode>3</LoginErrorCode>");
        }
        return result("1", "<Records><Record><UserID>" + esc(user.id) + "</UserID><UserName>" + esc(user.account)
                + "</UserName><UserDisplayName>" + esc(user.name) + "</UserDisplayName>"
                + "<IsAcuConference>1</IsAcuConference></Record></Records>");
    }

    /** The LMS login of a room's guest: the seed user's password, as LoginEncrypt sends it. */
    private String checkLmsRight(Map<String, String> q) {
        StubServer.User user = server.user(q.getOrDefault("lmsuser", ""));
        if (user == null) {
            return result("0", "<LoginErrorCode>2</LoginErrorCode>");
        }
        if (!user.password.equals(decode(q.get("lmspwd"), LOGIN_KEY))) {
            return result("0", "<LoginErrorCode>3</LoginErrorCode>");
        }
        return result("1", "");
    }

    private StubServer.User byId(String id) {
        for (StubServer.User u : server.users().values()) {
            if (u.id.equals(id)) {
                return u;
            }
        }
        return null;
    }

    /** Rooms of the user given by userid or username (conflisttype 1), else every room. */
    private String contentList(Map<String, String> q) {
        StubServer.User owner = q.containsKey("userid") ? byId(q.get("userid")) : server.user(q.getOrDefault("username", ""));
        boolean own = "1".equals(q.get("conflisttype")) && (q.containsKey("userid") || q.containsKey("username"));
        if (own && owner == null) {
            return result("0", "<Desc>No such user</Desc>");
        }
        StringBuilder sb = new StringBuilder("<Records>");
        rooms.values().stream().sorted((a, b) -> a.moduleName.compareTo(b.moduleName))
                .filter(r -> !own || r.host == owner).forEach(r -> sb.append(record(r)));
        return result("1", sb.append("</Records>").toString());
    }

    private String record(Room r) {
        String auth;
        if ("2".equals(r.authMode)) {
            auth = "<Authorization Type=\"accesscode\">" + esc(r.authValue) + "</Authorization>";
        } else if ("1".equals(r.authMode)) {
            auth = "<Authorization Type=\"domain\">" + esc(r.authValue) + "</Authorization>";
        } else if ("3".equals(r.authMode)) {
            auth = "<Authorization Type=\"courseuseronly\"></Authorization>";
        } else {
            auth = "<Authorization Type=\"accesscode\"></Authorization>";
        }
        return "<Record>" + el("Title", r.title) + el("ModuleName", r.moduleName) + el("ModuleType", "acuconference")
                + el("Description", r.description) + el("CreatedDate", r.created) + el("UserID", r.host.id)
                + el("UserName", r.host.account) + el("Email", r.email) + el("MaxUser", r.maxUser)
                + el("MaxSpeaker", r.maxSpeaker) + el("MaxSpeed", "0") + el("VBRMode", "0") + el("ConfMode", r.confMode)
                + el("ClearTOC", "0") + el("AVMode", "0") + el("StartMode", r.startMode) + el("CallOut", "0")
                + el("CallYou", "0") + el("CallMe", "0") + el("Active", r.started ? "1" : "0") + auth + "</Record>";
    }

    private String createRoom(Map<String, String> q) {
        StubServer.User host = byId(q.getOrDefault("userid", ""));
        if (host == null || q.getOrDefault("title", "").isEmpty()) {
            return result("0", "<Desc>Wrong parameters</Desc>");
        }
        Room r = new Room();
        r.moduleName = "conf" + nextRoom.getAndIncrement();
        r.title = q.get("title");
        r.description = q.getOrDefault("description", "");
        r.email = q.getOrDefault("email", "");
        r.maxUser = q.getOrDefault("maxuser", "0");
        r.maxSpeaker = q.getOrDefault("maxspeaker", "0");
        r.confMode = q.getOrDefault("confmode", "0");
        r.startMode = q.getOrDefault("startmode", "1");
        r.confQuality = q.getOrDefault("confquality", "0");
        r.freeRecording = q.getOrDefault("freerecording", "0");
        r.autoAccept = q.getOrDefault("autoaccept", "0");
        r.authMode = q.getOrDefault("authmode", "0");
        r.authValue = q.getOrDefault("authvalue", "");
        r.host = host;
        r.created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        rooms.put(r.moduleName, r);
        return result("1", "<Records><Record>" + el("ModuleName", r.moduleName) + "</Record></Records>");
    }

    /** delete_content: the owner's password and the module name come LoginEncrypt-ed. */
    private String deleteRoom(Map<String, String> q) {
        StubServer.User user = byId(q.getOrDefault("userid", ""));
        Room r = rooms.get(decode(q.get("modulename"), LOGIN_KEY));
        if (user == null || r == null || r.host != user || !user.password.equals(decode(q.get("password"), LOGIN_KEY))) {
            return result("0", "");
        }
        rooms.remove(r.moduleName);
        return result("1", "");
    }

    private String userConfig(Map<String, String> q) {
        if (byId(q.getOrDefault("userid", "")) == null) {
            return result("0", "");
        }
        return result("1", "<Records><Record>" + el("MaxParticipants", "16") + el("MaxSpeekers", "4")
                + el("MaxBandWidth", "2048") + el("VBRMode", "0") + el("AVMode", "0") + el("StartMode", "0")
                + el("ConfQuality", "3") + el("Monitor", "0") + el("CallOut", "0") + el("CallYou", "0")
                + el("CallMe", "0") + "<ClientGroups></ClientGroups></Record></Records>");
    }

    /** join_conf RetCodes: 2 no such room, 4 not started, 5 wrong user, 6 wrong host, 8 wrong access code. */
    private String join(Map<String, String> q) {
        Room r = rooms.get(q.getOrDefault("modulename", ""));
        if (r == null) {
            return result("2", "");
        }
        if (!r.host.id.equals(q.get("hostid"))) {
            return result("6", "");
        }
        if ("2".equals(r.authMode)
                && !decode(r.authValue, PASSWORD_KEY).equals(decode(q.get("accesscode"), LOGIN_KEY))) {
            return result("8", "");
        }
        StubServer.User guest = null;
        if (q.containsKey("clientuser")) {
            guest = server.user(q.get("clientuser"));
            if (guest == null || !guest.password.equals(decode(q.get("clientpassword"), LOGIN_KEY))) {
                return result("5", "");
            }
        }
        if (!r.started && "1".equals(r.startMode)) {
            return result("4", "");
        }
        r.started = true;
        return result("1", session(r, guest, false));
    }

    /** start_conf RetCodes: 2 no such room, 3 not the room's host. */
    private String startConf(Map<String, String> q) {
        Room r = rooms.get(q.getOrDefault("modulename", ""));
        if (r == null) {
            return result("2", "");
        }
        StubServer.User user = byId(q.getOrDefault("userid", ""));
        if (user != r.host) {
            return result("3", "");
        }
        r.started = true;
        return result("1", session(r, user, true));
    }

    private String session(Room r, StubServer.User user, boolean moderator) {
        return "<Records><Record>" + el("Title", r.title) + el("ModuleName", r.moduleName)
                + el("ModuleType", "acuconference") + el("Description", r.description)
                + el("UserID", user == null ? "" : user.id) + el("UserName", user == null ? "" : user.account)
                + el("UserDisplayName", user == null ? "" : user.name) + el("CompanyID", "")
                + el("IsModerator", moderator ? "1" : "0") + el("AMHost", host()) + el("GatewayPort", "0")
                + el("StandAlone", "1") + el("BasePath", "") + el("HasContent", "0") + el("MaxUser", r.maxUser)
                + el("MaxSpeaker", r.maxSpeaker) + el("MaxSpeed", "0") + el("VBRMode", "0")
                + el("ConfMode", r.confMode) + el("ConfQuality", r.confQuality) + el("QualityPower", "0")
                + el("AVMode", "0") + el("StartMode", r.startMode) + el("ClearTOC", "0")
                + el("AllowAllRecord", r.freeRecording) + el("CallOut", "0") + el("CallYou", "0")
                + el("CallMe", "0") + el("HDMode", "0") + el("AutoAccept", r.autoAccept)
                + el("AlreadyStarted", r.started ? "1" : "0") + el("AccessCode", "") + el("Version", "7")
                + "</Record></Records>";
    }

    /** opr_conf: the media server (this host) that serves the room. */
    private String oprConf(Map<String, String> q) {
        Room r = rooms.get(q.getOrDefault("modulename", ""));
        if (r == null) {
            return result("0", "");
        }
        String server = "<IP>" + host() + "</IP><GatewayIP>" + host()
                + "</GatewayIP><AccessType>0</AccessType><WaitTime>0</WaitTime><DelayTime>0</DelayTime>";
        return result("1", "<Records><Record>" + el("ModuleName", r.moduleName)
                + el("SessionStatus", r.started ? "1" : "0") + el("AMStatus", "1") + "<AM>" + server + "</AM><MainAS>"
                + server + "</MainAS><ASs><AS>" + server + "<Priority>1</Priority></AS></ASs></Record></Records>");
    }

    private String chooseMainAs(Map<String, String> q) {
        if (!rooms.containsKey(q.getOrDefault("modulename", ""))) {
            return result("0", "");
        }
        return result("1", "<Records><Record>" + el("Prefix", "") + el("Gateway", host()) + "<MainAS><GatewayIP>"
                + host() + "</GatewayIP></MainAS></Record></Records>");
    }

    /** Inverse of the stand-in's encrypt: hex pairs XOR the key; "" for text that is not such hex. */
    static String decode(String hex, String key) {
        if (hex == null || hex.length() % 2 != 0) {
            return "";
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return "";
            }
            out[i] = (byte) (((hi << 4) | lo) ^ key.charAt(i % key.length()));
        }
        return new String(out, StandardCharsets.UTF_8);
    }

    private static String result(String code, String body) {
        return "<Result><RetCode>" + code + "</RetCode>" + body + "</Result>";
    }

    private static String el(String name, String value) {
        return "<" + name + ">" + esc(value == null ? "" : value) + "</" + name + ">";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
