/*
 * Logs in to the client XML endpoint with a client certificate and turns the reply into a flat map
 * of test values. run optionally puts the site namespace into the inputs, adds the required
 * parameters, then calls runit and keeps its map in m_response. runit builds a UTF-8 multipart
 * form from the inputs, posts it, and records the status code along with the raw and parsed XML.
 * It then takes one of two branches: a list of sites found under an error element, or the user and
 * session fields of a successful login. Encoding or transport failures return null, while later
 * parse failures return whatever the map already holds.
 */
package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.helpers.XmlHelper;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ClientCertificateLoginXmlMethod extends LoginMethod {

    @Override
    protected void addRequiredCallParameters() {
        m_inputParams.putIfAbsent(StringConstants.format, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.language, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.datetime, "DEFAULT_VALUE");
    }

    @Override
    public Map<String, Object> run(String siteUrlNameSpace) {

        // A null namespace leaves any target_site value already in the inputs as it was.
        if (siteUrlNameSpace != null) {
            m_inputParams.put(StringConstants.target_site, siteUrlNameSpace);
        }

        // Required parameters must be in place before runit, because runit reads format, language
        // and datetime from m_inputParams.
        addRequiredCallParameters();
        m_response = runit();

        return m_response;
    }

    @Override
    protected  Map<String, Object> runit() {

        Map<String, Object> responseMap = new HashMap<String, Object>();

        Map<String, ContentBody> bodyParts = new HashMap<String, ContentBody>();

        String localeCode;
        String dateTime;

        String url = createMethodUrlString("/vizportal/api/clientxml/auth/client_certificate_login", false);


        // Each read passes its own fallback: en for the language, dummy for the datetime and xml
        // for the format.
        localeCode = m_inputParams.get(StringConstants.language, "en");
        dateTime = m_inputParams.get(StringConstants.datetime, "dummy");
        String format = m_inputParams.get(StringConstants.format, "xml");

        // If building a StringBody throws UnsupportedEncodingException, the method logs it and
        // returns null, never a partial map.
        try {

            // add standard authenticity and format arguments
            bodyParts.put(StringConstants.authenticity_token, new StringBody(StringConstants.globalKey(StringConstants.authenticity_token)));
            bodyParts.put(StringConstants.format, new StringBody(format, Charset.forName("UTF-8")));
            bodyParts.put(StringConstants.language, new StringBody(localeCode, Charset.forName("UTF-8")));
            bodyParts.put(StringConstants.datetime, new StringBody(dateTime, Charset.forName("UTF-8")));

        } catch (UnsupportedEncodingException ex) {
            s_logger.error(ex.toString());
            return null;
        }

        TabHttpResponse tabHttpResponse = null;

        try {

            // The shared m_httpParamslist and the body parts go out in one UTF-8 multipart post;
            // IO or URI errors are logged and return null.
            tabHttpResponse = TabHttpRequest.postMultipart(url, m_httpParamslist, null, bodyParts, Charset.forName("UTF-8"));

        } catch (IOException | URISyntaxException ex) {
            s_logger.error(ex.toString());
            return null;
        }

        // Any exception in this block, such as an unparsable body, ends extraction at that point,
        // and keys already put stay in the map.
        try {

            // The status code is stored first, so it is still there when the body fails to parse
            // further down.
            responseMap.put(StringConstants.responseCode, tabHttpResponse.getResponse().getStatusLine().getStatusCode());

            String xml = tabHttpResponse.getContent();
            responseMap.put(StringConstants.xml, xml);

            // Save the xml doc
            Document xmlDoc = XmlHelper.createXmlDoc(XmlHelper.getDefaultDocumentFactory(), xml);
            responseMap.put(StringConstants.xmlDoc, xmlDoc);

            // The response has the list of sites when site url namespace is not provided.
            NodeList siteNodes = XmlHelper.evaluateXPathExprToNodes(xmlDoc,"/error/sites/site");

            // siteCount stays 0 when the XPath yields null, which sends control to the
            // successful-login branch.
            int siteCount = 0;

            if (siteNodes != null) {
                siteCount = siteNodes.getLength();
            }

            if (siteCount > 0) {

                // List of sites returned as result of login.

                String keyNamePrefix;

                // The site count is stored as a string, not as an Integer.
                responseMap.put(StringConstants.sitesCount, String.valueOf(siteCount));

                for (int i = 0; i < siteCount; i++) {

                    // For i = 0 the key is "site", the separator, "0", the separator, then the
                    // name key, so each serialized site node gets its own entry.
                    keyNamePrefix = "site" + StringConstants.globalCalledAsChar + Integer.toString(i) + StringConstants.globalCalledAsChar;

                    responseMap.put(keyNamePrefix + StringConstants.name, XmlHelper.nodeToString(siteNodes.item(i)));
                }

            } else {

                // These XPaths are relative to the document node, so they select children of a
                // root element named successful_login.
                responseMap.put(StringConstants.userId, XmlHelper.evaluateXPathExpr(xmlDoc,"successful_login/user/id"));
                responseMap.put(StringConstants.username, XmlHelper.evaluateXPathExpr(xmlDoc,"successful_login/user/name"));
                responseMap.put(StringConstants.friendly_name, XmlHelper.evaluateXPathExpr(xmlDoc,"successful_login/user/friendly_name"));
                responseMap.put(StringConstants.authenticity_token, XmlHelper.evaluateXPathExpr(xmlDoc,"successful_login/authenticity_token"));
                responseMap.put(StringConstants.workgroup_session_id, XmlHelper.evaluateXPathExpr(xmlDoc,"successful_login/workgroup_session_id"));
            }

        } catch (Exception ex) {
            // Return the current contents of the response map to caller.
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }

        return responseMap;
    }
}
