/*
 * Exposes Puppet Enterprise lookups as langchain4j tools that a chat model can call by name. The
 * text of each @Tool annotation is the description the model reads to pick a tool and fill its
 * arguments. langchain4j passes the calling chat's memory id into the @ToolMemoryId parameter,
 * here a RequestContext, and every method hands that context on. Most methods forward their
 * arguments to one PEClient call and return its JSON unchanged. queryPuppetDB instead runs a
 * separate PuppetDbAgent, and the two forge list methods loop over module names, turning each
 * failed lookup into error text or a null.
 */
package com.veltenor.ai.infraassistant;

import com.fasterxml.jackson.databind.JsonNode;
import com.veltenor.ai.RequestContext;
import com.veltenor.ai.ServiceConfig;
import com.veltenor.ai.pe.PEClient;
import com.veltenor.ai.pe.Service;
import com.veltenor.ai.pe.orchestrator.JobsPaginationInput;
import com.veltenor.ai.pe.orchestrator.PlanJobPaginationInput;
import com.veltenor.ai.pe.orchestrator.ScheduledJobPaginationInput;
import com.veltenor.ai.pe.patching.BasicPagination;
import com.veltenor.ai.pe.patching.GroupParams;
import com.veltenor.ai.pe.primary.ModuleRelease;
import com.galvotor.http.client.SyncHttpClient;

import dev.langchain4j.agent.tool.Tool;
import dev.langchain4j.agent.tool.ToolMemoryId;

