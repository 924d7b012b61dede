/*
 * Holds the base address used for conference requests.
 */
package com.lornevo.http;

/*
* 一些请求网络的链接
* */
public class ConferenceUrl {
    public static final String Base_URL = "https://conference.example";
}
