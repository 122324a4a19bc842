/*
 * Two flags, for whether the analytics server's settings and the vCenter's settings are in place;
 * both read false until set. Jackson keeps the names vRNIConfigStatus and vCenterConfigStatus,
 * since each starts lower case.
 */
package com.vmware.vrni.model.vrniplugin;

import com.vmware.vrni.model.JsonModel;

public class VRNIConfigStatus extends JsonModel {

	private boolean vRNIConfigStatus;
	private boolean vCenterConfigStatus;

	public boolean isvRNIConfigStatus() {
		return vRNIConfigStatus;
	}

	public void setvRNIConfigStatus(boolean vRNIConfigStatus) {
		this.vRNIConfigStatus = vRNIConfigStatus;
	}

	public boolean isvCenterConfigStatus() {
		return vCenterConfigStatus;
	}

	public void setvCenterConfigStatus(boolean vCenterConfigStatus) {
		this.vCenterConfigStatus = vCenterConfigStatus;
	}
}
