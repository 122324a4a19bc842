package com.vmware.vrni.model.vrniplugin;

/**
 * The data source types, each with the key of its keyValueList that holds its host.
 */
public class VRNIDatasourceTypes {

	public static String getDataSourceURL(String type) {
		if (VRNIConstants.VCENTER_DATASOURCE.equalsIgnoreCase(type))
			return VRNIConstants.ADD_DATASOURCE_VC_URL;
		return null;
	}
}
