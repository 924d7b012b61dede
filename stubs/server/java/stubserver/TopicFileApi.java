package stubserver;

import com.google.gson.JsonElement;

/**
 * Part of the server replacement (a stand-in, not the real service): a topic's uploaded file as the
 * app downloads it (DataUtil.getDownloadUrl), "GET /rest/apis/chat/{teId}/topic/{id}/upload/{rid}",
 * for the chat's members.
 */
public class TopicFileApi {

    public TopicFileApi(StubServer server) {
        server.route("GET /rest/apis/chat/*/topic/*/upload/*", req -> {
            if (ChatApi.need(req) != null) {
                return ChatApi.need(req);
            }
            if (server.chat.member(req, ChatApi.segments(req).get(0)) == null) {
                return StubServer.error(20404, "No such session");
            }
            return server.chat.download(req);
        });
    }
}
