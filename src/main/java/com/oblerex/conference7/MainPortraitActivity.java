/*
 * Runs the portrait conference screen. Remote video is drawn by a GLSurfaceView renderer, the
 * local camera preview is shown in a TextureView, and captured frames go to
 * ConferenceSession.m_confMediator, either directly or through a hardware encoder. Service events
 * reach mServiceHandler once onPostCreate attaches it: ids that ConfMessageEnumType knows are
 * handled there, and the rest by its switch. Camera frames pass from onPreviewFrame through the
 * one-slot mYUVQueue to VideoSendThread, which holds this activity as its VideoSendInterface.
 * Meanwhile RunnableDraw copies each user's video into the renderer on the GL thread and requests
 * a render. Leaving stops those threads and the encoder, exits the conference, reports an exit
 * code and finishes.
 */
package com.oblerex.conference7;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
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
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.oblerex.conference7.util.ParticipantEntity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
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

public class MainPortraitActivity extends Activity implements TextureView.SurfaceTextureListener,
		VideoSendInterface, ConfContextInterface, Camera.PreviewCallback {

	/**
	 * Static handle returned by GetInstance. onCreate sets it only on the normal entry path, not
	 * when the call was already cancelled, and onDestroy clears it. Callers must therefore expect
	 * null before entry and after destruction.
	 */
	private static MainPortraitActivity instance;
	private View mMainView; // 顶级view对象
	private View mPreviewLayout; // camera预览所在view对象,SurfaceView的容器view

	private TextureView mPreview;

	private GLSurfaceView mGLView;

	private GestureDetector mGestureDetector;
	private GLRenderer mRenderer;
	private ConfMessageContext mConfMessageContext;
	
	private View mUserIconView;
	private View mButtonBar;
	private CheckableImageButton mAudioState;
	private CheckableImageButton mVideoState;
	private CheckableImageButton mLocalPreviewButton;
	private ImageView mNetState;
	/**
	 * Screen size filled by AdjustPreviewSize. The height already has mStausBarHeight removed, so
	 * a 1920-pixel-high display gives 1920 - 38 = 1882.
	 */
	public int mScreenWidth;
	public int mScreenHeight;
	/**
	 * Preview size first chosen by SelectPreviewSize and then re-read from the camera after
	 * setParameters in OpenCamera, so these hold what the camera really uses. onPreviewFrame
	 * passes them to VideoSendThread.
	 */
	private int mPreWidth;
	private int mPreHeight;
	
	private Camera mCamera; // Camera 句柄对象
	private RoundedImageView mUserImageViewCtrl;
	/**
	 * When false, onPause ends the conference as a self hang-up. KeepActivity(true) lets the
	 * activity go to the background without leaving.
	 */
	private boolean mKeepLife = false;    //是否保持存活状态
	private BroadcastReceiver mBroadcastReceiver = null;

	CheckableImageButton mEnableLocalAudioBtn = null;
	CheckableImageButton mEnableLocalVideoBtn = null;

	ImageButton mExitBtn = null;

	/**
	 * Values returned by isFastMobileNetwork. Only NETWORK_TYPE_FAST_MOBILE is compared against
	 * when choosing video properties, so NONE and SLOW_MOBILE are treated alike there.
	 */
	public static final int NETWORK_TYPE_NONE = 0; // 无网
	public static final int NETWORK_TYPE_FAST_MOBILE = 1; // 快速网络，如Wifi、以太网、4G
	public static final int NETWORK_TYPE_SLOW_MOBILE = 2; // 其他移动网络

	/**
	 * Display rotation last computed by SetOrientation or SetOrientation2, in degrees 0 to 359.
	 * SendVideo takes the rotating path whenever it is above zero.
	 */
	private int mCamerDegrees = 0; // 相机图像的旋转角度
	/**
	 * Pixels subtracted from the display height in AdjustPreviewSize.
	 */
	public int mStausBarHeight = 38;
	/**
	 * Camera index handed to Camera.open. It starts at 1, becomes 0 in onCreate when the device
	 * reports no front camera feature, and SwitchCamera flips it between 0 and 1.
	 * SendVideoAfterRotaion adds 180 degrees for index 0 at 90 or 270.
	 */
	private int mCamId = 1;
    /**
     * Requested preview format. OpenCamera overwrites it with the first supported format when the
     * camera cannot deliver NV21.
     */
    private int mPreFormat = ImageFormat.NV21;

	/**
	 * Bytes per preview frame, computed in OpenCamera from the actual preview size and format.
	 * onPreviewFrame copies exactly this many bytes, so it must match the buffers given to the
	 * camera.
	 */
	private int mPreviewBufferSize = 0;
	/**
	 * The camera buffer currently being processed. It is handed back to the camera at the end of
	 * onPreviewFrame.
	 */
	private byte[] mFrameData = null;
    /**
     * Current video layout. It is read and replaced from the UI, GL and draw threads and is also
     * the object those blocks synchronize on.
     */
    protected BaseView.VIEWS mCurView = BaseView.VIEWS.VIEW_1P;
    private ConfChatTips mConfChatTips = null;
	private FakeViewHolder mFakeViewHolder = new FakeViewHolder();

    private LinearLayout m_host_menu = null;

	boolean mIsHD = false;     //是否高清模式
	/**
	 * Built when the activity object is constructed, with whatever mediator ConferenceSession
	 * holds at that moment. Init and Start happen later in OpenCamera and in the send paths.
	 */
	private ConfVideoEncoder mVideoEncoder = new ConfVideoEncoder(ConferenceSession.m_confMediator);
	/**
	 * Result of the last mVideoEncoder.Start(). True routes frames through the hardware encoder
	 * paths in NormalSendVideo and SendVideoAfterRotaion.
	 */
	private boolean m_avc_encoder_avaiable = false;
	/**
	 * Capacity-one hand-off from the camera callback to VideoSendThread. When the send thread has
	 * not taken the previous frame, offer fails and the newest frame stays in mYUVBufer, to be
	 * overwritten by the next callback.
	 */
	private ArrayBlockingQueue<byte[]> mYUVQueue = new ArrayBlockingQueue<>(1);
	private RoomStateListener mRoomStateListener = new RoomStateListener();
	private VideoSendThread mVideoSendThread = new VideoSendThread(mYUVQueue, ConferenceSession.m_confMediator, this);
	/**
	 * Copy of the latest frame. Null right after a successful hand-off, which tells onPreviewFrame
	 * to allocate a fresh array, because the queued one now belongs to the send thread.
	 */
	private byte[] mYUVBufer = null;
	private byte[] mI420Bytes = null;

	/**
	 * Handler returned by AttachHandler in onPostCreate. When it differs from mServiceHandler it
	 * receives message 100 on attach and message 101 on signalling loss. When it is null or equal
	 * to mServiceHandler, loss is reported through SendExitMsg(1001) instead.
	 */
	private Handler mParentHandler = null;
	/**
	 * Set through DisableReconnection. While true, signalling loss does not post message 101 to
	 * mParentHandler, though the activity still exits. ExitConference resets it to false.
	 */
	private boolean m_disable_reconnection = false;
	/**
	 * Kept so a repeated hang-up notice first dismisses the earlier dialog rather than stacking a
	 * second one.
	 */
	private AlertDialog m_videoCallHangUpDlg = null;

	/**
	 * Last participant list, replaced wholesale by UpdateUserList and event_user_list_changed.
	 * Exit uses its size to decide on host transfer, and ShowTransHostExitDlg and
	 * SendQuitVideoCallModeCmd pick entries from it.
	 */
	private List<ParticipantEntity> mParticipantList = new ArrayList<ParticipantEntity>();
	private int mOrientation = Configuration.ORIENTATION_LANDSCAPE;
	/**
	 * Uptime of the previous preview frame in milliseconds. Zero means no frame has arrived yet.
	 */
	private long mPreviewFrameTimeStamp = 0;

	/**
	 * Audio/video call mode flag returned by IsAVCallMode. It changes the exit, back-key and
	 * hang-up paths.
	 */
	private boolean mSpecialMode = false;
	private RunnableDraw mRunnableDraw = new RunnableDraw();

	/**
	 * Handles any message without checking what. When a renderer exists, it queues onto the GL
	 * thread a pass that pushes every available video into the renderer. Renderer calls have to
	 * run on the GL thread, which queueEvent guarantees.
	 */
	private Handler mReqVideoHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(mRenderer != null) {
				mGLView.queueEvent(new Runnable() {
					@Override
					public void run() {

						int count = GetVideoCount();
						for (int i = 0; i < count; i++) {
							VideoData video = GetVideoData(i);
							if (video != null) {
								// The loop index doubles as the renderer slot, so video i from the
								// mediator always lands in slot i. ColorSpaceCovert maps the
								// session colour space to the format constant the renderer
								// expects.
								mRenderer.UpdateOneFrame(
										i,
										video.GetWidth(),
										video.GetHeight(),
										ColorSpaceCovert(video.GetColorSpace()),
										video.GetVideoData(),
										video.GetName(),
										video.IsActiveSpeaker());
							}
						}
					}
				});
			}

			return true;
		}
	});

	/*
	 * 按钮点击事件
	 */
	private View.OnClickListener OnButtonBarButtonClick = new View.OnClickListener() {

		// The work is posted to a Handler on the calling (UI) looper, so it runs after the current
		// click dispatch finishes and not inside it.
		public void onClick(View v) {
			Handler mHandler = new Handler();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					int Id = v.getId();

					if(Id == R.id.main_button_bar_layout_btn) {
						synchronized (mCurView) {

						}
					} else if(Id == R.id.main_buttonbar_button3) {
						// The present button is disabled before the request goes out, so repeated
						// taps cannot send it again. It stays disabled until PresenterChanged
						// re-enables it.
						EnablePresentButton(false);

						SendCommand(commd_id.cmd_ask_become_presenter, "");
					}

				}

			});
		}
	};

	/*
	 * touch事件
	 */
	private View.OnTouchListener OnTouch = new View.OnTouchListener() {
		// Every touch on the main view goes to the gesture detector. Its result decides whether
		// the view keeps receiving the rest of the gesture.
		public boolean onTouch(View v, MotionEvent event) {
			return mGestureDetector.onTouchEvent(event);
		}
	};

	/*
	 * 手势识别回调
	 */
	GestureDetector.OnGestureListener OnGesture = new GestureDetector.OnGestureListener() {

		// Returning true on down is required: with false, the view stops getting the move events
		// that produce onScroll.
		public boolean onDown(MotionEvent e) {

			return true;
		}

		public void onShowPress(MotionEvent e) {
		}

		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2,
								float distanceX, float distanceY) {

            // distanceX is the previous x minus the current x, so it is negated to give a positive
            // offset for a rightward drag. In audio/video call mode dragging does nothing.
            if(!mSpecialMode) {
				moveMainView(-(int) distanceX);
			}

			return true;
		}

		public void onLongPress(MotionEvent e) {
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
							   float velocityY) {
			return true;
		}
	};

	/**
	 * 延迟隐藏Runnable
	 */
	Handler mHideHandler = new Handler();
	/**
	 * Scheduled by delayedHide, first 3 s after onPostCreate. It runs ShowHideButtonBar on the
	 * main looper.
	 */
	Runnable mHideRunnable = new Runnable() {
		public void run() {
            ShowHideButtonBar();
		}
	};

	Handler mCancelCallingHandler = new Handler();
	/**
	 * Posted 1 s after onCreate when the mediator reports that the user already cancelled the
	 * call. It stops the encoder and mediator, exits without terminating the room, releases audio
	 * focus, closes the screen and resets the calling state.
	 */
	Runnable mCancelCallingRunnable = new Runnable() {
		public void run() {
			if (ConferenceSession.m_confMediator != null) {
				if (mVideoEncoder != null) {
					mVideoEncoder.Stop();
				}

				ConferenceSession.m_confMediator.Stop();
				ConferenceSession.m_confMediator.ExitConference(false);
			}

			AudioHelper.getInstance().abandonAudioFocus();
			finish();
			ConferenceSession.m_confMediator.ResetCallingStatus();
		}
	};

	/**
	 * Receives conference service events once onPostCreate attaches it to the mediator.
	 * JSON-carrying events keep their payload as a string under the bundle key "value".
	 */
	private Handler mServiceHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			int event_id = msg.what;

			// Ids known to ConfMessageEnumType are handled there with mConfMessageContext and the
			// switch below is skipped. The cases below therefore see only ids that enum does not
			// map.
			final ConfMessageEnumType messageEnum = ConfMessageEnumType.getMessageEnum(event_id);
			if (messageEnum != null) {
				messageEnum.onMessage(mConfMessageContext, msg);
				return true;
			}

			switch (event_id) {
				case ConfMessageConst.event_custom_command_notification: {
					// Only ParseException is caught here. Other failures, such as a missing key or
					// a non-numeric value, propagate out of the handler.
					try {
						JSONParser parser = new JSONParser();

						Bundle bundle = msg.getData();
						String info = bundle.getString("value");
						JSONObject jsonObject = (JSONObject)parser.parse(info);

						int cmdType = Integer.parseInt(jsonObject.get("cmd_type").toString());

						// In audio/video call mode a remote hang-up only shows the hang-up dialog,
						// whose OK button performs the exit. In other modes the command is
						// ignored.
						if(cmdType == CustomMsgID.CUSTOM_HANG_UP_CALL) {
							if(IsAVCallMode()) {
								ShowVideoCallHangUpDlg();

								break;
							}
						} else if(cmdType == CustomMsgID.CUSTOM_QUIT_CALL_MODE) {
                            SetSpecialMode(false);
                        }
					} catch (ParseException e) {
						Log.e("custom command", "parse error");
					}

					break;
				}
				case ConfMessageConst.event_exit_conference: {
					try {
						// In audio/video call mode the exit event only opens the hang-up dialog,
						// and the exit payload is not read.
						if(IsAVCallMode()) {
                            ShowVideoCallHangUpDlg();

							break;
						}

						JSONParser parser = new JSONParser();

						Bundle bundle = msg.getData();
						String info = bundle.getString("value");
						JSONObject jsonObject = (JSONObject)parser.parse(info);
						int exitReason = Integer.parseInt(jsonObject.get("exit_reason").toString());
						String strDesc = jsonObject.get("reason_description").toString();
						// A moderator kick-out reports code 1002 and shows the kick-out dialog.
						// Any other reason reports the remote hang-up code and the generic exit
						// dialog. Both leave without terminating the room.
						if(exitReason == ExitReasonCode.EXIT_REASON_KICKOUT_BY_MODERATOR) {
							ExitConference(false);
							SendExitMsg(1002);
							ShowKickOutDlg();
						} else {
							ExitConference(false);
							SendExitMsg(VoipConstant.CONF_EXIT_CODE_REMOTE_HANG_UP);
							ShowExitDlg2(exitReason);
						}
					} catch (ParseException e) {
						Log.e("event_exit_conference", "parse error");
					}

					break;
				}
				case ConfMessageConst.event_channel_connn: {
					try {
						JSONParser parser = new JSONParser();

						Bundle bundle = msg.getData();
						String info = bundle.getString("value");
						JSONObject jsonObject = (JSONObject)parser.parse(info);
						String server = jsonObject.get("server").toString();
						int port = Integer.parseInt(jsonObject.get("server_port").toString());
						int connType = Integer.parseInt(jsonObject.get("connection_type").toString());
						if(connType == NetworkConnType.CONNECTION_TCP) {
							Log.w("network", "connect type : TCP");
						} else if(connType == NetworkConnType.CONNECTION_UDP){
							Log.w("network", "connect type : UDP");
						}

						int channelType = Integer.parseInt(jsonObject.get("channel_type").toString());
						if(channelType == ChannleType.CHANNEL_UNKNOWN) {
							Log.e("network", "connect type : UNKNOWN");
						}

						int status = Integer.parseInt(jsonObject.get("channel_conn_status").toString());
						// 信令通道断开
						if(status == 2 && channelType == ChannleType.CHANNEL_CONTROL) {
							setResult(100);
							if(mParentHandler == null || mParentHandler == mServiceHandler) {
								SendExitMsg(1001);
							} else {
								if (!m_disable_reconnection) {
									Message msg_signal_lost = mParentHandler.obtainMessage();
									msg_signal_lost.what = 101;
									mParentHandler.sendMessage(msg_signal_lost);
								}
							}

							Exit(true);
						}
					} catch (ParseException e) {
						Log.e("event_channel_connn", "parse error");
					}
					break;
				}
				case ConfMessageConst.event_user_list_changed: {
                    // msg.obj must be an ArrayList of ParticipantEntity. Its contents are copied,
                    // so later changes to the sender's list do not reach mParticipantList.
                    ArrayList<ParticipantEntity> participantList = (ArrayList<ParticipantEntity>) msg.obj;

					mParticipantList.clear();
					mParticipantList.addAll(participantList);
					for (ParticipantEntity entity : participantList) {
						Log.w("list_view", "user name = : " + entity.name + " id = " + entity.id);
						System.out.println("user name = : " + entity.name + " id = " + entity.id);
					}

					View vw = findViewById(R.id.portrait_conf_hand);
					// The raise-hand icon is shown while at least one hand is up and hidden
					// otherwise.
					if(ConferenceSession.m_confMediator.getConfDataHolder().getHandUpNumber() > 0) {
						if(vw.getVisibility() == View.INVISIBLE) {
							vw.setVisibility(View.VISIBLE);
						}
					} else {
						vw.setVisibility(View.INVISIBLE);
					}

					break;
				}
				case ConfMessageConst.event_user_enter: {
					GrobalParams globalParams = GrobalParams.GetInstance();
					int userId = msg.arg1;
					// callType > 0 together with 1 == callType reduces to callType == 1. Only in
					// that mode, and only for someone other than this user, does the name label
					// switch to the remote title.
					if(globalParams.callType > 0 && 1 == globalParams.callType
							&& ConferenceSession.m_confMediator.GetMyId() != userId) {
						((TextView) findViewById(R.id.portrait_user_name)).setText(globalParams.cfgObj.getRemoteTitle());
					}
					break;
				}
				case ConfMessageConst.event_update_bandwidth_measure: {
					SetNetState(msg.arg1);
					break;
				}

				case ConfMessageConst.event_update_presenter_button_status: {
                    // arg1 == 1 means present mode. Any other value means not.
                    boolean isPresentMode = msg.arg1 == 1 ? true : false;
                    UpdatePresentButton(isPresentMode);

					break;
				}
				case ConfMessageConst.event_conference_mode_changed: {
					int confMode = msg.arg1;
					UpdateConfModeOption(confMode);
					break;
				}
				case ConfMessageConst.event_room_video_size_changed: {
					int origWidth = msg.arg1;
					int origHeight = msg.arg2;

                    updateVideoQualitySpinner(origWidth, origHeight);

					break;
				}
				case ConfMessageConst.event_remote_user_audio_status_changed: {
					// arg2 of 1 or more becomes true and is passed as the mute flag, which shows
					// the audio state icon.
					boolean enabled = msg.arg2 >= 1 ? true: false;
                    SetAudioState(enabled);

					break;
				}
				case ConfMessageConst.event_remote_user_video_status_changed: {
					// Applied only while a camera is open. SetVideoState hides the icon for either
					// value.
					if (mCamera != null) {
						boolean enabled = msg.arg2 >= 1 ? true: false;
                        SetVideoState(enabled);
					}

					break;
				}
				case ConfMessageConst.event_speaker_role_changed: {
					try {
						JSONParser parser = new JSONParser();

						Bundle bundle = msg.getData();
						String info = bundle.getString("value");
						JSONObject jsonObject = (JSONObject)parser.parse(info);
						int userId = Integer.parseInt(jsonObject.get("user_id").toString());
						int status = Integer.parseInt(jsonObject.get("status").toString());
						SpeakerChanged(userId, status);
					} catch (ParseException e) {
						Log.e("role changed", "parse error");
					}
					break;
				}
				case ConfMessageConst.event_presenter_role_changed: {
					try {
						JSONParser parser = new JSONParser();

						Bundle bundle = msg.getData();
						String info = bundle.getString("value");
						JSONObject jsonObject = (JSONObject)parser.parse(info);
						int userId = Integer.parseInt(jsonObject.get("user_id").toString());
						int status = Integer.parseInt(jsonObject.get("status").toString());
						PresenterChanged(userId, status);
					} catch (ParseException e) {
						Log.e("role changed", "parse error");
					}
					break;
				}
				case ConfMessageConst.event_be_invited_presenter: {
					ShowInvitePresenterDlg();
					break;
				}
				case ConfMessageConst.event_be_invited_speaker: {
					ShowInviteSpeakerDlg();
					break;
				}
			}

			// Unmatched ids also return true, so every message is treated as handled.
			return true;
		}
	});

	@Override
    public void setExitCode(int exitCode) {
		// Becomes the activity result delivered to the caller when the activity finishes.
		setResult(exitCode);
    }

	/**
	 * Stores the gain, echo-ratio and delay tuning from GrobalParams in the "conference7"
	 * preferences in private mode. apply() writes to disk asynchronously.
	 */
	public void SaveAudioParam() {
		SharedPreferences settings = getSharedPreferences("conference7", 0);
		SharedPreferences.Editor editor = settings.edit();

		GrobalParams globalParams = GrobalParams.GetInstance();
		float fAGCGain = globalParams.fAGCGain;
		float fDefAGCGain = globalParams.fDefAGCGain;
		float fAECRatio = globalParams.fAECRatio;
		int nDelay = globalParams.nDelay;

		editor.putFloat("fAGCGain", fAGCGain);
		editor.putFloat("fDefAGCGain", fDefAGCGain);
		editor.putFloat("fAECRatio", fAECRatio);
		editor.putInt("nDelay", nDelay);

		editor.apply();
	}

	public void DisableReconnection(boolean disableReconnection) {
		m_disable_reconnection = disableReconnection;
	}

	public static MainPortraitActivity GetInstance() {
		return instance;
	}

	/**
	 *	动态分辨率获取
	 */
	private void LoadVideoQuality() {
		// The returned quality is discarded here. Any effect comes from the mediator call itself.
		ConferenceSession.m_confMediator.GetVideoQuality();
	}

    //更新与会人员列表信息
	@Override
	public void UpdateUserList(ArrayList<ParticipantEntity> list) {
		// Unlike event_user_list_changed, this path looks up R.id.conf_hand. It shows the icon
		// when hands are up but never hides it.
		mParticipantList.clear();
		mParticipantList.addAll(list);

		View vw = findViewById(R.id.conf_hand);
		int handUpNumber = ConferenceSession.m_confMediator.getConfDataHolder().getHandUpNumber();
		if(handUpNumber > 0 && vw.getVisibility() == View.INVISIBLE) {
			vw.setVisibility(View.VISIBLE);
		}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        setContentView(R.layout.activity_main_portrait);
		Utils.wakeUpAndUnlockScreen(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mMainView = findViewById(R.id.portrait_view_layout);
		mPreviewLayout = findViewById(R.id.portrait_preview_layout);

		mPreview = (TextureView)findViewById(R.id.portrait_preview_surface);
		mPreview.setSurfaceTextureListener(this);

		// The starting orientation is taken from the configuration, not assumed. AdjustPreviewSize
		// then records the screen size.
		mOrientation = getResources().getConfiguration().orientation;
		AdjustPreviewSize();

		mGestureDetector = new GestureDetector(this, OnGesture);

		mMainView.setOnTouchListener(OnTouch);

		// Bundles the activity, a state watcher, the mediator and the room-state listener. This is
		// what ConfMessageEnumType handlers receive, and mRoomStateListener later supplies the
		// view and quality for dynamic video size.
		mConfMessageContext = new ConfMessageContext(this, new ConfStateWatcher(), ConferenceSession.m_confMediator,
				mRoomStateListener);
		mConfMessageContext.setOrientation(false);

		mGLView = (GLSurfaceView)findViewById(R.id.portrait_gl_surface);
		mGLView.setDebugFlags(GLSurfaceView.DEBUG_CHECK_GL_ERROR);

		// The GLES 2 renderer is chosen when the device supports it. setEGLContextClientVersion
		// must be called before setRenderer, so the order here matters.
		if(HasGLES20()) {
			mGLView.setEGLContextClientVersion(2);
			mGLView.setPreserveEGLContextOnPause(true);

			mRenderer = new GL20Renderer();
		} else {
			mRenderer = new GL10Renderer();
		}

		if(mGLView.isHardwareAccelerated()) {
			mGLView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}

		mGLView.setRenderer(mRenderer);
		// With RENDERMODE_WHEN_DIRTY a frame is drawn only when requestRender is called, which the
		// RunnableDraw loop does after each update.
		mGLView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		mRenderer.setContext(mGLView.getContext());

		// The rounded avatar view is both stored in mUserImageViewCtrl and passed to the corner
		// setup in one expression.
		ImageUtil.initIv2RoundCorner(mUserImageViewCtrl = findViewById(R.id.portrait_user_ico));
		mUserIconView = findViewById(R.id.portrait_user_name_ico);
		GrobalParams globalParams = GrobalParams.GetInstance();

		// Only a video call or a call type other than 0 or 1 enables call mode. For example,
		// videoCall 0 with callType 1 gives false, and videoCall 1 with any callType gives true.
		if(globalParams.videoCall == 0 && globalParams.callType == 0) {
			SetSpecialMode(false);
		} else if(globalParams.videoCall == 0 && globalParams.callType == 1) {
			SetSpecialMode(false);
		} else {
			SetSpecialMode(true);
		}
		mAudioState = findViewById(R.id.portrait_audio_state);
        // On both state buttons a checked state means the stream is turned off, so the command
        // sends enable = !isChecked and asks for the status to be broadcast.
        mAudioState.setChecked(false);

		mAudioState.setOnCheckedChangeListener(new CheckableImageButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CheckableImageButton v, boolean isChecked) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("enable", !isChecked);
				jsonObject.put("is_send_status", true);
				SendCommand(commd_id.cmd_enable_local_audio, JSONValue.toJSONString(jsonObject));
			}

		});

		mVideoState = findViewById(R.id.portrait_video_state);
        mVideoState.setChecked(false);

		mVideoState.setOnCheckedChangeListener(new CheckableImageButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CheckableImageButton v, boolean isChecked) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("enable", !isChecked);
				jsonObject.put("is_send_status", true);
				SendCommand(commd_id.cmd_enable_local_video, JSONValue.toJSONString(jsonObject));
			}

		});

		mLocalPreviewButton = findViewById(R.id.portrait_local_preview);
		mLocalPreviewButton.setChecked(true);

		mLocalPreviewButton.setOnCheckedChangeListener(new CheckableImageButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CheckableImageButton v, boolean isChecked) {
				// Hiding the preview while the button bar is hidden also hides this toggle after
				// 250 ms, so nothing of the preview controls is left on screen.
				if(isChecked) {
					mPreviewLayout.setVisibility(View.VISIBLE);
					mPreviewLayout.bringToFront();
				} else {
					mPreviewLayout.setVisibility(View.INVISIBLE);

					if(mButtonBar.getVisibility() == View.INVISIBLE ||
							mButtonBar.getVisibility() == View.GONE) {
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								mLocalPreviewButton.setVisibility(View.INVISIBLE);
							}
						}, 250);
					}
				}
			}

		});
		mNetState = findViewById(R.id.portrait_net_state);

        UpdateConfModeOption(ConferenceSession.m_confMediator.GetConfMode());

		LoadVideoQuality();

		// Seeds the quality control with the mediator's current conference video size before any
		// size-change event arrives.
		int origWidth = ConferenceSession.m_confMediator.GetConfVideoWidth();
		int origHeight = ConferenceSession.m_confMediator.GetConfVideoHeight();
        updateVideoQualitySpinner(origWidth, origHeight);

        Context context = getApplicationContext();
		PackageManager pm = context.getPackageManager();
		if (pm != null) {
			boolean hasFrontCam = pm
					.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
			// Without a front camera feature, index 0 is used. For a voice call (callType 1) both
			// video inputs are reported absent, otherwise one.
			if (!hasFrontCam) {
				mCamId = 0;
			}
			boolean hasMic = pm
					.hasSystemFeature(PackageManager.FEATURE_MICROPHONE);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("has_audio", hasMic ? 1 : 0);

			if (globalParams.callType > 0 && 1 == globalParams.callType) {
                jsonObject.put("has_video_1", 0);
                jsonObject.put("has_video_2", 0);
			} else {
                jsonObject.put("has_video_1", 1);
                jsonObject.put("has_video_2", 0);
			}
            SendCommand(commd_id.cmd_update_device_info, JSONValue.toJSONString(jsonObject));
		}

		// 如果自为主持人，设置自已的视图布局
		if (ConferenceSession.m_confMediator.IsRoomStarter()) {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("view_id", ViewLayoutID.e_9VideoView);
			SendCommand(commd_id.cmd_set_sync_view, JSONValue.toJSONString(jsonObject));
		}

		// No camera is open yet, so SwitchCamera opens mCamId without toggling.
		// onSurfaceTextureAvailable opens it again once the texture exists.
		SwitchCamera();

		RegisterBroadcastReceiver();

		if(ConferenceSession.m_confMediator != null) {
			ConferenceSession.m_confMediator.StartAudio(this);

		}

		// Voice call layout: the remote avatar and title replace local video, and the name shows
		// the waiting text until at least two users are in the room.
		if(globalParams.callType > 0 && 1 == globalParams.callType) {
			ConferenceSession.m_confMediator.SwitchToInCallMode(true);

			if( mSpecialMode ) {
				mGLView.setVisibility(View.GONE);
			}

			mPreviewLayout.setVisibility(View.GONE);
			String localIconFullPath = globalParams.cfgObj.getRemoteLocalIconPath();
			ImageOptions options = new ImageOptions.Builder().targetView(mUserImageViewCtrl)
					.placeHodler(R.drawable.icon_singlechat)
					.file(new File(localIconFullPath))
					.withCustomHeader(true)
					.build();

			AcuImageLoader.getInstance().loadImage(context, options);
			if( mSpecialMode ) {
				mUserIconView.setVisibility(View.VISIBLE);
			}

			TextView nameTV = findViewById(R.id.portrait_user_name);
			int userCount = ConferenceSession.m_confMediator.GetUserCount();
            if(userCount < 2) {
				nameTV.setText(R.string.waiting);
			} else {
				nameTV.setText(globalParams.cfgObj.getRemoteTitle());
			}
		}


		// A call already cancelled by the user tears itself down after 1 s. Otherwise entry is
		// announced and the static instance is published.
		if(ConferenceSession.m_confMediator != null && ConferenceSession.m_confMediator.IsUserCancelCalling()) {
			mCancelCallingHandler.postDelayed(mCancelCallingRunnable, 1000);
		} else {
			SendEnterConferenceMsg();
			instance = this;
		}

		ChangeVideoStreamQuality(VIDEO_STREAM_QUALITY.SD);

		// The proximity sensor listener is only created here. onResume registers it, and onPause
		// and onDestroy unregister it.
		mSensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
		mSensor = mSensorMgr.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		mSensorListener = new VoiceCallSensorEventListenerImp(this, (1 == globalParams.callType));
		
		mSwitchCameraButton = findViewById(R.id.portrait_swtich_camera);
		mSwitchCameraButton.setOnCheckedChangeListener(new CheckableImageButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CheckableImageButton v, boolean isChecked) {
				SwitchCamera();
			}

		});

		mEnableLocalAudioBtn = findViewById(R.id.local_audio_chk_button);
        mEnableLocalAudioBtn.setChecked(false);

		mEnableLocalAudioBtn.setOnCheckedChangeListener(new CheckableImageButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CheckableImageButton v, boolean isChecked) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("enable", !isChecked);
				jsonObject.put("is_send_status", true);
				SendCommand(commd_id.cmd_enable_local_audio, JSONValue.toJSONString(jsonObject));
			}

		});

		mEnableLocalVideoBtn = findViewById(R.id.local_video_chk_button);
        mEnableLocalVideoBtn.setChecked(false);

		mEnableLocalVideoBtn.setOnCheckedChangeListener(new CheckableImageButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CheckableImageButton v, boolean isChecked) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("enable", !isChecked);
				jsonObject.put("is_send_status", true);
				SendCommand(commd_id.cmd_enable_local_video, JSONValue.toJSONString(jsonObject));
				// The camera switch button is hidden while local video is turned off.
				mSwitchCameraButton.setVisibility(isChecked ? View.INVISIBLE : View.VISIBLE);
			}

		});

		mExitBtn = findViewById(R.id.exit_conf_btn);
		mExitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The exit button forces the exit, with no confirmation dialog, after reporting a
				// self hang-up.
				SendExitMsg(VoipConstant.CONF_EXTI_CODE_MYSELF_HANG_UP);
				Exit(true);
			}
		});

		// The preview is made visible and then ShowHideButtonBar hides it again 250 ms later.
		mPreviewLayout.setVisibility(View.VISIBLE);
		ShowHideButtonBar();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        // Runs after onCreate, so every view used by the handler already exists when the mediator
        // starts delivering to mServiceHandler.
        super.onPostCreate(savedInstanceState);
		if(ConferenceSession.m_confMediator != null) {
			// AttachHandler returns the handler to report to. When it is another handler, that
			// handler is told of the attach with message 100.
			mParentHandler = ConferenceSession.m_confMediator.AttachHandler(mServiceHandler);
			if(mParentHandler != mServiceHandler) {
				Message msg = mParentHandler.obtainMessage();
				msg.what = 100;
				mParentHandler.sendMessage(msg);
			}
			// Starts the draw loop and the video send thread. This happens only when a mediator
			// exists.
			StartReqVideoTimer();
		}

		// The button bar is refreshed 3 s after creation through mHideRunnable.
		delayedHide(1000 * 3);
    }

	@Override
	protected void onDestroy() {
		// The broadcast receiver and sensor listener are released here, and the static instance is
		// cleared so GetInstance no longer returns a destroyed activity.
		super.onDestroy();

		UnregisterBroadcastReceiver();
		if(mSensorListener != null) {
			mSensorListener.Disable();
			mSensorListener.onDestroy();
			mSensorMgr.unregisterListener(mSensorListener);

		}

		instance = null;
	}

	@Override
	public FakeViewHolder getFakeViewHolder() {
		return mFakeViewHolder;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(mSensorListener != null) {
			// Registration is paired with the unregister in onPause, so the proximity sensor only
			// reports while the screen is in the foreground.
			mSensorMgr.registerListener(mSensorListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the foreground ends the call as a self hang-up, unless KeepActivity(true) was
		// called or the mediator has already exited.
		if(!mKeepLife && ConferenceSession.m_confMediator != null && !ConferenceSession.m_confMediator.IsExited()) {
			SendExitMsg(VoipConstant.CONF_EXTI_CODE_MYSELF_HANG_UP);
			Exit(true);
		}
		if(mSensorListener != null) {
			mSensorMgr.unregisterListener(mSensorListener);
		}
	}

	@Override
	public void onBackPressed() {
		// In audio/video call mode Back asks for confirmation. Otherwise Exit(false) may itself
		// show the host-transfer or plain exit dialog.
		if(IsAVCallMode()) {
			ConfirmExitAVSession();
		} else {
			SendExitMsg(VoipConstant.CONF_EXTI_CODE_MYSELF_HANG_UP);
			Exit(false);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int orientation = newConfig.orientation;
		// Only portrait and landscape are recorded. Other values keep the previous mOrientation,
		// but SetOrientation runs in every case.
		if(orientation == Configuration.ORIENTATION_PORTRAIT) {
			mOrientation = Configuration.ORIENTATION_PORTRAIT;
		} else if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mOrientation = Configuration.ORIENTATION_LANDSCAPE;
		}
		SetOrientation();
	}

	@Override
	public void OnUserEnter(int userId) {
		GrobalParams globalParams = GrobalParams.GetInstance();
		// Same rule as event_user_enter, but this writes the title into R.id.user_name rather than
		// R.id.portrait_user_name.
		if(globalParams.callType > 0 && 1 == globalParams.callType
				&& ConferenceSession.m_confMediator.GetMyId() != userId) {
			((TextView) findViewById(R.id.user_name)).setText(globalParams.cfgObj.getRemoteTitle());
		}
	}

	@Override
	public void OnDisconnection() {
		// Result 100 marks the disconnection. The parent handler is told with message 101 unless
		// reconnection is disabled. Without a separate parent handler, exit code 1001 goes out
		// instead, and the activity always exits by force.
		setResult(100);
		if(mParentHandler != null && mParentHandler != mServiceHandler) {
			if (!m_disable_reconnection) {
				Message msg_signal_lost = mParentHandler.obtainMessage();
				msg_signal_lost.what = 101;
				mParentHandler.sendMessage(msg_signal_lost);
			}
		} else {
			SendExitMsg(1001);
		}
		Exit(true);
	}

	/**
	 * The video property comes from whether the network is fast (Wi-Fi, Ethernet or LTE) and
	 * whether hardware encoding is supported.
	 */
	VideoConfig.VideoProperty GetVideoProp() {
		return VideoConfig.getVideoProp(
				isFastMobileNetwork(this) == NETWORK_TYPE_FAST_MOBILE,
				VideoConfig.isSupportHardwareEncode());
	}

	/**
	 * The property's size is used when the camera supports it exactly. Otherwise CameraUtil's best
	 * match replaces it, and EnablePreviewSize(false) records this so OpenCamera derives frame
	 * rate and bitrate from the real size.
	 */
	private void SelectPreviewSize(Camera.Parameters cParams) {
		VideoConfig.VideoProperty pro = VideoConfig.getVideoProp(
				isFastMobileNetwork(this) == NETWORK_TYPE_FAST_MOBILE,
				VideoConfig.isSupportHardwareEncode());
		mPreWidth = pro.width;
		mPreHeight = pro.height;

		if (!CameraUtil.isSupportPreviewSize(mCamera, mPreWidth, mPreHeight)) {
			Camera.Size bestSize = CameraUtil.getBestSize(mCamera, mPreWidth, mPreHeight);
			mPreWidth = bestSize.width;
			mPreHeight = bestSize.height;
			VideoConfig.EnablePreviewSize(false);
		} else {
			VideoConfig.EnablePreviewSize(true);
		}
	}

	/**
	 * Logs the current and supported picture and preview sizes and formats. Formats go through
	 * Format2String, so unlisted ones print as "Unknown".
	 */
	public static void LogCameraInfo(Camera.Parameters cParams) {
		int picFormat = cParams.getPictureFormat();
		int preFormat = cParams.getPreviewFormat();
		Log.i("current pic format", "format = " + Format2String(picFormat));
		Log.i("current pre format", "format = " + Format2String(preFormat));

		Camera.Size picSize = cParams.getPictureSize();
		Log.i("current pic size", picSize.width + "x" + picSize.height);
		Camera.Size preSize = cParams.getPreviewSize();
		Log.e("current pre size", preSize.width + "x" + preSize.height);

		List<Camera.Size> picSizes = cParams.getSupportedPictureSizes();
		List<Camera.Size> preSizes = cParams.getSupportedPreviewSizes();
		List<Integer> picFormats = cParams.getSupportedPictureFormats();
		List<Integer> preFormats = cParams.getSupportedPreviewFormats();
		cParams.getSupportedPreviewFpsRange();

		for (int i = 0; i < picSizes.size(); i++) {
			Camera.Size size = picSizes.get(i);
			Log.i("picture size", size.width + "x" + size.height);
		}
		for (int i = 0; i < preSizes.size(); i++) {
			Camera.Size size = preSizes.get(i);
			Log.e("Preview Size", size.width + "x" + size.height);
		}
		for (int i = 0; i < picFormats.size(); i++) {
			Log.i("pictureFormats", "format(" + i + "):" + Format2String(picFormats.get(i)));
		}
		for (int i = 0; i < preFormats.size(); i++) {
			Log.i("previewformates", "format(" + i + "):" + Format2String(preFormats.get(i)));
		}
	}

	private boolean HasGLES20() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		// reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 is 2.0, and a
		// 3.0 device (0x30000) also passes.
		return info.reqGlEsVersion >= 0x20000;
	}

	private void OpenCamera(int cameraId) {
		GrobalParams globalParams = GrobalParams.GetInstance();
		// Voice calls never open a camera, so mCamera stays null and all frame sending is skipped.
		if (globalParams.callType > 0
				&& 1 == globalParams.callType) {
			return;
		}

		// Any open camera is released first, because a second Camera.open on a camera in use
		// fails.
		ReleaseCamera();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			try {
				// A failed open (RuntimeException) is swallowed and leaves mCamera null. The rest
				// of the method is then skipped, and callers check for null.
				mCamera = Camera.open(cameraId);
			} catch (RuntimeException e) {

			}
		} else {
			mCamera = Camera.open();
		}
		if(mCamera != null) {
			Camera.Parameters cParams = mCamera.getParameters();
			SelectPreviewSize(cParams);
			cParams.setPreviewSize(mPreWidth, mPreHeight);

			// When NV21 is unsupported, the first supported format is used and stored in
			// mPreFormat.
			if (CameraUtil.isSupportPreviewFmt(mCamera, mPreFormat)) {
				cParams.setPreviewFormat(mPreFormat);
			} else {
				List<Integer> fmts = cParams.getSupportedPreviewFormats();
				cParams.setPreviewFormat(mPreFormat = fmts.get(0));
			}

			boolean isFast = isFastMobileNetwork(this) == NETWORK_TYPE_FAST_MOBILE;
			boolean isSupportHardwareEncode = VideoConfig.isSupportHardwareEncode();
			VideoConfig.VideoProperty pro = VideoConfig.getVideoProp(isFast, isSupportHardwareEncode);

			int fpsFactory = pro.frame_per_second;
			int fpsBitStream = pro.kbps;
			int intval = pro.i_frame_interval_second;

			// Without an exact preview size, frame rate and bitrate are recomputed from the size
			// the camera accepted. The key-frame interval keeps the property's value.
			if (!VideoConfig.isSupportPreviwSize()) {
				fpsFactory = VideoConfig.getFrameRateByVideoSize(mPreWidth,
						mPreHeight, isFast, isSupportHardwareEncode);
				fpsBitStream = VideoConfig.getKbpsByVideoSize(mPreWidth, mPreHeight, isFast, isSupportHardwareEncode);
			}
			// Passed to isSupportFpsEx and used unscaled only for the one hardware and product
			// pair below. Every other device gets the target rate multiplied by 1000, as
			// setPreviewFpsRange expects, for example 15 fps becoming 15000.
			int[] range = { 30, 30 };

			if (CameraUtil.isSupportFpsEx(mCamera, fpsFactory, range)) {
				String SOC = Build.HARDWARE;
				String MODEL = android.os.Build.PRODUCT;
				// 如果是142上使用自定义帧率范围
				if ("k3v2oem1".equals(SOC) && "HN3-U01".equals(MODEL)) {
					cParams.setPreviewFpsRange(range[0], range[1]);
				} else {
					cParams.setPreviewFpsRange(fpsFactory * 1000, fpsFactory * 1000);
				}
			} else {
				// When the target rate is unsupported, the last supported range is used.
				// fpsFactory takes that range's upper bound as the camera reports it, and the
				// key-frame interval is derived from that value. An empty list throws
				// UnsupportedOperationException.
				List<int[]> fpsRanges = cParams.getSupportedPreviewFpsRange();
				if (fpsRanges.size() == 0)
					throw new UnsupportedOperationException(String.format(
							"Not support fps: %d", fpsFactory));
				int[] prevRange = fpsRanges.get(fpsRanges.size() - 1);
				cParams.setPreviewFpsRange(prevRange[0], prevRange[1]);

				fpsFactory = prevRange[1];
				intval = VideoConfig.getIFrameIntervalSecond(fpsFactory);
			}

			// A rejected parameter set only logs. The camera keeps its previous settings, which is
			// why they are read back right afterwards.
			try {
				if (cParams.getSupportedFocusModes().contains(
						Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
					cParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				}
				cParams.setAntibanding( "50hz" );
				mCamera.setParameters(cParams);
			}catch (RuntimeException e) {
				e.printStackTrace();
				Log.d("SetCameraParams", "Set camera parameter error : "+ e.toString());
			}

			// Size and buffer length come from the camera's actual parameters, so they stay right
			// even when setParameters was rejected above.
			cParams = mCamera.getParameters();

			mPreWidth = cParams.getPreviewSize().width;
			mPreHeight = cParams.getPreviewSize().height;

			// Bits per pixel divided by 8 gives bytes per pixel. For example, NV21 at 12 bits and
			// 1280x720 gives 1280 * 720 * 1.5 = 1382400 bytes.
			mPreviewBufferSize = (int) (cParams.getPreviewSize().width
					* cParams.getPreviewSize().height
					* (ImageFormat.getBitsPerPixel(cParams.getPreviewFormat()) / 8.0));

			// Three buffers let the camera fill one while the others are still being copied. Fewer
			// free buffers means dropped frames.
			mCamera.addCallbackBuffer(new byte[mPreviewBufferSize]);
			mCamera.addCallbackBuffer(new byte[mPreviewBufferSize]);
			mCamera.addCallbackBuffer(new byte[mPreviewBufferSize]);
			mCamera.setPreviewCallbackWithBuffer(this);

			if (ConferenceSession.m_confMediator != null) {
				// The mediator gets bitrate, frame rate and key-frame interval for its software
				// encoding path.
				ConferenceSession.m_confMediator.SetVideoParam(fpsBitStream, fpsFactory, intval);
			}

			if (isSupportHardwareEncode) {
				// The hardware encoder starts at a fixed 960x544 and 1000 * 1024 bit/s. The send
				// paths re-initialise it when the target size differs.
				mVideoEncoder.Init(Objects.requireNonNull(mVideoEncoder).new VideoParam(fpsFactory, 1000 * 1024, intval,
						960,
						544, cParams.getPreviewFormat()));
				m_avc_encoder_avaiable = mVideoEncoder.Start();
			}

			// SetOrientation2 applies any computed rotation, unlike SetOrientation, which only
			// applies 0 or 180.
			SetOrientation2();
		}
	}

	private boolean SwitchCamera()
	{
		// Returns false for voice calls, or when a camera is open on an API level below
		// Gingerbread. The index only flips when a camera was already open, so the first call
		// opens mCamId unchanged.
		GrobalParams globalParams = GrobalParams.GetInstance();
		if (globalParams.callType > 0
				&& 1 == globalParams.callType) {
			return false;
		}

		 if(mCamera != null) {
		 	 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				 if (mCamId == 0) {
					 mCamId = 1;
				 } else {
					 mCamId = 0;
				 }
				 OpenCamera(mCamId);
		 	 } else {
		 	 	return false;
			 }
		 } else
		 {
		 	OpenCamera(mCamId);
		 }

		 if(mCamera != null)	{
			 try {
				// The preview texture is attached here, with or without hardware encoding.
				// onSurfaceTextureAvailable also attaches it once the texture exists.
				mCamera.setPreviewTexture(mPreview.getSurfaceTexture());
			 } catch (IOException e1) {
			 }

			 // Returns true only when a camera ended up open and its preview was started.
			 mCamera.startPreview();
			 return true;
		 }

		 return false;
	}
	
	private void SetOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCamId, info);

        int dgrees = 0;

		// Display rotation in degrees, combined with the sensor's mounting angle from
		// Camera.CameraInfo.
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		switch (rotation) {
			case Surface.ROTATION_0: dgrees = 0; break;
			case Surface.ROTATION_90: dgrees = 90; break;
			case Surface.ROTATION_180: dgrees = 180; break;
			case Surface.ROTATION_270: dgrees = 270; break;
		}

        int result;
        // Front camera: mounted at 270 with rotation 0 gives (270 + 0) % 360 = 270, then (360 -
        // 270) % 360 = 90. Back camera: mounted at 90 with rotation 90 gives (90 - 90 + 360) % 360
        // = 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + dgrees) % 360;
			result = (360 - result) % 360; // compensate the mirror
		} else { // back-facing
			result = (info.orientation - dgrees + 360) % 360;
		}
        //////////////////////////////////////////////////
        if (result == 0 || result == 180) {
			if (mCamera != null) {
				mCamera.setDisplayOrientation(result); // rotate mCamera preview orientation
			}

			mCamerDegrees = result;

            AdjustPreviewSize();
        }
	}

	/**
	 * Same calculation as SetOrientation, but the result is always applied and stored. A front
	 * camera mounted at 270 in rotation 0 therefore leaves mCamerDegrees at 90, and SendVideo then
	 * rotates frames.
	 */
	private void SetOrientation2() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(mCamId, info);

		int dgrees = 0;

		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		switch (rotation) {
			case Surface.ROTATION_0: dgrees = 0; break;
			case Surface.ROTATION_90: dgrees = 90; break;
			case Surface.ROTATION_180: dgrees = 180; break;
			case Surface.ROTATION_270: dgrees = 270; break;
		}

		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + dgrees) % 360;
			result = (360 - result) % 360; // compensate the mirror
		} else { // back-facing
			result = (info.orientation - dgrees + 360) % 360;
		}
		//////////////////////////////////////////////////

        if (mCamera != null) {
				mCamera.setDisplayOrientation(result);
		}

		mCamerDegrees = result;
	}

	private void ReleaseCamera()
	{
		// Order matters: preview stops, the texture and the frame callback are detached, then the
		// camera is released. The field is nulled so later calls and the send paths see no camera.
		if(mCamera!=null)
		{
			mCamera.stopPreview();
			try {
				mCamera.setPreviewTexture(null);
			} catch (IOException e) {
			}
			mCamera.setPreviewCallbackWithBuffer(null);
			mCamera.release();
			mCamera = null;
		}
	}

	void ShowHideButtonBar() {
		// Any pending delayed run is cancelled first. The method then shows the bar and camera
		// switch button, hides the preview toggle and chat tips, and hides the local preview 250
		// ms later.
		mHideHandler.removeCallbacks(mHideRunnable);

		mButtonBar.setVisibility(View.VISIBLE);
		mSwitchCameraButton.setVisibility(View.VISIBLE);
		mLocalPreviewButton.setVisibility(View.INVISIBLE);

		View vw = findViewById(R.id.portrait_conf_chat_tips);
		vw.setVisibility(View.INVISIBLE);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPreviewLayout.setVisibility(View.INVISIBLE);
			}
		}, 250);
	}

	/**
	 * 获取屏幕分辨率
	 */
	private void AdjustPreviewSize()
	{
		// Read on each call, so after rotation the width and height follow the new display.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels - mStausBarHeight;
	}

	private void delayedHide(int delayMillis) {
		// Cancels any pending run before scheduling, so only the latest delay counts.
		mHideHandler.removeCallbacks(mHideRunnable);
		mHideHandler.postDelayed(mHideRunnable, delayMillis);
	}

	private void UpdateChat(String msg, boolean myself, String name) {
		// The pattern kk gives hours 1 to 24, so midnight prints as 24:00:00.
		SimpleDateFormat formatter = new SimpleDateFormat("kk:mm:ss", Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String strTime = formatter.format(curDate);
	}

	private void StartReqVideoTimer() {
		// Stops any earlier timer and threads first, so calling this twice does not leave two
		// timers.
		StopReqVideoTimer();

		// A daemon Timer, so it does not keep the process alive. Its task posts message 1 to
		// mReqVideoHandler each time it runs.
		mReqVideoTimer = new Timer(true);
		mReqVideoTimerTask = new TimerTask() {
			@Override
			public void run() {
				// 通知界面对视频画面进行解码显示
				Message msg = new Message();
				msg.what = 1;
				mReqVideoHandler.sendMessage(msg);
			}
		};

		mRunnableDraw.Start();
		mVideoSendThread.Start();
	}

	private void StopReqVideoTimer() {
		if(mReqVideoTimer != null)
			mReqVideoTimer.cancel();
		if(mReqVideoTimerTask != null)
			mReqVideoTimerTask.cancel();

		// Both threads are stopped by joining them, so this blocks the caller until their current
		// pass ends.
		mRunnableDraw.Stop();
		mVideoSendThread.Stop();
	}

	private int ColorSpaceCovert(int color_space) {
		// Unknown session colour spaces fall back to I420.
		switch (color_space) {
		case AcuVideoSessionColorSpace_YV12:
			return ImageFormat.YV12;
		case AcuVideoSessionColorSpace_NV12:
			return GLRenderer.NV12;
		case AcuVideoSessionColorSpace_NV21:
			return ImageFormat.NV21;
		case AcuVideoSessionColorSpace_YUY2:
			return ImageFormat.YUY2;
		default:
			return GLRenderer.I420;
		}
	}

	public static String Format2String(int format) {
		switch (format) {
			case ImageFormat.RGB_565:
				return "RGB565";
			case ImageFormat.YUY2:
				return "YUY2";
			case ImageFormat.JPEG:
				return "JPEG";
			case ImageFormat.YV12:
				return "YV12";
			case ImageFormat.NV16:
				return "NV16";
			case ImageFormat.NV21:
				return "NV21";
			default:
				return "Unknown";
		}
	}

	private void SendChat(final String s_chat) {
		// Empty text is ignored. Non-empty text is sent to receiver 0 with its length, from a
		// posted runnable on the calling looper.
		if (s_chat.isEmpty()) {
			return;
		}
		UpdateChat(s_chat, false, null);
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("receiver_id", 0);
				jsonObject.put("text",s_chat);
				jsonObject.put("length", s_chat.length());
				SendCommand(commd_id.cmd_chat_message, JSONValue.toJSONString(jsonObject));
			}
		});
	}

	@Override
	public void ReceiveChat(final String chat, String userName) {
		// Empty messages are dropped. Others go into the chat tips with a kk:mm:ss timestamp, the
		// unread count is set to 1 rather than accumulated, and the tips view is revealed.
		if (chat.isEmpty()) {
			return;
		}

		//record chat
        SimpleDateFormat formatter = new SimpleDateFormat("kk:mm:ss", Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String dateTime = formatter.format( curDate );

		if (mConfChatTips != null) {
			mConfChatTips.AddReceiptMessage(new ChatEntity(chat, dateTime, true, userName));
			int count = 1;
			mConfChatTips.UpdateReceiptMsgCout(count);
		}
        View vw = findViewById(R.id.portrait_conf_chat_tips);
		if(vw.getVisibility() == View.INVISIBLE) {
            vw.setVisibility(View.VISIBLE);
        }

	}

    @Override
    public void SpeakerChanged(int userId, int speakingStatus) {
		// Only losing the speaker role for this user has an effect, which is to update the present
		// button to off.
		boolean myself = userId == GetMyId();
        boolean isSpeaker = speakingStatus == 1 ? true: false;
        if(myself) {
            if (!isSpeaker) {
                UpdatePresentButton(false);
            }
        }
    }

    private void PresenterChanged(int userId, int presenterStatus) {
        // This user becoming presenter disables the present button and losing the role enables it.
        // Another user's change re-enables it only when this user is not presenter.
        boolean myself = userId == GetMyId();
        if(myself) {
        	if(presenterStatus == 1) {
                EnablePresentButton(false);
            } else {
                EnablePresentButton(true);
            }
        } else {
            if (!IsPresenter()) {
                EnablePresentButton(true);
            }

        }
    }

	private void ShowDisconnectDlg() {
		new AlertDialog.Builder(this)
				.setTitle(acu.base.R.string.app_name)
				.setMessage(R.string.main_disconnect_dlg_msg)
				.setPositiveButton(R.string.ok, null).show();
	}

	@Override
	public void ShowKickOutDlg() {
		// The exit has already happened before this dialog opens. OK only releases audio focus and
		// closes the screen.
		new AlertDialog.Builder(this)
				.setTitle(acu.base.R.string.app_name)
				.setMessage(R.string.main_kickout_dlg_msg)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												 int which) {
								AudioHelper.getInstance().abandonAudioFocus();
								finish();
							}

						}).show();
	}

	@Override
	public void ShowVideoCallHangUpDlg() {
    	// Any earlier hang-up dialog is dismissed first, so only one is shown. OK reports code
    	// 1001, exits without terminating the room and closes the screen.
    	if(m_videoCallHangUpDlg != null) {
    		m_videoCallHangUpDlg.dismiss();
		}
		m_videoCallHangUpDlg = new AlertDialog.Builder(this)
				.setTitle(acu.base.R.string.app_name)
				.setMessage(R.string.video_call_hang_up)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												 int which) {
								SendExitMsg(1001);
								ExitConference(false);
								AudioHelper.getInstance().abandonAudioFocus();
								finish();
							}

						}).show();
	}

	private void ConfirmExitAVSession() {
		AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this);
		confirmDialog.setTitle(acu.base.R.string.app_name)
				.setMessage(R.string.video_call_exit_confirmation);
		// OK reports a self hang-up and exits with terminate, so the whole call ends. It then
		// disables and unregisters the proximity listener before closing. Cancel only dismisses.
		confirmDialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
										 int which) {
						dialog.dismiss();
						SendExitMsg(VoipConstant.CONF_EXTI_CODE_MYSELF_HANG_UP);
						ExitConference(true);
						if (mSensorListener != null) {
							mSensorListener.Disable();
						}
						mSensorMgr.unregisterListener(mSensorListener);
						AudioHelper.getInstance().abandonAudioFocus();
						finish();
					}
				});
		confirmDialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
										 int which) {
						dialog.dismiss();
					}
				});

		confirmDialog.create().show();
	}

	@Override
    public void ShowInviteSpeakerDlg() {
		// With auto-accept on, agreement is sent at once. Otherwise only the accept button sends
		// it, and refusing just dismisses without a reply.
		if(!ConferenceSession.m_confMediator.IsAutoAcceptInviting()) {
			DialogInterface.OnClickListener OnInviteSpeaker = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							SendCommand(commd_id.cmd_agree_speaker, "");
							break;
					}

					dialog.dismiss();
				}

			};
			new AlertDialog.Builder(this)
					.setTitle(acu.base.R.string.app_name)
					.setMessage(R.string.main_invite_speaker_dlg_msg)
					.setPositiveButton(R.string.accept,
							OnInviteSpeaker)
					.setNegativeButton(R.string.refuse, OnInviteSpeaker).show();
		} else {
            SendCommand(commd_id.cmd_agree_speaker, "");
		}
    }

	@Override
    public void ShowInvitePresenterDlg() {
		// Same flow as ShowInviteSpeakerDlg, for the presenter role.
		if(!ConferenceSession.m_confMediator.IsAutoAcceptInviting()) {
			DialogInterface.OnClickListener OnInviteSpeaker = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							SendCommand(commd_id.cmd_agree_presenter, "");
							break;
					}

					dialog.dismiss();
				}
			};
			new AlertDialog.Builder( this)
					.setTitle(acu.base.R.string.app_name)
					.setMessage(R.string.main_invite_presenter_dlg_msg)
					.setPositiveButton(R.string.accept, OnInviteSpeaker)
					.setNegativeButton(R.string.refuse, OnInviteSpeaker).show();
		} else {
            SendCommand(commd_id.cmd_agree_presenter, "");
		}
	}

	@Override
	public void ShowExitDlg2(int exitReason) {
		// The message is the same for every exitReason. The button only releases audio focus and
		// closes, because the caller has already exited.
		DialogInterface.OnClickListener onExitListsner = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				AudioHelper.getInstance().abandonAudioFocus();
				finish();
			}
		};

		// 取消提示对话框
		new AlertDialog.Builder(this)
				.setTitle(acu.base.R.string.app_name)
				.setMessage(R.string.main_exit_conference_reason0)
				.setNeutralButton(R.string.ok,
						onExitListsner).show();
	}

	private void ShowExitDlg() {

		// Confirmation for a plain leave. OK reports a self hang-up, exits without terminating the
		// room and closes, and Cancel keeps the call.
		DialogInterface.OnClickListener onExitListsner = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						SendExitMsg(VoipConstant.CONF_EXTI_CODE_MYSELF_HANG_UP);
						ExitConference(false);
						AudioHelper.getInstance().abandonAudioFocus();
						finish();
						break;

					case DialogInterface.BUTTON_NEGATIVE:
						break;
				}

			}

		};

		// 取消提示对话框
		new AlertDialog.Builder(this)
				.setTitle(acu.base.R.string.app_name)
				.setMessage(R.string.main_exit_dlg_msg)
				.setNegativeButton(R.string.cancel,
						onExitListsner)
				.setPositiveButton(R.string.ok,
						onExitListsner).show();
	}


	private void ShowTransHostExitDlg() {

		// Yes makes the first participant in mParticipantList moderator and then leaves. No
		// terminates the conference for everyone and then leaves. Cancel keeps the call. Exit
		// shows this only when there are at least two participants and this user is moderator.
		DialogInterface.OnClickListener onExitListsner = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						ParticipantEntity participant = mParticipantList.get(0);
						JSONObject transObj = new JSONObject();
						transObj.put("user_id", participant.id);
						SendCommand(commd_id.cmd_set_moderator, JSONValue.toJSONString(transObj));

						SendExitMsg(VoipConstant.CONF_EXTI_CODE_MYSELF_HANG_UP);
						ExitConference(false);
						AudioHelper.getInstance().abandonAudioFocus();
						finish();
						break;
					case DialogInterface.BUTTON_NEUTRAL:
						SendCommand(commd_id.cmd_terminate_conference, "");
						SendExitMsg(VoipConstant.CONF_EXTI_CODE_MYSELF_HANG_UP);
						ExitConference(false);
						AudioHelper.getInstance().abandonAudioFocus();
						finish();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						break;

				}
			}

			};

		// 取消提示对话框
		new AlertDialog.Builder(this)
				.setTitle(acu.base.R.string.app_name)
				.setMessage(R.string.main_transfer_host_dlg_msg)
				.setNegativeButton(R.string.cancel,
						onExitListsner)
				.setNeutralButton(R.string.no,
						onExitListsner)
				.setPositiveButton(R.string.yes,
						onExitListsner).show();
	}

	@Override
    public void Exit(boolean force) {
		// The enter flag is cleared even when the user then cancels a dialog.
		GrobalParams globalParams = GrobalParams.GetInstance();
		globalParams.mEnterConference = false;
		// A video call in audio/video call mode always ends with terminate, whatever force says.
		// Otherwise force leaves at once, and without force the user is asked first.
		if (IsAVCallMode() && globalParams.videoCall != 0) {
			ExitConference(true);
			AudioHelper.getInstance().abandonAudioFocus();
			finish();
		}
		else {
			if (force) {
				ExitConference(false);
				AudioHelper.getInstance().abandonAudioFocus();
				finish();
			} else {
				if (mParticipantList.size() > 1 && IsModerator()) {
					ShowTransHostExitDlg();
				} else {
					ShowExitDlg();
				}
			}
		}
    }

	@Override
    public void SetAudioState(boolean mute) {
		// true means muted and shows the audio state icon. false hides it.
		if(mute) {
			mAudioState.setVisibility(View.VISIBLE);
		} else {
			mAudioState.setVisibility(View.INVISIBLE);
		}

    }

	@Override
    public void SetVideoState(boolean mute) {
		// Hides the video state icon for either value.
		mVideoState.setVisibility(View.INVISIBLE);
		return;
    }

	@Override
    public void SetNetState(int stateId) {
        // 1 shows yellow and 2 green. Every other value, including 0 and negatives, shows red.
        switch(stateId) {
            case 1:
                mNetState.setImageResource(R.drawable.conf_net_yellow);
                break;
            case 2:
                mNetState.setImageResource(R.drawable.conf_net_green);
                break;
            default:
                mNetState.setImageResource(R.drawable.conf_net_red);
                break;
        }

    }

	@Override
    public void ExitConference(boolean videoCall) {
		// Does nothing without a mediator. The draw and send threads are stopped and joined first,
		// so nothing reads from the encoder or mediator while they shut down.
		if(ConferenceSession.m_confMediator != null) {
			StopReqVideoTimer();

			if(mVideoEncoder != null) {
				mVideoEncoder.Stop();
			}
            ConferenceSession.m_confMediator.Stop();
			DisableReconnection(false);
			if(IsAVCallMode()) {
				// A video call in audio/video call mode sends terminate, waits 100 ms on the
				// calling thread, then exits. In that mode the mediator's exit always gets false,
				// and outside it the flag is passed through.
				if(videoCall) {
					SendCommand(commd_id.cmd_terminate_conference, "");
					try {
						Thread.sleep(100);
					} catch (Exception e) {
						e.toString();
					}
					ConferenceSession.m_confMediator.ExitConference(false);
				}
				else {
					ConferenceSession.m_confMediator.ExitConference(false);
				}
			} else {
				ConferenceSession.m_confMediator.ExitConference(videoCall);
			}
        }
	}
	
	@Override
	public void SendVideo(byte[] yuv, int size, int width, int height, int format) {
		// Frames are dropped without a mediator. With a non-zero camera rotation the rotating path
		// is used.
		if (yuv == null) {
			return;
		}

		if (null == ConferenceSession.m_confMediator) {
			return;
		}

		if(mCamerDegrees > 0) {
			SendVideoAfterRotaion(yuv, size, width, height, format, mCamerDegrees);
		} else {
			NormalSendVideo(yuv, size, width, height, format);
		}
	}


	private void NormalSendVideo(byte[] yuv, int size, int width, int height, int format) {
		VideoConfig.VideoProperty videoPro;
		// The target size follows the room's view and quality when dynamic sizing is supported, or
		// a 16:9 form of the network-based property otherwise.
		if(VideoConfig.IsSupportDynamicVideoSize()) {
			videoPro = VideoConfig.getVideoProp(mRoomStateListener.getCurView(),
					mRoomStateListener.getCurVideoQuality());
		} else {
			videoPro = VideoConfig.To16_9_AspectRatio(GetVideoProp());
		}

		int videoWidth = videoPro.width;
		int videoHeight = videoPro.height;

		if(!m_avc_encoder_avaiable) {
			ConferenceSession.m_confMediator.SendVideoWithResize(yuv, size, width, height, format, videoWidth, videoHeight);
		} else {
			// The hardware path needs at least 960 * 240 = 230400 pixels. For example, 640x360 is
			// exactly 230400 and qualifies, while 480x270 (129600) goes through software and
			// pauses encoder sending.
			if(videoWidth * videoHeight >= 960 * 240) {
				byte[] encodeBuffer = ConferenceSession.m_confMediator.ResizeVideo(yuv, size, width, height, format, videoWidth, videoHeight);
				if (!mVideoEncoder.isEnableSending()) {
					mVideoEncoder.EnableSendVideo(true);
				}

				ConfVideoEncoder.VideoParam currentParam = mVideoEncoder.getVideoParam();
				// The encoder is rebuilt whenever the target size changes, with the property's
				// kbps multiplied by 1000 and the current camera preview format.
				if(currentParam.m_width != videoWidth
						|| currentParam.m_height != videoHeight) {

					mVideoEncoder.Stop();
					mVideoEncoder.Init(Objects.requireNonNull(mVideoEncoder).new VideoParam(videoPro.frame_per_second,
							videoPro.kbps * 1000,
							videoPro.i_frame_interval_second,
							videoWidth,
							videoHeight,
							mCamera.getParameters().getPreviewFormat()));
					m_avc_encoder_avaiable = mVideoEncoder.Start();
				}

				mVideoEncoder.offerEncoderEx(encodeBuffer);
			} else {
				if (mVideoEncoder.isEnableSending()) {
					mVideoEncoder.EnableSendVideo(false);
				}
				ConferenceSession.m_confMediator.SendVideoWithResize(yuv, size, width, height, format, videoWidth, videoHeight);
			}
		}
	}

	private void SendVideoAfterRotaion(byte[] yuv, int size, int width, int height, int format, int rotaion) {
		// 640x480 is the hardware-path target before rotation.
		int videoWidth = 640;
		int videoHeight = 480;

		// 0号摄像头在90/270度时需额外旋转180度
		int finalDegree = rotaion;
        // Camera index 0 at 90 or 270 degrees is turned a further 180, so 90 becomes 270 and 270
        // becomes 90.
        if(mCamId == 0) {
            if(rotaion == 90 || rotaion == 270) {
				finalDegree = (rotaion + 180 ) % 360;
			}

        }

		if(!m_avc_encoder_avaiable) {
			// Without a hardware encoder, frames above 640 * 480 = 307200 pixels are resized to
			// 640x360 while rotating. Smaller frames are rotated in place and sent at the rotated
			// dimensions, and a failed rotation sends nothing.
			if(width * height > 640 * 480) {
				ConferenceSession.m_confMediator.SendVideoWithResizeEx(yuv, size, width, height, format, 640, 360, finalDegree);
			} else {
				if(ConferenceSession.m_confMediator.RotateVideoFrame(yuv, size, width, height, format, finalDegree)) {
					ConferenceMediator.PreviewVideoFrame output = ConferenceSession.m_confMediator.getPreviewVideoFramAfterRotation();
					ConferenceSession.m_confMediator.SendVideo(output.getData(), output.getDataLen(), output.getWidth(), output.getHeight(), format);
				}
			}
		} else {
			if(width * height > 640 * 480) {
				byte[] encodeBuffer = ConferenceSession.m_confMediator.ResizeVideoEx(yuv, size, width, height, format, videoWidth, videoHeight, finalDegree);
				if (!mVideoEncoder.isEnableSending()) {
					mVideoEncoder.EnableSendVideo(true);
				}

				ConfVideoEncoder.VideoParam currentParam = mVideoEncoder.getVideoParam();
				// At 90 or 270 the encoder must expect the swapped size, 480x640. Any size
				// mismatch, or a preview format other than 4, rebuilds it.
				if (currentParam.m_width != (90 == finalDegree || 270 == finalDegree ? videoHeight : videoWidth)
						|| currentParam.m_height != (90 == finalDegree || 270 == finalDegree ? videoWidth : videoHeight)
						|| currentParam.m_previewFmt != 4) {

					VideoConfig.VideoProperty videoProperty;
					if(VideoConfig.IsSupportDynamicVideoSize()) {
                        videoProperty = VideoConfig.getVideoProp(mRoomStateListener.getCurView(),
                                mRoomStateListener.getCurVideoQuality());
                    } else {
						videoProperty = VideoConfig.To16_9_AspectRatio(GetVideoProp());
					}

					mVideoEncoder.Stop();
					mVideoEncoder.Init(Objects.requireNonNull(mVideoEncoder).new VideoParam(videoProperty.frame_per_second,
							videoProperty.kbps * 1000,
							videoProperty.i_frame_interval_second,
							90 == finalDegree || 270 == finalDegree ? videoHeight : videoWidth,
							90 == finalDegree || 270 == finalDegree ? videoWidth : videoHeight,
							4));
					m_avc_encoder_avaiable = mVideoEncoder.Start();
				}

				mVideoEncoder.offerEncoderEx(encodeBuffer);
			} else {
				// Frames at or below 640x480 bypass the encoder: its sending is paused and the
				// rotated frame goes straight to the mediator.
				if (mVideoEncoder.isEnableSending()) {
					mVideoEncoder.EnableSendVideo(false);
				}

				if(ConferenceSession.m_confMediator.RotateVideoFrame(yuv, size, width, height, format, finalDegree)) {
					ConferenceMediator.PreviewVideoFrame output = ConferenceSession.m_confMediator.getPreviewVideoFramAfterRotation();
					ConferenceSession.m_confMediator.SendVideo(output.getData(), output.getDataLen(), output.getWidth(), output.getHeight(), format);
				}
			}
		}
	}



    /**
     * Returns 0 without a mediator, so the render loops draw nothing.
     */
    public int GetVideoCount() {
		if(ConferenceSession.m_confMediator != null) {
			return ConferenceSession.m_confMediator.GetVideoCount();
		}

		return 0;
	}

	public int getVChatVideoCount() {
		if(ConferenceSession.m_confMediator != null) {
			return ConferenceSession.m_confMediator.getVChatCount();
		}

		return 0;
	}

	public void resetVChatVideoCount() {
		if(ConferenceSession.m_confMediator != null) {
			 ConferenceSession.m_confMediator.resetVChatVideoCount();
		}

	}

	/**
	 * Returns null without a mediator. Callers skip null entries.
	 */
	public VideoData GetVideoData(int index) {
		if(ConferenceSession.m_confMediator != null)
		{
			return ConferenceSession.m_confMediator.GetVideoData(index);
		}

		return null;
	}

    /**
     * Returns false without a mediator, and otherwise whatever the mediator reports.
     */
    public boolean SendCommand(int cmd, String s_param) {
		if(ConferenceSession.m_confMediator != null)
		{
			return ConferenceSession.m_confMediator.SendCommand(cmd, s_param);
		}

		return false;
	}

	/**
	 * Returns 0 without a mediator, so comparisons against user ids then match only id 0.
	 */
	public int GetMyId() {
		if(ConferenceSession.m_confMediator != null) {
			return ConferenceSession.m_confMediator.GetMyId();
		}
		return 0;
	}

	@Override
    public String GetUserNameById(int id) {
		if(ConferenceSession.m_confMediator != null) {
			return ConferenceSession.m_confMediator.GetUserNameById(id);
		}
		return null;
	}

    public boolean IsModerator() {
		if(ConferenceSession.m_confMediator != null) {
			return ConferenceSession.m_confMediator.IsModerator();
		}
		return false;
	}

	public boolean IsPresenter() {
		if(ConferenceSession.m_confMediator != null) {
			return ConferenceSession.m_confMediator.IsPresenter();
		}

		return false;
	}

	public int getHandUpNumber() {
		return ConferenceSession.m_confMediator.getConfDataHolder().getHandUpNumber();
	}

	public void TransModerator(final int ID) {
		// The command is posted to the calling looper rather than sent inline.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("user_id",ID);
				SendCommand(commd_id.cmd_set_moderator, JSONValue.toJSONString(jsonObject));
			}
		});

	}

	private void SetContextMenu(final ParticipantEntity entity) {
		// Builds a context-menu listener for one participant. The mediator's JSON array gives item
		// ids under menu_comm_id and label codes under menu_res_id.
		new View.OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
											ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderTitle("");


				String jsonOption = ConferenceSession.m_confMediator.GetMenuOption(entity.id);

				if(!jsonOption.isEmpty()) {
					JSONParser jsonParser = new JSONParser();
					try {
						Object jsonObject = jsonParser.parse(jsonOption);

						// A payload that parses to JSON null leaves the menu empty apart from its
						// header.
						if(jsonObject == null) {
							return;
						}

						JSONArray jsonArray = (JSONArray)jsonObject;

						for(Object obj : jsonArray) {
							JSONObject jsonTemp = (JSONObject)obj;
							int menuItemId = Integer.parseInt(jsonTemp.get("menu_comm_id").toString());
							int nameId = Integer.parseInt(jsonTemp.get("menu_res_id").toString());

							String menuTitle = getMenuLabelById(nameId);
							// Label codes outside 0 to 15 map to an empty string, and those items
							// are left out.
							if(!menuTitle.isEmpty()) {
								menu.add(0, menuItemId, 0, menuTitle);
							}
						}

					} catch (ParseException e) {
						e.printStackTrace();
					}
				}

			}

			private String getMenuLabelById(int id) {
				String strMenuLabel = "";


				switch (id) {
					case 0:
						strMenuLabel = getString(R.string.menu_item_invite_to_speak);
						break;
					case 1:
						strMenuLabel = getString(R.string.menu_item_set_as_secretary);
						break;
					case 2:
						strMenuLabel = getString(R.string.menu_item_set_as_host);
						break;
					case 3:
						strMenuLabel = getString(R.string.menu_item_set_as_boss);
						break;
					case 4:
						strMenuLabel = getString(R.string.menu_item_set_co_host);
						break;
					case 5:
						strMenuLabel = getString(R.string.menu_item_take_presenter_control);
						break;
					case 6:
						strMenuLabel = getString(R.string.menu_item_set_as_presenter);
						break;
					case 7:
						strMenuLabel = getString(R.string.menu_item_invite_to_presenter);
						break;
					case 8:
						strMenuLabel = getString(R.string.menu_item_set_as_participant);
						break;
					case 9:
						strMenuLabel = getString(R.string.menu_item_grant_speaking);
						break;
					case 10:
						strMenuLabel = getString(R.string.menu_item_revoke_speaker);
						break;
					case 11:
						strMenuLabel = getString(R.string.menu_item_kick_out);
						break;
					case 12:
						strMenuLabel = getString(R.string.menu_item_lock);
						break;
					case 13:
						strMenuLabel = getString(R.string.menu_item_unlock);
						break;
					case 14:
						strMenuLabel = getString(R.string.menu_item_request_screen_share);
						break;
					case 15:
						strMenuLabel = getString(R.string.menu_item_request_close_share);
						break;
				}

				return strMenuLabel;
			}

		};

	}

	public void RegisterBroadcastReceiver() {
		// Uses LocalBroadcastManager, so only broadcasts inside this app arrive. The receiver is
		// created once and reused on later registrations.
		IntentFilter intentFilter = new IntentFilter(VoipConstant.VOIPRECEIVER_ACTION);
		if (mBroadcastReceiver == null) {
			mBroadcastReceiver = new VChatBroadcastReceiver(this);
		}

		LocalBroadcastManager.getInstance(this).
				registerReceiver(mBroadcastReceiver, intentFilter);
	}

	public void onBroadcastFromInCallMode(boolean isPause) {
	}

	public void UnregisterBroadcastReceiver() {
		// Pairs with RegisterBroadcastReceiver. The receiver object is kept, so a later register
		// reuses it.
		if (mBroadcastReceiver != null) {
			LocalBroadcastManager.getInstance(this)
					.unregisterReceiver(mBroadcastReceiver);
		}

	}

	public boolean IsHDMode() {
		return this.mIsHD;
	}

	public void SetHDMode(boolean IsHD) {
		mIsHD = IsHD;
	}

	/**
	 * Reports mKeepLife, the same flag KeepActivity sets and onPause checks.
	 */
	public boolean IsKeepLockScreen() {
        return mKeepLife;
    }

	public void KeepActivity(boolean keepLife) {
        this.mKeepLife = keepLife;
	}

	private void UpdateConfModeOption(int confMode) {
	}

	private void UpdatePresentButton(boolean isPresentMode) {
	}

	private void moveMainView(int offset) {
	}

	private void moveMainView(int offsetX, int offsetY) {
	}

	private void updateVideoQualitySpinner(int origWidth, int origHeight) {
	}

	public void EnablePresentButton(boolean enable) {
	}

	public void SpeakButtonClicked() {
	}

	/**
	 * Each frame is copied into mYUVBufer and offered to the one-slot queue. Once the queue
	 * accepts it, the array belongs to VideoSendThread and the next frame gets a new one.
	 * Handing _data back with addCallbackBuffer at the end is required: with
	 * setPreviewCallbackWithBuffer the camera drops frames once it has no free buffer.
	 */
	@Override
	public void onPreviewFrame(byte[] _data, Camera camera) {
		if (_data != null && _data.length > 0) {
            mFrameData = _data;

			// The send thread is given the frame size before the first hand-off, and again on
			// every frame.
			if(!mVideoSendThread.isVideoSizeValid()) {
				mVideoSendThread.SetVideoInfo(mPreWidth, mPreHeight, mPreviewBufferSize);
			}
			// A new array is needed after a successful hand-off (the queued one belongs to the
			// send thread) or when the buffer size changed after the camera was reopened.
			if(mYUVBufer == null || mYUVBufer.length != mPreviewBufferSize)
			{
				mYUVBufer = new byte[mPreviewBufferSize];
				System.arraycopy(_data, 0, mYUVBufer, 0, mPreviewBufferSize);
			}
			else {
				System.arraycopy(_data, 0, mYUVBufer, 0, mPreviewBufferSize);
			}

			mVideoSendThread.SetVideoInfo(mPreWidth, mPreHeight, mPreviewBufferSize);

			// A full queue refuses the frame and mYUVBufer keeps it. Only an accepted frame clears
			// the reference.
			if(mYUVQueue.offer(mYUVBufer)) {
				mYUVBufer = null;
			}

			// Zero marks the first frame. After that the stamp moves to the current uptime each
			// time.
			if(mPreviewFrameTimeStamp == 0) {
				mPreviewFrameTimeStamp = SystemClock.uptimeMillis();
			} else {
				long mPreviewFrameTimeStamp2 = SystemClock.uptimeMillis();
				int duration = (int) (mPreviewFrameTimeStamp2 - mPreviewFrameTimeStamp);
				mPreviewFrameTimeStamp = SystemClock.uptimeMillis();
			}

			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(mCamId, info);

			int dgrees = 0;
			int rotation = getWindowManager().getDefaultDisplay().getRotation();
			switch (rotation) {
				case Surface.ROTATION_0: dgrees = 0; break;
				case Surface.ROTATION_90: dgrees = 90; break;
				case Surface.ROTATION_180: dgrees = 180; break;
				case Surface.ROTATION_270: dgrees = 270; break;
			}

			int result;
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				result = (info.orientation + dgrees) % 360;
				result = (360 - result) % 360; // compensate the mirror
			} else { // back-facing
				result = (info.orientation - dgrees + 360) % 360;
			}

			camera.addCallbackBuffer(mFrameData);
		}
	}

	@Override
	public void SwitchViews(BaseView.VIEWS nView) {
        // Only a real change is applied. The renderer switch is queued on the GL thread, where
        // renderer calls must run, and it reads mCurView when it executes.
        synchronized (mCurView)
        {
        	if(mCurView != nView) {
				mCurView = nView;

                if(mRenderer != null) {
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
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
										  int height) {
		// The camera is opened again now that a texture exists. OpenCamera first releases any
		// camera SwitchCamera opened.
		OpenCamera(mCamId);
		try {
			// Without a camera, both video inputs are reported absent and SetOrientation is
			// skipped.
			if (mCamera == null) {

				Context context = getApplicationContext();
				PackageManager pm = context.getPackageManager();
				boolean hasMic = pm
						.hasSystemFeature(PackageManager.FEATURE_MICROPHONE);

				JSONObject jsonObject = new JSONObject();
				jsonObject.put("has_audio",hasMic ? 1 : 0);
				jsonObject.put("has_video_1", 0);
				jsonObject.put("has_video_2", 0);
				SendCommand(commd_id.cmd_update_device_info, JSONValue.toJSONString(jsonObject));

				return;
			}

			mCamera.setPreviewTexture(surface);
			mCamera.startPreview();
		} catch (IOException ioe) {
		}

		SetOrientation();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {
		// Ignored, Camera does all the work for us
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Threads stop before the camera is released, so no frame work runs on a closed camera.
		// Returning true lets TextureView release the SurfaceTexture itself.
		StopReqVideoTimer();
		ReleaseCamera();
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		// Invoked every time there's a new Camera preview frame
	}

	@Override
	public BaseView.VIEWS getCurView() {
		// Read under the same lock SwitchViews and the draw loop use.
		synchronized (mCurView) {
			return mCurView;
		}
	}

	@Override
	public void SendExitMsg(int code) {
		GrobalParams data = GrobalParams.GetInstance();
		// Exit code and session config go to the global handler as message 200.
		// the client started from its own launcher entry has no chat app to tell
		if (data.msgHanler == null) return;
		// The bundle carries the exit code under conf_key_exit_code and the session config under
		// KEY_SESSION_CFG.
		Message msg = data.msgHanler.obtainMessage();
		msg.what = VoipConstant.MSG_CONFERENCE_EXIT;
		Bundle bundle = new Bundle();
		bundle.putInt("conf_key_exit_code", code);
		bundle.putSerializable(VoipConstant.KEY_SESSION_CFG, data.cfgObj);
		msg.setData(bundle);
		data.msgHanler.sendMessage(msg);
	}

	public void SendEnterConferenceMsg() {
		GrobalParams data = GrobalParams.GetInstance();
		// The enter flag is set even when no handler is registered to be told.
		data.mEnterConference = true;
		// the client started from its own launcher entry has no chat app to tell
		if (data.msgHanler == null) return;
		final Message msg = data.msgHanler.obtainMessage();
		msg.what = VoipConstant.MSG_ENTER_CONFERENCE;
		final Bundle bundle = new Bundle();
		bundle.putSerializable(VoipConstant.KEY_SESSION_CFG, data.cfgObj);
		msg.setData(bundle);
		data.msgHanler.sendMessage(msg);
	}

	public void SendQuitVideoCallModeCmd() {
		// Needs at least two participants. The message goes to exactly one receiver, the first
		// participant whose id differs from this user's, and carries no data.
		if(mParticipantList.size() <= 1) {
			return;
		}

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("action", 0);
		jsonObject.put("type", CustomMsgID.CUSTOM_QUIT_CALL_MODE);
		jsonObject.put("send_back", false);
		jsonObject.put("to_new_user", true);
		jsonObject.put("sender_id", ConferenceSession.m_confMediator.GetMyId());
		jsonObject.put("set_user_id",0);
		jsonObject.put("custom_status", 0);
		jsonObject.put("set_bit_flag", 0);
		jsonObject.put("receive_count", 1);        // 接收者数量

		// 接收者ID
		JSONArray jsonArray = new JSONArray();
		for (ParticipantEntity temp : mParticipantList) {
			if(temp.id != ConferenceSession.m_confMediator.GetMyId()) {
				jsonArray.add(temp.id);
				break;
			}
		}

		jsonObject.put("receive_id", jsonArray);

		jsonObject.put("data_len", 0);
		jsonObject.put("data", 0);

		SendCommand(commd_id.cmd_send_custom_message, JSONValue.toJSONString(jsonObject));
	}

	/*
	 * @ 修改会议中是否所有用户视频都打开，或者全部关闭
	 */
	public void EnableConferenceAllVideo(boolean en_video) {
		// Asks the room to turn all users' video on or off, per en_video.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("enable", en_video);
		SendCommand(commd_id.cmd_enable_room_video, JSONValue.toJSONString(jsonObject));
	}

	/*
	 * @ 修改视频流分辨率
	 */
	public void ChangeVideoStreamQuality(int video_stream_number) {
		// Sent once from onCreate with SD, and again whenever other code changes the stream
		// number.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("stream_number", video_stream_number);
		SendCommand(commd_id.cmd_switch_video_stream_number, JSONValue.toJSONString(jsonObject));
	}

	@Override
	public boolean IsAVCallMode() {
		return mSpecialMode;
	}

	@Override
	public void SetSpecialMode(boolean specialMode) {
		// The button bar is looked up here. ShowHideButtonBar depends on mButtonBar, so this must
		// run first, which onCreate does. A later call, such as on CUSTOM_QUIT_CALL_MODE,
		// reinstalls OnButtonBarButtonClick on the exit button, replacing the hang-up listener set
		// in onCreate.
		mButtonBar = findViewById(R.id.portrait_state_bar);
		View btn = findViewById(R.id.exit_conf_btn);
		btn.setOnClickListener(OnButtonBarButtonClick);

        GrobalParams globalParams = GrobalParams.GetInstance();
        if(globalParams.callType >= 0) {
			int callType = globalParams.callType;
		}

		mSpecialMode = specialMode;
		// Only leaving call mode changes views: the avatar is removed and the GL view shown.
		// Entering it changes only the flag.
		if( !mSpecialMode ) {
			mUserIconView.setVisibility(View.GONE);
			mGLView.setVisibility(View.VISIBLE);
		}
	}

    //获取网络状态
 	public static int isFastMobileNetwork(Context context) {
 		// Wi-Fi and Ethernet count as fast. Mobile counts as fast only on LTE and slow on any
 		// other mobile type. No connection, or any other network type, gives NETWORK_TYPE_NONE.
 		ConnectivityManager cm = (ConnectivityManager) context
 				.getSystemService(Context.CONNECTIVITY_SERVICE);
 		NetworkInfo info = cm.getActiveNetworkInfo();
 		if (info == null || !info.isConnected())
 			return NETWORK_TYPE_NONE;
 		String name = info.getTypeName();
 		if (name.equalsIgnoreCase("WIFI")
 				|| name.equalsIgnoreCase("ETHERNET"))
 			return NETWORK_TYPE_FAST_MOBILE;
 		if (!name.equalsIgnoreCase("MOBILE"))
 			return NETWORK_TYPE_NONE;
 		TelephonyManager tm = (TelephonyManager) context
 				.getSystemService(Context.TELEPHONY_SERVICE);
 		if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) { // 13
 			return NETWORK_TYPE_FAST_MOBILE;
 		} else {
 			return NETWORK_TYPE_SLOW_MOBILE;
 		}
 	}

	/**
	 * Created in StartReqVideoTimer and cancelled in StopReqVideoTimer.
	 */
	private Timer mReqVideoTimer;
	private TimerTask mReqVideoTimerTask;

	/**
	 * Draw loop on its own thread. Each pass queues a renderer update on the GL thread, waits for
	 * it, adjusts the layout to the user count and requests a render.
	 */
	class RunnableDraw implements Runnable {
			private boolean mRunning = false;
			private Thread mThread = null;

			public void Start() {
				// A thread is created only while mThread is null. The field is never cleared, so
				// after Stop a later Start creates no new thread.
				if(mThread == null) {
					mThread = new Thread(this);
					mThread.start();
				}
			}

			public void Stop() {
				// Clearing the flag ends the loop after its current pass, and join waits for that.
				// The caller blocks until the thread has finished.
				mRunning = false;
				try {
					if(mThread != null) {
						mThread.join();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void run() {
				// The flag is set when run begins. The loop then starts after a 1.5 s delay.
				mRunning = true;
				Random rand = new Random();
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}


				while (mRunning) {
					final CountDownLatch countDownLatch = new CountDownLatch(1);
					final int vChatCount;
					// Locked on mCurView, the same object SwitchViews and getCurView lock, while
					// counts are reset and the GL update is queued.
					synchronized (mCurView) {
						resetVChatVideoCount();
						GetVideoCount();

						// 用户人数大于9，取前9位;用户人数小于9取用户人数
						vChatCount = ConferenceSession.m_confMediator.GetUserCount() > 9 ? 9 : ConferenceSession.m_confMediator.GetUserCount();

						mGLView.queueEvent(new Runnable() {
							@Override
							public void run() {
								for (int i = 0; i < vChatCount; i++) {
									VideoData video = GetVideoData(i);
									if (video != null) {
										mRenderer.UpdateOneFrame(
												0 + i,
												video.GetWidth(),
												video.GetHeight(),
												ColorSpaceCovert(video.GetColorSpace()),
												video.GetVideoData(),
												video.GetName(),
												video.IsActiveSpeaker());
									}

								}

								// Released once the GL thread has pushed every frame, so the loop
								// never queues a second update before the first is applied.
								countDownLatch.countDown();
							}
						});
					}

                    try {
						// The layout is switched whenever the capped user count differs from the
						// current view's capacity, and render is requested once per pass.
						countDownLatch.await();
						int iCurViewCount = ConferenceSession.m_confMediator.GetUserCount() > 9 ? 9 : ConferenceSession.m_confMediator.GetUserCount();
						if (iCurViewCount != BaseView.getViewCapacity(mCurView)) {
							SwitchViews(BaseView.getViewByVideoCount(iCurViewCount));
						}

                        GLRenderer _renderer = mRenderer;
						mGLView.requestRender();

					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
	}

	/**
	 * Created in onCreate. onResume registers it and onPause and onDestroy unregister it. Its
	 * second argument is true for voice calls (callType 1).
	 */
	private VoiceCallSensorEventListenerImp mSensorListener;
	private SensorManager mSensorMgr;
	private Sensor mSensor;
	/**
	 * Toggling it reopens the other camera through SwitchCamera. It is hidden while local video is
	 * off.
	 */
	private CheckableImageButton mSwitchCameraButton;
	
}
