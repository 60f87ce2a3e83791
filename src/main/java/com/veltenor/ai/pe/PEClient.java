/*
 * Wraps the HTTP APIs of several server components behind typed Java methods, each of which picks
 * a base URL from ServiceConfig, a path constant and query parameters, and returns the parsed JSON
 * body. Every public method ends in the private get or post. These build the URI with buildUri,
 * attach headers (with the caller's token unless authentication is off), send the request through
 * the shared SyncHttpClient and pass the response to processResponse. A 200 reply is parsed into a
 * JsonNode; any other status reaches handleErrorResponse, which always throws an exception chosen
 * by status code. The patching methods first query the license endpoint and refuse to run without
 * the PREMIUM_PATCHING entitlement.
 */
package com.veltenor.ai.pe;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.veltenor.ai.RequestContext;
import com.veltenor.ai.ServiceConfig;
import com.veltenor.ai.pe.orchestrator.JobsPaginationInput;
import com.veltenor.ai.pe.orchestrator.PlanJobPaginationInput;
import com.veltenor.ai.pe.orchestrator.ScheduledJobPaginationInput;
import com.veltenor.ai.pe.patching.BasicPagination;
import com.veltenor.ai.pe.patching.GroupParams;
import com.veltenor.ai.pe.primary.Error;
import com.veltenor.ai.pe.primary.ModuleRelease;
import com.galvotor.http.client.HttpClientException;
import com.galvotor.http.client.RequestOptions;
import com.galvotor.http.client.Response;
import com.galvotor.http.client.SyncHttpClient;

import jakarta.ws.rs.BadRequestException;
import jakarta.ws.rs.ForbiddenException;
import jakarta.ws.rs.InternalServerErrorException;
import jakarta.ws.rs.NotAuthorizedException;
import jakarta.ws.rs.NotFoundException;
import jakarta.ws.rs.ServiceUnavailableException;
import jakarta.ws.rs.core.UriBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

/**
 * Keeps no per-request state of its own; each call takes its token from the RequestContext passed
 * in.
 */
@Slf4j
public class PEClient {
  /**
   * Source of every base URL and of the query timeout; the getters are read again on each call
   * rather than cached.
   */
  private ServiceConfig config;
  /**
   * Performs every request; an HttpClientException it raises is rewrapped by
   * withUnwrappedHttpClientException.
   */
  private SyncHttpClient httpClient;

  /**
   * Shared by all instances. Unknown properties are ignored, so error bodies with extra fields
   * still convert to Error in isErrorResponse and extractJsonErrorResponse.
   */
  private static final ObjectMapper MAPPER =
      new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

  /**
   * Appended to a base URL that stripPathElements has cut down to scheme and authority, so any
   * path prefix in the configured URL is dropped for status calls.
   */
  private static final String SERVICE_STATUS_PATH = "status/v1/services";
  private static final String PDB_QUERY_PATH = "pdb/query/v4";
  private static final String CLASSIFIER_GROUPS_PATH = "/v1/groups";
  private static final String CLASSIFIER_ENVIRONMENTS_PATH = "/v1/environments";
  private static final String RBAC_USERS_PATH = "/v1/users";
  private static final String RBAC_CURRENT_USER_PATH = "/v1/users/current";
  private static final String RBAC_ROLES_PATH = "/v1/roles";
  private static final String CODE_MANAGER_DEPLOYS_STATUS_PATH = "/code-manager/v1/deploys/status";
  private static final String CODE_MANAGER_DEPLOYS_DATA_PATH = "/code-manager/v1/deploys/data";
  /**
   * The module name is appended directly after the trailing slash; getModuleInfo first turns
   * owner/name into owner-name.
   */
  private static final String FORGE_MODULE_PATH = "/v3/modules/";
  private static final String PATCH_GROUPS_PATH = "/v1/patch-groups";
  private static final String PATCH_JOBS_PATH = "/v1/patch-jobs";
  /**
   * The %s is filled with the node name by String.format in getNodePatchSummary.
   */
  private static final String PATCH_NODE_SUMMARY_PATH_TEMPLATE = "/v1/nodes/%s/summary";
  private static final String VRS_VULNERABILITIES_PATH = "/v1/vulnerabilities";
  private static final String VRS_VULNERABILITY_PATH = "/v1/vulnerabilities/";
  private static final String VRS_VULNERABILITY_NODES_PATH = "/v1/vulnerability-nodes/";
  private static final String VRS_NODE_VULNERABILITIES_PATH = "/v1/node-vulnerabilities/";
  private static final String LICENSE_PATH = "/v1/current";
  private static final String ORCHESTRATOR_TASKS_PATH = "/v1/tasks";
  private static final String ORCHESTRATOR_PLANS_PATH = "/v1/plans";
  private static final String ORCHESTRATOR_JOBS_PATH = "/v1/jobs";
  private static final String ORCHESTRATOR_PLAN_JOBS_PATH = "/v1/plan_jobs";
  private static final String ORCHESTRATOR_SCHEDULED_JOBS_PATH =
      "/v1/scheduled_jobs/environment_jobs";
  private static final String ORCHESTRATOR_JOBS_EVENTS_TEMPLATE = "/v1/jobs/%s/events";
  private static final String ORCHESTRATOR_PLAN_JOBS_EVENTS_TEMPLATE = "/v1/plan_jobs/%s/events";
  /**
   * Sent as a string, both as the default limit and as the cap; the pagination methods compare
   * against the literal 50, so the two must change together.
   */
  private static final String PAGINATION_LIMIT = "50";

