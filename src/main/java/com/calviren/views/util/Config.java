/*
 * Process-wide static settings for the conference client: service names, server base URLs, login
 * and verification responses stored at runtime, protocol version constants, and the current and
 * target user identifiers.
 */
package com.calviren.views.util;

import com.lornevo.http.webrtc_conference.LoginResponseData;
import com.lornevo.http.webrtc_conference.VerifyResponse;

public class Config {
    public static String service = "gwchat";
    public static int terminal;

    /**
     * Null until some caller stores a login result; readers must handle that.
     */
    public static LoginResponseData imLoginData;
    public static String uploadUrl = "http://192.168.1.196/";
    public static final String SERVICE = "SS";
    public final static String TAG = "Conference";
    public final static String KEY = "REPLACE_WITH_KEY";

    public static VerifyResponse verifyResponse;

    public static String tokenUrl = " http://192.168.1.113/";

    public static final String url = "http://192.168.1.113/";



    public static final String account = "5bbad360f8d70410a4b1e522";
    public static final String account2 = "5bbad371f8d70410a4b1e523";
    public static final String account3 = "5bb0a93ff8d70410a4b1e19f";
    public static final String account4 = "5bb0a97ef8d70410a4b1e1a0";


    /**
     * Per the existing comment, VERSION is the protocol's major version, 1; the two values after
     * it are fixed bytes sent alongside it.
     */
    public static final byte VERSION = 0x01;// 协议大版本v1
    public static final byte TERMINAL = 0x02;
    public static final short ENCODEVERSION = 0x01;

    /**
     * userID, currentAcount and toUser start empty and are mutable statics, so they stay empty
     * until some caller assigns them.
     */
    public static String userID = "";
    public static String userService = "gwchat";


    public static String currentAcount = "";
    //to user
    public static String toUser = "";
    public static String cropimage_url = "http://192.168.2.183:8888/";
    public static final String IMAGE_RESOURCE_SERVER ="http://192.168.1.170/rest/resource/temp/";
    public static final String ios1 = "5b619411f8d70463e79012cb";
    public static final String ios2 = "5b8f763ff8d7040b39d0a873";

}
