/*
 * Runs a search request against the server and turns the XML reply into a flat map that the two
 * verification steps then check. runit sends a GET, records the status code and, for any status
 * other than 401, parses the body. It then stores one result count per kind (workbook, view,
 * datasource, project) and a name and id for each item, keyed by the item's zero-based index.
 * defaultVerification and customVerification read that map back as m_response and rebuild the same
 * index-prefixed keys, so the key scheme in runit and in the verifiers must stay in step.
 */
package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.apiMethods.common.VerifiableHttpAPIWrapperMethodBase;
import com.elverel.vizportal.test.helpers.XmlHelper;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;
import org.w3c.dom.Document;

/**
 * Executes a search on the repo and responds with the result.
 */
public class SearchMethod extends VerifiableDesktopApiMethodBase
{
    /**
     * Seeds the format, all, query and intent inputs with a placeholder only when the caller has
     * not supplied them; putIfAbsent leaves any existing value untouched.
     */
    @Override
    protected void addRequiredCallParameters()
    {
        m_inputParams.putIfAbsent(StringConstants.format, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.all, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.query, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.intent, "DEFAULT_VALUE");
    }

    @Override
    protected Map<String, Object> runit()
    {
        Map<String, Object> responseMap = new HashMap<String, Object>();

        // The URL is built first, and then the request pairs are appended to m_httpParamslist,
        // which is passed to the GET below. These pair values are fixed here and are not read from
        // m_inputParams.
        String url = createMethodUrlString("/searches", true);
        addPairToHttpParamsList(StringConstants.format, "xml");
        addPairToHttpParamsList(StringConstants.language, "en");
        addPairToHttpParamsList(StringConstants.all, "true");
        addPairToHttpParamsList(StringConstants.query, "");
        addPairToHttpParamsList(StringConstants.intent, "open");

        //Wait so solr has had a chance to index before searching
        waitForSolr();

        TabHttpResponse tabHttpResponse = null;
        try {
            // A transport or URL failure returns null instead of a map, so no responseCode exists
            // at all in that case. Failures after this point are caught separately and still
            // return a partial map.
            tabHttpResponse = TabHttpRequest.get(url, m_httpParamslist, null);
        } catch (IOException | URISyntaxException e) {
            s_logger.error(e.toString());
            return null;
        }

        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);

