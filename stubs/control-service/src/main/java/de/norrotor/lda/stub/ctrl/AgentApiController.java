package de.norrotor.lda.stub.ctrl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.DigestUtils;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

/**
 * The calls the agent makes: GET /rpc/deployEnvironment, the host found by cn and its host status
 * resources under /rs/hosts/{id}/hostStatus, the PAM group (/rs/pamCatalogs, /rs/pamGroups/{id}) and
 * process logs (/rs/pamLogs), and the update files. Answers are HAL JSON
 * (application/hal+json) with a self link; a resource the stand-in does not hold gives 404. Every
 * PATCH (and DELETE) is logged with its body.
 */
@RestController
public class AgentApiController {

    private static final Logger log = LoggerFactory.getLogger(AgentApiController.class);
    private static final MediaType HAL_JSON = MediaType.parseMediaType("application/hal+json");
    private static final String HOST_STATUS = "/rs/hosts/{hostId}/hostStatus";
    private static final String PAM_LIST = "/rs/pamGroups/{groupId}/{list:applications|whitelist|blacklist}";

    private final ObjectMapper om = new ObjectMapper();
    private final StubState state;
    private final Path cert;
    private final Path updatesDir;

    /**
     * @param _cert the PEM file of the https certificate
     * @param _updatesDir the folder of update files
     */
    public AgentApiController(StubState _state, @Value("${stub.cert}") String _cert,
            @Value("${stub.updates-dir}") String _updatesDir) {
        state = _state;
        cert = Paths.get(_cert);
        updatesDir = Paths.get(_updatesDir);
    }

    /**
     * The deploy environment; caChain.content is the PEM of the https certificate.
     */
    @GetMapping("/rpc/deployEnvironment")
    public ResponseEntity<Map<String, Object>> deployEnvironment() throws IOException {
        String pem = Files.readString(cert, StandardCharsets.US_ASCII);
        Map<String, Object> caChain = new LinkedHashMap<>();
        caChain.put("content", pem);
        caChain.put("checksum", DigestUtils.md5DigestAsHex(pem.getBytes(StandardCharsets.US_ASCII)));
        caChain.put("description", "CA chain of the control service stand-in (self-signed)");
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("caChain", caChain);
        return hal(body, base() + "/rpc/deployEnvironment");
    }

    /**
     * The one host, whatever cn is asked for; the cn is remembered.
     */
    @GetMapping("/rs/hosts/search/findByCn")
    public ResponseEntity<Map<String, Object>> findByCn(@RequestParam("cn") String _cn, HttpServletRequest _request) {
        log.info("GET findByCn cn={} X-Auth-Mac={}", _cn, _request.getHeader("X-Auth-Mac"));
        state.setCn(_cn);
        String self = base() + "/rs/hosts/" + StubState.HOST_ID;
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("oid", StubState.HOST_ID);
        body.put("cn", _cn);
        ResponseEntity<Map<String, Object>> response = hal(body, self);
        links(response.getBody()).put("hostStatus", Map.of("href", self + "/hostStatus"));
        return response;
    }

    /**
     * Host status fields (controlAgentVersion, os*, uptime).
     */
    @PatchMapping(HOST_STATUS)
    public ResponseEntity<Void> patchHostStatus(@PathVariable("hostId") long _hostId, @RequestBody String _body,
            HttpServletRequest _request) throws IOException {
        return patchFields(_hostId, _body, _request, _fields -> state.patchHostStatus(_fields));
    }

    /**
     * The user sessions (a JSON array), replacing the held ones.
     */
    @PatchMapping(HOST_STATUS + "/userSessions")
    public ResponseEntity<Void> patchUserSessions(@PathVariable("hostId") long _hostId, @RequestBody String _body,
            HttpServletRequest _request) throws IOException {
        logChange(_request, _body);
        if (_hostId != StubState.HOST_ID) {
            return ResponseEntity.notFound().build();
        }
        state.setUserSessions(om.readValue(_body, new TypeReference<List<Object>>() { }));
        return ResponseEntity.noContent().build();
    }

    /**
     * The beam (fields of the agent's TempBeam).
     */
    @GetMapping(HOST_STATUS + "/beam")
    public ResponseEntity<Map<String, Object>> getBeam(@PathVariable("hostId") long _hostId) {
        return found(_hostId, state.getBeam(), "/beam");
    }

    /**
     * Merges the beam.
     */
    @PatchMapping(HOST_STATUS + "/beam")
    public ResponseEntity<Void> patchBeam(@PathVariable("hostId") long _hostId, @RequestBody String _body,
            HttpServletRequest _request) throws IOException {
        return patchFields(_hostId, _body, _request, _fields -> state.putBeam(_fields, false));
    }

