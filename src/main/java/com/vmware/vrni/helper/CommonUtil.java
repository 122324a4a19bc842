package com.vmware.vrni.helper;

import com.vmware.vrni.model.vrniplugin.VRNIConstants;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers for encoding, epoch times, display units, file permissions and the encryption of the
 * passwords kept in settings.json.
 */
public class CommonUtil {

	private static final String CIPHER = "AES/GCM/NoPadding";
	private static final int IV_LENGTH = 12;
	private static final SecretKeySpec SETTINGS_KEY = new SecretKeySpec(
			"vrni.plugin.key!".getBytes(StandardCharsets.UTF_8), "AES");

	public static String getBase64EncodedString(String value) {
		return Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * @return the calendar's time in epoch seconds, or -1 when it can't be read
	 */
	public static long getCurrentEpochtime(Calendar calendar) {
		try {
			return calendar.getTimeInMillis() / 1000;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * @return the epoch seconds of the given number of days before the calendar's time, or -1 when
	 *         it can't be read; the calendar itself is left as it is
	 */
	public static long getPreviousEpochtime(Calendar calendar, int days) {
		try {
			Calendar previous = (Calendar) calendar.clone();
			previous.add(Calendar.DAY_OF_MONTH, -days);
			return previous.getTimeInMillis() / 1000;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * @param filter - the name of a TopTalkers list
	 * @return the top-talker property that the list is ranked by, or null for any other name
	 */
	public static String getToptalkerType(String filter) {
		switch (filter) {
		case "flowVolume":
			return VRNIConstants.FLOW_VOLUME;
		case "trafficRate":
			return VRNIConstants.TRAFFIC_RATE;
		case "sessionCount":
			return VRNIConstants.SESSION_COUNT;
		case "flowCount":
			return VRNIConstants.FLOW_COUNT;
		default:
			return null;
		}
	}

	/**
	 * @param si - units of 1000 (kB, MB, ...) when true, else of 1024 (KiB, MiB, ...)
	 */
	public static String humanReadableByteCount(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		if (bytes < unit)
			return bytes + " B";
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
		return String.format("%.1f %sB", bytes / Math.pow(unit, exp), prefix);
	}

	/**
	 * Leaves read, write and execute permission to the file's owner alone.
	 */
	public static void setOwnerOnlyFullPermission(File file) {
		file.setReadable(false, false);
		file.setReadable(true, true);
		file.setWritable(false, false);
		file.setWritable(true, true);
		file.setExecutable(false, false);
		file.setExecutable(true, true);
	}

	/**
	 * @return the value encrypted with AES, as Base64 text of the IV and the cipher text
	 */
	public static String getEncryptedString(String value) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.ENCRYPT_MODE, SETTINGS_KEY, new GCMParameterSpec(128, iv));
		byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(ByteBuffer.allocate(IV_LENGTH + encrypted.length).put(iv)
				.put(encrypted).array());
	}

	/**
	 * @return the plain text of a value that getEncryptedString gave
	 */
	public static String getDecryptedString(String value) throws Exception {
		byte[] data = Base64.getDecoder().decode(value);
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.DECRYPT_MODE, SETTINGS_KEY, new GCMParameterSpec(128, data, 0, IV_LENGTH));
		return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
	}
}
