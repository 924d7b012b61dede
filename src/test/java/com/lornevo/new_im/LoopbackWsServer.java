package com.lornevo.new_im;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

/**
 * A WebSocket server on 127.0.0.1 for one client: the handshake, and binary frames both ways.
 */
public class LoopbackWsServer implements AutoCloseable {
    private final ServerSocket serverSocket;
    private Socket socket;
    private DataInputStream in;
    private OutputStream out;

    private final StringBuilder request = new StringBuilder();

    public LoopbackWsServer() throws IOException {
        serverSocket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        serverSocket.setSoTimeout(10000);
    }

    public String url() {
        return "ws://127.0.0.1:" + serverSocket.getLocalPort();
    }

    public void accept() throws Exception {
        socket = serverSocket.accept();
        socket.setSoTimeout(10000);
        in = new DataInputStream(socket.getInputStream());
        out = socket.getOutputStream();
        String key = null;
        for (String line = readLine(); !line.isEmpty(); line = readLine()) {
            request.append(line).append('\n');
            if (line.toLowerCase().startsWith("sec-websocket-key:")) {
                key = line.substring(line.indexOf(':') + 1).trim();
            }
        }
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(
                (key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.US_ASCII));
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Accept: " + Base64.getEncoder().encodeToString(sha1) + "\r\n\r\n")
                .getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    private String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) throw new IOException("closed");
            if (b != '\r') line.write(b);
        }
        return line.toString("US-ASCII");
    }

    /** The client's upgrade request, its request line and headers. */
    public String request() {
        return request.toString();
    }

    /** The payload of the next data frame of the client (client frames are masked). */
    public byte[] readFrame() throws IOException {
        while (true) {
            int opcode = in.readUnsignedByte() & 0x0f;
            int b = in.readUnsignedByte();
            long len = b & 0x7f;
            if (len == 126) len = in.readUnsignedShort();
            else if (len == 127) len = in.readLong();
            byte[] mask = new byte[4];
            if ((b & 0x80) != 0) in.readFully(mask);
            byte[] payload = new byte[(int) len];
            in.readFully(payload);
            for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
            if (opcode == 1 || opcode == 2) return payload;
            if (opcode == 8) throw new IOException("client closed");
        }
    }

    public void sendBinary(byte[] payload) throws IOException {
        send(0x82, payload);
    }

    public void sendText(String text) throws IOException {
        send(0x81, text.getBytes(StandardCharsets.UTF_8));
    }

    private void send(int finAndOpcode, byte[] payload) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(finAndOpcode);
        if (payload.length < 126) {
            frame.write(payload.length);
        } else {
            frame.write(126);
            frame.write(payload.length >> 8);
            frame.write(payload.length & 0xff);
        }
        frame.write(payload);
        out.write(frame.toByteArray());
        out.flush();
    }

    @Override
    public void close() throws IOException {
        if (socket != null) socket.close();
        serverSocket.close();
    }
}
