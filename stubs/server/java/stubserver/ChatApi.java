package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the server replacement (a stand-in, not the real service): the chat REST API of
 * "/rest/apis/..." with in-memory state. Sessions (chats) with their members, topics (messages)
 * with sequence numbers, read positions and recalls; token, profile
 * and password change; notes and their comments; feedback; stickers; file upload and
 * download (contacts, search and groups: GroupApi). Every pair of seed users starts with a
 * one-to-one session, and all of them share one group session. Topic sends arrive over the push
 * channel (PushServer), which hands them to send().
 */
public class ChatApi {

    /** A session (the app's topic entity) and its topics. */
    static class Session {
        final String id;
        String title;
        final String type;
        final List<String> members = new ArrayList<>();
        final String creator;
        final long createTime = System.currentTimeMillis();
        final List<JsonObject> topics = new ArrayList<>();
        final Map<String, Long> readSeq = new ConcurrentHashMap<>();
        /** the admins of a group made by chat/new (GroupApi); none for the seeded sessions */
        final List<String> admins = new ArrayList<>();

        Session(String id, String title, String type, String creator) {
            this.id = id;
            this.title = title;
            this.type = type;
            this.creator = creator;
        }
    }

    final StubServer server;
    final Map<String, Session> chats = new LinkedHashMap<>();
    /** user id -> events kept while the user had no push channel open */
    final Map<String, List<JsonObject>> pending = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    final List<JsonObject> feedback = new ArrayList<>();
    /** notes (with their "teid") and their comments, in order of creation */
    final List<JsonObject> notes = new ArrayList<>();
    final List<JsonObject> comments = new ArrayList<>();
    /** rid -> {file name, bytes} of the uploaded files */
    final Map<String, Object[]> files = new ConcurrentHashMap<>();
    PushServer push;
    /** More events of the user sent at sync (NoteApi: the url entities) */
    java.util.function.Function<StubServer.User, List<JsonObject>> moreSync = u -> new ArrayList<>();
    /** conference id -> its members (the caller first), and its description */
    final Map<String, List<String>> calls = new ConcurrentHashMap<>();
    final Map<String, JsonObject> conferences = new ConcurrentHashMap<>();

    public ChatApi(StubServer server) {
        this.server = server;
        List<StubServer.User> all = new ArrayList<>(server.users().values());
        for (int i = 0; i < all.size(); i++) {
            for (int j = i + 1; j < all.size(); j++) {
                Session s = new Session("p2p-" + all.get(i).id + "-" + all.get(j).id, null, "singlechat", all.get(i).id);
                s.members.add(all.get(i).id);
                s.members.add(all.get(j).id);
                chats.put(s.id, s);
            }
        }
        if (!all.isEmpty()) {
            Session group = new Session("group-1", "Everyone", "adminchat", all.get(0).id);
            all.forEach(u -> group.members.add(u.id));
            chats.put(group.id, group);
        }
        server.route("GET /rest/apis/chat/**", this::getChat);
        server.route("POST /rest/apis/chat/**", this::postChat);
        server.route("PUT /rest/apis/chat/**", this::putChat);
        server.route("DELETE /rest/apis/chat/**", this::deleteChat);
        server.route("POST /rest/apis/robot/read", this::readCount);
        server.route("POST /rest/apis/user/token", this::token);
        server.route("POST /rest/acweb/report", this::feedback);
        server.route("GET /rest/apis/sticker/**", req -> stickers());
        server.route("GET /rest/apis/note/**", this::getNotes);
        server.route("PUT /rest/apis/note/**", req -> StubServer.ok(null));
        server.route("DELETE /rest/apis/note/**", this::deleteNote);
        server.route("POST /", this::upload);
        server.route("GET /rest/acweb/resource/download/*", this::download);
        server.route("GET /rest/apis/chat/*/topic/*/upload/*", this::topicFile);
    }

    void setPush(PushServer push) {
        this.push = push;
    }

    StubServer.User byId(String id) {
        for (StubServer.User u : server.users().values()) {
            if (u.id.equals(id)) {
                return u;
            }
        }
        return null;
    }

