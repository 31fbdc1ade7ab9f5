/*
 * Wraps the web-client calls for the remote refresh schedules and site bridge settings of a site.
 * Each public method creates a fresh API method object, fills an input-parameter map
 * (JSON-serializing view-model arguments through ApiUtils or a local mapper), puts the caller's
 * token under the authorization header key, calls run and wraps the returned map in a
 * WebClientResponse typed to the expected view model. getRemoteRefreshSchedules is the only call
 * without a header map; it passes its filter to ApiUtils.callCollectionMethod. A single shared
 * instance is created lazily by getSingletonInstance.
 */
package com.elverel.vizportal.test.webClientApi;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.vizportal.test.apiMethods.webClient.CreateRemoteRefreshScheduleMethod;
import com.elverel.vizportal.test.apiMethods.webClient.DeleteRemoteRefreshSchedulesMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetRemoteRefreshSchedulesMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetSiteBridgeSettingsForSiteAdminMethod;
import com.elverel.vizportal.test.apiMethods.webClient.SetDatasourceRemoteExpectedRefreshDurationMethod;
import com.elverel.vizportal.test.apiMethods.webClient.UpdateRemoteRefreshScheduleMethod;
import com.elverel.vizportal.test.apiMethods.webClient.UpdateSiteBridgeSettingsForSiteAdminMethod;
import com.elverel.vizportal.test.webClientApi.utils.ApiUtils;
import com.elverel.vizportal.test.webClientApi.viewmodels.ErrorListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.FilterParams;
import com.elverel.vizportal.test.webClientApi.viewmodels.RemoteRefreshScheduleListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.RemoteRefreshScheduleViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SiteAdminBridgeSettingsViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SiteAdminBridgeSiteViewModel;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class WebClientRasApi {
	private static WebClientRasApi s_webClientRasApi;
	/**
	 * Used only to record a serialization failure in updateSiteBridgeSettingsForSiteAdmin.
	 */
	private static Logger s_logger = Logger.getLogger(WebClientRasApi.class);

	/**
	 * Creates the instance on the first call and returns the same object afterwards; the
	 * constructor is not private, so other code can still create separate instances.
	 */
	public static WebClientRasApi getSingletonInstance() {
		if (s_webClientRasApi == null) {
			s_webClientRasApi = new WebClientRasApi();
		}
		
		return s_webClientRasApi;
	}

	/**
	 * The id is added through ApiUtils only when non-null, while the token is put into the headers
	 * as given, null included, since HashMap accepts null values.
	 */
	public WebClientResponse<SiteAdminBridgeSiteViewModel> getSiteBridgeSettingsForSiteAdmin(final String id, final String token) {
		GetSiteBridgeSettingsForSiteAdminMethod method = new GetSiteBridgeSettingsForSiteAdminMethod();
				
		Map<String, String> inputParams = new HashMap<>();
		ApiUtils.addParamIfNotNull(inputParams, StringConstants.id, id);
		
		Map<String, String> headers = new HashMap<>();
		headers.put(StringConstants.authorization, token);

		Map<String, Object> responseMap = method.run(inputParams, headers);		
		return WebClientResponse.create(responseMap, SiteAdminBridgeSiteViewModel.class);
	}

	public WebClientResponse<ErrorListViewModel> updateSiteBridgeSettingsForSiteAdmin(final String siteId, SiteAdminBridgeSettingsViewModel siteAdminBridgeSettings,
			final String token) {
        UpdateSiteBridgeSettingsForSiteAdminMethod method = new UpdateSiteBridgeSettingsForSiteAdminMethod();
        
        Map<String, String> inputParams = new HashMap<>();
        // Unlike the getter above, the site id is put unconditionally, so a null id is still sent
        // as a key with a null value.
        inputParams.put(StringConstants.id, siteId);
        
        // A new mapper is built on each call here instead of the ApiUtils helpers the other
        // methods use.
        ObjectMapper jsonMapper = new ObjectMapper();
        try {
			inputParams.put(StringConstants.siteAdminBridgeSettings, jsonMapper.writeValueAsString(siteAdminBridgeSettings));
		} catch (Exception e) {
			s_logger.error("Failed while writeValueAsString for siteAdminBridgeSettings.", e);
		}
        
		Map<String, String> headers = new HashMap<>();
		headers.put(StringConstants.authorization, token);
		
        Map<String, Object> responseMap = method.run(inputParams, headers);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);		
	}

	/**
	 * Both values are put directly as strings with no null check; the response is parsed as an
	 * error list, which is how every mutating call in this class reports its outcome.
	 */
	public WebClientResponse<ErrorListViewModel> setDatasourceRemoteExpectedRefreshDuration(
			final String token, final String datasourceId, final String expectedRefreshDuration) {
		SetDatasourceRemoteExpectedRefreshDurationMethod method = new SetDatasourceRemoteExpectedRefreshDurationMethod();		
        
		Map<String, String> headers = new HashMap<>();
        headers.put(StringConstants.authorization, token);
        
        Map<String, String> inputParams = new HashMap<>();
        inputParams.put(StringConstants.id, datasourceId);
        inputParams.put(StringConstants.expectedRefreshDuration, expectedRefreshDuration);

        Map<String, Object> responseMap = method.run(inputParams, headers);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
	}

	public WebClientResponse<RemoteRefreshScheduleListViewModel> getRemoteRefreshSchedules(final FilterParams filter) {
		GetRemoteRefreshSchedulesMethod method = new GetRemoteRefreshSchedulesMethod();

        // Only the filter is supplied; the other three arguments are null and no authorization
        // header is attached to this request.
        Map<String, Object> responseMap = ApiUtils.callCollectionMethod(
		        method, filter, null, null, null);
        return WebClientResponse.create(responseMap, RemoteRefreshScheduleListViewModel.class);		
	}
	
	public WebClientResponse<ErrorListViewModel> createRemoteRefreshSchedule(
			final String token, final String datasourceId, final String refreshType, final RemoteRefreshScheduleViewModel schedule) {
		CreateRemoteRefreshScheduleMethod method = new CreateRemoteRefreshScheduleMethod();
        
		Map<String, String> headers = new HashMap<>();
        headers.put(StringConstants.authorization, token);
        
        Map<String, String> inputParams = new HashMap<>();
        // The datasource id is sent under the targetId key, the same key the update and delete
        // calls use.
        inputParams.put(StringConstants.targetId, datasourceId);
        inputParams.put(StringConstants.refreshType, refreshType);
        // A null schedule leaves the schedule key out, while targetId and refreshType are always
        // present even if their values are null.
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.schedule, schedule);
 
        Map<String, Object> responseMap = method.run(inputParams, headers);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
	}

	public WebClientResponse<ErrorListViewModel> updateRemoteRefreshSchedule(
			final String token, final String datasourceId, final RemoteRefreshScheduleViewModel initialSchedule,
			final RemoteRefreshScheduleViewModel finalSchedule) {
		UpdateRemoteRefreshScheduleMethod method = new UpdateRemoteRefreshScheduleMethod();
		
		Map<String, String> headers = new HashMap<>();
        headers.put(StringConstants.authorization, token);
        
        Map<String, String> inputParams = new HashMap<>();
        inputParams.put(StringConstants.targetId, datasourceId);
        // The two schedules are serialized separately under their own keys, and either one is
        // omitted when null.
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.initial, initialSchedule);
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.finalSchedule, finalSchedule);

        Map<String, Object> responseMap = method.run(inputParams, headers);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
	}

	public WebClientResponse<ErrorListViewModel> deleteRemoteRefreshSchedules(
			final String token, final String datasourceId, final List<RemoteRefreshScheduleViewModel> schedules) {
		DeleteRemoteRefreshSchedulesMethod method = new DeleteRemoteRefreshSchedulesMethod();
		
		Map<String, String> headers = new HashMap<>();
        headers.put(StringConstants.authorization, token);
		
		Map<String, String> inputParams = new HashMap<>();		
        inputParams.put(StringConstants.targetId, datasourceId);        
        // The whole list is serialized into a single JSON array string under one key; an empty
        // list is sent as [], and a null list drops the key.
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.schedules, schedules);
        
        Map<String, Object> responseMap = method.run(inputParams, headers);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
	}
}
