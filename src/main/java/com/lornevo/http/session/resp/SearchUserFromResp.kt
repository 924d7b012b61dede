/*
 * Search result counts and matching contacts; every field may be null.
 */
package com.lornevo.http.session.resp

import com.lornevo.data.ContactUser

data class SearchUserFromResp(val accountTotal:Int?, val total:Int?, val userTotal:Int?, val users:List<ContactUser>?)
