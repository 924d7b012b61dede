/*
 * Runs the conference screen: it opens the camera and feeds preview frames into a one-slot queue
 * that a send thread drains, calling back into SendVideo. Remote video is drawn through a
 * GLSurfaceView whose renderer is filled by a background draw loop. Mediator events arrive on
 * mServiceHandler, which first passes message ids known to ConfMessageEnumType to the message
 * context and handles the rest itself: participant list, layout, roles, chat tips and exit
 * dialogs. Outgoing requests are JSON strings sent through SendCommand, which returns false while
 * ConferenceSession.m_confMediator is null. onCreate wires views and sends device info, and
 * onPostCreate attaches the handler and starts the draw and send threads. Exit, ExitConference and
 * the dialogs stop those threads and the encoder before the mediator leaves and the activity
 * finishes.
 */
package com.oblerex.conference7;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.ui.util.VoipConstant;
import com.lornevo.util.AudioHelper;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.Utils;
import com.oblerex.conference7.data.GrobalParams;
import com.oblerex.conference7.service.ConfVideoEncoder;
import com.oblerex.conference7.service.ConferenceMediator;
import com.oblerex.conference7.service.RoomStateListener;
import com.oblerex.conference7.service.VideoConfig;
import com.oblerex.conference7.service.VideoData;
import com.oblerex.conference7.service.VideoSendThread;
import com.oblerex.conference7.util.BaseView;
import com.oblerex.conference7.util.ChatAdapter;
import com.oblerex.conference7.util.ChatEntity;
import com.oblerex.conference7.util.ConfConstValueDefine.ChannleType;
import com.oblerex.conference7.util.ConfConstValueDefine.CustomMsgID;
import com.oblerex.conference7.util.ConfConstValueDefine.ExitReasonCode;
import com.oblerex.conference7.util.ConfConstValueDefine.NetworkConnType;
import com.oblerex.conference7.util.ConfConstValueDefine.VIDEO_STREAM_QUALITY;
import com.oblerex.conference7.util.ConfConstValueDefine.ViewLayoutID;
import com.oblerex.conference7.util.ConfConstValueDefine.commd_id;
import com.oblerex.conference7.util.ConfMessageConst;
import com.oblerex.conference7.util.ConfMessageContext;
import com.oblerex.conference7.util.ConfMessageEnumType;
import com.oblerex.conference7.util.ConferenceSession;
import com.oblerex.conference7.util.FakeViewHolder;
import com.oblerex.conference7.util.GL10Renderer;
import com.oblerex.conference7.util.GL20Renderer;
import com.oblerex.conference7.util.GLRenderer;
import com.oblerex.conference7.util.ParticipantAdapter;
import com.oblerex.conference7.util.ParticipantEntity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import static com.oblerex.conference7.util.ConfConstValueDefine.AcuVideoSessionColorSpace.AcuVideoSessionColorSpace_NV12;
import static com.oblerex.conference7.util.ConfConstValueDefine.AcuVideoSessionColorSpace.AcuVideoSessionColorSpace_NV21;
import static com.oblerex.conference7.util.ConfConstValueDefine.AcuVideoSessionColorSpace.AcuVideoSessionColorSpace_YUY2;
import static com.oblerex.conference7.util.ConfConstValueDefine.AcuVideoSessionColorSpace.AcuVideoSessionColorSpace_YV12;

/**
 * Implements four roles: TextureView listener for the local preview, VideoSendInterface for the
 * send thread, ConfContextInterface for conference callbacks, and Camera.PreviewCallback for
 * camera frames.
 */
public class MainActivity extends Activity implements TextureView.SurfaceTextureListener, VideoSendInterface, ConfContextInterface, Camera.PreviewCallback {

    /**
     * Return codes of isFastMobileNetwork; 0 means no connected network, or a connection whose
     * type name is not Wi-Fi, Ethernet or mobile.
     */
    public final static int NETWORK_TYPE_NONE = 0;

    /**
     * Returned for Wi-Fi, Ethernet and LTE; GetVideoProp, SelectPreviewSize and OpenCamera treat
     * only this value as a fast network when they ask VideoConfig for a video profile.
     */
    public final static int NETWORK_TYPE_FAST_MOBILE = 1;

    /**
     * Returned for a mobile connection whose telephony network type is not LTE.
     */
    public final static int NETWORK_TYPE_SLOW_MOBILE = 2;

    /**
     * Display width in pixels, refreshed each time AdjustPreviewSize runs.
     */
    public int mScreenWidth;

    /**
     * Display height with mStausBarHeight subtracted, also refreshed by AdjustPreviewSize.
     */
    public int mScreenHeight;

    private GLSurfaceView mGLView;

    /**
     * GL20Renderer when HasGLES20 reports true, otherwise GL10Renderer; calls that change it are
     * posted to the GL thread with mGLView.queueEvent.
     */
    private GLRenderer mRenderer;

    /**
     * Background loop that copies every remote frame from the mediator into the renderer on the GL
     * thread, waits for that copy to finish, then asks for one redraw, so each loop turn renders
     * at most once and copies never pile up on the GL thread.
     */
    class RunnableDraw  implements Runnable {

        /**
         * Cleared by Stop from another thread; volatile so the while loop in run sees the change
         * on its next check.
         */
        private volatile boolean    mRunning = false;

        private Thread     mThread  = null;

        /**
         * Creates and starts the thread only while mThread is null; Stop leaves mThread set, so on
         * one RunnableDraw instance only the first Start launches a thread.
         */
        public void Start()
        {
            if ( mThread == null )
            {
                mThread = new Thread(this);
                mRunning = true;
                mThread.start();
            }
        }

        /**
         * Clears the flag and joins, so the caller blocks until the current loop turn ends, which
         * includes waiting for the GL thread to run the queued copy and release the latch.
         */
        public void Stop()
        {
            mRunning = false;

            try
            {
                if ( mThread != null )
                {
                    mThread.join();
                }
            }
            catch ( InterruptedException e )
            {
                e.printStackTrace();
            }

        }

        @Override
        public void run()
        {
            Random random = new Random();

            try
            {
                // Waits 1.5 s before the first copy; an interrupt here is only logged and the loop
                // still starts.
                Thread.sleep(1500);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            while ( mRunning )
            {

                // A new latch per turn, counted down by the GL-thread task below, lets this thread
                // block until the frames are in the renderer.
                final CountDownLatch countDownLatch = new CountDownLatch(1);

                synchronized ( mCurView )
                {
                    // The count is read on this thread while the frames are fetched later inside
                    // the GL task, so GetVideoData may return null for an index and that slot is
                    // skipped.
                    final int videocount = GetVideoCount();
                    mGLView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < videocount; i++) {
                                VideoData data = GetVideoData(i);
                                if (data != null) {
                                    // ColorSpaceCovert turns the session colour-space id into the
                                    // renderer's format code; the frame's name and active-speaker
                                    // flag travel with the pixels.
                                    mRenderer.UpdateOneFrame(i, data.GetWidth(), data.GetHeight(), ColorSpaceCovert(data.GetColorSpace()),
                                            data.GetVideoData(),
                                            data.GetName(), data.IsActiveSpeaker());
                                }
                            }

                            // Counted down after the loop even when videocount is 0, so the
                            // waiting thread is released on every turn.
                            countDownLatch.countDown();
                        }
                    });
                }

