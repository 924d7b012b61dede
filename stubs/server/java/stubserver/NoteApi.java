package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the server replacement (a stand-in, not the real service): notes as the app's
 * NoteMessage and NoteComment read them (the posted page elements become "desp", "images",
 * "videos", "files", "loc"), the note timeline, edits, shares and comments; the user's services
 * and launcher links (url entities, delivered at sync as add events, type 51); the own profile
 * and its icon. Notes and comments live in ChatApi's lists, so its note routes read them too.
 */
class NoteApi {

    private final StubServer server;
    private final ChatApi chat;
    /** user id -> service permissions {ev, sv, vd, ck} */
    private final Map<String, JsonObject> services = new ConcurrentHashMap<>();
    /** url entity id -> the entity (with "uids", its users) */
    private final Map<String, JsonObject> links = new LinkedHashMap<>();
    /** user id -> profile fields the user set (fname, lname, phone, email, ...) */
    private final Map<String, JsonObject> profiles = new ConcurrentHashMap<>();
    /** the wall board posts, in order */
    private final List<JsonObject> wallBoard = new ArrayList<>();

    NoteApi(StubServer server) {
        this.server = server;
        this.chat = server.chat;
        // the seed: every user may use events and surveys, and shares one link of each
        String[][] seed = {{"ue-event-1", "Team event", "eventurl"}, {"ue-survey-1", "Team survey", "survey"}};
        long now = System.currentTimeMillis();
        for (StubServer.User u : server.users().values()) {
            JsonObject perm = new JsonObject();
            perm.addProperty("ev", 1);
            perm.addProperty("sv", 1);
            perm.addProperty("vd", 0);
            perm.addProperty("ck", 0);
            services.put(u.id, perm);
            JsonObject profile = new JsonObject();
            String[] names = u.name.split(" ", 2);
            profile.addProperty("fname", names[0]);
            profile.addProperty("lname", names.length > 1 ? names[1] : "");
            profiles.put(u.id, profile);
        }
        for (String[] s : seed) {
            JsonObject ue = new JsonObject();
            ue.addProperty("id", s[0]);
            ue.addProperty("title", s[1]);
            ue.addProperty("type", s[2]);
            ue.addProperty("url", "/rest/acweb/" + s[2] + "/" + s[0]);
            ue.addProperty("createTime", now);
            ue.addProperty("updateTime", now);
            ue.addProperty("launchTime", now);
            ue.add("creator", StubServer.userJson(server.users().values().iterator().next()));
            JsonArray uids = new JsonArray();
            server.users().values().forEach(u -> uids.add(u.id));
            ue.add("uids", uids);
            links.put(s[0], ue);
        }
        chat.moreSync = this::linkEvents;
        server.route("GET /rest/apis/note/latest", this::timeline);
        server.route("POST /rest/apis/note/*/upload", this::postNote);
        server.route("POST /rest/apis/note/batch/upload", this::postNote);
        server.route("PUT /rest/apis/note/*", this::editNote);
        server.route("POST /rest/apis/note/share/*", this::shareNote);
        server.route("POST /rest/apis/note/*/comment/upload", this::postComment);
        server.route("GET /rest/apis/note/getComment/*", this::getComment);
        server.route("DELETE /rest/apis/note/*/comment/*", this::deleteComment);
        server.route("POST /rest/apis/wallboardtopic", this::wallBoardTopic);
        server.route("GET /rest/apis/user/service", this::services);
        server.route("GET /rest/apis/url/*", this::getLink);
        server.route("POST /rest/apis/url/*", this::updateLink);
        server.route("GET /rest/apis/user/*", this::profile);
        server.route("PUT /rest/apis/user", this::updateProfile);
        server.route("GET /rest/apis/user/icon/user/*", this::icon);
    }

    private static String last(StubServer.Request req) {
        return req.path.substring(req.path.lastIndexOf('/') + 1);
    }

    private static String segment(StubServer.Request req, int i) {
        return req.path.substring("/rest/apis/note/".length()).split("/")[i];
    }

