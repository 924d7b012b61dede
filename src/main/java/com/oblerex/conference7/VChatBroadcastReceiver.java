/*
 * Listens for VoIP broadcasts aimed at a running conference screen and turns each one into either
 * an immediate exit or a confirmation dialog over the parent activity. onReceive first dismisses
 * and forgets every dialog still tracked in mDlgList, so only the prompt for the newest broadcast
 * stays on screen. It then routes on the integer "type" extra to one of four handlers. An exit
 * posts MSG_CONFERENCE_EXIT, with an exit code and the session config, to the shared GrobalParams
 * message handler, then calls ExitConference(true) and finish() on the parent. The incoming-call
 * dialog can instead post MSG_INCOMING_RESPONSE and leave the conference running.
 */
package com.oblerex.conference7;

import acu.base.R;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.lornevo.data.VoipConfig;
import com.lornevo.ui.util.VoipConstant;
import com.oblerex.conference7.data.GrobalParams;

import java.util.ArrayList;
import java.util.Iterator;

public class VChatBroadcastReceiver extends BroadcastReceiver {
	
    /**
     * Dialogs this receiver has shown and whose buttons have not yet been clicked; every entry
     * comes from an AlertDialog.Builder below, which is why onReceive can cast items back to
     * AlertDialog.
     */
    private ArrayList<DialogInterface> mDlgList = new ArrayList<DialogInterface>();    
    /**
     * Session id from the most recent incoming-call broadcast; the dialog buttons read it when
     * clicked, not when the dialog was built, so a later broadcast changes the id they send.
     */
    private String mNewIncomingId = "";
    private MainPortraitActivity mParent = null;
	
	VChatBroadcastReceiver(MainPortraitActivity parent){
		mParent = parent;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
        // Dismiss any prompt still showing from an earlier broadcast before handling this one;
        // dialogs that are already closed are skipped by the isShowing check.
        Iterator<DialogInterface>iter = mDlgList.iterator();
        while(iter.hasNext())
        {
           AlertDialog tmpDlg = (AlertDialog)iter.next();
           if(tmpDlg != null && tmpDlg.isShowing())
           {
          	 tmpDlg.dismiss();
           }
        }		
        
        // Clearing happens for every broadcast, even one whose action does not match, so the list
        // only ever holds dialogs created after this point.
        mDlgList.clear();
		String sAction  = intent.getAction();
        if(sAction.equals(VoipConstant.VOIPRECEIVER_ACTION))
        {
                    // A missing "type" extra reads as 0 and is handled as an incoming message;
                    // type 3 or any other value matches no case, so nothing happens beyond the
                    // dismissals above.
                    int nType = intent.getIntExtra("type", 0);
                    switch(nType)
                    {
                    case 0:
 	            	    IncomingMsgAction(context, intent);
                        break;
                    case 1:
 	            	    UserRejectAnsweringCallAction(context, intent);
                        break;
                    case 2:
                        KickOutAction(context, intent); 
                        break;
                    case 4:
     	            	CallerCanceledAction(context, intent);
     	                break;   	                   
                    }
        }
 	}
	
    /**
     * Leaves the conference at once with no dialog: the exit message carries code 1001 and the
     * current config from GrobalParams, then the parent tears down the conference and finishes.
     */
    private void KickOutAction(Context context, Intent intent)
    {
		Message msg = null;		    	
        GrobalParams sp = GrobalParams.GetInstance();    
        VoipConfig cfg = sp.cfgObj;		    	 
        
        sp     = GrobalParams.GetInstance();
    	msg    = sp.msgHanler.obtainMessage();
    	msg.what = VoipConstant.MSG_CONFERENCE_EXIT;					 
		Bundle data = new Bundle();    		
	    data.putInt("conf_key_exit_code", 1001);					    		
        data.putSerializable(VoipConstant.KEY_SESSION_CFG, cfg);					    		
        msg.setData(data);					    		
        sp.msgHanler.sendMessage(msg);
    	
    	mParent.ExitConference(true);
    	mParent.finish();
    }
     
    private void CallerCanceledAction(Context context, Intent intent)
    {
    	// The OK button needs the shared handler to post its exit message, so when it is null no
    	// dialog is shown at all.
    	if (GrobalParams.GetInstance().msgHanler == null)
    		return;
    	
    	// Reconnection is turned off as soon as the cancel arrives, before the user confirms the
    	// dialog.
    	mParent.DisableReconnection(true);
		// The config reference read here is the one the OK button later sends, even if
		// GrobalParams.cfgObj is reassigned in between.
		VoipConfig cfg = GrobalParams.GetInstance().cfgObj;
		String sTips = intent.getStringExtra("caller_canceled_key_tips");
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(mParent);
    	builder.setTitle(R.string.app_name).setMessage(sTips);
        builder.setPositiveButton(com.lornevo.R.string.ok, 
                         new DialogInterface.OnClickListener() { 
                    	
              public void onClick(DialogInterface dialog, int which) { 
              dialog.dismiss();
  				Message msg = null;		    	
		        GrobalParams sp = GrobalParams.GetInstance();    
		    	
		        sp     = GrobalParams.GetInstance();
            	msg    = sp.msgHanler.obtainMessage();
            	msg.what = VoipConstant.MSG_CONFERENCE_EXIT;					 
        		Bundle data = new Bundle();    		
			    data.putInt("conf_key_exit_code", 1001);					    		
                data.putSerializable(VoipConstant.KEY_SESSION_CFG, cfg);					    		
                msg.setData(data);					    		
                sp.msgHanler.sendMessage(msg);
		    	
		    	mParent.ExitConference(true);
		    	mParent.finish();              	  
          		// Removing the clicked dialog keeps mDlgList from holding a closed dialog until
          		// the next broadcast clears it.
          		mDlgList.remove(dialog);              
              } 
          }); 
        AlertDialog alert = builder.create(); 
        // The dialog is tracked before it is shown so that a later broadcast can dismiss it.
        mDlgList.add(alert);
        alert.show();     
    }    

