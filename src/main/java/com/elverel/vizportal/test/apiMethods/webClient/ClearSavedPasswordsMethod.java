/*
 * Declares the clearSavedPasswords call for the auto-parsing base class, which sends the
 * parameters defined here and flattens the JSON reply.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.helpers.VizportalApiLibConfig;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * API Method class for the Clear Saved Passwords Call
 */
public class ClearSavedPasswordsMethod extends AutoWebClientAPIMethod
{
    @Override
    public String getMethodName()
    {
        return "clearSavedPasswords";
    }

    @Override
    protected List<ParamProperties> constructParamProperties()
    {
        List<ParamProperties> returnList = new ArrayList<>();
        // Authenticity token added by default
        returnList.add(new ParamProperties(StringConstants.authenticity_token, false, true));
        // The base runit never sends solr_wait_time as a parameter. It consumes it to wait for
        // Solr, with the configured wait time as the default.
        returnList.add(new ParamProperties(StringConstants.solr_wait_time, false, false,
            VizportalApiLibConfig.getInstance().getSolrWaitTime()));
        return returnList;
    }
}
