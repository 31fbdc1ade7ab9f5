/*
 * Lists projects and flattens the XML answer into a map keyed by project index. runit asks
 * /projects for xml with intent open, all true and English, and waits via waitForSolrDeprecated
 * before sending the request. It records the status code and, unless it is 401, stores the XML,
 * the project count, the DOM and each project's name and id. Both verification methods check
 * individual projects only when the verify params contain projectCount. They check updated-at,
 * created-at and owner luid through XPath paths, since runit does not copy those into the map.
 */
package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.apiMethods.common.VerifiableHttpAPIWrapperMethodBase;
import com.elverel.vizportal.test.helpers.XmlHelper;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ListProjectsMethod extends VerifiableDesktopApiMethodBase {

    /**
     * Fills intent and language with a placeholder only if the test case left them out; values
     * already present are kept.
     */
    @Override
    protected void addRequiredCallParameters() {
        m_inputParams.putIfAbsent(StringConstants.intent, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.language, "DEFAULT_VALUE");
    }

    @Override
    protected Map<String, Object> runit() {
        HashMap<String, Object> responseMap = new HashMap<>();

        String url = createMethodUrlString("/projects", true);
        addPairToHttpParamsList(StringConstants.format, "xml");
        addPairToHttpParamsList(StringConstants.intent, "open");
        addPairToHttpParamsList(StringConstants.all, "true");
        addPairToHttpParamsList(StringConstants.language, "en");
        // Takes the input parameters, unlike the waitForSolr used by the datasource and user
        // calls.
        waitForSolrDeprecated(m_inputParams);

        TabHttpResponse tabHttpResponse;
        try {
            tabHttpResponse = TabHttpRequest.get(url, m_httpParamslist, null);
        } catch (IOException | URISyntaxException e) {
            s_logger.error(e.toString());
            // A request failure returns null, so no map and no response code are produced.
            return null;
        }

        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();

            responseMap.put(StringConstants.responseCode, responseCode);
            if (responseCode != 401) {
                // process result

                String xml = tabHttpResponse.getContent();
                responseMap.put(StringConstants.xml, xml);
                Document xmlDoc = XmlHelper.createXmlDoc(XmlHelper.getDefaultDocumentFactory(), xml);
                // The count is the number of elements named project anywhere in the document,
                // taken from the DOM rather than from an XPath count.
                NodeList lp = xmlDoc.getElementsByTagName("project");
                int projectCount = lp.getLength();
                // Stored as a String so the verification methods can cast and parse it like the
                // other calls' counts.
                responseMap.put(StringConstants.projectCount, String.valueOf(projectCount));

                responseMap.put(StringConstants.xmlDoc, xmlDoc);

                for (int i = 0; i < projectCount; i++) {
                    // For i = 0 the values come from projects/project[1]/name and /id, since XPath
                    // positions start at 1 while key prefixes start at 0.
                    String xPathPrefix = "projects/project[" + Integer.toString(i + 1) + "]/";
                    String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
                    responseMap.put(keyNamePrefix + StringConstants.projectName,
                            XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "name"));
                    responseMap.put(keyNamePrefix + StringConstants.projectId,
                            XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "id"));
                }
            }
        } catch (Exception e) {
            // Parsing failures are logged at info and not rethrown; the partially filled map is
            // returned.
            s_logger.info("Failed to extract all expected values from response. "
                + "This might be expected based on test case");
        }

        return responseMap;

    }

    @Override
    protected void defaultVerification() {
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));

        // Without projectCount in the verify params, only the 200 status is checked.
        if (m_verifyParams.containsKey("projectCount")) {
            int countInt = Integer.parseInt((String) m_response.get(StringConstants.projectCount));
            for (int i = 0; i < countInt; i++) {
                String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
                verifyValueExists(keyNamePrefix + StringConstants.projectName);
                verifyValueExists(keyNamePrefix + StringConstants.projectId);
                // These fields are checked by XPath rather than by map key because runit stores
                // only the name and id.
                verifyXPathValueExists("projects/project[" + Integer.toString(i + 1) + "]/updated-at");
                verifyXPathValueExists("projects/project[" + Integer.toString(i + 1) + "]/created-at");
                verifyXPathValueExists("projects/project[" + Integer.toString(i + 1) + "]/owner/luid");
            }
        }
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyValueIfNeeded(StringConstants.projectCount);
        if (m_verifyParams.containsKey("projectCount")) {
            int countInt = Integer.parseInt((String) m_response.get(StringConstants.projectCount));

            // Hands verifyListIgnoreOrder the response count and the projectName key; for each
            // pair of prefixes it passes in, the callback compares projectId under the response
            // prefix with projectId under the verify prefix.
            verifyListIgnoreOrder(countInt,
                StringConstants.projectName, new VerifiableHttpAPIWrapperMethodBase.IVerifyListElements() {

                    @Override
                    public void verifyValues(String responseKeyPrefix, String verifyKeyPrefix) {
                        verifyValueIfNeeded(responseKeyPrefix + StringConstants.projectId,
                            verifyKeyPrefix + StringConstants.projectId);
                    }

                });
            // Timestamps and owner luid are checked for every returned project, whichever projects
            // the test case lists.
            for (int i = 0; i < countInt; i++) {
                verifyXPathValueExists("projects/project[" + Integer.toString(i + 1) + "]/updated-at");
                verifyXPathValueExists("projects/project[" + Integer.toString(i + 1) + "]/created-at");
                verifyXPathValueExists("projects/project[" + Integer.toString(i + 1) + "]/owner/luid");
            }
        }
    }
}