  public PEClient(ServiceConfig config, SyncHttpClient httpClient) {
    this.config = config;
    this.httpClient = httpClient;
  }

  /**
   * Looks up the service's configured URL, strips it to scheme and authority, and calls the status
   * endpoint without a token. Map.of rejects null values, so a missing URL for any of the six
   * services throws NullPointerException even when a different service is asked for.
   */
  public JsonNode getServiceStatuses(Service service, String level, RequestContext ctx) {
    String url =
        stripPathElements(
            Map.of(
                    Service.puppetserver, config.getServerUrl(),
                    Service.puppetdb, config.getPuppetDBUrl(),
                    Service.classifier, config.getClassifierUrl(),
                    Service.orchestrator, config.getOrchestratorUrl(),
                    Service.patching, config.getPatchingUrl(),
                    Service.license, config.getLicenseUrl())
                .get(service));

    return get(url, SERVICE_STATUS_PATH, List.of(Map.of("level", level)), ctx, false);
  }

  /**
   * POSTs with no body and no query parameters; post skips setBody for a blank body, so only the
   * headers go out.
   */
  public JsonNode getPuppetModules(RequestContext ctx) {
    return post(config.getCodeManagerUrl(), CODE_MANAGER_DEPLOYS_DATA_PATH, null, null, ctx);
  }

  /**
   * Builds a JSON body holding the query text, the limit as the string "50" and the configured
   * timeout, then POSTs it with the caller's token.
   */
  public JsonNode queryPDB(String query, RequestContext ctx) {
    ObjectNode bodyNode = MAPPER.createObjectNode();
    bodyNode.put("query", query);
    bodyNode.put("limit", PAGINATION_LIMIT);
    bodyNode.put("timeout", config.getPdbTimeoutSeconds());
    String body = null;
    try {
      body = MAPPER.writeValueAsString(bodyNode);
    } catch (JsonProcessingException e) {
      // Rethrows the checked serialization exception as unchecked, so the method needs no throws
      // clause.
      throw new RuntimeException(e);
    }

    try {
      return post(config.getPuppetDBUrl(), PDB_QUERY_PATH, null, body, ctx);
    } catch (ForbiddenException e) {
      throw new RuntimeException(
          "Forbidden error accessing PuppetDB: "
              + e.getMessage()
              + ". Make sure the user has the \"nodes:view_data:*\" permission");
    }
  }

  /**
   * Sends only limit=50 and no offset, so this call returns a single page.
   */
  public JsonNode getGroups(RequestContext ctx) {
    return get(
        config.getClassifierUrl(),
        CLASSIFIER_GROUPS_PATH,
        List.of(Map.of("limit", PAGINATION_LIMIT)),
        ctx);
  }

  public JsonNode getEnvironments(RequestContext ctx) {
    return get(
        config.getClassifierUrl(),
        CLASSIFIER_ENVIRONMENTS_PATH,
        List.of(Map.of("limit", PAGINATION_LIMIT)),
        ctx);
  }

  /**
   * Passing null params makes buildUri add no query string.
   */
  public JsonNode getUsers(RequestContext ctx) {
    return get(config.getRbacUrl(), RBAC_USERS_PATH, null, ctx);
  }

