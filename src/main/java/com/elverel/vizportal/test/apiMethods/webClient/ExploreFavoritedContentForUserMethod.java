/*
 * Runs exploreFavoritedContentForUser through the auto web-client base, expecting status 200 by
 * default and checking the status and errors that a test case names.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.helpers.VizportalApiLibConfig;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.junit.Assert;

public class ExploreFavoritedContentForUserMethod extends AutoWebClientAPIMethod
{

    @Override
    public String getMethodName()
    {
        return "exploreFavoritedContentForUser";
    }

    @Override
    protected void defaultVerification()
    {
        Assert.assertEquals(HttpStatus.SC_OK, m_response.get(StringConstants.responseCode));
    }

    @Override
    protected void customVerification()
    {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();
    }
    
    @Override
    protected List<ParamProperties> constructParamProperties()
    {
        // Declares the same three entries as exploreFavoriteContentForUser: filter and order with
        // flags true and false, then solr_wait_time, whose default comes from
        // VizportalApiLibConfig.
        List<ParamProperties> returnList = new ArrayList<ParamProperties>();

        returnList.add(new ParamProperties(StringConstants.filter, true, false));
        returnList.add(new ParamProperties(StringConstants.order, true, false));
        returnList.add(new ParamProperties(StringConstants.solr_wait_time, false, false,
                VizportalApiLibConfig.getInstance().getSolrWaitTime()));

        return returnList;
    }
}
