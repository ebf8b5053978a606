package de.norrotor.lda.context.service.beam;

import de.norrotor.lda.Settings;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Random;

/**
 * A VNC server in a session as the beam proxy meets it: it connects out to the proxy and speaks
 * RFB 3.3 with raw 32-bit frames, one frame every 100 ms while {@link #changing}, random noise or a
 * plain colour.
 */
final class VncPeer extends Thread {

    private final int width;
    private final int height;
    private final boolean noise;
    private final boolean colourMap;
    /** While set, the screen changes and a frame is sent every 100 ms; else the last one stays. */
    volatile boolean changing = true;

    VncPeer(int _width, int _height, boolean _noise, boolean _colourMap) {
        width = _width;
        height = _height;
        noise = _noise;
        colourMap = _colourMap;
        setDaemon(true);
    }

    @Override
    public void run() {
        try (Socket socket = connect()) {
            final DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            final DataInputStream in = new DataInputStream(socket.getInputStream());
            out.write("RFB 003.003\n".getBytes());
            in.readFully(new byte[12]);
            out.writeInt(1);
            in.readByte();
            out.writeShort(width);
            out.writeShort(height);
            out.write(new byte[] {32, 24, 0, 1, 0, (byte) 255, 0, (byte) 255, 0, (byte) 255, 16, 8, 0, 0, 0, 0});
            out.writeInt(4);
            out.write("peer".getBytes());
            final Thread drain = new Thread(() -> {
                try {
                    while (in.read() >= 0) {
                        // encodings and update requests are not needed here
                    }
                } catch (IOException _ioe) {
                    // closed
                }
            });
            drain.setDaemon(true);
            drain.start();
            if (colourMap) {
                out.writeByte(1);
                out.writeByte(0);
                out.writeShort(0);
                out.writeShort(2);
                out.write(new byte[2 * 6]);
            }
            final Random random = new Random(1);
            final byte[] pixels = new byte[width * height * 4];
            do {
                if (noise) {
                    random.nextBytes(pixels);
                } else {
                    for (int i = 0; i < pixels.length; i += 4) {
                        pixels[i + 2] = (byte) 255;
                    }
                }
                out.writeByte(0);
                out.writeByte(0);
                out.writeShort(1);
                out.writeShort(0);
                out.writeShort(0);
                out.writeShort(width);
                out.writeShort(height);
                out.writeInt(0);
                out.write(pixels);
                out.flush();
                Thread.sleep(100);
                while (!changing) {
                    Thread.sleep(100);
                }
            } while (true);
        } catch (IOException | InterruptedException _e) {
            // the proxy closed the connection
        }
    }

    static Socket connect() throws InterruptedException {
        while (true) {
            try {
                return new Socket("localhost", Settings.BEAM_VNC_LISTENING_PORT);
            } catch (IOException _ioe) {
                Thread.sleep(100);
            }
        }
    }
}
