/*
 * Holds the class URL, enter code, URL and StartConferenceEvent.ConferenceBean as one value.
 */
package com.lornevo.activities.module.webrtcconferecne

import com.lornevo.messagecenter.event.conference.StartConferenceEvent

data class EnterConferenceData(
        val classUrl: String,
        val enterCode: String,
        val url: String,
        val conferenceBean: StartConferenceEvent.ConferenceBean
)
