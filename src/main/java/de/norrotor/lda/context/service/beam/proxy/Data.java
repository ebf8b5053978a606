/*
 * Takes each frame of bytes from the VNC side, cuts it into numbered UDP-sized packets that share
 * one image id, and hands the sending to the MulticastServer on a pooled thread. updateData stores
 * the bytes and splitBytes rebuilds the packet list under the write lock.
 * MulticastServer.writePackets reads that same list under the same write lock, so a frame is never
 * rebuilt while it is being sent. setMulticastServer must be called before the first updateData.
 */
package de.norrotor.lda.context.service.beam.proxy;

import de.norrotor.lda.Settings;
import de.norrotor.lda.context.service.beam.Utils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * This class splits data from a VNC server to send it via multicast to clients.
 */
public class Data {

    private byte[] buffer;
    /**
     * Post-incremented once per frame, so the first frame carries Integer.MIN_VALUE as its id.
     */
    private int lastImageID = Integer.MIN_VALUE;
    private ReentrantReadWriteLock lock;
    MulticastServer multicastServer;
    private ArrayList<byte[]> packets;
    private ExecutorService service = Executors.newCachedThreadPool();

    public Data() {

        this.setLock(new ReentrantReadWriteLock());
        this.packets = new ArrayList<byte[]>();
    }

    /**
     * Fill the header with needed data.
     * 
     * @param _imageId
     * @param _chunk
     * @param _lastChunk
     * @return the header bytes
     */
    private byte[] fillHeader(int _imageId, int _chunk, int _lastChunk) {

        // The header holds the ASCII text imagedata in bytes 0-8, then the image id, the chunk
        // index and the last chunk index as four bytes each at offsets 9, 13 and 17.
        // BEAM_HEADER_SIZE must be at least 21 or these copies throw.
        byte[] tmp = new byte[Settings.BEAM_HEADER_SIZE];
        System.arraycopy("imagedata".getBytes(), 0, tmp, 0, "imagedata"
                .getBytes().length);
        System.arraycopy(Utils.intToByteArray32(_imageId), 0, tmp, "imagedata"
                .getBytes().length, 4);
        System.arraycopy(Utils.intToByteArray32(_chunk), 0, tmp,
                "imagedata".getBytes().length + 4, 4);
        System.arraycopy(Utils.intToByteArray32(_lastChunk), 0, tmp,
                "imagedata".getBytes().length + 8, 4);

        return tmp;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public synchronized ReentrantReadWriteLock getLock() {
        return lock;
    }

    public ArrayList<byte[]> getPackets() {
        return packets;
    }

    private void setLock(ReentrantReadWriteLock _lock) {
        lock = _lock;
    }

    public void setMulticastServer(MulticastServer _multicastServer) {
        multicastServer = _multicastServer;
    }

    /**
     * Split the data from a VNC server to small pieces to fit with small UDP
     * packets.
     */
    private void splitBytes() {

        ReentrantReadWriteLock.WriteLock llock = this.getLock().writeLock();
        llock.lock();

        try {

            // lastChunk counts the full packets. With payload size P = BEAM_BUFFER_SIZE -
            // BEAM_HEADER_SIZE, a buffer of 2P + 5 bytes gives lastChunk 2, so packets 0 and 1
            // carry P bytes each and packet 2 carries the last 5.
            int lastChunk = buffer.length
                    / (Settings.BEAM_BUFFER_SIZE - Settings.BEAM_HEADER_SIZE);
            int imageID = lastImageID++;
            // Old packets are dropped so the list holds only the current frame.
            packets.clear();

            int offset = 0;

            for (int i = 0; i < lastChunk; i++) {

                byte[] tmp = new byte[Settings.BEAM_BUFFER_SIZE];

                System.arraycopy(fillHeader(imageID, i, lastChunk), 0, tmp, 0,
                        Settings.BEAM_HEADER_SIZE);
                System.arraycopy(buffer, offset, tmp,
                        Settings.BEAM_HEADER_SIZE,
                        Settings.BEAM_BUFFER_SIZE - Settings.BEAM_HEADER_SIZE);

                packets.add(tmp);

                offset += Settings.BEAM_BUFFER_SIZE - Settings.BEAM_HEADER_SIZE;
            }

            // The final packet is sized to the remainder; if the buffer length is an exact
            // multiple of P, it carries only the header.
            int length = (buffer.length % (Settings.BEAM_BUFFER_SIZE - Settings.BEAM_HEADER_SIZE))
                    + Settings.BEAM_HEADER_SIZE;

            byte[] tmp = new byte[length];

            System.arraycopy(fillHeader(imageID, lastChunk, lastChunk), 0, tmp,
                    0, Settings.BEAM_HEADER_SIZE);
            System.arraycopy(buffer, offset, tmp, Settings.BEAM_HEADER_SIZE,
                    length - Settings.BEAM_HEADER_SIZE);

            packets.add(tmp);

        } finally {
            llock.unlock();
        }
    }

    /**
     * Update the buffer with data we received from a VNC server
     * 
     * @param _bos
     */
    public synchronized void updateData(final ByteArrayOutputStream _bos) {

        buffer = _bos.toByteArray();

        splitBytes();

        // Sending runs on the cached pool so updateData returns without waiting for the 10 ms
        // per-packet pacing in writePackets; exceptions from the send are only printed.
        service.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    multicastServer.writePackets();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
