package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the server replacement (a stand-in, not the real service): contacts, search and group
 * chats on the state of ChatApi. The contacts are the seed users in one user group, "ug-1"
 * (Everyone), which has no subgroups. A group made by "chat/new" keeps its admins; each change
 * of a session (new, renamed, members added or removed, admins set, left, ended) is pushed to the
 * other members as the app's session events: 1 a new session, 2 an update, 3 a session gone.
 */
class GroupApi {

    private static final String EVERYONE = "ug-1";

    private final StubServer server;
    private final ChatApi chat;

    GroupApi(StubServer server) {
        this.server = server;
        this.chat = server.chat;
        server.route("GET /rest/apis/search/count", this::count);
        server.route("GET /rest/apis/chat/search/highlights", this::highlights);
        server.route("GET /rest/apis/chat/search/topic", req -> search(req, "topics", this::topics));
        server.route("GET /rest/apis/chat/search/document", req -> search(req, "documents", this::files));
        server.route("GET /rest/apis/note/search/notes", req -> search(req, "notes", this::notes));
        server.route("GET /rest/apis/usergroup/**", this::contacts);
        server.route("GET /usergroup/**", this::contacts); // IUserGroupModule's root
        server.route("POST /rest/apis/usergroup/subusers/search/key", this::searchKey);
        server.route("POST /rest/apis/chat/new", this::create);
        server.route("PUT /rest/apis/chat/*", this::update);
        server.route("GET /rest/apis/chat/*/lastadmin", this::lastAdmin);
        server.route("POST /rest/apis/chat/*/participants", this::addParticipants);
        server.route("PUT /rest/apis/chat/*/participants/delete", this::removeParticipants);
        server.route("DELETE /rest/apis/chat/*/participant/*/*", this::removeParticipants);
        server.route("DELETE /rest/apis/chat/*", this::leave);
        server.route("DELETE /rest/apis/chat//*", this::leave); // deleteSession's "chat//{id}"
        server.route("DELETE /rest/apis/chat/*/terminate", this::terminate);
        server.route("POST /rest/apis/chat/batch/uploadex", this::batchUpload);
        server.route("POST /rest/apis/chat/topic", req -> ChatApi.need(req) != null ? ChatApi.need(req) : chat.send(req.user, req.json())); // a forward
        server.route("GET /rest/apis/chat/documents", this::documents);
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase();
    }

    private static int number(Map<String, String> query, String key, int otherwise) {
        String v = query.get(key);
        return v == null || v.isEmpty() ? otherwise : Integer.parseInt(v);
    }

    /** The window [o, o + l) of a list. */
    private static <T> List<T> window(List<T> all, int o, int l) {
        return all.subList(Math.min(o, all.size()), (int) Math.min(all.size(), (long) o + l));
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray ja = new JsonArray();
        items.forEach(ja::add);
        return ja;
    }

    /** The other seed users whose name or account holds q (all of them for an empty q). */
    private List<JsonObject> users(StubServer.User me, String q) {
        List<JsonObject> found = new ArrayList<>();
        for (StubServer.User u : server.users().values()) {
            if (u != me && (lower(u.name).contains(q) || lower(u.account).contains(q))) {
                JsonObject jo = StubServer.userJson(u);
                jo.addProperty("type", 10);
                found.add(jo);
            }
        }
        return found;
    }

    /** The user groups whose name holds q: Everyone. */
    private static List<JsonObject> groups(String q) {
        List<JsonObject> found = new ArrayList<>();
        if ("everyone".contains(q)) {
            JsonObject group = new JsonObject();
            group.addProperty("id", EVERYONE);
            group.addProperty("targetId", EVERYONE);
            group.addProperty("name", "Everyone");
            group.addProperty("type", 20);
            found.add(group);
        }
        return found;
    }

