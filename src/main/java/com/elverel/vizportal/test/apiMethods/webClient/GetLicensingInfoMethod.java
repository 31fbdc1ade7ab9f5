/*
 * Names the getLicensingInfo call; AutoWebClientAPIMethod supplies all other behaviour.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

public class GetLicensingInfoMethod extends AutoWebClientAPIMethod
{
	@Override
	public String getMethodName ()
	{
		return "getLicensingInfo";
	}
}
