/*
 * Names the getLastViewRecTrainTime call; AutoWebClientAPIMethod supplies all other behaviour.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

public class GetLastViewRecTrainTimeMethod extends AutoWebClientAPIMethod
{
	@Override
	public String getMethodName ()
	{
		return "getLastViewRecTrainTime";
	}
}
