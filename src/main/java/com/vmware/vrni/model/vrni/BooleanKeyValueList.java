package com.vmware.vrni.model.vrni;

/**
 * Plain holder: one entry of a data source's keyValueList with a boolean value.
 */
public class BooleanKeyValueList implements KeyValueList {
	public String key;
	public boolean value;
	public boolean setKey;
	public boolean setValue;

	public BooleanKeyValueList(String key, boolean value, boolean setKey, boolean setValue) {
		this.key = key;
		this.value = value;
		this.setKey = setKey;
		this.setValue = setValue;
	}
}
