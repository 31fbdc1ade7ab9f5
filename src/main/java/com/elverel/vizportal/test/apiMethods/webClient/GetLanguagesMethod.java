/*
 * Names the getLanguages call; AutoWebClientAPIMethod supplies all other behaviour.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

public class GetLanguagesMethod extends AutoWebClientAPIMethod
{
	@Override
	public String getMethodName ()
	{
		return "getLanguages";
	}
}
