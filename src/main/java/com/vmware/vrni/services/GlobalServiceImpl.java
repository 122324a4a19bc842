package com.vmware.vrni.services;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.vmware.vrni.helper.CommonUtil;
import com.vmware.vrni.model.vrniplugin.VCenterConfig;
import com.vmware.vrni.model.vrniplugin.VRNIConfig;
import com.vmware.vrni.model.vrniplugin.VRNIConstants;
import com.vmware.vrni.model.vrniplugin.VRNIPluginConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.lang.SystemUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of Global Service.
 */
public class GlobalServiceImpl implements GlobalService {
	private static final Log _logger = LogFactory.getLog(GlobalServiceImpl.class);

	private static final String SETTINGS_DIR_PATH = getGlobalViewDataFolder();
	private static final String SETTINGS_PROPERTIES = "settings.json";
	private static final String SETTINGS_FILE_PATH = SETTINGS_DIR_PATH + "/" + SETTINGS_PROPERTIES;
	private VRNIPluginConfiguration _settings;
	private VRNIPluginConfiguration _defaultSettings;
	private File _persistentSettings;

	public GlobalServiceImpl() {
		_settings = new VRNIPluginConfiguration();
		_defaultSettings = new VRNIPluginConfiguration();
		_persistentSettings = new File(SETTINGS_FILE_PATH);
		initializeSettings();
	}

	/**
	 * @see GlobalService#getSettings()
	 */
	@Override
	public synchronized VRNIPluginConfiguration getSettings() {
		return _settings;
	}

	public File getPersistentSettings() {
		return _persistentSettings;
	}

	/**
	 * @see GlobalService#setSettings(VRNIPluginConfiguration)
	 */
	@Override
	public synchronized void setSettings(VRNIPluginConfiguration data) throws Exception {
		_settings = data;
		saveSettings();
	}

	/**
	 * Persist the settings into local config file.
	 * 
	 * @throws Exception
	 */
	private void saveSettings() throws Exception {
		// If file does not exist, then try to create one
		if (!_persistentSettings.exists()) {
			File dir = new File(SETTINGS_DIR_PATH);
			if (!dir.exists() && !dir.mkdirs()) {
				String errorMsg = "Could not create directory " + SETTINGS_DIR_PATH
						+ ", check the write permission of the Virgo process.";
				_logger.error(errorMsg);
				throw new Exception(errorMsg);
			}

			try {
				_persistentSettings.createNewFile();
				CommonUtil.setOwnerOnlyFullPermission(_persistentSettings);
			} catch (IOException e) {
				String errorMsg = "Could not create file " + SETTINGS_FILE_PATH;
				_logger.error(errorMsg, e);
				throw new Exception(errorMsg, e);
			}
		}

		OutputStream out = null;
		try {
			// Encrypt vRNI and vCenter password before storing in settings.json, in a copy, so that
			// the settings in use keep them plain
			VRNIPluginConfiguration stored = new ObjectMapper().readValue(_settings.toString(), VRNIPluginConfiguration.class);
			if ((stored.getvRNI().getPassword() != null) && !stored.getvRNI().getPassword().equals("")) {
				String encrptVrniPasswd = CommonUtil.getEncryptedString(stored.getvRNI().getPassword());
				stored.getvRNI().setPassword(encrptVrniPasswd);
			}
			if ((stored.getvCenter().getPassword() != null) && !stored.getvCenter().getPassword().equals("")) {
				String encrptVcenterPasswd = CommonUtil.getEncryptedString(stored.getvCenter().getPassword());
				stored.getvCenter().setPassword(encrptVcenterPasswd);
			}
			// Store Encrypted password into config file, opened only now so that a failure above
			// leaves the saved settings as they were
			out = new FileOutputStream(_persistentSettings);
			out.write(stored.toString().getBytes());
		} catch (Exception e) {
			String errorMsg = "Error while saving settings in " + SETTINGS_FILE_PATH;
			_logger.error(errorMsg, e);
			throw new Exception(errorMsg, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					_logger.error(e);
				}
			}
		}
	}

	/**
	 * Loads the settings from local file system if it does exist, if the file does
	 * not exists, it loads the settings.json resource from the classpath and
	 * initializes the settings.
	 */
	private void initializeSettings() {
		InputStream in = null;

		try {
			in = new FileInputStream(_persistentSettings);
		} catch (FileNotFoundException e1) {
			_logger.info("vRNI plugin configuration " + SETTINGS_PROPERTIES + " file not found");
		}

		if (in == null) {
			in = getClass().getClassLoader().getResourceAsStream(SETTINGS_PROPERTIES);
			if (in == null) {
				_logger.warn("Resource file missing: " + SETTINGS_PROPERTIES
						+ ", will use the hard-coded default settings instead");
				// in case if both our local file and the resource file is missing, use our
				// default settings
				_defaultSettings.setvRNI(new VRNIConfig("", "", ""));
				_defaultSettings.setvCenter(new VCenterConfig("", "", ""));
				_settings = _defaultSettings;
				return;
			}
		}

		try {
			// a settings source is available, so try to load it.
			ObjectMapper objectMapper = new ObjectMapper();
			VRNIPluginConfiguration settings = objectMapper.readValue(in, VRNIPluginConfiguration.class);
			// Decrypt vRNI and vCenter password
			if ((settings.getvRNI().getPassword() != null) && !settings.getvRNI().getPassword().equals("")) {
				String decrptVrniPasswd = CommonUtil.getDecryptedString(settings.getvRNI().getPassword());
				settings.getvRNI().setPassword(decrptVrniPasswd);
			}
			if ((settings.getvCenter().getPassword() != null) && !settings.getvCenter().getPassword().equals("")) {
				String decrptVcenterPasswd = CommonUtil.getDecryptedString(settings.getvCenter().getPassword());
				settings.getvCenter().setPassword(decrptVcenterPasswd);
			}
			_settings = settings;
		} catch (Exception e) {
			_logger.error(e);
			// fall back to default settings
			_settings = _defaultSettings;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					_logger.error(e);
				}
			}
		}
	}

	public static String getGlobalViewDataFolder() {
		if (SystemUtils.IS_OS_WINDOWS) {
			return VRNIConstants.CONFIG_WINDOWS_OS_LOC;
		}

		return VRNIConstants.CONFIG_OTHER_OS_LOC;
	}

}
