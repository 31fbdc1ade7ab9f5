/*
 * Describes the getContentForUser call to the automatic base class through a parameter list. It
 * overrides verification to require a 200 status by default, or to check the status and errors
 * named in the test case.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.helpers.VizportalApiLibConfig;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;

/**
 * This class contains everything needed to make the getContentForUser API call
 * and verify the result.
 */
public class GetContentForUserMethod extends AutoWebClientAPIMethod {

    @Override
    public String getMethodName() {
        return "getContentForUser";
    }

    @Override
    protected void defaultVerification() {
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();
    }

    @Override
    protected List<ParamProperties> constructParamProperties() {
        List<ParamProperties> returnList = new ArrayList<>();
        returnList.add(new ParamProperties(StringConstants.filter, true, false));
        returnList.add(new ParamProperties(StringConstants.page, true, false));
        returnList.add(new ParamProperties(StringConstants.order, true, false));
        // Unlike the three call parameters, solr_wait_time gets false as its first flag and a
        // default value taken from the shared VizportalApiLibConfig instance.
        returnList.add(new ParamProperties(StringConstants.solr_wait_time, false, false, VizportalApiLibConfig.getInstance().getSolrWaitTime()));
        return returnList;
    }
}
