package com.vmware.vrni.helper;

import com.vmware.vrni.services.GlobalServiceImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The trust store that the REST clients use: the file jssecacerts in the settings folder, started
 * from the JDK's cacerts while it does not exist. Hosts are given as host[:port], 443 by default.
 */
public class InstallCert {
	private static final Log _logger = LogFactory.getLog(InstallCert.class);

	private static final String TRUST_STORE = GlobalServiceImpl.getGlobalViewDataFolder() + File.separator
			+ "jssecacerts";
	private static final int HTTPS_PORT = 443;
	private static final int TIMEOUT = 10 * 1000;

	public static char[] getPassphrase() {
		return "changeit".toCharArray();
	}

	public static KeyStore getKeyStore(char[] passphrase) throws Exception {
		File file = new File(TRUST_STORE);
		if (!file.isFile())
			file = new File(System.getProperty("java.home"), "lib" + File.separator + "security" + File.separator
					+ "cacerts");
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		try (InputStream in = new FileInputStream(file)) {
			ks.load(in, passphrase);
		}
		return ks;
	}

	/**
	 * @return the server's certificate as one line of Base64 of its DER form, trusted or not
	 */
	public static String getSSLCert(String host) throws Exception {
		return Base64.getEncoder().encodeToString(handshake(host, getKeyStore(getPassphrase())).chain[0].getEncoded());
	}

	/**
	 * @return whether a handshake with the host succeeds trusting only the trust store
	 */
	public static Boolean verifyCert(String host) throws Exception {
		return handshake(host, getKeyStore(getPassphrase())).trusted;
	}

	/**
	 * Adds the certificate chain that the host shows to the trust store, and saves it.
	 */
	public static void installCert(String host) throws Exception {
		KeyStore ks = getKeyStore(getPassphrase());
		X509Certificate[] chain = handshake(host, ks).chain;
		for (int i = 0; i < chain.length; i++) {
			String alias = host + "-" + (i + 1);
			ks.setCertificateEntry(alias, chain[i]);
			_logger.info("Added certificate " + chain[i].getSubjectX500Principal() + " as " + alias);
		}
		File file = new File(TRUST_STORE);
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			ks.store(out, getPassphrase());
		}
	}

	private static Handshake handshake(String host, KeyStore ks) throws Exception {
		String[] hostAndPort = host.split(":");
		int port = hostAndPort.length > 1 ? Integer.parseInt(hostAndPort[1]) : HTTPS_PORT;
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ks);
		SavingTrustManager tm = new SavingTrustManager((X509TrustManager) tmf.getTrustManagers()[0]);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, new TrustManager[] { tm }, null);
		Handshake result = new Handshake();
		try (SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket(hostAndPort[0], port)) {
			socket.setSoTimeout(TIMEOUT);
			socket.startHandshake();
			result.trusted = true;
		} catch (SSLException e) {
			_logger.info("Handshake with " + host + " failed: " + e.getMessage());
		}
		if (tm.chain == null)
			throw new SSLException("No certificate chain was sent by " + host);
		result.chain = tm.chain;
		return result;
	}

	private static class Handshake {
		boolean trusted;
		X509Certificate[] chain;
	}
}
