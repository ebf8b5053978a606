package de.norrotor.lda.utils;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Network helpers for the LD server connection and the beam code.
 */
public final class NetUtils {

    private static final Logger log = LoggerFactory.getLogger(NetUtils.class);

    private NetUtils() {
    }

    /**
     * Closes the given resource, ignoring null and any IOException.
     * @param _closeable the resource to close, may be null
     */
    public static void closeQuietly(Closeable _closeable) {
        if (_closeable == null) {
            return;
        }
        try {
            _closeable.close();
        } catch (IOException _e) {
            log.debug("", _e);
        }
    }

    /**
     * Returns the local host name. If the local host cannot be resolved, the name is taken from the
     * COMPUTERNAME or HOSTNAME environment variable, else "localhost".
     * @return the local host name
     */
    public static String getHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException _e) {
            log.error("", _e);
            String name = System.getenv("COMPUTERNAME");
            if (name == null) {
                name = System.getenv("HOSTNAME");
            }
            return name != null ? name : "localhost";
        }
    }

    /**
     * Returns the addresses (IPv4 and IPv6, without scope suffix) of all non-loopback interfaces
     * that are up, in interface order.
     * @return the local addresses as strings
     * @throws SocketException if the interfaces cannot be read
     */
    public static Collection<String> getLocalIPs() throws SocketException {
        final List<String> ips = new ArrayList<>();
        for (NetworkInterface netint : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (netint.isLoopback() || !netint.isUp()) {
                continue;
            }
            for (InetAddress address : Collections.list(netint.getInetAddresses())) {
                String ip = address.getHostAddress();
                // IPv6 addresses carry the interface as "%scope", e.g. "fe80::1%eth0".
                final int scope = ip.indexOf('%');
                if (scope >= 0) {
                    ip = ip.substring(0, scope);
                }
                ips.add(ip);
            }
        }
        return ips;
    }

    /**
     * Upgrades a connected plain socket to a client TLS socket (closing the TLS socket closes the
     * plain one) and completes the handshake. Uses {@link SSLUtils#getSslContext()}, or the JVM's
     * default context while none is installed.
     * @param _socket the connected plain socket
     * @return the TLS socket layered over it
     * @throws IOException if the handshake fails
     * @throws GeneralSecurityException if no default SSL context is available
     */
    public static Socket startTLS(Socket _socket) throws IOException, GeneralSecurityException {
        SSLContext context = SSLUtils.getSslContext();
        if (context == null) {
            context = SSLContext.getDefault();
        }
        final SSLSocket sslSocket = (SSLSocket) context.getSocketFactory().createSocket(_socket,
                _socket.getInetAddress().getHostName(), _socket.getPort(), true);
        sslSocket.setUseClientMode(true);
        sslSocket.startHandshake();
        return sslSocket;
    }
}
