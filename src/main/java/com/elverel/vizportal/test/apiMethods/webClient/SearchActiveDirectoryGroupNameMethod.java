/*
 * Searches directory group names for the name input and flattens each returned group into numbered
 * entries of the response map. On a 200 reply, runit turns the result.groups array into a count
 * plus three keys per group, each prefixed by the group's index and
 * StringConstants.globalCalledAsChar. defaultVerification demands that every indexed key exists,
 * and customVerification compares them with expected values only where the test asks.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Assert;

public class SearchActiveDirectoryGroupNameMethod extends WebClientAPIMethodBase {

    @Override
    public String getMethodName() {
        return "searchActiveDirectoryGroupName";
    }

    @Override
    protected void defaultVerification() {
        Assert.assertEquals(200, m_response.get(StringConstants.responseCode));
        verifyValueExists(StringConstants.totalCount);
        // runit stores the count as an Integer, so this cast unboxes it. The loop then expects
        // indexes 0 to count-1; for example, two groups need the name, id and domainName keys for
        // indexes 0 and 1.
        int countPJInt = (int) m_response.get(StringConstants.totalCount);
        for (int i = 0; i < countPJInt; i++) {
            String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
            verifyValueExists(keyNamePrefix + StringConstants.name);
            verifyValueExists(keyNamePrefix + StringConstants.id);
            verifyValueExists(keyNamePrefix + StringConstants.domainName);
        }
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();
        verifyValueIfNeeded(StringConstants.totalCount);

        // A non-200 reply leaves no totalCount, so this check skips the per-group loop rather than
        // casting a missing value.
        if (m_response.containsKey("totalCount")) {
            int countPJInt = (int) m_response.get(StringConstants.totalCount);

            for (int i = 0; i < countPJInt; i++) {
                String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
                verifyValueIfNeeded(keyNamePrefix + StringConstants.name);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.id);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.domainName);
            }
        }
    }

    @Override
    protected Map<String, Object> runit() {
        HashMap<String, Object> responseMap = new HashMap<>();
        addStringToParamsListWithKey(StringConstants.name);

        TabHttpResponse tabHttpResponse = getResponse();

        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);
            if (responseCode != 401) {
                String json = tabHttpResponse.getContent();
                responseMap.put(StringConstants.json, json);
                readErrors(responseMap, json);

                // Groups are read only on 200; other codes keep just the code, body and errors. A
                // 200 body without result.groups makes JsonPath throw, which the catch below
                // absorbs, leaving no counts in the map.
                if (responseCode == 200) {
                    List<Map<String, String>> groups = JsonPath.read(json, "$.result.groups[*]");
                    // groupCount and totalCount both receive the list size.
                    responseMap.put(StringConstants.groupCount, groups.size());

                    int countInt = groups.size();
                    responseMap.put(StringConstants.totalCount, countInt);
                    for (int i = 0; i < countInt; i++) {
                        Map<String, String> group = groups.get(i);
                        String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
                        responseMap.put(keyNamePrefix + StringConstants.name, group.get(StringConstants.name));
                        responseMap.put(keyNamePrefix + StringConstants.id, group.get(StringConstants.id));
                        responseMap.put(keyNamePrefix + StringConstants.domainName, group.get(StringConstants.domainName));
                    }
                }
            }
        } catch (Exception e) {
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }

        return responseMap;
    }

}
