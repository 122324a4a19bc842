/*
 * Runs an HTTPS Jetty server whose handle method answers each request by its path from a JSON data
 * file, one request at a time because handle is synchronized. start makes a self-signed PKCS12 key
 * store with keytool under target/ when none exists yet for those host names, then serves on the
 * given port. Logins are checked against the data's login entry and are kept only in this object's
 * sessions map. Every path except the two login paths needs that CSRF token header plus the
 * matching VRNI-JSESSIONID cookie, or it gets 401 with no body. Added or updated data sources
 * change only the in-memory array, never the file, and search, topTalkers and metrics build their
 * answers from the vms and flows entries.
 */
package standin;

import static com.vmware.vrni.model.vrniplugin.VRNIConstants.*;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.util.ssl.SslContextFactory;

/**
 * Stand-in for the analytics server and for vCenter's authentication, which can't be had here: one
 * HTTPS server that answers the paths of VRNIConstants from a JSON data file (see stubs/data.json).
 * It is no rebuild of either: its search only tells apart what the plug-in's queries ask for.
 *
 * Usage: StandInServer PORT DATA_FILE [HOST ...] - the host names go into its self-signed
 * certificate (localhost by default), which keytool makes under target/ when it is missing.
 */
public class StandInServer extends AbstractHandler {
	private static final ObjectMapper MAPPER = new ObjectMapper();
	private static final String PASS = "changeit";

	private final JsonNode data;
	private final ArrayNode dataSources;
	// CSRF token of each login -> its session id
	private final Map<String, String> sessions = new LinkedHashMap<>();

	StandInServer(File dataFile) throws IOException {
		data = MAPPER.readTree(dataFile);
		dataSources = (ArrayNode) data.get("dataSources");
	}

	public static void main(String[] args) throws Exception {
		String[] hosts = args.length > 2 ? Arrays.copyOfRange(args, 2, args.length) : new String[] { "localhost" };
		start(Integer.parseInt(args[0]), new File(args[1]), hosts).join();
	}

