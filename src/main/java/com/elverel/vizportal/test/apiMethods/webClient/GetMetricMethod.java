/*
 * Names the getMetric call and declares a single id parameter, leaving the request and response
 * handling to AutoWebClientAPIMethod.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs getMetric
 */
public class GetMetricMethod extends AutoWebClientAPIMethod
{
	@Override
	public String getMethodName()
	{
		return "getMetric";
	}

	@Override
	protected List<ParamProperties> constructParamProperties()
	{

		List<ParamProperties> returnList = new ArrayList<ParamProperties>();
		// The flags are false then true, the same as getLinkedTask's id and unlike the true, true
		// given to metricIds.
		returnList.add(new ParamProperties(StringConstants.id, false, true));
		return returnList;
	}
}
