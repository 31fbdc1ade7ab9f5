/*
 * Test API method that sends an HTTP GET to the workbooks listing endpoint, flattens the XML reply
 * into a map, and checks that map. runit builds the query string from the format, app and mobile
 * input parameters. It sends that with a fixed set of HTTP parameters and a configured User-Agent
 * header. It records the status code, headers, raw XML, paging attributes and per-workbook and
 * per-view fields under index-prefixed keys. defaultVerification and customVerification read the
 * same keys back from m_response, so the key scheme built in runit must match the one rebuilt in
 * both verifiers.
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

//URL - "/workbooks?format=%s%s%s"
public class WorkbooksMobileMethod extends VerifiableDesktopApiMethodBase {


    public WorkbooksMobileMethod() {
        super();
    }

    /**
     * Fills m_inputParams before the call; putIfAbsent keeps a format the test case already
     * supplied and only fills the gap when none was given.
     */
    @Override
    protected void addRequiredCallParameters() {
        //Default value that will be used if one is not specified.
        m_inputParams.putIfAbsent(StringConstants.format, "DEFAULT_VALUE");
    }

    /**
     * Performs the request and turns the reply into a flat key/value map. Returns null only when
     * the request itself throws. A non-200 status yields a map holding just the response code, and
     * an extraction failure yields whatever keys were stored before the exception.
     */
    @Override
    protected Map<String, Object> runit() {
        String url;

        Map<String, Object> responseMap = new HashMap<>();
        // The only header sent with the request; the User-Agent string comes from the shared
        // library configuration singleton.
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", VizportalApiLibConfig.getInstance().getUserAgent());

        //Create the url string
        String format = m_inputParams.get(StringConstants.format,"xml");
        // app and mobile fall back to empty strings, which the checks below use to decide whether
        // they join the query.
        String app = m_inputParams.get(StringConstants.app,"");
        String mobile = m_inputParams.get(StringConstants.mobile,"");

        // Only non-empty values gain their query prefix; an empty value stays empty and adds
        // nothing to the formatted URL.
        if(StringUtils.isNotEmpty(app)){
            app = String.format("&:app=%s",app);
        }

        if(StringUtils.isNotEmpty(mobile))
        {
            mobile = String.format("&:mobile=%s",mobile);
        }

        // The three %s slots are filled in order, so format xml, app 1 and no mobile give
        // /workbooks?format=xml&:app=1.
        url = createMethodUrlString(String.format("/workbooks?format=%s%s%s", format,app,mobile), true);

        //Add http parameters to the list
        addPairToHttpParamsList(StringConstants.favorites, "false");
        // Together with the favorites pair above, these values are the same on every call: recents
        // is false, p is 1, language is en, noextract is false, and sort, order, project and owner
        // are sent empty.
        addPairToHttpParamsList(StringConstants.recents, "false");
        addPairToHttpParamsList(StringConstants.p, "1");
        addPairToHttpParamsList(StringConstants.sort, "");
        addPairToHttpParamsList(StringConstants.order, "");
        addPairToHttpParamsList(StringConstants.project, "");
        addPairToHttpParamsList(StringConstants.owner, "");
        addPairToHttpParamsList(StringConstants.language, "en");
        addPairToHttpParamsList(StringConstants.noextract, "false");

        //Get the response
        TabHttpResponse tabHttpResponse;
        try {
            // m_httpParamslist, filled above, is sent with the URL and headers; an IOException or
            // URISyntaxException is logged and the method returns null instead of a map.
            tabHttpResponse = TabHttpRequest.get(url, m_httpParamslist, headers);
        } catch (IOException | URISyntaxException e) {
            s_logger.error(e.toString());
            return null;
        }

        try {
            //put all the values we want to create a key out of in here
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            // The status code is stored first and outside the 200 check, so it is present even
            // when the body is never parsed.
            responseMap.put(StringConstants.responseCode, responseCode);


            // Body fields are read only on success; any other status returns a map with
            // responseCode alone, which customVerification can compare against an expected error
            // code.
            if (responseCode == 200) {

                // An HttpEntity may carry no content-type header; calling getValue on a null
                // header throws, and the catch below then ends extraction.
                responseMap.put(StringConstants.contentType, tabHttpResponse.getResponse().getEntity().getContentType().getValue());
                // Content length is stored as a String; HttpEntity reports -1 when the length is
                // unknown.
                responseMap.put(StringConstants.contentLength, String.valueOf(tabHttpResponse.getResponse().getEntity().getContentLength()));

                String xml = tabHttpResponse.getContent();
                responseMap.put(StringConstants.xml, xml);

                // Both the raw text and the parsed Document are stored so later checks can use
                // either; the Document is also the source for every XPath lookup below.
                Document xmlDoc = XmlHelper.createXmlDoc(XmlHelper.getDefaultDocumentFactory(), xml);
                responseMap.put(StringConstants.xmlDoc, xmlDoc);

                // Paging attributes are read from the root workbooks element and kept as the
                // strings the XPath helper returns.
                responseMap.put(StringConstants.total_count, XmlHelper.evaluateXPathExpr(xmlDoc, "workbooks/@total_count"));
                responseMap.put(StringConstants.page_size, XmlHelper.evaluateXPathExpr(xmlDoc, "workbooks/@page_size"));
                responseMap.put(StringConstants.page, XmlHelper.evaluateXPathExpr(xmlDoc, "workbooks/@page"));

                // The XPath count() gives the number of workbook children; it bounds the loop and
                // lets the verifiers rebuild the same indexed keys.
                String workbookCount = XmlHelper.evaluateXPathExpr(xmlDoc, "count(workbooks/workbook)");
                responseMap.put(StringConstants.workbookCount, workbookCount);

                // Integer.parseInt throws on any text that is not a plain integer; that exception
                // lands in the catch below with only the top-level keys stored.
                int workbookCountInt = Integer.parseInt(workbookCount);
                for (int i = 0; i < workbookCountInt; i++) {
                    // XPath positions start at 1, so loop index i selects workbook[i + 1]; for i =
                    // 0 the prefix is workbooks/workbook[1]/.
                    String xPathPrefix = "workbooks/workbook[" + Integer.toString(i + 1) + "]/";
                    String xPathPrefixOwner = "workbooks/workbook[" + Integer.toString(i + 1) + "]/owner/";
                    String xPathPrefixProject =  "workbooks/workbook[" + Integer.toString(i + 1) + "]/project/";

                    // Keys use the zero-based index followed by the separator constant, so the
                    // first workbook's name is stored under 0, the separator, then the
                    // workbookName constant.
                    String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;


                    responseMap.put(keyNamePrefix+StringConstants.workbookName, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "name"));
                    responseMap.put(keyNamePrefix+StringConstants.workbookId, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "id"));
                    responseMap.put(keyNamePrefix+StringConstants.updatedAt, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "updated-at"));
                    responseMap.put(keyNamePrefix+StringConstants.createdAt, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "created-at"));
                    responseMap.put(keyNamePrefix+StringConstants.repositoryUrl, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "repository-url"));
                    responseMap.put(keyNamePrefix+StringConstants.revision, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "revision"));
                    responseMap.put(keyNamePrefix+StringConstants.size, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "size"));
                    responseMap.put(keyNamePrefix+StringConstants.path, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "path"));
                    responseMap.put(keyNamePrefix+StringConstants.tabsAllowed, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "tabs_allowed"));

                    // Owner fields are read from the nested owner element but keep the same
                    // workbook key prefix as the fields above.
                    responseMap.put(keyNamePrefix+StringConstants.ownerId, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefixOwner + "id"));
                    responseMap.put(keyNamePrefix+StringConstants.ownerLuid, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefixOwner + "luid"));
                    responseMap.put(keyNamePrefix+StringConstants.friendlyName, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefixOwner + "friendly_name"));
                    responseMap.put(keyNamePrefix+StringConstants.username, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefixOwner + "name"));
                    responseMap.put(keyNamePrefix+StringConstants.ownerEmail, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefixOwner + "email"));
                    responseMap.put(keyNamePrefix+StringConstants.loginAt, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefixOwner + "login_at"));

                    // Project fields follow the same pattern, read from the nested project
                    // element.
                    responseMap.put(keyNamePrefix+StringConstants.projectName, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefixProject + "name"));
                    responseMap.put(keyNamePrefix+StringConstants.projectId, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefixProject + "id"));
                    responseMap.put(keyNamePrefix+StringConstants.projectUpdatedAt, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefixProject + "updated-at"));
                    responseMap.put(keyNamePrefix+StringConstants.projectCreatedAt, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefixProject + "created-at"));
                    responseMap.put(keyNamePrefix+StringConstants.projectDescription, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefixProject + "description"));

                    // Views are counted per workbook, and the count is stored under that
                    // workbook's prefix so customVerification can loop the right number of times.
                    String viewCount = XmlHelper.evaluateXPathExpr(xmlDoc, "count(" + xPathPrefix + "views/view)");
                    responseMap.put(keyNamePrefix+StringConstants.viewCount, viewCount);
                    int viewCountInt = Integer.parseInt(viewCount);
                    for (int j = 0; j < viewCountInt; j++) {
                        // Both XPath positions are one-based, so workbook i = 1 and view j = 0
                        // select workbooks/workbook[2]/views/view[1]/.
                        String xPathPrefixView =  "workbooks/workbook["+ Integer.toString(i + 1) + "]/"
                                + "views/view[" + Integer.toString(j + 1) + "]/";

                        // View keys carry both zero-based indices, each followed by the separator,
                        // so the same view position in different workbooks never shares a key.
                        String keyNamePrefixView = Integer.toString(i) + StringConstants.globalCalledAsChar + Integer.toString(j) + StringConstants.globalCalledAsChar;
                        responseMap.put(keyNamePrefixView+StringConstants.viewName, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefixView + "name"));
                        responseMap.put(keyNamePrefixView+StringConstants.viewId, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefixView + "id"));
                        responseMap.put(keyNamePrefixView+StringConstants.viewUpdatedAt, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefixView + "updated-at"));
                        responseMap.put(keyNamePrefixView+StringConstants.viewCreatedAt, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefixView + "created-at"));
                        responseMap.put(keyNamePrefixView+StringConstants.viewRepositoryUrl, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefixView + "repository-url"));
                        responseMap.put(keyNamePrefixView+StringConstants.viewTitle, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefixView + "title"));
                        responseMap.put(keyNamePrefixView+StringConstants.viewIndex, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefixView + "index"));
                        responseMap.put(keyNamePrefixView+StringConstants.viewPreviewUrl, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefixView + "preview-url"));
                        responseMap.put(keyNamePrefixView+StringConstants.viewWorkbookUrl, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefixView + "workbook-url"));

                    }
                }

            }
        } catch (Exception e) {
            // Any exception after the status code is recorded stops extraction here; keys stored
            // before it stay in the map, and later checks see the rest as missing.
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }

        return responseMap;
    }


    /**
     * Checks the baseline every call must meet: status 200, a content type, integer content length
     * and workbook count, and the basic fields of each workbook. Owner, project and view fields
     * are not checked here.
     */
    @Override
    protected void defaultVerification() {
        //If one of these is wrong, everything else will be wrong, so we do not need to check everything by default
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
        Assert.assertNotNull(m_response.get(StringConstants.contentType));
        verifyValueIsInt(StringConstants.contentLength);

        //These values should not be null at the very least
        verifyValueIsInt(StringConstants.workbookCount);

        // The cast matches runit, which stores workbookCount as the String from the XPath count;
        // this count sets how many index prefixes are checked.
        int countInt = Integer.parseInt((String)m_response.get(StringConstants.workbookCount));
        for (int i=0; i<countInt;i++) {
            String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
            verifyValueExists(keyNamePrefix + StringConstants.workbookName);
            verifyValueExists(keyNamePrefix + StringConstants.workbookId);
            verifyValueExists(keyNamePrefix + StringConstants.updatedAt);
            verifyValueExists(keyNamePrefix + StringConstants.createdAt);
            verifyValueExists(keyNamePrefix + StringConstants.repositoryUrl);
            verifyValueExists(keyNamePrefix + StringConstants.revision);
            verifyValueExists(keyNamePrefix + StringConstants.size);
            verifyValueExists(keyNamePrefix + StringConstants.path);
            verifyValueExists(keyNamePrefix + StringConstants.tabsAllowed);
        }
    }


    /**
     * Compares response values against the test case's expectations. Per-workbook keys are visited
     * only when workbookCount is among m_verifyParams, and per-view keys only when viewCount is
     * too.
     */
    @Override
    protected void customVerification() {

        //verify the high level values. If it is not asked for, it will not be checked
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyValueIfNeeded(StringConstants.contentType);

        verifyValueIfNeeded(StringConstants.total_count);
        verifyValueIfNeeded(StringConstants.page_size);
        verifyValueIfNeeded(StringConstants.page);
        verifyValueIfNeeded(StringConstants.workbookCount);

        //Loop through the key values and verify each pair if it exists in the verify list
        if(m_verifyParams.containsKey(StringConstants.workbookCount)){
            // The loop bound is the response's own workbookCount, not the expected one, so keys
            // are visited for every workbook that runit actually stored.
            int workbookCountInt = Integer.parseInt((String) m_response.get(StringConstants.workbookCount));
            for (int i = 0; i < workbookCountInt; i++) {
                String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;

                verifyValueIfNeeded(keyNamePrefix + StringConstants.workbookName);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.workbookId);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.updatedAt);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.createdAt);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.repositoryUrl);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.revision);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.size);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.path);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.tabsAllowed);

                verifyValueIfNeeded(keyNamePrefix + StringConstants.ownerId);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.ownerLuid);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.friendlyName);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.username);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.ownerEmail);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.loginAt);

                verifyValueIfNeeded(keyNamePrefix + StringConstants.projectName);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.projectId);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.projectUpdatedAt);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.projectCreatedAt);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.projectDescription);

                // The gate is the top-level viewCount entry in m_verifyParams, while the loop
                // bound is the per-workbook viewCount key that runit stored for workbook i.
                if(m_verifyParams.containsKey(StringConstants.viewCount)) {
                    int viewCountInt = Integer.parseInt((String) m_response.get(keyNamePrefix + StringConstants.viewCount));
                    for (int j = 0; j < viewCountInt; j++) {
                        // Rebuilds the two-index key used in runit; the format must stay identical
                        // on both sides or the lookups find nothing.
                        String keyNamePrefixView = Integer.toString(i) + StringConstants.globalCalledAsChar + Integer.toString(j) + StringConstants.globalCalledAsChar;
                        verifyValueIfNeeded(keyNamePrefixView + StringConstants.viewName);
                        verifyValueIfNeeded(keyNamePrefixView + StringConstants.viewId);
                        verifyValueIfNeeded(keyNamePrefixView + StringConstants.viewUpdatedAt);
                        verifyValueIfNeeded(keyNamePrefixView + StringConstants.viewCreatedAt);
                        verifyValueIfNeeded(keyNamePrefixView + StringConstants.viewRepositoryUrl);
                        verifyValueIfNeeded(keyNamePrefixView + StringConstants.viewTitle);
                        verifyValueIfNeeded(keyNamePrefixView + StringConstants.viewIndex);
                        verifyValueIfNeeded(keyNamePrefixView + StringConstants.viewPreviewUrl);
                        verifyValueIfNeeded(keyNamePrefixView + StringConstants.viewWorkbookUrl);
                    }
                }

            }
        }

    }
}
