package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lornevo.ProgramStart;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the contacts and group routes (GroupApi) that the app's screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class GroupApiTest {

    private static String as(String account) throws Exception {
        String sid = "test-" + UUID.randomUUID();
        ProgramStart.server().sessions().put(sid, ProgramStart.server().user(account));
        return sid;
    }

    private static JsonObject call(String sid, String method, String path, String contentType, String body) throws Exception {
        HttpRequest.Builder r = HttpRequest.newBuilder(URI.create("https://" + ProgramStart.server().host() + path)).header("aclsid", sid)
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (contentType != null) {
            r.header("Content-Type", contentType);
        }
        return JsonParser.parseString(HttpClient.newHttpClient().send(r.build(), HttpResponse.BodyHandlers.ofString()).body()).getAsJsonObject();
    }

    /** A multipart body of one JSON part, as the app's HttpConnUtil sends it (a charset after the boundary). */
    private static JsonObject multipart(String sid, String method, String path, String part, String json) throws Exception {
        String body = "--b1\r\nContent-Disposition: form-data; name=\"" + part + "\"\r\nContent-Type: json/application\r\n\r\n" + json + "\r\n--b1--\r\n";
        return call(sid, method, path, "multipart/form-data; boundary=b1; charset=US-ASCII", body);
    }

    private static List<String> accounts(JsonElement users) {
        List<String> names = new ArrayList<>();
        users.getAsJsonArray().forEach(u -> names.add(u.getAsJsonObject().get("account").getAsString()));
        return names;
    }

    @Test
    public void theContactsTreeEndsAndHonoursTheKey() throws Exception {
        String alice = as("alice");
        assertEquals(0, call(alice, "GET", "/rest/apis/usergroup/ug-1/subgroups?o=0&l=20", null, null).getAsJsonArray("userGroups").size());
        assertEquals(List.of("carol"), accounts(call(alice, "GET", "/rest/apis/usergroup/ug-1/subusers?o=0&l=20&q=car", null, null).get("users")));
        assertEquals(List.of("bob", "carol"), accounts(call(alice, "GET", "/rest/apis/usergroup/ug-1/subusers?o=0&l=20", null, null).get("users")));
        assertEquals(20404, call(alice, "GET", "/rest/apis/usergroup/ug-9/subusers", null, null).get("code").getAsInt());
        JsonObject found = call(alice, "GET", "/rest/apis/search/count?q=nobody-such&qm=content", null, null);
        assertEquals(0, found.get("userTotal").getAsInt() + found.get("topicTotal").getAsInt() + found.get("userGroupTotal").getAsInt());
    }

    @Test
    public void onlyAdminsChangeMembersAndTheLastAdminHandsOverBeforeLeaving() throws Exception {
        String alice = as("alice");
        String bob = as("bob");
        String u2 = ProgramStart.server().user("bob").id;
        String u3 = ProgramStart.server().user("carol").id;
        JsonObject made = multipart(alice, "POST", "/rest/apis/chat/new", "chat",
                "{\"type\":\"adminchat\",\"title\":\"Rules\",\"uids\":[\"" + u2 + "\",\"" + u3 + "\"]}");
        String id = made.getAsJsonObject("te").get("id").getAsString();
        assertTrue(made.get("admin").getAsBoolean());

        // bob is no admin: he can neither remove carol nor make himself one
        assertEquals(1248, call(bob, "DELETE", "/rest/apis/chat/" + id + "/participant/user/" + u3, null, null).get("code").getAsInt());
        assertEquals(1248, call(bob, "PUT", "/rest/apis/chat/" + id, "application/json", "{\"auids\":[\"" + u2 + "\"]}").get("code").getAsInt());
        assertEquals(0, call(bob, "GET", "/rest/apis/chat/" + id, null, null).getAsJsonObject("te").getAsJsonObject("perm").get("adm").getAsInt());

        // alice, the one admin, must hand the group over to leave it
        assertTrue(call(alice, "GET", "/rest/apis/chat/" + id + "/lastadmin", null, null).get("lastAdmin").getAsBoolean());
        assertEquals(20405, call(alice, "DELETE", "/rest/apis/chat/" + id, null, null).get("code").getAsInt());
        assertEquals(1, call(alice, "DELETE", "/rest/apis/chat/" + id + "?t=" + u2, null, null).get("code").getAsInt());
        JsonObject te = call(bob, "GET", "/rest/apis/chat/" + id, null, null).getAsJsonObject("te");
        assertEquals(List.of("bob", "carol"), accounts(te.get("participants")));
        assertEquals(List.of("bob"), accounts(te.get("adminUserIds")));
        assertFalse(call(alice, "GET", "/rest/apis/chat/" + id, null, null).has("te"));

        // a single chat is the one the two already share
        JsonObject single = multipart(bob, "POST", "/rest/apis/chat/new", "chat", "{\"type\":\"singlechat\",\"uids\":[\"" + u3 + "\"]}");
        assertEquals("p2p-" + u2 + "-" + u3, single.getAsJsonObject("te").get("id").getAsString());
    }
}
