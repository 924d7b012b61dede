/*
 * Declares the callbacks that conference components use to reach the hosting screen. They cover
 * reading and switching the current BaseView.VIEWS layout, the shared FakeViewHolder, exit and
 * disconnection handling, participant and chat updates, audio, video, network and special-mode
 * state, and several dialog prompts. As an interface it holds no state, so call order and
 * threading depend on the implementation.
 */
package com.oblerex.conference7;

import com.oblerex.conference7.util.BaseView;
import com.oblerex.conference7.util.FakeViewHolder;
import com.oblerex.conference7.util.ParticipantEntity;

import java.util.ArrayList;

public interface ConfContextInterface {
    void setExitCode(int code);
    BaseView.VIEWS getCurView();
    void SwitchViews(BaseView.VIEWS view);
    void Exit(boolean hasupgrade);
    FakeViewHolder getFakeViewHolder();
    void ExitConference(boolean bend);
    void OnDisconnection();
    void OnUserEnter(int user_id);
    void SetAudioState(boolean state);
    void SetVideoState(boolean state);
    void SetSpecialMode(boolean mode);
    void UpdateUserList(ArrayList<ParticipantEntity> list);
    void SetNetState(int state);
    void ReceiveChat(String msg, String bIsGroup);
    boolean IsAVCallMode();
    String GetUserNameById(int user_id);
    void ShowKickOutDlg();
    void ShowVideoCallHangUpDlg();
    void ShowInviteSpeakerDlg();
    void ShowInvitePresenterDlg();
    void ShowExitDlg2(int code);
    void SpeakerChanged(int speaker_id, int state);
    void SendExitMsg(int exit_type);
}