  public JsonNode getCurrentUser(RequestContext ctx) {
    return get(config.getRbacUrl(), RBAC_CURRENT_USER_PATH, null, ctx);
  }

  public JsonNode getRoles(RequestContext ctx) {
    return get(config.getRbacUrl(), RBAC_ROLES_PATH, null, ctx);
  }

  /**
   * Checks the license first, which costs one extra authenticated request per call. It then maps
   * each non-null field of groupParams to a query parameter.
   */
  public JsonNode getPatchGroups(RequestContext ctx, GroupParams groupParams) {
    if (!isPatchingEntitled(ctx)) {
      throw new RuntimeException(
          "Premium Patching is not enabled for this PE installation. Please contact support to upgrade your license.");
    }
    Map<String, String> queryParams = new HashMap<>();
    if (groupParams.orderBy() != null) {
      queryParams.put("order_by", groupParams.orderBy().getField());
    }
    if (groupParams.order() != null) {
      queryParams.put("order", groupParams.order().getDirection());
    }
    // A limit is kept only when it is at most 50: 20 is sent as "20", while 100 or null falls back
    // to "50". Zero or a negative value also passes this check and is sent as given.
    if (groupParams.limit() != null && groupParams.limit() <= 50) {
      queryParams.put("limit", String.valueOf(groupParams.limit()));
    } else {
      queryParams.put("limit", PAGINATION_LIMIT);
    }
    if (groupParams.offset() != null) {
      queryParams.put("offset", String.valueOf(groupParams.offset()));
    }
    if (groupParams.withUpdatesOnly() != null) {
      queryParams.put("with_updates_only", String.valueOf(groupParams.withUpdatesOnly()));
    }
    return get(config.getPatchingUrl(), PATCH_GROUPS_PATH, List.of(queryParams), ctx);
  }

  /**
   * Uses the same entitlement gate and limit rule as getPatchGroups.
   */
  public JsonNode getPatchJobs(RequestContext ctx, BasicPagination pagination) {
    if (!isPatchingEntitled(ctx)) {
      throw new RuntimeException(
          "Premium Patching is not enabled for this PE installation. Please contact support to upgrade your license.");
    }
    Map<String, String> queryParams = new HashMap<>();
    if (pagination.limit() != null && pagination.limit() <= 50) {
      queryParams.put("limit", String.valueOf(pagination.limit()));
    } else {
      queryParams.put("limit", PAGINATION_LIMIT);
    }
    // Offset is sent whenever it is non-null, so an offset of 0 goes out as "0".
    if (pagination.offset() != null) {
      queryParams.put("offset", String.valueOf(pagination.offset()));
    }
    return get(config.getPatchingUrl(), PATCH_JOBS_PATH, List.of(queryParams), ctx);
  }

  /**
   * For node n1 the path becomes /v1/nodes/n1/summary, requested after the entitlement check.
   */
  public JsonNode getNodePatchSummary(RequestContext ctx, String node) {
    if (!isPatchingEntitled(ctx)) {
      throw new RuntimeException(
          "Premium Patching is not enabled for this PE installation. Please contact support to upgrade your license.");
    }
    String path = String.format(PATCH_NODE_SUMMARY_PATH_TEMPLATE, node);
    return get(config.getPatchingUrl(), path, null, ctx);
  }

  public JsonNode getVulnerabilities(RequestContext ctx) {
    return get(config.getVrsUrl(), VRS_VULNERABILITIES_PATH, null, ctx);
  }

  /**
   * The id is concatenated after the trailing slash of the path constant, giving
   * /v1/vulnerabilities/<id>.
   */
  public JsonNode getVulnerability(RequestContext ctx, String id) {
    return get(config.getVrsUrl(), VRS_VULNERABILITY_PATH + id, null, ctx);
  }

  public JsonNode getNodesAffectedByVulnerability(RequestContext ctx, String id) {
    return get(config.getVrsUrl(), VRS_VULNERABILITY_NODES_PATH + id, null, ctx);
  }

  public JsonNode getVulnerabilitiesAffectingNode(RequestContext ctx, String node) {
    return get(config.getVrsUrl(), VRS_NODE_VULNERABILITIES_PATH + node, null, ctx);
  }

