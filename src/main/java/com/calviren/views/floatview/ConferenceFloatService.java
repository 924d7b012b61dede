/*
 * Shows the conference as a small draggable overlay window with one video tile per room member,
 * and lets the user tap it to return to ConferenceActivity. onCreate builds the EGL context, the
 * WebRTCManager, the window and the tiles from the shared TCRuntime room state, then subscribes to
 * local conference broadcasts. onStartCommand stores the conference extra and registers the
 * manager callbacks that add, remove, swap and restyle tiles. Members live in _infos, which is the
 * same list object as TCRuntime.roomMembers. Each member id maps to one ConferenceViewRender in
 * _videoViews and one ProxyVideoSink in _sinks. Up to two members get a full tile plus a small
 * inset; three or four get a two-column grid.
 */
package com.calviren.views.floatview;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calviren.cloud.R;
import com.calviren.data.ConferenceCaller;
import com.calviren.data.MemberBean;
import com.calviren.event.WebRTCConferenceEvent;
import com.calviren.event.WebRTCEventType;
import com.calviren.rx.RxLocalBroadcastReceiver;
import com.calviren.views.ConferenceActivity;
import com.calviren.views.ConferenceViewRender;
import com.calviren.views.util.TimeUtil;
import com.calviren.views.util.Utils;
import com.calviren.views.webrtc.TCRuntime;
import com.calviren.views.webrtc.WebRTCManager;
import com.calviren.views.widget.InterceptFrameLayout;
import com.orhanobut.logger.Logger;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Map;

import org.webrtc.EglBase;
import org.webrtc.MediaStreamTrack;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoTrack;

public class ConferenceFloatService extends Service {
    private static final String TAG = "FloatService";

