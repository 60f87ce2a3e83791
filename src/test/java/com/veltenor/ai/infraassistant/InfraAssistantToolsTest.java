package com.veltenor.ai.infraassistant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veltenor.ai.AiService;
import com.veltenor.ai.RequestContext;
import com.veltenor.ai.StandIns;
import com.veltenor.ai.TestDb;
import com.veltenor.ai.infraassistant.message.Message;
import com.veltenor.ai.infraassistant.message.MessageContent;
import com.veltenor.ai.pe.PEClientTest;
import com.veltenor.ai.persist.SensitiveString;
import com.veltenor.ai.settings.AiProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each message names a tool and its JSON arguments; the LLM stand-in calls it, and the tool reaches
 * the PE services stand-in with the operator's token.
 */
class InfraAssistantToolsTest {
    /**
     * Shared by all tests and closed once after the last one, so the servers keep their ports for
     * the whole class.
     */
    private static StandIns standIns;
    private static AiService aiService;

    @BeforeAll
    static void start() {
        standIns = new StandIns();
        // Built once without init; each test configures it through saveSettings after the database
        // has been cleaned.
        aiService = new AiService(TestDb.dataSource(), standIns.config());
    }

    @AfterAll
    static void stop() {
        aiService.cleanup();
        standIns.close();
    }

    @BeforeEach
    void configure() {
        // Cleaning also removes the stored provider settings, so they are saved again right after.
        TestDb.clean();
        aiService.saveSettings(new SensitiveString(StandIns.API_KEY), standIns.llmUrl(), AiProvider.OPENAI);
    }

    /** Sends the messages in one conversation; returns the answers, checking each made one call of its tool. */
    private static List<Message> ask(String... messages) {
        var service = aiService.getInfraAssistantService();
        // The first message opens the conversation, so its answer is the only ASSISTANT message
        // there.
        var conversation = service.createConversation(PEClientTest.OPERATOR, messages[0]);
        var context = new RequestContext(PEClientTest.OPERATOR.subjectId(), PEClientTest.OPERATOR.token(),
                conversation.id());
        // Copied into an ArrayList because Stream.toList returns an unmodifiable list and more
        // answers are added below.
        List<Message> answers = new ArrayList<>(conversation.messages().stream()
                .filter(m -> m.sender() == Message.MessageSender.ASSISTANT).toList());
        // Later messages go to the same conversation in order, adding one answer per message.
        for (int i = 1; i < messages.length; i++) {
            answers.add(service.sendMessage(context, messages[i]));
        }
        // answers.get(i) belongs to messages[i]. The tool name is the text before the first space,
        // for example getServiceStatus from getServiceStatus {"service": "puppetdb"}, or the whole
        // message when it has no arguments.
        for (int i = 0; i < messages.length; i++) {
            assertEquals(1, answers.get(i).toolCalls().size());
            assertEquals(messages[i].split(" ")[0], answers.get(i).toolCalls().get(0).name());
        }
        return answers;
    }

    /** The outputs of the tool calls the messages made. */
    private static List<String> outputs(String... messages) {
        // Each answer is checked in ask() to have exactly one tool call, so index 0 is always
        // present here.
        return ask(messages).stream().map(m -> m.toolCalls().get(0).output()).toList();
    }

    @Test
    void readsStatusAndMetricsOfAService() {
        var out = outputs("getServiceStatus {\"service\": \"puppetdb\"}", "getServiceMetrics {\"service\": \"puppetdb\"}");
        // The status output has the maintenance flag but no queue depth; only the metrics output
        // has the queue depth.
        assertTrue(out.get(0).contains("maintenance_mode?"));
        assertFalse(out.get(0).contains("queue_depth"));
        assertTrue(out.get(1).contains("queue_depth"));
    }

    @Test
    void queriesPuppetDbThroughTheAgent() {
        // The text blocks keep the double escaping: the outer question argument holds a
        // runPqlQuery call whose pql value is quoted inside it.
        var answers = ask("""
                queryPuppetDB {"question": "runPqlQuery {\\"pql\\": \\"nodes[certname, report_timestamp] {}\\"}"}""", """
                queryPuppetDB {"question": "runPqlQuery {\\"pql\\": \\"nodes[certname] { x > 1 }\\"}"}""");
        String output = answers.get(0).toolCalls().get(0).output();
        // The first query's rows reach the tool output, and the answer gets a PQL part with the
        // exact query text.
        assertTrue(output.contains("web01.example.com") && output.contains("2026-12-16T09:31:00Z"));
        assertTrue(answers.get(0).messageContents().stream().anyMatch(c -> c.kind() == MessageContent.ContentKind.PQL
                && c.content().equals(new MessageContent.PqlQuery("nodes[certname, report_timestamp] {}"))));
        // The second query is not valid PQL, so the tool output carries PuppetDB's parse error and
        // the call does not fail.
        String rejected = answers.get(1).toolCalls().get(0).output();
        assertTrue(rejected.contains("Error from PuppetDB") && rejected.contains("PQL parse error"));
    }

    @Test
    void readsNodeGroupsAndEnvironments() {
        // Tools that take no arguments are named alone, with nothing after the name.
        var out = outputs("getNodeGroups", "getEnvironments");
        assertTrue(out.get(0).contains("Web servers"));
        assertTrue(out.get(1).contains("development"));
    }