  public JsonNode getDeployStatus(RequestContext ctx) {
    return get(config.getCodeManagerUrl(), CODE_MANAGER_DEPLOYS_STATUS_PATH, null, ctx);
  }

  /**
   * Parses the same module response that getLatestModuleVersion reads, but through
   * ModuleRelease.from.
   */
  public ModuleRelease getLatestModuleRelease(String module, RequestContext ctx) {
    return ModuleRelease.from(getModuleInfo(module, ctx));
  }

  public String getLatestModuleVersion(String module, RequestContext ctx) {
    JsonNode moduleInfo = getModuleInfo(module, ctx);

    // A null tree yields an empty string instead of an exception.
    if (moduleInfo == null) {
      return "";
    }

    // An error list in the module info is returned in place of a version
    if (moduleInfo.get("errors") != null) {
      return moduleInfo.get("errors").get(0).asText();
    }
    // For a normal response this is the nested version text:
    // {"current_release":{"metadata":{"version":"1.2.3"}}} returns "1.2.3".
    return moduleInfo.get("current_release").get("metadata").get("version").asText();
  }

  /**
   * Sent without a token, because authenticate is false.
   */
  private JsonNode getModuleInfo(String module, RequestContext ctx) {
    log.debug("Attempting to get module: {}", module);
    // Accepts both owner/name and owner-name; String.replace swaps every slash, so a/b/c becomes
    // a-b-c.
    if (module.contains("/")) {
      module = module.replace("/", "-");
    }

    return get(
        config.getForgeUrl(),
        FORGE_MODULE_PATH + module,
        List.of(Map.of("limit", PAGINATION_LIMIT)),
        ctx,
        false);
  }

  /**
   * The env value goes through Map.of, which throws NullPointerException on null, so an
   * environment is required.
   */
  public JsonNode getTasks(RequestContext ctx, String env) {
    return get(
        config.getOrchestratorUrl(),
        ORCHESTRATOR_TASKS_PATH,
        List.of(Map.of("environment", env)),
        ctx);
  }

  public JsonNode getTask(RequestContext ctx, String name, String env) {
    return get(
        config.getOrchestratorUrl(),
        ORCHESTRATOR_TASKS_PATH + "/" + name,
        List.of(Map.of("environment", env)),
        ctx);
  }

  public JsonNode getPlans(RequestContext ctx, String env) {
    return get(
        config.getOrchestratorUrl(),
        ORCHESTRATOR_PLANS_PATH,
        List.of(Map.of("environment", env)),
        ctx);
  }

  public JsonNode getPlan(RequestContext ctx, String name, String env) {
    return get(
        config.getOrchestratorUrl(),
        ORCHESTRATOR_PLANS_PATH + "/" + name,
        List.of(Map.of("environment", env)),
        ctx);
  }

  /**
   * Unlike the patching methods, a limit is sent only if it is between 1 and 50; 0, negatives and
   * anything above 50 become "50". Offset is sent only when positive, and blank string filters are
   * left out.
   */
  public JsonNode getJobs(RequestContext ctx, JobsPaginationInput pagination) {
    Map<String, String> queryParams = new HashMap<>();
    if (pagination.limit() > 0 && pagination.limit() <= 50) {
      queryParams.put("limit", String.valueOf(pagination.limit()));
    } else {
      queryParams.put("limit", PAGINATION_LIMIT);
    }
    if (pagination.offset() > 0) {
      queryParams.put("offset", String.valueOf(pagination.offset()));
    }
    if (pagination.orderBy() != null) {
      queryParams.put("order_by", pagination.orderBy().getValue());
    }
    if (pagination.order() != null) {
      queryParams.put("order", pagination.order().getValue());
    }
    if (pagination.type() != null) {
      queryParams.put("type", pagination.type().getValue());
    }
    if (StringUtils.isNotBlank(pagination.task())) {
      queryParams.put("task", pagination.task());
    }
    if (StringUtils.isNotBlank(pagination.minFinishTimestamp())) {
      queryParams.put("min_finish_timestamp", pagination.minFinishTimestamp());
    }
    if (StringUtils.isNotBlank(pagination.maxFinishTimestamp())) {
      queryParams.put("max_finish_timestamp", pagination.maxFinishTimestamp());
    }
    return get(config.getOrchestratorUrl(), ORCHESTRATOR_JOBS_PATH, List.of(queryParams), ctx);
  }

