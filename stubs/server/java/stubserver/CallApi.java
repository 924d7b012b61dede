package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the server replacement (a stand-in, not the real service): the call routes beside
 * ChatApi.call. The WebRTC conference's invitations of more members (p2p/adduser, event 111 to
 * them), their agree, the answer to an incoming conference alert (tc/{id}/answered: a refusal
 * ends the call and tells the caller), and the VoIP calls of the conference7 engine: start
 * (a room on Conf7Api, its config to the caller and event 91 to the others), join, reject
 * (event 92), answered (event 94 to the user's other devices) and cancel (event 93).
 */
class CallApi {
    /** The call rows' topic types of the call types (DataUtil.getVoipTypeByMsgType); their texts are RtcApi's. */
    private static final String[] TYPES = {"videocall", "audiocall", "voicecall", "pttcall", "pttcall"};
    private final StubServer server;
    private final ChatApi chat;
    /** VoIP session id -> {teid, caller id, call type} */
    private final Map<String, String[]> voips = new ConcurrentHashMap<>();

    CallApi(StubServer server) {
        this.server = server;
        this.chat = server.chat;
        server.route("POST /rest/apis/chat/p2p/adduser", this::addUser);
        server.route("POST /rest/apis/chat/*/p2p/agree", req -> enter(req, req.json()));
        server.route("PUT /rest/apis/chat/*/tc/*/answered", this::answered);
        server.route("POST /rest/apis/chat/*/conference/start", req -> voip(req, null));
        server.route("POST /rest/apis/chat/*/conference/join", req -> voip(req, req.query.getOrDefault("s", "")));
        server.route("DELETE /rest/apis/chat/*/conference/*/user/*/reject", req -> endVoip(req, 92));
        server.route("PUT /rest/apis/chat/*/conference/*/answered", req -> endVoip(req, 94));
        server.route("DELETE /rest/apis/chat/*/conference/*/cancel", req -> endVoip(req, 93));
    }

    private JsonElement enter(StubServer.Request req, JsonObject body) {
        return ChatApi.need(req) != null ? ChatApi.need(req) : chat.call(req.user, "enter", body);
    }

    /** The new members join the conference's user map and get its invitation (event 111). */
    private JsonElement addUser(StubServer.Request req) {
        if (ChatApi.need(req) != null) {
            return ChatApi.need(req);
        }
        JsonObject body = req.json();
        String id = body.has("conferenceId") ? body.get("conferenceId").getAsString() : "";
        List<String> members = chat.calls.get(id);
        if (members == null || !members.contains(req.user.id)) {
            return StubServer.error(20404, "No such conference");
        }
        JsonObject conf = chat.conferences.get(id);
        List<String> added = new ArrayList<>();
        if (body.has("pIds")) {
            body.getAsJsonArray("pIds").forEach(p -> {
                if (chat.byId(p.getAsString()) != null && !members.contains(p.getAsString())) {
                    added.add(p.getAsString());
                }
            });
        }
        members.addAll(added);
        added.forEach(m -> conf.getAsJsonObject("userMap").add(m, StubServer.userJson(chat.byId(m))));
        JsonObject invite = ChatApi.event(111);
        invite.addProperty("inviteTime", System.currentTimeMillis());
        invite.add("conference", conf);
        chat.pushLive(added, req.user.id, invite);
        return StubServer.ok(null);
    }

    /** t=1 enters the conference {id}; a refusal (3), timeout (2) or busy (4) ends it for the caller. */
    private JsonElement answered(StubServer.Request req) {
        String[] seg = req.path.split("/");
        JsonObject body = new JsonObject();
        body.addProperty("conferenceId", seg[seg.length - 2]);
        if ("1".equals(req.query.get("t"))) {
            return enter(req, body);
        }
        return ChatApi.need(req) != null ? ChatApi.need(req) : chat.call(req.user, "cancel", body);
    }

    /**
     * A VoIP call of the session: start makes a conference7 room, invites the other members
     * (event 91 with their config) and leaves a call row in the chat; join (s = the caller's id,
     * as a call row names its sender) gives a member the config of that caller's running call.
     */
    private JsonElement voip(StubServer.Request req, String caller) {
        if (ChatApi.need(req) != null) {
            return ChatApi.need(req);
        }
        ChatApi.Session s = chat.member(req, ChatApi.segments(req).get(0));
        String sid = caller == null ? null : voips.entrySet().stream()
                .filter(v -> s != null && v.getValue()[0].equals(s.id) && v.getValue()[1].equals(caller))
                .map(Map.Entry::getKey).findFirst().orElse(null);
        String[] call = sid == null ? null : voips.get(sid);
        if (s == null || caller != null && call == null) {
            return StubServer.error(20404, s == null ? "No such session" : "No such call");
        }
        if (sid == null) {
            sid = "voip-" + UUID.randomUUID();
            call = new String[] {s.id, req.user.id, req.query.getOrDefault("t", "0")};
            voips.put(sid, call);
            Conf7Api.Room room = new Conf7Api.Room();
            room.moduleName = sid;
            room.title = chat.te(s, req.user.id).get("title").getAsString();
            room.maxUser = String.valueOf(s.members.size());
            room.maxSpeaker = room.maxUser;
            room.confMode = "0";
            room.startMode = "0";
            room.confQuality = "3";
            room.freeRecording = "0";
            room.autoAccept = "1";
            room.authMode = "0";
            room.host = req.user;
            room.created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            room.started = true;
            server.conf7.rooms.put(sid, room);
            JsonObject row = new JsonObject();
            row.addProperty("teid", s.id);
            row.addProperty("type", TYPES[Integer.parseInt(call[2]) % TYPES.length]);
            row.addProperty("content", RtcApi.TEXTS[Integer.parseInt(call[2]) % TYPES.length]);
            chat.send(req.user, row);
            for (String m : s.members) {
                if (!m.equals(req.user.id)) {
                    JsonObject invite = ChatApi.event(91);
                    invite.addProperty("teid", s.id);
                    invite.add("user", StubServer.userJson(req.user));
                    invite.add("config", config(sid, call, s, chat.byId(m)));
                    chat.pushLive(List.of(m), req.user.id, invite);
                }
            }
        }
        JsonObject res = StubServer.ok(null);
        res.add("config", config(sid, call, s, req.user));
        return res;
    }

    /** The config keys that VoipConfig and JoinListActivity.StartConferenceEx read, for one member. */
    private JsonObject config(String sid, String[] call, ChatApi.Session s, StubServer.User user) {
        StubServer.User caller = chat.byId(call[1]);
        Conf7Api.Room room = server.conf7.rooms.get(sid);
        JsonObject c = new JsonObject();
        c.addProperty("SessionID", sid);
        c.addProperty("HostID", caller.id);
        c.addProperty("HostCompany", "");
        c.addProperty("ClientID", user.id);
        c.addProperty("ClientName", user.account);
        c.addProperty("ClientDisplayName", user.name);
        c.addProperty("ClientCompany", "");
        c.addProperty("Title", room.title);
        c.addProperty("VideoCall", s.members.size() == 2 ? 1 : 0);
        c.addProperty("CallType", Integer.parseInt(call[2]));
        c.addProperty("teid", s.id);
        c.addProperty("SenderID", caller.id);
        c.addProperty("SenderDisplayName", caller.name);
        c.addProperty("ConfMode", room.confMode);
        c.addProperty("VideoQuality", room.confQuality);
        c.addProperty("MaxUser", room.maxUser);
        c.addProperty("MaxSpeaker", room.maxSpeaker);
        c.addProperty("QualityPower", "0");
        c.addProperty("StartMode", room.startMode);
        c.addProperty("AutoAccept", room.autoAccept);
        c.addProperty("Moderator", user == caller ? "1" : "0");
        c.addProperty("Port", server.conf7.host().split(":")[1]);
        c.addProperty("Server", server.conf7.host());
        c.addProperty("VideoChat", "0"); // the conference view (MainActivity), where a refusal of a call of two is told
        return c;
    }

    /**
     * A member's reject (92) or answer (94, to the member's other devices), or the caller's
     * cancel (93): pushed with the call's session id (csid); a reject or cancel of a call of two
     * ends it.
     */
    private JsonElement endVoip(StubServer.Request req, int type) {
        if (ChatApi.need(req) != null) {
            return ChatApi.need(req);
        }
        List<String> seg = ChatApi.segments(req);
        ChatApi.Session s = chat.member(req, seg.get(0));
        String[] call = voips.get(seg.get(2));
        if (s == null || call == null || !call[0].equals(s.id)) {
            return StubServer.error(20404, "No such call");
        }
        JsonObject ev = ChatApi.event(type);
        ev.addProperty("teid", s.id);
        ev.addProperty("csid", seg.get(2));
        ev.addProperty("terminal", 2);
        ev.add("user", StubServer.userJson(req.user));
        if (type == 92) {
            ev.addProperty("reject", req.query.getOrDefault("r", "0"));
        }
        if (type != 94 && s.members.size() == 2) {
            voips.remove(seg.get(2));
            server.conf7.rooms.remove(seg.get(2));
        }
        chat.pushTo(type == 94 ? List.of(req.user.id) : s.members, type == 94 ? "" : req.user.id, ev);
        return StubServer.ok(null);
    }
}
