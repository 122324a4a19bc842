/*
 * Spring MVC controller under /services that connects a plugin UI to the vRNI and vCenter
 * services: SSL certificate handling, connection tests, registering or updating a vCenter as a
 * vRNI data source, and metric queries. One shared login state lives in static fields: host, CSRF
 * token, session id and the session's temporary credentials. setVRNITokens fills that state, and
 * validateAndRefreshToken picks credentials, from saved settings first and then from the session,
 * and logs in again when the token check answers 401. Most query handlers run that check first and
 * return its reply unchanged unless it is 200. Any exception thrown by a handler becomes a 500
 * with a JSON message map through handleException.
 */
package com.vmware.vrni.mvc;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vmware.vrni.model.vrniplugin.AddDataSourceVCenter;
import com.vmware.vrni.model.vrniplugin.ApiStatus;
import com.vmware.vrni.model.vrniplugin.DataSourceDetails;
import com.vmware.vrni.model.vrniplugin.DataSourceStatus;
import com.vmware.vrni.model.vrniplugin.ResponseType;
import com.vmware.vrni.model.vrniplugin.VCenterConfig;
import com.vmware.vrni.model.vrniplugin.VCenterDetails;
import com.vmware.vrni.model.vrniplugin.VRNIConfig;
import com.vmware.vrni.model.vrniplugin.VRNIConfigStatus;
import com.vmware.vrni.model.vrniplugin.VRNIConstants;
import com.vmware.vrni.model.vrniplugin.VRNIPluginConfiguration;
import com.vmware.vrni.services.GlobalServiceImpl;
import com.vmware.vrni.services.VCenterService;
import com.vmware.vrni.services.VRNIService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/services")
public class ServicesController {

    private static final Log _logger = LogFactory.getLog(ServicesController.class);

    /**
     * Both services come from the injecting constructor; the no-argument constructor sets them to
     * null.
     */
    private final VRNIService _vrniService;
    private final VCenterService _vCenterService;

    // The login of the plugin session: the handlers that make or use it are synchronized, so that
    // each request uses the login that it made or checked itself
    private static String vRNIHost;
    /**
     * CSRF token read from the "csrfToken" field of the last successful login reply; it is sent
     * with every vRNI call.
     */
    private static String vRNILoginToken;
    /**
     * Value of the VRNI-JSESSIONID cookie from the last successful login; it is sent together with
     * the token.
     */
    private static String vRNIJsessionId;
    /**
     * Credentials from the last successful testVRNIConnect, cleared when that test fails;
     * validateAndRefreshToken uses them only when the saved settings hold no complete vRNI
     * configuration.
     */
    private static VRNIConfig tmpVRNIConfiguration;
    /**
     * isVRNIConfigured and isVCConfigured replace this with a new instance on every call, so
     * settings read after those checks come from a newly built instance.
     */
    private static GlobalServiceImpl gs;

    /**
     * Builds the settings service and tries an initial token check; any exception is logged and
     * printed, so the controller is still created when no login is possible yet.
     */
    @Autowired
    public ServicesController(@Qualifier("vRNIService") VRNIService vRNIService,
            @Qualifier("vCenterService") VCenterService vCenterService) {
        this._vrniService = vRNIService;
        this._vCenterService = vCenterService;
        try {
            gs = new GlobalServiceImpl();
            validateAndRefreshToken();
        } catch (Exception e) {
            _logger.error(e);
            e.printStackTrace();
        }
    }

    /**
     * Same start-up steps as the injecting constructor, but with no services, so any step that
     * reaches a service throws and ends in the catch below.
     */
    public ServicesController() {
        this._vrniService = null;
        this._vCenterService = null;
        try {
            gs = new GlobalServiceImpl();
            validateAndRefreshToken();
        } catch (Exception e) {
            _logger.error(e);
            e.printStackTrace();
        }
    }

    /**
     * This and the next two handlers pass the host straight to the vRNI service and return its
     * reply as is.
     */
    @RequestMapping(value = "/vrni/getSslCert", method = RequestMethod.GET)
    @ResponseBody
    public ResponseEntity<String> getVrniSslCert(@RequestParam String host) throws Exception {
        return this._vrniService.getVrniSslCert(host);
    }

