/*
 * Brings up one demo proxy on its own thread and tears it down again. run holds the class lock
 * while it creates the shared Data and multicast sender, waits for a single VNC server connection,
 * starts the VNC reading thread, opens the unicast datagram socket and starts the client server.
 * close first closes the listening socket so a pending accept fails, then takes the same lock and
 * closes the rest. All resources sit in static fields, so each run overwrites the ones reachable
 * here.
 */
package de.norrotor.lda.context.service.beam.proxy;

import de.norrotor.lda.Settings;
import de.norrotor.lda.domain.Proxy;
import de.norrotor.lda.utils.NetUtils;

import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DemoProxyRunnable implements Runnable {

	private static final Logger log = LoggerFactory
			.getLogger(DemoProxyRunnable.class);
	private static final ReentrantLock lock = new ReentrantLock();
	private static MulticastServer multicastServer;
	private static Proxy proxy;
	private static DemoServer server;
	private static ServerSocket serverSocket;
	private static Thread serverThread;
	private static DatagramSocket socket;
	private static VNCConnection vncConnection;
	private static Thread vncThread;

	public static Proxy getProxy() {

		return proxy;
	}

	public static DatagramSocket getSocket() {

		return socket;
	}

	public DemoProxyRunnable(Proxy _proxy) {

		// Overwrites the static proxy, which DemoProxyService reads through getProxy when logging.
		proxy = _proxy;
	}

	/**
	 * Close all active connections.
	 */
	public void close() {

		// Ends a wait in accept(), during which run() holds the lock.
		NetUtils.closeQuietly(serverSocket);
		lock.lock();
		try {
			NetUtils.closeQuietly(multicastServer);
			NetUtils.closeQuietly(server);
			NetUtils.closeQuietly(socket);
			NetUtils.closeQuietly(vncConnection);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Initialize all needed data-structures and open all listeners.
	 */
	@Override
	public void run() {

		lock.lock();

		try {

			// create data object and multicast server
			final Data data = new Data();
			try {
				multicastServer = new MulticastServer(proxy.getMcGroup(),
						proxy.getUdpPort(),
						Settings.BEAM_LOCAL_MC_SOCKET_PORT, data);
				data.setMulticastServer(multicastServer);

				// wait for the vnc server to connect
				serverSocket = new ServerSocket(
						Settings.BEAM_VNC_LISTENING_PORT);
				Socket vncSocket = serverSocket.accept();

				try {
					// Only one VNC server is accepted, and the listening port is freed right after
					// that connection.
					serverSocket.close();
				} catch (Throwable _t) {
					log.warn("", _t);
				}

				// start vnc connection thread
				vncConnection = new VNCConnection(vncSocket, data);
				vncThread = new Thread(vncConnection);
				vncThread.setName("VNC-Proxy-Thread");
				vncThread.start();

				// create a socket.
				socket = new DatagramSocket(Settings.BEAM_LOCAL_UC_SOCKET_PORT);
				server = new DemoServer(data);
				server.setPort(proxy.getUdpPort());
				serverThread = new Thread(server);
				serverThread.setName("Proxy-Client-Server-Thread");
				serverThread.start();
			} catch (Throwable _t) {
				log.error("", _t);
				// Called while this thread still holds the lock; ReentrantLock lets close take it
				// again, and close then shuts the fields set so far.
				this.close();
			}
		} finally {
			lock.unlock();
		}
	}
}
