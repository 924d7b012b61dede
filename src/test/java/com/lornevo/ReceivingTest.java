package com.lornevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonParser;
import com.lornevo.activities.NotifySettingActivity;
import com.lornevo.data.SimpleContact;
import com.lornevo.data.msgs.ContactTopic;
import com.lornevo.data.msgs.TextTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.hailstorm.push.FCMMessagingService;
import com.lornevo.hailstorm.push.MessageFetchWorker;
import com.lornevo.hailstorm.push.PushUtil;
import com.lornevo.runtime.Runtime;
import com.lornevo.util.TopicSendUtil;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Topics that bob sends reach alice on the main screen: her session rows and her notifications. */
@RunWith(RobolectricTestRunner.class)
public class ReceivingTest {
    private Bob bob;

    @After
    public void tearDown() {
        if (bob != null) bob.close();
        ProgramStart.end();
    }

    /**
     * Bob's app, on a session and push channel of his own: a new chat of his with alice (pushed to
     * her, so tests share no chat) and his topics sent into it as the app sends them; he leaves his
     * chats when closed.
     */
    static class Bob implements AutoCloseable {
        final StubServer server;
        final String sid = "bob-" + UUID.randomUUID();
        final WebSocket ws;
        final java.util.List<String> chats = new java.util.ArrayList<>();

        Bob() throws Exception {
            server = ProgramStart.server();
            server.sessions().put(sid, server.user("bob"));
            ws = HttpClient.newHttpClient().newWebSocketBuilder().header("Cookie", "aclsid=" + sid)
                    .buildAsync(URI.create(Runtime.getInstance().getTcpHost()), new WebSocket.Listener() { })
                    .get(10, TimeUnit.SECONDS);
        }

        /** POST chat/create as the app's session module sends it; the new chat's id. */
        String newChatWithAlice(String title) throws Exception {
            String body = "{\"title\":\"" + title + "\",\"type\":\"2\",\"users\":[{\"targetId\":\"" + server.user("alice").id + "\"}]}";
            HttpResponse<String> res = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("https://" + server.host() + "/rest/apis/chat/create"))
                    .header("Cookie", "aclsid=" + sid).header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
            chats.add(JsonParser.parseString(res.body()).getAsJsonObject().getAsJsonObject("data").get("id").getAsString());
            return chats.get(chats.size() - 1);
        }

        void send(Topic topic) throws Exception {
            ws.sendText(TopicSendUtil.getSendTopicJson(topic), true).get(10, TimeUnit.SECONDS);
        }

        void sendTexts(String chat, String... texts) throws Exception {
            for (String text : texts) {
                TextTopic topic = new TextTopic();
                topic.setContentType(Topic.CONTENTTYPE_TEXT);
                topic.setCid(UUID.randomUUID().toString());
                topic.setTopicEntityId(chat);
                topic.setText(text);
                send(topic);
            }
        }