    private JsonObject note(String id) {
        return chat.notes.stream().filter(n -> n.get("id").getAsString().equals(id)).findFirst().orElse(null);
    }

    private static JsonObject answer(String key, JsonElement value) {
        JsonObject res = StubServer.ok(value);
        res.add(key, value);
        return res;
    }

    /** The note of the posted page ({"elements":[...]}) as NoteMessage.fromJsonObject reads it. */
    private static JsonObject fromPage(JsonObject page) {
        JsonObject note = new JsonObject();
        JsonArray images = new JsonArray();
        JsonArray videos = new JsonArray();
        JsonArray files = new JsonArray();
        for (JsonElement e : page.has("elements") ? page.getAsJsonArray("elements") : new JsonArray()) {
            JsonObject el = e.getAsJsonObject().deepCopy();
            String type = el.has("type") ? el.get("type").getAsString() : "description";
            String[][] renamed = {{"src", "rid"}, {"thumb", "trid"}, {"name", "rname"}, {"size", "rsize"}};
            for (String[] r : renamed) {
                if (el.has(r[0]) && !type.equals("location")) {
                    el.add(r[1], el.remove(r[0]));
                }
            }
            if (type.equals("description")) {
                note.add("desp", el.has("desc") ? el.get("desc") : el.get("text"));
            } else if (type.equals("image")) {
                images.add(el);
            } else if (type.equals("video")) {
                videos.add(el);
            } else if (type.equals("files")) {
                files.add(el);
            } else if (type.equals("location") && el.has("la") && el.has("lo")) {
                JsonArray lola = new JsonArray();
                lola.add(el.get("lo"));
                lola.add(el.get("la"));
                el.add("lola", lola);
                el.add("locName", el.get("name"));
                note.add("loc", el);
            }
        }
        if (!note.has("desp")) {
            note.addProperty("desp", "");
        }
        note.add("images", images);
        note.add("videos", videos);
        note.add("files", files);
        return note;
    }

    /** A note to one session ({teId}/upload) or several (batch/upload?teids=), multipart field "note". */
    private JsonElement postNote(StubServer.Request req) {
        if (ChatApi.need(req) != null) {
            return ChatApi.need(req);
        }
        Object[] field = ChatApi.multipart(req).get("note");
        JsonObject page = field == null ? new JsonObject()
                : JsonParser.parseString(new String((byte[]) field[1], StandardCharsets.UTF_8)).getAsJsonObject();
        String first = segment(req, 0);
        String teids = first.equals("batch") ? req.query.getOrDefault("teids", req.query.getOrDefault("teIds", "")) : first;
        List<JsonObject> made = new ArrayList<>();
        synchronized (chat) {
            for (String teid : teids.split(",")) {
                ChatApi.Session s = chat.member(req, teid);
                if (s == null) {
                    return StubServer.error(20404, "No such session " + teid);
                }
                made.add(store(fromPage(page), s, req.user));
            }
        }
        return made.isEmpty() ? StubServer.error(20404, "No session") : answer("note", made.get(0));
    }

    private JsonObject store(JsonObject note, ChatApi.Session s, StubServer.User user) {
        long now = System.currentTimeMillis();
        note.addProperty("id", UUID.randomUUID().toString());
        note.addProperty("teid", s.id);
        note.addProperty("title", chat.te(s, user.id).get("title").getAsString());
        note.addProperty("terminal", "android");
        note.addProperty("createTime", now);
        note.addProperty("updateTime", now);
        note.addProperty("cNum", 0);
        note.add("user", StubServer.userJson(user));
        chat.notes.add(note);
        return note;
    }

