package de.norrotor.lda.context.service.beam.proxy;

import de.norrotor.lda.utils.NetUtils;

import java.io.Closeable;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server class to handle incoming TCP connection from clients. Holds all active
 * Connector objects.
 */
public class DemoServer implements Closeable, Runnable {

	private static final Logger log = LoggerFactory.getLogger(DemoServer.class);
	private static ArrayList<Connector> clients;

	public static synchronized void removeClient(Connector _client) {

		if (_client != null) {
			_client.setOnline(false);
			NetUtils.closeQuietly(_client.getDis());
			NetUtils.closeQuietly(_client.getSocket());
			if (_client.getWriterThread().isAlive()) {
				_client.getWriterThread().interrupt();
			}
		}
	}

	private Data data;
	private volatile boolean online = true;
	private int port;
	private ServerSocket serverSocket;

	public DemoServer(Data _data) {

		this.setData(_data);
	}

	/**
	 * Closes the server socket and all open client connections.
	 */
	@Override
	public synchronized void close() {

		setOnline(false);

		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException _ioe) {
				log.error("", _ioe);
			}
		}

		// run() creates the list; it adds clients under this object's lock
		if (clients != null) {
			for (Connector c : clients) {
				removeClient(c);
			}

			clients.clear();
		}
	}

	/**
	 * Creates a server socket and waits for clients to connect. Creates a new
	 * Connector object for each client connection.
	 */
	@Override
	public void run() {

		try {
			serverSocket = new ServerSocket(getPort());
			setClients(new ArrayList<Connector>());

			while (isOnline()) {
				Socket clientSocket = serverSocket.accept();
				Connector tmp = new Connector(clientSocket, getData(),
						getPort());
				synchronized (this) {
					getClients().add(tmp);
				}
			}
		} catch (IOException _ioe) {
			// A server closed by close() leaves the proxy alone: it may already be a new one.
			if (isOnline()) {
				DemoProxyService.killProxy();
			}
		}
	}

	private void setData(Data _data) {
		data = _data;
	}

	public Data getData() {
		return data;
	}

	public boolean isOnline() {
		return online;
	}

	public int getPort() {
		return port;
	}

	public ServerSocket getServerSocket() {
		return serverSocket;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setServerSocket(ServerSocket serverSocket) {
		this.serverSocket = serverSocket;
	}

	public static ArrayList<Connector> getClients() {
		return clients;
	}

	public static void setClients(ArrayList<Connector> clients) {
		DemoServer.clients = clients;
	}
}
