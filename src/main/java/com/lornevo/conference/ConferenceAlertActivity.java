/*
 * Shows a full-screen incoming-conference alert that rings or vibrates, follows headset changes to
 * route audio, and waits for the user to answer or refuse, or for a timeout or a remote close.
 * show() packs the session id, timeout, teid and user into the intent, and onCreate reads them
 * before building the view, ringing, registering receivers and starting the timer. Answering posts
 * an enter request and opens ConferenceActivity with a host and room name taken from the returned
 * class URL. Refusing sends an answered PUT and closes at once. onDestroy disposes the timer and
 * pending requests, stops sound and vibration and unregisters both receivers.
 */
package com.lornevo.conference;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.activities.manager.dummy.util.RxBus;
import com.lornevo.conference.evnet.CancelOrRejectEvent;
import com.lornevo.data.SimpleUser;
import com.lornevo.http.EnterResponse;
import com.lornevo.http.NetClient;
import com.lornevo.http.RxHelper;
import com.lornevo.http.webrtc_conference.WebRTCConferenceService;
import com.lornevo.http.webrtc_conference.request.EnterRequest;
import com.lornevo.messagecenter.event.conference.StartConferenceEvent;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.AudioHelper;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;
import com.lornevo.util.VoipUtil;
import com.lornevo.webrtc_conference.data.TCRuntime;
import com.calviren.data.ConferenceCaller;
import com.calviren.views.ConferenceActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class ConferenceAlertActivity extends BaseNewActivity implements View.OnClickListener {
	private static final String TAG = ConferenceAlertActivity.class.getName();

	private AudioManager audioManager;
	/**
	 * Timeout subscription. Reject, answer and onDestroy each dispose it, so a late tick cannot
	 * send a second answer after the user has acted.
	 */
	private Disposable mTimer_out;

	/**
	 * Ring player, created only in normal ringer mode. doAnswer and onDestroy release it.
	 */
	private SoundPoolManager mSoundPoolManager;
	/**
	 * Vibrator for the vibrate-mode alert started by initAudio. It is separate from the vibrator
	 * field below, which only startVibrate and stopVibrate use.
	 */
	private Vibrator mVibrator;
	private String mSid;
	private StartConferenceEvent.ConferenceBean mConference;
	private String mTeid;
	private ImageView callYesIv;
	private ImageView callNoIv;
	private TextView voipInfoTv;

	private ActionReciver receiver;

	private SimpleUser mUser;
	private HeadsetPlugReceiver headsetPlugReceiver;
	private Vibrator vibrator;
	private int mTimeout;

	/**
	 * Static, so it is shared across instances. It is true from onCreate until onDestroy.
	 */
	private static boolean isAlive = false;
	/**
	 * Set when the user rejects or answers, and reset in onDestroy. Being static, it keeps its
	 * value between alerts.
	 */
	private static boolean isDoAction = false;


	/**
	 * A timeout that is zero or negative becomes 30000 ms later in getConferenceData.
	 * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start this screen.
	 */
	public static void show(Context context, String sid, int timeout, String teid, SimpleUser user) {
		// the conference that sid names, which the alert answers and refuses
		StartConferenceEvent.ConferenceBean conference = new StartConferenceEvent.ConferenceBean();
		conference.setIdX(sid);
		conference.setResponseTimeout(timeout);
		Intent intent = new Intent(context, ConferenceAlertActivity.class);
		intent.putExtra("conference", conference);
		intent.putExtra("sid", sid);
		intent.putExtra("timeout", timeout);
		intent.putExtra("teid", teid);
		intent.putExtra("user", user);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}


	private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Marks a conference connection as in progress. onDestroy clears the mark with the
		// now-false isAlive.
		com.lornevo.runtime.Runtime.getInstance().setInConnTC(true);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		applyAndroidP();
		setContentView(R.layout.videocall_alert);

		// This must run before initView, which reads mUser and mTeid, and before initTimer, which
		// reads mTimeout.
		getConferenceData();
		isAlive = true;
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		initView();

		//根据当前用户设置调用逻辑
		initAudio();
		//注册广播接收者
		registerBroadcastReceiver();
		//注册耳机连接状态广播接收者
		registerHeadsetPlugReceiver();
		//点亮屏幕
		Utils.wakeUpAndUnlockScreen(this);
		// The timer starts only after the ring or vibration has begun, so a timeout also has
		// something to stop.
		initTimer();
		initEvent();
	}

	/**
	 * Ticks count up from 0 once per millisecond and take(mTimeout) ends the stream after mTimeout
	 * ticks. The filter passes only the last tick, mTimeout - 1, so the timeout answer runs once
	 * mTimeout ms have passed.
	 */
	private void initTimer() {
		mTimer_out = Observable.interval(1, TimeUnit.MILLISECONDS)
				.take(mTimeout).filter(new Predicate<Long>() {
					@Override
					public boolean test(@NonNull Long aLong) throws Exception {
						return aLong == mTimeout - 1;
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Long>() {
					@Override
					public void accept(@NonNull Long aLong) throws Exception {
						Log.d(TAG, "accept: " + aLong);
						// A timeout only releases the ring and vibration and finishes. doAnswer
						// returns before any enter request.
						doTimeOutAnswer();
						Toast.makeText(ConferenceAlertActivity.this, "timer out", Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void  initAudio() {
		// In silent ringer mode, or any mode other than these two, neither sound nor vibration
		// starts.
		int ringMode = AudioRingManager.getInstance(this).getRingMode();
		switch (ringMode) {
			case AudioManager.RINGER_MODE_NORMAL://正常铃声
				initRing();
				break;
			case AudioManager.RINGER_MODE_VIBRATE://震动
				initVibrator();
				break;
		}
	}

	private void initVibrator() {
		if (mVibrator == null) {
			mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		}
		if (mVibrator != null) {
			//启动循环震动
			mVibrator.vibrate(new long[]{1000, 1400}, 0);
		}
	}

	private void initRing() {
		mSoundPoolManager = new SoundPoolManager(1, AudioManager.STREAM_RING).loadDefault(this);
	}


	private void initEvent() {
		// A CancelOrRejectEvent on the bus closes the alert. A stream error also closes it, so the
		// alert is never left without a way to close. The subscription is added to
		// mCompositeDisposable and cleared in onDestroy.
		Disposable disposable = RxBus.create()
				.toObservableE(CancelOrRejectEvent.class)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<CancelOrRejectEvent>() {
					@Override
					public void accept(@NonNull CancelOrRejectEvent event) throws Exception {
						finish();
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(@NonNull Throwable throwable) throws Exception {
						finish();
					}
				});
		mCompositeDisposable.add(disposable);
	}

	private void getConferenceData() {
		// getData fills mSid, mTeid, mUser and a first mTimeout. The conference bean's own
		// response timeout then replaces mTimeout. For example, a bean timeout of 0 gives 30000 ms
		// even if the "timeout" extra was 5000.
		getData();
		Intent intent = getIntent();
		mSid = intent.getStringExtra("sid");
		mConference = (StartConferenceEvent.ConferenceBean) intent.getSerializableExtra("conference");
		// With no conference bean the alert finishes here, but onCreate still goes on to build the
		// view and start the timer.
		if (mConference == null) {
			finish();
			return;
		}

		mTimeout = mConference.getResponseTimeout();
		if (mTimeout <= 0) {
			mTimeout = 30 * 1000;
		}
	}

	private void getData() {
		Intent intent = getIntent();
		mSid = intent.getStringExtra("sid");
		mTimeout = intent.getIntExtra("timeout", 30 * 1000);
		if (mTimeout <= 0) {
			mTimeout = 30 * 1000;
		}
		mTeid = intent.getStringExtra("teid");
		mUser = (SimpleUser) intent.getSerializableExtra("user");
	}

	private float getVolumeByCompute() {
		return audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
	}

	private void initView() {

		RoundedImageView userIv = findViewById(R.id.user_iv);
		// The name falls back to "conference" when there is no user or the user has no name.
		ImageUtil.initIv2RoundCorner(userIv);

		TextView userNameTv = findViewById(R.id.user_name_tv);
		voipInfoTv = (TextView) findViewById(R.id.voip_info_tv);
		callNoIv = findViewById(R.id.video_call_no_iv);
		callYesIv = findViewById(R.id.video_call_yes_iv);

		callNoIv.setOnClickListener(this);
		callYesIv.setOnClickListener(this);
		String name = mUser == null ? null : mUser.getName();
		userNameTv.setText(name == null?"conference":name);
		userIconShowLogical(userIv, VoipUtil.getVoipIconUrlBySessionId(mTeid), false);

	}

	private void userIconShowLogical(RoundedImageView iconIv, String iconUrl, final boolean isNeedUpdateIcon2DB) {
		if (iconIv == null) {
			return;
		}
		//step1:loading image
		iconIv.setImageResource(R.drawable.icon_singlechat);

		if(iconUrl == null || "".equals(iconUrl)) {
			return;
		}
		ImageOptions options = new ImageOptions.Builder()
				.targetView(iconIv)
				.placeHodler(R.drawable.icon_singlechat)
				.url(iconUrl)
				.withCustomHeader(true)
				.build();

		AcuImageLoader.getInstance().loadImage(this, options);

	}

	private void registerBroadcastReceiver() {
		// Only local broadcasts with this action reach ActionReciver. onDestroy unregisters it.
		IntentFilter intentFilter = new IntentFilter(AppBuffer.WEBRTC_SHOWALERT_ACTION);
		receiver = new ActionReciver();
		//注册本地广播器
		LocalBroadcastManager.getInstance(this)
				.registerReceiver(receiver, intentFilter);
	}


	/**
	 * 注册耳机连接状态的广播接收者
	 */
	private void registerHeadsetPlugReceiver() {
		headsetPlugReceiver = new HeadsetPlugReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		// One receiver is registered twice, for wired and Bluetooth headset events. The single
		// unregisterReceiver in onDestroy removes both registrations.
		registerReceiver(headsetPlugReceiver, intentFilter);

		intentFilter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
		registerReceiver(headsetPlugReceiver, intentFilter);
	}


	/**
	 * 处理耳机连接的逻辑
	 */
	private void handleHeadsetConnected() {
		LogEx.d(TAG, "handleHeadsetConnected: ");
		//在来电的情况，只判断是否是铃声模式
		if (audioManager == null || audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			checkSpearkerLgoical(false);
		}
	}

	/**
	 * 处理耳机断开的逻辑
	 */
	private void handleHeadsetDisconnected() {
		// If another headset is still attached, for example a wired one when Bluetooth drops, the
		// route is left as it is.
		if (Utils.isHaveHeadsetOn()) {
			LogEx.d(TAG, "handleHeadsetDisconnected: isHaveHeadsetOn will return");
			return;
		}
		LogEx.d(TAG, "handleHeadsetDisconnected: ");
		checkSpearkerLgoical(true);
	}

	/**
	 * 设置外放逻辑
	 */
	private void checkSpearkerLgoical(boolean speakerOn) {
		// An attached headset always wins. A request to turn the speaker on still results in
		// speaker off while Utils.isHaveHeadsetOn() is true.
		if (Utils.isHaveHeadsetOn()) {
			setSpeakerPhoneOn(false);
		} else {
			setSpeakerPhoneOn(speakerOn);
		}
	}

	/**
	 * 设置手机模式是否使用扬声器播放
	 * @param on TRUE为使用扬声器播放  FALSE为听筒播放
	 */
	private void setSpeakerPhoneOn(boolean on)
	{

		LogEx.d(TAG, "setSpeakerPhoneOn() called with: on = [" + on + "]");

		// Both branches end in MODE_NORMAL and set the voice-call volume to its current value.
		// Only the speakerphone flag differs, and the two SDK branches below do the same.
		if (on) {
			//使用扬声器播放
			audioManager.setSpeakerphoneOn(true);
			//音频模式改回普通模式，使用扬声器播放
			audioManager.setMode(AudioManager.MODE_NORMAL);
			//调用setMode后必须控制音量为正常模式Vitual Stream
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
					audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL),
					0);
		}else{
			//不使用扬声器播放
			audioManager.setSpeakerphoneOn(false);
			//判断系统的android版本是否大于5.0
			if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP){//大于5.0的audio切换逻辑
				audioManager.setMode(AudioManager.MODE_NORMAL);//音频模式：普通
				//调用setMode后必须控制音量为正常模式Vitual Stream
				audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
						audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL),
						0);
				return;

			}else {//小于5.0的audio切换逻辑
				//音频模式：普通
				audioManager.setMode(AudioManager.MODE_NORMAL);
				//调用setMode后必须控制音量为正常模式Vitual Stream
				audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
						audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL),
						0);
			}

		}
	}

	/**
	 * 判断手机管理模式并根据不同模式处理来电播放逻辑
	 */
	private void startPlayByRingMode(){
		Log.d(TAG, "judgeByRingMode: ");
		if (audioManager == null) {
			return;
		}
		// Silent mode does nothing. Vibrate mode loops a 1000/1000 ms pattern on the second
		// vibrator field. Normal mode only asks AudioHelper for audio focus and plays nothing
		// itself.
		switch (audioManager.getRingerMode()) {
			case AudioManager.RINGER_MODE_SILENT:
				Log.d(TAG, "getRingerMode: RINGER_MODE_SILENT");
				//静音模式，不做处理
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				Log.d(TAG, "getRingerMode: RINGER_MODE_VIBRATE");
				//震动模式，震动
				startVibrate();	//开始震动
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				Log.d(TAG, "getRingerMode: RINGER_MODE_NORMAL");
				//普通模式，申请音频焦点
				AudioHelper.getInstance().requestAudioFocus();
				break;
		}
	}

	private void stopPlayByRingMode() {
		Log.d(TAG, "stopPlayByRingMode: ");
		//停止震动
		stopVibrate();

	}

	//停止震动
	private void stopVibrate(){
		Log.d(TAG, "stopVibrate: ");
		if (vibrator != null) {
			vibrator.cancel();
		}
	}

	/**
	 * 开始震动
	 */
	private void startVibrate(){
		Log.d(TAG, "startVibrate: ");
		if (vibrator == null) {
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		}
		long pattern[] = {1000, 1000};		//停顿时间-震动时间
		if (vibrator != null) {
			vibrator.vibrate(pattern, 0);	// 0 表示循环，-1表示只有一次震动，其他为重复震动的位置。
		}
	}

	private void doRejectLogical() {
		Log.d(TAG, "doRejectLogical: ");
		// Disposing first stops a timeout tick from calling doAnswer while the rejection is in
		// flight.
		if (!mTimer_out.isDisposed()) {
			mTimer_out.dispose();
		}
		isDoAction = true;
		AudioHelper.getInstance().abandonAudioFocus();
		// ANSWERTYPE_REJECTED is sent as query t. The activity
		// finishes without waiting for the response, which is kept out of mCompositeDisposable so
		// that onDestroy does not cancel it.
		NetClient.create(ConferenceInterface.class)
				.enterConference(mTeid, mSid, ConferenceConfig.ANSWERTYPE_REJECTED)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<EnterResponse>() {
					@Override
					public void accept(@NonNull EnterResponse response) throws Exception {

					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(@NonNull Throwable throwable) throws Exception {
						Log.e(TAG, "reject conference error", throwable);
					}
				});
		finish();
	}

	private void doTimeOutAnswer() {
		doAnswer(ConferenceConfig.ANSWERTYPE_TIMEOUT);
	}

	private void doAnswerLogical() {
		Log.d(TAG, "doAnswerLogical: ");
		if (!mTimer_out.isDisposed()) {
			mTimer_out.dispose();
		}
		// A checkVersion result below 70 sends NOTSUPPORT instead of ANSWERED, for example 69
		// gives NOTSUPPORT. doAnswer treats both alike, because only TIMEOUT changes its path.
		int curApiVersion = CheckAppInstalledUtil.checkVersion(this);
		isDoAction = true;
		stopPlayByRingMode();
		if (curApiVersion < 70) {
			doAnswer(ConferenceConfig.ANSWERTYPE_NOTSUPPORT);
		}else {
			doAnswer(ConferenceConfig.ANSWERTYPE_ANSWERED);
		}

	}

	private void doAnswer(int answeredType) {
		if (mSoundPoolManager != null) {
			mSoundPoolManager.releaseDefault();
		}

		if (mVibrator != null) {
			mVibrator.cancel();
		}

		// A timed-out alert closes without entering. NOTSUPPORT still enters: the conference
		// screen is native and does not need the WebView that checkVersion reads.
		if (answeredType == ConferenceConfig.ANSWERTYPE_TIMEOUT) {
			finish();
			return;
		}

		// The request carries only the conference id from the intent bean, with both flags false.
		EnterRequest enterRequest = new EnterRequest(mConference.getIdX(), false, false);
		WebRTCConferenceService service = NetClient.create(WebRTCConferenceService.class);
		Disposable disposable = service.enterRoom(enterRequest)
				.compose(RxHelper.applySchedulers())
				.doOnSubscribe(new Consumer<Disposable>() {
					@Override
					public void accept(Disposable disposable) throws Exception {
						// The waiting dialog appears when the request is subscribed. doFinally
						// dismisses it on success, on error and on disposal.
						ProgressDialogUtil.showWaiting(ConferenceAlertActivity.this, dialogInterface -> {}, false);
					}
				})
				.doFinally(() -> ProgressDialogUtil.dismiss(ConferenceAlertActivity.this))
				.subscribe(new Consumer<com.lornevo.http.webrtc_conference.request.EnterResponse>() {
					@Override
					public void accept(com.lornevo.http.webrtc_conference.request.EnterResponse enterResponse) throws Exception {
						Logger.t("Conference").d("enter tc conference resq : " + enterResponse);
						// Only code 1 counts as success. Any other code shows a toast and keeps
						// the alert open. The answer button, disabled in onClick, is re-enabled
						// only on the error path.
						if (enterResponse.getCode() == 1) {

							String classUrl = enterResponse.getClassUrl();
							String[] split = classUrl.split("/");
							String confName = split[split.length - 1];

							String scheme = Uri.parse(classUrl).getScheme();
							String host = Uri.parse(classUrl).getEncodedAuthority();
							Uri uri = new Uri.Builder()
									.scheme(scheme)
									.encodedAuthority(host)
									.build();

							String webrtcHost = uri.toString();
							ConferenceCaller conferenceCaller = new ConferenceCaller();
							StartConferenceEvent.ConferenceBean curTcConference = TCRuntime.getCurTcConference();
							// The conference screen opens only when TCRuntime holds a current
							// conference. The alert finishes either way.
							if (curTcConference != null) {
								conferenceCaller.setConferenceId(curTcConference.getIdX());
								conferenceCaller.setCallerId(curTcConference.getCallerId());
								ConferenceActivity.openActivity(ConferenceAlertActivity.this, "answer", confName, webrtcHost,
										curTcConference.getCallType(), curTcConference.getWsConnectTimeout(), conferenceCaller);
							}
							finish();
						}else {
							Toast.makeText(ConferenceAlertActivity.this, "enter error", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						Logger.t("Conference").e(throwable, "enter tc conference error ");
						Toast.makeText(ConferenceAlertActivity.this, "enter error", Toast.LENGTH_SHORT).show();
						callYesIv.setEnabled(true);
					}
				});
		// It is added to the composite so that onDestroy cancels an enter still in flight.
		// finish() runs only after openActivity has been called.
		mCompositeDisposable.add(disposable);

	}

	@Override
	public void onClick(View v) {
		if (v == callNoIv) {
			doRejectLogical();
		} else if (v == callYesIv) {
			voipInfoTv.setText("connecting...");

			// Disabling the button stops a second tap from sending a second enter request while
			// the first is pending.
			callYesIv.setEnabled(false);
			doAnswerLogical();
		}
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy: ");
		// mTimer_out is always set in onCreate, so it is not null here. Clearing the composite
		// cancels a pending enter and the bus subscription.
		mTimer_out.dispose();
		mCompositeDisposable.clear();
		isDoAction = false;
		stopPlayAudioOrVibrator();
		super.onDestroy();

		LocalBroadcastManager.getInstance(this)
				.unregisterReceiver(receiver);

		isAlive = false;
		// isAlive is false at this point, so the in-progress mark set in onCreate is cleared.
		com.lornevo.runtime.Runtime.getInstance().setInConnTC(isAlive);
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered. It is logged and ignored.
		try {
			if (headsetPlugReceiver != null) {
				unregisterReceiver(headsetPlugReceiver);
			}
		} catch (IllegalArgumentException ex) {
			LogEx.d(TAG, "onActivityDestroy: unregisterReceiver error == " + ex.getMessage());
		}
		if (audioManager != null) {
			// The audio mode changed by setSpeakerPhoneOn is put back to normal when the alert
			// closes.
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}
		LogEx.d(TAG, "onDestroy()");

	}

	private void stopPlayAudioOrVibrator() {
		if (mSoundPoolManager != null) {
			mSoundPoolManager.release();
		}
		if (mVibrator != null) {
			mVibrator.cancel();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first BACK press is consumed, so the alert closes only through answer, reject,
		// timeout or a remote event. Repeats of a held BACK key go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0)
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}


	private void setVolume(boolean upVolume){
		LogEx.d(TAG, "setVolume() called with: upVolume = [" + upVolume + "]");
		int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (upVolume) {
			curVolume ++;
		} else {
			curVolume --;
		}
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		// A step outside 0..max is dropped rather than clamped. For example, with volume 15 and
		// max 15, a step up gives 16 and nothing is set.
		if(curVolume < 0 || curVolume > maxVolume){
			return;
		}
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curVolume, AudioManager.FLAG_SHOW_UI);
		LogEx.d(TAG, "setVolume: volume == " + curVolume);
	}


	//广播接收器
	class ActionReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction() ;
			LogEx.d(VoipUtil.TAG, "ActionReciver action= " + action);
			// The receiver is registered only for this action, so this check always passes for
			// delivered intents. A missing "type" extra reads as -1 and matches no case.
			if(action.equals(AppBuffer.WEBRTC_SHOWALERT_ACTION)){
				int type = intent.getIntExtra("type", -1);
				LogEx.d(VoipUtil.TAG, "ActionReciver type= " + type);
				switch (type){
					case 160:
						String teId = intent.getStringExtra("teId");
						LogEx.d(VoipUtil.TAG, "ActionReciver will call finish() " + teId);
						finish();
						break;
					// Unlike type 160, types 162 and 163 also show a toast and give up audio focus
					// before closing.
					case 162:
						{
							LogEx.d(VoipUtil.TAG, "ActionReciver AppBuffer.WEBRTC_NEED_CLOSE_4_CALLER_CANCELED will call finish() ");
							Toast.makeText(ConferenceAlertActivity.this, getString(R.string.voip_call_canceled), Toast.LENGTH_LONG).show();
							AudioHelper.getInstance().abandonAudioFocus();
							finish();
						}
						break;
					case 163:
						{
							int answerType = intent.getIntExtra("answerType", -1);
							LogEx.d(VoipUtil.TAG, "ActionReciver AppBuffer.WEBRTC_NEED_CLOSE_4_ANSWERED_ONOTERDEVICE will call finish() answerType == " + answerType);
							Toast.makeText(ConferenceAlertActivity.this, getString(R.string.voip_call_answered_onother_device), Toast.LENGTH_LONG).show();
							AudioHelper.getInstance().abandonAudioFocus();
							finish();
						}
						break;
				}
			}
		}
	}

	//耳机连接广播接收者
	private class HeadsetPlugReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			//蓝牙广播接收器
			if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
				// The state comes from the adapter's HEADSET profile, not from the intent extras.
				// Connecting and disconnecting states match neither branch and are ignored.
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				if (adapter.getProfileConnectionState(BluetoothProfile.HEADSET) ==  BluetoothProfile.STATE_DISCONNECTED) {
					//蓝牙断开
					LogEx.d(TAG, "onReceive: Bluetooth headset is disconnected");
					handleHeadsetDisconnected();
				} else if (BluetoothProfile.STATE_CONNECTED == adapter.getProfileConnectionState(BluetoothProfile.HEADSET)) {
					//蓝牙连接
					LogEx.d(TAG, "onReceive: Bluetooth headset is connected");
					handleHeadsetConnected();
				}
			}
			else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
				//有线耳机广播接收器
				if (intent.hasExtra("state")) {
					// A missing "state" extra is skipped. 0 means unplugged, 1 means plugged, and
					// any other value does nothing.
					if (intent.getIntExtra("state", 0) == 0) {
						//有线耳机断开
						LogEx.d(TAG, "onReceive: Wired Headset headset is disconnected");
						handleHeadsetDisconnected();
					} else if (intent.getIntExtra("state", 0) == 1) {
						//有线耳机连接
						LogEx.d(TAG, "onReceive: Wired Headset headset is connected");
						handleHeadsetConnected();
					}
				}
			}

		}
	}
}