    /** The notes of all the user's sessions, newest first, each a timeline item of type 1 (note). */
    private JsonElement timeline(StubServer.Request req) {
        if (ChatApi.need(req) != null) {
            return ChatApi.need(req);
        }
        JsonArray items = new JsonArray();
        int limit = Integer.parseInt(req.query.getOrDefault("l", "20"));
        // s: the newest time (exclusive), e: the oldest; "null" for no bound
        long s0 = req.query.getOrDefault("s", "null").equals("null") ? Long.MAX_VALUE : Long.parseLong(req.query.get("s"));
        long e0 = req.query.getOrDefault("e", "null").equals("null") ? 0 : Long.parseLong(req.query.get("e"));
        synchronized (chat) {
            for (int i = chat.notes.size() - 1; i >= 0 && items.size() < limit; i--) {
                JsonObject n = chat.notes.get(i);
                ChatApi.Session s = chat.member(req, n.get("teid").getAsString());
                long t = n.get("createTime").getAsLong();
                boolean older = t < s0 && t >= e0;
                if (s != null && older && (!req.query.containsKey("uid")
                        || n.getAsJsonObject("user").get("id").getAsString().equals(req.query.get("uid")))) {
                    JsonObject item = n.deepCopy();
                    item.addProperty("type", 1);
                    item.addProperty("indexType", "note");
                    items.add(item);
                }
            }
        }
        return answer("notebases", items);
    }

    /** An edit of one's own note: {"desp"} replaces its text. */
    private JsonElement editNote(StubServer.Request req) {
        if (ChatApi.need(req) != null) {
            return ChatApi.need(req);
        }
        if (last(req).equals("read")) {
            return StubServer.ok(null);
        }
        synchronized (chat) {
            JsonObject n = note(last(req));
            if (n == null || !n.getAsJsonObject("user").get("id").getAsString().equals(req.user.id)) {
                return StubServer.error(20606, "No such note of yours");
            }
            JsonObject body = req.json();
            if (body.has("desp")) {
                n.add("desp", body.get("desp"));
            }
            n.addProperty("updateTime", System.currentTimeMillis());
            return answer("note", n);
        }
    }

    /** A copy of a note into each session of {"tids":[...]}. */
    private JsonElement shareNote(StubServer.Request req) {
        if (ChatApi.need(req) != null) {
            return ChatApi.need(req);
        }
        JsonArray out = new JsonArray();
        synchronized (chat) {
            JsonObject n = note(last(req));
            if (n == null || chat.member(req, n.get("teid").getAsString()) == null) {
                return StubServer.error(20609, "No such note");
            }
            for (JsonElement tid : req.json().has("tids") ? req.json().getAsJsonArray("tids") : new JsonArray()) {
                ChatApi.Session s = chat.member(req, tid.getAsString());
                if (s == null) {
                    return StubServer.error(20404, "No such session " + tid.getAsString());
                }
                JsonObject copy = n.deepCopy();
                for (String k : new String[] {"id", "teid", "title", "createTime", "updateTime", "cNum", "user"}) {
                    copy.remove(k);
                }
                out.add(store(copy, s, req.user));
            }
        }
        return answer("notes", out);
    }

    /** A comment on a note ({"elements":[{"type":"description","text"}]}), counted in the note's cNum. */
    private JsonElement postComment(StubServer.Request req) {
        if (ChatApi.need(req) != null) {
            return ChatApi.need(req);
        }
        synchronized (chat) {
            JsonObject n = note(segment(req, 0));
            if (n == null || chat.member(req, n.get("teid").getAsString()) == null) {
                return StubServer.error(20603, "No such note");
            }
            JsonObject page = req.json();
            JsonObject c = new JsonObject();
            c.addProperty("id", UUID.randomUUID().toString());
            c.addProperty("type", 10);
            c.add("nid", n.get("id"));
            c.add("noteId", n.get("id"));
            c.add("teid", n.get("teid"));
            c.add("desp", fromPage(page).get("desp"));
            c.addProperty("terminal", "android");
            c.addProperty("createTime", System.currentTimeMillis());
            c.addProperty("updateTime", System.currentTimeMillis());
            c.addProperty("cNum", 0);
            c.add("user", StubServer.userJson(req.user));
            if (page.has("referUserIds")) {
                c.add("referUserIds", page.get("referUserIds"));
            }
            chat.comments.add(c);
            n.addProperty("cNum", n.get("cNum").getAsInt() + 1);
            return answer("comment", c);
        }
    }

