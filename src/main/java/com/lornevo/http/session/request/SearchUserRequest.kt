/*
 * Parameters for a user search; only q and t cannot be null.
 */
package com.lornevo.http.session.request

data class SearchUserRequest(val crs:List<String>?,val l :Int?,
                             val o:Int?,
                             val q:String, val t:Int, val teid:String?,val ugs:List<String>?, val uids:List<String>?)
