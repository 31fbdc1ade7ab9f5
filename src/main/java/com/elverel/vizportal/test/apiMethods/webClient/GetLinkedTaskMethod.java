/*
 * Names the getLinkedTask call and declares its single id parameter for AutoWebClientAPIMethod,
 * which performs the call.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

public class GetLinkedTaskMethod extends AutoWebClientAPIMethod
{
	@Override
	public String getMethodName ()
	{
		return "getLinkedTask";
	}

	@Override
	protected List<ParamProperties> constructParamProperties()
	{
		// The double-brace initializer builds an anonymous ArrayList subclass that holds one
		// entry. The two flags are passed to ParamProperties as given.
		ArrayList<ParamProperties> paramProperties = new ArrayList<ParamProperties>() {{
			add(new ParamProperties(StringConstants.id, false, true));
		}};
		return paramProperties;
	}
}
