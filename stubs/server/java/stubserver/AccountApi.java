package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Part of the server replacement (a stand-in, not the real service): what the app asks its account and web portal servers at every start (their settings host_account and
 * host_ac_web): the update check GET /rest/open/terminal/{terminal}/version?v=code, answered with the fields
 * that SessionModuleImpl.checkNewVersion reads (AcuVersion) beside the envelope's code, and the country check
 * GET /rest/acweb/geo/in/cn (PushUtil, Result&lt;CountyInfo&gt;). The versions come from the system properties
 * stubserver.version.min (the lowest version code that may run; below it the app forces the update) and
 * stubserver.version.latest (the newest one), both 0 when unset, read at each request.
 */
public class AccountApi {
    private final StubServer server;

    public AccountApi(StubServer server) {
        this.server = server;
        server.route("GET /rest/open/terminal/*/version", this::version);
        server.route("GET /rest/acweb/geo/in/cn", req -> geo());
    }

    private JsonElement version(StubServer.Request req) {
        int min = Integer.getInteger("stubserver.version.min", 0);
        int latest = Math.max(min, Integer.getInteger("stubserver.version.latest", 0));
        int current;
        try {
            current = Integer.parseInt(req.query.getOrDefault("v", "0"));
        } catch (NumberFormatException e) {
            return StubServer.error(400, "Bad version " + req.query.get("v"));
        }
        JsonObject answer = StubServer.ok(null);
        answer.addProperty("minVersion", min);
        answer.addProperty("latestVersion", String.valueOf(latest));
        if (current < latest) { // no download address: the app says it is up to date
            String terminal = req.path.split("/")[4];
            answer.addProperty("download", "https://" + server.host() + "/rest/open/terminal/" + terminal + "/download");
            answer.addProperty("releaseNotes", "Version " + latest);
        }
        return answer;
    }

    /** The country of the caller: this server runs on the loopback, in no country. */
    private static JsonElement geo() {
        JsonObject info = new JsonObject();
        info.addProperty("isCN", false);
        return StubServer.ok(info);
    }
}