    /**
     * Contacts: usergroup/type/adminchat (the groups), {id}/subgroups (none), {id}/subusers and
     * {id}/users (the members but the user), users/search, search and subusers/searchlist; each
     * honours q and pages by o and l (uoffset and limit for {id}/users).
     */
    private JsonElement contacts(StubServer.Request req) {
        if (ChatApi.need(req) != null) {
            return ChatApi.need(req);
        }
        List<String> seg = new ArrayList<>();
        for (String p : req.path.substring(req.path.indexOf("/usergroup/") + "/usergroup/".length()).split("/")) {
            if (!p.isEmpty()) {
                seg.add(p);
            }
        }
        String last = seg.isEmpty() ? "" : seg.get(seg.size() - 1);
        boolean ofGroup = seg.size() == 2 && (last.equals("subgroups") || last.equals("subusers") || last.equals("users"))
                && !seg.get(0).equals("subusers");
        if (ofGroup && !seg.get(0).equals(EVERYONE)) {
            return StubServer.error(20404, "No such user group");
        }
        String q = lower(req.query.get("q"));
        List<JsonObject> all = users(req.user, q);
        List<JsonObject> users = window(all, number(req.query, "o", number(req.query, "uoffset", 0)),
                number(req.query, "l", number(req.query, "limit", Integer.MAX_VALUE)));
        List<JsonObject> groups = last.equals("subgroups") ? Collections.emptyList() : groups(q);
        JsonObject res = StubServer.ok(array(users));
        res.add("userGroups", array(last.equals("subusers") ? users : groups));
        res.add("usergroups", array(groups));
        res.add("assistants", new JsonArray()); // assistant accounts only: none is seeded
        res.add("users", array(users));
        res.addProperty("total", all.size());
        JsonArray participants = new JsonArray();
        for (JsonObject u : users) {
            JsonObject info = u.deepCopy();
            info.addProperty("type", "1");
            JsonObject p = new JsonObject();
            p.add("targetId_Info", info);
            participants.add(p);
        }
        res.add("participants", participants);
        return res;
    }

    /** Users by key (MemberChooseActivity): of the session teid when given, else of everyone. */
    private JsonElement searchKey(StubServer.Request req) {
        if (ChatApi.need(req) != null) {
            return ChatApi.need(req);
        }
        JsonObject body = req.json();
        String q = body.has("q") && !body.get("q").isJsonNull() ? lower(body.get("q").getAsString()) : "";
        List<JsonObject> all = users(req.user, q);
        if (body.has("teid") && !body.get("teid").isJsonNull()) {
            ChatApi.Session s = chat.member(req, body.get("teid").getAsString());
            if (s == null) {
                return StubServer.error(20404, "No such session");
            }
            all.removeIf(u -> !s.members.contains(u.get("id").getAsString()));
        }
        int o = body.has("o") && !body.get("o").isJsonNull() ? body.get("o").getAsInt() : 0;
        int l = body.has("l") && !body.get("l").isJsonNull() ? body.get("l").getAsInt() : Integer.MAX_VALUE;
        JsonObject res = StubServer.ok(null);
        res.addProperty("total", all.size());
        res.add("users", array(window(all, o, l)));
        return res;
    }

    /** The text topics of the user's sessions that hold q, each with its session's title. */
    private List<JsonObject> topics(StubServer.Request req, String q) {
        List<JsonObject> found = new ArrayList<>();
        synchronized (chat) {
            for (ChatApi.Session s : chat.chats.values()) {
                if (!s.members.contains(req.user.id)) {
                    continue;
                }
                for (JsonObject t : s.topics) {
                    if (!q.isEmpty() && "text".equals(t.get("contentType").getAsString()) && !t.has("recalled") && holds(t.get("content"), q)) {
                        JsonObject found1 = t.deepCopy();
                        found1.add("title", chat.te(s, req.user.id).get("title"));
                        found1.add("content", marked(t.get("content"), q));
                        found.add(found1);
                    }
                }
            }
        }
        return found;
    }

    /**
     * The content with each q in its text (the string, or an object's "content" and "caption")
     * marked as "#em#...$em$", in the case it has there: the search's result rows colour the marked words.
     */
    private static JsonElement marked(JsonElement content, String q) {
        if (content.isJsonPrimitive()) {
            return new JsonPrimitive(content.getAsString().replaceAll("(?iu)" + Pattern.quote(q), "#em#$0\\$em\\$"));
        }
        JsonElement copy = content.deepCopy();
        for (String k : List.of("content", "caption")) {
            if (content.isJsonObject() && content.getAsJsonObject().has(k) && content.getAsJsonObject().get(k).isJsonPrimitive()) {
                copy.getAsJsonObject().add(k, marked(content.getAsJsonObject().get(k), q));
            }
        }
        return copy;
    }

