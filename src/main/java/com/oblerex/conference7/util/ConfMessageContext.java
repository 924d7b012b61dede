/*
 * Turns conference events into calls on the conference context, and keeps the shown layout in step
 * with whether application sharing or a second video stream is running. The state watcher holds
 * those two flags. Each open or close handler updates its flag first, then switches between a
 * slide layout and the matching plain video layout. The fake view holder, reached through the
 * context, remembers a slide layout that was hidden, so SwitchToSlideView can bring it back later;
 * SwitchToVideoView stores the current slide layout there before leaving it. onLayoutChanged
 * applies the same rules to layouts chosen remotely and switches views only while the orientation
 * flag says landscape.
 */
package com.oblerex.conference7.util;

import com.lornevo.ui.util.VoipConstant;
import com.oblerex.conference7.ConfContextInterface;
import com.oblerex.conference7.ConfStateWatcher;
import com.oblerex.conference7.service.ConferenceMediator;
import com.oblerex.conference7.service.RoomStateListener;
import com.oblerex.conference7.util.ConfConstValueDefine.CustomMsgID;
import com.oblerex.conference7.util.ConfConstValueDefine.ExitReasonCode;
import com.oblerex.conference7.util.ConfConstValueDefine.ViewLayoutID;

import java.util.ArrayList;

public class ConfMessageContext
{
	private ConfContextInterface	mContext 		= null;
	private ConfStateWatcher 		mStateWatcher	= null;
	/**
	 * Starts true. While it is false, onLayoutChanged still reports the layout id and updates the
	 * fake view holder, but it does not switch views.
	 */
	private boolean 				mViewIsLandscape= true;
	private ConferenceMediator 		mConfMediator 	= null;
    private RoomStateListener       mRoomStateListener = null;

	public ConfMessageContext(ConfContextInterface context, ConfStateWatcher state, ConferenceMediator c, RoomStateListener r){
		this.mContext = context;
		this.mStateWatcher = state;
		this.mConfMediator = c;
		this.mRoomStateListener = r;
	}
	
    /**
     * tell me what to do when an user open shared application.
     */
    public void onOpenAppShareView() {
    	// The flag is set before switching, so a later close of the second video sees the share as
    	// still running and keeps the slide layout.
    	this.mStateWatcher.setAppShareState(true);
    	SwitchToSlideView();
    }

    /**
     * tell me what to do when an user close shared application.
     */
    public void onCloseAppShareView() {
    	this.mStateWatcher.setAppShareState(false);
    	// The video layout comes back only when neither source remains. Closing the share while a
    	// second video runs keeps the slide layout.
    	if (!this.mStateWatcher.isSecondVideoRunning()) {
    		SwitchToVideoView();
    	}
    }

    /**
     * tell me what to do when an user open second video.
     */
    public void onOpenSecondVideo(){
    	this.mStateWatcher.setSecondVideoState(true);
    	SwitchToSlideView();
    }

    /**
     * tell me what to do when an user close second video.
     */
    public void onCloseSecondVideo(){
    	this.mStateWatcher.setSecondVideoState(false);
    	// Mirrors onCloseAppShareView: the slide layout stays while the application share is still
    	// running.
    	if (!this.mStateWatcher.isAppShareRunning()) {
    		SwitchToVideoView();
    	}
    }

    /**
     * Tell me what to do if the control channel is disconnected.
     */
    public void onControlChannelDisconnected() {
    	this.mContext.OnDisconnection();
    }
    
    /**
     * @param userId: user id
     * Receive the message when the user enter the conference 
     */
    public void onUserEnter(int userId)
    {
    	this.mContext.OnUserEnter(userId);
    }
	    
    /**
     * @param message: custom command message
     * Receive custom command message from others;
     */
    public void OnCustomMsg(int message)
    {
    	// Codes other than the two handled here are ignored.
    	switch (message)
    	{
    	case CustomMsgID.CUSTOM_HANG_UP_CALL:
    	{
    		// The hang-up dialog appears only in AV call mode; outside that mode this command does
    		// nothing.
    		if (this.mContext.IsAVCallMode())
    		{
    			this.mContext.ShowVideoCallHangUpDlg();
    		}
    		break;
    	}
    	case CustomMsgID.CUSTOM_QUIT_CALL_MODE:
    	{
    		this.mContext.SetSpecialMode(false);
    		break;
    	}
    	}
    }
	    
    /**
     * @param message: chat message
     * Receive chat message from others
     */
    public void onRemoteChat(String message, int userId) 
    {
        // The sender id is turned into a display name through the context before the chat is
        // passed on.
        this.mContext.ReceiveChat(message, this.mContext.GetUserNameById(userId));
    }
	    
    /**
     * Receive user is changed
     */
    public void onUserListChanged(ArrayList<ParticipantEntity> users) 
    {
    	this.mContext.UpdateUserList(users);
    }
    
