package com.elverel.vizportal.test.apiMethods.common;

import com.google.common.collect.Lists;
import com.elverel.vizportal.test.apiMethods.webClient.GetServerUsersMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetSitesMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetUsersMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetWorkbooksMethod;
import com.elverel.vizportal.test.webClientApi.ApiFilterParamBuilder;
import com.elverel.vizportal.test.webClientApi.viewmodels.FilterClause;
import com.elverel.vizportal.test.webClientApi.viewmodels.FilterParams;
import com.elverel.vizportal.test.webClientApi.viewmodels.PagingParams;
import com.elverel.vizportal.test.yamlTestCaseHelpers.GlobalResponseMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Encapsulates the information required to poll for the result of an asynchronous action, telling the caller
 * that polling has completed once the desired state as indicated by verifyParams has been achieved. This
 * allows the caller to have a generic mechanism of waiting for asynchronous operations to complete.
 */
public class PollInfo
{
	/**
	 * The logger
	 */
	private static Logger s_logger = Logger.getLogger(PollInfo.class);
	
	/**
	 * default interval to use if not specified.
	 */
	public static  long msDefaultInterval = 100;   //100ms
	
	/**
	 * default timeout to use if not specified.
	 */
	public static long msDefaultTimeout = 10000; //10s
	
	/**
	 * The method used to poll for completion. This may be a method implementing
	 * {@link IPollable} or a general wrapper around a method that indicates success or failure.
	 * In the latter case the operation will be re-try until the desired state is achieved.
	 */
	public final MethodBase pollingMethod;
	
	/**
	 * Specifies the input parameters when calling the polling method
	 */
	public final Map<String,String> inputParams;
	
	/**
	 * Specifies the parameters which must be checked to determine if the asynchronous action has completed.
	 */
	public final Map<String, Object> verifyParams;
	
	/**
	 * Creates a PollInfo that does not overwrite the response.
	 * @param pollingMethod the method used to poll
	 * @param inputParams the input parameters to the method
	 * @param verifyParams the parameters to the verify completion to the method.
	 */
	public PollInfo(MethodBase pollingMethod, Map<String, String> inputParams, Map<String, Object> verifyParams)  
	{
		this(pollingMethod, inputParams, verifyParams, false);
	}
	
	/**
	 * Set only by the constructors; the three-argument constructor leaves it false.
	 */
	public final boolean shouldOverwriteResponse;
	
	/**
	 * Allows for setting the option 'shouldOverwriteResponse'.
	 * 
	 * @param pollingMethod
	 * @param inputParams
	 * @param verifyParams
	 * @param shouldOverwriteResponse
	 */
	public PollInfo(MethodBase pollingMethod, Map<String, String> inputParams, Map<String, Object> verifyParams, boolean shouldOverwriteResponse)  
	{
		if (pollingMethod == null || inputParams == null || verifyParams == null)
			throw new IllegalArgumentException("Parameters may not be null");
		
		// An empty map is rejected because containsAllExpected returns true for it, so polling
		// would stop after the first call whatever the response held.
		if (verifyParams.size() == 0)
			throw new IllegalArgumentException("verifyParams contain at least one expected value for polling");
			
		this.pollingMethod = pollingMethod;
		this.inputParams = inputParams;
		this.verifyParams = verifyParams;
		this.shouldOverwriteResponse = shouldOverwriteResponse;
	}
	
	/**
	 * Returns null for a null id. Otherwise polls until the first workbook returned has this id.
	 */
	public static PollInfo forWorkbookPublishId(String id)
	{
		if (id == null)
			return null;

		GetWorkbooksMethod getWorkbook = new GetWorkbooksMethod();
  		Map<String,String> inputParams = new HashMap<String,String>();
  		Map<String, Object> verifyParams = new HashMap<String,Object>();
		PagingParams pagingParams = new PagingParams(0, 1);
		FilterClause nameFilterClause = ApiFilterParamBuilder
				.constructSingleValueClause("id", id, FilterClause.Operator.EQUALS);
		FilterParams filter = ApiFilterParamBuilder
				.constructFilter(nameFilterClause);
		inputParams.put("filter", filter.toString());
		inputParams.put("page", pagingParams.toString());
		inputParams.put(StringConstants.solr_wait_time, "0"); // we want the database value -- otherwise we go into polling loops
		verifyParams.put("workbooks.0.id", id);

		return new PollInfo(getWorkbook, inputParams, verifyParams);
	}

