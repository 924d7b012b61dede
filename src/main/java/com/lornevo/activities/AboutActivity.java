/*
 * Shows the product's about screen: logo, name with version, website and privacy-policy links, and
 * a check for a newer release. A tap on the check row shows a cancellable loading dialog and sends
 * a checkNewVersion command carrying the numeric tail of the version code. The command's listener
 * posts the outcome to MyHandler, which dismisses the loading dialog, stores a fetched AcuVersion
 * in Runtime and then calls checkIfShowNewVersionNotice. That method either toasts that no update
 * exists or opens the release-note dialog. The dialog's confirm button either broadcasts a
 * clean-database update request and closes the screen, or opens the download link in a browser.
 * Four quick taps on the logo open developer settings.
 */
package com.lornevo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.ChatApplication;
import com.lornevo.R;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.activities.developer.DeveloperSettingsActivity;
import com.lornevo.data.AcuVersion;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;

import java.lang.ref.WeakReference;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;

public class AboutActivity extends BaseNewActivity implements android.view.View.OnClickListener {
    private static final String TAG = "AboutActivity";

    private RelativeLayout websiteLayout;
    private TextView privacypolicyTv;
    private ImageView oemIv;
    private TextView ome_versionTv;
    private TextView checkNewVersion;

    private static final int SHOW_VERSION_NEW_DIALOG = 3;

    /**
     * vNum is the installed version name read in init; preVNum is the other text the version label
     * swaps to in onClick.
     */
    private String vCode;
    private String vNum;
    private String preVNum;

    /**
     * Message what codes posted by getVersionFromServer and read by MyHandler.
     */
    private static final int CHECKVERSION_FROMSERVER_SUCCESS = 1;
    private static final int CHECKVERSION_FROMSERVER_FAILED = 2;

    /**
     * The activity is constructed on the main thread, so the Handler made here binds to that
     * thread's Looper and handleMessage runs there.
     */
    private final MyHandler handler = new MyHandler(this);

    private String website;

    @Override
    protected void onActivityCreate(final Bundle state) {
        setContentView(R.layout.about_view);
        initActionBar();
        init();
    }

    @Override
    protected void onActivityDestroy() {
    }

