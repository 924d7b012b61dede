package com.lornevo.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lornevo.ProgramStart;
import com.lornevo.R;
import com.lornevo.activities.NoteDetailActivity;
import com.lornevo.activities.WallBoardPostActivity;
import com.lornevo.fragment.AcuMain1Activity;
import com.lornevo.fragment.GroupNoteTabActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServerState;
import stubserver.StubServer;

/** Notes, services, the own profile and feedback, from the start as a user clicks. */
@RunWith(RobolectricTestRunner.class)
public class NotesServicesProfileTest {

    /** Logs in on a fresh start, or, from a main screen, logs out there (Me, settings) and logs in again. */
    private static Activity loggedIn(Activity main, String account, String password) throws Exception {
        Activity login;
        if (main == null) {
            login = ProgramStart.launch();
        } else {
            ProgramStart.find(main, "acumain_buttom_myLl").performClick();
            ProgramStart.follow(main, 500);
            ProgramStart.find(main, "fragment_my_setting_tv").performClick();
            Activity settings = ProgramStart.follow(main, 1500);
            ProgramStart.find(settings, "f_logout_layout").performClick();
            positive();
            login = ProgramStart.follow(settings, 3000);
        }
        ProgramStart.login(login, account, password);
        main = ProgramStart.follow(login, 5000);
        assertTrue(main.getClass().getName(), main instanceof AcuMain1Activity);
        return main;
    }

