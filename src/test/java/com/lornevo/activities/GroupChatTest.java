package com.lornevo.activities;

import static com.lornevo.activities.UiSteps.confirm;
import static com.lornevo.activities.UiSteps.loginAs;
import static com.lornevo.activities.UiSteps.next;
import static com.lornevo.activities.UiSteps.server;
import static com.lornevo.activities.UiSteps.shown;
import static com.lornevo.activities.UiSteps.tap;
import static com.lornevo.activities.UiSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lornevo.ProgramStart;
import com.lornevo.R;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.fragment.GroupNoteTabActivity;
import com.lornevo.runtime.Runtime;
import com.lornevo.util.AppBuffer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Group chats, as alice clicks through them, and what bob's app gets of each change. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // a tall screen: each member's row of the members tab is laid out
public class GroupChatTest {

    @After
    public void theAppEnds() {
        ProgramStart.end(); // no push channel of this test stays open for the next
    }

    /** The chat list's "new" menu: Everyone, the members, the name, save; returns the new session's chat. */
    private static Activity newGroup(Activity main, String name, String... members) throws Exception {
        shadowOf(main).clickMenuItem(R.id.menu_new);
        Activity everyone = next(main);
        tap(shown(everyone, "Everyone"));
        Activity users = next(everyone);
        for (String m : members) {
            tap(shown(users, m));
        }
        users.findViewById(R.id.positive_btn).performClick();
        Activity detail = next(users);
        ((EditText) detail.findViewById(R.id.chatname_edit)).setText(name);
        detail.findViewById(R.id.save_layout).performClick();
        waitFor("the group made", detail::isFinishing);
        shadowOf(users).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        Activity chat = next(users);
        assertTrue(chat.getClass().getName(), chat instanceof SessionActivity);
        return chat;
    }

    /** The session's members (their account names) as the server has it for the user. */
    private static List<String> members(JsonObject te) {
        List<String> names = new ArrayList<>();
        for (JsonElement p : te.getAsJsonArray("participants")) {
            names.add(p.getAsJsonObject().get("account").getAsString());
        }
        return names;
    }

    private static JsonObject te(String account, String id) throws Exception {
        return server(account, "/rest/apis/chat/" + id).getAsJsonObject("te");
    }

    private static List<String> ids(ContactUserGroup[] parts) {
        List<String> ids = new ArrayList<>();
        for (ContactUserGroup p : parts) {
            ids.add(p.getId());
        }
        return ids;
    }

