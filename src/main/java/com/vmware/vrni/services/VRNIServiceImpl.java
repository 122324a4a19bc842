/*
 * Turns each request to a vRNI host into a call on a new VRNIRestClient, set up with the caller's
 * login token, host and session id, and wraps the client's answer in a Spring ResponseEntity whose
 * body is a JSON string. The class keeps no state apart from the static logger, so its methods do
 * not depend on each other and can be called in any order. The status mapping differs from method
 * to method. Some turn 200 and 401 into the same codes and collapse every other code to 400. Some
 * copy the client's status code through HttpStatus.valueOf. The certificate methods call static
 * InstallCert methods and turn any exception into a 500 response.
 */
package com.vmware.vrni.services;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vmware.vrni.helper.InstallCert;
import com.vmware.vrni.helper.VRNIRestClient;
import com.vmware.vrni.model.vrni.Metric;
import com.vmware.vrni.model.vrniplugin.ApiStatus;
import com.vmware.vrni.model.vrniplugin.DataSourceDetails;
import com.vmware.vrni.model.vrniplugin.DataSourceStatus;
import com.vmware.vrni.model.vrniplugin.ResponseType;
import com.vmware.vrni.model.vrniplugin.SSLCertInstallStatus;
import com.vmware.vrni.model.vrniplugin.VCenterDetails;
import com.vmware.vrni.model.vrniplugin.VRNICollectorNode;
import com.vmware.vrni.model.vrniplugin.VRNIDatasourceTypes;
import com.vmware.vrni.model.vrniplugin.VRNIPluginConfiguration;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class VRNIServiceImpl implements VRNIService {
	private static final Log _logger = LogFactory.getLog(InstallCert.class);

	@Override
	public ResponseEntity<String> isTokenValid(String vRNIHost, String vrniLoginToken, String vrniJsessionId) {
		VRNIRestClient vRNIRestClient = new VRNIRestClient();
		// Each setter returns the client, so one client carries the token, host and session id
		// into the request.
		ResponseType respType = vRNIRestClient.setProvidedLoginToken(vrniLoginToken).setProvidedVrniHost(vRNIHost).setProvidedvRNIJsessionId(vrniJsessionId).
				getManagementNodes();
		if (respType.getStatusCode() == HttpStatus.OK.value()) {
			return new ResponseEntity<String>((new ApiStatus(HttpStatus.OK.value(), true, "Token is valid")
					.toString()), HttpStatus.OK);
		} else if (respType.getStatusCode() == HttpStatus.UNAUTHORIZED.value()) {
			return new ResponseEntity<String>((new ApiStatus(HttpStatus.UNAUTHORIZED.value(), false, "Token is invalid")
					.toString()), HttpStatus.UNAUTHORIZED);
		} else {
			return new ResponseEntity<String>((new ApiStatus(HttpStatus.BAD_REQUEST.value(), false, "Token is invalid")
					.toString()), HttpStatus.BAD_REQUEST);
		}
	}

	@Override
	public ResponseEntity<String> addVCenterDataSource(String vRNIHost, String vrniLoginToken, String vrniJsessionId,
			VCenterDetails vCenterDetails, String collectorId) {
		ResponseType respType = null;
		// A null collectorId selects the overload that takes no collector.
		if (collectorId != null) {
			respType = new VRNIRestClient().setProvidedLoginToken(vrniLoginToken).setProvidedVrniHost(vRNIHost).setProvidedvRNIJsessionId(vrniJsessionId)
					.addVCenterDataSource(vCenterDetails, collectorId);
		} else {
			respType = new VRNIRestClient().setProvidedLoginToken(vrniLoginToken).setProvidedVrniHost(vRNIHost).setProvidedvRNIJsessionId(vrniJsessionId)
					.addVCenterDataSource(vCenterDetails);
		}
		if (respType.getStatusCode() == HttpStatus.OK.value()) {
			return new ResponseEntity<String>(respType.getOutputData(), HttpStatus.OK);
		} else if(respType.getStatusCode() == HttpStatus.CONFLICT.value()){
            // A 409 reply reaches the caller as 200 with the same body. Update, by contrast,
            // passes 409 on unchanged.
            return new ResponseEntity<String>(respType.getOutputData(), HttpStatus.OK);
        }else if (respType.getStatusCode() == HttpStatus.UNAUTHORIZED.value()) {
			return new ResponseEntity<String>(respType.getOutputData(), HttpStatus.UNAUTHORIZED);
		} else {
			return new ResponseEntity<String>(respType.getOutputData(), HttpStatus.BAD_REQUEST);
		}
	}
	
	@Override
	public ResponseEntity<String> updateVCenterDataSource(String vRNIHost, String vrniLoginToken, String vrniJsessionId,
			VCenterDetails vCenterDetails, String collectorId) {
		VRNIRestClient vRNIRestClient = new VRNIRestClient();
		ResponseType respType = vRNIRestClient.setProvidedLoginToken(vrniLoginToken).setProvidedVrniHost(vRNIHost).setProvidedvRNIJsessionId(vrniJsessionId)
					.updateVCenterDataSource(vCenterDetails, collectorId);
		// Same mapping as add, except that 409 stays 409 here.
		if (respType.getStatusCode() == HttpStatus.OK.value()) {
			return new ResponseEntity<String>(respType.getOutputData(), HttpStatus.OK);
		}else if (respType.getStatusCode() == HttpStatus.CONFLICT.value()) {
			return new ResponseEntity<String>(respType.getOutputData(), HttpStatus.CONFLICT);
		}  else if (respType.getStatusCode() == HttpStatus.UNAUTHORIZED.value()) {
			return new ResponseEntity<String>(respType.getOutputData(), HttpStatus.UNAUTHORIZED);
		} else {
			return new ResponseEntity<String>(respType.getOutputData(), HttpStatus.BAD_REQUEST);
		}
	}

	@Override
	public ResponseType getVRNILoginToken(VRNIPluginConfiguration vRNIConfigurationDetails) {
		
		// Unlike the other methods, this client is built from the tenant name, user name and
		// password in the stored configuration, not from a token and session.
		VRNIRestClient vRNIRestClient = new VRNIRestClient(vRNIConfigurationDetails.getvRNI().getTenantname(),
				vRNIConfigurationDetails.getvRNI().getUsername(),vRNIConfigurationDetails.getvRNI().getPassword());
		
		return vRNIRestClient.getNewVRNILoginToken();
		
	}

	@Override
	public ResponseEntity<String> isDatasourceNodePresent(String vRNIHost, DataSourceDetails dataSourceDetails,
			String vrniLoginToken, String vrniJsessionId) {
		// Only UnknownHostException is caught and turned into 400 with its message. Other
		// exceptions propagate to the caller.
		try {
			VRNIRestClient vRNIRestClient = new VRNIRestClient();
			// The request URL is looked up from the data source type through VRNIDatasourceTypes
			// before the client is called.
			DataSourceStatus dataSourceStatus = vRNIRestClient.setProvidedLoginToken(vrniLoginToken).setProvidedVrniHost(vRNIHost).setProvidedvRNIJsessionId(vrniJsessionId)
					.isDatasourceNodePresent(dataSourceDetails.getHost(), dataSourceDetails.getType(),
							VRNIDatasourceTypes.getDataSourceURL(dataSourceDetails.getType()));
			return new ResponseEntity<String>(dataSourceStatus.toString(), HttpStatus.OK);
		} catch (UnknownHostException e) {
			return new ResponseEntity<String>(new ApiStatus(HttpStatus.BAD_REQUEST.value(), false, e.getMessage())
					.toString(), HttpStatus.BAD_REQUEST);
		}

	}

	@Override
	public ResponseEntity<String> getcollectors(String vRNIHost, String vrniLoginToken, String vrniJsessionId) {
		VRNIRestClient vRNIRestClient = new VRNIRestClient();
		ArrayList<VRNICollectorNode> vRNICollectorNodes = vRNIRestClient.setProvidedLoginToken(vrniLoginToken).setProvidedVrniHost(vRNIHost).setProvidedvRNIJsessionId(vrniJsessionId).getCollectorNodes();
		// Null from the client means failure and becomes 400 with an empty message. An empty list
		// is still 200, and its body is "[]".
		if (vRNICollectorNodes == null) {
			return new ResponseEntity<String>(new ApiStatus(HttpStatus.BAD_REQUEST.value(), false, "")
					.toString(), HttpStatus.BAD_REQUEST);
		}
		return new ResponseEntity<String>(vRNICollectorNodes.toString(), HttpStatus.OK);
	}

	@Override
	public ResponseEntity<String> getTopNByFilter(String vRNIHost, String vrniLoginToken, String vrniJsessionId,String queryFilter) {

		VRNIRestClient client = new VRNIRestClient();
		ResponseType resultData = client.setProvidedLoginToken(vrniLoginToken).setProvidedVrniHost(vRNIHost).setProvidedvRNIJsessionId(vrniJsessionId).getTopNByFilter(queryFilter);
		// HttpStatus.valueOf throws IllegalArgumentException for a code that has no matching
		// HttpStatus constant. Otherwise the client's code and body pass through unchanged.
		return new ResponseEntity<String>(resultData.getOutputData(), HttpStatus.valueOf(resultData.getStatusCode()));
	}
	
	@Override
	public ResponseEntity<String> getVMVlans(String vRNIHost, String vrniLoginToken, String vrniJsessionId, String queryFilter) {
		VRNIRestClient vRNIRestClient = new VRNIRestClient();
		List<Metric> vlans = vRNIRestClient.setProvidedLoginToken(vrniLoginToken).setProvidedVrniHost(vRNIHost).setProvidedvRNIJsessionId(vrniJsessionId).getVMVlans(queryFilter);
		// Same null rule as getcollectors: a null list gives 400, and a list of any size,
		// including an empty one, gives 200.
		if (vlans == null) {
			return new ResponseEntity<String>(new ApiStatus(HttpStatus.BAD_REQUEST.value(), false, "")
					.toString(), HttpStatus.BAD_REQUEST);
		}
		return new ResponseEntity<String>(vlans.toString(), HttpStatus.OK);
	}
	
	@Override
	public ResponseEntity<String> getCount(String vRNIHost, String vrniLoginToken, String vrniJsessionId,String queryFilter) {

		VRNIRestClient client = new VRNIRestClient();
		long count = client.setProvidedLoginToken(vrniLoginToken).setProvidedVrniHost(vRNIHost).setProvidedvRNIJsessionId(vrniJsessionId).getCount(queryFilter);
		// The count is concatenated as a bare number, so 42 gives {"count": 42}. The status is
		// always 200.
		return new ResponseEntity<String>("{\"count\": "+count+"}", HttpStatus.OK);
	}

	@SuppressWarnings("resource")
	@Override
	public ResponseEntity<String> getVCenterVSwitches(String vRNIHost, String vrniLoginToken, String vrniJsessionId,
			VCenterDetails vcenterLoginDetails, String collectorId) {
		
		VRNIRestClient vRNIRestClient = new VRNIRestClient();
		ResponseType respType = vRNIRestClient.setProvidedLoginToken(vrniLoginToken).setProvidedVrniHost(vRNIHost)
				.setProvidedvRNIJsessionId(vrniJsessionId).getVCenterVSwitches(vcenterLoginDetails, collectorId);
		ObjectMapper objectMapper = new ObjectMapper();
		JsonNode rootNode = null;
		try {
			// The client's output must be JSON. If parsing fails, the method returns 400 with the
			// parser's message.
			rootNode = objectMapper.readTree(respType.getOutputData());
		} catch (IOException e) {
			e.printStackTrace();
			return new ResponseEntity<String>(new ApiStatus(HttpStatus.BAD_REQUEST.value(), false, e.getMessage())
					.toString(), HttpStatus.BAD_REQUEST);
		}
		// The body must carry errorCode. An errorCode of 0 means success, and the text value of
		// the result field becomes the 200 body.
		if(rootNode.get("errorCode").asInt() == 0) {
			return new ResponseEntity<String>(rootNode.get("result").asText(), HttpStatus.OK);
		} else {
			// Any other errorCode returns 400, with the errorDetails text wrapped as
			// {"errordetails": "..."}.
			return new ResponseEntity<String>("{\"errordetails\": \""+rootNode.get("errorDetails").asText()+"\"}", HttpStatus.BAD_REQUEST);
		}
	}
	
	@Override
	public ResponseEntity<String> getVrniSslCert(String vRNIHost) {
		ResponseEntity<String> resp = null;
		try {
			String cert = InstallCert.getSSLCert(vRNIHost);
			// The certificate string is placed inside the JSON value as it is.
			resp = new ResponseEntity<String>("{\"sslCertificate\" : \""+cert+"\"}" , HttpStatus.OK);
		} catch (Exception e) {
			_logger.error("Exception found", e);
			// Any exception, including a failure to reach the host, becomes 500 with the
			// exception's toString as the message.
			resp = new ResponseEntity<String>(new ApiStatus(HttpStatus.INTERNAL_SERVER_ERROR.value(), false, e.toString())
					.toString(), HttpStatus.INTERNAL_SERVER_ERROR);
		}
		return resp;
	}
	
	@Override
	public ResponseEntity<String> installVrniSslCert(String vRNIHost) {
		try {
			
			// The method checks first and installs only when the check fails, then checks again.
			// Every path returns 200 with the result of the latest check, so a failed install
			// shows up as false in the body, not as an error status.
			Boolean isCertInstalled = InstallCert.verifyCert(vRNIHost);
			_logger.info("Is certificate already installed: " + isCertInstalled);
			if (!isCertInstalled)
			{
				_logger.info("Installing SSL certificate...");
				InstallCert.installCert(vRNIHost);
				isCertInstalled = InstallCert.verifyCert(vRNIHost);
				_logger.info("Is certificate installed: " + isCertInstalled);
				if(isCertInstalled) {
					_logger.info("Is certificate already installed: " + isCertInstalled);
				 return new ResponseEntity<String>((new SSLCertInstallStatus(isCertInstalled).toString()), HttpStatus.OK);
				} else {
				 return new ResponseEntity<String>((new SSLCertInstallStatus(isCertInstalled).toString()), HttpStatus.OK);
				}
			} 
			// Reached only when the certificate was already installed before this call.
			return new ResponseEntity<String>((new SSLCertInstallStatus(isCertInstalled).toString()), HttpStatus.OK);
		} catch (Exception e) {
			_logger.error("Exception found", e);
			// Exceptions from the check or the install become 500 with the exception's toString.
			return new ResponseEntity<String>(new ApiStatus(HttpStatus.INTERNAL_SERVER_ERROR.value(), false, e.toString())
					.toString(), HttpStatus.INTERNAL_SERVER_ERROR);
		}
	}
	
	@Override
	public ResponseEntity<String> isSslCertInstalled(String vRNIHost) {
		try {
			
			// Only checks and never installs. For example, true gives {"isSslCertInstalled"
			// :true}.
			Boolean isCertInstalled = InstallCert.verifyCert(vRNIHost);
			_logger.info("Is certificate already installed: " + isCertInstalled);
			_logger.info("Is certificate already installed: " + isCertInstalled);
			return new ResponseEntity<String>(("{\"isSslCertInstalled\" :" +isCertInstalled+ "}"), HttpStatus.OK);
		} catch (Exception e) {
			_logger.error("Exception found", e);
			return new ResponseEntity<String>(new ApiStatus(HttpStatus.INTERNAL_SERVER_ERROR.value(), false, e.toString())
					.toString(), HttpStatus.INTERNAL_SERVER_ERROR);
		}
	}

	@Override
	public ResponseEntity<String> getTopTalkers(String vRNIHost, String vrniLoginToken, String vrniJsessionId, String queryFilter, int period, String vcHostname) {
		// The filter, period and vcHostname are passed to the client together, and the client's
		// status code is copied through HttpStatus.valueOf.
		ResponseType topTalkerResp = new VRNIRestClient().setProvidedLoginToken(vrniLoginToken)
								.setProvidedVrniHost(vRNIHost).setProvidedvRNIJsessionId(vrniJsessionId).topTalker(queryFilter, period, vcHostname);
		return new ResponseEntity<String>(topTalkerResp.getOutputData(), HttpStatus.valueOf(topTalkerResp.getStatusCode()));
	}

	@Override
	public ResponseEntity<String> getNewVms(String vRNIHost, String vrniLoginToken, String vrniJsessionId,
			int period, String vcHostname) {
		// Same pattern as getTopTalkers, but without a filter query.
		ResponseType newVms = new VRNIRestClient().setProvidedLoginToken(vrniLoginToken)
				.setProvidedVrniHost(vRNIHost).setProvidedvRNIJsessionId(vrniJsessionId)
				.getNewVMAccessingInternet(period, vcHostname);
		return new ResponseEntity<String>(newVms.getOutputData(), HttpStatus.valueOf(newVms.getStatusCode()));
	}

}
