/*
 * Holds a numeric result code with its accompanying description text.
 */
package com.lornevo.http.webrtc_conference.request

data class Resp (
        val code: Int,
        val description: String
)
