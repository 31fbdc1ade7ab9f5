/*
 * Fetches the members of a group by id as XML and flattens each user into indexed entries of the
 * response map. runit stores count, then for member i keys made of i, a separator character and
 * friendly_name or id. defaultVerification walks the same indices, requiring a name and a numeric
 * id for each member. customVerification, when count is expected, matches members by id regardless
 * of order and compares their names. getPollInfo lets the call be repeated through a fresh
 * instance.
 */
package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.apiMethods.common.IPollable;
import com.elverel.vizportal.test.apiMethods.common.PollInfo;
import com.elverel.vizportal.test.apiMethods.common.VerifiableHttpAPIWrapperMethodBase;
import com.elverel.vizportal.test.helpers.XmlHelper;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;
import org.w3c.dom.Document;

public class GetGroupMembersMethod extends VerifiableDesktopApiMethodBase implements IPollable {

    @Override
    protected void addRequiredCallParameters() {
        m_inputParams.putIfAbsent(StringConstants.id, "DEFAULT_VALUE");
    }

    @Override
    protected Map<String, Object> runit()  {
        HashMap<String, Object> responseMap = new HashMap<>();
        // The input is named id, but when it is absent the lookup is given the global groupId key.
        String groupId = m_inputParams.get(StringConstants.id, StringConstants.globalKey(StringConstants.groupId));
        String url =  createMethodUrlString(String.format("/get_members/groups/%s.xml", groupId), true);
        // Request the response in English.
        addPairToHttpParamsList(StringConstants.language, "en");
        TabHttpResponse tabHttpResponse;
        try {
            tabHttpResponse = TabHttpRequest.get(url, m_httpParamslist, null);
        } catch (IOException | URISyntaxException e) {
            s_logger.error(e.toString());
            return null;
        }
        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);
            // Every status except 401 has its body parsed, so other error bodies are read as XML
            // too; without group_members/user nodes the count comes out as 0, and a body that
            // fails to parse falls into the catch below.
            if (responseCode != 401) {
                String xml = tabHttpResponse.getContent();
                responseMap.put(StringConstants.xml, xml);
                Document xmlDoc;

                xmlDoc = XmlHelper.createXmlDoc(XmlHelper.getDefaultDocumentFactory(), xml);

                responseMap.put(StringConstants.xmlDoc, xmlDoc);
              
                // The count is kept as a string in the map and parsed here to drive the loop.
                String count = XmlHelper.evaluateXPathExpr(xmlDoc, "count(group_members/user)");

                responseMap.put("count", count);

                int countInt = Integer.parseInt(count);                
                for (int i = 0; i < countInt ; i++) {
                    // XPath positions are 1-based while map keys are 0-based, so the first user is
                    // read from group_members/user[1]/ and stored under keys beginning with 0 and
                    // the separator character.
                    String xPathPrefix = "group_members/user[" + Integer.toString(i + 1) + "]/"; 
                    String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;

                    responseMap.put(keyNamePrefix + StringConstants.friendly_name, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "friendly_name"));
                    responseMap.put(keyNamePrefix + StringConstants.id, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "id"));
                }
            }    
        } catch (Exception e) {
            s_logger.info("Failed to extract all expected values from response. "
                    + "This might be expected based on test case");
        }
        return responseMap;
    }

    // IPollable 
    @Override
    public PollInfo getPollInfo() {
        // A new GetGroupMembersMethod is paired with this call's response, inputs and expected
        // values, so PollInfo can rerun the same request against the same checks.
        return PollInfo.forSelfPollingMethod(new GetGroupMembersMethod(), m_response, m_inputParams, m_verifyParams);
    }
    
    @Override
    protected void defaultVerification() {
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
        // count must pass as an integer before it is parsed to bound the loop below.
        verifyValueIsInt(StringConstants.count);
        int countInt = Integer.parseInt((String) m_response.get(StringConstants.count));
        for (int i = 0; i < countInt ; i++) {
            String keyNamePrefix = Integer.toString(i) +  StringConstants.globalCalledAsChar;
            verifyValueExists(keyNamePrefix + StringConstants.friendly_name);
            verifyValueIsInt(keyNamePrefix + StringConstants.id);
        }
    }
  
    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyValueIfNeeded(StringConstants.count);
        // The order-free comparison runs only when the test case expects a count; it is given the
        // member count and id as the matching key, and for each pair of prefixes the callback
        // compares friendly names.
        if (m_verifyParams.containsKey("count")) {             
            int countInt = Integer.parseInt((String) m_response.get(StringConstants.count));                         
            verifyListIgnoreOrder(countInt, StringConstants.id, new VerifiableHttpAPIWrapperMethodBase.IVerifyListElements() {
                @Override
                public void verifyValues(String responseKeyPrefix, String verifyKeyPrefix) {
                    // id are unique and present in both. Therefore just compare friendly names.
                    verifyValueIfNeeded(responseKeyPrefix + StringConstants.friendly_name,
                            verifyKeyPrefix + StringConstants.friendly_name);
                }                    
            });
        }
    }
    
}