    /**
     * The monitor (host, port).
     */
    @GetMapping(HOST_STATUS + "/monitor")
    public ResponseEntity<Map<String, Object>> getMonitor(@PathVariable("hostId") long _hostId) {
        return found(_hostId, state.getMonitor(), "/monitor");
    }

    /**
     * Merges the monitor.
     */
    @PatchMapping(HOST_STATUS + "/monitor")
    public ResponseEntity<Void> patchMonitor(@PathVariable("hostId") long _hostId, @RequestBody String _body,
            HttpServletRequest _request) throws IOException {
        return patchFields(_hostId, _body, _request, _fields -> state.putMonitor(_fields, false));
    }

    /**
     * The power state (fields of the agent's TempPowerState).
     */
    @GetMapping(HOST_STATUS + "/powerState")
    public ResponseEntity<Map<String, Object>> getPowerState(@PathVariable("hostId") long _hostId) {
        return found(_hostId, state.getPowerState(), "/powerState");
    }

    /**
     * Merges the power state.
     */
    @PatchMapping(HOST_STATUS + "/powerState")
    public ResponseEntity<Void> patchPowerState(@PathVariable("hostId") long _hostId, @RequestBody String _body,
            HttpServletRequest _request) throws IOException {
        return patchFields(_hostId, _body, _request, _fields -> state.patchPowerState(_fields));
    }

    /**
     * Removes the power state.
     */
    @DeleteMapping(HOST_STATUS + "/powerState")
    public ResponseEntity<Void> deletePowerState(@PathVariable("hostId") long _hostId, HttpServletRequest _request) {
        logChange(_request, "");
        if (_hostId != StubState.HOST_ID || !state.deletePowerState()) {
            return ResponseEntity.notFound().build();
        }
        return ResponseEntity.noContent().build();
    }

    /**
     * Without parameters all control states as a HAL collection; with ?id= or ?type= the one
     * control state.
     */
    @GetMapping(HOST_STATUS + "/controlStates")
    public ResponseEntity<Map<String, Object>> getControlStates(@PathVariable("hostId") long _hostId,
            @RequestParam(name = "id", required = false) Long _id,
            @RequestParam(name = "type", required = false) String _type) {
        if (_id != null) {
            return found(_hostId, state.getControlStatusById(_id), "/controlStates?id=" + _id);
        }
        if (_type != null) {
            Map<String, Object> status = state.getControlStatusByType(_type);
            return found(_hostId, status, status == null ? "" : "/controlStates?id=" + status.get("oid"));
        }
        if (_hostId != StubState.HOST_ID) {
            return ResponseEntity.notFound().build();
        }
        String self = hostStatusLink() + "/controlStates";
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> status : state.getControlStates()) {
            list.add(hal(status, self + "?id=" + status.get("oid")).getBody());
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("_embedded", Map.of("controlStates", list));
        return hal(body, self);
    }

    /**
     * A JSON array of control states ({type, status, ...}), merged by type.
     */
    @PatchMapping(HOST_STATUS + "/controlStates")
    public ResponseEntity<Void> patchControlStates(@PathVariable("hostId") long _hostId, @RequestBody String _body,
            HttpServletRequest _request) throws IOException {
        logChange(_request, _body);
        if (_hostId != StubState.HOST_ID) {
            return ResponseEntity.notFound().build();
        }
        for (Map<String, Object> status : om.readValue(_body, new TypeReference<List<Map<String, Object>>>() { })) {
            state.patchControlStatus(String.valueOf(status.get("type")), status);
        }
        return ResponseEntity.noContent().build();
    }

    /**
     * The id of the PAM group of the host (a plain JSON number), whatever the operating system.
     */
    @GetMapping("/rs/pamCatalogs/search/findPamGroupIdByIds")
    public ResponseEntity<Long> findPamGroupIdByIds(@RequestParam("hostId") long _hostId, @RequestParam("osId") long _osId) {
        log.info("GET findPamGroupIdByIds hostId={} osId={}", _hostId, _osId);
        if (_hostId != StubState.HOST_ID) {
            return ResponseEntity.notFound().build();
        }
        return ResponseEntity.ok().contentType(MediaType.APPLICATION_JSON).body(StubState.PAM_GROUP_ID);
    }

