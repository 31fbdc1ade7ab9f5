package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.test.server.configuration.ServerTestConfig;
import com.elverel.test.server.configuration.User;
import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.vizportal.test.apiMethods.webClient.GetServerSettingsUnauthenticatedMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetSessionInfoMethod;
import com.elverel.vizportal.test.apiMethods.webClient.OpenIdLoginMethod;
import com.elverel.vizportal.test.helpers.VizportalApiLibConfig;
import com.elverel.vizportal.test.yamlTestCaseHelpers.GlobalResponseMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Class to encapsulate a user login that may have different underlying authentication
 * mechanisms (will call all related methods internally)
 */
public class UserLoginMethod extends VerifiableDesktopApiMethodBase
{
	/**
	 * These sub-methods are kept as fields so the verification methods can call verify on the same
	 * instances that ran the login.
	 */
	private AuthMethod m_authMethod = new AuthMethod();
	private LoginMethod m_loginMethod = new LoginMethod();
	private ClientCertificateLoginXmlMethod m_clientCertificateLoginXmlMethod = new ClientCertificateLoginXmlMethod();
	private OpenIdLoginMethod m_openIdLoginMethod = new OpenIdLoginMethod();
	private GetSessionInfoMethod m_getSessionInfoMethod = new GetSessionInfoMethod();

	/**
	 * The server auth type is read when the object is constructed, not on each run.
	 */
	private String m_authType = GetServerSettingsUnauthenticatedMethod.getServerAuthType();
	private String m_systemAuthType = m_authType;
	private String m_testAuthType = null;

	/**
	 * Method to set default parameters part of every product method call
	 */
	@Override
	protected void addRequiredCallParameters()
	{
		m_inputParams.putIfAbsent(StringConstants.password, "DEFAULT_VALUE");
		m_inputParams.putIfAbsent(StringConstants.username, "DEFAULT_VALUE");
		m_inputParams.putIfAbsent(StringConstants.target_site, "DEFAULT_VALUE");
	}

	/**
	 * Convenience method to log in with the given credentials; missing parameters are set as 'DEFAULT_VALUE'
	 * @param username The username to use in login
	 * @param password The password to login with
	 * @return The response in the form of a map
	 */
	public Map<String, Object> run(String username, String password)
	{
		// Set parameters, if provided
		m_inputParams.put(StringConstants.password, password);
		m_inputParams.put(StringConstants.username, username);
		addRequiredCallParameters();
		return runit();
	}

	/**
	 * Convenience method to log in with the given credentials to a site; missing parameters are set as 'DEFAULT_VALUE'
	 * @param username The username to use in login
	 * @param password The password to login with
	 * @param siteId The target site to log in to
	 * @return The response in the form of a map
	 */
	public Map<String, Object> run(String username, String password, String siteId)
	{
		// Set parameters, if provided
		m_inputParams.put(StringConstants.password, password);
		m_inputParams.put(StringConstants.username, username);
		m_inputParams.put(StringConstants.target_site, siteId);
		addRequiredCallParameters();
		return runit();
	}