    static JsonObject need(StubServer.Request req) {
        return req.user == null ? StubServer.error(4001, "Not logged in") : null;
    }

    /** The session as the app's topic entity JSON. */
    synchronized JsonObject te(Session s, String forUser) {
        JsonObject te = new JsonObject();
        te.addProperty("id", s.id);
        String title = s.title;
        if (title == null) {
            for (String m : s.members) {
                if (!m.equals(forUser) && byId(m) != null) {
                    title = byId(m).name;
                }
            }
        }
        te.addProperty("title", title);
        te.addProperty("type", s.type);
        te.addProperty("createTime", s.createTime);
        te.addProperty("updateTime", s.topics.isEmpty() ? s.createTime : s.topics.get(s.topics.size() - 1).get("createTime").getAsLong());
        te.add("creator", StubServer.userJson(byId(s.creator)));
        JsonArray parts = new JsonArray();
        for (String m : s.members) {
            JsonObject p = StubServer.userJson(byId(m));
            p.addProperty("type", 10); // a user, as the app tags participants
            parts.add(p);
        }
        te.add("participants", parts);
        if (!s.admins.isEmpty()) {
            JsonArray admins = new JsonArray();
            s.admins.forEach(a -> admins.add(StubServer.userJson(byId(a))));
            te.add("adminUserIds", admins);
            te.add("perm", GroupApi.perm(s, forUser));
        }
        return te;
    }

    /** The add-session events (type 1) of every session of the user and its queued events. */
    synchronized List<JsonObject> syncEvents(StubServer.User user) {
        List<JsonObject> events = new ArrayList<>();
        for (Session s : chats.values()) {
            if (!s.members.contains(user.id)) {
                continue;
            }
            JsonObject ev = event(1);
            ev.add("te", te(s, user.id));
            events.add(latest(ev, s, user.id));
        }
        events.addAll(moreSync.apply(user));
        List<JsonObject> queued = pending.remove(user.id);
        if (queued != null) {
            events.addAll(queued);
        }
        return events;
    }

    /** Adds the session's latest and read sequence and its last topic (msg as text) for the user. */
    JsonObject latest(JsonObject into, Session s, String userId) {
        into.addProperty("latestSeq", (long) s.topics.size());
        into.addProperty("currentSeq", s.readSeq.getOrDefault(userId, 0L));
        if (!s.topics.isEmpty()) {
            JsonObject last = s.topics.get(s.topics.size() - 1);
            into.addProperty("msg", last.get("content").isJsonPrimitive() ? last.get("content").getAsString() : last.get("content").toString());
            into.add("msgtype", last.get("contentType"));
            into.add("msgTime", last.get("createTime"));
            into.add("msgUser", last.get("user"));
        }
        return into;
    }

    static JsonObject event(int type) {
        JsonObject ev = new JsonObject();
        ev.addProperty("eventType", type);
        ev.addProperty("eventTime", System.currentTimeMillis());
        return ev;
    }

    /** Pushes an event to each member but the sender, queueing it for those not connected. */
    void relay(Session s, String from, JsonObject event) {
        pushTo(s.members, from, event);
    }

    /** Pushes an event to each of the users but the sender, queueing it for those not connected. */
    void pushTo(List<String> users, String from, JsonObject event) {
        JsonObject frame = StubServer.ok(null);
        JsonArray ja = new JsonArray();
        ja.add(event);
        frame.add("events", ja);
        for (String m : users) {
            if (!m.equals(from) && (push == null || !push.push(m, frame))) {
                pending.computeIfAbsent(m, k -> new ArrayList<>()).add(event);
            }
        }
    }

    /** Pushes an event to each connected user but the sender; a call's invitation is not kept for later. */
    void pushLive(List<String> users, String from, JsonObject event) {
        JsonObject frame = StubServer.ok(null);
        JsonArray ja = new JsonArray();
        ja.add(event);
        frame.add("events", ja);
        users.stream().filter(m -> !m.equals(from) && push != null).forEach(m -> push.push(m, frame));
    }

