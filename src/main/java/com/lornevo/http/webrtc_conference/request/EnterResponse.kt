package com.lornevo.http.webrtc_conference.request

import com.lornevo.messagecenter.event.conference.StartConferenceEvent

/**
 * @description： 入会返回实体类
 */
data class EnterResponse (
        val classUrl: String,
        val code: Int,
        val conference: StartConferenceEvent.ConferenceBean,
        val description: String
)
