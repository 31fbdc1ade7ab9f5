package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.apiMethods.common.IPollable;
import com.elverel.vizportal.test.apiMethods.common.PollInfo;

/**
 * This class contains everything needed to make the getDataConnections API call
 * and verify the result.
 */
public class GetDataConnectionsMethod extends AutoWebClientAPIMethod implements IPollable {

    @Override
    public String getMethodName() {
        return "getDataConnections";
    }

    @Override
    public PollInfo getPollInfo() {
        // A new instance makes each poll request, carrying this call's response and parameters.
        return PollInfo.forSelfPollingMethod(new GetDataConnectionsMethod(), m_response, m_inputParams, m_verifyParams);
    }

    // Tells the base class whether the inputParams need to be escaped prior to making the call.
    @Override
    public boolean shouldEscapeInput() {
        return false;
    }
}
