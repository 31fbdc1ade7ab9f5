/*
 * Sends getNotificationEnabledSettingsForServer, a name that differs from this class's name;
 * behaviour is inherited.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

public class GetNotificationsSettingsForServerMethod extends AutoWebClientAPIMethod
{
	@Override
	public String getMethodName ()
	{
		return "getNotificationEnabledSettingsForServer";
	}
}