    @RequestMapping(value = "/vrni/installSslCert", method = RequestMethod.POST)
    @ResponseBody
    public ResponseEntity<String> installVrniSslCert(@RequestParam String host) throws Exception {
        return this._vrniService.installVrniSslCert(host);
    }

    @RequestMapping(value = "/vrni/isSslCertInstalled", method = RequestMethod.GET)
    @ResponseBody
    public ResponseEntity<String> isSslCertInstalled(@RequestParam String host) throws Exception {
        return this._vrniService.isSslCertInstalled(host);
    }

    /**
     * The optional body plays no part; the reply is exactly what validateAndRefreshToken returns,
     * including a fresh login when the stored token was rejected with 401.
     */
    @RequestMapping(value = "/vrni/isTokenValid", method = RequestMethod.GET)
    @ResponseBody
    public synchronized ResponseEntity<String> isTokenValid(@RequestBody(required = false) VCenterDetails vCenterDetails) throws Exception {
        return validateAndRefreshToken();
    }

    @RequestMapping(value = "/vrni/getVCHost", method = RequestMethod.GET)
    @ResponseBody
    public ResponseEntity<String> getVCHost() throws Exception {
        return this._vCenterService.getVCHost();
    }

    @RequestMapping(value = "/vrni/getVRNIPluginConfig", method = RequestMethod.GET)
    @ResponseBody
    public ResponseEntity<String> getVRNIPluginConfig() throws Exception {
        // Always 200, with the settings object's string form as the body.
        return new ResponseEntity<String>(gs.getSettings().toString(), HttpStatus.OK);
    }

    @RequestMapping(value = "/vrni/testVCenterConnect", method = RequestMethod.POST)
    @ResponseBody
    public ResponseEntity<String> testVCenterConnect(@RequestBody VCenterDetails vCenterDetails) throws Exception {

        // install vc's ssl cert in vRNI
        this._vrniService.installVrniSslCert(vCenterDetails.getHost());

        // The vCenter login check runs whatever the certificate install above returned; true maps
        // to 200 and false to 401, both with an empty message.
        boolean vCenterStatus = this._vCenterService.validateVCenterLogin(vCenterDetails);
        if (vCenterStatus) {
            return new ResponseEntity<String>(
                    new ApiStatus(HttpStatus.OK.value(), true, "").toString(),
                    HttpStatus.OK);
        } else {
            return new ResponseEntity<String>(
                    new ApiStatus(HttpStatus.UNAUTHORIZED.value(), false, "").toString(),
                    HttpStatus.UNAUTHORIZED
                    );
        }

    }

    @RequestMapping(value = "/vrni/testVRNIConnect", method = RequestMethod.POST)
    @ResponseBody
    public synchronized ResponseEntity<String> testVRNIConnect(@RequestBody VRNIPluginConfiguration vRNIPluginConfiguration)
            throws Exception {
        // login into vrni in this plugin session
        ApiStatus apiStatus = setVRNITokens(vRNIPluginConfiguration);
        // Example: a login reply with HTTP 200 but no VRNI-JSESSIONID cookie gives status 500 from
        // setVRNITokens, which falls to the last branch and goes out as 400. Only 401 is passed on
        // unchanged.
        if (apiStatus.getStatusCode() == HttpStatus.OK.value()) {
            // Remember the vRNI credentials for this plugin session
            tmpVRNIConfiguration = new VRNIConfig(vRNIPluginConfiguration.getvRNI().getTenantname(),
                    vRNIPluginConfiguration.getvRNI().getUsername(),
                    vRNIPluginConfiguration.getvRNI().getPassword());
            return new ResponseEntity<String>(apiStatus.toString(), HttpStatus.OK);
        } else if (apiStatus.getStatusCode() == HttpStatus.UNAUTHORIZED.value()) {
            tmpVRNIConfiguration = null;
            return new ResponseEntity<String>(apiStatus.toString(), HttpStatus.UNAUTHORIZED);
        } else {
            tmpVRNIConfiguration = null;
            return new ResponseEntity<String>(apiStatus.toString(), HttpStatus.BAD_REQUEST);
        }
    }

