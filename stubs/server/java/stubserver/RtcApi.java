package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the server replacement (a stand-in, not the real service): the WebRTC small video calls
 * of a chat (chat/{teId}/rtc/...). start makes a call of the chat, posts its call topic from the
 * caller and invites the other members (event 201 with their config); join gives a member the
 * config of the chat's running call, or starts one when none runs; answered (event 204 to the
 * members, the answering user's other devices too), reject (event 202 to the caller) and cancel
 * (event 203 to the others) end the ringing; a refused, cancelled or ended call can't be answered.
 */
class RtcApi {
    /** How long a call rings (ms), the config's "expire"; an unanswered call is over after it. */
    private static final long EXPIRE = 60000;
    /** The topic types of the call types (DataUtil.getVoipTypeByMsgType), and their texts. */
    private static final String[] TYPES = {"videochat", "audiocall", "voicecall", "pttcall", "pttcall"};
    static final String[] TEXTS = {"Video call", "Audio call", "Voice call", "Push-to-talk call", "Push-to-talk call"};

    /** One call: its chat, caller, call type, start time and state (calling, answered, refused, cancelled, ended). */
    static class Call {
        String id;
        String teid;
        String caller;
        int type;
        long start;
        String state = "calling";
        String answeredBy;
        String refusedBy;

        boolean live() {
            return state.equals("answered") || state.equals("calling") && System.currentTimeMillis() - start < EXPIRE;
        }
    }

    private final ChatApi chat;
    final Map<String, Call> calls = new ConcurrentHashMap<>();
    /** teId -> the id of its latest call */
    private final Map<String, String> latest = new ConcurrentHashMap<>();

    RtcApi(StubServer server) {
        this.chat = server.chat;
        server.route("POST /rest/apis/chat/*/rtc/start", req -> start(req, false));
        server.route("POST /rest/apis/chat/*/rtc/join", req -> start(req, true));
        server.route("PUT /rest/apis/chat/*/rtc/*/answered", this::answered);
        server.route("DELETE /rest/apis/chat/*/rtc/*/user/*/reject", this::reject);
        server.route("DELETE /rest/apis/chat/*/rtc/*/cancel", this::cancel);
        server.route("GET /rest/apis/chat/*/rtc/*/state", req -> ChatApi.need(req) != null ? ChatApi.need(req) : StubServer.ok(null));
    }

    /** A start (t = the call type), or a join of the chat's running call: the member's config, as data and as "config". */
    private synchronized JsonElement start(StubServer.Request req, boolean join) {
        if (ChatApi.need(req) != null) {
            return ChatApi.need(req);
        }
        ChatApi.Session s = chat.member(req, ChatApi.segments(req).get(0));
        if (s == null) {
            return StubServer.error(20404, "No such session");
        }
        Call call = latest.containsKey(s.id) ? calls.get(latest.get(s.id)) : null;
        if (!join || call == null || !call.live()) {
            int type = join ? (call == null ? 0 : call.type) : Integer.parseInt(req.query.getOrDefault("t", "0"));
            call = new Call();
            call.id = "rtc-" + UUID.randomUUID();
            call.teid = s.id;
            call.caller = req.user.id;
            call.type = type >= 0 && type < TYPES.length ? type : 0;
            call.start = System.currentTimeMillis();
            calls.put(call.id, call);
            latest.put(s.id, call.id);
            JsonObject topic = new JsonObject();
            topic.addProperty("cid", UUID.randomUUID().toString());
            topic.addProperty("teid", s.id);
            topic.addProperty("type", TYPES[call.type]);
            topic.addProperty("content", TEXTS[call.type]);
            chat.send(req.user, topic);
            for (String m : s.members) {
                if (!m.equals(req.user.id)) {
                    JsonObject invite = ChatApi.event(201);
                    invite.addProperty("teid", s.id);
                    invite.add("user", StubServer.userJson(req.user));
                    invite.add("config", config(call, s, m));
                    chat.pushLive(List.of(m), req.user.id, invite);
                }
            }
        }
        JsonObject config = config(call, s, req.user.id);
        JsonObject res = StubServer.ok(config);
        res.add("config", config);
        return res;
    }