    /** Waits until the server's session, as the user reads it, is so. */
    private static void serverHas(String what, String account, String id, Predicate<JsonObject> wanted) throws Exception {
        waitFor(what, () -> {
            try {
                JsonObject te = te(account, id);
                return te != null && wanted.test(te);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    private static List<String> admins(JsonObject te) {
        List<String> names = new ArrayList<>();
        for (JsonElement p : te.getAsJsonArray("adminUserIds")) {
            names.add(p.getAsJsonObject().get("account").getAsString());
        }
        return names;
    }

    @Test
    public void aliceRunsAGroupAndBobSeesEachChange() throws Exception {
        Activity main = loginAs("alice", "alice123");

        Activity chat = newGroup(main, "Lunch team", "Bob Chen", "Carol Wang");
        String lunch = chat.getIntent().getStringExtra("sessionId");
        assertEquals("Lunch team", te("bob", lunch).get("title").getAsString());
        assertEquals(List.of("alice", "bob", "carol"), members(te("bob", lunch)));

        // alice's topic, read by bob and carol: its "Read by" list names them
        ((EditText) ProgramStart.find(chat, "session_input")).setText("Pizza at noon?");
        ProgramStart.find(chat, "session_send").performClick();
        int menus = ShadowDialog.getShownDialogs().size();
        waitFor("the sent topic's menu", () -> {
            UiSteps.longTap(shown(chat, "Pizza at noon?"));
            return UiSteps.question(menus) != null;
        });
        read("bob", lunch);
        read("carol", lunch);
        ListView menu = UiSteps.question(menus).getListView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if ("Read by".contentEquals(((TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.text)).getText())) {
                menu.performItemClick(null, i, i);
            }
        }
        Activity readers = next(chat);
        assertTrue(readers.getClass().getName(), readers instanceof TopicReadListActivity);
        waitFor(readers, "Bob Chen");
        shown(readers, "Carol Wang");

        // renamed in the group settings (which the chat screen opens)
        Activity settings = Robolectric.buildActivity(GroupSettingActivity.class, new Intent().putExtra("teId", lunch)).setup().get();
        tap(settings.findViewById(R.id.group_info_root_layout));
        ((EditText) shadowOf(UiSteps.question()).getView()).setText("Lunch crew");
        confirm();
        serverHas("the new title", "bob", lunch, te -> "Lunch crew".equals(te.get("title").getAsString()));

        // carol removed on the members tab
        Activity tabs = Robolectric.buildActivity(GroupNoteTabActivity.class, new Intent().putExtra("teId", lunch)).setup().get();
        ((RadioGroup) tabs.findViewById(R.id.rg_nav_content)).check(1);
        waitFor(tabs, "Carol Wang");
        tap(tabs.findViewById(R.id.gr_members_edit_btn));
        Activity edit = next(tabs);
        assertTrue(edit.getClass().getName(), edit instanceof HandleMembersActivity);
        tap(((View) shown(edit, "Carol Wang").getParent()).findViewById(R.id.remove_tv));
        // the tap asks showDialog(0, {c: carol}); Robolectric's showDialog calls onCreateDialog(id) alone, Android's with the args
        Bundle args = new Bundle();
        args.putParcelable("c", AppBuffer.groupMembers.get(carol()));
        ReflectionHelpers.callInstanceMethod(Activity.class, edit, "onCreateDialog",
                ReflectionHelpers.ClassParameter.from(int.class, 0), ReflectionHelpers.ClassParameter.from(Bundle.class, args));
        confirm();
        serverHas("carol removed", "bob", lunch, te -> members(te).equals(List.of("alice", "bob")));
        assertFalse(server("carol", "/rest/apis/chat/" + lunch).has("te"));
        waitFor("carol gone from the edit screen", () -> !UiSteps.shows(edit, "Carol Wang"));
        shadowOf(edit).clickMenuItem(android.R.id.home);
        shadowOf(tabs).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitFor("carol gone from the grid", () -> !UiSteps.shows(tabs, "Carol Wang"));

        // carol added again on the members tab: its Add cell, a search for "car", her row picked and confirmed
        tap(shown(tabs, "Add"));
        Activity add = next(tabs);
        assertTrue(add.getClass().getName(), add instanceof CreateChatGroupActivity);
        shadowOf(add).clickMenuItem(R.id.actionbar_createchatgroup_search);
        Activity search = next(add);
        ((EditText) search.findViewById(R.id.search_action_edit)).setText("car");
        tap(shown(search, "Search"));
        waitFor(search, "Carol Wang");
        tap(shown(search, "Carol Wang"));
        search.findViewById(R.id.positive_btn).performClick();
        serverHas("carol added", "bob", lunch, te -> members(te).equals(List.of("alice", "bob", "carol")));
        waitFor(tabs, "Carol Wang");

        // bob made an admin
        Activity settings2 = Robolectric.buildActivity(GroupSettingActivity.class, new Intent().putExtra("teId", lunch)).setup().get();
        tap(settings2.findViewById(R.id.setadmin_layout));
        Activity setAdmin = next(settings2);
        tap(shown(setAdmin, "Bob Chen"));
        shadowOf(setAdmin).clickMenuItem(R.id.menu_updateuser_done);
        serverHas("bob an admin", "bob", lunch, te -> admins(te).contains("bob"));

        // another group of her own, left from the chat list: as its last admin she hands it to carol
        String leave = newGroup(main, "Leave me", "Bob Chen", "Carol Wang").getIntent().getStringExtra("sessionId");
        Fragment chats = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.acumain_fl);
        waitFor(main, "Leave me");
        UiSteps.longTap(shown(main, "Leave me"));
        // its menu: each shown row is the action its title names
        android.widget.ListAdapter rows = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        assertEquals(R.id.mainf_te_settop, ((android.view.MenuItem) rows.getItem(0)).getItemId());
        assertEquals(R.id.mainf_delete, ((android.view.MenuItem) rows.getItem(rows.getCount() - 1)).getItemId());
        int dialogs = ShadowDialog.getShownDialogs().size();
        chats.onContextItemSelected(new RoboMenuItem(R.id.mainf_delete));
        waitFor("the last admin asked", () -> UiSteps.question(dialogs) != null);
        UiSteps.question(dialogs).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity handOver = next(main);
        assertTrue(handOver.getClass().getName(), handOver instanceof SetAdminActivity);
        tap(shown(handOver, "Carol Wang"));
        shadowOf(handOver).clickMenuItem(R.id.menu_updateuser_done);
        serverHas("alice gone", "bob", leave, te -> members(te).equals(List.of("bob", "carol")) && admins(te).equals(List.of("carol")));

        // alice logs out on the Me tab, bob logs in on the device: his sessions as his sync and the changes pushed to him leave them
        main.findViewById(R.id.acumain_buttom_myLl).performClick();
        UiSteps.idle();
        int asked = ShadowDialog.getShownDialogs().size();
        tap(main.findViewById(R.id.f_logout_layout));
        waitFor("the logout asked", () -> UiSteps.question(asked) != null);
        UiSteps.question(asked).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity login = ProgramStart.follow(main, 3000);
        assertTrue(login.getClass().getName(), login instanceof CommonLoginActivity);
        ProgramStart.login(login, "bob", "bob123");
        ProgramStart.follow(login, 5000);
        waitFor("bob's sessions", () -> Runtime.getInstance().getAllTopicEntity().containsKey(leave));
        TopicEntity group = Runtime.getInstance().getAllTopicEntity().get(lunch);
        assertEquals("Lunch crew", group.getTitle());
        assertEquals(List.of(alice(), bob(), carol()), ids(group.getParticipants()));
        assertEquals(1, group.getPerm().getAddadmin());
        TopicEntity left = Runtime.getInstance().getAllTopicEntity().get(leave);
        assertEquals(List.of(bob(), carol()), ids(left.getParticipants()));
        // no admin there, bob is offered no admins to set
        Activity leftSettings = Robolectric.buildActivity(GroupSettingActivity.class, new Intent().putExtra("teId", leave)).setup().get();
        assertEquals(View.GONE, leftSettings.findViewById(R.id.setadmin_layout).getVisibility());
    }

    /** The user's app marks the session read to its end. */
    private static void read(String account, String id) throws Exception {
        String sid = "test-" + java.util.UUID.randomUUID();
        ProgramStart.server().sessions().put(sid, ProgramStart.server().user(account));
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("https://" + ProgramStart.server().host()
                + "/rest/apis/chat/" + id + "/read?r=" + Long.MAX_VALUE).openConnection();
        c.setRequestMethod("PUT");
        c.setRequestProperty("aclsid", sid);
        assertEquals(200, c.getResponseCode());
        ProgramStart.server().sessions().remove(sid);
    }

    private static String alice() throws Exception {
        return ProgramStart.server().user("alice").id;
    }

    private static String bob() throws Exception {
        return ProgramStart.server().user("bob").id;
    }

    private static String carol() throws Exception {
        return ProgramStart.server().user("carol").id;
    }
}
