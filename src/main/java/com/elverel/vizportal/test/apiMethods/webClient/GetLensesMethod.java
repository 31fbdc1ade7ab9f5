/*
 * Names the getLenses call; AutoWebClientAPIMethod supplies all other behaviour.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

public class GetLensesMethod extends AutoWebClientAPIMethod
{
	@Override
	public String getMethodName ()
	{
		return "getLenses";
	}
}
