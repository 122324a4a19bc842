package com.vmware.vrni.model.vrniplugin;

import com.vmware.vrni.model.vrni.BooleanKeyValueList;
import com.vmware.vrni.model.vrni.KeyValueList;
import com.vmware.vrni.model.vrni.StringKeyValueList;
import com.vmware.vrni.model.vrni.VCenterDataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * An helper class to get the datasource object (of type StringKeyValueList or BooleanKeyValueList). 
 */
public class DataSourceKeyValue {

	/**
	 * @param collectorId - vRNI Collector Id.
	 * @param setKey - Set key for the key-value pair. 
	 * @param setValue - Set value for the key value pair.
	 * @return StringKeyValueList - Returns the object for Collector Id. 
	 */
	public static StringKeyValueList getCollectorKeyValue(String collectorId, boolean setKey, boolean setValue){
		// Every factory here passes setKey and setValue to the constructor unchanged and differs
		// only in the constant key.
		return new StringKeyValueList(VRNIConstants.ADD_DATASOURCE_COLLECTOR_KEY, collectorId, setKey, setValue);
	}
	
	/**
	 * @param vcHost - vCenter Host URL.
	 * @param setKey - Set key for the key-value pair. 
	 * @param setValue - Set value for the key value pair.
	 * @return StringKeyValueList - Returns the object for vc host. 
	 */
	public static StringKeyValueList getVCUrlKeyValue(String vcHost, boolean setKey, boolean setValue){
		return new StringKeyValueList(VRNIConstants.ADD_DATASOURCE_VC_URL, vcHost, setKey, setValue);
	}
	
	/**
	 * @param vcUser - vCenter User.
	 * @param setKey - Set key for the key-value pair. 
	 * @param setValue - Set value for the key value pair.
	 * @return StringKeyValueList - Returns the object for vc user. 
	 */
	public static StringKeyValueList getVCUserKeyValue(String vcUser, boolean setKey, boolean setValue){
		return new StringKeyValueList(VRNIConstants.ADD_DATASOURCE_VC_USER, vcUser, setKey, setValue);
	}

	/**
	 * @param vcPwd - vCenter Password.
	 * @param setKey - Set key for the key-value pair. 
	 * @param setValue - Set value for the key value pair.
	 * @return StringKeyValueList - Returns the object for vc password. 
	 */
	public static StringKeyValueList getVCPasswordKeyValue(String vcPwd, boolean setKey, boolean setValue){
		return new StringKeyValueList(VRNIConstants.ADD_DATASOURCE_VC_PWD, vcPwd, setKey, setValue);
	}

	/**
	 * @param nickName - Nick name for the data source.
	 * @param setKey - Set key for the key-value pair. 
	 * @param setValue - Set value for the key value pair.
	 * @return StringKeyValueList - Returns the object for nickname. 
	 */
	public static StringKeyValueList getNickNameKeyValue(String nickName, boolean setKey, boolean setValue){
		return new StringKeyValueList(VRNIConstants.ADD_DATASOURCE_NICKNAME, nickName, setKey, setValue);
	}
	
	/**
	 * @param notes - Notes for the data source.
	 * @param setKey - Set key for the key-value pair. 
	 * @param setValue - Set value for the key value pair.
	 * @return StringKeyValueList - Returns the object for notes.
	 */
	public static StringKeyValueList getNotesKeyValue(String notes, boolean setKey, boolean setValue){
		return new StringKeyValueList(VRNIConstants.ADD_DATASOURCE_NOTES, notes, setKey, setValue);
	}
	
	/**
	 * @param dpid - dpid for the data source.
	 * @param setKey - Set key for the key-value pair. 
	 * @param setValue - Set value for the key value pair.
	 * @return StringKeyValueList - Returns the object for dpid
	 */
	public static StringKeyValueList getDPIDKeyValue(String dpid, boolean setKey, boolean setValue){
		return new StringKeyValueList(VRNIConstants.ADD_DATASOURCE_DPID, dpid, setKey, setValue);
	}

	/**
	 * @param selectedDVS - Selected DVS. 
	 * @param setKey - Set key for the key-value pair. 
	 * @param setValue - Set value for the key value pair.
	 * @return StringKeyValueList - Returns the object for selected DVS
	 */
	public static StringKeyValueList getSelectedDVSKeyValue(String selectedDVS, boolean setKey, boolean setValue){
		return new StringKeyValueList(VRNIConstants.ADD_DATASOURCE_SELECTED_DVS, selectedDVS, setKey, setValue);
	}

