package com.vmware.vrni.model.vrniplugin;

/**
 * A data source asked for by its host and type.
 */
public class DataSourceDetails {

	private String host;
	private String type;

	public DataSourceDetails() {
	}

	public DataSourceDetails(String host, String type) {
		this.host = host;
		this.type = type;
	}

	public String getHost() {
		return host;
	}

	public String getType() {
		return type;
	}
}