    private void UserRejectAnsweringCallAction(Context context, Intent intent)
    {
    	if (GrobalParams.GetInstance().msgHanler == null)
    		return;
    	// When videoCall is 0 the rejection is ignored entirely: no dialog and no exit.
    	if (GrobalParams.GetInstance().videoCall == 0)
    		return;
		VoipConfig cfg = GrobalParams.GetInstance().cfgObj;
		String sTips = intent.getStringExtra("call_out_reject_key_tips");
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(mParent);
    	builder.setTitle(R.string.app_name).setMessage(sTips);
        builder.setPositiveButton(com.lornevo.R.string.ok, 
                         new DialogInterface.OnClickListener() { 
                    	
              public void onClick(DialogInterface dialog, int which) { 
              dialog.dismiss();
  				Message msg = null;		    	
		        GrobalParams sp = GrobalParams.GetInstance();    
		    	
		        sp     = GrobalParams.GetInstance();
            	msg    = sp.msgHanler.obtainMessage();
            	msg.what = VoipConstant.MSG_CONFERENCE_EXIT;					 
        		Bundle data = new Bundle();    		
			    data.putInt("conf_key_exit_code", VoipConstant.CONF_EXIT_CODE_USER_REJECT_ANSWERING_CALL);					    		
                data.putSerializable(VoipConstant.KEY_SESSION_CFG, cfg);					    		
                msg.setData(data);					    		
                sp.msgHanler.sendMessage(msg);
		    	
		    	mParent.ExitConference(true);
		    	mParent.finish();              	  
          		mDlgList.remove(dialog);              
              } 
          }); 
        AlertDialog alert = builder.create(); 
        mDlgList.add(alert);
        alert.show();       	
    }
    
    private void IncomingMsgAction(Context context, Intent intent)
    {     	
    	if (GrobalParams.GetInstance().msgHanler == null)
    		return;
    	// The config and tip text come from the broadcast extras rather than from GrobalParams.
    	VoipConfig cfg = (VoipConfig)intent.getSerializableExtra("key_new_incoming_cfg_obj");
		String sTips  = intent.getStringExtra("key_new_incoming_msg");
        mNewIncomingId = intent.getStringExtra("key_new_incoming_id");
		
    	AlertDialog.Builder builder = new AlertDialog.Builder(mParent);
    	builder.setTitle(R.string.app_name).setMessage(sTips);
        builder.setPositiveButton(com.lornevo.R.string.ok, 
                         new DialogInterface.OnClickListener() { 
        	
	              public void onClick(DialogInterface dialog, int which) { 
	            	  dialog.dismiss();
	  				  Message msg = null;		    	
			          GrobalParams sp = GrobalParams.GetInstance();    
			    	
			          sp     = GrobalParams.GetInstance();
	            	  msg    = sp.msgHanler.obtainMessage();
	            	  msg.what = VoipConstant.MSG_CONFERENCE_EXIT;					 
	        		  Bundle data = new Bundle();    		
				      data.putInt("conf_key_exit_code", VoipConstant.CONF_EXIT_CODE_ACCEPT_INCOMING);					    		
                      // Accepting leaves the current conference, and the exit message also carries
                      // the new session id alongside the config from the broadcast.
                      data.putString(VoipConstant.KEY_SESSION_ID, mNewIncomingId);
	                  data.putSerializable(VoipConstant.KEY_SESSION_CFG, cfg);					    		
	                  msg.setData(data);					    		
	                  sp.msgHanler.sendMessage(msg);
			    	
			          mParent.ExitConference(true);
			          mParent.finish();              	  
		          		mDlgList.remove(dialog);              
	              }

	          }); 
        // Declining keeps the current conference open and only posts MSG_INCOMING_RESPONSE with
        // response "N" for the same session id and config.
        builder.setNegativeButton(com.lornevo.R.string.cancel,
        		new DialogInterface.OnClickListener()
        		{
					@Override
					public void onClick(DialogInterface dialog,	int which) {
			            dialog.dismiss();
			            
			            Message msg = null;		    	
				        GrobalParams sp = GrobalParams.GetInstance();		
						msg = sp.msgHanler.obtainMessage();
						msg.what = VoipConstant.MSG_INCOMING_RESPONSE;						
						Bundle data = new Bundle();    
						data.putString("key_new_incoming_response", "N");
	                    data.putString(VoipConstant.KEY_SESSION_ID, mNewIncomingId);						
						data.putSerializable(VoipConstant.KEY_SESSION_CFG, cfg);					    						
						msg.setData(data);						
						GrobalParams.GetInstance().msgHanler.sendMessage(msg);	
            		    mDlgList.remove(dialog);
					}        			
        		});
        AlertDialog alert = builder.create(); 

        mDlgList.add(alert);
        alert.show();    	    
    }	
}
