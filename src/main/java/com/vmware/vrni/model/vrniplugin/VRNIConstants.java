package com.vmware.vrni.model.vrniplugin;

/**
 * Header names, the analytics server's API paths and the names its data uses, and the settings
 * folders.
 */
public class VRNIConstants {

	// headers
	public static final String ACCEPT = "Accept";
	public static final String CONTENT_TYPE = "Content-Type";
	public static final String APPLICATION_JSON_VALUE = "application/json";
	public static final String XVRNI_CSRF_TOKENHEADER_KEY = "X-Vrni-Csrf-Token";

	// the analytics server's API, after HTTPS_PREFIX and its host
	public static final String HTTPS_PREFIX = "https://";
	public static final String AUTH_LOGIN_PATH = "/api/auth/login";
	public static final String MANAGEMENT_NODES_PATH = "/api/management/nodes";
	public static final String GET_ALL_DATASOURCES = "/api/management/datasources";
	public static final String MANAGEMENT_ADD_DATASOURCE = "/api/management/datasources/add";
	public static final String MANAGEMENT_UPDATE_DATASOURCE = "/api/management/datasources/update";
	public static final String GET_VCENTER_VSWITCHES = "/api/management/datasources/vswitches";
	public static final String SEARCH_QUERY = "/api/search";
	public static final String TOP_TALKER = "/api/search/aggregate";
	public static final String METRICS = "/api/metrics";
	// vCenter's own authentication, after HTTPS_PREFIX and the vCenter host
	public static final String VCENTER_AUTHENTICATE_URL = "/api/session";

	public static final String MANAGEMENT_PROXY_NODES_TYPE = "PROXY";
	public static final String RESPONSE_ERROR_CODE_KEY = "errorCode";
	public static final int RESPONSE_ERROR_CODE_SUCCESS = 0;

	// data sources and the keys of their keyValueList
	public static final String VCENTER_DATASOURCE = "VCENTER";
	public static final String ADD_DATASOURCE_COLLECTOR_KEY = "collectorId";
	public static final String ADD_DATASOURCE_VC_URL = "vcHost";
	public static final String ADD_DATASOURCE_VC_USER = "vcUser";
	public static final String ADD_DATASOURCE_VC_PWD = "vcPassword";
	public static final String ADD_DATASOURCE_NICKNAME = "nickname";
	public static final String ADD_DATASOURCE_NOTES = "notes";
	public static final String ADD_DATASOURCE_NOTES_TEXT = "Added from the web client plug-in";
	public static final String ADD_DATASOURCE_DPID = "dpid";
	public static final String ADD_DATASOURCE_DPSTATE = "dpState";
	public static final String ADD_DATASOURCE_DPSTATE_ACTIVE = "ACTIVE";
	public static final String ADD_DATASOURCE_SELECTED_DVS = "selectedDVS";
	public static final String ADD_DATASOURCE_OVERRIDE_DVS = "overrideDVS";
	public static final String ADD_DATASOURCE_DVS_VALUE = "DVS";
	public static final String ADD_DATASOURCE_ENABLE_IPFIX = "enableIPFIX";
	public static final String ADD_DATASOURCE_VALIDATE_ON_SUBMIT = "validateOnSubmit";
	public static final String ADD_DATASOURCE_MANAGE_ALL_DVS = "manageAllDVS";
	public static final String ADD_DATASOURCE_SNMP_METRIC_ENABLED = "snmpMetricEnabled";
	public static final String ADD_DATASOURCE_ENABLE_NSX_CONTROLLER = "enableNSXController";
	public static final String ADD_DATASOURCE_ENABLE_NSX_IPFIX = "enableNSXIPFIX";
	public static final String ADD_DATASOURCE_ENABLE_AUTO_EDGES = "enableAutoEdges";
	public static final String ADD_DATASOURCE_ENABLE_NSX_FLOW = "enableNSXFlow";

	// metrics: the filter types, the metric each asks for and the key its series comes back under
	public static final String PACKET_DROP = "packetDrop";
	public static final String PACKET_DROP_METRIC = "metric.packetDrop";
	public static final String PACKET_DROP_METRIC_KEY = "metric.packetDrop";
	public static final String NETWORK_RATE = "networkRate";
	public static final String NETWORK_RATE_METRIC = "metric.networkRate";
	public static final String NETWORK_RATE_METRIC_KEY = "metric.networkRate";

	// top talker properties
	public static final String FLOW_VOLUME = "flow.bytes";
	public static final String TRAFFIC_RATE = "flow.rate";
	public static final String SESSION_COUNT = "flow.sessions";
	public static final String FLOW_COUNT = "flow.count";

	// queries: TOP_TALKER_QUERY takes (vCenter, property, start, end), the other two (name,
	// created after, start, end), times in epoch seconds
	public static final String TOP_TALKER_QUERY = "flows in vcenter '%s' group by src, dst sum %s between %d and %d";
	public static final String NEW_VM_LIST = "vms in vcenter '%s' created after %d with internet traffic between %d and %d";
	public static final String NEW_VM_FLOW_COUNT = "flows of vm '%s' created after %d between %d and %d";

	// settings folders
	public static final String CONFIG_OTHER_OS_LOC = System.getProperty("user.home") + "/.vrni-plugin";
	public static final String CONFIG_WINDOWS_OS_LOC = System.getProperty("user.home") + "\\vrni-plugin";
}
