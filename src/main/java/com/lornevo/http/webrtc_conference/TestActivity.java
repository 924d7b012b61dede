/*
 * Test screen for conference signalling over the IM service. Each button handler fetches the
 * shared NewIMHailStormService instance and builds join, get-peers or post-message content. It
 * wraps that content in the matching message type, converts it with toIncomingData and passes it
 * to send. The handlers do nothing unless a verify response is stored and the service instance
 * exists. The composite disposable is cleared when the activity is destroyed.
 */
package com.lornevo.http.webrtc_conference;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.lornevo.R;
import com.lornevo.new_im.NewIMHailStormService;
import com.lornevo.new_im.event.ConferenceGetPeersMessage;
import com.lornevo.new_im.event.ConferenceJoinMessage;
import com.lornevo.new_im.event.ConferencePostMSGMessage;
import com.lornevo.new_im.event.content.ConferenceGetPeersContent;
import com.lornevo.new_im.event.content.ConferenceJoinContent;
import com.lornevo.new_im.event.content.ConferencePostMSGContent;
import com.lornevo.new_im.transport.tcp.data.IncomingData;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

public class TestActivity extends AppCompatActivity {

    private static final String TAG = "TestActivity";
    /**
     * Holds Rx subscriptions tied to this screen; onDestroy clears it so they are disposed with
     * the activity.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private EditText mEditText;
    /**
     * Result of the verify step; every send handler returns early while this is null.
     */
    private VerifyResponse mVerifyResponse;
    /**
     * Fetched again from the singleton at the top of every handler, so each click uses whatever
     * instance exists at that moment.
     */
    private NewIMHailStormService mInstance;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        // Entry-code field that connect reads.
        mEditText = (EditText) findViewById(R.id.et_entercode);

    }


    public void connect(View view) {
        // toString on the field text gives an empty string for an empty field, which
        // TextUtils.isEmpty then catches.
        String string = mEditText.getText().toString();
        if (TextUtils.isEmpty(string)) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCompositeDisposable.clear();
    }

    public void join(View v){
        mInstance = NewIMHailStormService.getInstance();
        // Without a verify result the click is silently ignored, and nothing is sent.
        if (mVerifyResponse == null) {
            return;
        }
        if (mInstance == null) {
            return;
        }

        // 发射消息
        ConferenceJoinMessage conferenceJoinMessage = new ConferenceJoinMessage();
        ConferenceJoinContent conferenceJoinContent = new ConferenceJoinContent();
        // Fixed user id sent as the joining member.
        conferenceJoinContent.setUserId("5d832df88b24f967f0d04351");
        conferenceJoinMessage.setContent(conferenceJoinContent);

        // Content must be set before this conversion, since toIncomingData builds the payload from
        // the message as it stands.
        IncomingData incomingData = conferenceJoinMessage.toIncomingData();

        mInstance.send(incomingData);

    }


    public void getPeers(View v){
        mInstance = NewIMHailStormService.getInstance();
        if (mVerifyResponse == null) {
            return;
        }
        if (mInstance == null) {
            return;
        }

        // 获取参与会见的人员

        ConferenceGetPeersMessage conferenceGetPeersMessage = new ConferenceGetPeersMessage();
        ConferenceGetPeersContent content = new ConferenceGetPeersContent();
        ArrayList<String> ids = new ArrayList<>();
        // Queries four fixed placeholder ids with the needInfos flag set to true.
        ids.add("test1");
        ids.add("test2");
        ids.add("test3");
        ids.add("test4");
        content.setIds(ids);
        content.setNeedInfos(true);

        conferenceGetPeersMessage.setContent(content);

        IncomingData incomingData = conferenceGetPeersMessage.toIncomingData();

        mInstance.send(incomingData);


    }


    public void postMsg(View v){
        mInstance = NewIMHailStormService.getInstance();
        if (mVerifyResponse == null) {
            return;
        }
        if (mInstance == null) {
            return;
        }

        // 向会议发送消息

        ConferencePostMSGMessage conferencejPostMsgMessage = new ConferencePostMSGMessage();
        ConferencePostMSGContent content = new ConferencePostMSGContent();
        // Posts an empty message text with a null targets list.
        String msg = "";
        content.setMsg(msg);
        ArrayList<String> ids = null;
        content.setTargets(ids);

        conferencejPostMsgMessage.setContent(content);

        IncomingData incomingData = conferencejPostMsgMessage.toIncomingData();

        mInstance.send(incomingData);


    }
}
