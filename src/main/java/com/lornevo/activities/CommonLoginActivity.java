/*
 * Runs the login screen: it shows one of three login layouts chosen by the oem_name string
 * resource, prefills it from the "lornevoUser" preferences, and sends the typed credentials
 * through a reactive login call. On success it stores the account and domain, sets the auto-login
 * flag and opens AcuMain1Activity, unless DataUtil asks for a password change first. onCreate does
 * one of two things: if the launch extras carry "clearnLocalDB", it resets every Storage;
 * otherwise it auto-logs-in when the preference flags allow it. Password-reset requests go through
 * CommandCenter, and their results reach LoginHandler, which also receives the type-170 local
 * broadcast that leads to the main page. Pending work is cancelled from the loading dialog and in
 * onDestroy.
 */
package com.lornevo.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.developer.DeveloperSettingsActivity;
import com.lornevo.fragment.AcuMain1Activity;
import com.lornevo.http.HttpRuntimeException;
import com.lornevo.http.NetClient;
import com.lornevo.http.RxHelper;
import com.lornevo.http.login.LoginRequestBody;
import com.lornevo.http.login.LoginService;
import com.lornevo.intercepter.StorageIntercepter;
import com.lornevo.server.NotificationManagerCtl;
import com.lornevo.storage.SharePreferenceStorage;
import com.lornevo.storage.Storage;
import com.lornevo.storage.UserStorage;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.BitmapCache;
import com.lornevo.util.Conf;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.ReflectUtil;
import com.lornevo.util.Utils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.orhanobut.logger.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;

/**
 * Login page.
 */
public class CommonLoginActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher {

	private static final String       TAG                            = "LoginActivity";
	/**
	 * Message.what codes for loginHandler; handleMessage acts only on RESET_PWD_SUCCESSED,
	 * ASK_RESETPSW_SUCCESSED and ASK_RESETPSW_FAILED.
	 */
	private static final int LOGIN_SUCCESS    = 0;
	private static final int LOGIN_FAILED     = 1;
	private static final int RESET_PWD_SUCCESSED = 2;
	private static final int LOGIN_FAILED_IOERROR = 3;
	private static final int ASK_RESETPSW_SUCCESSED = 4;
	private static final int ASK_RESETPSW_FAILED = 5;

	/**
	 * Fields of the layout shown for the "oblerex" and "mixin" oem names; only these fields have
	 * text watchers that drive changeButtonColor.
	 */
	private              EditText             domainEdit;
	private              EditText             emailEdit;
	private              EditText             pwdEdit;
	private              Button               loginBtn;
	private              TextView             resetPwsBtn;
	/**
	 * Fields of the layout shown for "dga" and for any oem name that is not oblerex, mixin or cat.
	 */
	private              EditText             gchatEmailEdit;
	private              EditText             gchatPwdEdit;
	private              TextView             gchatLoginTv;
	private              TextView             gchatResetPwdTv;
	private              RoundedImageView     userIcon;
	private              LinearLayout         domainLl;
	private CommonLoginActionReciver reciver;

	/**
	 * extras of the intent that started this page, passed on to the main page
	 */
	private Bundle inCommingData;

	// define a const val to dairy the number of click
	private final  int    COUNT       = 5;
	// define a array to store the timestamp of click event
	private        long[] mHits       = new long[COUNT];
	// define const val of click tiemstamp in duration
	private final  long   DURATION    = 1000;

	/**
	 * Fields of the layout shown when the oem name is "cat".
	 */
	private EditText cchatDomainEt;
	private EditText cchatEmailEt;
	private EditText cchatPwdEt;
	private TextView cchatResetPwdTv;
	private TextView cchatLoginBt;

	/**
	 * Holds the login subscription; clear() disposes it when the loading dialog is cancelled and
	 * in onDestroy, so its callbacks do not run against a dismissed or destroyed screen.
	 */
	private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
	/**
	 * Created while the activity is constructed on the main thread, so the handler's messages are
	 * handled on the main Looper.
	 */
	private LoginHandler        loginHandler         = new LoginHandler(this);

	/**
	 * Static with only a weak reference to the activity, so messages still queued do not keep a
	 * finished activity in memory.
	 */
	private static class LoginHandler extends Handler {
		private WeakReference<CommonLoginActivity> weakReference;