  /**
   * List.of(Map.of()) adds no query parameters, the same as passing null.
   */
  public JsonNode getJobEvents(RequestContext ctx, String jobId) {
    String path = String.format(ORCHESTRATOR_JOBS_EVENTS_TEMPLATE, jobId);
    return get(config.getOrchestratorUrl(), path, List.of(Map.of()), ctx);
  }

  /**
   * Same limit and offset rules as getJobs, but it filters by results instead of type and task.
   */
  public JsonNode getPlanJobs(RequestContext ctx, PlanJobPaginationInput pagination) {
    Map<String, String> queryParams = new HashMap<>();
    if (pagination.limit() > 0 && pagination.limit() <= 50) {
      queryParams.put("limit", String.valueOf(pagination.limit()));
    } else {
      queryParams.put("limit", PAGINATION_LIMIT);
    }
    if (pagination.offset() > 0) {
      queryParams.put("offset", String.valueOf(pagination.offset()));
    }
    if (pagination.orderBy() != null) {
      queryParams.put("order_by", pagination.orderBy().getValue());
    }
    if (pagination.order() != null) {
      queryParams.put("order", pagination.order().getValue());
    }
    if (StringUtils.isNotBlank(pagination.results())) {
      queryParams.put("results", pagination.results());
    }
    if (StringUtils.isNotBlank(pagination.minFinishTimestamp())) {
      queryParams.put("min_finish_timestamp", pagination.minFinishTimestamp());
    }
    if (StringUtils.isNotBlank(pagination.maxFinishTimestamp())) {
      queryParams.put("max_finish_timestamp", pagination.maxFinishTimestamp());
    }
    return get(config.getOrchestratorUrl(), ORCHESTRATOR_PLAN_JOBS_PATH, List.of(queryParams), ctx);
  }

  public JsonNode getPlanJobEvents(RequestContext ctx, String planJobId) {
    String path = String.format(ORCHESTRATOR_PLAN_JOBS_EVENTS_TEMPLATE, planJobId);
    return get(config.getOrchestratorUrl(), path, List.of(Map.of()), ctx);
  }

  /**
   * Same limit and offset rules as getJobs, with a type filter but no task or timestamp filters.
   */
  public JsonNode getScheduledJobs(RequestContext ctx, ScheduledJobPaginationInput pagination) {
    Map<String, String> queryParams = new HashMap<>();
    if (pagination.limit() > 0 && pagination.limit() <= 50) {
      queryParams.put("limit", String.valueOf(pagination.limit()));
    } else {
      queryParams.put("limit", PAGINATION_LIMIT);
    }
    if (pagination.offset() > 0) {
      queryParams.put("offset", String.valueOf(pagination.offset()));
    }
    if (pagination.orderBy() != null) {
      queryParams.put("order_by", pagination.orderBy().getValue());
    }
    if (pagination.order() != null) {
      queryParams.put("order", pagination.order().getValue());
    }
    if (pagination.type() != null) {
      queryParams.put("type", pagination.type().getValue());
    }
    return get(config.getOrchestratorUrl(), ORCHESTRATOR_SCHEDULED_JOBS_PATH, List.of(queryParams), ctx);
  }

  /**
   * Returns false when the license lists no entitlements; any exception from the license request
   * propagates to the patching method that asked.
   */
  private boolean isPatchingEntitled(RequestContext ctx) {
    List<String> entitlements = getLicenseEntitlements(ctx);
    return entitlements.contains("PREMIUM_PATCHING");
  }

  /**
   * Reads the entitlements array of the license response and keeps only text entries; numbers or
   * objects are logged and skipped. A missing or empty array yields an empty list, which
   * isPatchingEntitled treats as not entitled.
   */
  private List<String> getLicenseEntitlements(RequestContext ctx) {
    JsonNode response = get(config.getLicenseUrl(), LICENSE_PATH, null, ctx);
    ArrayNode entitlements = (ArrayNode) response.get("entitlements");
    if (entitlements == null || entitlements.isEmpty()) {
      log.warn("No entitlements found in license response: {}", response);
      return List.of();
    }
    List<String> entitlementsList = new ArrayList<>();
    entitlements
        .elements()
        .forEachRemaining(
            item -> {
              if (item.isTextual()) {
                entitlementsList.add(item.asText());
              } else {
                log.warn("Non-textual entry found in entitlements: {}", item);
              }
            });
    return entitlementsList;
  }

