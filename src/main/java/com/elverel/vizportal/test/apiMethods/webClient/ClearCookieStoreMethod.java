/*
 * Test API method that clears the client's cookie store for the configured host, keeping the XSRF
 * token, and returns no response data; both verification hooks are empty.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.test.server.configuration.ServerTestConfig;
import com.elverel.test.server.utils.TabHttpRequest;

import java.util.Map;

public class ClearCookieStoreMethod extends WebClientAPIMethodBase {
	@Override
	public String getMethodName() {
		return "clearCookieStore";
	}

	@Override
	protected void defaultVerification() {
		
	}

	@Override
	protected void customVerification() {
	}

	@Override
	protected Map<String, Object> runit() {
		// Any failure is only logged, so the test step still continues.
		try {
			String currentHost = ServerTestConfig.getInstance().getHost();
			TabHttpRequest.clearCookieStoreExceptXsrfTokenForHost(currentHost);
		} catch (Exception e) {
			s_logger.info("Failed to clear cookie store");
		}
		
		return null;
	}
}
