/*
 * Add-member search result: code and description are required, total and users may be null.
 */
package com.lornevo.http.session.resp

import com.lornevo.data.ContactUser

data class SearhInAddMemResp(val code:Int, val total:Int?, val users:List<ContactUser>?,val description:String)
