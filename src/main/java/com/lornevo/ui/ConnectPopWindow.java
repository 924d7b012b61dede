/*
 * Full-screen popup that shows a connection title, a status text and a cancel button. The
 * constructor inflates the layout and records the display size. showPopWindow attaches the
 * content, centres it and resizes it to that recorded size, and does nothing if the popup is
 * already showing.
 */
package com.lornevo.ui;

import android.app.Activity;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lornevo.R;

/**
 * Notice ：连接状态的全屏弹出窗口
 *
 */
public class ConnectPopWindow extends PopupWindow {

    View connetView;
    View rootLayout;
    private Button cCancelBtn;
    private TextView cTitleTv;
    private TextView cStateTv;
    private int screenWidth;
    private int screenHeight;

    public ConnectPopWindow(Activity activity){
        LayoutInflater inflater = activity.getLayoutInflater();
        connetView = inflater.inflate(R.layout.connect_popwindow, null);
        rootLayout = connetView.findViewById(R.id.pop_root);
        cTitleTv = (TextView) connetView.findViewById(R.id.connect_title_tv);
        cStateTv = (TextView) connetView.findViewById(R.id.connect_state_tv);
        cCancelBtn = (Button) connetView.findViewById(R.id.connect_cancel_btn);
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // The size is read once, at construction, so a later rotation keeps the old dimensions.
        screenHeight = display.getHeight();
        screenWidth = display.getWidth();
    }

    public void showPopWindow(View v, Integer showMode) {
        if (isShowing()) {
            return;
        }
        // The content view is attached at show time, not in the constructor, so it must be set
        // here before showAtLocation.
        setContentView(connetView);
        showAtLocation(v, Gravity.CENTER, 0, 0);
        // Resizes the shown window to the recorded screen width and height at offset 0,0.
        update(0, 0, screenWidth, screenHeight);
    }


    public void setTitle(String title) {
        // The null check lets a call do nothing if the layout has no title view.
        if(cTitleTv!= null){
            cTitleTv.setText(title);
        }
    }

    public  void setCancelOnClickListener(View.OnClickListener listener) {
        // A null listener is ignored instead of clearing an existing one.
        if(listener == null || cCancelBtn == null){
            return;
        }
        cCancelBtn.setOnClickListener(listener);
    }

}
