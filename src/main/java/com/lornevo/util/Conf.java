/*
 * Keeps process-wide endpoint settings in static fields and resolves them on each call. Some
 * getters read live values from the Runtime singleton, and others return whatever the setters
 * stored. getAccountServer combines both sources.
 */
package com.lornevo.util;

import android.text.TextUtils;
import android.util.Log;

import com.lornevo.runtime.Runtime;

public class Conf {

    private static String lornevo_account_server;
    private static String wholeDomain;

    private static String hailStormHost;
    private static int hailStormPort;
    private static String stickerHost;
    private static String acuchatResource;

    public static String getAcuChatServer(){
        return Runtime.getInstance().getLornevoServer();
    }

    /**
     * A non-empty wholeDomain takes precedence over any value stored through setAccountServer. The
     * result is the https prefix "accounts." joined to the domain.
     */
    public static String getAccountServer(){
        if (wholeDomain != null && wholeDomain.length() > 0) {
            return "https://accounts." + wholeDomain;
        }
        return lornevo_account_server;
    }

    public static void setAccountServer(String accountServer) {
        Log.d("ConfUtil", "setAccountServer() called with: accountServer = [" + accountServer + "]");
        // Null or empty input is ignored, so an earlier server value survives. A non-empty
        // wholeDomain in getAccountServer still overrides whatever is stored.
        if (!TextUtils.isEmpty(accountServer)) {
            lornevo_account_server = accountServer;
        }
    }

    /**
     * Both branches read the Runtime TCP host, and the result is written back into the static
     * field, so a value from setHailStormHost lasts only until the next call here.
     */
    public static String getHailStormHost(){
        if (Runtime.getInstance().isTestRuntime()) {
            hailStormHost = Runtime.getInstance().getTcpHost();
        } else {
            hailStormHost = Runtime.getInstance().getTcpHost();
        }
        return hailStormHost;
    }

    public static void setHailStormHost(String tcpHost) {
        hailStormHost = tcpHost;
    }

    /**
     * Outside a test runtime the port comes live from Runtime. Inside one, the static field is
     * returned; it starts at 0 and no setter in this class changes it.
     */
    public static int getHailStormPort(){
        if (!Runtime.getInstance().isTestRuntime()) {
            return Runtime.getInstance().getTcpPort();
        }
        return hailStormPort;
    }

    public static String getAcuChatResource() {
        return acuchatResource;
    }

    public static String getStickerHost() {
        return stickerHost;
    }

    public static void setStickerHost(String stickerHost) {
        Conf.stickerHost = stickerHost;
    }

    public static String getWholeDomain() {
        return wholeDomain;
    }

    public static void setWholeDomain(String wholeDomain) {
        Conf.wholeDomain = wholeDomain;
    }

    private Conf(){}

}
