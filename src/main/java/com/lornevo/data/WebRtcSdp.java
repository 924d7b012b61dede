/*
 * Splits an SDP text into its session lines and one line array per media section, then joins them
 * back with CRLF once edited. Call formatSdpStr before sdpMedis2SdpStr, which reads the arrays it
 * fills.
 */
package com.lornevo.data;

import android.util.Log;

import com.lornevo.util.LogEx;

import java.util.ArrayList;
import java.util.List;

public class WebRtcSdp  {
    private static final String TAG = "WebRtcSdp";

    public String sdpStr;
    /**
     * 将sdp分为sdpSession和媒体段数组
     */
    public List<String[]> sdpMedis;
    public String[] pItems;
    public String[] sdpSession;
    public WebRtcSdp(){

    }
    public WebRtcSdp(String sdpStr){
        this.sdpStr = sdpStr;
    }
    public void formatSdpStr(){
        if(sdpStr == null || sdpStr.length() == 0){
            LogEx.w(TAG,"formatSdpStr: sdpStr is null error is happened!!");
            if (sdpStr == null) {
                return;
            }
        }
        // Splitting on "\r\nm=" strips "m=" from each media section, so it is put back below; an
        // empty string yields one empty session line and no media.
        pItems = sdpStr.split("\r\nm=");
        if(pItems != null && pItems.length > 0) {
            sdpSession = pItems[0].split("\r\n");
            sdpMedis = new ArrayList<String[]>();
            for (int i = 1; i < pItems.length; i++) {
                String[] tmpSdpItem = (("m=" + pItems[i])).split("\r\n");
                sdpMedis.add(tmpSdpItem);
            }
        }
        Log.d(TAG, "formatSdpStr: end sdpMedias size  == " + sdpMedis.size());
    }
    public void sdpMedis2SdpStr(){
        StringBuffer sb = new StringBuffer();
        for(String sessionItem : sdpSession){
            sb.append(sessionItem + "\r\n");
        }
        // Every line, including the last, gets a trailing CRLF.
        for(String[] mediaItemArr : sdpMedis){
            for(String mediaItemStr : mediaItemArr) {
                sb.append(mediaItemStr + "\r\n");
            }
        }
        sdpStr = sb.toString();
        Log.d(TAG, "sdpMedis2SdpStr: ");
    }
}
