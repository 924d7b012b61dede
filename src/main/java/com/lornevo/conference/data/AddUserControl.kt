/*
 * Holds an optional list of user id strings, which may be null.
 */
package com.lornevo.conference.data

data class AddUserControl(val userIds:List<String>?
)
