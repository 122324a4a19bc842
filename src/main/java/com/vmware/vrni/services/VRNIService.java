/*
 * Declares the operations the plugin runs against a vRNI host: login, token checks, adding and
 * updating vCenter data sources, collector and data source lookups, metric queries, and SSL
 * certificate handling. Except for getVRNILoginToken and the certificate methods, each takes the
 * host, login token and session id, and returns a ResponseEntity with a JSON string body.
 */
package com.vmware.vrni.services;

import com.vmware.vrni.model.vrniplugin.DataSourceDetails;
import com.vmware.vrni.model.vrniplugin.ResponseType;
import com.vmware.vrni.model.vrniplugin.VCenterDetails;
import com.vmware.vrni.model.vrniplugin.VRNIPluginConfiguration;

import org.springframework.http.ResponseEntity;

public interface VRNIService {
	
	/**
	 * Returns the client's ResponseType as it is, so the caller reads its status code and output
	 * itself.
	 */
	public ResponseType getVRNILoginToken(VRNIPluginConfiguration vRNIConfigurationDetails);
	
	public ResponseEntity<String> isTokenValid(String vRNIHost, String vrniLoginToken, String vrniJsessionId);
	
	/**
	 * collectorId may be null.
	 */
	public ResponseEntity<String> addVCenterDataSource(String vRNIHost, String vrniLoginToken, String vrniJsessionId, VCenterDetails vCenterDetails, String collectorId);
	
	public ResponseEntity<String> updateVCenterDataSource(String vRNIHost, String vrniLoginToken, String vrniJsessionId, VCenterDetails vCenterDetails, String collectorId);
	
	public ResponseEntity<String> isDatasourceNodePresent(String vRNIHost, DataSourceDetails dataSourceDetails, String vrniLoginToken, String vrniJsessionId);
	
	public ResponseEntity<String> getcollectors(String vRNIHost, String vrniLoginToken, String vrniJsessionId);
	
    public ResponseEntity<String> getVCenterVSwitches(String vRNIHost, String vrniLoginToken, String vrniJsessionId, VCenterDetails vCenterDetails, String collectorId);
	
	public ResponseEntity<String> getCount(String vRNIHost, String vrniLoginToken, String vrniJsessionId, String filterQuery);
	
	public ResponseEntity<String> getTopNByFilter(String vRNIHost, String vrniLoginToken, String vrniJsessionId, String filterQuery);
	
	public ResponseEntity<String> getVMVlans(String vRNIHost, String vrniLoginToken, String vrniJsessionId, String filterQuery);
	
	/**
	 * period and vcHostname narrow the query together with filterQuery.
	 */
	public ResponseEntity<String> getTopTalkers(String vRNIHost, String vrniLoginToken, String vrniJsessionId, String filterQuery, int period, String vcHostname);
	
	public ResponseEntity<String> getNewVms(String vRNIHost, String vrniLoginToken, String vrniJsessionId, int period, String vcHostname);

	/**
	 * The certificate methods need only the host, with no token or session.
	 */
	public ResponseEntity<String> getVrniSslCert(String vRNIHost);
	
	public ResponseEntity<String> installVrniSslCert(String vRNIHost);
	
	public ResponseEntity<String> isSslCertInstalled(String vRNIHost);
	
	
}