    /**
     * @param reason: exit reason
     * Receive exit conference
     */
    public void onExitConference(int reason)
    {
    	// In AV call mode every exit reason only shows the hang-up dialog, and ExitConference is
    	// not called here.
    	if (this.mContext.IsAVCallMode())
		{
			this.mContext.ShowVideoCallHangUpDlg();
		}
		else 
		{
			// A kick-out by the moderator sends its own exit code and shows the kick-out dialog.
			// Any other reason sends the remote-hang-up code and shows a dialog built from that
			// reason. In both branches the order is exit, then report, then dialog.
			if (reason == ExitReasonCode.EXIT_REASON_KICKOUT_BY_MODERATOR)
			{
				this.mContext.ExitConference(false);
				this.mContext.SendExitMsg(1002);
				this.mContext.ShowKickOutDlg();
			}
			else 
			{
				this.mContext.ExitConference(false);
				this.mContext.SendExitMsg(VoipConstant.CONF_EXIT_CODE_REMOTE_HANG_UP);
				this.mContext.ShowExitDlg2(reason);
			}
		}
    }
	    
    /**
     * Receive speaker channel is changed
     */
    public void onSpeakerChanged(int source, int target) 
    {
		this.mContext.SpeakerChanged(source,target);
    }
	    
    /**
     * Receive accept speaking request 
     */
    public void onAcceptSpeakingInvite() 
    {
    	this.mContext.ShowInviteSpeakerDlg();
    }
	    
    /**
     * @param value  
     * 
     * Receive local video channel is changed
     */
	public void onLocalVideoStateChanged(boolean value) 
	{
		this.mContext.SetVideoState(value);
	}
	    
    /**
     * @param value
     * 
     * Receive local audio channel is changed
     */
	public void onLocalAudioState(boolean value)
	{
		this.mContext.SetAudioState(value);
	}
	    
    /**
     * @param value
     * 
     * Receive network bandwidth is changed
     */
	public void onNetworkBandwidthChanged(int value)
	{
		this.mContext.SetNetState(value);
	}
	    
    /**
     * Receive accept presenter request 
     */
    public void onAcceptPresenterInvite() 
    {
    	this.mContext.ShowInvitePresenterDlg();
    }
	    
	// Slide layouts are shown as video layouts while no application share or
	// second video runs; the slide layout is kept as a fake view for later.
	public void onLayoutChanged(int new_id) 
	{
		// The raw layout id goes to the room listener before it is mapped, so the listener gets
		// the remote id even when a different view ends up shown.
		this.mRoomStateListener.updateViewId(new_id);
		BaseView.VIEWS view_id = BaseView.VIEWS.VIEW_UNKNOWN;
		switch (new_id) {
		// All the multi-video layouts collapse to the single VIEW_4V grid, and any held fake view
		// is dropped.
		case ViewLayoutID.e_4VideoView:
		case ViewLayoutID.e_9VideoView:
		case ViewLayoutID.e_25VideoView:
		case ViewLayoutID.e_1Plus_5_View:
		case ViewLayoutID.e_36VideoView:
		case ViewLayoutID.e_16VideoView:
		{
			view_id = BaseView.VIEWS.VIEW_4V;
			
			this.mContext.getFakeViewHolder().clean();
			break;
		}
		case ViewLayoutID.e_0s_View:
		{
			// Unlike the other slide layouts, this one is shown whatever the share state is, and
			// it clears the holder.
			view_id = BaseView.VIEWS.VIEWS_0V_S;
			this.mContext.getFakeViewHolder().clean();
			break;
		}
		case ViewLayoutID.e_3S_View:
		{
			view_id = BaseView.VIEWS.VIEW_3V_S;
			
			// Example: e_3S_View arrives with no share and no second video. VIEW_3V_S is stored in
			// the holder and VIEW_4V is shown. A later onOpenAppShareView then finds VIEW_3V_S in
			// the holder and restores it.
			if (this.mStateWatcher.isAppShareRunning() || this.mStateWatcher.isSecondVideoRunning()) {
				this.mContext.getFakeViewHolder().clean();
			} else {
				this.mContext.getFakeViewHolder().setView(view_id);
				view_id = BaseView.VIEWS.VIEW_4V;
			}
			break;
		}
		case ViewLayoutID.e_2VideoView:
		{
			view_id   = BaseView.VIEWS.VIEW_2V;
			this.mContext.getFakeViewHolder().clean();
			break;
		}
		case ViewLayoutID.e_4s_View:
		{
			view_id = BaseView.VIEWS.VIEW_4V_S;
			
			if (this.mStateWatcher.isAppShareRunning() || this.mStateWatcher.isSecondVideoRunning()) {
				this.mContext.getFakeViewHolder().clean();
			} else {
				this.mContext.getFakeViewHolder().setView(view_id);
				view_id = BaseView.VIEWS.VIEW_4V;
			}
			break;
		}
		case ViewLayoutID.e_2s_View:
		{
			view_id   = BaseView.VIEWS.VIEW_2V_S;
			
			if (this.mStateWatcher.isAppShareRunning() || this.mStateWatcher.isSecondVideoRunning()) {
				this.mContext.getFakeViewHolder().clean();
			} else {
				this.mContext.getFakeViewHolder().setView(view_id);
				view_id = BaseView.VIEWS.VIEW_2V;
			}
			break;
		}
		case ViewLayoutID.e_1VideoView:
		{
			view_id   = BaseView.VIEWS.VIEW_1V;
			this.mContext.getFakeViewHolder().clean();
			break;
		}
		case ViewLayoutID.e_1s_View:
		{
			view_id   = BaseView.VIEWS.VIEW_1V_S;
			
			if (this.mStateWatcher.isAppShareRunning() || this.mStateWatcher.isSecondVideoRunning()) {
				this.mContext.getFakeViewHolder().clean();
			} else {
				this.mContext.getFakeViewHolder().setView(view_id);
				view_id = BaseView.VIEWS.VIEW_1V;
			}
			break;
		}
		default:{
			// Unknown layout ids fall back to VIEW_1V and leave the fake view holder untouched.
			view_id   = BaseView.VIEWS.VIEW_1V;
			break;
		}
		}
		
		if (this.mViewIsLandscape) {
			this.mContext.SwitchViews(view_id);
		}
	}