    // API returns vRNI and vC configuration status of the plugin
    @RequestMapping(value = "/vrni/configstatus", method = RequestMethod.GET)
    @ResponseBody
    public synchronized ResponseEntity<String> vRNIConfigStatus() throws Exception {

        VRNIConfigStatus vRNIConfigStatus = new VRNIConfigStatus();

        // vRNI counts as configured when the persistent settings file has
        // the vRNI configuration set
        if (isVRNIConfigured()) {
            vRNIConfigStatus.setvRNIConfigStatus(true);
        }

        // vCenter counts as configured when the persistent settings file has
        // the vc configuration set and vRNI has it as a data source, asked with a
        // valid login
        if (isVCConfigured()) {
            // Refreshes the shared token before the data-source query; its reply is not checked
            // here, so the query runs with whatever token and session id are stored afterwards.
            validateAndRefreshToken();
            // The saved tenant name is used as the vRNI host, and the data source is described by
            // the saved vCenter host with the vCenter data-source type.
            ResponseEntity<String> resp = this._vrniService.isDatasourceNodePresent(
                    gs.getSettings().getvRNI().getTenantname(),
                    new DataSourceDetails(gs.getSettings().getvCenter().getHost(),
                            VRNIConstants.VCENTER_DATASOURCE),
                    vRNILoginToken, vRNIJsessionId);
            ObjectMapper objectMapper = new ObjectMapper();
            // An unparsable body throws here and reaches handleException as a 500, not as a status
            // with both flags unset.
            DataSourceStatus dataSourceStatus = objectMapper.readValue(resp.getBody(), DataSourceStatus.class);
            if (dataSourceStatus.isDataSourcePresent()) {
                vRNIConfigStatus.setvCenterConfigStatus(true);
            }
        }

        return new ResponseEntity<String>(vRNIConfigStatus.toString(), HttpStatus.OK);

    }

    // returns success/failure depending on the search query. If exists then it
    // returns the dataSource details
    @RequestMapping(value = "/vrni/datasource/search", method = RequestMethod.POST)
    @ResponseBody
    public synchronized ResponseEntity<String> searchvCenterDataSource(@RequestBody DataSourceDetails dataSourceDetails)
            throws Exception {
        ResponseEntity<String> resp = validateAndRefreshToken();
        // Any non-200 reply from the token check, for example 400 when no configuration exists, is
        // returned to the caller as is.
        if (resp.getStatusCode().value() != HttpStatus.OK.value()) {
            return resp;
        }
        // vRNIHost holds the tenant name that validateAndRefreshToken has just used.
        return _vrniService.isDatasourceNodePresent(vRNIHost, dataSourceDetails, vRNILoginToken, vRNIJsessionId);
    }

    @RequestMapping(value = "/vrni/getcollectors", method = RequestMethod.GET)
    @ResponseBody
    public synchronized ResponseEntity<String> getcollectors()
            throws Exception {
        ResponseEntity<String> resp = validateAndRefreshToken();

        if (resp.getStatusCode().value() != HttpStatus.OK.value()) {
            return resp;
        }

        return _vrniService.getcollectors(vRNIHost, vRNILoginToken, vRNIJsessionId);
    }

    @RequestMapping(value = "/vrni/getVCenterVSwitches", method = RequestMethod.POST)
    @ResponseBody
    public synchronized ResponseEntity<String> getVCenterVSwitches(@RequestBody AddDataSourceVCenter addDataSourceVCenter)
            throws Exception {
        // vRNI credentials come from the top level of the request and the vCenter credentials from
        // its nested vcenter object.
        VRNIPluginConfiguration vRNIPluginConfiguration = new VRNIPluginConfiguration(
                new VRNIConfig(
                        addDataSourceVCenter.getTenantname(),
                        addDataSourceVCenter.getUsername(),
                        addDataSourceVCenter.getPassword()),
                new VCenterConfig(
                        addDataSourceVCenter.getVcenter().getHost(),
                        addDataSourceVCenter.getVcenter().getUsername(),
                        addDataSourceVCenter.getVcenter().getPassword())
                );

        // Logs in with the request's credentials, not the saved ones, so the shared token and
        // session id belong to these credentials for every later handler.
        ApiStatus vRNILoginStatus = setVRNITokens(vRNIPluginConfiguration);

        if (vRNILoginStatus.getStatusCode() == HttpStatus.OK.value()) {
            return _vrniService.getVCenterVSwitches(addDataSourceVCenter.getTenantname(), vRNILoginToken,
                    vRNIJsessionId, addDataSourceVCenter.getVcenter(),
                    addDataSourceVCenter.getCollectorId());
        } else if (vRNILoginStatus.getStatusCode() == HttpStatus.UNAUTHORIZED.value()) {
            return new ResponseEntity<String>(vRNILoginStatus.toString(),
                    HttpStatus.UNAUTHORIZED);
        } else {
            return new ResponseEntity<String>(vRNILoginStatus.toString(),
                    HttpStatus.BAD_REQUEST);
        }

    }