  /**
   * Always authenticates, unlike get; the body is attached only when it is not blank.
   */
  private JsonNode post(String host, String path, List<Map<String, String>> params, String body,
      RequestContext ctx) {
    URI uri = buildUri(host, path, params);
    RequestOptions opts = basicRequestOptions(uri, ctx);
    if (StringUtils.isNotBlank(body)) {
      opts.setBody(body);
    }
    Response response;
    try {
      response = withUnwrappedHttpClientException(() -> httpClient.post(opts));
    } catch (RuntimeException e) {
      logIfIOException(e, uri);
      throw e;
    }
    return processResponse(response, uri);
  }

  // Core Methods
  private JsonNode get(
      String host, String path, List<Map<String, String>> params, RequestContext ctx) {
    // This default overload always authenticates; only getServiceStatuses and getModuleInfo call
    // the five-argument form with false.
    return get(host, path, params, ctx, true);
  }

  /**
   * Builds the URI, chooses headers by authenticate, sends a single GET without retry and parses
   * the reply.
   */
  private JsonNode get(
      String host,
      String path,
      List<Map<String, String>> params,
      RequestContext ctx,
      boolean authenticate) {
    URI uri = buildUri(host, path, params);
    // With authenticate false no X-Authentication header is set and ctx is never read.
    RequestOptions opts = authenticate ? basicRequestOptions(uri, ctx) : noAuthRequestOptions(uri);
    Response response;
    try {
      response = withUnwrappedHttpClientException(() -> httpClient.get(opts));
    } catch (RuntimeException e) {
      logIfIOException(e, uri);
      throw e;
    }
    return processResponse(response, uri);
  }

  /**
   * Treats a body as an error only if it has a kind or msg field and also converts to Error.
   * Because unknown properties are ignored, {"msg":"denied","extra":1} qualifies, while
   * {"items":[]} returns false before any conversion is tried.
   */
  private boolean isErrorResponse(JsonNode jsonNode) {
    if (!jsonNode.has("kind") && !jsonNode.has("msg")) {
      return false;
    }
    try {
      MAPPER.treeToValue(jsonNode, Error.class);
      return true;
    } catch (JsonProcessingException e) {
      return false;
    }
  }

  private String stripPathElements(String urlString) {
    try {
      URI uri = new URI(urlString);
      URI minimalUri = new URI(uri.getScheme(), uri.getAuthority(), null, null, null);
      return minimalUri.toString();
    } catch (URISyntaxException e) {
      throw new RuntimeException("Invalid URL: " + urlString, e);
    }
  }

  // Request Builders
  private RequestOptions basicRequestOptions(URI uri, RequestContext ctx) {
    // Sends ctx.token() as X-Authentication; each request gets its own new header map.
    RequestOptions opts = new RequestOptions(uri);
    Map<String, String> headers = new HashMap<>();
    headers.put("Content-Type", "application/json");
    headers.put("X-Authentication", ctx.token());
    opts.setHeaders(headers);
    return opts;
  }

  /**
   * Same JSON content type as basicRequestOptions but without a token, for the calls made with
   * authenticate false.
   */
  private RequestOptions noAuthRequestOptions(URI uri) {
    RequestOptions opts = new RequestOptions(uri);
    Map<String, String> headers = new HashMap<>();
    headers.put("Content-Type", "application/json");
    opts.setHeaders(headers);
    return opts;
  }

  /**
   * The host may already carry a path; UriBuilder.path appends to it and inserts a separator when
   * needed, so path constants with or without a leading slash both work. Each map's entries become
   * query parameters in the map's iteration order, which is unspecified for HashMap and Map.of.
   */
  private URI buildUri(String host, String path, List<Map<String, String>> params) {
    UriBuilder uriBuilder = UriBuilder.fromUri(host).path(path);
    if (params != null) {
      for (Map<String, String> param : params) {
        for (Map.Entry<String, String> entry : param.entrySet()) {
          uriBuilder = uriBuilder.queryParam(entry.getKey(), entry.getValue());
        }
      }
    }
    return uriBuilder.build();
  }

