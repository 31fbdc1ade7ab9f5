/*
 * Fetches a page of views as XML with mobile-style query flags and flattens the result into a map
 * for test verification. runit builds the URL from the format, app and mobile inputs, adds fixed
 * paging and filter parameters, and sends a GET with the configured User-Agent. It then copies the
 * status code, content headers, raw XML, parsed document, paging attributes, view count and 20
 * fields per view into the map. defaultVerification requires a 200 and the core per-view fields,
 * while customVerification checks whichever keys the test case asks for.
 */
package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.helpers.VizportalApiLibConfig;
import com.elverel.vizportal.test.helpers.XmlHelper;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.junit.Assert;
import org.w3c.dom.Document;

//gets a list of views
public class ViewsMobileMethod extends VerifiableDesktopApiMethodBase {

    @Override
    protected void addRequiredCallParameters() {
        // Only format gets a placeholder; app and mobile stay optional and are read below with
        // empty defaults.
        m_inputParams.putIfAbsent(StringConstants.format, "DEFAULT_VALUE");
    }

    @Override
    protected Map<String, Object> runit() {
        HashMap<String, Object> responseMap = new HashMap<String, Object>();

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", VizportalApiLibConfig.getInstance().getUserAgent());

        String format = m_inputParams.get(StringConstants.format, "xml");
        String app = m_inputParams.get(StringConstants.app, "");
        String mobile = m_inputParams.get(StringConstants.mobile, "");

        // app and mobile are appended only when non-empty, each with its own leading ampersand;
        // format xml, app true and an empty mobile give /views?format=xml&:app=true.
        if (StringUtils.isNotEmpty(app)) {
            app = String.format("&:app=%s", app);
        }
        if (StringUtils.isNotEmpty(mobile)) {
            mobile = String.format("&:mobile=%s", mobile);
        }

        String url = createMethodUrlString(String.format("/views?format=%s%s%s", format, app, mobile), true);

        // These eight pairs are fixed: page 1, favorites and recents set to false, blank sort,
        // order, project and owner, and language en. They are added to m_httpParamslist, which the
        // GET below receives next to the query string already in url.
        addPairToHttpParamsList(StringConstants.favorites, "false");
        addPairToHttpParamsList(StringConstants.recents, "false");
        addPairToHttpParamsList(StringConstants.p, "1");
        addPairToHttpParamsList(StringConstants.sort, "");
        addPairToHttpParamsList(StringConstants.order, "");
        addPairToHttpParamsList(StringConstants.project, "");
        addPairToHttpParamsList(StringConstants.owner, "");
        addPairToHttpParamsList(StringConstants.language, "en");

        TabHttpResponse tabHttpResponse;
        try {
            // The GET passes the URL, the parameter list and the User-Agent header; a transport or
            // URL failure returns null instead of a map.
            tabHttpResponse = TabHttpRequest.get(url, m_httpParamslist, headers);
        } catch (IOException | URISyntaxException e) {
            s_logger.error(e.toString());
            return null;
        }
        //non HTTP 200 responses are passed up to the test case through the response map
        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);
            // A 401 or 404 stores only the status code; any other code, including other errors,
            // goes on to read the body as XML.
            if (responseCode != 401 && responseCode != 404) {
                // Each put happens before the next step runs, so a failure partway keeps the
                // earlier entries. A body that is not XML leaves responseCode, contentType,
                // contentLength and xml set but no xmlDoc or paging values, and a missing entity
                // or Content-Type header leaves only responseCode.
                responseMap.put(StringConstants.contentType, tabHttpResponse.getResponse().getEntity().getContentType().getValue());
                // Content length is stored as a string; the entity reports a negative number when
                // the length is unknown.
                responseMap.put(StringConstants.contentLength, String.valueOf(tabHttpResponse.getResponse().getEntity().getContentLength()));
                String xml = tabHttpResponse.getContent();
                responseMap.put(StringConstants.xml, xml);
                Document xmlDoc = XmlHelper.createXmlDoc(XmlHelper.getDefaultDocumentFactory(), xml);
                responseMap.put(StringConstants.xmlDoc, xmlDoc);
                // The paging attributes are read from the root views element and stored as the
                // strings the XPath helper returns.
                responseMap.put(StringConstants.total_count, XmlHelper.evaluateXPathExpr(xmlDoc, "views/@total_count"));
                responseMap.put(StringConstants.page_size, XmlHelper.evaluateXPathExpr(xmlDoc, "views/@page_size"));
                responseMap.put(StringConstants.page, XmlHelper.evaluateXPathExpr(xmlDoc, "views/@page"));
                // count() gives the number of view elements; that number bounds the loop below,
                // and both verification methods parse it again.
                String viewCount = XmlHelper.evaluateXPathExpr(xmlDoc, "count(views/view)");
                responseMap.put(StringConstants.viewCount, viewCount);
                // If the count text is not a plain integer, parseInt throws here, and the map
                // keeps everything up to viewCount but no per-view entries.
                int viewCountInt = Integer.parseInt(viewCount);

                for (int i = 0; i < viewCountInt; i++) {
                    // XPath positions start at 1 while map keys start at 0, so the first view is
                    // read from views/view[1]/ and stored under keys prefixed with 0 plus
                    // StringConstants.globalCalledAsChar.
                    String xPathPrefix = "views/view[" + Integer.toString(i + 1) + "]/";
                    String xPathPrefixOwner = "views/view[" + Integer.toString(i + 1) + "]/owner/";
                    String xPathPrefixWorkbook = "views/view[" + Integer.toString(i + 1) + "]/workbook/";
                    String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;

                    // Twenty values are copied per view: six from the view element itself, six
                    // from its owner child and eight from its workbook child, each keyed by the
                    // index prefix plus a StringConstants name.
                    responseMap.put(keyNamePrefix + StringConstants.viewName, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "name"));
                    responseMap.put(keyNamePrefix + StringConstants.viewId, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "id"));
                    responseMap.put(keyNamePrefix + StringConstants.updatedAt, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "updated-at"));
                    responseMap.put(keyNamePrefix + StringConstants.createdAt, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "created-at"));
                    responseMap.put(keyNamePrefix + StringConstants.repositoryUrl, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "repository-url"));
                    responseMap.put(keyNamePrefix + StringConstants.index, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "index"));
                    responseMap.put(keyNamePrefix + StringConstants.ownerId, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefixOwner + "id"));
                    responseMap.put(keyNamePrefix + StringConstants.ownerLuid, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefixOwner + "luid"));
                    responseMap.put(keyNamePrefix + StringConstants.friendlyName, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefixOwner + "friendly_name"));
                    // The owner's name element is stored under the username key, not under a name
                    // key of its own.
                    responseMap.put(keyNamePrefix + StringConstants.username, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefixOwner + "name"));
                    responseMap.put(keyNamePrefix + StringConstants.ownerEmail, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefixOwner + "email"));
                    responseMap.put(keyNamePrefix + StringConstants.loginAt, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefixOwner + "login_at"));
                    responseMap.put(keyNamePrefix + StringConstants.workbookName, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefixWorkbook + "name"));
                    responseMap.put(keyNamePrefix + StringConstants.workbookId, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefixWorkbook + "id"));
                    responseMap.put(keyNamePrefix + StringConstants.workbookUpdatedAt, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefixWorkbook + "updated-at"));
                    responseMap.put(keyNamePrefix + StringConstants.workbookCreatedAt, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefixWorkbook + "created-at"));
                    responseMap.put(keyNamePrefix + StringConstants.workbookRepositoryUrl, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefixWorkbook + "repository-url"));
                    responseMap.put(keyNamePrefix + StringConstants.revision, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefixWorkbook + "revision"));
                    responseMap.put(keyNamePrefix + StringConstants.size, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefixWorkbook + "size"));
                    responseMap.put(keyNamePrefix + StringConstants.tabsAllowed, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefixWorkbook + "tabs_allowed"));
                }
            }
        } catch (Exception e) {
            //did not parse the correct object, test case will need to handle this based on its expectations
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }
        // This return covers full parses, short 401 and 404 replies, and partial parses alike.
        return responseMap;
    }

    @Override
    protected void defaultVerification() {
        // Any status other than 200 fails here, including the 401 and 404 replies that runit
        // records without a body.
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
        Assert.assertNotNull(m_response.get(StringConstants.contentType));
        verifyValueIsInt(StringConstants.contentLength);
        verifyValueIsInt(StringConstants.viewCount);

        // runit stored viewCount as a string, hence the cast before parsing; this loop checks only
        // the six view-level keys, not the owner or workbook fields.
        int countInt = Integer.parseInt((String) m_response.get(StringConstants.viewCount));
        for (int i = 0; i < countInt; i++) {
            String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
            verifyValueExists(keyNamePrefix + StringConstants.viewName);
            verifyValueExists(keyNamePrefix + StringConstants.viewId);
            verifyValueExists(keyNamePrefix + StringConstants.updatedAt);
            verifyValueExists(keyNamePrefix + StringConstants.createdAt);
            verifyValueExists(keyNamePrefix + StringConstants.repositoryUrl);
            verifyValueExists(keyNamePrefix + StringConstants.index);
        }

    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyValueIfNeeded(StringConstants.contentType);
        verifyValueIfNeeded(StringConstants.total_count);
        verifyValueIfNeeded(StringConstants.page_size);
        verifyValueIfNeeded(StringConstants.page);
        verifyValueIfNeeded(StringConstants.viewCount);

        // Per-view keys are examined only when the test case lists viewCount among its verify
        // parameters; otherwise only the six top-level keys above are considered.
        if (m_verifyParams.containsKey(StringConstants.viewCount)) {

            // The loop bound comes from the count in the response, not from the expected value,
            // and the loop covers all 20 keys runit stored for each view.
            int workbookCountInt = Integer.parseInt((String) m_response.get(StringConstants.viewCount));
            for (int i = 0; i < workbookCountInt; i++) {
                String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
                verifyValueIfNeeded(keyNamePrefix + StringConstants.viewName);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.viewId);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.updatedAt);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.createdAt);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.repositoryUrl);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.index);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.ownerId);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.ownerLuid);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.friendlyName);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.username);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.ownerEmail);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.loginAt);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.workbookName);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.workbookId);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.workbookUpdatedAt);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.workbookCreatedAt);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.workbookRepositoryUrl);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.revision);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.size);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.tabsAllowed);
            }
        }
    }
}
