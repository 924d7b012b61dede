package com.lornevo.http.webrtc_conference.request

/**
 * @description： 取消呼叫实体类
 */
data class CancelRequest(
        val callerId: String?,
        val cancelType: Int?,
        val conferenceId: String?)
