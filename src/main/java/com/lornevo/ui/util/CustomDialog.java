/*
 * A dialog of fixed size, centred, that a touch outside does not close. It holds a message, a
 * cancel button and three status views: a progress bar, a downloaded-length label and a loading
 * bar. The constructor sizes the window from dp defaults. updateProgressBar and updateLength each
 * show their own view, hide the other two and write the value. showSubViewByType only switches
 * which view is visible.
 */
package com.lornevo.ui.util;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lornevo.R;

public class CustomDialog extends Dialog
{
	private static int default_width = 300;
    private static int default_height = 200;
    private TextView msg;
    private TextView dLength;
    private Button cancel;
    private ProgressBar loadingBar;
    private ProgressBar pbar;

    public static int MODEL_PROGRESS = 0;
    public static  int MODEL_DLENGTH = 1;
    
    
    public CustomDialog(Context context)
    {
        super(context, R.style.Theme_dialog);
        
        setContentView(R.layout.my_dialog);

        Window dialogWindow = getWindow();

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        float density = getDensity(context);
        // The defaults are in dp, so on a density-2 screen the window is 600 x 400 px.
        lp.width = (int) (default_width * density);
        lp.height = (int) (default_height * density);
        lp.gravity = Gravity.CENTER;
        
        dialogWindow.setAttributes(lp);
        setCanceledOnTouchOutside(false);
        
        msg = (TextView) findViewById(R.id.d_msg);
        dLength = (TextView) findViewById(R.id.downloadedlength);
        
        cancel = (Button) findViewById(R.id.btn_cacel);
        
        loadingBar = (ProgressBar) findViewById(R.id.loadingbar);
        
        pbar = (ProgressBar) findViewById(R.id.progressbar);
        // Values passed to updateProgressBar are read against this maximum of 100.
        pbar.setMax(100);
    }

    public void setMessage(String message)
    {
    	
        msg.setText(message);
    }
    
    public void setCancelButtonOnClickListener(android.view.View.OnClickListener listener)
    {
    	cancel.setOnClickListener(listener);
    }
    
    public void updateProgressBar(int value)
    {
    	pbar.setVisibility(View.VISIBLE);
    	dLength.setVisibility(View.GONE);
    	loadingBar.setVisibility(View.GONE);
    	pbar.setProgress(value);
    }
    
    public void updateLength(long length)
    {
    	pbar.setVisibility(View.GONE);
    	dLength.setVisibility(View.VISIBLE);
    	loadingBar.setVisibility(View.GONE);
    	// Integer division into kilobytes: 1536 bytes shows as "1 K", and anything under 1024
    	// shows as "0 K".
    	dLength.setText(length/1024+" K");
    }

    /**
     * 
     * @param type 0 进度条，1 已经下载的长度,其它什么都不显示
     */
    public void showSubViewByType(int type)
    {
    	// Types other than MODEL_PROGRESS and MODEL_DLENGTH leave all three views as they are.
    	if(type == MODEL_PROGRESS)
    	{
    		pbar.setVisibility(View.VISIBLE);
        	dLength.setVisibility(View.GONE);
        	loadingBar.setVisibility(View.GONE);
    	}
    	else if(type == MODEL_DLENGTH)
    	{
    		pbar.setVisibility(View.GONE);
        	dLength.setVisibility(View.VISIBLE);
        	loadingBar.setVisibility(View.GONE);
    	}
    }
    
    /**
     * The display density is the dp-to-pixel scale used to size the window.
     */
    private float getDensity(Context context)
    {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        return dm.density;
    }
}
