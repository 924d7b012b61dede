package com.lornevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.lornevo.activities.NotifySettingActivity;
import com.lornevo.data.msgs.TextTopic;
import com.lornevo.hailstorm.push.MessageFetchWorker;
import com.lornevo.data.msgs.Topic;
import com.lornevo.runtime.Runtime;
import com.lornevo.util.TopicSendUtil;

import java.net.URI;
import java.net.http.HttpClient;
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
    private WebSocket bob;

    @After
    public void tearDown() {
        if (bob != null) bob.abort();
    }

    private Activity aliceOnTheMainScreen() throws Exception {
        Activity login = ProgramStart.launch();
        ProgramStart.login(login, "alice", "alice123");
        return ProgramStart.follow(login, 5000);
    }

    /** Bob's app sends the texts into his chat with alice, on a push channel of his own. */
    private void bobSends(String... texts) throws Exception {
        StubServer server = ProgramStart.server();
        String sid = "bob-" + UUID.randomUUID();
        server.sessions().put(sid, server.user("bob"));
        bob = HttpClient.newHttpClient().newWebSocketBuilder().header("Cookie", "aclsid=" + sid)
                .buildAsync(URI.create(Runtime.getInstance().getTcpHost()), new WebSocket.Listener() { })
                .get(10, TimeUnit.SECONDS);
        for (String text : texts) {
            TextTopic topic = new TextTopic();
            topic.setContentType(Topic.CONTENTTYPE_TEXT);
            topic.setCid(UUID.randomUUID().toString());
            topic.setTopicEntityId("p2p-" + server.user("alice").id + "-" + server.user("bob").id);
            topic.setText(text);
            bob.sendText(TopicSendUtil.getSendTopicJson(topic), true).get(10, TimeUnit.SECONDS);
        }
    }

    /** The session row of the list whose title is the given one. */
    private static View row(Activity main, String title) {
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

    private static int unread(View row) {
        TextView badge = row.findViewById(row.getResources().getIdentifier("session_unread_tv", "id", row.getContext().getPackageName()));
        return badge.getVisibility() == View.VISIBLE ? Integer.parseInt(badge.getText().toString()) : 0;
    }

    private static String lastMessage(View row) {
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
        int before = unread(row(main, "Bob Chen"));
        int posted = notifications();

        bobSends("first from bob", "second from bob");
        main = ProgramStart.follow(main, 3000);

        View row = row(main, "Bob Chen");
        assertTrue(lastMessage(row), lastMessage(row).endsWith("second from bob"));
        assertEquals(before + 2, unread(row));
        assertEquals(posted + 2, notifications());
    }

    @Test
    public void withNotificationsOffTheRowUpdatesAndNothingIsPosted() throws Exception {
        Activity main = aliceOnTheMainScreen();
        Activity settings = Robolectric.buildActivity(NotifySettingActivity.class).setup().get();
        ProgramStart.find(settings, "notify_layout").performClick();
        try {
            int posted = notifications();
            bobSends("while alice is not notified");
            main = ProgramStart.follow(main, 3000);

            assertTrue(lastMessage(row(main, "Bob Chen")).endsWith("while alice is not notified"));
            assertEquals(posted, notifications());
        } finally {
            ProgramStart.find(settings, "notify_layout").performClick();
        }
        assertTrue(Runtime.getInstance().getNotifyData().isNotifyOn());
    }

    @Test
    public void afterAPushTheWorkerFetchesTheChatsNewTopics() throws Exception {
        aliceOnTheMainScreen();
        bobSends("fetched after a push");
        String chat = "p2p-" + ProgramStart.server().user("alice").id + "-" + ProgramStart.server().user("bob").id;
        // the worker as WorkManager runs it after a push of that chat's topic 1
        Data input = new Data.Builder().putString("topicId", chat).putLong("seq", 1).build();
        MessageFetchWorker worker = new MessageFetchWorker(RuntimeEnvironment.getApplication(), new WorkerParameters(UUID.randomUUID(),
                input, Collections.emptyList(), new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, null, null, null, null));
        assertTrue(worker.doWork() instanceof ListenableWorker.Result.Success);
    }
}
