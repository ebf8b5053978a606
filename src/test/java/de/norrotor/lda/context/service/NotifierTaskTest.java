package de.norrotor.lda.context.service;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/**
 * The host-state report while the LD server link is down: runs send nothing and leave the next
 * run after the reconnect to send everything again.
 */
class NotifierTaskTest {

    @Test
    void offlineRunsLeaveFullReportForReconnect() {
        // the Communicator is never started here, so it is offline
        final NotifierTask task = new NotifierTask();
        task.run();
        assertFalse(task.isInitialized());
    }
}
