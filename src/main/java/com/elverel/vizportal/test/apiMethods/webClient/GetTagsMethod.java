/*
 * Sends the getTags request with optional filter, page and order parameters and flattens the
 * result into a map holding totalCount, the number of tags, and each tag's name under its index
 * key. Both verifiers read that map back through m_response and use tagCount to rebuild the
 * per-tag keys that runit built. The tags read has no local PathNotFoundException catch, so a
 * missing tags array ends parsing at the outer catch and tagCount is never stored.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Predicate;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Assert;

public class GetTagsMethod extends WebClientAPIMethodBase
{
    @Override
    public String getMethodName()
    {
        return "getTags";
    }

    @Override
    protected void addRequiredCallParameters()
    {
    }

    @Override
    protected Map<String, Object> runit()
    {
        Map<String, Object> responseMap = new HashMap<String, Object>();
        
        // Input parameters to be added to URL
        addJsonToParamsListWithKey(StringConstants.filter);
        addJsonToParamsListWithKey(StringConstants.page);
        addJsonToParamsListWithKey(StringConstants.order);
        waitForSolrDeprecated(m_inputParams);
        
        // Send request
        TabHttpResponse tabHttpResponse = getResponse();

        // Parse response. Remember to catch exceptions
        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);
            if (responseCode != 401) {
                String json = tabHttpResponse.getContent();
                responseMap.put(StringConstants.json, json);
                readErrors(responseMap, json);
                
                // A missing totalCount throws here, before tagCount is stored.
                String totalCount = JsonPath.read(json, "$.result.totalCount", new Predicate[0]).toString();
                responseMap.put(StringConstants.totalCount, totalCount);

                // The size of the name list becomes tagCount and also bounds the loop below.
                List<String> tagNames = JsonPath.read(json, "$.result.tags[*].name", new Predicate[0]);
                responseMap.put(StringConstants.tagCount, Integer.toString(tagNames.size()));
                
                int countTGInt = tagNames.size();
                for (int i = 0; i < countTGInt; i++) {
                    String jsonPathPrefix = "$.result.tags["+Integer.toString(i)+"].";
                    // Example: tag 3 is read from $.result.tags[3].name and stored under 3,
                    // separator, tagName. No section name is added because tags are the only list
                    // in this response.
                    String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
                    responseMap.put(keyNamePrefix + StringConstants.tagName,
                            JsonPath.read(json, jsonPathPrefix + "name", new Predicate[0]));
                }
            }
        } catch (Exception e) {
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }
        return responseMap;
    }

    @Override
    protected void defaultVerification()
    {
        // Only 200 passes, compared as an Integer with the boxed code that runit stored.
        Assert.assertEquals(200, m_response.get(StringConstants.responseCode));
        verifyValueIsInt(StringConstants.totalCount);
        verifyValueIsInt(StringConstants.tagCount);
        
        // Cast to String because runit stores tagCount through Integer.toString; zero tags skip
        // the loop.
        int countTGInt = Integer.parseInt((String)m_response.get(StringConstants.tagCount));
        for (int i = 0; i < countTGInt; i++) {
            String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
            verifyValueExists(keyNamePrefix + StringConstants.tagName);
        }
    }

    @Override
    protected void customVerification()
    {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();
        
        verifyValueIfNeeded(StringConstants.totalCount);
        verifyValueIfNeeded(StringConstants.tagCount);
        
        // Per-tag names are checked only when the test case gives tagCount, and the loop bound is
        // the count from the response.
        if (m_verifyParams.containsKey("tagCount")) {
            int countInt = Integer.parseInt((String)m_response.get(StringConstants.tagCount));
            for (int i = 0; i < countInt; i++) {
                String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
                verifyValueIfNeeded(keyNamePrefix + StringConstants.tagName);
            }
        }
    }
}
