/*
 * Acts as a singleton client for the control service and sets itself up lazily on first use. Setup
 * resolves the base URIs through DnsMinion and fetches the deploy environment's CA chain over
 * HTTP. It installs that chain and rebuilds the REST template, finds this host by name, reads the
 * operating-system id from the deploy agent's metadata file, and looks up the PAM group for that
 * host and OS. The resulting links are the prefix of every later call: host-status links for beam,
 * monitor, power, control states and user sessions, and PAM links for applications, lists and
 * logs. Reads go through the GET helpers of the superclass, and writes are PATCHes whose responses
 * are ignored.
 */
package de.norrotor.lda.utils.controlservice;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.norrotor.lda.context.service.ProgramAccessManager;
import de.norrotor.lda.domain.Beam;
import de.norrotor.lda.domain.HostState;
import de.norrotor.lda.domain.Monitor;
import de.norrotor.lda.domain.PowerState;
import de.norrotor.lda.domain.State;
import de.norrotor.lda.domain.Switch;
import de.norrotor.lda.domain.controlservice.ControlStatus;
import de.norrotor.lda.domain.controlservice.DeployEnvironment;
import de.norrotor.lda.domain.controlservice.Host;
import de.norrotor.lda.domain.controlservice.UserSession;
import de.norrotor.lda.domain.controlservice.temp.TempBeam;
import de.norrotor.lda.domain.controlservice.temp.TempPowerState;
import de.norrotor.lda.domain.deployagent.MetaData;
import de.norrotor.lda.domain.exam.Exam;
import de.norrotor.lda.domain.pam.Application;
import de.norrotor.lda.domain.pam.ProcessLogHelper;
import de.norrotor.lda.natives.NativeConstants;
import de.norrotor.lda.utils.DnsMinion;
import de.norrotor.lda.utils.NetUtils;
import de.norrotor.lda.utils.ObjectMapperManager;
import de.norrotor.lda.utils.SSLUtils;

