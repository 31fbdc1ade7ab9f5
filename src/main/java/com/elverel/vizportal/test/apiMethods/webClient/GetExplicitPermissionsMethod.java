package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.webClientApi.viewmodels.ExplicitPermissionListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.ViewModel;
import com.elverel.vizportal.test.yamlTestCaseHelpers.GlobalResponseMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.junit.Assert;
import org.skyscreamer.jsonassert.JSONAssert;

/**
 * Test wrapper for getExplicitPermissions. It sends the authorizables from the test case and
 * records the status code and, unless the status is 401, the raw JSON.
 */
public class GetExplicitPermissionsMethod extends WebClientAPIMethodBase {

    @Override
    public String getMethodName() { return "getExplicitPermissions"; }

    @Override
    protected void addRequiredCallParameters() {
        // Only authorizables is required here. The placeholder is used when the test case does not
        // supply one.
        m_inputParams.putIfAbsent(StringConstants.authorizables, "DEFAULT_VALUE");
    }

    @Override
    protected Map<String, Object> runit() {
        Map<String, Object> responseMap = new HashMap<String, Object>();

        // Add authorizables, this has default set in addRequiredCallParameters()
        addJsonToParamsListWithKey(StringConstants.authorizables);

        // Send off the request and get the response.
        TabHttpResponse tabHttpResponse = getResponse();
        int responseCode;

        // There is no reason to throw an assertion here. Instead we delegate the
        // verification to either defaultVerification() or customVerification().
        try {
            // Response code is important, so always extract this value.
            responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);
 
            // Unless the call was unauthorized, let's get the 
            // JSON and include it to the responseMap.
            if (responseCode != 401) {
                String json = tabHttpResponse.getContent();
                responseMap.put(StringConstants.json, json);
            }
        } catch (Exception e) {
            // If even the status could not be read, responseCode is missing from the map, and
            // defaultVerification's comparison with 200 fails.
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }

        return responseMap;
    }

    @Override
    protected void defaultVerification() {
        // Default verification is expected to check that HTTP response code is 200.
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        // The cast relies on runit having stored the status as an Integer.
        int responseCode = (Integer)m_response.get(StringConstants.responseCode);

        if (responseCode != 401) {
            String json = (String)m_response.get(StringConstants.json);
            ExplicitPermissionListViewModel viewModel = null;

            // If there was a success, or an error code is expected, let's de-serialize the JSON
            if (responseCode == 200 || StringUtils.isNotBlank(m_verifyParams.get(StringConstants.errorCode))) {
                // For any other status the view model stays null, as it is not needed below.
                viewModel = ViewModel.create(json, ExplicitPermissionListViewModel.class);
            }

            // If JSON was specified let's verify that the specified value matches
            // what we got from the server response.
            String expectedJson = m_verifyParams.get(StringConstants.json);
            if (StringUtils.isNotBlank(expectedJson)) {
                expectedJson = GlobalResponseMap.resolveInnerReferences(expectedJson);

                s_logger.debug("Expected: " + expectedJson);
                s_logger.debug("Actual:   " + json);

                try {
                    // Lenient mode: extra fields in the actual JSON and a different array order do
                    // not cause a failure.
                    JSONAssert.assertEquals(expectedJson, json, false);
                } catch (JSONException e) {
                    // Invalid JSON on either side becomes a test failure.
                    Assert.fail(e.getMessage());
                }
            }

            // Let's also make sure expected error code is seen if one was specified by the user
            String expectedErrorCode = m_verifyParams.get(StringConstants.errorCode);
            if (StringUtils.isNotBlank(expectedErrorCode)) {
                // Do inner referencing for error code. This is not necessary but
                // just in case we need to provide specific resource GUIDs in the error codes.
                expectedErrorCode = GlobalResponseMap.resolveInnerReferences(expectedErrorCode);
                
                // Assert.fail throws, so the get(0) below only runs when the errors list is
                // non-null.
                if (viewModel.errors == null) {
                    Assert.fail("getExplicitPermissions response does not contain expected error code:" + expectedErrorCode);
                }
                // Only the first error's code is compared with the expected value.
                String actualErrorCode = viewModel.errors.get(0).code;
                
                s_logger.debug("Expected Error Code: " + expectedErrorCode);
                s_logger.debug("Actual Error Code:   " + actualErrorCode);

                Assert.assertEquals(expectedErrorCode, actualErrorCode);
            }
        }
    }
}
