/*
 * Offers publish-check calls for datasources and workbooks, and a logout call, against the desktop
 * API. Each publish check first calls checkUserLoggedin, then fills a parameter map with the
 * authenticity token, the caller's non-null arguments and the target site. It runs the matching
 * method object and wraps the returned map in a typed response. The constructor is private, so
 * objects come only from getNewInstance or from getSingletonInstance on an existing object.
 */
package com.elverel.vizportal.test.desktopapi.onlineApi;

import com.elverel.vizportal.test.apiMethods.desktop.DataSourcePublishCheckMethod;
import com.elverel.vizportal.test.apiMethods.webClient.LogoutMethod;
import com.elverel.vizportal.test.apiMethods.desktop.WorkbookPublishCheckMethod;
import com.elverel.vizportal.test.desktopapi.publicApi.AbstractDesktopApi;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

public final class OnlineDesktopApi extends AbstractDesktopApi {
    /*
     *  These are the public-facing methods that can be used to make calls to the desktop apis.
     */

    private OnlineDesktopApi m_onlineDesktopApi;
    /**
     * These two are read once, when the object is built. The request methods call the getters
     * again each time rather than using these fields.
     */
    private String m_authenticityToken = this.getAuthenticityToken();
    private String m_targetSite = this.getTargetSite();

    private OnlineDesktopApi() {

    }

    public static OnlineDesktopApi getNewInstance() {
        return new OnlineDesktopApi();
    }

    /**
     * The cached object is kept in an instance field, not a static one. Repeated calls on the same
     * object return the same inner instance, but two different objects each cache their own.
     */
    public OnlineDesktopApi getSingletonInstance() {
        if (m_onlineDesktopApi == null) {
            m_onlineDesktopApi = new OnlineDesktopApi();
        }
        return m_onlineDesktopApi;
    }

    public DatasourcePublishCheckResponse publishDatasourcecheck(String projectName, String name,
                                                                 String resourceType,
                                                                 String language,
                                                                 String resourceFilename,
                                                                 String tags, Boolean includeFiles) {

        // Runs before any parameter is built, so the login check comes first on every publish
        // check.
        checkUserLoggedin();

        DataSourcePublishCheckMethod method = new DataSourcePublishCheckMethod();
        Map<String, String> inputParams = new HashMap<>();

        // Put directly rather than through addParamIfNotNull, so this key is present even when the
        // token is null.
        inputParams.put(StringConstants.authenticity_token, this.getAuthenticityToken());
        addParamIfNotNull(inputParams, StringConstants.projectName, projectName);
        addParamIfNotNull(inputParams, StringConstants.name, name);
        addParamIfNotNull(inputParams, StringConstants.resourceType, resourceType);
        addParamIfNotNull(inputParams, StringConstants.language, language);
        addParamIfNotNull(inputParams, StringConstants.resourceFilename, resourceFilename);
        addParamIfNotNull(inputParams, StringConstants.tags, tags);
        // The target site is read on each call, so a change made between calls is picked up.
        addParamIfNotNull(inputParams, StringConstants.target_site, this.getTargetSite());
        addParamIfNotNull(inputParams, StringConstants.include_files, includeFiles);
        // The entry is stored with a null value, so only the key itself is passed to method.run.
        inputParams.put(StringConstants.add_required_params, null);


        // The raw map from the method is wrapped, and the response object reads publishable and
        // extractRequired from it.
        Map<String, Object> responseMap = method.run(inputParams);
        return new DatasourcePublishCheckResponse(responseMap);
    }

    /**
     * Builds the same parameters as publishDatasourcecheck but runs WorkbookPublishCheckMethod and
     * returns a WorkbookPublishCheckResponse.
     */
    public WorkbookPublishCheckResponse publishWorkbookcheck(String projectName, String name,
                                                             String resourceType,
                                                             String language,
                                                             String resourceFilename,
                                                             String tags, Boolean includeFiles) {

        checkUserLoggedin();

        WorkbookPublishCheckMethod method = new WorkbookPublishCheckMethod();
        Map<String, String> inputParams = new HashMap<>();
        inputParams.put(StringConstants.authenticity_token, this.getAuthenticityToken());
        addParamIfNotNull(inputParams, StringConstants.projectName, projectName);
        addParamIfNotNull(inputParams, StringConstants.name, name);
        addParamIfNotNull(inputParams, StringConstants.resourceType, resourceType);
        addParamIfNotNull(inputParams, StringConstants.language, language);
        addParamIfNotNull(inputParams, StringConstants.resourceFilename, resourceFilename);
        addParamIfNotNull(inputParams, StringConstants.tags, tags);
        addParamIfNotNull(inputParams, StringConstants.target_site, this.getTargetSite());
        addParamIfNotNull(inputParams, StringConstants.include_files, includeFiles);

        inputParams.put(StringConstants.add_required_params, null);
        Map<String, Object> responseMap = method.run(inputParams);
        return new WorkbookPublishCheckResponse(responseMap);
    }

    /**
     * Unlike the publish checks, this skips checkUserLoggedin and sends no token or target site,
     * only the add_required_params key. The untyped response map is returned as is.
     */
    public Map<String, Object> logout() {
        LogoutMethod method = new LogoutMethod();
        Map<String, String> inputParams = new HashMap<>();
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);

        return responseMap;
    }
}
