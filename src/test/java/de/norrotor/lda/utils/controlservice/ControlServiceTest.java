/*
 * Tests the agent's service-context code against a control service on localhost, as a real run
 * would meet it: bootstrap and certificate trust, retry ending on interrupt, control-state changes
 * pushed over STOMP, and the self-update. A test changes server state with admin PUTs, then
 * watches what the agent does through files under LDA_STATE_DIR or through its return values. Two
 * things are shared beyond one test and restored in finally blocks: the static retry switch of
 * RetryingRestTemplate, and the archive and md5 files placed in the served updates folder.
 */
package de.norrotor.lda.utils.controlservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.norrotor.lda.Updater;
import de.norrotor.lda.context.service.ServiceContextImpl;
import de.norrotor.lda.context.service.WebSocketClient;
import de.norrotor.lda.domain.HostState;
import de.norrotor.lda.domain.Switch;
import de.norrotor.lda.natives.NativeConstants;
import de.norrotor.lda.utils.DnsMinion;
import de.norrotor.lda.utils.SSLUtils;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestClientException;

/**
 * The service context against the control-service stand-in (found through the DNS stand-in, both
 * started by .ci/run): bootstrap, a pushed control state, the self-update.
 */
@Timeout(value = 60, unit = TimeUnit.SECONDS)
class ControlServiceTest {

    /**
     * If LDA_STATE_DIR is unset, getenv gives null and Path.of throws, so the whole class fails to
     * initialise.
     */
    private static final Path STATES = Path.of(System.getenv("LDA_STATE_DIR"));

    /** Changes a control state on the stand-in, as an operator would. */
    private static void putControlState(String _type, String _status) throws Exception {
        // The admin endpoint merges {"status":…} into the control state of that type and announces
        // an UPDATED event on the host's controlStates topic.
        final HttpResponse<String> response = HttpClient.newHttpClient().send(
                HttpRequest.newBuilder(URI.create("http://localhost:8080/admin/controlStates/" + _type))
                        .header("Content-Type", "application/json")
                        .PUT(HttpRequest.BodyPublishers.ofString("{\"status\":\"" + _status + "\"}")).build(),
                HttpResponse.BodyHandlers.ofString());
        // The body is the failure message, so a rejected PUT shows the server's reason.
        assertEquals(200, response.statusCode(), response.body());
    }

    /**
     * Polls up to 100 times at 100 ms (about 10 s) and stops as soon as the file holds the
     * expected text. It returns the last value read, which may be null or another state, so the
     * caller's assertEquals shows what was found instead.
     */
    private static String waitForState(String _file, String _expected) throws Exception {
        final Path file = STATES.resolve(_file);
        String value = null;
        for (int i = 0; i < 100 && !_expected.equals(value); i++) {
            Thread.sleep(100);
            // strip drops a trailing newline; a missing file reads as null and the loop keeps
            // waiting.
            value = Files.exists(file) ? Files.readString(file).strip() : null;
        }
        return value;
    }

    @Test
    void bootstrapFindsHostAndTrustsServedCa() {
        final ControlServiceClient client = ControlServiceClient.getInstance();
        assertNotNull(client.getHostId());
        assertTrue(client.getHostStatusLink().endsWith("/hostStatus"));
        assertEquals(7L, client.getOsId());
        assertNotNull(SSLUtils.getSslContext());
        // the REST client trusts the stand-in's certificate: a https read answers
        assertNotNull(client.findAllControlStates());
    }

    @Test
    void interruptEndsRetriesOfUnreachableService() throws Exception {
        final RetryingRestTemplate template = new RetryingRestTemplate(new HttpComponentsClientHttpRequestFactory());
        // The switch is static, so it is set off again in finally; otherwise later tests would
        // inherit retries.
        RetryingRestTemplate.setRetryAllowed(true);
        final Thread caller = new Thread(() -> {
            try {
                // The test expects nothing to answer here, so every attempt fails and the template
                // keeps retrying until interrupted.
                template.getForObject("http://127.0.0.1:9/rs", String.class);
            } catch (RestClientException _e) {
                // the last failure ends the call
            }
        });
        try {
            caller.start();
            // Gives the caller time to be inside its retry loop before the interrupt.
            Thread.sleep(1500);
            caller.interrupt();
            // Waits at most 5 s; a thread still alive afterwards means the interrupt did not end
            // the retries.
            caller.join(5000);
            assertFalse(caller.isAlive(), "still retrying");
        } finally {
            RetryingRestTemplate.setRetryAllowed(false);
        }
    }

