package de.norrotor.lda.context.service.beam;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.norrotor.lda.Settings;
import de.norrotor.lda.concurrent.user.BeamViewUpdateRunnable;
import de.norrotor.lda.context.service.ServiceContextImpl;
import de.norrotor.lda.context.service.beam.client.BeamClientService;
import de.norrotor.lda.context.service.beam.proxy.DemoProxyService;
import de.norrotor.lda.context.user.UserContext;
import de.norrotor.lda.domain.Beam;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;

/**
 * The beam receiver fed by the proxy: every image handed to the sessions is whole, by
 * multicast (images of several chunks) and by unicast (an unchanged screen sent again).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@Timeout(value = 90, unit = TimeUnit.SECONDS)
class BeamClientTest {

    private static final BlockingQueue<byte[]> images = new LinkedBlockingQueue<>();

    /** A session that keeps the images the service sends it. */
    static final class Session implements UserContext {
        private static final long serialVersionUID = 1L;

        @Override
        public void invokeLater(Runnable _runnable) {
            if (_runnable instanceof BeamViewUpdateRunnable) {
                try {
                    final Field content = BeamViewUpdateRunnable.class.getDeclaredField("content");
                    content.setAccessible(true);
                    images.add((byte[]) content.get(_runnable));
                } catch (ReflectiveOperationException _e) {
                    throw new IllegalStateException(_e);
                }
            }
        }

        @Override
        public <T> T invokeAndWait(Callable<T> _callable) {
            return null;
        }

        @Override
        public String getRemoteID() {
            return "session";
        }

        @Override
        public String whoami() {
            return "session";
        }
    }

    private static Beam beam(String _group) {
        final Beam beam = new Beam();
        beam.setAction(Beam.Action.START);
        beam.setBeamerHost("localhost");
        beam.setBeamerIp("127.0.0.1");
        beam.setBeamerMcastIp(_group);
        beam.setBeamerPort(4396);
        beam.setCancel(true);
        return beam;
    }

    /** A whole JPEG ends with its end-of-image marker and decodes to the screen's size. */
    private static byte[] wholeImage() throws Exception {
        final byte[] image = images.poll(30, TimeUnit.SECONDS);
        assertArrayEquals(new byte[] {(byte) 0xff, (byte) 0xd9}, Arrays.copyOfRange(image, image.length - 2, image.length),
                "ends with the JPEG end marker");
        final BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(image));
        assertEquals(400, decoded.getWidth());
        return image;
    }

    /**
     * The beam source: the proxy and the VNC server of its session; a screen of noise needs more
     * than one UDP chunk per JPEG, a plain one a single chunk.
     */
    private static void startSource(boolean _noise, boolean _changing) throws InterruptedException {
        // the threads of a source that a stopping receiver ended kill the current proxy once more
        // when they notice: let them finish first
        Thread.sleep(1000);
        DemoProxyService.startProxy(BeamProxyTest.proxy("239.1.2.12", 4396));
        final VncPeer peer = new VncPeer(400, 300, _noise, false);
        peer.changing = _changing;
        peer.start();
    }

    @BeforeAll
    static void register() {
        ServiceContextImpl.getInstance().getContexts().add(new Session());
    }

    @AfterAll
    static void stopSource() {
        BeamClientService.stopBeamClient();
        DemoProxyService.killProxy();
    }

    @Test
    @Order(1)
    void multicastImagesOfSeveralChunksArriveWhole() throws Exception {
        startSource(true, true);
        BeamClientService.startBeamClient(beam("239.1.2.12"));
        for (int i = 0; i < 3; i++) {
            assertEquals(true, wholeImage().length > Settings.BEAM_BUFFER_SIZE, "more than one chunk");
        }
        // a receiver that stops ends the beam at its source too
        BeamClientService.stopBeamClient();
    }

    @Test
    @Order(2)
    void unicastRepeatsOfUnchangedScreenArriveWhole() throws Exception {
        for (boolean noise : new boolean[] {true, false}) {
            images.clear();
            startSource(noise, false);
            // another group than the proxy's: no multicast arrives, the client asks by unicast
            BeamClientService.startBeamClient(beam("239.1.2.13"));
            final byte[] first = wholeImage();
            assertEquals(noise, first.length > Settings.BEAM_BUFFER_SIZE, "chunks");
            assertEquals(first.length, wholeImage().length);
            assertEquals(first.length, wholeImage().length);
            BeamClientService.stopBeamClient();
        }
    }
}
