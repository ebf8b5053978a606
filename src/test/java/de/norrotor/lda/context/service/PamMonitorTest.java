/*
 * Starts one PamMonitor on a daemon thread that reads events through a shell script, which tails a
 * file the tests append "<pid> START|STOP <path>" lines to. After each batch a test calls
 * exportLogs and reads the stored logs back over http with PamTest.admin, locating new logs by ids
 * above the highest id seen before. Each test ends by stopping every process it started, so no
 * open process carries over into the other test, whatever order they run in.
 */
package de.norrotor.lda.context.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.norrotor.lda.utils.ObjectMapperManager;
import de.norrotor.lda.utils.controlservice.ControlServiceClient;

import com.fasterxml.jackson.databind.JsonNode;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The rules the PAM log export rests on, fed with monitor lines: an open process is sent as a
 * start-only log and later closed through the id the control service gave it, and logs kept back
 * by a failed send go with the next one.
 */
@Timeout(value = 60, unit = TimeUnit.SECONDS)
class PamMonitorTest {

    private static final Path EVENTS = Path.of(System.getenv("LDA_AGENT_DIR"), "bin", "events");
    private static final PamMonitor monitor = new PamMonitor();

    /** A monitor that prints the lines the test appends to its events file. */
    @BeforeAll
    static void startMonitor() throws Exception {
        // Though named .exe, the file is a shell script that prints the events file from its first
        // line and follows it.
        final Path script = EVENTS.resolveSibling("ldas-pam-monitor.exe");
        Files.createDirectories(script.getParent());
        // Emptying the file first keeps lines from an earlier run from being replayed.
        Files.writeString(EVENTS, "");
        Files.writeString(script, "#!/bin/sh\nexec tail -n +1 -f \"$(dirname \"$0\")/events\"\n");
        script.toFile().setExecutable(true);
        // Only these two paths are monitored, under the names A and B.
        monitor.setMonitoredPaths(Map.of("/usr/bin/a", "A", "/usr/bin/b", "B"));
        final Thread thread = new Thread(monitor);
        thread.setDaemon(true);
        thread.start();
    }

    private static void events(String... _lines) throws Exception {
        Files.writeString(EVENTS, String.join("\n", _lines) + "\n", StandardOpenOption.APPEND);
        // The one second sleep is the only wait for the script and the monitor to read the new
        // lines.
        Thread.sleep(1000);
    }

    /** The log the stand-in stores under the id. */
    private static JsonNode log(long _id) throws Exception {
        for (JsonNode log : ObjectMapperManager.getInstance().readTree(PamTest.admin("GET", "/admin/pam/logs", null))) {
            if (log.get("id").asLong() == _id) {
                return log;
            }
        }
        // null when no stored log has this id.
        return null;
    }

    private static long lastId() throws Exception {
        final JsonNode logs = ObjectMapperManager.getInstance().readTree(PamTest.admin("GET", "/admin/pam/logs", null));
        // Takes the last log's id as the highest, and 0 when none is stored.
        return logs.size() == 0 ? 0 : logs.get(logs.size() - 1).get("id").asLong();
    }

    @Test
    void openProcessesAreClosedThroughTheirIds() throws Exception {
        final long before = lastId();
        // The start for pid 101 spells the path with a capital B, while its stop uses lower case.
        events("100 START /usr/bin/a", "101 START /usr/bin/B");
        monitor.exportLogs();
        final JsonNode first = log(before + 1);
        final JsonNode second = log(before + 2);
        assertEquals(true, first.path("stop").isMissingNode() || first.get("stop").isNull(), "start only");

        events("101 STOP /usr/bin/b");
        monitor.exportLogs();
        // The two new logs may be stored in either order, so the first log's path decides which id
        // belongs to B.
        final JsonNode closed = "B".equals(first.get("path").asText()) ? log(before + 1) : log(before + 2);
        final JsonNode open = "B".equals(first.get("path").asText()) ? log(before + 2) : log(before + 1);
        assertEquals("B", closed.get("path").asText());
        assertEquals(true, closed.get("stop").isNumber(), "pid 101 closed its own log");
        assertEquals(true, open.path("stop").isMissingNode() || open.get("stop").isNull());
        // Still before + 2: the stop updated B's log instead of adding one.
        assertEquals(before + 2, lastId(), "no new log for a stop");
        events("100 STOP /usr/bin/a");
        monitor.exportLogs();
    }

    @Test
    void logsOfFailedSendGoWithTheNext() throws Exception {
        final long before = lastId();
        // One process that already finished and one still open.
        events("200 START /usr/bin/a", "200 STOP /usr/bin/a", "201 START /usr/bin/b");

        final Field link = ControlServiceClient.class.getDeclaredField("pamLogLink");
        link.setAccessible(true);
        final Object working = link.get(ControlServiceClient.getInstance());
        // Appending to the private link in the client singleton makes the next send fail; the
        // finally restores it even if the assertion fails.
        link.set(ControlServiceClient.getInstance(), working + "-unreachable");
        try {
            assertThrows(Exception.class, monitor::exportLogs);
        } finally {
            link.set(ControlServiceClient.getInstance(), working);
        }
        monitor.exportLogs();

        // Exactly two new logs: the send that failed left them to the next one, and none was sent
        // twice.
        assertEquals(before + 2, lastId(), "the finished and the open log, each once");
        final JsonNode finished = "A".equals(log(before + 1).get("path").asText()) ? log(before + 1) : log(before + 2);
        assertEquals(true, finished.get("stop").isNumber());
        events("201 STOP /usr/bin/b");
        monitor.exportLogs();
    }
}
