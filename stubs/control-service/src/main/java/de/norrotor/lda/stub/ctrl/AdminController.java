package de.norrotor.lda.stub.ctrl;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * Lets a run change the state (e.g. with curl on the http port) the way an operator would through
 * the real control service: each change is stored and announced on the host's STOMP topic with
 * {"oid":…,"type":"UPDATED"}; a power action is sent as it is on the power topic and not stored.
 */
@RestController
public class AdminController {

    private static final Logger log = LoggerFactory.getLogger(AdminController.class);
    private static final String STATUS_TOPIC = "/topic/hosts/" + StubState.HOST_ID + "/hostStatus/";
    private static final String POWER_TOPIC = "/topic/hosts/" + StubState.HOST_ID + "/action/power";

    private final StubState state;
    private final SimpMessagingTemplate stomp;

    /**
     * @param _stomp sends to the broker's topics
     */
    public AdminController(StubState _state, SimpMessagingTemplate _stomp) {
        state = _state;
        stomp = _stomp;
    }

    /**
     * Everything the stand-in holds, including what the agent PATCHed.
     */
    @GetMapping("/admin/state")
    public Map<String, Object> dump() {
        return state.dump();
    }

    /**
     * Sets fields (e.g. {"status":"ON"}) of the control state of a type (INPUT, USB, ...).
     */
    @PutMapping("/admin/controlStates/{type}")
    public Map<String, Object> putControlStatus(@PathVariable("type") String _type, @RequestBody Map<String, Object> _body) {
        long oid = state.patchControlStatus(_type, _body);
        publish(STATUS_TOPIC + "controlStates", oid);
        return state.getControlStatusById(oid);
    }

    /**
     * Replaces the beam ({"action":"START","beamerHost":…,"beamerIp":…,"beamerMcastIp":…,"beamerPort":…,"cancel":…}).
     */
    @PutMapping("/admin/beam")
    public Map<String, Object> putBeam(@RequestBody Map<String, Object> _body) {
        publish(STATUS_TOPIC + "beam", state.putBeam(_body, true));
        return state.getBeam();
    }

    /**
     * Replaces the monitor ({"host":…,"port":…}; {} for no monitoring).
     */
    @PutMapping("/admin/monitor")
    public Map<String, Object> putMonitor(@RequestBody Map<String, Object> _body) {
        publish(STATUS_TOPIC + "monitor", state.putMonitor(_body, true));
        return state.getMonitor();
    }

    /**
     * Sends a power action ({"type":"REBOOT","force":false,"timeout":"PT60S"}) on the power topic.
     */
    @PostMapping("/admin/power")
    public ResponseEntity<Void> power(@RequestBody Map<String, Object> _body) {
        log.info("STOMP SEND {} {}", POWER_TOPIC, _body);
        stomp.convertAndSend(POWER_TOPIC, _body);
        return ResponseEntity.accepted().build();
    }

    /**
     * Replaces the PAM group's white or black list (a JSON array of path prefixes); the agent reads
     * it when PROGRAM_ACCESS_MANAGER is switched on.
     */
    @PutMapping("/admin/pam/{list:whitelist|blacklist}")
    public List<Object> putPamList(@PathVariable("list") String _list, @RequestBody List<Object> _body) {
        log.info("PAM {} = {}", _list, _body);
        state.setPamList(_list, _body);
        return state.getPamList(_list);
    }

    /**
     * The process logs the agent sent, each with its id.
     */
    @GetMapping("/admin/pam/logs")
    public List<Map<String, Object>> pamLogs() {
        return state.getPamLogs();
    }

    private void publish(String _topic, long _oid) {
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("oid", _oid);
        event.put("type", "UPDATED");
        log.info("STOMP SEND {} {}", _topic, event);
        stomp.convertAndSend(_topic, event);
    }
}
