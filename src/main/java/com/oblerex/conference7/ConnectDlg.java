/*
 * Popup shown while an outgoing call is being set up, showing the called party's title and a
 * scrolling status log. The cancel button posts a hang-up exit on the GrobalParams handler, then
 * either tells the ConferenceSession mediator to cancel calling or re-arms the check flag, and
 * dismisses the popup. Status calls append lines to the log, while the error calls replace it with
 * red text. SendExitMsg dereferences msgHanler, so the handler must be set before cancel is
 * pressed.
 */
package com.oblerex.conference7;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.ui.util.VoipConstant;
import com.oblerex.conference7.data.GrobalParams;
import com.oblerex.conference7.util.ConferenceSession;

public class ConnectDlg extends PopupWindow {

	private View               m_content;
	private TextView           m_StatusCtrl;
	private TextView           m_called_party_txt;
	private Button             m_CancelCtrl;

	private ProgressBar        m_progressCtrl = null;
	private Activity 		   m_parent       = null;
	
	/**
	 * True by default, so cancel notifies the mediator; after EnableCheckStatusAfterCancel(false),
	 * one cancel skips the mediator and sets the flag back to true.
	 */
	private boolean 	m_check_exit_status = true;
	
	public ConnectDlg(View contentView)
	{
		super(contentView);
		m_content = contentView;
		this.setTouchable(true);
	    this.setOutsideTouchable(false);
		
		// The content view must contain these ids; a null cancel button would make the listener
		// setup below throw.
		m_StatusCtrl   = (TextView)m_content.findViewById(R.id.textStartDlgStatus);
		m_CancelCtrl   = (Button)m_content.findViewById(R.id.btnStartDlgcancel);
		
		m_CancelCtrl.setOnClickListener(new View.OnClickListener() 
	    {
			public void onClick(View v) {
				SendExitMsg(VoipConstant.CONF_EXTI_CODE_MYSELF_HANG_UP);
				
				if(m_check_exit_status)
				{
					if(ConferenceSession.m_confMediator != null){
						ConferenceSession.m_confMediator.UserCancelCalling();
					}
				}
				else
				{
				     EnableCheckStatusAfterCancel(true);
				}
				
				dismiss();
			}
	    });
		
		GrobalParams globals = GrobalParams.GetInstance();
		
		m_called_party_txt = (TextView)m_content.findViewById(R.id.textView3);
		// With no config loaded yet, the called-party line is left blank instead of showing a
		// title.
		if(globals.cfgObj!=null)
		{
			m_called_party_txt.setText(globals.cfgObj.getRemoteTitle());
		}
		else
		{
			m_called_party_txt.setText("");
		}
		
	}
	
	public void EnableCheckStatusAfterCancel(boolean m_check_exit_status){
		this.m_check_exit_status = m_check_exit_status;
	}
	
	public void setParent(Activity parent)
	{
		m_parent = parent;
	}
	
    /**
     * Replaces the whole status text with the message in red rather than appending to it.
     */
    public void CallingErroMsg(String msg)
    {
    	TextView status_view = (TextView)m_content.findViewById(R.id.textStartDlgStatus);
		String str = status_view.getText().toString();
		str = str + "\n";
		status_view.setTextColor(Color.RED);
		status_view.setText(msg);
		status_view.scrollTo(0, status_view.getHeight());
    }
	
	/**
	 * The config is read from the globals at send time, not when the popup was built.
	 */
	public void SendExitMsg(int exitCode){
		
		GrobalParams globalParams = GrobalParams.GetInstance();

		Message msg = globalParams.msgHanler.obtainMessage();
		msg.what = VoipConstant.MSG_CONFERENCE_EXIT;
		Bundle data = new Bundle();
		data.putInt("conf_key_exit_code", exitCode);
		data.putSerializable(VoipConstant.KEY_SESSION_CFG,globalParams.cfgObj);
		msg.setData(data);
		
		globalParams.msgHanler.sendMessage(msg);
	}
	
	/**
	 * BeginQuery and EndQuery only toggle the progress bar when one is set; otherwise they do
	 * nothing.
	 */
	public void BeginQuery()
	{
		if(m_progressCtrl != null)
			m_progressCtrl.setVisibility(ProgressBar.VISIBLE);
	}
	
	public void EndQuery()
	{
		if(m_progressCtrl != null)
			m_progressCtrl.setVisibility(ProgressBar.INVISIBLE);
	}
	
	public String GetStatus()
	{
	    return m_StatusCtrl.getText().toString(); 	
	}
	
	/**
	 * Appends one line, e.g. "Dialing" plus "Ringing" gives "Dialing\nRinging"; on an empty log
	 * the result starts with a newline. The colour applies to the whole text, and scrolling by the
	 * view height keeps the newest line in view.
	 */
	public void AddStatus(String in_status)
	{
		String str = m_StatusCtrl.getText().toString();
		str = str + "\n";
		str = str + in_status;
		m_StatusCtrl.setTextColor(Color.WHITE);
		m_StatusCtrl.setText(str);
		
		m_StatusCtrl.scrollTo(0, m_StatusCtrl.getHeight());
		
	}
	
	/**
	 * Same as AddStatus, but the caller picks the colour for the whole log.
	 */
	public void AddStatusEx(String in_status,int color)
	{
		String str = m_StatusCtrl.getText().toString();
		str = str + "\n";
		str = str + in_status;
		
		m_StatusCtrl.setTextColor(color);
		m_StatusCtrl.setText(str);
		
		m_StatusCtrl.scrollTo(0, m_StatusCtrl.getHeight());
	}
	
	public void ClearStatus(){
		m_StatusCtrl.setText("");
	}
	
    public void SetErrorMsg(String msg)
    {
    	// Does nothing unless the status and cancel controls are set; the progress bar is optional.
    	if(m_StatusCtrl != null 
    	   && m_CancelCtrl != null)
    	{
    		m_StatusCtrl.setTextColor(Color.RED);
    		m_StatusCtrl.setText(msg);
    		// Only the label changes; pressing the button still sends the hang-up exit and
    		// dismisses the popup.
    		m_CancelCtrl.setText(m_content.getContext().getString(R.string.close));
    		
    		if(m_progressCtrl != null)
    			m_progressCtrl.setVisibility(View.GONE);
    	}
    }
}
