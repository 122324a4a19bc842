/*
 * Immutable status code, success flag and message; as a JsonModel its toString() gives JSON with
 * statusCode, status and message properties.
 */
package com.vmware.vrni.model.vrniplugin;

import com.vmware.vrni.model.JsonModel;

public class ApiStatus extends JsonModel {

	private int statusCode;
	private boolean status;
	private String message;

	public ApiStatus(int statusCode, boolean status, String message) {
		this.statusCode = statusCode;
		this.status = status;
		this.message = message;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public boolean isStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
