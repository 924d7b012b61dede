package com.lornevo.http.webrtc_conference.request

/**
 * @description： 取消呼叫的返回实体类
 */
data class CancelResp (
        val code: Int
)
