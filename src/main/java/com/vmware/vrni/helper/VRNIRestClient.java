/*
 * Wraps calls to a vRNI server's REST API, building each https URL from the host field and path
 * constants and sending it through the inherited get and post methods. setTokenAndSessionId logs
 * in with the stored credentials and keeps the returned CSRF token and session cookie;
 * getVRNIHeadersWithLoginToken then attaches both to every later request, so login (or the
 * setProvided setters) must come first. Search-based methods go through getSearchData, parse the
 * JSON reply with Jackson and return a ResponseType whose body is a model object's toString. Data
 * source methods consult the server's data source list before adding a vCenter. Most methods catch
 * every exception, print its stack trace and return null or an empty result.
 */
package com.vmware.vrni.helper;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.vmware.vrni.model.vrni.EntityObject;
import com.vmware.vrni.model.vrni.EntitySet;
import com.vmware.vrni.model.vrni.Metric;
import com.vmware.vrni.model.vrni.MetricObject;
import com.vmware.vrni.model.vrni.MetricResultSet;
import com.vmware.vrni.model.vrni.MetricSet;
import com.vmware.vrni.model.vrni.ModelKey;
import com.vmware.vrni.model.vrni.TopTalkerEntry;
import com.vmware.vrni.model.vrni.TopTalkers;
import com.vmware.vrni.model.vrni.VCenterDataSource;
import com.vmware.vrni.model.vrniplugin.ApiStatus;
import com.vmware.vrni.model.vrniplugin.DataSourceKeyValue;
import com.vmware.vrni.model.vrniplugin.DataSourceStatus;
import com.vmware.vrni.model.vrniplugin.ResponseType;
import com.vmware.vrni.model.vrniplugin.VCenterDetails;
import com.vmware.vrni.model.vrniplugin.VRNICollectorNode;
import com.vmware.vrni.model.vrniplugin.VRNIConfig;
import com.vmware.vrni.model.vrniplugin.VRNIConstants;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.http.HttpStatus;

public class VRNIRestClient extends RestClient 
{
	/**
	 * Written to only by the two login methods, at info level.
	 */
	private static final Log _logger = LogFactory
			.getLog(VRNIRestClient.class);
	private String vrniHost;
	private String username;
	private String password;
	/**
	 * CSRF token sent under the header key XVRNI_CSRF_TOKENHEADER_KEY; filled by
	 * setTokenAndSessionId or by setLoginToken/setProvidedLoginToken.
	 */
	private String loginToken;
	/**
	 * Session id sent as the VRNI-JSESSIONID cookie together with the CSRF token; the server needs
	 * both on authenticated calls.
	 */
	private String vRNIJsessionId;
	
	/**
	 * Leaves every field null, so the host and credentials have to be set through the setters
	 * before any request, since each URL is built by concatenating vrniHost.
	 */
	public VRNIRestClient()
	{
		
	}
	
	/**
	 * Stores only the connection details; no request is made, so setTokenAndSessionId must still
	 * run before any call that uses the token headers.
	 */
	public VRNIRestClient(String vrniHost,String username,String password)
	{
		this.vrniHost = vrniHost;
		this.username = username;
		this.password = password;
	}
	
	public String getvRNIJsessionId() {
		return vRNIJsessionId;
	}
	
	public void setvRNIJsessionId(String vRNIJsessionId) {
		this.vRNIJsessionId = vRNIJsessionId;
	}
	
	/**
	 * Returns this so setters can be chained, for example new
	 * VRNIRestClient().setProvidedVrniHost(h).setProvidedLoginToken(t).setProvidedvRNIJsessionId(s)
	 * reuses an existing session without logging in again.
	 */
	public VRNIRestClient setProvidedvRNIJsessionId(String vRNIJsessionId)
	{
		this.vRNIJsessionId = vRNIJsessionId;
		return this;
	}

	public String getLoginToken() {
		return loginToken;
	}

	public void setLoginToken(String loginToken) {
		this.loginToken = loginToken;
	}

	public VRNIRestClient setProvidedLoginToken(String loginToken)
	{
		this.loginToken = loginToken;
		return this;
	}
	
	public String getVrniHost() {
		return vrniHost;
	}

