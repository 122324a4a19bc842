/*
 * Declares how the plugin reads the current vCenter host name and checks vCenter login details.
 */
package com.vmware.vrni.services;

import com.vmware.vrni.model.vrniplugin.VCenterDetails;

import org.springframework.http.ResponseEntity;

/**
 * Interface for VCenter Services.
 *
 */
public interface VCenterService {

	public ResponseEntity<String> getVCHost();

	public boolean validateVCenterLogin(VCenterDetails vCenterDetails);

}
