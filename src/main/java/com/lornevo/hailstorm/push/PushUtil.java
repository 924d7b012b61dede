/*
 * Keeps the push token the server last accepted in the "sysContant" preferences and decides when
 * to send a new one. checkNewTokenLogical runs an RxJava chain that first fetches country info and
 * then reads the stored FCM token and prefixes it. It uploads the token only when it differs from
 * the saved one, retries network failures, and on success writes the token back through
 * saveLatestAcuToken2Sp. updateNewToken2Server and callServerWhenAppInActive instead send commands
 * through CommandCenter and react in result listeners. isPushServiceWorked compares the saved
 * upload with the stored XM and FCM tokens, and isChinaSimService classifies the SIM operator
 * code.
 */
package com.lornevo.hailstorm.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.lornevo.http.HttpRuntimeException;
import com.lornevo.http.NetClient;
import com.lornevo.http.Result;
import com.lornevo.http.RxHelper;
import com.lornevo.http.country.CountryService;
import com.lornevo.http.country.CountyInfo;
import com.lornevo.http.country.TokenRequest;
import com.lornevo.runtime.Runtime;
import com.lornevo.util.ConfUtil;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;

public class PushUtil {
    private static final String TAG = "PushUtil";

    /**
     * 是否是中国的sim卡
     */
    public static Boolean isChinaSimService() {
        // Returns one of three values: null when the telephony service or the operator code is
        // unavailable, true for the listed codes, and false for any other code. Callers must check
        // for null before unboxing.
        TelephonyManager telephonyManager =
                ((TelephonyManager) Runtime.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE));
        if (telephonyManager != null) {
            String simOperator = telephonyManager.getSimOperator();
            Log.d(TAG, "isChinaSimService: " + simOperator);
            if (simOperator != null) {
                switch (simOperator) {
                    //中国移动
                    case "46000":
                    case "46002":
                    case "46007":
                        return true;
                    //中国联通
                    case "46001":
                        return true;
                    //中国电信
                    case "46003":
                        return true;
                    default:
                        return false;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * 存储最新上传到服务器的token
     */
    public static void saveLatestAcuToken2Sp(String token) {
        Log.d(TAG, "saveLatestAcuToken2Sp() called with: token = [" + token + "]");
        SharedPreferences.Editor edit = Runtime.getInstance().getContext().getSharedPreferences("sysContant",
                Context.MODE_PRIVATE).edit();
        edit.putString("latestAcuToken", token);
        // commit() writes synchronously, so the value is stored before the method returns; the
        // same "sysContant" file also holds XMPushToken.
        edit.commit();
    }

    public static String getLatestUpdatedAcuTokenFromSp() {
        // Defaults to an empty string rather than null, so a fresh install reads as nothing
        // uploaded yet.
        String acuToken = Runtime.getInstance().getContext().getSharedPreferences("sysContant",
                Context.MODE_PRIVATE).getString("latestAcuToken", "");
        LogEx.d(TAG, "getLatestUpdatedAcuTokenFromSp() acuToken sp present = " + !TextUtils.isEmpty(acuToken));
        return acuToken;
    }

    /**
     * Retry counter for the network retries in checkNewTokenLogical; it is static, so overlapping
     * runs share it, and each call resets it to zero.
     */
    private static int count;

    public static void checkNewTokenLogical() {
        count = 0;
        ConfUtil.getJudgedAcuToken();

        // Read once before the chain starts, so every retry compares against this snapshot and not
        // against a value saved later.
        String latestUpdatedAcuTokenFromSp = PushUtil.getLatestUpdatedAcuTokenFromSp();

        Logger.t("PushUtil").d("latestAcuToken:" + latestUpdatedAcuTokenFromSp);

        // One request object captured by the lambdas: the flatMap sets its token and the success
        // consumer saves that same token.
        TokenRequest tokenRequest = new TokenRequest();
        // The chain starts with the country lookup; retryWhen resubscribes from here, so each
        // retry repeats the lookup and the token checks.
        NetClient.create(CountryService.class)
                .getCountry()
                .compose(RxHelper.<CountyInfo>handleResult())
                .flatMap(new Function<CountyInfo, ObservableSource<? extends Result<String>>>() {
                    @Override
                    public ObservableSource<? extends Result<String>> apply(CountyInfo countyInfo) throws Exception {
                        Logger.t("UPLOAD_TOKEN").d(countyInfo);
                        String oldFcmPushToken = FCMPushUtil.getFCMPushTokenFromSp();
                        // An empty stored token ends the chain with code 3333 without asking for a
                        // new token.
                        if (TextUtils.isEmpty(oldFcmPushToken)) {
                            return Observable.error(new HttpRuntimeException(3333, "need to get token async"));
                        } else {
                            // Normalises the token to the "FCM_" form that gets saved and
                            // compared, e.g. stored "abc" becomes "FCM_abc", while "FCM_abc" stays
                            // as is.
                            if (!oldFcmPushToken.startsWith("FCM_")) {
                                oldFcmPushToken = "FCM_" + oldFcmPushToken;
                            }
                        }
                        // After prefixing, this holds only when the stored token was exactly
                        // "FCM_"; a fresh token is then requested asynchronously and the chain
                        // ends with 3333.
                        if (TextUtils.isEmpty(oldFcmPushToken) || oldFcmPushToken.equals("FCM_")) {
                            FCMPushUtil.getFCMPushTokenAsync();
                            return Observable.error(new HttpRuntimeException(3333, "need to get token async"));
                        }

                        tokenRequest.setToken(oldFcmPushToken);
                        // Skips the upload with code 2222 when this token equals the one last
                        // saved as uploaded.
                        if (TextUtils.equals(latestUpdatedAcuTokenFromSp, tokenRequest.getToken())) {
                            return Observable.error(new HttpRuntimeException(2222, "token has uploaded"));
                        }

                        return NetClient.create(CountryService.class)
                                .updateToken2Server(tokenRequest);
                    }
                }).retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(Observable<Throwable> throwableObservable) throws Exception {
                return throwableObservable.flatMap(new Function<Throwable, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(Throwable throwable) throws Exception {
                        // 网络错误时最多重试3次，每次间隔10秒
                        if (throwable instanceof IOException && count < 3) {
                            // Only IOExceptions are retried; HttpRuntimeException codes such as
                            // 2222, 3333 or a non-1 server result go straight to the error
                            // consumer. With count starting at 0, the fourth network failure ends
                            // the chain.
                            count++;
                            return Observable.just(1).delay(10, TimeUnit.SECONDS);
                        }
                        return Observable.error(throwable);
                    }
                });
            }
        }).compose(RxHelper.<String>handleResult())
                .compose(RxHelper.applySchedulers())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // Runs on the main thread through applySchedulers; only here, after the
                        // server returned code 1, is the token recorded as uploaded.
                        saveLatestAcuToken2Sp(tokenRequest.getToken());
                        Logger.t("UPLOAD_TOKEN").d(s);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Every error, including the 2222 and 3333 short-circuits, ends here and
                        // is only logged.
                        Logger.t("UPLOAD_TOKEN").e(throwable, throwable.toString());
                    }
                });
    }

    /**
     * 当推送的token更新后，更新到acld上
     */
    static void updateNewToken2Server(final String token) {
        Log.d(TAG, "updateNewToken2Server() called with: token = [" + token + "]");
        // Null or empty tokens are dropped without sending a command.
        if (TextUtils.isEmpty(token)) {
            return;
        }

        // The token is the command argument; the listener below runs when CommandCenter reports
        // the result.
        Command command = Command.create("/acucom/IUserModule/updateToken2Server", token);

        command.addOnCommandResultListener(result -> {
            CommandResult.ResultType resultType = result.getResultType();

            switch (resultType) {
                case Success:
                    LogEx.d(TAG, "updateReadTopicByMultiple2Server success");
                    // Only a Success result records the token, so after a failure the saved value
                    // still differs from the new token.
                    saveLatestAcuToken2Sp(token);
                    break;
                case Failed:
                    LogEx.d(TAG, "updateReadTopicByMultiple2Server failed error= " + result.getError().getMessage());
                    break;
                // Other result types are ignored.
                default:
                    break;
            }
        });

        try {
            // A send that throws MException is only logged here, and no token is saved.
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            LogEx.d(TAG, "updateReadTopicByMultiple2Server occour execption error= " + e.getMessage());
        }
    }

    /**
     * 当用户把app放到后台时调用此方法 通知服务器
     */
    public static void callServerWhenAppInActive() {
        Log.d(TAG, "callServerWhenAppInActive: ");
        Command command = Command.create("/lornevo/IUserModule/callServerWhenAppInActive");
        command.addOnCommandResultListener(result -> {
            CommandResult.ResultType resultType = result.getResultType();

            // Success and Failed both stop the service through DataUtil, so it ends whether or not
            // the server call worked; any other result type leaves it running.
            switch (resultType) {
                case Success:
                    LogEx.d(TAG, "callServerWhenAppInActive success");
                    DataUtil.terminateHailStormService();
                    break;
                case Failed:
                    LogEx.d(TAG, "callServerWhenAppInActive failed error= " + result.getError().getMessage());
                    DataUtil.terminateHailStormService();
                    break;
                default:
                    break;
            }
        });

        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            LogEx.d(TAG, "updateReadTopicByMultiple2Server occour execption error= " + e.getMessage());
        }
    }

    /**
     * 推送服务是否工作
     */
    public static boolean isPushServiceWorked() {
        String xmToken = XMPushUtil.getXMPushTokenFromSp();
        String fcmToken = FCMPushUtil.getFCMPushTokenFromSp();
        String latestUpdatedAcuTokenFromSp = PushUtil.getLatestUpdatedAcuTokenFromSp();
        // Starts false and is set by either match, so one matching provider is enough.
        boolean flag = false;

        // The saved value is never null because its getter defaults to "", so this check always
        // passes.
        if (latestUpdatedAcuTokenFromSp != null) {
            if (xmToken != null) {
                // Substring match, because the saved value may carry the "FCM_" prefix: saved
                // "FCM_abc" matches FCM token "abc". An empty stored token also matches, since
                // every string contains "".
                if (latestUpdatedAcuTokenFromSp.contains(xmToken)) {
                    flag = true;
                }
            }
            if (fcmToken != null) {
                if (latestUpdatedAcuTokenFromSp.contains(fcmToken))
                    flag = true;
            }
        }

        Log.d(TAG, "isPushServiceWorked: flag = " + flag);
        return flag;
    }
}