            // On 401 only the status code is stored. No xml, document, counts or item keys are
            // added, so any verifier that reads the counts finds them absent.
            if (responseCode != 401) {
                String xml = tabHttpResponse.getContent();
                responseMap.put(StringConstants.xml, xml);
                Document xmlDoc = XmlHelper.createXmlDoc(XmlHelper.getDefaultDocumentFactory(), xml);
                responseMap.put(StringConstants.xmlDoc, xmlDoc);

                // The count comes back as a String, which the loops below and both verifiers parse
                // with Integer.parseInt. If it is not a plain integer, parseInt throws and the
                // outer catch stops filling the map.
                String workbookCount = XmlHelper.evaluateXPathExpr(xmlDoc, "count(results/workbooks/workbook)");
                responseMap.put(StringConstants.workbookCount, workbookCount);

                String viewCount = XmlHelper.evaluateXPathExpr(xmlDoc, "count(results/views/view)");
                responseMap.put(StringConstants.viewCount, viewCount);

                String datasourceCount = XmlHelper.evaluateXPathExpr(xmlDoc, "count(results/datasources/datasource)");
                responseMap.put(StringConstants.datasourceCount, datasourceCount);

                String projectCount = XmlHelper.evaluateXPathExpr(xmlDoc, "count(results/projects/project)");
                responseMap.put(StringConstants.projectCount, projectCount);

                int countWBInt = Integer.parseInt(workbookCount);
                // XPath positions are 1-based while map keys are 0-based. For i = 0 the XPath
                // prefix is results/workbooks/workbook[1]/ and the key prefix is "0" followed by
                // globalCalledAsChar, so the first workbook's name lands under that prefix plus
                // workbookName.
                for (int i = 0; i < countWBInt; i++) {
                    String xPathPrefix = "results/workbooks/workbook[" + Integer.toString(i+1) + "]/";
                    String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
                    responseMap.put(keyNamePrefix + StringConstants.workbookName, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "name"));
                    responseMap.put(keyNamePrefix + StringConstants.workbookId, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "id"));
                }

                // Uses the same 1-based XPath and 0-based key indexing as the workbook loop; a
                // count of zero skips the loop and adds no view keys.
                int countVWInt = Integer.parseInt(viewCount);
                for (int i = 0; i < countVWInt; i++) {
                    String xPathPrefix = "results/views/view[" + Integer.toString(i+1) + "]/";
                    String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
                    responseMap.put(keyNamePrefix + StringConstants.viewName, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "name"));
                    responseMap.put(keyNamePrefix + StringConstants.viewId, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "id"));
                }

                // Follows the same indexing pattern, for datasources.
                int countDSInt = Integer.parseInt(datasourceCount);
                for (int i = 0; i < countDSInt; i++) {
                    String xPathPrefix = "results/datasources/datasource[" + Integer.toString(i+1) + "]/";
                    String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
                    responseMap.put(keyNamePrefix + StringConstants.datasourceName, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "name"));
                    responseMap.put(keyNamePrefix + StringConstants.datasourceId, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "id"));
                }

                // Follows the same indexing pattern, for projects. Because it runs last, an
                // exception in any earlier loop leaves all project item keys absent.
                int countPJInt = Integer.parseInt(projectCount);
                for (int i = 0; i < countPJInt; i++) {
                    String xPathPrefix = "results/projects/project[" + Integer.toString(i+1) + "]/";
                    String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
                    responseMap.put(keyNamePrefix + StringConstants.projectName, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "name"));
                    responseMap.put(keyNamePrefix + StringConstants.projectId, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "id"));
                }

            }
        } catch (Exception e) {
            //Logged at info level because the test case may expect this.
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }

        // Any exception while parsing keeps the entries already put, so the map returned can be
        // partial. For example, a non-XML body can leave responseCode and xml stored but no
        // counts.
        return responseMap;
    }

    @Override
    protected void defaultVerification()
    {
        // Compares HTTP_OK with the stored status. Any other code, including 401, fails here
        // before the count checks run.
        Assert.assertEquals(HttpURLConnection.HTTP_OK, m_response.get(StringConstants.responseCode));
        verifyValueIsInt(StringConstants.workbookCount);
        verifyValueIsInt(StringConstants.viewCount);
        verifyValueIsInt(StringConstants.datasourceCount);
        verifyValueIsInt(StringConstants.projectCount);

        // The cast to String matches how runit stores the XPath count. Each loop then checks that
        // every index-prefixed name and id key built by runit is present, so a count of 3 checks
        // the prefixes "0", "1" and "2".
        int countWBInt = Integer.parseInt((String) m_response.get(StringConstants.workbookCount));
        for (int i = 0; i < countWBInt; i++) {
            String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
            verifyValueExists(keyNamePrefix + StringConstants.workbookName);
            verifyValueExists(keyNamePrefix + StringConstants.workbookId);
        }

        int countVWInt = Integer.parseInt((String) m_response.get(StringConstants.viewCount));
        for (int i = 0; i < countVWInt; i++) {
            String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
            verifyValueExists(keyNamePrefix + StringConstants.viewName);
            verifyValueExists(keyNamePrefix + StringConstants.viewId);
        }

        int countDSInt = Integer.parseInt((String) m_response.get(StringConstants.datasourceCount));
        for (int i = 0; i < countDSInt; i++) {
            String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
            verifyValueExists(keyNamePrefix + StringConstants.datasourceName);
            verifyValueExists(keyNamePrefix + StringConstants.datasourceId);
        }

        int countPJInt = Integer.parseInt((String) m_response.get(StringConstants.projectCount));
        for (int i = 0; i < countPJInt; i++) {
            String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
            verifyValueExists(keyNamePrefix + StringConstants.projectName);
            verifyValueExists(keyNamePrefix + StringConstants.projectId);
        }
    }

    @Override
    protected void customVerification()
    {
        // The scalar values are checked first through the IfNeeded helper. The list checks below
        // run only when m_verifyParams holds the matching count key.
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyValueIfNeeded(StringConstants.workbookCount);
        verifyValueIfNeeded(StringConstants.viewCount);
        verifyValueIfNeeded(StringConstants.datasourceCount);
        verifyValueIfNeeded(StringConstants.projectCount);

        // verifyListIgnoreOrder is given the response count and the name key. The callback
        // receives a response-side prefix and a verify-side prefix and compares the workbook id
        // stored under each.
        if (m_verifyParams.containsKey(StringConstants.workbookCount)) {
            final int countInt = Integer.parseInt((String) m_response.get(StringConstants.workbookCount));
            this.verifyListIgnoreOrder(countInt, StringConstants.workbookName, new VerifiableHttpAPIWrapperMethodBase.IVerifyListElements()
            {
                public void verifyValues(String responseKeyPrefix, String verifyKeyPrefix) {
                    verifyValueIfNeeded(responseKeyPrefix + StringConstants.workbookId, verifyKeyPrefix + StringConstants.workbookId);
                }
            });
        }

        // Uses the same list check as for workbooks, keyed by view name and comparing view ids.
        if (m_verifyParams.containsKey(StringConstants.viewCount)) {
            final int countInt = Integer.parseInt((String) m_response.get(StringConstants.viewCount));
            this.verifyListIgnoreOrder(countInt, StringConstants.viewName, new VerifiableHttpAPIWrapperMethodBase.IVerifyListElements()
            {
                public void verifyValues(String responseKeyPrefix, String verifyKeyPrefix) {
                    verifyValueIfNeeded(responseKeyPrefix + StringConstants.viewId, verifyKeyPrefix + StringConstants.viewId);
                }
            });
        }

        // Uses the same list check, keyed by datasource name and comparing datasource ids.
        if (m_verifyParams.containsKey(StringConstants.datasourceCount)) {
            final int countInt = Integer.parseInt((String) m_response.get(StringConstants.datasourceCount));
            this.verifyListIgnoreOrder(countInt, StringConstants.datasourceName, new VerifiableHttpAPIWrapperMethodBase.IVerifyListElements()
            {
                public void verifyValues(String responseKeyPrefix, String verifyKeyPrefix) {
                    verifyValueIfNeeded(responseKeyPrefix + StringConstants.datasourceId, verifyKeyPrefix + StringConstants.datasourceId);
                }
            });
        }

        // Uses the same list check, keyed by project name and comparing project ids.
        if (m_verifyParams.containsKey(StringConstants.projectCount)) {
            final int countInt = Integer.parseInt((String) m_response.get(StringConstants.projectCount));
            this.verifyListIgnoreOrder(countInt, StringConstants.projectName, new VerifiableHttpAPIWrapperMethodBase.IVerifyListElements()
            {
                public void verifyValues(String responseKeyPrefix, String verifyKeyPrefix) {
                    verifyValueIfNeeded(responseKeyPrefix + StringConstants.projectId, verifyKeyPrefix + StringConstants.projectId);
                }
            });
        }
    }
}
