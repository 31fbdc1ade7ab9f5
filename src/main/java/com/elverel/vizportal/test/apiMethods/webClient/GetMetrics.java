/*
 * Names the getMetrics call; AutoWebClientAPIMethod supplies all other behaviour.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

/**
 * Runs getMetrics
 */
public class GetMetrics extends AutoWebClientAPIMethod
{
	@Override
	public String getMethodName()
	{
		return "getMetrics";
	}
}
