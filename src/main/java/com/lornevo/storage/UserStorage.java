/*
 * Keeps the signed-in user's session in SharedPreferences and in the Runtime singleton, and keeps
 * the two in step across login, logout and lookups. handleCommand runs for methods routed through
 * the storage interceptor: it serves the current user from Runtime or restores it from
 * preferences, tears down services and preferences on logout, saves user updates, and passes every
 * other call straight through. The two static transformers do the login and logout bookkeeping
 * inside RxJava streams, each emitting true once per upstream item. Both logout paths clear the
 * preferences but keep account, localPath, firmdomain and wholedomain, and set the status to
 * LOGOUT.
 */
package com.lornevo.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.lornevo.data.SimpleUser;
import com.lornevo.http.login.LoginResponce;
import com.lornevo.intercepter.StorageIntercepter;
import com.lornevo.modules.ScanStickerManager;
import com.lornevo.runtime.Runtime;
import com.lornevo.util.Conf;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.ObjectPersistent;
import com.lornevo.util.Utils;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

import org.dradeza.CommandCenter;

public class UserStorage extends SharePreferenceStorage {

    /**
     * Preferences file for this storage, fetched once in the constructor; every instance method
     * reads and writes through it, while the static transformers fetch their own copy.
     */
    private SharedPreferences userSp;

    private static final String TAG = UserStorage.class.getName();

    /**
     * Preference keys: the user object goes under currentUser through ObjectPersistent, and the
     * others hold plain strings, ints, longs, booleans or string sets as written in
     * handleLoginStorage. Keys such as firmdomain, wholedomain and acldomain are written as
     * literals rather than constants.
     */
    public final static String SPKEY_CURRENT_USER = "currentUser";
    public final static String SPKEY_USER_STATUS = "userStatus";
    public final static String SPKEY_LOCALPATH = "localPath";
    public final static String SPKEY_ACCOUNT = "account";
    public final static String SPKEY_TCP_HOST = "tcpHost";
    public final static String SPKEY_TCP_AESKEY = "aesKey";
    public final static String SPKEY_TCP_PORT = "tcpPort";
    public final static String SPKEY_TCP_ENDB = "tcpendb";
    public final static String SPKEY_TCP_HBT = "tcpHbt";
    public final static String SPKEY_CURRENT_SID = "sid";
    public final static String SPKEY_CURRENT_SERVER = "s";
    public final static String SPKEY_RES_SERVER = "resServer";
    public final static String SPKEY_FILE_PRE_ENABLE = "filePreEnable";
    public final static String SPKEY_FILE_PRE_SUFFIXS = "filePreSuffixs";

    /**
     * Values of the userStatus key: NORMAL after a login and LOGOUT after a logout, with NO_USER
     * as the default read back when the key is absent.
     */
    public final static int LOGOUT = 0;
    public final static int NORMAL = 1;
    public final static int NO_USER = -1;

    public UserStorage() {
        super();
        this.userSp = getSharedPreferences();
    }

