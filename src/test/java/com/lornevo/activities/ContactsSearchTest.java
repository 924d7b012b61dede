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
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.calviren.views.ConferenceActivity;
import com.lornevo.ProgramStart;
import com.lornevo.R;
import com.lornevo.data.msgs.MediaTopic;
import com.lornevo.data.msgs.TextTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.ui.util.SearchActionView;
import com.lornevo.util.TopicSendUtil;
import com.lornevo.webrtc_conference.data.TCRuntime;

import java.net.http.WebSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

/** Contacts and search, from the main screen as a user clicks: a chat and a call from a found or listed user, a found text coloured. */
@RunWith(RobolectricTestRunner.class)
public class ContactsSearchTest {

    private WebSocket bobsPhone;

    @After
    public void theAppEnds() {
        if (bobsPhone != null) {
            bobsPhone.abort();
        }
        ProgramStart.end(); // no push channel of this test stays open for the next
    }

    private static void search(Activity screen, String key) throws Exception {
        SearchActionView bar = screen.findViewById(R.id.search_action_view);
        bar.setEditText(key);
        tap(shown(screen, screen.getString(R.string.search_button)));
        next(screen);
    }

    /** Taps a section's "More" row and sees the rows on the page it opens; a tap on the last opens the screen returned. */
    private static Activity more(Activity search, int moreRow, String... rows) throws Exception {
        tap(search.findViewById(moreRow)); // with 3 found or fewer the row is hidden: the tap it would take
        Activity more = next(search);
        for (String row : rows) {
            waitFor(more, row);
        }
        tap(shown(more, rows[rows.length - 1]));
        Activity opened = next(more);
        more.finish();
        return opened;
    }

    @Test
    @Config(qualifiers = "h1000dp") // a phone on which a page's four rows fit
    public void aliceFindsBobAndCarolAndStartsAChatFromBobsProfile() throws Exception {
        Activity main = loginAs("alice", "alice123");
        shadowOf(main).clickMenuItem(R.id.menu_search);
        Activity search = next(main);
        assertTrue(search.getClass().getName(), search instanceof SearchFunctionActivity);

        search(search, "o"); // in "Bob Chen" and "Carol Wang", not in "Alice Liu"
        String screen = ProgramStart.describe(search);
        assertTrue(screen, shows(search, "Bob Chen") && shows(search, "Carol Wang"));
        assertFalse(screen, shows(search, "Alice Liu"));
        // each section's own page: its rows, and a row opens what the section's row opens
        assertTrue(more(search, R.id.search_function_user_moreLayout, "Bob Chen", "Carol Wang") instanceof UserProfileActivity);
        Activity group = more(search, R.id.search_function_group_moreLayout, "Everyone");
        assertTrue(group instanceof CreateChatGroupDetailActivity);
        tap(group.findViewById(R.id.chat_detail_group_broadcast_layout)); // broadcast hides the location row,
        tap(group.findViewById(R.id.chat_detail_group_normal_layout)); // a normal group shows it again
        assertTrue(group.findViewById(R.id.child_location_layout).isShown());
        group.finish();
        assertTrue(more(search, R.id.search_function_chat_moreLayout, search.getString(R.string.slidemenu_chat), "Bob Chen", "Carol Wang", "Everyone") instanceof SessionActivity);

        tap(shown(search, "Bob Chen"));
        Activity profile = next(search);
        assertTrue(profile.getClass().getName(), profile instanceof UserProfileActivity);

        tap(shown(profile, profile.getString(R.string.message_tips)));
        Activity chat = next(profile);
        assertTrue(chat.getClass().getName(), chat instanceof SessionActivity);
        String bob = ProgramStart.server().user("bob").id;
        String alice = ProgramStart.server().user("alice").id;
        assertEquals("p2p-" + alice + "-" + bob, chat.getIntent().getStringExtra("sessionId"));

        // what she writes there is found by "carol": the word coloured in the result and in the chat it opens;
        // "alpha" is in four texts, more than a section shows
        for (String text : new String[]{"alpha one", "alpha two", "alpha three", "Lunch with Carol and the alpha team"}) {
            ((EditText) chat.findViewById(R.id.session_input)).setText(text);
            chat.findViewById(R.id.session_send).performClick();
        }
        waitFor("the texts on the server", () -> found("carol") == 1 && found("alpha") == 4);
        // and four notes there, and four files from bob
        String sessionId = chat.getIntent().getStringExtra("sessionId");
        bobsPhone = UiSteps.pushClient("bob", "bob-" + UUID.randomUUID());
        for (int i = 1; i <= 4; i++) {
            main.startActivity(new Intent(main, WallBoardPostActivity.class).putExtra("teId", sessionId).putExtra("postType", "note"));
            Activity write = next(main);
            ((EditText) ProgramStart.find(write, "wallboard_post_content")).setText("alpha note " + i);
            write.onOptionsItemSelected(new RoboMenuItem(R.id.action_post));
            MediaTopic file = (MediaTopic) Topic.createInstanceByContentType(Topic.CONTENTTYPE_FILE);
            file.setName("alpha-" + i + ".txt");
            file.setContentType(Topic.CONTENTTYPE_FILE);
            file.setCid(UUID.randomUUID().toString());
            file.setTopicEntityId(sessionId);
            bobsPhone.sendText(TopicSendUtil.getSendTopicJson(file), true).get(10, TimeUnit.SECONDS);
        }
        waitFor("the notes and files on the server", () -> found("alpha", "noteTotal") == 4 && found("alpha", "docTotal") == 4);

        // one search after another: each shows its own sections only, one that finds nothing says so
        String contacts = search.getString(R.string.search_contacts) + "(1)";
        String chats = search.getString(R.string.search_chat) + "(1)";
        String none = search.getString(R.string.search_noresutl_for_searchkey);
        search(search, "bob");
        assertTrue(ProgramStart.describe(search), shows(search, contacts) && shows(search, chats) && shows(search, "Bob Chen"));
        search(search, "zzzz");
        assertTrue(ProgramStart.describe(search), shows(search, none));
        assertFalse(ProgramStart.describe(search), shows(search, contacts) || shows(search, chats) || shows(search, "Bob Chen"));
        search(search, "alpha"); // three of the four: the fourth on the page of the section's "More" row
        assertTrue(ProgramStart.describe(search), shows(search, "alpha three"));
        assertFalse(ProgramStart.describe(search), shows(search, "Lunch with Carol and the alpha team")
                || shows(search, contacts) || shows(search, chats) || shows(search, none));
        assertTrue(ProgramStart.describe(search), shows(search, search.getString(R.string.more))); // four found: the sections show their "More" rows
        assertTrue(more(search, R.id.search_function_message_moreLayout, "alpha one", "alpha two", "alpha three", "Lunch with Carol and the alpha team") instanceof SearchTopicResutlActivity);
        assertTrue(more(search, R.id.search_function_note_moreLayout, "alpha note 1", "alpha note 2", "alpha note 3", "alpha note 4") instanceof NoteDetailActivity);
        assertTrue(more(search, R.id.search_function_document_moreLayout, "alpha-1.txt", "alpha-2.txt", "alpha-3.txt", "alpha-4.txt") instanceof SearchTopicResutlActivity);
        ((SearchActionView) search.findViewById(R.id.search_action_view)).setEditText(""); // the history, not the last results
        idle();
        assertTrue(ProgramStart.describe(search), shows(search, "bob") && shows(search, "zzzz") && shows(search, "alpha"));
        assertFalse(ProgramStart.describe(search), shows(search, "Lunch with Carol and the alpha team"));
        tap(shown(search, search.getString(R.string.search_clear))); // the history cleared
        UiSteps.confirm();
        assertFalse(ProgramStart.describe(search), shows(search, "bob") || shows(search, "zzzz") || shows(search, "alpha"));

        search(search, "carol");
        TextView result = shown(search, "Lunch with Carol and the alpha team");
        assertEquals(List.of("Carol"), coloured(result));
        tap(result);
        Activity opened = next(search);
        assertTrue(opened.getClass().getName(), opened instanceof SearchTopicResutlActivity);
        waitFor("the word coloured in the chat", () -> shows(opened, "Lunch with Carol and the alpha team")
                && coloured(shown(opened, "Lunch with Carol and the alpha team")).equals(List.of("Carol")));
    }

