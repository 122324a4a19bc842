/*
 * Answers vCenter queries: the host name comes from the user session service passed to the
 * constructor, and each credential check goes to a new VRNIRestClient created for that call.
 */
package com.vmware.vrni.services;

import com.vmware.vise.usersession.UserSessionService;
import com.vmware.vrni.helper.VRNIRestClient;
import com.vmware.vrni.model.vrniplugin.VCenterDetails;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 *
 * Implementation of VCenter Services.
 */
public class VCenterServiceImpl implements VCenterService {
	private static final Log _logger = LogFactory.getLog(VCenterServiceImpl.class);
	private UserSessionService _userSessionService;

	public VCenterServiceImpl(UserSessionService userSessionService) {
		_userSessionService = userSessionService;
	}

	@Override
	public ResponseEntity<String> getVCHost() {
		// A missing service or session gives 400 with an empty vcHost, so the caller still gets
		// the same JSON shape.
		if (_userSessionService == null || _userSessionService.getUserSession() == null) {
			_logger.error("No able to get vCenter hostname");
			return new ResponseEntity<String>(String.format("{\"vcHost\":\"\"}"), HttpStatus.BAD_REQUEST);
		} else {
			// Takes the first server in the session's server list, so that list must hold at least
			// one entry.
			String vcHost = _userSessionService.getUserSession().serversInfo[0].name;
			_logger.info("VCenter hostname: " + vcHost);
			// %1$s inserts the name, so vc1 becomes {"vcHost":"vc1"}.
			return new ResponseEntity<String>(String.format("{\"vcHost\":\"%1$s\"}", vcHost), HttpStatus.OK);
		}
	}

	@Override
	public boolean validateVCenterLogin(VCenterDetails vCenterDetails) {
		VRNIRestClient vrniRestClient = new VRNIRestClient();
		return vrniRestClient.validateVCenterCredential(vCenterDetails);
	}
}
