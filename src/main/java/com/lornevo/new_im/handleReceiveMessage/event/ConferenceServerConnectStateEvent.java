/*
 * Carries a conference-server connection state code, one of the ConnectState values, plus an
 * optional detail text, mainly for error cases.
 */
package com.lornevo.new_im.handleReceiveMessage.event;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ConferenceServerConnectStateEvent {
    /**
     * 连接状态
     */
    private @ConnectState int connType;
    /**
     * 详细描述（主要是发生异常情况下的描述）
     */
    private String desp;

    public int getConnType() {
        return connType;
    }

    public void setConnType(int connType) {
        this.connType = connType;
    }

    /**
     * Gives an empty string instead of null when no detail was set.
     */
    public String getDesp() {
        return desp == null ? "" : desp;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }

    /**
     * Source-retained, so it only lets tools check connType values; setConnType still accepts any
     * int at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConnectState {
        /**
         * 连接成功
         */
        int Connected = 0x01;
        /**
         * 连接失败
         */
        int ConnectedError = 0x02;
        /**
         * 正在连接
         */
        int Connecting = 0x03;
    }

    @Override
    public String toString() {
        return "ConferenceServerConnectStateEvent{" +
                "connType=" + connType +
                ", desp='" + desp + '\'' +
                '}';
    }
}
