/*
 * Runs the getWorkbookActions web-client call and records which workbook actions the reply
 * reports. runit fills in the id parameter, waits, sends the request, and stores the status code,
 * the raw JSON and any errors, then one key per action flag. defaultVerification requires a 200
 * status and nine of those flags. customVerification passes the status, the errors and all ten
 * flags to the conditional checks.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

/**
 * Extends WebClientAPIMethodBase directly, so it builds the response map itself in runit instead
 * of overriding a parsing hook.
 */
public class GetWorkbookActionsMethod extends WebClientAPIMethodBase
{

    @Override
    public String getMethodName()
    {
        return "getWorkbookActions";
    }

    @Override
    protected void addRequiredCallParameters()
    {
        // putIfAbsent keeps any id the test case already supplied; the placeholder is stored only
        // when none is given, so the key exists before runit reads it.
        m_inputParams.putIfAbsent(StringConstants.id, "DEFAULT_VALUE");
    }

    @Override
    protected Map<String, Object> runit()
    {
        Map<String, Object> responseMap = new HashMap<String, Object>();

        addJsonToParamsListWithKey(StringConstants.id, StringConstants.globalKey(StringConstants.workbookId));

        // The wait completes before getResponse is called, so the request goes out only after it
        // returns.
        waitForSolrDeprecated(m_inputParams);
        TabHttpResponse tabHttpResponse = getResponse();

        try
        {
            // The code is stored as an Integer boxed from int; assertEquals(200, ...) in
            // defaultVerification compares it as an object, so storing it as a String would make
            // that check fail.
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);
            // On 401 the map holds only responseCode; no JSON, errors or action keys are stored.
            if (responseCode == 401)
            {
                // ignore result and return
                return responseMap;
            }

            String json = tabHttpResponse.getContent();
            responseMap.put(StringConstants.json, json);
            // Errors are read before the action fields, so they are recorded even when the action
            // paths are missing.
            readErrors(responseMap, json);

            responseMap.put(StringConstants.del, JsonPath.read(json, "$.result.del"));
            responseMap.put(StringConstants.download, JsonPath.read(json, "$.result.download"));
            responseMap.put(StringConstants.launchWebAuthoring, JsonPath.read(json, "$.result.launchWebAuthoring"));
            responseMap.put(StringConstants.refreshExtract, JsonPath.read(json, "$.result.refreshExtract"));
            responseMap.put(StringConstants.setDescription, JsonPath.read(json, "$.result.setDescription"));
            responseMap.put(StringConstants.setDisplayTabs, JsonPath.read(json, "$.result.setDisplayTabs"));
            responseMap.put(StringConstants.setOwner, JsonPath.read(json, "$.result.setOwner"));
            responseMap.put(StringConstants.setPermissions, JsonPath.read(json, "$.result.setPermissions"));
            responseMap.put(StringConstants.setProject, JsonPath.read(json, "$.result.setProject"));
            responseMap.put(StringConstants.setTags, JsonPath.read(json, "$.result.setTags"));
        }
        catch (Exception e)
        {
            // Any exception keeps the keys stored so far. For example, if setOwner were absent,
            // del through setDisplayTabs would be stored, while setOwner, setPermissions,
            // setProject and setTags would not.
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }
        return responseMap;
    }

    @Override
    protected void defaultVerification()
    {
        Assert.assertEquals(200, m_response.get(StringConstants.responseCode));
        // refreshExtract is not among the required keys here; only customVerification looks at it.
        verifyValueExists(StringConstants.setProject);
        verifyValueExists(StringConstants.setTags);
        verifyValueExists(StringConstants.setOwner);
        verifyValueExists(StringConstants.setDescription);
        verifyValueExists(StringConstants.setPermissions);
        verifyValueExists(StringConstants.del);
        verifyValueExists(StringConstants.download);
        verifyValueExists(StringConstants.launchWebAuthoring);
        verifyValueExists(StringConstants.setDisplayTabs);
    }

    @Override
    protected void customVerification()
    {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();
        verifyValueIfNeeded(StringConstants.del);
        verifyValueIfNeeded(StringConstants.download);
        verifyValueIfNeeded(StringConstants.launchWebAuthoring);
        verifyValueIfNeeded(StringConstants.refreshExtract);
        verifyValueIfNeeded(StringConstants.setProject);
        verifyValueIfNeeded(StringConstants.setTags);
        verifyValueIfNeeded(StringConstants.setOwner);
        verifyValueIfNeeded(StringConstants.setDescription);
        verifyValueIfNeeded(StringConstants.setPermissions);
        verifyValueIfNeeded(StringConstants.setDisplayTabs);
    }

}
