/*
 * Runs on a connector's reader thread, reading four-byte command numbers from the client and
 * applying them until the connector goes offline.
 */
package de.norrotor.lda.context.service.beam.proxy;

import de.norrotor.lda.context.service.beam.Commands;

import java.io.DataInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for the communication between a client and the
 * proxy.
 */
public class Reader implements Runnable {

	private static final Logger log = LoggerFactory.getLogger(Reader.class);
	private Connector connector;
	private DataInputStream dis;

	public Reader(DataInputStream _dis, Connector _connector) {

		this.setConnector(_connector);
		this.setDis(_dis);
	}

	@Override
	public void run() {

		while (this.getConnector().isOnline()) {
			try {

				// The int is used as an index into Commands.values(). An out-of-range value throws
				// and, like a closed stream, ends the loop through the catch below.
				switch (Commands.values()[this.dis.readInt()]) {
					case MASTER :
						log.info(this.getConnector().getSocket().getInetAddress() + " is master");
						this.getConnector().setMaster(true);
						break;
					case NEXT :
						log.info(this.getConnector().getSocket().getInetAddress() + " is ready");
						// The first NEXT also starts the connector's writer thread.
						this.getConnector().setReady(true);
						break;

					case STOP :
						log.info(this.getConnector().getSocket().getInetAddress() + " kills proxy");
						// Any client, not only the master, can stop the whole proxy this way.
						DemoProxyService.killProxy();
						break;
					default :
						break;
				}
			} catch (Throwable e) {
				// read failed, mark the connection as offline
				this.getConnector().setOnline(false);
			}
		}
	}

	public Connector getConnector() {
		return connector;
	}

	public DataInputStream getDis() {
		return dis;
	}

	public void setConnector(Connector connector) {
		this.connector = connector;
	}

	public void setDis(DataInputStream dis) {
		this.dis = dis;
	}
}