	/**
	 * Default run method, overridden from the base class
	 * @return The result map of the login response parameters
	 */
	@Override
	protected Map<String, Object> runit()
	{
		// Resetting the cookie store before log in
		TabHttpRequest.clearCookieStore();

		// Get the authentication modulus and exponent
		Map<String, Object> responseMap = m_authMethod.run();
		// If the auth call fails, nothing else runs and no global response is recorded.
		if (responseMap == null)
		{
			return null;
		}

		// AuthMethod is the first, so we can initialize the global response map
		GlobalResponseMap.addNewResponse(responseMap);

		// Add the type of certificate to login
		String certFile = m_inputParams.get(StringConstants.cert_file, "");

		String username = m_inputParams.get(StringConstants.username, VizportalApiLibConfig.getInstance().getDefaultUsername());
		String password = m_inputParams.get(StringConstants.password, VizportalApiLibConfig.getInstance().getDefaultUserPassword());
		String accessToken = m_inputParams.get(StringConstants.access_token, "");
		String remoteUser = m_inputParams.get(StringConstants.remoteUser, "");
		String siteUrlNamespace = m_inputParams.get(StringConstants.target_site, "");

		// m_authType is reset to the server's own type before the OpenID fallback below can change it.
		// customVerification matches against the saved server type.
		m_authType = m_systemAuthType;

		// Setting the AuthType for OpenID
		if (m_authType.equalsIgnoreCase("OPENID"))
		{
			int atIndex = username.indexOf('@');
			// An OpenID username needs an '@' after at least one character; "alice" and "@corp"
			// both fall back to LOCAL. m_authType keeps that value until the next run on this
			// instance.
			if (atIndex < 1)
			{
				m_authType = "LOCAL";
			}
		}

		if (m_authType.equalsIgnoreCase("CLIENT_CERTIFICATE"))
		{
			String keyStoreLocation = TabHttpRequest.getKeyStoreFile();
			// The keystore location is stored in the config and read back, and keyStoreLocation is
			// kept so it can be restored after the login.
			VizportalApiLibConfig.getInstance().setTestKeyStoreLocation(keyStoreLocation);
			String keyStoreFile = VizportalApiLibConfig.getInstance().getTestKeyStoreLocation();

			// truncate domain prefix
			int slashIndex = username.indexOf('\\');
			// "DOMAIN\alice" becomes "alice". A backslash at index 0 leaves the name unchanged.
			if (slashIndex > 0)
			{
				username = username.substring(slashIndex + 1);
			}

			// if a specific certificate filename was not provided, we find one based on the login user name
			if (StringUtils.isBlank(certFile))
			{
				ArrayList<? extends User> configNameUsers = ServerTestConfig.getInstance().getUsers();
				for (User configNameUser : configNameUsers)
				{
					if (StringUtils.equalsIgnoreCase(configNameUser.getName(), username))
					{
						String certName = configNameUser.getName();
						// The name is taken from the config entry, so its case is used: "alice"
						// gives "alice_upn_cn_valid.pfx".
						certFile = String.format("%s_upn_cn_valid.pfx", certName);
						break;
					}
				}
			}

			// replace the certificate filename with the test's certificate file
			if (!StringUtils.isBlank(certFile))
			{
				// The last '/'-separated segment is replaced. "/certs/default.pfx" with
				// "alice_upn_cn_valid.pfx" becomes "/certs/alice_upn_cn_valid.pfx". The default is
				// kept if that file does not exist.
				String[] pathTokens = StringUtils.split(keyStoreFile, "/");
				String keyStoreName = pathTokens[pathTokens.length - 1];
				String keyStoreTemp = StringUtils.replace(keyStoreFile, keyStoreName, certFile);
				if (new File(keyStoreTemp).exists())
				{
					keyStoreFile = keyStoreTemp;
				}
			}

			s_logger.info("KeyStore: " + keyStoreFile);

			// use different client certificate file based on the data driven username
			if (!username.equalsIgnoreCase(StringConstants.globalKey(StringConstants.username)))
			{
				// switch to a different client certificate for a different user
				// this works only if the configured keystore contains the correct certificate file and password
				TabHttpRequest.shutdown();
				s_logger.info("Switching a user to: " + username);
			}

			// The keystore is set after any shutdown so that the next connection picks it up.
			TabHttpRequest.setKeyStoreFile(keyStoreFile);

			// Only this call uses the switched keystore. The original location is set back right
			// after it, so later requests use the default again.
			responseMap = m_clientCertificateLoginXmlMethod.run(siteUrlNamespace);

			// restore the original keystore file
			TabHttpRequest.setKeyStoreFile(keyStoreLocation);
		}
		else if (m_authType.equalsIgnoreCase("OPENID"))
		{
			String modulus = (String)responseMap.get(StringConstants.modulus);
			String exponent = (String)responseMap.get(StringConstants.exponent);

			responseMap = m_loginMethod.run(modulus, exponent, username, password, siteUrlNamespace, m_authType);

			String urlName = (String)responseMap.get(StringConstants.urlName);
			// urlName has to be read before this map is cleared.
			responseMap.clear();

			responseMap = m_openIdLoginMethod.run(username, password, accessToken, remoteUser, urlName);

			responseMap.clear();

			// The session info map becomes the result. Its dotted keys are copied below under the
			// names that local auth returns.
			responseMap = m_getSessionInfoMethod.run();

			// Rename the fields to match that of local auth, so as to reuse the verify extension
			responseMap.put(StringConstants.username, responseMap.get("user.username"));
			responseMap.put(StringConstants.displayName, responseMap.get("user.displayName"));
			responseMap.put(StringConstants.language, responseMap.get("user.language"));
			responseMap.put(StringConstants.userId, responseMap.get("user.id"));
			responseMap.put(StringConstants.locale, responseMap.get("user.locale"));
			responseMap.put(StringConstants.startPage, responseMap.get("user.startPage"));
			responseMap.put(StringConstants.displayMode, responseMap.get("user.displayMode"));
			responseMap.put(StringConstants.domainName, responseMap.get("user.domainName"));
			responseMap.put(StringConstants.hasServerDisplay, responseMap.get("user.hasServerDisplay"));
			responseMap.put(StringConstants.numberOfSites, responseMap.get("user.numberOfSites"));
			responseMap.put(StringConstants.canManageUsers, responseMap.get("user.canManageUsers"));
			responseMap.put(StringConstants.siteName, responseMap.get("site.name"));
			responseMap.put(StringConstants.siteId, responseMap.get("site.id"));
			responseMap.put(StringConstants.siteRole, responseMap.get("site.role"));
			responseMap.put(StringConstants.logoutEnabled, responseMap.get("site.logoutEnabled"));
			responseMap.put(StringConstants.siteUrlName, responseMap.get("site.urlName"));
			responseMap.put(StringConstants.siteLuid, responseMap.get("site.luid"));

		}
		else
		{
			String modulus = (String)responseMap.get(StringConstants.modulus);
			String exponent = (String)responseMap.get(StringConstants.exponent);

			// Login using the user credentials and return the response map
			responseMap = m_loginMethod.run(modulus, exponent, username, password, siteUrlNamespace, m_authType);

			// siteName holds the requested namespace, which is empty when no target site was
			// given.
			responseMap.put(StringConstants.siteName, siteUrlNamespace);

		}

		return responseMap;
	}

