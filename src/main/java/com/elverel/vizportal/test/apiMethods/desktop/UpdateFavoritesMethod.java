package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.junit.Assert;

@Deprecated
/**
 * API method wrapper class for VizPortal 'update_favs/favorites' method
 */
public class UpdateFavoritesMethod extends VerifiableDesktopApiMethodBase
{
	@Override
	protected void addRequiredCallParameters()
	{
		m_inputParams.putIfAbsent(StringConstants.id, "DEFAULT_VALUE");
		m_inputParams.putIfAbsent(StringConstants.object, "DEFAULT_VALUE");
		m_inputParams.putIfAbsent(StringConstants.flag, "DEFAULT_VALUE");
		m_inputParams.putIfAbsent(StringConstants.authenticity_token, "DEFAULT_VALUE");
	}

	@Override
	/**
	 * Default run method, overridden from the base class
	 */
	protected Map<String, Object> runit()
	{
		HttpEntity httpEntity = null;
		TabHttpResponse tabHttpResponse = null;
		HashMap<String, Object> responseMap = new HashMap<String, Object>();

		String url = createMethodUrlString("/update_favs/favorites", false);
		// Get parameters
		String id = m_inputParams.get(StringConstants.id, "");
		String object = m_inputParams.get(StringConstants.object, "");
		String flag = m_inputParams.get(StringConstants.flag, "");
		// When no token is supplied, this falls back to the globally stored authenticity token
		// rather than an empty string.
		String authenkey = m_inputParams.get(StringConstants.authenticity_token, StringConstants.globalKey(StringConstants.authenticity_token));

		// Values are inserted as given. With object "workbook", id "12", flag "true" and token
		// "abc" the body is "star_workbook_12=true&authenticity_token=abc&_=".
		String params = String.format("star_%s_%s=%s&authenticity_token=%s&_=", object, id, flag, URLEncoder.encode(authenkey, StandardCharsets.UTF_8));

		// create post body String in format application/x-www-form-urlencoded.
		httpEntity = new StringEntity(
			params,
			ContentType.APPLICATION_FORM_URLENCODED);

		try
		{
			tabHttpResponse = TabHttpRequest.post(
				TabHttpRequest.buildURL(
				url,
				m_httpParamslist),
				null,
				httpEntity);

		}

		catch (IOException|URISyntaxException ie)
		{
			s_logger.error(ie.toString());
			// A transport failure returns null, which callers can tell apart from an empty map.
			return null;
		}

		try
		{
			responseMap.put(StringConstants.responseCode, tabHttpResponse.getResponse().getStatusLine().getStatusCode());
		}
		catch (Exception e)
		{
			// If the status line cannot be read, the map is returned without a response code, and
			// the 200 assertion in defaultVerification then fails against null.
			s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
		}
		return responseMap;
	}

	@Override
	/**
	 * Extension method for sub-type specific verification based on the
	 * response map content and the verify parameters map
	 */
	protected void defaultVerification()
	{
		// The expected value is boxed because the map stores the code as an Integer, and the two
		// are compared with equals.
		Assert.assertEquals(
			Integer.valueOf(200),
			m_response.get(StringConstants.responseCode));
	}

	@Override
	/**
	 * The post verification for custom verification (expected values were set from data
	 * driven setting or manually)
	 */
	protected void customVerification()
	{
		// Verify each of the values requested if verification is required
		verifyValueIfNeeded(StringConstants.responseCode);
	}
}
