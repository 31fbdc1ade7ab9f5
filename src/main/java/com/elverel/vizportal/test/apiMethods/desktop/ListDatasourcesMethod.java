/*
 * Lists published datasources through the test harness and flattens the XML answer into a map for
 * yaml-driven checks. runit sends one GET to /published/datasources with fixed query pairs and
 * records the status code. Unless the code is 401, it also stores the raw XML, the DOM, the
 * total_count attribute, the element count and, per datasource, its own, owner and project fields
 * under index-prefixed keys. defaultVerification and customVerification read those same keys back
 * from m_response. The first asserts a 200 and the presence of core fields; the second passes
 * every stored key to verifyValueIfNeeded.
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

import org.junit.Assert;
import org.w3c.dom.Document;

//@formatter:off
/*****************
* 
* Example yaml test case: 
* name: example_test_case_for_list_datasources
  description: this is the simple basic test case for list datasources
  listDatasourcesCall:
      verify:
          datasourceCount: 1
          0.datasourceName: Library/Folder with Dot in name
          0.datasourceId:  d6457550-b754-4f83-aa70-dfb0b8e58719
          0.updated-at: 2016-09-12T13:12:01Z
          0.created-at: 2016-09-12T13:12:01Z
          0.repository-url: FolderwithDotinname/datasource
          0.offset: 3
          0.revision: 1.0
          0.size: 8961
          0.connectable: true
          0.downloadable: true
          0.ownerId: 5673426387814912
          0.ownerLuid: 4c653847-7a29-4d5d-a78f-30942871230a
          0.ownerEmail: null
          0.loginAt: 2016-10-03T11:57:47Z
          0.projectName: OtherBookProject/BookProject/Children/Default
          0.projectId: cf2e6678-4c2d-4aab-a82b-eb892289f673
      Response: 200
      RequireSuccessCodeToVerify: true
  
****************/
//@formatter:on

public class ListDatasourcesMethod extends VerifiableDesktopApiMethodBase {

    /**
     * Registers a format input with a placeholder through putIfAbsent, so a format given by the
     * test case is kept and only a missing one is filled in.
     */
    @Override
    protected void addRequiredCallParameters() {
        m_inputParams.putIfAbsent(StringConstants.format, "DEFAULT_VALUE");
    }

