package com.lornevo;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The README's start command: starts the program (ProgramStart) and prints what the screen
 * shows. -Dstart.account and -Dstart.password log in on the login screen; -Dstart.screen names
 * an activity class to open after that. Not one of the tests (surefire runs it only by name).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManagedDialogShadow.class)
public class ShowScreen {

    @Test
    public void show() throws Exception {
        Activity screen = ProgramStart.launch();
        System.out.println(ProgramStart.describe(screen));
        String account = System.getProperty("start.account");
        if (account != null && !account.isEmpty()) {
            ProgramStart.login(screen, account, System.getProperty("start.password", ""));
            screen = ProgramStart.follow(screen, 5000);
            System.out.println(ProgramStart.describe(screen));
        }
        String name = System.getProperty("start.screen");
        if (name != null && !name.isEmpty()) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            screen = ProgramStart.follow(Robolectric.buildActivity(cls).setup().get(), 3000);
            System.out.println(ProgramStart.describe(screen));
        }
    }
}