    @Test
    void controlStateChangeReachesNativesOverStomp() throws Exception {
        // Both states are set before the client starts, so USB is already ON when the first state
        // is applied.
        putControlState("EXAM", "OFF");
        putControlState("USB", "ON");
        WebSocketClient.getInstance().start(ServiceContextImpl.getInstance());
        assertEquals("on", waitForState("usb", "on"));

        // The client is now connected, so these changes can only reach the natives as STOMP
        // events.
        putControlState("EXAM", "ON");
        putControlState("USB", "OFF");

        assertEquals("on", waitForState("exam", "on"));
        assertEquals("off", waitForState("usb", "off"));
        // Besides the native files, the service context records the pushed USB state.
        final HostState recorded = ServiceContextImpl.getInstance().getHostState();
        assertEquals(Switch.OFF, recorded.getUsb().getState());
    }

    @Test
    void updaterDownloadsOnlyChangedVersion(@TempDir Path _dir) throws Exception {
        final Path served = Path.of(System.getenv().getOrDefault("LDA_CTRL_UPDATES_DIR", "/tmp/lda-ctrl/updates"));
        final Path source = _dir.resolve("source");
        Files.createDirectories(source.resolve("bin"));
        Files.writeString(source.resolve("bin/agent.txt"), "version 2");
        final Path archive = served.resolve(Updater.AGENT_TAR);
        // waitFor makes sure tar has finished writing before the archive is read for its checksum.
        new ProcessBuilder("tar", "-czf", archive.toString(), "-C", source.toString(), "bin").inheritIO().start().waitFor();
        final byte[] whole = Files.readAllBytes(archive);
        // The md5 always describes the whole archive, so the half-length copy written below does
        // not match it.
        Files.writeString(served.resolve(Updater.AGENT_TAR + ".md5"), DigestUtils.md5Hex(whole));

        final String nexus = DnsMinion.getInstance().getUriWithRetries(DnsMinion.URI_HTTPS_NEXUS);
        final String url = new API_Traverson(nexus).follow(NativeConstants.getAgentUpdateUrl()).url();
        final Path agentDir = _dir.resolve("agent");
        Files.createDirectories(agentDir);
        final String extractTo = agentDir.resolve("Agent.tmp").toString();

        try {
            // a truncated archive is not extracted
            Files.write(archive, Arrays.copyOf(whole, whole.length / 2));
            assertFalse(Updater.getNewestVersion(agentDir.toString(), url, Updater.AGENT_TAR, extractTo));
            assertFalse(Files.exists(Path.of(extractTo, "bin/agent.txt")));
            // an update whose extraction fails is tried again at the next check
            Files.write(archive, whole);
            // A regular file named "file" makes "file/Agent.tmp" impossible to create, which
            // forces extraction to fail.
            Files.writeString(_dir.resolve("file"), "");
            assertThrows(IOException.class, () -> Updater.getNewestVersion(agentDir.toString(), url, Updater.AGENT_TAR,
                    _dir.resolve("file/Agent.tmp").toString()));

            // Success with the unchanged md5 shows that the failed extraction was not recorded as
            // installed.
            assertTrue(Updater.getNewestVersion(agentDir.toString(), url, Updater.AGENT_TAR, extractTo));
            assertEquals("version 2", Files.readString(Path.of(extractTo, "bin/agent.txt")));

            Files.delete(Path.of(extractTo, "bin/agent.txt"));
            // The md5 has not changed since the last success, so the call returns false and the
            // deleted file is not restored.
            assertFalse(Updater.getNewestVersion(agentDir.toString(), url, Updater.AGENT_TAR, extractTo));
            assertFalse(Files.exists(Path.of(extractTo, "bin/agent.txt")), "same md5: nothing extracted");
        } finally {
            // an agent started later must not take this test's archive as its update
            Files.delete(archive);
            // The md5 is removed together with the archive.
            Files.delete(served.resolve(Updater.AGENT_TAR + ".md5"));
        }
    }
}
