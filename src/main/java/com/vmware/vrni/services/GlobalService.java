package com.vmware.vrni.services;

import com.vmware.vrni.model.vrniplugin.VRNIPluginConfiguration;

/**
 * Interface for Global Service.
 *
 */
public interface GlobalService {
	/**
	 * Get settings object
	 * 
	 * @return settings object itself
	 */
	public VRNIPluginConfiguration getSettings();

	/**
	 * Set settings and at the same time persist it into the settings file
	 * 
	 * @param data
	 *            settings object
	 * @throws Exception
	 *             if error occurred during persist operation
	 */
	public void setSettings(VRNIPluginConfiguration data) throws Exception;
}