import java.net.URI;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.hateoas.CollectionModel;
import org.springframework.hateoas.EntityModel;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class ControlServiceClient
        extends ControlServiceClientInternal {

    private static final Logger log = LoggerFactory.getLogger(ControlServiceClient.class);

    /**
     * Set only at the very end of initialize, so a setup that throws partway is run again from the
     * start on the next getInstance call.
     */
    private boolean initialized = false;
    private Long hostId;
    private String hostStatusLink;
    private Long osId;
    private Long pamGroupId;
    private String pamGroupLink;
    private String pamLogLink;
    private URI ctrlBaseHttp;
    private URI ctrlBase;
    private String ctrlRsBase;
    private String ctrlWebsocket;

    private static ControlServiceClient client;


    private static final String PATH_OTHER_CERT = "/agent/ld-ca-chain.crt";
    /**
     * Fixed marker written as loggedInAt on the session with the lowest idle time; it tags that
     * session as the active one and is not a real login time.
     */
    private static final LocalDateTime MOST_ACTIVE_SESSION_TAG = LocalDateTime.of(2000, 1, 1, 1, 1, 1);


    /**
     * Calls initialize on every invocation, which returns at once after the first success;
     * exceptions from setup reach the caller and no instance is returned.
     */
    public static ControlServiceClient getInstance() {

        if (client == null)
            client = new ControlServiceClient();
        client.initialize();
        return client;

    }

    private ControlServiceClient() {

    }

    /**
     * Runs in initialize before the CA chain is installed and reads from the plain HTTP base, e.g.
     * http base + "/rpc/deployEnvironment"; returns null when no resource comes back.
     */
    private DeployEnvironment getDeployEnvironment() {

        log.info(ctrlBaseHttp.toString());
        String url = new API_Traverson(ctrlBaseHttp).follow("rpc", "deployEnvironment").url();
        log.info(url);
        EntityModel<DeployEnvironment> resource = getResourceForLink(url, DeployEnvironment.class);
        if (resource == null)
            return null;
        return resource.getContent();

    }

    /**
     * Builds a URL such as ctrlRsBase + "/hosts/search/findByCn?cn=" + hostName; returns null when
     * the lookup yields no resource.
     */
    private Host findHostByName(String hostName) {

        String findBy = new API_Traverson(ctrlRsBase)
                .follow("hosts", "search", "findByCn")
                .parameter("cn", hostName)
                .url();

        EntityModel<Host> resource = getResourceForLink(findBy,
                Host.class);
        if (resource == null)
            return null;
        return (resource.getContent());

    }

    /**
     * parameters alternates "?"/"&" and "=", giving e.g.
     * ".../findPamGroupIdByIds?hostId=1&osId=2". Any exception during the request is swallowed and
     * reported as null, the same as a missing body.
     */
    private Long findPamGroupIdByIds(Long hostId, Long osId) {

        String findBy = new API_Traverson(ctrlRsBase)
                .follow("pamCatalogs", "search", "findPamGroupIdByIds")
                .parameters("hostId", hostId.toString(), "osId", osId.toString())
                .url();

        try {
            ResponseEntity<Long> responseEntity = getRestTemplate().exchange(findBy, HttpMethod.GET, null, Long.class);
            if (responseEntity == null) {
                log.info(""+(responseEntity == null));
                return null;
            }
            return responseEntity.getBody();
        }
        catch (Exception e) {
            return null;
        }

    }

    private void initialize() {
        if (initialized)
            return;
        try {
            // Both lookups go through DnsMinion with retries; any failure is wrapped in a
            // RuntimeException and aborts setup before other state is set.
            ctrlBase =URI.create(DnsMinion.getInstance().getUriWithRetries(DnsMinion.URI_HTTPS_CTRL));
            ctrlBaseHttp =URI.create(DnsMinion.getInstance().getUriWithRetries(DnsMinion.URI_HTTP_CTRL));
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }

        ctrlRsBase = new API_Traverson(ctrlBase).follow("rs").url();
        ctrlWebsocket = new API_Traverson(ctrlBase).follow("ws").url().replaceFirst( "https?://", "wss://" );
        log.info("ctrlBase: " + ctrlBase);
        log.info("ctrlBaseHttp: " + ctrlBaseHttp);
        log.info("ctrlRsBase: " + ctrlRsBase);
        log.info("ctrlWebsocket: " + ctrlWebsocket);

        // The CA chain is installed and the REST template rebuilt before the first request against
        // the HTTPS "rs" base in findHostByName.
        String cert = getDeployEnvironment().getCaChain().getContent();
        SSLUtils.installRemoteCaChain(cert);
        recreateRestTemplate();

        // Host
        Host host = findHostByName(NetUtils.getHostName());
        if (host == null) {
            throw new IllegalStateException("Host " + NetUtils.getHostName() + " is not known to the control service");
        }
        hostId = host.getOid();
        // The host's own link plus "/hostStatus" is the prefix for every host-state read and write
        // below.
        hostStatusLink = host.getLink().concat("/hostStatus");
        ObjectMapper om = ObjectMapperManager.getInstance();

        // The file named "metadata" in the deploy agent directory is parsed with the shared
        // ObjectMapper. A missing or unreadable file is logged and rethrown, which stops setup.
        try {

            // load metadata
            osId = om.readValue(
                    Paths.get(NativeConstants.getDeployAgentDir()).resolve("metadata").toFile(),
                    MetaData.class).getOperatingSystem().getOid();
        } catch (Exception e) {
            log.error("", e);
            throw new RuntimeException(e);
        }

        // PAM group of this host and operating system
        pamGroupId = findPamGroupIdByIds(hostId, osId);
        pamGroupLink = new API_Traverson(ctrlRsBase).follow("pamGroups", String.valueOf(pamGroupId)).url();
        pamLogLink = new API_Traverson(ctrlRsBase).follow("pamLogs").url();
        initialized = true;
    }

    /**
     * Prefix and suffix are joined unchanged, so the suffix carries its own "/" or "?", e.g.
     * hostStatusLink + "/monitor"; returns null when no resource is found.
     */
    public <T> T findObject(Class<T> clazz, String prefix, String suffix) {

        EntityModel<T> resource = getResourceForLink(prefix.concat(suffix), clazz);
        if (resource == null)
            return null;
        return resource.getContent();

    }

    /**
     * The PAM reads fetch sub-collections of the PAM group link, such as pamGroupLink +
     * "/applications".
     */
    public Collection<Application> findApplications() {

        return getCollectionForLink(getPamGroupLink().concat("/applications"), Application.class);

    }

    public Collection<String> findBlacklist() {

        return getCollectionForLink(getPamGroupLink().concat("/blacklist"), String.class);

    }

    public Collection<String> findWhitelist() {

        return getCollectionForLink(getPamGroupLink().concat("/whitelist"), String.class);

    }

    /**
     * The send methods PATCH the full collection held by the ProgramAccessManager to the matching
     * PAM group sub-path and discard the response.
     */
    public void sendApplications(ProgramAccessManager pam) {

        getRestTemplate().patchForObject(getPamGroupLink().concat("/applications"),
                pam.getApplications(),
                Object.class);

    }

    public void sendBlacklist(ProgramAccessManager pam) {

        getRestTemplate().patchForObject(getPamGroupLink().concat("/blacklist"),
                pam.getBlacklist(),
                Object.class);

    }

    public void sendWhitelist(ProgramAccessManager pam) {

        getRestTemplate().patchForObject(getPamGroupLink().concat("/whitelist"),
                pam.getWhitelist(),
                Object.class);

    }

    /**
     * The anonymous ParameterizedTypeReference subclass keeps the generic List<Long> type at
     * runtime, so the response body can be read as a list of Long.
     */
    public List<Long> sendLogs(List<ProcessLogHelper> logs) {

        ParameterizedTypeReference<List<Long>> responseTypeRef =
                new ParameterizedTypeReference<>(){};
        ResponseEntity<List<Long>> resourcesEntity =
                getRestTemplate().exchange(pamLogLink, HttpMethod.PATCH, new HttpEntity<>(logs), responseTypeRef);

        return resourcesEntity.getBody();

    }

    /**
     * T is not tied to clazz, so the element type is whatever the caller assigns; returns null
     * when no collection comes back.
     */
    public <T> Collection<EntityModel<T>> findResources(Class<?> clazz, String prefix, String suffix) {

        CollectionModel<EntityModel<T>> resources =
                getResourcesOfResourcesForLink(prefix.concat(suffix), clazz);
        if (resources == null)
            return null;
        return resources.getContent();

    }

    /**
     * Beam and power state arrive as Temp transfer types and are converted with toBeam and
     * toPowerState; a missing resource yields null.
     */
    public Beam findBeam() {

        TempBeam temp = findObject(TempBeam.class, getHostStatusLink(), "/beam");
        if (temp != null)
            return temp.toBeam();
        return null;

    }

    public ControlStatus findControlStatusByType(ControlStatus.Type type) {

        // The type filter goes in as a query suffix, e.g. hostStatusLink +
        // "/controlStates?type=USB".
        return findObject(ControlStatus.class, getHostStatusLink(), "/controlStates?type=" + type.toString());

    }

    public ControlStatus findControlStatusByID(Long id) {

        return findObject(ControlStatus.class, getHostStatusLink(), "/controlStates?id=" + id.toString());

    }

    public Collection<EntityModel<ControlStatus>> findAllControlStates() {

        return findResources(ControlStatus.class, getHostStatusLink(), "/controlStates");

    }

    public Monitor findMonitor() {

        return findObject(Monitor.class, getHostStatusLink(), "/monitor");

    }

    public PowerState findPowerState() {

        TempPowerState temp = findObject(TempPowerState.class, getHostStatusLink(), "/powerState");
        if (temp != null)
            return temp.toPowerState();
        return null;

    }

    public void deletePowerState() {

        getRestTemplate().delete(getHostStatusLink().concat("/powerState"));

    }

    /**
     * DEFAULT sends the uptime and sessions, ONLYUSERS sends only the sessions, and EVERYTHING
     * also adds the agent version and OS fields.
     */
    public void sendHostState(HostState hostState, HostStateInfoType whatToSend) {

        HashMap<String, Object> map = new HashMap<>();
        ArrayList<UserSession> userSessions = new ArrayList<>();
        // cases fall through: EVERYTHING includes DEFAULT, DEFAULT includes ONLYUSERS
        switch (whatToSend) {
            case EVERYTHING:
                map.put("controlAgentVersion", hostState.getAgentVersion());
                map.put("osArch", hostState.getOsArch());
                map.put("osName", hostState.getOsName());
                map.put("osVersion", hostState.getOsVersion());
            case DEFAULT:
                // Uptime is taken as a count of seconds and sent as a Duration.
                map.put("uptime", Duration.ofSeconds(hostState.getUptime()));
            case ONLYUSERS:
                long minIdleTime = Long.MAX_VALUE;
                UserSession activeSession = null;
                for (String user : hostState.getUsers()) {
                    UserSession session = new UserSession();
                    // The regex matches one backslash and the limit is 2: "DOM\alice" gives
                    // ["DOM", "alice"], and "alice" gives one element, so that user is logged and
                    // left out of the sessions.
                    String userSplit[] = user.split("\\\\", 2);
                    if (userSplit.length == 1) {
                        log.warn("user " + user + " has no domain");
                    } else if (userSplit.length == 2) {
                        session.setDomain(userSplit[0]);
                        session.setUsername(userSplit[1]);
                        Long idleTime = hostState.getIdleTime().get(user);
                        if (idleTime == null) {
                            // A user with no idle-time entry counts as idle for 0 seconds, which
                            // makes it the strongest candidate for the active session.
                            idleTime = 0L;
                        }
                        // The strict less-than keeps the earlier user on ties; with idle times of
                        // 300 and 20 seconds, the second user's session is tagged.
                        if (idleTime < minIdleTime) {
                            activeSession = session;
                            minIdleTime = idleTime;
                        }
                        session.setIdleSince(Duration.ofSeconds(idleTime));
                        userSessions.add(session);
                    } else {
                        log.error("String userSplit[] = user.split(\"\\\\\\\\\", 2); does not have length 1 or 2");
                    }
                }
                // only the session with the lowest idle time is tagged
                if (activeSession != null) {
                    activeSession.setLoggedInAt(MOST_ACTIVE_SESSION_TAG);
                }
        }
        // The map is empty only for ONLYUSERS, so the host-status PATCH is skipped in that case.
        if (map.isEmpty() == false) {
            getRestTemplate().patchForObject(getHostStatusLink(), map, Object.class);
        }
        // Sent on every call, as an empty list when no user has a domain part.
        getRestTemplate().patchForObject(getHostStatusLink().concat("/userSessions"), userSessions, Object.class);

    }

    /**
     * Each present part of the host state is PATCHed to its own sub-path, and absent parts are
     * skipped. Beam and power state are first wrapped in their Temp transfer types.
     */
    public void redirectHostStateToControlService(HostState hostState) {

        if (hostState.getBeam() != null) {
            TempBeam tempBeam = new TempBeam(hostState.getBeam());
            getRestTemplate().patchForObject(getHostStatusLink().concat("/beam"), tempBeam, Object.class);
        }
        if (hostState.getMonitor() != null) {
            getRestTemplate().patchForObject(getHostStatusLink().concat("/monitor"), hostState.getMonitor(), Object.class);
        }
        if (hostState.getPower() != null) {
            TempPowerState tempPowerState = new TempPowerState(hostState.getPower());
            getRestTemplate().patchForObject(getHostStatusLink().concat("/powerState"), tempPowerState, Object.class);
        }
        // The exam switch is ON only when an exam exists and its state is an exam State instance.
        // It is stored on hostState and not sent by this method.
        Exam exam = hostState.getExam();
        State examState = new State();
        if (exam != null && exam.getState() instanceof de.norrotor.lda.domain.exam.State) {
            examState.setState(Switch.ON);
        } else {
            examState.setState(Switch.OFF);
        }
        hostState.setExamState(examState);

        // Non-null states of the eight types are collected and sent in one PATCH, which is skipped
        // when none are set.
        List<ControlStatus> controlStates = new ArrayList<>();
        addControlStatus(controlStates, hostState.getInput(), ControlStatus.Type.INPUT);
        addControlStatus(controlStates, hostState.getInternet(), ControlStatus.Type.INTERNET);
        addControlStatus(controlStates, hostState.getIntranet(), ControlStatus.Type.INTRANET);
        addControlStatus(controlStates, hostState.getPrinter(), ControlStatus.Type.PRINTER);
        addControlStatus(controlStates, hostState.getScreen(), ControlStatus.Type.SCREEN);
        addControlStatus(controlStates, hostState.getSwap(), ControlStatus.Type.SWAP);
        addControlStatus(controlStates, hostState.getUsb(), ControlStatus.Type.USB);
        addControlStatus(controlStates, hostState.getWebfilter(), ControlStatus.Type.WEBFILTER);
        if (controlStates.size() > 0) {
            getRestTemplate().patchForObject(getHostStatusLink().concat("/controlStates"), controlStates, Object.class);
        }

    }

    /**
     * Appends nothing for a null state; otherwise it appends one ControlStatus that carries the
     * state's switch value and the given type.
     */
    private void addControlStatus(List<ControlStatus> controlStates, State state, ControlStatus.Type type) {
        if (state != null) {
            ControlStatus controlStatus = new ControlStatus();
            controlStatus.setStatus(state.getState());
            controlStatus.setType(type);
            controlStates.add(controlStatus);
        }
    }

    /**
     * Ordered from most to least data, matching the fall-through cases in sendHostState.
     */
    public enum HostStateInfoType {EVERYTHING, DEFAULT, ONLYUSERS}

    public Long getHostId() {
        return hostId;
    }

    public String getHostStatusLink() {
        return hostStatusLink;
    }

    public Long getOsId() {
        return osId;
    }

    public String getCtrlRsBase() {
        return ctrlRsBase;
    }

    public String getCtrlWebsocket() {
        return ctrlWebsocket;
    }

    public Long getPamGroupId() {
        return pamGroupId;
    }

    public String getPamGroupLink() {
        return pamGroupLink;
    }

    public String getPamLogLink() {
        return pamLogLink;
    }
}
