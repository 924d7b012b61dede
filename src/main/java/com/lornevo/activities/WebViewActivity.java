/*
 * Shows either a remote web page or a local file in a WebView, picked by intent extras, under an
 * action bar whose title comes from the runtime URL-entity map. The back key and the on-screen
 * back image walk WebView history until the current URL starts with the page first loaded, then
 * close the activity. Pages talk back through JavaScript: the "demo" bridge shows a loading
 * dialog, and alerts containing "success" or "error" become native dialogs. Confirming a success
 * dialog posts a message that destroys the WebView and finishes. A helper builds a javascript: URL
 * that sets cookies, taken from the runtime or from saved preferences, and then navigates.
 */
package com.lornevo.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.ui.util.LocalStyleConf;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.Conf;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;

import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.cookie.Cookie;

public class WebViewActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Values for the "modelType" extra. Only MODEL_LOCALFILE selects file mode, and any other
	 * value, null included, takes the web path. The menu item is shown only for an exact
	 * MODEL_WEB.
	 */
	public static final String MODEL_WEB = "openweblink", MODEL_LOCALFILE = "openlocalfile";
	public static final String STYLE_CENTER = "with_center_style";
	private WebView webView;
	private ProgressBar progressBar;
	private ImageView backIv;
	private String modelType;
	private String ueId;
	private String ueType;
	private static final String TAG = "WebViewActivity";
	private static final String STATE_BACK = "back", STATE_STOPLOAD = "stopload";

	/**
	 * Message codes handled by vHandler.
	 */
	private static final int SUBMIT_SUSSESS = 0, DISMISS_LOADINGDIALOG = 1;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so these
	 * cases run on the main thread.
	 */
	private Handler vHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SUBMIT_SUSSESS:
					// submit success, close the page
					webView.destroy();
					finish();
					break;
				case DISMISS_LOADINGDIALOG:
					ProgressDialogUtil.dismiss(WebViewActivity.this);
					break;
				default:
					break;
			}
		}
	};
	/**
	 * URL first loaded in web mode, after the scheme is added. It serves as the "root" that ends
	 * back navigation and stays null in local-file mode.
	 */
	private String mTargetUrl;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		try {
			// Any exception during setup finishes the activity, yet initActionBar below still
			// runs.
			setContentView(getLayoutInflater().inflate(R.layout.mywebbiew, null));

			initWebView();
			modelType = getIntent().getStringExtra("modelType");
			ueId = getIntent().getStringExtra("ueId");
			ueType = getIntent().getStringExtra("ueType");

			if (modelType != null && modelType.equals(MODEL_LOCALFILE)) {
				String filePath = getIntent().getStringExtra("filePath");
				String withStyle = getIntent().getStringExtra("withStyle");
				String style;
				if (withStyle != null && withStyle.equals(STYLE_CENTER)) {
					style = LocalStyleConf.getStyle_center().replace("localPath", "file://mnt/" + filePath);
					webView.loadDataWithBaseURL("", style, "text/html", "utf-8", null);
				} else {
					webView.loadUrl("file:///" + filePath);
				}
			} else {
				String url = getIntent().getStringExtra("url");

				if (url != null && (!(url.startsWith("http://") || url.startsWith("https://")))) {
					url = "http://" + url;
				}
				mTargetUrl = url;
				webView.loadUrl(url);
			}
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}

		initActionBar();
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();

		String title = null;
		// The title is set only when ueId is a key of the map; otherwise the action bar keeps its
		// default title.
		if (com.lornevo.runtime.Runtime.getInstance().getAllUrlEntity().containsKey(ueId)) {
			title = com.lornevo.runtime.Runtime.getInstance().getAllUrlEntity().get(ueId).getTitle();
			LogEx.d("webtitle", "title = " + title);
		}

		LogEx.d("webtitle", "title = " + title);
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			AppBarNewUtil.setBackgroundDrawable(actionBar, this);
			AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
			actionBar.setDisplayShowHomeEnabled(false);
			if (title != null) {
				actionBar.setTitle(title);
			}
		}
	}

	private void initWebView() {
		webView = (WebView) findViewById(R.id.webView);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		backIv = (ImageView) findViewById(R.id.back_iv);
		// Drawable alpha runs from 0 to 255, so 100 leaves the back image background partly
		// transparent.
		backIv.getBackground().setAlpha(100);
		backIv.setOnClickListener(this);

		Button btnStopLoad = (Button) findViewById(R.id.stop_load);	
		btnStopLoad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// stop loading
				webView.stopLoading();	
			}

		});
		webViewSetting();
		// Returning true consumes every long press, so the WebView's own long-press handling does
		// not run.
		webView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		// Pages reach this object as window.demo. Bridge methods are called off the UI thread, so
		// the dialog is posted to vHandler rather than shown directly.
		webView.addJavascriptInterface(new Object() {

			@JavascriptInterface
			public void clickOnAndroid() {
				vHandler.post(() -> showLoadingDialog());
			}
		}, "demo");
	}
	private void webViewSetting() {
		WebSettings webSettings = webView.getSettings();
		// JavaScript is needed both for the bridge and for the alert handling in MyWebChromClient.
		webSettings.setJavaScriptEnabled(true);
		// Wide viewport together with overview mode zooms the page out to fit the screen width.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new MyWebChromClient());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Local files keep no history to walk, so back closes at once.
			if (modelType != null && modelType.equals(MODEL_LOCALFILE))
				return super.onKeyDown(keyCode, event);
			String curUrl = webView.getUrl();
			boolean isCurUrl = curUrlIsRoot(curUrl, mTargetUrl);
			if (webView.canGoBack() && !isCurUrl) {
				webView.goBack();
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Each cookie becomes a document.cookie assignment. Cookies come from the runtime list when it
	 * is not null, otherwise from the preference map with path "/". Values are escaped for a
	 * JavaScript string literal. A final path/domain assignment is added, then document.location
	 * moves to url.
	 */
	public synchronized String generateCookieJavascript(String url) {
		LogEx.d(TAG, "generateCookieJavascript url = " + url);
		StringBuilder js = new StringBuilder();
		js.append("javascript:(function(){");

		if (com.lornevo.runtime.Runtime.getInstance().getCurCookies() != null) {
			for (Cookie cookie : com.lornevo.runtime.Runtime.getInstance().getCurCookies()) {
				String cookieString = buildCookieString(cookie);
				js.append("document.cookie=\"");
				js.append(StringEscapeUtils.escapeEcmaScript(cookieString));
				js.append("\";");
			}
		} else {
			String path = "/";
			String domain = Conf.getAcuChatServer().substring("https://".length(), Conf.getAcuChatServer().length());
			Map<String,String> cookies = DataUtil.getCookisEntityFromSp(this);
			for (Map.Entry<String,String> cookie : cookies.entrySet()) {
				String cookieString = buildCookiStr(cookie, path, domain);
				js.append("document.cookie=\"");
				js.append(StringEscapeUtils.escapeEcmaScript(cookieString));
				js.append("\";");
			}
		}
		String domainString = "path=" + "/" + "; domain=" + Conf.getAcuChatServer().substring(Conf.getAcuChatServer().lastIndexOf("//") + 2, Conf.getAcuChatServer().length());
		js.append("document.cookie=\"");
		js.append(StringEscapeUtils.escapeEcmaScript(domainString));
		js.append("\";");

		js.append("document.location=\"");
		// Escaping keeps quotes in the URL from ending the string literal.
		js.append(StringEscapeUtils.escapeEcmaScript(url));
		js.append("\";})();");

		// the script carries cookie values, so only its length is logged
		LogEx.d(TAG, "generateCookieJavascript js length = " + js.length());

		return js.toString();
	}

	/**
	 * Produces "name=value; path=P; domain=D" from the cookie's own fields.
	 */
	public static String buildCookieString(Cookie cookie) {
		StringBuilder cookieString = new StringBuilder();
		cookieString.append(cookie.getName());
		cookieString.append("=");
		cookieString.append(cookie.getValue());
		cookieString.append("; ");
		cookieString.append("path=");
		cookieString.append(cookie.getPath());
		cookieString.append("; ");
		cookieString.append("domain=");
		cookieString.append(cookie.getDomain());
		return cookieString.toString();
	}

	/**
	 * Produces the same format as buildCookieString, but with the path and domain supplied by the
	 * caller.
	 */
	private static String buildCookiStr(Map.Entry entry, String path, String domain) {
		StringBuilder cookieString = new StringBuilder();
		cookieString.append(entry.getKey());
		cookieString.append("=");
		cookieString.append(entry.getValue());
		cookieString.append("; ");
		cookieString.append("path=");
		cookieString.append(path);
		cookieString.append("; ");
		cookieString.append("domain=");
		cookieString.append(domain);
		return cookieString.toString();
	}

	@Override
	public void onClick(View v) {
		// Follows the back-key rules, but calls finish where the key handler defers to super.
		if (v == backIv) {
			if (modelType != null && modelType.equals(MODEL_LOCALFILE)) {
				finish();
			}else{
				String curUrl = webView.getUrl();
				boolean isCurUrl  =curUrlIsRoot(curUrl,mTargetUrl);
				if (webView.canGoBack()&&!isCurUrl) {
					webView.goBack();
				}else
					finish();
			}
		}
	}

	private boolean curUrlIsRoot(String curUrl,String targetUrl){
		return (curUrl != null && curUrl.startsWith(mTargetUrl)) ||
				(curUrl != null && curUrl.contains("www.") && curUrl.replace("www.", "").startsWith(mTargetUrl));
	}

	private class MyWebChromClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int progress) {
			// Progress 1 to 99 shows and updates the bar, and 100 hides it. A value of 0 leaves it
			// unchanged.
			if(progress > 0 && progress < 100) {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(progress);
			}else if(progress == 100){
				progressBar.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, progress);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			// Every alert first dismisses any loading dialog opened through the bridge.
			vHandler.sendEmptyMessage(DISMISS_LOADINGDIALOG);
			// "success" is checked first, so a message containing both words is treated as a
			// success.
			if (message != null && message.contains("success")) {
				String msg;
				if (ueType != null && ueType.equals("eventurl")) {
					msg = getString(R.string.jion_event_success);
				} else if (ueType != null && ueType.equals("survey")) {
					msg = getString(R.string.submit_survey_success);
				} else {
					msg = getString(R.string.submit_success);
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this)
						.setMessage(msg)
						.setPositiveButton("ok", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// confirm releases the page's blocked alert call. SUBMIT_SUSSESS
								// then destroys the WebView and closes the activity.
								result.confirm();
								vHandler.sendEmptyMessage(SUBMIT_SUSSESS);
							}
						});
				// The dialog cannot be cancelled, so only the OK button confirms the JsResult.
				builder.setCancelable(false);
				builder.create();
				builder.show();
				// Returning true tells the WebView the alert was handled here, so it shows no
				// dialog of its own.
				return true;
			} else if (message != null && message.contains("error")) {
				vHandler.sendEmptyMessage(DISMISS_LOADINGDIALOG);
				String msg;
				if (message.contains("error:")) {
					// Keeps the text after the first colon, so "error:Bad input" shows "Bad
					// input".
					msg = message.substring(message.indexOf(":") + 1, message.length());
				} else {
					msg = "Server failed";
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this).setMessage(msg).setPositiveButton("ok", (dialog, which) -> result.confirm());
				builder.setCancelable(false);
				builder.create();
				builder.show();
				return true;
			}
			// Alerts without either keyword get the default handling.
			return super.onJsAlert(view, url, message, result);
		}

	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogEx.d(TAG, "shouldOverrideUrlLoading !!!  url = " + url);
			// Every navigation is loaded in this same WebView, and returning true stops the system
			// from opening it elsewhere.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			LogEx.d(TAG, "onPageStarted !!!  url = " + url);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			LogEx.d(TAG, "onPageFinished !!!  url = " + url);
			super.onPageFinished(view, url);

		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			vHandler.sendEmptyMessage(DISMISS_LOADINGDIALOG);
			LogEx.d(TAG, "onReceivedError !!!  errorCode = " + errorCode + " " + "desc = " + description + " failingUrl = " + failingUrl);
			// WebViewClient's ERROR_ constants are negative, so only those failures stop loading.
			if (errorCode < 0) {
				webView.stopLoading();
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			LogEx.d(TAG, "onReceivedHttpAuthRequest !!!  host = " + host + " realm = " + realm);
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}
	}

	protected void showLoadingDialog() {
		// The dialog's callback just dismisses it.
		ProgressDialogUtil.showLoading(WebViewActivity.this, (dialog -> { dialog.dismiss(); }));
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actionbar_note_menu_new, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Relies on the member-list entry being the first menu item, which is visible only in
		// MODEL_WEB.
		final MenuItem item = menu.getItem(0);
		if (MODEL_WEB.equals(modelType)) {
			item.setVisible(true);
		} else {
			item.setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Home closes at once and skips the history walk.
		if (id == android.R.id.home) {
			finish();
		} else if (id == R.id.actionbar_note_menu_new) {
			// Opens the member list for the same ueId.
			Intent intent = new Intent(WebViewActivity.this, UeMemberListActivity.class);
			intent.putExtra("ueId", ueId);
			startActivity(intent);
		}

		return super.onOptionsItemSelected(item);
	}
}
