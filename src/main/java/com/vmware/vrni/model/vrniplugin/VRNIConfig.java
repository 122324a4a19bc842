package com.vmware.vrni.model.vrniplugin;

import com.vmware.vrni.model.JsonModel;

/**
 * The analytics server part of the plug-in's settings; its JSON is also the login request body.
 */
public class VRNIConfig extends JsonModel {

	private String tenantname;
	private String username;
	private String password;

	public VRNIConfig() {
	}

	public VRNIConfig(String tenantname, String username, String password) {
		this.tenantname = tenantname;
		this.username = username;
		this.password = password;
	}

	public String getTenantname() {
		return tenantname;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
