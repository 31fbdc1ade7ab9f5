/*
 * Names the getMetricDataPointsByIds call and declares metricIds as its only parameter, leaving
 * the request and response handling to AutoWebClientAPIMethod.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs getMetricDataPointsByIds
 */
public class GetMetricDataPointsByIdsMethod extends AutoWebClientAPIMethod
{
	@Override
	public String getMethodName()
	{
		return "getMetricDataPointsByIds";
	}

	@Override
	protected List<ParamProperties> constructParamProperties()
	{

		List<ParamProperties> returnList = new ArrayList<ParamProperties>();
		// Both flags are true here, while getMetric passes false and true for its id.
		// ParamProperties defines what the flags mean.
		returnList.add(new ParamProperties(StringConstants.metricIds, true, true));
		return returnList;
	}
}
