package com.lornevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.Gson;
import com.lornevo.activities.GroupSettingActivity;
import com.lornevo.activities.MediaGalleryActivity;
import com.lornevo.activities.MediaGalleryForAllActivity;
import com.lornevo.activities.module.MediaFileData;
import com.lornevo.data.msgs.ThumbnailMediaTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.ui.adapter.MediaGalleryFileAdapter;
import com.lornevo.ui.mediaplayer.NewFragmentVideoPlayer;
import com.lornevo.ui.photoviewer.ImagePagerActivityEx;
import com.lornevo.util.Utils;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.alnerix.imaging.IMGEditActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

/** A chat's pictures in its gallery and in the picture pager, its pictures and video in its settings' galleries. */
@RunWith(RobolectricTestRunner.class)
public class MediaGalleryTest {

    private static ThumbnailMediaTopic picture(String chat, String rid) {
        ThumbnailMediaTopic t = new ThumbnailMediaTopic();
        t.setContentType(Topic.CONTENTTYPE_IMAGE);
        t.setTopicEntityId(chat);
        t.setCid(UUID.randomUUID().toString());
        t.setResourceId(rid);
        t.settResourceId(rid);
        t.setName(rid + ".png");
        t.setLength(68L);
        t.setSmall(new Integer[] {16, 16});
        t.setBig(new Integer[] {16, 16});
        return t;
    }

    private static Activity aliceOnTheMainScreen() throws Exception {
        Activity login = ProgramStart.launch();
        ProgramStart.login(login, "alice", "alice123");
        return ProgramStart.follow(login, 5000);
    }

    @After
    public void tearDown() {
        ProgramStart.end();
    }

    @Test
    public void bobsPicturesAndVideoOpenInTheChatsGalleriesAndInThePager() throws Exception {
        Activity main = aliceOnTheMainScreen();
        String chat;
        try (ReceivingTest.Bob bob = new ReceivingTest.Bob()) {
            chat = bob.newChatWithAlice("Pictures");
            bob.send(picture(chat, "gallery-a"));
            bob.send(picture(chat, "gallery-b"));
            ThumbnailMediaTopic video = picture(chat, "gallery-v");
            video.setContentType(Topic.CONTENTTYPE_VIDEO);
            video.setName("gallery-v.mp4");
            bob.send(video);
            ReceivingTest.followUntil(main, m -> ReceivingTest.unread(ReceivingTest.row(m, "Pictures")) == 3);
        }

        // the chat's settings: Pictures lists its two pictures, Videos its video
        Activity settings = Robolectric.buildActivity(GroupSettingActivity.class, new Intent().putExtra("teId", chat)).setup().get();
        assertEquals(2, cells(settings, R.id.media_image_layout));
        assertEquals(1, cells(settings, R.id.media_video_layout));

        // the gallery of the chat, as the pager's gallery icon opens it
        Intent open = new Intent(main, MediaGalleryActivity.class).putExtra("showType", 0).putExtra("teId", chat);
        Activity gallery = ProgramStart.follow(Robolectric.buildActivity(MediaGalleryActivity.class, open).setup().get(), 2000);
        RecyclerView grid = (RecyclerView) ProgramStart.find(gallery, "media_gr");
        assertTrue(String.valueOf(grid.getAdapter().getItemCount()), grid.getAdapter().getItemCount() >= 1);

        grid.getChildAt(0).performClick();
        Activity pager = ProgramStart.follow(gallery, 2000);
        assertTrue(pager.getClass().getName(), pager instanceof ImagePagerActivityEx);
        ViewPager pages = (ViewPager) ProgramStart.find(pager, "pager");
        assertTrue(pages.getAdapter().getCount() >= 1);
    }

    @Test
    public void offlineThePagerPagesThroughTheChatsPicturesKeptOnTheDevice() throws Exception {
        Activity main = aliceOnTheMainScreen();
        String chat;
        try (ReceivingTest.Bob bob = new ReceivingTest.Bob()) {
            chat = bob.newChatWithAlice("Kept pictures");
            bob.send(picture(chat, "kept-a"));
            bob.send(picture(chat, "kept-b"));
            ReceivingTest.followUntil(main, m -> ReceivingTest.unread(ReceivingTest.row(m, "Kept pictures")) == 2);
        }
        // the gallery keeps the chat's pictures on the device; its latest picture is opened offline
        Intent open = new Intent(main, MediaGalleryActivity.class).putExtra("showType", 0).putExtra("teId", chat);
        Activity gallery = ProgramStart.follow(Robolectric.buildActivity(MediaGalleryActivity.class, open).setup().get(), 2000);
        ThumbnailMediaTopic latest = null;
        RecyclerView grid = (RecyclerView) ProgramStart.find(gallery, "media_gr");
        for (int i = 0; i < grid.getChildCount(); i++) {
            grid.getChildAt(i).performClick();
            Intent shown = shadowOf(main.getApplication()).getNextStartedActivity();
            ThumbnailMediaTopic t = shown == null ? null : (ThumbnailMediaTopic) shown.getSerializableExtra("image_topic");
            latest = latest == null || t != null && t.getSequence() > latest.getSequence() ? t : latest;
        }
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Utils.call4ImageBrower(main, latest, false, 0L, true);
        Activity pager = ProgramStart.follow(Robolectric.buildActivity(ImagePagerActivityEx.class,
                shadowOf(main.getApplication()).getNextStartedActivity()).setup().get(), 2000);
        assertEquals(2, ((ViewPager) ProgramStart.find(pager, "pager")).getAdapter().getCount());
    }

