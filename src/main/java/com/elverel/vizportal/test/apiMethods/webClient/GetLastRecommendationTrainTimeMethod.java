/*
 * Names the getLastRecommendationTrainTime call; all other behaviour comes from
 * AutoWebClientAPIMethod.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

public class GetLastRecommendationTrainTimeMethod extends AutoWebClientAPIMethod
{
	@Override
	public String getMethodName ()
	{
		return "getLastRecommendationTrainTime";
	}
}
