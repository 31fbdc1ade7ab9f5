/*
 * Calls the manual auth endpoint, without the site prefix, in one of two modes. When a username is
 * given, it sends a User-Agent header and, optionally, an X-Remote-User header with no query
 * parameters, and records only the status and raw body. Otherwise it sends a UTC timestamp, a
 * random nonce, format, language, API version and two flags as query parameters. It then parses
 * the XML reply for modulus, exponent, the server's API version and one URL per API name. The
 * version picks which name list is read, and the same list later drives the optional success
 * checks on the stored response.
 */
package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.test.server.configuration.ServerTestConfig;
import com.elverel.test.server.configuration.User;
import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.helpers.Randomness;
import com.elverel.vizportal.test.helpers.VizportalApiLibConfig;
import com.elverel.vizportal.test.helpers.XmlHelper;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Assert;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class AuthMethod extends VerifiableDesktopApiMethodBase
{
    /**
     * API element names used for any version string other than "0.31". Each name serves both as a
     * key in the response map and as a step in the XPath /authinfo/api/<name>/...
     */
    private final List<String> m_api30List = new ArrayList<String>(Arrays.asList(new String[] {"CreateDSPublishUrl", "CreateWorkbooksUrl", "CreateProjectsUrl", "DataserverUrl", "DSExistsUrl", "DSPermissionsUrlT", "DSUrl", "GetPublicKeyUrl", "GetWBPublishKeyUrl", "LexiconUrl", "ListProjectsUrlT", "ListUsersUrl", "LoginUrl", "LogoutUrl", "LookupIdentitiesUrl", "MemberOfUrl", "MetadataUrl", "MyFileQuota","ProjectExistsUrl", "ProjectPermissionsUrlT", "ProjectsUrl", "PublishedDSUrl", "SchedulesUrl", "SearchIdentitiesUrlT", "SearchUrlT", "SystemStatusUrl", "TagsUrl", "ThumbnailLocalUnkUrlT", "UsersUrl", "WBPermissionsUrlT", "WorkbookExistsUrl", "WorkbooksExternalUseUrl", "WorkbooksUrl", "WorkbookValidateUrl"}));
    /**
     * Names used for version "0.31". It holds every name of the other list plus eight more, such
     * as the file-upload and site-quota entries.
     */
    private final List<String> m_api31List = new ArrayList<String>(Arrays.asList("CheckSiteQuotaDSUrl", "CheckSiteQuotaWBUrl", "CreateDSPublishUrl", "CreateWorkbooksUrl", "CreateProjectsUrl", "DataserverUrl", "DSExistsUrl", "DSNoExtractUrlT", "DSUrl", "DSPermissionsUrlT", "FileUploadAppendUrl", "FileUploadCreateUrl", "GetGroupMembers", "GetPublicKeyUrl", "GetWBPublishKeyUrl", "LexiconUrl", "ListProjectsUrlT", "ListUsersUrl", "LoginUrl", "LogoutUrl", "LookupIdentitiesUrl", "ManagedMetadataUrl", "MemberOfUrl", "MetadataUrl", "MyFileQuota", "ProjectExistsUrl", "ProjectPermissionsUrlT", "ProjectsUrl", "PublishedDSUrl", "SchedulesUrl", "SearchIdentitiesUrlT", "SearchUrlT", "SystemStatusUrl", "TagsUrl", "ThumbnailLocalUnkUrlT", "UpdateDSPublishUrl", "UsersUrl", "WBPermissionsUrlT", "WorkbookExistsUrl", "WorkbooksExternalUseUrl", "WorkbooksUrl", "WorkbookValidateUrl"));

    /**
     * Set when a non-blank username is supplied. It decides both how the request is built and
     * whether the reply is parsed as XML.
     */
    private Boolean m_sspiLogin = false;

    @Override
    protected void addRequiredCallParameters()
    {
        m_inputParams.putIfAbsent( StringConstants.format, "DEFAULT_VALUE" );
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> runit()
    {
        HashMap<String, Object> responseMap = new HashMap<String, Object>();

        // This starts as the requested or configured default version, and is replaced at the XPath
        // step below by the version the server reports.
        String api = m_inputParams.get( StringConstants.api, VizportalApiLibConfig.getInstance().getDefaultDesktopApiVersion());
        String url = createMethodUrlStringWithoutSitePrefix( "/manual/auth", false );

        String username = m_inputParams.get( StringConstants.username, "" );
        String remoteUser = m_inputParams.get( StringConstants.remoteUser, "" );
        // StringUtils.isBlank treats null, empty and whitespace-only names alike, so "  " keeps
        // the timestamp/nonce path.
        if (!StringUtils.isBlank(username))
        {
            m_sspiLogin = true;
        }

        Map<String, String> headers = new HashMap<String, String>();
        // The User-Agent from the library config is sent in both modes. Only X-Remote-User depends
        // on the inputs.
        headers.put("User-Agent", VizportalApiLibConfig.getInstance().getUserAgent());

        // Add headers and password if doing SSPI login
        if (m_sspiLogin)
        {
            String password = null;
            ArrayList<? extends User> configPassUsers = ServerTestConfig.getInstance().getUsers();
            for (User configPassUser : configPassUsers) {
                if (StringUtils.equalsIgnoreCase(configPassUser.getName(), username)) {
                    password = configPassUser.getPassword();
                    break;
                }
            }

            // The remote-user header is added only alongside a username. A remote user given
            // without a username is ignored.
            if (!StringUtils.isBlank(remoteUser))
            {
                headers.put("X-Remote-User", remoteUser);
            }
        }

        // Don't add URL parameters if doing SSPI login
        else
        {
            // The timestamp is taken in UTC at call time, so two runs never share it unless the
            // format drops the changing fields.
            String now = DateTime.now().toDateTime( DateTimeZone.UTC )
                    .toString( StringConstants.timestampFromat );
            addPairToHttpParamsList( StringConstants.datetime, now );
            // The nonce is drawn from 0 to 9998 inclusive and sent as decimal text.
            addPairToHttpParamsList( StringConstants.nonce, String.valueOf( Randomness.random.nextInt( 9999 )));
            addPairToHttpParamsList( StringConstants.format, "xml" );
            addPairToHttpParamsList( StringConstants.language, "en" );
            addPairToHttpParamsList( StringConstants.api, api );
            addPairToHttpParamsList(StringConstants.keychain, null);
            addPairToHttpParamsList(StringConstants.colonMobile, null);
        }

        TabHttpResponse tabHttpResponse = null;
        try
        {
            tabHttpResponse = TabHttpRequest.get(url, m_httpParamslist, headers);
        }
        catch (IOException | URISyntaxException e)
        {
            s_logger.error( e.toString() );
            return null;
        }

        // The status code and raw body are recorded in both modes, before any parsing, so they
        // survive a later parse failure.
        responseMap.put(StringConstants.responseCode, tabHttpResponse.getResponse().getStatusLine().getStatusCode());
        String xml = tabHttpResponse.getContent();
        responseMap.put(StringConstants.xml, xml);

        // In username mode the map stops at responseCode and xml, so modulus, exponent and the API
        // URLs are never present.
        if (!m_sspiLogin) {
            try
            {
                // Try to create XML document, but don't fail if it fails
                Document xmlDoc;
                try
                {
                    xmlDoc = XmlHelper.createXmlDoc(XmlHelper.getDefaultDocumentFactory(), xml);
                }
                catch (ParserConfigurationException | SAXException | IOException e)
                {
                    xmlDoc = null;
                }
                // The xmlDoc key is always written on this path, holding null when parsing failed,
                // so callers can tell a failed parse from username mode.
                responseMap.put(StringConstants.xmlDoc, xmlDoc);

                // Only try to parse XML contents if we were able to create XML doc
                if (xmlDoc != null)
                {
                    responseMap.put(StringConstants.modulus, XmlHelper.getElementText(xmlDoc, StringConstants.modulus));
                    responseMap.put(StringConstants.exponent, XmlHelper.getElementText(xmlDoc, StringConstants.exponent));

                    try
                    {
                        api = XmlHelper.evaluateXPathExpr(xmlDoc, "/authinfo/version/api_version");
                        // The api key is written only when the XPath succeeds. On failure, api
                        // keeps the requested value, which still selects the URL list below.
                        responseMap.put(StringConstants.api, api);
                    }
                    catch (XPathExpressionException e)
                    {
                        s_logger.info("Failed to get API version.");
                    }

                    // Extract API urls
                    extractAPIUrls(getApiList(api), xmlDoc, responseMap);
                }
            }

            catch (Exception e)
            {
                s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
            }
        }

        return responseMap;
    }

    @Override
    protected void defaultVerification()
    {
        String modulus = (String) m_response.get(StringConstants.modulus);
        // The lengths are widened to long for the assertion, which passes only when the modulus
        // text is exactly 256 characters and the exponent exactly 5.
        Assert.assertEquals(256L, modulus.length());

        String exponent = (String) m_response.get(StringConstants.exponent);
        Assert.assertEquals(5L, exponent.length());
    }

    @Override
    protected void customVerification()
    {
        verifyValueIfNeeded(StringConstants.modulus);
        verifyValueIfNeeded(StringConstants.exponent);
        verifyValueIfNeeded(StringConstants.authenticity_token);
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyValueIfNeeded(StringConstants.api);

        // Only the presence of the key matters, and its value is never read.
        if (m_verifyParams.containsKey("verify_successful_response"))
        {
            verifySuccessfulResponse();
        }
    }

    private void verifySuccessfulResponse()
    {
        // The server-reported version stored by runit is used here, not the test input, so the
        // list checked matches the list extracted.
        String api = (m_response.get(StringConstants.api)).toString();
        verifyXPathValueExists("/authinfo/version/server_api_version");
        verifyXPathValueExists("/authinfo/version/document_version");
        verifyXPathValueExists("/authinfo/version/external_version");
        verifyXPathValueExists("/authinfo/version/build");
        verifyXPathValueExists("/authinfo/version/publishing_method");
        verifyXPathValueExists("/authinfo/system_status");

        verifyAPIUrls(getApiList(api));
    }

    /**
     * For each API name, requires that the response map holds a value, which comes from
     * extractAPIUrls, and that an ssl node exists. For "LoginUrl" this checks the key "LoginUrl"
     * and "/authinfo/api/LoginUrl/ssl".
     */
    private void verifyAPIUrls(List<String> apiList)
    {
        String xpathBase = "/authinfo/api/";
        String sslString = "/ssl";

        for (String api : apiList)
        {
            verifyValueExists(api);
            verifyXPathValueExists(xpathBase + api + sslString);
        }
    }

    /**
     * Reads "/authinfo/api/<name>/url" for each name into the map under that name. For "TagsUrl"
     * the path is "/authinfo/api/TagsUrl/url".
     */
    private void extractAPIUrls(List <String> apiList, Document xmlDoc, Map<String, Object> responseMap)
    {
        String xpathBase = "/authinfo/api/";
        String urlString = "/url";

        for (String api : apiList)
        {
            try
            {
                responseMap.put(api, XmlHelper.evaluateXPathExpr(xmlDoc, xpathBase + api + urlString));
            }

            catch(XPathExpressionException e)
            {
                s_logger.warn(String.format("XPath error while extracting url for %s API.", api));
            }
        }
    }

    /**
     * An exact string match on "0.31" picks the longer list. "0.310", "0.32" or any other value
     * falls back to the shorter list.
     */
    private List<String> getApiList(String api)
    {
        if(api.compareTo("0.31") == 0)
        {
            return m_api31List;
        }
        else
        {
            return m_api30List;
        }
    }

    @Override
    protected boolean canTargetIndividualHosts() {
        return false;
    }
}
