package com.elverel.vizportal.test.apiMethods.desktop;

import java.util.Map;

/**
 * Class representing a create site user method which is executed by the tableau desktop client. The method invocation uses the "vizportal/api/clientxml/upload_action/users"
 * URL unless another one is given.
 */
public class CreateSiteUserMethod extends CreateUserMethod {

	@Override
    protected Map<String, Object> runit() {

		// Write the resolved URL back so super.runit reads the same methodUrl.
		String methodUrl = m_inputParams.get("methodUrl", "/vizportal/api/clientxml/upload_action/users");
		m_inputParams.put("methodUrl", methodUrl);

		return super.runit();
	}
}