                try {
                    // With RENDERMODE_WHEN_DIRTY the view draws only on requestRender, so this
                    // call after the completed copy is what paints each new set of frames.
                    countDownLatch.await();
                    mGLView.requestRender();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Steps the main view to the right: params are from, to and distance, and it publishes (from,
     * to) once per SCROLL_SPEED pixels of distance, rounded up, 10 ms apart.
     */
    class AsynMove2 extends AsyncTask<Integer, Integer, Void> {
        @Override
        protected Void doInBackground(Integer... params) {
            int distance = params[2];
            // Rounded-up step count; for example a distance of 200 with SCROLL_SPEED 80 gives 200
            // / 80 = 2 plus 1 for the remainder of 40, so 3 updates.
            int steps = distance / SCROLL_SPEED + (distance % SCROLL_SPEED > 0 ? 1 : 0);
            for (int i = 0; i < steps; i++) {
                publishProgress(params[0], params[1]);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // onProgressUpdate runs on the UI thread, so the mover may touch views.
            moveMainView_right(values[0], values[1]);
        }
    }

    /**
     * Same stepping as AsynMove2 but drives moveMainView; a distance of exactly 160 gives 2 steps
     * and a distance of 0 gives none.
     */
    class AsynMove extends AsyncTask<Integer, Integer, Void> {
        @Override
        protected Void doInBackground(Integer... params) {
            int distance = params[2];
            int steps = distance / SCROLL_SPEED + (distance % SCROLL_SPEED > 0 ? 1 : 0);
            for (int i = 0; i < steps; i++) {
                publishProgress(params[0], params[1]);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            moveMainView(values[0], values[1]);
        }
    }

    /**
     * Persists the four audio tuning values held in the GrobalParams singleton to the private
     * conference7 preferences; apply updates the in-memory preferences at once and writes the file
     * in the background.
     */
    public void SaveAudioParam()
    {
        SharedPreferences Audio_Param
                = getSharedPreferences("conference7", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = Audio_Param.edit();
        GrobalParams params = GrobalParams.GetInstance();
        editor.putFloat("fAGCGain", params.fAGCGain);
        editor.putFloat("fDefAGCGain", params.fDefAGCGain);
        editor.putFloat("fAECRatio", params.fAECRatio);
        editor.putInt("nDelay", params.nDelay);
        editor.apply();
    }

    /**
     * When true, losing the control channel no longer sends message 101 to mParentHandler;
     * ExitConference sets it back to false.
     */
    public void DisableReconnection(boolean disable)
    {
        m_disable_reconnection = disable;
    }

    /**
     * While false, onPause hangs up and exits; KeepActivity(true) lets the activity go to the
     * background without leaving the conference.
     */
    private boolean         mKeepLife = false;

    /**
     * Created on the first RegisterBroadcastReceiver call, registered for VOIPRECEIVER_ACTION, and
     * unregistered in onDestroy.
     */
    private ConferenceBroadcastReceiver mBroadcastReceiver = null;

    private TextureView mPreview;
    private Camera mCamera;
    /**
     * Camera display angle set by SetOrientation or SetOrientation2; SendVideo rotates outgoing
     * frames by it whenever it is above 0.
     */
    private int mCamerDegrees = 0;

    private  ChatAdapter mChatAdapter;
    private  ListView    mChatListView;
    private  EditText     mChatInput;
    private  GestureDetector mGestureDetector;
    private  View            mMainView;

    /**
     * Pixels subtracted from the display height in AdjustPreviewSize; for example a 1920-pixel
     * display gives 1882.
     */
    public int mStausBarHeight = 38;

    /**
     * Backing list of ChatAdapter; UpdateChat appends to it and scrolls to the last entry.
     */
    private  List<ChatEntity> mChatEntities = new ArrayList<ChatEntity>();

    /**
     * ButtonBar_VC in special (AV call) mode and ButtonBar otherwise; SetSpecialMode hides the old
     * bar before pointing this at the new one.
     */
    private View mButtonBar;
    private View mLayoutBB;
    private View mSpeakerCB;
    private View mPresentBB;
    private CheckBox mPinCB;
    private CheckBox mAudioCB;
    private CheckBox mVideoCB;
    private CheckBox mSwitchCamCB;
    private View mPreviewLayout;
    private CheckableImageButton mSwitchCameraButton;
    private CheckableImageButton mLocalPreviewButton;
    private CheckableImageButton mAudioState;
    private CheckableImageButton mVideoState;
    private ImageView mNetState;
    private View mUserIconView;
    private RoundedImageView mUserImageViewCtrl;
    private View mPopView;
    private PopupWindow mPopWin;

    /**
     * Camera to open; starts as front, becomes back in onCreate when the front-camera feature is
     * missing, and is flipped by SwitchCamera.
     */
    private int   mCamId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * Preview size chosen by SelectPreviewSize, given to the camera and passed to the send thread
     * with each frame.
     */
    private int   mPreWidth;
    private int   mPreHeight;
    /**
     * Requested preview format; OpenCamera replaces it with the first supported format when the
     * camera lacks NV21, and the field keeps that value for later opens.
     */
    private int   mPreFormat = ImageFormat.NV21;
    /**
     * Bytes per preview frame, computed in OpenCamera from the size and format the camera
     * accepted; the callback buffers and mYUVBufer are allocated at this size.
     */
    private int                       mPreviewBufferSize = 0;
    private byte[]                    mFrameData = null;

    /**
     * Current renderer layout; SwitchViews, getCurView and the draw loop read or replace it inside
     * synchronized blocks, and the renderer receives it on the GL thread.
     */
    protected BaseView.VIEWS   mCurView = BaseView.VIEWS.VIEW_2V;

    private RunnableDraw    mRunnableDraw = new RunnableDraw();

    /**
     * Pixels per animation step used by AsynMove and AsynMove2.
     */
    private final int SCROLL_SPEED = 80;

    private ConfChatTips mConfChatTips = null;

    /**
     * Built in onCreate with a new ConfStateWatcher; mServiceHandler hands enum-typed messages to
     * it and getStateWatcher reads the watcher through it.
     */
    private ConfMessageContext mConfMessageContext;

    private FakeViewHolder mFakeViewHolder = new FakeViewHolder();

    private ListView                    mParticipantListView;
    private ParticipantAdapter          mParticipantAdp;

    private int                         mParticipantLongSel = -1;  // list position chosen by the last (long) click

    ArrayAdapter<String>                m_video_quality_adapter = null;

    boolean                             mIsHD = false;

    /**
     * Encoder bound to the shared mediator at construction; OpenCamera starts it at 960x544 when
     * hardware encoding is supported, and both send paths restart it when the target size changes.
     */
    private ConfVideoEncoder            mVideoEncoder =  new ConfVideoEncoder(ConferenceSession.m_confMediator);

    /**
     * Result of the last encoder Start; while false, outgoing video goes through the mediator's
     * SendVideoWithResize instead of the encoder.
     */
    private boolean                     m_avc_encoder_avaiable = false;
    /**
     * One-slot hand-off between onPreviewFrame, which offers, and mVideoSendThread, which takes.
     */
    private ArrayBlockingQueue<byte[]>  mYUVQueue = new ArrayBlockingQueue<byte[]>(1);
    private TextureView                 mPreviewHD;
    private RoomStateListener           mRoomStateListener = new RoomStateListener();
    /**
     * Reads frames from mYUVQueue and is given this activity as its VideoSendInterface, whose
     * SendVideo is implemented further down.
     */
    private VideoSendThread             mVideoSendThread = new VideoSendThread(mYUVQueue, ConferenceSession.m_confMediator, this);
    /**
     * Reusable copy target for preview frames, reallocated only when mPreviewBufferSize changes.
     */
    private byte[]                      mYUVBufer = null;

    /**
     * Handler returned by the mediator when this activity's handler is attached.
     */
    private Handler mParentHandler = null;

    private  boolean  m_disable_reconnection = false;


    @Override
    public FakeViewHolder getFakeViewHolder()
    {
        return mFakeViewHolder;
    }

    /**
     * Set only when onCreate sends the enter message and cleared in onDestroy; it stays null for
     * an activity created after calling was cancelled.
     */
    private static MainActivity  instance = null;
    /**
     * Returns null before onCreate has entered the conference, after onDestroy, and for an
     * activity whose calling was cancelled.
     */
    public static MainActivity GetInstance()
    {
        return instance;
    }
    /**
     * Requires ConferenceSession.m_confMediator to be set; unlike SendCommand or GetMyId it has no
     * null guard.
     */
    public int      GetConfMode()
    {
        return ConferenceSession.m_confMediator.GetConfMode();
    }
    public  ConferenceMediator   getMediator()
    {
        return ConferenceSession.m_confMediator;
    }

    /**
     * Last hang-up dialog shown; ShowVideoCallHangUpDlg dismisses it before creating a new one, so
     * one is on screen at a time.
     */
    private AlertDialog  m_videoCallHangUpDlg = null;

    /**
     * Shared with ParticipantAdapter and ButtonBarClickListener; updates clear and refill this
     * same list so both see the new contents.
     */
    private List<ParticipantEntity> mParticipantList = new ArrayList<ParticipantEntity>();

    /**
     * Builds the screen in a fixed order: views and listeners, the GL renderer, the call mode via
     * SetSpecialMode, device info to the mediator, the camera, the broadcast receiver and audio,
     * then either the enter message or a delayed teardown when calling was already cancelled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Lets the activity show above the keyguard; the wake-up call below turns the screen on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        setContentView(R.layout.main_activity);

        Utils.wakeUpAndUnlockScreen(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // callType 1 is the mode in which OpenCamera and SwitchCamera do nothing and the device
        // info advertises no video.
        if (1 == GrobalParams.GetInstance().callType) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制竖屏
        }

        mMainView = findViewById(R.id.view_layout);
        mPreviewLayout = findViewById(R.id.preview_layout);
        mPreview = (TextureView)findViewById(R.id.main_preview_surface);
        mPreview.setSurfaceTextureListener(this);

        // Seeded from the current configuration; onConfigurationChanged keeps it up to date.
        mOrientation = getResources().getConfiguration().orientation;

        // Also looks up and wires the four preview CheckBoxes, so it has to run before
        // SetSpecialMode and before the videoCall branch that clicks mPinCB.
        AdjustPreviewSize();

        mGestureDetector = new GestureDetector(this, OnGesture);
        mMainView.setOnTouchListener(OnTouch);

        mChatListView = (ListView)findViewById(R.id.main_chat_list);
        mChatAdapter = new ChatAdapter(this, mChatEntities);
        mChatListView.setAdapter(mChatAdapter);

        mChatInput = (EditText)findViewById(R.id.input_text);

        View send_button = findViewById(R.id.send_button);
        send_button.setOnClickListener(OnSendBtnClick);

        // The context needs the mediator and mRoomStateListener; it exists before onPostCreate
        // attaches mServiceHandler, whose messages it receives.
        mConfMessageContext = new ConfMessageContext(this, new ConfStateWatcher(), ConferenceSession.m_confMediator, mRoomStateListener);
        mGLView = (GLSurfaceView)findViewById( R.id.gl_surface );
        mGLView.setDebugFlags( GLSurfaceView.DEBUG_CHECK_GL_ERROR );

        if ( HasGLES20() )
        {
            // The EGL client version must be set before setRenderer; preserving the EGL context
            // across pause keeps textures loaded while the activity is paused.
            mGLView.setEGLContextClientVersion(2);
            mGLView.setPreserveEGLContextOnPause(true);
            mRenderer = new GL20Renderer();
        }
        else
            mRenderer = new GL10Renderer();

        // The renderer gets the starting layout before setRenderer, so its first frame already
        // uses mCurView.
        mRenderer.SwitchViews( mCurView );
        if ( mGLView.isHardwareAccelerated() )
            mGLView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mGLView.setRenderer( mRenderer );
        // Draws only on requestRender, which RunnableDraw issues after each completed copy.
        mGLView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY );

        mRenderer.setContext( mGLView.getContext());

        mUserImageViewCtrl = (RoundedImageView)findViewById(R.id.user_ico);
        ImageUtil.initIv2RoundCorner(mUserImageViewCtrl);
        mUserIconView = findViewById(R.id.user_name_ico);

        // Only videoCall 0 with callType 0 or 1 picks the normal bar, whose setup forces landscape
        // and so replaces the portrait request above; any other combination picks the AV-call bar.
        if ( GrobalParams.GetInstance().videoCall == 0 && GrobalParams.GetInstance().callType == 0 )
        {
            SetSpecialMode(false);
        }
        else
        if ( GrobalParams.GetInstance().videoCall == 0 && GrobalParams.GetInstance().callType == 1 )
        {
            // 语音呼叫不显示当前用户
            SetSpecialMode(false);
        }
        else
            SetSpecialMode(true);

        mParticipantListView = (ListView)findViewById(R.id.list_participant);
        // Single choice mode lets onContextItemSelected read the checked row; a tap and a long
        // press both build the context menu for that row.
        mParticipantListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        mParticipantListView.setOnItemClickListener(OnParticipantClick);
        mParticipantListView.setOnItemLongClickListener(OnParticipantLongClick);
        mParticipantAdp = new ParticipantAdapter(this, mParticipantList);
        mParticipantListView.setAdapter(mParticipantAdp);
        mParticipantListView.setItemsCanFocus(true);

        View sbView = findViewById(R.id.StateBar);
        sbView.setVisibility(View.VISIBLE);

        mAudioState = (CheckableImageButton)findViewById(R.id.audio_state);
        mAudioState.setChecked(false);
        mAudioState.setOnCheckedChangeListener(new CheckableImageButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CheckableImageButton view, boolean isChecked) {
                // Checked means off: the command carries enable = !isChecked for local audio.
                JSONObject obj = new JSONObject();
                obj.put("enable", !isChecked);
                obj.put("is_send_status", true);
                SendCommand(commd_id.cmd_enable_local_audio, JSONValue.toJSONString(obj));

                // While the button bar is hidden, the toggle hides itself 250 ms after the change.
                if ( mButtonBar.getVisibility( ) == View.INVISIBLE ||
                        mButtonBar.getVisibility( ) == View.GONE ) {
                    (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mAudioState.setVisibility(View.INVISIBLE);
                        }
                    }, 250);
                }
            }
        });

        mVideoState = (CheckableImageButton)findViewById(R.id.video_state);
        mVideoState.setChecked(false);
        mVideoState.setOnCheckedChangeListener(new CheckableImageButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CheckableImageButton view, boolean isChecked) {

                JSONObject obj = new JSONObject();
                obj.put("enable", !isChecked);
                obj.put("is_send_status", true);
                // Same checked-means-off rule as the audio toggle, applied to local video.
                SendCommand(commd_id.cmd_enable_local_video, JSONValue.toJSONString(obj));

                if ( mButtonBar.getVisibility( ) == View.INVISIBLE ||
                        mButtonBar.getVisibility( ) == View.GONE ) {
                    (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mVideoState.setVisibility(View.INVISIBLE);
                        }
                    }, 250);
                }

            }
        });

        mLocalPreviewButton = (CheckableImageButton)findViewById(R.id.local_preview);
        mLocalPreviewButton.setChecked(true);
        mLocalPreviewButton.setOnCheckedChangeListener(new CheckableImageButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CheckableImageButton view, boolean isChecked) {

                // Checked shows the preview layer above the GL view; unchecked hides it and, with
                // the bar down, hides this button after 250 ms.
                if ( isChecked ) {
                    mPreviewLayout.setVisibility(View.VISIBLE);
                    mPreviewLayout.bringToFront();
                }
                else {
                    mPreviewLayout.setVisibility(View.INVISIBLE);

                    if ( mButtonBar.getVisibility( ) == View.INVISIBLE ||
                            mButtonBar.getVisibility( ) == View.GONE ) {
                        (new Handler()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mLocalPreviewButton.setVisibility(View.INVISIBLE);
                            }
                        }, 250);
                    }
                }
            }
        });

        mNetState = (ImageView)findViewById(R.id.net_state);

        ConfGroupChatAdapter grpChatAdp = new ConfGroupChatAdapter(this);
        mConfChatTips = new ConfChatTips(this, grpChatAdp);
        mConfChatTips.Load();


            //视麦初始化
        Context context = getApplicationContext();

        // Device info: has_audio follows the microphone feature and the first video slot is
        // advertised outside callType 1 only; has_video_2 is 0 in both branches.
        PackageManager pm = context.getPackageManager();
        if ( pm != null ) {
            if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                // no camera
                pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);//前面摄像头
            }
            // Without the front-camera feature the back camera becomes the one SwitchCamera opens
            // below.
            if ( !pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) ) {
                mCamId = Camera.CameraInfo.CAMERA_FACING_BACK;
            }
            boolean bHasAudio = pm.hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
            JSONObject obj = new JSONObject();
            obj.put("has_audio", bHasAudio?1:0);

            GrobalParams params = GrobalParams.GetInstance();

            // The two tests together hold only for callType 1.
            if ( params.callType > 0 && 1 == params.callType ) {
                obj.put("has_video_1", 0);
                obj.put("has_video_2", 0);
            }
            else {
                obj.put("has_video_1", 1);
                obj.put("has_video_2", 0);
            }

            String cmd = JSONValue.toJSONString(obj);
            SendCommand(commd_id.cmd_update_device_info, cmd);
        }

        GrobalParams params = GrobalParams.GetInstance();

        // mCamera is still null here, so this opens mCamId without flipping it;
        // onSurfaceTextureAvailable opens the camera again and attaches it once the TextureView
        // surface exists.
        SwitchCamera();

        RegisterBroadcastReceiver();

        if ( ConferenceSession.m_confMediator != null )
            ConferenceSession.m_confMediator.StartAudio(this);

        // callType 1: in-call audio mode, GL view hidden in special mode, preview hidden, remote
        // icon shown, and the remote title when at least two users are present or a waiting label
        // otherwise.
        if ( params.callType > 0 && 1 == params.callType )
        {
            ConferenceSession.m_confMediator.SwitchToInCallMode(true);
            if ( mSpecialMode ) {
                mGLView.setVisibility(View.GONE);
            }

            mPreviewLayout.setVisibility(View.GONE);

            String strLocalIconPath = params.cfgObj.getRemoteLocalIconPath();

            ImageOptions imageOptions = new ImageOptions.Builder().targetView(mUserImageViewCtrl).placeHodler(R.drawable.icon_singlechat).file(new File(strLocalIconPath)).withCustomHeader(true).build();
            AcuImageLoader.getInstance().loadImage(context, imageOptions);


            if ( mSpecialMode )
                mUserIconView.setVisibility(View.VISIBLE);

            TextView userName = (TextView) findViewById(R.id.user_name);
            if ( ConferenceSession.m_confMediator.GetUserCount() >= 2 )
                userName.setText(params.cfgObj.getRemoteTitle());
            else
                userName.setText(R.string.waiting);
        }
        else
        if ( params.videoCall == 1 )
        {
            // For a video call outside callType 1, performClick toggles the pin box and runs
            // OnPreviewBtnsClick, which shows the bar with a 5 s hide when the box ends unchecked.
            mPinCB.performClick();
        }

        // When calling was cancelled before this screen came up, the conference is torn down one
        // second later instead of entering, and instance stays null.
        if ( ConferenceSession.m_confMediator != null )
            if ( ConferenceSession.m_confMediator.IsUserCancelCalling())
            {
                mCancelCallingHandler.postDelayed(mCancelCallingRunnable,  1000);
            }
            else {
                SendEnterConferenceMsg();
                instance = this;
            }
        else
        {
            SendEnterConferenceMsg();
            instance = this;
        }

        // Starts on the SD stream; quality values come from VIDEO_STREAM_QUALITY.
        ChangeVideoStreamQuality(VIDEO_STREAM_QUALITY.SD);

        // The proximity listener is registered in onResume and unregistered in onPause and
        // onDestroy; it is told whether this is callType 1.
        mSensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);//获取传感器管理服务
        mSensor = mSensorMgr.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        mSensorListener = new VoiceCallSensorEventListenerImp( this, 1 == params.callType);

        mSwitchCameraButton = (CheckableImageButton)findViewById(R.id.swtich_camera);
        mSwitchCameraButton.setOnCheckedChangeListener(new CheckableImageButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckableImageButton checkableImageButton, boolean b) {
                SwitchCamera();
            }
        });

        mPreviewLayout.setVisibility(View.VISIBLE);
    }

    public ConfStateWatcher getStateWatcher() {
        return mConfMessageContext.getStateWatcher();
    }

    /**
     * Attaches mServiceHandler to the mediator; when a different handler comes back, that parent
     * is sent message 100 and later receives 101 on a lost connection. The draw and send threads
     * start only when a mediator exists, and after 3 s mHideRunnable toggles the bar, hiding it if
     * it is showing.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if ( ConferenceSession.m_confMediator != null )
        {
            mParentHandler = ConferenceSession.m_confMediator.AttachHandler(mServiceHandler);

            if ( mParentHandler != mServiceHandler )
            {
                Message msg = mParentHandler.obtainMessage();
                msg.what = 100;
                mParentHandler.sendMessage(msg);
            }

            StartReqVideoTimer();
        }

        delayedHide(3000);
    }

    //ディストロイ時 停止
    @Override
    protected void onDestroy() {

        // Unregisters the local broadcast receiver and the proximity listener, then clears
        // instance so GetInstance returns null.
        super.onDestroy();
        UnregisterBroadcastReceiver();
        if (mSensorListener != null) {
            mSensorListener.Disable();
            mSensorListener.onDestroy();
            mSensorMgr.unregisterListener(mSensorListener);
        }

        instance = null;
    }

    private VoiceCallSensorEventListenerImp mSensorListener;

    private Sensor mSensor;
    private SensorManager mSensorMgr;

    @Override
    protected void onResume() {
        super.onResume();
        if (mSensorListener != null) {
            // Proximity events are taken only while the activity is in the foreground.
            mSensorMgr.registerListener(mSensorListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unless KeepActivity(true) was called, leaving the foreground hangs up: the exit message
        // goes out and Exit(true) leaves without a dialog. IsExited stops a second exit after a
        // dialog has already left.
        if ( !mKeepLife ) {
            if (ConferenceSession.m_confMediator != null) {
                if (!ConferenceSession.m_confMediator.IsExited()) {
                    SendExitMsg(VoipConstant.CONF_EXTI_CODE_MYSELF_HANG_UP);
                    Exit(true);
                }
            }
        }

        if (mSensorListener != null) {
            mSensorMgr.unregisterListener(mSensorListener);
        }
    }

    @Override
    public void onBackPressed() {
        // In AV-call mode back asks for confirmation; otherwise the exit message is sent first and
        // Exit(false) then shows the transfer-host or plain exit dialog.
        if (IsAVCallMode()) {
            ConfirmExitAVSession();
        }
        else
        {
            SendExitMsg(VoipConstant.CONF_EXTI_CODE_MYSELF_HANG_UP);
            Exit(false);
        }
    }

    private int  mOrientation = Configuration.ORIENTATION_LANDSCAPE;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Only portrait and landscape update mOrientation; SetOrientation runs again after any
        // configuration change.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                mOrientation = Configuration.ORIENTATION_PORTRAIT;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                mOrientation = Configuration.ORIENTATION_LANDSCAPE;
                break;
        }

        SetOrientation();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // OpenCamera releases any open camera before opening mCamId. When no camera opens,
        // including callType 1, the mediator is told there are no video devices and orientation is
        // left unchanged.
        OpenCamera(mCamId);
        try{
            if ( mCamera == null )
            {
                Context context = getApplicationContext();
                PackageManager pm = context.getPackageManager();
                boolean bHasAudio = pm.hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
                JSONObject obj = new JSONObject();
                obj.put("has_audio", bHasAudio?1:0);
                obj.put("has_video_1", 0);
                obj.put("has_video_2", 0);

                String cmd = JSONValue.toJSONString(obj);
                SendCommand(commd_id.cmd_update_device_info, cmd);
                return;
            }
            else
            {
                mCamera.setPreviewTexture(surface);
                mCamera.startPreview();
            }
        }
        catch (IOException ioe) {
        }

        SetOrientation();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The draw and send threads are stopped before the camera is released; returning true
        // tells the TextureView to release the SurfaceTexture.
        StopReqVideoTimer();
        ReleaseCamera();
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) { }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) { }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Runs for each filled callback buffer; null or empty data is dropped without handing the
        // buffer back to the camera.
        if ( data != null && data.length > 0 ) {
            mFrameData = data;

            // The first frame gives the send thread its size before anything is queued.
            if (!mVideoSendThread.isVideoSizeValid()) {
                mVideoSendThread.SetVideoInfo(mPreWidth, mPreHeight, mPreviewBufferSize);
            }

            // Copies exactly mPreviewBufferSize bytes into a reused array, sized to the current
            // buffer size, and queues a clone of it so that `data` can go back to the camera at the
            // end of this method while the send thread still reads its own copy. Every buffer the
            // camera delivers was allocated at that size in OpenCamera.
            if (mYUVBufer == null || mYUVBufer.length != mPreviewBufferSize) {
                mYUVBufer = new byte[mPreviewBufferSize];
                System.arraycopy(data, 0, mYUVBufer, 0, mPreviewBufferSize);
            } else {
                System.arraycopy(data, 0, mYUVBufer, 0, mPreviewBufferSize);
            }
            // Size info is refreshed on every frame, so a new size after a camera switch reaches
            // the sender with the next frame.
            mVideoSendThread.SetVideoInfo(mPreWidth, mPreHeight, mPreviewBufferSize);
            // The queue holds one entry and offer never blocks, so a frame is dropped when the
            // sender has not taken the previous one. Each offered array is a separate clone, so a
            // pending entry keeps the frame it was queued with.
            mYUVQueue.offer(mYUVBufer.clone());

            {
                if ( mPreviewFrameTimeStamp == 0 )
                    mPreviewFrameTimeStamp = SystemClock.uptimeMillis();
                else
                {
                    long dis = SystemClock.uptimeMillis() - mPreviewFrameTimeStamp;
                    mPreviewFrameTimeStamp = SystemClock.uptimeMillis();
                }

                Camera.CameraInfo info =
                        new Camera.CameraInfo();
                Camera.getCameraInfo(mCamId, info);

                int rotation = getWindowManager().getDefaultDisplay().getRotation();
                int degrees = 0;
                switch (rotation) {
                    case Surface.ROTATION_0:
                        degrees = 0;
                        break;
                    case Surface.ROTATION_90:
                        degrees = 90;
                        break;
                    case Surface.ROTATION_180:
                        degrees = 180;
                        break;
                    case Surface.ROTATION_270:
                        degrees = 270;
                }

                int result;
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    result = (info.orientation + degrees) % 360;
                    result = (360 - result) % 360; // compensate the mirror
                } else { // back-facing
                    result = (info.orientation - degrees + 360) % 360;
                }

                mVideoCB.isChecked();
            }

            camera.addCallbackBuffer(data);
        }
    }

    private long  mPreviewFrameTimeStamp = 0;


    @Override
    public void SwitchViews(BaseView.VIEWS view)
    {
        synchronized ( mCurView )
        {
            // Equal views are ignored. The posted task reads mCurView when it runs, so two quick
            // switches both apply the latest layout.
            if ( mCurView != view ) {
                mCurView = view;
                if ( mRenderer != null ) {
                    mGLView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            mRenderer.SwitchViews(mCurView);
                        }
                    });
                }
            }
        }
    }

    @Override
    public BaseView.VIEWS getCurView()
    {
        synchronized ( mCurView ) {
            return mCurView;
        }
    }

    @Override
    public void setExitCode(int code)
    {
        // The code becomes the activity result that the caller receives when this activity
        // finishes.
        this.setResult(code);
    }

    @Override
    public void SendExitMsg(int exitCode)
    {
        // Posts MSG_CONFERENCE_EXIT with the exit code and session config to params.msgHanler;
        // besides VoipConstant codes, this class passes 1002 on a kick-out and 1001 on
        // control-channel loss and from the AV hang-up dialog.
        GrobalParams params = GrobalParams.GetInstance();

        // the client started from its own launcher entry has no chat app to tell
        if (params.msgHanler == null) return;
        Message msg = params.msgHanler.obtainMessage();
        msg.what = VoipConstant.MSG_CONFERENCE_EXIT;
        Bundle data = new Bundle();
        data.putInt("conf_key_exit_code", exitCode);
        data.putSerializable(VoipConstant.KEY_SESSION_CFG, params.cfgObj);
        msg.setData(data);
        params.msgHanler.sendMessage(msg);

    }

    public void SendEnterConferenceMsg()
    {
        GrobalParams params = GrobalParams.GetInstance();

        // The flag is set before the handler check, so it holds even when no handler is notified;
        // Exit clears it.
        params.mEnterConference = true;

        // the client started from its own launcher entry has no chat app to tell
        if (params.msgHanler == null) return;
        Message msg = params.msgHanler.obtainMessage();
        msg.what = VoipConstant.MSG_ENTER_CONFERENCE;
        Bundle data = new Bundle();
        data.putSerializable(VoipConstant.KEY_SESSION_CFG, params.cfgObj);
        msg.setData(data);
        params.msgHanler.sendMessage(msg);
    }

    public void SendQuitVideoCallModeCmd()
    {
        // Sends CUSTOM_QUIT_CALL_MODE to the first listed participant other than this user; the
        // break keeps receive_id at one entry, matching receive_count 1. A receiving instance
        // handles it in mServiceHandler by leaving special mode.
        if ( mParticipantList.size() <= 1 ) // Waiting for other users
            return;

        JSONObject cmd = new JSONObject();
        cmd.put("action", 0);
        cmd.put("type", CustomMsgID.CUSTOM_QUIT_CALL_MODE);
        cmd.put("send_back", false);
        cmd.put("to_new_user", true);
        cmd.put("sender_id", ConferenceSession.m_confMediator.GetMyId());
        cmd.put("set_user_id", 0);
        cmd.put("custom_status", 0);
        cmd.put("set_bit_flag", 0);
        cmd.put("receive_count", 1);
        JSONArray jsonArray2 = new JSONArray();
        for ( ParticipantEntity par : mParticipantList )
        {
            if ( par.id != ConferenceSession.m_confMediator.GetMyId() ) {
                jsonArray2.add(par.id);
                break;
            }
        }
        cmd.put("receive_id", jsonArray2);
        cmd.put("data_len", 0);
        cmd.put("data", 0);
        SendCommand(commd_id.cmd_send_custom_message, JSONValue.toJSONString(cmd));
    }

    public void EnableConferenceAllVideo(boolean bEnable)
    {
        JSONObject cmd = new JSONObject();
        cmd.put("enable", bEnable);
        SendCommand(commd_id.cmd_enable_room_video, JSONValue.toJSONString(cmd));
    }

    public void onBroadcastFromInCallMode(boolean bBroadcast)
    {
        CheckBox broadcast = (CheckBox)findViewById(R.id.vc_bb_button4);
        // The box is set to the inverse of the flag, so true leaves vc_bb_button4 unchecked.
        broadcast.setChecked(!bBroadcast);
    }

    public void         ChangeVideoStreamQuality(int quality)
    {
        JSONObject obj = new JSONObject();
        // quality is a VIDEO_STREAM_QUALITY value and is sent as stream_number.
        obj.put("stream_number", quality);
        SendCommand(commd_id.cmd_switch_video_stream_number, JSONValue.toJSONString(obj));
    }

    void ShowHideButtonBar() {
        // Hiding also cancels the pending hide and hides the camera-switch button, each unchecked
        // state toggle, and the chat tips unless the chat window is open; checked toggles keep
        // their visibility.
        if (mButtonBar.getVisibility() == View.VISIBLE) {
            mSpeakerCB.refreshDrawableState();
            mHideHandler.removeCallbacks(mHideRunnable);
            mButtonBar.setVisibility(View.GONE);
            mSwitchCameraButton.setVisibility(View.INVISIBLE);

            if ( !mLocalPreviewButton.isChecked() )
                mLocalPreviewButton.setVisibility(View.INVISIBLE);
            if ( !mAudioState.isChecked() )
                mAudioState.setVisibility(View.INVISIBLE);
            if ( !mVideoState.isChecked() )
                mVideoState.setVisibility(View.INVISIBLE);

            if ( !mConfChatTips.isChatWndVisible() ) {
                View chatTips = findViewById(R.id.conf_chat_tips);
                chatTips.setVisibility(View.INVISIBLE);
            }
        } else {
            mSwitchCameraButton.setVisibility(View.VISIBLE);
            mButtonBar.setVisibility(View.VISIBLE);
            mButtonBar.bringToFront();

            if ( !mLocalPreviewButton.isChecked() )
                mLocalPreviewButton.setVisibility(View.VISIBLE);
            if ( !mAudioState.isChecked() )
                mAudioState.setVisibility(View.VISIBLE);
            if ( !mVideoState.isChecked() )
                mVideoState.setVisibility(View.VISIBLE);

            View chatTips = findViewById(R.id.conf_chat_tips);
            chatTips.setVisibility(View.VISIBLE);

            // Each show restarts the 5 s countdown, because delayedHide removes any pending hide
            // before posting.
            delayedHide(5000);
        }
    }

    private void AdjustPreviewSize()
    {
        // Re-reads the display size and re-binds the four preview CheckBoxes to
        // OnPreviewBtnsClick; SetOrientation calls it again after a 0 or 180 degree result.
        DisplayMetrics dm = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(dm);

        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels - mStausBarHeight;

        mPinCB = (CheckBox)findViewById(R.id.main_preview_button1);
        mPinCB.setOnClickListener(OnPreviewBtnsClick);
        mAudioCB = (CheckBox)findViewById(R.id.main_preview_button2);
        mAudioCB.setOnClickListener(OnPreviewBtnsClick);
        mVideoCB = (CheckBox)findViewById(R.id.main_preview_button3);
        mVideoCB.setOnClickListener(OnPreviewBtnsClick);
        mSwitchCamCB = (CheckBox)findViewById(R.id.main_preview_button4);
        mSwitchCamCB.setOnClickListener(OnPreviewBtnsClick);
    }

    private boolean mSpecialMode = false; // VideoCall mode?

    @Override
    public boolean IsAVCallMode()   // AV Call mode
    {
        return mSpecialMode;
    }

    /**
     * Swaps the bar, rewires the shared buttons to a new ButtonBarClickListener and shows the new
     * bar; mSpecialMode changes only after the wiring, and leaving special mode hides the user
     * icon and shows the GL view again.
     */
    @Override
    public void SetSpecialMode(boolean bSpecialMode)
    {
        if ( mButtonBar != null )
            mButtonBar.setVisibility(View.GONE);

        if ( bSpecialMode ) {
            mButtonBar = findViewById(R.id.ButtonBar_VC);
        }
        else {
            mButtonBar = findViewById(R.id.ButtonBar);
            // The normal bar is used in landscape only, so this request replaces any earlier
            // orientation request.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        this.mLayoutBB = findViewById(R.id.main_button_bar_layout_btn);
        mSpeakerCB = findViewById(R.id.main_button_bar_speak_btn);
        mPresentBB = findViewById(R.id.main_buttonbar_button3);


        if ( mButtonBar != null ) {
            mButtonBar.setVisibility(View.VISIBLE);
        }

        ButtonBarClickListener listener = new ButtonBarClickListener(this, mSpeakerCB, mParticipantList);
        findViewById(R.id.main_users_button).setOnClickListener(listener);
        findViewById(R.id.main_more_button).setOnClickListener(listener);

        findViewById(R.id.main_button_bar_layout_btn).setOnClickListener(new ConfLayoutButtonBarListener(this));

        findViewById(R.id.main_button_bar_speak_btn).setOnClickListener(listener);
        findViewById(R.id.main_button_bar_exit).setOnClickListener(listener);

        // callType 1 hides the mute box and quality selector; any other non-negative callType
        // hides the broadcast box and microphone view and checks the mute box. Negative values
        // leave them as laid out.
        if (GrobalParams.GetInstance().callType >= 0) {
            if (GrobalParams.GetInstance().callType == 1) {
                findViewById(R.id.vc_bb_button5).setVisibility(View.GONE);
                findViewById(R.id.vc_bb_video_quality).setVisibility(View.GONE);
            } else {
                findViewById(R.id.vc_bb_button4).setVisibility(View.GONE);
                CheckBox mute_button = (CheckBox)findViewById(R.id.vc_bb_button5);
                View mic_button = (View)findViewById(R.id.vc_bb_mic);
                mic_button.setVisibility(View.GONE);

                mute_button.setChecked(true);
            }
        }

        mSpecialMode = bSpecialMode;

        if ( !bSpecialMode ) {
            mUserIconView.setVisibility(View.GONE);
            mGLView.setVisibility(View.VISIBLE);
        }

    }

    public static int isFastMobileNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();

        // NONE without a connected network; Wi-Fi and Ethernet count as fast, and any type name
        // other than those and mobile gives NONE.
        if (null == info || !info.isConnected())
            return NETWORK_TYPE_NONE;
        String type = info.getTypeName();
        if (type.equalsIgnoreCase("WIFI") || type.equalsIgnoreCase("ETHERNET")) {
            return NETWORK_TYPE_FAST_MOBILE;
        } else if (type.equalsIgnoreCase("MOBILE")) {
            // only LTE counts as a fast mobile network
            if (((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE)
                return NETWORK_TYPE_FAST_MOBILE;
            return NETWORK_TYPE_SLOW_MOBILE;
        } else {
            return NETWORK_TYPE_NONE;
        }
    }

    /**
     * Maps the colour space id of a received video frame to the renderer's pixel format code.
     */
    private int ColorSpaceCovert(int colorSpace) {
        switch(colorSpace) {
            case AcuVideoSessionColorSpace_YV12:
                return ImageFormat.YV12;
            case AcuVideoSessionColorSpace_NV12:
                return GLRenderer.NV12;
            case AcuVideoSessionColorSpace_NV21:
                return ImageFormat.NV21;
            case AcuVideoSessionColorSpace_YUY2:
                return ImageFormat.YUY2;
            default:
                // Ids not listed are drawn as I420.
                return GLRenderer.I420;
        }
    }

    VideoConfig.VideoProperty  GetVideoProp() {
        // Asks VideoConfig for the capture profile matching network speed and hardware-encoder
        // support; the network is queried again on each call.
        boolean isFastMobileNetwork = isFastMobileNetwork(this) == NETWORK_TYPE_FAST_MOBILE;
        boolean supportExCodec = VideoConfig.isSupportHardwareEncode();
        return VideoConfig.getVideoProp(isFastMobileNetwork, supportExCodec);
    }

    private void SelectPreviewSize(Camera.Parameters parms)
    {
        // Takes the profile size; when the camera cannot preview it, CameraUtil.getBestSize
        // supplies one and VideoConfig records the profile size as unusable, which makes
        // OpenCamera derive frame rate and bit rate from the size actually chosen.
        boolean isFastMobileNetwork = isFastMobileNetwork(this) == NETWORK_TYPE_FAST_MOBILE;
        boolean supportExCodec = VideoConfig.isSupportHardwareEncode();

        VideoConfig.VideoProperty prop = VideoConfig.getVideoProp(isFastMobileNetwork, supportExCodec);

        mPreWidth = prop.width;
        mPreHeight = prop.height;

        if ( !CameraUtil.isSupportPreviewSize(mCamera, mPreWidth, mPreHeight) ) {
            Camera.Size size = CameraUtil.getBestSize(mCamera, mPreWidth, mPreHeight);
            mPreWidth = size.width;
            mPreHeight = size.height;
            VideoConfig.EnablePreviewSize(false);
        }
        else
        {
            VideoConfig.EnablePreviewSize(true);
        }
    }

    public static  void LogCameraInfo(Camera.Parameters params)
    {
        // Logs the current and supported picture and preview sizes and formats, naming formats
        // with Format2String.
        int pic_fmt = params.getPictureFormat();
        int pre_fmt = params.getPreviewFormat();
        Log.i("current pic format", "format = " + Format2String(pic_fmt));
        Log.i("current pre format", "format = " + Format2String(pre_fmt));

        Camera.Size size = params.getPictureSize();
        Log.i("current pic size", size.width + "x" + size.height);
        size = params.getPreviewSize();
        Log.e("current pre size", size.width + "x" + size.height);
        List< Camera.Size > pic_sizes = params.getSupportedPictureSizes();
        List< Camera.Size > pre_sizes = params.getSupportedPreviewSizes();
        List< Integer >    pic_fmts = params.getSupportedPictureFormats();
        List< Integer >    pre_fmts = params.getSupportedPreviewFormats();
        List< int[] > fps_ranges = params.getSupportedPreviewFpsRange();
        int i = 0;
        for ( i = 0 ; i < pic_sizes.size() ; ++i )
        {
            size = pic_sizes.get(i);
            Log.i( "picture size", size.width + "x" + size.height );
        }

        for ( i = 0 ; i < pre_sizes.size() ; ++i )
        {
            size = pre_sizes.get(i);
            Log.e( "Preview Size", size.width + "x" + size.height );
        }

        for ( i = 0 ; i < pic_fmts.size() ; ++i )
        {
            pic_fmt = pic_fmts.get(i);
            Log.i( "pictureFormats", "format(" + i + "):" + Format2String(pic_fmt));
        }

        for ( i = 0 ; i < pre_fmts.size() ; ++i )
        {
            pre_fmt = pre_fmts.get(i);
            Log.i( "previewformates", "format(" + i + "):" +  Format2String(pre_fmt));
        }

    }

    public RoomStateListener getRoomStateListener()
    {
        return mRoomStateListener;
    }

    private boolean HasGLES20( )
    {
        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        return info.reqGlEsVersion >= 0x2000;
    }

    private void OpenCamera(int camId)
    {
        // Does nothing for callType 1. Otherwise releases any open camera, opens camId and
        // configures size, format, frame rate, focus and antibanding, then sizes three callback
        // buffers, passes bit rate, frame rate and key-frame interval to the mediator and starts
        // the hardware encoder when supported.
        GrobalParams params = GrobalParams.GetInstance();
        if ( params.callType > 0 && 1 == params.callType )
            return;

        int bitRate, frameRate, iFrameInterval;

        ReleaseCamera();
        // Opening by index needs GINGERBREAD; older releases open the default camera.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ) {
            try {
                mCamera = Camera.open(camId);
            }
            catch ( RuntimeException e ) {
                // Camera.open throws when the camera is busy or missing; mCamera stays null and
                // configuration is skipped.
                mCamera = null;
            }
        }
        else
            mCamera = Camera.open();

        Camera.Parameters parms ;

        if ( mCamera != null ) {

            parms = mCamera.getParameters();

            SelectPreviewSize(parms);

            parms.setPreviewSize(mPreWidth, mPreHeight);
            // NV21 is kept when supported; otherwise the first format the camera lists is used.
            if ( CameraUtil.isSupportPreviewFmt( mCamera, mPreFormat) )
                parms.setPreviewFormat(mPreFormat);
            else {
                List<Integer> formats = parms.getSupportedPreviewFormats();
                mPreFormat = formats.get(0);
                parms.setPreviewFormat(mPreFormat);
            }

            boolean isFastMobileNetwork = isFastMobileNetwork(this) == NETWORK_TYPE_FAST_MOBILE;
            boolean supportExCodec = VideoConfig.isSupportHardwareEncode() ;

            VideoConfig.VideoProperty prop = VideoConfig.getVideoProp(isFastMobileNetwork, supportExCodec);
            frameRate = prop.frame_per_second;
            bitRate = prop.kbps;
            iFrameInterval = prop.i_frame_interval_second;

            // When the profile size was not available, frame rate and bit rate come from the size
            // actually chosen.
            if ( !VideoConfig.isSupportPreviwSize() ) {
                frameRate = VideoConfig.getFrameRateByVideoSize( mPreWidth, mPreHeight, isFastMobileNetwork, supportExCodec );
                bitRate = VideoConfig.getKbpsByVideoSize( mPreWidth, mPreHeight, isFastMobileNetwork, supportExCodec );
            }

            // range starts at 30, 30 and is passed to CameraUtil.isSupportFpsEx;
            // setPreviewFpsRange takes frames per second times 1000, so 15 fps becomes 15000,
            // 15000. The device whose Build.HARDWARE and Build.PRODUCT match the two literals gets
            // range instead.
            int range[] = new int[] { 30, 30 };
            if ( CameraUtil.isSupportFpsEx(mCamera, frameRate, range) ) {
                if ( "k3v2oem1".equals(Build.HARDWARE) && "HN3-U01".equals(Build.PRODUCT) ) {
                    parms.setPreviewFpsRange(range[0], range[1]);
                }
                else
                    parms.setPreviewFpsRange(frameRate*1000, frameRate*1000);
            } else {
                // Falls back to the last listed fps range and adopts its upper bound as frameRate,
                // recomputing the key-frame interval; an empty list throws
                // UnsupportedOperationException out of OpenCamera.
                List<int[]> fpslist = parms.getSupportedPreviewFpsRange();
                if ( fpslist.size() == 0 )
                    throw  new UnsupportedOperationException(String.format("Not support fps: %d", frameRate));
                int index = fpslist.size() - 1;

                int[] minx = fpslist.get(index);
                parms.setPreviewFpsRange(minx[0], minx[1]);
                frameRate = minx[1];
                iFrameInterval = VideoConfig.getIFrameIntervalSecond(frameRate);
            }


            try {
                // A RuntimeException from setParameters is only logged; the camera keeps its
                // earlier parameters and configuration continues.
                List< String > focusModes = parms.getSupportedFocusModes();
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    parms.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }
                parms.setAntibanding(Camera.Parameters.ANTIBANDING_50HZ);

                mCamera.setParameters(parms);
            }
            catch ( RuntimeException ex )
            {
                ex.printStackTrace();
            }

            // Parameters are read back so the buffer size reflects what the camera accepted; for
            // example 640x480 NV21 at 12 bits per pixel gives 640 * 480 * 1.5 = 460800 bytes.
            parms = mCamera.getParameters();
            double bytesPerPixel = ImageFormat.getBitsPerPixel(parms.getPreviewFormat()) / 8.0;
            mPreviewBufferSize = (int)((double)(parms.getPreviewSize().width * parms.getPreviewSize().height) * bytesPerPixel);

            // Three buffers let the camera fill one while onPreviewFrame copies another; each
            // comes back through addCallbackBuffer at the end of onPreviewFrame.
            mCamera.addCallbackBuffer(new byte[mPreviewBufferSize]);
            mCamera.addCallbackBuffer(new byte[mPreviewBufferSize]);
            mCamera.addCallbackBuffer(new byte[mPreviewBufferSize]);
            mCamera.setPreviewCallbackWithBuffer(this);

            if ( ConferenceSession.m_confMediator != null )
            {
                ConferenceSession.m_confMediator.SetVideoParam( bitRate, frameRate, iFrameInterval );
            }

            if ( supportExCodec )
            {
                // The encoder starts at 960x544 and 1024000 bps; the send paths restart it at the
                // profile size when that differs.
                mVideoEncoder.Init(mVideoEncoder.new VideoParam(frameRate, 1024000, iFrameInterval, 960, 544, parms.getPreviewFormat() ));
                m_avc_encoder_avaiable = mVideoEncoder.Start();
            }

            // SetOrientation2 applies the display angle without the 0/180 filter in SetOrientation
            // and stores it as the send rotation.
            SetOrientation2();
        }
    }

    private boolean SwitchCamera()
    {
        // Returns false for callType 1 and when no camera opens. With a camera open it flips
        // mCamId between back and front (needing GINGERBREAD) and reopens; with none open it opens
        // mCamId unchanged. It then attaches the TextureView's current surface and starts the
        // preview.
        GrobalParams params = GrobalParams.GetInstance();
        if ( params.callType > 0 && 1 == params.callType )
            return false;

        if ( mCamera != null )
        {
           if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
               return false;

           if ( mCamId == Camera.CameraInfo.CAMERA_FACING_BACK ) {
               mCamId = Camera.CameraInfo.CAMERA_FACING_FRONT;
           }
            else {
                mCamId = Camera.CameraInfo.CAMERA_FACING_BACK;
           }

            OpenCamera(mCamId);
        }
        else
            OpenCamera(mCamId);

        if ( mCamera != null ) {
            try {
                mCamera.setPreviewTexture( mPreview.getSurfaceTexture() );
            }
            catch ( IOException ioe ) {
            }

            mCamera.startPreview();
            return true;
        }

        return false;
    }

    private void SetOrientation()
    {
        // Display rotation index times 90 gives degrees; a front camera adds and mirrors, a back
        // camera subtracts. Example: front camera with sensor orientation 270 at rotation index 1
        // gives (270 + 90) % 360 = 0, then (360 - 0) % 360 = 0.
        Camera.CameraInfo info =
                new Camera.CameraInfo();
        Camera.getCameraInfo(mCamId, info);

        int rotation = getWindowManager().getDefaultDisplay()
                .getRotation() * 90;
        int result ;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + rotation) % 360;
            result = (360 - result) % 360; // compensate the mirror
        }
        else { // back-facing
            result = (info.orientation - rotation + 360) % 360;
        }
        // Only 0 or 180 is applied, so a result of 90 or 270 leaves the previous display
        // orientation and mCamerDegrees unchanged.
        if ( result == 0 || result == 180 ) {
            if ( mCamera != null )
                mCamera.setDisplayOrientation(result);
            mCamerDegrees = result;

            AdjustPreviewSize();
        }
    }

    private void ReleaseCamera( )
    {
        // Stops the preview and detaches the surface and buffered callback before release, so no
        // more onPreviewFrame calls arrive, then nulls mCamera so callers can test for an open
        // camera.
        if ( mCamera != null )
        {
            mCamera.stopPreview();
            try {
                mCamera.setPreviewTexture( null );
            }
            catch ( IOException ioe_ex ) {}

            mCamera.setPreviewCallbackWithBuffer(null);
            mCamera.release();
            mCamera = null;
        }
    }

    public static String Format2String(int format)
    {
        // Names the ImageFormat codes logged by LogCameraInfo; any other code yields Unknown.
        String formatStr = "Unknown";

        switch (format) {
            case ImageFormat.NV16: {
                formatStr = "NV16";
                break;
            }
            case ImageFormat.NV21: {
                formatStr = "NV21";
                break;
            }
            case ImageFormat.YUY2: {
                formatStr = "YUY2";
                break;
            }
            case ImageFormat.RGB_565: {
                formatStr = "RGB565";
                break;
            }
            case ImageFormat.JPEG: {
                formatStr = "JPEG";
                break;
            }
            case ImageFormat.YV12: {
                formatStr = "YV12";
                break;
            }
        }

        return formatStr;
    }

    /**
     * UI-thread handler; delayedHide removes any pending mHideRunnable before posting, so one
     * toggle is pending at a time.
     */
    Handler mHideHandler = new Handler();

    private void delayedHide(int delayMillis)
    {
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }

    /**
     * Calls the toggle rather than a hide; a manual hide in ShowHideButtonBar removes this
     * runnable first.
     */
    Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            ShowHideButtonBar();
        }
    };

