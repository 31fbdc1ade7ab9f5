package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.webClientApi.viewmodels.EffectivePermissionListViewModel;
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
 * Test wrapper for getEffectivePermissions. It fixes the user list, sends no authorizable, and
 * records the status code and the raw JSON for verification.
 */
public class GetEffectivePermissionsMethod extends WebClientAPIMethodBase {

    @Override
    public String getMethodName() { return "getEffectivePermissions"; }

    @Override
    protected void addRequiredCallParameters() {
        // putIfAbsent only fills keys the test case did not set, so both required parameters are
        // always present.
        m_inputParams.putIfAbsent(StringConstants.userIds, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.authorizables, "DEFAULT_VALUE");
    }

    @Override
    protected Map<String, Object> runit() {
        Map<String, Object> responseMap = new HashMap<String, Object>();

        // Users to get effective permission for.
        addJsonToParamsListWithKey(StringConstants.userIds, "[\"G:p.DefaultSite.users.AdminUser.id\",\"G:p.DefaultSite.users.GroupUser.id\",\"G:p.DefaultSite.users.TestUser.id\",\"G:p.DefaultSite.users.Guest.id\"]");
        
        // Don't bother specifying an authorizable to get the effective permissions for.
        addJsonToParamsListWithKey(StringConstants.authorizables, "");

        TabHttpResponse tabHttpResponse = getResponse();
        int responseCode;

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
            // Failures are only logged. If even the status could not be read, responseCode is
            // absent, and defaultVerification then fails on comparing 200 with null.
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
        int responseCode = (Integer)m_response.get(StringConstants.responseCode);

        if (responseCode != 401) {
            String json = (String)m_response.get(StringConstants.json);
            EffectivePermissionListViewModel viewModel = null;

            // If there was a success, let's de-serialize the JSON
            if (responseCode == 200) {
                // A 200 response is always deserialized. Any other status is deserialized only when
                // an error code has to be compared.
                viewModel = ViewModel.create(json, EffectivePermissionListViewModel.class);
            }

            // If JSON was specified let's verify that the specified value matches
            // what we got from the server response.
            String expectedJson = m_verifyParams.get(StringConstants.json);
            if (!StringUtils.isBlank(expectedJson)) {
                expectedJson = GlobalResponseMap.resolveInnerReferences(expectedJson);

                s_logger.debug("Expected: " + expectedJson);
                s_logger.debug("Actual:   " + json);

                try {
                    // Passing false makes JSONAssert lenient: extra fields in the actual JSON and
                    // a different array order are accepted.
                    JSONAssert.assertEquals(expectedJson, json, false);
                } catch (JSONException e) {
                    // A JSONException means one of the strings is not valid JSON; it is reported
                    // as a test failure rather than an error.
                    Assert.fail(e.getMessage());
                }
            }

            // Let's also make sure expected error code is seen if one was specified by the user
            String expectedErrorCode = m_verifyParams.get(StringConstants.errorCode);
            if (!StringUtils.isBlank(expectedErrorCode)) {
                // Do inner referencing for error code. This is not necessary but
                // just in case we need to provide specific resource GUIDs in the error codes.
                expectedErrorCode = GlobalResponseMap.resolveInnerReferences(expectedErrorCode);
                
                if (viewModel == null) {
                    viewModel = ViewModel.create(json, EffectivePermissionListViewModel.class);
                }

                // Only the first entry in the errors list is compared.
                String actualErrorCode = viewModel.errors.get(0).code;
                
                s_logger.debug("Expected Error Code: " + expectedErrorCode);
                s_logger.debug("Actual Error Code:   " + actualErrorCode);

                Assert.assertEquals(expectedErrorCode, actualErrorCode);
            }
        }
    }
}
