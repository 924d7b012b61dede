package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Part of the server replacement (a stand-in, not the real service): the chat screen's recall as SessionModuleImpl.recallTopic sends it: DELETE
 * /rest/apis/chat/topic/{id} (no session in the path). The user's own topic is marked recalled,
 * answered under "topic" and pushed to the other members as an update-topic event (13).
 */
class SessionTopicApi {

    private final StubServer server;

    SessionTopicApi(StubServer server) {
        this.server = server;
        server.route("DELETE /rest/apis/chat/topic/*", this::recall);
    }

    private JsonElement recall(StubServer.Request req) {
        ChatApi chat = server.chat;
        if (ChatApi.need(req) != null) {
            return ChatApi.need(req);
        }
        String id = req.path.substring(req.path.lastIndexOf('/') + 1);
        synchronized (chat) {
            for (ChatApi.Session s : chat.chats.values()) {
                if (!s.members.contains(req.user.id)) {
                    continue;
                }
                for (JsonObject t : s.topics) {
                    if (t.get("id").getAsString().equals(id)) {
                        if (!t.getAsJsonObject("user").get("id").getAsString().equals(req.user.id)) {
                            return StubServer.error(20403, "Only the sender can recall a topic");
                        }
                        t.addProperty("recalled", true);
                        JsonObject ev = ChatApi.event(13);
                        ev.add("t", t);
                        chat.relay(s, req.user.id, ev);
                        JsonObject res = StubServer.ok(t);
                        res.add("topic", t);
                        return res;
                    }
                }
            }
        }
        return StubServer.error(20404, "No such topic");
    }
}
