/*
 * Holds whether a certificate is installed, as a Boolean that may be null; Jackson names it
 * isSslCertInstalled after its getter.
 */
package com.vmware.vrni.model.vrniplugin;

import com.vmware.vrni.model.JsonModel;

public class SSLCertInstallStatus extends JsonModel {

	private Boolean isSslCertInstalled;

	public SSLCertInstallStatus(Boolean isSslCertInstalled) {
		this.isSslCertInstalled = isSslCertInstalled;
	}

	public Boolean getIsSslCertInstalled() {
		return isSslCertInstalled;
	}
}