    /** The keys WebRTCConfig.fromJsonObject reads, for one member. */
    private JsonObject config(Call call, ChatApi.Session s, String member) {
        StubServer.User caller = chat.byId(call.caller);
        JsonObject c = new JsonObject();
        c.addProperty("SessionID", call.id);
        c.addProperty("teid", s.id);
        c.add("Title", chat.te(s, member).get("title"));
        c.addProperty("SenderID", caller.id);
        c.addProperty("SenderDisplayName", caller.name);
        c.addProperty("CallType", call.type);
        c.addProperty("VideoCall", s.members.size() == 2 ? 1 : 0);
        c.addProperty("RtcType", s.members.size() == 2 ? 0 : 1);
        c.addProperty("expire", Math.max(0, EXPIRE - (System.currentTimeMillis() - call.start)));
        c.addProperty("maxParticipants", s.members.size());
        c.addProperty("maxViews", s.members.size());
        return c;
    }

    /** The call of the path's {teId}/rtc/{id} that the user is a member of, or null. */
    private Call call(StubServer.Request req) {
        List<String> seg = ChatApi.segments(req);
        Call call = calls.get(seg.get(2));
        return call != null && call.teid.equals(seg.get(0)) && chat.member(req, seg.get(0)) != null ? call : null;
    }

    /** An error answer when the call is unknown or no longer rings for this user; null when it may go on. */
    private static JsonObject ringing(StubServer.Request req, Call call) {
        if (ChatApi.need(req) != null) {
            return ChatApi.need(req);
        }
        if (call == null) {
            return StubServer.error(20404, "No such call");
        }
        return call.state.equals("calling") && call.live() ? null : StubServer.error(20410, "The call has ended");
    }

    private static JsonObject event(int type, Call call) {
        JsonObject ev = ChatApi.event(type);
        ev.addProperty("teid", call.teid);
        ev.addProperty("csid", call.id);
        ev.addProperty("terminal", 2);
        return ev;
    }

    /** t=1 answers (the call goes on), any other t refuses it: event 204 to every member's devices. */
    private synchronized JsonElement answered(StubServer.Request req) {
        Call call = call(req);
        JsonObject no = ringing(req, call);
        if (no != null || call.caller.equals(req.user.id)) {
            return no != null ? no : StubServer.error(20403, "The caller can't answer");
        }
        int t = Integer.parseInt(req.query.getOrDefault("t", "0"));
        call.state = t == 1 ? "answered" : "refused";
        call.answeredBy = t == 1 ? req.user.id : null;
        call.refusedBy = t == 1 ? null : req.user.id;
        JsonObject ev = event(204, call);
        ev.addProperty("atype", t);
        ev.addProperty("eventUid", req.user.id);
        chat.pushTo(chat.chats.get(call.teid).members, "", ev);
        return StubServer.ok(null);
    }

    /** A member refuses the call of the path's caller (r = the reason): event 202 to the caller. */
    private synchronized JsonElement reject(StubServer.Request req) {
        Call call = call(req);
        JsonObject no = ringing(req, call);
        if (no != null || !call.caller.equals(ChatApi.segments(req).get(4)) || call.caller.equals(req.user.id)) {
            return no != null ? no : StubServer.error(20404, "No such call");
        }
        call.state = "refused";
        call.refusedBy = req.user.id;
        JsonObject ev = event(202, call);
        ev.add("user", StubServer.userJson(req.user));
        ev.addProperty("reject", req.query.getOrDefault("r", "0"));
        chat.pushTo(List.of(call.caller), req.user.id, ev);
        return StubServer.ok(null);
    }

    /** The caller's cancel before an answer, or a hang-up of an answered call (t): event 203 to the others. */
    private synchronized JsonElement cancel(StubServer.Request req) {
        Call call = call(req);
        if (ChatApi.need(req) != null || call == null || !call.live()) {
            return ChatApi.need(req) != null ? ChatApi.need(req) : call == null ? StubServer.error(20404, "No such call")
                    : StubServer.error(20410, "The call has ended");
        }
        call.state = call.state.equals("calling") ? "cancelled" : "ended";
        chat.pushTo(chat.chats.get(call.teid).members, req.user.id, event(203, call));
        return StubServer.ok(null);
    }
}
