/*
 * Shows a splash image decoded at reduced size, then asks the command center for the service list
 * and reports the outcome with a toast. The command listener holds the activity weakly, filters
 * the returned list into the activity's field and posts a message code to the activity's handler.
 * Besides the success and failure toasts, the handler can send the user to login after stopping a
 * service, or open the main screen. A static helper wakes the screen and turns off the keyguard.
 */
package com.lornevo.activities;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lornevo.R;
import com.lornevo.data.ServicePerDao;
import com.lornevo.fragment.AcuMain1Activity;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;

public class TestActivity extends Activity {
    private static final String TAG = TestActivity.class.getName();
    /**
     * Message codes read by handler.handleMessage; failure messages carry their error text in obj.
     */
    private static final int NEED_TURN2_LOGINVIEW = 0;
    private static final int NEED_TURN2_ACUMAINVIEW = 1;
    private static final int GETSERVICEPER_SUCCESS = 2;
    private static final int GETSERVICEPER_FAILE = 3;
    private Window wind;
    private TextView tv;
    /**
     * Replaced by the command listener with the server's list after filtering.
     */
    List<ServicePerDao> list = new ArrayList<>();
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NEED_TURN2_LOGINVIEW:
                    // Shows the password-changed error through DataUtil, stops the service and
                    // closes this screen.
                    DataUtil.errorAppearNeedTurn2Login(getString(R.string.server_pwschanged_error));
                    DataUtil.terminateHailStormService();
                    finish();
                    break;
                case NEED_TURN2_ACUMAINVIEW:
                    Intent intent = new Intent(TestActivity.this, AcuMain1Activity.class);
                    startActivity(intent);
                    finish();
                    break;
                case GETSERVICEPER_SUCCESS:
                    ProgressDialogUtil.dismiss(TestActivity.this);
                    Toast.makeText(TestActivity.this, "get data successed", Toast.LENGTH_LONG).show();
                    break;
                case GETSERVICEPER_FAILE:
                    // obj holds the error text from the command result or from the exception
                    // thrown by sendCommand.
                    String str = (String) msg.obj;
                    Toast.makeText(TestActivity.this, str, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");
        super.onCreate(savedInstanceState);
        // The view first shows the default drawable; it is replaced by the sampled splash bitmap
        // only when decoding returns one.
        ImageView iv = new ImageView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        iv.setLayoutParams(params);
        iv.setImageResource(R.drawable.default_header);
        Resources r = this.getResources();
        // Asks for roughly 100 by 200 pixels so the splash is decoded at a reduced sample size
        // instead of full resolution.
        Bitmap bitmap = decodeSampleBitmap(r, R.drawable.splash, 100, 200);
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
        }
        setContentView(iv);
        initData();
    }

    private void initData() {
        Log.d(TAG, "initData: ");
        Command command = Command.create("/lornevo/ILauncherModule/getServicePerList");
        CommandResultCallBack callBack = new CommandResultCallBack(this);
        command.addOnCommandResultListener(callBack);
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            Message message = handler.obtainMessage();
            message.obj = e.getMessage();
            message.what = GETSERVICEPER_FAILE;
            handler.sendMessage(message);
        }
    }

    /**
     * Holds the activity weakly; a result that arrives after the activity has been collected is
     * logged and dropped.
     */
    private static class CommandResultCallBack implements Command.OnCommandResultListener {
        private WeakReference<TestActivity> weakReference;

        public CommandResultCallBack(TestActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void onCommandResult(CommandResult result) {
            Log.d(TAG, "onCommandResult: ");
            TestActivity activity = weakReference.get();
            if (activity == null) {
                Log.d(TAG, "onCommandResult: activity == null we will drop it !!!");
                return;
            }
            Log.d(TAG, "onCommandResult: result == " + result.toString());
            System.out.println("result:" + result.toString());
            switch (result.getResultType()) {
                case Success:
                    activity.list = (List<ServicePerDao>) result.getResult();
                    // Walks the list from the end so removals do not shift entries not yet
                    // visited. Entries with value 0 or logogram "ck" are removed.
                    for (int j = activity.list.size() - 1; j >= 0; j--) {
                        ServicePerDao servicePerDao2 = activity.list.get(j);
                        if (servicePerDao2.getValue() == 0) {
                            activity.list.remove(servicePerDao2);
                        }
                        if (servicePerDao2.getLogogram().equals("ck")) {
                            activity.list.remove(servicePerDao2);
                        }
                    }

                    // Success posts only the code; the filtered list is already stored in the
                    // activity's field.
                    Message message = activity.handler.obtainMessage();
                    message.what = GETSERVICEPER_SUCCESS;
                    activity.handler.sendMessage(message);

                    break;
                case Failed:
                    Message message1 = activity.handler.obtainMessage();
                    message1.what = GETSERVICEPER_FAILE;
                    String msg = result.getError().getMessage();
                    message1.obj = msg;

                    activity.handler.sendMessage(message1);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Decodes in two passes. The first pass uses inJustDecodeBounds to read only the image size
     * without allocating pixels; the second decodes with the sample size computed from that size.
     */
    private Bitmap decodeSampleBitmap(Resources res, int resId, int resqW, int reqH) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        int smapleSize = caculateSampleSize(options, resqW, reqH);
        options.inSampleSize = smapleSize;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);
        return bitmap;
    }

    /**
     * Returns a power of two, or 1 when the image already fits. For example, a 1080x1920 image
     * with a 100x200 request halves to 540x960, and the size doubles while both halves divided by
     * it stay above the request: 2, 4, then 8. At 8 the width gives 67, which is not above 100, so
     * the result is 8.
     */
    private int caculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int smapleSize = 1;
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        Log.d(TAG, "caculateSampleSize: reqWidth == " + reqWidth + " reqHeight == " + reqHeight
                + " outWidth == " + outWidth + " outHeight == " + outHeight);
        if (outWidth > reqWidth || outHeight > reqHeight) {
            int halfWidth = outWidth / 2;
            int halfHeight = outHeight / 2;
            while (((halfWidth / smapleSize) > reqWidth)
                    && (halfHeight / smapleSize) > reqHeight) {
                smapleSize *= 2;
            }
        }
        Log.d(TAG, "caculateSampleSize: smapleSize == " + smapleSize);
        return smapleSize;
    }

    @Override
    protected void onDestroy() {
        LogEx.d(TAG, "onDestroy()");
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        LogEx.d(TAG, "onResume()");
        super.onResume();
    }

    /**
     * Disables the keyguard through KeyguardManager. It then acquires a wake lock with
     * ACQUIRE_CAUSES_WAKEUP to turn the screen on and releases it at once. The caller's app needs
     * the DISABLE_KEYGUARD and WAKE_LOCK permissions.
     */
    public static void wakeUpAndUnlock(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");
        kl.disableKeyguard();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
        wl.acquire();
        wl.release();
    }

    class Demo {

        Demo() {

        }
    }

    private static Demo demo;
}
