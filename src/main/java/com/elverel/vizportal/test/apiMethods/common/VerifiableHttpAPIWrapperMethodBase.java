package com.elverel.vizportal.test.apiMethods.common;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamsMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.time.DateUtils;
import org.hamcrest.CoreMatchers;
import org.junit.Assert;

/**
 * This class stores an abstraction to make code common among verification code easier to maintain
 */
public abstract class VerifiableHttpAPIWrapperMethodBase extends HttpAPIWrapperMethodBase implements
		IVerifiableMethod
{

	/**
	 * Expected value meaning that the actual value only has to be non-null
	 */
	public final static String NOT_NULL = "NOT_NULL";
	
	/**
	 * Map to store the parameters for verification.
	 */
	protected ParamsMap m_verifyParams = null;

	/**
	 * @return the verification params
	 */
	protected Map<String, String> getVerifyParams() {
		return m_verifyParams;
	}
	
	/**
	 * Set the verification params for this method.
	 * @param params The parameters to use for verification
	 */
	public void setVerifyParams(ParamsMap params) {
		m_verifyParams = params;
	}

	/**
	 * Set the verification params for this method.
	 * @param params The parameters to use for verification
	 */
	public void setVerifyParams(Map<String, String> params) {
		// Converts the map so the same ParamsMap type backs every verification path.
		m_verifyParams = ParamsMap.fromMap(params);
	}
	
	/**
	 * Verifies that a value exists by checking for a key.
	 * @param key The key that should exist in the response object
	 */
	protected void verifyValueExists(String key) {
		// Passes when the key maps to null, as long as the key is present.
		Assert.assertTrue("Failed to find key: "+key, m_response.containsKey(key));		
	}

	/**
	 * Verifies that a value with a given key matches a condition provided by, by checking if a
	 * verification parameter is included with the same key:
	 * 
	 * e.g. if key = "foo", then the check will only be performed if there is a parameter "foo"
	 * in m_verifyParams, and the actual value of response["foo"] will be compared with
	 * m_verifyParams["foo"]
	 * 
	 * @param key The key to verify.
	 */
	protected void verifyValueIfNeeded(String key) {

		verifyValueIfNeeded(key, key);
	}

	/**
	 * Verifies that a value with a given response key matches a condition provided by, by checking if a
	 * verification parameter is included with the same key:
	 * 
	 * e.g. if verifyKey = "foo", then the check will only be performed if there is a parameter "foo"
	 * in m_verifyParams, and the actual value of response["responseKey"] will be compared with
	 * m_verifyParams["foo"]
	 * 
	 * @param responseKey
	 *            The key to verify in the response object
	 * @param verifyParamsKey
	 *            The key of the expected value in the verification object.
	 */
	protected void verifyValueIfNeeded(String responseKey, String verifyParamsKey) {

		if (shouldVerify(verifyParamsKey))
			verifyValue(responseKey, verifyParamsKey);
	}



	/**
	 * Verify that a time value in the response matches the expected time.
	 * @param key The timestamp key to verify.
	 * @param timeAccuracyField whether to truncate hours, minutes, or seconds. See Calendar class fields.
	 */
	protected void verifyTimeIfNeeded(String key, int timeAccuracyField) {

		verifyTimeIfNeeded(key, key, timeAccuracyField);
	}

	/**
	 * Verify that a time value in the response matches the expected time.
	 * @param responseKey The timestamp key to be verified from response.
	 * @param verifyParamskey The timestamp key passed from yaml.
	 * @param timeAccuracyField whether to truncate hours, minutes, or seconds. See Calendar class fields.
	 */
	protected void verifyTimeIfNeeded(String responseKey, String verifyParamskey, int timeAccuracyField) {

		if (shouldVerify(verifyParamskey)) {
			Object actualTimeObject = m_response.get(responseKey);
			String actualTimeValue = null;
			if (actualTimeObject != null) {
				actualTimeValue = actualTimeObject.toString();
			}
			String expectedTimeValue = m_verifyParams.get(verifyParamskey);

			//check if the time should be NOT_NULL
			if(expectedTimeValue != null && expectedTimeValue.compareTo(NOT_NULL) == 0) 
			{
				Assert.assertNotNull("Value null, when not expected for "+verifyParamskey+";",  actualTimeObject);
				return;				
			}

			// Both sides are truncated to the same field before comparing. With Calendar.MINUTE,
			// 10:15:42 and 10:15:07 both become 10:15:00 and compare equal.
			String truncatedActualDateTimeString = truncatedDateTimeString(actualTimeValue, timeAccuracyField);
			String truncatedexpectedDateTimeString = truncatedDateTimeString(expectedTimeValue, timeAccuracyField);
			// Now that both times have been truncated if needed, do the equality test.
			Assert.assertEquals("Value comparison failed for "+verifyParamskey+";", truncatedexpectedDateTimeString, truncatedActualDateTimeString);
		}
	}

	/**
	 * Checks whether a key is present in the verification parameters.
	 * @param verifyParamsKey The key to be checked.
	 * @return Appropriate boolean value
	 */
	protected boolean shouldVerify(String verifyParamsKey) {
		// Assumes m_verifyParams is set, as it is whenever verify() reaches customVerification().
		return m_verifyParams.containsKey(verifyParamsKey);
	}

	/**
	 * Truncate a date time String as per the fields specified.
	 * @param dateTimeString DateTime in String format.
	 * @param timeAccuracyField Hours, Minutes, Seconds.
	 * @return truncatedDateTimeString
	 */
	protected String truncatedDateTimeString(String dateTimeString, int timeAccuracyField){
		try {
			// The quoted 'Z' is matched as literal text, not read as a zone. Both strings parse in
			// the JVM default zone, so they compare alike.
			DateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'");
			// Digits past milliseconds are dropped so the fraction is read as milliseconds.
			Date actualDateTime = dateFormat.parse(dateTimeString.replaceFirst("(\\.\\d{3})\\d+", "$1"));
			Date truncatedActualDateTime = DateUtils.truncate(actualDateTime, timeAccuracyField);
			// Format the truncated date back into a string.
			dateTimeString = dateFormat.format(truncatedActualDateTime);
		} catch (ParseException e) {
			// Assert.fail throws AssertionError, so this return is never reached.
			Assert.fail("Failed to parse time: '" + dateTimeString + "'");
			return null;
		}
		return dateTimeString;
	}
	
	/**
	 * Verifies that a value in the response equals the value in
	 * m_verifyParams with the same key.
	 * 
	 * @param key
	 *            The key to verify in the response object
	 * @return String representation of the actual value
	 */
	protected String verifyValue(String key) {

		return verifyValue(key, key);
	}

	/**
	 * Verifies that a value equals the verification parameter with the given key
	 * 
	 * @param responseKey
	 *            The key to verify in the response object
	 * @param verifyKey
	 *            The key of the expected value in the verification object.
	 * @return String representation of the actual value
	 */
	protected String verifyValue(String responseKey, String verifyKey) {

		Object actualValueObj = m_response.get(responseKey);
		String expectedValue = m_verifyParams.get(verifyKey);

		return verifyValue(actualValueObj, expectedValue, verifyKey);
	}

	/**
	 * Verifies that the expected value equals the actual case sensitive.
	 * 
	 * @param actualValueObj
	 *            The object to verify
	 * @param expectedValue
	 *            The expected value
	 * @param verifyKey
	 *            The key for the expected value
	 * 
	 * @return The string representation of the actual value that was verified (may be null)
	 */
	protected String verifyValue(Object actualValueObj, String expectedValue, String verifyKey)
	{
		String actualValue = null;
		if(actualValueObj != null) {
			actualValue = actualValueObj.toString();
		}
		
		// NOT_NULL passes for any non-null actual value and skips the equality check.
		if(expectedValue != null && expectedValue.compareTo(NOT_NULL) == 0) 
		{
			Assert.assertNotNull("Value null, when not expected for "+verifyKey+";",  actualValueObj);
			return actualValue;
		}

		// Passes when both are null, so a key absent from both the response and the verify params
		// is accepted.
		Assert.assertEquals("Value comparison failed for "+verifyKey+";", expectedValue, actualValue);
		return actualValue;
	}
	
	/**
	 * Verifies that the expected value equals the actual value, ignoring case.
	 * 
	 * @param actualValueObj
	 *            The object to verify
	 * @param expectedValue
	 *            The expected value
	 * @param verifyKey
	 *            The key for the expected value
	 * 
	 * @return The lower-case string representation of the actual value that was verified (may be null)
	 */
	protected String verifyValueIgnoreCase(Object actualValueObj, String expectedValue, String verifyKey)
	{
		String actualValue = null;
		if(actualValueObj != null) {
			// Both sides are lower-cased, and the value returned is the lower-cased actual.
			actualValue = actualValueObj.toString().toLowerCase();
		}

		if(expectedValue != null) {
			if (expectedValue.compareTo(NOT_NULL) == 0) {
				Assert.assertNotNull("Value null, when not expected for " + verifyKey + ";",  actualValueObj);
				return actualValue;
			} else {
				expectedValue = expectedValue.toLowerCase();
			}
		}

		Assert.assertEquals("Value comparison failed for "+verifyKey+";", expectedValue, actualValue);
		return actualValue;
	}

	protected Integer verifyValueIsInt(String key) {
		
		// Skips only when verify params are set and lack the key. With no verify params set, the
		// value is always checked.
		if (m_verifyParams != null && !m_verifyParams.containsKey(key))
			return null;
		
		Object value = m_response.get(key);
		try {
			// The value must be a String. An Integer or a null response value fails the assertion
			// instead of being parsed.
			String s = (String) value;
			return Integer.parseInt(s);
		}
		catch (Exception e) {
			Assert.fail(key+" was expected to be an integer, but was '"+value+"'");
			return null;
		}
	}
	
	/**
	 * Verifies a list of values where the elements can be in any
	 * order. 
	 * @param count The number of elements.
	 * @param keys The keys to be compared for each element of the list.
	 */
	protected void verifyListIgnoreOrder(int count, List<String> keys)
	{
		// Each element becomes a list of its field values in the order of keys. The lists are
		// compared as sets, so element order is ignored but field order is not, and identical
		// elements collapse into one.
		Set<List<String>> expectedSet = new HashSet<List<String>>();
		Set<List<String>> actualSet = new HashSet<List<String>>();
		for (int i = 0; i < count; i++)
		{
			List<String> expectedList = new ArrayList<String>(keys.size());
			List<String> actualList = new ArrayList<String>(keys.size());
			for (String key : keys)
			{
				// Keys take the form index + globalCalledAsChar + key, with the index starting at
				// 0.
				String keyPrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
				String combinedKey = keyPrefix + key;
				String verifyValue = m_verifyParams.get(combinedKey);
				// Missing fields are skipped, so an element's list can be shorter than keys.
				if (verifyValue != null)
					expectedList.add(verifyValue);
				
				Object actual = m_response.get(combinedKey);
				if (actual != null)
					actualList.add(actual.toString());
			}
			
			if (!expectedList.isEmpty())
				expectedSet.add(expectedList);
			
			if (!actualList.isEmpty())
				actualSet.add(actualList);
		}
		
		// If no expected values were found, nothing is asserted, even when the response has
		// elements.
		if (!expectedSet.isEmpty())
			Assert.assertThat(actualSet, CoreMatchers.is(expectedSet));
	}
	
	/**
	 * Verifies a list of values where the actual values can be in any order but are uniquely specified by 
	 * primaryKeyName.
	 * 
	 * For each value in the list, the element is uniquely identified by primaryKeyName. For each
	 * such value, every item in verifyElements is compared by passing the provided method the key prefix for the
	 * actual response and the expected result.
	 * 
	 * @param count The number of elements in the list
	 * @param primaryKeyName The key used to uniquely identify each element
	 * @param verifyElements The callback defining verification for the values associated with the 
	 *                       primary key.
	 */
	protected void verifyListIgnoreOrder(int count, String primaryKeyName, IVerifyListElements verifyElements)
	{
		// For each element, extract the primaryKey value as the expected value and store it in a map. The
		// key to the map will identify the entry for later.
		
		Map<String,String> expectedValues = new HashMap<String,String>(count);
		for (int i = 0; i < count; i++) {
			String keyPrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
			String value = m_verifyParams.get(keyPrefix + primaryKeyName);
			if (value != null) {
				// If two expected elements share a primary key value, the later index overwrites
				// the earlier one.
				expectedValues.put(value, keyPrefix);
			}
		}

		Map<String,String> actualValues = new HashMap<String,String>(count);
	
		for (int i = 0; i < count; i++) {
			String keyPrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
			Object value = m_response.get(keyPrefix + primaryKeyName);
			if (value != null) {
				// The response side is keyed the same way, so a repeated primary key value keeps
				// the later index.
				actualValues.put(value.toString(), keyPrefix);
			}
		}
		
		// Check each list of keys that must be verified in tandem
		for (String expectedValue : expectedValues.keySet()) {
			// Only expected elements are checked; extra elements in the response are ignored.
			Assert.assertTrue("Response is missing an expected element: " + expectedValue, actualValues.containsKey(expectedValue));
			String responseKey = actualValues.get(expectedValue);
			String verifyKey = expectedValues.get(expectedValue);
			verifyElements.verifyValues(responseKey, verifyKey);
		}
	}

	/**
	 * Callback interface to be implemented by those wishing to use the features of verifyListIgnoreOrder
	 * where the values are uniquely identified by the provided primary key.
	 */
	public interface IVerifyListElements
	{
		/**
		 * Compares each value in a list of elements.
		 * 
		 * @param responseKey The key in the response to be verified
		 * @param verifyKey The key in the verify parameters used for verification.
		 */
		void verifyValues(String responseKey, String verifyKey);
	}
	


	/* Methods implementing the IVerifiableMethod interface */

	/**
	 * See {@link IVerifiableMethod#verify(Map)}. <div>NOTE: You should not implement this method.</div>
	 */
	@Override
	public void verify(Map<String, String> params) {
		ParamsMap paramsMap = ParamsMap.fromMap(params);
		setVerifyParams(paramsMap);
		verify();
	}

	/**
	 * Sets the verification parameters and then calls verify() normally.
	 * 
	 * @param params
	 *            See verify()
	 * 
	 * @see #verify
	 */
	public void verify(ParamsMap params) {
		setVerifyParams(params);
		verify();
	}

	/**
	 * Verifies that the method's response indicates successful execution.
	 * 
	 * If the verification parameters were not set during the run, then only
	 * default verification will be conducted. If verification parameters are provided, then
	 * additional verification will be performed, as implemented in customVerification(). If
	 * any verification parameters were not used by customVerification, the assertion fails
	 * to ensure that the test case is updated.
	 * 
	 */
	@Override
	public void verify() {

		// With no verify params, only the default checks run. Otherwise customVerification runs,
		// and the test fails if it left any parameter unused. Every unused name is logged before
		// the assertion, so the failure lists them all rather than only the first.
		if (m_verifyParams == null) {
			defaultVerification();
		} else {
			customVerification();

			// Check all of the parameters to determine if they were used.
			Set<String> unusedParams = m_verifyParams.getNotUsedParams();

			for (String param : unusedParams) {
				s_logger.error("Verify parameter: "+param+" is not used by this call.");
			}
			Assert.assertTrue("Some verify parameters not used in verification.", unusedParams.isEmpty());
		}
	}

	/**
	 * Implemented by a derived class to verify the response to make sure it was successful.
	 */
	protected abstract void defaultVerification();

	/**
	 * Implemented by a derived class to verify the response against the verification parameters. If
	 * any parameters for verification were not used, then the assert() will result in test failure.
	 */
	protected abstract void customVerification();

}
