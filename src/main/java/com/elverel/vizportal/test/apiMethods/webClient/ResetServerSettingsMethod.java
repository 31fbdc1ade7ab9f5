/*
 * Declares the resetServerSettings call with an authenticity token parameter and a solr wait time
 * parameter.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.helpers.VizportalApiLibConfig;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

public class ResetServerSettingsMethod extends AutoWebClientAPIMethod {
    @Override
    public String getMethodName() {
        return "resetServerSettings";
    }

    @Override
    protected List<ParamProperties> constructParamProperties() {
        List<ParamProperties> returnList = new ArrayList<>();
        returnList.add(new ParamProperties(StringConstants.authenticity_token, false, true));
        // The solr wait time default is read from the VizportalApiLibConfig singleton each time
        // the list is built, so every call uses the current configured value.
        returnList.add(new ParamProperties(StringConstants.solr_wait_time, false, false, VizportalApiLibConfig.getInstance().getSolrWaitTime()));
        return returnList;
    }
}
