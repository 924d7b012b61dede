/*
 * Keeps one blocking TCP connection to the push server, whose host and port come from Conf, and
 * sends JSON frames over it that each end with the end flag read from Runtime at connect time.
 * run() connects first and returns with a cause code if connecting or starting the listener fails;
 * otherwise it starts a listener thread and does not return. connect() and disconnect() set and
 * clear the shared channel, socket and stream fields. The listener reads from those streams and
 * dealWithEntitySync writes to them, so the listener may only start after connect() succeeds.
 */
package com.lornevo.hailstorm;

import android.content.Context;

import com.lornevo.hailstorm.data.Identity;
import com.lornevo.util.Conf;
import com.lornevo.util.ConfUtil;
import com.lornevo.util.LogEx;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.SocketChannel;

import org.exception.MException;
import org.json.JSONException;

/**
 * 
 * @ClassName: TcpPushChannelEx2
 */
public class TcpPushChannelEx2 extends PushChannel {
    private static final String TAG = "TcpPushChannelEx2";
    private static final int TIMEOUT = 2 * 60 * 1000; 
    /**
     * Set together with socket, socketIs and socketOs in connect() and set back to null in
     * disconnect(); a null or unconnected channel makes connect() open a new one.
     */
    private SocketChannel client;
    private InetSocketAddress isa;
    /**
     * Appended to every outgoing frame and refreshed on each new connection.
     */
    private String sEndFlag;
    private DataOutputStream socketOs;
    private DataInputStream socketIs;

    private Socket socket = null;
   
    private boolean isInstanceExsit;

    private boolean isRunning;

    public TcpPushChannelEx2(Context context) {
        super(context);
    }

    @Override
    public void stop() {
        disconnect();
    }

    /**
     * 
     * @Title: connect
     * @Description: return true-connect HailStorm Server successful, false-failed.
     */
    private synchronized boolean connect() {
        // Returns true at once when a connected channel already exists; after disconnect() has
        // nulled client, the next call dials the server again.
        if (client == null || (!client.isConnected())) {
            try {
                LogEx.d(TAG, "connecting " + Conf.getHailStormHost() + ":" + Conf.getHailStormPort());
                // Frames end with the login's end flag, as in TcpPushChannelEx; without one no
                // frame could be ended, so the connect fails.
                sEndFlag = com.lornevo.runtime.Runtime.getInstance().getTcpEndb();
                if (sEndFlag == null) {
                    throw new IOException("tcp end flag not set");
                }
                this.client = SocketChannel.open();
                this.isa = new InetSocketAddress(Conf.getHailStormHost(), Conf.getHailStormPort());
                // Blocking mode is required because a channel's socket streams can only be used in
                // blocking mode, and it makes connect() wait until the connection is up.
                client.configureBlocking(true);
                client.connect(this.isa);
                socket = client.socket();
                LogEx.d(TAG, "connected to " + Conf.getHailStormHost() + ":" + Conf.getHailStormPort());
                this.socketIs = new DataInputStream(socket.getInputStream());
                socketOs = new DataOutputStream(socket.getOutputStream());
                LogEx.d(TAG, "Input/Output Stream opened to " + Conf.getHailStormHost() + ":" + Conf.getHailStormPort());
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                disconnect();
                LogEx.e(TAG, "Push Channel connect failed,  " + e.getMessage());
            }
        }
        if (null == client || !client.isConnected()) {
            return false;
        }
        return true;
    }

    /**
     * Closes socket, channel and streams in that order and swallows each close error, so the later
     * steps still run. Nulling the fields tells connect() to reconnect; the streams are only
     * closed and cleared when both are non-null.
     */
    private synchronized void disconnect() {
        LogEx.d(TAG, "close Socket instance.");
        if (null != socket) {
            try {
                socket.close();
            } catch (IOException ignore) {
            }
            socket = null;
        }
        LogEx.d(TAG, "close Socket Channel.");
        if (null != client) {
            try {
                client.close();
            } catch (Exception ignore) {
            }
            client = null;
        }
        LogEx.d(TAG, "close Socket iostream.");
        if (null != socketIs && null != socketOs) {
            try {
                socketIs.close();
            } catch (Exception ignore) {
            }
            try {
                socketOs.close();
            } catch (IOException e) {
            }
            socketIs = null;
            socketOs = null;
        }
    }