import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class InfraAssistantTools {

    /**
     * Used only by queryPuppetDB, to get the model settings for the PuppetDB agent.
     */
    final ServiceConfig serviceConfig;
    /**
     * One client, built from the config and HTTP client, is shared by every tool call on this
     * instance and by each PuppetDbAgent that queryPuppetDB creates.
     */
    final PEClient peClient;

    public InfraAssistantTools(ServiceConfig serviceConfig, SyncHttpClient client) {
        this.serviceConfig = serviceConfig;
        this.peClient = new PEClient(serviceConfig, client);
    }

    /**
     * Tool descriptions are prompt text, so rewording one changes when and how the model calls the
     * tool. This tool and getServiceMetrics call the same PEClient method and differ only in the
     * level string they pass.
     */
    @Tool("""
            Returns a map of service names to service statuses for the given Puppet Enterprise component.
            For Puppet Server, this includes status of the CA, code manager, and file sync.  Puppet Enterprise is only considered
            to be in a properly functioning state if puppet server, puppetdb, node classifier, and orchestrator are in a running
            state.
            """)
    public JsonNode getServiceStatus(@ToolMemoryId RequestContext context, Service service) {
        log.debug("Executing getServiceStatus for {}", service);
        // Asks for the "info" level for the chosen service; what each level returns is up to
        // PEClient.
        return peClient.getServiceStatuses(service, "info", context);
    }

    @Tool("""
            Returns a map of of service name to service metrics including JVM and resource profiling data for the given Puppet
            Enterprise component. Metrics for puppet server include metrics for http calls, puppet function and resource usage,
            catalogs, code manager deployments, jruby usage, and function and resource profiling.
            Puppet Server uses a pool of jrubies to schedule work. Users looking for insight into performance issues
            with Puppet server will frequently want to know how many free jrubies they have and what the average lock 
            wait time is. If the number of free jrubies is close to 0 or the average lock wait time is high, this would 
            indicate a server that is overloaded and needs tuning. 
            The Puppet Server metrics also have function and resource metrics including counts of how often they are used in code. 
            These function and resource counts can be used to identify functions and resources that are consuming more resourced
            than expected.
            Metrics for puppetdb include the database queue depth. When providing metrics information, convert units to a human
            readable form.
            """)
    public JsonNode getServiceMetrics(@ToolMemoryId RequestContext context, Service service) {
        log.debug("Executing getServiceMetrics for {}", service);
        // Same call as getServiceStatus, but with the "debug" level in place of "info".
        return peClient.getServiceStatuses(service, "debug", context);
    }

    @Tool("""
            Accepts a natural language question about PuppetDB data (e.g., node activity, catalog
            runs, reports, facts, resources, or events), and generates a PQL query to answer the users question.
            Use this tool for help writing PQL")
            """)
    public PuppetDbAgent.PuppetDbAgentResponse queryPuppetDB(
            @ToolMemoryId RequestContext context,
            String question
    ) {
        // A new PuppetDbAgent is built for every question, with its own model settings and the
        // shared client, so nothing held by an agent instance carries over between calls.
        var agent = new PuppetDbAgent(serviceConfig.getPuppetDbAgentModelConfig(), peClient);
        log.debug("Executing queryPuppetDB {}", question);
        // The caller's RequestContext goes to the agent unchanged, and the agent's response object
        // is returned as is for langchain4j to hand back to the model.
        var result = agent.chat(context, question);
        log.debug("result: {}", result.toString());
        return result;
    }

    @Tool("""
            Returns an array of node groups. Each entry in the array corresponds to a node group which has a name, id,
            environment, classification (classes), if its an environment group and other fields
            """)
    public JsonNode getNodeGroups(@ToolMemoryId RequestContext context) {
        log.debug("Executing getNodeGroup");
        // No argument besides the context, so the model receives every group PEClient returns and
        // must do any filtering itself.
        return peClient.getGroups(context);
    }

    @Tool("""
            Returns an array of environments from the node classifier's environment data. The responses tell you which
            environments are available, whether a named environment exists, and which classes exist in a certain
            environment.
            """)
    public JsonNode getEnvironments(@ToolMemoryId RequestContext context) {
        log.debug("Executing getEnvironments");
        // No argument besides the context, so an environment name or class is checked by the model
        // reading the whole list.
        return peClient.getEnvironments(context);
    }

    @Tool("""
            Fetches information about the currently authenticated user, such as their id, login,
            email, roles, groups, superuser status.
            """)
    public JsonNode getCurrentUser(@ToolMemoryId RequestContext context) {
        // The only input is the RequestContext, which carries the subject id and token, so the
        // result can vary only with the request.
        return peClient.getCurrentUser(context);
    }

    @Tool("""
            Fetches information about the all users in the system including their id, login,
            email, roles, groups, superuser status.
            """)
    public JsonNode getUsers(@ToolMemoryId RequestContext context) {
        // Returns the full user list in one call, with no paging parameter.
        return peClient.getUsers(context);
    }

    @Tool("""
            Provides detailed information on all defined user roles, including role names,
            descriptions, and the permissions granted by each role.
            """)
    public JsonNode getRoles(@ToolMemoryId RequestContext context) {
        // Returns every role in one call, with no filter or paging parameter.
        return peClient.getRoles(context);
    }

    @Tool("""
            Lists all Puppet modules deployed
            The output includes each module's name, version information, and which environment they are in.
            """)
    public JsonNode getModules(@ToolMemoryId RequestContext context) {
        log.debug("Executing getModules");
        // No argument besides the context, so modules from every environment come back together.
        return peClient.getPuppetModules(context);
    }

    @Tool("""
            Retrieve a list of patch groups defined in the system. Use this tool to view existing patch groups, 
            check group configurations, see which nodes belong to each group, and review pending package updates. 
            Returns details about patch group names, descriptions, node lists (certnames), maintenance windows, 
            blackout windows, package updates, security updates, and nodes requiring updates. The node_list field 
            contains certnames that can be used with other node-specific tools.
            """)
    public JsonNode getPatchGroups(@ToolMemoryId RequestContext context, GroupParams params) {
        // GroupParams is a structured argument: langchain4j describes its fields to the model as a
        // JSON schema and builds the object from the model's reply before this method runs.
        log.debug("Executing getPatchGroups");
        return peClient.getPatchGroups(context, params);
    }

    @Tool("""
            Retrieve a list of patch jobs defined in Advanced Patching. Use this tool to view existing patching 
            schedules, check patch job configurations, monitor job parameters, and see scheduling information. 
            Returns details about job descriptions, patching parameters (yum/dpkg/zypper settings, reboot behavior, 
            timeouts, security-only options), target patch groups, schedule frequencies, next run times, and 
            maintenance window settings. The patch_group_id field can be used with other patch group tools.
            """)
    public JsonNode getPatchJobs(@ToolMemoryId RequestContext context, BasicPagination pagination) {
        log.warn("Executing getPatchJobs");
        // The BasicPagination values reach PEClient exactly as the model filled them, so the model
        // chooses which page of patch jobs it sees.
        return peClient.getPatchJobs(context, pagination);
    }

    @Tool("""
            Returns a summary of the patch status for a specific node. Use this tool to get an overview of a 
            server's patching status, including maintenance and blackout windows, available package updates, 
            security updates, and last patch run time. Requires a node's certname which can be provided by 
            the user or obtained from other tools such as the node_list field from getPatchGroups, certname 
            fields from getNodesAffectedByVulnerability, or by querying the queryPuppetDb tool. This provides 
            a quick snapshot of a node's patch readiness and scheduling constraints.
            """)
    public JsonNode getNodePatchSummary(@ToolMemoryId RequestContext context, String certname) {
        log.debug("Executing getNodePatchSummary");
        // The certname is passed through as given, with no check that the node exists.
        return peClient.getNodePatchSummary(context, certname);
    }

    @Tool("""
            Retrieve a list of all vulnerabilities detected in the system. Use this tool to view security vulnerabilities 
            across your infrastructure, check vulnerability severity levels, examine CVSS scores, or identify which nodes 
            are affected by specific security issues. Returns vulnerability details including names, severity ratings, 
            CVSS scores and versions, and the count of affected nodes. 
            Use this tool to get an overview of all vulnerabilities. For detailed information about a specific vulnerability, 
            use the vulnerability details tool.
            """)
    public JsonNode getVulnerabilities(@ToolMemoryId RequestContext context) {
        log.debug("Executing getVulnerabilities");
        // No argument besides the context, so the model gets the full vulnerability list and picks
        // IDs from it.
        return peClient.getVulnerabilities(context);
    }

    @Tool("""
            Retrieve detailed information about a specific vulnerability by its ID. Use this tool to get comprehensive 
            details about a particular security vulnerability, including CVE numbers, detailed summary, recommended 
            solutions, affected packages, and impacted nodes. Requires a vulnerability UUID which can be obtained from the 
            vulnerabilities list tool.
            """)
    public JsonNode getVulnerabiliy(@ToolMemoryId RequestContext context, String vulnerabilityId) {
        log.debug("Executing getVulnerability");
        // The ID is a plain string, so any check of its UUID form is left to PEClient or the
        // server.
        return peClient.getVulnerability(context, vulnerabilityId);
    }

    @Tool("""
            Retrieve a list of nodes (servers) affected by a specific vulnerability. Use this tool to identify which 
            servers are impacted by a particular security vulnerability, view required and available package updates, 
            check patch availability, and see scheduled patching information. Requires a vulnerability UUID - if you 
            don't have the UUID, first use the vulnerabilities list tool to find it.
            """)
    public JsonNode getNodesAffectedByVulnerabiliy(@ToolMemoryId RequestContext context, String vulnerabilityId) {
        log.debug("Executing getNodesAffectedByVulnerability");
        // Takes the same vulnerability ID string as getVulnerabiliy and passes it to PEClient
        // unchanged.
        return peClient.getNodesAffectedByVulnerability(context, vulnerabilityId);
    }

    @Tool("""
            Retrieve a list of vulnerabilities affecting a specific node (server). Use this tool to check what security 
            vulnerabilities exist on a particular server, view severity levels and CVSS scores for that node, and 
            determine patch availability. Requires a node's certname which can be provided by the user or obtained 
            from other tools such as the certname fields from getNodesAffectedByVulnerability, the node_list field 
            from getPatchGroup, or by querying the queryPuppetDb tool. This provides the inverse view of the 
            vulnerability-to-nodes relationship - showing all vulnerabilities impacting one specific server.
            """)
    public JsonNode getVulnerabilitiesAffectingNode(@ToolMemoryId RequestContext context, String certname) {
        log.debug("Executing getVulnerabilitiesAffectingNode");
        // The certname is passed through unchanged; this tool and getNodesAffectedByVulnerabiliy
        // give the two directions of the node-to-vulnerability mapping.
        return peClient.getVulnerabilitiesAffectingNode(context, certname);
    }

    @Tool("""
            Lists all deployments of Puppet code, including those that are queued,
            currently in progress, or failed. Also lists the state of every known FileSync client.
            """)
    public JsonNode getDeployStatus(@ToolMemoryId RequestContext context) {
        log.debug("Executing getDeployStatus");
        // No argument besides the context; queued, running and failed deployments all come back in
        // one response.
        return peClient.getDeployStatus(context);
    }

    @Tool("""
            Get the latest released version for a list of one or more modules from the Puppet Forge.
            Each module name must be in the format of {author}-{name}.
            """)
    public String getLatestModuleVersionForList(
            @ToolMemoryId RequestContext context,
            List<String> list) {
        // String.join throws NullPointerException on a null list here, before any lookup; an empty
        // list yields an empty string as the result.
        log.debug("Executing getLatestModuleVersionForList for modules: {}", String.join(", ", list));
        // Builds one line per module, in input order, joined with newlines. For ["a-b", "c-d"],
        // where the c-d lookup throws with message "m", the result is "Module=a-b, Latest
        // version=" plus the version found, a newline, then "Error 'm' while processing forge
        // response for module c-d".
        return String.join("\n",
                list.stream().map(moduleName -> {
                    try {
                        String version = peClient.getLatestModuleVersion(moduleName, context);
                        return "Module=" + moduleName + ", Latest version=" + version;
                    } catch (Exception e) {
                        String errorMessage = "Error '" + e.getMessage() + "' while processing forge response"
                                + " for module " + moduleName;
                        log.error(errorMessage);
                        return errorMessage;
                    }
                }).collect(Collectors.toList()));
    }

    @Tool("""
            Get data for the latest release of each module in a list of one or more modules from the Puppet Forge.
            This data includes version, license, source url, dependencies, operating support, requirements, description,
            tags, supported, tasks, plans, created_at, updated_at, and deleted_at. The module name must be in the
            format of {author}-{name}.
            """)
    public List<ModuleRelease> getLatestModuleReleaseForList(
            @ToolMemoryId RequestContext context,
            List<String> list) {
        log.debug("Executing getLatestModuleReleaseForList for modules: {}", String.join(", ", list));
        // Keeps input order and size; a module whose lookup throws gives null at its position, and
        // the exception is neither logged nor returned, so the model sees only the gap.
        return list.stream().map(moduleName -> {
            try {
                return peClient.getLatestModuleRelease(moduleName, context);
            } catch (Exception e) {
                return null;
            }
        }).collect(Collectors.toList());
    }

    @Tool("""
            List all the tasks available within a given environment. If a specific environment
            is not provided by the user, then default to querying for the "production" environment.
            
            Use the `getTask` tool to get more information about a specific task, if necessary. If querying
            the `getTask` tool with the output of this tool, take the `id` field and use the url
            segments after "orchestrator/v1/tasks/" as the taskId. For example, an `id` field from this
            tool of "https://puppet-enterprise.example.com:8143/orchestrator/v1/tasks/package/install"
            translates to the taskId "package/install" for the `getTask` tool.
            """)
    public JsonNode getTasks(
            @ToolMemoryId RequestContext context,
            String environment) {
        log.debug("Executing getTasks");
        // The environment goes to PEClient exactly as the model supplies it; the code applies no
        // "production" default, which the description only asks the model to use.
        return peClient.getTasks(context, environment);
    }

    @Tool("""
            Get task metadata like description, parameters, and what files the task contains. The taskId should be
            in the form of "<module_name>/<task_name>" (eg, "package/install" as the name of a task otherwise known as
            "package::install"). If the task is the default task within a module use "init" as the task name
            (eg "package/init" for the task otherwise known as "package")." If a specific environment
            is not provided by the user, then default to querying for the "production" environment.
            
            If this tool is used as after querying tasks from the `getTasks` tool, the environment parameter must be
            the same as given to that tool.
            """)
    public JsonNode getTask(
            @ToolMemoryId RequestContext context,
            String taskId,
            String environment) {
        log.debug("Executing getTask for taskId: {}", taskId);
        // taskId and environment are forwarded unchanged; turning a task URL into the
        // "module/task" form is left to the model.
        return peClient.getTask(context, taskId, environment);
    }

    @Tool("""
            List all the plans available within a given environment. If a specific environment
            is not provided by the user, then default to querying for the "production" environment.
            
            Use the `getPlan` tool to get more information about a specific plan, if necessary. If querying
            the `getPlan` tool with the output of this tool, take the `id` field and use the url
            segments after "orchestrator/v1/plans/" as the planId. For example, an `id` field from this
            tool of "https://puppet-enterprise.example.com:8143/orchestrator/v1/plans/profile/firewall"
            translates to the planId "profile/firewall" for the `getPlan` tool.
            """)
    public JsonNode getPlans(
            @ToolMemoryId RequestContext context,
            String environment) {
        log.debug("Executing getPlans");
        // As with getTasks, the environment is passed as given and the code applies no default.
        return peClient.getPlans(context, environment);
    }

    @Tool("""
            Get plan metadata like description and parameters if they exist. The planId should be in the form
            of "<module_name>/<plan_name>" (eg, "profile/firewall" as the name of a plan otherwise known as
            "profile::firewall"). If a specific environment is not provided by the user, then default to querying
            for the "production" environment.
            
            If this tool is used as after querying plans from the `getPlans` tool, the environment parameter must be
            the same as given to that tool.
            """)
    public JsonNode getPlan(
            @ToolMemoryId RequestContext context,
            String planId,
            String environment) {
        log.debug("Executing getPlan for planId: {}", planId);
        // planId and environment are forwarded unchanged; the code does not check that they match
        // an earlier getPlans call.
        return peClient.getPlan(context, planId, environment);
    }

    @Tool("""
            Retrieves completed job runs from PE, including ad-hoc and scheduled Puppet runs (the deploy job type),
            on-demand and scheduled tasks (the task job type), and sub-tasks within plans (the plan_task job type).
            Each job includes metadata such as the "owner", which is a User object like those returned by the
            `getUsers` tool.
            """)
    public JsonNode getJobs(@ToolMemoryId RequestContext context, JobsPaginationInput input) {
        log.debug("Executing getJobs");
        // The JobsPaginationInput is built by langchain4j from the model's arguments and passed to
        // PEClient as is.
        return peClient.getJobs(context, input);
    }

    @Tool("""
            Get the events - individual steps or actions - that occurred for a specific job (task or deploy) run.
            These can be useful in debugging why a job failed. Find the job ID from the `getJobs` tool output.
            """)
    public JsonNode getJobEvents(@ToolMemoryId RequestContext context, String jobId) {
        log.debug("Executing getJobEvents");
        // The job ID is passed as given; the model is expected to take it from getJobs output.
        return peClient.getJobEvents(context, jobId);
    }

    @Tool("""
            List plan job runs from PE, representing complete plan executions. Each job includes metadata
            such as the "owner", which is a User object like those returned by the`getUsers` tool.
            """)
    public JsonNode getPlanJobs(@ToolMemoryId RequestContext context, PlanJobPaginationInput input) {
        log.debug("Executing getPlanJobs");
        // The PlanJobPaginationInput reaches PEClient exactly as the model filled it.
        return peClient.getPlanJobs(context, input);
    }

    @Tool("""
            "Get the events - the individual steps or actions - that occurred for a specific plan job run.
            These can be useful in debugging why a plan failed. Find the plan job ID from the `getPlanJobs` tool output.
            """)
    public JsonNode getPlanJobEvents(@ToolMemoryId RequestContext context, String planJobId) {
        log.debug("Executing getPlanJobEvents");
        // The plan job ID is passed unchanged; the description points the model to getPlanJobs for
        // it.
        return peClient.getPlanJobEvents(context, planJobId);
    }

    @Tool("""
            List scheduled jobs from PE. These are puppet runs (the deploy job type), tasks (task job
            type), or plans (plan job type) that are scheduled to occur in the future. To
            correlate scheduled jobs to previous job executions compute when a scheduled would
            run and then query the `getJobs` or `getPlanJobs` tools matching their
            started_timestamp fields with the computed schedules.
            
            Each scheduled job includes at op level field called `name`, however the human readable
            task or plan name is nested within the `input` field.
            """)
    public JsonNode getScheduledJobs(@ToolMemoryId RequestContext context, ScheduledJobPaginationInput input) {
        log.debug("Executing getScheduledJobs");
        // The ScheduledJobPaginationInput is passed through; matching schedules to past runs is
        // left to the model.
        return peClient.getScheduledJobs(context, input);
    }
}