    /**
     * Dispatches on a substring of the method name, checked in this order, so any name containing
     * getCurrentUser, login, logout or updateUser2Sp takes that branch; all other names are
     * invoked unchanged on target.
     */
    @Override
    public Object handleCommand(Object target, StorageIntercepter.AcuMethod method, Object[] args) throws Throwable {
        String name = method.getName();
        if (name.contains("getCurrentUser")) {
            // Runtime's in-memory user wins, and preferences are read only when it is null.
            SimpleUser user = Runtime.getInstance().getCurrentUser();
            if (user != null) {
                // A cached user that has no sid gets the sid back from preferences, which may
                // itself be null; the user is returned either way.
                if (Runtime.getInstance().getSid() == null) {
                    String sid = this.userSp.getString(SPKEY_CURRENT_SID, null);
                    DataUtil.logInfoNullPionter("sid", sid, " method UserStorage getCurrentUser");
                    Runtime.getInstance().setSid(sid);
                }
                return user;
            } else {
                String userLoc = this.userSp.getString(SPKEY_CURRENT_USER, null);
                if (userLoc != null) {
                    // The stored user is restored only when the status is NORMAL; LOGOUT or a
                    // missing status (NO_USER) gives null even if a user entry exists. Restoring
                    // fills both the Runtime user and the sid, so the next call takes the
                    // in-memory path.
                    int state = this.userSp.getInt(SPKEY_USER_STATUS, NO_USER);
                    if (state == NORMAL) {
                        user = (SimpleUser) ObjectPersistent.getObject(this.userSp, SPKEY_CURRENT_USER);
                        Runtime.getInstance().setCurrentUser(user);
                        String sid = this.userSp.getString(SPKEY_CURRENT_SID, null);
                        Runtime.getInstance().setSid(sid);
                        return user;
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            }
        } else if (name.contains("login")) {
            // Any method whose name contains login fails here with a plain exception; the login
            // bookkeeping is done in handleLoginStorage.
            throw new Exception();
        } else if (name.contains("logout")) {
            // The location-report and HailStorm services are stopped before the target method
            // runs, whatever it returns.
            DataUtil.closeReportLocationService();
            DataUtil.terminateHailStormService();
            Object o = method.invoke(target, args);
            // Teardown follows only a Boolean true from the target; null, false or a non-Boolean
            // result leaves runtime state and preferences untouched. Null is returned in every
            // case.
            if (o != null && (o instanceof Boolean)) {
                boolean isLogout = (boolean) o;
                if (isLogout) {
                    try {
                        // Event listeners are unregistered and all pending commands cancelled,
                        // since the pattern .* matches any name. The finally block still resets
                        // Runtime and rewrites preferences if either call throws.
                        CommandCenter.getInstance().executeCommand(
                                "/lornevo/IEventModule/unRegisterAllEventListeners");
                        CommandCenter.getInstance().cancelCommand(".*");
                    } finally {
                        Runtime.getInstance().reset(true);

                        // The four values to keep are read first because clear() on the editor is
                        // applied before the puts at commit, so only these four keys and the
                        // LOGOUT status remain.
                        String account = this.userSp.getString(SPKEY_ACCOUNT, null);
                        String firmdomain = this.userSp.getString("firmdomain", null);
                        String localdomain = this.userSp.getString("wholedomain", null);
                        String localPath = this.userSp.getString(SPKEY_LOCALPATH, null);

                        SharedPreferences.Editor editor = this.userSp.edit();
                        editor.clear();
                        editor.putString(SPKEY_ACCOUNT, account);
                        editor.putString(SPKEY_LOCALPATH, localPath);
                        editor.putString("firmdomain", firmdomain);
                        editor.putString("wholedomain", localdomain);
                        editor.putInt(SPKEY_USER_STATUS, LOGOUT);
                        // commit() writes synchronously, so the preferences are already in the
                        // logged-out state when the target method is called again below.
                        editor.commit();
                    }
                    // The target method runs a second time after the preferences are rewritten,
                    // and its return value is ignored.
                    method.invoke(target, args);
                }
            }
            return null;
        } else if (name.contains("updateUser2Sp")) {
            // args[0] must be a SimpleUser; it is saved under currentUser only, and neither the
            // Runtime user nor userStatus changes.
            SimpleUser user = (SimpleUser) args[0];
            ObjectPersistent.saveObject(this.userSp, user, SPKEY_CURRENT_USER);
            return null;
        } else {
            // All other method names reach the wrapped target with their arguments unchanged.
            return method.invoke(target, args);
        }
    }

    /**
     * Maps each upstream string, whose value is ignored, to a one-item Observable that does the
     * same teardown as the logout branch of handleCommand and then emits true and completes.
     * Unlike that branch it invokes no logout method first, and it saves with apply(), so the disk
     * write may finish after true is emitted.
     */
    public static ObservableTransformer<String, Boolean> handleLogoutStorage() {

        return new ObservableTransformer<String, Boolean>() {

            @Override
            public ObservableSource<Boolean> apply(io.reactivex.Observable<String> upstream) {
                return upstream.flatMap(new Function<String, ObservableSource<Boolean>>() {

                    @Override
                    public ObservableSource<Boolean> apply(String o) throws Exception {

                        Observable<Boolean> observable = io.reactivex.Observable.create(new ObservableOnSubscribe<Boolean>() {

                            @Override
                            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {

                                DataUtil.closeReportLocationService();
                                DataUtil.terminateHailStormService();

                                // Fetched on each subscription, through the same
                                // getSharedPreferences call that the constructor uses for userSp.
                                SharedPreferences sp = getSharedPreferences();

                                try {
                                    CommandCenter.getInstance().executeCommand(
                                            "/lornevo/IEventModule/unRegisterAllEventListeners");
                                    CommandCenter.getInstance().cancelCommand(".*");
                                } finally {
                                    com.lornevo.runtime.Runtime.getInstance().reset(true);
                                    String account = sp.getString(SPKEY_ACCOUNT, null);
                                    String firmdomain = sp.getString("firmdomain", null);
                                    String localdomain = sp.getString("wholedomain", null);
                                    String localPath = sp.getString(SPKEY_LOCALPATH, null);

                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.clear();
                                    editor.putString(SPKEY_ACCOUNT, account);
                                    editor.putString(SPKEY_LOCALPATH, localPath);
                                    editor.putString("firmdomain", firmdomain);
                                    editor.putString("wholedomain", localdomain);
                                    editor.putInt(SPKEY_USER_STATUS, LOGOUT);
                                    editor.apply();

                                    // The emission sits inside finally, so true is delivered even
                                    // when unregistering listeners or cancelling commands throws.
                                    emitter.onNext(true);

                                    emitter.onComplete();
                                }

                            }
                        });

                        return observable;

                    }
                });
            }
        };
    }

    /**
     * Maps each LoginResponce to a one-item Observable that loads the response into Runtime, wipes
     * other stored data when the account has changed, saves the session to preferences with
     * commit(), and then emits true and completes. The steps run on each subscription, not when
     * the transformer is applied.
     */
    public static ObservableTransformer<LoginResponce, Boolean> handleLoginStorage() {
        return new ObservableTransformer<LoginResponce, Boolean>() {

            @Override
            public ObservableSource<Boolean> apply(io.reactivex.Observable<LoginResponce> upstream) {
                return upstream.flatMap(new Function<LoginResponce, ObservableSource<Boolean>>() {

                    @Override
                    public ObservableSource<Boolean> apply(LoginResponce responce) throws Exception {

                        Observable<Boolean> observable = io.reactivex.Observable.create(new ObservableOnSubscribe<Boolean>() {

                            @Override
                            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                                // 保存用户信息到SharedPreferences中
                                SharedPreferences sp = getSharedPreferences();
                                SimpleUser user = responce.getUser();
                                String prefix_acucomserver = "https://" + responce.getHost();
                                Runtime.getInstance().setLornevoServer(prefix_acucomserver);
                                Logger.t(TAG).d(user);

                                ScanStickerManager scan = new ScanStickerManager();

                                scan.scanStickerToRemove();

                                LogEx.d(TAG, "mName is login before login host==" + Conf.getHailStormHost() + " port==" + Conf.getHailStormPort()
                                        + "  sEndFlag==" + Runtime.getInstance().getTcpEndb());
                                LogEx.d(TAG, "mName is login after login host==" + Conf.getHailStormHost() + " port==" + Conf.getHailStormPort()
                                        + "  sEndFlag==" + Runtime.getInstance().getTcpEndb());

                                // account, the two domain values and sid are read before anything
                                // changes, so the checks below see the previous session's values
                                // even if the reset further down clears this file.
                                String localPath = null;
                                String account = sp.getString(SPKEY_ACCOUNT, null);
                                String firmdomain = sp.getString("firmdomain", null);
                                String localdomain = sp.getString("wholedomain", null);
                                String sid = sp.getString(UserStorage.SPKEY_CURRENT_SID, null);

                                // Runtime is filled from the response first; the preference writes
                                // below read server, resServer and tcpHost back out of Runtime
                                // rather than from the response.
                                Runtime.getInstance().setSid(responce.getAclsid());
                                Runtime.getInstance().setUserId(user.getId());
                                Runtime.getInstance().setServer(responce.getServer());
                                Runtime.getInstance().setResServer(responce.getUpload());
                                Runtime.getInstance().setCurrentUser(user);
                                Runtime.getInstance().setTcpHost(responce.getWss().getHost());

                                /* 后台返回的account和当前account不一致时，清除旧账户数据 */
                                if (account != null && !account.equals(user.getAccount())) {
                                    LogEx.d(TAG, " sp account == " + account + " server back account == " + user.getAccount()
                                            +" not equals will clearn older account data !!!!!");
                                    // When the stored account differs from the one returned, every
                                    // Storage registered with the interceptor is reset; the first
                                    // login, with no stored account, skips this because account is
                                    // null.
                                    StorageIntercepter si = (StorageIntercepter) CommandCenter.getInstance().getIntercepter();
                                    Collection<Storage> vs = si.values();

                                    Iterator<Storage> it = vs.iterator();
                                    while (it.hasNext()) {
                                        Storage s = it.next();
                                        s.reset();
                                    }

                                    // The whole flags file, the do-not-disturb list (set to
                                    // empty), the system setting data and the cookie sync flag are
                                    // cleared as well, so none of the old account's settings
                                    // remain.
                                    Context mContext = Runtime.getInstance().getContext();
                                    // The whole "flags" file is emptied.
                                    SharedPreferences shared = mContext.getSharedPreferences("flags", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor flageditor = shared.edit();
                                    flageditor.clear();
                                    flageditor.commit();

                                    DataUtil.updateDoNotDisturb(new TreeSet<String>());
                                    DataUtil.clearSysSetingData();
                                    DataUtil.setSyncCookieByJsFlag(false);
                                }

                                /* 若是account与sid都相同就使用原来缓存的cookie
                                 * 若是account相同，而sid不同就重新获取cookie
            		             */

                                if (sid == null || !Runtime.getInstance().getSid().equals(sid)) {
                                    // Reached when no sid was stored or the stored one differs
                                    // from the response's aclsid: a stored A with a response B
                                    // clears the flag, while a stored A with a response A leaves
                                    // it as it was.
                                    DataUtil.setSyncCookieByJsFlag(false);
                                }

                                // save user object in sp
                                ObjectPersistent.saveObject(sp, user, UserStorage.SPKEY_CURRENT_USER);

                                // The editor is not cleared, so keys not written below keep their
                                // old values unless the account-change reset removed them; the
                                // domains are written back from the values read earlier.
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("firmdomain", firmdomain);
                                editor.putString("wholedomain", localdomain);
                                editor.putInt(SPKEY_USER_STATUS, NORMAL);
                                editor.putString(SPKEY_ACCOUNT, user.getAccount());

                                // localPath is written only when the user has an icon, derived
                                // from the formatted icon URL under the icon directory on the SD
                                // path; otherwise any stored path stays as it is.
                                if (user.getIcon() != null) {
                                    localPath = DataUtil.getIconStorePathByUrl(
                                            DataUtil.getIconPath(Utils.getSDAbsPath()),
                                            DataUtil.formatImageUrl(user.getIcon()));
                                    editor.putString(SPKEY_LOCALPATH, localPath);
                                }
                                editor.putString(SPKEY_CURRENT_SID, responce.getAclsid());
                                editor.putString(SPKEY_CURRENT_SERVER, Runtime.getInstance().getServer());
                                editor.putString(SPKEY_RES_SERVER, Runtime.getInstance().getResServer());
                                // Each optional Runtime value is written only when present:
                                // strings when non-null, port and heartbeat when above zero, and
                                // the suffix set when non-empty. A missing value leaves any older
                                // stored entry unchanged.
                                if (Runtime.getInstance().getAcldomain() != null) {
                                    editor.putString("acldomain", Runtime.getInstance().getAcldomain());
                                }

                                if (Runtime.getInstance().getLornevoServer() != null) {
                                    editor.putString("acucomserver", Runtime.getInstance().getLornevoServer());
                                }

                                if (Runtime.getInstance().getTcpHost() != null) {
                                    editor.putString(SPKEY_TCP_HOST, Runtime.getInstance().getTcpHost());
                                }

                                if (Runtime.getInstance().getAesKey() != null) {
                                    editor.putString(SPKEY_TCP_AESKEY, Runtime.getInstance().getAesKey());
                                }

                                if (Runtime.getInstance().getTcpPort() > 0) {
                                    editor.putInt(SPKEY_TCP_PORT, Runtime.getInstance().getTcpPort());
                                }

                                if (Runtime.getInstance().getTcpEndb() != null) {
                                    editor.putString(SPKEY_TCP_ENDB, Runtime.getInstance().getTcpEndb());
                                }

                                if (Runtime.getInstance().getTcpHbt() > 0) {
                                    editor.putLong(SPKEY_TCP_HBT, Runtime.getInstance().getTcpHbt());
                                }

                                // filePreEnable is written every time, true or false, unlike the
                                // optional keys around it.
                                editor.putBoolean(SPKEY_FILE_PRE_ENABLE, Runtime.getInstance().isFilePreEnable());
                                if (Runtime.getInstance().getFilePreSuffixs().size() > 0) {
                                    editor.putStringSet(SPKEY_FILE_PRE_SUFFIXS, Runtime.getInstance().getFilePreSuffixs());
                                }
                                // needChangePwd is stored only when true; a false value writes
                                // nothing, so an earlier true stays unless the account-change
                                // reset removed it.
                                if(Runtime.getInstance().isNeedChangePwd()){
                                    editor.putBoolean("needChangePwd", Runtime.getInstance().isNeedChangePwd());
                                    if (Runtime.getInstance().getChangePwdReason() != null){
                                        editor.putString("changePwdReason", Runtime.getInstance().getChangePwdReason());
                                    }
                                }
                                // commit() blocks until written and returns whether it succeeded;
                                // the result is only logged, and true is emitted either way.
                                boolean success = editor.commit();
                                Logger.t(TAG).d("save user info success ??:" + success);

                                emitter.onNext(true);

                                emitter.onComplete();
                            }


                        });

                        return observable;
                    }

                });
            }
        };
    }


    /**
     * Empties this user's preferences, keeping only curversion set to the running version code.
     * After this, getCurrentUser finds no user entry and returns null unless Runtime still holds a
     * user.
     */
    @Override
    public void reset() {
        SharedPreferences.Editor editor = this.userSp.edit();
        editor.clear();
        editor.putString("curversion", Utils.getCurVersionCode());
        editor.commit();
    }

}
