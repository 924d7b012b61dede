package com.lornevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.lornevo.activities.AboutActivity;
import com.lornevo.activities.ChatSettingActivity;
import com.lornevo.activities.CommonLoginActivity;
import com.lornevo.data.AcuVersion;
import com.lornevo.fragment.AcuMain1Activity;
import com.lornevo.fragment.SettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** After the start: the update check against the server replacement, the Me tab's screens, a logout. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManagedDialogShadow.class)
public class StartJobsTest {

    @After
    public void end() {
        ProgramStart.end();
    }

    private static Activity loggedIn(String account, String password) throws Exception {
        Activity login = ProgramStart.launch();
        ProgramStart.login(login, account, password);
        return ProgramStart.follow(login, 5000);
    }

    /** Opens the Me tab of the main screen and taps its Settings row. */
    private static Activity settings(Activity main) throws Exception {
        ProgramStart.find(main, "acumain_buttom_myLl").performClick();
        ProgramStart.follow(main, 300);
        ProgramStart.find(main, "fragment_my_setting_Rl").performClick();
        Activity settings = ProgramStart.follow(main, 1000);
        assertTrue(settings.getClass().getName(), settings instanceof SettingActivity);
        return settings;
    }

    private static Activity tap(Activity screen, String id) throws Exception {
        ProgramStart.find(screen, id).performClick();
        return ProgramStart.follow(screen, 1500);
    }

    @Test
    public void aboutShowsTheVersionAndTheUpdateCheckSaysUpToDate() throws Exception {
        long start = System.currentTimeMillis();
        Activity main = loggedIn("alice", "alice123");
        // the main screen's own update check reached the account server and found nothing newer
        AcuVersion checked = com.lornevo.runtime.Runtime.getInstance().getAcuVersion();
        assertTrue(checked.getCheckTime() >= start);
        assertNull(checked.getDownloadUrl());
        Activity about = tap(settings(main), "f_about_layout");
        assertTrue(about instanceof AboutActivity);
        String shown = ProgramStart.describe(about);
        assertTrue(shown, shown.contains("Lornevo 2.3") && shown.contains("Check for a new version"));
        tap(about, "check_newversion");
        assertEquals("You have the latest version", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void belowTheServersMinimumTheMainScreenForcesTheUpdate() throws Exception {
        System.setProperty("stubserver.version.min", "434");
        try {
            Activity main = loggedIn("carol", "carol123");
            assertTrue(main instanceof AcuMain1Activity);
            AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(update.isShowing());
            assertFalse(shadowOf(update).isCancelable());
            update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // updating ends the session: the login screen, with the download address
            Activity after = ProgramStart.follow(main, 2000);
            assertTrue(after.getClass().getName(), after instanceof CommonLoginActivity);
            assertTrue(after.getIntent().getStringExtra("downloadUrl").endsWith("/rest/open/terminal/android/download"));
            assertNull(com.lornevo.runtime.Runtime.getInstance().getSid());
        } finally {
            System.clearProperty("stubserver.version.min");
        }
    }

    @Test
    public void theChatFontSizeChosenInChatSettingsIsStored() throws Exception {
        Activity settings = settings(loggedIn("carol", "carol123"));
        Activity chat = tap(settings, "f_chatset_layout");
        assertTrue(chat instanceof ChatSettingActivity);
        tap(chat, "lay_chatsetting_fontsize");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        chat.finish();
        Activity again = tap(settings, "f_chatset_layout");
        assertEquals("Font size: Large", ((TextView) ProgramStart.find(again, "tv_chatsetting_fontsize")).getText().toString());
    }

    @Test
    public void afterALogoutTheNextUserSeesHisSessions() throws Exception {
        Activity main = loggedIn("alice", "alice123");
        ProgramStart.find(main, "acumain_buttom_myLl").performClick();
        ProgramStart.follow(main, 300);
        ProgramStart.find(main, "f_logout_layout").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity login = ProgramStart.follow(main, 3000);
        assertTrue(login.getClass().getName(), login instanceof CommonLoginActivity);
        ProgramStart.login(login, "bob", "bob123");
        Activity bobs = ProgramStart.follow(login, 5000);
        String shown = ProgramStart.describe(bobs);
        assertTrue(shown, bobs instanceof AcuMain1Activity && shown.contains("Alice Liu") && shown.contains("Carol Wang"));
    }
}
