/*
 * Fetches a site's XML listings (users, workbooks, datasources and the rest) and reduces each
 * fetch to its HTTP status code, while sign-in is passed on to a WebClientApi. Each getXxxXml
 * method only picks a fixed file name and hands it to callXmlApi, which builds a new XmlMethodApis
 * for that one request. The XML calls do not go through m_webClientApi; that client is used only
 * by signIn. getSingletonInstance returns one shared object tied to the shared client, and
 * getNewInstance returns a separate object with a client of its own.
 */
package com.elverel.vizportal.test.apiMethods.xmlApis;

import com.elverel.vizportal.test.webClientApi.WebClientApi;
import com.elverel.vizportal.test.webClientApi.WebClientResponse;
import com.elverel.vizportal.test.webClientApi.viewmodels.SessionViewModel;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.Map;

public final class WebXmlApi {

    private static WebXmlApi s_webXmlApi;
    /**
     * Held per instance, so getNewInstance does not replace the client used by the singleton.
     */
    private WebClientApi m_webClientApi;

    private WebXmlApi() {
    }

    /**
     * Built on the first call and kept in a static field, so every later call returns that same
     * object and its shared client.
     */
    public static WebXmlApi getSingletonInstance() {
        if (s_webXmlApi == null) {
            s_webXmlApi = new WebXmlApi();
            s_webXmlApi.m_webClientApi = WebClientApi.getSingletonInstance();
        }
        return s_webXmlApi;
    }

    /**
     * Not stored anywhere, so each call gives a separate object whose client is also newly made.
     */
    public static WebXmlApi getNewInstance() {
        WebXmlApi webXmlApi = new WebXmlApi();
        webXmlApi.m_webClientApi = WebClientApi.getNewInstance();
        return webXmlApi;
    }

    public WebClientResponse<SessionViewModel> signIn(String username, String password,
            String siteId) {
        return m_webClientApi.signIn(username, password, siteId);
    }

    /**
     * The siteId becomes part of the request path unless it is null or empty; the same holds for
     * every getter below.
     */
    public int getUsersXml(String siteId) {
        return callXmlApi(siteId, "users.xml");
    }

    public int getWorkbooksXml(String siteId) {
        return callXmlApi(siteId, "workbooks.xml");
    }

    public int getDatasourcesXml(String siteId) {
        return callXmlApi(siteId, "datasources.xml");
    }

    public int getProjectsXml(String siteId) {
        return callXmlApi(siteId, "projects.xml");
    }

    public int getTasksXml(String siteId) {
        return callXmlApi(siteId, "tasks.xml");
    }

    public int getViewsXml(String siteId) {
        return callXmlApi(siteId, "views.xml");
    }

    public int getSchedulesXml(String siteId) {
        return callXmlApi(siteId, "schedules.xml");
    }

    public int getGroupsXml(String siteId) {
        return callXmlApi(siteId, "groups.xml");
    }

    public int getSitesXml(String siteId) {
        return callXmlApi(siteId, "sites.xml");
    }

    /**
     * Returns the status code, or 0 when none was obtained, so callers can't tell a failed request
     * apart from a missing code.
     */
    private int callXmlApi(String siteId, String xmlApiSuffix) {
        int retCode = 0;
        XmlMethodApis method = new XmlMethodApis();
        Map<String, Object> resposneMap = method.callXmlApi(siteId, xmlApiSuffix);
        try {
            // If the map has no code, get returns null and unboxing it throws; the empty catch
            // leaves retCode at 0.
            retCode = (Integer) resposneMap.get(StringConstants.responseCode);
        } catch (Exception e) {
        }
        return retCode;
    }
}