    /**
     * Updates an existing vCenter data source with credentials from the request and saves the
     * whole configuration when vRNI accepts the update.
     */
    @RequestMapping(value = "/vrni/configure/vCenterUpdate", method = RequestMethod.POST)
    @ResponseBody
    public synchronized ResponseEntity<String> vCenterUpdate(@RequestBody AddDataSourceVCenter addDataSourceVCenter)
            throws Exception {

        VRNIPluginConfiguration vRNIPluginConfiguration = new VRNIPluginConfiguration(
                new VRNIConfig(
                        addDataSourceVCenter.getTenantname(),
                        addDataSourceVCenter.getUsername(),
                        addDataSourceVCenter.getPassword()),
                new VCenterConfig(
                        addDataSourceVCenter.getVcenter().getHost(),
                        addDataSourceVCenter.getVcenter().getUsername(),
                        addDataSourceVCenter.getVcenter().getPassword())
                );

        ApiStatus vRNILoginStatus = setVRNITokens(vRNIPluginConfiguration);

        if (vRNILoginStatus.getStatusCode() == HttpStatus.OK.value()) {

            ResponseEntity<String> resp = _vrniService.updateVCenterDataSource(vRNIPluginConfiguration.getvRNI().getTenantname(),
                    vRNILoginToken, vRNIJsessionId, addDataSourceVCenter.getVcenter(),
                    addDataSourceVCenter.getCollectorId());

            // Example: a 200 or 409 from the update saves the settings and is then returned; a 500
            // is returned at once and leaves the saved settings unchanged.
            if (resp.getStatusCode().value() != HttpStatus.OK.value()
                    && resp.getStatusCode().value() != HttpStatus.CONFLICT.value()) {
                return resp;
            } else {
                // Saves both the vRNI and the vCenter credentials from the request.
                gs.setSettings(vRNIPluginConfiguration);
            }

            return resp;
        } else if (vRNILoginStatus.getStatusCode() == HttpStatus.UNAUTHORIZED.value()) {
            return new ResponseEntity<String>(vRNILoginStatus.toString(),
                    HttpStatus.UNAUTHORIZED);
        } else {
            return new ResponseEntity<String>(vRNILoginStatus.toString(),
                    HttpStatus.BAD_REQUEST);
        }
    }