	/**
	 * @param enableIPFIX - Value to enable IPFIX data collection. 
	 * @param setKey - Set key for the key-value pair. 
	 * @param setValue - Set value for the key value pair.
	 * @return BooleanKeyValueList - Returns the object for enabling IPFIX data collection
	 */
	public static BooleanKeyValueList getEnableIPFIXKeyValue(boolean enableIPFIX, boolean setKey, boolean setValue){
		return new BooleanKeyValueList(VRNIConstants.ADD_DATASOURCE_ENABLE_IPFIX, enableIPFIX, setKey, setValue);
	}
	
		
	public static BooleanKeyValueList getValidateOnSubmitKeyValue(boolean validateOnSubmit, boolean setKey, boolean setValue){
		return new BooleanKeyValueList(VRNIConstants.ADD_DATASOURCE_VALIDATE_ON_SUBMIT, validateOnSubmit, setKey, setValue);
	}

	public static BooleanKeyValueList getManageAllDVSKeyValue(boolean managealldvs, boolean setKey, boolean setValue){
		return new BooleanKeyValueList(VRNIConstants.ADD_DATASOURCE_MANAGE_ALL_DVS, managealldvs, setKey, setValue);
	}

	public static BooleanKeyValueList getSnmpMetricEnabledKeyValue(boolean snmpMetricEnabled, boolean setKey, boolean setValue){
		return new BooleanKeyValueList(VRNIConstants.ADD_DATASOURCE_SNMP_METRIC_ENABLED, snmpMetricEnabled, setKey, setValue);
	}
	
	public static BooleanKeyValueList getEnableNSXControllerKeyValue(boolean enableNSXController, boolean setKey, boolean setValue){
		return new BooleanKeyValueList(VRNIConstants.ADD_DATASOURCE_ENABLE_NSX_CONTROLLER, enableNSXController, setKey, setValue);
	}

	public static BooleanKeyValueList getEnableNSXIPFIXKeyValue(boolean enableNSXIPFIX, boolean setKey, boolean setValue){
		return new BooleanKeyValueList(VRNIConstants.ADD_DATASOURCE_ENABLE_NSX_IPFIX, enableNSXIPFIX, setKey, setValue);
	}

	public static BooleanKeyValueList getEnableAutoEdgesKeyValue(boolean enableAutoEdges, boolean setKey, boolean setValue){
		return new BooleanKeyValueList(VRNIConstants.ADD_DATASOURCE_ENABLE_AUTO_EDGES, enableAutoEdges, setKey, setValue);
	}

	public static BooleanKeyValueList getEnableNSXFlowKeyValue(boolean enableNSXFlow, boolean setKey, boolean setValue){
		return new BooleanKeyValueList(VRNIConstants.ADD_DATASOURCE_ENABLE_NSX_FLOW, enableNSXFlow, setKey, setValue);
	}
	
	/**
	 * The overload is chosen by the type of value: boolean produces BooleanKeyValueList, String produces
	 * StringKeyValueList.
	 */
	public static BooleanKeyValueList getGenericKeyValue(String key, boolean value, boolean setKey, boolean setValue){
		return new BooleanKeyValueList(key, value, setKey, setValue);
	}
	
	public static StringKeyValueList getGenericKeyValue(String key, String value, boolean setKey, boolean setValue){
		return new StringKeyValueList(key, value, setKey, setValue);
	}