    Handler mCancelCallingHandler = new Handler();

    /**
     * Posted by onCreate 1 s after a cancelled call: stops the encoder and mediator, leaves
     * without terminating the room, gives up audio focus, finishes and clears the mediator's
     * calling status.
     */
    Runnable mCancelCallingRunnable = new Runnable() {
        @Override
        public void run() {
            if ( ConferenceSession.m_confMediator != null ) {
                if ( mVideoEncoder != null )
                    mVideoEncoder.Stop();
                ConferenceSession.m_confMediator.Stop();
                ConferenceSession.m_confMediator.ExitConference(false);
            }
            AudioHelper.getInstance().abandonAudioFocus();
            MainActivity.this.finish();
            ConferenceSession.m_confMediator.ResetCallingStatus();
        }
    };

    private View.OnClickListener OnPreviewBtnsClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final int id = view.getId();

            // Work is posted and runs after this click returns. button1 shows the bar for 5 s when
            // the pin box is unchecked, button2 and button3 send enable 0 when checked and 1
            // otherwise for audio and video channel 0, and button4 switches camera.
            new Handler().post(new Runnable( ) {
                @Override
                public void run() {

                    if ( id == R.id.main_preview_button1 ) {
                        if ( !mPinCB.isChecked() ) {
                            mButtonBar.setVisibility(View.VISIBLE);
                            delayedHide(5000);
                        }
                    } else if ( id == R.id.main_preview_button2 ) {
                        JSONObject obj = new JSONObject();
                        if ( mAudioCB.isChecked() )
                            obj.put("enable", 0);
                        else
                            obj.put("enable", 1);
                        obj.put("is_send_status", true);

                         SendCommand(commd_id.cmd_enable_local_audio, JSONValue.toJSONString(obj));
                    } else if ( id == R.id.main_preview_button3 ) {
                        JSONObject obj = new JSONObject();
                        obj.put("video_channel", 0);
                        if ( mVideoCB.isChecked() )
                            obj.put("enable", 0);
                        else
                            obj.put("enable", 1);
                        mVideoCB.isChecked();

                        obj.put("is_send_status", true);

                        SendCommand(commd_id.cmd_enable_local_video, JSONValue.toJSONString(obj));
                    } else if ( id == R.id.main_preview_button4 ) {
                        SwitchCamera();
                    }
                }
            });
        }
    };

    private void UpdateChat( String message, boolean isLeft, String userName)
    {
        // kk gives hours 1 to 24, so a message just after midnight shows 24:05:00.
        SimpleDateFormat format = new SimpleDateFormat("kk:mm:ss", Locale.getDefault());
        String timeStamp = format.format(new Date());
        mChatEntities.add(new ChatEntity(message, timeStamp, isLeft, userName));
        mChatAdapter.notifyDataSetChanged();

        // Selecting the last index scrolls the list to the new message.
        mChatListView.setSelection(mChatEntities.size() - 1);
    }

    private void ShowSoftInput( final boolean bShown )
    {
        (new Handler()).post( new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

                if ( bShown )
                    imm.showSoftInput(mChatInput, InputMethodManager.SHOW_FORCED);
                else
                    imm.hideSoftInputFromWindow(mChatInput.getWindowToken(), 0);
            }
        });
    }

    private View.OnClickListener OnSendBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String chat = mChatInput.getText().toString();
            SendChat(chat);
        }
    };

    private View.OnTouchListener OnTouch = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch( View view, MotionEvent motionevent )
        {
            // Returning the detector's result matters: onDown returns true, which keeps the rest
            // of the gesture coming to this view.
            return mGestureDetector.onTouchEvent(motionevent);
        }

    };

    GestureDetector.OnGestureListener OnGesture  = new GestureDetector.OnGestureListener()
    {
        @Override
        public boolean onDown(MotionEvent motionevent){
            return true;
        }

        @Override
        public void onLongPress(MotionEvent motionevent){
        }

        @Override
        public void onShowPress(MotionEvent motionevent) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionevent) {
            // A single tap toggles the button bar; scrolls and flings reach the view movers only
            // outside special mode.
            ShowHideButtonBar();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1) {
            if ( !mSpecialMode )
                moveMainView( -(int)f );
            return true;
        }

        @Override
        public boolean onFling(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1) {
            // Horizontal distance from the first to the last event; positive means a rightward
            // fling.
            int dir = (int) (motionevent1.getX() - motionevent.getX());
            if ( !mSpecialMode )
                AniScrollMainView( dir > 0 );
            return true;
        }

    };

    private Handler mServiceHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Runs on the UI thread. A what that maps to a ConfMessageEnumType is handled there
            // and skips the switch; parse errors are only logged, and the handler returns true for
            // every message.
            ConfMessageEnumType messageType = ConfMessageEnumType.getMessageEnum(msg.what);
            if ( messageType != null ) {
                messageType.onMessage(mConfMessageContext, msg);
                return true;
            }

            switch ( msg.what )
            {
                case ConfMessageConst.event_channel_connn:
                {
                    try {
                        // Reads server, port, connection type and channel type; only status 2 on
                        // the control channel ends the session here.
                        JSONObject obj = (JSONObject) new JSONParser().parse(msg.getData().getString("value"));
                        obj.get("server").toString();
                        Integer.parseInt(obj.get("server_port").toString());
                        int connType = Integer.parseInt(obj.get("connection_type").toString());
                        if ( connType == NetworkConnType.CONNECTION_TCP )
                            Log.w("network", "connect type : TCP");
                        else if ( connType == NetworkConnType.CONNECTION_UDP )
                            Log.w("network", "connect type : UDP");

                        int channelType = Integer.parseInt(obj.get("channel_type").toString());
                        if ( channelType == ChannleType.CHANNEL_UNKNOWN )
                            Log.e("network", "connect type : UNKNOWN");

                        int connStatus = Integer.parseInt(obj.get("channel_conn_status").toString());
                        // Sets result 100, sends 101 to a separate parent handler unless
                        // reconnection is disabled, otherwise sends exit code 1001, then
                        // Exit(true) leaves without a dialog; OnDisconnection follows the same
                        // steps.
                        if ( connStatus == 2 && channelType == ChannleType.CHANNEL_CONTROL ) {
                            setResult(100);

                            if ( mParentHandler != null && mParentHandler != mServiceHandler ) {
                                if ( !m_disable_reconnection ) {
                                    Message parentMsg = mParentHandler.obtainMessage();
                                    parentMsg.what = 101;
                                    mParentHandler.sendMessage(parentMsg);
                                }
                            }
                            else
                                SendExitMsg(1001);

                            Exit(true);
                        }
                    }
                    catch ( ParseException e ) {
                        Log.e("event_channel_connn", "parse error");
                    }
                    break;
                }
                case ConfMessageConst.event_user_list_changed:
                {
                    // msg.obj holds the new list; the adapter is set again before notifying, which
                    // also resets the list's scroll position.
                    ArrayList lst = (ArrayList) msg.obj;
                    mParticipantList.clear();
                    mParticipantList.addAll(lst);
                    mParticipantListView.setAdapter(mParticipantAdp);
                    mParticipantAdp.notifyDataSetChanged();

                    View handView = findViewById(R.id.conf_hand);
                    // The raised-hand icon shows while any hand is up and hides at zero.
                    if ( ConferenceSession.m_confMediator.getConfDataHolder().getHandUpNumber() > 0 ) {
                        if ( handView.getVisibility() == View.INVISIBLE )
                            handView.setVisibility(View.VISIBLE);
                    }
                    else
                        handView.setVisibility(View.INVISIBLE);
                    break;
                }
                case ConfMessageConst.event_custom_command_notification:
                {
                    try {
                        int cmdType = Integer.parseInt(((JSONObject) new JSONParser()
                                .parse(msg.getData().getString("value"))).get("cmd_type").toString());
                        // A hang-up from the other side shows the hang-up dialog in AV-call mode;
                        // a quit-call-mode command switches to the normal bar.
                        if ( cmdType == CustomMsgID.CUSTOM_HANG_UP_CALL ) {
                            if ( IsAVCallMode() ) {
                                ShowVideoCallHangUpDlg();
                                return true;
                            }
                        }
                        else if ( cmdType == CustomMsgID.CUSTOM_QUIT_CALL_MODE ) {
                            SetSpecialMode(false);
                        }
                    }
                    catch ( ParseException e ) {
                        Log.e("custom command", "parse error");
                    }
                    break;
                }
                case ConfMessageConst.event_follow_presenter_layout:
                {
                    try {
                        int viewId = Integer.parseInt(((JSONObject) new JSONParser()
                                .parse(msg.getData().getString("value"))).get("view_id").toString());
                        // The layout id is stored in mRoomStateListener, which the send paths use
                        // for dynamic video size, and mapped to a renderer view. Example:
                        // e_2s_View gives VIEW_2V_S while app share or second video runs and
                        // VIEW_2V otherwise.
                        mRoomStateListener.updateViewId(viewId);
                        BaseView.VIEWS view;
                        switch ( viewId ) {
                            case ViewLayoutID.e_1s_View:
                            {
                                view = BaseView.VIEWS.VIEW_1V_S;
                                ConfStateWatcher stateWatcher = mConfMessageContext.getStateWatcher();
                                if ( !stateWatcher.isAppShareRunning() && !stateWatcher.isSecondVideoRunning() )
                                    view = BaseView.VIEWS.VIEW_1V;
                                break;
                            }
                            case ViewLayoutID.e_4s_View:
                            case ViewLayoutID.e_2s_View:
                            case ViewLayoutID.e_3S_View:
                            {
                                view = BaseView.VIEWS.VIEW_2V_S;
                                ConfStateWatcher stateWatcher = mConfMessageContext.getStateWatcher();
                                if ( !stateWatcher.isAppShareRunning() && !stateWatcher.isSecondVideoRunning() )
                                    view = BaseView.VIEWS.VIEW_2V;
                                break;
                            }
                            case ViewLayoutID.e_0s_View:
                                view = BaseView.VIEWS.VIEW_1V;
                                break;
                            case ViewLayoutID.e_1VideoView:
                                view = BaseView.VIEWS.VIEW_1V;
                                break;
                            case ViewLayoutID.e_2VideoView:
                                view = BaseView.VIEWS.VIEW_2V;
                                break;
                            case ViewLayoutID.e_4VideoView:
                            case ViewLayoutID.e_9VideoView:
                            case ViewLayoutID.e_16VideoView:
                            case ViewLayoutID.e_1Plus_5_View:
                                view = BaseView.VIEWS.VIEW_4V;
                                break;
                            default:
                                view = BaseView.VIEWS.VIEW_1V;
                                break;
                        }
                        SwitchViews(view);
                    }
                    catch ( ParseException e ) {
                        Log.e("follow_presenter_layout", "parse error");
                    }
                    break;
                }
                case ConfMessageConst.event_exit_conference:
                {
                    try {
                        // In AV-call mode only the hang-up dialog appears and the exit reason is
                        // not read; otherwise the mediator exits, the exit message goes out (1002
                        // for a kick-out) and the matching dialog finishes the activity on OK.
                        if ( IsAVCallMode() ) {
                            ShowVideoCallHangUpDlg();
                            return true;
                        }

                        JSONObject obj = (JSONObject) new JSONParser().parse(msg.getData().getString("value"));
                        int exitReason = Integer.parseInt(obj.get("exit_reason").toString());
                        obj.get("reason_description").toString();
                        if ( exitReason == ExitReasonCode.EXIT_REASON_KICKOUT_BY_MODERATOR ) {
                            ExitConference(false);
                            SendExitMsg(1002);
                            ShowKickOutDlg();
                        }
                        else {
                            ExitConference(false);
                            SendExitMsg(VoipConstant.CONF_EXIT_CODE_REMOTE_HANG_UP);
                            ShowExitDlg2(exitReason);
                        }
                    }
                    catch ( ParseException e ) {
                        Log.e("event_exit_conference", "parse error");
                    }
                    break;
                }
                case ConfMessageConst.event_user_enter:
                {
                    GrobalParams params = GrobalParams.GetInstance();
                    int userid = msg.arg1;
                    // For callType 1, any other user entering replaces the waiting label with the
                    // remote title, as OnUserEnter does.
                    if ( params.callType > 0 && 1 == params.callType
                            && ConferenceSession.m_confMediator.GetMyId() != userid ) {
                        ((TextView) findViewById(R.id.user_name)).setText(params.cfgObj.getRemoteTitle());
                    }
                    break;
                }
                case ConfMessageConst.event_presenter_role_changed:
                {
                    try {
                        JSONObject obj = (JSONObject) new JSONParser().parse(msg.getData().getString("value"));
                        int userid = Integer.parseInt(obj.get("user_id").toString());
                        int status = Integer.parseInt(obj.get("status").toString());
                        PresenterChanged(userid, status);
                    }
                    catch ( ParseException e ) {
                        Log.e("role changed", "parse error");
                    }
                    break;
                }
                case ConfMessageConst.event_speaker_role_changed:
                {
                    try {
                        JSONObject obj = (JSONObject) new JSONParser().parse(msg.getData().getString("value"));
                        int userid = Integer.parseInt(obj.get("user_id").toString());
                        int status = Integer.parseInt(obj.get("status").toString());
                        SpeakerChanged(userid, status);
                    }
                    catch ( ParseException e ) {
                        Log.e("role changed", "parse error");
                    }
                    break;
                }
                case ConfMessageConst.event_be_invited_presenter:
                    ShowInvitePresenterDlg();
                    break;
                case ConfMessageConst.event_be_invited_speaker:
                    ShowInviteSpeakerDlg();
                    break;
                case ConfMessageConst.event_remote_user_audio_status_changed:
                    SetAudioState(msg.arg2 >= 1);
                    break;
                case ConfMessageConst.event_remote_user_video_status_changed:
                    // Video status changes are forwarded only while a camera is open.
                    if ( mCamera != null )
                        SetVideoState(msg.arg2 >= 1);
                    break;
                case ConfMessageConst.event_user_chat_message:
                {
                    try {
                        JSONObject obj = (JSONObject) new JSONParser().parse(msg.getData().getString("value"));
                        // The sender id becomes a display name through GetUserNameById, which
                        // returns null when no mediator exists.
                        int senderId = Integer.parseInt(obj.get("sender_id").toString());
                        Integer.parseInt(obj.get("receive_id").toString());
                        String chat = obj.get("message").toString();
                        ReceiveChat(chat, GetUserNameById(senderId));
                    }
                    catch ( ParseException e ) {
                        Log.e("event_user_chat_message", "parse error");
                    }
                    break;
                }
                case ConfMessageConst.event_update_bandwidth_measure:
                    // arg1 is the speed level read by SetNetState.
                    SetNetState(msg.arg1);
                    break;
                case ConfMessageConst.event_update_presenter_button_status:
                    // arg1 of 1 enables the present button; any other value disables it.
                    UpdatePresentButton(msg.arg1 == 1);
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    // receiver call backs
    @Override
    public void OnDisconnection()
    {
        // Same steps as the control-channel loss branch of mServiceHandler: result 100, message
        // 101 to a separate parent handler unless reconnection is disabled, else exit code 1001,
        // then Exit(true).
        this.setResult(100);

        if ( mParentHandler != null && mParentHandler != mServiceHandler ) {
            if ( !m_disable_reconnection ) {
                Message msg = mParentHandler.obtainMessage();
                msg.what = 101;
                mParentHandler.sendMessage(msg);
            }
        }
        else
            SendExitMsg(1001);

        Exit(true);
    }

    @Override
    public void OnUserEnter(int userid)
    {
        GrobalParams params = GrobalParams.GetInstance();

        // For callType 1, another user's entry replaces the waiting label with the remote title.
        if ( params.callType > 0 && 1 == params.callType )
        {
            if (ConferenceSession.m_confMediator.GetMyId() != userid) {
                TextView userName = (TextView) findViewById(R.id.user_name);
                userName.setText(params.cfgObj.getRemoteTitle());
            }
        }
    }

    private void StartReqVideoTimer( )
    {
        // Stops both loops before starting them; RunnableDraw launches a thread only on its first
        // Start.
        StopReqVideoTimer();

        mRunnableDraw.Start();
        mVideoSendThread.Start();
    }

    private void StopReqVideoTimer()
    {
        mRunnableDraw.Stop();
        mVideoSendThread.Stop();
    }

    private void SendChat( final String chat )
    {
        // Empty text is ignored. The message is shown locally as a right-side entry before the
        // chat command is posted for a later main-loop turn.
        if ( !chat.isEmpty() ) {
            mChatInput.setText("");
            ShowSoftInput(false);
            UpdateChat(chat, false, null);

            (new Handler()).post(new Runnable() {
                @Override
                public void run() {
                    JSONObject obj = new JSONObject();
                    obj.put("receiver_id", 0);
                    obj.put("text", chat);
                    obj.put("length", chat.length());
                    SendCommand(commd_id.cmd_chat_message, JSONValue.toJSONString(obj));
                }
            });

        }
    }

    @Override
    public void ReceiveChat(final String chat, final String sender)
    {
        // Received messages go to the chat tips rather than the in-activity list; the unread count
        // rises by one and the tips view is shown if it was invisible.
        if ( !chat.isEmpty() ) {
            SimpleDateFormat format = new SimpleDateFormat("kk:mm:ss", Locale.getDefault());
            String timeStamp = format.format(new Date());
            mConfChatTips.AddReceiptMessage(new ChatEntity(chat, timeStamp, true, sender));
            mConfChatTips.UpdateReceiptMsgCout(1);
            SetNewChatState( true );

            View chatTips = findViewById(R.id.conf_chat_tips);
            if ( chatTips.getVisibility() == View.INVISIBLE )
                chatTips.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void UpdateUserList(ArrayList<ParticipantEntity> lst)
    {
        // Unlike the event_user_list_changed branch, this can only show the hand icon; it does not
        // hide it when the count drops to zero.
        mParticipantList.clear();
        mParticipantList.addAll(lst);
        mParticipantAdp.notifyDataSetChanged();

        View handView = findViewById(R.id.conf_hand);
        if ( ConferenceSession.m_confMediator.getConfDataHolder().getHandUpNumber() > 0 && handView.getVisibility() == View.INVISIBLE)
        {
            handView.setVisibility(View.VISIBLE);
        }
    }

    public void EnablePresentButton(boolean enabled)
    {
    }

    private void UpdatePresentButton(boolean enable)
    {
        // Enables or disables the present button on the bar chosen in SetSpecialMode.
        mPresentBB.setEnabled(enable);
    }

    private void PresenterChanged(int userid, int action_type)
    {
        // For this user, action_type 1 passes false and any other value passes true; for another
        // user, true is passed when this user is not presenter.
        int myId = GetMyId();

        if ( userid == myId ) {
            if ( action_type == 1 ) {
                EnablePresentButton(false);
            }
            else
                EnablePresentButton(true);
        }
        else
        if ( !IsPresenter() )     // is presenter?
        {
            EnablePresentButton(true);
        }

    }

    @Override
    public void SpeakerChanged(int userid, int action_type)
    {
        // Only changes for this user act: action_type 1 marks speaking, swaps the speak button
        // image, records the state in the data holder and shows the layout button while speaking.
        int myId = GetMyId();
        boolean bSpeaker = (userid == myId);

        if ( bSpeaker ) {
            bSpeaker = (action_type == 1);
            Drawable drawable = bSpeaker?getResources().getDrawable(R.drawable.button_speak_c):getResources().getDrawable(R.drawable.button_speak);
            ((ImageButton)mSpeakerCB).setImageDrawable(drawable);
            mSpeakerCB.refreshDrawableState();
            ConferenceSession.m_confMediator.getConfDataHolder().setSpeaking(bSpeaker);

            mButtonBar.findViewById(R.id.main_button_bar_layout_btn).setVisibility(bSpeaker?View.VISIBLE:View.GONE);
        }
    }

    private void ShowDisconnectDlg()
    {
        // Information only; OK just closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(acu.base.R.string.app_name)
                .setMessage(R.string.main_disconnect_dlg_msg)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    @Override
    public void ShowKickOutDlg()
    {
        // OK gives up audio focus and finishes; the caller in mServiceHandler has already made the
        // mediator exit before showing this.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AudioHelper.getInstance().abandonAudioFocus();
                MainActivity.this.finish( );
            }
        };

        new AlertDialog.Builder(this)
                .setTitle(acu.base.R.string.app_name)
                .setMessage(R.string.main_kickout_dlg_msg)
                .setPositiveButton(R.string.ok, listener)
                .show();
    }

    @Override
    public void ShowVideoCallHangUpDlg()
    {
        // Replaces any earlier hang-up dialog; OK sends exit code 1001, leaves without terminating
        // the room, drops audio focus and finishes.
        if ( m_videoCallHangUpDlg != null )
        {
            m_videoCallHangUpDlg.dismiss();
        }

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                MainActivity.this.SendExitMsg(1001);
                MainActivity.this.ExitConference(false);
                AudioHelper.getInstance().abandonAudioFocus();
                MainActivity.this.finish( );
            }
        };


        m_videoCallHangUpDlg = new AlertDialog.Builder(this)
                .setTitle(acu.base.R.string.app_name)
                .setMessage(R.string.video_call_hang_up)
                .setPositiveButton(R.string.ok, listener)
                .show();

    }

    private void ConfirmExitAVSession() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(acu.base.R.string.app_name).setMessage(R.string.video_call_exit_confirmation);
        // OK terminates the room through ExitConference(true), which in AV-call mode sends
        // cmd_terminate_conference, then stops the proximity listener, drops audio focus and
        // finishes; Cancel only closes.
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SendExitMsg(VoipConstant.CONF_EXTI_CODE_MYSELF_HANG_UP);
                ExitConference(true);
                if (mSensorListener != null) {
                    mSensorListener.Disable();
                }
                mSensorMgr.unregisterListener(mSensorListener);
                AudioHelper.getInstance().abandonAudioFocus( );
                MainActivity.this.finish();
            }
        });
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    @Override
    public void ShowInviteSpeakerDlg()
    {
        // When the mediator auto-accepts invitations the agreement is sent at once with no dialog;
        // otherwise Accept sends it and Refuse closes without sending anything.
        if ( !ConferenceSession.m_confMediator.IsAutoAcceptInviting() ) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (DialogInterface.BUTTON_POSITIVE == i) {
                        SendCommand(commd_id.cmd_agree_speaker, "");
                    }

                    dialogInterface.dismiss();
                }
            };

            new AlertDialog.Builder(this)
                    .setTitle( acu.base.R.string.app_name )
                    .setMessage(R.string.main_invite_speaker_dlg_msg)
                    .setPositiveButton(R.string.accept, listener)
                    .setNegativeButton(R.string.refuse, listener)
                    .show();
        }
        else
        {
            SendCommand(commd_id.cmd_agree_speaker, "");
        }
    }

    @Override
    public void ShowInvitePresenterDlg()
    {
        // Same flow as the speaker invitation, sending cmd_agree_presenter.
        if ( !ConferenceSession.m_confMediator.IsAutoAcceptInviting() ) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (DialogInterface.BUTTON_POSITIVE == i) {
                        SendCommand(commd_id.cmd_agree_presenter, "");
                    }

                    dialogInterface.dismiss();
                }
            };

            new AlertDialog.Builder(this)
                    .setTitle(acu.base.R.string.app_name)
                    .setMessage(R.string.main_invite_presenter_dlg_msg)
                    .setPositiveButton(R.string.accept, listener)
                    .setNegativeButton(R.string.refuse, listener)
                    .show();
        }
        else
        {
            SendCommand(commd_id.cmd_agree_presenter, "");
        }
    }

    @Override
    public  void ShowExitDlg2(int nReason)
    {
        // Shows the reason-0 message for every nReason; OK drops audio focus and finishes.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

                AudioHelper.getInstance().abandonAudioFocus();
                MainActivity.this.finish();
            }
        };

        new AlertDialog.Builder(this)
                .setTitle(acu.base.R.string.app_name)
                .setMessage(R.string.main_exit_conference_reason0)
                .setNeutralButton(R.string.ok, listener)
                .show();

    }


    private void ShowExitDlg()
    {
        // Cancel keeps the session running; OK sends the exit message, leaves, drops audio focus
        // and finishes.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

                switch ( i )
                {
                    case DialogInterface.BUTTON_NEGATIVE:
                    {

                    }
                    break;

                    case DialogInterface.BUTTON_POSITIVE:
                    {
                        MainActivity.this.SendExitMsg(VoipConstant.CONF_EXTI_CODE_MYSELF_HANG_UP);
                        MainActivity.this.ExitConference(false);
                        AudioHelper.getInstance().abandonAudioFocus();
                        MainActivity.this.finish();
                    }
                    break;
                }
            }
        };

        new AlertDialog.Builder(this)
                .setTitle( acu.base.R.string.app_name )
                .setMessage(R.string.main_exit_dlg_msg)
                .setNegativeButton(R.string.cancel, listener)
                .setPositiveButton(R.string.ok, listener)
                .show();
    }

    private void ShowTransHostExitDlg()
    {
        // Shown by Exit(false) to a moderator while more than one participant is listed: Yes hands
        // over the role and leaves, No (the neutral button) ends the meeting and leaves, Cancel
        // stays.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

                switch ( i )
                {
                    case DialogInterface.BUTTON_NEGATIVE:
                    {

                    }
                    break;
                    case DialogInterface.BUTTON_POSITIVE: //Transfer Host
                    {
                        // Transfers the host role to list position 0. The command is sent
                        // directly, before the exit steps below.
                        ParticipantEntity  entity = mParticipantList.get(0);
                        int  user_id = entity.id;
                        JSONObject  transObj = new JSONObject();
                        transObj.put("user_id", user_id);
                        SendCommand(commd_id.cmd_set_moderator, JSONValue.toJSONString(transObj));

                        SendExitMsg(VoipConstant.CONF_EXTI_CODE_MYSELF_HANG_UP);
                        ExitConference(false);
                        AudioHelper.getInstance().abandonAudioFocus();
                        MainActivity.this.finish();
                    }
                    break;
                    case DialogInterface.BUTTON_NEUTRAL:  //End Meeting
                    {
                        // End Meeting sends cmd_terminate_conference first, then leaves the same
                        // way as the transfer branch.
                        SendCommand(commd_id.cmd_terminate_conference, "");

                        SendExitMsg(VoipConstant.CONF_EXTI_CODE_MYSELF_HANG_UP);
                        ExitConference(false);
                        AudioHelper.getInstance().abandonAudioFocus();
                        MainActivity.this.finish();
                    }
                    break;
                }
            }
        };

        new AlertDialog.Builder(this)
            .setTitle(acu.base.R.string.app_name)
            .setMessage(R.string.main_transfer_host_dlg_msg)
            .setNegativeButton(R.string.cancel, listener)
            .setNeutralButton(R.string.no, listener)
            .setPositiveButton(R.string.yes, listener)
            .show();
    }

    @Override
    public  void Exit(boolean bHung)
    {
        // Clears mEnterConference. In AV-call mode with videoCall non-zero the room is terminated
        // and the activity finishes; with bHung it leaves without a dialog; otherwise it asks with
        // the transfer-host dialog for a moderator with more than one participant, or the plain
        // exit dialog.
        GrobalParams params = GrobalParams.GetInstance();

        params.mEnterConference = false;

        if ( IsAVCallMode() && params.videoCall != 0 )
        {
            ExitConference(true);
            AudioHelper.getInstance().abandonAudioFocus();
            this.finish();
            return;
        }

        if ( bHung )
        {
            ExitConference(false);
            AudioHelper.getInstance().abandonAudioFocus();
            finish();
        }
        else {
            if ( mParticipantAdp.getCount() > 1 && IsModerator() ) {
                ShowTransHostExitDlg();
            } else {
                ShowExitDlg();
            }
        }
    }

    private void SetNewChatState( boolean bNew )
    {
        if ( bNew )
        {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mMainView.getLayoutParams();
        }
    }

    @Override
    public void SetNetState(int speed )
    {
        // 2 shows green, 1 yellow, and any other value, including 0 and negatives, red.
        switch ( speed )
        {
            case 2:
                mNetState.setImageResource(R.drawable.conf_net_green);
                break;

            case 1:
                mNetState.setImageResource(R.drawable.conf_net_yellow);
                break;

            default:
                mNetState.setImageResource(R.drawable.conf_net_red);
                break;
        }
    }

    @Override
    public void ExitConference(boolean exitAV)
    {
        // Does nothing without a mediator. Otherwise stops the draw and send threads, then the
        // encoder, then the mediator, and re-enables reconnection. In AV-call mode exitAV
        // terminates the room and waits before leaving with false; outside it, exitAV goes to the
        // mediator's ExitConference.
        if ( ConferenceSession.m_confMediator != null ) {
            StopReqVideoTimer();
            if ( mVideoEncoder != null )
                mVideoEncoder.Stop();
            ConferenceSession.m_confMediator.Stop();
            this.DisableReconnection(false);

            if ( IsAVCallMode() ) {
                if ( exitAV ) {
                    SendCommand(commd_id.cmd_terminate_conference, "");

                    try {
                        // Sleeps 100 ms on the calling thread between the terminate command and
                        // leaving.
                        Thread.sleep(100);
                    }
                    catch ( Exception ex )
                    {
                        ex.toString();
                    }

                    ConferenceSession.m_confMediator.ExitConference(false);
                }
                else
                    ConferenceSession.m_confMediator.ExitConference(false);

            }
            else
                ConferenceSession.m_confMediator.ExitConference(exitAV);
        }
    }

    @Override
    public void SendVideo(byte[] yuv, int yuv_len, int width, int height, int format)
    {
        // Called with frames from VideoSendThread; a null frame or missing mediator sends nothing,
        // and any non-zero mCamerDegrees goes through the rotating path.
        if ( yuv == null )
            return;

        if ( ConferenceSession.m_confMediator != null ) {
            if ( mCamerDegrees > 0 )
                SendVideoAfterRotaion(yuv, yuv_len, width, height, format, mCamerDegrees);
            else
                NormalSendVideo(yuv, yuv_len, width, height, format);
        }
    }

    private void NormalSendVideo(byte[] yuv, int yuv_len, int width, int height, int format)
    {
        VideoConfig.VideoProperty  prop ;

        // The target size comes from the room's view and quality when dynamic sizes are on, else
        // from the network profile cut to 16:9.
        if ( VideoConfig.IsSupportDynamicVideoSize() )
            prop = VideoConfig.getVideoProp(mRoomStateListener.getCurView(), mRoomStateListener.getCurVideoQuality() );
        else
            prop = VideoConfig.To16_9_AspectRatio( GetVideoProp() );

        int dst_width  = prop.width;
        int dst_height = prop.height;

        if ( !m_avc_encoder_avaiable ) {
            ConferenceSession.m_confMediator.SendVideoWithResize(yuv, yuv_len, width, height, format,
                    dst_width, dst_height);
        }
        else {
            // Targets of at least 480 * 480 = 230400 pixels are resized and fed to the encoder;
            // for example 640x360 is exactly 230400 and uses the encoder, while 480x270 = 129600
            // turns encoder sending off and uses the mediator.
            if ( dst_width * dst_height >= 480 * 480 ) {
                byte[] converted_yuv = ConferenceSession.m_confMediator.ResizeVideo(yuv, yuv_len, width, height, format,
                        dst_width, dst_height);

                if ( !mVideoEncoder.isEnableSending() )
                    mVideoEncoder.EnableSendVideo(true);

                ConfVideoEncoder.VideoParam curParam = mVideoEncoder.getVideoParam();
                if  ( curParam.m_width != dst_width || curParam.m_height != dst_height )
                {
                    mVideoEncoder.Stop();
                    // kbps is converted to bits per second; the restart reads the preview format
                    // from mCamera, so a camera must be open.
                    mVideoEncoder.Init(mVideoEncoder.new VideoParam(prop.frame_per_second, prop.kbps * 1000, prop.i_frame_interval_second, dst_width, dst_height,
                            mCamera.getParameters().getPreviewFormat() ));
                    m_avc_encoder_avaiable = mVideoEncoder.Start();
                }

                mVideoEncoder.offerEncoderEx(converted_yuv);
            }
            else
            {
                if ( mVideoEncoder.isEnableSending() )
                    mVideoEncoder.EnableSendVideo(false);

                ConferenceSession.m_confMediator.SendVideoWithResize(yuv, yuv_len, width, height, format,
                        dst_width, dst_height);
            }
        }
    }

    private void SendVideoAfterRotaion(byte[] yuv, int yuv_len, int width, int height, int format, int degrees)
    {
        // For the back camera 90 and 270 swap through +180 then mod 360, so 90 becomes 270 and 270
        // becomes 90; 180 stays 180.
        if ( mCamId == Camera.CameraInfo.CAMERA_FACING_BACK ) {
            if ( degrees == 90 || degrees == 270 )
                degrees += 180;

            degrees %= 360;
        }

        if ( ConferenceSession.m_confMediator.RotateVideoFrame( yuv, yuv_len, width, height, format, degrees ) )
        {
            ConferenceMediator.PreviewVideoFrame frame =
                    ConferenceSession.m_confMediator.getPreviewVideoFramAfterRotation();
            // A failed rotation or empty rotated frame sends nothing; otherwise the same size and
            // encoder choice as NormalSendVideo applies to the rotated frame's own width and
            // height.
            if ( frame != null && frame.getDataLen() > 0 ) {

                VideoConfig.VideoProperty prop;

                if ( VideoConfig.IsSupportDynamicVideoSize() )
                    prop = VideoConfig.getVideoProp(mRoomStateListener.getCurView(), mRoomStateListener.getCurVideoQuality() );
                else
                    prop = VideoConfig.To16_9_AspectRatio( GetVideoProp() );

                int dst_width = prop.width;
                int dst_height = prop.height;

                if ( !m_avc_encoder_avaiable ) {
                    ConferenceSession.m_confMediator.SendVideoWithResize(frame.getData(), frame.getDataLen(), frame.getWidth(), frame.getHeight(), format,
                            dst_width, dst_height);
                }
                else {

                    Log.e("Video Size", "w = " + frame.getWidth() + " h = " + frame.getHeight() + " !" );

                    if ( dst_width * dst_height >= 480 * 480 ) {
                        byte[] converted_yuv = ConferenceSession.m_confMediator.ResizeVideo(frame.getData(), frame.getDataLen(), frame.getWidth(), frame.getHeight(), format,
                                dst_width, dst_height);

                        if ( !mVideoEncoder.isEnableSending() )
                            mVideoEncoder.EnableSendVideo(true);

                        ConfVideoEncoder.VideoParam curParam = mVideoEncoder.getVideoParam();
                        if  ( curParam.m_width != dst_width || curParam.m_height != dst_height )
                        {
                            mVideoEncoder.Stop();
                            mVideoEncoder.Init(mVideoEncoder.new VideoParam(prop.frame_per_second, prop.kbps * 1000, prop.i_frame_interval_second, dst_width, dst_height,
                                    mCamera.getParameters().getPreviewFormat() ));
                            m_avc_encoder_avaiable = mVideoEncoder.Start();
                        }

                        mVideoEncoder.offerEncoderEx(converted_yuv);
                    }
                    else
                    {
                        if ( mVideoEncoder.isEnableSending() )
                            mVideoEncoder.EnableSendVideo(false);

                        ConferenceSession.m_confMediator.SendVideoWithResize(frame.getData(), frame.getDataLen(), frame.getWidth(), frame.getHeight(), format,
                                dst_width, dst_height);
                    }
                }
            }

        }

    }

    public int GetVideoCount()
    {
        // Returns 0 without a mediator, so a draw turn then copies nothing.
        if ( ConferenceSession.m_confMediator != null )
            return ConferenceSession.m_confMediator.GetVideoCount();
        else
            return 0;
    }

    public VideoData GetVideoData(int index)
    {
        // Returns null without a mediator; the draw loop skips null slots.
        if ( ConferenceSession.m_confMediator != null )
            return ConferenceSession.m_confMediator.GetVideoData(index);
        else
            return null;
    }

    public boolean SendCommand(int cmd, String value)
    {
        // Every command in this class passes through here; without a mediator it returns false,
        // and the callers here ignore the result.
        if ( ConferenceSession.m_confMediator != null )
            return ConferenceSession.m_confMediator.SendCommand(cmd, value);
        else
            return false;
    }

    public int GetMyId()
    {
        // Returns 0 without a mediator; PresenterChanged and SpeakerChanged then match only a user
        // id of 0.
        if ( ConferenceSession.m_confMediator != null )
            return ConferenceSession.m_confMediator.GetMyId();
        else
            return 0;
    }

    @Override
    public String GetUserNameById(int id)
    {
        if ( ConferenceSession.m_confMediator != null )
            return ConferenceSession.m_confMediator.GetUserNameById(id);
        else
            return null;
    }

    @Override
    public void SetAudioState(boolean mute_status) {
    }

    @Override
    public void SetVideoState(boolean mute_status) {
    }

    public boolean IsModerator()
    {
        // False without a mediator, so Exit(false) then shows the plain exit dialog.
        if ( ConferenceSession.m_confMediator != null )
            return ConferenceSession.m_confMediator.IsModerator();
        else
            return false;
    }

    public boolean    IsSpeaker()
    {
        if ( ConferenceSession.m_confMediator != null )
            return ConferenceSession.m_confMediator.IsSpeaker();
        else
            return false;
    }

    public boolean    IsPresenter()
    {
        if ( ConferenceSession.m_confMediator != null )
            return ConferenceSession.m_confMediator.IsPresenter();
        else
            return false;
    }

    public int        getHandUpNumber()
    {
        return ConferenceSession.m_confMediator.getConfDataHolder().getHandUpNumber();
    }

    public void        TransModerator(final int ID)
    {
        // Posted to run after the current UI event; sends cmd_set_moderator carrying ID.
        new Handler().post(new Runnable() {
            @Override
            public void run( )
            {
                JSONObject  obj = new JSONObject();
                obj.put("user_id", ID);
                SendCommand(commd_id.cmd_set_moderator, JSONValue.toJSONString(obj));
            }
        });

    }

    private  void SetContextMenu( final ParticipantEntity give_entity )
    {
        // The mediator supplies a JSON array of entries: menu_comm_id becomes the item id, which
        // onContextItemSelected sends as the command, and menu_res_id picks the label. Entries
        // with an unknown label id are left out, and a parse failure leaves only the empty header.
        View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contenxtMenuInfo) {
                contextMenu.setHeaderTitle("");

                String  options = ConferenceSession.m_confMediator.GetMenuOption(give_entity.id);

                if ( !options.isEmpty() ) {

                    JSONParser parser = new JSONParser();

                    try {
                        Object param = parser.parse(options);

                        if ( param == null )
                            return;

                        JSONArray array = (JSONArray) param;
                        for ( Object obj : array ) {
                            JSONObject json = (JSONObject) obj;
                            int cmd = Integer.parseInt(json.get("menu_comm_id").toString());
                            String menuName = getMenuLabelById(Integer.parseInt(json.get("menu_res_id").toString()));

                            if (!menuName.isEmpty()) {
                                contextMenu.add(0, cmd, 0, menuName);
                            }
                        }
                    }
                    catch ( ParseException e )
                    {
                        e.printStackTrace();
                    }
                }

            }
        };

        mParticipantListView.setOnCreateContextMenuListener(contextMenuListener);
    }

    private String getMenuLabelById(int resId){
        // Maps label ids 0 to 15 to string resources; any other id gives the empty string, which
        // SetContextMenu skips.
        String result = "";
        switch(resId){
            case 0:
                result = getString(R.string.menu_item_invite_to_speak);
                break;
            case 1:
                result = getString(R.string.menu_item_set_as_secretary);
                break;
            case 2:
                result = getString(R.string.menu_item_set_as_host);
                break;
            case 3:
                result = getString(R.string.menu_item_set_as_boss);
                break;
            case 4:
                result = getString(R.string.menu_item_set_co_host);
                break;
            case 5:
                result = getString(R.string.menu_item_take_presenter_control);
                break;
            case 6:
                result = getString(R.string.menu_item_set_as_presenter);
                break;
            case 7:
                result = getString(R.string.menu_item_invite_to_presenter);
                break;
            case 8:
                result = getString(R.string.menu_item_set_as_participant);
                break;
            case 9:
                result = getString(R.string.menu_item_grant_speaking);
                break;
            case 10:
                result = getString(R.string.menu_item_revoke_speaker);
                break;
            case 11:
                result = getString(R.string.menu_item_kick_out);
                break;
            case 12:
                result = getString(R.string.menu_item_lock);
                break;
            case 13:
                result = getString(R.string.menu_item_unlock);
                break;
            case 14:
                result = getString(R.string.menu_item_request_screen_share);
                break;
            case 15:
                result = getString(R.string.menu_item_request_close_share);
                break;
        }
        return result;
    }

    private AdapterView.OnItemClickListener OnParticipantClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // A tap acts like a long press: it remembers the row, binds the menu to that
            // participant and opens the context menu through a long click on the list.
            ParticipantEntity entity = mParticipantList.get(i);
            mParticipantLongSel = i;

            SetContextMenu(entity);

            mParticipantListView.performLongClick();
        }
    };

    private AdapterView.OnItemLongClickListener OnParticipantLongClick = new AdapterView.OnItemLongClickListener()
    {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

            // Same steps as a tap; returning true marks the long click as consumed.
            ParticipantEntity entity = mParticipantList.get(i);
            mParticipantLongSel = i;

            SetContextMenu(entity);

            mParticipantListView.performLongClick();
            return true;
        }
    };

    public void        RegisterBroadcastReceiver()
    {
        // Creates the receiver on first use and registers it for VOIPRECEIVER_ACTION with this
        // process's LocalBroadcastManager.
        IntentFilter filter =  new IntentFilter(VoipConstant.VOIPRECEIVER_ACTION);
        if (mBroadcastReceiver == null) {
            mBroadcastReceiver = new ConferenceBroadcastReceiver(this);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, filter);
    }

    public void        UnregisterBroadcastReceiver()
    {
        // Leaves mBroadcastReceiver set, so a later RegisterBroadcastReceiver reuses the same
        // object.
        if ( mBroadcastReceiver != null ) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        }
    }

    public boolean IsHDMode() {
        return mIsHD;
    }

    public void SetHDMode(boolean bHD) {
        mIsHD = bHD;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Uses the list's checked row, or the row remembered by the last click when none is
        // checked. A participant with id 0 returns false; a listed command id sends that command
        // with only user_id, an unknown id sends nothing, and other paths return super's result.
        int selected = mParticipantListView.getCheckedItemPosition();
        if ( selected == -1 )
            selected = mParticipantLongSel;

        if ( selected != -1 ) {
            ParticipantEntity entity = mParticipantList.get(selected);

            if ( entity == null || entity.id == 0 )
            return false;

            JSONObject  jsonObject = new JSONObject();
            jsonObject.put("user_id", entity.id);

            switch (item.getItemId()) {
                case commd_id.cmd_set_moderator:
                {
                    SendCommand(commd_id.cmd_set_moderator, JSONValue.toJSONString(jsonObject));
                    break;
                }
                case commd_id.cmd_set_comoderator:
                {
                    SendCommand(commd_id.cmd_set_comoderator, JSONValue.toJSONString(jsonObject));
                    break;
                }
                case commd_id.cmd_set_presenter:
                {
                    SendCommand(commd_id.cmd_set_presenter, JSONValue.toJSONString(jsonObject));
                    break;
                }
                case commd_id.cmd_set_speaker:
                {
                    SendCommand(commd_id.cmd_set_speaker, JSONValue.toJSONString(jsonObject));
                    break;
                }
                case commd_id.cmd_set_participant:
                {
                    SendCommand(commd_id.cmd_set_participant, JSONValue.toJSONString(jsonObject));
                    break;
                }
                case commd_id.cmd_set_monitor:
                {
                    SendCommand(commd_id.cmd_set_monitor, JSONValue.toJSONString(jsonObject));
                    break;
                }
                case commd_id.cmd_ask_become_presenter:
                {
                    SendCommand(commd_id.cmd_ask_become_presenter, JSONValue.toJSONString(jsonObject));
                    break;
                }
                case commd_id.cmd_invite_presenter:
                {
                    SendCommand(commd_id.cmd_invite_presenter, JSONValue.toJSONString(jsonObject));
                    break;
                }
                case commd_id.cmd_invite_speaker:
                {
                    SendCommand(commd_id.cmd_invite_speaker, JSONValue.toJSONString(jsonObject));
                    break;
                }
                case commd_id.cmd_kick_out_user:
                {
                    SendCommand(commd_id.cmd_kick_out_user, JSONValue.toJSONString(jsonObject));
                    break;
                }
                case commd_id.cmd_ask_user_launch_screen_share:
                {
                    SendCommand(commd_id.cmd_ask_user_launch_screen_share, JSONValue.toJSONString(jsonObject));
                    break;
                }
                case commd_id.cmd_lock_user:
                {
                    SendCommand(commd_id.cmd_lock_user, JSONValue.toJSONString(jsonObject));
                    break;
                }
                case commd_id.cmd_revoke_speaking:
                {
                    SendCommand(commd_id.cmd_revoke_speaking, JSONValue.toJSONString(jsonObject));
                    break;
                }
                case commd_id.cmd_unlock_user:
                {
                    SendCommand(commd_id.cmd_unlock_user, JSONValue.toJSONString(jsonObject));
                    break;
                }
                case commd_id.cmd_ask_user_close_screen_share:
                {
                    SendCommand(commd_id.cmd_ask_user_close_screen_share, JSONValue.toJSONString(jsonObject));
                    break;
                }
            }
        }

        return super.onContextItemSelected(item);
    }


    private void SetOrientation2()
    {
        // Same angle as SetOrientation but applied for every result and without re-reading the
        // screen size; this is the value SendVideo rotates by. Example: back camera with sensor
        // orientation 90 at rotation index 0 gives (90 - 0 + 360) % 360 = 90, which
        // SendVideoAfterRotaion turns into 270.
        Camera.CameraInfo info =
                new Camera.CameraInfo();
        Camera.getCameraInfo(mCamId, info);

        int rotation = getWindowManager().getDefaultDisplay()
                .getRotation() * 90;
        int result ;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + rotation) % 360;
            result = (360 - result) % 360; // compensate the mirror
        }
        else { // back-facing
            result = (info.orientation - rotation + 360) % 360;
        }
        if ( mCamera != null )
            mCamera.setDisplayOrientation(result);
        mCamerDegrees = result;
    }

    public boolean IsKeepLockScreen()
    {
        // Reports mKeepLife, the flag that stops onPause from hanging up.
        return mKeepLife;
    }

    public void KeepActivity( boolean bKeep )
    {
        mKeepLife = bKeep;
    }

    private void moveMainView( int nDis )
    {
    }

    private void moveMainView( int nFrom, int nTo )
    {
    }

    private void moveMainView_Right( int nDis )
    {
    }

    private void moveMainView_right( int from, int to )
    {
    }

    private void AniScrollMainView( boolean bRight )
    {
    }

    private void AniScrollMainView_Right( boolean bAnimation )
    {
    }

    private void AniScrollMainView_Half(boolean bAnimation )
    {
    }
}
