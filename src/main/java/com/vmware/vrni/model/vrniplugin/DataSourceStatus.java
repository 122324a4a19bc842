/*
 * Answer of a data-source lookup: the source's FQDN and type, whether it was found, and its
 * net-flow and enabled flags. The three booleans default to false, so a status whose setters are
 * never called reads as absent and disabled, which is what the NSX-type lookup in
 * VRNIRestClientTest expects. As a JsonModel its toString() is its JSON.
 */
package com.vmware.vrni.model.vrniplugin;

import com.vmware.vrni.model.JsonModel;

/**
 * Whether a data source is known to the server, and its net-flow and enabled flags.
 */
public class DataSourceStatus extends JsonModel {

	/**
	 * VRNIRestClientTest expects this in lower case, e.g. "vcenter-lab.example" even when asked
	 * for as "VCENTER-LAB.example".
	 */
	private String dataSourceFQDN;
	private String dataSourceType;
	/**
	 * Left false when no source matches both the type and the host.
	 */
	private boolean dataSourcePresent;
	private boolean netFlowEnabled;
	private boolean dataSourceEnabled;

	public String getDataSourceFQDN() {
		return dataSourceFQDN;
	}

	public void setDataSourceFQDN(String dataSourceFQDN) {
		this.dataSourceFQDN = dataSourceFQDN;
	}

	public String getDataSourceType() {
		return dataSourceType;
	}

	public void setDataSourceType(String dataSourceType) {
		this.dataSourceType = dataSourceType;
	}

	public boolean isDataSourcePresent() {
		return dataSourcePresent;
	}

	public void setDataSourcePresent(boolean dataSourcePresent) {
		this.dataSourcePresent = dataSourcePresent;
	}

	public boolean isNetFlowEnabled() {
		return netFlowEnabled;
	}

	public void setNetFlowEnabled(boolean netFlowEnabled) {
		this.netFlowEnabled = netFlowEnabled;
	}

	public boolean isDataSourceEnabled() {
		return dataSourceEnabled;
	}

	public void setDataSourceEnabled(boolean dataSourceEnabled) {
		this.dataSourceEnabled = dataSourceEnabled;
	}
}
