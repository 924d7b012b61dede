/*
 * Keeps one push channel to the server open from a dedicated background loop: while started, it
 * waits an idle delay, builds a WebSocket-based channel, may trigger auto login, then blocks
 * inside the channel until it dies. When the channel ends, a cause code decides what happens next:
 * reconnect at once, back off using a fixed delay table, or send the user to the login page and
 * stop the service. The cause comes from a mapped server error code or from the channel itself.
 * startPush, terminate and doUpdateAfterRecivedHB share status, count and idleTime with that loop,
 * and the lock monitor wakes a waiting loop early. The context must be a HailStormService, because
 * several paths cast it.
 */
package com.lornevo.hailstorm;

import android.content.Context;

import com.lornevo.R;
import com.lornevo.data.msgs.Topic;
import com.lornevo.hailstorm.push.PushUtil;
import com.lornevo.http.HttpRuntimeException;
import com.lornevo.mesagemana.MessageWorkerManager;
import com.lornevo.storage.SharePreferenceStorage;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.LoggerEx;
import com.lornevo.util.Utils;
import com.orhanobut.logger.Logger;

import org.exception.MException;

public class PushThread extends Thread {
	// run as a separate thread, a worker thread  
	// check network state
	// call method to login if disconnect
	// establish connection
	// keep alive

		public static interface WSConnectedListener{
			void connected();
			/**
			 * Called once the channel has synced; the callback in run uses it to set connect state
			 * 12 and tell MessageWorkerManager the TCP link is up.
			 */
			void synced();
		}
	/**
	 * run sorts causes into three groups: CAUSE_READWRITE_FAILED means reconnect now; NO_USER,
	 * SERVER_NO_USER, PSWCHANGED and LOGIN_OTER_DEVICE mean go to login and stop; every other
	 * value, including CAUSE_OKAY and CAUSE_NEED2AUTOLOGIN, means back off.
	 */
	public static abstract class Cause {
		static final int CAUSE_OKAY = 0;
		static final int CAUSE_CONNECT_FAILED = 1;
		static final int CAUSE_READWRITE_FAILED = 2;
		static final int CAUSE_NO_USER = 3;
		static final int CAUSE_FINISHED = 4;
		static final int CAUSE_LOGIC_FAILED = 5;
		static final int CAUSE_NEED2AUTOLOGIN = 8;
		static final int CAUSE_SERVER_NO_USER = 9;
		static final int CAUSE_ERROR_PSWCHANGED = 10;//密码修改
		static final int CAUSE_ERROR_LOGIN_OTER_DEVICE = 11;//其他设备登陆
		public static final int CAUSE_ERROR_UNKNOWN = 12;//未知错误,其他错误
		protected int cause;
		Cause() {
			cause = CAUSE_OKAY;
		}
		public int getCause() {
			return cause;
		}
	}
	private static final String TAG = "PushThread";
	private static final long RETRY_TIME=0;
	private Context context;
	private PushChannel pushChannel;

	private static final int STATUS_IDLE = 1;
	private static final int STATUS_STARTED = 2;
	private static final int STATUS_TERMINATED = 4;
	private int status = STATUS_IDLE;

	/**
	 * A zero-length array used only as the monitor for wait and notifyAll between the loop and
	 * startPush or terminate.
	 */
	private final int[] lock = new int[0];

	private int count = 0;
	/**
	 * Back-off delays in milliseconds, indexed by count - 1; it has 32 entries, and any count
	 * above 32 reuses the last entry.
	 */
	private final long[] idleTimes = { 0, 300, 500, 700, 800, 900, 1000, 2000, 3000, 3000, 3000, 3000,
			5000, 5000, 5000, 5000, 5000, 5000, 6000, 6000, 6000, 6000, 6000, 6000, 6000, 6000, 7000,
			8000, 9000, 10000, 20000, 30000 };
	private long idleTime = 0;

	private boolean isFirstLoginIM = true;

	PushThread(Context context) {
		this.context = context;
	}

	@Override
	public final void start() {
		throw new IllegalStateException("User startPush instead to start PushThread.");
	}

