/*
 * Drives each endpoint under /services/vrni/ through MockMvc, built from the application's Spring
 * web context, and checks the status code and the JSON that comes back. All tests share one
 * StandIn server, which is started before the first test and stopped after the last. Tests that
 * call restart replace it in the static field, so later tests talk to the new one. setUp deletes
 * settings.json before each test, so each test begins with no saved configuration, while configure
 * and setSettings write that file again. Tests of the data endpoints log in first through
 * testVRNIConnect, and their expected values come from the StandIn server's data.
 */
package com.vmware.vrni.mvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vmware.vrni.StandIn;
import com.vmware.vrni.helper.InstallCert;
import com.vmware.vrni.model.vrniplugin.ResponseType;
import com.vmware.vrni.model.vrniplugin.VCenterConfig;
import com.vmware.vrni.model.vrniplugin.VCenterDetails;
import com.vmware.vrni.model.vrniplugin.VRNIConfig;
import com.vmware.vrni.model.vrniplugin.VRNIPluginConfiguration;
import com.vmware.vrni.services.GlobalServiceImpl;
import com.vmware.vrni.services.VRNIServiceImpl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * Each job of the controller, through the application's Spring context, against a stand-in server.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration("file:src/main/webapp/WEB-INF/spring/bundle-context.xml")
public class ServicesControllerTest {
	/**
	 * Data folder of GlobalServiceImpl. Tests delete settings.json and jssecacerts here to reset
	 * the saved configuration and the trusted certificates.
	 */
	private static final File FOLDER = new File(GlobalServiceImpl.getGlobalViewDataFolder());
	private static final File SETTINGS = new File(FOLDER, "settings.json");
	/**
	 * Static so one server serves the whole class. restart returns a new instance, which must be
	 * stored back here so that later tests and stopStandIn use it.
	 */
	private static StandIn standIn;

	@Autowired
	private WebApplicationContext context;
	private MockMvc mvc;

	@BeforeClass
	public static void startStandIn() throws Exception {
		standIn = new StandIn();
	}

	@AfterClass
	public static void stopStandIn() throws Exception {
		// Stops whichever server the field holds at the end, which after a restart is the
		// restarted one.
		standIn.server.stop();
	}

	@Before
	public void setUp() {
		// Deleting a file that is absent just returns false, so this also runs cleanly before the
		// first test.
		SETTINGS.delete();
		// Rebuilt for each test because testVRNIConnectFindsTheSessionCookieFirstInTheList swaps
		// in a standalone MockMvc.
		mvc = MockMvcBuilders.webAppContextSetup(context).build();
	}

	private static MockHttpServletRequestBuilder get(String path) {
		return MockMvcRequestBuilders.get("/services/vrni/" + path);
	}

	private static MockHttpServletRequestBuilder post(String path, String json) {
		return MockMvcRequestBuilders.post("/services/vrni/" + path).contentType(MediaType.APPLICATION_JSON)
				.content(json);
	}

	/**
	 * Fails the test when the status differs, before the body is parsed, and otherwise returns the
	 * response body as a JSON tree.
	 */
	private JsonNode call(MockHttpServletRequestBuilder request, int status) throws Exception {
		return new ObjectMapper().readTree(mvc.perform(request).andExpect(status().is(status)).andReturn()
				.getResponse().getContentAsString());
	}

	private static String login(String password) {
		// The tenant is the StandIn host, so the controller logs in against that server. Only the
		// password varies between callers, and wrong gets 401.
		return "{\"vRNI\":{\"tenantname\":\"" + standIn.host + "\",\"username\":\"admin@local\",\"password\":\""
				+ password + "\"}}";
	}

	private JsonNode login() throws Exception {
		// Expects 200. The data tests call this first so the controller holds a login before it
		// queries the server.
		return call(post("testVRNIConnect", login("<password>")), 200);
	}

	/** An AddDataSourceVCenter body; collectorId is a JSON value. */
	private static String vCenter(String host, String password, String collectorId) {
		// Passing the text null gives "collectorId":null, which
		// configureWithoutACollectorTakesTheFirstProxyNode uses. Every body selects the one switch
		// dvs-local with NetFlow on.
		return "{\"tenantname\":\"" + standIn.host + "\",\"username\":\"admin@local\",\"password\":\"<password>\","
				+ "\"collectorId\":" + collectorId + ",\"vcenter\":{\"host\":\"" + host
				+ "\",\"username\":\"administrator@vsphere.local\",\"password\":\"" + password
				+ "\",\"enableNetFlow\":true,\"selectedDVS\":[\"dvs-local\"]}}";
	}