    @Test
    void readsTheCallerAndOtherUsersAndRoles() {
        // The current-user output holds the caller's record and not the admin's, while getUsers
        // lists other users too.
        var out = outputs("getCurrentUser", "getUsers", "getRoles");
        assertTrue(out.get(0).contains("ops@example.com"));
        assertFalse(out.get(0).contains("admin@example.com"));
        assertTrue(out.get(1).contains("admin@example.com") && out.get(1).contains("guest@example.com"));
        assertTrue(out.get(2).contains("Operators"));
    }

    @Test
    void readsDeployedModulesAndDeployStatus() {
        var out = outputs("getModules", "getDeployStatus");
        // The module list includes a pre-release version, and the deploy status reports a module
        // that could not be fetched.
        assertTrue(out.get(0).contains("3.0.0-rc1"));
        assertTrue(out.get(1).contains("Unable to fetch module example-broken"));
    }

    @Test
    void patchingToolsStopAtTheLicenceCheck() {
        // All three patching tools return the licence message instead of data, whatever arguments
        // they get.
        var out = outputs("getPatchGroups {\"params\": {\"limit\": 10}}", "getPatchJobs {\"pagination\": {}}",
                "getNodePatchSummary {\"certname\": \"web01.example.com\"}");
        out.forEach(o -> assertTrue(o.contains("Premium Patching is not enabled"), o));
    }

    @Test
    void readsVulnerabilitiesAndAffectedNodes() {
        // Covers the vulnerability list, one vulnerability by id, the nodes affected by another
        // id, and the vulnerabilities on one node.
        var out = outputs("getVulnerabilities",
                "getVulnerabiliy {\"vulnerabilityId\": \"dd7fe6f7-6ad8-48b2-950b-183c37cf881a\"}",
                "getNodesAffectedByVulnerabiliy {\"vulnerabilityId\": \"0d950199-f4c2-424c-8f02-ed49e63cf7a6\"}",
                "getVulnerabilitiesAffectingNode {\"certname\": \"web01.example.com\"}");
        assertTrue(out.get(0).contains("OpenSSL buffer overread") && out.get(0).contains("Sudo privilege escalation"));
        assertTrue(out.get(1).contains("Update sudo to 1.9.16"));
        assertTrue(out.get(2).contains("3.0.11") && out.get(2).contains("3.0.13"));
        assertTrue(out.get(3).contains("OpenSSL buffer overread"));
        // The per-node list is filtered to that node, so it names the OpenSSL issue but not the
        // sudo one.
        assertFalse(out.get(3).contains("Sudo"));
    }

    @Test
    void readsLatestForgeReleasesWithAMissingModule() {
        // Each list mixes slash and dash forms of module names and includes one module that does
        // not exist.
        var out = outputs("getLatestModuleVersionForList {\"list\": [\"acme/ntp\", \"acme-missing\"]}",
                "getLatestModuleReleaseForList {\"list\": [\"acme-ntp\", \"acme/missing\"]}");
        // A missing module becomes an error line in the output instead of failing the whole list,
        // and the lines are joined with a newline.
        assertEquals("Module=acme/ntp, Latest version=3.2.0\nError 'Module 'acme-missing' not found' while "
                + "processing forge response for module acme-missing", out.get(0));
        assertTrue(out.get(1).contains("Apache-2.0"));
        // The release lookup keeps a null entry for the missing module at the end of a JSON array;
        // whitespace is removed before the check.
        assertTrue(out.get(1).replaceAll("\\s", "").endsWith("},null]"), out.get(1));
    }

    @Test
    void readsTasksPlansAndJobs() {
        // Job listings take an input object of filters, such as a limit, a job type, a task name,
        // an order or a result state.
        var out = outputs("getTasks {\"environment\": \"production\"}",
                "getTask {\"taskId\": \"package/install\", \"environment\": \"production\"}",
                "getPlans {\"environment\": \"production\"}",
                "getPlan {\"planId\": \"profile/firewall\", \"environment\": \"production\"}",
                "getJobs {\"input\": {\"limit\": 5, \"type\": \"TASK\", \"task\": \"package::install\"}}",
                "getJobEvents {\"jobId\": \"13\"}",
                "getPlanJobs {\"input\": {\"limit\": 5, \"orderBy\": \"OWNER\", \"results\": \"success\"}}",
                "getPlanJobEvents {\"planJobId\": \"7\"}",
                "getScheduledJobs {\"input\": {\"limit\": 5, \"type\": \"TASK\"}}");
        assertTrue(out.get(0).contains("/orchestrator/v1/tasks/package/install"));
        assertTrue(out.get(1).contains("Install a package"));
        assertTrue(out.get(2).contains("profile::firewall"));
        assertTrue(out.get(3).contains("Open firewall ports on targets"));
        assertTrue(out.get(4).contains("Install htop"));
        // The job named Nightly run is absent from both the filtered task-job listing and the
        // filtered scheduled-job listing.
        assertFalse(out.get(4).contains("Nightly run"));
        assertTrue(out.get(5).contains("No package htop found"));
        assertTrue(out.get(6).contains("Open 443"));
        assertTrue(out.get(7).contains("plan_finished"));
        assertTrue(out.get(8).contains("Weekly package refresh"));
        assertFalse(out.get(8).contains("Nightly run"));
    }
}
