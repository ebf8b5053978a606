/*
 * Runs the agent against a separate LD server process started from stubs/ldserver and checks the
 * link end to end, with ordered tests sharing one connection. Everything the server process prints
 * goes into a queue that await reads in order, dropping lines that do not match, while
 * waitForState polls the files the agent writes under LDA_STATE_DIR. Commands to the server go
 * through its standard input, such as "state <json>" to set the state it answers with or pushes.
 * The last test kills the server and starts a new one to see the agent reconnect by itself.
 */
package de.norrotor.lda.context.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;

/**
 * The agent's link to the LD server stand-in (stubs/ldserver), run as a peer process: handshake and
 * reconnect, the host state sent, the state asked for and applied, a pushed state
 * applied, the UI validation.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@Timeout(value = 60, unit = TimeUnit.SECONDS)
class LdServerLinkTest {

    /**
     * Passed both to the server as its argument and to the agent as the server_port setting, so
     * the two meet on this port.
     */
    private static final String PORT = "4385";
    private static final Path STATES = Path.of(System.getenv("LDA_STATE_DIR"));

    /**
     * Shared by all ordered tests; startServer replaces all three, so after a restart await reads
     * only the new process's output.
     */
    private static Process server;
    private static PrintWriter serverIn;
    private static LinkedBlockingQueue<String> serverOut;

    /** Starts the stand-in; what it prints is queued line by line. */
    private static void startServer(String _firstState) throws IOException {
        // Merging stderr into stdout lets await also see lines the server writes as errors.
        server = new ProcessBuilder("java", "stubs/ldserver/LdServer.java", PORT).redirectErrorStream(true).start();
        serverIn = new PrintWriter(server.getOutputStream(), true);
        serverOut = new LinkedBlockingQueue<>();
        final BufferedReader reader = new BufferedReader(new InputStreamReader(server.getInputStream()));
        // A daemon thread, so a blocked read never keeps the JVM alive; the stream ends when the
        // process dies.
        final Thread pump = new Thread(() -> reader.lines().forEach(serverOut::add));
        pump.setDaemon(true);
        pump.start();
        // Sent before the agent connects, so the server already holds the state it answers the
        // agent's STATE? with.
        serverIn.println("state " + _firstState);
    }

    /** Waits for a line the stand-in prints that starts with the prefix, and returns it. */
    private static String await(String _prefix) throws InterruptedException {
        String line;
        do {
            // take blocks with no limit of its own; only the class-wide 60 second timeout ends a
            // wait for a line that never comes.
            line = serverOut.take();
        } while (!line.startsWith(_prefix));
        return line;
    }

    private static String waitForState(String _file, String _expected) throws Exception {
        String value = null;
        // At most 100 polls 100 ms apart, about 10 s; it returns the last value read, or null when
        // the file never appeared, so a timeout shows up as a failed assertEquals with the actual
        // value.
        for (int i = 0; i < 100 && !_expected.equals(value); i++) {
            Thread.sleep(100);
            final Path file = STATES.resolve(_file);
            value = Files.exists(file) ? Files.readString(file).strip() : null;
        }
        return value;
    }

    @BeforeAll
    static void connect() throws Exception {
        // Set before the Communicator starts, because a system property overrides the settings
        // file.
        System.setProperty("server_port", PORT);
        // remembered by the stand-in before the agent connects: its answer to the agent's STATE?
        startServer("{\"usb\":{\"state\":\"OFF\"}}");
        Communicator.getInstance().start();
    }

    @AfterAll
    static void stop() {
        server.destroy();
    }

    @Test
    @Order(1)
    void handshakeThenStateAskedForAndApplied() throws Exception {
        // Lines are consumed in order, so HELO, AGENT and the #1 STATE? request must arrive in
        // that order.
        await("<< HELO");
        await("<< AGENT");
        await("<< #1 STATE?");
        // The state "OFF" in the server's answer is expected as "off" in the usb file.
        assertEquals("off", waitForState("usb", "off"));
    }

    @Test
    @Order(2)
    void hostStateIsReported() throws Exception {
        new InfoPollingJob().run();
        new NotifierTask().run();
        final String line = await("<< #0 STATE");
        // The report must carry osName and uptime but no usb entry.
        assertTrue(line.contains("\"osName\":\"") && line.contains("\"uptime\":") && !line.contains("\"usb\""), line);
    }

    @Test
    @Order(3)
    void pushedStateIsApplied() throws Exception {
        serverIn.println("state {\"printer\":{\"state\":\"OFF\"},\"input\":{\"state\":\"OFF\"}}");
        // Waits for any line with an id that the agent sends after the push, before the files are
        // polled.
        await("<< #");
        assertEquals("off", waitForState("printers", "off"));
        assertEquals("off", waitForState("input", "off"));
    }

    @Test
    @Order(4)
    void uiValidationReachesNatives() throws Exception {
        final Path file = STATES.resolve("validateUIs");
        final String before = Files.exists(file) ? Files.readString(file) : "";
        new UIValidatorJob().run();
        // Passes only if the validation changed the file's content, which is empty when it did not
        // exist.
        assertTrue(!before.equals(Files.readString(file)));
    }

    @Test
    @Order(5)
    void reconnectsWhenServerReturns() throws Exception {
        server.destroy();
        // Waiting for the old process to end frees the port before the new server binds it.
        server.waitFor();
        startServer("{}");
        // An AGENT line from the new process shows that the agent reconnected without being told
        // to.
        await("<< AGENT");
    }
}
