/*
 * Shows one note video as a pager page. init builds the video and thumbnail URLs from the chat
 * server address, the note id and the node's resource ids. It copies a complete local copy of the
 * video into the player's cache when the cache has none, loads the cover image and sets up the
 * player. Lifecycle order matters: onAttach stores the activity, onCreate reads the arguments,
 * onCreateView finds the player, and onActivityCreated runs init, which needs all three. The host
 * NoteVideoPlayer shares an auto-play flag so that only the tapped video starts from init. Header
 * and save clicks go out through a VideoCoverClickCallBack that the host sets.
 */
package com.lornevo.ui.mediaplayer;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lornevo.R;
import com.lornevo.data.VideoNode;
import com.lornevo.ui.MediaHeader;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.util.Conf;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

import java.io.File;

/**
 * Shows one video of a note inside the NoteVideoPlayer pager, with a header, a save footer and a
 * cover player. Playback starts on resume unless it has already started, and the page the user tapped also starts once in
 * init.
 */
public class NoteVideoFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "AcuVideoFragment";
    /**
     * The fragment arguments this fragment is created with.
     */
    public static final String EXTRA_KEY_NOTEMSGID = "noteMsgId";
    /**
     * Read back with getSerializable and cast, so the node travels as a serialized copy inside the
     * arguments Bundle.
     */
    public static final String EXTRA_KEY_VIDEONODE = "videoNote";
    /**
     * Decides whether the header's right icon is shown; it reads as false when there are no
     * arguments.
     */
    public static final String EXTRA_KEY_SHOWGALLERYICON = "showGalleryIcon";

    /**
     * The content this fragment is presenting.
     */
    private String noteMsgId;
    /**
     * Null only when the fragment has no arguments; init dereferences it without a check.
     */
    private VideoNode videoNode;

    private boolean showGalleryIcon = false;

    /**
     * Set in onAttach and cleared in onDetach; it is the context for the toast, the cache path,
     * the image loader and OrientationUtils.
     */
    private Activity activity = null;

    /**
     * Found in onCreateView; onResume, onPause and onDestroy use it without a null check, so they
     * rely on the view having been created.
     */
    private AcuCoverVideo videoPlayer;
    /**
     * Assigned in init and read again by the save click to work out the same cache path the player
     * uses.
     */
    private String mediaUrl;
    private String mediaUrlCachePath;
    private String mediaLocalPath;
    private String mediaThumbLocaPath;
    private String mediaThumbUrl;

    /**
     * Created in init; backPressed reads its screen type to decide whether to leave fullscreen
     * first.
     */
    private OrientationUtils orientationUtils;

    /**
     * Not part of the arguments, so a fragment the system recreates has null here until the host
     * sets it again; every click path checks for null and then does nothing.
     */
    private VideoCoverClickCallBack videoCoverClickCallBack;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public NoteVideoFragment() {
    }

    /**
     * Puts the data into the arguments Bundle so it survives when the fragment manager recreates
     * the fragment with the empty constructor.
     */
    public static NoteVideoFragment newInstance(String noteMsgId, VideoNode videoNode, boolean showGalleryIcon) {
        NoteVideoFragment fragment = new NoteVideoFragment();

        Bundle args = new Bundle();
        args.putSerializable(EXTRA_KEY_NOTEMSGID, noteMsgId);
        args.putSerializable(EXTRA_KEY_VIDEONODE, videoNode);
        args.putBoolean(EXTRA_KEY_SHOWGALLERYICON, showGalleryIcon);
        fragment.setArguments(args);
        LogEx.d(TAG, "in newInstance the videoNode = " + videoNode);

        return fragment;
    }

    public void setVideoCoverClickCallBack(VideoCoverClickCallBack videoCoverClickCallBack) {
        this.videoCoverClickCallBack = videoCoverClickCallBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, all three fields keep their empty values: null, null and false.
        noteMsgId = (getArguments() != null) ? getArguments().getString(EXTRA_KEY_NOTEMSGID) : null;
        videoNode = (getArguments() != null) ? (VideoNode) getArguments().getSerializable(EXTRA_KEY_VIDEONODE) : null;
        showGalleryIcon = (getArguments() != null) && (getArguments().getBoolean(EXTRA_KEY_SHOWGALLERYICON));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment container adds the returned view itself.
        View rootView = inflater.inflate(R.layout.video_detail_fragment, container, false);
        videoPlayer = rootView.findViewById(R.id.video_player);
        initHeaderVeiw(rootView);
        initFooterView(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // init runs here rather than in onCreateView because it needs both the stored activity and
        // the player view.
        init();
    }

    private void init() {

        // For note id "n1" and resource id "r9", the server address +
        // "/rest/apis/note/n1/upload/r9" is passed to formatAcuDownloadUrl together with the node
        // length.
        mediaUrl = DataUtil.formatAcuDownloadUrl(Conf.getAcuChatServer() + "/rest/apis/note/" + noteMsgId + "/upload/" + videoNode.getResourceId(), videoNode.getLength());
        mediaThumbLocaPath = videoNode.getThumbLocalPath();

        // The thumbnail URL follows the same path pattern with the thumbnail resource id, but it
        // is used unformatted.
        mediaThumbUrl = Conf.getAcuChatServer() + "/rest/apis/note/" + noteMsgId + "/upload/" + videoNode.getThumbRid();

        // Gives the player the same HTTP request headers that the image loader helper builds.
        videoPlayer.setMapHeadData(DataUtil.getHttpRequestHeader4ImageLoader());
        // With an empty URL, init returns after the toast, so the player is never set up and gets
        // no thumbnail, OrientationUtils or callback.
        if (TextUtils.isEmpty(mediaUrl)){
            Toast.makeText(activity,"mediaUrl is null",Toast.LENGTH_SHORT).show();
            return;
        }else {
            if (!TextUtils.isEmpty(mediaUrl)){
                // This file name (video dir + resource id + ".mp4") must match the one
                // NoteVideoPlayer.saveVideoFileLogicalEx builds, or the save and seed steps would
                // miss each other's files.
                String localVideoPath = DataUtil.getVedioPath(Utils.getSDAbsPath()) + videoNode.getResourceId() + ".mp4";
                // Computed from mediaUrl, so it matches the path the save button passes to the
                // host.
                String videoCachePath = AcuGSYUtil.getVideoCachePath(activity, mediaUrl);
                File videoCacheFile = new File(videoCachePath);
                File videoLocalFile = new File(localVideoPath);
                boolean videoLocalIsExist = videoLocalFile.exists();
                boolean videoCacheFileIsExist = videoCacheFile.exists();
                // seed the player cache with a complete local copy if one exists
                if (videoLocalIsExist && !videoCacheFileIsExist && videoNode.getLength() != null) {
                    // Only a complete copy is seeded. If the node length is 1048576 and the local
                    // file has 524288 bytes, the copy is skipped and the player downloads instead.
                    if (videoLocalFile.length() == videoNode.getLength().longValue()){
                        // The copy result is only logged; if it fails, the player still streams
                        // from the URL.
                        boolean copyFlag = Utils.copyFile(localVideoPath, videoCachePath);
                        Log.d(TAG, "init: copyFlag == " + copyFlag);
                    }
                }
                // In GSYVideoPlayer the true flag turns on cache-while-playing, which fills the
                // same cache path that the seeding and the save button check.
                videoPlayer.setUp(mediaUrl,true,null);
            }
        }

        // A new center-cropped ImageView becomes the cover shown before playback.
        ImageView imageView=new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        videoPlayer.setThumbImageView(imageView);
        mediaThumbShowLogical((ImageView) videoPlayer.getThumbImageView(), mediaThumbUrl, mediaThumbLocaPath);

        // Bound to both the activity and the player; backPressed reads its screen type.
        orientationUtils = new OrientationUtils(activity, videoPlayer);
        videoPlayer.setIsTouchWiget(true);

        Activity activity = this.activity;
        // Auto-play from init happens only when the host is a NoteVideoPlayer.
        if (activity != null && activity instanceof NoteVideoPlayer){
            NoteVideoPlayer noteVideoPlayer = (NoteVideoPlayer) activity;
            Log.d(TAG, "init: isAutoPlayed == " + noteVideoPlayer.isAutoPlayed());
            // The flag lives in the activity and is set right after the start, so the tapped video
            // auto-starts at most once per activity, even if paging away and back recreates this
            // fragment.
            if (videoNode != null && TextUtils.equals(videoNode.getId(), noteVideoPlayer.getInCommingVNid()) && !noteVideoPlayer.isAutoPlayed()) {
                videoPlayer.startPlayLogic();
                noteVideoPlayer.setAutoPlayed(true);
                Log.d(TAG, "init: play start videoNoteId == " + videoNode.getId());
            }
        }

        // Installed last; its handlers only log, and onDestroy and backPressed remove it.
        videoPlayer.setVideoAllCallBack(new MyVideoAllCallBack());
    }

    private void initHeaderVeiw(View rootView) {
        MediaHeader mediaHeader = (MediaHeader) rootView.findViewById(R.id.media_header_layout);
        mediaHeader.showLeft(true);
        mediaHeader.showRight(showGalleryIcon);
        mediaHeader.showTitle(false);
        // backPressed runs first and either leaves fullscreen or clears the player callback; the
        // host's onClickHeaderLeft still runs afterwards, and NoteVideoPlayer finishes there.
        mediaHeader.setLeftOnClickListener(v -> {
            Log.d(TAG, "onClick: left");
            backPressed();
            if (videoCoverClickCallBack != null){
                videoCoverClickCallBack.onClickHeaderLeft();
            }
        });
        // Forwards the right icon click to the host; the icon is visible only when showGalleryIcon
        // is true.
        mediaHeader.setRightOnClickListener(v -> {
            Log.d(TAG, "onClick: right");
            if (videoCoverClickCallBack != null){
                videoCoverClickCallBack.onClickHeaderRith();
            }
        });
    }

    private void initFooterView(View rootView) {
        View footerView = rootView.findViewById(R.id.media_buttom_layout);
        RelativeLayout shareBtn = (RelativeLayout) footerView.findViewById(R.id.media_share_layout);
        // Share is hidden, so save is the footer's only visible button.
        shareBtn.setVisibility(View.GONE);

        RelativeLayout saveBtn = (RelativeLayout) footerView.findViewById(R.id.media_save_layout);
        // New layout params replace the button's own: full width and centered horizontally.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        saveBtn.setLayoutParams(lp);
        saveBtn.setOnClickListener(v -> {
            LogEx.d(TAG, "onClick saveBtn ");
            if (videoCoverClickCallBack != null){
                // Sends the cache path and the URL; the host checks the cache file's size to
                // decide whether the video is fully downloaded.
                String videoCachePath = AcuGSYUtil.getVideoCachePath(activity, mediaUrl);
                videoCoverClickCallBack.onClickSaveBtn(videoCachePath, mediaUrl);
            }
        });
    }

    private void mediaThumbShowLogical(ImageView imageView, String thumbUrl, String thumbLocalPath) {
        File thumbFile;
        ImageOptions imageOptions;
        // A local thumbnail file is preferred over the network; both branches load with the custom
        // header flag set.
        if (Utils.isFileIsExist(thumbLocalPath)){
            thumbFile = new File(thumbLocalPath);
            imageOptions = new ImageOptions.Builder().file(thumbFile).targetView(imageView).withCustomHeader(true).build();
            Log.d(TAG, "picShowLogic: load from thumbFile");
        } else {
            imageOptions = new ImageOptions.Builder().url(thumbUrl).targetView(imageView).withCustomHeader(true).build();
        }
        // The image loader singleton loads into the given view, with the activity as context.
        AcuImageLoader.getInstance().loadImage(activity, imageOptions);
    }

    @Override
    public void onAttach(Activity activity) {
        // Stored before super.onAttach, so the reference is available from the earliest callbacks.
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        // A resume starts playback only if it has not started yet; otherwise it continues. ViewPager2 resumes only the page
        // on screen.
        videoPlayer.onVideoResume();
        // A page that was paused and then resumed is no longer in the normal state, so
        // onVideoResume continues it and this start is skipped.
        if (videoPlayer.getCurrentState() == GSYVideoView.CURRENT_STATE_NORMAL) {
            videoPlayer.startPlayLogic();
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause: ");
        super.onPause();
        // Pausing here stops the page that goes off screen from playing behind the next one.
        videoPlayer.onVideoPause();
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach: ");
        // Any later use of activity, such as a save click, gets null as context.
        activity = null;
        super.onDetach();
        // GSYVideoManager is shared, so it is released only when this fragment's player is the current one.
        if (videoPlayer != null)
            videoPlayer.release();
        if (orientationUtils != null)
            orientationUtils.releaseListener();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        super.onDestroy();
        // Removes the logging callback so the player no longer reports events to this fragment.
        videoPlayer.setVideoAllCallBack(null);
    }

    // in landscape leave fullscreen first, otherwise drop the player callback
    public void backPressed() {
        // In landscape, clicking the fullscreen button toggles fullscreen off and returns without
        // clearing the callback.
        if (orientationUtils != null && orientationUtils.getScreenType() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            if (videoPlayer != null && videoPlayer.getFullscreenButton() != null){
                videoPlayer.getFullscreenButton().performClick();
            }
            return;
        }
        if (videoPlayer != null){
            videoPlayer.setVideoAllCallBack(null);
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Each handler only logs its event under TAG; none of them changes the player or the page.
     */
    class MyVideoAllCallBack implements VideoAllCallBack{

        @Override
        public void onStartPrepared(String url, Object... objects) {
            Log.d(TAG, "onStartPrepared: ");
        }

        @Override
        public void onPrepared(String url, Object... objects) {
            Log.d(TAG, "onPrepared: ");
        }

        @Override
        public void onClickStartIcon(String url, Object... objects) {
            Log.d(TAG, "onClickStartIcon: ");
        }

        @Override
        public void onClickStartError(String url, Object... objects) {
            Log.d(TAG, "onClickStartError: ");
        }

        @Override
        public void onClickStop(String url, Object... objects) {
            Log.d(TAG, "onClickStop: ");
        }

        @Override
        public void onClickStopFullscreen(String url, Object... objects) {
            Log.d(TAG, "onClickStopFullscreen: ");
        }

        @Override
        public void onClickResume(String url, Object... objects) {
            Log.d(TAG, "onClickResume: ");
        }

        @Override
        public void onClickResumeFullscreen(String url, Object... objects) {
            Log.d(TAG, "onClickResumeFullscreen: ");
        }

        @Override
        public void onClickSeekbar(String url, Object... objects) {
            Log.d(TAG, "onClickSeekbar: ");
        }

        @Override
        public void onClickSeekbarFullscreen(String url, Object... objects) {
            Log.d(TAG, "onClickSeekbarFullscreen: ");
        }

        /**
         * Completion is only logged; the pager does not move on to the next video.
         */
        @Override
        public void onAutoComplete(String url, Object... objects) {
            Log.d(TAG, "onAutoComplete: ");
        }

        @Override
        public void onEnterFullscreen(String url, Object... objects) {
            Log.d(TAG, "onEnterFullscreen: ");
        }

        @Override
        public void onQuitFullscreen(String url, Object... objects) {
            Log.d(TAG, "onQuitFullscreen: ");
        }

        @Override
        public void onQuitSmallWidget(String url, Object... objects) {
            Log.d(TAG, "onQuitSmallWidget: ");
        }

        @Override
        public void onEnterSmallWidget(String url, Object... objects) {
            Log.d(TAG, "onEnterSmallWidget: ");
        }

        @Override
        public void onTouchScreenSeekVolume(String url, Object... objects) {
            Log.d(TAG, "onTouchScreenSeekVolume: ");
        }

        @Override
        public void onTouchScreenSeekPosition(String url, Object... objects) {
            Log.d(TAG, "onTouchScreenSeekPosition: ");
        }

        @Override
        public void onTouchScreenSeekLight(String url, Object... objects) {
            Log.d(TAG, "onTouchScreenSeekLight: ");
        }

        /**
         * Play errors are only logged, with no toast and no retry.
         */
        @Override
        public void onPlayError(String url, Object... objects) {
            Log.d(TAG, "onPlayError: ");
        }

        @Override
        public void onClickStartThumb(String url, Object... objects) {
            Log.d(TAG, "onClickStartThumb: " + "点击了空白区域开始播放");
        }

        @Override
        public void onClickBlank(String url, Object... objects) {
            Log.d(TAG, "onClickBlank: " + "点击了播放中的空白区域");
        }

        @Override
        public void onClickBlankFullscreen(String url, Object... objects) {
            Log.d(TAG, "onClickBlankFullscreen: " + "点击了全屏播放中的空白区域");
        }
    }
}
