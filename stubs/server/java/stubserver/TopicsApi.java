package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Part of the server replacement (a stand-in, not the real service): the topic fetches beside the
 * chat window. The prefetch of a chat's new topics that MessageFetchWorker asks for after a push,
 * "GET /rest/sys/{teId}/topics?o=&l=&u=": the chat as an added-session event carries it ("te", with
 * its latest and read sequences and latest message) and the l topics after seq o ("topics"), for
 * the logged-in user or user u. A chat's media topics (chat/{teId}/topics with t, the media gallery):
 * see media().
 */
public class TopicsApi {

    private final StubServer server;

    public TopicsApi(StubServer server) {
        this.server = server;
        server.route("GET /rest/sys/*/topics", this::topics);
    }

    private JsonElement topics(StubServer.Request req) {
        ChatApi chat = server.chat;
        StubServer.User user = req.user != null ? req.user : chat.byId(req.query.getOrDefault("u", ""));
        String teId = req.path.split("/")[3];
        synchronized (chat) {
            ChatApi.Session s = chat.chats.get(teId);
            if (user == null || s == null || !s.members.contains(user.id)) {
                return StubServer.error(20404, "No such session");
            }
            JsonObject te = chat.latest(chat.te(s, user.id), s, user.id);
            long from = Long.parseLong(req.query.getOrDefault("o", "0"));
            long limit = Long.parseLong(req.query.getOrDefault("l", "20"));
            JsonArray topics = new JsonArray();
            for (long q = Math.max(from, 0) + 1; q <= s.topics.size() && topics.size() < limit; q++) {
                topics.add(s.topics.get((int) q - 1));
            }
            JsonObject res = StubServer.ok(null);
            res.add("te", te);
            res.add("topics", topics);
            return res;
        }
    }

    /**
     * The topics of type t ("image", "video") as data and topics: [..] for the media gallery: w "i"
     * (initial) and "b" (back) the l up to seq o (the latest when o is missing; the gallery starts
     * from the shown topic and leaves out what it holds), "f" (forward) the l after o.
     */
    static JsonObject media(ChatApi.Session s, StubServer.Request req) {
        String type = req.query.get("t");
        String way = req.query.getOrDefault("w", "i");
        int limit = Integer.parseInt(req.query.getOrDefault("l", "20"));
        long o = req.query.containsKey("o") ? Long.parseLong(req.query.get("o")) : Long.MAX_VALUE;
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonObject t : s.topics) {
            long seq = t.get("seq").getAsLong();
            if (type.equals(t.get("contentType").getAsString()) && (way.equals("f") ? seq > o : seq <= o)) {
                found.add(t);
            }
        }
        JsonArray out = new JsonArray();
        int from = way.equals("f") ? 0 : Math.max(0, found.size() - limit);
        found.subList(from, Math.min(found.size(), from + limit)).forEach(out::add);
        JsonObject res = StubServer.ok(out);
        res.add("topics", out);
        return res;
    }
}
