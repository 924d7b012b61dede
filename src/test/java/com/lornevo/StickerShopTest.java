package com.lornevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lornevo.activities.MyStickerListActivity;
import com.lornevo.activities.manager.NewStickerShopActivity;
import com.lornevo.data.StickerSuit;
import com.lornevo.util.DataUtil;
import com.lornevo.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.dradeza.CommandCenter;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.util.SortedMap;

/** The sticker shop: its suits, a download that lands in "My stickers", and its removal there. */
@RunWith(RobolectricTestRunner.class)
public class StickerShopTest {

    private static List<View> all(View v) {
        List<View> out = new ArrayList<>();
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    private static int id(Activity a, String name) {
        return a.getResources().getIdentifier(name, "id", a.getPackageName());
    }

    /** The list row of the suit with the given title, or null. */
    private static View row(Activity screen, String title) {
        for (View v : all(screen.getWindow().getDecorView())) {
            if (v.getId() == id(screen, "sticker_title") && v.isShown() && title.contentEquals(((TextView) v).getText())) {
                while (!(v.getParent() instanceof RecyclerView)) {
                    v = (View) v.getParent();
                }
                return v;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @After
    public void tearDown() {
        ProgramStart.end();
    }

    @Test
    public void aSuitDownloadsShowsInMyStickersAndIsRemovedThere() throws Exception {
        Activity login = ProgramStart.launch();
        ProgramStart.login(login, "alice", "alice123");
        ProgramStart.follow(login, 5000);

        Activity shop = ProgramStart.follow(Robolectric.buildActivity(NewStickerShopActivity.class).setup().get(), 3000);
        String shown = ProgramStart.describe(shop);
        assertTrue(shown, shown.contains("Faces") && shown.contains("Shapes"));
        View red = row(shop, "Red");
        assertNotNull(shown, red);
        assertNotNull(shown, row(shop, "Blue"));

        red.findViewById(id(shop, "sticker_download_btn")).performClick();
        shop = ProgramStart.follow(shop, 3000);
        File suitFolder = new File(DataUtil.getAmimenojiPath(Utils.getSDAbsPath()), "suit-red");
        assertTrue(new File(suitFolder, "suit-red-1.png").isFile());
        assertEquals(View.VISIBLE, row(shop, "Red").findViewById(id(shop, "sticker_exist_btn")).getVisibility());
        SortedMap<String, StickerSuit> mine = (SortedMap<String, StickerSuit>) CommandCenter.getInstance()
                .executeCommand("/lornevo/ISessionModule/getMyStickers");
        assertTrue(mine.containsKey("suit-red"));

        shadowOf(shop).clickMenuItem(id(shop, "menu_mysticker"));
        Activity my = ProgramStart.follow(shop, 3000);
        assertTrue(my instanceof MyStickerListActivity);
        View delete = row(my, "Red").findViewById(id(my, "sticker_delete_btn"));
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        my = ProgramStart.follow(my, 2000);
        assertEquals(View.GONE, row(my, "Red").findViewById(id(my, "sticker_delete_btn")).getVisibility());
        assertFalse(suitFolder.exists());

        // the user's "mine" on the server, as the session module adds and removes a suit
        CommandCenter.getInstance().executeCommand("/lornevo/ISessionModule/addSuitToMyStickers", "suit-blue");
        assertTrue(((SortedMap<String, StickerSuit>) CommandCenter.getInstance()
                .executeCommand("/lornevo/ISessionModule/getMyStickers")).containsKey("suit-blue"));
        CommandCenter.getInstance().executeCommand("/lornevo/ISessionModule/removeSuitFromMyStickers", "suit-blue");
        assertFalse(((SortedMap<String, StickerSuit>) CommandCenter.getInstance()
                .executeCommand("/lornevo/ISessionModule/getMyStickers")).containsKey("suit-blue"));
    }
}
