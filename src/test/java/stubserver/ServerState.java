package stubserver;

import com.google.gson.JsonObject;

import java.util.List;

/** What the server replacement keeps, for the tests of other packages to read. */
public class ServerState {

    public static List<JsonObject> notes(StubServer s) {
        return s.chat.notes;
    }

    public static List<JsonObject> comments(StubServer s) {
        return s.chat.comments;
    }

    public static java.util.Map<String, Object[]> files(StubServer s) {
        return s.chat.files;
    }

    public static List<JsonObject> feedback(StubServer s) {
        return s.chat.feedback;
    }

    public static List<JsonObject> topics(StubServer s, String teId) {
        return s.chat.chats.get(teId).topics;
    }
}