	/**
	 * Custom default verification routine
	 */
	@Override
	protected void defaultVerification()
	{
		// This branches on m_authType, so an OpenID server user without an '@' is verified through
		// the local login path.
		if (m_authType.equalsIgnoreCase("CLIENT_CERTIFICATE"))
		{
			// Verify the response codes of the calls
			m_clientCertificateLoginXmlMethod.verify();
		}
		else if (m_authType.equalsIgnoreCase("OPENID"))
		{
			// Having a "cleared" verifyParam map ensures that the extension custom verification is not triggered
			m_verifyParams.clear();
		}
		else
		{
			m_loginMethod.verify();
		}
	}

	/**
	 * Custom (expected values set from data driven test yaml) verification method
	 */
	@Override
	protected void customVerification()
	{
		// auth_type is a comma-separated list, for example "local,openid" gives [LOCAL, OPENID].
		// When it is absent, the server's own type is used, so the check always matches.
		m_testAuthType = m_verifyParams.get(StringConstants.auth_type, m_systemAuthType);
		List<String> testAuthTypes = Arrays.asList(m_testAuthType.toUpperCase().split(",", 0));

		// Remove the auth param from the verify parameters so the remaining verification happens cleanly
		m_verifyParams.remove(StringConstants.auth_type);
		// The list is matched against the server's type, not the possibly changed m_authType. A
		// LOCAL fallback on an OpenID server still matches "OPENID".
		if (testAuthTypes.contains(m_systemAuthType.toUpperCase()))
		{
			if (m_authType.equalsIgnoreCase("CLIENT_CERTIFICATE"))
			{
				// Custom verification for client certificate
				m_clientCertificateLoginXmlMethod.verify(getVerifyParams());
			}
			else if (m_authType.equalsIgnoreCase("OPENID"))
			{
				// Verify each of the requested values directly against the session info response
				for (String paramName : getVerifyParams().keySet())
				{
					// Values are compared against this class's response map, which holds the
					// renamed session info fields.
					verifyValue(paramName);
				}
			}
			else
			{
				// Custom verification for the remaining auth types
				m_loginMethod.verify(getVerifyParams());
			}
		}
		else
		{
			// Auth type does not match, clear the verification parameters and skip the verification
			m_verifyParams.clear();
		}
	}
}
