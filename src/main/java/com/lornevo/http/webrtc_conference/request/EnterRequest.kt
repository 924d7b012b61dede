package com.lornevo.http.webrtc_conference.request

/**
 * @description： 入会请求实体类
 */
data class EnterRequest (
        val conferenceId: String,
        val reEnter: Boolean,
        val needConf: Boolean
)
