/*
 * Static test helpers that log in through the desktop API and turn site names into site IDs
 * through the web client API. Every login overload fills in defaults (one attempt, empty site
 * name, the default pool user) and passes them on to the four-argument loginViaApi, which does the
 * actual retrying. The API clients and the logger are static singletons shared with subclasses.
 * getSiteIDs logs in first, because the site query that follows needs an authenticated session.
 */
package com.elverel.vizportal.test.serverStateManager;

import com.elverel.test.server.configuration.User;
import com.elverel.vizportal.test.desktopapi.publicApi.DesktopApi;
import com.elverel.vizportal.test.desktopapi.publicApi.UserLoginResponse;
import com.elverel.vizportal.test.webClientApi.WebClientApi;
import com.elverel.vizportal.test.webClientApi.WebClientCommentingApi;
import com.elverel.vizportal.test.webClientApi.WebClientFlowApi;
import com.elverel.vizportal.test.webClientApi.WebClientMetricApi;
import com.elverel.vizportal.test.webClientApi.WebClientResponse;
import com.elverel.vizportal.test.webClientApi.WebClientSubscriptionApi;
import com.elverel.vizportal.test.webClientApi.WebClientUserApi;
import com.elverel.vizportal.test.webClientApi.viewmodels.FilterClause;
import com.elverel.vizportal.test.webClientApi.viewmodels.FilterParams;
import com.elverel.vizportal.test.webClientApi.viewmodels.SiteListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SiteViewModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.junit.Assert;

public class ManagerBase {
	public final static String SITE_REST_API_VERSION = "3.13";

	protected static DesktopApi         s_desktopApi         = DesktopApi.getSingletonInstance();
	protected static WebClientApi       s_webClientApi       = WebClientApi.getSingletonInstance();
    protected static WebClientCommentingApi s_webClientCommentingApi = WebClientCommentingApi.getInstance();
	protected static WebClientSubscriptionApi s_webClientSubscriptionApi = WebClientSubscriptionApi.getSingletonInstance();
	protected static WebClientUserApi   s_webClientUserApi   = WebClientUserApi.getSingletonInstance();
    protected static WebClientFlowApi   s_webClientFlowApi   = WebClientFlowApi.getSingletonInstance();
    protected static WebClientMetricApi s_webClientMetricApi = WebClientMetricApi.getInstance();
	protected static Logger             s_logger             = Logger.getLogger(ServerStateManager.class);

    static List<WebClientResponse<SiteViewModel>> s_uploadedSites = new ArrayList<WebClientResponse<SiteViewModel>>();

    /**
     * Login to the site for the current site and default user.
     */
    public static UserLoginResponse loginViaApi() {
        // Uses one attempt, an empty site name (logged as "Default site") and the default pool
        // user.
        return loginViaApi(1, "", UserPool.DEFAULT);
    }

    /**
     * Login to the site for the current site and default user allowing for flexible login attempts
     */
    public static UserLoginResponse loginViaApi(int loginAttempts) {
        return loginViaApi(loginAttempts, "", UserPool.DEFAULT);
    }

    /**
     * Login to the site.
     */
    public static UserLoginResponse loginViaApi(int loginAttempts, String siteName, UserPool user) {
        // Credentials come from the pool entry's user configuration.
        String userName = user.getUserConfig().getName();
        String password = user.getUserConfig().getPassword();
        return loginViaApi(loginAttempts,siteName,userName,password);
    }

    /**
     * Login to a site with a specific user.
     */
    public static UserLoginResponse loginViaApi(String siteName, UserPool user) {
        return loginViaApi(siteName, user.getUserConfig());
    } 
    
    public static UserLoginResponse loginViaApi(User user) {
        return loginViaApi("", user);
    }
    
    
    public static UserLoginResponse loginViaApi(String siteName, User user) {
        // A User object always gets exactly one login attempt.
        return loginViaApi(1, siteName, user.getName(), user.getPassword());
    }
    
    /**
     * Login to a site with a specific username and password.
     */
    public static UserLoginResponse loginViaApi(String siteName, String userName, String password) {
        return loginViaApi(1, siteName, userName, password);
    }

