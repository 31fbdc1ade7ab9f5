package com.elverel.vizportal.test.helpers;

import com.elverel.vizportal.test.webClientApi.WebClientApi;
import com.elverel.vizportal.test.webClientApi.WebClientResponse;
import com.elverel.vizportal.test.webClientApi.viewmodels.SessionViewModel;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Helper to retrieve the current session, signing in again when needed.
 */
public class SessionInfo {
	
	protected static Logger s_logger = Logger.getLogger(SessionInfo.class);


	/**
	 * Get Session Info - check if existing session is still valid and re-authenticate if necessary.
	 * @return - the logged on user info
	 */
	public static SessionViewModel getSessionInfo(String userName, String password){
		// Get the webClientApi
		WebClientApi webClientApi = WebClientApi.getSingletonInstance();
		
		// Try to retrieve current session info.
		WebClientResponse<SessionViewModel> sessionInfo = webClientApi.getSessionInfo();
		// A view model with no error list, or an empty one, counts as a live session when it is the
		// given user's. Anything else falls through to a fresh sign-in.
		if (sessionInfo != null && sessionInfo.viewModel != null && (sessionInfo.viewModel.errors == null || sessionInfo.viewModel.errors.size() == 0)
				&& sessionInfo.viewModel.user != null && StringUtils.equalsIgnoreCase(userName, sessionInfo.viewModel.user.username)){
			return sessionInfo.viewModel;
		}
		
		// Try to log in again.
		WebClientResponse<SessionViewModel> response = webClientApi.signIn(userName, password, "");
		// Returned as is; errors in the sign-in response are not checked here.
		return response.viewModel;
	}

}
