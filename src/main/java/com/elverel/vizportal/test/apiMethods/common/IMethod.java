package com.elverel.vizportal.test.apiMethods.common;

import java.util.Map;

/**
 * Interface that needs to be implemented by each Method library.
 * 
 */
public interface IMethod {

	/**
	 * Call the method with its default parameters.
	 * 
	 * @return Map Key value pairs of the response sent by the remote side.
	 */
	public Map<String, Object> run();

	/**
	 * In MethodBase, null params keep the current inputs and add the required parameters instead.
	 */
	public Map<String, Object> run(Map<String, String> params);

	/**
	 * Call the method with parameters specified in the input param like map
	 * 
	 * @param params
	 *            input parameters of the API call.
	 * @param headers
	 *            pass the http headers into the API call.
	 * @return Map Key value pairs of the response sent by the remote side.
	 */
	public Map<String, Object> run(Map<String, String> params, Map<String, String> headers);
}
