/*
 * Single-field payload holding a message type string.
 */
package com.lornevo.webrtc_conference

data class HeartBeat(
        val type: String
)