        /** Renames the chat, as the group settings send it: PUT chat/{id} with a multipart "chat". */
        void rename(String chat, String title) throws Exception {
            String body = "--b\r\nContent-Disposition: form-data; name=\"chat\"\r\n\r\n{\"title\":\"" + title + "\"}\r\n--b--\r\n";
            HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("https://" + server.host() + "/rest/apis/chat/" + chat))
                    .header("Cookie", "aclsid=" + sid).header("Content-Type", "multipart/form-data; boundary=b")
                    .PUT(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.discarding());
        }

        /** Recalls his latest topic of the chat, as the chat screen's Recall sends it. */
        void recallLatest(String chat) throws Exception {
            HttpClient http = HttpClient.newHttpClient();
            String topics = http.send(HttpRequest.newBuilder(URI.create("https://" + server.host() + "/rest/apis/chat/" + chat + "/topics?o=1000000&l=50"))
                    .header("Cookie", "aclsid=" + sid).build(), HttpResponse.BodyHandlers.ofString()).body();
            com.google.gson.JsonArray all = JsonParser.parseString(topics).getAsJsonObject().getAsJsonArray("topics");
            http.send(HttpRequest.newBuilder(URI.create("https://" + server.host() + "/rest/apis/chat/topic/"
                    + all.get(all.size() - 1).getAsJsonObject().get("id").getAsString()))
                    .header("Cookie", "aclsid=" + sid).DELETE().build(), HttpResponse.BodyHandlers.discarding());
        }

        @Override
        public void close() {
            ws.abort();
            for (String chat : chats) {
                HttpClient.newHttpClient().sendAsync(HttpRequest.newBuilder(URI.create("https://" + server.host() + "/rest/apis/chat/" + chat))
                        .header("Cookie", "aclsid=" + sid).DELETE().build(), HttpResponse.BodyHandlers.discarding()).join();
            }
        }
    }

    private Activity aliceOnTheMainScreen() throws Exception {
        Activity login = ProgramStart.launch();
        ProgramStart.login(login, "alice", "alice123");
        return ProgramStart.follow(login, 5000);
    }

    /** Follows the screens until the check holds (or 15 s have passed); the screen shown last. */
    static Activity followUntil(Activity shown, java.util.function.Predicate<Activity> check) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end && !holds(check, shown); ) {
            shown = ProgramStart.follow(shown, 200);
        }
        return shown;
    }

    private static boolean holds(java.util.function.Predicate<Activity> check, Activity shown) {
        try {
            return check.test(shown);
        } catch (AssertionError notYet) {
            return false;
        }
    }

    /** The session row of the list whose title is the given one. */
    static View row(Activity main, String title) {
        View found = null;
        for (View v : all(main.getWindow().getDecorView())) {
            if (v instanceof TextView && title.contentEquals(((TextView) v).getText())
                    && v.getId() == main.getResources().getIdentifier("session_title_tv", "id", main.getPackageName())) {
                found = v;
            }
        }
        assertNotNull(title + " has no row", found);
        while (!(found.getParent() instanceof RecyclerView)) {
            found = (View) found.getParent();
        }
        return found;
    }

    private static java.util.List<View> all(View v) {
        java.util.List<View> out = new java.util.ArrayList<>();
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    static int unread(View row) {
        TextView badge = row.findViewById(row.getResources().getIdentifier("session_unread_tv", "id", row.getContext().getPackageName()));
        return badge.getVisibility() == View.VISIBLE ? Integer.parseInt(badge.getText().toString()) : 0;
    }

    static String lastMessage(View row) {
        return ((TextView) row.findViewById(row.getResources().getIdentifier("session_lastmsgstr", "id",
                row.getContext().getPackageName()))).getText().toString();
    }

    private static int notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications().size();
    }

    @Test
    public void bobsTopicsShowInAlicesRowAndEachPostsANotification() throws Exception {
        Activity main = aliceOnTheMainScreen();
        bob = new Bob();
        String chat = bob.newChatWithAlice("Receiving");
        main = followUntil(main, m -> all(m.getWindow().getDecorView()).stream().anyMatch(
                v -> v instanceof TextView && "Receiving".contentEquals(((TextView) v).getText())));
        assertEquals(0, unread(row(main, "Receiving")));
        int posted = notifications();

        bob.sendTexts(chat, "first from bob", "second from bob");
        main = followUntil(main, m -> unread(row(m, "Receiving")) == 2);

        View row = row(main, "Receiving");
        assertTrue(lastMessage(row), lastMessage(row).endsWith("second from bob"));
        assertEquals(2, unread(row));
        assertEquals(posted + 2, notifications());

        // bob recalls his latest topic: the row shows it recalled
        bob.recallLatest(chat);
        main = followUntil(main, m -> lastMessage(row(m, "Receiving")).equals("A message was recalled"));
        assertEquals("A message was recalled", lastMessage(row(main, "Receiving")));

        // a contact card from bob is read (its content comes as an object) and counted in the row
        ContactTopic card = new ContactTopic();
        card.setContentType(Topic.CONTENTTYPE_CONTACT);
        card.setCid(UUID.randomUUID().toString());
        card.setTopicEntityId(chat);
        card.setSimpleContact(new SimpleContact());
        card.getSimpleContact().setName("Carol");
        int unread = unread(row(main, "Receiving"));
        bob.send(card);
        main = followUntil(main, m -> unread(row(m, "Receiving")) == unread + 1);
        assertEquals(unread + 1, unread(row(main, "Receiving")));
    }

    @Test
    public void withNotificationsOffTheRowUpdatesAndNothingIsPosted() throws Exception {
        Activity main = aliceOnTheMainScreen();
        Activity settings = Robolectric.buildActivity(NotifySettingActivity.class).setup().get();
        ProgramStart.find(settings, "notify_layout").performClick();
        try {
            bob = new Bob();
            String chat = bob.newChatWithAlice("Not notified");
            int posted = notifications();
            bob.sendTexts(chat, "while alice is not notified");
            main = followUntil(main, m -> unread(row(m, "Not notified")) == 1);
            main = ProgramStart.follow(main, 500);

            assertTrue(lastMessage(row(main, "Not notified")).endsWith("while alice is not notified"));
            assertEquals(posted, notifications());
        } finally {
            ProgramStart.find(settings, "notify_layout").performClick();
        }
        assertTrue(Runtime.getInstance().getNotifyData().isNotifyOn());
        ProgramStart.find(settings, "notify_iv").performClick(); // the switch itself, not its row
        assertFalse(Runtime.getInstance().getNotifyData().isNotifyOn());
        ProgramStart.find(settings, "notify_iv").performClick();
        assertTrue(Runtime.getInstance().getNotifyData().isNotifyOn());
    }

    /** The notification posted for the topic text, once it is posted. */
    private static Notification postedFor(String text) throws Exception {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                if (String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(text)) {
                    return n;
                }
            }
        }
        throw new AssertionError("no notification for " + text);
    }

    @Test
    public void settingsVibrationAndSoundSwitchesGovernTheNotification() throws Exception {
        Activity main = aliceOnTheMainScreen();
        main.findViewById(R.id.acumain_buttom_myLl).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ProgramStart.find(main, "fragment_my_setting_Rl").performClick();
        Activity settings = ProgramStart.follow(main, 1000);
        ProgramStart.find(settings, "f_shock_layout").performClick();
        ProgramStart.find(settings, "f_voice_layout").performClick();
        bob = new Bob();
        String chat = bob.newChatWithAlice("Quiet");
        bob.sendTexts(chat, "while vibration and sound are off");
        Notification quiet = postedFor("while vibration and sound are off");
        assertEquals(0, quiet.vibrate.length); // an empty pattern: no vibration
        assertEquals(0, quiet.defaults & Notification.DEFAULT_SOUND);

        ProgramStart.find(settings, "f_shock_layout").performClick();
        ProgramStart.find(settings, "f_voice_layout").performClick();
        Thread.sleep(1000); // a notification within a second of the last one is posted silently
        bob.sendTexts(chat, "with both on again");
        Notification loud = postedFor("with both on again");
        assertTrue(loud.vibrate.length > 0);
        assertEquals(Notification.DEFAULT_SOUND, loud.defaults & Notification.DEFAULT_SOUND);
    }

    @Test
    public void bobRenamesTheChatAndAlicesSessionKeepsItsCreateTime() throws Exception {
        Activity main = aliceOnTheMainScreen();
        bob = new Bob();
        String chat = bob.newChatWithAlice("Before");
        main = followUntil(main, m -> row(m, "Before") != null);
        Long created = Runtime.getInstance().getAllTopicEntity().get(chat).getCreateTime();
        assertNotNull(created);

        bob.rename(chat, "After");
        followUntil(main, m -> row(m, "After") != null);
        assertEquals(created, Runtime.getInstance().getAllTopicEntity().get(chat).getCreateTime());
    }

    @Test
    public void afterAPushTheWorkerFetchesTheChatsNewTopics() throws Exception {
        aliceOnTheMainScreen();
        bob = new Bob();
        String chat = bob.newChatWithAlice("Fetched");
        bob.sendTexts(chat, "fetched after a push");
        // the worker as WorkManager runs it after a push of that chat's topic 1
        Data input = new Data.Builder().putString("topicId", chat).putLong("seq", 1).build();
        MessageFetchWorker worker = new MessageFetchWorker(RuntimeEnvironment.getApplication(), new WorkerParameters(UUID.randomUUID(),
                input, Collections.emptyList(), new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, null, null, null, null));
        assertTrue(worker.doWork() instanceof ListenableWorker.Result.Success);
    }

    @Test
    public void eachPushedNotificationOpensItsOwnTopic() throws Exception {
        FCMMessagingService fcm = Robolectric.buildService(FCMMessagingService.class).create().get();
        for (String topic : new String[] {"first-chat", "second-chat"}) {
            fcm.onMessageReceived(new RemoteMessage.Builder("alice").setMessageId(topic).addData("title", "Bob Chen")
                    .addData("body", "new in " + topic)
                    .addData("extra", "{\"eventType\":11,\"topicEntityId\":\"" + topic + "\",\"seq\":1}").build());
        }
        // tapping the older notification opens the topic it was posted for
        Notification older = postedFor("new in first-chat");
        assertEquals("first-chat", shadowOf(older.contentIntent).getSavedIntent().getStringExtra("topicId"));
    }

    @Test
    public void aPushTokenRenewedWhileLoggedInIsSentToTheServer() throws Exception {
        aliceOnTheMainScreen();
        Robolectric.buildService(FCMMessagingService.class).create().get().onNewToken("renewed-token");
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && !PushUtil.getLatestUpdatedAcuTokenFromSp().endsWith("renewed-token"); ) {
            Thread.sleep(100);
        }
        // the token that the server last took
        assertTrue(PushUtil.getLatestUpdatedAcuTokenFromSp().endsWith("renewed-token"));
    }
}
