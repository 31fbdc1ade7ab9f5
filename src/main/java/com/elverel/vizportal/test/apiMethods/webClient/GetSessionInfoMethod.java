package com.elverel.vizportal.test.apiMethods.webClient;

/**
 * This class is responsible for getting information about the current session.
 */
public class GetSessionInfoMethod extends AutoWebClientAPIMethod
{
    /**
     * Returns the API method name.
     * @return The API method name.
     */
    @Override
    public String getMethodName()
    {
        // All request and response handling is inherited; only the API name is defined here.
        return "getSessionInfo";
    }
}