	/**
	 * Starts the server on the port (0: a free one) and returns it, started.
	 */
	public static Server start(int port, File dataFile, String... hosts) throws Exception {
		File keyStore = new File("target", "standin-" + String.join("_", hosts) + ".p12");
		if (!keyStore.isFile()) {
			keyStore.getParentFile().mkdirs();
			String san = "SAN=dns:" + String.join(",dns:", hosts);
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname",
					"CN=" + hosts[0], "-ext", san, "-storetype", "PKCS12", "-keystore", keyStore.getPath(),
					"-storepass", PASS, "-keypass", PASS).inheritIO().start();
			if (keytool.waitFor() != 0)
				throw new IOException("keytool could not make " + keyStore);
		}
		SslContextFactory.Server ssl = new SslContextFactory.Server();
		ssl.setKeyStorePath(keyStore.getAbsolutePath());
		ssl.setKeyStorePassword(PASS);
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server, ssl);
		connector.setPort(port);
		server.addConnector(connector);
		server.setHandler(new StandInServer(dataFile));
		server.start();
		return server;
	}

	@Override
	public synchronized void handle(String target, Request baseRequest, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		baseRequest.setHandled(true);
		response.setContentType(APPLICATION_JSON_VALUE);
		Object answer;
		if (target.equals(VCENTER_AUTHENTICATE_URL))
			answer = vCenterLogin(request, response);
		else if (target.equals(AUTH_LOGIN_PATH))
			answer = login(MAPPER.readTree(request.getInputStream()), response);
		else if (!loggedIn(request)) {
			// refused with no body, as servers often answer 401
			response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			return;
		} else if (target.equals(MANAGEMENT_NODES_PATH))
			answer = data.get("nodes");
		else if (target.equals(GET_ALL_DATASOURCES))
			answer = dataSources;
		else if (target.equals(MANAGEMENT_ADD_DATASOURCE))
			answer = addDataSource(MAPPER.readTree(request.getInputStream()));
		else if (target.equals(MANAGEMENT_UPDATE_DATASOURCE))
			answer = updateDataSource(MAPPER.readTree(request.getInputStream()), response);
		else if (target.equals(GET_VCENTER_VSWITCHES))
			answer = vSwitches(MAPPER.readTree(request.getInputStream()));
		else if (target.equals(SEARCH_QUERY))
			answer = search(request);
		else if (target.equals(TOP_TALKER))
			answer = topTalkers(request.getParameter("searchString"));
		else if (target.equals(METRICS))
			answer = metrics(MAPPER.readTree(request.getInputStream()));
		else {
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			answer = error("No such path: " + target);
		}
		MAPPER.writeValue(response.getOutputStream(), answer);
	}

	private Object login(JsonNode body, HttpServletResponse response) {
		JsonNode login = data.get("login");
		if (!login.get("username").equals(body.get("username")) || !login.get("password").equals(body.get("password")))
			return Map.of("statusCode", Map.of("codeStr", "UNAUTHORIZED"));
		String token = UUID.randomUUID().toString();
		String session = UUID.randomUUID().toString();
		sessions.put(token, session);
		ZonedDateTime expiry = ZonedDateTime.now(ZoneOffset.UTC).plusDays(1);
		response.addHeader("Set-Cookie", "VRNI-JSESSIONID=" + session + "; Path=/; Secure; HttpOnly");
		response.addHeader("Set-Cookie", "SESSION-EXPIRY=" + expiry.toEpochSecond() + "; Path=/; Expires="
				+ DateTimeFormatter.RFC_1123_DATE_TIME.format(expiry));
		return Map.of("csrfToken", token, "statusCode", Map.of("codeStr", "OK"));
	}

	private boolean loggedIn(HttpServletRequest request) {
		String session = sessions.get(request.getHeader(XVRNI_CSRF_TOKENHEADER_KEY));
		String cookie = request.getHeader("Cookie");
		return session != null && cookie != null && cookie.contains("VRNI-JSESSIONID=" + session);
	}

	private Object vCenterLogin(HttpServletRequest request, HttpServletResponse response) {
		JsonNode vCenter = vCenter(request.getServerName());
		if (vCenter != null && ("Basic " + Base64.getEncoder().encodeToString((vCenter.get("username").asText() + ":"
				+ vCenter.get("password").asText()).getBytes(StandardCharsets.UTF_8)))
						.equals(request.getHeader("Authorization")))
			return Map.of("value", UUID.randomUUID().toString());
		response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
		return error("Wrong vCenter login");
	}

	/** The vCenter entry of a host, with or without its port. */
	private JsonNode vCenter(String host) {
		for (JsonNode vCenter : data.get("vcenters"))
			if (host != null && vCenter.get("host").asText().equalsIgnoreCase(host.split(":")[0]))
				return vCenter;
		return null;
	}

	private Object addDataSource(JsonNode source) {
		String collector = value(source, ADD_DATASOURCE_COLLECTOR_KEY);
		for (JsonNode node : data.get("nodes"))
			if (node.get("nodeId").asText().equals(collector)) {
				dataSources.add(source);
				return List.of(Map.of(RESPONSE_ERROR_CODE_KEY, RESPONSE_ERROR_CODE_SUCCESS));
			}
		return List.of(Map.of(RESPONSE_ERROR_CODE_KEY, 1, "errorDetails", "No collector node " + collector));
	}

	private Object updateDataSource(JsonNode source, HttpServletResponse response) {
		String host = value(source, ADD_DATASOURCE_VC_URL);
		for (int i = 0; i < dataSources.size(); i++)
			if (host != null && host.equalsIgnoreCase(value(dataSources.get(i), ADD_DATASOURCE_VC_URL))) {
				dataSources.set(i, source);
				return List.of(Map.of(RESPONSE_ERROR_CODE_KEY, RESPONSE_ERROR_CODE_SUCCESS));
			}
		response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		return error("No data source of vCenter " + host);
	}

	private Object vSwitches(JsonNode source) {
		JsonNode vCenter = vCenter(value(source, ADD_DATASOURCE_VC_URL));
		if (vCenter == null || !vCenter.get("username").asText().equals(value(source, ADD_DATASOURCE_VC_USER))
				|| !vCenter.get("password").asText().equals(value(source, ADD_DATASOURCE_VC_PWD)))
			return Map.of("errorCode", 1, "errorDetails",
					"Could not log in to vCenter " + value(source, ADD_DATASOURCE_VC_URL));
		return Map.of("errorCode", 0, "result", vCenter.get("switches").toString());
	}

	private static String value(JsonNode source, String key) {
		for (JsonNode entry : source.path("keyValueList"))
			if (entry.path("key").asText().equals(key))
				return entry.path("value").asText();
		return null;
	}

	/**
	 * A query that begins with "flow" counts the flows with a VM that it names at one end; any
	 * other finds the VMs that it names. A query that names no VM takes them all.
	 */
	private Object search(HttpServletRequest request) {
		String query = request.getParameter("searchString");
		Set<String> named = new HashSet<>();
		for (JsonNode vm : data.get("vms"))
			if (Pattern.compile("\\b" + Pattern.quote(vm.get("name").asText()) + "\\b").matcher(query).find())
				named.add(vm.get("name").asText());
		if (query.startsWith("flow")) {
			int count = 0;
			for (JsonNode flow : data.get("flows"))
				if (named.isEmpty() || named.contains(flow.get("src").asText()) || named.contains(flow.get("dst").asText()))
					count++;
			return Map.of("count", count);
		}
		List<JsonNode> vms = new ArrayList<>();
		Map<String, Integer> vlans = new LinkedHashMap<>();
		for (JsonNode vm : data.get("vms"))
			if (named.isEmpty() || named.contains(vm.get("name").asText())) {
				vms.add(vm);
				vlans.merge(vm.get("vlan").asText(), 1, Integer::sum);
			}
		List<Object> vlanEntries = new ArrayList<>();
		vlans.forEach((vlan, count) -> vlanEntries.add(Map.of("value", vlan, "count", count)));
		int start = Math.min(parameter(request, "startIndex", 0), vms.size());
		int end = Math.min(start + parameter(request, "maxItemCount", vms.size()), vms.size());
		List<Object> results = new ArrayList<>();
		for (JsonNode vm : vms.subList(start, end))
			results.add(Map.of("searchContext", Map.of("modelKey", vm.get("modelKey"), "name", vm.get("name")),
					"weight", vm.get("weight")));
		long now = System.currentTimeMillis() / 1000;
		return Map.of("count", vms.size(), "resultList", results, "groupBy", Map.of("entries", vlanEntries),
				"queryResultSemanticsContext",
				Map.of("metricTimeRange", Map.of("lowerBound", now - 3600, "upperBound", now)));
	}

	private static int parameter(HttpServletRequest request, String name, int otherwise) {
		String value = request.getParameter(name);
		return value == null ? otherwise : Integer.parseInt(value);
	}

	/**
	 * The flows grouped by (src, dst), largest first, with the SUM over each group of the property
	 * that the query names.
	 */
	private Object topTalkers(String query) {
		Map<String, String> fields = Map.of(FLOW_VOLUME, "bytes", TRAFFIC_RATE, "rate", SESSION_COUNT, "sessions",
				FLOW_COUNT, "");
		String property = null;
		for (String name : fields.keySet())
			if (query.contains(name))
				property = name;
		if (property == null)
			return List.of(Map.of("searchStatus", Map.of("code", "INVALID_QUERY")));
		String field = fields.get(property);
		Map<List<String>, Long> sums = new LinkedHashMap<>();
		for (JsonNode flow : data.get("flows"))
			sums.merge(List.of(flow.get("src").asText(), flow.get("dst").asText()),
					field.isEmpty() ? 1 : flow.get(field).asLong(), Long::sum);
		List<Map.Entry<List<String>, Long>> sorted = new ArrayList<>(sums.entrySet());
		sorted.sort(Map.Entry.<List<String>, Long>comparingByValue().reversed());
		List<Object> entries = new ArrayList<>();
		for (Map.Entry<List<String>, Long> sum : sorted)
			entries.add(Map.of("value", List.of(Map.of("name", sum.getKey().get(0)), Map.of("name", sum.getKey().get(1))),
					"aggregates2", List.of(Map.of("property", property, "aggs", Map.of("SUM", sum.getValue())))));
		return List.of(Map.of("searchStatus", Map.of("code", "OK"), "groupBy", Map.of("entries", entries)));
	}

	/**
	 * For each entity, its VM's series of each metric asked for, with timestamps spread evenly
	 * over the entity's range.
	 */
	private Object metrics(JsonNode entities) {
		List<Object> results = new ArrayList<>();
		for (JsonNode entity : entities)
			for (JsonNode vm : data.get("vms"))
				if (vm.get("modelKey").equals(entity.get("modelKey"))) {
					Map<String, Object> metricsMap = new LinkedHashMap<>();
					long start = entity.get("startDate").asLong();
					long end = entity.get("endDate").asLong();
					for (JsonNode metric : entity.get("metricNames")) {
						JsonNode values = vm.path("metrics").path(metric.asText());
						List<Long> timestamps = new ArrayList<>();
						for (int i = 0; i < values.size(); i++)
							timestamps.add(values.size() == 1 ? end : start + (end - start) * i / (values.size() - 1));
						metricsMap.put(metric.asText(), Map.of("timestamp", timestamps, "value", values));
					}
					results.add(Map.of("modelKey", vm.get("modelKey"), "metricsMap", metricsMap));
				}
		return Map.of("resultList", results);
	}

	private static Map<String, String> error(String message) {
		return Map.of("message", message);
	}
}
