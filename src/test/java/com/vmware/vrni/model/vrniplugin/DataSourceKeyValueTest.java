/*
 * Checks the key/value lists that DataSourceKeyValue builds for a vCenter data source by
 * flattening each result's JSON into one line and comparing that line with the expected keys in
 * order.
 */
package com.vmware.vrni.model.vrniplugin;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vmware.vrni.model.vrni.VCenterDataSource;

import org.junit.Test;

public class DataSourceKeyValueTest {
	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * Parses toString() as JSON. The line is the dataSource type followed by space-separated
	 * key=value pairs in list order, so any reordered or added key fails the comparison.
	 */
	private static String entries(VCenterDataSource source) throws Exception {
		JsonNode json = MAPPER.readTree(source.toString());
		StringBuilder entries = new StringBuilder(json.get("dataSource").asText());
		for (JsonNode entry : json.get("keyValueList"))
			entries.append(' ').append(entry.get("key").asText()).append('=').append(entry.get("value").asText());
		return entries.toString();
	}

	/**
	 * dvsLists is raw JSON text spliced in after enableNetFlow; an empty string leaves both switch
	 * lists out.
	 */
	private static VCenterDetails vCenter(String dvsLists) throws Exception {
		return MAPPER.readValue("{\"host\":\"vc.example\",\"username\":\"u\",\"password\":\"p\",\"enableNetFlow\":true"
				+ dvsLists + "}", VCenterDetails.class);
	}

	@Test
	public void basicVCenterDataSourceListsItsEntriesInOrderWithTheJoinedDvsLists() throws Exception {
		String fixed = "VCENTER collectorId=c1 vcHost=vc.example vcUser=u vcPassword=p nickname=vc.example notes="
				+ VRNIConstants.ADD_DATASOURCE_NOTES_TEXT + " dpid= enableIPFIX=true validateOnSubmit=false ";
		// Each selected switch gets its own key with the value DVS ahead of manageAllDVS, and each
		// override switch gets one after it. The lists then follow joined by commas, so d1,d2 plus
		// d3 gives selectedDVS=d1,d2,d3.
		assertEquals(fixed + "d1=DVS d2=DVS manageAllDVS=false d3=DVS selectedDVS=d1,d2,d3 overrideDVS=d3",
				entries(DataSourceKeyValue.getBasicVCenterDataSource(
						vCenter(",\"selectedDVS\":[\"d1\",\"d2\"],\"overrideDVS\":[\"d3\"]"), "c1", false)));
		// With no lists there are no per-switch keys, and both joined values come out empty.
		assertEquals(fixed + "manageAllDVS=false selectedDVS= overrideDVS=",
				entries(DataSourceKeyValue.getBasicVCenterDataSource(vCenter(""), "c1", false)));
	}

	@Test
	public void vCenterVSwitchAsksWithIpfixOnAndTheOtherSwitchesOff() throws Exception {
		assertEquals("VCENTER collectorId=c1 vcHost=vc.example vcUser=u vcPassword=p nickname=vc.example notes="
				+ VRNIConstants.ADD_DATASOURCE_NOTES_TEXT + " enableIPFIX=true manageAllDVS=false selectedDVS= "
				+ "snmpMetricEnabled=false enableNSXController=false enableNSXIPFIX=false enableAutoEdges=false "
				+ "enableNSXFlow=false", entries(DataSourceKeyValue.getVCenterVSwitch(vCenter(""), "c1")));
	}
}
