/*
 * Lists published data sources by sending a GET to /published/datasources.xml and flattening the
 * XML reply into the response map. Each data source gets its name, repository URL, owner name and
 * project name under keys prefixed by its zero-based index and globalCalledAsChar, beside a count
 * key. Default verification expects status 200 and every indexed key to exist. Custom verification
 * compares only the values the test case lists, pairing data sources by name regardless of order.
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

public class PublishedDSMethod extends VerifiableDesktopApiMethodBase {
    @Override
    protected Map<String, Object> runit() {
        HashMap<String, Object> responseMap = new HashMap<>();

        String url = createMethodUrlString("/published/datasources.xml", true);

        addPairToHttpParamsList(StringConstants.language, "en");
        addPairToHttpParamsList(StringConstants.query, "");

        // A query given in the input makes the call wait on waitForSolr before the request is
        // sent.
        if(m_inputParams.containsKey(StringConstants.query)) {
            waitForSolr();
        }

        TabHttpResponse tabHttpResponse = null;
        try {
            tabHttpResponse = TabHttpRequest.get(url, m_httpParamslist, null);
        } catch (IOException | URISyntaxException e) {
            s_logger.error(e.toString());
            // On I/O or URI errors the method returns null with no map at all. A parse failure
            // below instead returns a partial map.
            return null;
        }

        try {
            // extract the response code
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);

            // A 401 reply keeps only the status code and skips body parsing.
            if(responseCode != 401) {
                // extract the xml content
                String xml = tabHttpResponse.getContent();
                responseMap.put(StringConstants.xml, xml);

                // extract the xml document
                Document xmlDoc = XmlHelper.createXmlDoc(XmlHelper.getDefaultDocumentFactory(), xml);
                responseMap.put(StringConstants.xmlDoc, xmlDoc);

                // extract the count of datasources from the xml
                String count = XmlHelper.evaluateXPathExpr(xmlDoc, "count(datasources/datasource)");
                responseMap.put("count", count);

                // extract all datasource metadata from the xml
                int countInt = Integer.parseInt(count);
                for(int i = 0; i < countInt; i++){
                    // XPath positions start at 1 while keys start at 0. For i = 0, the code reads
                    // datasources/datasource[1]/name and stores it under "0" + globalCalledAsChar
                    // + datasourceName.
                    String xPathPrefix = "datasources/datasource[" + Integer.toString(i + 1) + "]/";
                    String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
                    responseMap.put(keyNamePrefix + StringConstants.datasourceName, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "name"));
                    responseMap.put(keyNamePrefix + StringConstants.repositoryUrl, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "repository-url"));
                    responseMap.put(keyNamePrefix + StringConstants.ownerName, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "owner/name"));
                    responseMap.put(keyNamePrefix + StringConstants.projectName, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "project/name"));
                }
            }
        } catch (Exception e) {
            // Any exception keeps the keys already stored; it is logged at info level and not
            // rethrown.
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }
        return responseMap;
    }

    @Override
    protected void defaultVerification() {
        // runit stores the status as an int, which is autoboxed to Integer, so it compares equal
        // to Integer.valueOf(200).
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));

        verifyValueIsInt(StringConstants.count);
        // The cast holds because runit stores the XPath result string under count.
        int countInt = Integer.parseInt((String)m_response.get(StringConstants.count));

        for(int i = 0; i < countInt; i++){
            String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
            verifyValueExists(keyNamePrefix + StringConstants.datasourceName);
            verifyValueExists(keyNamePrefix + StringConstants.repositoryUrl);
            verifyValueExists(keyNamePrefix + StringConstants.ownerName);
            verifyValueExists(keyNamePrefix + StringConstants.projectName);
        }
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyValueIfNeeded(StringConstants.count);
        // The list comparison runs only when the test case specifies a count.
        if(m_verifyParams.containsKey("count")){
            int countInt = Integer.parseInt((String)m_response.get(StringConstants.count));
            // The count and datasourceName are handed to verifyListIgnoreOrder. For each
            // response/expected prefix pair it supplies, the callback checks the three remaining
            // fields.
            verifyListIgnoreOrder(countInt, StringConstants.datasourceName, new VerifiableHttpAPIWrapperMethodBase.IVerifyListElements(){
                @Override
                public void verifyValues(String responseKeyPrefix, String verifyKeyPrefix) {
                    verifyValueIfNeeded(responseKeyPrefix + StringConstants.repositoryUrl, verifyKeyPrefix + StringConstants.repositoryUrl);
                    verifyValueIfNeeded(responseKeyPrefix + StringConstants.ownerName, verifyKeyPrefix + StringConstants.ownerName);
                    verifyValueIfNeeded(responseKeyPrefix + StringConstants.projectName, verifyKeyPrefix + StringConstants.projectName);
                }
            });
        }
    }
}
