package com.elverel.vizportal.test.apiMethods.webClient;

/**
 * This class is responsible for returning settings information about a specified site as a server admin.
 */
public class GetSiteSettingsForServerAdminMethod extends AutoWebClientAPIMethod
{
    /**
     * Returns the API method name.
     * @return The API method name.
     */
    @Override
    public String getMethodName()
    {
        // This API name is shared with GetSiteMethod, but this class uses only the inherited
        // handling.
        return "getSiteSettingsForServerAdmin";
    }
}
