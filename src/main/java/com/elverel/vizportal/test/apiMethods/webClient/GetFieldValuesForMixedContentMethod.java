/*
 * Runs getFieldValuesForMixedContent for tests and flattens its reply into a map of status, raw
 * JSON, errors, totalCount, moreItems, the number of field values, and each value's label, value
 * and count keyed by index. addRequiredCallParameters fills in missing inputs before runit sends
 * field, labelMatchText and resourceType as strings and sends page and resourceCountFilter as
 * JSON. defaultVerification requires a 200 reply with every indexed entry present.
 * customVerification checks only the requested keys and compares labels without regard to case.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.junit.Assert;

public class GetFieldValuesForMixedContentMethod extends WebClientAPIMethodBase {

    @Override
    public String getMethodName() {
        return "getFieldValuesForMixedContent";
    }

    @Override
    protected void addRequiredCallParameters() {
        // putIfAbsent keeps any value the test supplied and otherwise sets the literal string
        // "DEFAULT_VALUE"; resourceCountFilter gets no such entry.
        m_inputParams.putIfAbsent(StringConstants.field, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.labelMatchText, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.page, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.resourceType, "DEFAULT_VALUE");
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Map<String, Object> runit() {
        Map<String, Object> responseMap = new HashMap<>();

        addStringToParamsListWithKey(StringConstants.field);
        addStringToParamsListWithKey(StringConstants.labelMatchText);
        addJsonToParamsListWithKey(StringConstants.page);
        addStringToParamsListWithKey(StringConstants.resourceType);
        addJsonToParamsListWithKey(StringConstants.resourceCountFilter);

        waitForSolrDeprecated(m_inputParams);

        TabHttpResponse tabHttpResponse = getResponse();
        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);
            // A 401 reply leaves only responseCode in the map.
            if (responseCode != HttpStatus.SC_UNAUTHORIZED) {
                String json = tabHttpResponse.getContent();
                responseMap.put(StringConstants.json, json);

                readErrors(responseMap, json);

                // There is no inner catch here: a missing totalCount, moreItems or fieldValues
                // path goes straight to the outer catch, so fieldCount is then absent rather than
                // "0".
                String totalCount = com.jayway.jsonpath.JsonPath.read(json, "$.result.totalCount").toString();
                responseMap.put(StringConstants.totalCount, totalCount);

                String moreItems = JsonPath.read(json, "$.result.moreItems").toString();
                responseMap.put(StringConstants.moreItems, moreItems);

                String baseJsonPath;
                String prefix;
                List<String> list;

                // The number of labels sets the loop bound; for example, four labels give
                // fieldCount "4" and reads of fieldValues[0] through fieldValues[3].
                list = (List<String>) JsonPath.read(json, "$.result.fieldValues[*].label");
                responseMap.put(StringConstants.fieldCount, Integer.toString(list.size()));

                int countFDInt = list.size();
                for (int i = 0; i < countFDInt; ++i) {
                    baseJsonPath = "$.result.fieldValues[" + Integer.toString(i) + "].";
                    prefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
                    // Values keep the type JsonPath returns; only fieldCount is turned into a
                    // string.
                    responseMap.put(prefix + StringConstants.label, JsonPath.read(json, baseJsonPath + "label"));
                    responseMap.put(prefix + StringConstants.value, JsonPath.read(json, baseJsonPath + "value"));
                    responseMap.put(prefix + StringConstants.count, JsonPath.read(json, baseJsonPath + "count"));
                }
            }
        } catch (Exception e) {
            // Ignore any exceptions as some errors tests doesn't need the parsing to succeed
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }
        return responseMap;
    }

    @Override
    protected void defaultVerification() {
        // Compared as boxed Integers, because runit stores the status code as an Integer.
        Assert.assertEquals(HttpStatus.SC_OK, m_response.get(StringConstants.responseCode));

        verifyValueIsInt(StringConstants.totalCount);
        verifyValueIsInt(StringConstants.fieldCount);
        int countFDInt = Integer.parseInt((String) m_response.get(StringConstants.fieldCount));
        for (int i = 0; i < countFDInt; ++i) {
            String prefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
            verifyValueExists(prefix + StringConstants.label);
            verifyValueExists(prefix + StringConstants.value);
            verifyValueExists(prefix + StringConstants.count);
        }
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();

        verifyValueIfNeeded(StringConstants.totalCount);
        verifyValueIfNeeded(StringConstants.fieldCount);
        verifyValueIfNeeded(StringConstants.moreItems);

        // Per-item checks need a "fieldCount" key in the verify params and iterate over the
        // returned count, not the expected one.
        if (m_verifyParams.containsKey("fieldCount")) {
            int countInt = Integer.parseInt((String) m_response.get(StringConstants.fieldCount));
            for (int i = 0; i < countInt; ++i) {
                String prefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
                // Labels are compared without regard to case, but only when shouldVerify reports
                // that key as requested; value and count use the usual check.
                if (shouldVerify(prefix + StringConstants.label)) {
                	verifyValueIgnoreCase(m_response.get(prefix + StringConstants.label),
                          m_verifyParams.get(prefix + StringConstants.label), prefix + StringConstants.label);
                }
                verifyValueIfNeeded(prefix + StringConstants.value);
                verifyValueIfNeeded(prefix + StringConstants.count);
            }
        }
    }
}
