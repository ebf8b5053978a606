/*
 * Checks Coder against AsyncParser. A HostState encoded by Coder and placed after "STATE data="
 * parses back with the same host name, users and USB switch. Encoded with the UsersView JSON view,
 * it keeps only the users: host name and USB come back null.
 */
package de.norrotor.lda.context.service.codec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.norrotor.lda.context.service.parser.async.AsyncParser;
import de.norrotor.lda.domain.HostState;
import de.norrotor.lda.domain.State;
import de.norrotor.lda.domain.Switch;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A host state encoded for a STATE line reads back as the same state; a JSON view leaves out what
 * it does not name.
 */
class CoderTest {

    @Test
    void hostStateEncodedForStateLine() throws Exception {
        final HostState state = new HostState();
        state.setHostName("pc01");
        state.setUsers(List.of("pc01\\alice"));
        final State usb = new State();
        usb.setState(Switch.OFF);
        state.setUsb(usb);

        final String payload = new Coder().encode(state);
        // The payload must carry Coder's own BASE64_PREFIX, the form the parser reads as data.
        assertTrue(payload.startsWith(Coder.BASE64_PREFIX));

        final HostState read = (HostState) new AsyncParser("STATE data=" + payload).parse().getData();
        assertEquals("pc01", read.getHostName());
        // List.copyOf compares the users element by element, whatever collection type getUsers
        // returns.
        assertEquals(List.of("pc01\\alice"), List.copyOf(read.getUsers()));
        assertEquals(Switch.OFF, read.getUsb().getState());

        final HostState users = (HostState) new AsyncParser("STATE data="
                + new Coder().encode(state, HostState.JsonViews.UsersView.class)).parse().getData();
        assertEquals(List.of("pc01\\alice"), List.copyOf(users.getUsers()));
        assertNull(users.getHostName());
        assertNull(users.getUsb());
    }
}
