/*
 * Runs VRNIRestClient against StandIn servers built from JSON data files. One server and one
 * logged-in client are made before all tests and shared; tests that need other data or a fresh
 * login start their own StandIn on a free port and stop it in a finally block. Answers are checked
 * by parsing each ResponseType's body with Jackson, and by its status code.
 */
package com.vmware.vrni.helper;

import static com.vmware.vrni.model.vrniplugin.VRNIConstants.ADD_DATASOURCE_VC_URL;
import static com.vmware.vrni.model.vrniplugin.VRNIConstants.NETWORK_RATE;
import static com.vmware.vrni.model.vrniplugin.VRNIConstants.PACKET_DROP;
import static com.vmware.vrni.model.vrniplugin.VRNIConstants.VCENTER_DATASOURCE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vmware.vrni.StandIn;
import com.vmware.vrni.model.vrni.MetricSet;
import com.vmware.vrni.model.vrniplugin.DataSourceStatus;
import com.vmware.vrni.model.vrniplugin.ResponseType;
import com.vmware.vrni.model.vrniplugin.VCenterDetails;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The command line's steps, and the rules that the client's answers rest on, against a stand-in
 * server.
 */
public class VRNIRestClientTest {
	/**
	 * Shared by every test, so the server is started and stopped once for the class.
	 */
	private static StandIn standIn;
	private static VRNIRestClient client;

	@BeforeClass
	public static void logIn() throws Exception {
		standIn = new StandIn();
		client = new VRNIRestClient(standIn.host, "admin@local", "<password>");
		// Logs in once, so the tests that use client may send calls without a login of their own.
		client.setTokenAndSessionId();
	}

	@AfterClass
	public static void stopStandIn() throws Exception {
		standIn.server.stop();
	}

	/**
	 * Parses the response body as a JSON tree; the tests then index into it by property name and
	 * position.
	 */
	private static JsonNode read(ResponseType response) throws Exception {
		return new ObjectMapper().readTree(response.getOutputData());
	}

	@Test
	public void theCommandLineLogsInAndGetsTheTopHostsByNetworkRate() throws Exception {
		// A client of its own, so the whole command-line path from login on is run, not just the
		// shared session.
		VRNIRestClient vrc = new VRNIRestClient(standIn.host, "admin@local", "<password>");
		vrc.setTokenAndSessionId();
		JsonNode top = read(vrc.getTopNByFilter("top 5 host By Network Rate where vcenter ='vcenter.example'"));
		assertEquals(3, top.get("metricResultSet").size());
		// The third result's first series is expected in Mbps.
		assertEquals("Mbps", top.get("metricResultSet").get(2).get("metricValues").get(0).get("unit").asText());
	}

	@Test
	public void aPasswordWithAccentsLogsIn() throws Exception {
		// Non-ASCII letters (a and o with umlauts), to check that the login body keeps them.
		String password = "p\u00e4ssw\u00f6rd";
		File data = new File("target/standin-accents.json");
		// Written as UTF-8 explicitly, so StandIn reads the same characters that the client sends.
		Files.write(data.toPath(), ("{\"login\":{\"username\":\"admin@local\",\"password\":\"" + password + "\"}}")
				.getBytes(StandardCharsets.UTF_8));
		// Port 0 lets the server take any free port; host then carries the port it got.
		StandIn accents = new StandIn(data, 0);
		try {
			ResponseType login = new VRNIRestClient(accents.host, "admin@local", password).getNewVRNILoginToken();
			assertEquals("OK", read(login).get("statusCode").get("codeStr").asText());
		} finally {
			accents.server.stop();
		}
	}

	@Test
	public void theSessionIdIsFoundWhenTheSessionCookieComesFirst() throws Exception {
		// Overrides the login call to return a canned answer, so setTokenAndSessionId runs with no
		// server.
		VRNIRestClient sessionFirst = new VRNIRestClient() {
			@Override
			public ResponseType getNewVRNILoginToken() {
				return StandIn.sessionCookieFirst();
			}
		};
		sessionFirst.setTokenAndSessionId();
		// Found from the VRNI-JSESSIONID=s1 cookie, which comes before the expiry cookie in
		// Set-Cookie.
		assertEquals("s1", sessionFirst.getvRNIJsessionId());
	}

	@Test
	public void parsedMetricScalesTheValueAndNamesItsUnit() {
		// Value -1 gives value 0 and an empty unit, the same as 0 below.
		MetricSet noData = client.parsedMetric("1", -1, NETWORK_RATE);
		assertEquals("0|", noData.value + "|" + noData.unit);
		MetricSet zero = client.parsedMetric("1", 0, PACKET_DROP);
		assertEquals("0|", zero.value + "|" + zero.unit);
		MetricSet small = client.parsedMetric("1", 250, PACKET_DROP);
		// 250 packet drops read as 0.250 K, shown to three decimals.
		assertEquals("0.250|K", small.value + "|" + small.unit);
		MetricSet large = client.parsedMetric("1", 2500000, NETWORK_RATE);
		// 2500000 network rate reads as 2.5 Mbps, while 300000 stays at 300.0 Kbps.
		assertEquals("2.5|Mbps", large.value + "|" + large.unit);
		MetricSet kbps = client.parsedMetric("1", 300000, NETWORK_RATE);
		assertEquals("300.0|Kbps", kbps.value + "|" + kbps.unit);
		MetricSet millions = client.parsedMetric("1", 2500000, PACKET_DROP);
		assertEquals("2.5|M", millions.value + "|" + millions.unit);
		// A filter type other than packet drop and network rate gets no unit.
		assertEquals("", client.parsedMetric("1", 5000, "other").unit);
	}