	/**
	 * Entries are added in a fixed order: fixed fields, selected DVS entries, manage-all-DVS,
	 * override DVS entries, the joined selected-DVS entry, then the override entry. vCenterDetails
	 * must not be null.
	 */
	public static VCenterDataSource getBasicVCenterDataSource(VCenterDetails vCenterDetails, String collectorId,
			boolean isValidateOnSubmit) {
		List<KeyValueList> vcdetails = new ArrayList<KeyValueList>();
		VCenterDataSource vCenterDataSource = new VCenterDataSource();
		vCenterDataSource.setDataSource(VRNIConstants.VCENTER_DATASOURCE);
		StringKeyValueList collectorInfo = DataSourceKeyValue.getCollectorKeyValue(collectorId, Boolean.TRUE, Boolean.TRUE);
		StringKeyValueList vcUrl = DataSourceKeyValue.getVCUrlKeyValue(vCenterDetails.getHost(), Boolean.TRUE,
				Boolean.TRUE);
		StringKeyValueList vcUser = DataSourceKeyValue.getVCUserKeyValue(vCenterDetails.getUsername(), Boolean.TRUE,
				Boolean.TRUE);
		StringKeyValueList vcPwd = DataSourceKeyValue.getVCPasswordKeyValue(vCenterDetails.getPassword(), Boolean.TRUE,
				Boolean.TRUE);
		// The nickname is set to the host, not to a separate name.
		StringKeyValueList nickname = DataSourceKeyValue.getNickNameKeyValue(vCenterDetails.getHost(), Boolean.TRUE,
				Boolean.TRUE);
		StringKeyValueList notes = DataSourceKeyValue.getNotesKeyValue(VRNIConstants.ADD_DATASOURCE_NOTES_TEXT, Boolean.TRUE,
				Boolean.TRUE);
		// dpid is always sent with an empty value.
		StringKeyValueList dpId = DataSourceKeyValue.getDPIDKeyValue("", Boolean.TRUE, Boolean.TRUE);
		BooleanKeyValueList enableIPFIX = DataSourceKeyValue.getEnableIPFIXKeyValue(vCenterDetails.isEnableNetFlow(),
				Boolean.TRUE, Boolean.TRUE);
		BooleanKeyValueList validateOnSubmit = DataSourceKeyValue.getValidateOnSubmitKeyValue(isValidateOnSubmit,
				Boolean.TRUE, Boolean.TRUE);

		vcdetails.add(collectorInfo);
		vcdetails.add(vcUrl);
		vcdetails.add(vcUser);
		vcdetails.add(vcPwd);
		vcdetails.add(nickname);
		vcdetails.add(notes);
		vcdetails.add(dpId);
		vcdetails.add(enableIPFIX);
		vcdetails.add(validateOnSubmit);

		String consolidatedDVS = "";
		// Each selected DVS gets its own entry, keyed by the DVS name with the constant DVS value,
		// and is also added to the comma-joined list. A null or empty list adds nothing.
		if (vCenterDetails.getSelectedDVS() != null && vCenterDetails.getSelectedDVS().size() > 0) {
			for (String dvs : vCenterDetails.getSelectedDVS()) {
				if (consolidatedDVS.equals(""))
					consolidatedDVS = consolidatedDVS + dvs;
				else
					consolidatedDVS = consolidatedDVS + "," + dvs;
				StringKeyValueList dvsKeyValue = DataSourceKeyValue.getGenericKeyValue(dvs,
						VRNIConstants.ADD_DATASOURCE_DVS_VALUE, Boolean.TRUE, Boolean.TRUE);
				vcdetails.add(dvsKeyValue);
			}
		}
		
		// Manage-all-DVS is always false here, and it sits between the selected and the override
		// DVS entries.
		BooleanKeyValueList manageAllDVS = DataSourceKeyValue.getManageAllDVSKeyValue(Boolean.FALSE, Boolean.TRUE,
				Boolean.TRUE);
		vcdetails.add(manageAllDVS);
		
		String overrideConsolidatedDVS = "";
		if (vCenterDetails.getOverrideDVS() != null && vCenterDetails.getOverrideDVS().size() > 0) {
			for (String dvs : vCenterDetails.getOverrideDVS()) {
				// Override DVS names are appended to the same joined list as the selected ones.
				// For example, selected [d1, d2] and override [d3] give "d1,d2,d3" for the
				// selected entry and "d3" for the override entry. No deduplication is done, so a
				// name in both lists appears twice.
				if (consolidatedDVS.equals(""))
					consolidatedDVS = consolidatedDVS + dvs;
				else
					consolidatedDVS = consolidatedDVS + "," + dvs;
				
				if(overrideConsolidatedDVS.equals(""))
					overrideConsolidatedDVS = overrideConsolidatedDVS + dvs;
				else
					overrideConsolidatedDVS = overrideConsolidatedDVS + "," + dvs;
				
				StringKeyValueList dvsKeyValue = DataSourceKeyValue.getGenericKeyValue(dvs,
						VRNIConstants.ADD_DATASOURCE_DVS_VALUE, Boolean.TRUE, Boolean.TRUE);
				vcdetails.add(dvsKeyValue);
			}
		}
		
		// Added after all per-DVS entries. It is the empty string when both lists are null or
		// empty.
		StringKeyValueList selectedDVS = DataSourceKeyValue.getSelectedDVSKeyValue(consolidatedDVS, Boolean.TRUE,
				Boolean.TRUE);
		vcdetails.add(selectedDVS);
		
		// The override entry is always added, with an empty string when there are no override DVS
		// names.
		StringKeyValueList dvsKeyValue = DataSourceKeyValue.getGenericKeyValue(VRNIConstants.ADD_DATASOURCE_OVERRIDE_DVS,
				overrideConsolidatedDVS, Boolean.TRUE, Boolean.TRUE);
		vcdetails.add(dvsKeyValue);
		
		vCenterDataSource.setKeyValueList(vcdetails);
		return vCenterDataSource;
	}
	
