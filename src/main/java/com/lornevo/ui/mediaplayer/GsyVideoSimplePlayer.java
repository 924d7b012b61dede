/*
 * Plays a single video from an intent URL in GSYVideoPlayer's standard player, sending the image
 * loader's HTTP headers with the request. The thumbnail is loaded from a local file when one
 * exists, otherwise from its URL. The fullscreen button rotates the screen through
 * OrientationUtils instead of entering fullscreen. In landscape, back rotates to portrait instead
 * of leaving. Pause, resume and destroy are passed on to the player and released there.
 */
package com.lornevo.ui.mediaplayer;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lornevo.R;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.util.DataUtil;
import com.lornevo.util.Utils;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.io.File;

public class GsyVideoSimplePlayer extends AppCompatActivity {


    private static final String TAG = "GsyVideoSimplePlayer";

    /**
     * Intent extra keys; of the two path extras for the media, the cache path and the local path
     * are only logged, while the URL drives playback.
     */
    public static final String MEDIA_URL = "mediaUrl";              //video/pic
    public static final String MEDIA_URL_CACHEPATH = "mediaUrlCachePath";
    public static final String MEDIA_LOCALPATH = "mediaLocalPath";

    public static final String MEDIA_THUMBURL = "mediaThumbUrl";    //video
    public static final String MEDIA_THUMBLOCAPATH = "mediaThumbLocaPath";


    private String mediaUrl;
    private String mediaUrlCachePath;
    private String mediaLocalPath;
    private String mediaThumbUrl;
    private String mediaThumbLocaPath;

    private StandardGSYVideoPlayer videoPlayer;
    private OrientationUtils orientationUtils;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gsyvideo_simple);

        getDataFromIntent();
        init();
    }

    private void getDataFromIntent() {
        // 媒体逻辑地址
        mediaUrl = getIntent().getStringExtra(MEDIA_URL);
        mediaUrlCachePath = getIntent().getStringExtra(MEDIA_URL_CACHEPATH);
        mediaLocalPath = getIntent().getStringExtra(MEDIA_LOCALPATH);

        mediaThumbUrl = getIntent().getStringExtra(MEDIA_THUMBURL);
        mediaThumbLocaPath = getIntent().getStringExtra(MEDIA_THUMBLOCAPATH);

        Log.d(TAG, "onActivityCreate: mediaUrl == " + mediaUrl);
        Log.d(TAG, "onActivityCreate: mediaUrlCachePath == " + mediaUrlCachePath);
        Log.d(TAG, "onActivityCreate: mediaLocalPath == " + mediaLocalPath);
        Log.d(TAG, "onActivityCreate: mediaThumbUrl == " + mediaThumbUrl);
        Log.d(TAG, "onActivityCreate: mediaThumbLocaPath == " + mediaThumbLocaPath);
    }

    private void init() {
        //init single player data
        videoPlayer = (StandardGSYVideoPlayer) findViewById(R.id.video_player);

        // The headers are set before setUp so the first request for the media already carries
        // them.
        videoPlayer.setMapHeadData(DataUtil.getHttpRequestHeader4ImageLoader());

        //设置播放URL
        if (TextUtils.isEmpty(mediaUrl)) {
            Toast.makeText(this, "mediaUrl is null", Toast.LENGTH_SHORT).show();
            return;
        } else {
            if (!TextUtils.isEmpty(mediaUrl)) {
                videoPlayer.setUp(mediaUrl, true, "测试视频");
            }
        }

        // The thumbnail view is made here and read back from the player's getter below, so the
        // image loader draws into the view the player shows.
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        videoPlayer.setThumbImageView(imageView);

        mediaThumbShowLogical((ImageView) videoPlayer.getThumbImageView(), mediaThumbUrl, mediaThumbLocaPath);

        //增加title
        videoPlayer.getTitleTextView().setVisibility(View.VISIBLE);

        //设置返回键
        videoPlayer.getBackButton().setVisibility(View.VISIBLE);

        //设置旋转
        orientationUtils = new OrientationUtils(this, videoPlayer);

        //设置全屏按键功能,这是使用的是选择屏幕，而不是全屏
        videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // resolveByClick switches the activity between portrait and landscape.
                orientationUtils.resolveByClick();
            }
        });

        //是否可以滑动调整
        videoPlayer.setIsTouchWiget(true);

        //设置返回按键功能
        videoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //开始播放
        videoPlayer.startPlayLogic();
    }

    /**
     * Prefers the local thumbnail file when it exists, else the thumbnail URL; the custom-header
     * option asks the image loader to add its request headers.
     */
    private void mediaThumbShowLogical(ImageView imageView, String thumbUrl, String thumbFile){
        ImageOptions.Builder builder = new ImageOptions.Builder();

        if (Utils.isFileIsExist(thumbFile)) {
            builder.file(new File(thumbFile));
            Log.d(TAG, "picShowLogic: load from thumbFile");
        } else {
            builder.url(thumbUrl);
        }

        //设置目标view
        ImageOptions options = builder.targetView(imageView).withCustomHeader(true).build();
        AcuImageLoader.getInstance().loadImage(this,options);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing and resuming with the activity stops playback while it is hidden.
        videoPlayer.onVideoPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoPlayer.onVideoResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared GSYVideoManager player, then the orientation listener if init got as
        // far as creating it.
        GSYVideoManager.releaseAllVideos();
        if (orientationUtils != null)
            orientationUtils.releaseListener();
    }

    @Override
    public void onBackPressed() {
        //横屏时先返回正常状态
        if (orientationUtils != null && orientationUtils.getScreenType() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // Clicking the fullscreen button runs resolveByClick, which rotates back to portrait;
            // the return keeps the activity open.
            if(videoPlayer!= null && videoPlayer.getFullscreenButton() != null) {
                videoPlayer.getFullscreenButton().performClick();
            }
            return;
        }

        // 清除播放器回调
        if(videoPlayer!=null) {
            // Clears the player's callbacks before leaving so none reach the closing activity.
            videoPlayer.setVideoAllCallBack(null);
        }
        //退出播放器
        super.onBackPressed();
    }
}
