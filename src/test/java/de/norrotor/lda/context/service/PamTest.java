package de.norrotor.lda.context.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.norrotor.lda.domain.pam.ApplicationMap;
import de.norrotor.lda.utils.ObjectMapperManager;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;

/**
 * The program access manager as the service context starts it: PAM switched on at the
 * control-service stand-in applies its lists through the natives and enables PAM, and a program
 * that starts and ends reaches the stand-in as a log (through the monitor stand-in).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@Timeout(value = 90, unit = TimeUnit.SECONDS)
class PamTest {

    private static final Path STATES = Path.of(System.getenv("LDA_STATE_DIR"));

    /** Sends a request to the control-service stand-in's http side and returns the answer. */
    static String admin(String _method, String _path, String _json) throws Exception {
        final HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:8080" + _path))
                .header("Content-Type", "application/json");
        request.method(_method, _json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(_json));
        final HttpResponse<String> response = HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
        assertTrue(response.statusCode() < 300, response.body());
        return response.body();
    }

    private static String readState(String _file) throws Exception {
        final Path file = STATES.resolve(_file);
        return Files.exists(file) ? Files.readString(file) : "";
    }

    /** Runs first in this JVM, so no other natives class has loaded the library yet. */
    @Test
    @Order(1)
    void applicationKeyedByPathAndArguments() {
        final ApplicationMap applications = new ApplicationMap();
        applications.put("Sleep", "/usr/bin/sleep", " 10 ", "", "", 0);
        assertTrue(applications.containsKey("\"/usr/bin/sleep\" 10"), applications.keySet().toString());
    }

    @Test
    @Order(2)
    void pamOnAppliesListsAndProgramsAreLogged() throws Exception {
        final Path monitor = Path.of(System.getenv("LDA_AGENT_DIR"), "bin", "ldas-pam-monitor.exe");
        Files.createDirectories(monitor.getParent());
        Files.copy(Path.of("stubs/pam-monitor/ldas-pam-monitor.exe"), monitor, StandardCopyOption.REPLACE_EXISTING);
        admin("PUT", "/admin/pam/whitelist", "[\"/usr/bin/\"]");
        admin("PUT", "/admin/pam/blacklist", "[\"/usr/games/\"]");
        admin("PUT", "/admin/controlStates/PROGRAM_ACCESS_MANAGER", "{\"status\":\"OFF\"}");
        System.setProperty("rmi_port", "4587");
        System.setProperty("server_port", "4586");
        ServiceContextImpl.getInstance().initialize();
        while (!readState("pam").contains("disabled")) {
            Thread.sleep(200);
        }

        admin("PUT", "/admin/controlStates/PROGRAM_ACCESS_MANAGER", "{\"status\":\"ON\"}");
        while (!readState("pam").contains("enabled")) {
            Thread.sleep(200);
        }
        assertEquals("/usr/bin/", readState("pam_whitelist").strip());
        assertEquals("/usr/games/", readState("pam_blacklist").strip());

        // sleep is an application here (src/test/resources/applications); the export runs 10-20 s after start
        final int before = ObjectMapperManager.getInstance().readTree(admin("GET", "/admin/pam/logs", null)).size();
        new ProcessBuilder("/usr/bin/sleep", "1.5").start().waitFor();
        JsonNode logs;
        do {
            Thread.sleep(500);
            logs = ObjectMapperManager.getInstance().readTree(admin("GET", "/admin/pam/logs", null));
        } while (logs.size() == before || !logs.get(before).path("stop").isNumber());
        assertEquals("/usr/bin/sleep", logs.get(before).get("path").asText());
    }
}