    private InterceptFrameLayout mFloatView;

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    private View audioLayout;
    private TextView audioTimeTv;
    private TextView tvTimeShow;
    private int mFloatWinWidth;
    private int mFloatWinHeight;
    private EglBase rootEglBase;
    /**
     * Created during field initialisation, so it binds to the looper of the thread that builds the
     * service, which for Android services is the main thread; every tile and list mutation below
     * is posted here so views are touched on that thread and the posted blocks run in order.
     */
    private Handler mHandler =new Handler();
    private ConferenceCaller mConference;
    private WebRTCManager mWebRTCManager;
    /**
     * Last swap state applied by toggleSwappedFeeds; it is also pushed to mWebRTCManager, whose
     * isSwapView() the callbacks read to find the view that currently shows a member.
     */
    boolean sSwappedFeeds=false;
    /**
     * Tile per member id; removeView, addView and restoreViewForNew must keep it in step with
     * _sinks and _infos.
     */
    private Map<String, ConferenceViewRender> _videoViews = new ArrayMap<>();
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.t(TAG).d("onStartCommand");
        getDataFromIntent(intent);
        initWebRTCManager();
        return super.onStartCommand(intent, flags, startId);
    }
    /**
     * Only the serialized "conference" extra is stored, and maxZoom2WebRtcActivity hands it back
     * to ConferenceActivity; a null intent or missing extras leaves mConference as it was.
     */
    private void getDataFromIntent(Intent data) {
        if (data != null && data.getExtras() != null) {

            if (data.getExtras().containsKey("micEnabled")) {
                data.getExtras().getBoolean("micEnabled");
            }
            if (data.getExtras().containsKey("speakerEnabled")) {
                data.getExtras().getBoolean("speakerEnabled");
            }

            if (data.getExtras().containsKey("isSwappedFeeds")) {
                data.getExtras().getBoolean("isSwappedFeeds", true);
            }

            mConference = (ConferenceCaller) data.getSerializableExtra("conference");
        }
    }
    private void initWebRTCManager() {
        // Local-user updates need at least two members because the target tile depends on the
        // swap: when swapped, member 0's feed and data sit in the view keyed by member 1's id, so
        // that view is updated instead of the one keyed by member 0.
        mWebRTCManager.setCurUserStateChangeChange(new WebRTCManager.CurRoomUserStateChangeChange() {
            @Override
            public void onCurUserStateChange(MemberBean bean) {
                mHandler.post(() -> {
                    if (!(_infos.size() >= 2)) {
                        return;
                    }
                    Logger.t(TAG).d("cur user info change" + bean);
                    MemberBean firstMember = _infos.get(0);
                    MemberBean second = _infos.get(1);
                    // Only the avatar is copied into the stored first member; the rest of the
                    // incoming bean reaches the tile through setUserData.
                    firstMember.setAvatar(bean.getAvatar());
                    ConferenceViewRender render;
                    if (mWebRTCManager.isSwapView()) {
                        render = _videoViews.get(second.getId());
                    } else {
                        render = _videoViews.get(firstMember.getId());
                    }
                    if (render != null) {
                        render.setUserData(bean);
                    }
                    bean.getAudio();
                    bean.getVideo();
                });
            }
            @Override
            public void onRemoteUserStateChange(MemberBean bean) {
                if (bean.getId() == null) {
                    return;
                }
                mHandler.post(() -> {
                    String userId = bean.getId();
                    if (!(_infos.size() >= 2)) {
                        return;
                    }

                    // Copies video, audio and connection state onto every stored member with that
                    // id, so later relayouts and swaps read the fresh values.
                    for (int i = 0; i < _infos.size(); i++) {
                        MemberBean item = _infos.get(i);
                        if (item.getId().equals(userId)) {
                            item.setVideo(bean.getVideo());
                            item.setConnected(bean.isConnected());
                            item.setAudio(bean.getAudio());
                        }
                    }

                    ConferenceViewRender render;
                    // When swapped, the remote feed is drawn in the view keyed by member 0 (see
                    // toggleSwappedFeeds), so that view is chosen whichever remote id arrived;
                    // this lookup assumes the two-member layout.
                    if (mWebRTCManager.isSwapView()) {
                        MemberBean existing = _infos.get(0);
                        render = _videoViews.get(existing.getId());
                    } else {
                        render = _videoViews.get(userId);
                    }

                    if (render == null) {
                        return;
                    }

                    // A disconnected member shows the loading state and a connected one hides it.
                    if (bean.isConnected()) {
                        render.setLoading(false);
                    } else {
                        render.setLoading(true);
                    }

                    // Video state 2 maps to call type 1, the audio type addView sets by default,
                    // and state 1 maps to call type 2. Any other value keeps the tile's current
                    // call type.
                    int videoState = bean.getVideo();
                    switch (videoState) {
                        case 2:
                            render.setCallType(1);
                            break;
                        case 1:
                            if (bean.isConnected()) {
                                render.setLoading(false);
                            } else {
                                render.setLoading(true);
                            }
                            render.setCallType(2);
                            break;
                    }
                });
            }

        });

        // Both time labels get the same text, so the visible one shows the call duration whichever
        // layout is shown.
        mWebRTCManager.setCallTimerListener(secs ->{
            String  time = TimeUtil.secToTime(secs);
            tvTimeShow.setText(time);
            audioTimeTv.setText(time);
        });

        // Joins and leaves are forwarded to addView and removeView, which do their work on
        // mHandler.
        mWebRTCManager.setPeerChangeListener(new WebRTCManager.PeerChangeListener() {
            @Override
            public void onAddView( MemberBean bean) {
                addView(bean);
            }

            @Override
            public void onRemoveView(MemberBean bean) {
                removeView(bean.getId());
            }

        });

        mWebRTCManager.setConnecStatusListener(()->{

        });
        // Forwarded tracks arrive with the owner's user id and are routed to addTrack, which
        // attaches them to that member's sink.
        mWebRTCManager.setForwardingManagerObserver((videoTrack, user) -> addTrack( videoTrack, user));

    }


    /**
     * Tears down one member's tile and re-lays out the rest. The swap is undone first so every
     * sink points back at its own member's surface. The sink is then detached before its surface
     * is released, so no frame is sent to a released renderer. Finally the entries are dropped
     * from _sinks, _videoViews and the shared member list, and the capture is told the new member
     * count.
     */
    private void removeView(String userId) {
        mHandler.post(() -> {
            if (userId == null || mWebRTCManager == null) {
                return;
            }

            WebRTCManager.ProxyVideoSink sink = _sinks.get(userId);
            ConferenceViewRender render = _videoViews.get(userId);
            if (render == null) {
                return;
            }
            // toggleSwappedFeeds reads indexes 0 and 1, so it only runs while at least two members
            // remain.
            if (mWebRTCManager.isSwapView() && _infos.size() >= 2) {
                toggleSwappedFeeds(false);
            }
            SurfaceViewRenderer surfaceViewRenderer = render.getSurfaceViewRenderer();

            if(sink!=null){
                sink.setTarget(null);
            }

            surfaceViewRenderer.release();

            _sinks.remove(userId);

            _videoViews.remove(userId);

            MemberBean bean=null;
            for(MemberBean item:_infos){
                if(item.getId().equals(userId)){
                    bean=item;
                    break;
                }
            }
            // Removing from _infos also removes the member from TCRuntime.roomMembers, since both
            // names refer to one list.
            _infos.remove(bean);
            mFloatView.removeView(render);
            mWebRTCManager.changeCapture(_infos.size());
            int size = _infos.size();
            // More than two members shrink the container to its content height and centre it; two
            // or fewer make it fill the window.
            if (size > 2) {
                FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                param.gravity = Gravity.CENTER;
                mFloatView.setLayoutParams(param);
            } else {
                mFloatView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
            // With two or fewer members twoPeople applies the full-plus-inset layout and the grid
            // pass is skipped.
            if (twoPeople(size)) return;
            // Grid pass. Example: with a 360×480 window and three members left, each tile is
            // 180×240, and index 2 lands at x 0, y 240.
            for (int i = 0; i < _infos.size(); i++) {
                MemberBean info = _infos.get(i);
                ConferenceViewRender renderView = _videoViews.get(info.getId());
                // A missing tile ends the whole pass, so the tiles after it keep their old
                // position.
                if (renderView == null) return;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                params.height = getHeight(size);
                params.width = getWidth(size);
                params.leftMargin = getX(size, i);
                params.topMargin = getY(size, i);
                renderView.setLayoutParams(params);

            }
        });
    }
    /**
     * Only video tracks are handled, and only for members whose tile and sink already exist from
     * addView or restoreViewForNew; any other track is ignored.
     */
    private void addTrack(MediaStreamTrack mediaStreamTrack, String userId) {
        mHandler.post(() -> {
            if (mediaStreamTrack instanceof VideoTrack) {
                VideoTrack videoTrack = (VideoTrack) mediaStreamTrack;
                ConferenceViewRender render = _videoViews.get(userId);
                if (render == null) return;
                MemberBean bean=null;
                for(MemberBean item:_infos){
                    if(item.getId().equals(userId)){
                        bean=item;
                        break;
                    }
                }
                WebRTCManager.ProxyVideoSink sink = _sinks.get(userId);
                if (sink == null) return;
                SurfaceViewRenderer surfaceViewRenderer = render.getSurfaceViewRenderer();
                // Receiving a track ends the loading state; the call type then follows the
                // member's video state with the same 2→1 and 1→2 mapping as the state callback.
                render.setLoading(false);
                if (bean != null) {
                    int videoState = bean.getVideo();
                    switch (videoState) {
                        case 2:
                            render.setCallType(1);
                            break;
                        case 1:
                            render.setCallType(2);
                            break;
                    }
                }
                // The track feeds the member's proxy sink rather than a surface directly, so a
                // later swap only retargets the sink and the track stays attached.
                videoTrack.addSink(sink);
            }
        });
    }

    /**
     * Adds a tile for a member id not yet in the room list, or refreshes an existing one. Null ids
     * and a room already holding four members are ignored. Because TCRuntime.roomMembers is the
     * same list as _infos, the existence check is a lookup in this service's own member list.
     */
    private void addView(MemberBean bean) {
        Logger.t(TAG).d("add view member bean "+bean);
        mHandler.post(() -> {
            if(bean.getId()==null){
                return;
            }
            if (_infos.size() == 4){
                return;
            }
            boolean isExisting = false;
            for (MemberBean item : TCRuntime.roomMembers) {
                if (bean.getId().equals(item.getId())) {
                    isExisting = true;
                    break;
                }
            }

            if (!isExisting) {
                ConferenceViewRender renderView = new ConferenceViewRender(this);
                SurfaceViewRenderer videoView = renderView.getSurfaceViewRenderer();
                // Each renderer is initialised with the shared rootEglBase context, which must
                // exist before any tile is built and is released only after all renderers in
                // onDestroy.
                videoView.init(rootEglBase.getEglBaseContext(), null);
                videoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
                videoView.setMirror(true);
                videoView.setEnableHardwareScaler(true);
                // The proxy sink sits between tracks and the surface so a feed can later be moved
                // to another tile by calling setTarget.
                WebRTCManager.ProxyVideoSink sink = new WebRTCManager.ProxyVideoSink();
                sink.setTarget(videoView);
                _videoViews.put(bean.getId(), renderView);
                _sinks.put(bean.getId(), sink);

                _infos.add(bean);
                renderView.setUserData(bean);
                //默认一进来都是audio
                renderView.setCallType(1);
                mFloatView.addView(renderView);
                int size = _infos.size();

                // The first two members use twoPeople; the grid path below starts with the third.
                if (twoPeople(size)) {
                    return;
                }

                if (size > 2) {
                    FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    param.gravity = Gravity.CENTER;
                    mFloatView.setLayoutParams(param);
                } else {
                    mFloatView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                }

                // Same grid formula as removeView, but also shows names, drops the surfaces'
                // on-top z-order and forces a relayout; a missing tile returns early and skips the
                // swap reset and capture update below.
                for (int i = 0; i < size; i++) {
                    MemberBean info = _infos.get(i);
                    ConferenceViewRender render = _videoViews.get(info.getId());
                    if (render == null) return;
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.height = getHeight(size);
                    params.width = getWidth(size);
                    params.leftMargin = getX(size, i);
                    params.topMargin = getY(size, i);
                    render.setTvNameVisible(true);
                    render.setLayoutParams(params);
                    render.getSurfaceViewRenderer().setZOrderOnTop(false);
                    render.getSurfaceViewRenderer().requestLayout();
                }

                // Going from two members to three undoes the inset swap so each sink draws into
                // its own member's grid tile.
                if(size==3){
                    toggleSwappedFeeds(false);
                }
                mWebRTCManager.changeCapture(_infos.size());
            } else {
                ConferenceViewRender render = _videoViews.get(bean.getId());
                if (render == null) return;
                render.setLoading(!bean.isConnected());
                render.setCallType(2);
            }
        });
    }

    /**
     * Handles layouts for two members or fewer and returns true; for three or more it does nothing
     * and returns false. Member 0 fills the window. Member 1 becomes a right-aligned inset with
     * its height at half the window width and its width at two thirds of that. Example: a
     * 360-pixel-wide window gives a 180×120 inset. Each call with two members also swaps feeds, so
     * member 0's video moves into the inset.
     */
    private boolean twoPeople(int size) {
        int length = size;
        if (length <= 2) {
            for (int i = 0; i < length; i++) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                MemberBean info = _infos.get(i);
                ConferenceViewRender renderView = _videoViews.get(info.getId());
                // Missing tiles are skipped rather than ending the loop, so the other member still
                // gets its layout.
                if(renderView==null){
                    continue;
                }
                if (i == 0) {
                    renderView.setLayoutParams(params);
                } else {
                    toggleSwappedFeeds(true);
                    renderView.getSurfaceViewRenderer().setZOrderMediaOverlay(true);
                    renderView.setTvNameVisible(false);
                    params.height = getWidth(length);
                    params.width = getWidth(length) * 2 / 3;
                    params.gravity = Gravity.END;
                    params.rightMargin = Utils.dip2px(this, 22.0F);
                    params.topMargin = Utils.dip2px(this, 120.0F);
                    renderView.setLayoutParams(params);
                }
            }
            return true;
        }
        return false;
    }
    /**
     * Swaps or restores which surface each of the first two members' sinks draws into, and moves
     * user data, mirroring, loading and call type along with the feed. It needs at least two
     * members in _infos, since index 1 is read unconditionally, and it needs a non-null local
     * video track. If either tile is missing it returns before recording the new state. If a sink
     * is missing only the user data is exchanged.
     */
    private void toggleSwappedFeeds(boolean isChange) {
        if (isChange) {
            MemberBean bean = _infos.get(0);
            WebRTCManager.ProxyVideoSink sinkZero = _sinks.get(bean.getId());
            MemberBean bean1= _infos.get(1);
            WebRTCManager.ProxyVideoSink sinkOne = _sinks.get(bean1.getId());

            ConferenceViewRender renderZero = _videoViews.get(_infos.get(0).getId());

            if (renderZero == null) return;
            ConferenceViewRender renderOne = _videoViews.get(bean1.getId());
            if (renderOne == null) return;
            if (sinkOne != null && sinkZero != null) {
                // Swapped: member 0's feed draws mirrored into tile one, and member 1's feed draws
                // unmirrored into tile zero.
                sinkZero.setTarget(renderOne.getSurfaceViewRenderer());
                renderOne.getSurfaceViewRenderer().setMirror(true);
                sinkOne.setTarget(renderZero.getSurfaceViewRenderer());
                renderZero.getSurfaceViewRenderer().setMirror(false);

                renderZero.setLoading(!bean1.isConnected());
                renderOne.setLoading(false);

                // The local tile's call type comes from whether the local video track is enabled:
                // enabled gives 2 and disabled gives 1.
                MediaStreamTrack track = mWebRTCManager.get_localVideoTrack();

                if (track.enabled()) {
                    renderOne.setCallType(2);
                } else {
                    renderOne.setCallType(1);
                }
                int videoState = bean1.getVideo();
                switch (videoState) {
                    case 2:
                        renderZero.setCallType(1);
                        break;
                    case 1:
                        renderZero.setCallType(2);
                        break;
                }
            }

            // User data follows the feed, so the name and avatar match the video shown in each
            // tile.
            renderOne.setUserData(_infos.get(0));
            renderZero.setUserData(bean1);
        } else {
            MemberBean bean = _infos.get(0);
            WebRTCManager.ProxyVideoSink sinkZero = _sinks.get(bean.getId());
            MemberBean bean1= _infos.get(1);
            WebRTCManager.ProxyVideoSink sinkOne = _sinks.get(bean1.getId());

            ConferenceViewRender renderZero = _videoViews.get(_infos.get(0).getId());
            if (renderZero == null) return;
            ConferenceViewRender renderOne = _videoViews.get(bean1.getId());
            if (renderOne == null) return;
            if (sinkOne != null && sinkZero != null) {
                // Restored: each member's feed goes back to its own tile, with only member 0's
                // surface mirrored.
                sinkZero.setTarget(renderZero.getSurfaceViewRenderer());
                renderOne.getSurfaceViewRenderer().setMirror(false);
                sinkOne.setTarget(renderOne.getSurfaceViewRenderer());
                renderZero.getSurfaceViewRenderer().setMirror(true);

                renderZero.setLoading(false);
                renderOne.setLoading(!bean1.isConnected());
                MediaStreamTrack track = mWebRTCManager.get_localVideoTrack();

                if (track.enabled()) {
                    renderZero.setCallType(2);
                } else {
                    renderZero.setCallType(1);
                }
                int videoState = bean1.getVideo();
                switch (videoState) {
                    case 2:
                        renderOne.setCallType(1);
                        break;
                    case 1:
                        renderOne.setCallType(2);
                        break;
                }
            }
            renderOne.setUserData(bean1);
            renderZero.setUserData(_infos.get(0));
        }
        // Stored here and in the manager last, so callbacks read the swap state only after sinks
        // and data have moved.
        sSwappedFeeds = isChange;
        mWebRTCManager.setSwapView(sSwappedFeeds);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        rootEglBase=EglBase.create();
        mWebRTCManager=WebRTCManager.create(rootEglBase);
        createWindowManager();
        createFloatView();
        initListener();

    }
    /**
     * Holds the broadcast subscription; onDestroy clears it so events stop after the service ends.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private boolean mBlueStarted=false;
    /**
     * Reacts to broadcasts carrying a WebRTCConferenceEvent in the "event" extra. Time events
     * update both labels. Exit and end events hang up with false and true respectively. A page
     * refresh removes every child view but leaves _videoViews and _sinks filled. Unlisted event
     * types are ignored.
     */
    private void initListener() {
        Disposable mDisposable = RxLocalBroadcastReceiver.create(this, new IntentFilter(TCRuntime.ACTION_FROM_CONFERENCE)).subscribe(intent -> {
            WebRTCConferenceEvent event = intent.getParcelableExtra("event");
            int eventType = event.getEventType();
            switch (eventType) {
                case WebRTCEventType.SHOW_TIME:
                    String  time = TimeUtil.secToTime(event.getTime());
                    tvTimeShow.setText(time);
                    audioTimeTv.setText(time);
                    break;
                case WebRTCEventType.EXIT:
                    hangUp(false);
                    break;
                case WebRTCEventType.FRESH_PAGE:
                    mFloatView.removeAllViews();
                    break;
                case WebRTCEventType.END_P2P:
                    hangUp(true);
                    break;
            }
        });
        mCompositeDisposable.add(mDisposable);
    }

    /**
     * Detaches every sink registered in TCRuntime's renderer map and clears that map and the room
     * member list. Clearing the list also empties _infos, because both names refer to the same
     * object. The manager reference is dropped last.
     */
    private void exit(boolean isClose) {

        Map<String, WebRTCManager.ProxyVideoSink> sinkMap = TCRuntime.getRendererMap();
        for (Map.Entry<String, WebRTCManager.ProxyVideoSink> _video : sinkMap.entrySet()) {
            WebRTCManager.ProxyVideoSink sink = _video.getValue();
            sink.setTarget(null);
        }
        TCRuntime.getRendererMap().clear();
        TCRuntime.roomMembers.clear();
        mWebRTCManager =null;
    }

    /**
     * Public so a bound caller can end the overlay; stopSelf leads to onDestroy, which removes the
     * window and releases the renderers.
     */
    public void hangUp(boolean disConnect) {
        exit(disConnect);
        stopSelf();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        removeFloatView();
        mCompositeDisposable.clear();
        for (WebRTCManager.ProxyVideoSink sink : _sinks.values()) {
            sink.setTarget(null);
        }
        for (ConferenceViewRender render : _videoViews.values()) {
            render.getSurfaceViewRenderer().release();
        }
        rootEglBase.release();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new FloatViewBinder();
    }

    /**
     * Builds the overlay window parameters; createFloatView relies on them being set first.
     */
    private void createWindowManager() {
        mWindowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        int targetMargin_top = (int) getResources().getDimension(R.dimen.rkcloud_av_floatwin_margintop);
        int targetMargin_Right = (int) getResources().getDimension(R.dimen.rkcloud_av_floatwin_marginright);
        mLayoutParams = new WindowManager.LayoutParams();

        // From Android O on, overlays must use TYPE_APPLICATION_OVERLAY; earlier releases use the
        // system alert type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        mLayoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key events go to the app underneath; not touch modal, so touches
        // outside the small window pass through.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // With top-start gravity, x and y are pixel offsets from the top-left corner, which the
        // drag handler changes directly.
        mLayoutParams.gravity = Gravity.START | Gravity.TOP;
        mLayoutParams.x = targetMargin_Right;
        mLayoutParams.y = targetMargin_top;

        initLayoutParamsWeightAndHeight();
    }
    /**
     * Rebuilds every tile from TCRuntime's member list and stored video tracks when the overlay is
     * created, attaching any track that already exists to the new sink. Two or fewer members get
     * the full-plus-inset layout, and more get the grid.
     */
    private void restoreViewForNew(){
        if (TCRuntime.roomMembers.size() > 2) {
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            param.gravity = Gravity.CENTER;
            mFloatView.setLayoutParams(param);
        } else {
            mFloatView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        if (TCRuntime.roomMembers.size() <= 2) {
            for (int i = 0; i < TCRuntime.roomMembers.size(); i++) {
                MemberBean user = TCRuntime.roomMembers.get(i);
                ConferenceViewRender renderView = new ConferenceViewRender(this);
                renderView.setUserData(user);
                SurfaceViewRenderer videoView = renderView.getSurfaceViewRenderer();
                videoView.init(rootEglBase.getEglBaseContext(), null);
                videoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
                videoView.setMirror(true);
                videoView.setEnableHardwareScaler(true);
                WebRTCManager.ProxyVideoSink sink = new WebRTCManager.ProxyVideoSink();
                sink.setTarget(videoView);

                _sinks.put(user.getId(), sink);
                VideoTrack videoTrack = TCRuntime.roomVideoTrack.get(user.getId());
                if (videoTrack != null) {
                    videoTrack.addSink(sink);
                }
                if (mFloatView.indexOfChild(renderView)==-1){
                    mFloatView.addView(renderView);
                }
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                // Member 0 fills the window under the other surfaces; member 1 becomes a
                // right-aligned inset with 16dp and 20dp margins and is drawn on top.
                if (i == 0) {
                    renderView.setLayoutParams(params);
                    renderView.getSurfaceViewRenderer().setZOrderOnTop(false);
                } else {
                    params.height = getWidth(TCRuntime.roomMembers.size());
                    params.width = getWidth(TCRuntime.roomMembers.size()) * 2 / 3;
                    params.gravity = Gravity.END;
                    params.rightMargin = Utils.dip2px(this, 16.0F);
                    params.topMargin = Utils.dip2px(this, 20.0F);
                    renderView.setLayoutParams(params);

                }

                if(i==0){
                    renderView.setLoading(false);
                    // the first member is the local user
                    MediaStreamTrack track = mWebRTCManager.get_localVideoTrack();

                    if (track.enabled()) {
                        renderView.setCallType(2);
                    } else {
                        renderView.setCallType(1);
                    }
                }else {
                    renderView.setLoading(!user.isConnected());
                    renderView.getSurfaceViewRenderer().setZOrderOnTop(true);
                    int videoState = user.getVideo();
                    switch (videoState) {
                        case 2:
                            renderView.setCallType(1);
                            break;
                        case 1:
                            renderView.setCallType(2);
                            break;
                    }
                }

                renderView.setTvNameVisible(false);

                // The tile must be in _videoViews before the i == 1 call below, because
                // toggleSwappedFeeds looks both tiles up by id.
                _videoViews.put(user.getId(), renderView);
                if (i == 1) {
                    // Reapplies the manager's stored swap state, so the inset keeps showing
                    // whichever feed it showed before.
                    toggleSwappedFeeds(mWebRTCManager.isSwapView());
                }
            }
        }else {
            for (int i = 0; i < TCRuntime.roomMembers.size(); i++) {
                MemberBean user = TCRuntime.roomMembers.get(i);
                ConferenceViewRender renderView = new ConferenceViewRender(this);
                renderView.setUserData(user);


                SurfaceViewRenderer videoView = renderView.getSurfaceViewRenderer();
                videoView.init(rootEglBase.getEglBaseContext(), null);
                videoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
                videoView.setMirror(true);
                videoView.setEnableHardwareScaler(true);
                WebRTCManager.ProxyVideoSink sink = new WebRTCManager.ProxyVideoSink();
                sink.setTarget(videoView);

                _sinks.put(user.getId(), sink);
                VideoTrack videoTrack = TCRuntime.roomVideoTrack.get(user.getId());
                if (videoTrack != null) {
                    videoTrack.addSink(sink);
                }


                // Grid placement uses the same size and offset helpers as addView and removeView.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.height = getHeight(TCRuntime.roomMembers.size());
                params.width = getWidth(TCRuntime.roomMembers.size());
                params.leftMargin = getX(TCRuntime.roomMembers.size(), i);
                params.topMargin = getY(TCRuntime.roomMembers.size(), i);
                renderView.setLayoutParams(params);
                renderView.getSurfaceViewRenderer().setZOrderOnTop(false);
                renderView.getSurfaceViewRenderer().requestLayout();
                renderView.setLoading(!user.isConnected());
                if(i==0){
                    renderView.setLoading(false);
                    MediaStreamTrack track = mWebRTCManager.get_localVideoTrack();

                    if (track.enabled()) {
                        renderView.setCallType(2);
                    } else {
                        renderView.setCallType(1);
                    }
                }else {
                    renderView.setLoading(!user.isConnected());
                    int videoState = user.getVideo();
                    switch (videoState) {
                        case 2:
                            renderView.setCallType(1);
                            break;
                        case 1:
                            renderView.setCallType(2);
                            break;
                    }
                }

                mFloatView.addView(renderView);
                renderView.setTvNameVisible(false);
                _videoViews.put(user.getId(), renderView);

                // Only reached with at least four members, where the swap state no longer applies.
                if (i == 3) {
                    //四个人替换回false
                    if (mWebRTCManager.isSwapView()) {
                        mWebRTCManager.setSwapView(false);
                    }
                }
            }
        }


    }
    /**
     * Inflates the overlay, fills it with tiles, and attaches it to the window manager. Touches
     * drag the window, and a tap reopens the activity.
     */
    private void createFloatView() {
        mFloatView = (InterceptFrameLayout) LayoutInflater.from(this).inflate(R.layout.voip_float_layoutptp, null);
        // Runs before the label lookups and before the view is added to the window, so tiles are
        // in place when the overlay first shows.
        restoreViewForNew();
        audioLayout=mFloatView.findViewById(R.id.audio_show_Layout);
        audioTimeTv=mFloatView.findViewById(R.id.float_audio_time_tv);
        tvTimeShow=mFloatView.findViewById(R.id.tv_time_show);
        showViewByVoipType();
        mWindowManager.addView(mFloatView, mLayoutParams);
        mFloatView.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            switch (action) {
                // Down records both the last point, used for incremental drag steps, and the start
                // point, used to tell a drag from a tap on release.
                case MotionEvent.ACTION_DOWN:
                    mLastX = (int) event.getRawX();
                    mLastY = (int) event.getRawY();
                    mStartX = (int) event.getRawX();
                    mStartY = (int) event.getRawY();
                    break;
                // Example: down at (100,200) and up at (103,204) gives dx 3 and dy 4, so false is
                // returned and the click listener opens the activity.
                case MotionEvent.ACTION_UP: {
                    int dx= (int) event.getRawX()-mStartX;
                    int dy= (int) event.getRawY()-mStartY;
                    hasMoved=false;
                    // consume the event when dragged so it is not treated as a click
                    return Math.abs(dx) > 5 || Math.abs(dy) > 5;
                }
                case MotionEvent.ACTION_MOVE:{
                    Log.d(TAG, "onTouch: ACTION_MOVE");
                    int dx = (int) event.getRawX() - mLastX;
                    int dy = (int) event.getRawY() - mLastY;
                    if(Math.abs(dx) > 5 || Math.abs(dy) > 5){
                        hasMoved=true;
                    }
                    // Each move shifts the window by the distance since the previous event, then
                    // resets the reference point so the deltas do not add up twice.
                    mLayoutParams.x += dx;
                    mLayoutParams.y += dy;
                    mWindowManager.updateViewLayout(mFloatView, mLayoutParams);
                    mLastX = (int) event.getRawX();
                    mLastY = (int) event.getRawY();
                    break;
                }
            }
            return false;
        });
        // The activity is launched before stopSelf, so the conference stays on screen while the
        // overlay goes away.
        mFloatView.setOnClickListener(v -> {
            maxZoom2WebRtcActivity();
            stopSelf();
        });

    }
    /**
     * Raw screen coordinates for dragging, written on ACTION_DOWN and ACTION_MOVE.
     */
    private int mLastX = 0;
    private int mLastY = 0;
    private int mStartX = 0;
    private int mStartY = 0;
    private boolean hasMoved;


    /**
     * Same object as TCRuntime.roomMembers, so every add and remove here changes the shared room
     * list, and its clear in exit() empties this list too.
     */
    private List<MemberBean> _infos = TCRuntime.roomMembers;
    /**
     * Proxy sink per member id; restoreViewForNew and addView create them, removeView and
     * onDestroy detach them.
     */
    private Map<String, WebRTCManager.ProxyVideoSink> _sinks = new ArrayMap<>();

    /**
     * Lays out one given tile. With a size of two the loop runs both branches on that same view,
     * so it ends as the on-top inset with 16dp and 80dp margins; with a size of one it fills the
     * window. It returns false without changes for three or more.
     */
    private boolean twoPeople(int size, ConferenceViewRender renderView) {
        int length = size;
        if (length <= 2) {
            for (int i = 0; i < length; i++) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                if (renderView != null) {
                    if (i == 0) {
                        renderView.setLayoutParams(params);
                    } else {
                        renderView.getSurfaceViewRenderer().setZOrderMediaOverlay(true);
                        renderView.getSurfaceViewRenderer().setZOrderOnTop(true);
                        params.height = getWidth(length);
                        params.width = getWidth(length) * 2 / 3;
                        params.gravity = Gravity.END;
                        params.rightMargin = Utils.dip2px(this, 16.0F);
                        params.topMargin = Utils.dip2px(this, 80.0F);
                        renderView.setLayoutParams(params);
                    }
                }

            }
            return true;
        }
        return false;
    }
    /**
     * Four or fewer members get half the window height and more get a third. Example: a
     * 480-pixel-high window gives 240 for four members and 160 for six.
     */
    private int getHeight(int size) {
        if (size <= 4) {
            return mFloatWinHeight / 2;
        } else if (size <= 9) {
            return mFloatWinHeight / 3;
        } else {
            return mFloatWinHeight / 3;
        }
    }

    /**
     * Same rule as getHeight applied to the width. Example: a 360-pixel-wide window gives 180 for
     * up to four members and 120 above that.
     */
    private int getWidth(int size) {
        if (size <= 4) {
            return mFloatWinWidth / 2;
        } else if (size <= 9) {
            return mFloatWinWidth / 3;
        } else {
            return mFloatWinWidth / 3;
        }
    }

    /**
     * For up to four members, even indexes sit in the left column and odd ones in the right.
     * Example: a 360-pixel window puts index 1 and index 3 at 180 and index 2 at 0. Larger rooms
     * put every tile at 0.
     */
    private int getX(int size, int index) {
        if (size <= 4) {
            if (size != 3) {
                return index % 2 * mFloatWinWidth / 2;
            } else {
                int mod = index % 2;
                return mod * mFloatWinWidth / 2;
            }
        } else {
            return 0;
        }
    }

    /**
     * Indexes 0 and 1 form the top row, and later indexes start at half the window height; for
     * more than four members every tile gets 0.
     */
    private int getY(int size, int index) {
        if (size <= 4) {
            if (index == 0 || index == 1) {
                return 0;
            } else {
                return mFloatWinHeight / 2;
            }
        } else {
            return 0;
        }
    }

    /**
     * Guarded so onDestroy does not fail when window or view creation never completed.
     */
    private void removeFloatView() {
        if (mFloatView != null && mWindowManager != null)
            mWindowManager.removeView(mFloatView);
    }
    private void maxZoom2WebRtcActivity() {
        Intent intent = new Intent(ConferenceFloatService.this, ConferenceActivity.class);
        // A new task is needed because the activity is started from a service context, not from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("actionFrom", "f_service");
        intent.putExtra("conference",mConference);
        startActivity(intent);
    }

    private void showViewByVoipType() {
        audioLayout.setVisibility(View.GONE);
    }
    /**
     * The overlay is a third of the screen width with a 3:4 width-to-height ratio. Example: a
     * 1080-pixel-wide display gives a 360×480 window. Tile sizes and offsets are derived from
     * these fields, so this must run before any layout.
     */
    private void initLayoutParamsWeightAndHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);

        mFloatWinWidth = metrics.widthPixels / 3;
        mFloatWinHeight = mFloatWinWidth * 4 / 3;

        mLayoutParams.width = mFloatWinWidth;
        mLayoutParams.height = mFloatWinHeight;
    }
    /**
     * Recomputes the size from the current display and applies it, which requires the view to be
     * attached to the window already.
     */
    private void reSizeFloatView() {
        Log.d(TAG, "reSizeFloatView: ");
        initLayoutParamsWeightAndHeight();
        mWindowManager.updateViewLayout(mFloatView, mLayoutParams);
        showViewByVoipType();
    }
    public class FloatViewBinder extends Binder {
        public ConferenceFloatService getService() {
            return ConferenceFloatService.this;
        }
    }
}
