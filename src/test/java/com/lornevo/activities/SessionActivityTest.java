package com.lornevo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lornevo.ProgramStart;
import com.lornevo.data.ImageData;
import com.lornevo.data.StickerSortInfo;
import com.lornevo.data.msgs.TextTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.http.NetClient;
import com.lornevo.http.RxHelper;
import com.lornevo.http.login.LoginRequestBody;
import com.lornevo.http.login.LoginResponce;
import com.lornevo.http.login.LoginService;
import com.lornevo.runtime.Runtime;
import com.lornevo.storage.dao.DAOFactory;
import com.lornevo.storage.dao.DAOObject;
import com.lornevo.storage.dao.TopicDAO;
import com.lornevo.storage.dao.TopicDAOObject;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.TopicSendUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * A chat through the whole program: alice opens "Bob Chen" from the main
 * screen and chats; bob is a client of the push channel of his own login, as his app is.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionActivityTest {

    private static final String BOB_CHAT = "p2p-u1-u2";
    private WebSocket bobSocket;
    private final List<JsonObject> bobSees = new CopyOnWriteArrayList<>();

    @After
    public void closeBob() {
        if (bobSocket != null) {
            bobSocket.abort();
        }
        ProgramStart.end(); // no push channel of this test stays open for the next
    }

    @Test
    public void aliceChatsWithBob() throws Exception {
        String mark = UUID.randomUUID().toString().substring(0, 8);
        LoginResponce bob = bobOnline();
        bobSays(bob, BOB_CHAT, "history " + mark);

        Activity main = ProgramStart.launch();
        ProgramStart.login(main, "alice", "alice123");
        main = ProgramStart.follow(main, 5000);
        assertEquals("1", unread(main, "Bob Chen"));
        click(main, "Bob Chen");
        SessionActivity chat = (SessionActivity) ProgramStart.follow(main, 3000);
        assertTrue(rows(chat).contains("history " + mark));
        assertEquals("", unread(main, "Bob Chen")); // the opened chat is read

        send(chat, "first " + mark);
        send(chat, "second " + mark);
        send(chat, "   ");
        pictureFromPicker(chat);
        stickerFromPanel(chat);
        ProgramStart.follow(chat, 3000);

        menu(chat, "first " + mark, "Reply");
        send(chat, "reply " + mark);
        waitFor(() -> bobSees.size() >= 5); // the reply is out before the recall
        menu(chat, "second " + mark, "Recall");
        ProgramStart.follow(chat, 2000);
        assertTrue(rows(chat), rows(chat).contains("You recalled a message | "));

        JsonArray server = serverTopics(bob.getAclsid(), BOB_CHAT);
        List<String> seen = new ArrayList<>();
        long firstSeq = 0;
        for (JsonElement e : server) {
            JsonObject t = e.getAsJsonObject();
            String content = t.get("content").toString();
            if (content.contains(mark) || seen.size() > 0) {
                seen.add(t.get("contentType").getAsString() + ":" + content
                        + (t.has("rmsg") ? " rmsg " + t.get("rmsg").getAsString() : "")
                        + (t.has("recalled") && t.get("recalled").getAsBoolean() ? " recalled" : ""));
            }
            if (content.contains("first " + mark)) {
                firstSeq = t.get("seq").getAsLong();
            }
        }
        // in order, each typed by its content; the empty send sent nothing
        assertEquals(seen.toString(), 6, seen.size());
        assertTrue(seen.get(0), seen.get(0).startsWith("text:") && seen.get(0).contains("history"));
        assertTrue(seen.get(1), seen.get(1).startsWith("text:") && seen.get(1).contains("first"));
        assertTrue(seen.get(2), seen.get(2).startsWith("text:") && seen.get(2).contains("second") && seen.get(2).endsWith("recalled"));
        assertTrue(seen.get(3), seen.get(3).startsWith("image:") && seen.get(3).contains("\"rid\""));
        assertTrue(seen.get(4), seen.get(4).startsWith("sticker:") && seen.get(4).contains("suit-" + mark));
        assertTrue(seen.get(5), seen.get(5).startsWith("text:") && seen.get(5).endsWith("rmsg " + firstSeq));

        // bob saw each as it came, and the recall
        waitFor(() -> bobSees.size() >= 6);
        List<String> pushed = new ArrayList<>();
        for (JsonObject ev : bobSees) {
            pushed.add(ev.get("eventType").getAsInt() + ":" + ev.getAsJsonObject("t").get("contentType").getAsString());
        }
        assertEquals("[11:text, 11:text, 11:image, 11:sticker, 11:text, 13:text]", pushed.toString());
        assertTrue(bobSees.get(5).getAsJsonObject("t").get("recalled").getAsBoolean());

        // bob reads the chat: alice sees his read mark on her topics
        assertTrue(rows(chat), !rows(chat).contains("Read | "));
        rest("PUT", "/rest/apis/chat/" + BOB_CHAT + "/read?r=" + (firstSeq + 4), bob.getAclsid());
        ProgramStart.follow(chat, 3000);
        assertTrue(rows(chat), rows(chat).contains("Read | "));

        // forward the reply to Carol Wang and Everyone: each chat gets it, bob's chat keeps what it had
        int bobChatSize = serverTopics(bob.getAclsid(), BOB_CHAT).size();
        Activity toTwo = menu(chat, "reply " + mark, "Forward");
        pick(toTwo, "Carol Wang");
        pick(toTwo, "Everyone");
        ProgramStart.follow(toTwo, 500);
        UiSteps.shown(toTwo, "Selected(2/10)");
        ProgramStart.find(toTwo, "forwardnew_doneTv").performClick();
        chat = (SessionActivity) ProgramStart.follow(toTwo, 3000);
        for (String to : new String[]{"p2p-u1-u3", "group-1"}) {
            JsonArray got = serverTopics(Runtime.getInstance().getSid(), to);
            assertTrue(to + got, got.size() > 0 && got.get(got.size() - 1).getAsJsonObject().get("content").getAsString().equals("reply " + mark));
        }
        assertEquals(bobChatSize, serverTopics(bob.getAclsid(), BOB_CHAT).size());
        // alice's rows of both show it as their latest; her database holds the server's copy alone; nothing stays sending
        Activity home = main;
        for (String[] to : new String[][]{{"Carol Wang", "p2p-u1-u3"}, {"Everyone", "group-1"}}) {
            UiSteps.waitFor(to[0] + "'s row: reply " + mark, () -> latest(home, to[0]).contains("reply " + mark));
            JsonArray got = serverTopics(Runtime.getInstance().getSid(), to[1]);
            JsonObject sent = got.get(got.size() - 1).getAsJsonObject();
            List<DAOObject> copies = DAOFactory.getInstance().getDAO(TopicDAO.class).queryBySQL(
                    "SELECT * FROM TOPIC_V_6 WHERE SID=? AND CONTENT LIKE ?", new String[]{to[1], "%reply " + mark + "%"}, null);
            assertEquals(to[1], 1, copies.size());
            Topic copy = ((TopicDAOObject) copies.get(0)).toTopic();
            assertEquals(sent.get("id").getAsString() + " " + sent.get("seq"), copy.getId() + " " + copy.getSequence());
        }
        assertEquals("[] []", Runtime.getInstance().getSendingTopic().values() + " " + Runtime.getInstance().getMultiSelectSendingTopic().values());

        // forward the first text to Carol Wang: her chat opens and sends it
        Activity forward = menu(chat, "first " + mark, "Forward");
        assertTrue(forward.getClass().getName(), forward instanceof TopicForwardNewActivity);
        // her name typed as written, capitals and all, finds her chat
        ((androidx.appcompat.widget.SearchView) ProgramStart.find(forward, "search_contact")).setQuery("Carol", false);
        ProgramStart.follow(forward, 500);
        pick(forward, "Carol Wang");
        ProgramStart.follow(forward, 500);
        ProgramStart.find(forward, "forwardnew_doneTv").performClick();
        Activity carolChat = ProgramStart.follow(forward, 3000);
        assertTrue(chat.isFinishing());
        assertTrue(rows((SessionActivity) carolChat), rows((SessionActivity) carolChat).contains("first " + mark));
        JsonArray carol = serverTopics(Runtime.getInstance().getSid(), "p2p-u1-u3");
        assertTrue(carol.toString(), carol.get(carol.size() - 1).getAsJsonObject().get("content").getAsString().equals("first " + mark));

        // @-mention bob in "Everyone": "@" opens the member list, the pick goes into the text and the topic
        click(main, "Everyone");
        SessionActivity everyone = (SessionActivity) ProgramStart.follow(main, 3000);
        EditText input = (EditText) ProgramStart.find(everyone, "session_input");
        input.setText("@"); // typed: the cursor after it
        input.setSelection(1);
        Activity members = ProgramStart.follow(everyone, 3000);
        assertTrue(members.getClass().getName(), members instanceof MemberAtActivity);
        click(members, "Bob Chen");
        ProgramStart.follow(members, 1000);
        assertEquals("@Bob Chen ", input.getText().toString());
        input.append("look " + mark);
        ProgramStart.find(everyone, "session_send").performClick();
        ProgramStart.follow(everyone, 2000);
        JsonArray group = serverTopics(Runtime.getInstance().getSid(), "group-1");
        JsonObject at = group.get(group.size() - 1).getAsJsonObject();
        assertEquals("@Bob Chen look " + mark, at.get("content").getAsString());
        assertEquals("[\"u2\"]", at.get("at").toString());
        UiSteps.waitFor(main, "@Bob Chen look " + mark); // her own text on the chat's row
        // a long press on bob's icon there mentions him at once: no member list opens besides
        bobSays(bob, "group-1", "lunch " + mark);
        UiSteps.waitFor(everyone, "lunch " + mark);
        View bobsRow = UiSteps.shown(everyone, "lunch " + mark);
        while (!(bobsRow.getParent() instanceof ListView)) {
            bobsRow = (View) bobsRow.getParent();
        }
        bobsRow.findViewById(com.lornevo.R.id.chat_user_icon).performLongClick();
        assertEquals(everyone, ProgramStart.follow(everyone, 1000));
        assertEquals("@Bob Chen ", input.getText().toString());
        input.setText("");

        // alice logs out on the Me tab, bob logs in: his chat with alice shows each topic in order
        main.findViewById(com.lornevo.R.id.acumain_buttom_myLl).performClick();
        ProgramStart.follow(main, 500);
        int asked = ShadowDialog.getShownDialogs().size();
        ProgramStart.find(main, "f_logout_layout").performClick();
        ProgramStart.follow(main, 500);
        UiSteps.question(asked).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Activity login = ProgramStart.follow(main, 3000);
        ProgramStart.login(login, "bob", "bob123");
        Activity bobsMain = ProgramStart.follow(login, 5000);
        waitFor(() -> Runtime.getInstance().getAllTopicEntity().containsKey(BOB_CHAT));
        ProgramStart.follow(bobsMain, 1000);
        View aliceRow = UiSteps.shown(bobsMain, "Alice Liu");
        while (!aliceRow.hasOnClickListeners()) {
            aliceRow = (View) aliceRow.getParent();
        }
        aliceRow.performClick();
        String bobRows = rows((SessionActivity) ProgramStart.follow(bobsMain, 3000));
        int history = bobRows.indexOf("history " + mark);
        int first = bobRows.indexOf("first " + mark);
        int reply = bobRows.indexOf("reply " + mark);
        assertTrue(bobRows, history >= 0 && history < first && first < reply && !bobRows.contains("second " + mark));
        assertTrue(bobRows, bobRows.contains("Alice Liu recalled a message"));
    }

    /** The unread count on the main screen's row of the chat, "" for none. */
    private static String unread(Activity main, String chat) {
        TextView count = row(main, chat).findViewById(com.lornevo.R.id.session_unread_tv);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    /** The latest text on the main screen's row of the chat. */
    private static String latest(Activity main, String chat) {
        return ((TextView) row(main, chat).findViewById(com.lornevo.R.id.session_lastmsgstr)).getText().toString();
    }

    /** The main screen's row of the chat. */
    private static View row(Activity main, String chat) {
        View row = findText(main.getWindow().getDecorView(), chat);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Picks the row of the screen's list that shows text, as a tap on it does. */
    private static void pick(Activity screen, String text) {
        ListView list = (ListView) findList(screen.getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (findText(row, text) != null) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError(text + " not in " + ProgramStart.describe(screen));
    }

    private static View findList(View v) {
        if (v instanceof ListView) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findList(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---- alice's hands

    private static void click(Activity screen, String text) {
        View v = findText(screen.getWindow().getDecorView(), text);
        assertNotNull(text + " not in " + ProgramStart.describe(screen), v);
        while (v != null && !v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static View findText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void send(SessionActivity chat, String text) throws Exception {
        ((EditText) ProgramStart.find(chat, "session_input")).setText(text);
        ProgramStart.find(chat, "session_send").performClick();
        ProgramStart.follow(chat, 1200);
    }

    /** What the picker hands the chat (ImagePickerActivity.sendBroadCast2Chat): type 98. */
    private static void pictureFromPicker(SessionActivity chat) throws Exception {
        File dir = chat.getCacheDir();
        ImageData data = new ImageData();
        data.setBigFilePath(file(dir, "big.jpg"));
        data.setSmallFilePath(file(dir, "small.jpg"));
        data.setBigWH(new int[]{64, 48});
        data.setSmallWH(new int[]{32, 24});
        ArrayList<ImageData> list = new ArrayList<>();
        list.add(data);
        Bundle bundle = new Bundle();
        bundle.putSerializable("multiImage", (Serializable) list);
        Intent intent = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
        intent.putExtra("type", 98);
        intent.putExtra("multiImageBundle", bundle);
        LocalBroadcastManager.getInstance(chat).sendBroadcast(intent);
        ProgramStart.follow(chat, 2000);
    }

    private static String file(File dir, String name) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        }
        return f.getPath();
    }

    /** A sticker tapped in the panel: EmojiLayout hands its handler message 146 with the sticker. */
    private static void stickerFromPanel(SessionActivity chat) throws Exception {
        View panel = ProgramStart.find(chat, "session_emoji_layout");
        Field f = panel.getClass().getDeclaredField("handler");
        f.setAccessible(true);
        Handler handler = (Handler) f.get(panel);
        StickerSortInfo info = new StickerSortInfo();
        String mark = rows(chat).replaceAll("(?s).*first (\\w+).*", "$1");
        info.setSuitId("suit-" + mark);
        info.setRid("smile");
        info.setTitle("smile.png"); // as the shop names a sticker: the suffix comes from the title
        info.setS(new Integer[]{120, 120});
        handler.obtainMessage(146, info).sendToTarget();
        ProgramStart.follow(chat, 1500);
    }

    /** Long-presses the row showing text and picks the menu entry. */
    private static Activity menu(SessionActivity chat, String text, String entry) throws Exception {
        ListView list = (ListView) ProgramStart.find(chat, "listView");
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            View hit = findText(row, text);
            if (hit != null) {
                while (hit != null && !hit.isLongClickable()) {
                    hit = hit.getParent() instanceof View ? (View) hit.getParent() : null;
                }
                assertNotNull("no long press on " + text, hit);
                // a topic offers its menu once the server has acknowledged it
                for (int wait = 0; wait < 10 && !hit.performLongClick(); wait++) {
                    ProgramStart.follow(chat, 500);
                    hit = findText(adapter.getView(i, null, list), text);
                    while (!hit.isLongClickable()) {
                        hit = (View) hit.getParent();
                    }
                }
                Dialog dialog = ShadowDialog.getLatestDialog();
                ListView items = dialog instanceof androidx.appcompat.app.AlertDialog
                        ? ((androidx.appcompat.app.AlertDialog) dialog).getListView()
                        : ((android.app.AlertDialog) dialog).getListView();
                for (int j = 0; j < items.getAdapter().getCount(); j++) {
                    View item = items.getAdapter().getView(j, null, items);
                    if (findText(item, entry) != null) {
                        items.performItemClick(item, j, j);
                        dialog.dismiss();
                        return ProgramStart.follow(chat, 1000);
                    }
                }
                throw new AssertionError("no " + entry + " in the menu of " + text);
            }
        }
        throw new AssertionError(text + " not shown: " + rows(chat));
    }

    /** The texts of every row of the chat, one row a line, as the rows draw. */
    static String rows(SessionActivity chat) {
        ListView list = (ListView) ProgramStart.find(chat, "listView");
        ListAdapter adapter = list.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            collect(adapter.getView(i, null, list), sb);
            sb.append('\n');
        }
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append(" | ");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    // ---- bob, and the server's state

    private LoginResponce bobOnline() throws Exception {
        ProgramStart.pointAtServer();
        LoginRequestBody body = new LoginRequestBody();
        body.setAccount("bob");
        body.setPwd(Base64.getEncoder().encodeToString("bob123".getBytes(StandardCharsets.UTF_8)));
        body.setClientId("lornevo");
        body.setTerminal("android");
        body.setDomain("");
        Runtime.getInstance().setAcldomain("");
        LoginResponce bob = NetClient.create(LoginService.class).login(body).compose(RxHelper.<LoginResponce>handleResult()).blockingFirst();
        bobSocket = HttpClient.newHttpClient().newWebSocketBuilder().header("Cookie", "aclsid=" + bob.getAclsid())
                .buildAsync(URI.create(bob.getWss().getHost()), new WebSocket.Listener() {
                    @Override
                    public CompletionStage<?> onText(WebSocket ws, CharSequence data, boolean last) {
                        JsonObject frame = JsonParser.parseString(data.toString()).getAsJsonObject();
                        if (frame.has("events")) {
                            for (JsonElement e : frame.getAsJsonArray("events")) {
                                JsonObject ev = e.getAsJsonObject();
                                if (ev.has("t") && ev.getAsJsonObject("t").get("teid").getAsString().startsWith("p2p-u1-u2")) {
                                    bobSees.add(ev);
                                }
                            }
                        }
                        ws.request(1);
                        return null;
                    }
                }).get(10, TimeUnit.SECONDS);
        return bob;
    }

    private void bobSays(LoginResponce bob, String teId, String text) throws Exception {
        TextTopic topic = new TextTopic();
        topic.setContentType(Topic.CONTENTTYPE_TEXT);
        topic.setCid(UUID.randomUUID().toString());
        topic.setTopicEntityId(teId);
        topic.setText(text);
        bobSocket.sendText(TopicSendUtil.getSendTopicJson(topic), true).get(10, TimeUnit.SECONDS);
        Thread.sleep(300);
    }

    private static JsonArray serverTopics(String sid, String teId) throws Exception {
        return rest("GET", "/rest/apis/chat/" + teId + "/topics?o=1000000&l=50", sid).getAsJsonArray("topics");
    }

    private static JsonObject rest(String method, String path, String sid) throws Exception {
        HttpRequest req = HttpRequest.newBuilder(URI.create("https://" + ProgramStart.server().host() + path))
                .header("aclsid", sid).method(method, HttpRequest.BodyPublishers.noBody()).build();
        String body = HttpClient.newHttpClient().send(req, HttpResponse.BodyHandlers.ofString()).body();
        return JsonParser.parseString(body).getAsJsonObject();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }
}
