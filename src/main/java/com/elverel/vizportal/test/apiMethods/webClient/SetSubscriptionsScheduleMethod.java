/*
 * Runs the setSubscriptionsSchedule call, sending ids as JSON and scheduleId as a string. It
 * gathers the status code, raw body and parsed errors into the map that verification later reads
 * as m_response. Default verification expects status 200 and an errorCount of 0. When allSuccess
 * is requested, custom verification also re-reads the subscriptions to confirm that each requested
 * id now carries the requested schedule.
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

public class SetSubscriptionsScheduleMethod extends WebClientAPIMethodBase {

    @Override
    public String getMethodName() {
        return "setSubscriptionsSchedule";
    }

    @Override
    protected void defaultVerification() {
        Assert.assertEquals(new Integer(HttpStatus.SC_OK),
                     m_response.get(StringConstants.responseCode));
        Assert.assertEquals(new Integer(0),m_response.get(StringConstants.errorCount));
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();
        verifyAllSuccesful();
    }

    @Override
    protected Map<String, Object> runit() {
        Map schedulesResponse = new HashMap<>();
        // The ids JSON registered here is read back from m_jsonParamslist as an ArrayNode in
        // verifyAllSuccesful, so that key must stay a JSON parameter.
        addJsonToParamsListWithKey(StringConstants.ids);
        addStringToParamsListWithKey(StringConstants.scheduleId);

        TabHttpResponse response = this.getResponse();
        Integer responseCode = response.getResponse().getStatusLine().getStatusCode();
        schedulesResponse.put(StringConstants.responseCode, responseCode);

        // On a 401 the map holds only responseCode, so json and any error entries are never set
        // for unauthorized calls.
        if(responseCode == HttpStatus.SC_UNAUTHORIZED) {
            return schedulesResponse;
        }

        String json = response.getContent();
        schedulesResponse.put(StringConstants.json, json);
        readErrors(schedulesResponse,json);
        return schedulesResponse;
    }

    private void verifyAllSuccesful() {
        // The allSuccess key only switches this check on; its value is never read.
        if(m_verifyParams.containsKey("allSuccess")) {
            Assert.assertEquals(new Integer(HttpStatus.SC_OK),
                         m_response.get(StringConstants.responseCode));
            Assert.assertEquals(new Integer(0),m_response.get(StringConstants.errorCount));

            String scheduledId = m_inputParams.get(StringConstants.scheduleId);
            ArrayNode subscriptionIds = (ArrayNode) m_jsonParamslist.get(StringConstants.ids);

            WebClientSubscriptionApi subscriptionApi =
                    WebClientSubscriptionApi.getSingletonInstance();
            // Subscriptions are fetched with all four arguments null and then indexed by id, so
            // each requested id can be looked up directly.
            WebClientResponse<SubscriptionListViewModel> response = subscriptionApi
                    .getSubscriptions(null, null, null ,null);
            List<SubscriptionViewModel> subscriptions = response.viewModel.subscriptions;

            Map<String,SubscriptionViewModel> idToSubscription = new HashMap<>();
            for (SubscriptionViewModel subscription : subscriptions) {
                idToSubscription.put(subscription.id, subscription);
            }

            for (JsonNode subscriptionId : subscriptionIds) {
                // Example: for ids ["a","b"] and scheduleId "s1", the check passes only if both a
                // and b appear in the listing with scheduleId "s1". A missing id fails the
                // containsKey assertion before the schedule comparison can dereference a null
                // entry.
                String extractionId = subscriptionId.asText();
                Assert.assertTrue(idToSubscription.containsKey(extractionId));
                Assert.assertEquals(scheduledId,
                                    idToSubscription.get(extractionId).scheduleId);
            }
        }
    }
}