    /**
     * Returns null only when the request cannot be sent or the URL is malformed; otherwise it
     * returns whatever was gathered before any parsing failure.
     */
    @Override
    protected Map<String, Object> runit() {
        HashMap<String, Object> responseMap = new HashMap<>();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", VizportalApiLibConfig.getInstance().getUserAgent());
        String url = createMethodUrlString("/published/datasources", true);

        // The query pairs are fixed: xml output, an empty start index and sort column, and
        // English; the XPath parsing below depends on the xml format.
        addPairToHttpParamsList(StringConstants.format, "xml");
        addPairToHttpParamsList(StringConstants.startIndex, "");
        addPairToHttpParamsList(StringConstants.sortColumn, "");
        addPairToHttpParamsList(StringConstants.language, "en");
        waitForSolr();
        TabHttpResponse tabHttpResponse;
        try {
            tabHttpResponse = TabHttpRequest.get(url, m_httpParamslist, null);
        } catch (IOException | URISyntaxException e) {
            // A transport or URI failure is logged and yields null instead of a map, so no
            // response code is recorded.
            s_logger.error(e.toString());
            return null;
        }

        try {
            // Stored as a boxed Integer, which is why defaultVerification compares it with
            // Integer.valueOf(200).
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);

            // A 401 is kept as a response code only; its body is not parsed, so the count and item
            // keys stay absent.
            if (responseCode != 401) {
                // process result
                String xml = tabHttpResponse.getContent();
                responseMap.put(StringConstants.xml, xml);
                Document xmlDoc = XmlHelper.createXmlDoc(XmlHelper.getDefaultDocumentFactory(), xml);
                responseMap.put(StringConstants.xmlDoc, xmlDoc);

                // total_count is the server-reported attribute on the root, kept apart from the
                // number of datasource elements actually present so a test can check both.
                responseMap.put(StringConstants.total_count,
                        XmlHelper.evaluateXPathExpr(xmlDoc, "datasources/@total_count"));

                // XPath count() gives the number of datasource children; it is kept as a String
                // because the verification methods cast it back with (String) before parsing.
                String count = XmlHelper.evaluateXPathExpr(xmlDoc, "count(datasources/datasource)");
                responseMap.put(StringConstants.datasourceCount, count);
                // If the count text is not a plain integer, parseInt throws and the catch below
                // ends parsing with only the keys stored so far.
                int countInt = Integer.parseInt(count);
                for (int i = 0; i < countInt; i++) {
                    // XPath positions start at 1 while key prefixes start at 0: for i = 0 the name
                    // is read from datasources/datasource[1]/name and stored under 0, the
                    // separator and datasourceName, the shape of 0.datasourceName in the example
                    // above.
                    String xPathPrefix = "datasources/datasource[" + Integer.toString(i + 1) + "]/";
                    String xPathPrefixOwner = "datasources/datasource[" + Integer.toString(i + 1) + "]/owner/";
                    String xPathPrefixProject = "datasources/datasource[" + Integer.toString(i + 1) + "]/project/";
                    String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
                    responseMap.put(keyNamePrefix + StringConstants.datasourceName,
                            XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "name"));
                    responseMap.put(keyNamePrefix + StringConstants.datasourceId,
                            XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "id"));
                    responseMap.put(keyNamePrefix + StringConstants.updatedAt,
                            XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "updated-at"));
                    responseMap.put(keyNamePrefix + StringConstants.createdAt,
                            XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "created-at"));
                    responseMap.put(keyNamePrefix + StringConstants.repositoryUrl,
                            XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "repository-url"));
                    responseMap.put(keyNamePrefix + StringConstants.offset,
                            XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "offset"));
                    responseMap.put(keyNamePrefix + StringConstants.revision,
                            XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "revision"));
                    responseMap.put(keyNamePrefix + StringConstants.size,
                            XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "size"));
                    responseMap.put(keyNamePrefix + StringConstants.connectable,
                            XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "connectable"));
                    responseMap.put(keyNamePrefix + StringConstants.downloadable,
                            XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "downloadable"));
                    // Owner fields come from the nested owner element; friendlyName and username
                    // are gathered here but are not among the fields defaultVerification requires.
                    responseMap.put(keyNamePrefix + StringConstants.ownerId,
                            XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefixOwner + "id"));
                    responseMap.put(keyNamePrefix + StringConstants.ownerLuid,
                            XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefixOwner + "luid"));
                    responseMap.put(keyNamePrefix + StringConstants.friendlyName,
                            XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefixOwner + "friendly_name"));
                    responseMap.put(keyNamePrefix + StringConstants.username,
                            XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefixOwner + "name"));
                    responseMap.put(keyNamePrefix + StringConstants.ownerEmail,
                            XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefixOwner + "email"));
                    responseMap.put(keyNamePrefix + StringConstants.loginAt,
                            XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefixOwner + "login_at"));
                    // Project fields come from the project element nested in the same datasource.
                    responseMap.put(keyNamePrefix + StringConstants.projectName,
                            XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefixProject + "name"));
                    responseMap.put(keyNamePrefix + StringConstants.projectId,
                            XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefixProject + "id"));
                }
            }
        } catch (Exception e) {
            // Any failure while reading or parsing is logged at info and not rethrown, since the
            // message notes this may be expected; the partially filled map is still returned.
            s_logger.info("Failed to extract all expected values from response. "
                + "This might be expected based on test case");
        }

        return responseMap;
    }

    /**
     * Requires a status of exactly 200 and an integer count, then requires the ten own fields of
     * each listed datasource; owner and project fields are not required here.
     */
    @Override
    protected void defaultVerification() {

        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
        verifyValueIsInt(StringConstants.datasourceCount);
        // Reads the count back as a String, matching how runit stored it.
        int countDSInt = Integer.parseInt((String) m_response.get(StringConstants.datasourceCount));
        for (int i = 0; i < countDSInt; i++) {
            String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
            verifyValueExists(keyNamePrefix + StringConstants.datasourceName);
            verifyValueExists(keyNamePrefix + StringConstants.datasourceId);
            verifyValueExists(keyNamePrefix + StringConstants.updatedAt);
            verifyValueExists(keyNamePrefix + StringConstants.createdAt);
            verifyValueExists(keyNamePrefix + StringConstants.repositoryUrl);
            verifyValueExists(keyNamePrefix + StringConstants.offset);
            verifyValueExists(keyNamePrefix + StringConstants.revision);
            verifyValueExists(keyNamePrefix + StringConstants.size);
            verifyValueExists(keyNamePrefix + StringConstants.connectable);
            verifyValueExists(keyNamePrefix + StringConstants.downloadable);
        }
    }

    /**
     * Passes each top-level key to verifyValueIfNeeded, then walks the per-datasource keys only
     * when the verify params contain datasourceCount.
     */
    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyValueIfNeeded(StringConstants.total_count);
        verifyValueIfNeeded(StringConstants.datasourceCount);
        if (m_verifyParams.containsKey(StringConstants.datasourceCount)) {
            // The loop length comes from the response count, not the expected one: with 2
            // datasources returned, indices 0 and 1 each go to verifyValueIfNeeded for all
            // eighteen fields.
            int countDSInt = Integer.parseInt((String) m_response.get(StringConstants.datasourceCount));

            for (int i = 0; i < countDSInt; i++) {
                String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
                verifyValueIfNeeded(keyNamePrefix + StringConstants.datasourceName);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.datasourceId);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.updatedAt);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.createdAt);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.repositoryUrl);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.offset);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.revision);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.size);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.connectable);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.downloadable);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.ownerId);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.ownerLuid);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.friendlyName);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.username);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.ownerEmail);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.loginAt);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.projectName);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.projectId);
            }
        }

    }
}