    /**
     * The applications, white or black list of the PAM group as a HAL collection
     * ({"_embedded":{"whitelist":["/usr/bin/"]}, ...}).
     */
    @GetMapping(PAM_LIST)
    public ResponseEntity<Map<String, Object>> getPamList(@PathVariable("groupId") long _groupId,
            @PathVariable("list") String _list) {
        if (_groupId != StubState.PAM_GROUP_ID) {
            return ResponseEntity.notFound().build();
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("_embedded", Map.of(_list, state.getPamList(_list)));
        return hal(body, base() + "/rs/pamGroups/" + _groupId + "/" + _list);
    }

    /**
     * A JSON array replacing the applications, white or black list of the PAM group.
     */
    @PatchMapping(PAM_LIST)
    public ResponseEntity<Void> patchPamList(@PathVariable("groupId") long _groupId, @PathVariable("list") String _list,
            @RequestBody String _body, HttpServletRequest _request) throws IOException {
        logChange(_request, _body);
        if (_groupId != StubState.PAM_GROUP_ID) {
            return ResponseEntity.notFound().build();
        }
        state.setPamList(_list, om.readValue(_body, new TypeReference<List<Object>>() { }));
        return ResponseEntity.noContent().build();
    }

    /**
     * A JSON array of process logs ({path, hostID, id, start, stop, blocked}); answers their ids in
     * the same order (see {@link StubState#addPamLogs}).
     */
    @PatchMapping("/rs/pamLogs")
    public ResponseEntity<List<Long>> patchPamLogs(@RequestBody String _body, HttpServletRequest _request) throws IOException {
        logChange(_request, _body);
        List<Map<String, Object>> logs = om.readValue(_body, new TypeReference<List<Map<String, Object>>>() { });
        List<Long> ids = state.addPamLogs(logs);
        for (int i = 0; i < logs.size(); i++) {
            log.info("PAM log id={} {}", ids.get(i), logs.get(i));
        }
        return ResponseEntity.ok().contentType(MediaType.APPLICATION_JSON).body(ids);
    }

    /**
     * An update file (&lt;name&gt;.md5, &lt;name&gt;.tar.gz) from the updates folder; the agent asks
     * for {nexus URI}/{agent|console}/{name}.
     */
    @GetMapping("/repository/{repo:agent|console}/{file}")
    public ResponseEntity<Resource> updateFile(@PathVariable("repo") String _repo, @PathVariable("file") String _file) {
        Path file = updatesDir.resolve(_file);
        log.info("GET update file {}/{} -> {}", _repo, _file, Files.isRegularFile(file) ? file : "404");
        if (!Files.isRegularFile(file)) {
            return ResponseEntity.notFound().build();
        }
        return ResponseEntity.ok().contentType(MediaType.APPLICATION_OCTET_STREAM).body(new FileSystemResource(file));
    }

    /**
     * Logs a PATCH of the one host's status and hands its fields to the state; 404 for another host.
     */
    private ResponseEntity<Void> patchFields(long _hostId, String _body, HttpServletRequest _request,
            Consumer<Map<String, Object>> _store) throws IOException {
        logChange(_request, _body);
        if (_hostId != StubState.HOST_ID) {
            return ResponseEntity.notFound().build();
        }
        _store.accept(om.readValue(_body, new TypeReference<Map<String, Object>>() { }));
        return ResponseEntity.noContent().build();
    }

    private ResponseEntity<Map<String, Object>> found(long _hostId, Map<String, Object> _resource, String _suffix) {
        if (_hostId != StubState.HOST_ID || _resource == null) {
            return ResponseEntity.notFound().build();
        }
        return hal(_resource, hostStatusLink() + _suffix);
    }

    private void logChange(HttpServletRequest _request, String _body) {
        String query = _request.getQueryString();
        log.info("{} {}{} body={}", _request.getMethod(), _request.getRequestURI(), query == null ? "" : "?" + query, _body);
    }

    /** The resource with _links.self, as application/hal+json. */
    static ResponseEntity<Map<String, Object>> hal(Map<String, Object> _content, String _self) {
        Map<String, Object> body = new LinkedHashMap<>(_content);
        Map<String, Object> links = new LinkedHashMap<>();
        links.put("self", Map.of("href", _self));
        body.put("_links", links);
        return ResponseEntity.ok().contentType(HAL_JSON).body(body);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> links(Map<String, Object> _body) {
        return (Map<String, Object>) _body.get("_links");
    }

    private static String base() {
        return ServletUriComponentsBuilder.fromCurrentContextPath().toUriString();
    }

    private static String hostStatusLink() {
        return base() + "/rs/hosts/" + StubState.HOST_ID + "/hostStatus";
    }
}
