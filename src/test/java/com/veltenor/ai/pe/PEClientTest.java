/*
 * Tests PEClient against the HTTP servers started by StandIns, building the client from that
 * helper's config. Three request contexts carry different tokens: OPERATOR's calls succeed,
 * GUEST's node query is forbidden, and REVOKED's token is refused. The tests check how pagination
 * limits are clamped, how each error status turns into an exception carrying the server's message,
 * and which calls leave the token out.
 */
package com.veltenor.ai.pe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.galvotor.http.client.ClientOptions;
import com.galvotor.http.client.Sync;
import com.veltenor.ai.RequestContext;
import com.veltenor.ai.StandIns;
import com.veltenor.ai.pe.orchestrator.JobsPaginationInput;
import com.veltenor.ai.pe.orchestrator.PlanJobPaginationInput;
import com.veltenor.ai.pe.orchestrator.ScheduledJobPaginationInput;

import jakarta.ws.rs.BadRequestException;
import jakarta.ws.rs.InternalServerErrorException;
import jakarta.ws.rs.NotAuthorizedException;
import jakarta.ws.rs.NotFoundException;
import jakarta.ws.rs.ServiceUnavailableException;

import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class PEClientTest {
    public static final RequestContext OPERATOR = new RequestContext(
            UUID.fromString("6bc7f3e6-9d4e-46bf-9f45-2a51daf2bfda"), "operator-5d3a8e61c4", null);
    private static final RequestContext GUEST = new RequestContext(
            UUID.fromString("720d2333-cfa3-4dfb-9252-04640ef56673"), "guest-9e2f47b0d1", null);
    /**
     * A random subject with a token the server rejects, used to find out which calls send the
     * token.
     */
    private static final RequestContext REVOKED = new RequestContext(UUID.randomUUID(), "revoked-token", null);
    private static StandIns standIns;
    private static PEClient client;

    @BeforeAll
    static void start() {
        standIns = new StandIns();
        client = new PEClient(standIns.config(), Sync.createClient(new ClientOptions()));
    }

    @AfterAll
    static void stop() {
        standIns.close();
    }

    @Test
    void sendsJobLimitsOutsideOneTo50As50() {
        // A limit of 120 is sent as 50, and so is 0, while a limit of 1 is sent unchanged; the
        // pagination block of each reply echoes the limit that was sent.
        JsonNode jobs = client.getJobs(OPERATOR, new JobsPaginationInput(120, 0, null, null, null, null, null, null));
        assertEquals(50, jobs.at("/pagination/limit").asInt());
        assertEquals(3, jobs.get("items").size());
        JsonNode planJobs = client.getPlanJobs(OPERATOR, new PlanJobPaginationInput(0, 0, null, null, null, null, null));
        assertEquals(50, planJobs.at("/pagination/limit").asInt());
        JsonNode scheduled = client.getScheduledJobs(OPERATOR, new ScheduledJobPaginationInput(1, 1, null, null, null));
        assertEquals(1, scheduled.at("/pagination/limit").asInt());
        // The offset is passed through as well: the single item returned is the one the server
        // lists at offset 1.
        assertEquals("4", scheduled.at("/items/0/name").asText());
    }

    @Test
    void raisesEachErrorStatusAsItsExceptionWithTheServersMessage() {
        // A 400 answer becomes BadRequestException, and its message begins with the server's parse
        // error text.
        assertTrue(assertThrows(BadRequestException.class, () -> client.queryPDB("nodes { x > 1 }", OPERATOR))
                .getMessage().startsWith("PQL parse error"));
        // A forbidden answer produces a message naming the missing permission; the test only
        // requires a RuntimeException, not a more specific type.
        assertEquals("Forbidden error accessing PuppetDB: User guest may not view node data. "
                        + "Make sure the user has the \"nodes:view_data:*\" permission",
                assertThrows(RuntimeException.class, () -> client.queryPDB("nodes {}", GUEST)).getMessage());
        assertEquals("Vulnerability 'nope' not found",
                assertThrows(NotFoundException.class, () -> client.getVulnerability(OPERATOR, "nope")).getMessage());
        // A 500 answer becomes InternalServerErrorException, with the message taken from the JSON
        // body.
        assertEquals("Vulnerability database unreachable", assertThrows(InternalServerErrorException.class,
                () -> client.getVulnerability(OPERATOR, "00000000-dead-4bad-8000-000000000500")).getMessage());
        // Bodies that are not JSON come back verbatim.
        assertEquals("<html><body><h1>503 Service Unavailable</h1>Back soon.</body></html>",
                assertThrows(ServiceUnavailableException.class,
                        () -> client.getJobEvents(OPERATOR, "maintenance")).getMessage());
        // A 502 gets no specific exception type: it is raised as a plain RuntimeException, checked
        // by exact class, with the status prefixed to the body.
        RuntimeException badGateway = assertThrows(RuntimeException.class,
                () -> client.getLatestModuleVersion("acme/gateway", OPERATOR));
        assertEquals(RuntimeException.class, badGateway.getClass());
        assertEquals("HTTP 502: <html><body><h1>502 Bad Gateway</h1></body></html>", badGateway.getMessage());
    }

    @Test
    void sendsStatusAndForgeCallsWithoutTheToken() {
        // The stand-in refuses a revoked token wherever it is sent.
        assertThrows(NotAuthorizedException.class, () -> client.getGroups(REVOKED));
        // The status and module-version calls still succeed with the refused token, which shows
        // that these calls do not send it.
        assertEquals("running",
                client.getServiceStatuses(Service.puppetdb, "info", REVOKED).at("/puppetdb/state").asText());
        assertEquals("3.2.0", client.getLatestModuleVersion("acme/ntp", REVOKED));
    }
}