    private static void positive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The shown view with the given text. */
    private static View text(View v, String text) {
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = text(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View text(Activity a, String t) {
        View v = text(a.getWindow().getDecorView(), t);
        assertNotNull(t + " not on " + ProgramStart.describe(a), v);
        return v;
    }

    /** Taps the text: the innermost view around it that takes a tap. */
    private static Activity click(Activity a, String t) throws Exception {
        View v = text(a, t);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        return ProgramStart.follow(a, 1500);
    }

    /** The text in the row of the list that shows it, scrolled to. */
    private static View listed(Activity a, int listId, String t) {
        ListView list = a.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, t) != null) {
                return text(row, t);
            }
        }
        throw new AssertionError(t + " not listed");
    }

    /** Taps the text of a note in the notes list. */
    private static Activity openNote(Activity a, String t) throws Exception {
        listed(a, android.R.id.list, t).performClick();
        return ProgramStart.follow(a, 1500);
    }

    private static List<JsonObject> notes(String tag) throws Exception {
        return ServerState.notes(ProgramStart.server()).stream()
                .filter(n -> n.has("desp") && n.get("desp").getAsString().contains(tag)).collect(Collectors.toList());
    }

    /** Types the note and posts it from the note screen. */
    private static Activity post(Activity post, String text) throws Exception {
        assertTrue(post instanceof WallBoardPostActivity);
        ((EditText) ProgramStart.find(post, "wallboard_post_content")).setText(text);
        post.onOptionsItemSelected(new RoboMenuItem(R.id.action_post));
        return ProgramStart.follow(post, 2000);
    }

    @Test
    public void aliceWritesNotesBobCommentsAliceDeletesACommentAndEditsANote() throws Exception {
        String tag = "n" + System.nanoTime();
        StubServer server = ProgramStart.server();
        // a note from the timeline into a session she picks
        Activity main = loggedIn(null, "alice", "alice123");
        ProgramStart.find(main, "acumain_buttom_notifyLl").performClick();
        ProgramStart.follow(main, 1500);
        Activity write = click(main, "Write a note");
        Activity chooser = post(write, "From the timeline " + tag);
        ListView sessions = (ListView) ProgramStart.find(chooser, "forwardnew_listview");
        for (int i = 0; i < sessions.getAdapter().getCount(); i++) { // scrolled to "Everyone", tapped
            View row = sessions.getAdapter().getView(i, null, sessions);
            if (text(row, "Everyone") != null) {
                sessions.performItemClick(row, i, sessions.getItemIdAtPosition(i));
            }
        }
        ProgramStart.follow(chooser, 300);
        ProgramStart.find(chooser, "forwardnew_doneTv").performClick();
        shadowOf(write).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        ProgramStart.follow(write, 2000);
        assertTrue(write.isFinishing());
        assertEquals("group-1", notes(tag).get(0).get("teid").getAsString());

        // two notes in "Everyone", reached from the session name of that note; one with a picture
        main = loggedIn(main, "alice", "alice123");
        ProgramStart.find(main, "acumain_buttom_notifyLl").performClick();
        ProgramStart.follow(main, 1500);
        listed(main, android.R.id.list, "Everyone").performClick();
        Activity group = ProgramStart.follow(main, 1500);
        assertTrue(group instanceof GroupNoteTabActivity);
        ProgramStart.find(group, "note_write_iv").performClick();
        write = ProgramStart.follow(group, 1500);
        post(write, "In Everyone " + tag);
        assertTrue(write.isFinishing());
        ProgramStart.find(group, "note_write_iv").performClick();
        write = ProgramStart.follow(group, 1500);
        GridView media = (GridView) ProgramStart.find(write, "wallboard_post_media");
        media.performItemClick(media.getChildAt(0), 0, 0);
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), tag + ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(write).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("bigFilePath", picture.getPath())
                .putExtra("smallFilePath", picture.getPath()).putExtra("bigWH", new int[] {40, 30}));
        post(write, "With a picture " + tag);
        assertTrue(write.isFinishing());
        assertEquals(3, notes(tag).size());
        JsonObject withPicture = notes(tag).stream().filter(n -> n.getAsJsonArray("images").size() == 1).findFirst().get();
        JsonObject image = withPicture.getAsJsonArray("images").get(0).getAsJsonObject();
        assertEquals(picture.length(), ((byte[]) ServerState.files(server).get(image.get("rid").getAsString())[1]).length);
        assertEquals(40, image.get("rw").getAsInt());

        // bob sees them and comments twice
        main = loggedIn(main, "bob", "bob123");
        ProgramStart.find(main, "acumain_buttom_notifyLl").performClick();
        ProgramStart.follow(main, 1500);
        openNote(main, "From the timeline " + tag).finish();
        Activity pictured = openNote(main, "With a picture " + tag); // its picture opens at its width
        GridView shownMedia = (GridView) ProgramStart.find(pictured, "note_detail_media_gridview");
        shownMedia.performItemClick(shownMedia.getChildAt(0), 0, 0);
        String viewed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringArrayListExtra("image_urls").get(0);
        assertTrue(viewed, viewed.endsWith("?w=40&h=0"));
        pictured.finish();
        Activity detail = openNote(main, "In Everyone " + tag);
        assertTrue(detail instanceof NoteDetailActivity);
        for (String c : new String[] {"First comment " + tag, "Second comment " + tag}) {
            ((EditText) ProgramStart.find(detail, "notecomment_content_et")).setText(c);
            ProgramStart.find(detail, "notecomment_send_btn").performClick();
            ProgramStart.follow(detail, 1500);
            listed(detail, R.id.note_detail_comment_list, c);
        }
        JsonObject commented = notes("In Everyone " + tag).get(0);
        assertEquals(2, commented.get("cNum").getAsInt());
        try { // a note is edited by its writer only
            new com.lornevo.modules.net.impl.NoteModuleImpl().updateNote(commented.get("id").getAsString(), "Not bob's");
            throw new AssertionError("bob edited alice's note");
        } catch (org.exception.MException refused) {
            assertEquals("In Everyone " + tag, commented.get("desp").getAsString());
        }

        // alice sees them, adds one of her own and deletes it, and edits her note
        main = loggedIn(main, "alice", "alice123");
        ProgramStart.find(main, "acumain_buttom_notifyLl").performClick();
        ProgramStart.follow(main, 1500);
        detail = openNote(main, "In Everyone " + tag);
        listed(detail, R.id.note_detail_comment_list, "First comment " + tag);
        listed(detail, R.id.note_detail_comment_list, "Second comment " + tag);
        ((EditText) ProgramStart.find(detail, "notecomment_content_et")).setText("Thanks " + tag);
        ProgramStart.find(detail, "notecomment_send_btn").performClick();
        ProgramStart.follow(detail, 1500);
        listed(detail, R.id.note_detail_comment_list, "Thanks " + tag).performClick();
        ProgramStart.follow(detail, 300);
        detail.onContextItemSelected(new RoboMenuItem(R.id.note_comment_delete_menu));
        positive();
        ProgramStart.follow(detail, 1500);
        assertEquals(2, ServerState.comments(server).stream().filter(c -> c.get("desp").getAsString().contains(tag)).count());
        assertEquals(2, commented.get("cNum").getAsInt());
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.note_edit_menu));
        Activity edit = ProgramStart.follow(detail, 1500);
        ((EditText) ProgramStart.find(edit, "note_edit")).setText("Edited " + tag);
        ProgramStart.follow(edit, 300);
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // back asks first
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ProgramStart.follow(edit, 300);
        assertFalse(edit.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.menu_updateuser_done));
        ProgramStart.follow(edit, 1500);
        assertEquals("Edited " + tag, commented.get("desp").getAsString());
    }

    @Test
    public void theNotificationsMenuOpensTheNotesWithABackArrow() throws Exception {
        Activity main = loggedIn(null, "alice", "alice123");
        shadowOf(main).clickMenuItem(R.id.menu_notify);
        Activity notify = ProgramStart.follow(main, 1500);
        assertTrue(notify.getClass().getName(), notify instanceof com.lornevo.fragment.AcuNotifyActivity);
        androidx.appcompat.app.ActionBar bar = ((androidx.appcompat.app.AppCompatActivity) notify).getSupportActionBar();
        assertTrue((bar.getDisplayOptions() & androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    @Test
    public void theServicesTabListsTheServicesAndALinkOpensInTheWebView() throws Exception {
        Activity main = loggedIn(null, "alice", "alice123");
        ProgramStart.find(main, "acumain_buttom_vedioLl").performClick();
        ProgramStart.follow(main, 1500);
        text(main, "Survey");
        GridView grid = (GridView) ProgramStart.find(main, "servicefragment_gridView");
        int pos = grid.getPositionForView(text(main, "Event"));
        grid.performItemClick(grid.getChildAt(pos), pos, pos);
        Activity events = ProgramStart.follow(main, 1500);
        text(events, "Alice Liu");
        Activity web = click(events, "Team event");
        assertTrue(web.getClass().getName(), web instanceof com.lornevo.activities.WebViewActivity);
        androidx.appcompat.app.ActionBar bar = ((androidx.appcompat.app.AppCompatActivity) web).getSupportActionBar();
        assertTrue((bar.getDisplayOptions() & androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP) != 0); // the back arrow
        String url = shadowOf((android.webkit.WebView) ProgramStart.find(web, "webView")).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://" + ProgramStart.server().host() + "/rest/acweb/eventurl/ue-event-1"));

        // alice made the link: its members screen's settings rename it
        shadowOf(web).clickMenuItem(R.id.actionbar_note_menu_new);
        Activity members = ProgramStart.follow(web, 1500);
        shadowOf(members).clickMenuItem(R.id.actionbar_ue_setting);
        Activity settings = ProgramStart.follow(members, 1500);
        ProgramStart.find(settings, "group_info_root_layout").performClick();
        ProgramStart.follow(settings, 300);
        ((EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).setText("Team outing");
        positive();
        ProgramStart.follow(settings, 1500);
        assertEquals("Team outing", ((com.lornevo.data.msgs.UrlEntity) org.dradeza.CommandCenter.getInstance()
                .executeCommand("/lornevo/ILauncherModule/getDetailUeById", "ue-event-1")).getTitle());
        text(settings, "Team outing");
    }

    @Test
    public void aLongPressOnALinkOpensItsMenuAndNotTheLink() throws Exception {
        Activity main = loggedIn(null, "alice", "alice123");
        ProgramStart.find(main, "acumain_buttom_vedioLl").performClick();
        ProgramStart.follow(main, 1500);
        GridView grid = (GridView) ProgramStart.find(main, "servicefragment_gridView");
        int pos = grid.getPositionForView(text(main, "Event"));
        grid.performItemClick(grid.getChildAt(pos), pos, pos);
        Activity events = ProgramStart.follow(main, 1500);
        View row = ((ListView) events.findViewById(android.R.id.list)).getChildAt(0); // the team's event, whatever its title
        int dialogs = ShadowDialog.getShownDialogs().size();
        long down = android.os.SystemClock.uptimeMillis();
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        ProgramStart.follow(events, 300); // held past the long-press time, then released
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        Activity after = ProgramStart.follow(events, 1500);
        assertTrue(after.getClass().getName(), after == events); // the link stays closed
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size()); // its menu: an event link is deleted, not edited
        android.widget.ListAdapter items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        assertEquals(1, items.getCount());
        assertEquals(events.getString(R.string.menu_mainf_delete), items.getItem(0).toString());
    }

    @Test
    public void feedbackTextReachesTheServerAndAnEmptyOneIsRefused() throws Exception {
        String text = ("Feedback " + System.nanoTime() + " ").repeat(20).substring(0, 200); // the counter's "200/200" is allowed
        Activity main = loggedIn(null, "alice", "alice123");
        ProgramStart.find(main, "acumain_buttom_myLl").performClick();
        ProgramStart.follow(main, 500);
        ProgramStart.find(main, "fragment_my_setting_tv").performClick();
        Activity settings = ProgramStart.follow(main, 1500);
        ProgramStart.find(settings, "f_feedback_layout").performClick();
        Activity feedback = ProgramStart.follow(settings, 1500);
        int before = ServerState.feedback(ProgramStart.server()).size();
        ProgramStart.find(feedback, "btn_submit_feedback").performClick();
        ProgramStart.follow(feedback, 1500);
        assertEquals(feedback.getString(R.string.message_tips), ShadowToast.getTextOfLatestToast());
        assertEquals(before, ServerState.feedback(ProgramStart.server()).size());
        com.lornevo.http.feedback.FeedbackRequest empty = new com.lornevo.http.feedback.FeedbackRequest();
        empty.setSuggestion(" ");
        try { // nor does the server take one
            com.lornevo.http.NetClient.create(com.lornevo.http.feedback.FeedbackService.class).feedback(empty)
                    .compose(com.lornevo.http.RxHelper.handleResult()).blockingFirst();
            throw new AssertionError("an empty feedback was taken");
        } catch (RuntimeException refused) {
            assertEquals(before, ServerState.feedback(ProgramStart.server()).size());
        }
        ((EditText) ProgramStart.find(feedback, "et_feedback_content")).setText(text);
        Thread.sleep(1100); // the button takes one tap a second
        ProgramStart.find(feedback, "btn_submit_feedback").performClick();
        ProgramStart.follow(feedback, 2000);
        assertEquals(feedback.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
        assertTrue(ServerState.feedback(ProgramStart.server()).stream()
                .anyMatch(f -> f.get("suggestion").getAsString().equals(text) && f.has("logRid")));
    }

    @Test
    public void aProfileChangeThatTheServerAnswersWith503IsNotTakenAsSaved() throws Exception {
        StubServer.Route saving = ProgramStart.server().route("PUT /rest/apis/user", req -> {
            byte[] out = "{\"status\":503,\"error\":\"Service Unavailable\"}".getBytes(java.nio.charset.StandardCharsets.UTF_8);
            req.exchange.getResponseHeaders().set("Content-Type", "application/json");
            req.exchange.sendResponseHeaders(503, out.length);
            req.exchange.getResponseBody().write(out);
            return null;
        });
        try {
            Activity profile = profile(loggedIn(null, "alice", "alice123"));
            ProgramStart.find(profile, "firstname_layout").performClick();
            Activity editor = ProgramStart.follow(profile, 1500);
            ((EditText) ProgramStart.find(editor, "update_edit")).setText("Alicia");
            editor.onOptionsItemSelected(new RoboMenuItem(R.id.wallboard_publish));
            ProgramStart.follow(editor, 1500);
            assertFalse(editor.isFinishing());
        } finally {
            ProgramStart.server().route("PUT /rest/apis/user", saving);
        }
    }

    /** Opens the profile row's editor, types the text, publishes it and hands the answer back. */
    private static void edit(Activity profile, String row, String text) throws Exception {
        ProgramStart.find(profile, row).performClick();
        Activity editor = ProgramStart.follow(profile, 1500);
        ((EditText) ProgramStart.find(editor, "update_edit")).setText(text);
        ProgramStart.follow(editor, 300);
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.wallboard_publish));
        ProgramStart.follow(editor, 1500);
        assertTrue(editor.isFinishing());
        shadowOf(profile).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        ProgramStart.follow(profile, 300);
    }

    private static Activity profile(Activity main) throws Exception {
        ProgramStart.find(main, "acumain_buttom_myLl").performClick();
        ProgramStart.follow(main, 500);
        ProgramStart.find(main, "fragment_my_user_roundIv").performClick();
        return ProgramStart.follow(main, 1500);
    }

    @Test
    public void aliceChangesHerNameMobileAndPictureAndSeesThemAfterANewLogin() throws Exception {
        String mobile = "555" + System.nanoTime() % 100000;
        // a device with storage that lets the app read pictures
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Activity main = loggedIn(null, "alice", "alice123");
        try {
            Activity profile = profile(main);
            edit(profile, "firstname_layout", "Alicia");
            edit(profile, "mobile_layout", mobile);
            ProgramStart.find(profile, "photo_layout").performClick();
            ProgramStart.follow(profile, 300);
            // the picture menu: camera, local photo
            shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
            Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "me.jpg");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("bigFilePath", picture.getPath())
                    .putExtra("smallFilePath", picture.getPath()));
            ProgramStart.follow(profile, 2000);

            main = loggedIn(main, "alice", "alice123");
            profile = profile(main);
            assertEquals("Alicia", ((TextView) ProgramStart.find(profile, "firstname_tv")).getText().toString());
            assertEquals(mobile, ((TextView) ProgramStart.find(profile, "mobile_tv")).getText().toString());
            String icon = com.lornevo.runtime.Runtime.getInstance().getCurrentUser().getIcon();
            assertTrue(String.valueOf(icon), icon != null && icon.startsWith("/rest/apis/user/icon/user/u1"));
            java.net.HttpURLConnection picture2 = (java.net.HttpURLConnection) new java.net.URL("https://" + ProgramStart.server().host() + icon).openConnection();
            assertEquals(200, picture2.getResponseCode());
            assertTrue(picture2.getInputStream().readAllBytes().length > 0);
            assertEquals("Alicia Liu", com.lornevo.runtime.Runtime.getInstance().getCurrentUser().getName());
            // with a picture the menu offers preview and delete; once it is deleted, only camera and local photo
            ProgramStart.find(profile, "photo_layout").performClick();
            ProgramStart.follow(profile, 300);
            AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(4, menu.getListView().getAdapter().getCount());
            shadowOf(menu).clickOnItem(3);
            ProgramStart.follow(profile, 2000);
            ProgramStart.find(profile, "photo_layout").performClick();
            ProgramStart.follow(profile, 300);
            assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
            profile.finish();
            text(main, "Alicia Liu");
        } finally {
            // alice as the other tests know her: first name, no mobile, no picture
            org.dradeza.CommandCenter.getInstance().executeCommand("/lornevo/IUserModule/updateUsaerInfo",
                    null, null, null, null, null, null, null, "", null, "", "Alice", "Liu");
        }
    }
}