    /** A topic sent by a user over the push channel: stored, relayed, and the sender's acknowledgement. */
    JsonObject send(StubServer.User user, JsonObject in) {
        JsonObject topic;
        Session s;
        synchronized (this) {
            s = in.has("teid") ? chats.get(in.get("teid").getAsString()) : null;
            if (s == null || !s.members.contains(user.id)) {
                return StubServer.error(20404, "No such session");
            }
            topic = new JsonObject();
            topic.addProperty("id", UUID.randomUUID().toString().replace("-", "").substring(0, 24)); // 24 characters: not a local id (Topic.isLocalID)
            topic.add("cid", in.get("cid"));
            topic.addProperty("teid", s.id);
            topic.add("contentType", in.has("type") && !in.get("type").isJsonNull() ? in.get("type") : new JsonPrimitive("text"));
            topic.add("content", in.get("content"));
            for (String k : new String[] {"at", "reserve", "rmsg", "la", "lo"}) {
                if (in.has(k)) {
                    topic.add(k, in.get(k));
                }
            }
            topic.addProperty("createTime", System.currentTimeMillis());
            topic.addProperty("seq", (long) s.topics.size() + 1);
            topic.add("user", StubServer.userJson(user));
            topic.addProperty("from", "android");
            s.topics.add(topic);
            s.readSeq.put(user.id, (long) s.topics.size());
        }
        JsonObject ev = event(11);
        ev.add("t", topic);
        relay(s, user.id, ev);
        JsonObject back = new JsonObject();
        back.add("id", topic.get("id"));
        back.add("cid", topic.get("cid"));
        back.add("seq", topic.get("seq"));
        back.add("time", topic.get("createTime"));
        JsonObject ack = StubServer.ok(null);
        ack.add("topic", back);
        return ack;
    }

    /** Path segments after /rest/apis/chat/, empty ones (from "//") left out. */
    static List<String> segments(StubServer.Request req) {
        List<String> seg = new ArrayList<>();
        for (String p : req.path.substring("/rest/apis/chat/".length()).split("/")) {
            if (!p.isEmpty()) {
                seg.add(p);
            }
        }
        return seg;
    }

    synchronized Session member(StubServer.Request req, String id) {
        Session s = chats.get(id);
        return s != null && s.members.contains(req.user.id) ? s : null;
    }

