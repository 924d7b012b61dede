/*
 * A started service that, on creation, puts a small window with one button above other apps and
 * the lock screen through WindowManager, and removes it again when destroyed. Clicking the button
 * shows a toast and stops the service, which leads to onDestroy and removeNow. showSystemDialog
 * builds the same layout as a system-alert dialog sized to the screen.
 */
package com.lornevo.hailstorm;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.lornevo.R;
import com.lornevo.util.LogEx;

public class TopAlertViewService extends Service {

    private static final String TAG = TopAlertViewService.class.getName();
    
    /**
     * Context from Runtime, used for the dialog in showSystemDialog.
     */
    Context cx;

    /**
     * Overlay view that onCreate adds and removeNow detaches.
     */
    View mView;

    /**
     * Returns null, so clients cannot bind; the service only runs when started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        LogEx.d(TAG, "onBind()");
        return null;
    }

    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        LogEx.d(TAG, "onCreate()");
        super.onCreate();

        cx = com.lornevo.runtime.Runtime.getInstance().getContext();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so size and position come from the LayoutParams below rather
        // than from the layout root.
        mView = inflater.inflate(R.layout.test, null);
        View btn = mView.findViewById(R.id.alert_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                LogEx.d(TAG, "OnClickListener()");
                Toast.makeText(TopAlertViewService.this, "Clicked the alert button", Toast.LENGTH_LONG).show();
                // stopSelf leads to onDestroy, which removes the overlay.
                stopSelf();
            }
        });
        
        // A 300 x 200 pixel window at x 0, y 0. The flags show it over the lock screen, turn the
        // screen on and dismiss the keyguard. This window type needs the system-alert-window
        // permission, or addView fails.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(300, 200, 0, 0,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                PixelFormat.RGBA_8888);

        windowManager.addView(mView, lp);

    }

    @Override
    public void onDestroy() {
        LogEx.d(TAG, "onDestroy()");
        super.onDestroy();
        removeNow();
    }

    /**
     * Does nothing if onCreate never set mView.
     */
    public void removeNow() {
        if (null != mView) {
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(mView);
        }
    }

    private void showSystemDialog() {
        // 绘制Dialog
        View layout = View.inflate(cx, R.layout.test, null); 
        //设置自定义Dialog的样式
        AlertDialog.Builder b = new AlertDialog.Builder(cx);
        b.setView(layout);
        AlertDialog dialog = b.create();
        // The window type is set before show(), because a window's type cannot change once it has
        // been added.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        dialog.show();
        // 设置对话框宽度和屏幕比例相匹配
        android.view.WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // 获取屏幕当前的宽度信息
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Portrait gets the full display width and landscape gets half: a 1080 x 1920 display
        // gives 1080, and a 1920 x 1080 display gives 960.
        if (display.getHeight() > display.getWidth()) {
            layoutParams.width = (int) (display.getWidth() * 1.0);
        } else {
            layoutParams.width = (int) (display.getWidth() * 0.5);
        }
        // Applied after show(), so the dialog is resized once it is on screen.
        dialog.getWindow().setAttributes(layoutParams);
        // 响应按钮的单击事件
        Button btn = (Button) layout.findViewById(R.id.alert_btn);
        // This listener only shows a toast; the dialog stays open.
        btn.setOnClickListener(new View.OnClickListener() {
                @Override
            public void onClick(View v) {
                    Toast.makeText(cx, "you clicked btn", Toast.LENGTH_SHORT).show();
                }
            });

    }
}