    private void initActionBar(){
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null){
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setTitle(getString(R.string.acu_set_declaration));
        }
    }

    @Override
    public boolean onNavigateUp() {
        finish();
        return super.onNavigateUp();
    }

    private void init() {
        oemIv = (ImageView) findViewById(R.id.oem_iv);
        TextView oem_nameTv = (TextView) findViewById(R.id.ome_name_tv);
        ome_versionTv = (TextView) findViewById(R.id.ome_version_tv);
        websiteLayout = (RelativeLayout) findViewById(R.id.website_layout);
        websiteLayout.setOnClickListener(this);
        TextView websiteTv = (TextView) findViewById(R.id.website_tv);
        checkNewVersion = (TextView) findViewById(R.id.check_newversion);
        checkNewVersion.setOnClickListener(this);
        privacypolicyTv = (TextView) findViewById(R.id.privacypolicy_tv);
        // The label keeps its layout text only when oem_name is exactly "cat"; every other value
        // switches it to R.string.policy.
        if(!TextUtils.equals(getString(R.string.oem_name),"cat")){
            privacypolicyTv.setText(R.string.policy);
        }
        privacypolicyTv.setOnClickListener(this);
        ome_versionTv.setOnClickListener(this);
        // The decoded launcher bitmap is recycled once createRoundcornerBitmap has used it; only
        // the returned bitmap is shown.
        Bitmap oemAvatar = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        Bitmap oemAvatarCircle = ImageUtil.createRoundcornerBitmap(oemAvatar, 80, 80);
        if (!oemAvatar.isRecycled()) {
            oemAvatar.recycle();
        }
        oemIv.setImageBitmap(oemAvatarCircle);
        vNum = Utils.getCurVersionName(AboutActivity.this);
        // Drops the last dot-separated part of the version name, so "3.2.1" is shown as "3.2". The
        // name must contain a dot, otherwise substring gets an end index of -1 and throws.
        oem_nameTv.setText(String.format("%s %s", getString(R.string.product_name), vNum.substring(0, vNum.lastIndexOf("."))));
        oemIv.setOnClickListener(v -> continuousClick());
        website = getString(R.string.product_website);
        websiteTv.setText(website);
        // An empty oem_privacypolicy string hides the link; the same string is the address onClick
        // opens.
        if (getString(R.string.oem_privacypolicy).length() > 0) {
            privacypolicyTv.setVisibility(View.VISIBLE);
        } else {
            privacypolicyTv.setVisibility(View.GONE);
        }

    }

    private final int COUNT = 4;//要点击的次数
    private final long DURATION = 1000;//规定的持续时间
    /**
     * Holds the uptimes of the last COUNT taps, oldest first; continuousClick shifts it left on
     * each tap.
     */
    private long[] mHits = new long[COUNT];

    private void continuousClick() {
        //每次点击时，数组向前移动一位
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        //为数组最后一位赋值
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        // Fires when the oldest of the last four taps is at most one second old. Taps at 5000,
        // 5300, 5600 and 5900 ms give mHits[0] = 5000 >= 5900 - 1000 = 4900. Resetting the array
        // means four new taps are needed before the screen opens again.
        if (mHits[0] >= (SystemClock.uptimeMillis() - DURATION)) {
            mHits = new long[COUNT];
            startActivity(new Intent(this, DeveloperSettingsActivity.class));
        }
    }

    /**
     * Cancelling the loading dialog cancels every pending command whose path matches "/lornevo/.*",
     * not only the version check.
     */
    protected void showLoadingDialog() {
        ProgressDialogUtil.showLoading(AboutActivity.this, di -> {
            CommandCenter.getInstance().cancelCommand("/lornevo/.*");
            di.dismiss();
        });
    }

    private void checkIfShowNewVersionNotice(AcuVersion version) {
        LogEx.d(TAG, "checkIfShowNewVersionNotice()");
        // A null version or a missing download URL is treated as "no new version": a toast is
        // shown and no dialog opens.
        if (version == null || version.getDownloadUrl() == null) {
            // no new version!
            Toast.makeText(this, getString(R.string.about_check_newversion_toast), Toast.LENGTH_LONG).show();
            return;
        }
        Bundle bundle = new Bundle();
        final String v = Utils.getCurVersionCode(AboutActivity.this);
        // Takes the text after the last dot of the version code, so "1.0.117" gives 117. Without a
        // dot the whole string is parsed, and non-digits make parseInt throw
        // NumberFormatException.
        final String key = v.substring(v.lastIndexOf(".") + 1);
        final int current = Integer.parseInt(key);
        // Below the server's minimum, for example 117 < 120, the dialog is built without a cancel
        // button.
        if (current < version.getMinVersion()) {
            bundle.putBoolean("needForceUpdate", true);
        }
        // onCreateDialog reads the version from Runtime, not from this argument; MyHandler stores
        // it there before calling this method.
        showDialog(SHOW_VERSION_NEW_DIALOG, bundle);
    }

    private void getVersionFromServer(String code) {
        Command command = Command.create("/lornevo/ISessionModule/checkNewVersion", code);
        // The listener only packs the outcome into a Message; the toast, dialog and Runtime update
        // happen in MyHandler on the main thread. Result types other than Success and Failed post
        // no message.
        command.addOnCommandResultListener(result -> {
            CommandResult.ResultType resultType = result.getResultType();
            switch (resultType) {
                case Success:
                    LogEx.d(TAG, "getVersionFromServer() back");
                    final AcuVersion data = (AcuVersion) result.getResult();
                    // The check time is saved as soon as a success arrives, before the message is
                    // handled.
                    DataUtil.updateLatestCheckVersionTime(data.getCheckTime());
                    Message message = handler.obtainMessage();
                    message.obj = data;
                    message.what = CHECKVERSION_FROMSERVER_SUCCESS;
                    handler.sendMessage(message);
                    break;
                case Failed:
                    Message msg = handler.obtainMessage();
                    msg.obj = result.getError().getMessage();
                    msg.what = CHECKVERSION_FROMSERVER_FAILED;
                    handler.sendMessage(msg);
                    break;
                default:
                    break;
            }
        });
        // An MException from sending is reported the same way as a Failed result: the handler
        // dismisses the loading dialog and toasts the message.
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.obj = e.getMessage();
            msg.what = CHECKVERSION_FROMSERVER_FAILED;
            handler.sendMessage(msg);
        }
    }

    @Deprecated
    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // Only SHOW_VERSION_NEW_DIALOG is handled. Its AlertDialog is built and shown right here,
        // and the base class's result is returned for every id.
        if (id == SHOW_VERSION_NEW_DIALOG) {
            LogEx.d(TAG, "in onCreateDialog()");
            // The bundle comes from checkIfShowNewVersionNotice; the flag only decides whether a
            // cancel button is added.
            boolean forceUpdate = args.getBoolean("needForceUpdate", false);
            AcuVersion data = com.lornevo.runtime.Runtime.getInstance().getAcuVersion();
            final String downloadUrl = data.getDownloadUrl();
            // These values are copied into finals so the button lambdas can pass them on after
            // this method returns.
            final int clearnLocalDB = data.getClearnLocalDB();
            final String latestVersion = data.getLatestVersion();
            View layout = LayoutInflater.from(this)
                    .inflate(R.layout.version_releasenote, null);
            TextView top = (TextView) layout
                    .findViewById(R.id.release_top);
            TextView buttom = (TextView) layout
                    .findViewById(R.id.release_buttom);

            top.setText(DataUtil.getNewVersionUpdateReleaseNote(data));
            buttom.setText(data.getReleaseNotes());

            // A forced update offers only the confirm button, but setCancelable(true) still lets
            // Back dismiss the dialog.
            if (forceUpdate) {
                new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.version_update_dialog_title))
                        .setView(layout)
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.dialog_positive), (di, which) -> {
                            judgeIfSendBroadCastTurn2LoginViewWithCleanLocalDBLogical(clearnLocalDB, downloadUrl, latestVersion);
                            di.dismiss();
                        }).create().show();
            } else {
                new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.version_update_dialog_title))
                        .setView(layout)
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.dialog_positive), (di, which) -> {
                            judgeIfSendBroadCastTurn2LoginViewWithCleanLocalDBLogical(clearnLocalDB, downloadUrl, latestVersion);
                            di.dismiss();
                        })
                        .setNegativeButton(getString(R.string.dialog_cancel), (di, which) -> di.dismiss()).create()
                        .show();
            }
        }
        return super.onCreateDialog(id, args);
    }

    /**
     * A non-zero clearnLocalDB sends a type-10 local broadcast on AppBuffer.TABBADGE carrying the
     * flag, URL and version, and then closes this screen. A null or zero value just opens
     * downloadUrl in a browser.
     */
    public void judgeIfSendBroadCastTurn2LoginViewWithCleanLocalDBLogical(Integer clearnLocalDB, String downloadUrl, String latestVersion) {
        if (clearnLocalDB != null && clearnLocalDB != 0) {
            Context context = ChatApplication.getContext();
            Intent intent = new Intent(AppBuffer.TABBADGE);
            intent.putExtra("type", 10);
            intent.putExtra("clearnLocalDB", clearnLocalDB);
            intent.putExtra("downloadUrl", downloadUrl);
            intent.putExtra("latestVersion", latestVersion);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            finish();
        } else {
            Utils.callForBrowser(AboutActivity.this, downloadUrl);
        }
    }

    /**
     * The handler is static and holds the activity weakly, so queued messages do not keep a
     * finished activity alive. Once the activity is collected, messages are ignored.
     */
    private static class MyHandler extends Handler {
        private WeakReference<AboutActivity> weakReference;
        MyHandler(AboutActivity activity){
            weakReference=new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(android.os.Message msg) {
            final AboutActivity activity = weakReference.get();
            if(activity==null){
                return;
            }
            switch (msg.what) {
                case CHECKVERSION_FROMSERVER_FAILED:
                    ProgressDialogUtil.dismiss(activity);
                    Toast.makeText(
                            activity,
                            (String) msg.obj,
                            Toast.LENGTH_LONG).show();
                    break;
                case CHECKVERSION_FROMSERVER_SUCCESS:
                    ProgressDialogUtil.dismiss(activity);
                    final AcuVersion data = (AcuVersion) msg.obj;
                    if (data != null) {
                        // The version is stored before checkIfShowNewVersionNotice runs, because
                        // onCreateDialog reads it from Runtime. A null payload is dropped after
                        // the loading dialog closes.
                        com.lornevo.runtime.Runtime.getInstance().setAcuVersion(data);
                        activity.checkIfShowNewVersionNotice(data);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        String version;
        if (view == privacypolicyTv) {
            Utils.callForBrowser(AboutActivity.this, getString(R.string.oem_privacypolicy));
        } else if (view == checkNewVersion) {
            showLoadingDialog();
            version = Utils.getCurVersionCode(AboutActivity.this);
            // Sends only the part after the last dot of the version code, so "1.0.117" sends
            // "117".
            getVersionFromServer(version.substring(version.lastIndexOf(".") + 1, version.length()));
        } else if (view == websiteLayout) {
            Utils.callForBrowser(AboutActivity.this, website);
        } else if (view == ome_versionTv) {
            // Swaps the label between vNum and preVNum when it currently shows one of them; any
            // other text is left unchanged.
            version = ome_versionTv.getText().toString();
            if (vNum != null && vNum.equals(version)) {
                ome_versionTv.setText(preVNum);
            } else if (preVNum != null && preVNum.equals(version)) {
                ome_versionTv.setText(vNum);
            }
        }
    }
}
