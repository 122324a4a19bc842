package com.vmware.vrni.model.vrniplugin;

import java.util.List;

/**
 * A vCenter's login and the switches chosen for it, as the client sends them.
 */
public class VCenterDetails {

	private String host;
	private String username;
	private String password;
	private boolean enableNetFlow;
	private List<String> selectedDVS;
	private List<String> overrideDVS;

	public String getHost() {
		return host;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public boolean isEnableNetFlow() {
		return enableNetFlow;
	}

	public List<String> getSelectedDVS() {
		return selectedDVS;
	}

	public List<String> getOverrideDVS() {
		return overrideDVS;
	}
}
