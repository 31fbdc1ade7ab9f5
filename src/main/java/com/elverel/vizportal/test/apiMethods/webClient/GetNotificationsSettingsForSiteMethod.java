/*
 * Names the getNotificationEnabledSettingsForSite call and declares siteId as its only parameter,
 * leaving the request and response handling to AutoWebClientAPIMethod.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

public class GetNotificationsSettingsForSiteMethod extends AutoWebClientAPIMethod
{
	@Override
	public String getMethodName ()
	{
		return "getNotificationEnabledSettingsForSite";
	}

	@Override
	protected List<ParamProperties> constructParamProperties()
	{
		List<ParamProperties> returnList = new ArrayList<ParamProperties>();
		// The flags here are true then false, the reverse of the id entries in the metric and
		// linked-task methods.
		returnList.add(new ParamProperties(StringConstants.siteId, true, false));
		return returnList;
	}
}
