/*
 * Carries one HTTP call's status code, message, headers and body, or an answer built by hand with
 * the same fields. The three-argument constructor leaves headers null; StandIn.sessionCookieFirst
 * sets them afterwards with setHeaders.
 */
package com.vmware.vrni.model.vrniplugin;

import java.util.List;
import java.util.Map;

/**
 * The status, headers and body of one HTTP response, or an answer built in place of one.
 */
public class ResponseType {

	private int statusCode;
	private String message;
	/**
	 * Each header name maps to all of its values in order, e.g. two Set-Cookie values in one list.
	 */
	private Map<String, List<String>> headers;
	private String outputData;

	/**
	 * Leaves statusCode 0 and the other fields null.
	 */
	public ResponseType() {
	}

	public ResponseType(int statusCode, String message, String outputData) {
		this.statusCode = statusCode;
		this.message = message;
		this.outputData = outputData;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public Map<String, List<String>> getHeaders() {
		return headers;
	}

	public void setHeaders(Map<String, List<String>> headers) {
		this.headers = headers;
	}

	public String getOutputData() {
		return outputData;
	}

	public void setOutputData(String outputData) {
		this.outputData = outputData;
	}
}
