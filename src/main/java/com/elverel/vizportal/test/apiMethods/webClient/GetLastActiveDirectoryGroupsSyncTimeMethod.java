/*
 * Names the getLastActiveDirectoryGroupsSyncTime call; all other behaviour comes from
 * AutoWebClientAPIMethod.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

public class GetLastActiveDirectoryGroupsSyncTimeMethod extends AutoWebClientAPIMethod
{
	@Override
	public String getMethodName ()
	{
		return "getLastActiveDirectoryGroupsSyncTime";
	}
}
