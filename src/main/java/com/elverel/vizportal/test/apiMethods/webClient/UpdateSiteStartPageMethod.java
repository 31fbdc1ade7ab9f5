/*
 * Describes the updateSiteStartPage call declaratively. The parameter list names startPage and
 * siteId, each with two flags, and the response hook adds the "$.result" value from the reply body
 * to the response map that AutoWebClientAPIMethod builds.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UpdateSiteStartPageMethod extends AutoWebClientAPIMethod {


	@Override
	public String getMethodName() {
		return "updateSiteStartPage";
	}

	@Override
	protected List<ParamProperties> constructParamProperties() {
		List<ParamProperties> returnList = new ArrayList<ParamProperties>();
		returnList.add(new ParamProperties(StringConstants.startPage, false, true));
		returnList.add(new ParamProperties(StringConstants.siteId,true,false));
		return returnList;
	}

	@Override
	protected void customizeResponseMap(TabHttpResponse tabHttpResponse, Map<String, Object> responseMap) {
		String json = tabHttpResponse.getContent();
		// There is no try block here, so if the body lacks a "result" member the JsonPath
		// exception leaves this method instead of producing a map without result.
		responseMap.put(StringConstants.result, JsonPath.read(json, "$.result"));
	}
}
