/*
 * Keeps the vCenter host, username and password of the plug-in's settings. Only the password has a
 * setter, so host and username are fixed once built, while the password can be replaced.
 */
package com.vmware.vrni.model.vrniplugin;

/**
 * The vCenter part of the plug-in's settings.
 */
public class VCenterConfig {

	private String host;
	private String username;
	private String password;

	/**
	 * Leaves all three fields null.
	 */
	public VCenterConfig() {
	}

	public VCenterConfig(String host, String username, String password) {
		this.host = host;
		this.username = username;
		this.password = password;
	}

	public String getHost() {
		return host;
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
