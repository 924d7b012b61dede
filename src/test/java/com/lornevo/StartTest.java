package com.lornevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.lornevo.activities.CommonLoginActivity;
import com.lornevo.fragment.AcuMain1Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The program's start: launcher, login against the server replacement, main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void nobodyLoggedInSeesTheLoginScreen() throws Exception {
        Activity screen = ProgramStart.launch();
        assertTrue(screen instanceof CommonLoginActivity);
        assertEquals(View.VISIBLE, ProgramStart.find(screen, "cchat_emal_edit").getVisibility());
    }

    @Test
    public void aSeededUserReachesTheMainScreenWithItsTabs() throws Exception {
        Activity login = ProgramStart.launch();
        ProgramStart.login(login, "alice", "alice123");
        Activity main = ProgramStart.follow(login, 5000);
        assertTrue(main.getClass().getName(), main instanceof AcuMain1Activity);
        assertEquals(View.VISIBLE, ProgramStart.find(main, "acumain_buttom_messageLl").getVisibility());
        assertEquals(View.VISIBLE, ProgramStart.find(main, "acumain_buttom_contactListLl").getVisibility());
        // the chat list comes from the server replacement through the push service's sync
        String shown = ProgramStart.describe(main);
        assertTrue(shown, shown.contains("Bob Chen") && shown.contains("Carol Wang"));
    }

    @Test
    public void aWrongPasswordStaysOnTheLoginScreenWithTheServersMessage() throws Exception {
        Activity login = ProgramStart.launch();
        ProgramStart.login(login, "alice", "wrong");
        Activity after = ProgramStart.follow(login, 3000);
        assertTrue(after instanceof CommonLoginActivity);
        assertEquals("Wrong account or password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancellingTheLoadingDialogStopsTheLogin() throws Exception {
        Activity login = ProgramStart.launch();
        ProgramStart.login(login, "alice", "alice123");
        ShadowDialog.getLatestDialog().cancel(); // back on "Loading"
        Activity after = ProgramStart.follow(login, 3000);
        assertTrue(after.getClass().getName(), after instanceof CommonLoginActivity);
    }
}