    private JsonElement getComment(StubServer.Request req) {
        if (ChatApi.need(req) != null) {
            return ChatApi.need(req);
        }
        synchronized (chat) {
            for (JsonObject c : chat.comments) {
                if (c.get("id").getAsString().equals(last(req)) && chat.member(req, c.get("teid").getAsString()) != null) {
                    return answer("noteComment", c);
                }
            }
        }
        return StubServer.error(20611, "No such comment");
    }

    /** Deletes one's own comment ({noteId}/comment/{id}); the note counts one fewer. */
    private JsonElement deleteComment(StubServer.Request req) {
        if (ChatApi.need(req) != null) {
            return ChatApi.need(req);
        }
        synchronized (chat) {
            JsonObject n = note(segment(req, 0));
            boolean gone = chat.comments.removeIf(c -> c.get("id").getAsString().equals(last(req))
                    && c.get("nid").getAsString().equals(segment(req, 0))
                    && c.getAsJsonObject("user").get("id").getAsString().equals(req.user.id));
            if (!gone) {
                return StubServer.error(20607, "No such comment of yours");
            }
            if (n != null) {
                n.addProperty("cNum", n.get("cNum").getAsInt() - 1);
            }
            return StubServer.ok(null);
        }
    }

    /** A wall board post: multipart "page" (its elements), "topic" ({cat}) and its files; kept with the user. */
    private JsonElement wallBoardTopic(StubServer.Request req) {
        if (ChatApi.need(req) != null) {
            return ChatApi.need(req);
        }
        JsonObject topic = new JsonObject();
        topic.addProperty("topicId", UUID.randomUUID().toString());
        topic.addProperty("createTime", System.currentTimeMillis());
        for (Map.Entry<String, Object[]> part : ChatApi.multipart(req).entrySet()) {
            String text = new String((byte[]) part.getValue()[1], StandardCharsets.UTF_8);
            if (part.getValue()[0] != null) {
                chat.files.put(part.getKey(), part.getValue());
            } else {
                topic.add(part.getKey(), JsonParser.parseString(text));
            }
        }
        topic.add("user", StubServer.userJson(req.user));
        synchronized (this) {
            wallBoard.add(topic);
        }
        JsonObject res = StubServer.ok(topic);
        res.add("topicId", topic.get("topicId"));
        res.add("createTime", topic.get("createTime"));
        return res;
    }

    private JsonElement services(StubServer.Request req) {
        return ChatApi.need(req) != null ? ChatApi.need(req) : answer("perm", services.get(req.user.id));
    }

    /** The add events (type 51) of the user's url entities, sent at sync. */
    private synchronized List<JsonObject> linkEvents(StubServer.User user) {
        List<JsonObject> events = new ArrayList<>();
        for (JsonObject ue : links.values()) {
            if (ue.getAsJsonArray("uids").contains(new JsonPrimitive(user.id))) {
                JsonObject ev = ChatApi.event(51);
                ev.add("url", seenBy(ue, user.id));
                events.add(ev);
            }
        }
        return events;
    }

    private synchronized JsonObject link(StubServer.Request req) {
        JsonObject ue = links.get(last(req));
        return ue != null && ue.getAsJsonArray("uids").contains(new JsonPrimitive(req.user.id)) ? ue : null;
    }

    /** The url entity as the user gets it: its creator may update it ("perm" upd, which UeSettingActivity reads). */
    private static JsonObject seenBy(JsonObject ue, String userId) {
        JsonObject copy = ue.deepCopy();
        JsonObject perm = new JsonObject();
        perm.addProperty("upd", ue.getAsJsonObject("creator").get("id").getAsString().equals(userId) ? 1 : 0);
        copy.add("perm", perm);
        return copy;
    }

    private JsonElement getLink(StubServer.Request req) {
        JsonObject ue = ChatApi.need(req) != null ? null : link(req);
        return ue == null ? StubServer.error(20304, "No such url entity") : answer("ue", seenBy(ue, req.user.id));
    }

