package com.vmware.vrni.model.vrniplugin;

/**
 * Request body of the calls that log in to the analytics server and act on a vCenter data source.
 */
public class AddDataSourceVCenter {

	private String tenantname;
	private String username;
	private String password;
	private VCenterDetails vcenter;
	private String collectorId;

	public String getTenantname() {
		return tenantname;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public VCenterDetails getVcenter() {
		return vcenter;
	}

	public String getCollectorId() {
		return collectorId;
	}
}
