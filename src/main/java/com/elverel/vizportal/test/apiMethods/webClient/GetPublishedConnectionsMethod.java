/*
 * Runs the getPublishedConnections call. runit adds the optional filter, page and order
 * parameters, sends the request, and flattens the response into a map of responseCode, json,
 * errors, totalCount, and each connection's name, id, luid, ownerId, projectId, tags and
 * description keyed by index. When readErrors reports errors, extraction stops early. Any other
 * failure is logged with the response body and rethrown. defaultVerification re-reads the stored
 * json to bound its per-item checks to the connections actually returned.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.apiMethods.common.IPollable;
import com.elverel.vizportal.test.apiMethods.common.PollInfo;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Assert;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * getPublishedConnections API method class
 */
public class GetPublishedConnectionsMethod extends WebClientAPIMethodBase implements IPollable {
	
	/**
	 * This logger is used only to record the raw response body before an extraction failure is
	 * rethrown.
	 */
	private Logger m_logger = LoggerFactory.getLogger(this.getClass());
	
	@Override
	public String getMethodName() {
		return "getPublishedConnections";
	}

	@Override
	protected Map<String, Object> runit() {
		HashMap<String, Object> responseMap = new HashMap<String, Object>();
		String totalCount;

		// Insert json optional parameters to call params
		addJsonToParamsListWithKey(StringConstants.filter);
		addJsonToParamsListWithKey(StringConstants.page);
		addJsonToParamsListWithKey(StringConstants.order);

		// send the call
		TabHttpResponse tabHttpResponse = getResponse();

		try {
			// store response code
			int responseCode = tabHttpResponse.getResponse().getStatusLine()
					.getStatusCode();
			responseMap.put(StringConstants.responseCode, responseCode);

			if (responseCode != 401) {
				String json = tabHttpResponse.getContent();
				responseMap.put(StringConstants.json, json);
				// When readErrors reports errors, the map is returned at once with responseCode,
				// json and whatever readErrors stored, but without totalCount or item keys.
				if (readErrors(responseMap, json)) {
					return responseMap;
				}

				// There is no null fallback here: a null or missing totalCount throws, and the
				// catch below logs and rethrows it.
				totalCount = JsonPath.read(json, "$.result.totalCount")
						.toString();
				responseMap.put(StringConstants.totalCount, totalCount);

				// store other JSON info
				// iff total count > 0
				if (Integer.parseInt(totalCount) > 0) {

					List<Object> publishedConnections = JsonPath.read(json,
							"$.result.publishedConnections[*]");
					// Items are taken from the returned array, so a partial page stores fewer
					// indices than totalCount.
					int countInt = publishedConnections.size();
					for (int i = 0; i < countInt; i++) {
						String jsonPathPrefix = "$.result.publishedConnections["
								+ Integer.toString(i) + "].";
						String keyNamePrefix = Integer.toString(i)
								+ StringConstants.globalCalledAsChar;

						responseMap.put(keyNamePrefix + StringConstants.name,
								JsonPath.read(json, jsonPathPrefix + "name"));
						responseMap.put(keyNamePrefix + StringConstants.id,
								JsonPath.read(json, jsonPathPrefix + "id"));
						responseMap.put(keyNamePrefix + StringConstants.luid,
								JsonPath.read(json, jsonPathPrefix + "luid"));
						responseMap.put(keyNamePrefix + StringConstants.ownerId, JsonPath
								.read(json, jsonPathPrefix + "ownerId"));
						responseMap.put(
								keyNamePrefix + StringConstants.projectId,
								JsonPath.read(json, jsonPathPrefix + "projectId"));
						// The tags and description are read like the identifier fields, so a
						// connection lacking either throws and fails the whole call.
						responseMap.put(keyNamePrefix + StringConstants.tags,
								JsonPath.read(json, jsonPathPrefix + "tags"));
						responseMap.put(
								keyNamePrefix + StringConstants.description,
								JsonPath.read(json, jsonPathPrefix + "description"));

					} // for int i loop
				} // if(Integer.parseInt(totalCount) > 0)
			}
		} catch (Exception e) {
			// The body is fetched again with getContent so the failing response appears in the log
			// next to the exception.
			if (tabHttpResponse != null) {
				m_logger.error("GetPublishedConnectionsMethod response: " + tabHttpResponse.getContent(), e);
			}
			throw new RuntimeException(e);
		}

		return responseMap;

	}

	/**
	 * @override WebClientAPIMethodBase#defaultVerification
	 */
	@Override
	protected void defaultVerification() {
		Assert.assertEquals(Integer.valueOf(200),
				m_response.get(StringConstants.responseCode));

		String keyNamePrefix;
		verifyValueIsInt(StringConstants.totalCount);

		// Requires name, id and luid for every connection returned in this response.
		int count = Integer.parseInt((String) m_response
				.get(StringConstants.totalCount));
		if (count > 0) {
			List<Object> publishedConnections = JsonPath.read(
					(String) m_response.get(StringConstants.json),
					"$.result.publishedConnections[*]");
			// The stored json is re-read to clamp the count to the items on this page; totalCount
			// 25 with 10 connections checks indices 0 to 9. With a count of 0 the json is not
			// read.
			count = Math.min(count, publishedConnections.size());
		}
		for (int i = 0; i < count; i++) {
			keyNamePrefix = Integer.toString(i)
					+ StringConstants.globalCalledAsChar;
			verifyValueExists(keyNamePrefix + StringConstants.name);
			verifyValueExists(keyNamePrefix + StringConstants.id);
			verifyValueExists(keyNamePrefix + StringConstants.luid);
		} // for int i loop
	}

	@Override
	protected void customVerification() {
		verifyValueIfNeeded(StringConstants.responseCode);

		verifyErrors();

		verifyValueIfNeeded(StringConstants.totalCount);
	}

	@Override
	public PollInfo getPollInfo() {
		return PollInfo.forSelfPollingMethod(new com.elverel.vizportal.test.apiMethods.webClient.GetPublishedConnectionsMethod(), m_response, m_inputParams, m_verifyParams);
	}
}