	/**
	 * Unlike getBasicVCenterDataSource, this sends no dpid or validate-on-submit entries and no
	 * per-DVS entries. IPFIX is always true, every other switch is false, and the selected DVS
	 * value is empty.
	 */
	public static VCenterDataSource getVCenterVSwitch(VCenterDetails vCenterDetails, String collectorId){
		VCenterDataSource vCenterDataSource = new VCenterDataSource();
		vCenterDataSource.setDataSource(VRNIConstants.VCENTER_DATASOURCE);
		StringKeyValueList collectorInfo = DataSourceKeyValue.getCollectorKeyValue(collectorId, Boolean.TRUE, Boolean.TRUE);
		StringKeyValueList vcUrl = DataSourceKeyValue.getVCUrlKeyValue(vCenterDetails.getHost(), Boolean.TRUE,	Boolean.TRUE);
		StringKeyValueList vcUser = DataSourceKeyValue.getVCUserKeyValue(vCenterDetails.getUsername(), Boolean.TRUE,	Boolean.TRUE);
		StringKeyValueList vcPwd = DataSourceKeyValue.getVCPasswordKeyValue(vCenterDetails.getPassword(), Boolean.TRUE, Boolean.TRUE);
		StringKeyValueList nickname = DataSourceKeyValue.getNickNameKeyValue(vCenterDetails.getHost(), Boolean.TRUE, Boolean.TRUE);
		StringKeyValueList notes = DataSourceKeyValue.getNotesKeyValue(VRNIConstants.ADD_DATASOURCE_NOTES_TEXT, Boolean.TRUE, Boolean.TRUE);
		BooleanKeyValueList enableIPFIX = DataSourceKeyValue.getEnableIPFIXKeyValue(Boolean.TRUE, Boolean.TRUE, Boolean.TRUE);
		BooleanKeyValueList manageAllDVS = DataSourceKeyValue.getManageAllDVSKeyValue(Boolean.FALSE, Boolean.TRUE, Boolean.TRUE);
		StringKeyValueList selectedDVS = DataSourceKeyValue.getSelectedDVSKeyValue("", Boolean.TRUE, Boolean.TRUE);
		BooleanKeyValueList snmpMetricEnable = DataSourceKeyValue.getSnmpMetricEnabledKeyValue(Boolean.FALSE, Boolean.TRUE, Boolean.TRUE);
		BooleanKeyValueList enableNSXController = DataSourceKeyValue.getEnableNSXControllerKeyValue(Boolean.FALSE, Boolean.TRUE, Boolean.TRUE);
		BooleanKeyValueList enableNSXIPFIXKey = DataSourceKeyValue.getEnableNSXIPFIXKeyValue(Boolean.FALSE, Boolean.TRUE, Boolean.TRUE);
		BooleanKeyValueList enableAutoEdges = DataSourceKeyValue.getEnableAutoEdgesKeyValue(Boolean.FALSE, Boolean.TRUE, Boolean.TRUE);
		BooleanKeyValueList enableNSXFlow = DataSourceKeyValue.getEnableNSXFlowKeyValue(Boolean.FALSE, Boolean.TRUE, Boolean.TRUE);
		
		List<KeyValueList> vcdetails = new ArrayList<KeyValueList>();
		vcdetails.add(collectorInfo);
		vcdetails.add(vcUrl);
		vcdetails.add(vcUser);
		vcdetails.add(vcPwd);
		vcdetails.add(nickname);
		vcdetails.add(notes);
		vcdetails.add(enableIPFIX);
		vcdetails.add(manageAllDVS);
		vcdetails.add(selectedDVS);
		vcdetails.add(snmpMetricEnable);
		vcdetails.add(enableNSXController);
		vcdetails.add(enableNSXIPFIXKey);
		vcdetails.add(enableAutoEdges);
		vcdetails.add(enableNSXFlow);
		
		vCenterDataSource.setKeyValueList(vcdetails);
		
		return vCenterDataSource;
	}
}
