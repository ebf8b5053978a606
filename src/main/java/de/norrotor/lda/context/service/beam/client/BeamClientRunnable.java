/*
 * Runs one beam receiving session on its own thread. It opens a TCP control connection to the
 * beamer with retries, sends MASTER when the beam is in cancel mode, then listens for multicast
 * and falls back to unicast if no first packet arrives within the timeout. Both receive loops
 * rebuild each image from datagrams by image id and consecutive chunk numbers, then pass the
 * finished bytes to all user contexts. The sockets and the output stream are volatile fields
 * shared with stop(), close() and ConnectionValidator, which run on other threads and close the
 * sockets to end blocking reads.
 */
package de.norrotor.lda.context.service.beam.client;

import de.norrotor.lda.Context;
import de.norrotor.lda.Settings;
import de.norrotor.lda.concurrent.user.BeamViewStartRunnable;
import de.norrotor.lda.concurrent.user.BeamViewStopRunnable;
import de.norrotor.lda.concurrent.user.BeamViewUpdateRunnable;
import de.norrotor.lda.context.service.beam.Commands;
import de.norrotor.lda.domain.Beam;
import de.norrotor.lda.natives.Input;
import de.norrotor.lda.utils.ConcurrentUtils;
import de.norrotor.lda.utils.NetUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
class BeamClientRunnable implements Runnable {
	
	private static final Logger log = LoggerFactory.getLogger(BeamClientRunnable.class);
	
	/**
	 * Collects the payloads of the chunks of the image being assembled; created lazily by
	 * getBaos().
	 */
	private ByteArrayOutputStream baos;
	
	private final Beam beam;
	
	/**
	 * Backing array of the single reused packet, so each payload is copied into baos before the
	 * next receive overwrites it.
	 */
	private byte[] buffer;
	
	private volatile DataOutputStream dos;
	
	private volatile DatagramSocket dsocket;
	
	private boolean multicast;
	
	private volatile MulticastSocket msocket;
	
	private DatagramPacket packet;
	
	private volatile Socket socket;
	
	BeamClientRunnable(final Beam _beam) {
		super();
		beam = _beam;
	}
	
	/**
	 * Closing the sockets makes a receive or read that is blocked on another thread throw, which
	 * ends the receive loops; stop(), ConnectionValidator and run() all call this.
	 */
	void close() {
		NetUtils.closeQuietly(dsocket);
		NetUtils.closeQuietly(msocket);
		NetUtils.closeQuietly(socket);
	}
	
	/**
	 * Receives images via multicast if a first packet arrives within the timeout.
	 * 
	 * @throws IOException 
	 */
	private void doMulticast() throws IOException {
		log.info("DO MULTICAST");
		setMsocket(new MulticastSocket(getBeam().getBeamerPort()));
		getMsocket().joinGroup(InetAddress.getByName(getBeam().getBeamerMcastIp()));
		getMsocket().setSoTimeout(Settings.BEAM_SO_TIMEOUT);
		// Asks for twice the default receive buffer.
		getMsocket().setReceiveBufferSize(getMsocket().getReceiveBufferSize() * 2);
		try {
			// This first packet only decides the mode and its data is not used: arriving within
			// BEAM_SO_TIMEOUT selects multicast, while a timeout selects unicast.
			getMsocket().receive(getPacket());
			setMulticast(true);
		}
		catch (final SocketTimeoutException ste) {
			setMulticast(false);
		}
		finally {
			getMsocket().setSoTimeout(Settings.BEAM_SO_TIMEOUT);
		}
		// A timeout of 0 blocks without limit, so the loop ends only through an interrupt or a
		// closed socket.
		getMsocket().setSoTimeout(0);
		while (!(Thread.interrupted()) && isMulticast()) {
			int imageIdBlock = 0;
			int lastChunkBlock = 0;
			int lastChunk = 0;
			int chunk = 0;
			int prevChunk = -1;
			do {
				getMsocket().receive(getPacket());
				// The header holds the bytes of "imagedata", then the image id, chunk number and
				// last chunk number as big-endian ints; the payload starts at BEAM_HEADER_SIZE.
				final int imageId = ByteBuffer.wrap(getPacket().getData(), 
						"imagedata".getBytes().length, 4).getInt();
				chunk = ByteBuffer.wrap(getPacket().getData(), 
						"imagedata".getBytes().length + 4, 4).getInt();
				lastChunk = ByteBuffer.wrap(getPacket().getData(), 
						"imagedata".getBytes().length + 8, 4).getInt();
				// lastChunkBlock is set with the first id and when a new id starts at chunk 0.
				if (imageIdBlock == 0) {
					imageIdBlock = imageId;
					lastChunkBlock = lastChunk;
				}
				// A packet of another image is taken only as its chunk 0, which drops the partial
				// image and starts the new one; any other chunk is skipped and the current
				// assembly goes on.
				if (imageIdBlock != imageId) {
					if (chunk == 0) {
						getBaos().reset();
						prevChunk = -1;
						lastChunkBlock = lastChunk;
						imageIdBlock = imageId;
					} else {
						log.info("Verworfen");
						continue;
					}
				}
				// Chunks must come in order: after chunk 2, chunk 3 is appended, but chunk 5
				// clears the buffer, and only a chunk 0 is accepted next.
				if (prevChunk + 1 == chunk) {
					getBaos().write(
							getPacket().getData(), 
							Settings.BEAM_HEADER_SIZE, 
							getPacket().getLength() - Settings.BEAM_HEADER_SIZE);
					// lastChunk 3 means chunks 0 to 3, four packets; toByteArray returns a copy,
					// so the buffer can be reset straight away.
					if (chunk == lastChunkBlock) {
						ConcurrentUtils.invokeLaterOnAllUserContexts(new BeamViewUpdateRunnable(imageId, getBaos().toByteArray()));
						getBaos().reset();
						prevChunk = -1;
					} else {
						prevChunk = chunk;
					}
				} else {
					prevChunk = -1;
					getBaos().reset();
					log.info("Verworfen");
				}
			} while (!(Thread.interrupted()));
		}
	}
	