    /**
     * A failed connect sets cause to CAUSE_CONNECT_FAILED and a failed listener start sets
     * CAUSE_LOGIC_FAILED, and run() returns in both cases. Once the listener is running, run()
     * stays in the loop below.
     */
    @Override
    public void run() {
        if (!connect()) {
            cause = CAUSE_CONNECT_FAILED;
            return;
        }
        try {
            isRunning = true;
            startTcpListener();
        } catch (Exception e) {
            e.printStackTrace();

            LogEx.e(TAG, e.getMessage());
            cause = CAUSE_LOGIC_FAILED;
            return;
        }
        while (true) {
        }
    }
    @Override
    public void terminated() {
    }
    
    /**
     * The listener reads socketIs, so this must run after connect() has succeeded.
     */
    private void startTcpListener() {
        LogEx.d(TAG, "startTcpListener()");
        new TcpListener().start();
        
    }
    
    /**
     * Reads single bytes until read() returns -1 (end of stream), then logs everything
     * collected as one UTF-8 string and stops; an IOException also stops the listener.
     */
    private class TcpListener extends Thread {

        /**
         * Both the normal path and the IOException path break, so the outer loop body runs once. A
         * null socketIs causes a NullPointerException, which the outer catch prints.
         */
        @Override
        public void run() {
            try {
                while (true) {
                    try {
                        ByteArrayOutputStream bao = new ByteArrayOutputStream();  
                        int c;  
                        // read() blocks and returns -1 only when the server closes its side, so
                        // nothing is logged while the connection stays open.
                        while ((c = socketIs.read()) != -1) {
                            bao.write(c);
                        }
                        String result = bao.toString("utf8");
                        LogEx.d(TAG, "TcpListener the result str == " + result);
                        break;
                    } catch (IOException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Sends {"entities":[],"token":{"android":<token>}} followed by the end flag; a null token
     * becomes a JSON null value.
     */
    @Override
    public void dealWithEntitySync(int operation) throws MException {
        JsonObject js = new JsonObject();
        JsonArray ja = new JsonArray();
        js.add("entities", ja);
        JsonObject token = new JsonObject();
        token.addProperty("android", ConfUtil.getLatestUpdatedAcuToken());
        js.add("token", token);
        writeAndflush2Server(js.toString() + sEndFlag);
    }

    /**
     * Only logs when no connection has been opened. A write error is thrown on as an MException
     * with code 2 (read/write failed), so the caller knows the data did not go out. getBytes()
     * uses the platform default charset.
     */
    private void writeAndflush2Server(String str) throws MException {
        if (socketOs == null) {
            LogEx.e(TAG, "persistent OutputStream is null !!!");
            return;
        }
        try {
            LogEx.d(TAG, "writeAndflush2Server() str == " + str);
            socketOs.write(str.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
            throw new MException(CAUSE_READWRITE_FAILED, "write to the push server failed", e);
        }
    }
    
    /**
     * Builds the login frame from Runtime's domain, user id, terminal, session id and version.
     * Token and locale stay null, so Identity.toJsonObject leaves out the k and locale keys before
     * the end flag is appended.
     */
    private String getRegistData() throws JSONException {
        Identity identity = new Identity();
        identity.setDomain(com.lornevo.runtime.Runtime.getInstance().getAcldomain());
        identity.setUserid(com.lornevo.runtime.Runtime.getInstance().getUserId());
        identity.setTerminal(com.lornevo.runtime.Runtime.getInstance().getTerminal());
        identity.setSessionid(com.lornevo.runtime.Runtime.getInstance().getSid());
        identity.setVersion(com.lornevo.runtime.Runtime.getInstance().getVersion());

        return identity.toJsonObject().toString() + sEndFlag;
    }
}