	@Test
	public void isDatasourceNodePresentMatchesTheTypeAndTheHostIgnoringCase() throws Exception {
		// Host given in capitals and type in lower case still match; the FQDN comes back in lower
		// case.
		DataSourceStatus lab = client.isDatasourceNodePresent("VCENTER-LAB.example", "vcenter", ADD_DATASOURCE_VC_URL);
		assertTrue(lab.isDataSourcePresent() && lab.isNetFlowEnabled() && lab.isDataSourceEnabled());
		assertEquals("vcenter-lab.example", lab.getDataSourceFQDN());
		// Host present in the data but under another type, so it is not found.
		DataSourceStatus otherType = client.isDatasourceNodePresent("nsx.example", VCENTER_DATASOURCE,
				ADD_DATASOURCE_VC_URL);
		assertFalse(otherType.isDataSourcePresent());
		// Right host but type NSX, so all three flags stay false.
		DataSourceStatus nsx = client.isDatasourceNodePresent("vcenter-lab.example", "NSX", ADD_DATASOURCE_VC_URL);
		assertFalse(nsx.isDataSourcePresent() || nsx.isNetFlowEnabled() || nsx.isDataSourceEnabled());
	}

	@Test
	public void topTalkerSortsTheEntriesIntoTheListOfTheirProperty() throws Exception {
		// lists and largest are parallel: largest[i] is the top entry's count text for lists[i].
		String[] lists = { "flowVolume", "trafficRate", "sessionCount", "flowCount" };
		String[] largest = { "750.0 MiB", "2.9 MiB", "1.5 kB", "2 B" };
		for (int i = 0; i < lists.length; i++) {
			JsonNode talkers = read(client.topTalker(lists[i], 7, "vcenter.example"));
			// Only the list asked for has entries (three); the other three lists are empty.
			for (String list : lists)
				assertEquals(list.equals(lists[i]) ? 3 : 0, talkers.get(list).size());
			// The top entry joins source and destination with "|" and gives its count as display
			// text, e.g. "750.0 MiB".
			assertEquals("{\"name\":\"web-1|db-1\",\"count\":\"" + largest[i] + "\"}",
					talkers.get(lists[i]).get(0).toString());
		}
		// A name outside the four lists is answered with status 400.
		assertEquals(400, client.topTalker("unknown", 7, "vcenter.example").getStatusCode());
	}

	@Test
	public void anUnreachableServerGivesNoCollectorsAndA400OnAdd() throws Exception {
		// Port 1 on localhost has nothing listening, so each call fails to connect;
		// setProvidedVrniHost returns the client, so it can be chained.
		VRNIRestClient unreachable = new VRNIRestClient().setProvidedVrniHost("localhost:1");
		assertTrue(unreachable.getCollectorNodes().isEmpty());
		// VCenterDetails has no setters, so it is built by Jackson from JSON.
		VCenterDetails vCenter = new ObjectMapper().readValue(
				"{\"host\":\"vc.example\",\"username\":\"u\",\"password\":\"p\"}", VCenterDetails.class);
		assertEquals(400, unreachable.addVCenterDataSource(vCenter, "collector-1").getStatusCode());
	}

	@Test
	public void newVmsAndTopNAnswerNoResultsWhenTheSearchFindsNothing() throws Exception {
		File empty = new File("target/standin-empty.json");
		// Login data with every list empty, so searches find nothing.
		Files.write(empty.toPath(), ("{\"login\":{\"username\":\"admin@local\",\"password\":\"<password>\"},"
				+ "\"nodes\":[],\"dataSources\":[],\"vcenters\":[],\"vms\":[],\"flows\":[]}").getBytes());
		StandIn none = new StandIn(empty, 0);
		try {
			VRNIRestClient emptyClient = new VRNIRestClient(none.host, "admin@local", "<password>");
			emptyClient.setTokenAndSessionId();
			ResponseType newVms = emptyClient.getNewVMAccessingInternet(7, "vcenter.example");
			// New VMs with no search result answer 400 and the error "No Results found".
			assertEquals(400, newVms.getStatusCode());
			assertEquals("No Results found", read(newVms).get("error").asText());
			// Top-N with no result answers 400 as well.
			assertEquals(400, emptyClient.getTopNByFilter("top 5 vm by packet drop").getStatusCode());
		} finally {
			none.server.stop();
		}
	}
}