    @Test
    public void aChatsVideoOpenedIsTheOneSavedAndPlaysOnWhenASwipeFallsBackToIt() throws Exception {
        Activity main = aliceOnTheMainScreen();
        List<MediaFileData.DocumentsBean> videos = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // as the server lists a chat's videos; the second has no name
            videos.add(new Gson().fromJson("{id:'v" + i + "',teid:'chat-of-alice',contentType:'video',content:{rid:'clip-"
                    + i + "',trid:'thumb-" + i + "'" + (i == 1 ? "" : ",name:'video " + i + ".mp4'") + ",length:68}}",
                    MediaFileData.DocumentsBean.class));
        }
        NewFragmentVideoPlayer.startVideoPlayer(main, videos, 1, "chat-of-alice");
        NewFragmentVideoPlayer player = Robolectric.buildActivity(NewFragmentVideoPlayer.class,
                shadowOf(main.getApplication()).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // saving the video opened downloads that one, under its resource id as it has no name
        player.getSupportFragmentManager().findFragmentByTag("f1").requireView().findViewById(R.id.save_btn).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) player.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals("clip-1.mp4", shadowOf(downloads.getRequest(downloads.getRequestCount() - 1)).getDestination().getLastPathSegment());

        ViewPager2 pages = (ViewPager2) ProgramStart.find(player, "pager");
        pages.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pages.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        GSYBaseVideoPlayer shown = player.getSupportFragmentManager().findFragmentByTag("f3").requireView().findViewById(R.id.video_player);
        assertEquals(GSYBaseVideoPlayer.CURRENT_STATE_PLAYING, shown.getCurrentState());

        // a short swipe towards the next video falls back to it, as a page passed before is let go
        pages.beginFakeDrag();
        pages.fakeDragBy(-40);
        pages.endFakeDrag();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, pages.getCurrentItem());
        assertNull(player.getSupportFragmentManager().findFragmentByTag("f1"));
        assertEquals(GSYBaseVideoPlayer.CURRENT_STATE_PLAYING, shown.getCurrentState());
    }

    /** The cells of the gallery that a row of the chat's settings opens. */
    private static int cells(Activity settings, int row) throws Exception {
        settings.findViewById(row).performClick();
        Activity gallery = ProgramStart.follow(settings, 2000);
        assertTrue(gallery.getClass().getName(), gallery instanceof MediaGalleryForAllActivity);
        RecyclerView grid = (RecyclerView) ProgramStart.find(gallery, "media_gr");
        int cells = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            cells += grid.getChildAt(i).findViewById(R.id.gl_item_iv) != null ? 1 : 0;
        }
        gallery.finish();
        return cells;
    }

    @Test
    public void aPictureKeptOnTheDeviceGoesFromThePagerStraightToTheEditor() throws Exception {
        Activity main = ProgramStart.launch();
        File file = new File(main.getCacheDir(), "own-picture.png");
        Files.write(file.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        ThumbnailMediaTopic own = picture("chat-of-alice", "own-picture");
        own.setId(UUID.randomUUID().toString());
        own.setSequence(1L);
        own.setLocalPath(file.getAbsolutePath());

        Utils.call4ImageBrower(main, own, false, 0L, false);
        Intent started = shadowOf(main.getApplication()).getNextStartedActivity();
        Activity pager = Robolectric.buildActivity(ImagePagerActivityEx.class, started).setup().get();
        ProgramStart.find(pager, "btn_edit").performClick();

        Intent edit = shadowOf(pager).getNextStartedActivity();
        assertNotNull(edit);
        assertEquals(IMGEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(Uri.fromFile(file).toString(), edit.getStringExtra("IMAGE_URI"));
    }

    @Test
    public void aFileRowReusedForAFileWithoutItsSenderShowsNothingOfTheFileBefore() {
        Gson gson = new Gson();
        List<MediaFileData.DocumentsBean> files = Arrays.asList(
                gson.fromJson("{'id':'d1','createTime':1700000000000,'user':{'id':'bob','name':'Bob'},"
                        + "'content':{'name':'plan.pdf','length':2048}}", MediaFileData.DocumentsBean.class),
                gson.fromJson("{'id':'d2','createTime':1700000000000,'content':{'name':'notes','length':10}}",
                        MediaFileData.DocumentsBean.class));
        MediaGalleryFileAdapter adapter = new MediaGalleryFileAdapter(RuntimeEnvironment.getApplication(), files);
        MediaGalleryFileAdapter.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        for (int id : new int[] {R.id.creator_name, R.id.msg_time_tv, R.id.file_name_tv, R.id.file_size_tv}) {
            String shown = ((TextView) row.itemView.findViewById(id)).getText().toString();
            assertTrue(shown, !shown.contains("Bob") && !shown.contains("plan") && !shown.contains("2023") && !shown.contains("pdf"));
        }
    }
}