	/**
	 * Creates a PollInfo object for retrieving info on a workbook having the given name.
	 *
	 * @param name the name of the workbook to be checked.
	 * @return A PollInfo object for retrieving info on a workbook having the given name.
	 */
	public static PollInfo forWorkbookPublishName(String name)
	{
		if (name == null)
			return null;
		
		Map<String,String> inputParams = new HashMap<String,String>();
		Map<String,Object> verifyParams = new HashMap<String,Object>();
		
		FilterClause nameFilterClause = ApiFilterParamBuilder.constructSingleValueClause("name",
				name, FilterClause.Operator.EQUALS);
		FilterParams filter = ApiFilterParamBuilder.constructFilter(nameFilterClause);
		PagingParams pagingParams = new PagingParams(0, 1);
		inputParams.put("page", pagingParams.toString());
		inputParams.put("filter", filter.toString());
		inputParams.put(StringConstants.solr_wait_time, "0"); // we want the database value -- otherwise we go into polling loops
		verifyParams.put("0." + StringConstants.workbookName, name);

		return new PollInfo(new GetWorkbooksMethod(), inputParams, verifyParams);
	}


	/**
	 * Creates a PollInfo object for testing the success of site creation.
	 * @param siteName the name of the site to be created
	 * @return PollInfo
	 */
	public static PollInfo forSiteCreation(String siteName)
	{
		if (siteName == null)
			return null;

		
		Map<String,String> inputParams = new HashMap<String,String>();
		Map<String, Object> verifyParams = new HashMap<String,Object>();
		PagingParams pagingParams = new PagingParams(0, 1);
		FilterParams filter = ApiFilterParamBuilder.constructFilter(ApiFilterParamBuilder
                .constructSingleValueClause(null, siteName, FilterClause.Operator.MATCHES));
		inputParams.put("page", pagingParams.toString());
		inputParams.put("filter", filter.toString());
		inputParams.put(StringConstants.solr_wait_time, "0"); // we want the database value -- otherwise we go into polling loops
		verifyParams.put("0." + StringConstants.name, siteName);

		return new PollInfo(new GetSitesMethod(), inputParams, verifyParams);
	}


	/**
	 * Creates a PollInfo object for testing the success of user creation.
	 * @param username the username of the user to be created
	 * @return PollInfo
	 */
	public static PollInfo forUserCreation(String username)
	{
		if (username == null)
			return null;
		
		return forUserCreation(Lists.newArrayList(username));
		
	}
	
	/**
	 * Returns null for a null or empty list, so callers must handle null.
	 */
	public static PollInfo forUserCreation(List<String> usernames)
	{
		if (usernames == null || usernames.isEmpty())
			return null;
		
		Map<String,String> inputParams = new HashMap<String,String>();
		Map<String, Object> verifyParams = new HashMap<String,Object>();
		GetUsersMethod getServerUser = new GetServerUsersMethod();
		// The second paging argument equals the number of usernames, so one request can return
		// every expected user.
		PagingParams pagingParams = new PagingParams(0, usernames.size());
		FilterParams filter = ApiFilterParamBuilder.constructFilter(ApiFilterParamBuilder.constructListValueClause(
				StringConstants.username, usernames));
		
		
		inputParams.put("page", pagingParams.toString());
		inputParams.put("filter", filter.toString());
		inputParams.put(StringConstants.solr_wait_time, "0");  //we want the database value -- otherwise we go into polling loops
	
		// Expects the i-th username at index i of the response, so the order of the list matters.
		for (int i = 0; i < usernames.size(); i++)
		  verifyParams.put(i+".username",usernames.get(i));
		
		return new PollInfo(getServerUser, inputParams, verifyParams);
	}
	
