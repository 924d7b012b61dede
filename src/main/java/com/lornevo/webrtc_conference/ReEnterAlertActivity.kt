/*
 * Alert screen that receives a conference and an enter code as intent extras. show starts it in a
 * new task. onCreate reads the extras and finishes if either one is missing, then sets up the
 * reject button. A reject click is throttled to one per second. It sends a cancel request built
 * from the conference's caller id, call type and idX, logs the reply or error, and finishes
 * without waiting for the reply.
 */
package com.lornevo.webrtc_conference

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lornevo.R
import com.lornevo.http.NetClient
import com.lornevo.http.webrtc_conference.WebRTCConferenceService
import com.lornevo.http.webrtc_conference.request.CancelRequest
import com.lornevo.messagecenter.event.conference.StartConferenceEvent
import com.lornevo.conference.ConferenceAlertActivity
import com.jakewharton.rxbinding2.view.RxView
import com.orhanobut.logger.Logger
import java.util.concurrent.TimeUnit

class ReEnterAlertActivity : AppCompatActivity() {

    private var enterCode: String? = null
    private var mConference: StartConferenceEvent.ConferenceBean? = null

    companion object {
        @JvmStatic
        fun show(context: Context, conference: StartConferenceEvent.ConferenceBean,
                 enterCode: String) {
            context.startActivity(Intent(context, ReEnterAlertActivity::class.java)
                    .apply {
                        putExtra("conference", conference)
                        putExtra("enterCode", enterCode)
                        // A new-task flag lets show start the activity from a context that is not
                        // an activity, which Android requires.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_re_enter_alert)
        getDataFromIntent()
        initEvent()
        enterConference()
    }


    private fun getDataFromIntent() {
        intent.getStringExtra("sid")
        enterCode = intent.getStringExtra("enterCode")
        mConference = intent.getSerializableExtra("conference") as StartConferenceEvent.ConferenceBean?
        if (mConference == null) {
            finish()
            return
        }
        // finish only marks the activity to close, so onCreate still goes on to initEvent and
        // enterConference after this returns.
        if (enterCode == null) {
            finish()
        }
    }

    private fun initEvent() {
        RxView.clicks(findViewById<TextView>(R.id.mRejectTv)!!)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    // With no conference, no cancel is sent, but the screen still closes.
                    mConference?.let {
                        NetClient.create(WebRTCConferenceService::class.java)
                                .cancel(CancelRequest(it.callerId, it.callType, it.idX))
                                .subscribe({
                                    Logger.t("Conference").d("conference cancel:" + it)
                                }, {
                                    Logger.t("Conference").e("conference cancel:", it)
                                })
                    }
                    // This runs right after the request is subscribed, so the cancel reply arrives
                    // while the screen is closing and is only logged.
                    finish()
                }
    }


    //进入会议
    private fun enterConference() {

    }

}