	/**
	 * Receives images via unicast, requesting each one with {@link Commands#NEXT}.
	 * 
	 * @throws IOException 
	 */
	private void doUnicast() throws IOException {
		log.info("DO UNICAST");
		this.setDsocket(new DatagramSocket(getBeam().getBeamerPort()));
		// A receive that times out throws out of this method into run(), which ends the session.
		getDsocket().setSoTimeout(Settings.BEAM_SO_TIMEOUT);
		while (!(Thread.interrupted())) {
			// Requests the first image; the sender sends each image only after a NEXT.
			getDos().writeInt(Commands.NEXT.ordinal());
			int imageIdBlock = 0;
			int lastChunkBlock = 0;
			int lastChunk = 0;
			int chunk = 0;
			int prevChunk = -1;
			do {
				getDsocket().receive(getPacket());
				final int imageId = ByteBuffer.wrap(getPacket().getData(), 
						"imagedata".getBytes().length, 4).getInt();
				chunk = ByteBuffer.wrap(getPacket().getData(), 
						"imagedata".getBytes().length + 4, 4).getInt();
				lastChunk = ByteBuffer.wrap(getPacket().getData(), 
						"imagedata".getBytes().length + 8, 4).getInt();
				if (imageIdBlock == 0) {
					imageIdBlock = imageId;
					lastChunkBlock = lastChunk;
				}
				if (imageIdBlock != imageId) {
					if (chunk == 0) {
						getBaos().reset();
						prevChunk = -1;
						lastChunkBlock = lastChunk;
						imageIdBlock = imageId;
					} else {
						log.info("Verworfen");
						continue;
					}
				}
				if (prevChunk + 1 == chunk) {
					getBaos().write(
							getPacket().getData(), 
							Settings.BEAM_HEADER_SIZE, 
							getPacket().getLength() - Settings.BEAM_HEADER_SIZE);
					if (chunk == lastChunkBlock) {
						ConcurrentUtils.invokeLaterOnAllUserContexts(new BeamViewUpdateRunnable(imageId, getBaos().toByteArray()));
						getBaos().reset();
						prevChunk = -1;
						// Asks for the next image once this one is complete.
						getDos().writeInt(Commands.NEXT.ordinal());
					} else {
						prevChunk = chunk;
					}
				} else {
					prevChunk = -1;
					getBaos().reset();
					// After an out-of-order chunk, the image is requested again so that assembly
					// restarts.
					getDos().writeInt(Commands.NEXT.ordinal());
					log.info("Verworfen");
				}
			} while (!(Thread.interrupted()));
		}
	}
	
	ByteArrayOutputStream getBaos() {
		if (baos == null) {
			baos = new ByteArrayOutputStream();
		}
		return baos;
	}

	Beam getBeam() {
		return beam;
	}