	/**
	 * Returns the resulting status; calls made after terminate change nothing.
	 */
	int startPush() {
		LogEx.d(TAG, "startPush() status == " + this.status +" pushChannel != null is  "+(pushChannel!=null));
		if (status == STATUS_STARTED) {
			// A null channel while started means the loop is idle-waiting, so zero the delay and
			// wake it to reconnect at once.
			if(pushChannel == null){
				synchronized (lock) {
					idleTime = 0;// waked up and call connect immediately
					count = 0;// reset count for counting start from scrach
					lock.notifyAll();
					LoggerEx.network(this, "Notify waited push thread for re-establish push channel");
				} 
			}else{
				LoggerEx.network(this, "Push channel is alive then do nothing, push channel has its own reconnect process. ");
			}
		} else if (status == STATUS_IDLE) {
			status = STATUS_STARTED;
			// Guards super.start, since a Thread can be started only once.
			if(!isAlive()){
				super.start();
				LoggerEx.network(this, "Start thread");
			}else{
				LoggerEx.network(this, "Thread isAlive then do nothing");
			}
		}else{
			LoggerEx.network(this, "status is unexpected", status, "and do nothing");
		}
		return status;
	}

	public void terminate() {
		if (status == STATUS_TERMINATED) {
			LoggerEx.network(this, "Already terminated");;
			return;
		} else {
			// Status is set before waking the loop, so the loop sees a non-started status on its
			// recheck and exits instead of building a channel.
			status = STATUS_TERMINATED;

			synchronized (lock) {
				idleTime = 0;// waked up and call connect immediately
				count = 0;// reset count for counting start from scrach
				lock.notifyAll();
			}
			LoggerEx.network(this, "Terminated");
			if (pushChannel != null) {
					try {
						LogEx.d(TAG, "terminate: pushChannel.terminated() successed and will call pushChannel.terminated()");
						pushChannel.terminated();
						LogEx.d(TAG, "terminate: pushChannel.terminated() successed!");
					} catch (Throwable ignored) {
						ignored.printStackTrace();
					}
				pushChannel = null;
				LoggerEx.network(this, "closed channel, pushChannel = null");
			}
		}
	}

