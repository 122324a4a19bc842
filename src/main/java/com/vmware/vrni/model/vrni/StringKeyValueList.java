package com.vmware.vrni.model.vrni;

/**
 * Plain holder: one entry of a data source's keyValueList with a String value.
 */
public class StringKeyValueList implements KeyValueList {
	public String key;
	public String value;
	public boolean setKey;
	public boolean setValue;

	public StringKeyValueList(String key, String value, boolean setKey, boolean setValue) {
		this.key = key;
		this.value = value;
		this.setKey = setKey;
		this.setValue = setValue;
	}
}