	byte[] getBuffer() {
		if (buffer == null) {
			buffer = new byte[Settings.BEAM_BUFFER_SIZE];
		}
		return buffer;
	}

	DataOutputStream getDos() {
		return dos;
	}

	DatagramSocket getDsocket() {
		return dsocket;
	}

	MulticastSocket getMsocket() {
		return msocket;
	}

	DatagramPacket getPacket() {
		if (packet == null) {
			packet = new DatagramPacket(getBuffer(), getBuffer().length);
		}
		return packet;
	}

	/**
	 * @return the socket
	 */
	Socket getSocket() {
		return socket;
	}

	boolean isMulticast() {
		return multicast;
	}

	@Override
	public void run() {
		if (!(getBeam().isCancel())) {
			Input.inputOff(Context.SERVICE.name());
		}
		ConcurrentUtils.invokeLaterOnAllUserContexts(new BeamViewStartRunnable(getBeam()));
		try {
			int tries = 0;
			// Failures are retried after BEAM_RECONNECT_DELAY until tries reaches
			// BEAM_RECONNECT_TRIES; with a setting of 3 that is four attempts before the
			// IOException is rethrown.
			do {
				try {
					log.info(String.format("Connecting to %s:%d...", getBeam().getBeamerIp(), getBeam().getBeamerPort()));
					setSocket(new Socket(getBeam().getBeamerIp(), getBeam().getBeamerPort()));
				} catch (final IOException _ioe) {
					if (tries >= Settings.BEAM_RECONNECT_TRIES) {
						throw _ioe;
					}
					log.error("", _ioe);
					Thread.sleep(Settings.BEAM_RECONNECT_DELAY);
					tries++;
				}
			} while (getSocket() == null || !(getSocket().isConnected()));
			this.setDos(new DataOutputStream(getSocket().getOutputStream()));
			// Watches the control connection on another thread and closes every socket once it
			// ends.
			ConcurrentUtils.invokeLater(new ConnectionValidator());
			if (getBeam().isCancel()) {
				getDos().writeInt(Commands.MASTER.ordinal());
			}
			doMulticast();
			// The multicast sockets are closed first because unicast binds the same beamer port.
			if (!(isMulticast())) {
				NetUtils.closeQuietly(dsocket);
				NetUtils.closeQuietly(msocket);
				doUnicast();
			}
			if (Thread.interrupted() && getBeam().isCancel()) {
				this.getDos().writeInt(Commands.STOP.ordinal());
			}
		} catch (final Throwable _t) {
			// Exceptions raised by sockets closed through stop() or ConnectionValidator land here
			// and end the session.
			log.info("", _t);
		} finally {
			// Restores input only when run() switched it off at the start.
			if (!(getBeam().isCancel())) {
				Input.inputOn(Context.SERVICE.name());
			}
			ConcurrentUtils.invokeLaterOnAllUserContexts(new BeamViewStopRunnable());
			close();
		}
	}

	void setDos(final DataOutputStream _dos) {
		this.dos = _dos;
	}

	void setDsocket(final DatagramSocket _dsocket) {
		this.dsocket = _dsocket;
	}

	void setMsocket(final MulticastSocket _msocket) {
		this.msocket = _msocket;
	}

	void setMulticast(final boolean _multicast) {
		this.multicast = _multicast;
	}

	/**
	 * @param _socket the socket to set
	 */
	void setSocket(final Socket _socket) {
		this.socket = _socket;
	}

	/**
	 * Runs on the caller's thread and does nothing before the control connection exists; it sends
	 * STOP and then closes the sockets to break a blocking receive.
	 */
	void stop() {
		try {
			final DataOutputStream tdos = getDos();
			if (tdos == null) {
				return;
			}
			tdos.writeInt(Commands.STOP.ordinal());
			close();
		}
		catch (final IOException ioe) {
			log.error("", ioe);
		}
	}
	
	/**
	 * Reads the control connection until it ends, then closes all sockets.
	 * 
	 */
	private class ConnectionValidator implements Runnable {

		/**
		 * Inner class, so it reads and closes the sockets of its enclosing runnable.
		 */
		ConnectionValidator() {
			super();
		}
		
		@Override
		public void run() {
			try {
				int val;
				do {
					// read() returns -1 at end of stream, which ends the loop; each other byte is
					// only logged.
					val = getSocket().getInputStream().read();
					log.debug("{}", val);
				} while (val != -1);
			}
			catch (final IOException _ioe) {
				log.error("", _ioe);
			}
			finally {
				close();
			}
		}
	}	
	
}
