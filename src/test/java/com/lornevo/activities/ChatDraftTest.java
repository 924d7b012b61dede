package com.lornevo.activities;

import static com.lornevo.activities.UiSteps.loginAs;
import static com.lornevo.activities.UiSteps.next;
import static com.lornevo.activities.UiSteps.shown;
import static com.lornevo.activities.UiSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lornevo.ProgramStart;
import com.lornevo.R;

import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** What alice types in a chat and does not send is there again when she comes back to it. */
@RunWith(RobolectricTestRunner.class)
public class ChatDraftTest {

    @After
    public void theAppEnds() {
        ProgramStart.end();
    }

    @Test
    public void theTextAndReplyLeftInAChatComeBackUntilSent() throws Exception {
        String mark = UUID.randomUUID().toString().substring(0, 8);
        Activity main = loginAs("alice", "alice123");
        SessionActivity chat = open(main, "Bob Chen");
        input(chat).setText("asked " + mark);
        chat.findViewById(R.id.session_send).performClick();
        int dialogs = ShadowDialog.getShownDialogs().size();
        // the topic offers its menu once the server has it: reply, then type without sending
        UiSteps.waitFor("the menu of the topic", () -> {
            UiSteps.longTap(shown(chat, "asked " + mark));
            return UiSteps.question(dialogs) != null;
        });
        shadowOf(UiSteps.question(dialogs)).clickOnItem(0);
        input(chat).setText("draft " + mark);
        leave(chat);

        SessionActivity again = open(main, "Bob Chen");
        assertEquals("draft " + mark, input(again).getText().toString());
        assertTrue(again.mReply.isReplyState());
        assertEquals("asked " + mark, ((TextView) again.findViewById(R.id.notedetail_produce_replyTv)).getText().toString());
        again.findViewById(R.id.session_send).performClick();
        ProgramStart.follow(again, 1500);
        JsonArray topics = UiSteps.server("alice", "/rest/apis/chat/p2p-u1-u2/topics?o=1000000&l=50").getAsJsonArray("topics");
        JsonObject asked = topics.get(topics.size() - 2).getAsJsonObject();
        JsonObject sent = topics.get(topics.size() - 1).getAsJsonObject();
        assertEquals("draft " + mark, sent.get("content").getAsString());
        assertEquals(asked.get("seq").getAsString(), sent.get("rmsg").getAsString());
        leave(again);

        SessionActivity third = open(main, "Bob Chen");
        assertEquals("", input(third).getText().toString());
        assertFalse(third.mReply.isReplyState());
        leave(third);

        // in a group an @-mention stays one: sent later, the topic names bob
        SessionActivity everyone = open(main, "Everyone");
        input(everyone).setText("@");
        input(everyone).setSelection(1);
        Activity members = next(everyone);
        tap(shown(members, "Bob Chen"));
        next(members);
        input(everyone).append("lunch " + mark);
        leave(everyone);
        SessionActivity back = open(main, "Everyone");
        assertEquals("@Bob Chen lunch " + mark, input(back).getText().toString());
        back.findViewById(R.id.session_send).performClick();
        ProgramStart.follow(back, 1500);
        topics = UiSteps.server("alice", "/rest/apis/chat/group-1/topics?o=1000000&l=50").getAsJsonArray("topics");
        assertEquals("[\"u2\"]", String.valueOf(topics.get(topics.size() - 1).getAsJsonObject().get("at")));
    }

    private static SessionActivity open(Activity main, String chat) throws Exception {
        tap(shown(main, chat));
        return (SessionActivity) ProgramStart.follow(main, 3000);
    }

    private static EditText input(Activity chat) {
        return chat.findViewById(R.id.session_input);
    }

    /** Back: the chat closes, and the system pauses it (follow runs no lifecycle). */
    private static void leave(Activity chat) {
        chat.onBackPressed();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(chat);
    }
}