    @Test
    public void aNoteFoundByCPlusPlusShowsTheWordColoured() throws Exception {
        Activity main = loginAs("alice", "alice123");
        String sessionId = "p2p-" + ProgramStart.server().user("alice").id + "-" + ProgramStart.server().user("bob").id;
        bobsPhone = UiSteps.pushClient("bob", "bob-" + UUID.randomUUID());
        TextTopic text = (TextTopic) Topic.createInstanceByContentType(Topic.CONTENTTYPE_TEXT);
        text.setContentType(Topic.CONTENTTYPE_TEXT);
        text.setCid(UUID.randomUUID().toString());
        text.setTopicEntityId(sessionId);
        text.setText("c++ at 12");
        bobsPhone.sendText(TopicSendUtil.getSendTopicJson(text), true).get(10, TimeUnit.SECONDS);
        main.startActivity(new Intent(main, WallBoardPostActivity.class).putExtra("teId", sessionId).putExtra("postType", "note"));
        Activity write = next(main);
        ((EditText) ProgramStart.find(write, "wallboard_post_content")).setText("The c++ templates");
        write.onOptionsItemSelected(new RoboMenuItem(R.id.action_post));
        waitFor("the text and the note on the server", () -> found("c%2B%2B") == 1 && found("c%2B%2B", "noteTotal") == 1);

        shadowOf(main).clickMenuItem(R.id.menu_search);
        Activity search = next(main);
        search(search, "c++");
        tap(shown(search, "The c++ templates"));
        Activity note = next(search);
        assertTrue(note.getClass().getName(), note instanceof NoteDetailActivity);
        waitFor("the word coloured in the note", () -> shows(note, "The c++ templates")
                && coloured(shown(note, "The c++ templates")).equals(List.of("c++")));
        ((EditText) ProgramStart.find(note, "notecomment_content_et")).setText("See c++ here"); // and in a comment
        ProgramStart.find(note, "notecomment_send_btn").performClick();
        waitFor("the word coloured in the comment", () -> shows(note, "See c++ here")
                && coloured(shown(note, "See c++ here")).equals(List.of("c++")));
        note.onOptionsItemSelected(new RoboMenuItem(R.id.note_delete_menu)); // gone again: the other searches here find no note of it
        UiSteps.confirm();
        waitFor("the note deleted", () -> found("c%2B%2B", "noteTotal") == 0);
    }

    private static int found(String key) {
        return found(key, "topicTotal");
    }

    private static int found(String key, String total) {
        try {
            return server("alice", "/rest/apis/search/count?q=" + key).get(total).getAsInt();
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