	@Test
	public void getSslCertAnswersTheServersCertificate() throws Exception {
		// The certificate arrives Base64-encoded, so it is decoded to bytes before being parsed as
		// X.509.
		String cert = call(get("getSslCert").param("host", standIn.host), 200).get("sslCertificate").asText();
		X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(cert)));
		// Holds only while the StandIn server's certificate names localhost.
		assertEquals("CN=localhost", x509.getSubjectX500Principal().getName());
	}

	@Test
	public void installSslCertMakesTheServerTrusted() throws Exception {
		// Removing the trust store makes the host untrusted first, so the true that follows can
		// only come from installSslCert.
		new File(FOLDER, "jssecacerts").delete();
		assertFalse(InstallCert.verifyCert(standIn.host));
		assertTrue(call(post("installSslCert", "").param("host", standIn.host), 200).get("isSslCertInstalled")
				.asBoolean());
		assertTrue(InstallCert.verifyCert(standIn.host));
	}

	@Test
	public void isSslCertInstalledTellsWhetherTheServerIsTrusted() throws Exception {
		new File(FOLDER, "jssecacerts").delete();
		assertFalse(call(get("isSslCertInstalled").param("host", standIn.host), 200).get("isSslCertInstalled")
				.asBoolean());
		// Installs through InstallCert directly to show that the endpoint reads the same trust
		// store.
		InstallCert.installCert(standIn.host);
		assertTrue(call(get("isSslCertInstalled").param("host", standIn.host), 200).get("isSslCertInstalled")
				.asBoolean());
	}

	@Test
	public void isTokenValidLogsInAgainWhenTheLoginIsStale() throws Exception {
		login();
		// The first call carries an empty JSON body, and the last call at the end of this test
		// carries none, so both forms are accepted.
		MockHttpServletRequestBuilder isTokenValid = get("isTokenValid").contentType(MediaType.APPLICATION_JSON)
				.content("{}");
		assertEquals("Token is valid", call(isTokenValid, 200).get("message").asText());
		// After the restart the earlier login no longer counts, so the next call logs in again and
		// answers Login Success instead of Token is valid.
		standIn = standIn.restart();
		assertEquals("Login Success", call(isTokenValid, 200).get("message").asText());
		assertEquals("Token is valid", call(get("isTokenValid"), 200).get("message").asText());
	}

	@Test
	public void callsWithoutAConfigurationAnswer400() throws Exception {
		// A rejected login leaves nothing configured, so getcollectors answers 400 and also
		// repeats 400 as statusCode in its body.
		call(post("testVRNIConnect", login("wrong")), 401);
		assertEquals(400, call(get("getcollectors"), 400).get("statusCode").asInt());
	}

	@Test
	public void getVCHostNamesTheVCenterOfTheSession() throws Exception {
		// The host stub's UserSessionService reads vc.host, so this property decides the session's
		// server.
		System.setProperty("vc.host", "vcenter.example");
		assertEquals("vcenter.example", call(get("getVCHost"), 200).get("vcHost").asText());
		// Cleared so later tests see no session. Without it getVCHost answers 400.
		System.clearProperty("vc.host");
		call(get("getVCHost"), 400);
	}

	@Test
	public void getVRNIPluginConfigAnswersTheSettingsWithPlainPasswords() throws Exception {
		// configure saves the settings that getVRNIPluginConfig then returns, with both passwords
		// in plain form.
		call(post("configure", vCenter("vc-six.example", "vc-secret", "\"collector-1\"")), 200);
		JsonNode settings = call(get("getVRNIPluginConfig"), 200);
		assertEquals("vc-six.example", settings.get("vCenter").get("host").asText());
		assertEquals("vc-secret", settings.get("vCenter").get("password").asText());
		assertEquals("<password>", settings.get("vRNI").get("password").asText());
	}

	@Test
	public void testVCenterConnectChecksTheCredentials() throws Exception {
		// The JSON is left open so each call can append its own password. vc-secret is the one the
		// StandIn data accepts for this host.
		String body = "{\"host\":\"" + standIn.host + "\",\"username\":\"administrator@vsphere.local\",\"password\":\"";
		assertTrue(call(post("testVCenterConnect", body + "vc-secret\"}"), 200).get("status").asBoolean());
		call(post("testVCenterConnect", body + "wrong\"}"), 401);
	}

	@Test
	public void testVRNIConnectLogsIn() throws Exception {
		assertEquals("Login Success", login().get("message").asText());
		assertEquals("vRNI login failed", call(post("testVRNIConnect", login("wrong")), 401).get("message").asText());
	}

	@Test
	public void testVRNIConnectFindsTheSessionCookieFirstInTheList() throws Exception {
		// Overrides only the login call, so the controller's cookie lookup sees a login answer
		// whose cookie list starts with the session cookie.
		VRNIServiceImpl sessionFirst = new VRNIServiceImpl() {
			@Override
			public ResponseType getVRNILoginToken(VRNIPluginConfiguration vRNIConfigurationDetails) {
				return StandIn.sessionCookieFirst();
			}
		};
		// A standalone controller outside the Spring context, with null as its second argument.
		// setUp rebuilds the usual MockMvc for the next test.
		mvc = MockMvcBuilders.standaloneSetup(new ServicesController(sessionFirst, null)).build();
		assertEquals("Login Success", login().get("message").asText());
	}

	@Test
	public void configstatusReportsWhatIsConfigured() throws Exception {
		// setUp deleted the settings, so neither status is true yet.
		JsonNode status = call(get("configstatus"), 200);
		assertFalse(status.get("vRNIConfigStatus").asBoolean() || status.get("vCenterConfigStatus").asBoolean());
		login();
		new GlobalServiceImpl().setSettings(new VRNIPluginConfiguration(new VRNIConfig(standIn.host, "admin@local",
				"<password>"), new VCenterConfig("vcenter-lab.example", "administrator@vsphere.local", "secret")));
		status = call(get("configstatus"), 200);
		assertTrue(status.get("vRNIConfigStatus").asBoolean() && status.get("vCenterConfigStatus").asBoolean());
		// vCenterConfigStatus stays true after the server forgets the login.
		standIn = standIn.restart();
		assertTrue(call(get("configstatus"), 200).get("vCenterConfigStatus").asBoolean());
	}

	@Test
	public void datasourceSearchFindsAHost() throws Exception {
		login();
		// vcenter-lab.example is among the StandIn server's data sources, and vc-none.example is
		// not.
		JsonNode status = call(post("datasource/search", "{\"host\":\"vcenter-lab.example\",\"type\":\"VCENTER\"}"),
				200);
		assertTrue(status.get("dataSourcePresent").asBoolean());
		assertFalse(call(post("datasource/search", "{\"host\":\"vc-none.example\",\"type\":\"VCENTER\"}"), 200)
				.get("dataSourcePresent").asBoolean());
	}

	@Test
	public void getcollectorsListsTheProxyNodes() throws Exception {
		login();
		JsonNode nodes = call(get("getcollectors"), 200);
		assertEquals(1, nodes.size());
		assertEquals("collector-1", nodes.get(0).get("nodeId").asText());
	}

	@Test
	public void getVCenterVSwitchesListsTheSwitchesOrTheServersError() throws Exception {
		// On success the body is just the server's switch list. A rejected vCenter login comes
		// back as 400, with the server's own message in errordetails.
		assertEquals("[\"dvs-local\"]",
				call(post("getVCenterVSwitches", vCenter(standIn.host, "vc-secret", "\"collector-1\"")), 200).toString());
		assertEquals("Could not log in to vCenter " + standIn.host,
				call(post("getVCenterVSwitches", vCenter(standIn.host, "wrong", "\"collector-1\"")), 400)
						.get("errordetails").asText());
		// Calls the service directly against a second server built with the text not json and
		// expects 400. finally stops that server even when the assertion fails.
		StandIn notJson = new StandIn("not json");
		try {
			VCenterDetails vCenter = new ObjectMapper().readValue("{\"host\":\"vc.example\"}", VCenterDetails.class);
			assertEquals(400, new VRNIServiceImpl().getVCenterVSwitches(notJson.host, "token", "session", vCenter,
					"collector-1").getStatusCodeValue());
		} finally {
			notJson.server.stop();
		}
	}

	@Test
	public void vCenterUpdateUpdatesAKnownDataSourceAndSavesTheSettings() throws Exception {
		// A host with no existing data source is refused with 400 and nothing is saved.
		call(post("configure/vCenterUpdate", vCenter("vc-unknown.example", "vc-secret", "\"collector-1\"")), 400);
		assertFalse(SETTINGS.exists());
		// A host that the server already knows is updated, and its settings are written to
		// settings.json.
		call(post("configure/vCenterUpdate", vCenter("vcenter-lab.example", "vc-secret", "\"collector-1\"")), 200);
		assertEquals("vcenter-lab.example", new GlobalServiceImpl().getSettings().getvCenter().getHost());
	}

	@Test
	public void configureAddsTheVCenterAndSavesTheSettingsEncrypted() throws Exception {
		String body = vCenter("vc-new.example", "vc-secret", "\"collector-1\"");
		// The server's add result is passed through unchanged, as a one-entry list with errorCode
		// 0.
		assertEquals("[{\"errorCode\":0}]", call(post("configure", body), 200).toString());
		String saved = new String(Files.readAllBytes(SETTINGS.toPath()));
		// The file holds neither password as plain text, yet getSettings returns both in plain
		// form.
		assertFalse(saved.contains("vc-secret") || saved.contains("<password>"));
		VRNIPluginConfiguration settings = new GlobalServiceImpl().getSettings();
		assertEquals("vc-secret", settings.getvCenter().getPassword());
		assertEquals("<password>", settings.getvRNI().getPassword());
		// The settings now exist, so the same body is refused with 400.
		assertEquals("vRNI and vCenter is already configured", call(post("configure", body), 400).get("message")
				.asText());
	}

	@Test
	public void configureAnswersAnExistingHostOrARejectedCollector() throws Exception {
		// The host differs from vcenter-lab.example only in letter case, yet it is reported as
		// existing: statusCode 409 inside a 200 answer.
		assertEquals(409, call(post("configure", vCenter("VCENTER-LAB.example", "vc-secret", "\"collector-1\"")), 200)
				.get("statusCode").asInt());
		// Removes whatever the first call may have saved, so the assertion below checks only the
		// rejected collector.
		SETTINGS.delete();
		call(post("configure", vCenter("vc-other.example", "vc-secret", "\"no-such-node\"")), 400);
		assertFalse(SETTINGS.exists());
	}

	@Test
	public void configureWithoutACollectorTakesTheFirstProxyNode() throws Exception {
		// Without a collectorId the controller takes the first proxy node, here collector-1, and
		// the add succeeds.
		assertEquals("[{\"errorCode\":0}]", call(post("configure", vCenter("vc-auto.example", "vc-secret", "null")),
				200).toString());
	}

	@Test
	public void getCountCountsTheSearchResults() throws Exception {
		login();
		assertEquals(3, call(get("getCount").param("searchString", "vms"), 200).get("count").asInt());
	}

	@Test
	public void searchScalesTheMetricSeriesOfTheTopEntities() throws Exception {
		login();
		// The endpoint searches for the top entities and then fetches their metric series.
		JsonNode result = call(get("search").param("searchString", "top 5 vm by network rate"), 200)
				.get("metricResultSet");
		assertEquals(3, result.size());
		assertEquals("web-1", result.get(0).get("vm").asText());
		assertEquals(90, result.get(0).get("weight").asInt());
		// The timestamp is read back from the answer itself because the server derives it from the
		// current time. Only value and unit are fixed, at 1.2 and Mbps.
		assertEquals("{\"timestamp\":\"" + result.get(0).get("metricValues").get(0).get("timestamp").asText()
				+ "\",\"value\":\"1.2\",\"unit\":\"Mbps\"}", result.get(0).get("metricValues").get(0).toString());
	}

	@Test
	public void topTalkersRanksThePairsOfTheFilter() throws Exception {
		login();
		JsonNode talkers = call(get("topTalkers").param("filter", "flowVolume").param("days", "7")
				.param("vcenterHost", "vcenter.example"), 200);
		// The flow volume of each pair comes back as a formatted size, keyed by both names joined
		// with a bar.
		assertEquals("{\"name\":\"web-1|db-1\",\"count\":\"750.0 MiB\"}", talkers.get("flowVolume").get(0).toString());
	}

	@Test
	public void newVmsOrdersTheVmsByFlowCount() throws Exception {
		login();
		// The list is ordered by flow count, highest first.
		assertEquals("[{\"name\":\"web-1\",\"count\":3},{\"name\":\"db-1\",\"count\":3},{\"name\":\"web-2\",\"count\":2}]",
				call(get("newVms").param("days", "7").param("vcenterHost", "vcenter.example"), 200).toString());
	}

	@Test
	public void vlanCountCountsTheVmsPerVlan() throws Exception {
		login();
		// Each VLAN is named by its number with the count of matching VMs: two on 10 and one on
		// 20.
		assertEquals("[{\"name\":\"10\",\"count\":2},{\"name\":\"20\",\"count\":1}]",
				call(get("vlanCount").param("searchString", "vms"), 200).toString());
	}

	@Test
	public void failuresComeBackAsJsonErrors() throws Exception {
		// Points the login at localhost:1 instead of the StandIn server. The failure comes back as
		// a 500 JSON error whose message ends in is null and which carries no stackTrace field.
		JsonNode error = call(post("testVRNIConnect", login("<password>").replace(standIn.host, "localhost:1")), 500);
		assertTrue(error.get("message").asText().endsWith("is null"));
		assertFalse(error.has("stackTrace"));
	}
}
