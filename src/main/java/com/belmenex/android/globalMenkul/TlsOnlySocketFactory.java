/*
 * An SSLSocketFactory that forwards each call to the socket factory of a new TLS context. On every
 * socket it returns, it limits the enabled protocols to TLSv1.2, TLSv1.1 and TLSv1, which leaves
 * out SSLv3 and anything newer. NetworkUtils.applyTlsFactory installs it on HTTPS connections.
 */
package com.belmenex.android.globalMenkul;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsOnlySocketFactory extends SSLSocketFactory {

    private SSLSocketFactory delegate;

    public TlsOnlySocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        // Null key managers, trust managers and random source make init use the platform defaults,
        // so certificate checks are the default ones.
        SSLContext sc = SSLContext.getInstance("TLS");
        sc.init(null, null, null);
        delegate = sc.getSocketFactory();
    }

    /**
     * Null or non-SSL sockets pass through unchanged. The protocol list replaces whatever the
     * platform had enabled rather than adding to it.
     */
    private Socket applyTlsProtocols(Socket socket) {
        if (socket != null && socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.2", "TLSv1.1", "TLSv1"});
        }
        return socket;
    }

    /**
     * Layers TLS over an already connected plain socket, passing host, port and the close flag
     * straight to the delegate.
     */
    @Override
    public Socket createSocket(Socket arg0, String arg1, int arg2, boolean arg3)
            throws IOException {
        Socket socket = delegate.createSocket(arg0, arg1, arg2, arg3);
        return applyTlsProtocols(socket);
    }

    /**
     * Cipher suites are not narrowed: both lists come straight from the delegate.
     */
    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();

    }

    /**
     * Unconnected socket, connected later by the caller (the MQTT client connects this way).
     */
    @Override
    public Socket createSocket() throws IOException {
        return applyTlsProtocols(delegate.createSocket());
    }

    @Override
    public Socket createSocket(String arg0, int arg1)
            throws IOException {
        Socket socket = delegate.createSocket(arg0, arg1);
        return applyTlsProtocols(socket);
    }

    @Override
    public Socket createSocket(String arg0, int arg1, InetAddress arg2, int arg3)
            throws IOException {
        Socket socket = delegate.createSocket(arg0, arg1, arg2, arg3);
        return applyTlsProtocols(socket);
    }

    @Override
    public Socket createSocket(InetAddress arg0, int arg1) throws IOException {
        Socket socket = delegate.createSocket(arg0, arg1);
        return applyTlsProtocols(socket);
    }

    @Override
    public Socket createSocket(InetAddress arg0, int arg1, InetAddress arg2, int arg3)
            throws IOException {
        Socket socket = delegate.createSocket(arg0, arg1, arg2, arg3);
        return applyTlsProtocols(socket);
    }

}
