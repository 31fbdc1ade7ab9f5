/*
 * Names the getRemainingUserQuota call; every other behavior comes from AutoWebClientAPIMethod.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

/**
 * GetRemainingUserQuotaMethod
 */
public class GetRemainingUserQuotaMethod extends AutoWebClientAPIMethod {

	@Override
	public String getMethodName() {
		return "getRemainingUserQuota";
	}

}
