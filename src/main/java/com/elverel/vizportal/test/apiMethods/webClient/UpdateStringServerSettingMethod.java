/*
 * Declares the updateStringServerSetting call by listing three parameters: setting, value and
 * authenticity_token, all with the same flag pair. Nothing here overrides request sending or
 * response handling, so both come from AutoWebClientAPIMethod.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

public class UpdateStringServerSettingMethod extends AutoWebClientAPIMethod {

	@Override
	public String getMethodName() {
		return "updateStringServerSetting";
	}

	@Override
	protected List<ParamProperties> constructParamProperties() {
		List<ParamProperties> returnList = new ArrayList<ParamProperties>();
		returnList.add(new ParamProperties(StringConstants.setting, false, true));
		returnList.add(new ParamProperties(StringConstants.value, false, true));
		returnList.add(new ParamProperties(StringConstants.authenticity_token, false, true));
		return returnList;
	}

}