    /**
     * First-time setup: log in to vRNI, add the vCenter as a data source, and save the
     * configuration only when the add succeeds.
     */
    @RequestMapping(value = "/vrni/configure", method = RequestMethod.POST)
    @ResponseBody
    public synchronized ResponseEntity<String> configureVRNI(@RequestBody AddDataSourceVCenter addDataSourceVCenter)
            throws Exception {

        // The check looks only at the vRNI part of the saved settings; if it is complete, the
        // request is refused with 400 and no vRNI call is made.
        if (isVRNIConfigured()) {
            return new ResponseEntity<String>(
                    new ApiStatus(HttpStatus.BAD_REQUEST.value(), false,
                            "vRNI and vCenter is already configured").toString(),
                    HttpStatus.BAD_REQUEST);

        } else {

            VRNIPluginConfiguration vRNIPluginConfiguration = new VRNIPluginConfiguration(
                    new VRNIConfig(
                            addDataSourceVCenter.getTenantname(),
                            addDataSourceVCenter.getUsername(),
                            addDataSourceVCenter.getPassword()),
                    new VCenterConfig(
                            addDataSourceVCenter.getVcenter().getHost(),
                            addDataSourceVCenter.getVcenter().getUsername(),
                            addDataSourceVCenter.getVcenter().getPassword())
                    );

            ApiStatus vRNILoginStatus = setVRNITokens(vRNIPluginConfiguration);

            if (vRNILoginStatus.getStatusCode() == HttpStatus.OK.value()) {
                ResponseEntity<String> resp = _vrniService.addVCenterDataSource(vRNIPluginConfiguration.getvRNI().getTenantname(),
                        vRNILoginToken, vRNIJsessionId, addDataSourceVCenter.getVcenter(),
                        addDataSourceVCenter.getCollectorId());

                // Only a 200 saves the settings here; unlike the update handler, a 409 is returned
                // without saving.
                if (resp.getStatusCode().value() != HttpStatus.OK.value()) {
                    return resp;
                } else {
                    gs.setSettings(vRNIPluginConfiguration);
                }

                return resp;
            } else if (vRNILoginStatus.getStatusCode() == HttpStatus.UNAUTHORIZED.value()) {
                return new ResponseEntity<String>(vRNILoginStatus.toString(),
                        HttpStatus.UNAUTHORIZED);
            } else {
                return new ResponseEntity<String>(vRNILoginStatus.toString(),
                        HttpStatus.BAD_REQUEST);
            }

        }

    }

    // METRICS
    // getCount?searchString=
    @RequestMapping(value = "/vrni/getCount", method = RequestMethod.GET)
    @ResponseBody
    public synchronized ResponseEntity<String> getCount(
            @RequestParam(value = "searchString", required = true) String searchString) throws Exception {

        // This and the metric handlers below share one pattern: check or renew the login, stop on
        // any non-200 reply, then query vRNI with the stored host, token and session id.
        ResponseEntity<String> resp = validateAndRefreshToken();
        if (resp.getStatusCode().value() != HttpStatus.OK.value()) {
            return resp;
        }

        return _vrniService.getCount(vRNIHost, vRNILoginToken, vRNIJsessionId,
                searchString);

    }

    /**
     * Passes the search string unchanged to the vRNI top-N query.
     */
    @RequestMapping(value = "/vrni/search", method = RequestMethod.GET)
    @ResponseBody
    public synchronized ResponseEntity<String> getTopNByFilter(@RequestParam(value = "searchString", required = true) String searchString)
            throws Exception {

        ResponseEntity<String> resp = validateAndRefreshToken();
        if (resp.getStatusCode().value() != HttpStatus.OK.value()) {
            return resp;
        }
        return _vrniService.getTopNByFilter(vRNIHost, vRNILoginToken,
                vRNIJsessionId, searchString);

    }

    /**
     * All three parameters are required; filter, days and vcenterHost go unchanged to the vRNI
     * service.
     */
    @RequestMapping(value = "/vrni/topTalkers", method = RequestMethod.GET)
    @ResponseBody
    public synchronized ResponseEntity<String> getTopTalkers(
            @RequestParam(value = "filter", required = true) String filter,
            @RequestParam(value = "days", required = true) int days,
            @RequestParam(value = "vcenterHost", required = true) String vcenterHost)
            throws Exception {

        ResponseEntity<String> resp = validateAndRefreshToken();
        if (resp.getStatusCode().value() != HttpStatus.OK.value()) {
            return resp;
        }
        return _vrniService.getTopTalkers(vRNIHost, vRNILoginToken,
                vRNIJsessionId, filter, days, vcenterHost);
    }

    /**
     * Lists VMs for the given vCenter host over the given number of days, after the usual login
     * check.
     */
    @RequestMapping(value = "/vrni/newVms", method = RequestMethod.GET)
    @ResponseBody
    public synchronized ResponseEntity<String> getNewVms(
            @RequestParam(value = "days", required = true) int days,
            @RequestParam(value = "vcenterHost", required = true) String vcenterHost) throws Exception {

        ResponseEntity<String> resp = validateAndRefreshToken();
        if (resp.getStatusCode().value() != HttpStatus.OK.value()) {
            return resp;
        }
        return _vrniService.getNewVms(vRNIHost, vRNILoginToken, vRNIJsessionId,
                days, vcenterHost);
    }

