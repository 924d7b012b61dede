/*
 * Shows one video document full-screen inside a pager page, with a header and a footer of share
 * and save buttons. onCreate sets the video library's global player and cache managers and reads
 * the document and header-icon flag that newInstance stored in the arguments. onCreateView
 * inflates the layout and wires the header and footer, then onActivityCreated builds the video and
 * thumbnail URLs and sets up the player. Playback starts or continues on resume, pauses on pause,
 * and is released on detach. Header and footer clicks go to a VideoCoverClickCallBack set by
 * whoever creates the page; with no callback set they only log.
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

import androidx.fragment.app.Fragment;

import com.lornevo.R;
import com.lornevo.activities.module.MediaFileData;
import com.lornevo.ui.MediaHeader;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.util.Conf;
import com.lornevo.util.DataUtil;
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

public class NewAcuVideoFragment extends Fragment implements View.OnClickListener{

    /**
     * Bundle keys written by newInstance and read back in onCreate; both sides must use these same
     * constants.
     */
    private static final String EXTRA_KEY_VIDEOTOPOIC = "videoTopoic";
    private static final String EXTRA_KEY_SHOWGALLERYICON = "showGalleryIcon";
    /**
     * Log tag, also used by the static MyVideoAllCallBack below.
     */
    private static final String TAG = "AcuVideoFragment";

    /**
     * Document shown by this page, read from the arguments in onCreate; init dereferences it with
     * no null check, so the page must be created through newInstance with a non-null document.
     */
    private MediaFileData.DocumentsBean videoTopoic;
    private String mediaUrlCachePath;

    /**
     * The document is stored as a Serializable and the flag as a boolean in the arguments, so both
     * survive the system recreating the fragment.
     */
    public static NewAcuVideoFragment newInstance(MediaFileData.DocumentsBean videoTopicData,boolean showGalleryIcon){
        NewAcuVideoFragment fragment = new NewAcuVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_KEY_VIDEOTOPOIC,videoTopicData);
        bundle.putBoolean(EXTRA_KEY_SHOWGALLERYICON,showGalleryIcon);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Controls whether the header's right button is visible; it is false when the fragment has no
     * arguments.
     */
    private boolean showGalleryIcon;
    //save & share icon and text
    private ImageView shareIv,saveIv;
    private TextView shareTv, saveTv;

    /**
     * Not part of the arguments, so a fragment recreated by the system has no callback until
     * setVideoCoverClickCallBack is called again; every use checks it for null.
     */
    private VideoCoverClickCallBack videoCoverClickCallBack;
    private AcuCoverVideo videoPlayer;
    private OrientationUtils orientationUtils;
    /**
     * Set in onAttach and cleared in onDetach; it is the context for the toast, cover image view,
     * image loader, orientation helper and cache-path lookup.
     */
    private Activity activity;
    /**
     * mediaUrl and mediaThumbUrl are filled in init; onClick passes mediaUrl to the save callback.
     */
    private String mediaUrl, mediaThumbUrl,mediaLocalPath,mediaThumbLocaPath;

    void setVideoCoverClickCallBack(VideoCoverClickCallBack coverClickCallBack) {
        this.videoCoverClickCallBack = coverClickCallBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These factory settings are global to the video library, so each page sets them again in
        // onCreate before its player is set up in init.
        PlayerFactory.setPlayManager(Exo2PlayerManager.class);//EXOPlayer内核，支持格式更多
        CacheFactory.setCacheManager(ExoPlayerCacheManager.class);//exo缓存模式，支持m3u8，只支持exo
        GSYVideoType.setRenderType(0);
        // Without arguments the document stays null.
        videoTopoic = getArguments() != null ? (MediaFileData.DocumentsBean) getArguments().getSerializable(EXTRA_KEY_VIDEOTOPOIC) : null;
        showGalleryIcon = getArguments() != null ? getArguments().getBoolean(EXTRA_KEY_SHOWGALLERYICON) : false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.video_detail_fragment,container,false);
        videoPlayer = view.findViewById(R.id.video_player);
        resolveMaterialFullVideoShow(videoPlayer );
        initHeaderVeiw(view);
        initFooterView(view);
        return view;
    }

    /**
     * Stretches the player to fill its parent with no margins and centred gravity, then marks it
     * as full-screen so it draws in full-screen style inside the page. The cast needs the player's
     * parent in the layout to be a FrameLayout, otherwise it throws ClassCastException.
     */
    private void resolveMaterialFullVideoShow(GSYBaseVideoPlayer detailPlayer) {

        FrameLayout.LayoutParams videoVideoParams = (FrameLayout.LayoutParams) detailPlayer.getLayoutParams();
        videoVideoParams.setMargins(0, 0, 0, 0);
        videoVideoParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        videoVideoParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        videoVideoParams.gravity = Gravity.CENTER;
        detailPlayer.setLayoutParams(videoVideoParams);
        detailPlayer.setIfCurrentIsFullscreen(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init runs here because it needs both the attached activity and the player view created
        // in onCreateView.
        init();
    }


    /**
     * Joins the chat server base with team id, topic id and the content's thumbnail resource id;
     * for teid "t1", id "42" and trid "r9" the result ends in
     * "/rest/apis/chat/t1/topic/42/upload/r9.jpg". A null document gives null.
     */
    public static String getVideoTopicThumbUrl(MediaFileData.DocumentsBean videoTopic) {
        if(videoTopic == null) {
            return null;
        }

        return Conf.getAcuChatServer() + "/rest/apis/chat/" + videoTopic.getTeid() + "/topic/"
                + videoTopic.getId() + "/upload/" + videoTopic.getContent().getTrid() + ".jpg";
    }

    /**
     * Builds the download URL from team id, topic id and resource id, formatted with the content
     * length. If that URL is empty, a toast is shown and the rest of setup is skipped: no cover,
     * no orientation helper, no touch gestures and no listener. orientationUtils then stays null,
     * which backPressed and onDetach check for.
     */
    private void init() {
        mediaUrl = DataUtil.formatAcuDownloadUrl(DataUtil.getDownloadUrl(videoTopoic.getTeid(), videoTopoic.getId(), videoTopoic.getContent().getRid()), videoTopoic.getContent().getLength());
        mediaThumbUrl = getVideoTopicThumbUrl(videoTopoic);
        // The player's video requests carry the same headers that the image loader uses.
        videoPlayer.setMapHeadData(DataUtil.getHttpRequestHeader4ImageLoader());
        if(TextUtils.isEmpty(mediaUrl)) {
            Toast.makeText(activity, "mediaUrl is null", Toast.LENGTH_SHORT).show();
            return;
        }

        if(!TextUtils.isEmpty(mediaUrl)) {
            //设置缓存路径
            videoPlayer.setUp(mediaUrl, true, new File(StorageCacheUtils.getCachePath()), null);
        }

        // A new ImageView serves as the cover; the cast on the next call relies on
        // getThumbImageView returning this view.
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        videoPlayer.setThumbImageView(imageView);
        mediaThumbShowLogical((ImageView) videoPlayer.getThumbImageView(), mediaThumbUrl, mediaThumbLocaPath);

        // Created only after setUp; backPressed reads its screen type to decide whether back means
        // leaving landscape.
        orientationUtils = new OrientationUtils(activity, videoPlayer);

        //是否可以滑动调整
        videoPlayer.setIsTouchWiget(true);

        //监听
        videoPlayer.setVideoAllCallBack(new MyVideoAllCallBack());
    }

    /**
     * The left button first runs backPressed and then tells the callback; the right button only
     * tells the callback and is shown only when showGalleryIcon is true.
     */
    private void initHeaderVeiw(View v){
        MediaHeader mediaHeader = (MediaHeader)v.findViewById(R.id.media_header_layout);
        mediaHeader.showLeft(true);
        mediaHeader.showRight(showGalleryIcon);
        mediaHeader.showTitle(false);
        mediaHeader.setLeftOnClickListener(v1 -> {
            Log.d(TAG, "onClick: left");
            // backPressed runs before the callback, so landscape is left or the player listener is
            // cleared before the host acts; the player activity finishes on this call.
            backPressed();
            if(videoCoverClickCallBack!=null)videoCoverClickCallBack.onClickHeaderLeft();
        });
        mediaHeader.setRightOnClickListener(v1 -> {
            Log.d(TAG, "onClick: right");
            if(videoCoverClickCallBack!=null)videoCoverClickCallBack.onClickHeaderRith();
        });
    }

    /**
     * The icon and the label of each action share this fragment as their listener, and onClick
     * tells them apart by identity.
     */
    private void initFooterView(View v){
        View footer = v.findViewById(R.id.media_buttom_layout);
        shareIv = (ImageView)footer.findViewById(R.id.media_share);
        shareTv = (TextView)footer.findViewById(R.id.share_btn);
        shareIv.setOnClickListener(this);
        shareTv.setOnClickListener(this);
        saveIv = (ImageView)footer.findViewById(R.id.save_icon);
        saveTv = (TextView)footer.findViewById(R.id.save_btn);
        saveIv.setOnClickListener(this);
        saveTv.setOnClickListener(this);
    }

    /**
     * Loads the cover from the local file when Utils.isFileIsExist accepts the path, otherwise
     * from the URL. Custom request headers are asked for in both cases.
     */
    private void mediaThumbShowLogical(ImageView headerImageView, String url, String filePath) {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        if(Utils.isFileIsExist(filePath)) {
            File thumbFile = new File(filePath);
            builder.file(thumbFile);
            Log.d(TAG, "picShowLogic: load from thumbFile");
        } else {
            builder.url(url);
        }
        ImageOptions options = builder.targetView(headerImageView).withCustomHeader(true).build();
        AcuImageLoader.getInstance().loadImage(activity, options);
    }


    /**
     * Keeps the host for init and onClick; this is the Activity overload of onAttach.
     */
    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    /**
     * Playback starts when the page resumes unless it has already started; then it continues.
     * FragmentStateAdapter keeps off-screen pages at STARTED, so only the current page reaches
     * this point.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        videoPlayer.onVideoResume();
        // CURRENT_STATE_NORMAL means the player has never started, as on the first resume; after a
        // pause only onVideoResume is needed.
        if (videoPlayer.getCurrentState() == GSYBaseVideoPlayer.CURRENT_STATE_NORMAL) {
            videoPlayer.startPlayLogic();
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause: ");
        super.onPause();
        // Pairs with onVideoResume in onResume, so the position is kept for when the page returns.
        videoPlayer.onVideoPause();
    }

    /**
     * Only this page's player is released, so detaching an off-screen page leaves the playing
     * page alone.
     */
    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach: ");
        // Cleared here so that no reference to the host remains after detaching.
        activity = null;
        super.onDetach();
        if (videoPlayer != null)
            videoPlayer.getCurrentPlayer().release();
        if (orientationUtils != null)
            orientationUtils.releaseListener();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        super.onDestroy();
        // Clears the listener so the library stops calling into this page after it is destroyed.
        videoPlayer.setVideoAllCallBack(null);
    }

    /**
     * In landscape, clicking the full-screen button takes the player out of full-screen and
     * nothing else happens. Otherwise only the player listener is detached.
     */
    private void backPressed(){
        Log.d(TAG, "backPressed: ");
        if (orientationUtils != null && orientationUtils.getScreenType() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            if (videoPlayer != null && videoPlayer.getFullscreenButton() != null){
                videoPlayer.getFullscreenButton().performClick();
            }
            return;
        }
        if (videoPlayer != null) {
            videoPlayer.setVideoAllCallBack(null);
        }
    }

    /**
     * Share only notifies the callback. Save looks up where the player cached mediaUrl and passes
     * that path with the URL, so the host can decide whether to copy the cached file or download
     * it again.
     */
    @Override
    public void onClick(View v) {
        if(v == shareIv|| v == shareTv) {
            Log.d(TAG, "onClick: shareLayout");
            if(videoCoverClickCallBack!=null)videoCoverClickCallBack.onClickShareBtn();
        }else if(v == saveIv || v == saveTv) {
            Log.d(TAG, "onClick: saveLayout");
            if (videoCoverClickCallBack != null){

                // A local variable; the field of the same name is left unchanged.
                String mediaLocalPath = AcuGSYUtil.getVideoCachePath(activity, mediaUrl);
                videoCoverClickCallBack.onClickSaveBtn(mediaLocalPath,mediaUrl);
            }
        }
    }

    /**
     * Static, so it holds no reference to the fragment; every event only writes a log line naming
     * that event.
     */
    static class MyVideoAllCallBack implements VideoAllCallBack {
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
