/*
 * Wraps one accepted client socket of the proxy. The constructor opens a buffered data stream on
 * it, builds a reader thread and a writer thread named after the client address, and starts only
 * the reader. The reader turns the client's commands into state here (master, ready, online), and
 * the first ready signal starts the writer. removeMe ends either this client alone or, for the
 * master, the whole proxy.
 */
package de.norrotor.lda.context.service.beam.proxy;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Objects of this class represent incoming client connections. This class holds
 * all relevant objects to keep the connection alive.
 */
public class Connector {

	private Data data;
	private DataInputStream dis;
	/**
	 * Set by the reader on a MASTER command; removeMe uses it to decide whether this client
	 * leaving ends the whole proxy.
	 */
	private boolean master = false;
	/**
	 * The reader loops while this stays true; a failed read or DemoServer.removeClient sets it to
	 * false.
	 */
	private boolean online = true;
	private int port;
	private Reader reader;
	private Thread readerThread;
	private boolean ready = false;
	private Socket socket;
	private Writer writer;
	private Thread writerThread;

	public Connector(Socket _socket, Data _data, int _port)
			throws IOException {
		this.setPort(_port);
		this.setData(_data);
		this.setSocket(_socket);
		this.setDis(new DataInputStream(new BufferedInputStream(this.getSocket()
				.getInputStream())));
		this.setReaderThread(new Thread(new Reader(this.getDis(), this)));
		this.setWriterThread(new Thread(new Writer(this.getSocket()
				.getInetAddress(), this.getData(), this)));
		this.getWriterThread().setName(
				this.getSocket().getInetAddress() + "-writer");
		this.getReaderThread().setName(
				this.getSocket().getInetAddress() + "-reader");
		// The writer thread is not started here; setReady starts it on the client's first NEXT
		// command.
		this.getReaderThread().start();
	}

	public synchronized void removeMe() {

		// A master leaving stops the proxy for everyone; any other client only has its stream and
		// socket closed and its writer interrupted.
		if (this.isMaster()) {
			DemoProxyService.killProxy();
		} else {
			DemoServer.removeClient(this);
		}
	}

	/**
	 * Sets the Connector object to ready state. Starts the writer thread if
	 * needed.
	 * 
	 * @param ready
	 */
	public void setReady(boolean ready) {

		// The isAlive check keeps a repeated NEXT from calling start on the running writer thread
		// a second time.
		if (!this.getWriterThread().isAlive()) {
			this.getWriterThread().start();
		}

		this.ready = ready;
	}

	public Data getData() {
		return data;
	}

	public DataInputStream getDis() {
		return dis;
	}

	public boolean isMaster() {
		return master;
	}

	public boolean isOnline() {
		return online;
	}

	public int getPort() {
		return port;
	}

	public Reader getReader() {
		return reader;
	}

	public Thread getReaderThread() {
		return readerThread;
	}

	public boolean isReady() {
		return ready;
	}

	public Socket getSocket() {
		return socket;
	}

	public Writer getWriter() {
		return writer;
	}

	public Thread getWriterThread() {
		return writerThread;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public void setDis(DataInputStream dis) {
		this.dis = dis;
	}

	public void setMaster(boolean master) {
		this.master = master;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setReader(Reader reader) {
		this.reader = reader;
	}

	public void setReaderThread(Thread readerThread) {
		this.readerThread = readerThread;
	}

	public void setSocket(Socket socket) {
		this.socket = socket;
	}

	public void setWriter(Writer writer) {
		this.writer = writer;
	}

	public void setWriterThread(Thread writerThread) {
		this.writerThread = writerThread;
	}
}