		LoginHandler(CommonLoginActivity activity) {
			weakReference = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			CommonLoginActivity activity = weakReference.get();
			// The activity may already be collected when a delayed reset result arrives; the
			// message is then ignored.
			if (activity == null) {
				Log.d(TAG, "handleMessage: WeakReference CommonLoginActivity is null we will drop it");
				return;
			}
			switch (msg.what) {
				// Sent by CommonLoginActionReciver when a type-170 broadcast arrives.
				case RESET_PWD_SUCCESSED:
					activity.turn2Index();
					break;

				case ASK_RESETPSW_SUCCESSED:
				// Both outcomes close the loading dialog and toast msg.obj; a null obj, such as an
				// exception without a message, gives no toast.
				case ASK_RESETPSW_FAILED:
					ProgressDialogUtil.dismiss(activity);
					String input = (String) msg.obj;
					if (input != null) {
						Toast.makeText(activity, input, Toast.LENGTH_LONG).show();
					}
					break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// remove title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// set full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		/**
		 * after Android P, render content to display cutout
		 */
		if(Build.VERSION.SDK_INT >= 28){
			// On API 28 and later the window is allowed to draw into the short-edge display
			// cutout, matching the full-screen flag set above.
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);
		}

		setContentView(R.layout.cmlogin);

		// init must come first because initData writes into the views that init looks up.
		init();
		initData();

		registerBroadcastReceiver();

		// Kept so turn2Index can forward the same extras to the main page.
		inCommingData = getIntent().getExtras();
		if (inCommingData != null && inCommingData.containsKey("clearnLocalDB")) {
			// -1 means no usable value and skips the reset; 2 keeps the stored login details; any
			// other value wipes them with the rest of storage.
			int clearnDBType = inCommingData.getInt("clearnLocalDB", -1);
			if (clearnDBType != -1) {
				clearnLocalDBLogical(clearnDBType == 2);
			}

			// The browser is opened only on the storage-reset launch path, never on the auto-login
			// path.
			if (inCommingData.containsKey("downloadUrl")) {
				String downUrl = inCommingData.getString("downloadUrl");
				Utils.callForBrowser(this, downUrl);
			}
		} else {
			// needAutoLogin to diary whether auto login
			SharedPreferences sp              = getSharedPreferences("lornevoUser", 0);
			// Written as true after each successful login and after a reset that keeps login info.
			boolean           needAutoLogin   = sp.getBoolean("clearnLocalDBAndStayLoginInfo", false);
			String            latestVersion   = sp.getString("latestversion", null);
			String            curVersion      = Utils.getCurVersionCode();
			boolean           autoLoginNeeded = sp.getBoolean("afterAutoInstallNeedAutoLogin", false);
			LogEx.d(TAG, "needAutoLogin == " + needAutoLogin + " latestVersion == " + latestVersion + " curVersion == " + curVersion + " afterAutoInstallNeedAutoLogin == " + autoLoginNeeded);
			// case 1: after app be auto download and update by self we need auto log in
			if (autoLoginNeeded) {
				// Auto-login uses whatever initData has just put into the fields; if the stored
				// account or password is empty, doLoginLogical only shows a toast.
				doLoginLogical();
			} else if ((needAutoLogin) && (curVersion != null && curVersion.equals(latestVersion))) {
				// case 2: if current version code equal latest version, we will try to auto login
				doLoginLogical();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Disposes of the login request, stops the broadcast receiver and drops queued handler
		// messages, so nothing calls turn2Index or shows a toast after destruction.
		mCompositeDisposable.clear();
		if (reciver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(reciver);
		}
		if (loginHandler != null) {
			loginHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	/**
	 * inflate login instance
	 */
	private void initData() {
		SharedPreferences sp         = getSharedPreferences("lornevoUser", 0);
		// Example: firmdomain "abc" and wholedomain "example.com" are shown as "abc.example.com";
		// if wholedomain is empty, only "abc" is shown.
		String            firmdomain = sp.getString("firmdomain", null);
		String            wholedomain = sp.getString("wholedomain", null);
		String            email      = sp.getString("account", null);
		String            pws        = sp.getString("password", null);
		String            iconPath   = sp.getString("localPath", null);
		LogEx.e(TAG, "localPath::" + iconPath);
		// The password is stored Base64-encoded and is decoded here before it is put in the field.
		pws = DataUtil.getStringFromBase64Str(pws);

		String productId = getString(R.string.oem_name);
		if(TextUtils.equals("oblerex", productId) || TextUtils.equals("mixin", productId)) {
			emailEdit.setText(email);
			pwdEdit.setText(pws);
			if(firmdomain != null && firmdomain.length() > 0) {
				if (wholedomain != null && wholedomain.length() > 0) {
					String domainStr = String.format("%s.%s", firmdomain, wholedomain);
					domainEdit.setText(domainStr);
				} else {
					domainEdit.setText(firmdomain);
				}
			}
			/**
			 * set login user's profile picture
			 */
			if(iconPath != null && !"".equals(iconPath)){
				// The cached bitmap is loaded only when DataUtil.judgeLocalImageFile returns true
				// for the path.
				if (DataUtil.judgeLocalImageFile(iconPath, userIcon, R.drawable.login_default_head)) {
					Bitmap userbm = BitmapCache.getInstance().getBitmap(iconPath, iconPath, false, 5.0F, R.drawable.login_default_head, 3);
					if (userbm != null) {
						userIcon.setImageBitmap(userbm);
					}
				}
			}
		} else if (TextUtils.equals("dga", productId)) {
			// Only "dga" gets its fields prefilled; other oem names that also show the gchat
			// layout start with empty fields.
			gchatEmailEdit.setText(email);
			gchatPwdEdit.setText(pws);
		} else if (TextUtils.equals("cat", productId)) {
			cchatEmailEt.setText(email);
			cchatPwdEt.setText(pws);
			if(firmdomain != null && firmdomain.length() > 0) {
				if (wholedomain != null && wholedomain.length() > 0) {
					String domainStr = String.format("%s.%s", firmdomain, wholedomain);
					cchatDomainEt.setText(domainStr);
				} else {
					cchatDomainEt.setText(firmdomain);
				}
			}
		}

		/**
		 * clear unread
		 */
		DataUtil.dealWithLauncherIconByUnreadTe(0);
		// Runs after the launcher unread badge is set to zero, so the screen starts with no unread
		// indication and no notifications.
		clearNotifyUnlessErrorNotice();
	}

	/**
	 * Each tap on the avatar shifts the five-slot timestamp array left and records the current
	 * time last; the developer screen opens when the oldest of the last five taps is no more than
	 * 1000 ms old. Example: taps at 100, 300, 500, 700 and 900 ms open it, while a first tap at 0
	 * ms and a fifth at 1200 ms do not, because 0 < 200. The array is then reset, so each opening
	 * needs five fresh taps.
	 */
	private void continuousClick() {
		System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
		mHits[mHits.length - 1] = SystemClock.uptimeMillis();
		if (mHits[0] >= (SystemClock.uptimeMillis() - DURATION)) {
			mHits = new long[COUNT];
			startActivity(new Intent(this, DeveloperSettingsActivity.class));
		}
	}

	/**
	 * initialize UI instance
	 */
	private void init() {
		RelativeLayout gchatLayout = (RelativeLayout) findViewById(R.id.gchat_login_layout);
		RelativeLayout lornevoLayout = (RelativeLayout) findViewById(R.id.lornevo_login_layout);

		gchatEmailEdit = (EditText) findViewById(R.id.emal_edit);
		gchatPwdEdit   = (EditText) findViewById(R.id.pwd_edit);
		// Resetting the typeface keeps the hidden password text in the same font as the other
		// fields.
		gchatPwdEdit.setTypeface(Typeface.DEFAULT);
		gchatPwdEdit.setTransformationMethod(new android.text.method.PasswordTransformationMethod());
		gchatLoginTv   = (TextView) findViewById(R.id.login_tv);
		gchatResetPwdTv = (TextView) findViewById(R.id.resetpws_tv);

		userIcon = (RoundedImageView) findViewById(R.id.login_userImg);
		ImageUtil.initIv2RoundCorner(userIcon);
		/**
		 * developer UI access
		 */
		userIcon.setOnClickListener(v -> continuousClick());

		domainLl   = (LinearLayout) findViewById(R.id.login_companyLl);
		domainEdit = (EditText) findViewById(R.id.login_companyEt);
		emailEdit  = (EditText) findViewById(R.id.login_accountEt);
		pwdEdit    = (EditText) findViewById(R.id.login_pwdEt);
		pwdEdit.setTypeface(Typeface.DEFAULT);
		pwdEdit.setTransformationMethod(new android.text.method.PasswordTransformationMethod());
		loginBtn    = (Button) findViewById(R.id.login_loginBt);
		resetPwsBtn = (TextView) findViewById(R.id.login_forgetPwdTv);

		RelativeLayout cchatLayout = (RelativeLayout) findViewById(R.id.cchat_login_layout);
		cchatDomainEt = (EditText) findViewById(R.id.ccaht_domain_edit);
		cchatEmailEt = (EditText) findViewById(R.id.cchat_emal_edit);
		cchatPwdEt = (EditText) findViewById(R.id.cchat_pwd_edit);
		cchatPwdEt.setTypeface(Typeface.DEFAULT);
		cchatResetPwdTv = (TextView) findViewById(R.id.cchat_resetpws_tv);
		cchatLoginBt = (TextView) findViewById(R.id.cchat_login_tv);

		String productId = getString(R.string.oem_name);
		// oblerex and mixin show the layout with the domain row; cat shows the cchat layout; every
		// other value shows the gchat layout with the domain row hidden. domainLl's visibility
		// later decides whether changeButtonColor requires a domain.
		if(TextUtils.equals("oblerex", productId) || TextUtils.equals("mixin", productId)) {
			gchatLayout.setVisibility(View.GONE);
			lornevoLayout.setVisibility(View.VISIBLE);
			cchatLayout.setVisibility(View.GONE);
			domainLl.setVisibility(View.VISIBLE);
		} else if (TextUtils.equals("cat", productId)) {
			gchatLayout.setVisibility(View.GONE);
			lornevoLayout.setVisibility(View.GONE);
			cchatLayout.setVisibility(View.VISIBLE);
		} else {
			gchatLayout.setVisibility(View.VISIBLE);
			lornevoLayout.setVisibility(View.GONE);
			cchatLayout.setVisibility(View.GONE);
			domainLl.setVisibility(View.GONE);
		}

		gchatLoginTv.setOnClickListener(this);
		gchatResetPwdTv.setOnClickListener(this);
		// The gchat DONE key logs in with no empty check here; doLoginLogical still refuses an
		// empty account or password.
		gchatPwdEdit.setOnEditorActionListener((v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				/**
				 * hand up input method
				 */
				InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

				doLoginLogical();
				return true;
			}
			return false;
		});
		loginBtn.setOnClickListener(this);
		resetPwsBtn.setOnClickListener(this);
		// Each edit in these three fields re-evaluates whether loginBtn is enabled.
		domainEdit.addTextChangedListener(this);
		emailEdit.addTextChangedListener(this);
		pwdEdit.addTextChangedListener(this);
		pwdEdit.setOnEditorActionListener((v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				/**
				 * hand up input method
				 */
				InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

				// Checks the password first so the user sees the password-specific message rather
				// than the general account notice.
				if (TextUtils.isEmpty(pwdEdit.getText().toString().trim())) {
					Toast.makeText(CommonLoginActivity
						.this, getString(R.string.validate_password), Toast.LENGTH_LONG).show();
					return true;
				} else {
					doLoginLogical();
					return true;
				}
			}
			return false;
		});

		cchatResetPwdTv.setOnClickListener(this);
		cchatLoginBt.setOnClickListener(this);
		cchatPwdEt.setOnEditorActionListener((v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				/**
				 * hand up input method
				 */
				InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

				if (TextUtils.isEmpty(cchatPwdEt.getText().toString().trim())) {
					Toast.makeText(CommonLoginActivity
						.this, getString(R.string.validate_password), Toast.LENGTH_LONG).show();
					return true;
				} else {
					doLoginLogical();
					return true;
				}
			}
			return false;
		});
	}

	protected void showLoadingDialog() {
		// Cancelling the dialog cancels commands matching the login and password-reset patterns,
		// and disposes of the HTTP login, so a cancelled request does not navigate afterwards.
		ProgressDialogUtil.showLoading(this, dialog -> {
			CommandCenter.getInstance().cancelCommand("/lornevo/.*");
			CommandCenter.getInstance().cancelCommand("/acucom/IUserModule/askResetPsw2Server/.*");
			mCompositeDisposable.clear();
			dialog.dismiss();
		});
	}

	/**
	 * Cancel all notifications
	 */
	private void clearNotifyUnlessErrorNotice() {
		NotificationManagerCtl.getInstance().cancelAllNotify();
	}

	/**
	 * implementation of sign in operation
	 */
	private void doLoginLogical() {
		LogEx.d(TAG, "doLoginLogical()");
		// Device and product info are refreshed before each attempt, ahead of reading the fields.
		DataUtil.initProductAndDeviceInfo(this, DataUtil
			.dealWithDeviceToken(this));
		String account    = "";
		String pwd        = "";
		String domain     = "";

		// Account, password and domain are read from the layout that init made visible; for oem
		// names other than oblerex, mixin and cat, the domain stays "".
		String productId = getString(R.string.oem_name);
		if(TextUtils.equals("oblerex", productId) || TextUtils.equals("mixin", productId)) {
			account = emailEdit.getText().toString().trim();
		} else if (TextUtils.equals("cat", productId)) {
			account = cchatEmailEt.getText().toString().trim();
		} else {
			account = gchatEmailEdit.getText().toString().trim();
		}

		if(TextUtils.equals("oblerex", productId) || TextUtils.equals("mixin", productId)) {
			pwd = pwdEdit.getText().toString().trim();
		} else if (TextUtils.equals("cat", productId)) {
			pwd = cchatPwdEt.getText().toString().trim();
		} else {
			pwd = gchatPwdEdit.getText().toString().trim();
		}

		if(TextUtils.equals("oblerex", productId) || TextUtils.equals("mixin", productId)) {
			domain = domainEdit.getText().toString().trim();
		} else if (TextUtils.equals("cat", productId)) {
			domain = cchatDomainEt.getText().toString().trim();
		}

		// Both trimmed values must be non-empty; the domain may be empty.
		if (account.length() > 0 && pwd.length() > 0) {

			SharedPreferences sp = getSharedPreferences("lornevoUser", 0);
			// The stored wholedomain and the Conf value are cleared before every attempt, so a
			// value from an earlier session is not reused.
			sp.edit().putString("wholedomain", "").apply();
			Conf.setWholeDomain(null);

			// Base64.DEFAULT adds a trailing newline, so "ab" is sent as "YWI=\n"; the server
			// receives that exact string.
			String pwd_base64 = Base64.encodeToString(pwd.getBytes(), Base64.DEFAULT);
			login(domain, account, pwd_base64);
		} else {
			Toast.makeText(this, getString(R.string.login_account_notice), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initData();
	}

	@Override
	public void onClick(View v) {
		// The login and reset controls of all three layouts share this listener; identity
		// comparison picks the action.
		if (v == loginBtn || v == gchatLoginTv || v == cchatLoginBt) {
			doLoginLogical();
		} else if (v == resetPwsBtn || v == gchatResetPwdTv || v == cchatResetPwdTv) {
			askResetPws2Server();
		}
	}

	private void login(String domain, String account, String psw) {
		LoginRequestBody body = new LoginRequestBody();

		// The prefix selects login_type and is removed: "debug_user1" stores 2 and logs in as
		// "user1", "wcs_user1" stores 1, and any other account stores 0. commit() writes
		// synchronously, before the request is built.
		if (account.startsWith("debug_")) {
			boolean cr = SharePreferenceStorage.getConfigSharedPreferences().edit().putInt("login_type", 2).commit();
			Logger.t("LoginActivity").d("isdebug save ?:" + cr);
			account = account.substring(6);
		} else if (account.startsWith("wcs_")) {
			account = account.substring(4);
			boolean cr = SharePreferenceStorage.getConfigSharedPreferences().edit().putInt("login_type", 1).commit();
			Logger.t("LoginActivity").d("isdebug save ?:" + cr);
		} else {
			boolean cr = SharePreferenceStorage.getConfigSharedPreferences().edit().putInt("login_type", 0).commit();
			Logger.t("LoginActivity").d("isdebug save ?:" + cr);
		}

		body.setAccount(account);
		body.setClientId("lornevo");
		body.setDevicetoken(ReflectUtil.getLatestUpdatedAcuToken());
		body.setDomain(domain);
		body.setLocale(com.lornevo.runtime.Runtime.getInstance().getCurLanguage());
		body.setPwd(psw);
		body.setTerminal("android");
		// The domain is recorded in Runtime before the request is sent, whatever the outcome.
		com.lornevo.runtime.Runtime.getInstance().setAcldomain(domain);

		// The lambda needs an effectively final copy, because account was reassigned above; this
		// is the prefix-stripped account.
		String savedAccount = account;
		// The request runs on the io scheduler and results arrive on the main thread;
		// doOnSubscribe shows the cancellable dialog, and doFinally hides it after success, error
		// or disposal.
		Disposable disposable = NetClient.create(LoginService.class)
										 .login(body)
										 .compose(RxHelper.handleResult())
										 .compose(UserStorage.handleLoginStorage())
										 .subscribeOn(Schedulers.io())
										 .observeOn(AndroidSchedulers.mainThread())
										 .doOnSubscribe(subscription -> {
											 showLoadingDialog();
											 Logger.t("LoginActivity").d("doOnSubscribe");
										 })
										 .doFinally(() -> {
											 hideLoading();
											 Logger.t("LoginActivity").d("doFinally");
										 })
										 .subscribe(loginResult -> {

											 // update login time to sharepreference
											 SharePreferenceStorage.getSharedPreferences().edit().putLong("last_login_time", System.currentTimeMillis()).apply();

											 // Blocks a second login tap while the success
											 // handling moves to the next screen.
											 loginBtn.setClickable(false);

											 String savedDomain = "";
											 String productId = getString(R.string.oem_name);
											 if(TextUtils.equals("oblerex", productId) || TextUtils.equals("mixin", productId)) {
												 emailEdit.getText().toString().trim();
												 pwdEdit.getText().toString().trim();
												 // Removes a "debug" marker from the domain and
												 // records whether the test runtime is in use.
												 savedDomain = dealWithDebugLogical(domainEdit.getText().toString().trim());
											 } else if (TextUtils.equals("cat", productId)) {
												 cchatEmailEt.getText().toString().trim();
												 cchatPwdEt.getText().toString().trim();
												 savedDomain = dealWithDebugLogical(cchatDomainEt.getText().toString().trim());
											 } else if (TextUtils.equals("dga", productId)) {
												 gchatEmailEdit.getText().toString().trim();
												 gchatPwdEdit.getText().toString().trim();
												 // savedDomain stays "" for oem names other than
												 // these three.
												 savedDomain = "";
											 }

											 SharedPreferences.Editor editor = getSharedPreferences("lornevoUser", 0).edit();
											 editor.putString("account", savedAccount);

											 /**
											  * judge if save domain information
											  */
											 if (!savedDomain.contains(".")) {
												 editor.putString("firmdomain", savedDomain);
											 }

											 // Lets a later launch auto-login when the installed
											 // version matches latestversion.
											 editor.putBoolean("clearnLocalDBAndStayLoginInfo", true);

											 // commit() writes synchronously, so the account is on
											 // disk before DataUtil.initLogical runs.
											 editor.commit();
											 DataUtil.initLogical();

											 ProgressDialogUtil.dismiss(this);

											 /**
											  * here to set first power on indication flag
											  */
											 AppBuffer.isFromUILogin = true;
											 com.lornevo.runtime.Runtime.getInstance().setFirstFromUILogin(true);

											 /**
											  * clear all notification before going to the main page
											  */
											 NotificationManagerCtl.getInstance().cancelAllNotify();

											 // When DataUtil reports that a password change is
											 // needed, this screen stays; the main page is then
											 // reached through the type-170 broadcast.
											 if (!DataUtil.dealWithIsNeedChangePWDLogical(this)) {
												 CommonLoginActivity.this.turn2Index();
											 }
											 Logger.t("LoginActivity").d(loginResult);
										 }, (error) -> {
											 Logger.t("LoginActivity").e(error, "login error");
											 // Server errors show their message; other errors fall
											 // back to toString() when they carry no message.
											 if (error instanceof HttpRuntimeException) {
												 Toast.makeText(CommonLoginActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
											 } else {
												 Toast.makeText(CommonLoginActivity.this, error.getMessage() != null ? error.getMessage() : error.toString(), Toast.LENGTH_SHORT).show();
											 }
										 });

		mCompositeDisposable.add(disposable);
	}

	private void hideLoading() {
		ProgressDialogUtil.dismiss(this);
	}

	private void turn2Index() {
		Intent intent = new Intent();
		intent.setClass(CommonLoginActivity.this, AcuMain1Activity.class);

		if (inCommingData != null) {
			// Passes the launch extras, including any downloadUrl, on to the main page.
			intent.putExtras(inCommingData);
		}
		startActivity(intent);
		// Finishing removes the login screen, so Back on the main page does not return here.
		finish();
	}

	/**
	 * ask server to reset password
	 */
	private void askResetPws2Server() {
		String myEmail = "";

		String productId = getString(R.string.oem_name);
		if(TextUtils.equals("oblerex", productId) || TextUtils.equals("mixin", productId)) {
			// Unlike login, the email is not trimmed before it is checked and sent.
			myEmail = emailEdit.getText().toString();
		} else if (TextUtils.equals("dga", productId)) {
			myEmail = gchatEmailEdit.getText().toString();
		} else if (TextUtils.equals("cat", productId)) {
			myEmail = cchatEmailEt.getText().toString();
		} else {
			myEmail = gchatEmailEdit.getText().toString();
		}

		if (myEmail.length() > 0) {
			LogEx.d(TAG, "askResetPws2Server()");

			// The dialog is closed only through a handler message or by the user cancelling it.
			showLoadingDialog();
			String   cmdId = "/acucom/IUserModule/askResetPsw2Server";
			Command  cmd   = Command.create(cmdId, myEmail);
			// Results are passed to loginHandler as messages, so the toast and the dialog
			// dismissal run on the handler's Looper; only the Success and Failed results post a
			// message.
			cmd.addOnCommandResultListener((CommandResult result) -> {
				final Message message;
				switch (result.getResultType()) {
					case Success:
						final String resultValue = (String) result.getResult();
						message = loginHandler.obtainMessage();
						message.what = ASK_RESETPSW_SUCCESSED;
						message.obj = resultValue;
						loginHandler.sendMessage(message);

						break;
					case Failed:
						message = loginHandler.obtainMessage();
						message.what = ASK_RESETPSW_FAILED;
						message.obj = result.getError().getMessage();
						loginHandler.sendMessage(message);
						break;
				}
			});

			try {
				// A failure while sending is reported like a failed result, through the same
				// message path.
				CommandCenter.getInstance().sendCommand(cmd);
			} catch (Throwable e) {
				e.printStackTrace();

				final Message message = loginHandler.obtainMessage();
				message.what = ASK_RESETPSW_FAILED;
				message.obj = e.getMessage();
				loginHandler.sendMessage(message);
			}
		} else {
			Toast.makeText(this, getString(R.string.login_account_notice), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Here is to deal with debug logical that will use test runtime
	 */
	private String dealWithDebugLogical(String domain) {
		/**
		 * if domain start with debug, will use test runtime
		 */
		if (domain != null) {
			// Lower-cases the domain, then removes every "debug" occurrence and trims. Example:
			// "Debug abc" becomes "debug abc", then " abc", then "abc", with test runtime turned
			// on. A null domain is returned unchanged and saves no flag.
			domain = domain.toLowerCase();
			if (domain.startsWith("debug")) {
				com.lornevo.runtime.Runtime.getInstance().setTestRuntime(true);
				saveIsTestRuntime2Sp(true);

				domain = domain.replace("debug", "");
				domain = domain.trim();
			} else {
				saveIsTestRuntime2Sp(false);
			}
		}
		return domain;
	}

	/**
	 * to save if is test runtime
	 */
	protected void saveIsTestRuntime2Sp(boolean flag) {
		// apply() writes in the background; the Runtime flag set by the caller is the value in
		// effect for this process.
		SharedPreferences.Editor editor = getSharedPreferences("lornevoUser", 0).edit();
		editor.putBoolean("isTestRuntime", flag);
		editor.apply();
	}

	/**
	 * register receiver for common login actions
	 */
	private void registerBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppBuffer.COMMONLOGIN_ACTION);
		reciver = new CommonLoginActionReciver();
		// Registered with LocalBroadcastManager, so only broadcasts sent within this app arrive;
		// onDestroy unregisters it.
		LocalBroadcastManager.getInstance(this).registerReceiver(reciver, filter);
	}

	class CommonLoginActionReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null) {
				if (action.equals(AppBuffer.COMMONLOGIN_ACTION)) {
					// Missing extras give -1, which matches no action.
					int actionType = intent.getIntExtra("type", -1);
					// type 170: password reset finished, go to the main page
					if (actionType == 170) {
						loginHandler.sendEmptyMessage(RESET_PWD_SUCCESSED);
					}
				}
			}
		}
	}

	/**
	 * clear local database
	 *
	 * @param needStayLoginInfo 是否保留用户名和密码，为true时表示保留
	 */
	private void clearnLocalDBLogical(boolean needStayLoginInfo) {
		// The login values are read before each Storage is reset and written back afterwards. The
		// password stays in its stored Base64 form.
		LogEx.d(TAG, "clearnLocalDBLogical will clearn locanDB!!!!!!!!!!!!!!!! + needStayLoginInfo== " + needStayLoginInfo);
		// 保存帐号和密码，避免被重置
		if (needStayLoginInfo) {

			SharedPreferences sp         = getSharedPreferences("lornevoUser", 0);
			String            firmdomain = sp.getString("firmdomain", null);
			String            wholedomain = sp.getString("wholedomain", null);
			String            email      = sp.getString("account", null);
			String            pws        = sp.getString("password", null);
			String            latestVersion        = sp.getString("latestversion", null);

			/**
			 * start to reset system
			 */
			for (Storage data : ((StorageIntercepter) CommandCenter.getInstance().getIntercepter()).values()) {
				// Resets every Storage held by the CommandCenter interceptor, which must be a
				// StorageIntercepter for this cast to succeed.
				data.reset();
			}

			// Uses the stored domain to set the test-runtime flag again after the reset.
			firmdomain = dealWithDebugLogical(firmdomain);

			SharedPreferences.Editor editor = getSharedPreferences("lornevoUser", 0).edit();
			editor.putString("account", email);
			editor.putString("password", pws);

			/**
			 * judge if save domain information
			 */
			if (firmdomain != null) {
				if (!firmdomain.contains(".")) {
					editor.putString("firmdomain", firmdomain);
				}
			}

			if (wholedomain != null && wholedomain.length() > 0) {
				editor.putString("wholedomain", wholedomain);
			}


			// mark clearn localDB status, when apk current version equal to latestversion, system will try to auto login
			editor.putBoolean("clearnLocalDBAndStayLoginInfo", true);
			// Passing a null latestVersion to putString removes the key, so the version check in
			// onCreate then fails and auto-login does not happen.
			editor.putString("latestversion", latestVersion);
			editor.apply();

		} else {
			/**
			 * start to reset system
			 */
			for (Storage data : ((StorageIntercepter) CommandCenter.getInstance().getIntercepter()).values()) {
				data.reset();
			}
		}

		LogEx.d(TAG, "clearnLocalDBLogical finished!!!!!!!!!!!!!!!");
	}

	public void gettoken(View v) {
	}


	/**
	 * Checks only the oblerex/mixin fields. With the domain row visible, all three must be
	 * non-empty after trimming; otherwise only email and password are needed. Example: a domain of
	 * "  " keeps the button disabled.
	 */
	public void changeButtonColor() {

		if(domainLl.getVisibility() == View.VISIBLE) {
			if (!TextUtils.isEmpty(domainEdit.getText().toString().trim()) && !TextUtils.isEmpty(emailEdit.getText().toString().trim()) && !TextUtils.isEmpty(pwdEdit.getText().toString().trim())) {
				loginBtn.setClickable(true);
				loginBtn.setBackgroundResource(R.drawable.login_button_bg1);
			} else {
				loginBtn.setClickable(false);
				loginBtn.setBackgroundResource(R.drawable.login_button_bg);
			}
		} else {
			if (!TextUtils.isEmpty(emailEdit.getText().toString().trim()) && !TextUtils.isEmpty(pwdEdit.getText().toString().trim())) {
				loginBtn.setClickable(true);
				loginBtn.setBackgroundResource(R.drawable.login_button_bg1);
			} else {
				loginBtn.setClickable(false);
				loginBtn.setBackgroundResource(R.drawable.login_button_bg);
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Called after every edit to the domain, email or password field, so the button state
		// follows the current text.
		changeButtonColor();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
}