	/**
	 * Only stores the flag. Changing it does not re-apply a layout that was skipped earlier.
	 */
	public void setOrientation(boolean is_landscape)
	{
		this.mViewIsLandscape = is_landscape;
	}
	
	/**
	 * Lets ConfMessageEnumType report video quality directly, without going through the context.
	 */
	public RoomStateListener getRoomListener() {
		return this.mRoomStateListener;
	}
	
	public ConfStateWatcher getStateWatcher() {
		return this.mStateWatcher;
	}
	
	/**
	 * A stored fake view takes priority: it is cleared and, if it is a slide layout, shown
	 * directly. Otherwise the current view is mapped to its slide counterpart (VIEW_1V to
	 * VIEW_1V_S, VIEW_2V to VIEW_2V_S, VIEW_4V to VIEW_3V_S), and any other current view is left
	 * as it is.
	 */
	protected void SwitchToSlideView(){
    	BaseView.VIEWS view_id = this.mContext.getCurView();
    	
    	if (this.mContext.getFakeViewHolder().hasFakeView()) {
			BaseView.VIEWS c_view = this.mContext.getFakeViewHolder().getView();
			// Cleared before use, so the same remembered view is never restored twice.
			this.mContext.getFakeViewHolder().clean();
			if (FakeViewHolder.isSlideView(c_view)) {
				this.mContext.SwitchViews(c_view);
				return;
			}
			else {
				view_id = this.mContext.getCurView();
			}
		}
    	
    	if (view_id == BaseView.VIEWS.VIEW_1V) {
        	this.mContext.SwitchViews(BaseView.VIEWS.VIEW_1V_S);
        }
    	else if (view_id == BaseView.VIEWS.VIEW_2V) {
    		this.mContext.SwitchViews(BaseView.VIEWS.VIEW_2V_S);
        }
    	else if (view_id == BaseView.VIEWS.VIEW_4V) {
    		this.mContext.SwitchViews(BaseView.VIEWS.VIEW_3V_S);
        }
    }

	/**
	 * Each slide layout is saved in the fake view holder before its plain counterpart is shown, so
	 * the next SwitchToSlideView returns to that exact slide layout. VIEW_3V_S and VIEW_4V_S both
	 * fall back to VIEW_4V, which is why the saved value matters. A current view that is not a
	 * slide layout causes no change.
	 */
	protected void SwitchToVideoView() {
		BaseView.VIEWS view_id = this.mContext.getCurView();
		if (view_id == BaseView.VIEWS.VIEW_1V_S) {
			this.mContext.getFakeViewHolder().setView(view_id);
			this.mContext.SwitchViews(BaseView.VIEWS.VIEW_1V);
		} else if (view_id == BaseView.VIEWS.VIEW_2V_S) {
			this.mContext.getFakeViewHolder().setView(view_id);
			this.mContext.SwitchViews(BaseView.VIEWS.VIEW_2V);
		} else if (view_id == BaseView.VIEWS.VIEW_3V_S) {
			this.mContext.getFakeViewHolder().setView(view_id);
			this.mContext.SwitchViews(BaseView.VIEWS.VIEW_4V);
		} else if (view_id == BaseView.VIEWS.VIEW_4V_S) {
			this.mContext.getFakeViewHolder().setView(view_id);
			this.mContext.SwitchViews(BaseView.VIEWS.VIEW_4V);
		}
	}
}
