/*
 * Owns one TCP connection to a server chosen from DefaultApplication.symbolTable, whose rows hold
 * a host at index 0 and a port string at index 1. connect() closes any earlier socket, opens a new
 * one and wraps its streams. Readers take getDataInput(), and send() writes on the same socket.
 * Reads time out after 500 ms, so a reader such as PacketBuffer.readStream returns regularly while
 * idle instead of blocking.
 */
package com.belmenex.android.globalMenkul;

import com.belmenex.android.globalMenkul.activities.BaseActivity;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketConnection {
    private Socket socket;
    private InputStream input;
    public int serverIndex = 0;
    private DataInputStream dataInput;
    private OutputStream output;
    public static boolean ready = false;
    public static boolean failed = false;

    /**
     * Takes the current time in ms modulo the table length, so a 3-row table gives 0, 1 or 2. A
     * null or empty table throws, an empty one by dividing by zero, and the index falls back to 0.
     */
    public SocketConnection() {
        try {
            serverIndex = (int) (System.currentTimeMillis() % DefaultApplication.symbolTable.length);
        } catch (Exception err) {
            serverIndex = 0;
        }
    }

    /**
     * Shuts down both directions before closing the streams and the socket. Each step has its own
     * try, so a failure is logged and the remaining steps still run.
     */
    public void close() {
        BaseActivity.logDebug("closeSocketConnection");
        try {
            if (socket != null) {
                socket.shutdownInput();
            }
        } catch (Exception err) {
            BaseActivity.logError(err);
        }

        try {
            if (socket != null) {
                socket.shutdownOutput();
            }
        } catch (Exception err) {
            BaseActivity.logError(err);
        }

        try {
            if (dataInput != null) {
                dataInput.close();
            }
        } catch (Exception err) {
            BaseActivity.logError(err);
        }
        try {
            if (input != null) {
                input.close();
            }
        } catch (Exception err) {
            BaseActivity.logError(err);
        }
        try {
            if (output != null) {
                output.close();
            }
        } catch (Exception err) {
            BaseActivity.logError(err);
        }

        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception err) {
            BaseActivity.logError(err);
        }
        // After this, a later close() does nothing, and getDataInput() and getSocket() return null
        // until connect() runs.
        try {
            input = null;
            dataInput = null;
            output = null;
            socket = null;
        } catch (Exception err) {
            BaseActivity.logError(err);
        }

    }

    public DataInputStream getDataInput() {
        return dataInput;
    }

    public Socket getSocket() {
        return socket;
    }

    /**
     * The connect timeout is 10 s. An unreachable host, a refused connection or a non-numeric port
     * string throws to the caller and leaves the streams null.
     */
    public void connect()
            throws Exception {
        close();

        BaseActivity.logDebug("----------------------NEW SOCKET CONNECTION IS CREATING-------------------------"
                + " Server IP:" + DefaultApplication.symbolTable[serverIndex][0]);

        socket = new Socket();
        socket.connect(new InetSocketAddress(DefaultApplication.symbolTable[serverIndex][0],
                        Integer.valueOf(DefaultApplication.symbolTable[serverIndex][1]).intValue()),
                10000);

        BaseActivity.logDebug("----------------------NEW SOCKET CONNECTION IS CREATED-------------------------"
                + " Server IP:" + DefaultApplication.symbolTable[serverIndex][0]);
        socket.setReceiveBufferSize(200000);
        input = socket.getInputStream();
        dataInput = new DataInputStream(input);
        output = socket.getOutputStream();
        // Set last, once the streams exist. After this, a blocking read with no data throws
        // SocketTimeoutException after 500 ms.
        socket.setSoTimeout(500);
    }

    /**
     * Encodes as US-ASCII. Calling this before connect() has succeeded fails because output is
     * still null.
     */
    public void send(String data)
            throws UnsupportedEncodingException, IOException {
        output.write(data.getBytes("US-ASCII"));
    }
}
