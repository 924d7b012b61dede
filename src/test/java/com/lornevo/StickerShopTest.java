package com.lornevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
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
import org.robolectric.RuntimeEnvironment;
import org.util.SortedMap;

import stubserver.ServerState;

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
        Activity main = ProgramStart.follow(login, 5000);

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

        // its first sticker, picked in the chat's sticker panel, goes out under its name in the shop
        View bob = null;
        for (View v : all(main.getWindow().getDecorView())) {
            if (v instanceof TextView && "Bob Chen".contentEquals(((TextView) v).getText())) {
                bob = v;
            }
        }
        while (!bob.hasOnClickListeners()) {
            bob = (View) bob.getParent();
        }
        bob.performClick();
        Activity chat = ProgramStart.follow(main, 2000);
        ProgramStart.find(chat, "session_sticker").performClick();
        ProgramStart.follow(chat, 300);
        RecyclerView strip = (RecyclerView) ProgramStart.find(chat, "sticker_rv_indicator");
        strip.scrollToPosition(2); // recent, emoji, then the suit
        ProgramStart.follow(chat, 300);
        strip.findViewHolderForAdapterPosition(2).itemView.performClick();
        ProgramStart.follow(chat, 300);
        GridView stickers = ((ViewGroup) ProgramStart.find(chat, "emoji_sticker_viewPager")).getChildAt(0).findViewById(id(chat, "custom_production_mode_gridview"));
        stickers.performItemClick(stickers.getChildAt(0), 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick(); // its preview sends it
        ProgramStart.follow(chat, 2000);
        List<JsonObject> topics = ServerState.topics(ProgramStart.server(), "p2p-u1-u2");
        JsonObject sent = topics.get(topics.size() - 1);
        assertEquals("sticker", sent.get("contentType").getAsString());
        assertEquals("suit-red-1.png", sent.getAsJsonObject("content").get("name").getAsString());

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