    /**
     * Served by the service's VM VLAN query with the given search string.
     */
    @RequestMapping(value = "/vrni/vlanCount", method = RequestMethod.GET)
    @ResponseBody
    public synchronized ResponseEntity<String> getVlanCount(
            @RequestParam(value = "searchString", required = true) String searchString) throws Exception {
        ResponseEntity<String> resp = validateAndRefreshToken();
        if (resp.getStatusCode().value() != HttpStatus.OK.value()) {
            return resp;
        }

        return _vrniService.getVMVlans(vRNIHost, vRNILoginToken, vRNIJsessionId,
                searchString);

    }

    /**
     * Chooses credentials, saved settings first and session credentials second, returns 400 when
     * neither is usable, checks the stored token and logs in again only on 401.
     */
    private ResponseEntity<String> validateAndRefreshToken() throws Exception {

        boolean settingsFileCheck = isVRNIConfigured();
        // The session fallback needs only a non-empty tenant name, whereas the settings check
        // requires the tenant name, user name and password all to be non-empty.
        boolean tmpVRNIConfigurationCheck = (tmpVRNIConfiguration != null
                && tmpVRNIConfiguration.getTenantname() != null && !tmpVRNIConfiguration.getTenantname().equals(""));

        String tenantname = null;
        String username = null;
        String password = null;

        VRNIPluginConfiguration vRNIPluginConfiguration = null;

        if (settingsFileCheck) {
            tenantname = gs.getSettings().getvRNI().getTenantname();
            username = gs.getSettings().getvRNI().getUsername();
            password = gs.getSettings().getvRNI().getPassword();
            // Uses the full saved configuration, including its vCenter part, for any later login.
            vRNIPluginConfiguration = gs.getSettings();
        } else if (tmpVRNIConfigurationCheck) {
            tenantname = tmpVRNIConfiguration.getTenantname();
            username = tmpVRNIConfiguration.getUsername();
            password = tmpVRNIConfiguration.getPassword();
            // Session credentials hold no vCenter part, so the vCenter config here is null.
            vRNIPluginConfiguration = new VRNIPluginConfiguration(
                    new VRNIConfig(tenantname, username, password), null);
        }

        // neither the persistent settings file nor the plugin session holds a
        // usable vRNI configuration
        if (!settingsFileCheck && !tmpVRNIConfigurationCheck) {
            // The message names the settings location reported by the settings service, so the
            // user knows what to look for on the vCenter server.
            return new ResponseEntity<String>(
                    new ApiStatus(HttpStatus.BAD_REQUEST.value(), false,
                            "Configuration setting missing check presence of "
                                    + gs.getPersistentSettings() + " in vCenter server").toString(),
                    HttpStatus.BAD_REQUEST);
        }
        // vrni configuration is present; log in again in this plugin session
        // if the current token is no longer valid
        vRNIHost = tenantname;

        // Before the first successful login the token and session id can still be null; they are
        // passed as they are. Example: 401 followed by a good login returns 200 with "Login
        // Success", while a 200 or any other status from the check is returned unchanged.
        ResponseEntity<String> resp = _vrniService.isTokenValid(tenantname, vRNILoginToken, vRNIJsessionId);
        if (resp.getStatusCode().value() == HttpStatus.UNAUTHORIZED.value()) {

            ApiStatus vRNILoginStatus = setVRNITokens(vRNIPluginConfiguration);

            if (vRNILoginStatus.getStatusCode() == HttpStatus.OK.value()) {
                return new ResponseEntity<String>(vRNILoginStatus.toString(), HttpStatus.OK);
            } else if (vRNILoginStatus.getStatusCode() == HttpStatus.UNAUTHORIZED.value()) {
                return new ResponseEntity<String>(vRNILoginStatus.toString(), HttpStatus.UNAUTHORIZED);
            } else {
                return new ResponseEntity<String>(vRNILoginStatus.toString(), HttpStatus.BAD_REQUEST);
            }
        }
        return resp;
    }

