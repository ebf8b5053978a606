package de.norrotor.lda.context.service.beam.proxy;

import de.norrotor.lda.utils.NetUtils;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * This class is responsible to transfer the data via multicast across the
 * network.
 */
public class MulticastServer implements Closeable {

	private Data data;
	private InetAddress group;
	private int mcPort;
	private MulticastSocket socket;

	public MulticastServer(String _mcGroup, int _mcPort, int _localPort,
			Data _data) throws IOException {

		this.setGroup(InetAddress.getByName(_mcGroup));
		this.setSocket(new MulticastSocket(_localPort));
		this.setData(_data);
		this.setMcPort(_mcPort);
	}

	@Override
	public void close() throws IOException {

		NetUtils.closeQuietly(this.socket);
	}

	/**
	 * Write the data packet by packet to the socket. A delay of 10ms is
	 * implemented to give network and client the chance to process all packets.
	 * 
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public void writePackets() throws IOException, InterruptedException {

		// The lock under which Data.splitBytes refills the packets, taken whole, so that one frame
		// is sent at a time and is never mixed with the next.
		ReentrantReadWriteLock.WriteLock llock = this.getData().getLock().writeLock();
		llock.lock();
		try {

			for (byte[] buffer : this.getData().getPackets()) {

				DatagramPacket packet = new DatagramPacket(buffer,
						buffer.length, this.getGroup(), this.getMcPort());
				this.getSocket().send(packet);

				Thread.sleep(10);
			}
		} finally {
			llock.unlock();
		}
	}

	public Data getData() {
		return data;
	}

	public InetAddress getGroup() {
		return group;
	}

	public int getMcPort() {
		return mcPort;
	}

	public MulticastSocket getSocket() {
		return socket;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public void setGroup(InetAddress group) {
		this.group = group;
	}

	public void setMcPort(int mcPort) {
		this.mcPort = mcPort;
	}

	public void setSocket(MulticastSocket socket) {
		this.socket = socket;
	}
}
