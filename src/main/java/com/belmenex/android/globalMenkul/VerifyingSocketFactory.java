/*
 * An Apache HttpClient LayeredSocketFactory that opens its own TLS connection to the requested
 * host and port and restricts it to TLSv1.2, TLSv1.1 and TLSv1. It completes the handshake and
 * rejects the socket unless StrictHostnameVerifier accepts the host for the session.
 */
package com.belmenex.android.globalMenkul;

import android.annotation.TargetApi;
import android.os.Build;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.apache.http.params.HttpParams;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class VerifyingSocketFactory implements LayeredSocketFactory {
    static final HostnameVerifier hostnameVerifier = new StrictHostnameVerifier();

    public VerifyingSocketFactory() {
        super();
    }

    /**
     * localAddress, localPort and params are not used. autoClose is false, so sock is not closed
     * here.
     */
    @Override
    public Socket connectSocket(Socket sock, String host, int port,
                                InetAddress localAddress, int localPort, HttpParams params)
            throws IOException {
        return createSocket(sock, host, port, false);
    }

    @Override
    public Socket createSocket() throws IOException {
        return null;
    }

    /**
     * Opens a new connection to host and port instead of layering over socket, and closes socket
     * first only when autoClose is true. getSession blocks until the handshake ends, so the
     * hostname check runs after it.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port,
                               boolean autoClose) throws IOException, UnknownHostException {
        if (autoClose)
            socket.close();
        // Connecting by host name sends it as SNI before getSession() starts the handshake.
        SSLSocket ssl = (SSLSocket) SSLSocketFactory.getDefault().createSocket(host, port);
        ssl.setEnabledProtocols(new String[]{"TLSv1.2", "TLSv1.1", "TLSv1"});

        SSLSession session = ssl.getSession();
        if (!hostnameVerifier.verify(host,	session)) {
            throw new SSLPeerUnverifiedException("Cannot verify hostname: " +
                    host);
        }
        return ssl;
    }

    /**
     * True only for an SSLSocket that is connected.
     */
    @Override
    public boolean isSecure(Socket socket) throws IllegalArgumentException {
        if (socket instanceof SSLSocket) {
            return ((SSLSocket) socket).isConnected();
        }
        return false;
    }

}