	public void setVrniHost(String vrniHost) {
		this.vrniHost = vrniHost;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
	public VRNIRestClient setProvidedVrniHost(String vrniHost) {
		this.vrniHost = vrniHost;
		return this;
	}

	/**
	 * Posts the stored host, username and password, serialized by VRNIConfig.toString, to the
	 * login path using the general headers, because no token exists yet. Returns the raw reply, or
	 * null if anything throws; the body is the same as getNewVRNILoginToken, which is the one
	 * setTokenAndSessionId calls.
	 */
	public ResponseType getVRNILoginToken()
	{
		ResponseType rResponseType = null;
		try
		{
			_logger.info("VRNIRestClient: testVrniConnect");
			String url = VRNIConstants.HTTPS_PREFIX + vrniHost + VRNIConstants.AUTH_LOGIN_PATH;
			VRNIConfig vRNIConfigurationDetails = new VRNIConfig(this.vrniHost, this.username, this.password);
			String postBody = vRNIConfigurationDetails.toString();
			rResponseType = post(url, null, getGeneralHeaders(), postBody);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		} 
		return rResponseType;
	}
	
	
	/**
	 * Builds a new map on each call, so a caller may add entries without touching later requests;
	 * the token and cookie values are read from the fields at call time.
	 */
	public HashMap<String, String> getVRNIHeadersWithLoginToken() 
	{
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put(VRNIConstants.ACCEPT, VRNIConstants.APPLICATION_JSON_VALUE);
		headers.put(VRNIConstants.CONTENT_TYPE, VRNIConstants.APPLICATION_JSON_VALUE);
		headers.put(VRNIConstants.XVRNI_CSRF_TOKENHEADER_KEY, getLoginToken());
		headers.put("Cookie", "VRNI-JSESSIONID="+vRNIJsessionId);
		
		return headers;
	}
	
	
	/**
	 * Same request as getVRNILoginToken; setTokenAndSessionId reads the csrfToken field and the
	 * Set-Cookie header from its reply.
	 */
	public ResponseType getNewVRNILoginToken()
	{
		ResponseType rResponseType = null;
		try
		{
			_logger.info("VRNIRestClient: testVrniConnect");
			String url = VRNIConstants.HTTPS_PREFIX + vrniHost + VRNIConstants.AUTH_LOGIN_PATH;
			VRNIConfig vRNIConfigurationDetails = new VRNIConfig(this.vrniHost, this.username, this.password);
			String postBody = vRNIConfigurationDetails.toString();
			rResponseType = post(url, null, getGeneralHeaders(), postBody);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		} 
		return rResponseType;
	}
	
	/**
	 * GETs the management node list with the token headers; getCollectorNodes and
	 * getManagementProxyNodeId parse its body as a JSON array of node objects.
	 */
	public ResponseType getManagementNodes()
	{
		ResponseType rResponseType = null;
		try
		{
			String url = VRNIConstants.HTTPS_PREFIX + vrniHost + VRNIConstants.MANAGEMENT_NODES_PATH;
			rResponseType = get(url, null, getVRNIHeadersWithLoginToken());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		} 
		return rResponseType;
	}
	
	
	/**
	 * Issues a fresh node request on each call and keeps only nodes whose nodeType equals the
	 * proxy node type, ignoring case, copying ip, name, health, id and type into each entry. A
	 * null reply makes getOutputData throw inside the try, so rootNode stays null and an empty
	 * list is returned.
	 */
	public ArrayList<VRNICollectorNode> getCollectorNodes()
	{
		ObjectMapper objectMapper = new ObjectMapper();
		JsonNode rootNode = null;
	    try 
	    {
	    	rootNode = objectMapper.readTree(this.getManagementNodes().getOutputData());
		} 
	    catch (Exception e) 
	    {	
			e.printStackTrace();
		}
		ArrayList<VRNICollectorNode> vRNICollectorNodesList = new ArrayList<VRNICollectorNode>();	
		if(rootNode != null)
		{
  			for(int i=0; i < rootNode.size(); i++)
  			{
  				if(rootNode.get(i).get("nodeType").asText().equalsIgnoreCase(VRNIConstants.MANAGEMENT_PROXY_NODES_TYPE))
  					vRNICollectorNodesList.add(new VRNICollectorNode(rootNode.get(i).get("ipAddress").asText(), rootNode.get(i).get("name").asText(), rootNode.get(i).get("healthStatus").asText(), rootNode.get(i).get("nodeId").asText(), rootNode.get(i).get("nodeType").asText()));
  			}
  		}			
		return vRNICollectorNodesList;			
	}

	
	/**
	 * Walks the node array in order and returns the nodeId of the first proxy node, so with
	 * several proxies the earliest listed is always chosen. Returns null when none match or when
	 * the request or parse throws.
	 */
	public String getManagementProxyNodeId()
	{
		ObjectMapper objectMapper = new ObjectMapper();
		JsonNode rootNode = null;
	    try 
	    {
	    	rootNode = objectMapper.readTree(this.getManagementNodes().getOutputData());
		} 
	    catch (Exception e) 
	    {	
			e.printStackTrace();
		}
		if(rootNode != null)
		{
  			for(int i=0; i < rootNode.size(); i++)
  				if(rootNode.get(i).get("nodeType").asText().equalsIgnoreCase(VRNIConstants.MANAGEMENT_PROXY_NODES_TYPE))
  					return rootNode.get(i).get("nodeId").asText();
  		}			
		return null;			
	}	
	
	/**
	 * Adds a vCenter using the first proxy node as collector. The collector lookup, the existence
	 * check against the data source list and the add are three separate requests. The add is only
	 * posted when no data source of the vCenter type already has this host; otherwise a 409
	 * ResponseType is built locally, with the ApiStatus JSON as both message and body. Returns
	 * null if any step throws.
	 */
	public ResponseType addVCenterDataSource(VCenterDetails vCenterDetails)
	{
		ResponseType rResponseType = null;
		try
		{
			String url = VRNIConstants.HTTPS_PREFIX + vrniHost + VRNIConstants.MANAGEMENT_ADD_DATASOURCE;
			String collectorId = getManagementProxyNodeId();
			VCenterDataSource vCenterDataSource = DataSourceKeyValue.getBasicVCenterDataSource(vCenterDetails,collectorId,Boolean.TRUE);
			if(!isDatasourceNodePresent(vCenterDetails.getHost(), VRNIConstants.VCENTER_DATASOURCE, VRNIConstants.ADD_DATASOURCE_VC_URL).isDataSourcePresent())
			{	
				HashMap<String, String> headers = this.getVRNIHeadersWithLoginToken();
				rResponseType = this.post(url, null, headers, vCenterDataSource.toString());
			}
			else
			{
				ApiStatus status = new ApiStatus(HttpStatus.CONFLICT.value(),Boolean.FALSE,"DataSource already exists");
				rResponseType = new ResponseType(HttpStatus.CONFLICT.value(),status.toString(),status.toString());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		} 
		return rResponseType;
	}
	
	/**
	 * Same flow as the one-argument form but with a caller-chosen collector, and the add reply is
	 * inspected: the body is read as an array and the first element's error code is compared with
	 * the success code. A mismatch is turned into a 400 carrying the server's body; a match passes
	 * the reply through unchanged. Any exception falls through to the 400 returned at the end.
	 */
	public ResponseType addVCenterDataSource(VCenterDetails vCenterDetails, String collectorId)
	{
		ResponseType rResponseType = null;
		try
		{
			String url = VRNIConstants.HTTPS_PREFIX + vrniHost + VRNIConstants.MANAGEMENT_ADD_DATASOURCE;
			VCenterDataSource vCenterDataSource = DataSourceKeyValue.getBasicVCenterDataSource(vCenterDetails,collectorId,Boolean.TRUE);
			if(!isDatasourceNodePresent(vCenterDetails.getHost(), VRNIConstants.VCENTER_DATASOURCE, VRNIConstants.ADD_DATASOURCE_VC_URL).isDataSourcePresent())
			{	
				HashMap<String, String> headers = this.getVRNIHeadersWithLoginToken();
				rResponseType = this.post(url, null, headers, vCenterDataSource.toString());
				ObjectMapper objectmapper = new ObjectMapper();
				JsonNode rootNode = objectmapper.readTree(rResponseType.getOutputData());
				if(rootNode != null && rootNode.get(0).get(VRNIConstants.RESPONSE_ERROR_CODE_KEY).asInt() !=  VRNIConstants.RESPONSE_ERROR_CODE_SUCCESS)
					return new ResponseType(HttpStatus.BAD_REQUEST.value(),rResponseType.getOutputData(),rResponseType.getOutputData());
				else
					return rResponseType;	
			}
			else
			{
				ApiStatus status = new ApiStatus(HttpStatus.CONFLICT.value(),Boolean.FALSE,"DataSource already exists");
				return new ResponseType(HttpStatus.CONFLICT.value(),status.toString(),status.toString());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		} 
		// The post gives no reply when it fails
		if (rResponseType == null)
			rResponseType = new ResponseType(HttpStatus.BAD_REQUEST.value(), "", new ApiStatus(HttpStatus.BAD_REQUEST.value(), Boolean.FALSE, "DataSource could not be added").toString());
		// Reached only after an exception, so even a reply that did arrive is reported as 400,
		// e.g. a post that succeeded but whose body failed to parse.
		return new ResponseType(HttpStatus.BAD_REQUEST.value(),rResponseType.getOutputData(),rResponseType.getOutputData());
	}
	
	/**
	 * Posts the same data source body as the add, built with the TRUE flag, to the update path;
	 * there is no existence check, and the raw reply or null is returned.
	 */
	public ResponseType updateVCenterDataSource(VCenterDetails vCenterDetails, String collectorId)
	{
		ResponseType rResponseType = null;
		try
		{	
			String url = VRNIConstants.HTTPS_PREFIX + vrniHost + VRNIConstants.MANAGEMENT_UPDATE_DATASOURCE;
			VCenterDataSource vCenterDataSource = DataSourceKeyValue.getBasicVCenterDataSource(vCenterDetails,collectorId,Boolean.TRUE);
			HashMap<String, String> headers = this.getVRNIHeadersWithLoginToken();
			rResponseType = this.post(url, null, headers, vCenterDataSource.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		} 
		return rResponseType;
	}
	
	
	/**
	 * Builds the request body with getVCenterVSwitch instead of the basic data source and posts it
	 * to the vSwitch path.
	 */
	public ResponseType getVCenterVSwitches(VCenterDetails vCenterDetails, String collectorId)
	{
		ResponseType rResponseType = null;
		try
		{	
			String url = VRNIConstants.HTTPS_PREFIX + vrniHost + VRNIConstants.GET_VCENTER_VSWITCHES;
			VCenterDataSource vCenterDataSource = DataSourceKeyValue.getVCenterVSwitch(vCenterDetails,collectorId);
			HashMap<String, String> headers = this.getVRNIHeadersWithLoginToken();
			rResponseType = this.post(url, null, headers, vCenterDataSource.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		} 
		return rResponseType;
	}
	
	
	/**
	 * Returns a new map on each call, so callers can add to it safely. All values are literal
	 * strings sent as query parameters; none of the keys is searchString, so putAll in
	 * getSearchData never replaces the query.
	 */
	public HashMap<String,String> getDefaultQueryParam()
	{
		HashMap<String,String> defaultParams = new HashMap<String,String>();
		defaultParams.put("includeObject" ,"False");
		defaultParams.put("includeFacets" ,"True");
		defaultParams.put("timeRangeString" ,"at Now");
		defaultParams.put("includeMetrics" ,"False");
		defaultParams.put("includeEvents" ,"False");
		defaultParams.put("startIndex" ,"0");
		defaultParams.put("dateTimeZone" ,"+05:30");
		defaultParams.put("maxItemCount" ,"10");
		defaultParams.put("sourceString" ,"USER");
		defaultParams.put("includeModelKeyOnly" ,"False");
		return defaultParams;
	}
	
	/**
	 * GETs the search path with the query in searchString; with includeDefaultParams false only
	 * the query is sent, which is how getCount calls it. A null flag fails unboxing inside the
	 * try, so the method returns null.
	 */
	public ResponseType getSearchData(String searchQuery,Boolean includeDefaultParams)
	{
		ResponseType rResponseType = null;
		try
		{
			String url = VRNIConstants.HTTPS_PREFIX + vrniHost + VRNIConstants.SEARCH_QUERY;			
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("searchString",searchQuery);
			if(includeDefaultParams)
				params.putAll(getDefaultQueryParam());
			rResponseType = get(url,params,getVRNIHeadersWithLoginToken());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		} 
		return rResponseType;
	}
	
	/**
	 * Finds new VMs in one vCenter and counts each one's flows over a window ending now and
	 * reaching back durationInDays days. Each VM triggers a further count search, so n results
	 * cost n + 1 requests. Returns 200 with the sorted list, 400 when the result list is missing
	 * or empty, 400 when the parsed tree is null, and null when the window cannot be computed, the
	 * search returns nothing or any step throws.
	 */
	public ResponseType getNewVMAccessingInternet(int durationInDays,String vCenter)
	{
		ResponseType rResponseType = null;
		try
		{
			Calendar calendar =Calendar.getInstance();
			long endTime = CommonUtil.getCurrentEpochtime(calendar);
			long startTime = CommonUtil.getPreviousEpochtime(calendar,durationInDays);
			// CommonUtil signals a failed time computation with -1, and no search is sent in that
			// case.
			if(startTime == -1 || endTime == -1)
				return rResponseType;
			
			// The query template takes the vCenter, then the start time twice, then the end time;
			// the count query below uses the same order with the VM name first.
			rResponseType = getSearchData(String.format(VRNIConstants.NEW_VM_LIST,vCenter,startTime,startTime,endTime),true);
			List<Metric> vmList = new ArrayList<Metric>();
			if(rResponseType == null)
				return rResponseType;
			
			ObjectMapper objectMapper = new ObjectMapper();
			JsonNode metricData = objectMapper.readTree(rResponseType.getOutputData());
			if(metricData != null)
			{		
				ArrayNode result = (ArrayNode) metricData.get("resultList");  
				 if(result != null && result.size() != 0)
				 {
					for(int i=0;i<result.size();i++)
					{
						Metric metric = new Metric();
						String vmName = result.get(i).get("searchContext").get("name").asText();
						long count = getCount(String.format(VRNIConstants.NEW_VM_FLOW_COUNT,vmName,startTime,startTime,endTime));
						metric.setName(vmName);
						metric.setCount(count);
						vmList.add(metric);
				 	}
					// Order comes from Metric's own compareTo, reversed, so the list comes out
					// largest first if that compareTo ranks by count.
					Collections.sort(vmList,Collections.reverseOrder());
					return new ResponseType(HttpStatus.OK.value(), "New VMs accessing internet list fetched successfully", vmList.toString());		
			   	}
				 
				else
					return new ResponseType(HttpStatus.BAD_REQUEST.value(),"No result found for given qurey ", "{\"error\": \"No Results found\"}");
				  
			}
			else
			{
				return new ResponseType(HttpStatus.BAD_REQUEST.value(),"Too Many Results", "{\"error\": \"No Results found\"}");
			}		
		}
		catch (Exception e)
		{
			e.printStackTrace();
		} 
		return rResponseType;
	}

	/**
	 * Fetches top talkers for one vCenter and sorts each grouped entry into one of four lists by
	 * its aggregate property. The reply is an array whose first element's searchStatus.code must
	 * be "OK", otherwise a 400 "Too Many Results" is returned. When the time window cannot be
	 * computed no request is sent and null is returned.
	 */
	public ResponseType topTalker(String topTalkers,int durationInDays,String vCenter)
	{
		ResponseType rResponseType = null;
		try
		{
			String url = VRNIConstants.HTTPS_PREFIX + vrniHost + VRNIConstants.TOP_TALKER;		
			HashMap<String, String> params = new HashMap<String, String>();
			Calendar calendar =Calendar.getInstance();
			long endTime = CommonUtil.getCurrentEpochtime(calendar);
			long startTime = CommonUtil.getPreviousEpochtime(calendar,durationInDays);
			if(startTime != -1 && endTime != -1)
			{
				// The template takes the vCenter, the talker type mapped by
				// CommonUtil.getToptalkerType, then the start and end times; the extra timestamp
				// parameter is taken from a second Calendar at call time.
				params.put("searchString",String.format(VRNIConstants.TOP_TALKER_QUERY,vCenter,CommonUtil.getToptalkerType(topTalkers),startTime,endTime));
				params.put("timestamp",Long.toString(CommonUtil.getCurrentEpochtime(Calendar.getInstance())));
				params.putAll(getDefaultQueryParam());
				rResponseType = get(url,params,getVRNIHeadersWithLoginToken());
			}
			if(rResponseType == null)
				return rResponseType;
			
			ObjectMapper objectMapper = new ObjectMapper();
			JsonNode metricData = objectMapper.readTree(rResponseType.getOutputData());
			if(metricData != null)
			{
				String statusCode = metricData.get(0).get("searchStatus").get("code").asText();
				if(statusCode.equals("OK"))
				{
					TopTalkers topTalker = new TopTalkers();
					
					List<TopTalkerEntry> flowVolume = new ArrayList<TopTalkerEntry>();
					List<TopTalkerEntry> trafficRate = new ArrayList<TopTalkerEntry>();
					List<TopTalkerEntry> sessionCount = new ArrayList<TopTalkerEntry>();
					List<TopTalkerEntry> flowCount = new ArrayList<TopTalkerEntry>();
					
					for(int i=0;i<metricData.size();i++)
					{
						JsonNode metricValueList = metricData.get(i).get("groupBy").get("entries");
						for(int j=0;j<metricValueList.size();j++)
						{
							TopTalkerEntry entry = new TopTalkerEntry();
							JsonNode key = metricValueList.get(j).get("value");
							// A grouping on a pair gives a two-element array whose names are
							// joined, e.g. [{"name":"vm-a"},{"name":"vm-b"}] becomes "vm-a|vm-b";
							// a single object gives its name alone.
							String metricKey;
							if(key.isArray())
								metricKey = key.get(0).get("name").asText() + "|" + key.get(1).get("name").asText();
							else
								metricKey = key.get("name").asText();
							
							// Only the first aggregate of each entry is read, its SUM value and
							// its property name; entries whose property matches none of the four
							// constants are dropped.
							Long metricValue = metricValueList.get(j).get("aggregates2").get(0).get("aggs").get("SUM").asLong();
							String property = metricValueList.get(j).get("aggregates2").get(0).get("property").asText();
							
							if(property.equals(VRNIConstants.FLOW_VOLUME))
							{
								entry.setName(metricKey);
								// Volume and rate are formatted with the flag false, while session
								// and flow counts below pass true.
								entry.setCount(CommonUtil.humanReadableByteCount(metricValue,false));
								flowVolume.add(entry);
								
							}
							else if(property.equals(VRNIConstants.TRAFFIC_RATE))
							{
								entry.setName(metricKey);
								entry.setCount(CommonUtil.humanReadableByteCount(metricValue,false));
								trafficRate.add(entry);
							}					
							else if(property.equals(VRNIConstants.SESSION_COUNT))
							{
								entry.setName(metricKey);
								entry.setCount(CommonUtil.humanReadableByteCount(metricValue,true));
								sessionCount.add(entry);
							}
							else if(property.equals(VRNIConstants.FLOW_COUNT))
							{
								entry.setName(metricKey);
								entry.setCount(CommonUtil.humanReadableByteCount(metricValue,true));
								flowCount.add(entry);
							}
						}					
					}
					
					topTalker.setFlowVolume(flowVolume);
					topTalker.setTrafficRate(trafficRate);
					topTalker.setSessionCount(sessionCount);
					topTalker.setFlowCount(flowCount);
					return new ResponseType(HttpStatus.OK.value(), "Top Talker values fetched successfully",topTalker.toString());		
				}
				
			    else
			    	return new ResponseType(HttpStatus.BAD_REQUEST.value(),"Too Many Results", "{\"error\": \"Too Many Results\"}");
			    	 
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		} 
		// Reached with the raw search reply when the parsed tree is null, or with the last
		// assigned value when an exception was caught.
		return rResponseType;
	}
	
	/**
	 * Runs the query without the default parameters and reads the top-level "count" field. Returns
	 * 0 when there is no reply or parsing throws, so a failed lookup cannot be told apart from a
	 * real zero.
	 */
	public long getCount(String searchQuery)
	{
		long count = 0;
		ResponseType searchData = getSearchData(searchQuery,false);
		try
		{	
			if(searchData!=null) 
			{
				ObjectMapper objectMapper = new ObjectMapper();
				JsonNode countData = objectMapper.readTree(searchData.getOutputData());
				count = countData.get("count").asLong();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		} 
		
		return count;
	}

	/**
	 * Posts modelData unchanged as the request body; getTopNByFilter passes the entity list's
	 * toString here.
	 */
	public ResponseType getMetrics(String modelData)
	{
		ResponseType rResponseType = null;
		try
		{
			String url = VRNIConstants.HTTPS_PREFIX + vrniHost + VRNIConstants.METRICS;
			rResponseType = post(url, null, getVRNIHeadersWithLoginToken(), modelData);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		} 
		return rResponseType;
	}
	
	
	/**
	 * Turns one raw metric sample into a display value and unit for the given filter type. Both
	 * -1, the default value requested in getEntityObject for missing samples, and 0 give "0" with
	 * an empty unit. exp is the truncated base-1000 logarithm: for 2,500,000 with the network rate
	 * filter, log gives about 2.13, so exp is 2, the unit is "Mbps" and the value is 2,500,000 /
	 * 1000^2 = "2.5".
	 */
	public MetricSet parsedMetric(String timestamp,long value,String filterType)
	{	
		int unit = 1000;
		String parsedMetric = "";
		String parsedUnit = "";
		
		if(value == -1 || value == 0)
		{
			parsedMetric = Long.toString(0L);
			return new MetricSet(timestamp,parsedMetric,parsedUnit);
		}
		 
		// The unit's prefix follows the power of 1000 that the value is divided by below. Any
		// filter type other than these two gets an empty unit.
		int exp = value < unit ? 1 : (int) (Math.log(value) / Math.log(unit));
		if(filterType.equals(VRNIConstants.PACKET_DROP))
			parsedUnit = "KMGTPE".charAt(exp - 1) + "";
		 
		if(filterType.equals(VRNIConstants.NETWORK_RATE))
			parsedUnit = "KMGTPE".charAt(exp - 1) + "bps";		

		 // Values under 1000 are still shown in thousands to match the K prefix chosen when exp is
		 // 1, e.g. 42 becomes "0.042".
		 if (value < unit)
			 parsedMetric = String.format("%.3f", (double) value / unit);
		 else
		 {
			 parsedMetric = String.format("%.1f", (value / Math.pow(unit, exp)));    	
	     }
		 
		 return new MetricSet(timestamp,parsedMetric,parsedUnit);
	}
	
	/**
	 * Picks packet drop as the filter unless the lowercased query contains "network", then runs
	 * the search, asks for metrics on every matched entity and pairs each entity's timestamp and
	 * value arrays by index. VM name and weight are joined back from the model key map that
	 * getEntityObject built. A null metrics reply or an IOException while parsing still yields
	 * 200, with an empty result set.
	 */
	public ResponseType getTopNByFilter(String query) 
	{
		ResponseType metricData = null;
		String filterType = VRNIConstants.PACKET_DROP;
		String metricKey = VRNIConstants.PACKET_DROP_METRIC_KEY;
		
		// E.g. "top 5 host By Network Rate ..." selects the network rate filter and its metric
		// key; any other text keeps the packet drop defaults.
		if(query.toLowerCase().contains("network"))
		{
			filterType = VRNIConstants.NETWORK_RATE;
			metricKey = VRNIConstants.NETWORK_RATE_METRIC_KEY;
		}
		MetricResultSet metricResultSet = new MetricResultSet();
		EntitySet entityset = getEntityObject(query,filterType);
		if(entityset != null)
		{
			metricData =  getMetrics(entityset.getEntities().toString());
			if(metricData != null)
			{
				try
				{
					JsonNode metricDataSet = new ObjectMapper().readTree(metricData.getOutputData());				
					if(metricDataSet == null)
						return new ResponseType(HttpStatus.BAD_REQUEST.value(),"No Results found for query "+query, new ObjectMapper().createObjectNode().put("error", "No Results found for query "+query+" ").toString());

					List<MetricObject> metrics = new ArrayList<MetricObject>();
					JsonNode metricList = metricDataSet.get("resultList");
					if(metricList != null && metricList.size() > 0)
					{
						for(int i=0; i<metricList.size(); i++)
						{							
							MetricObject metric = new MetricObject();
							List<MetricSet> metricSetList = new ArrayList<MetricSet>();
							// Both arrays sit under the same metric key and are read in step, so
							// the value at index j belongs to the timestamp at index j.
							JsonNode timestamp = metricList.get(i).get("metricsMap").get(metricKey).get("timestamp");
							JsonNode values = metricList.get(i).get("metricsMap").get(metricKey).get("value");
							for(int j=0 ;j < timestamp.size(); j++)
							{								
								// The timestamp is passed as the JSON text of its node, so a
								// numeric timestamp arrives as its digits.
								MetricSet metricSet = parsedMetric(timestamp.get(j).toString(), values.get(j).asLong(),filterType); 			
								metricSetList.add(metricSet);
							}
							
							metric.setModelKey(metricList.get(i).get("modelKey").asText());
							// The reply's modelKey must be one that the search returned, since the
							// name and weight come only from that map.
							metric.setVm(entityset.getModelKeyMap().get(metric.getModelKey()).getVmName());
							metric.setWeight(entityset.getModelKeyMap().get(metric.getModelKey()).getWeight());
							metric.setMetricValues(metricSetList);
							metrics.add(metric);
						}
						metricResultSet.setMetricResultSet(metrics);			
					}
					else
					{
						return new ResponseType(HttpStatus.BAD_REQUEST.value(),"No Results found for query "+query, new ObjectMapper().createObjectNode().put("error", "No Results found for query "+query+" ").toString());
					}
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}		
		}
		
		return new ResponseType(HttpStatus.OK.value(), "Values for given query fetched successfully",metricResultSet.toString());		
	}
		
	
	/**
	 * Runs the query with default parameters and turns each groupBy entry into a Metric of its
	 * value text and count. Returns an empty list when there is no reply or parsing throws
	 * IOException; other exceptions are not caught here.
	 */
	public List<Metric> getVMVlans(String query)
	{
		ResponseType searchData = getSearchData(query,true);
		ObjectMapper objectMapper = new ObjectMapper();
        List<Metric> vLanMetrics = new ArrayList<Metric>();
		try 
		{
			if(searchData!=null) 
			{
				JsonNode vlanData = objectMapper.readTree(searchData.getOutputData());
				if(vlanData != null)
				{
					JsonNode vlanList = vlanData.get("groupBy").get("entries");
					for(int i=0;i<vlanList.size();i++)
					{
						Metric metric = new Metric();
						metric.setName(vlanList.get(i).get("value").asText());
						metric.setCount(vlanList.get(i).get("count").asLong());
						vLanMetrics.add(metric);
					}
				}
			}
		}
		catch (IOException e )
		{
			e.printStackTrace();
		}
        
		return vLanMetrics;
	}
	
	/**
	 * Always returns a non-null EntitySet, but its entity list and model key map are only set when
	 * the search has a non-empty resultList. Every entity shares the search's metric time range,
	 * read from queryResultSemanticsContext. A filter type other than the two constants leaves
	 * each entity's metric name list empty. With duplicate model keys the list keeps both
	 * entities, while the map keeps the last one.
	 */
	public EntitySet getEntityObject(String query,String filterType)
	{
		ResponseType searchData = getSearchData(query,true);
		EntitySet entitySet = new EntitySet();
		try
		{
			if(searchData != null)
			{							
				JsonNode searchDataSet = new ObjectMapper().readTree(searchData.getOutputData());
				
				if(searchDataSet != null)
				{
					List<EntityObject> entities = new ArrayList<EntityObject>();
					Map<String,ModelKey> modelKeyMap = new HashMap<String,ModelKey>();
					JsonNode resultList = searchDataSet.get("resultList");
					if(resultList != null && resultList.size() !=0)
					{		
						long startTime = searchDataSet.get("queryResultSemanticsContext").get("metricTimeRange").get("lowerBound").asLong();
						long endTime = searchDataSet.get("queryResultSemanticsContext").get("metricTimeRange").get("upperBound").asLong();
						for(int i=0;i<resultList.size();i++)
						{
							EntityObject entity = new EntityObject();
							ModelKey modelkeyObj = new ModelKey();
							String modelKey = resultList.get(i).get("searchContext").get("modelKey").asText();
							String vmName = resultList.get(i).get("searchContext").get("name").asText();
							Long weight = resultList.get(i).get("weight").asLong();
							List<String> metricNames = new ArrayList<String>();
							
							if(filterType.equals(VRNIConstants.PACKET_DROP))
								metricNames.add(VRNIConstants.PACKET_DROP_METRIC);
							
							if(filterType.equals(VRNIConstants.NETWORK_RATE))
								metricNames.add(VRNIConstants.NETWORK_RATE_METRIC);
							
							entity.setMetricNames(metricNames);
							entity.setStartDate(startTime);
							entity.setEndDate(endTime);
							entity.setIndicativeValues(true);
							// -1 is the value parsedMetric treats as "no data" and shows as 0.
							entity.setDefaultValue(-1);
							entity.setModelKey(modelKey);
							modelkeyObj.setModelKey(modelKey);
							modelkeyObj.setVmName(vmName);
							modelkeyObj.setWeight(weight);
							modelKeyMap.put(modelKey,modelkeyObj);							
							entities.add(entity);
						}
					entitySet.setEntities(entities);
					entitySet.setModelKeyMap(modelKeyMap);
					}						
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}	
		return entitySet;
	}
	
	/**
	 * Scans every data source of the given type for a key equal to dataSourceURLType whose value
	 * matches fqdn, both ignoring case, and marks the status as present on a match. The IPFIX and
	 * DP state keys of those entries set the netflow and enabled flags. Flags are only ever set to
	 * TRUE here, so on no match or any failure the status comes back as constructed.
	 */
	public DataSourceStatus isDatasourceNodePresent(String fqdn,String dataSourceType,String dataSourceURLType) throws UnknownHostException
	{
		ResponseType rResponseType = null;
		DataSourceStatus dataSourceStatus = new DataSourceStatus();
		try
		{	
			String url = VRNIConstants.HTTPS_PREFIX + vrniHost + VRNIConstants.GET_ALL_DATASOURCES;
			rResponseType = get(url, null, this.getVRNIHeadersWithLoginToken());
			ObjectMapper objectMapper = new ObjectMapper();
			JsonNode rootNode = objectMapper.readTree(rResponseType.getOutputData()); 
			if(rootNode.size()>0)
			{	
				for(int i=0; i<rootNode.size(); i++)
				{
					if(rootNode.get(i).get("dataSource").asText().equalsIgnoreCase(dataSourceType))
					{	
						JsonNode keyValueListNode = rootNode.get(i).get("keyValueList");
						for(int j=0; j<keyValueListNode.size(); j++)
						{ 
							if(keyValueListNode.get(j).get("key").asText().equalsIgnoreCase(dataSourceURLType))
							{
								String dataSourceFqdn = keyValueListNode.get(j).get("value").asText();
								if(dataSourceFqdn.equalsIgnoreCase(fqdn))
								{									
									dataSourceStatus.setDataSourceFQDN(dataSourceFqdn);
									dataSourceStatus.setDataSourceType(dataSourceType);
									dataSourceStatus.setDataSourcePresent(Boolean.TRUE); 
								}								
							}							
							if(keyValueListNode.get(j).get("key").asText().equalsIgnoreCase(VRNIConstants.ADD_DATASOURCE_ENABLE_IPFIX))
							{								
								boolean netFlowEnabled = keyValueListNode.get(j).get("value").asBoolean();
								if(netFlowEnabled)
								dataSourceStatus.setNetFlowEnabled(Boolean.TRUE);								
							}	
							if(keyValueListNode.get(j).get("key").asText().equalsIgnoreCase(VRNIConstants.ADD_DATASOURCE_DPSTATE))
							{								
								String isDataSourceDPState = keyValueListNode.get(j).get("value").asText();
								if(isDataSourceDPState.equalsIgnoreCase(VRNIConstants.ADD_DATASOURCE_DPSTATE_ACTIVE))
								dataSourceStatus.setDataSourceEnabled(Boolean.TRUE);								
							}	
						} 
					}
				}													
			} 
		}
		catch (Exception e)
		{
			e.printStackTrace();
		} 
		return dataSourceStatus;
	}
	
	

	/**
	 * Looser check than the three-argument form: any key's value in any data source equal to fqdn,
	 * ignoring case, counts as present, whatever the type or key. Returns FALSE when nothing
	 * matches or any step throws.
	 */
	public Boolean isDatasourceNodePresent(String fqdn)
	{
		ResponseType rResponseType = null;
		try
		{	
			String url = VRNIConstants.HTTPS_PREFIX + vrniHost + VRNIConstants.GET_ALL_DATASOURCES;
			rResponseType = get(url, null, getVRNIHeadersWithLoginToken());
			ObjectMapper objectMapper = new ObjectMapper();
			JsonNode rootNode = objectMapper.readTree(rResponseType.getOutputData());
			if(rootNode.size()>0)
			{	
				for(int i=0; i<rootNode.size(); i++)
				{
					JsonNode keyValueListNode = rootNode.get(i).get("keyValueList");
					for(int j=0; j<keyValueListNode.size(); j++)
					{
						if(keyValueListNode.get(j).get("value").asText().equalsIgnoreCase(fqdn))
							return Boolean.TRUE;	
					}
				}												
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		} 
		return Boolean.FALSE;
	}

	/**
	 * Checks vCenter credentials directly against the vCenter host, not vRNI: posts an empty body
	 * to its authenticate URL with a basic Authorization header added to the general headers. Only
	 * a 200 reply gives true; any other status or exception gives false.
	 */
	public boolean validateVCenterCredential(VCenterDetails vCenterDetails)
	{
		ResponseType rResponseType = null;
		try {
			String url = VRNIConstants.HTTPS_PREFIX + vCenterDetails.getHost()+VRNIConstants.VCENTER_AUTHENTICATE_URL;
			HashMap<String, String> headers = this.getGeneralHeaders();
			headers.put("Authorization", BasicAuthorization(vCenterDetails.getUsername(), vCenterDetails.getPassword()));
			rResponseType = post(url, null, headers, "");
			if(rResponseType.getStatusCode() == HttpStatus.OK.value())
			{
				return Boolean.TRUE;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

        return Boolean.FALSE;
    }
	
	/**
	 * Logs in and keeps the reply's csrfToken and the session id, and must run before any method
	 * that sends the token headers. The Set-Cookie header's text is split on ";", and the text
	 * after "VRNI-JSESSIONID=" in the matching part is trimmed, e.g. "VRNI-JSESSIONID=abc; Path=/"
	 * gives "abc". Parse failures of the login body propagate as IOException.
	 */
	public void setTokenAndSessionId() throws IOException
	{
		ObjectMapper objectMapper = new ObjectMapper();
		
		ResponseType res = getNewVRNILoginToken();
		JsonNode rootNode = objectMapper.readTree(res.getOutputData());
		
		setLoginToken(rootNode.get("csrfToken").asText());
		// The session id is taken from the Set-Cookie part that carries the session cookie
		String[] cookies = res.getHeaders().get("Set-Cookie").toString().split(";");
		String matchedStr = null;
		for(String s:cookies)
		{
			// The loop does not stop at the first match, so if several parts carry the cookie name
			// the last one wins.
			if(s.contains("VRNI-JSESSIONID="))
				matchedStr = s;
		}
		setvRNIJsessionId(matchedStr.split("VRNI-JSESSIONID=")[1].trim());
		
	}
	
	/**
	 * Logs in against a fixed host and prints the top-five network rate result for one vCenter,
	 * exercising the login and getTopNByFilter path end to end.
	 */
	public static void main(String[] args) throws Exception 
	{
		 VRNIRestClient vrc = new VRNIRestClient("vrni.example", "admin@local", "<password>");
		 try 
		 {
			vrc.setTokenAndSessionId();
		 } 
		 catch (IOException e) 
		 {
			e.printStackTrace();
		 }		
		 
		System.out.println(vrc.getTopNByFilter("top 5 host By Network Rate where vcenter ='vcenter.example'").getOutputData());
	}

}