	/**
	 * Creates a PollInfo object to be used if user wants to poll on an async method
	 * @param method Method that is called
	 * @param previousResponse The prev response containing the parameters to be used as $you.*$ in verifyParams
	 * @param inputParams Map where input parameters needed to call this method is store (Key,value the key is also the var name tc user uses)
	 * @param verifyParams Map that stores which values to be compared for waiting (Key is the parameter name, value is the expected value as string)
	 * @return PollInfo object if we indeed need to wait, null otherwise 
	 */
	public static PollInfo forSelfPollingMethod(MethodBase method, Map<String, Object> previousResponse, Map<String, String> inputParams, Map<String, String> verifyParams){
		
	  //short circuit check for verifyParams if it is null then we return null
	  if( verifyParams == null || verifyParams.size() == 0 || previousResponse == null ||previousResponse.size() == 0)
		  return null;
	  
	  // create a map of expected values from verifyparams with inner references resolved
	  Map<String, Object> expected = new HashMap<String, Object>();
	  // Only the values are resolved through GlobalResponseMap; keys are used exactly as given.
	  for(Map.Entry<String, String> verifyParam : verifyParams.entrySet())
	  {
		  String key = verifyParam.getKey();
		  String value = GlobalResponseMap.resolveInnerReferences(verifyParam.getValue());
		  
		  expected.put(key, value);
	  }
	  
	  // check if all the values that are expected are already available in the response object
	  if (containsAllExpected(expected, previousResponse))
		  return null; //we have what we need so no need to poll
	  else 
	  {
		  // This writes into the caller's inputParams map.
		  inputParams.put(StringConstants.solr_wait_time, "0");
		  // Among the factories here, only this one sets shouldOverwriteResponse to true.
		  return new PollInfo(method, inputParams, expected, true);
	  }
	}

	public Map<String, Object> await() {
		return await(msDefaultInterval, msDefaultTimeout);
	}
		
	public Map<String, Object> await(long msInterval) {
		return await(msInterval, msDefaultTimeout);
	}

	
	/**
	 * Polls until every verifyParams entry matches the response or msTimeout passes, and returns
	 * the last response. That is null if no call finished. An exception from the polling method or
	 * a non-200 status does not reach the caller. The outer catch logs it as a warning and the
	 * method returns what it has.
	 */
	public Map<String, Object> await(long msInterval, long msTimeout) {

		// Zero is accepted for both values; only negatives are rejected.
		if (msTimeout < 0 || msInterval < 0)
			throw new IllegalArgumentException("Must have non-zero interval and timeout");
		
		//short circuit if no interval checking necessary
		if (msInterval > msTimeout)
			msInterval = msTimeout;

		long startTime = DateTime.now().getMillis();
		long targetTime = startTime+msTimeout;
		Map<String,Object> results = null;
		
		// Poll for the condition to become true. If the condition does not become true
		// within the allotted time, proceed and warn - this makes for flexible possibilities 
		// in terms of test cases - Also, if the condition changes to never become true due to some polling bug, it is signalled 
		// (to an extent) by the timeout and warning messages.
		try 
        {
		// The time is checked only before each call, so a run can overshoot msTimeout by one sleep
		// plus one request. With msTimeout 0 the loop never runs and the result is null.
		while(DateTime.now().getMillis() < targetTime)
		{
			try {
				// instruct pollable methods to perform the operation synchronously
				if ((pollingMethod instanceof IPollable) && !inputParams.containsKey(StringConstants.async)) {
					inputParams.put(StringConstants.async, "");
				}
				
				results = pollingMethod.run(inputParams);
	        } catch (Exception e) {
	            throw new RuntimeException("Failed to wait for action to complete: "+e.toString());
	        }		
	        // If responseCode is missing, the unboxing throws, and the outer catch logs that like
	        // any other failure.
	        final int responseCode = (Integer)results.get("responseCode");
	        if (responseCode != 200) {
	            throw new RuntimeException("Failed to wait for action to complete - pollingMethod returned HTTP status "+responseCode);
	        }
			
			if (containsAllExpected(verifyParams, results))
				break;
			else
				try {
					Thread.sleep(msInterval);
				}
				catch (InterruptedException e) {
					//timing is not crucial -- ignore
				}
		}
        }
        catch (Exception e)
        {
           s_logger.warn("Encountered problem awaiting condition. Depending on the test case this may be expected :" + e.getMessage());
        }
		
		// Logged on success, timeout and failure alike.
		s_logger.info("Polled for ~"+(DateTime.now().getMillis()-startTime)+"ms");
		
		return results;
	}
	
	/**
	 * Values are compared by their toString form, so an expected "200" matches an actual Integer
	 * 200. A key missing from actual counts as not complete.
	 */
	private static boolean containsAllExpected(Map<String,Object> expected, Map<String, Object> actual) {
		  
		boolean allComplete = true;
		for (Map.Entry<String, Object> verifyParam : expected.entrySet()) {
			Object key = verifyParam.getKey();
			Object expectedValue = verifyParam.getValue();
			if (!actual.containsKey(key) || !actual.get(key).toString().equals(expectedValue.toString())) {
				allComplete = false;
				break;
			}
		}
		return allComplete;
	}
}
