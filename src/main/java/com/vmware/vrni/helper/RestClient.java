package com.vmware.vrni.helper;

import com.vmware.vrni.model.vrniplugin.ResponseType;
import com.vmware.vrni.model.vrniplugin.VRNIConstants;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * 
 *Rest client to call an https url.
 */
public class RestClient {
	
	private static final Log _logger = LogFactory.getLog(RestClient.class);
	
	/**
	 * Connect timeout in milliseconds: 15 * 1000 = 15000, i.e. 15 seconds. It bounds only
	 * connecting, since no read timeout is set here.
	 */
	static final int CONN_TIMEOUT = 15 * 1000;
	
	static {
		// Runs once when the class loads, so the default HTTPS socket factory is in place before
		// the first call. A failure is only logged, and the class still loads.
		try {
			RestClient.getSslVerification();
		} catch (Exception  e) {
			_logger.error(e);
			e.printStackTrace();
		}
	}
	
	/**
	 * @throws Exception
	 * Handle SSL certificate. 
	 */
	private static void getSslVerification() throws Exception {
		try {
			// Trust decisions start from the key store returned by InstallCert, opened with its
			// passphrase.
			KeyStore ks = InstallCert.getKeyStore(InstallCert.getPassphrase());

			SSLContext context = SSLContext.getInstance("TLS");
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(ks);
			// Only the first trust manager from the factory is used. The cast assumes it is an
			// X509TrustManager.
			X509TrustManager defaultTrustManager = (X509TrustManager) tmf.getTrustManagers()[0];
			SavingTrustManager tm = new SavingTrustManager(defaultTrustManager);
			context.init(null, new TrustManager[] { tm }, null);
			SSLSocketFactory factory = context.getSocketFactory();

			// This replaces the JVM-wide default, so it applies to every HttpsURLConnection opened
			// afterwards, not only to those opened by this class.
			HttpsURLConnection.setDefaultSSLSocketFactory(factory);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @param conn
	 * @param headers
	 * Set the key value pair as request header for the http connection. 
	 */
	public static void setHeadersToRequestProperty(HttpsURLConnection conn, HashMap<String, String> headers) {
		// headers must not be null. A null map throws before any property is set.
		for (Map.Entry<String, String> entry : headers.entrySet()) {
			conn.setRequestProperty(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * return general headers for http calls 
	 */
	public static HashMap<String, String> getGeneralHeaders() {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put(VRNIConstants.ACCEPT, VRNIConstants.APPLICATION_JSON_VALUE);
		headers.put(VRNIConstants.CONTENT_TYPE, VRNIConstants.APPLICATION_JSON_VALUE);
		return headers;
	}

	/**
	 * @param url - The url to be called. 
	 * @param queryParams - The list of query parameters required for calling the url.
	 * @return - Returns the final url string.
	 * Generic function to encode the URL and to get the format that can be used for the REST call.
	 */
	private static String applyParameters(String url, HashMap<String, String> queryParams) {
		// Builds key=value pairs joined by '&', with both parts URL-encoded as UTF-8 (a space
		// becomes '+'). For example, {q=a b} gives url?q=a+b. Order follows HashMap iteration, so
		// it is not fixed.
		StringBuilder paramString = new StringBuilder();
		try{
			for (Map.Entry<String, String> param : queryParams.entrySet()) {
				if (paramString.length() != 0)
					paramString.append('&');

				paramString.append(URLEncoder.encode(param.getKey(), "UTF-8"));
				paramString.append('=');
				paramString.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			// An empty map still yields a trailing "?", as in url?.
			return url + "?" + paramString;
		}catch(Exception e){
			_logger.error(e);
			e.printStackTrace();
		}
		// Reached only if encoding throws; the url is then returned without any parameters.
		return url;

	}
	
	/**
	 * @param bUrl - base url
	 * @param queryParams - Query parameters; only logged, not applied to the url.
	 * @param headers - Headers to be used in url call.
	 * @param payload - Any payload to be supplied for POST call. 
	 * @return
	 * @throws Exception
	 * Executes a post. 
	 */
	public static ResponseType post(String bUrl, HashMap<String, String> queryParams, HashMap<String, String> headers,
			String payload) throws Exception {
		ResponseType rResponseType = null;
		HttpsURLConnection conn = null;
		// The socket factory is rebuilt before each POST. This runs outside the try, so an
		// exception here reaches the caller instead of producing a null result.
		RestClient.getSslVerification();
		try {
			// Only header names are logged; values and body may carry credentials
			_logger.info(String.format("POST call: Url=%1$s, Query parameters=%2$s, Request headers=%3$s",bUrl,queryParams,headers == null ? null : headers.keySet()));
			URL url = new URL(bUrl);
			// The cast needs an https URL. Any other scheme throws here, is caught, and the method
			// returns null.
			conn = (HttpsURLConnection) url.openConnection();
			conn.setRequestMethod(RequestMethod.POST.toString());
			setHeadersToRequestProperty(conn, headers);
			conn.setDoOutput(true);
			conn.setConnectTimeout(CONN_TIMEOUT);

			// payload must not be null. It is sent as UTF-8.
			DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
			wr.write(payload.getBytes(StandardCharsets.UTF_8));
			wr.flush();
			wr.close();
			// getResponseCode sends the request and waits for the status, so the body must be
			// fully written first.
			_logger.info("Response code: "+conn.getResponseCode());
			rResponseType = getResponseType(conn);
			conn.disconnect();
		} catch (Exception e) {
			_logger.error(e);
			e.printStackTrace();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		// null whenever an exception occurred after the SSL step.
		return rResponseType;
	}

	/**
	 * @param bUrl - base url
	 * @param queryParams - Query parameters to be used.
	 * @param headers - Headers to be used in url call.
	 * @return
	 * Executes a get.
	 */
	public static ResponseType get(String bUrl, HashMap<String, String> queryParams,
			HashMap<String, String> headers) {
		ResponseType rResponseType = null;
		HttpsURLConnection conn = null;
		try {
			// Only header names are logged; values may carry credentials
			_logger.info(String.format("GET call: Url=%1$s, Query parameters=%2$s, Request headers=%3$s",bUrl,queryParams,headers == null ? null : headers.keySet()));
			// Parameters are appended only when the map is non-null; a null map leaves bUrl
			// unchanged.
			if (queryParams != null)
				bUrl = applyParameters(bUrl, queryParams);
			URL url = new URL(bUrl);
			conn = (HttpsURLConnection) url.openConnection();
			conn.setRequestMethod(RequestMethod.GET.toString());
			setHeadersToRequestProperty(conn, headers);
			conn.setDoOutput(true);
			conn.setConnectTimeout(CONN_TIMEOUT);
			_logger.info("Response code: "+conn.getResponseCode());
			rResponseType = getResponseType(conn);
		} catch (Exception e) {
			// Any failure is logged, and null is returned.
			_logger.error(e);
			e.printStackTrace();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return rResponseType;
	}

	/**
	 * @param conn
	 * @return
	 * Returns the response type for the call. 
	 */
	public static ResponseType getResponseType(HttpsURLConnection conn) {
		ResponseType rResponseType = new ResponseType();

		try {
			// If the status cannot be read, the status code is left unset and the headers and body
			// are still collected.
			rResponseType.setStatusCode(conn.getResponseCode());
		} catch (IOException e) {
			e.printStackTrace();
		}
		rResponseType.setHeaders(conn.getHeaderFields());

		InputStream in = null;
		// getInputStream throws IOException for error statuses, so the catch below reads the body
		// from the error stream instead.
		try {
			in = conn.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(in));

			String line = null;
			StringBuffer output = new StringBuffer();
			// readLine drops line terminators, so multi-line bodies are joined with no newlines.
			while ((line = br.readLine()) != null) {
				output.append(line);
			}
			rResponseType.setOutputData(output.toString());
		} catch (IOException e) {
			try{
				in = conn.getErrorStream();
				// An error status with an empty body has no error stream
				BufferedReader br = new BufferedReader(new InputStreamReader(in == null ? InputStream.nullInputStream() : in));
				
				String line = null;
				StringBuffer output = new StringBuffer();
				while ((line = br.readLine()) != null) {
					output.append(line);
				}
				rResponseType.setOutputData(output.toString());
			}catch(IOException e1){
				// If the error stream also fails, the output is set to the empty string rather
				// than left unset.
				rResponseType.setOutputData("");
			}
		} 

		return rResponseType;
	}

	/**
	 * @param user
	 * @param password
	 * @return
	 * Return the Basic authorization string for a given user and password.
	 */
	public static String BasicAuthorization(String user, String password) {
		// User and password are joined with a colon before encoding, so a colon inside the user
		// name cannot be told apart from the separator.
		String encoding = CommonUtil.getBase64EncodedString(user+":"+password);
		return "Basic " + encoding;
	}
}