    public static UserLoginResponse loginViaApi(int loginAttempts, String siteName, String userName, String password) {

        // An empty site name is still sent to userLogin as is; only the log text shows "Default
        // site".
        String siteNameForLogging = StringUtils.isEmpty(siteName) ? "Default site" : siteName;

        // Assert.fail throws, so a count below one never reaches the loop.
        if (loginAttempts < 1) {
            Assert.fail(String.format("Error: Login attempts less is than 1"));
        }

        UserLoginResponse response;
        int attempts = 0;
        do {
            attempts ++;
            // Each pass sends a fresh login request; the last response is the one returned.
            response = s_desktopApi.userLogin(userName, password, siteName);
            if (response == null) {
                s_logger.warn("Request method returned null.");
            }
            else if (response.responseCode == 401) {
                Assert.fail(String.format("%s failed to log in to %s.\nResponse Code = %d\n%s", userName,
                        siteNameForLogging, response.responseCode, response.xml));
            }
            else if (StringUtils.isEmpty(response.authenticity_token)) {
                s_logger.warn(String.format("%s failed to log in to %s.\n Empty Authenticity Token \n %s", userName,
                        siteNameForLogging, response.xml));
                // The one-second pause runs only when another attempt will follow, so the last
                // attempt returns without waiting.
                if (attempts < loginAttempts) {
                    try
                    {
                        s_logger.info(String.format("attempt # %s, retrying login \n user: %s site: %s \n ",
                                attempts,userName, siteNameForLogging));
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e)
                    {
                        // An interrupt during the pause becomes a test failure instead of a
                        // checked exception.
                        Assert.fail(String.format("Exception from thread while reattempting to login\n Exception: %s",e));
                    }
                }
            }
            else if (response.responseCode != 200) {
                s_logger.warn(String.format("Bad HTTP response %s",response.responseCode));
            }

        }
        while ((attempts < loginAttempts) && ((response == null) || (response.responseCode != 200 )));

        // Only null fails here; a non-200 response from the last attempt is returned to the
        // caller.
        Assert.assertNotNull("Login attempt is returning null.", response);

        s_logger.info(String.format("Logging into site '%s' as user '%s'. This will reset any active logged in session!", siteNameForLogging, userName));

        return response;
    }

    /**
     * Gets the site ids for a list of site names.
     * 
     * @param sites      A list of site names.
     * @return  A list of site IDs.
     */
    public static List<String> getSiteIDs(List<String> sites) {
        return getSiteIDs(sites, UserPool.DEFAULT.getUserConfig());
    }

    /**
     * Gets the site ids for a list of site names.
     * 
     * @param sites
     *            The list of sites who's IDs you would like to retrieve
     * @param user
     *            The User to use when making this request
     * @return The site IDs for the sites passed in.
     */
    public static List<String> getSiteIDs(List<String> sites, User user) {
        // The login comes first so that getSites runs as this user.
        loginViaApi(user);
        
        List<String> siteIds = new ArrayList<String>();

        List<FilterClause> clauses = new ArrayList<FilterClause>();

        FilterClause fc;
        WebClientResponse<SiteListViewModel> allSites;
        FilterParams fp;

        for (int i = 0; i < sites.size(); i++) {
            // We will filter based on the name we pass in.
            fc = new FilterClause(sites.get(i));
            clauses.add(fc);

            // The clause list holds exactly one name on each pass, so every query filters on a
            // single site name.
            fp = new FilterParams(FilterParams.OperatorAndOr.AND, clauses);

            // Kick off the web client call.
            allSites = s_webClientApi.getSites(fp, null, null, 0);
            
            s_logger.debug(String.format("Retrieved %d sites", allSites.viewModel.sites.size()));
            
            // Takes the first match, so the result list lines up with the input order. If no site
            // matches, get(0) throws IndexOutOfBoundsException.
            siteIds.add(allSites.viewModel.sites.get(0).id.toString());
            
            // Clearing the list stops earlier names from piling up in the next filter.
            clauses.clear();
        }

        return siteIds;

    }
    
}
