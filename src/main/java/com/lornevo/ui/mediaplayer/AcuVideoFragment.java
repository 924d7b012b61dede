/*
 * Plays the video of one ThumbnailMediaTopic in a full-size GSY player, with a header (back,
 * optional gallery icon) and a footer (share, save). newInstance puts the topic and the gallery
 * flag into the argument Bundle, and onCreate reads them back. init runs from onActivityCreated
 * and turns the topic into a playable source, a cover thumbnail and an orientation helper. The
 * activity reference stored in onAttach is used by init, the thumbnail loader and the save
 * handler, so those calls need the fragment attached. Clicks go to an optional
 * VideoCoverClickCallBack set by the host, and the player is paused, resumed and released along
 * with the fragment.
 */
package com.lornevo.ui.mediaplayer;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lornevo.R;
import com.lornevo.data.msgs.ThumbnailMediaTopic;
import com.lornevo.ui.MediaHeader;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;
import com.lornevo.view.util.StorageCacheUtils;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.cache.CacheFactory;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import java.io.File;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;
import tv.danmaku.ijk.media.exo2.ExoPlayerCacheManager;

public class AcuVideoFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "AcuVideoFragment";
    /**
     * Bundle keys written by newInstance and read back in onCreate; both sides must use these same
     * constants.
     */
    private static final String EXTRA_KEY_VIDEOTOPOIC = "videoTopoic";

    private static final String EXTRA_KEY_SHOWGALLERYICON = "showGalleryIcon";

    /**
     * Found in onCreateView and used by init, onResume, onPause and onDestroy without a null
     * check, so those methods assume the view was created.
     */
    private AcuCoverVideo videoPlayer;
    private ThumbnailMediaTopic videoTopoic;
    /**
     * Decides only whether the header's right button is shown; it stays false when the fragment
     * has no arguments.
     */
    private boolean showGalleryIcon = false; 
    private String mediaLocalPath;

    private Activity activity;
    private String mediaUrl;
    private String mediaThumbLocaPath;
    private String mediaThumbUrl;
    private String mediaUrlCachePath;

    /**
     * Rebuilt on each init; its listener is released before it is replaced and again in onDetach.
     */
    private OrientationUtils orientationUtils;
    private ImageView shareIv;
    private TextView shareTv;
    private ImageView saveIv;
    private TextView saveTv;


    /**
     * Storing the topic as a Serializable argument lets the system recreate the fragment with the
     * same topic and flag. The fragment should be built through this method, since init
     * dereferences the topic.
     */
    public static AcuVideoFragment newInstance(ThumbnailMediaTopic t, boolean showGalleryIcon) {
        AcuVideoFragment f = new AcuVideoFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_KEY_VIDEOTOPOIC, t);
        args.putBoolean(EXTRA_KEY_SHOWGALLERYICON, showGalleryIcon);
        f.setArguments(args);
        LogEx.d(TAG,"in newInstance the t = " + t);
        return f;
    }

    /**
     * Optional and may stay null; every click handler checks it before forwarding.
     */
    private VideoCoverClickCallBack videoCoverClickCallBack;

    void setVideoCoverClickCallBack(VideoCoverClickCallBack videoCoverClickCallBack) {
        this.videoCoverClickCallBack = videoCoverClickCallBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //using Exo2PlayerManager as player.
        PlayerFactory.setPlayManager(Exo2PlayerManager.class);
        // These are static GSY settings, so they apply to any player set up after this call, not
        // only this fragment's; they run here so they are in place before init calls setUp.
        CacheFactory.setCacheManager(ExoPlayerCacheManager.class);
        GSYVideoType.setRenderType(GSYVideoType.TEXTURE);

        // Missing arguments leave the topic null and the gallery icon hidden.
        if (this.getArguments() != null) {
            videoTopoic = (ThumbnailMediaTopic) this.getArguments().getSerializable(EXTRA_KEY_VIDEOTOPOIC);
        } else {
            videoTopoic = null;
        }

        if (this.getArguments() != null) {
            showGalleryIcon = this.getArguments().getBoolean(EXTRA_KEY_SHOWGALLERYICON);
        } else {
            showGalleryIcon = false;
        }

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.video_detail_fragment, container,
                false);
        // The cast requires the layout's video_player view to be an AcuCoverVideo.
        videoPlayer = (AcuCoverVideo) rootView.findViewById(R.id.video_player);

        resolveMaterialFullVideoShow(videoPlayer);

        initHeaderVeiw(rootView);

        initFooterView(rootView);

        return rootView;

    }


    private void resolveMaterialFullVideoShow(GSYBaseVideoPlayer player) {
        // The cast assumes the player sits directly in a FrameLayout; the method clears its
        // margins and stretches it to fill that parent, centered.
        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) player.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        player.setLayoutParams(layoutParams);
        player.setIfCurrentIsFullscreen(true); //如果is full, 就隐藏全屏按钮
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so both the player view and the topic read in onCreate are
        // ready when init uses them.
        init();
    }

    private void init() {

        // Builds the remote URL from the topic's entity id, id and resource id, then formats it
        // with the topic length; the save handler later reuses this URL.
        mediaUrl = DataUtil.getDownloadUrl(videoTopoic.getTopicEntityId(), videoTopoic.getId(), videoTopoic.getResourceId());
        mediaUrl = DataUtil.formatAcuDownloadUrl(mediaUrl, videoTopoic.getLength());
        mediaThumbLocaPath = videoTopoic.getThumbnailLocalPath();
        mediaThumbUrl = DataUtil.getVideoTopicThumbUrl(videoTopoic);

        // The image loader's HTTP header map is reused for the video request.
        videoPlayer.setMapHeadData(DataUtil.getHttpRequestHeader4ImageLoader());

        // An empty URL ends init here. The player is then left without a source, thumbnail,
        // orientation helper or callback, even if a local file exists.
        if (TextUtils.isEmpty(mediaUrl)) {
            Toast.makeText(activity, "mediaUrl is null", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!TextUtils.isEmpty(mediaUrl)) {
            // prefer the local file when it is already downloaded
            if (!TextUtils.isEmpty(videoTopoic.getLocalPath()) && new File(videoTopoic.getLocalPath()).exists()) {
                // An existing local file wins over the remote URL; for example, an already
                // downloaded clip plays from disk. The true flag asks GSY to cache while playing,
                // into the app cache directory.
                videoPlayer.setUp(videoTopoic.getLocalPath(), true, new File(StorageCacheUtils.getCachePath()), null);
            } else {
                videoPlayer.setUp(mediaUrl, true, new File(StorageCacheUtils.getCachePath()), null);
            }
        }

        // A new center-cropped ImageView becomes the cover shown before playback.
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        videoPlayer.setThumbImageView(imageView);

        mediaThumbShowLogical((ImageView)videoPlayer.getThumbImageView(), mediaThumbUrl, mediaThumbLocaPath);

        // Releasing the old listener first keeps only one orientation listener active if init runs
        // again.
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
        orientationUtils = new OrientationUtils(activity, videoPlayer);

        //set touch event happened scope
        videoPlayer.setIsTouchWiget(true);

        //if is auto played. 
        if (activity != null && (activity instanceof FragmentVideoPlayer)) {
            // Autoplay happens at most once per host. Only the topic whose id matches the host's
            // incoming id starts, and the host flag then stops it from starting again when this or
            // another fragment re-runs init.
            FragmentVideoPlayer fvp = (FragmentVideoPlayer) activity;

            Log.d(TAG, "init: isAutoPlayed == " + fvp.isAutoPlayed());
            if (videoTopoic != null && (TextUtils.equals(videoTopoic.getId(), fvp.getInCommingTid()))) {
                if (!fvp.isAutoPlayed()) {
                    videoPlayer.startPlayLogic();
                    fvp.setAutoPlayed(true);

                    Log.d(TAG, "init: play start tid == " + videoTopoic.getId());
                }
            }
        }


        // Installed last and only on this path. The class is static, so it keeps no reference to
        // the fragment.
        videoPlayer.setVideoAllCallBack(new MyVideoAllCallBack());

    }

    /**
     * The left button first runs backPressed, which leaves landscape or drops the player callback,
     * and then notifies the host.
     */
    private void initHeaderVeiw(View view){
        MediaHeader headerView = view.findViewById(R.id.media_header_layout);

        headerView.showLeft(true);
        headerView.showRight(showGalleryIcon);
        headerView.showTitle(false);
        headerView.setLeftOnClickListener(v->{
            Log.d(TAG, "onClick: left");
            backPressed();
            if(null != videoCoverClickCallBack){
                videoCoverClickCallBack.onClickHeaderLeft();
            }
        });

        headerView.setRightOnClickListener(v->{
            Log.d(TAG, "onClick: right");
            if(null != videoCoverClickCallBack){
                videoCoverClickCallBack.onClickHeaderRith();
            }
        });
    }

    /**
     * The icon and the label of each action share this fragment as their listener, so onClick
     * tells them apart by identity.
     */
    private void initFooterView(View view){
        View footerView = view.findViewById(R.id.media_buttom_layout);
        shareIv = footerView.findViewById(R.id.media_share);
        shareTv = footerView.findViewById(R.id.share_btn);

        shareIv.setOnClickListener(this);
        shareTv.setOnClickListener(this);

        saveIv = footerView.findViewById(R.id.save_icon);
        saveTv = footerView.findViewById(R.id.save_btn);

        saveIv.setOnClickListener(this);
        saveTv.setOnClickListener(this);
    }

    /**
     * Prefers the thumbnail file on disk; with a missing or nonexistent path, the URL built by
     * DataUtil is loaded instead. Custom headers are requested, so a remote fetch carries the same
     * header handling as the other loads.
     */
    private void mediaThumbShowLogical(ImageView imageView, String thumbUrl, String thumbFilePath){
        ImageOptions.Builder optionsBuilder = new ImageOptions.Builder();
        if(Utils.isFileIsExist(thumbFilePath)){
            optionsBuilder.file(new File(thumbFilePath));
            Log.d(TAG, "picShowLogic: load from thumbFile");
        } else {
            optionsBuilder.url(thumbUrl);
        }
        optionsBuilder.targetView(imageView).withCustomHeader(true);
        ImageOptions options = optionsBuilder.build();
        AcuImageLoader.getInstance().loadImage(activity, options);
    }

    @Override
    public void onAttach(Activity activity) {
        // Stored before super so that init, the thumbnail loader and the save handler can use it;
        // onDetach clears it again.
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        // Pause and resume are forwarded so the player follows the fragment's visibility.
        videoPlayer.onVideoResume();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause: ");
        super.onPause();
        videoPlayer.onVideoPause();
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach: ");
        // Only this fragment's player is released, and only while it owns the shared manager,
        // so sibling fragments keep their playback.
        activity = null;
        super.onDetach();
        // Releases whatever player getCurrentPlayer returns, which may be a full-screen instance
        // rather than the inline view, and then the orientation listener.
        if (videoPlayer != null) {
            videoPlayer.getCurrentPlayer().release();
        }
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        super.onDestroy();
        // Clears the callback so the player stops reporting to it once the fragment is destroyed.
        videoPlayer.setVideoAllCallBack(null);
    }

    private void backPressed() {
        Log.d(TAG, "backPressed: ");
        // in landscape, leave fullscreen first
        if (orientationUtils != null && orientationUtils.getScreenType() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // Clicking the full-screen button is how the player leaves landscape. The method then
            // returns without touching the callback, so a second back press is needed to drop it.
            if (videoPlayer != null && videoPlayer.getFullscreenButton() != null) {
                videoPlayer.getFullscreenButton().performClick();
            }
            return;
        }
        // Only the callback is removed here; the player itself is released in onDetach.
        if (videoPlayer != null) {
            videoPlayer.setVideoAllCallBack(null);
        }
    }


    @Override
    public void onClick(View v) {
        // Share sends no data; the host decides what to share.
        if (v == shareIv || v == shareTv) {
            Log.d(TAG, "onClick: shareLayout");
            if(null != videoCoverClickCallBack){
                videoCoverClickCallBack.onClickShareBtn();
            }
        } else if (v == saveIv || v == saveTv) {
            Log.d(TAG, "onClick: saveLayout");
            if(null != videoCoverClickCallBack){
                // Save hands the host both the cache path that AcuGSYUtil derives from mediaUrl
                // and the URL itself.
                String videoFile = AcuGSYUtil.getVideoCachePath(activity, mediaUrl);
                videoCoverClickCallBack.onClickSaveBtn(videoFile, mediaUrl);
            }
        }
    }

    /**
     * Each method only logs its event name; none changes player or fragment state.
     */
    static class MyVideoAllCallBack implements VideoAllCallBack{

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

        @Override
        public void onPlayError(String url, Object... objects) {
            Log.d(TAG, "onPlayError: ");
        }

        /**
         * This and the two handlers below log taps that start playback from the cover and taps on
         * blank areas of the inline and full-screen player.
         */
        @Override
        public void onClickStartThumb(String url, Object... objects) {
            Log.d(TAG, "onClickStartThumb: 点击了空白区域开始播放");

        }

        @Override
        public void onClickBlank(String url, Object... objects) {
            Log.d(TAG, "onClickBlank: 点击了播放中的空白区域");

        }

        @Override
        public void onClickBlankFullscreen(String url, Object... objects) {
            Log.d(TAG, "onClickBlankFullscreen: 点击了全屏播放中的空白区域");

        }
    }
}