    /** A url entity's new title, url or icon (UeSettingActivity), pushed to each of its users as event 52. */
    private JsonElement updateLink(StubServer.Request req) {
        JsonObject ue = ChatApi.need(req) != null ? null : link(req);
        if (ue == null) {
            return StubServer.error(20305, "No such url entity");
        }
        JsonObject body = req.json();
        JsonObject ev = ChatApi.event(52);
        List<String> users = new ArrayList<>();
        synchronized (this) {
            ev.addProperty("ueid", ue.get("id").getAsString());
            for (String k : new String[] {"title", "url", "icon"}) {
                if (body.has(k) && !body.get(k).isJsonNull()) {
                    ue.add(k, body.get(k));
                    ev.add(k, body.get(k));
                }
            }
            ue.addProperty("updateTime", System.currentTimeMillis());
            ev.add("updateTime", ue.get("updateTime"));
            ue.getAsJsonArray("uids").forEach(u -> users.add(u.getAsString()));
        }
        chat.pushTo(users, null, ev);
        return answer("ue", seenBy(ue, req.user.id));
    }

    private JsonObject profileJson(StubServer.User u) {
        JsonObject p = StubServer.userJson(u);
        profiles.get(u.id).entrySet().forEach(e -> p.add(e.getKey(), e.getValue()));
        return p;
    }

    private JsonElement profile(StubServer.Request req) {
        for (StubServer.User u : server.users().values()) {
            if (u.id.equals(last(req))) {
                return answer("user", profileJson(u));
            }
        }
        return StubServer.error(404, "No such user " + last(req));
    }

    /**
     * The own profile: multipart with a "user" part (name, fname, lname, phone, email, description,
     * jobTitle, department, address, icon, iconrid; a JSON null keeps the field). A JSON body is
     * the password change.
     */
    private JsonElement updateProfile(StubServer.Request req) throws IOException {
        Object[] part = req.user == null ? null : ChatApi.multipart(req).get("user");
        if (part == null) {
            return chat.updateUser(req);
        }
        JsonObject given = JsonParser.parseString(new String((byte[]) part[1], StandardCharsets.UTF_8)).getAsJsonObject();
        long now = System.currentTimeMillis();
        StubServer.User u = req.user;
        JsonObject p = profiles.get(u.id);
        synchronized (p) {
            for (String k : new String[] {"fname", "lname", "phone", "email", "description", "jobTitle", "department", "address"}) {
                if (given.has(k) && !given.get(k).isJsonNull()) {
                    p.add(k, given.get(k));
                }
            }
            if (given.has("fname") || given.has("lname")) {
                u.name = (p.get("fname").getAsString() + " " + p.get("lname").getAsString()).trim();
            }
            if (given.has("name") && !given.get("name").getAsString().isEmpty()) {
                u.name = given.get("name").getAsString();
            }
            if (given.has("iconrid") && chat.files.containsKey(given.get("iconrid").getAsString())) {
                p.add("iconrid", given.get("iconrid"));
                u.icon = "/rest/apis/user/icon/user/" + u.id + "?t=" + now;
            } else if (given.has("icon") && given.get("icon").getAsString().isEmpty()) {
                p.remove("iconrid");
                u.icon = null;
            }
        }
        JsonObject res = StubServer.ok(new JsonPrimitive("ok"));
        res.addProperty("time", now);
        return res;
    }

    /** The user's icon, the file uploaded under its iconrid. */
    private JsonElement icon(StubServer.Request req) throws IOException {
        JsonObject p = profiles.get(last(req));
        Object[] file = p == null || !p.has("iconrid") ? null : chat.files.get(p.get("iconrid").getAsString());
        if (file == null) {
            return StubServer.error(404, "No icon");
        }
        byte[] data = (byte[]) file[1];
        req.exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        req.exchange.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
        try (OutputStream os = req.exchange.getResponseBody()) {
            os.write(data);
        }
        return null;
    }
}