	@Override
	public void run() {
		Logger.t(TAG).d("push thread run");
		try {
			// terminate, or the finally at the end of run, flips status and ends this loop.
			while (status == STATUS_STARTED) {
				// connect and receive
				// if disconnect reconnect after idleTime
				if (pushChannel == null) {
					// try to connect the corresponding thread sleep
					synchronized (lock) {
						try {
							// A zero delay skips waiting entirely; a positive wait can be cut
							// short by notifyAll from startPush or terminate.
							if (idleTime > 0) {
								LoggerEx.network(this, "idle", idleTime, "for creating channel");
								lock.wait(idleTime);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// check status after waked up
					if (status == STATUS_STARTED) {
						
						pushChannel = new WebSocketTcpPushChannel(context, new WSConnectedListener() {
							@Override
							public void connected() {
								LoggerEx.network(this, "Channel connected");
							}
							@Override
							public void synced() {
								LoggerEx.network(this, "Channel synced");
								DataUtil.refreshConnectState(12);
								MessageWorkerManager.getInstance().connectedToTcp();
							}
						});
						LoggerEx.network(this, "channel created");
					}
				}
				//ここまでスレッドスリープ後の処理

				Integer cause = null;
				try {
					if (Utils.isNetworkAvailable(context)) {
						DataUtil.refreshConnectState(11);
						LoggerEx.network(this, "Start creating channel");

						boolean needReAutoLogin = false;
						// True when the last login is at least 15 minutes old, or when none was
						// ever stored, because the default is 0.
						boolean isLogin = System.currentTimeMillis() - SharePreferenceStorage.getSharedPreferences().getLong(
								"last_login_time", 0) >= 15* 60* 1000 ? true : false;
						// For example, count 0 with a last login 10 minutes ago gives no auto
						// login, while any earlier failed pass (count > 0) forces one.
						needReAutoLogin = (count > 0 || isLogin);
						LoggerEx.network(this, needReAutoLogin? "Will" : "Will NOT", "auto login for reconnect ws. count", count,
								"isLogin", isLogin);
						if (needReAutoLogin) {
							((HailStormService) context).startAutoLoginTask();
						}
								((WebSocketTcpPushChannel) pushChannel).standUntilDie();//ws监听，异常后返回
						LoggerEx.network(this, "Channel died for", pushChannel.getCause());

					} else {
						LoggerEx.network(this, "Network is not available to create channel");
						// Records a connect failure so the finally block takes the back-off path.
						pushChannel.setCause(Cause.CAUSE_CONNECT_FAILED);

						DataUtil.refreshConnectState(10);
					}
				} catch (Throwable e) {
					// map server error codes to causes
					if(e instanceof HttpRuntimeException){
						// Only HttpRuntimeException codes are mapped; any other throwable leaves
						// cause null, so the finally falls back to the channel's cause and then to
						// CAUSE_CONNECT_FAILED.
						int retcode = ((HttpRuntimeException)e).getCode();
						if(retcode == 57){
							cause = Cause.CAUSE_SERVER_NO_USER;
						} else if(retcode == 1060
						 || retcode == 1199
						 || retcode == 1200
						 || retcode == 5211){
							cause = Cause.CAUSE_ERROR_LOGIN_OTER_DEVICE;
						} else if(retcode == 5003){
							cause = Cause.CAUSE_ERROR_PSWCHANGED;
						} else if(retcode == 5005
						 || retcode == 5196
						 || retcode == 5212){
							cause = Cause.CAUSE_NO_USER;
						} else{
							// Unlisted codes land in the back-off branch below.
							cause = Cause.CAUSE_NEED2AUTOLOGIN;
						}
					}
				} finally {
					try {
						// A cause mapped from a server error wins over whatever the channel
						// recorded.
						if (cause == null && pushChannel != null) {
							cause = pushChannel.getCause();
						}
					} catch (Exception e) {
						LogEx.d(TAG, "PushThread run(): call pushChannel.getCause() error == " + e.getMessage());
					}
					if (cause == null) {
						cause = Cause.CAUSE_CONNECT_FAILED;
					}
					int reason = cause;
					if (reason == Cause.CAUSE_READWRITE_FAILED) {
						// Resetting count also skips the count-based auto login on the next pass,
						// unless the stored login is stale.
						count = 0;
						idleTime = 0;// try to connect immediately
						LoggerEx.network(this, "Channel closed because of", reason,
								"will reconnect immediately");
					} else if (reason == Cause.CAUSE_NO_USER) {
						// Each branch of this kind shows a login-page error and stops the service
						// rather than scheduling a reconnect delay.
						DataUtil.errorAppearNeedTurn2Login(context.getString(R.string.local_nouser_error));
						((HailStormService)context).stopSelf();
						LoggerEx.network(this, "Channel closed because of", reason,
								"to login page, reason", context.getString(R.string.local_nouser_error));
					} else if (reason == Cause.CAUSE_SERVER_NO_USER) {//服务器侧认知账号信息已不存在
						DataUtil.errorAppearNeedTurn2Login(context.getString(R.string.server_nouser_error));
						((HailStormService)context).stopSelf();
						LoggerEx.network(this, "Channel closed because of", reason,
								"to login page, reason", context.getString(R.string.server_nouser_error));
					} else if (reason == Cause.CAUSE_ERROR_PSWCHANGED) {//密码被修改
						DataUtil.errorAppearNeedTurn2Login(context.getString(R.string.server_pwschanged_error));
						((HailStormService)context).stopSelf();
						LoggerEx.network(this, "Channel closed because of", reason,
								"to login page, reason", context.getString(R.string.server_pwschanged_error));
					} else if (reason == Cause.CAUSE_ERROR_LOGIN_OTER_DEVICE) {//有其它设备登陆了
						// Clears the stored token before sending the user back to login.
						PushUtil.saveLatestAcuToken2Sp("");
						DataUtil.errorAppearNeedTurn2Login(context.getString(R.string.server_login_otherdevices_error));
						((HailStormService)context).stopSelf();
						LoggerEx.network(this, "Channel closed because of", reason,
								"to login page, reason", context.getString(R.string.server_login_otherdevices_error));
					}else {
						int MAX_COUNT = Integer.MAX_VALUE;//设定为最大值
						// The cap keeps count from overflowing. Example: the third failure in a
						// row gives count 3 and idleTime idleTimes[2] = 500 ms; a 40th gives count
						// 40 and the last entry, 30000 ms.
						if(count < MAX_COUNT){
							count++;
						}
						if(count > idleTimes.length) {
							idleTime = idleTimes[idleTimes.length - 1];
						}else{
							idleTime = idleTimes[count - 1];
						}
						DataUtil.refreshConnectState(11);
						LoggerEx.network(this, "Channel closed because of", reason,
								"will reconnect in", idleTime);
					}

					// call terminated if pushChannel is not null.
					if (pushChannel != null) {
						// Every pass ends by closing the channel; disconnectedFromTcp sits in a
						// finally so it is reported even if terminated throws.
						LogEx.d(TAG, "PushThread run(): will call pushChannel.terminated()");
						try {
							pushChannel.terminated();
						} catch (Throwable ignored) {
							LogEx.d(TAG, "PushThread run(): call pushChannel.terminated() error == "
									+ ignored.getMessage());
						} finally {
							MessageWorkerManager.getInstance().disconnectedFromTcp();
						}
						LogEx.d(TAG, "PushThread run(): do pushChannel.terminated() end");
						// Clearing the reference makes the next pass wait and build a fresh
						// channel.
						pushChannel = null;//清引用，准备下次长连接重连
						DataUtil.refreshConnectState(10);
						LoggerEx.network(this, "Channel closed by cause", cause);
					}
					LogEx.d("HailStormService", "pushChannel finished by cause " + cause + ", idleTime " + idleTime);
				}
			}
		} finally {
			LogEx.d(TAG, "PushThread run() finally status == " + status );
			// Runs on any exit, including an escaping exception, so a later startPush never
			// restarts this thread.
			status = STATUS_TERMINATED;
			LogEx.d(TAG, "PushThread run() finally set status = STATUS_TERMINATED");
			LoggerEx.network(this, "Push thread stopped");
		}
	}

	/**
	 * Returns silently without network. Listed MException codes show a login-page error and
	 * terminate the service, with code 134 using the exception's own message; any other code is
	 * only logged.
	 */
	void doAutoLoginLogical() {
        if (!Utils.isNetworkAvailable(context)) {
            LogEx.d(TAG, "doAutoLoginLogical: network not avalable and will return this method");
            return;
        }
		try {
			LogEx.d(TAG, "doAutoLoginLogical()");
			DataUtil.autoLoginLogical();
		} catch (MException e) {
			LogEx.d(TAG, "doAutoLoginLogical() error code== " + e.getCode() + "  errorMsg== " + e.getMessage());
			e.printStackTrace();
			if (e.getCode() == 57 || e.getCode() == 5211 || e.getCode() == 5212 || e.getCode() == 5196 || e.getCode() == 1200 || e.getCode() == 1199) {
				DataUtil.errorAppearNeedTurn2Login(context.getString(R.string.server_nouser_error));
				((HailStormService) context).terminate();
			}else if (e.getCode() == 1060) {
				DataUtil.errorAppearNeedTurn2Login(context.getString(R.string.server_login_otherdevices_error));
				((HailStormService) context).terminate();
			} else if (e.getCode() == 134){
				DataUtil.errorAppearNeedTurn2Login(e.getMessage());
				((HailStormService) context).terminate();
			}
		}
	}

	/**
	 * Does nothing while no channel exists.
	 */
	void sendHeartBeat() {
		if(pushChannel != null) {
			pushChannel.sendHeartBeat();
		}
	}

	/**
	 * A received heartbeat resets the back-off, so the next reconnect is immediate and not forced
	 * into auto login by count.
	 */
	void doUpdateAfterRecivedHB() {
		idleTime = 0;
		count = 0;
	}

	/**
	 * Data is dropped silently when no channel exists.
	 */
	void sendDataByPushThread(String data) {
		if (pushChannel != null) {
			pushChannel.sendDataBySocketPushChannel(data);
		}
	}

	/**
	 * Unlike the untyped overload, a missing channel is reported to MessageWorkerManager as a send
	 * failure for the topic.
	 */
	void sendDataByPushThread(String data, Topic topic) {
		LogEx.d(TAG, "sendData: ");
		if (pushChannel != null) {
			pushChannel.sendDataBySocketPushChannel(data, topic);
		} else{
			MessageWorkerManager.getInstance().sendFailed(topic);
		}
	}

	public void doActionByPushChannel(int action){
		LogEx.d(TAG, "doActionByPushChannel: ");
		// Forwarded only while started and a channel exists; otherwise the action is ignored.
		if(status == STATUS_STARTED){
			if(pushChannel != null){
				pushChannel.doActionByPushChannel(action);
			}
		}
	}

	 @Override
	 public String toString() {
		return getName() + "|status:" + status + "|count:" + count ;
	 }

	public void sendMessage() {

	}
}
