/*
 * Maps numeric event types to handlers that pass a string value on to listeners. getConfEvent
 * finds a constant by its type, and that constant's onEvent posts a Runnable to the holder's user
 * event handler. When the Runnable runs, it wraps the string in a Bundle under the key "value" and
 * tags the Message with a ConfMessageConst code. It then sends the Message through the holder's
 * broadcast handler, so both handlers in ConfDataHolder must be set before any posted Runnable
 * runs.
 */
package com.oblerex.conference7.util;

import android.os.Bundle;
import android.os.Message;

public enum ConfEventEnum {
	
	/**
	 * Type 72 equals the offset of event_open_app_share_viewer from ConfMessageConst's base,
	 * giving the code 1072.
	 */
	OPEN_APP_SHARE(72)
	{
		public void onEvent(final ConfDataHolder confHolder, final String str_value) {
			 confHolder.getUsrEventHandler().post(new Runnable() {
					 @Override
					 public void run(){
		        		Bundle data = new Bundle();
				    	data.putString("value", str_value);
				    	// The Message is obtained from the user event handler, but sendMessage on
				    	// the broadcast handler makes that handler its receiver.
				    	Message msg = confHolder.getUsrEventHandler().obtainMessage();
				    	msg.setData(data);
				    	msg.what = ConfMessageConst.event_open_app_share_viewer;
				    	confHolder.getBroadcastHandler().sendMessage(msg);
					 }
				});		 
		 }
	},
	
	
	CLOSE_APP_SHARE(73)
	{
		public void onEvent(final ConfDataHolder confHolder, final String str_value) {
			confHolder.getUsrEventHandler().post(new Runnable() {
				 @Override
				 public void run(){
		        		Bundle data = new Bundle();
				    	data.putString("value", str_value);
				    	Message msg = confHolder.getUsrEventHandler().obtainMessage();
				    	msg.setData(data);
				    	msg.what = ConfMessageConst.event_close_app_share_viewer;
				    	confHolder.getBroadcastHandler().sendMessage(msg);
				  }
			 });
 	 }
	},
	
	
	
	
	OPEN_SECOND_VIDEO(47)
	{
		public void onEvent(final ConfDataHolder confHolder, final String str_value) {
			 confHolder.getUsrEventHandler().post(new Runnable() {
					 @Override
					 public void run(){
		        		Bundle data = new Bundle();
				    	data.putString("value", str_value);
				    	Message msg = confHolder.getUsrEventHandler().obtainMessage();
				    	msg.setData(data);
				    	msg.what = ConfMessageConst.event_begin_second_video;
				    	confHolder.getBroadcastHandler().sendMessage(msg);
					 }
				});		
		 }
	},
	
	
	CLOSE_SECOND_VIDEO(49)
	{
		public void onEvent(final ConfDataHolder confHolder, final String str_value) {
			confHolder.getUsrEventHandler().post(new Runnable() {
				 @Override
				 public void run(){
		        		Bundle data = new Bundle();
				    	data.putString("value", str_value);
				    	Message msg = confHolder.getUsrEventHandler().obtainMessage();
				    	msg.setData(data);
				    	msg.what = ConfMessageConst.event_second_video_stopped;
				    	confHolder.getBroadcastHandler().sendMessage(msg);
				  }
			 });
 	 }
	}
	
	
	;


    private int event_type;
    
    public int  getEventType(){
    	return event_type;
    }
    
    /**
     * Scans every constant in turn. An unknown type such as 48 returns null, so callers must check
     * the result before calling onEvent.
     */
    public static ConfEventEnum getConfEvent(int type){
    	for(ConfEventEnum cee : values()){
    		if(cee.getEventType() == type)
    			return cee;
    	}
    	
    	return null;
    }
    

    ConfEventEnum(int type)
    {
    	event_type = type;
    }
    
	
	 /**
	  * Each constant overrides this method. The parameters are final so the anonymous Runnable can
	  * capture them.
	  */
	 public abstract void onEvent(final ConfDataHolder confHolder, final String str_value);
	 
}
