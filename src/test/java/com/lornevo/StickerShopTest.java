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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.lornevo.activities.MyStickerListActivity;
import com.lornevo.activities.manager.NewStickerShopActivity;
import com.lornevo.activities.manager.StickerFragment;
import com.lornevo.data.StickerSuit;
import com.lornevo.messagecenter.EventListener;
import com.lornevo.messagecenter.EventManager;
import com.lornevo.messagecenter.event.StickerSuitChangedEvent;
import com.lornevo.runtime.Runtime;
import com.lornevo.util.DataUtil;
import com.lornevo.util.Utils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.dradeza.CommandCenter;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.util.SortedMap;

/**
 * The sticker shop, opened from the chat's sticker panel: its suits, a download that the panel then
 * shows and whose sticker goes to bob under its name, the suit in "My stickers", and its removal there.
 */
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

    private static View shown(Activity screen, String text) {
        for (View v : all(screen.getWindow().getDecorView())) {
            if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
                return v;
            }
        }
        throw new AssertionError(text + " not in " + ProgramStart.describe(screen));
    }

    /** The last topic of alice's chat with bob on the server. */
    private static String lastTopic() throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://" + ProgramStart.server().host()
                + "/rest/apis/chat/p2p-u1-u2/topics?o=1000000&l=50").openConnection();
        c.setRequestProperty("aclsid", Runtime.getInstance().getSid());
        try (InputStream in = c.getInputStream()) {
            JsonArray topics = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("topics");
            return topics.get(topics.size() - 1).toString();
        }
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

        // the chat with bob: the sticker panel's shop button opens the shop
        View bob = shown(main, "Bob Chen");
        while (!bob.isClickable()) {
            bob = (View) bob.getParent();
        }
        bob.performClick();
        Activity chat = ProgramStart.follow(main, 3000);
        ProgramStart.find(chat, "session_sticker").performClick();
        ProgramStart.find(chat, "sticker_add").performClick();
        Activity shop = ProgramStart.follow(chat, 3000);
        assertTrue(shop instanceof NewStickerShopActivity);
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

        // back in the chat the panel shows the suit: its entry, a sticker, its preview sends it to bob
        shop.finish();
        ProgramStart.follow(chat, 1000);
        ((RecyclerView) ProgramStart.find(chat, "sticker_rv_indicator")).getChildAt(2).performClick();
        ProgramStart.follow(chat, 500);
        GridView stickers = (GridView) ProgramStart.find(chat, "custom_production_mode_gridview");
        stickers.performItemClick(stickers.getChildAt(0), 0, 0);
        shadowOf(chat.getApplication()).getLatestPopupWindow().getContentView().performClick();
        ProgramStart.follow(chat, 2000);
        assertTrue(lastTopic(), lastTopic().contains("\"contentType\":\"sticker\"") && lastTopic().contains("\"name\":\"suit-red-1.png\""));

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

    @Test
    public void aClosedShopLeavesNoPageListeningForSuitDownloads() throws Exception {
        Activity login = ProgramStart.launch();
        ProgramStart.login(login, "alice", "alice123");
        ProgramStart.follow(login, 5000);
        ActivityController<NewStickerShopActivity> shop = Robolectric.buildActivity(NewStickerShopActivity.class).setup();
        ProgramStart.follow(shop.get(), 3000);
        assertNotNull(ProgramStart.describe(shop.get()), row(shop.get(), "Red"));
        List<Fragment> pages = new ArrayList<>(shop.get().getSupportFragmentManager().getFragments());
        assertTrue(pages.toString(), pages.size() > 0 && pages.get(0) instanceof StickerFragment);

        shop.pause().stop().destroy();
        List<EventListener> listening = EventManager.getInstance().getListenerMap().get(StickerSuitChangedEvent.class);
        for (Fragment page : pages) {
            assertFalse(listening.contains(page));
        }
    }
}
