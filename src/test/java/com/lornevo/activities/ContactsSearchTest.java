package com.lornevo.activities;

import static com.lornevo.activities.UiSteps.idle;
import static com.lornevo.activities.UiSteps.loginAs;
import static com.lornevo.activities.UiSteps.next;
import static com.lornevo.activities.UiSteps.server;
import static com.lornevo.activities.UiSteps.shown;
import static com.lornevo.activities.UiSteps.shows;
import static com.lornevo.activities.UiSteps.tap;
import static com.lornevo.activities.UiSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.calviren.views.ConferenceActivity;
import com.lornevo.ProgramStart;
import com.lornevo.R;
import com.lornevo.ui.util.SearchActionView;
import com.lornevo.webrtc_conference.data.TCRuntime;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Contacts and search, from the main screen as a user clicks: a chat and a call from a found or listed user, a found text coloured. */
@RunWith(RobolectricTestRunner.class)
public class ContactsSearchTest {

    @After
    public void theAppEnds() {
        ProgramStart.end(); // no push channel of this test stays open for the next
    }

    private static void search(Activity screen, String key) throws Exception {
        SearchActionView bar = screen.findViewById(R.id.search_action_view);
        bar.setEditText(key);
        tap(shown(screen, screen.getString(R.string.search_button)));
        next(screen);
    }

    @Test
    public void aliceFindsBobAndCarolAndStartsAChatFromBobsProfile() throws Exception {
        Activity main = loginAs("alice", "alice123");
        shadowOf(main).clickMenuItem(R.id.menu_search);
        Activity search = next(main);
        assertTrue(search.getClass().getName(), search instanceof SearchFunctionActivity);

        search(search, "o"); // in "Bob Chen" and "Carol Wang", not in "Alice Liu"
        String screen = ProgramStart.describe(search);
        assertTrue(screen, shows(search, "Bob Chen") && shows(search, "Carol Wang"));
        assertFalse(screen, shows(search, "Alice Liu"));

        tap(shown(search, "Bob Chen"));
        Activity profile = next(search);
        assertTrue(profile.getClass().getName(), profile instanceof UserProfileActivity);

        tap(shown(profile, profile.getString(R.string.message_tips)));
        Activity chat = next(profile);
        assertTrue(chat.getClass().getName(), chat instanceof SessionActivity);
        String bob = ProgramStart.server().user("bob").id;
        String alice = ProgramStart.server().user("alice").id;
        assertEquals("p2p-" + alice + "-" + bob, chat.getIntent().getStringExtra("sessionId"));

        // what she writes there is found by "carol": the word coloured in the result and in the chat it opens
        ((EditText) chat.findViewById(R.id.session_input)).setText("Lunch with Carol and the alpha team");
        chat.findViewById(R.id.session_send).performClick();
        waitFor("the text on the server", () -> found("carol") == 1);

        // one search after another: each shows its own sections only, one that finds nothing says so
        String contacts = search.getString(R.string.search_contacts) + "(1)";
        String chats = search.getString(R.string.search_chat) + "(1)";
        String none = search.getString(R.string.search_noresutl_for_searchkey);
        search(search, "bob");
        assertTrue(ProgramStart.describe(search), shows(search, contacts) && shows(search, chats) && shows(search, "Bob Chen"));
        search(search, "zzzz");
        assertTrue(ProgramStart.describe(search), shows(search, none));
        assertFalse(ProgramStart.describe(search), shows(search, contacts) || shows(search, chats) || shows(search, "Bob Chen"));
        search(search, "alpha");
        assertTrue(ProgramStart.describe(search), shows(search, "Lunch with Carol and the alpha team"));
        assertFalse(ProgramStart.describe(search), shows(search, contacts) || shows(search, chats) || shows(search, none));
        ((SearchActionView) search.findViewById(R.id.search_action_view)).setEditText(""); // the history, not the last results
        idle();
        assertTrue(ProgramStart.describe(search), shows(search, "bob") && shows(search, "zzzz") && shows(search, "alpha"));
        assertFalse(ProgramStart.describe(search), shows(search, "Lunch with Carol and the alpha team"));

        search(search, "carol");
        TextView result = shown(search, "Lunch with Carol and the alpha team");
        assertEquals(List.of("Carol"), coloured(result));
        tap(result);
        Activity opened = next(search);
        assertTrue(opened.getClass().getName(), opened instanceof SearchTopicResutlActivity);
        waitFor("the word coloured in the chat", () -> shows(opened, "Lunch with Carol and the alpha team")
                && coloured(shown(opened, "Lunch with Carol and the alpha team")).equals(List.of("Carol")));
    }

    private static int found(String key) {
        try {
            return server("alice", "/rest/apis/search/count?q=" + key).get("topicTotal").getAsInt();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The parts of the shown text in a colour of their own. */
    private static List<String> coloured(TextView v) {
        List<String> words = new ArrayList<>();
        if (v.getText() instanceof Spanned) {
            Spanned text = (Spanned) v.getText();
            for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
                words.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
            }
        }
        return words;
    }

    @Test
    public void aliceCallsBobFromHisRowInTheContacts() throws Exception {
        Activity main = loginAs("alice", "alice123");
        main.findViewById(R.id.acumain_buttom_contactListLl).performClick();
        waitFor(main, "Bob Chen");
        tap(shown(main, "Bob Chen"));
        Activity profile = next(main);
        assertTrue(profile.getClass().getName(), profile instanceof UserProfileActivity);

        profile.findViewById(R.id.userprofile_vediocall_layout).performClick();
        Activity call = next(profile);
        assertTrue(call.getClass().getName(), call instanceof ConferenceActivity);
        assertTrue(ProgramStart.describe(call), shows(call, "Bob Chen"));
        String bob = ProgramStart.server().user("bob").id;
        assertTrue(TCRuntime.getCurTcConference().getUserMap().containsKey(bob)); // the server's conference, as the app was told
        ((ConferenceActivity) call).hangUp(true);
    }
}
