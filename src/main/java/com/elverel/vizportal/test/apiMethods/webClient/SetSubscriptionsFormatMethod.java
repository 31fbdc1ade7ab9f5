/*
 * Drives setSubscriptionsFormat and can confirm its effect against the server's subscription list.
 * runit sends ids, addImageAttachment and addPdfAttachment through the JSON helper, then stores
 * the status code and, unless it is 401, the body and its errors. customVerification compares
 * status and errors with the test case. It then calls verifyAllSuccesful, which reads the sent
 * values back from m_jsonParamslist and checks each subscription's flags in a fresh server
 * listing.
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

import org.junit.Assert;

public class SetSubscriptionsFormatMethod extends WebClientAPIMethodBase
{
    
    @Override
    public String getMethodName()
    {
        return "setSubscriptionsFormat";
    }
    
    @Override
    protected void defaultVerification()
    {
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
        Assert.assertEquals(Integer.valueOf(0), m_response.get(StringConstants.errorCount));
    }
    
    @Override
    protected void customVerification()
    {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();
        verifyAllSuccesful();
    }
    
    @Override
    protected Map<String, Object> runit()
    {
        Map<String, Object> responseMap = new HashMap<String, Object>();
        
        // These three entries land in m_jsonParamslist, where verifyAllSuccesful later reads them
        // as JsonNode values.
        addJsonToParamsListWithKey(StringConstants.ids);
        addJsonToParamsListWithKey(StringConstants.addImageAttachment);
        addJsonToParamsListWithKey(StringConstants.addPdfAttachment);
        
        TabHttpResponse tabHttpResponse = getResponse();
        
        int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
        responseMap.put(StringConstants.responseCode, responseCode);
        
        // A 401 returns with responseCode as the only key, so with allSuccess set the 200
        // assertion in verifyAllSuccesful fails.
        if (responseCode == 401)
        {
            return responseMap;
        }
        
        String json = tabHttpResponse.getContent();
        responseMap.put(StringConstants.json, json);
        
        readErrors(responseMap, json);
        return responseMap;
    }
    
    /**
     * Runs only when the verify params contain allSuccess, whatever its value. It then requires a
     * 200 status, no errors, and every requested subscription to carry each attachment flag sent.
     */
    private void verifyAllSuccesful()
    {
        if (m_verifyParams.containsKey("allSuccess"))
        {
            // The status and error checks come first, so the subscription list is fetched only
            // after the call itself succeeded.
            Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
            Assert.assertEquals(Integer.valueOf(0), m_response.get(StringConstants.errorCount));
            
            // A flag that was not sent is null and is not checked.
            JsonNode expectedImage = (JsonNode) m_jsonParamslist.get(StringConstants.addImageAttachment);
            JsonNode expectedPdf = (JsonNode) m_jsonParamslist.get(StringConstants.addPdfAttachment);
            
            // ids must have been sent as a JSON array for this cast; an empty array checks no
            // subscription.
            ArrayNode expectedSubscriptions = (ArrayNode) m_jsonParamslist.get(StringConstants.ids);
            
            WebClientSubscriptionApi subscriptionsApi = WebClientSubscriptionApi.getSingletonInstance();
            WebClientResponse<SubscriptionListViewModel> listResponse = subscriptionsApi.getSubscriptions(null, null, null, null);
            SubscriptionListViewModel subscriptionList = listResponse.viewModel;
            
            List<SubscriptionViewModel> actualSubscriptions = subscriptionList.subscriptions;
            
            // Indexing by id makes each lookup direct; if two entries share an id, the later one
            // wins.
            Map<String, SubscriptionViewModel> actualSubscriptionsDict = new HashMap<String, SubscriptionViewModel>();
            for (SubscriptionViewModel subscription : actualSubscriptions)
            {
                actualSubscriptionsDict.put(subscription.id, subscription);
            }
            
            for (JsonNode expectedSub : expectedSubscriptions)
            {
                // asText turns a numeric id such as 5 into "5", so numeric and string ids in the
                // request match the same string key.
                String expectedSubId = expectedSub.asText();
                // Every sent id must appear in the fetched list, whether or not any flag was sent.
                Assert.assertTrue(actualSubscriptionsDict.containsKey(expectedSubId));
                // For example, ids ["5"] with attachPdf true passes only if subscription 5 now
                // reports attachPdf true.
                if (expectedImage != null)
                {
                    // asBoolean gives a boolean node's value; text "true" also reads as true,
                    // while other text reads as false.
                    Assert.assertEquals(expectedImage.asBoolean(), actualSubscriptionsDict.get(expectedSubId).attachImage);
                }
                if (expectedPdf != null)
                {
                    Assert.assertEquals(expectedPdf.asBoolean(), actualSubscriptionsDict.get(expectedSubId).attachPdf);
                }
            }
        }
    }
}
