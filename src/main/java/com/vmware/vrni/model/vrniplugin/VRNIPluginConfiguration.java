/*
 * Pairs the analytics server settings with the vCenter settings; as a JsonModel its JSON has vRNI
 * and vCenter properties, named after getvRNI and getvCenter. Either part is null until given.
 */
package com.vmware.vrni.model.vrniplugin;

import com.vmware.vrni.model.JsonModel;

/**
 * The plug-in's settings, as kept in settings.json.
 */
public class VRNIPluginConfiguration extends JsonModel {

	private VRNIConfig vRNI;
	private VCenterConfig vCenter;

	public VRNIPluginConfiguration() {
	}

	public VRNIPluginConfiguration(VRNIConfig vRNI, VCenterConfig vCenter) {
		this.vRNI = vRNI;
		this.vCenter = vCenter;
	}

	public VRNIConfig getvRNI() {
		return vRNI;
	}

	public void setvRNI(VRNIConfig vRNI) {
		this.vRNI = vRNI;
	}

	public VCenterConfig getvCenter() {
		return vCenter;
	}

	public void setvCenter(VCenterConfig vCenter) {
		this.vCenter = vCenter;
	}
}
