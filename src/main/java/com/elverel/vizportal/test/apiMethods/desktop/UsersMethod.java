package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.apiMethods.common.VerifiableHttpAPIWrapperMethodBase;
import com.elverel.vizportal.test.helpers.XmlHelper;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.junit.Assert;
import org.w3c.dom.Document;

/**
 * API method wrapper class for VizPortal 'users' method
 */
public class UsersMethod extends VerifiableDesktopApiMethodBase
{
	/**
	 * Method to set default parameters part of every product method call
	 */
	@Override
	protected void addRequiredCallParameters()
	{
		m_inputParams.putIfAbsent(StringConstants.language, "DEFAULT_VALUE");
		m_inputParams.putIfAbsent(StringConstants.domainName, "DEFAULT_VALUE");
		m_inputParams.putIfAbsent(StringConstants.name, "DEFAULT_VALUE");
	}

	/**
	 * Default run method, overridden from the base class
	 */
	@Override
	protected Map<String, Object> runit()
	{
		TabHttpResponse tabHttpResponse = null;
		HashMap<String, Object> responseMap = new HashMap<String, Object>();
		String domainName = m_inputParams.get(StringConstants.domainName, "");

		// Get the user name, or used the one set on the global parameters
		String userName = m_inputParams.get(StringConstants.name, StringConstants.globalKey(StringConstants.username));

		String userNameEscaped = "";
		try
		{
			userNameEscaped = URLEncoder.encode(userName, "UTF-8");
			// URLEncoder leaves '.' as is, so it is replaced by hand. "j.doe@x" becomes
			// "j.doe%40x", then "j.doe%2540x", then "j%252Edoe%2540x".
			userNameEscaped = URLEncoder.encode(userNameEscaped, "UTF-8");

			// The name is encoded twice, so . must also be converted to its double-encoded form %252E
			userNameEscaped = userNameEscaped.replace(".", "%252E");
		}
		catch (UnsupportedEncodingException e)
		{
			s_logger.error(e.toString());
			// UTF-8 is always available in Java, so this null return is reached only if encoding
			// itself fails.
			return null;
		}

		// Build the method URL
		String url = createMethodUrlString(String.format("/users/%s.xml", userNameEscaped), true);

		// Language "en" is always sent as a query parameter; the language input parameter is not
		// used for it.
		addPairToHttpParamsList(StringConstants.language, "en");

		// Wait for Solr
		waitForSolr();

		// Make the method call, and check for exceptions
		try
		{
			tabHttpResponse = TabHttpRequest.get(
				url,
				m_httpParamslist,
				null);
		}
		catch (IOException|URISyntaxException ie)
		{
			s_logger.error(ie.toString());
			return null;
		}

		try
		{
			// Put the response code as the first thing (just in case we have no content)
			int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
			// The code is stored first so it survives any later parse failure. On 401 nothing else
			// is added.
			responseMap.put(StringConstants.responseCode, responseCode);

			// If not unauthorized, get all the values -- If unauthorized, return just the response code
			if (responseCode != 401)
			{
				// Get the xml response
				String xml = tabHttpResponse.getContent();
				responseMap.put(StringConstants.xml, xml);

				// Convert the string to a full Document
				Document xmlDoc = XmlHelper.createXmlDoc(
					XmlHelper.getDefaultDocumentFactory(),
					xml);
				responseMap.put(StringConstants.xmlDoc, xmlDoc);

				// Set the different values and call methods
				String workbookCount = XmlHelper.evaluateXPathExpr(xmlDoc, "count(user/workbooks/workbook)");
				responseMap.put("workbookCount", workbookCount);
				String viewCount = XmlHelper.evaluateXPathExpr(xmlDoc, "count(user/views/view)");
				responseMap.put("viewCount", viewCount);
				String datasourceCount = XmlHelper.evaluateXPathExpr(xmlDoc, "count(user/datasources/datasource)");
				responseMap.put("datasourceCount", datasourceCount);

				// Add flattened lists for id and name of each workbook
				int countWBInt = Integer.parseInt(workbookCount);
				for (int i = 0; i < countWBInt; ++i)
				{
					// XPath positions start at 1 and map keys start at 0. When i is 0, workbook[1]
					// is stored under "0" + globalCalledAsChar + workbookName.
					String xPathPrefix = "user/workbooks/workbook[" + Integer.toString(i + 1) + "]/";
					String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
					responseMap.put(keyNamePrefix + StringConstants.workbookName, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "name"));
					responseMap.put(keyNamePrefix + StringConstants.workbookId, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "id"));
				}
				// Add flattened lists for id and name of each view
				int countVWInt = Integer.parseInt(viewCount);
				for (int i = 0; i < countVWInt; ++i)
				{
					String xPathPrefix = "user/views/view[" + Integer.toString(i + 1) + "]/";
					String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
					responseMap.put(keyNamePrefix + StringConstants.viewName, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "name"));
					responseMap.put(keyNamePrefix + StringConstants.viewId, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "id"));
				}
				// Add flattened lists for id and name of each data source
				int countDSInt = Integer.parseInt(datasourceCount);
				for (int i = 0; i < countDSInt; ++i)
				{
					String xPathPrefix = "user/datasources/datasource[" + Integer.toString(i + 1) + "]/";
					String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
					responseMap.put(keyNamePrefix + StringConstants.datasourceName, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "name"));
					responseMap.put(keyNamePrefix + StringConstants.datasourceId, XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "id"));
				}

				// Prefix the user name with the domain name if passed
				if (StringUtils.isNotEmpty(domainName))
				{
					// The domain name is joined directly to the user name, so any separator must
					// already be part of domainName.
					responseMap.put(StringConstants.username, String.format("%s%s", domainName, XmlHelper.evaluateXPathExpr(xmlDoc, "user/name")));
				}
				else
				{
					responseMap.put(StringConstants.username, XmlHelper.evaluateXPathExpr(xmlDoc, "user/name"));
				}

				responseMap.put(StringConstants.userId, XmlHelper.evaluateXPathExpr(xmlDoc, "user/id"));
			}
		}

		catch (Exception e)
		{
			// The request might be an error case, so the calling layer inspects the response
			// rather than getting an exception
			s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
		}
		return responseMap;
	}

	/**
	 * Extension method for sub-type specific verification based on the
	 * response map content and the verify parameters map
	 */
	@Override
	protected void defaultVerification()
	{
		Assert.assertEquals(
			Integer.valueOf(200),
			m_response.get(StringConstants.responseCode));
		verifyValueExists(StringConstants.username);
		verifyValueIsInt(StringConstants.userId);
		verifyValueIsInt(StringConstants.workbookCount);
		verifyValueIsInt(StringConstants.viewCount);
		verifyValueIsInt(StringConstants.datasourceCount);

		// Evaluate the workbook, view, and data source details for each object listed.
		int countWBInt = Integer.parseInt((String)m_response.get(StringConstants.workbookCount));
		for (int i = 0; i < countWBInt; ++i)
		{
			String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
			verifyValueExists(keyNamePrefix + StringConstants.workbookName);
			verifyValueExists(keyNamePrefix + StringConstants.workbookId);
		}
		int countVWInt = Integer.parseInt((String)m_response.get(StringConstants.viewCount));
		for (int i = 0; i < countVWInt; ++i)
		{
			String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
			verifyValueExists(keyNamePrefix + StringConstants.viewName);
			verifyValueExists(keyNamePrefix + StringConstants.viewId);
		}
		int countDSInt = Integer.parseInt((String)m_response.get(StringConstants.datasourceCount));
		for (int i = 0; i < countDSInt; ++i)
		{
			String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
			verifyValueExists(keyNamePrefix + StringConstants.datasourceName);
			verifyValueExists(keyNamePrefix + StringConstants.datasourceId);
		}
	}

	/**
	 * The post verification for custom verification (expected values were set from data
	 * driven setting or manually)
	 */
	@Override
	protected void customVerification()
	{
		// Verify each of the values requested if verification is required
		verifyValueIfNeeded(StringConstants.responseCode);
		// The response username is checked against the verify parameter called name.
		verifyValueIfNeeded(StringConstants.username, StringConstants.name);
		verifyValueIfNeeded(StringConstants.workbookCount);
		verifyValueIfNeeded(StringConstants.viewCount);
		verifyValueIfNeeded(StringConstants.datasourceCount);

		// Verify each of the variable list values if requested
		if (m_verifyParams.containsKey("workbookCount"))
		{
			// The loop bound comes from the actual response count, not from the expected value.
			int countInt = Integer.parseInt((String)m_response.get(StringConstants.workbookCount));

			verifyListIgnoreOrder(
				countInt,
				StringConstants.workbookName,
				new VerifiableHttpAPIWrapperMethodBase.IVerifyListElements()
				{
					@Override
					public void verifyValues(String responseKeyPrefix, String verifyKeyPrefix)
					{
						verifyValueIfNeeded(
							responseKeyPrefix + StringConstants.workbookId,
							verifyKeyPrefix + StringConstants.workbookId);
					}
				});
		}

		if (m_verifyParams.containsKey("viewCount"))
		{
			int countInt = Integer.parseInt((String)m_response.get(StringConstants.viewCount));

			verifyListIgnoreOrder(
				countInt,
				StringConstants.viewName,
				new VerifiableHttpAPIWrapperMethodBase.IVerifyListElements()
				{
					@Override
					public void verifyValues(String responseKeyPrefix, String verifyKeyPrefix)
					{
						verifyValueIfNeeded(
							responseKeyPrefix + StringConstants.viewId,
							verifyKeyPrefix + StringConstants.viewId);
					}
				});
		}

		if (m_verifyParams.containsKey("datasourceCount"))
		{
			int countInt = Integer.parseInt((String)m_response.get(StringConstants.datasourceCount));

			verifyListIgnoreOrder(
				countInt,
				StringConstants.datasourceName,
				new VerifiableHttpAPIWrapperMethodBase.IVerifyListElements()
				{
					@Override
					public void verifyValues(String responseKeyPrefix, String verifyKeyPrefix)
					{
						verifyValueIfNeeded(
							responseKeyPrefix + StringConstants.datasourceId,
							verifyKeyPrefix + StringConstants.datasourceId);
					}
				});
		}
	}
}
