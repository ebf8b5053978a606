/*
 * Tests the beam proxy through DemoProxyService. Each test starts a proxy on its own multicast
 * group and UDP port, then plays the session's VNC server, with VncPeer or by hand over a raw
 * socket. It then checks either the datagrams the proxy multicasts or how the proxy reacts. Each
 * test ends with killProxy, and the last test also checks that the VNC listening port can be bound
 * again afterwards.
 */
package de.norrotor.lda.context.service.beam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.norrotor.lda.Settings;
import de.norrotor.lda.context.service.beam.proxy.DemoProxyService;
import de.norrotor.lda.domain.Proxy;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The beam source: the proxy takes the frames of the session's VNC server and sends them as
 * JPEG chunks by multicast; it can be killed while it still waits for the VNC server.
 */
@Timeout(value = 60, unit = TimeUnit.SECONDS)
class BeamProxyTest {

    /**
     * Sets only the multicast group and the UDP port of the proxy settings; BeamClientTest reuses
     * this helper for its source.
     */
    static Proxy proxy(String _group, int _port) {
        final Proxy proxy = new Proxy();
        proxy.setMcGroup(_group);
        proxy.setUdpPort(_port);
        return proxy;
    }

    @Test
    void vncFramesAreMulticastAsJpeg() throws Exception {
        // The receiver joins the group before the proxy starts, so the first datagram is not
        // missed. The 10 s timeout makes a silent proxy fail with a SocketTimeoutException instead
        // of hanging.
        try (MulticastSocket receiver = new MulticastSocket(4395)) {
            receiver.joinGroup(InetAddress.getByName("239.1.2.9"));
            receiver.setSoTimeout(10000);
            DemoProxyService.startProxy(proxy("239.1.2.9", 4395));
            // a colour map before the first frame: the proxy must skip it whole
            new VncPeer(8, 4, false, true).start();

            // A buffer of BEAM_BUFFER_SIZE holds one whole chunk, header included.
            final DatagramPacket packet = new DatagramPacket(new byte[Settings.BEAM_BUFFER_SIZE], Settings.BEAM_BUFFER_SIZE);
            receiver.receive(packet);
            assertEquals("imagedata", new String(packet.getData(), 0, 9));
            // Bytes 0 to 8 carry the text "imagedata". The int at offset 13 is the chunk index,
            // and the int at offset 17 is 0 when the image fits in one chunk.
            assertEquals(0, ByteBuffer.wrap(packet.getData(), 13, 4).getInt(), "first chunk");
            assertEquals(0, ByteBuffer.wrap(packet.getData(), 17, 4).getInt(), "a small image is one chunk");

            // The JPEG starts after BEAM_HEADER_SIZE bytes and ends at the packet's length, not at
            // the buffer's length.
            final BufferedImage image = ImageIO.read(new ByteArrayInputStream(
                    Arrays.copyOfRange(packet.getData(), Settings.BEAM_HEADER_SIZE, packet.getLength())));
            assertEquals(8, image.getWidth());
            final int rgb = image.getRGB(3, 2);
            // The bounds (red above 200, green below 50) leave room for JPEG loss while still
            // telling red from the other channels.
            assertTrue(((rgb >> 16) & 0xff) > 200 && ((rgb >> 8) & 0xff) < 50, "red, JPEG-near");
        } finally {
            DemoProxyService.killProxy();
        }
    }

    @Test
    void restartedProxyKeepsRunning() throws Exception {
        DemoProxyService.startProxy(proxy("239.1.2.14", 4398));
        new VncPeer(8, 4, false, false).start();
        // the first proxy serves its receivers
        while (true) {
            // Retries every 100 ms until a TCP connection to the first proxy's port number
            // succeeds. Only the connect matters, so the socket is closed at once.
            try (Socket receiver = new Socket("localhost", 4398)) {
                break;
            } catch (IOException _ioe) {
                Thread.sleep(100);
            }
        }
        try (MulticastSocket receiver = new MulticastSocket(4399)) {
            receiver.joinGroup(InetAddress.getByName("239.1.2.15"));
            receiver.setSoTimeout(10000);
            // The second proxy is started while the first still runs. The receive below times out
            // if the ending threads of the first proxy stop the second one.
            DemoProxyService.startProxy(proxy("239.1.2.15", 4399));
            // time for the threads of the first proxy to end
            Thread.sleep(1000);
            // The second proxy needs its own VNC connection; VncPeer.connect retries until its
            // listener accepts.
            new VncPeer(8, 4, false, false).start();
            receiver.receive(new DatagramPacket(new byte[Settings.BEAM_BUFFER_SIZE], Settings.BEAM_BUFFER_SIZE));
        } finally {
            DemoProxyService.killProxy();
        }
    }

    @Test
    void vncServerAskingForPasswordIsRefused() throws Exception {
        DemoProxyService.startProxy(proxy("239.1.2.16", 4400));
        try (Socket vnc = VncPeer.connect()) {
            vnc.setSoTimeout(5000);
            final DataOutputStream out = new DataOutputStream(vnc.getOutputStream());
            final DataInputStream in = new DataInputStream(vnc.getInputStream());
            // In RFB 3.3 the server sends the 12-byte version, reads the client's version, and
            // then sends a 4-byte security type. VncPeer sends 1 (none) there.
            out.write("RFB 003.003\n".getBytes());
            in.readFully(new byte[12]);
            // VNC authentication: a challenge the proxy cannot answer
            out.writeInt(2);
            out.write(new byte[16]);
            // With the 5 s read timeout, a proxy that keeps waiting fails the test instead of
            // hanging it; only end of stream passes.
            assertEquals(-1, in.read(), "the proxy closes the connection");
        } finally {
            // Even after refusing the server, killProxy must return within 5 s.
            assertTimeoutPreemptively(Duration.ofSeconds(5), DemoProxyService::killProxy);
        }
    }

    @Test
    void proxyWaitingForVncServerIsKilled() throws Exception {
        DemoProxyService.startProxy(proxy("239.1.2.11", 4397));
        // The proxy is still blocked waiting for a VNC server here, so this checks that a kill
        // interrupts that wait.
        assertTimeoutPreemptively(Duration.ofSeconds(5), DemoProxyService::killProxy);
        // the listener for the VNC server is closed again
        new ServerSocket(Settings.BEAM_VNC_LISTENING_PORT).close();
    }
}
