package com.lornevo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lornevo.ProgramStart;
import com.lornevo.R;
import com.lornevo.data.msgs.LinkTopic;
import com.lornevo.data.msgs.TextTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.util.TopicSendUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.http.WebSocket;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * A reply's replied topic in the chat: alice replies to bob's link and to an older text of his;
 * a tap on the quoted link opens the browser, and after reopening the chat (the quoted text no
 * longer among the topics shown) its guide loads the earlier page and highlights the quoted row;
 * after a restart each reply still shows its quote.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatReplyTapTest {

    private WebSocket bob;

    @After
    public void end() {
        if (bob != null) {
            bob.abort();
        }
        ProgramStart.end();
    }

    @Test
    public void aliceTapsTheTopicsHerRepliesQuote() throws Exception {
        String mark = UUID.randomUUID().toString().substring(0, 8);
        Activity main = UiSteps.loginAs("alice", "alice123");
        String sid = "bob-" + UUID.randomUUID();
        bob = UiSteps.pushClient("bob", sid);
        bobSays("quoted " + mark);
        LinkTopic link = (LinkTopic) Topic.createInstanceByContentType("link");
        link.setTitle("site " + mark);
        link.setUrl("https://127.0.0.1/" + mark);
        bobSends(link, "link");

        UiSteps.tap(UiSteps.shown(main, "Bob Chen"));
        SessionActivity chat = (SessionActivity) UiSteps.next(main);
        UiSteps.waitFor(chat, "site " + mark);
        reply(chat, "site " + mark, "about the link " + mark);
        UiSteps.tap(quote(chat, "about the link " + mark, R.id.replied));
        Intent browser = shadowOf(chat).getNextStartedActivity();
        assertNotNull("nothing opened", browser);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(link.getUrl(), browser.getDataString());

        for (int i = 0; i < 22; i++) {
            bobSays("filler " + i + " " + mark);
        }
        UiSteps.waitFor(chat, "filler 21 " + mark);
        reply(chat, "quoted " + mark, "answer " + mark);
        chat.finish();
        UiSteps.tap(UiSteps.shown(main, "Bob Chen"));
        SessionActivity again = (SessionActivity) UiSteps.next(main);
        UiSteps.waitFor("the reply", () -> row(again, "answer " + mark) >= 0);
        assertEquals(-1, row(again, "quoted " + mark));

        UiSteps.tap(quote(again, "answer " + mark, R.id.iv_guide));
        ListView list = again.listView;
        UiSteps.waitFor("the quoted topic highlighted", () -> row(again, "quoted " + mark) >= 0
                && again.chatAdapter.getView(row(again, "quoted " + mark), null, list).getBackground() instanceof ColorDrawable);
        int quoted = row(again, "quoted " + mark);
        assertEquals(0x3326A69A, ((ColorDrawable) again.chatAdapter.getView(quoted, null, list).getBackground()).getColor());
        ProgramStart.follow(again, 600);
        assertTrue(list.getFirstVisiblePosition() + " " + quoted, list.getFirstVisiblePosition() <= quoted && quoted <= list.getLastVisiblePosition());

        // a restart (a fresh install: the chat comes from the server): each reply keeps its quote
        reply(again, "filler 21 " + mark, "later " + mark);
        ProgramStart.end();
        Activity restarted = ProgramStart.launch(); // she stays logged in
        UiSteps.waitFor(restarted, "Bob Chen");
        UiSteps.tap(UiSteps.shown(restarted, "Bob Chen"));
        SessionActivity chat3 = (SessionActivity) UiSteps.next(restarted);
        UiSteps.waitFor("the replies", () -> row(chat3, "later " + mark) >= 0 && row(chat3, "answer " + mark) >= 0);
        for (String r : new String[] {"answer " + mark, "later " + mark}) {
            View q = quote(chat3, r, R.id.replied);
            assertTrue(r, q != null && q.isShown());
        }
    }

    private void bobSays(String text) throws Exception {
        TextTopic t = (TextTopic) Topic.createInstanceByContentType(Topic.CONTENTTYPE_TEXT);
        t.setText(text);
        bobSends(t, Topic.CONTENTTYPE_TEXT);
    }

    private void bobSends(Topic t, String type) throws Exception {
        t.setContentType(type);
        t.setCid(UUID.randomUUID().toString());
        t.setTopicEntityId("p2p-u1-u2");
        bob.sendText(TopicSendUtil.getSendTopicJson(t), true).get(10, TimeUnit.SECONDS);
    }

    /** Replies to the topic showing the text from its long-press menu. */
    private static void reply(SessionActivity chat, String text, String answer) throws Exception {
        scrollTo(chat, text);
        UiSteps.longTap(UiSteps.shown(chat, text));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, 0, 0); // "Reply", the first entry
        menu.dismiss();
        ((EditText) ProgramStart.find(chat, "session_input")).setText(answer);
        ProgramStart.find(chat, "session_send").performClick();
        ProgramStart.follow(chat, 1500);
    }

    /** The view of the quote in the row of the reply showing the text. */
    private static View quote(SessionActivity chat, String text, int id) {
        scrollTo(chat, text);
        View row = UiSteps.shown(chat, text);
        while (row.getParent() != chat.listView) {
            row = (View) row.getParent();
        }
        return row.findViewById(id);
    }

    private static void scrollTo(SessionActivity chat, String text) {
        chat.listView.setSelection(Math.max(0, row(chat, text)));
        UiSteps.idle();
    }

    /** The row whose own text (not a quote) is the text, or -1. */
    private static int row(SessionActivity chat, String text) {
        for (int i = 0; i < chat.chatAdapter.getCount(); i++) {
            TextView own = chat.chatAdapter.getView(i, null, chat.listView).findViewById(R.id.chat_msg_tv);
            if (own != null && text.contentEquals(own.getText())) {
                return i;
            }
        }
        return -1;
    }
}
