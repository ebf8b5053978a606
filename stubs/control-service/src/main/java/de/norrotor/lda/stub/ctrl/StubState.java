package de.norrotor.lda.stub.ctrl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * The state the stand-in holds for its one host: the host status fields and user sessions the
 * agent PATCHes, and the beam, monitor, power state and control states (one per type) that the
 * agent reads and a run sets through the admin calls. Each of the last four carries an "oid" (the
 * one the STOMP events name). Values are kept as the JSON maps they arrived as. For PAM it holds
 * one group ({@link #PAM_GROUP_ID}) with its applications, white and black list, and the process
 * logs the agent sends, each under its id.
 */
@Component
public class StubState {

    /** The oid of the one host, also used in the topic names. */
    public static final long HOST_ID = 1;
    /** The id of the one PAM group. */
    public static final long PAM_GROUP_ID = 1;

    private String cn;
    private long nextOid = 100;
    private final Map<String, Object> hostStatus = new LinkedHashMap<>();
    private List<Object> userSessions = new ArrayList<>();
    private Map<String, Object> beam;
    private Map<String, Object> monitor;
    private Map<String, Object> powerState;
    private final Map<String, Map<String, Object>> controlStates = new LinkedHashMap<>();
    private final Map<String, List<Object>> pamLists = new LinkedHashMap<>();
    private long nextPamLogId = 1;
    private final Map<Long, Map<String, Object>> pamLogs = new LinkedHashMap<>();

    /** Remembers the host name the agent asked for. */
    public synchronized void setCn(String _cn) {
        cn = _cn;
    }

    /** Merges the fields of a host status PATCH. */
    public synchronized void patchHostStatus(Map<String, Object> _fields) {
        hostStatus.putAll(_fields);
    }

    /** Replaces the user sessions. */
    public synchronized void setUserSessions(List<Object> _sessions) {
        userSessions = _sessions;
    }

    /** @return a copy of the beam, or null when none is held */
    public synchronized Map<String, Object> getBeam() {
        return copy(beam);
    }

    /** Replaces (_replace) or merges the beam; returns its oid. */
    public synchronized long putBeam(Map<String, Object> _fields, boolean _replace) {
        beam = put(beam, _fields, _replace);
        return oid(beam);
    }

    /** @return a copy of the monitor, or null when none is held */
    public synchronized Map<String, Object> getMonitor() {
        return copy(monitor);
    }

    /** Replaces (_replace) or merges the monitor; returns its oid. */
    public synchronized long putMonitor(Map<String, Object> _fields, boolean _replace) {
        monitor = put(monitor, _fields, _replace);
        return oid(monitor);
    }

    /** @return a copy of the power state, or null when none is held */
    public synchronized Map<String, Object> getPowerState() {
        return copy(powerState);
    }

    /** Merges the power state. */
    public synchronized void patchPowerState(Map<String, Object> _fields) {
        powerState = put(powerState, _fields, false);
    }

    /** Removes the power state; returns whether one was held. */
    public synchronized boolean deletePowerState() {
        boolean held = powerState != null;
        powerState = null;
        return held;
    }

    /** @return copies of all control states */
    public synchronized List<Map<String, Object>> getControlStates() {
        List<Map<String, Object>> list = new ArrayList<>();
        controlStates.values().forEach(_status -> list.add(copy(_status)));
        return list;
    }

    /** @return a copy of the control state with this oid, or null */
    public synchronized Map<String, Object> getControlStatusById(long _oid) {
        return controlStates.values().stream().filter(_status -> oid(_status) == _oid).findFirst().map(this::copy).orElse(null);
    }

    /** @return a copy of the control state of this type, or null */
    public synchronized Map<String, Object> getControlStatusByType(String _type) {
        return copy(controlStates.get(_type.toUpperCase(Locale.ROOT)));
    }

    /**
     * Merges the fields into the control state of the given type (created when missing); returns
     * its oid.
     */
    public synchronized long patchControlStatus(String _type, Map<String, Object> _fields) {
        String type = _type.toUpperCase(Locale.ROOT);
        Map<String, Object> status = put(controlStates.get(type), _fields, false);
        status.put("type", type);
        controlStates.put(type, status);
        return oid(status);
    }

    /** @return a copy of the PAM group's list (applications, whitelist or blacklist) */
    public synchronized List<Object> getPamList(String _name) {
        return new ArrayList<>(pamLists.getOrDefault(_name, List.of()));
    }

    /** Replaces the PAM group's list (applications, whitelist or blacklist). */
    public synchronized void setPamList(String _name, List<Object> _list) {
        pamLists.put(_name, new ArrayList<>(_list));
    }

    /**
     * Stores process logs and returns their ids in the same order: an entry with an "id" (a
     * stop-only record) gives the stop time to the log of that id and returns the id; any other
     * entry is stored as a new log under a fresh id.
     */
    public synchronized List<Long> addPamLogs(List<Map<String, Object>> _logs) {
        List<Long> ids = new ArrayList<>();
        for (Map<String, Object> entry : _logs) {
            Object id = entry.get("id");
            if (id != null) {
                long oid = ((Number) id).longValue();
                Map<String, Object> held = pamLogs.get(oid);
                if (held != null) {
                    held.put("stop", entry.get("stop"));
                }
                ids.add(oid);
            } else {
                Map<String, Object> held = new LinkedHashMap<>();
                held.put("id", nextPamLogId);
                entry.forEach(held::putIfAbsent);
                pamLogs.put(nextPamLogId, held);
                ids.add(nextPamLogId++);
            }
        }
        return ids;
    }

    /** @return copies of the stored process logs, each with its "id" */
    public synchronized List<Map<String, Object>> getPamLogs() {
        List<Map<String, Object>> list = new ArrayList<>();
        pamLogs.values().forEach(_entry -> list.add(copy(_entry)));
        return list;
    }

    /** @return everything held, for the admin view */
    public synchronized Map<String, Object> dump() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("hostId", HOST_ID);
        map.put("cn", cn);
        map.put("hostStatus", new LinkedHashMap<>(hostStatus));
        map.put("userSessions", userSessions);
        map.put("beam", beam);
        map.put("monitor", monitor);
        map.put("powerState", powerState);
        map.put("controlStates", getControlStates());
        Map<String, Object> pam = new LinkedHashMap<>();
        pam.put("groupId", PAM_GROUP_ID);
        for (String name : List.of("applications", "whitelist", "blacklist")) {
            pam.put(name, getPamList(name));
        }
        pam.put("logs", getPamLogs());
        map.put("pam", pam);
        return map;
    }

    private Map<String, Object> put(Map<String, Object> _current, Map<String, Object> _fields, boolean _replace) {
        Map<String, Object> next = new LinkedHashMap<>();
        next.put("oid", _current != null ? _current.get("oid") : nextOid++);
        if (_current != null && !_replace) {
            next.putAll(_current);
        }
        _fields.forEach((_key, _value) -> {
            if (!"oid".equals(_key)) {
                next.put(_key, _value);
            }
        });
        return next;
    }

    private long oid(Map<String, Object> _resource) {
        return ((Number) _resource.get("oid")).longValue();
    }

    private Map<String, Object> copy(Map<String, Object> _resource) {
        return _resource == null ? null : new LinkedHashMap<>(_resource);
    }
}
