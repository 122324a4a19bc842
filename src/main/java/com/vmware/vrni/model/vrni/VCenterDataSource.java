package com.vmware.vrni.model.vrni;

import com.vmware.vrni.model.JsonModel;

import java.util.List;

/**
 * A data source as the server takes it: its type and its keyValueList.
 */
public class VCenterDataSource extends JsonModel {

	private String dataSource;
	private List<KeyValueList> keyValueList;

	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	public List<KeyValueList> getKeyValueList() {
		return keyValueList;
	}

	public void setKeyValueList(List<KeyValueList> keyValueList) {
		this.keyValueList = keyValueList;
	}
}
