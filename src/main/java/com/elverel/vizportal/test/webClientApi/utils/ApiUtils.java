/*
 * Turns typed request options into the flat string map that a WebClientAPIMethodBase runs on.
 * callCollectionMethod converts filter, paging and sort order to JSON text with one shared Jackson
 * mapper, leaving out any that is null. It then adds a solr wait setting and an
 * add_required_params key, hands the map to method.run and returns that call's result.
 * addJsonParamIfNotNull does the converting and passes the text on to addParamIfNotNull, which
 * stores the toString of any non-null value.
 */
package com.elverel.vizportal.test.webClientApi.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.vizportal.test.apiMethods.webClient.WebClientAPIMethodBase;
import com.elverel.vizportal.test.webClientApi.JsonSerializationException;
import com.elverel.vizportal.test.webClientApi.WebClientApi;
import com.elverel.vizportal.test.webClientApi.viewmodels.FilterParams;
import com.elverel.vizportal.test.webClientApi.viewmodels.PagingParams;
import com.elverel.vizportal.test.webClientApi.viewmodels.SortOrderClause;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/*
*
* Set of utility functions for testing the Web Client API.
*
*/
public final class ApiUtils
{
  private ApiUtils() {
  }

  private static final ObjectMapper JSON_MAPPER = new ObjectMapper();

  public static Map<String, Object> callCollectionMethod(final WebClientAPIMethodBase method,
      final FilterParams filter, final PagingParams pagingParams,
      final List<SortOrderClause> sortOrderClauseList, final Integer solrWaitTime)
  {
    final Map<String, String> inputParams = new HashMap<String, String>();

    // A null argument leaves its key out of the map entirely, and a sort order list becomes one
    // JSON array string.
    addJsonParamIfNotNull(inputParams, StringConstants.filter, filter);
    addJsonParamIfNotNull(inputParams, StringConstants.page, pagingParams);
    addJsonParamIfNotNull(inputParams, StringConstants.order, sortOrderClauseList);
    // Null or DONT_WAIT_FOR_SOLR means no wait: solr_wait_required is sent as false and no wait
    // time is sent. Any other value, including 0, is sent as solr_wait_time.
    if (solrWaitTime == null || solrWaitTime == WebClientApi.DONT_WAIT_FOR_SOLR) {
      // Jackson writes Boolean false as the text false, and an Integer such as 5 as the text 5.
      addJsonParamIfNotNull(inputParams, StringConstants.solr_wait_required, false);
    } else {
      addJsonParamIfNotNull(inputParams, StringConstants.solr_wait_time, solrWaitTime);
    }

    // HashMap accepts a null value, so this adds the key with no value instead of skipping it as
    // the helpers would.
    inputParams.put(StringConstants.add_required_params, null);

    return method.run(inputParams);
  }

  public static void addParamIfNotNull(final Map<String, String> inputParams,
      final String paramName, final Object paramValue)
  {
    if (paramValue != null) {
      inputParams.put(paramName, paramValue.toString());
    }
  }

  public static void addJsonParamIfNotNull(final Map<String, String> inputParams,
      final String paramName, final Object jsonObject)
  {
    if (jsonObject != null) {
      try {
        addParamIfNotNull(inputParams, paramName, JSON_MAPPER.writeValueAsString(jsonObject));
      }
      catch (final JsonProcessingException e) {
        // JsonSerializationException must be unchecked, since callCollectionMethod declares no
        // throws clause.
        throw new JsonSerializationException(e);
      }
    }
  }

  /**
   * Zeroes the milliseconds of the current UTC time, so 10:15:30.742 becomes 10:15:30.000.
   */
  public static DateTime getStartTimeStampSeconds()
  {
    return DateTime.now(DateTimeZone.UTC).withMillisOfSecond(0);
  }
}
