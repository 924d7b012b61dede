package com.lornevo.http.webrtc_conference.request

/**
 * @description： 用户实体类
 */
data class User (
        val icon: String,
        val name: String
)
