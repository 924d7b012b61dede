/*
 * Full-screen activity that pages through a note's videos with ViewPager2, one NoteVideoFragment
 * per video. onCreate sets up immersive fullscreen and reads the note id, gallery flag and tapped
 * node id from the intent. It then moves the video nodes out of the shared Runtime map and builds
 * the pager, starting on the tapped node. Fragments read the tapped id and the auto-play flag to
 * start only that video. Their clicks come back through VideoCoverClickCallBackImpl, which saves
 * the current video to the gallery or closes the activity.
 */
package com.lornevo.ui.mediaplayer;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.lornevo.R;
import com.lornevo.data.VideoNode;
import com.lornevo.data.msgs.Topic;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.ChatUtils;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.util.SortedMap;

public class NoteVideoPlayer extends AppCompatActivity {
    private static final String TAG = "NoteVideoPlayer";
    public static final String EXTRA_KEY_NOTEMSGID = "noteMsgId";
    public static final String EXTRA_ISNEEDSHOW_GALLERYICON = "isNeedShowGalleryIcon";
    public static final String EXTRA_CLICKED_VIDEONODEID = "clickedVideoNodeId";
    /**
     * Set by onPageSelected; the save click uses it to pick the node, so a save acts on the page
     * on screen.
     */
    private int curViewPos = 0;

    private String inCommingVNid;
    private String noteMsgId;
    private boolean isNeedShowGalleryIcon;

    /**
     * Keyed by node id and also read by position, which gives the pager its page order.
     */
    private SortedMap<String, VideoNode> noteList = new SortedMap<>();
    /**
     * Starts false; the tapped page's fragment sets it true once it auto-starts.
     */
    private boolean isAutoPlayed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.new_video_player_pager);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        //适配刘海屏
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        // Order matters: initView needs both the tapped id and the filled noteList.
        getDataFromIntent();
        getNotesFromMemory();
        initView();
        AppBuffer.appStackList.add(this);
    }

    private void getDataFromIntent() {
        noteMsgId = getIntent().getStringExtra(EXTRA_KEY_NOTEMSGID);
        isNeedShowGalleryIcon = getIntent().getBooleanExtra(EXTRA_ISNEEDSHOW_GALLERYICON, false);
        inCommingVNid = getIntent().getStringExtra(EXTRA_CLICKED_VIDEONODEID);
    }

    private void getNotesFromMemory() {
        // The shared map is copied and then cleared, so it is consumed once; opening again without
        // refilling it gives an empty pager.
        SortedMap<String, VideoNode> memorytopics = com.lornevo.runtime.Runtime.getInstance().getVideoNotes();
        Log.d(TAG, "getNotesFromMemory: memorytopics size == " + memorytopics.size());

        for (int i = 0; i < memorytopics.size(); i++) {
            VideoNode vn = memorytopics.get(i);
            noteList.put(vn.getId(), vn);
        }
        memorytopics.clear();
    }

    private void initView() {
        LogEx.d(TAG, "initView()");

        ViewPager2 viewPager2 = findViewById(R.id.pager);

        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(this, noteList);
        viewPager2.setAdapter(pagerAdapter);
        // Registered before setCurrentItem, so curViewPos follows the initial page selection.
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                curViewPos = position;
            }
        });
        // If the tapped id is the second entry, the pager opens at index 1; an unknown or null id
        // opens the first page.
        viewPager2.setCurrentItem(noteList.containsKey(inCommingVNid) ? noteList.indexOf(inCommingVNid) : 0);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaves the app activity stack that onCreate joined.
        AppBuffer.appStackList.remove(this);
    }

    public void onClickBlank(int position) {

    }

    /**
     * Its own videoNoteList and the outer noteList are the same map, so the page count and the
     * fragment lookup agree.
     */
    private class ImagePagerAdapter extends FragmentStateAdapter {
        SortedMap<String, VideoNode> videoNoteList;

        ImagePagerAdapter(FragmentActivity fa, SortedMap<String, VideoNode> videoNoteList) {
            super(fa);
            this.videoNoteList = videoNoteList;
        }

        @Override
        public Fragment createFragment(int position) {
            // Return a new fragment instance in createFragment(int)
            VideoNode videoNode = noteList.get(position);
            // Each new fragment gets a fresh callback; the adapter creates fragments lazily as
            // pages come near the screen.
            NoteVideoFragment fragment = NoteVideoFragment.newInstance(noteMsgId, videoNode, isNeedShowGalleryIcon);
            fragment.setVideoCoverClickCallBack(new VideoCoverClickCallBackImpl());
            return fragment;
        }

        @Override
        public int getItemCount() {
            // A null list gives zero pages.
            return videoNoteList == null ? 0 : videoNoteList.size();
        }
    }

    class VideoCoverClickCallBackImpl implements VideoCoverClickCallBack {

        @Override
        public void onClickShareBtn() {

        }

        @Override
        public void onClickSaveBtn(String videoCachePath, String videoUrl) {
            // Guards against a position outside the list, for example after the shared map yielded
            // no nodes.
            if (curViewPos < 0 || curViewPos >= noteList.size())
                return;
            VideoNode videoNode = noteList.get(curViewPos);
            File videoCachePathFile = new File(videoCachePath);
            //下载完成之后进行copy
            if (videoCachePathFile.exists() && videoCachePathFile.length() == videoNode.getLength()){
                saveVideoFileLogicalEx(videoNode, videoCachePath);
            }
        }

        @Override
        public void onClickHeaderLeft() {
            // Closes the whole pager activity; the fragment has already run backPressed.
            finish();
        }

        @Override
        public void onClickHeaderRith() {

        }
    }

    /**
     * A complete copy already at the local path counts as saved without copying again; otherwise
     * the file is copied from the cache. On success, the gallery is refreshed for that path and a
     * notice is shown.
     */
    private void saveVideoFileLogicalEx(VideoNode videoNode, String videoCachePath) {
        String localVideoPath = DataUtil.getVedioPath(Utils.getSDAbsPath()) + videoNode.getResourceId() + ".mp4";
        File videoLocalFile = new File(localVideoPath);
        boolean copyFlag;
        if (videoLocalFile.exists() && videoLocalFile.length() == videoNode.getLength()){
            copyFlag = true;
        } else {
            copyFlag = Utils.copyFile(videoCachePath, localVideoPath);
        }
        if (copyFlag) {
            Utils.refreshOnefileInGallery(this, localVideoPath);
            String showInfo = getString(R.string.runtime_gallery_res_saved_notice);
            Toast.makeText(this, showInfo, Toast.LENGTH_SHORT).show();
        }
    }

    private void forwardTopicsLogical(Topic selectedTopic) {
        List<Topic> forwardTopics = new ArrayList<Topic>(1);
        forwardTopics.add(selectedTopic);
        ChatUtils.forwardTopicsLogical(this, selectedTopic.getTopicEntityId(), forwardTopics);
    }


    public String getInCommingVNid() {
        return inCommingVNid;
    }

    /**
     * Read by each fragment's init to decide whether the tapped video still needs to auto-start.
     */
    public boolean isAutoPlayed() {
        return isAutoPlayed;
    }

    public void setAutoPlayed(boolean autoPlayed) {
        isAutoPlayed = autoPlayed;
    }
}
