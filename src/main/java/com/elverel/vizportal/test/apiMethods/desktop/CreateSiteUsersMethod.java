/*
 * Creates one user and gives it a site role by chaining several web-client and desktop API method
 * objects. runit resolves credentials for local authentication, optionally switches to a target
 * site, then takes one of two paths. When webclient is "false" it uses the desktop
 * CreateUserMethod. Otherwise it maps the license and admin parameters to a site role, creates the
 * user through the generic web-client method, and then either grants server admin or adds the user
 * to the site. After each sub-call, its response is merged into one map that is pushed to
 * GlobalResponseMap, and the sub-method objects are fields reused across runs.
 */
package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.test.server.configuration.ServerTestConfig;
import com.elverel.test.server.configuration.User;
import com.elverel.vizportal.test.apiMethods.webClient.AddUsersToSiteMethod;
import com.elverel.vizportal.test.apiMethods.webClient.CreateSiteUserGenericMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetServerSettingsUnauthenticatedMethod;
import com.elverel.vizportal.test.apiMethods.webClient.SwitchSiteMethod;
import com.elverel.vizportal.test.apiMethods.webClient.UpdateServerUsersAdminStatusMethod;
import com.elverel.vizportal.test.yamlTestCaseHelpers.GlobalResponseMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamsMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Class representing a create site users method in vizportal surface.
 */
public class CreateSiteUsersMethod extends VerifiableDesktopApiMethodBase {

	private final CreateUserMethod m_createUserMethod = new CreateUserMethod();
	private final SwitchSiteMethod m_switchSiteMethod = new SwitchSiteMethod();
	private final AddUsersToSiteMethod m_addUsersToSiteMethod = new AddUsersToSiteMethod();
	private final CreateSiteUserGenericMethod m_createSiteUserGenericMethod = new CreateSiteUserGenericMethod();
	private final UpdateServerUsersAdminStatusMethod m_updateServerUsersAdminStatusMethod = new UpdateServerUsersAdminStatusMethod();

    /**
     * Adds required parameter default values to the input parameter map.
     */
	@Override
    protected void addRequiredCallParameters() {

        // Add default values for the required parameters
        m_inputParams.putIfAbsent(StringConstants.username, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.licenseLevel, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.administrator, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.publisher, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.authenticity_token, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.webclient, "DEFAULT_VALUE");
	}

