/*
 * Holds static settings shared across the IM code. These are mutable routing and login state that
 * start empty or at defaults and are set at runtime, fixed server base URLs, and constant protocol
 * values for encoding, terminal and version.
 */
package com.lornevo.new_im;

import com.lornevo.http.webrtc_conference.LoginResponseData;
import com.lornevo.http.webrtc_conference.VerifyResponse;

/**
 * Desc 配置文件
 */
public class Config {

    public static int terminal;
    public static String userID = "";

    public static String toUser="";
    public static String currentAcount="";
    /**
     * Default service name; userService starts with the same value but is a separate field.
     */
    public static String service ="gwchat";
    public static String userService ="gwchat";
    public static LoginResponseData imLoginData;
    public static VerifyResponse verifyResponse;

    public static final  String  url = "http://192.168.1.113/";
    public static String tokenUrl =" http://192.168.1.113/";
    public static String uploadUrl = "http://192.168.1.196/";
    public static String cropimage_url="http://192.168.2.183:8888/";
    public static final String IMAGE_RESOURCE_SERVER = "http://192.168.1.170/rest/resource/temp/";
    public static final byte ENCODE = 1;
    public static final byte TERMINAL = 2;
    public static final short ENCODEVERSION = 1;
    public static final String KEY = "YOUR_KEY";
    public static final byte VERSION = 1;
    /**
     * Log tag passed to Logger.t by the service, the network receivers and the event channel, so
     * their lines share one tag.
     */
    public static final String TAG = "Conference";
    public static final String SERVICE = "SS";

    public static final String account="5bbad360f8d70410a4b1e522";
    public static final String account2="5bbad371f8d70410a4b1e523";
    public static final String account3="5bb0a93ff8d70410a4b1e19f";
    public static final String account4="5bb0a97ef8d70410a4b1e1a0";
    public static final String ios1="5b619411f8d70463e79012cb";
    public static final String ios2="5b8f763ff8d7040b39d0a873";
}
