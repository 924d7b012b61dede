/*
 * Turns VoIP broadcasts for a running conference into either an immediate exit or an OK/Cancel
 * prompt. Each exit path posts MSG_CONFERENCE_EXIT on the shared GrobalParams handler with an exit
 * code and a session config, then calls ExitConference(true) and finish() on the parent activity.
 * Prompts are kept in mDlgList, so the next broadcast dismisses any that are still showing, and
 * each button removes its own dialog. mNewIncomingId holds the id from the latest incoming-call
 * broadcast, and the incoming prompt's buttons read it when clicked.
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

public class ConferenceBroadcastReceiver extends BroadcastReceiver {

	private MainActivity  mParent = null;
	private ArrayList<DialogInterface> mDlgList = new ArrayList<DialogInterface>();
	private String mNewIncomingId = "";
	
	/**
	 * The parent is both the context the dialogs are built on and the activity that every exit
	 * path closes.
	 */
	ConferenceBroadcastReceiver(MainActivity parent){
		mParent = parent;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// close any dialog still showing from a previous broadcast
		Iterator<DialogInterface> it = mDlgList.iterator();
		while(it.hasNext())
		{
			DialogInterface dlg = it.next();
			AlertDialog a = (AlertDialog)dlg;
			if(dlg != null && a.isShowing())
			{
				dlg.dismiss();
			}
		}
		// Cleared after the dismiss loop, so the list only ever holds the prompt created by the
		// current broadcast.
		mDlgList.clear();
		
		if(intent.getAction().equals(VoipConstant.VOIPRECEIVER_ACTION))
		{
			// A missing "type" extra defaults to 0 and is handled as an incoming call; types such
			// as 3 match no case and do nothing beyond the dismiss above. Example: type 2 goes to
			// KickOutAction.
			int type = intent.getIntExtra("type", 0);
        	switch(type)
        	{
        	  case 0:
        		 IncomingMsgAction(context,intent);
        		 break;
        	  case 1:
        		 UserRejectAnsweringCallAction(context,intent);
        		 break;
        	  case 2:
        		 KickOutAction(context,intent);
        		 break;
        	  case 4:
        		 CallerCanceledAction(context,intent);
        		 break;
        		 
        	}
		}
	}
	
	/**
	 * Kick-out asks nothing: it posts exit code 1001 with the global config and closes the
	 * activity at once, using msgHanler directly.
	 */
	private void KickOutAction(Context context, Intent intent){
		VoipConfig cfgObj = GrobalParams.GetInstance().cfgObj;
		GrobalParams globalParams = GrobalParams.GetInstance();
		Message msg = globalParams.msgHanler.obtainMessage();
		msg.what = VoipConstant.MSG_CONFERENCE_EXIT;
	 	Bundle data = new Bundle();
		data.putInt("conf_key_exit_code", 1001);
		data.putSerializable(VoipConstant.KEY_SESSION_CFG, cfgObj);
		msg.setData(data);
		globalParams.msgHanler.sendMessage(msg);
		
		mParent.ExitConference(true);
		mParent.finish();
		
	}
	
	private void CallerCanceledAction(Context context, Intent intent) {
		if(GrobalParams.GetInstance().msgHanler == null)
			return;
		
		final MainActivity parent = this.mParent;
		
		// Reconnection is turned off on the parent before the prompt appears, so it stays off even
		// if the user never presses OK.
		parent.DisableReconnection(true);
		
		 // Captured as a final local, so OK sends the config object that was current when the
		 // broadcast arrived.
		 final VoipConfig cfg = GrobalParams.GetInstance().cfgObj;
		 String tips = intent.getStringExtra("caller_canceled_key_tips");
			
		 AlertDialog.Builder builder = new AlertDialog.Builder(mParent);
		 
		 builder.setTitle(R.string.app_name).setMessage(tips);
		 
		 builder.setPositiveButton(com.lornevo.R.string.ok, new DialogInterface.OnClickListener() {

			 @Override
		     public void onClick(DialogInterface dialog, int which) {
		    	
			    dialog.dismiss();
			    
			    	    
				GrobalParams globalParams = GrobalParams.GetInstance();
				Message msg = globalParams.msgHanler.obtainMessage();
				msg.what = VoipConstant.MSG_CONFERENCE_EXIT;
			 	Bundle data = new Bundle();
				data.putInt("conf_key_exit_code", 1001);
				data.putSerializable(VoipConstant.KEY_SESSION_CFG, cfg);
				msg.setData(data);
				globalParams.msgHanler.sendMessage(msg);
			    
			    parent.ExitConference(true);
			    parent.finish();
			    
				// Only a clicked dialog removes itself; one that is never clicked is dismissed and
				// dropped by the next onReceive.
				mDlgList.remove(dialog);
		     }
		 });

		 AlertDialog alert = builder.create();
		 mDlgList.add(alert);
		 alert.show();
	}
	
	
	private void UserRejectAnsweringCallAction(Context context, Intent intent) {
		if(GrobalParams.GetInstance().msgHanler == null)
			return;
		
		// Only video calls get the rejection prompt; when videoCall is 0 the broadcast is ignored
		// and the conference stays open.
		if(GrobalParams.GetInstance().videoCall == 0)
		{
			return;
		}
		
		final MainActivity parent = this.mParent;
		final VoipConfig cfg = GrobalParams.GetInstance().cfgObj;
		String tips = intent.getStringExtra("call_out_reject_key_tips");
		
 		 AlertDialog.Builder builder = new AlertDialog.Builder(mParent);
 		  
 		 builder.setTitle(R.string.app_name).setMessage(tips);
		 

 		 builder.setPositiveButton(com.lornevo.R.string.ok, new DialogInterface.OnClickListener() {

 			 @Override
 		     public void onClick(DialogInterface dialog, int which) {
 		    	
 			    dialog.dismiss();
 			        			    	    
 				GrobalParams globalParams = GrobalParams.GetInstance();
 				Message msg = globalParams.msgHanler.obtainMessage();
 				msg.what = VoipConstant.MSG_CONFERENCE_EXIT;
 			 	Bundle data = new Bundle();
 				// Same exit flow as the caller-canceled OK button, but it reports the reject code
 				// instead of 1001.
 				data.putInt("conf_key_exit_code", VoipConstant.CONF_EXIT_CODE_USER_REJECT_ANSWERING_CALL);
 				data.putSerializable(VoipConstant.KEY_SESSION_CFG, cfg);
 				msg.setData(data);
 				globalParams.msgHanler.sendMessage(msg);
 			    
 			    parent.ExitConference(true);
 			    parent.finish();
 			    
 					   
 				mDlgList.remove(dialog);
 		     }
 		 });

 		   AlertDialog alert = builder.create();
 		  mDlgList.add(alert);
		   alert.show();
		
	}

    private void IncomingMsgAction(Context context, Intent intent) {
        
    	if(GrobalParams.GetInstance().msgHanler == null)
    		return;
    	
    	
    	final MainActivity parent = this.mParent;
    	
    	// This config comes from the intent, not from GrobalParams, so accepting hands the new
    	// call's settings to the handler.
    	final VoipConfig cfg = (VoipConfig)intent.getSerializableExtra("key_new_incoming_cfg_obj");
    	
    	String content = intent.getStringExtra("key_new_incoming_msg");

    	
    	// Stored in the field rather than a local; the buttons read it when clicked, so they send
    	// whichever id arrived last.
    	mNewIncomingId = intent.getStringExtra("key_new_incoming_id");
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(mParent);
 		 
    builder.setTitle(R.string.app_name).setMessage(content);

    builder.setPositiveButton(com.lornevo.R.string.ok, new DialogInterface.OnClickListener() {

 			 @Override
 		     public void onClick(DialogInterface dialog, int which) {
			    
			    dialog.dismiss();
			    
			    	    
				GrobalParams globalParams = GrobalParams.GetInstance();
				Message msg = globalParams.msgHanler.obtainMessage();
				msg.what = VoipConstant.MSG_CONFERENCE_EXIT;
			 	Bundle data = new Bundle();
				// Accepting leaves the current conference with the accept code and carries the new
				// session id along with its config.
				data.putInt("conf_key_exit_code", VoipConstant.CONF_EXIT_CODE_ACCEPT_INCOMING);
				data.putString(VoipConstant.KEY_SESSION_ID, mNewIncomingId);
				data.putSerializable(VoipConstant.KEY_SESSION_CFG, cfg);
				msg.setData(data);
				globalParams.msgHanler.sendMessage(msg);
			    
			    parent.ExitConference(true);
			    parent.finish();
			    
			    
			   	mDlgList.remove(dialog);
 		     }
 		 });
 		 
    // Declining sends "N" as an incoming response and does not exit or finish the parent, so the
    // current conference continues.
    builder.setNegativeButton(com.lornevo.R.string.cancel, new DialogInterface.OnClickListener() {
  		     public void onClick(DialogInterface dialog, int which) {
  		      
  		    	dialog.dismiss();
  		    	 
		    	GrobalParams globalParams = GrobalParams.GetInstance();
				Message msg = globalParams.msgHanler.obtainMessage();
				msg.what = VoipConstant.MSG_INCOMING_RESPONSE;
			 	Bundle data = new Bundle();
				data.putString("key_new_incoming_response", "N");
				data.putString(VoipConstant.KEY_SESSION_ID, mNewIncomingId);
				data.putSerializable(VoipConstant.KEY_SESSION_CFG, cfg);
				msg.setData(data);
				globalParams.msgHanler.sendMessage(msg);
  		    	 
				mDlgList.remove(dialog);
  		    	
  		     }
  		 });

 		   AlertDialog alert = builder.create();
 		  mDlgList.add(alert);
		   alert.show();
	}

    
}