    /**
     * Maps the login reply to a status: HTTP other than 200 gives 400, a codeStr other than OK
     * (ignoring case) gives 401, a missing session cookie gives 500, and otherwise 200. vRNIHost
     * is overwritten in every case.
     */
    private ApiStatus setVRNITokens(VRNIPluginConfiguration vRNIPluginConfiguration) {
        ResponseType resp = _vrniService.getVRNILoginToken(vRNIPluginConfiguration);
        ObjectMapper objectMapper = new ObjectMapper();
        vRNIHost = vRNIPluginConfiguration.getvRNI().getTenantname();
        JsonNode rootNode = null;

        try {
            // A parse failure is only printed, and rootNode stays null for the steps below.
            rootNode = objectMapper.readTree(resp.getOutputData());
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (resp.getStatusCode() == HttpStatus.OK.value()) {
            // Expects the login JSON to carry statusCode.codeStr and, when it is OK, a csrfToken
            // field.
            String statusCode = rootNode.get("statusCode").get("codeStr").asText();
            if (statusCode.equalsIgnoreCase("OK")) {
                // The token is stored before the cookie is looked up, so when the cookie is
                // missing the new token sits alongside the previous session id.
                vRNILoginToken = rootNode.get("csrfToken").asText();

                // Splits the string form of the Set-Cookie header list on ";". Example: "[a=1;
                // Path=/, VRNI-JSESSIONID=xyz; Path=/]" gives the piece " Path=/,
                // VRNI-JSESSIONID=xyz".
                String[] cookies = resp.getHeaders().get("Set-Cookie").toString().split(";");

                String matchedStr = null;
                for (String s : cookies) {
                    // The loop keeps the last piece that holds the cookie name, not the first.
                    if (s.contains("VRNI-JSESSIONID=")) {
                        matchedStr = s;
                    }
                }

                if (matchedStr != null) {
                    // For the piece above, the text after the cookie name is "xyz", which becomes
                    // the session id after trimming.
                    vRNIJsessionId = matchedStr.split("VRNI-JSESSIONID=")[1].trim();
                } else {
                    // session cookie not found
                    return new ApiStatus(HttpStatus.INTERNAL_SERVER_ERROR.value(),
                            false,
                            "Not able to get VRNI-JSESSIONID cookie");
                }
                return new ApiStatus(HttpStatus.OK.value(), true, "Login Success");
            } else {
                return new ApiStatus(HttpStatus.UNAUTHORIZED.value(), false, "vRNI login failed");
            }
        } else {
            return new ApiStatus(HttpStatus.BAD_REQUEST.value(), false, "vRNI login failed");
        }
    }

    /**
     * True only when the vRNI tenant name, user name and password are all non-null and non-empty;
     * replaces the shared settings service before reading.
     */
    private boolean isVRNIConfigured() {
        gs = new GlobalServiceImpl();
        return (gs.getSettings().getvRNI() != null
                && gs.getSettings().getvRNI().getTenantname() != null
                && gs.getSettings().getvRNI().getUsername() != null
                && gs.getSettings().getvRNI().getPassword() != null
                && !gs.getSettings().getvRNI().getTenantname().equals("")
                && !gs.getSettings().getvRNI().getUsername().equals("")
                && !gs.getSettings().getvRNI().getPassword().equals(""));
    }

    /**
     * The same rule as isVRNIConfigured, applied to the vCenter host, user name and password.
     */
    private boolean isVCConfigured() {
        gs = new GlobalServiceImpl();
        return (gs.getSettings().getvCenter() != null
                && gs.getSettings().getvCenter().getHost() != null
                && gs.getSettings().getvCenter().getUsername() != null
                && gs.getSettings().getvCenter().getPassword() != null
                && !gs.getSettings().getvCenter().getHost().equals("")
                && !gs.getSettings().getvCenter().getUsername().equals("")
                && !gs.getSettings().getvCenter().getPassword().equals(""));
    }

    @ExceptionHandler(Exception.class)
    @ResponseBody
    public Map<String, String> handleException(Exception ex, HttpServletResponse response) {
        // Every exception that reaches this handler becomes a 500, whatever its kind.
        response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
        Map<String, String> errorMap = new HashMap<>();
        errorMap.put("message", ex.getMessage());
        // The cause message is added only when a cause exists; the message entry is the
        // exception's message even when that message is null.
        if (ex.getCause() != null) {
            errorMap.put("cause", ex.getCause().getMessage());
        }
        // the stack trace stays in the log
        _logger.error(ex.getMessage(), ex);
        return errorMap;
    }

}
