package de.norrotor.lda.context.service;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.norrotor.lda.context.service.processor.HostStateProcessor;
import de.norrotor.lda.domain.HostState;
import de.norrotor.lda.utils.ObjectMapperManager;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A user context started as its own process registers with the service context, and a forced
 * logoff with a countdown ends that session.
 */
@Timeout(value = 90, unit = TimeUnit.SECONDS)
class SessionLogoffTest {

    @Test
    void registeredSessionIsLoggedOff() throws Exception {
        System.setProperty("rmi_port", "4487");
        System.setProperty("server_port", "4486");
        // the LD server stand-in as peer: while the agent is not connected, its connection lock
        // holds up every host state report, and with it the session's registration
        final Process server = new ProcessBuilder("java", "stubs/ldserver/LdServer.java", "4486")
                .redirectOutput(new File("target/session-logoff-ldserver.log")).redirectErrorStream(true).start();
        ServiceContextImpl.getInstance().initialize();

        final Process session = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
                "-Djava.library.path=" + System.getProperty("java.library.path"), "-Drmi_port=4487",
                "-Drmi_host=127.0.0.1", "de.norrotor.lda.Launcher", "usercontext")
                .redirectOutput(new File("target/session-logoff.log")).redirectErrorStream(true).start();
        try {
            while (ServiceContextImpl.getInstance().getContexts().isEmpty()) {
                assertTrue(session.isAlive(), "the session runs (target/session-logoff.log)");
                Thread.sleep(200);
            }

            final HostState logoff = ObjectMapperManager.getInstance()
                    .readValue("{\"power\":{\"type\":\"LOGOFF\",\"timeout\":2,\"force\":true}}", HostState.class);
            new HostStateProcessor(logoff, false).run();

            assertTrue(session.waitFor(30, TimeUnit.SECONDS), "the session ended");
        } finally {
            session.destroyForcibly();
            server.destroy();
        }
    }
}