    /**
     * Creates site users, based on the input paramater settings.
     */
	@Override
    protected Map<String, Object> runit() {

        // One parameter map is shared by every sub-call, which is why it is cleared before each
        // one so keys from a previous step cannot leak into the next.
        ParamsMap inputParams = new ParamsMap();
		// Create a map to hold the response items
    	Map<String, Object> subResponseMap = null;
    	HashMap<String, Object> responseMap = new HashMap<>();

        String authType = GetServerSettingsUnauthenticatedMethod.getServerAuthType();
        String authenkey = m_inputParams.get(StringConstants.authenticity_token,StringConstants.globalKey(StringConstants.authenticity_token));
        String username = m_inputParams.get(StringConstants.username,"");
        String licenseLevel = m_inputParams.get(StringConstants.licenseLevel,"interactor");
        String administrator = m_inputParams.get(StringConstants.administrator,"none");
        String publisher = m_inputParams.get(StringConstants.publisher,"yes");
        String target_site = m_inputParams.get(StringConstants.target_site,"");
        String password = m_inputParams.get(StringConstants.password,"");
        String fullname = m_inputParams.get(StringConstants.fullname,"");
        String webclient = m_inputParams.get(StringConstants.webclient,"true");

        // Only the exact, case-sensitive value "no" turns publishing off; any other publisher
        // value, including "No", keeps it on.
        String publish = "true";
        if(publisher.equals("no")) {
            publish = "false";
        }
        if (authType.equalsIgnoreCase("local")) {
            // With local authentication a domain prefix is dropped, so "CORP\alice" becomes
            // "alice"; slashIndex > 0 leaves a name that starts with a backslash unchanged.
            int slashIndex = username.indexOf('\\');
            if (slashIndex > 0) {
                username = username.substring(slashIndex + 1);
            }

            // A missing password is looked up among the configured test users by case-insensitive
            // name, taking the first match; if no user matches, the password stays empty.
            if (password.isEmpty()) {
                ArrayList<? extends User> configPassUsers = ServerTestConfig.getInstance().getUsers();
                for (User configPassUser : configPassUsers) {
                    if (StringUtils.equalsIgnoreCase(configPassUser.getName(), username)) {
                        password = configPassUser.getPassword();
                        break;
                    }
                }
            }

            // The full name is filled the same way from the matching configured user's friendly
            // name.
            if (fullname.isEmpty()) {
                ArrayList<? extends User> configNameUsers = ServerTestConfig.getInstance().getUsers();
                for (User configNameUser : configNameUsers) {
                    if (StringUtils.equalsIgnoreCase(configNameUser.getName(), username)) {
                        fullname = configNameUser.getFriendlyName();
                        break;
                    }
                }
            }
        }

        if (!target_site.isEmpty()){
        	inputParams.clear();
        	inputParams.put(StringConstants.add_required_params, null);
        	inputParams.put(StringConstants.urlName, target_site);

        	// Switching site first means every later call runs against the target site; putAll
        	// lets later sub-responses overwrite keys with the same name.
        	subResponseMap = m_switchSiteMethod.run(inputParams);
            responseMap.putAll(subResponseMap);
            GlobalResponseMap.addNewResponse(responseMap);
        }

        // Only "false", in any case, takes the desktop path; any other value, including the
        // default "true", uses the web-client path.
        if (webclient.equalsIgnoreCase("false") ) {
        	inputParams.clear();

        	inputParams.put(StringConstants.add_required_params, null);
        	inputParams.put(StringConstants.authenticity_token, authenkey);

        	inputParams.put(StringConstants.username, username);
        	inputParams.put(StringConstants.password, password);
        	inputParams.put(StringConstants.fullname, fullname);
        	inputParams.put(StringConstants.licenseLevel, licenseLevel);
        	inputParams.put(StringConstants.administrator, administrator);
        	inputParams.put(StringConstants.publisher, publisher);
        	inputParams.put(StringConstants.target_site, target_site);

        	subResponseMap = m_createUserMethod.run(inputParams);
            responseMap.putAll(subResponseMap);
            GlobalResponseMap.addNewResponse(responseMap);

            // Sub-method verify runs immediately, so an assertion failure there stops this method
            // before the response is returned.
            m_createUserMethod.verify();

        } else {
            // Comparisons are case-insensitive and checked in order, so licenseLevel "interactor",
            // administrator "none" and publisher "no" give publish "false" and the site role
            // "Interactor"; any unmatched combination, such as "viewer" with "content", falls
            // through to "Publisher".
            if (licenseLevel.equalsIgnoreCase("interactor") && administrator.equalsIgnoreCase("system")){
            	licenseLevel = "ServerAdministrator";
            } else if ( licenseLevel.equalsIgnoreCase("interactor") && administrator.equalsIgnoreCase("content")) {
            	licenseLevel = "SiteAdministrator";
            } else if ( licenseLevel.equalsIgnoreCase("interactor") && administrator.equalsIgnoreCase("none") && publish.equalsIgnoreCase("true")) {
            	licenseLevel = "Publisher";
            } else if ( licenseLevel.equalsIgnoreCase("interactor") && administrator.equalsIgnoreCase("none") && publish.equalsIgnoreCase("false")) {
            	licenseLevel = "Interactor";
            } else if ( licenseLevel.equalsIgnoreCase("viewer") && administrator.equalsIgnoreCase("none")) {
            	licenseLevel = "Viewer";
            } else if ( licenseLevel.equalsIgnoreCase("unlicensed") && administrator.equalsIgnoreCase("none") ) {
            	licenseLevel = "Unlicensed";
            } else {
            	licenseLevel = "Publisher";
            }
            inputParams.clear();
        	inputParams.put(StringConstants.add_required_params, null);
        	inputParams.put(StringConstants.username, username);
        	inputParams.put(StringConstants.password, password);
        	inputParams.put(StringConstants.fullname, fullname);
        	inputParams.put(StringConstants.siteRole, licenseLevel);

        	subResponseMap = m_createSiteUserGenericMethod.run(inputParams);
            responseMap.putAll(subResponseMap);
            GlobalResponseMap.addNewResponse(responseMap);
            m_createSiteUserGenericMethod.verify();

            // A server administrator is promoted through the admin-status method and skips the
            // add-to-site call taken by every other role.
            if(licenseLevel.equalsIgnoreCase("ServerAdministrator")) {
            	String user_id;
            	try{
            		// The user id is read from the merged map under "0." plus StringConstants.id;
            		// a missing key throws on toString, which is caught and yields an empty id.
            		user_id = responseMap.get(String.format("0.%s", StringConstants.id)).toString();
                } catch (Exception e) {
                	user_id = "";
                }

            	// The id is wrapped as a one-element JSON string array, so an id abc is sent as
            	// ["abc"].
            	String user_ids = String.format("[\"%s\"]", user_id);
            	// With an empty id the promotion is skipped silently rather than failing.
            	if(!user_id.isEmpty()) {
	            	inputParams.clear();
	            	inputParams.put(StringConstants.add_required_params, null);
	            	inputParams.put(StringConstants.userIds, user_ids);
	            	inputParams.put(StringConstants.admin, "true");

	            	subResponseMap = m_updateServerUsersAdminStatusMethod.run(inputParams);
	                responseMap.putAll(subResponseMap);
	                GlobalResponseMap.addNewResponse(responseMap);
            	}
            } else {
            	// The username, after any domain stripping, is wrapped the same way as a
            	// one-element JSON array.
            	String usernames = String.format("[\"%s\"]", username);
            	// Users are only added to the site explicitly with local authentication
            	if(authType.equalsIgnoreCase("local")) {
	            	inputParams.clear();
	            	inputParams.put(StringConstants.add_required_params, null);
	            	inputParams.put(StringConstants.usernames, usernames);
	            	inputParams.put(StringConstants.siteRole, licenseLevel);

	            	subResponseMap = m_addUsersToSiteMethod.run(inputParams);
	                responseMap.putAll(subResponseMap);
	                GlobalResponseMap.addNewResponse(responseMap);
        		}
            }
            // Only the web-client path adds the resolved username and password to the returned
            // map; the desktop path returns just the merged sub-responses.
            responseMap.put(StringConstants.username, username);
        	responseMap.put(StringConstants.password, password);
        }

        return responseMap;
    }

	/**
     * Executes the default verification for this method.
     */
    @Override
    protected void defaultVerification() {

		// This method doesn't do anything at this point.
	}

    /**
     * Executes the custom verification for this method.
     */
    @Override
    protected void customVerification() {

		// This method doesn't do anything at this point.
	}
}