    /** Whether a text of the JSON (not its ids, sessions or users) holds q. */
    private static boolean holds(JsonElement e, String q) {
        if (e.isJsonPrimitive()) {
            return e.getAsJsonPrimitive().isString() && lower(e.getAsString()).contains(q);
        }
        if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                if (holds(item, q)) {
                    return true;
                }
            }
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> field : e.getAsJsonObject().entrySet()) {
                if (!List.of("id", "teid", "user").contains(field.getKey()) && holds(field.getValue(), q)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The notes of the user's sessions that hold q, as search hits of type 1 (a note) with their text marked. */
    private List<JsonObject> notes(StubServer.Request req, String q) {
        List<JsonObject> notes = new ArrayList<>();
        synchronized (chat) {
            for (JsonObject n : chat.notes) {
                ChatApi.Session s = chat.chats.get(n.get("teid").getAsString());
                if (!q.isEmpty() && s != null && s.members.contains(req.user.id) && holds(n, q)) {
                    JsonObject hit = n.deepCopy();
                    hit.addProperty("type", 1);
                    hit.addProperty("contentType", "text");
                    hit.add("content", marked(n.get("desp"), q));
                    notes.add(hit);
                }
            }
        }
        return notes;
    }

    /** The file topics of the user's sessions whose name holds q, as documents of index type "topic" with their session's title. */
    private List<JsonObject> files(StubServer.Request req, String q) {
        List<JsonObject> documents = new ArrayList<>();
        synchronized (chat) {
            for (ChatApi.Session s : chat.chats.values()) {
                for (JsonObject t : s.members.contains(req.user.id) ? s.topics : Collections.<JsonObject>emptyList()) {
                    JsonElement c = t.get("content");
                    if (!q.isEmpty() && "file".equals(t.get("contentType").getAsString()) && c.isJsonObject()
                            && c.getAsJsonObject().has("name") && lower(c.getAsJsonObject().get("name").getAsString()).contains(q)) {
                        JsonObject doc = t.deepCopy();
                        doc.addProperty("indexType", "topic");
                        doc.add("title", chat.te(s, req.user.id).get("title"));
                        documents.add(doc);
                    }
                }
            }
        }
        return documents;
    }

    /** The key of q ("content:(key)" or "content:key"), in lower case. */
    private static String key(StubServer.Request req) {
        return lower(req.query.getOrDefault("q", "").replaceFirst("^content:\\(?", "").replaceFirst("\\)$", ""));
    }

    /** A search's page (o, l) of what finds the key, under the name the app's parser reads. */
    private JsonElement search(StubServer.Request req, String name, java.util.function.BiFunction<StubServer.Request, String, List<JsonObject>> find) {
        if (ChatApi.need(req) != null) {
            return ChatApi.need(req);
        }
        JsonObject res = StubServer.ok(null);
        res.add(name, array(window(find.apply(req, key(req)), number(req.query, "o", 0), number(req.query, "l", Integer.MAX_VALUE))));
        return res;
    }

    /** Everything that holds q: users, user groups, topics, notes and files (the app's search), each its total and first three (the search screen's rows). */
    private JsonElement count(StubServer.Request req) {
        if (ChatApi.need(req) != null) {
            return ChatApi.need(req);
        }
        String q = lower(req.query.get("q"));
        List<JsonObject> users = q.isEmpty() ? Collections.emptyList() : users(req.user, q);
        List<JsonObject> groups = q.isEmpty() ? Collections.emptyList() : groups(q);
        List<JsonObject> notes = notes(req, q);
        List<JsonObject> documents = files(req, q);
        List<JsonObject> topics = topics(req, q);
        JsonObject res = StubServer.ok(null);
        res.addProperty("userTotal", users.size());
        res.add("users", array(window(users, 0, 3)));
        res.addProperty("userGroupTotal", groups.size());
        res.add("groups", array(window(groups, 0, 3)));
        res.addProperty("topicTotal", topics.size());
        res.add("topics", array(window(topics, 0, 3)));
        res.addProperty("noteTotal", notes.size());
        res.add("notes", array(window(notes, 0, 3)));
        res.addProperty("docTotal", documents.size());
        res.add("documents", array(window(documents, 0, 3)));
        return res;
    }

    /**
     * The words of q ("content:key") as the user's topics hold them (each case they have there), to
     * be marked in them: the chat colours them where they stand as given.
     */
    private JsonElement highlights(StubServer.Request req) {
        if (ChatApi.need(req) != null) {
            return ChatApi.need(req);
        }
        String q = key(req);
        Set<String> found = new LinkedHashSet<>();
        for (String w : q.trim().split("\\s+")) {
            for (JsonObject t : w.isEmpty() ? Collections.<JsonObject>emptyList() : topics(req, w)) {
                Matcher m = Pattern.compile("#em#(.*?)\\$em\\$").matcher(t.get("content").toString());
                while (m.find()) {
                    found.add(m.group(1));
                }
            }
        }
        JsonArray words = new JsonArray();
        found.forEach(words::add);
        JsonObject res = StubServer.ok(null);
        res.add("highlights", words);
        return res;
    }

    /** What the user may do in a group: admins change members and admins, everyone renames and leaves. */
    static JsonObject perm(ChatApi.Session s, String user) {
        int admin = s.admins.contains(user) ? 1 : 0;
        JsonObject perm = new JsonObject();
        perm.addProperty("upd", 1);
        perm.addProperty("add", 1);
        perm.addProperty("delp", admin);
        perm.addProperty("adm", admin);
        perm.addProperty("del", 1);
        return perm;
    }

    /** A session event for one member: the session (1) or what changed of it (2). */
    private JsonObject event(int type, ChatApi.Session s, String user) {
        JsonObject ev = ChatApi.event(type);
        JsonObject te = chat.te(s, user);
        if (type == 1) {
            ev.add("te", te);
            ev.addProperty("latestSeq", (long) s.topics.size());
            ev.addProperty("currentSeq", s.readSeq.getOrDefault(user, 0L));
        } else {
            ev.addProperty("teid", s.id);
            if (!te.get("title").isJsonNull()) {
                ev.add("title", te.get("title"));
            }
            ev.add("updateTime", te.get("updateTime"));
            if (te.has("perm")) {
                ev.add("perm", te.get("perm"));
            }
            JsonObject obj = new JsonObject();
            obj.add("participants", te.get("participants"));
            ev.add("obj", obj);
        }
        ev.addProperty("admin", s.admins.contains(user));
        return ev;
    }

    /** Pushes to each of the users but the sender the event made for that user. */
    private void pushEach(int type, ChatApi.Session s, List<String> users, String from) {
        for (String m : new ArrayList<>(users)) {
            if (!m.equals(from)) {
                chat.pushTo(Collections.singletonList(m), from, type == 3 ? gone(s) : event(type, s, m));
            }
        }
    }

    private static JsonObject gone(ChatApi.Session s) {
        JsonObject ev = ChatApi.event(3);
        ev.addProperty("teid", s.id);
        return ev;
    }

    /** The ids of "uids" plus the members of the user groups of "ugids" that are seed users. */
    private List<String> ids(JsonObject body, String key) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : body.has(key) ? body.getAsJsonArray(key) : new JsonArray()) {
            if (key.equals("ugids") && e.getAsString().equals(EVERYONE)) {
                server.users().values().forEach(u -> ids.add(u.id));
            } else if (chat.byId(e.getAsString()) != null) {
                ids.add(e.getAsString());
            }
        }
        return ids;
    }

    /**
     * A new session (multipart "chat": type, title, uids, ugids, auids): a single chat answers the
     * one the two users share; a group is made with the user as its admin unless auids names
     * others, and pushed to its other members.
     */
    private JsonElement create(StubServer.Request req) {
        if (ChatApi.need(req) != null) {
            return ChatApi.need(req);
        }
        Object[] part = ChatApi.multipart(req).get("chat");
        if (part == null) {
            return StubServer.error(20113, "No chat in the request");
        }
        JsonObject body = JsonParser.parseString(new String((byte[]) part[1], StandardCharsets.UTF_8)).getAsJsonObject();
        String type = body.has("type") ? body.get("type").getAsString() : "adminchat";
        List<String> members = ids(body, "uids");
        members.addAll(ids(body, "ugids"));
        ChatApi.Session s = null;
        synchronized (chat) {
            if (type.equals("singlechat")) {
                for (ChatApi.Session c : chat.chats.values()) {
                    if (c.type.equals("singlechat") && members.size() == 1 && c.members.contains(req.user.id)
                            && c.members.contains(members.get(0)) && !members.get(0).equals(req.user.id)) {
                        s = c;
                    }
                }
                if (s == null) {
                    return StubServer.error(20404, "No such user");
                }
            } else {
                s = new ChatApi.Session("chat-" + UUID.randomUUID(), body.has("title") ? body.get("title").getAsString() : null,
                        type, req.user.id);
                s.members.add(req.user.id);
                for (String m : members) {
                    if (!s.members.contains(m)) {
                        s.members.add(m);
                    }
                }
                for (String a : ids(body, "auids")) {
                    if (s.members.contains(a) && !s.admins.contains(a)) {
                        s.admins.add(a);
                    }
                }
                if (s.admins.isEmpty()) {
                    s.admins.add(req.user.id);
                }
                chat.chats.put(s.id, s);
                pushEach(1, s, s.members, req.user.id);
            }
            JsonObject res = event(1, s, req.user.id);
            res.addProperty("code", 1);
            res.addProperty("description", "ok");
            return res;
        }
    }

    /** The group of the request's path ({teId} after chat/) that the user is a member of. */
    private ChatApi.Session group(StubServer.Request req) {
        List<String> seg = ChatApi.segments(req);
        return seg.isEmpty() ? null : chat.member(req, seg.get(0));
    }

    /** The session as the app reads a change's answer: the envelope with "te". */
    private JsonObject answer(ChatApi.Session s, String user) {
        JsonObject res = StubServer.ok(null);
        res.add("te", chat.te(s, user));
        return res;
    }

    /** PUT chat/{teId}: new admins (JSON "auids", admins only) or a new title (multipart "chat"). */
    private JsonElement update(StubServer.Request req) {
        if (ChatApi.need(req) != null) {
            return ChatApi.need(req);
        }
        synchronized (chat) {
            ChatApi.Session s = group(req);
            if (s == null) {
                return StubServer.error(20404, "No such session");
            }
            Object[] part = ChatApi.multipart(req).get("chat");
            if (part == null) {
                if (!s.admins.contains(req.user.id)) {
                    return StubServer.error(1248, "Only an admin can set admins");
                }
                List<String> admins = ids(req.json(), "auids");
                admins.removeIf(a -> !s.members.contains(a));
                if (!admins.contains(req.user.id)) {
                    admins.add(req.user.id);
                }
                s.admins.clear();
                s.admins.addAll(admins);
            } else {
                JsonObject body = JsonParser.parseString(new String((byte[]) part[1], StandardCharsets.UTF_8)).getAsJsonObject();
                if (body.has("title")) {
                    s.title = body.get("title").getAsString();
                }
            }
            pushEach(2, s, s.members, req.user.id);
            return answer(s, req.user.id);
        }
    }

    /** Whether the user is the only admin of a group that others are still in. */
    private JsonElement lastAdmin(StubServer.Request req) {
        if (ChatApi.need(req) != null) {
            return ChatApi.need(req);
        }
        synchronized (chat) {
            ChatApi.Session s = group(req);
            if (s == null) {
                return StubServer.error(20404, "No such session");
            }
            JsonObject res = StubServer.ok(null);
            res.addProperty("lastAdmin", s.admins.equals(Collections.singletonList(req.user.id)) && s.members.size() > 1);
            return res;
        }
    }

    /** POST chat/{teId}/participants {uids, ugids}: the new members get the session, the others the change. */
    private JsonElement addParticipants(StubServer.Request req) {
        if (ChatApi.need(req) != null) {
            return ChatApi.need(req);
        }
        synchronized (chat) {
            ChatApi.Session s = group(req);
            if (s == null || s.admins.isEmpty()) {
                return StubServer.error(20404, "No such group");
            }
            JsonObject body = req.json();
            List<String> added = ids(body, "uids");
            added.addAll(ids(body, "ugids"));
            added.removeIf(s.members::contains);
            List<String> before = new ArrayList<>(s.members);
            JsonArray users = new JsonArray();
            for (String m : added) {
                if (!s.members.contains(m)) {
                    s.members.add(m);
                    JsonObject u = StubServer.userJson(chat.byId(m));
                    u.addProperty("type", 10);
                    users.add(u);
                }
            }
            pushEach(1, s, added, req.user.id);
            pushEach(2, s, before, req.user.id);
            JsonObject res = StubServer.ok(null);
            res.add("users", users);
            res.add("usergroups", new JsonArray());
            return res;
        }
    }

    /**
     * Members removed by an admin: PUT chat/{teId}/participants/delete {uids} or DELETE
     * chat/{teId}/participant/{mode}/{uid}. They lose the session, the others get the change.
     */
    private JsonElement removeParticipants(StubServer.Request req) {
        if (ChatApi.need(req) != null) {
            return ChatApi.need(req);
        }
        synchronized (chat) {
            ChatApi.Session s = group(req);
            if (s == null) {
                return StubServer.error(20404, "No such session");
            }
            if (!s.admins.contains(req.user.id)) {
                return StubServer.error(1248, "Only an admin can remove members");
            }
            List<String> seg = ChatApi.segments(req);
            List<String> removed = req.method.equals("DELETE") ? new ArrayList<>(List.of(seg.get(seg.size() - 1))) : ids(req.json(), "uids");
            removed.removeIf(m -> !s.members.contains(m) || m.equals(req.user.id));
            s.members.removeAll(removed);
            s.admins.removeAll(removed);
            pushEach(3, s, removed, req.user.id);
            pushEach(2, s, s.members, req.user.id);
            return StubServer.ok(null);
        }
    }

    /**
     * DELETE chat/{teId}?t=uids: the user leaves, handing the admin role to the users of t; the
     * last admin of a group with others in it must hand it over first.
     */
    private JsonElement leave(StubServer.Request req) {
        if (ChatApi.need(req) != null) {
            return ChatApi.need(req);
        }
        synchronized (chat) {
            ChatApi.Session s = group(req);
            if (s == null) {
                return StubServer.error(20404, "No such session");
            }
            if (s.type.equals("singlechat")) { // a one-to-one chat is only deleted on the device
                return StubServer.ok(null);
            }
            for (String t : req.query.getOrDefault("t", "").split(",")) {
                if (s.members.contains(t) && !s.admins.contains(t)) {
                    s.admins.add(t);
                }
            }
            if (s.admins.equals(Collections.singletonList(req.user.id)) && s.members.size() > 1) {
                return StubServer.error(20405, "The last admin hands the group over before leaving");
            }
            s.members.remove(req.user.id);
            s.admins.remove(req.user.id);
            pushEach(2, s, s.members, req.user.id);
            return StubServer.ok(null);
        }
    }

    /** DELETE chat/{teId}/terminate: an admin ends the group for everyone. */
    private JsonElement terminate(StubServer.Request req) {
        if (ChatApi.need(req) != null) {
            return ChatApi.need(req);
        }
        synchronized (chat) {
            ChatApi.Session s = group(req);
            if (s == null || !s.admins.contains(req.user.id)) {
                return StubServer.error(1248, "Only an admin can end the group");
            }
            chat.chats.remove(s.id);
            pushEach(3, s, s.members, req.user.id);
            return StubServer.ok(null);
        }
    }

    /** One topic (multipart "topic") sent to each session of teids, as a send over the push channel is. */
    private JsonElement batchUpload(StubServer.Request req) {
        if (ChatApi.need(req) != null) {
            return ChatApi.need(req);
        }
        Object[] part = ChatApi.multipart(req).get("topic");
        if (part == null) {
            return StubServer.error(20201, "No topic in the request");
        }
        JsonObject topic = JsonParser.parseString(new String((byte[]) part[1], StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray sent = new JsonArray();
        for (String teid : req.query.getOrDefault("teids", "").split(",")) {
            JsonObject in = topic.deepCopy();
            in.addProperty("teid", teid);
            JsonObject ack = chat.send(req.user, in);
            if (!ack.has("topic")) {
                return ack;
            }
            synchronized (chat) {
                List<JsonObject> all = chat.chats.get(teid).topics;
                sent.add(all.get(ack.getAsJsonObject("topic").get("seq").getAsInt() - 1));
            }
        }
        JsonObject res = StubServer.ok(null);
        res.add("topics", sent);
        return res;
    }

    /**
     * The files of a session (t), newest first, whose name holds q, paged by o and l; with d
     * ("image", "video", "file") its topics of that type (the chat's Pictures and Videos galleries).
     */
    private JsonElement documents(StubServer.Request req) {
        if (ChatApi.need(req) != null) {
            return ChatApi.need(req);
        }
        String q = lower(req.query.get("q"));
        String type = req.query.getOrDefault("d", "").isEmpty() ? "file" : req.query.get("d");
        List<JsonObject> files = new ArrayList<>();
        synchronized (chat) {
            ChatApi.Session s = chat.member(req, req.query.getOrDefault("t", ""));
            if (s == null) {
                return StubServer.error(20404, "No such session");
            }
            for (int i = s.topics.size() - 1; i >= 0; i--) {
                JsonObject t = s.topics.get(i);
                JsonElement c = t.get("content");
                if (type.equals(t.get("contentType").getAsString()) && c.isJsonObject() && !t.has("recalled")
                        && lower(c.getAsJsonObject().has("name") ? c.getAsJsonObject().get("name").getAsString() : "").contains(q)) {
                    files.add(t);
                }
            }
        }
        JsonObject res = StubServer.ok(null);
        res.add("documents", array(window(files, number(req.query, "o", 0), number(req.query, "l", Integer.MAX_VALUE))));
        return res;
    }
}
