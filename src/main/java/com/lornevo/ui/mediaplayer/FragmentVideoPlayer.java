/*
 * Pages full-screen through the video topics held by the runtime's media-gallery collection, one
 * fragment per topic, starting at the topic whose id came in the launching intent. The topics are
 * copied into topicList once, and the same map backs the pager adapter, so a page index is also a
 * topicList index. Every page fragment gets a callback that acts on the page at curViewPos: close,
 * open the gallery, forward, or save. Saving copies an already-downloaded local file into the
 * video folder, or else queues a DownloadManager request recorded in downloadMap and downloadUrl.
 * A broadcast subscription made in onCreate matches finished download ids against downloadMap,
 * shows a toast on success and frees the URL for another save.
 */
package com.lornevo.ui.mediaplayer;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lornevo.R;
import com.lornevo.activities.MediaGalleryActivity;
import com.lornevo.data.msgs.ThumbnailMediaTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.ui.photoviewer.HackyViewPager;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.ChatUtils;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.SortedTopicMap;
import com.lornevo.util.Utils;
import com.lornevo.view.RxBroadcastReceiver;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FragmentVideoPlayer extends AppCompatActivity {

    private static final String     TAG                       = "FragmentVideoPlayer";
    /**
     * Holds the download-complete subscription; onDestroy clears it so the receiver stops with the
     * activity.
     */
    private CompositeDisposable     mCompositeDisposable      = new CompositeDisposable();
    public static final String      EXTRA_ISNEEDSHOW_GALLERYICON = "isNeedShowGalleryIcon";
    public static final String      EXTRA_CLICKED_TOPICID        = "clickedTopicId";

    private boolean                 isNeedShowGalleryIcon;                            //进入时是否需要显示gallery的图标
    private String                  inCommingTid;                                    //进入时的消息id
    /**
     * Maps each DownloadManager id returned by enqueue to the file name and URL of that save, so
     * the completion broadcast can find them by id.
     */
    private HashMap<Long,DownloadInfo>   downloadMap = new HashMap<>();
    /**
     * URLs with a download under way; a save tap on a listed URL only shows an "is downloading"
     * toast, and the completion handler removes the URL again.
     */
    private List<String>  downloadUrl                        = new ArrayList<>();
    /**
     * Index in topicList of the visible page, set by initView and by onPageSelected; every cover
     * callback reads it to pick its topic.
     */
    private int  curViewPos                                  = 0;
    /**
     * Only the public accessors at the end of the class read or change this flag.
     */
    private boolean isAutoPlayed;
    /**
     * Keyed by topic id and also indexable by position; the adapter is given this same map, not a
     * copy.
     */
    private SortedTopicMap<String, Topic>        topicList = new SortedTopicMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // requestWindowFeature has to run before setContentView below, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // On P and later, short-edges cutout mode lets the full-screen video extend into a display
        // notch.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        setContentView(R.layout.video_player_pager);

        //down file handle
        Disposable downCompleteD = RxBroadcastReceiver.create(this, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).subscribe(intent -> {
            // A broadcast whose id is not in downloadMap is ignored; the URL is removed from
            // downloadUrl whether or not the download succeeded, so a failed download can be
            // retried, but only a success shows a toast.
            long downId =  intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
            if(downloadMap.containsKey(downId)){
                DownloadInfo info = downloadMap.get(downId);
                if(info!=null){
                    if (Utils.isDownloadSuccessful(this, downId)) {
                        Toast.makeText(this,info.getFileName()+getResources().getString(R.string.download_success),Toast.LENGTH_SHORT).show();
                    }
                    downloadUrl.remove(info.getUrl());
                }
            }
        });
        mCompositeDisposable.add(downCompleteD);

        // Order matters: the intent gives the clicked id and memory gives the topics, and initView
        // needs both to choose the first page.
        getDataFromIntent();
        getTopicsFromMemory();
        initView();
        AppBuffer.appStackList.add(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//沉浸式全屏，隐藏状态栏和导航栏
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    //从intent里取传来的参数
    private void getDataFromIntent() {
        isNeedShowGalleryIcon    = getIntent().getBooleanExtra(EXTRA_ISNEEDSHOW_GALLERYICON, false);
        inCommingTid             = getIntent().getStringExtra(EXTRA_CLICKED_TOPICID);
    }


    /**
     * Copies each topic of the runtime's gallery video collection into topicList under its id,
     * then clears that collection after the copy.
     */
    private void getTopicsFromMemory() {
        SortedTopicMap<String, Topic> memorytopics = com.lornevo.runtime.Runtime.getInstance().getMediaGalleryVideoTopics();
        Log.d(TAG, "getTopicsFromMemory: memorytopics size == " + memorytopics.size());
        for (int i = 0; i < memorytopics.size(); i++) {
            Topic t = memorytopics.get(i);
            topicList.put(t.getId(), t);
            Log.d(TAG, "getTopicsFromMemory: t seq == "+t.getSequence());
        }
        memorytopics.clear();
    }

    private void initView() {
        LogEx.d(TAG, "initView()");

        HackyViewPager          mPager        = findViewById(R.id.pager);

        ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager(), topicList);
        mPager.setAdapter(adapter);

        // A null or unknown clicked id starts at page 0; with three topics and the clicked one
        // second, indexOf gives 1 and the pager opens there.
        curViewPos = topicList.containsKey(inCommingTid) ? topicList.indexOf(inCommingTid) : 0;
        mPager.setCurrentItem(curViewPos);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps curViewPos in step with swipes so the cover buttons act on the video on
                // screen.
                curViewPos = position;

                LogEx.d(TAG, "onPageSelected position === " + position);
            }

        });
    }


    /**
     * Copies the local video to DataUtil's video folder as <resourceId>.mp4. A target that already
     * exists with the topic's length counts as saved and the copy is skipped. Only when the copy
     * succeeds or is skipped this way is the file scanned into the gallery and the saved toast
     * shown.
     */
    private void saveVideoFileLogicalEx(ThumbnailMediaTopic mediaTopic, String videolocaPath) {
        boolean copyFlag = false;
        String destPath = DataUtil.getVedioPath(Utils.getSDAbsPath()) + mediaTopic.getResourceId() + ".mp4";

        File f = new File(destPath);
        if (f.exists() && (f.length() == mediaTopic.getLength())) {    //文件重复
            copyFlag = true;
        } else {
            copyFlag = Utils.copyFile(videolocaPath, destPath);
        }

        if (copyFlag) {
            //在相册中显示
            Utils.refreshOnefileInGallery(FragmentVideoPlayer.this, destPath);
            //已经存到相册的提示
            Toast.makeText(FragmentVideoPlayer.this, getString(R.string.runtime_gallery_res_saved_notice), Toast.LENGTH_SHORT).show();
        }
        Log.d(TAG, "saveVideoFileLogical: copyFlag = " + copyFlag);
    }


    /**
     * ChatUtils takes a list, so the single topic goes into a one-element list together with its
     * topic entity id.
     */
    private void forwardTopicsLogical(Topic topic) {
        List<Topic> forwardTopics = new ArrayList<>(1);
        forwardTopics.add(topic);
        ChatUtils.forwardTopicsLogical(FragmentVideoPlayer.this, topic.getTopicEntityId(), forwardTopics);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes the download receiver subscription so later broadcasts no longer reach this
        // activity.
        mCompositeDisposable.clear();
        //release app resource
        if(AppBuffer.appStackList.contains(this)) {
            AppBuffer.appStackList.remove(this);
        }
    }

    /**
     * 视频封面上按钮的点击回调
     */
    class VideoCoverClickCallBackImpl implements VideoCoverClickCallBack {

        @Override
        public void onClickHeaderLeft() {
            finish();
        }

        @Override
        public void onClickHeaderRith() {
            // Guards against an empty list, where curViewPos 0 would be out of range for get.
            if( curViewPos>=0&&curViewPos<topicList.size()) {
                Topic t = topicList.get(curViewPos);
                Intent resourceshowIntent = new Intent(FragmentVideoPlayer.this, MediaGalleryActivity.class);
                // Starts the gallery with showType 1 and the current topic plus its topic entity
                // id.
                resourceshowIntent.putExtra("showType", 1);
                resourceshowIntent.putExtra("teId", t.getTopicEntityId());

                resourceshowIntent.putExtra("topic", t);
                startActivity(resourceshowIntent);
            }

        }

        @Override
        public void onClickShareBtn() {
            if( curViewPos>=0&&curViewPos<topicList.size()) {
                Topic t = topicList.get(curViewPos);
                forwardTopicsLogical(t);
            }
        }

        /**
         * Saves the current video. If the local file exists and matches the topic's length, it is
         * copied straight away; otherwise videoUrl is downloaded, unless a download of that URL is
         * already listed in downloadUrl.
         */
        @Override
        public void onClickSaveBtn(String videolocaPath, String videoUrl) {
            if( curViewPos>=0&&curViewPos<topicList.size()) {
                // The cast expects every topic to be a ThumbnailMediaTopic, as getItem in the
                // adapter also does.
                ThumbnailMediaTopic t = (ThumbnailMediaTopic)topicList.get(curViewPos);
                File f = new File(videolocaPath);
                // A file shorter or longer than the topic's length, such as a partial one, is
                // treated as not downloaded.
                if (f.exists() && (f.length() == t.getLength())) {    //文件存在
                    saveVideoFileLogicalEx(t,videolocaPath);
                } else                                                //文件没下载，则下载视频文件
                {
                    if (downloadUrl.contains(videoUrl)) {
                        Toast.makeText(FragmentVideoPlayer.this,getResources().getString(R.string.is_downloading), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    else {
                        // The URL is recorded before enqueueing, so a second tap during the
                        // download hits the check above.
                        downloadUrl.add(videoUrl);
                    }
                    Toast.makeText(FragmentVideoPlayer.this,getResources().getString(R.string.downloading), Toast.LENGTH_SHORT).show();
                    DownloadManager downloadmanager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(videoUrl));

                    // Adds the image loader's HTTP headers to the download request, the same
                    // headers the players use.
                    Map<String, String> headers = DataUtil.getHttpRequestHeader4ImageLoader();
                    Set<Map.Entry<String, String>> entries = headers.entrySet();
                    for (Map.Entry<String, String> entry : entries ) {
                        request.addRequestHeader(entry.getKey(), entry.getValue());
                    }

                    request.setTitle(t.getName());
                    request.setDescription(getResources().getString(R.string.file_download));

                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    // The file goes to this app's external Downloads folder under the topic name,
                    // or <resource id>.mp4 for a topic without one. The completion handler only
                    // shows a toast and does not copy it into the gallery folder.
                    request.setDestinationInExternalFilesDir(FragmentVideoPlayer.this, Environment.DIRECTORY_DOWNLOADS, t.getName() != null ? t.getName() : t.getResourceId() + ".mp4");
                    // If the download service is null, nothing is enqueued and the info is stored
                    // under id 0.
                    long id = 0;
                    if (downloadmanager != null) {
                        id = downloadmanager.enqueue(request);
                    }
                    DownloadInfo info = new DownloadInfo();
                    info.setFileName(t.getName());
                    info.setUrl(videoUrl);
                    // The completion broadcast looks up this id to get the file name for its toast
                    // and the URL to remove from downloadUrl.
                    downloadMap.put(id,info);
                }
            }
        }
    }


    /**
     * 点击空白处时记录底部按钮是否可见
     *
     * @param isShow 底部按钮的可见性
     */
    public void onClickBlank(int isShow) {
        // Compares the given visibility with View.VISIBLE and logs the result.
        boolean gsyButtomVisiable = isShow == View.VISIBLE;
        android.util.Log.d(TAG, "onClickBlank: gsyButtomVisiable is == " + gsyButtomVisiable);
    }

    /**
     * FragmentStatePagerAdapter creates a fresh AcuVideoFragment for a page when asked and may
     * destroy pages off screen, keeping only their saved state.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        SortedTopicMap<String, Topic> topicList;


        ImagePagerAdapter(FragmentManager fm, SortedTopicMap<String, Topic> pagerTopicList) {
            super(fm);
            this.topicList = pagerTopicList;


        }

        @Override
        public int getCount() {
            return topicList == null ? 0 : topicList.size();
        }

        //自定义一下，这样 notifyDataSetChanged() 起作用
        @Override
        public int getItemPosition(Object object) {
            if(topicList!=null) {
                // With exactly two topics every page reports POSITION_NONE, so
                // notifyDataSetChanged rebuilds all fragments; any other size keeps the default,
                // which leaves existing fragments in place.
                if (topicList.size() == 2) {
                    LogEx.d(TAG, "getItemPosition return POSITION_NONE");
                    return POSITION_NONE;
                }
            }

            return super.getItemPosition(object);
        }

        @Override
        public Fragment getItem(int position) {
            AcuVideoFragment acuVideoFragment = AcuVideoFragment.newInstance((ThumbnailMediaTopic)topicList.get(position), isNeedShowGalleryIcon);
            // Each fragment gets its own callback, but all of them act on the activity's
            // curViewPos rather than on the fragment's own position.
            acuVideoFragment.setVideoCoverClickCallBack(new VideoCoverClickCallBackImpl());

            return acuVideoFragment;
        }
    }


    public String getInCommingTid() {
        return inCommingTid;
    }

    public boolean isAutoPlayed() {
        return isAutoPlayed;
    }

    public void setAutoPlayed(boolean autoPlayed) {
        isAutoPlayed = autoPlayed;
    }

}
