package com.lornevo.activities;

import static com.lornevo.activities.UiSteps.loginAs;
import static com.lornevo.activities.UiSteps.next;
import static com.lornevo.activities.UiSteps.shown;
import static com.lornevo.activities.UiSteps.shows;
import static com.lornevo.activities.UiSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.lornevo.ProgramStart;
import com.lornevo.R;
import com.lornevo.ui.util.SearchActionView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Contacts and search, from the main screen as a user clicks. */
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

        search(search, "nobody-by-that-name");
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_function_noresult_layout).getVisibility());
        assertFalse(shows(search, "Bob Chen"));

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
    }
}
