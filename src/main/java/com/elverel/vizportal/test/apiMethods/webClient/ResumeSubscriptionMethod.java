/*
 * Resumes a subscription by sending the id input as JSON to the resumeSubscription call and
 * recording the status code, body and error count. By default verification expects HTTP 200 and
 * zero errors. When the verify parameters contain allSuccess, verifyAllSuccesful also fetches the
 * current subscriptions through the WebClientSubscriptionApi singleton and checks them against the
 * ids that were sent. That check reads m_jsonParamslist, so it depends on runit having added the
 * id parameter first.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.webClientApi.WebClientResponse;
import com.elverel.vizportal.test.webClientApi.WebClientSubscriptionApi;
import com.elverel.vizportal.test.webClientApi.viewmodels.SubscriptionListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SubscriptionViewModel;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.junit.Assert;

public class ResumeSubscriptionMethod extends WebClientAPIMethodBase {
    @Override
    public String getMethodName() {
        return "resumeSubscription";
    }

    @Override
    protected void defaultVerification() {
        Assert.assertEquals(HttpStatus.SC_OK, m_response.get(StringConstants.responseCode));
        // Equality needs readErrors to have stored an Integer zero, since assertEquals compares
        // objects.
        Assert.assertEquals(0, m_response.get(StringConstants.errorCount));
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();
        verifyAllSuccesful();
    }

    @Override
    protected Map<String, Object> runit() {
        HashMap<String, Object> responseMap = new HashMap<String, Object>();

        addJsonToParamsListWithKey(StringConstants.id);
        TabHttpResponse tabHttpResponse = getResponse();
        // Unlike the tag methods, no try block guards the status or body reads, so any exception
        // propagates out of runit.
        int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();

        responseMap.put(StringConstants.responseCode, responseCode);

        // For a 401 the body is not read, so responseMap has no errorCount.
        if (responseCode == HttpStatus.SC_UNAUTHORIZED) {
            return responseMap;
        }

        String json = tabHttpResponse.getContent();
        responseMap.put(StringConstants.json, json);
        readErrors(responseMap, json);

        return responseMap;
    }

    private void verifyAllSuccesful() {

        if (m_verifyParams.containsKey("allSuccess")) {
            Assert.assertEquals(HttpStatus.SC_OK, m_response.get(StringConstants.responseCode));
            Assert.assertEquals(0, m_response.get(StringConstants.errorCount));

            String id = m_inputParams.get(StringConstants.id);
            // The cast assumes the id parameter was added as a JSON array such as ["12"]; any
            // other node type throws ClassCastException.
            ArrayNode expectedSubscriptions = (ArrayNode) m_jsonParamslist.get(StringConstants.id);

            WebClientSubscriptionApi api = WebClientSubscriptionApi.getSingletonInstance();
            WebClientResponse<SubscriptionListViewModel> response = api.getSubscriptions(null, null, null, null);

            List<SubscriptionViewModel> actualSubscriptions = response.viewModel.subscriptions;
            Map<String, SubscriptionViewModel> idToSubscriptionMap = new HashMap<>();

            // At most one subscription may exist after the call; a null list passes here but then
            // fails containsKey for any expected id.
            Assert.assertTrue(actualSubscriptions == null || actualSubscriptions.size() <= 1);
            if (actualSubscriptions != null) {
                for (SubscriptionViewModel subscription : actualSubscriptions) {
                    idToSubscriptionMap.put(subscription.id, subscription);
                }
            }

            for (JsonNode node : expectedSubscriptions) {
                String textId = node.asText();
                Assert.assertTrue(idToSubscriptionMap.containsKey(textId));
                // Each expected id must map to a subscription whose id equals the raw id input
                // string.
                Assert.assertEquals(id, idToSubscriptionMap.get(textId).id);
            }
        }
    }
}
