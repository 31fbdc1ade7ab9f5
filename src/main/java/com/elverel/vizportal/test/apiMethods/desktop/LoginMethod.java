/*
 * Signs a user in over the desktop XML API. run stores its arguments as input parameters, adds
 * format and language if they are absent, and then calls runit. runit builds the multipart form,
 * posts it and reads the reply's fields by XPath into one map. The modulus and exponent are echoed
 * into that map. defaultVerification needs status 200 and a non-blank authenticity token;
 * customVerification passes only the status and the user fields to verifyValueIfNeeded.
 */
package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.helpers.CryptoHelper;
import com.elverel.vizportal.test.helpers.XmlHelper;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.junit.Assert;
import org.w3c.dom.Document;

/**
 * Desktop password sign-in: the password is RSA-encrypted under the key that AuthMethod read from
 * /manual/auth and posted with the user name to the XML client API. The XML reply is turned into a
 * flat map: the user, the authenticity token and the session id, or the OpenID redirect URL.
 */
public class LoginMethod extends VerifiableDesktopApiMethodBase {

    /**
     * Signs in with the given credentials; the public key parts come from the auth call.
     */
    public Map<String, Object> run(String modulus, String exponent, String username, String password,
                                   String siteUrlNamespace, String authType) {
        m_inputParams.put(StringConstants.modulus, modulus);
        m_inputParams.put(StringConstants.exponent, exponent);
        m_inputParams.put(StringConstants.username, username);
        m_inputParams.put(StringConstants.password, password);
        m_inputParams.put(StringConstants.target_site, siteUrlNamespace);
        m_inputParams.put(StringConstants.auth_type, authType);
        addRequiredCallParameters();
        // m_response is set here so that verify reads the reply of this call.
        m_response = runit();
        return m_response;
    }

    @Override
    protected void addRequiredCallParameters() {
        // putIfAbsent keeps any format or language that a test case set earlier.
        m_inputParams.putIfAbsent(StringConstants.format, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.language, "DEFAULT_VALUE");
    }

    @Override
    protected Map<String, Object> runit() {
        Map<String, Object> responseMap = new HashMap<String, Object>();
        String modulus = m_inputParams.get(StringConstants.modulus);
        String exponent = m_inputParams.get(StringConstants.exponent);
        // The key parts are copied before the request, so every non-null result carries them.
        responseMap.put(StringConstants.modulus, modulus);
        responseMap.put(StringConstants.exponent, exponent);

        String url = createMethodUrlString("/auth/login", true);
        Charset utf8 = Charset.forName("UTF-8");
        Map<String, ContentBody> bodyParts = new HashMap<String, ContentBody>();
        try {
            bodyParts.put(StringConstants.username, new StringBody(m_inputParams.get(StringConstants.username, ""), utf8));
            // The password is encrypted with the modulus and exponent; defaultString turns a null
            // result into an empty string, so a StringBody can still be built.
            bodyParts.put(StringConstants.crypted, new StringBody(
                    StringUtils.defaultString(CryptoHelper.encrypt(modulus, exponent, m_inputParams.get(StringConstants.password, ""))), utf8));
            bodyParts.put(StringConstants.format, new StringBody(m_inputParams.get(StringConstants.format, "xml"), utf8));
            bodyParts.put(StringConstants.language, new StringBody(m_inputParams.get(StringConstants.language, "en"), utf8));
        } catch (UnsupportedEncodingException ex) {
            s_logger.error(ex.toString());
            // An encoding failure returns null instead of a map, as the request failures below do,
            // so callers must handle a null result.
            return null;
        }

        TabHttpResponse tabHttpResponse;
        try {
            // The four parts are sent as multipart form fields, encoded as UTF-8.
            tabHttpResponse = TabHttpRequest.postMultipart(url, m_httpParamslist, null, bodyParts, utf8);
        } catch (IOException | URISyntaxException ex) {
            s_logger.error(ex.toString());
            return null;
        }

        // The status is stored as an Integer, so defaultVerification compares it with the int 200
        // rather than with a string.
        responseMap.put(StringConstants.responseCode, tabHttpResponse.getResponse().getStatusLine().getStatusCode());
        String xml = tabHttpResponse.getContent();
        responseMap.put(StringConstants.xml, xml);
        try {
            // The XPath reads run in order inside one try: if one throws, the keys after it are
            // missing from the map while the earlier ones stay.
            Document xmlDoc = XmlHelper.createXmlDoc(XmlHelper.getDefaultDocumentFactory(), xml);
            responseMap.put(StringConstants.xmlDoc, xmlDoc);
            responseMap.put(StringConstants.userId, XmlHelper.evaluateXPathExpr(xmlDoc, "successful_login/user/id"));
            responseMap.put(StringConstants.username, XmlHelper.evaluateXPathExpr(xmlDoc, "successful_login/user/name"));
            responseMap.put(StringConstants.friendly_name, XmlHelper.evaluateXPathExpr(xmlDoc, "successful_login/user/friendly_name"));
            // A failed sign-in has no token: it stays null, so the desktop API counts the user as
            // not signed in.
            responseMap.put(StringConstants.authenticity_token, StringUtils.defaultIfEmpty(
                    XmlHelper.evaluateXPathExpr(xmlDoc, "successful_login/authenticity_token"), null));
            responseMap.put(StringConstants.workgroup_session_id, XmlHelper.evaluateXPathExpr(xmlDoc, "successful_login/workgroup_session_id"));
            responseMap.put(StringConstants.redirectUrl, XmlHelper.evaluateXPathExpr(xmlDoc, "successful_login/redirect_url"));
            responseMap.put(StringConstants.urlName, XmlHelper.evaluateXPathExpr(xmlDoc, "openid_login/url"));
        } catch (Exception ex) {
            // The failure is only logged at info level and the partial map is still returned, so
            // negative test cases can inspect what was read.
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }
        return responseMap;
    }

    @Override
    protected void defaultVerification() {
        Assert.assertEquals(200, m_response.get(StringConstants.responseCode));
        // The cast expects the stored token to be a String or null; a null token counts as blank
        // and fails here.
        Assert.assertFalse("No authenticity token in the login reply",
                StringUtils.isBlank((String) m_response.get(StringConstants.authenticity_token)));
    }

    @Override
    protected void customVerification() {
        // The authenticity token, session id and redirect values are left out of these custom
        // checks.
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyValueIfNeeded(StringConstants.userId);
        verifyValueIfNeeded(StringConstants.username);
        verifyValueIfNeeded(StringConstants.friendly_name);
    }
}
