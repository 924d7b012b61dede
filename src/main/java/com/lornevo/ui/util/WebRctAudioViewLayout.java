/*
 * Custom LinearLayout for a voice call screen: the peer's name and avatar, plus buttons for mic,
 * speaker, switching to video, minimising and hanging up. Both constructors inflate the child
 * layout and cache its views. setData then fills in the name and icon for a session id. The host
 * wires each button through its own listener setter, and redraws the mic and speaker icons from
 * its own state.
 */
package com.lornevo.ui.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.VoipUtil;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.makeramen.roundedimageview.RoundedImageView;
import com.orhanobut.logger.Logger;

public class WebRctAudioViewLayout extends LinearLayout {
    private final static String TAG = "WebRctAudioViewLayout";
    /**
     * Context stored from the constructor; it is also used to start the avatar load.
     */
    private Context cx;
    private LayoutInflater inflater;
    private ImageView toggleMicIv;
    private ImageView turn2VidioIv;
    private ImageView toggleSpeakerIv;
    private ImageView hungUpIv;
    private ImageView audioMinzIv;
    private RoundedImageView userIv;
    private TextView titleTv;
    /**
     * Session id from the last setData call; the title and icon URL are looked up from it.
     */
    private String teId;
    private String iconUrl;



    public WebRctAudioViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.cx = context;
        this.inflater = LayoutInflater.from(this.cx);
        inflate();
    }

    public WebRctAudioViewLayout(Context context) {
        super(context);
        this.cx = context;
        this.inflater = LayoutInflater.from(this.cx);
        inflate();
    }

    /**
     * Inflates with attachToRoot false and then adds the root by hand with MATCH_PARENT for both
     * sizes, so the child always fills this layout whatever sizes its XML declares.
     */
    private void inflate() {
        LogEx.d(TAG, " call inflate()");
        View root = inflater.inflate(R.layout.webrtc_audio_layout, this, false);
        toggleMicIv = (ImageView) root.findViewById(R.id.webrct_audio_togglemic);
        turn2VidioIv = (ImageView) root.findViewById(R.id.webrct_audio_turn2video_iv);
        toggleSpeakerIv = (ImageView) root.findViewById(R.id.webrct_audio_togglespeaker);
        hungUpIv = (ImageView) root.findViewById(R.id.webrtc_audio_hungup_iv);
        titleTv = (TextView)root.findViewById(R.id.webrtc_user_name_tv);
        audioMinzIv = (ImageView)root.findViewById(R.id.voip_audio_minz_iv);
        userIv = (RoundedImageView)root.findViewById(R.id.webrtc_user_iv);
        // Rounded corners are set up before any image is loaded into the avatar view.
        ImageUtil.initIv2RoundCorner(userIv);
        this.addView(root,new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ));
    }

    /**
     * Looks up the title and icon URL by session id through VoipUtil, shows the title, then starts
     * loading the avatar; calling it again with another id replaces both.
     */
    public void setData(String teId) {
        this.teId = teId;
        String title = VoipUtil.getVoipTitleBySessionId(teId);
        titleTv.setText(title);
        iconUrl = VoipUtil.getVoipIconUrlBySessionId(teId);
        userIconShowLogical(this.userIv,iconUrl);
    }

    /**
     * true shows the voip_voice_ban_on drawable and false shows voip_voice_ban_off.
     */
    public void setAudioToggleMicIvBackGround(boolean isMuteAudio) {
        if (isMuteAudio) {
            this.toggleMicIv.setImageResource(R.drawable.voip_voice_ban_on);
        } else {
            this.toggleMicIv.setImageResource(R.drawable.voip_voice_ban_off);
        }
    }

    /**
     * Maps isSpeakerEnabled true to the voip_speaker_off drawable and false to voip_speaker_on.
     */
    public void setToggleSpeakerIvBackGround(boolean isSpeakerEnabled) {
        Log.d(TAG, "setToggleSpeakerIvBackGround() called with: isSpeakerEnabled = [" + isSpeakerEnabled + "]");
        if (isSpeakerEnabled) {
            this.toggleSpeakerIv.setImageResource(R.drawable.voip_speaker_off);
        } else {
            this.toggleSpeakerIv.setImageResource(R.drawable.voip_speaker_on);
        }

    }

    /**
     * A null listener is ignored, so passing null never removes a listener that was set earlier;
     * the same holds for the other setters below.
     */
    public void setHungUpOnClickListener(OnClickListener onClickListener) {
        if (onClickListener == null) {
            return;
        }
        if ( this.hungUpIv != null) {
            this.hungUpIv.setOnClickListener(onClickListener);
        }
    }

    public void setToggleMicOnClickListener(OnClickListener onClickListener) {
        if (onClickListener == null) {
            return;
        }
        if (this.toggleMicIv != null) {
            this.toggleMicIv.setOnClickListener(onClickListener);
        }
    }

    public void setTurn2VidioOnClickListener(OnClickListener onClickListener) {
        if (onClickListener == null) {
            return;
        }
        if (this.turn2VidioIv != null) {
            this.turn2VidioIv.setOnClickListener(onClickListener);
        }
    }

    public void setToggleSpeakerOnClickListener(OnClickListener onClickListener) {
        if (onClickListener == null) {
            return;
        }
        if (this.toggleSpeakerIv != null) {
            this.toggleSpeakerIv.setOnClickListener(onClickListener);
        }
    }

    public void setAudioMinzOnClickListener(OnClickListener onClickListener) {
        if (onClickListener == null) {
            return;
        }
        this.audioMinzIv.setOnClickListener(onClickListener);
    }

    /**
     * Shows the default chat icon right away, so the view never keeps an older image while the
     * request runs or when there is no URL.
     */
    private void userIconShowLogical(final RoundedImageView iv, String url) {
        Logger.t(TAG).d("user show iconurl"+url);
        if(null == iv){
            return;
        }
        iv.setImageResource(R.drawable.icon_singlechat);
        // Loads only a non-empty URL; otherwise the default icon set above stays.
        if (url != null && !"".equals(url)) {
            //加载图片
            ImageOptions options = new ImageOptions.Builder().targetView(iv)
                    .placeHodler(R.drawable.icon_singlechat)
                    .url(url)
                    .listener(new RequestListener<Drawable>() {
                        // Returning false in both callbacks leaves Glide to apply its usual
                        // handling, so the placeholder or the loaded image goes onto the view.
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    }).withCustomHeader(true).build();
            //加载图片
            AcuImageLoader.getInstance().loadImage(cx, options);

        }
    }
}
