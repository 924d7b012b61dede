/*
 * Holds a query reply: a result code, optional contact groups and assistants, and a description.
 */
package com.lornevo.http.webrtc_conference.response

import com.lornevo.data.ContactUser
import com.lornevo.data.ContactUserGroup

data class QueryAllUserResp(
    val code: Int,
    val userGroups: List<ContactUserGroup>?,
    val assistants: List<ContactUser>?,
    val description: String
)
