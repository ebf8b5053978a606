/*
 * Runs one pushed STATE line through AsyncParser and Processor. The returned Out must be a REPLY
 * carrying the line's id. The state must then appear both in the service context's HostState and
 * as files in the directory named by the LDA_STATE_DIR environment variable.
 */
package de.norrotor.lda.context.service.processor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.norrotor.lda.context.service.ServiceContextImpl;
import de.norrotor.lda.context.service.out.Out;
import de.norrotor.lda.context.service.parser.async.AsyncParser;
import de.norrotor.lda.domain.HostState;
import de.norrotor.lda.domain.Switch;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.Test;

/**
 * A STATE line pushed by the LD server is parsed, acknowledged and applied through the natives.
 */
class ProcessorTest {

    @Test
    void pushedStateIsParsedAndApplied() throws Exception {
        final String json = "{\"examState\":{\"state\":\"on\"},\"usb\":{\"state\":\"OFF\"},\"printer\":{\"state\":\"OFF\"}}";
        // "#7" is the request id, echoed in the reply. The data is "%b:" followed by the Base64 of
        // "%j:" plus the JSON.
        final String line = "#7 STATE data=%b:" + Base64.getEncoder().encodeToString(("%j:" + json).getBytes(StandardCharsets.UTF_8));

        final Out ack = new Processor().process(new AsyncParser(line).parse());
        assertEquals("REPLY", ack.getCommand());
        assertEquals("7", ack.getId());

        // The state is applied after process returns, so the test polls up to 5 s until the
        // printer entry appears. If it never does, the assertions below fail.
        final HostState recorded = ServiceContextImpl.getInstance().getHostState();
        final long end = System.currentTimeMillis() + 5000;
        while (recorded.getPrinter() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // The JSON spells examState "on" in lower case and usb "OFF" in upper case, and both must
        // map to a Switch.
        assertEquals(Switch.ON, recorded.getExamState().getState());
        assertEquals(Switch.OFF, recorded.getUsb().getState());
        final Path states = Path.of(System.getenv("LDA_STATE_DIR"));
        // Each state file holds a lower-case word; strip drops the trailing line end or spaces.
        assertEquals("on", Files.readString(states.resolve("exam")).strip());
        assertEquals("off", Files.readString(states.resolve("usb")).strip());
        assertEquals("off", Files.readString(states.resolve("printers")).strip());
    }
}
