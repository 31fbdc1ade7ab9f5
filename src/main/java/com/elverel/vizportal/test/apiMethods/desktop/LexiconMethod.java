package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.helpers.LexiconValidator;
import com.elverel.vizportal.test.helpers.XmlHelper;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;
import org.w3c.dom.Document;

/**
 * Vizportal GET lexicon/permissions
 * This calls the Vizportal GET lexicon28 call then parses and verifies the XML
 */
public class LexiconMethod extends VerifiableDesktopApiMethodBase {

	/**
	 * Placeholders only fill absent keys, so deliberately bad values supplied by a test survive.
	 */
	@Override
	protected void addRequiredCallParameters() {
		// Set default values for all the required parameters
		// but don't override values already specified so we can test with bad inputs
		m_inputParams.putIfAbsent(StringConstants.format, "DEFAULT_VALUE");
		m_inputParams.putIfAbsent(StringConstants.language, "DEFAULT_VALUE");
	}

	@Override
	protected Map<String, Object> runit() {
		HashMap<String, Object> responseMap = new HashMap<String, Object>();
		String url = createMethodUrlString("/lexicon28/permissions", true);
		
		//set defaults
		addPairToHttpParamsList(StringConstants.format, "xml");
		// The format must stay xml, because a 200 body is parsed as XML below; any other format
		// would fail parsing and leave only the response code.
		addPairToHttpParamsList(StringConstants.language, "en");		
		addPairToHttpParamsList(StringConstants.threshold, null);
		
		TabHttpResponse tabHttpResponse;
		try {
			tabHttpResponse = TabHttpRequest.get(url, m_httpParamslist, null);
		} catch (IOException | URISyntaxException e) {
			s_logger.error(e.toString());
			return null;
		}

		try {
			int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
			responseMap.put(StringConstants.responseCode, responseCode);
			if (responseCode == 200) {
				String xml = tabHttpResponse.getContent();
				responseMap.put(StringConstants.xml, xml);
				Document xmlDoc = XmlHelper.createXmlDoc(XmlHelper.getDefaultDocumentFactory(), xml);
				// The parsed Document is kept so customVerification can run structural XPath
				// checks on it.
				responseMap.put(StringConstants.xmlDoc, xmlDoc);
				LexiconValidator.fillResponseMap(xmlDoc, responseMap);
			}
		} catch (Exception e) {
			// Parse failures are swallowed, so the map always holds at least the response code
			// once a reply arrives.
			s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
		}
		return responseMap;
	}

	@Override
	protected void defaultVerification() {
		// Beyond status 200, the default checks require that each top-level lexicon section is
		// present.
		Assert.assertEquals(200, m_response.get(StringConstants.responseCode));
		verifyXPathValueExists("lexicon/default_domain"); // not null
		verifyXPathValueExists("lexicon/capabilities");
		verifyXPathValueExists("lexicon/roles");
		verifyXPathValueExists("lexicon/groups");
		verifyXPathValueExists("lexicon/users");
		
		//We always want to ensure no exception occurs parsing the number of groups or users in xml
		verifyValueIsInt(StringConstants.groupsAndUsersCount);
	}

	@Override
	protected void customVerification() {
		verifyValueIfNeeded(StringConstants.responseCode);
		verifyValueIfNeeded(StringConstants.defaultDomain);
		verifyValueIfNeeded(StringConstants.groupsAndUsersCount);

		verifyValueIfNeeded("firstCapabilityDisplayName");
		verifyValueIfNeeded("firstRoleDisplayName");
		
		// If needed, perform any more advanced verification using XpathExpressions
		Document xmlDoc = (Document) m_response.get(StringConstants.xmlDoc);
		//verify given advanced verification steps
		LexiconValidator.verifyStructure(xmlDoc, m_verifyParams, shouldVerify("verifyCapabilities"),
										 shouldVerify("verifyRoles"),
										 shouldVerify("groupsAndUsersPresent"));
	}
}