    private synchronized JsonElement getChat(StubServer.Request req) {
        if (need(req) != null) {
            return need(req);
        }
        List<String> seg = segments(req);
        Session s = seg.isEmpty() ? null : member(req, seg.get(0));
        if (s == null) {
            return StubServer.error(20404, "No such session");
        }
        if (seg.size() == 1) {
            JsonObject te = te(s, req.user.id);
            JsonObject res = StubServer.ok(te);
            res.add("topic", te);
            res.add("te", te);
            return res;
        }
        if (seg.get(1).equals("topics") && req.query.containsKey("t")) {
            return TopicsApi.media(s, req);
        }
        if (seg.get(1).equals("topics") || seg.get(1).equals("topicseqs")) {
            JsonArray out = new JsonArray();
            if (seg.get(1).equals("topics")) {
                // o is the top of the window: the l topics up to seq o ("450 means 401..450")
                long top = Math.min(s.topics.size(), Long.parseLong(req.query.getOrDefault("o", String.valueOf(s.topics.size()))));
                int limit = Integer.parseInt(req.query.getOrDefault("l", "20"));
                for (long q = Math.max(1, top - limit + 1); q <= top; q++) {
                    out.add(s.topics.get((int) q - 1));
                }
            } else {
                for (String q : req.query.getOrDefault("seqs", "").split(",")) {
                    if (!q.isEmpty() && Long.parseLong(q) >= 1 && Long.parseLong(q) <= s.topics.size()) {
                        out.add(s.topics.get(Integer.parseInt(q) - 1));
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.add("topics", out);
            JsonObject res = StubServer.ok(data);
            res.add("topics", out);
            return res;
        }
        if (seg.get(1).equals("participants")) {
            JsonArray parts = te(s, req.user.id).getAsJsonArray("participants");
            JsonObject res = StubServer.ok(parts);
            res.add("participants", parts);
            return res;
        }
        return StubServer.error(404, "No such API: " + req.path);
    }

    private synchronized JsonElement postChat(StubServer.Request req) {
        if (need(req) != null) {
            return need(req);
        }
        List<String> seg = segments(req);
        if (seg.size() == 1 && seg.get(0).equals("create")) {
            JsonObject body = req.json();
            Session s = new Session("chat-" + UUID.randomUUID(), body.has("title") ? body.get("title").getAsString() : null,
                    body.has("type") ? body.get("type").getAsString() : "2", req.user.id);
            s.members.add(req.user.id);
            if (body.has("users")) {
                for (JsonElement u : body.getAsJsonArray("users")) {
                    String id = u.getAsJsonObject().get("targetId").getAsString();
                    if (byId(id) != null && !s.members.contains(id)) {
                        s.members.add(id);
                    }
                }
            }
            chats.put(s.id, s);
            JsonObject ev = event(1);
            ev.add("te", te(s, null));
            relay(s, req.user.id, ev);
            JsonObject res = StubServer.ok(te(s, req.user.id));
            res.add("topic", te(s, req.user.id));
            return res;
        }
        if (seg.size() == 1 && seg.get(0).equals("read")) {
            return StubServer.ok(null);
        }
        if (seg.size() == 2 && seg.get(0).equals("p2p")) {
            return call(req.user, seg.get(1), req.json());
        }
        return StubServer.error(404, "No such API: " + req.path);
    }

    /**
     * The calls of com.lornevo.webrtc_conference: p2p/start makes a conference of the caller and
     * the pIds and invites them (event 111), p2p/enter lets a member in, p2p/cancel ends it
     * (event 112 to the others). Each member enters the room of the conference host
     * (SignalServer) with the code at the end of its classUrl.
     */
    JsonElement call(StubServer.User user, String action, JsonObject body) {
        if (action.equals("start")) {
            JsonObject conf = new JsonObject();
            String id = "conf-" + UUID.randomUUID();
            conf.addProperty("id", id);
            conf.addProperty("callType", body.has("callType") ? body.get("callType").getAsInt() : 0);
            conf.addProperty("callerId", user.id);
            conf.addProperty("responseTimeout", 60000);
            conf.addProperty("wsConnectTimeout", 60000);
            conf.addProperty("startTime", System.currentTimeMillis());
            List<String> members = new ArrayList<>();
            members.add(user.id);
            if (body.has("pIds")) {
                body.getAsJsonArray("pIds").forEach(p -> members.add(p.getAsString()));
            }
            calls.put(id, members);
            conferences.put(id, conf);
            conf.add("userMap", new JsonObject());
            members.removeIf(m -> byId(m) == null);
            members.forEach(m -> conf.getAsJsonObject("userMap").add(m, StubServer.userJson(byId(m))));
            JsonObject invite = event(111);
            invite.addProperty("inviteTime", System.currentTimeMillis());
            invite.add("conference", conf);
            pushLive(members, user.id, invite);
            return callAnswer(id, user);
        }
        String id = body.has("conferenceId") ? body.get("conferenceId").getAsString() : "";
        List<String> members = calls.get(id);
        if (members == null || !members.contains(user.id)) {
            return StubServer.error(20404, "No such conference");
        }
        if (action.equals("enter")) {
            return callAnswer(id, user);
        }
        if (action.equals("cancel") && members.size() > 2) { // one of a group leaves, the others go on
            members.remove(user.id);
            return StubServer.ok(null);
        }
        if (action.equals("cancel")) {
            calls.remove(id);
            server.signal.end(id);
            JsonObject end = event(112);
            end.addProperty("conferenceId", id);
            end.add("conference", conferences.remove(id));
            pushTo(members, user.id, end);
            return StubServer.ok(null);
        }
        return StubServer.error(404, "No such API: p2p/" + action);
    }

    JsonObject callAnswer(String id, StubServer.User user) {
        JsonObject res = StubServer.ok(null);
        res.addProperty("classUrl", server.signal.classUrl(id, user));
        res.add("conference", conferences.get(id));
        return res;
    }

    private synchronized JsonElement putChat(StubServer.Request req) {
        if (need(req) != null) {
            return need(req);
        }
        List<String> seg = segments(req);
        Session s = seg.isEmpty() ? null : member(req, seg.get(0));
        if (s == null) {
            return StubServer.error(20404, "No such session");
        }
        if (seg.size() == 2 && seg.get(1).equals("read")) {
            long r = Math.min(s.topics.size(), Long.parseLong(req.query.getOrDefault("r", "0")));
            s.readSeq.merge(req.user.id, r, Math::max);
            JsonObject ev = event(21);
            ev.addProperty("teid", s.id);
            ev.addProperty("seq", s.readSeq.get(req.user.id));
            ev.addProperty("uid", req.user.id);
            relay(s, req.user.id, ev);
            return StubServer.ok(null);
        }
        if (seg.size() == 2 && seg.get(1).equals("title")) {
            JsonObject body = req.json();
            s.title = body.has("title") ? body.get("title").getAsString() : s.title;
            return StubServer.ok(te(s, req.user.id));
        }
        return StubServer.error(404, "No such API: " + req.path);
    }

    /** Recalls a topic of the user's own (…/{teId}/topic/{id}) or leaves the session (…/{teId}). */
    private synchronized JsonElement deleteChat(StubServer.Request req) {
        if (need(req) != null) {
            return need(req);
        }
        List<String> seg = segments(req);
        Session s = seg.isEmpty() ? null : member(req, seg.get(0));
        if (s == null) {
            return StubServer.error(20404, "No such session");
        }
        if (seg.size() == 3 && seg.get(1).equals("topic")) {
            for (JsonObject t : s.topics) {
                if (t.get("id").getAsString().equals(seg.get(2))) {
                    if (!t.getAsJsonObject("user").get("id").getAsString().equals(req.user.id)) {
                        return StubServer.error(20403, "Only the sender can recall a topic");
                    }
                    t.addProperty("recalled", true);
                    JsonObject ev = event(13);
                    ev.add("t", t);
                    relay(s, req.user.id, ev);
                    return StubServer.ok(t);
                }
            }
            return StubServer.error(20404, "No such topic");
        }
        if (seg.size() == 1) {
            s.members.remove(req.user.id);
            return StubServer.ok(null);
        }
        return StubServer.error(404, "No such API: " + req.path);
    }

    /** How many members have read the session up to the given seq; with action "readers", which others did. */
    private synchronized JsonElement readCount(StubServer.Request req) {
        Session s = req.user == null ? null : member(req, req.query.getOrDefault("id", ""));
        if (s == null) {
            return StubServer.error(20404, "No such session");
        }
        JsonObject body = req.json();
        if (body.has("seqs")) {
            // MessageModuleImpl.getReadCounts: how many others read each of the asker's topics
            JsonArray result = new JsonArray();
            for (JsonElement q : body.getAsJsonArray("seqs")) {
                JsonObject rc = new JsonObject();
                rc.addProperty("seq", q.getAsLong());
                rc.addProperty("cnt", s.readSeq.entrySet().stream().filter(e -> !e.getKey().equals(req.user.id) && e.getValue() >= q.getAsLong()).count());
                result.add(rc);
            }
            JsonObject res = StubServer.ok(result);
            res.add("result", result);
            return res;
        }
        long seq = body.has("seq") ? body.get("seq").getAsLong() : s.topics.size();
        if (body.has("action") && body.get("action").getAsString().equals("readers")) {
            // MessageModuleImpl.getTopicReaders: the others who read up to seq, the l after o
            JsonArray readers = new JsonArray();
            s.members.stream().filter(m -> !m.equals(req.user.id) && s.readSeq.getOrDefault(m, 0L) >= seq)
                    .skip(body.has("o") ? body.get("o").getAsInt() : 0).limit(body.has("l") ? body.get("l").getAsInt() : Long.MAX_VALUE)
                    .forEach(m -> readers.add(StubServer.userJson(byId(m))));
            JsonObject res = StubServer.ok(null);
            res.add("readers", readers);
            return res;
        }
        long n = s.readSeq.entrySet().stream().filter(e -> e.getValue() >= seq).count();
        return StubServer.ok(new JsonPrimitive(n));
    }

    private JsonElement token(StubServer.Request req) {
        if (need(req) != null) {
            return need(req);
        }
        JsonObject body = req.json();
        tokens.put(req.user.id, body.toString());
        return StubServer.ok(new JsonPrimitive("ok"));
    }

    /** Profile change; with "oldpwd" and "pwd" a password change, the old one checked. */
    JsonElement updateUser(StubServer.Request req) {
        if (need(req) != null) {
            return need(req);
        }
        JsonObject body = req.json();
        if (body.has("pwd")) {
            String old = body.has("oldpwd") ? body.get("oldpwd").getAsString() : "";
            boolean encoded = !req.user.password.equals(old) && req.user.password.equals(decode(old));
            if (!encoded && !req.user.password.equals(old)) {
                return StubServer.error(10002, "Wrong account or password");
            }
            String pwd = body.get("pwd").getAsString();
            req.user.password = encoded ? decode(pwd) : pwd;
        }
        JsonObject res = StubServer.ok(new JsonPrimitive("ok"));
        res.addProperty("time", System.currentTimeMillis());
        return res;
    }

    private static String decode(String b64) {
        try {
            return new String(Base64.getMimeDecoder().decode(b64), java.nio.charset.StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private synchronized JsonElement feedback(StubServer.Request req) {
        if (need(req) != null) {
            return need(req);
        }
        JsonObject fb = req.json();
        if (!fb.has("suggestion") || fb.get("suggestion").getAsString().trim().isEmpty()) {
            return StubServer.error(1504, "Empty feedback");
        }
        fb.addProperty("user", req.user.id);
        feedback.add(fb);
        return StubServer.ok(new JsonPrimitive(feedback.size()));
    }

    /**
     * A file upload to the login's "upload" address: every part of the multipart body is kept
     * under a resource id (its form field name, the app's resource id, when not taken yet) and
     * answered as data: {field: {rid}}.
     */
    JsonElement upload(StubServer.Request req) {
        if (need(req) != null) {
            return need(req);
        }
        JsonObject data = new JsonObject();
        for (Map.Entry<String, Object[]> part : multipart(req).entrySet()) {
            String rid = !part.getKey().isEmpty() && !files.containsKey(part.getKey()) ? part.getKey() : UUID.randomUUID().toString();
            files.put(rid, part.getValue());
            JsonObject res = new JsonObject();
            res.addProperty("rid", rid);
            data.add(part.getKey(), res);
        }
        return data.size() == 0 ? StubServer.error(1503, "No file in the upload") : StubServer.ok(data);
    }

    /** The parts of a multipart body: form field name -> {file name (null for a field), bytes}. */
    static Map<String, Object[]> multipart(StubServer.Request req) {
        Map<String, Object[]> parts = new LinkedHashMap<>();
        String type = req.exchange.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        String boundary = "--" + type.substring(b + 9).split(";")[0].trim().replace("\"", ""); // "...; charset=" may follow
        // ISO-8859-1 keeps one char per byte, so indexes are byte offsets
        String body = new String(req.raw, java.nio.charset.StandardCharsets.ISO_8859_1);
        for (int at = body.indexOf(boundary); at >= 0; ) {
            int next = body.indexOf(boundary, at + boundary.length());
            int headEnd = body.indexOf("\r\n\r\n", at);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = body.substring(at, headEnd);
            java.util.regex.Matcher fn = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile(" name=\"([^\"]*)\"").matcher(head);
            parts.put(name.find() ? name.group(1) : "", new Object[] {fn.find() ? fn.group(1) : null,
                    java.util.Arrays.copyOfRange(req.raw, headEnd + 4, next - 2)});
            at = next;
        }
        return parts;
    }

    /** A topic's uploaded file to the chat's members: upload/{rid}, or {rid}.jpg as the app asks for a thumbnail. */
    private JsonElement topicFile(StubServer.Request req) throws java.io.IOException {
        if (need(req) != null || member(req, segments(req).get(0)) == null) {
            return need(req) != null ? need(req) : StubServer.error(20404, "No such session");
        }
        return download(req, req.path.substring(req.path.lastIndexOf('/') + 1).replaceFirst("\\.jpg$", ""));
    }

    /** An uploaded file by its resource id, as it was uploaded. */
    private JsonElement download(StubServer.Request req) throws java.io.IOException {
        return download(req, req.path.substring(req.path.lastIndexOf('/') + 1));
    }

    private JsonElement download(StubServer.Request req, String rid) throws java.io.IOException {
        Object[] file = files.get(rid);
        if (file == null) {
            return StubServer.error(404, "No such resource");
        }
        byte[] data = (byte[]) file[1];
        req.exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        req.exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + file[0] + "\"");
        req.exchange.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
        try (java.io.OutputStream os = req.exchange.getResponseBody()) {
            os.write(data);
        }
        return null;
    }

    private static JsonElement stickers() {
        JsonObject res = StubServer.ok(new JsonArray());
        res.add("suits", new JsonArray());
        return res;
    }

    private static JsonObject listed(String key, List<JsonObject> items, String limit) {
        JsonArray ja = new JsonArray();
        int l = limit == null ? Integer.MAX_VALUE : Integer.parseInt(limit);
        for (int i = items.size() - 1; i >= 0 && ja.size() < l; i--) { // newest first
            ja.add(items.get(i));
        }
        JsonObject res = StubServer.ok(ja);
        res.add(key, ja);
        return res;
    }

    private synchronized JsonObject note(String id) {
        return notes.stream().filter(n -> n.get("id").getAsString().equals(id)).findFirst().orElse(null);
    }

    /** Notes of a session ({teId}/notes), of all the user's sessions (latest), one note, its comments. */
    private synchronized JsonElement getNotes(StubServer.Request req) {
        if (need(req) != null) {
            return need(req);
        }
        String[] seg = req.path.substring("/rest/apis/note/".length()).split("/");
        List<JsonObject> found = new ArrayList<>();
        if (seg[0].equals("latest") || seg.length == 2 && seg[1].equals("notes")) {
            for (JsonObject n : notes) {
                Session s = chats.get(n.get("teid").getAsString());
                if (s != null && s.members.contains(req.user.id) && (seg[0].equals("latest") || s.id.equals(seg[0]))
                        && (!req.query.containsKey("uid") || n.getAsJsonObject("user").get("id").getAsString().equals(req.query.get("uid")))) {
                    found.add(n);
                }
            }
            return listed("notes", found, req.query.get("l"));
        }
        if (seg.length == 2 && seg[1].equals("comments")) {
            comments.stream().filter(c -> c.get("noteId").getAsString().equals(seg[0])).forEach(found::add);
            return listed("comments", found, req.query.get("l"));
        }
        JsonObject n = note(seg[seg.length - 1]);
        if (n == null) {
            return StubServer.error(20601, "No such note");
        }
        JsonObject res = StubServer.ok(n);
        res.add("note", n);
        return res;
    }

    /** Deletes one's own note ({id}) or comment ({noteId}/comment/{id}). */
    private synchronized JsonElement deleteNote(StubServer.Request req) {
        if (need(req) != null) {
            return need(req);
        }
        String[] seg = req.path.substring("/rest/apis/note/".length()).split("/");
        String id = seg[seg.length - 1];
        List<JsonObject> from = seg.length == 3 ? comments : notes;
        boolean gone = from.removeIf(o -> o.get("id").getAsString().equals(id)
                && o.getAsJsonObject("user").get("id").getAsString().equals(req.user.id));
        return gone ? StubServer.ok(null) : StubServer.error(20604, "No such note or comment of yours");
    }
}