  // Response Handling
  private JsonNode processResponse(Response response, URI uri) {
    // Reads the whole body before checking status, so the same bytes serve both the success parse
    // and the error message. Try-with-resources closes the stream on every path, including when
    // handleErrorResponse throws.
    try (InputStream stream = (InputStream) response.getBody()) {
      byte[] contentBytes = stream.readAllBytes();
      // Only exactly 200 counts as success; a 201 goes to handleErrorResponse and ends in the
      // default branch, as RuntimeException "HTTP 201: ...".
      if (response.getStatus() == 200) {
        return MAPPER.readTree(contentBytes);
      }
      // handleErrorResponse throws on every path, which is why control never reaches the final
      // return.
      handleErrorResponse(response.getStatus(), contentBytes, uri);
    } catch (IOException e) {
      // Catches stream read failures and malformed 200 bodies; the status exceptions thrown for
      // error replies are unchecked and pass through untouched.
      log.error("Failed to deserialize response from {}: {}", uri, e.getMessage(), e);
      throw new RuntimeException("Failed to deserialize module info response from " + uri, e);
    }
    return null; // unreachable
  }

  /**
   * Tries JSON first; if parsing fails, the body is decoded as UTF-8 text and used as the message.
   * For example, a 503 with body down throws ServiceUnavailableException("down").
   */
  private void handleErrorResponse(int status, byte[] contentBytes, URI uri) {
    try {
      JsonNode errorResponse = MAPPER.readTree(contentBytes);
      // The exceptions thrown inside extractJsonErrorResponse are unchecked, so the IOException
      // catch below does not intercept them.
      extractJsonErrorResponse(errorResponse, status, uri);
    } catch (IOException e) {
      // Not JSON, treat as plain text and throw status-specific exception
      String plainTextError = new String(contentBytes, StandardCharsets.UTF_8);
      throwStatusSpecificException(status, plainTextError);
    }
  }

  /**
   * Uses the Error message when the body looks like an error, and the whole JSON text otherwise. A
   * 404 with {"kind":"not-found","msg":"no such group"} throws NotFoundException("no such group");
   * a 404 with {"a":1} throws one whose message includes the status and the content.
   */
  private void extractJsonErrorResponse(JsonNode jsonNode, int status, URI uri) {
    if (isErrorResponse(jsonNode)) {
      try {
        Error error = MAPPER.treeToValue(jsonNode, Error.class);
        log.error("Error calling PE API {}. {}", uri, error.msg());
        throwStatusSpecificException(status, error.msg());
      } catch (JsonProcessingException e) {
        log.error("Failed to parse error response from {}: {}", uri, e.getMessage(), e);
        throwStatusSpecificException(
            status, "Failed to parse error response from " + uri + ": " + e.getMessage());
      }
    } else {
      String errorMessage = "Unexpected response format from server. Status: " + status + ", Content: " + jsonNode;
      log.error(errorMessage);
      throwStatusSpecificException(status, errorMessage);
    }
  }

  /**
   * Never returns. Six codes map to JAX-RS exceptions that callers can catch by type, as queryPDB
   * does for ForbiddenException; any other status becomes a RuntimeException prefixed with "HTTP
   * <status>: ".
   */
  private void throwStatusSpecificException(int status, String message) {
    switch (status) {
      case 400:
        throw new BadRequestException(message);
      case 401:
        throw new NotAuthorizedException(message);
      case 403:
        throw new ForbiddenException(message);
      case 404:
        throw new NotFoundException(message);
      case 500:
        throw new InternalServerErrorException(message);
      case 503:
        throw new ServiceUnavailableException(message);
      default:
        throw new RuntimeException("HTTP " + status + ": " + message);
    }
  }

  /**
   * Turns any failure of the call into a RuntimeException. For HttpClientException the new
   * exception's cause is the client exception's own cause, so logIfIOException, which looks one
   * level down, sees the underlying IOException directly; any other exception is wrapped as it is.
   */
  private <T> T withUnwrappedHttpClientException(Callable<T> action) {
    try {
      return action.call();
    } catch (HttpClientException e) {
      throw new RuntimeException(e.getCause());
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Logs only when the direct cause is an IOException; any other error is rethrown by the caller
   * without a log entry here.
   */
  private void logIfIOException(Throwable e, URI uri) {
    Throwable cause = e.getCause();
    if (cause instanceof IOException) {
      log.error(
          "Network error connecting to {}: {} ({})",
          uri,
          cause.getMessage(),
          cause.getClass().getSimpleName(),
          cause);
    }
  }
}
