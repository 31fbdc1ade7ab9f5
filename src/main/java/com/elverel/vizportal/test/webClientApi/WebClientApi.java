/*
 * Gives tests one typed Java entry point to the web client endpoints. Each public method builds a
 * string-keyed parameter map, hands it to a newly created per-endpoint method object through run,
 * and wraps the raw map that comes back in a WebClientResponse of the matching view model class.
 * Lists, filters, paging, settings objects and other structured values go through ApiUtils' JSON
 * helper, most scalars through the plain one, and many calls also add an add_required_params key
 * with a null value. List queries share ApiUtils.callCollectionMethod, and a few helpers
 * (getWorkbook, getDatasource, getTopLevelProjects, setContentPermissionsForUser) chain these
 * calls and unpack the result. Every field is static, so instances hold no state of their own and
 * the singleton and fresh instances behave alike.
 */
package com.elverel.vizportal.test.webClientApi;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.elverel.vizportal.test.apiMethods.webClient.AddFavoriteMethod;
import com.elverel.vizportal.test.apiMethods.webClient.ConnectedAppsLoginMethod;
import com.elverel.vizportal.test.apiMethods.webClient.CreateExtractTasksMethod;
import com.elverel.vizportal.test.apiMethods.webClient.CreateExtractTasksSelfServiceSchedulesMethod;
import com.elverel.vizportal.test.apiMethods.webClient.CreateNewProjectMethod;
import com.elverel.vizportal.test.apiMethods.webClient.CreateScheduleMethod;
import com.elverel.vizportal.test.apiMethods.webClient.DeleteAllVersionContentOnSite;
import com.elverel.vizportal.test.apiMethods.webClient.DeleteDatasourceVersionsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.DeleteDatasourcesMethod;
import com.elverel.vizportal.test.apiMethods.webClient.DeleteProjectsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.DeleteSchedulesMethod;
import com.elverel.vizportal.test.apiMethods.webClient.DeleteSitesMethod;
import com.elverel.vizportal.test.apiMethods.webClient.DeleteUserRemoteAgentsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.DeleteWorkbookVersionsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.DeleteWorkbooksMethod;
import com.elverel.vizportal.test.apiMethods.webClient.DeleteZiplogMethod;
import com.elverel.vizportal.test.apiMethods.webClient.DownloadDatasourceVersionMethod;
import com.elverel.vizportal.test.apiMethods.webClient.DownloadWorkbookMethod;
import com.elverel.vizportal.test.apiMethods.webClient.DownloadWorkbookVersionMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GeneratePublicKeyMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GenerateZiplogMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetActionInfoMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetContainerForContentMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetDataAlertsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetDataConnectionsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetDataRoleActionsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetDatabasesMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetDatasourceActionsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetDatasourceMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetDatasourceVersionsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetDatasourcesMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetDestinationProjectsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetDetailedRecentsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetEffectivePermissionsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetExplicitPermissionsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetExtractTasksMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetFavoritesMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetFieldValuesForMixedContentMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetFieldValuesMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetLastRecommendationTrainTimeMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetLastViewRecTrainTimeMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetLicensingInfoMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetOrCreateSiteSAMLConfigurationMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetProjectActionsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetProjectAncestorsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetProjectMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetProjectsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetRecommendationsDatasourceFieldsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetRecommendationsDatasourceRelevanceMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetRecommendationsDatasourceTablesMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetRecommendationsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetRemainingUserQuotaMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetSchedulesMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetServerInfoMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetServerLicenseTypeMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetServerSettingsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetServerSettingsUnauthenticatedMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetSessionInfoMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetSharedWithMeMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetSiteNamesAcrossAllPodsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetSiteNamesMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetSiteSettingsForServerAdminMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetSiteSettingsForSiteAdminMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetSitesMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetTagsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetThumbnailMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetUserAlertCountMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetUserAlertListMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetUsersMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetViewActionsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetViewByPathMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetViewMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetViewsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetWorkbookActionsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetWorkbookMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetWorkbookVersionsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetWorkbooksMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetWorkerProcessStatusMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetWritableProjectsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetZiplogInfoMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetZiplogUriMethod;
import com.elverel.vizportal.test.apiMethods.webClient.HideViewsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.KerberosLoginMethod;
import com.elverel.vizportal.test.apiMethods.webClient.LogoutMethod;
import com.elverel.vizportal.test.apiMethods.webClient.MarkRecentlyViewedMethod;
import com.elverel.vizportal.test.apiMethods.webClient.MoveContentToContainerMethod;
import com.elverel.vizportal.test.apiMethods.webClient.MoveProjectsToProjectMethod;
import com.elverel.vizportal.test.apiMethods.webClient.MoveWorkbooksToProjectMethod;
import com.elverel.vizportal.test.apiMethods.webClient.OrderFavoritesMethod;
import com.elverel.vizportal.test.apiMethods.webClient.RebuildSearchIndexMethod;
import com.elverel.vizportal.test.apiMethods.webClient.RefreshType;
import com.elverel.vizportal.test.apiMethods.webClient.RemoveFavoriteMethod;
import com.elverel.vizportal.test.apiMethods.webClient.RemoveIdentityProviderMethod;
import com.elverel.vizportal.test.apiMethods.webClient.RenameDatasourceMethod;
import com.elverel.vizportal.test.apiMethods.webClient.RenameViewMethod;
import com.elverel.vizportal.test.apiMethods.webClient.RenameWorkbookMethod;
import com.elverel.vizportal.test.apiMethods.webClient.ResetServerSettingsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.RevertWorkbookMethod;
import com.elverel.vizportal.test.apiMethods.webClient.RunDataMonitoringDataFetcherTaskForSheetMethod;
import com.elverel.vizportal.test.apiMethods.webClient.RunDataMonitoringUpdateMonitoredSheetsTaskForSiteMethod;
import com.elverel.vizportal.test.apiMethods.webClient.RunExtractRefreshesOnDatasourcesMethod;
import com.elverel.vizportal.test.apiMethods.webClient.RunExtractRefreshesOnWorkbooksMethod;
import com.elverel.vizportal.test.apiMethods.webClient.RunRecommendationsTrainerMethod;
import com.elverel.vizportal.test.apiMethods.webClient.RunSchedulesMethod;
import com.elverel.vizportal.test.apiMethods.webClient.RunTasksMethod;
import com.elverel.vizportal.test.apiMethods.webClient.RunViewRecommendationsTrainerMethod;
import com.elverel.vizportal.test.apiMethods.webClient.SamlLogoutMethod;
import com.elverel.vizportal.test.apiMethods.webClient.SetContentControlledPermissionsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.SetDatabaseDescriptionMethod;
import com.elverel.vizportal.test.apiMethods.webClient.SetDatasourceCertificationMethod;
import com.elverel.vizportal.test.apiMethods.webClient.SetDatasourceDescriptionMethod;
import com.elverel.vizportal.test.apiMethods.webClient.SetDatasourcesOwnerMethod;
import com.elverel.vizportal.test.apiMethods.webClient.SetDisplayTabsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.SetEnabledStatusForSchedulesMethod;
import com.elverel.vizportal.test.apiMethods.webClient.SetExplicitPermissionsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.SetExtractTasksPriorityMethod;
import com.elverel.vizportal.test.apiMethods.webClient.SetProjectControlledPermissionsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.SetProjectNameMethod;
import com.elverel.vizportal.test.apiMethods.webClient.SetProjectsOwnerMethod;
import com.elverel.vizportal.test.apiMethods.webClient.SetShowWelcomeScreenMethod;
import com.elverel.vizportal.test.apiMethods.webClient.SetSiteSamlEnabledMethod;
import com.elverel.vizportal.test.apiMethods.webClient.SetSubscriptionSubjectMethod;
import com.elverel.vizportal.test.apiMethods.webClient.SetTasksPriorityMethod;
import com.elverel.vizportal.test.apiMethods.webClient.SetWorkbooksOwnerMethod;
import com.elverel.vizportal.test.apiMethods.webClient.ShareContentMethod;
import com.elverel.vizportal.test.apiMethods.webClient.SignInMethod;
import com.elverel.vizportal.test.apiMethods.webClient.SspiLoginMethod;
import com.elverel.vizportal.test.apiMethods.webClient.SwitchSiteMethod;
import com.elverel.vizportal.test.apiMethods.webClient.UpdateBooleanServerSettingMethod;
import com.elverel.vizportal.test.apiMethods.webClient.UpdateConnectionsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.UpdateDisplayModeMethod;
import com.elverel.vizportal.test.apiMethods.webClient.UpdateGroupsMinimumSiteRoleMethod;
import com.elverel.vizportal.test.apiMethods.webClient.UpdateScheduleMethod;
import com.elverel.vizportal.test.apiMethods.webClient.UpdateSiteAvailabilityMethod;
import com.elverel.vizportal.test.apiMethods.webClient.UpdateSiteMethod;
import com.elverel.vizportal.test.apiMethods.webClient.UpdateSiteSettingsForSiteAdminMethod;
import com.elverel.vizportal.test.apiMethods.webClient.UpdateSiteStartPageMethod;
import com.elverel.vizportal.test.apiMethods.webClient.UpdateStringServerSettingMethod;
import com.elverel.vizportal.test.apiMethods.webClient.WebClientCreateSiteMethod;
import com.elverel.vizportal.test.serverStateManager.ServerStateManager;
import com.elverel.vizportal.test.serverStateManager.SiteProperties;
import com.elverel.vizportal.test.serverStateManager.UserPool;
import com.elverel.vizportal.test.webClientApi.utils.ApiUtils;
import com.elverel.vizportal.test.webClientApi.utils.ContainerType;
import com.elverel.vizportal.test.webClientApi.viewmodels.ActionIdViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.ActionInfoListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.AlertCountViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.AlertListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.AuthorizableGranteePermissionViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.Capability;
import com.elverel.vizportal.test.webClientApi.viewmodels.Container;
import com.elverel.vizportal.test.webClientApi.viewmodels.CreateResultViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.DataAlertListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.DataConnectionListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.DataRoleActionsViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.DatabaseListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.Datasource;
import com.elverel.vizportal.test.webClientApi.viewmodels.DatasourceActionsViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.DatasourceFieldUseCountListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.DatasourceListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.DatasourceRelevanceListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.DatasourceTableListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.DatasourcesVersionListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.DestinationProjectListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.DetailedRecentsViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.EffectivePermissionListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.ErrorListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.ExplicitPermissionListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.FavoriteListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.FavoriteOrderingViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.FavoriteViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.FieldListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.FilterClause;
import com.elverel.vizportal.test.webClientApi.viewmodels.FilterParams;
import com.elverel.vizportal.test.webClientApi.viewmodels.Group;
import com.elverel.vizportal.test.webClientApi.viewmodels.KeyInfoViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.LicenseTypeViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.LicensingInfoViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.PagingParams;
import com.elverel.vizportal.test.webClientApi.viewmodels.Project;
import com.elverel.vizportal.test.webClientApi.viewmodels.ProjectActionsViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.ProjectListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.ProjectNameListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.RemainingUserQuotaViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.RemoveIdentityProviderViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.Resource;
import com.elverel.vizportal.test.webClientApi.viewmodels.ResultListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SamlLogoutViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.ScheduleDetails;
import com.elverel.vizportal.test.webClientApi.viewmodels.ScheduleListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.ScheduleViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SelfServiceScheduleViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.ServerSettingsUnauthenticatedViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.ServerSettingsViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SessionViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SetSiteSamlEnabledViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.ShareActionListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.ShareContentViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SingleDatasourceViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SingleProjectViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SingleViewViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SingleWorkbookViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SiteAdminSettingsViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SiteAdminSiteViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SiteListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SiteNamesListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SiteSettings;
import com.elverel.vizportal.test.webClientApi.viewmodels.SiteViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SortOrderClause;
import com.elverel.vizportal.test.webClientApi.viewmodels.SubscriptionSettings;
import com.elverel.vizportal.test.webClientApi.viewmodels.TabadminResponseViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.TagListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.TaskListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.TimeViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.TypedId;
import com.elverel.vizportal.test.webClientApi.viewmodels.TypedIds;
import com.elverel.vizportal.test.webClientApi.viewmodels.User;
import com.elverel.vizportal.test.webClientApi.viewmodels.UserListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.ViewActionsViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.ViewListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.ViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.ViewRecommendationsListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.Workbook;
import com.elverel.vizportal.test.webClientApi.viewmodels.WorkbookActionsViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.WorkbookListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.WorkbooksVersionListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.WorkerProcessInfo;
import com.elverel.vizportal.test.webClientApi.viewmodels.WorkerProcessInfoListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.WorkerProcessStatusViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.ZipLogFileInfoViewModel;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Final, with a private constructor, so code outside this class gets instances only through
 * getNewInstance or getSingletonInstance; main, being inside the class, calls the constructor
 * directly.
 */
public final class WebClientApi {

    /**
     * Sentinel for solrWaitTime. Only the header-taking getFavorites overload checks for it: there
     * it, like null, replaces the solr_wait_time parameter with solr_wait_required set to false.
     * Every other method here passes -1 on to its helper like any other wait time.
     */
    public static final int DONT_WAIT_FOR_SOLR = -1;

    /**
     * Filled on the first getSingletonInstance call and never cleared in this class, so every
     * later caller of that method shares the same object; getNewInstance leaves it alone.
     */
    private static WebClientApi s_webClientApi;

    /**
     * Version string given to SignInMethod only on the mobile branch of the six-argument signIn;
     * the non-mobile branch passes envSku instead and never uses this value.
     */
    private static final String MOBILEAPIVERSION = "0.31";
    /**
     * Filter field name that getTopLevelProjects compares with EQUALS against the string "true" to
     * select projects.
     */
    private static final String TOP_LEVEL_PROJECT = "topLevelProject";

    /**
     * Used for info logging in the datasource lookups and for the errors that the catch blocks in
     * getTopLevelProjects, updateSiteSettingsForSiteAdmin and deleteUserRemoteAgents log and then
     * swallow.
     */
    private static Logger s_logger = Logger.getLogger(WebClientApi.class);


    /**
     * Returns a new object on every call. Because the class has only static fields, it behaves the
     * same as the singleton; it only avoids sharing an object reference.
     */
    public static WebClientApi getNewInstance() {
        return new WebClientApi();
    }

    /**
     * Creates the shared instance on the first call and returns the cached object on every later
     * call.
     */
    public static WebClientApi getSingletonInstance() {
        if (s_webClientApi == null) {
            s_webClientApi = new WebClientApi(); 
        }
        return s_webClientApi;
    }

    private WebClientApi() {
        // Exists to prevent instantiating directly
    }

    /**
     * Both values go through the plain helper; objectType is passed as the enum value itself, not
     * its toString, so the helper decides how it turns into text. removeFavorite builds the same
     * map for the reverse operation.
     */
    public WebClientResponse<ErrorListViewModel> addFavorite (
            String objectId,
            FavoriteViewModel.ObjectType objectType
            ) {
        AddFavoriteMethod method = new AddFavoriteMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.objectId, objectId);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.objectType, objectType);
        // A marker entry with a null value. HashMap accepts null values, and since no value is
        // carried only the key's presence can be read by run. Methods that leave it out send a
        // different map to their method object, so keep it wherever it appears.
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * Unlike addFavorite, both values, including the integer wait time, go through the JSON
     * helper, and no add_required_params marker is added.
     */
    public WebClientResponse<ErrorListViewModel> orderFavorites (
            List<FavoriteOrderingViewModel> orderings,
            Integer solrWaitTime
            ) {
        OrderFavoritesMethod method = new OrderFavoritesMethod();
        Map<String, String> inputParams = new HashMap<String, String>();

        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.solr_wait_time, solrWaitTime);
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.orderings, orderings);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * The target id list is JSON-encoded as one value, while scheduleId, targetType and type are
     * plain strings. Null arguments are handed to the helpers unchanged, so ApiUtils decides
     * whether they appear in the map.
     */
    public WebClientResponse<ErrorListViewModel> createExtractTasks(
            String scheduleId,
            String targetType,
            List<String> targetIds,
            String type) {
        CreateExtractTasksMethod method = new CreateExtractTasksMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.scheduleId, scheduleId);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.targetType, targetType);
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.targetIds, targetIds);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.type, type);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * Same request shape as createExtractTasks, except that a whole SelfServiceScheduleViewModel
     * is sent as JSON under schedule in place of a scheduleId, together with a plain scheduleName.
     */
    public WebClientResponse<ErrorListViewModel> createExtractTasksSelfServiceSchedules(
            SelfServiceScheduleViewModel schedule,
            String targetType,
            List<String> targetIds,
            String type,
            String scheduleName) {
        CreateExtractTasksSelfServiceSchedulesMethod method = new CreateExtractTasksSelfServiceSchedulesMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.schedule, schedule);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.targetType, targetType);
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.targetIds, targetIds);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.type, type);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.scheduleName, scheduleName);
        inputParams.put(StringConstants.add_required_params, null);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * Uses the same CreateNewProjectMethod as createProject but never adds a parentProjectId
     * entry; the reply is read as a CreateResultViewModel.
     */
    public WebClientResponse<CreateResultViewModel> createNewProject(String name, String description) {
        CreateNewProjectMethod method = new CreateNewProjectMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.name, name);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.description, description);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, CreateResultViewModel.class);
    }

    /**
     * Differs from createNewProject only by the parentProjectId entry, which goes to the plain
     * helper as an Integer rather than as JSON.
     */
    public WebClientResponse<CreateResultViewModel> createProject(String name,
                                                                  String description,
                                                                  Integer parentProjectId) {
        CreateNewProjectMethod method = new CreateNewProjectMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.name, name);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.description, description);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.parentProjectId, parentProjectId);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, CreateResultViewModel.class);
    }

    /**
     * The three settings objects are JSON-encoded under settings, subscriptionSettings and
     * siteAdminSettings. They go into a HashMap, so the order of these puts has no effect on the
     * request; the reply is read as a SiteViewModel.
     */
    public WebClientResponse<SiteViewModel> createNewSite(SiteSettings siteSettings,
                                                          SiteAdminSettingsViewModel siteAdminSettings,
                                                          SubscriptionSettings subscriptionSettings) {
        WebClientCreateSiteMethod method = new WebClientCreateSiteMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.settings, siteSettings);
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.subscriptionSettings, subscriptionSettings);
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.siteAdminSettings, siteAdminSettings);

        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, SiteViewModel.class);
    }

    /**
     * Overload that fixes enabledForLinkedTasks to false and forwards every other argument
     * unchanged to the seven-argument createSchedule.
     */
    public WebClientResponse<ScheduleViewModel> createSchedule(
            String name,
            String scheduledAction,
            Integer priority,
            boolean parallel,
            String scheduleType,
            ScheduleDetails scheduleDetails) {
        return createSchedule(name, scheduledAction, priority, parallel, false,
            scheduleType, scheduleDetails);
    }

    /**
     * parallel and enabledForLinkedTasks are primitive booleans, so they always reach the plain
     * helper with a value, while scheduleDetails is sent as JSON. The reply is read as the
     * ScheduleViewModel of the schedule.
     */
    public WebClientResponse<ScheduleViewModel> createSchedule(
            String name,
            String scheduledAction,
            Integer priority,
            boolean parallel,
            boolean enabledForLinkedTasks,
            String scheduleType,
            ScheduleDetails scheduleDetails) {
        CreateScheduleMethod method = new CreateScheduleMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.name, name);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.scheduledAction, scheduledAction);
        // priority.toString() runs before the helper sees the value, so a null priority throws
        // NullPointerException here instead of being left out; for example 50 is sent as the text
        // 50.
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.priority, priority.toString());
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.parallel, parallel);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.enabledForLinkedTasks, enabledForLinkedTasks);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.scheduleType, scheduleType);
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.scheduleDetails, scheduleDetails);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ScheduleViewModel.class);
    }

    /**
     * Sends the ids as one JSON list and no isDBCallNeeded key, which is the only difference from
     * the map built by deleteDatasourcesUsingDataConnectionIds.
     */
    public WebClientResponse<ErrorListViewModel> deleteDatasources(List<String> ids) {
        DeleteDatasourcesMethod method = new DeleteDatasourcesMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.ids, ids);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * Same method object and id list as deleteDatasources, plus isDBCallNeeded given as the string
     * false through the plain helper.
     */
    public WebClientResponse<ErrorListViewModel> deleteDatasourcesUsingDataConnectionIds(List<String> ids) {
        DeleteDatasourcesMethod method = new DeleteDatasourcesMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.ids, ids);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.isDBCallNeeded, "false");
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * Same pattern as the other bulk deletes: one JSON id list plus the marker, with the reply
     * read as an ErrorListViewModel.
     */
    public WebClientResponse<ErrorListViewModel> deleteProjects(List<String> ids) {
        DeleteProjectsMethod method = new DeleteProjectsMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.ids, ids);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * Same bulk-delete pattern as deleteProjects, applied to schedule ids.
     */
    public WebClientResponse<ErrorListViewModel> deleteSchedules(List<String> ids) {
        DeleteSchedulesMethod method = new DeleteSchedulesMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.ids, ids);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * Builds the same request as deleteSites without the async entry, and reads the reply as an
     * ActionInfoListViewModel rather than an ActionIdViewModel.
     */
    public WebClientResponse<ActionInfoListViewModel> deleteSitesSynchronized(List<String> ids) {
        DeleteSitesMethod method = new DeleteSitesMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.ids, ids);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ActionInfoListViewModel.class);
    }

    public WebClientResponse<ActionIdViewModel> deleteSites(List<String> ids) {
        DeleteSitesMethod method = new DeleteSitesMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        // The async entry uses its own key as its value; this entry is what separates this request
        // from the one deleteSitesSynchronized sends, and with it the reply is read as an
        // ActionIdViewModel.
        inputParams.put(StringConstants.async, StringConstants.async);

        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.ids, ids);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ActionIdViewModel.class);
    }

    /**
     * Bulk delete of workbooks by id, built the same way as deleteProjects.
     */
    public WebClientResponse<ErrorListViewModel> deleteWorkbooks(List<String> ids) {
        DeleteWorkbooksMethod method = new DeleteWorkbooksMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.ids, ids);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * Sends an empty map, without even the add_required_params marker, and reads the reply as a
     * KeyInfoViewModel.
     */
    public WebClientResponse<KeyInfoViewModel> generatePublicKey() {
        GeneratePublicKeyMethod method = new GeneratePublicKeyMethod();
        Map<String, String> inputParams = new HashMap<String, String>();

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, KeyInfoViewModel.class);
    }

    /**
     * The wait time goes through the plain helper, as an Integer, next to the marker.
     */
    public WebClientResponse<ErrorListViewModel> deleteZiplog(Integer solrWaitTime) {
        DeleteZiplogMethod method = new DeleteZiplogMethod();
        Map<String, String> inputParams = new HashMap<String, String>();

        ApiUtils.addParamIfNotNull(inputParams, StringConstants.solr_wait_time, solrWaitTime);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * noExtract.toString() is called before the helper, so noExtract must not be null; false is
     * sent as the text false. The reply is read as a bare ViewModel.
     */
    public WebClientResponse<ViewModel> downloadWorkbook(String urlName, Boolean noExtract) {
        DownloadWorkbookMethod method = new DownloadWorkbookMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.url_name, urlName);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.noExtract, noExtract.toString());
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ViewModel.class);
    }

    /**
     * Returns the map from run as it is, so the caller picks out whatever entries it needs instead
     * of getting a parsed view model.
     */
    public Map<String, Object> downloadDatasourceVersion(String urlName) {
        DownloadDatasourceVersionMethod method = new DownloadDatasourceVersionMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.url_name, urlName);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        // Note this method is NOT returning a WebClientResponse
        return responseMap;
    }

    /**
     * Same raw-map return as downloadDatasourceVersion; noExtract.toString() is called first, so
     * noExtract must not be null.
     */
    public Map<String, Object> downloadWorkbookVersion(String urlName, Boolean noExtract) {
        DownloadWorkbookVersionMethod method = new DownloadWorkbookVersionMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.url_name, urlName);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.noExtract, noExtract.toString());
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        // Note this method is NOT returning a WebClientResponse
        return responseMap;
    }

    /**
     * Reuses DownloadWorkbookMethod, but sends only a downloadUri key, with no url_name, noExtract
     * or marker entry.
     */
    public byte[] downloadRawWorkbook(String downloadUri) {
        DownloadWorkbookMethod method = new DownloadWorkbookMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.downloadUri, downloadUri);

        Map<String, Object> responseMap = method.run(inputParams);
        // The rawContent entry is cast to byte[]; an absent entry makes this method return null,
        // and a value of another type throws ClassCastException.
        return (byte[]) responseMap.get(StringConstants.rawContent);
    }

    /**
     * Both integers go through the plain helper; logsUpToDate is passed on exactly as given, with
     * no check or conversion here.
     */
    public WebClientResponse<ErrorListViewModel> generateZiplog(Integer solrWaitTime, Integer logsUpToDate) {
        GenerateZiplogMethod method = new GenerateZiplogMethod();
        Map<String, String> inputParams = new HashMap<String, String>();

        ApiUtils.addParamIfNotNull(inputParams, StringConstants.solr_wait_time, solrWaitTime);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.logsUpToDate, logsUpToDate);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * Looks up an action by id and type; all three values go through the plain helper, and the
     * reply is read as an ActionInfoListViewModel.
     */
    public WebClientResponse<ActionInfoListViewModel> getActionInfo(String actionId,
                                                                    String actionType,
                                                                    Integer solrWaitTime)
    {
        GetActionInfoMethod method = new GetActionInfoMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.actionId, actionId);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.actionType, actionType);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.solr_wait_time, solrWaitTime);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ActionInfoListViewModel.class);
    }

    /**
     * Hands filter, paging, sort order and wait time to ApiUtils.callCollectionMethod. The other
     * list queries built on that helper differ only in their method object and view model class.
     */
    public WebClientResponse<DataConnectionListViewModel> getDataConnections(FilterParams filter,
                                                                             PagingParams pagingParams,
                                                                             List<SortOrderClause> sortOrderClauseList,
                                                                             Integer solrWaitTime)
    {
        GetDataConnectionsMethod method = new GetDataConnectionsMethod();
        Map<String, Object> responseMap = ApiUtils.callCollectionMethod(method, filter, pagingParams, sortOrderClauseList, solrWaitTime);
        return WebClientResponse.create(responseMap, DataConnectionListViewModel.class);
    }

    /**
     * Puts values straight into the map instead of using the helpers: dbCallNeeded and
     * solrWaitTime are converted with toString, so both must not be null, while a null id is
     * stored as a null value. No marker is added.
     */
    public WebClientResponse<SingleDatasourceViewModel> getDataSource(String id, Boolean dbCallNeeded, Integer solrWaitTime)
    {
        GetDatasourceMethod method = new GetDatasourceMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        inputParams.put(StringConstants.isDBCallNeeded, dbCallNeeded.toString());
        inputParams.put(StringConstants.id, id);
        inputParams.put(StringConstants.solr_wait_time, solrWaitTime.toString());
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, SingleDatasourceViewModel.class);
    }

    /**
     * Builds the same request as getDatasourceActions further down plus the isDBCallNeeded key.
     * The two methods differ only in that key and in the letter case of their names.
     */
    public WebClientResponse<DatasourceActionsViewModel> getDataSourceActions(String id, Boolean dbCallNeeded, Integer solrWaitTime)
    {
        GetDatasourceActionsMethod method = new GetDatasourceActionsMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        inputParams.put(StringConstants.isDBCallNeeded, dbCallNeeded.toString());
        inputParams.put(StringConstants.id, id);
        inputParams.put(StringConstants.solr_wait_time, solrWaitTime.toString());
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, DatasourceActionsViewModel.class);
    }

    /**
     * Overload that fixes isDBCallNeeded to false.
     */
    public WebClientResponse<DatasourceListViewModel> getDatasources(FilterParams filter,
                                                                     PagingParams pagingParams,
                                                                     List<SortOrderClause> sortOrderClauseList,
                                                                     Integer solrWaitTime)
    {
        return getDatasources(filter, pagingParams, sortOrderClauseList, solrWaitTime, false);
    }

    /**
     * Builds the filter, page, order and wait parameters by hand, because
     * ApiUtils.callCollectionMethod takes no argument for isDBCallNeeded, and then adds that flag.
     * isDBCallNeeded.toString() means the flag must not be null.
     */
    public WebClientResponse<DatasourceListViewModel> getDatasources(FilterParams filter,
                                                                     PagingParams pagingParams,
                                                                     List<SortOrderClause> sortOrderClauseList,
                                                                     Integer solrWaitTime,
                                                                     Boolean isDBCallNeeded)
    {
        GetDatasourcesMethod method = new GetDatasourcesMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.filter, filter);
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.page, pagingParams);
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.order, sortOrderClauseList);
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.solr_wait_time, solrWaitTime);
        // Written with put, not through a helper, so the key is present in every request this
        // method sends, with the text true or false.
        inputParams.put(StringConstants.isDBCallNeeded, isDBCallNeeded.toString());
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, DatasourceListViewModel.class);
    }

    /**
     * Same query with isDBCallNeeded set to true; with the same filter and paging, the request
     * differs from getDatasources only in that flag being sent as true instead of false.
     */
    public WebClientResponse<DatasourceListViewModel> getDatasourcesUsingDataConnectionIds(FilterParams filter,
                                                                                           PagingParams pagingParams,
                                                                                           List<SortOrderClause> sortOrderClauseList,
                                                                                           Integer solrWaitTime)
    {
        return getDatasources(filter, pagingParams, sortOrderClauseList, solrWaitTime, true);
    }

    /**
     * Both the user id list and the TypedIds authorizables are JSON-encoded; main shows a call
     * with three user ids against one workbook.
     */
    public WebClientResponse<EffectivePermissionListViewModel> getEffectivePermissions(List<Integer> userIds,
                                                                                       TypedIds authorizables)
    {
        GetEffectivePermissionsMethod method = new GetEffectivePermissionsMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.userIds, userIds);
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.authorizables, authorizables);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, EffectivePermissionListViewModel.class);
    }

    /**
     * Sends only the JSON-encoded authorizables and the marker; the reply lists explicit
     * permissions as an ExplicitPermissionListViewModel.
     */
    public WebClientResponse<ExplicitPermissionListViewModel> getExplicitPermissions(TypedIds authorizables)
    {
        GetExplicitPermissionsMethod method = new GetExplicitPermissionsMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.authorizables, authorizables);
        inputParams.put(StringConstants.add_required_params, null);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ExplicitPermissionListViewModel.class);
    }

    /**
     * List query built on ApiUtils.callCollectionMethod, read as a TaskListViewModel.
     */
    public WebClientResponse<TaskListViewModel> getExtractTasks(FilterParams filter,
                                                                PagingParams pagingParams,
                                                                List<SortOrderClause> sortOrderClauseList,
                                                                Integer solrWaitTime) {
        GetExtractTasksMethod method = new GetExtractTasksMethod();
        Map<String, Object> responseMap = ApiUtils.callCollectionMethod(method, filter, pagingParams, sortOrderClauseList, solrWaitTime);
        return WebClientResponse.create(responseMap, TaskListViewModel.class);
    }

    /**
     * Overload without headers; the five-argument getFavorites below builds the same four
     * parameters by hand so it can also send headers.
     */
    public WebClientResponse<FavoriteListViewModel> getFavorites(FilterParams filter,
                                                                 PagingParams pagingParams,
                                                                 List<SortOrderClause> sortOrderClauseList,
                                                                 Integer solrWaitTime) {
        GetFavoritesMethod method = new GetFavoritesMethod();
        Map<String, Object> responseMap = ApiUtils.callCollectionMethod(method, filter, pagingParams, sortOrderClauseList, solrWaitTime);
        return WebClientResponse.create(responseMap, FavoriteListViewModel.class);
    }

    /**
     * resourceType is lowercased from its toString before the helper sees it, so it must not be
     * null. The page goes as JSON; field, labelMatchText and the wait time go through the plain
     * helper.
     */
    public WebClientResponse<FieldListViewModel> getFieldValues(String field,
                                                                String labelMatchText,
                                                                PagingParams pagingParams,
                                                                Resource.Type resourceType,
                                                                Integer solrWaitTime)
    {
        GetFieldValuesMethod method = new GetFieldValuesMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.page, pagingParams);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.field, field);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.labelMatchText, labelMatchText);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.resourceType, resourceType.toString().toLowerCase());
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.solr_wait_time, solrWaitTime);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, FieldListViewModel.class);
    }

    /**
     * Builds the same parameters as getFieldValues and adds a resourceCountFilter, sent as JSON.
     */
    public WebClientResponse<FieldListViewModel> getFieldValuesForMixedContent(String field,
                                                                               String labelMatchText,
                                                                               PagingParams pagingParams,
                                                                               Resource.Type resourceType,
                                                                               Integer solrWaitTime)
    {
        GetFieldValuesForMixedContentMethod method = new GetFieldValuesForMixedContentMethod();
        // Built fresh on every call and independent of the arguments: one AND-joined clause
        // requiring contentType to be in workbook, project, datasource or view. Changing this list
        // changes every mixed-content lookup.
        FilterParams filterParams = new FilterParams(FilterParams.OperatorAndOr.AND,
            Lists.newArrayList(new FilterClause("contentType", FilterClause.Operator.IN,
                Lists.newArrayList("workbook", "project", "datasource", "view"))));
        Map<String, String> inputParams = new HashMap<String, String>();
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.page, pagingParams);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.field, field);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.labelMatchText, labelMatchText);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.resourceType, resourceType.toString().toLowerCase());
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.resourceCountFilter, filterParams);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.solr_wait_time, solrWaitTime);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, FieldListViewModel.class);
    }

    /**
     * Sends an empty map with no marker.
     */
    public WebClientResponse<LicensingInfoViewModel> getLicensingInfo() {
        GetLicensingInfoMethod method = new GetLicensingInfoMethod();
        Map<String, String> inputParams = new HashMap<String, String>();

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, LicensingInfoViewModel.class);
    }

    public WebClientResponse<LicenseTypeViewModel> getServerLicenseType() {
        GetServerLicenseTypeMethod method = new GetServerLicenseTypeMethod();
        // An empty, unmodifiable Guava map. Guava immutable maps reject null values, so this map
        // could not hold the add_required_params marker even if one were wanted.
        Map<String, String> inputParams = ImmutableMap.of();

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, LicenseTypeViewModel.class);
    }

    /**
     * id and the wait time are put directly; solrWaitTime.toString() means the wait time must not
     * be null, while a null id is stored as a null value.
     */
    public WebClientResponse<SingleProjectViewModel> getProject(String id, Integer solrWaitTime)
    {
        GetProjectMethod method = new GetProjectMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        inputParams.put(StringConstants.id, id);
        inputParams.put(StringConstants.solr_wait_time, solrWaitTime.toString());
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, SingleProjectViewModel.class);
    }

    /**
     * Returns the top-level projects keyed by name and mapped to their ids. A failure is logged
     * and the map is returned empty or partly filled instead of throwing.
     */
    public Map<String, Integer> getTopLevelProjects() {
        Map<String, Integer> projects = new HashMap<String, Integer>();
        List<FilterClause> filterClauses = new ArrayList<FilterClause>();
        // Matches topLevelProject against the string "true"; the filter is the only constraint
        // sent with the query.
        FilterClause filterClause = new FilterClause(TOP_LEVEL_PROJECT, FilterClause.Operator.EQUALS, "true");
        filterClauses.add(filterClause);

        try {
            // getProjects is called with null paging, sort order and wait time, so this code sets
            // no page size and no wait.
            List<Project> projectsList = getProjects(new FilterParams(FilterParams.OperatorAndOr.AND,
                filterClauses),
                    null,
                    null,
                    null).viewModel.projects;
            // HashMap.put replaces earlier entries, so if two top-level projects share a name,
            // only the id of the one listed later is kept.
            for (Project project : projectsList) {
                projects.put(project.name, project.id);
            }
        } catch (Exception e) {
            // Any exception, including one thrown while reading viewModel.projects from a failed
            // reply, ends up here, so callers get whatever was collected before the failure,
            // usually an empty map.
            s_logger.error("Failed while getting TopLevel projects.", e);
        }
        return projects;
    }

    /**
     * Same direct-put pattern as getProject; the wait time must not be null because of the
     * toString call.
     */
    public WebClientResponse<ProjectActionsViewModel> getProjectActions(String id, Integer solrWaitTime)
    {
        GetProjectActionsMethod method = new GetProjectActionsMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        inputParams.put(StringConstants.id, id);
        inputParams.put(StringConstants.solr_wait_time,
            solrWaitTime.toString());
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ProjectActionsViewModel.class);
    }

    /**
     * List query on ApiUtils.callCollectionMethod; getTopLevelProjects is built on it.
     */
    public WebClientResponse<ProjectListViewModel> getProjects(FilterParams filter,
                                                               PagingParams pagingParams,
                                                               List<SortOrderClause> sortOrderClauseList,
                                                               Integer solrWaitTime)
    {
        GetProjectsMethod method = new GetProjectsMethod();

        Map<String, Object> responseMap = ApiUtils.callCollectionMethod(method, filter, pagingParams, sortOrderClauseList, solrWaitTime);
        return WebClientResponse.create(responseMap, ProjectListViewModel.class);
    }

    /**
     * Same shape and same ProjectListViewModel reply class as getProjects; only the method object
     * differs.
     */
    public WebClientResponse<ProjectListViewModel> getWritableProjects(FilterParams filter,
                                                                       PagingParams pagingParams,
                                                                       List<SortOrderClause> sortOrderClauseList,
                                                                       Integer solrWaitTime)
    {
        GetWritableProjectsMethod method = new GetWritableProjectsMethod();

        Map<String, Object> responseMap = ApiUtils.callCollectionMethod(method, filter, pagingParams, sortOrderClauseList, solrWaitTime);
        return WebClientResponse.create(responseMap, ProjectListViewModel.class);
    }

    /**
     * Puts the id directly, adds no marker and no wait time, and reads the reply as a
     * ProjectNameListViewModel.
     */
    public WebClientResponse<ProjectNameListViewModel> getProjectAncestors(String id)
    {
        GetProjectAncestorsMethod method = new GetProjectAncestorsMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        inputParams.put(StringConstants.id, id);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ProjectNameListViewModel.class);
    }

    /**
     * The argument order (paging before filter) differs from the filter, paging, order order used
     * by the collection queries, so callers must not swap the two. contentType is put directly;
     * the other three go as JSON, and there is no wait time or marker.
     */
    public WebClientResponse<DestinationProjectListViewModel> getDestinationProjects(String contentType,
                                                                                     PagingParams pagingParams,
                                                                                     FilterParams filterParams,
                                                                                     List<SortOrderClause> sortOrderClauseList)
    {
        GetDestinationProjectsMethod method = new GetDestinationProjectsMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        inputParams.put(StringConstants.contentType, contentType);
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.page, pagingParams);
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.filter, filterParams);
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.order, sortOrderClauseList);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, DestinationProjectListViewModel.class);
    }

    /**
     * Sends an empty map with no marker.
     */
    public WebClientResponse<RemainingUserQuotaViewModel> getRemainingUserQuota() {
        GetRemainingUserQuotaMethod method = new GetRemainingUserQuotaMethod();
        Map<String, String> inputParams = new HashMap<String, String>();

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, RemainingUserQuotaViewModel.class);
    }

    /**
     * List query on ApiUtils.callCollectionMethod, read as a ScheduleListViewModel.
     */
    public WebClientResponse<ScheduleListViewModel> getSchedules(FilterParams filter,
                                                                 PagingParams pagingParams,
                                                                 List<SortOrderClause> sortOrderClauseList,
                                                                 Integer solrWaitTime)
    {
        GetSchedulesMethod method = new GetSchedulesMethod();

        Map<String, Object> responseMap = ApiUtils.callCollectionMethod(method, filter, pagingParams, sortOrderClauseList, solrWaitTime);
        return WebClientResponse.create(responseMap, ScheduleListViewModel.class);
    }

    /**
     * Sends only the add_required_params marker and reads the reply as a
     * WorkerProcessInfoListViewModel.
     */
    public WebClientResponse<WorkerProcessInfoListViewModel> getServerInfo(Integer solrWaitTime) {
        GetServerInfoMethod method = new GetServerInfoMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, WorkerProcessInfoListViewModel.class);
    }

    /**
     * Sends only the add_required_params marker and reads the reply as a ServerSettingsViewModel.
     */
    public WebClientResponse<ServerSettingsViewModel> getServerSettings(Integer solrWaitTime) {
        GetServerSettingsMethod method = new GetServerSettingsMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ServerSettingsViewModel.class);
    }

    /**
     * Calls the run overload that takes no parameter map, on a method object created inline.
     */
    public WebClientResponse<ServerSettingsUnauthenticatedViewModel> getServerSettingsUnauthenticated() {
        return WebClientResponse.<ServerSettingsUnauthenticatedViewModel>create(
                new GetServerSettingsUnauthenticatedMethod().run(),
                ServerSettingsUnauthenticatedViewModel.class);
    }

    /**
     * The site goes under urlName, not the url_name key that the download methods use, and no
     * marker is added.
     */
    public WebClientResponse<ErrorListViewModel> switchSite(String siteUrl) {
        SwitchSiteMethod method = new SwitchSiteMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.urlName, siteUrl);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * id and wait time go through the plain helper, and no marker is added.
     */
    public WebClientResponse<SiteViewModel> getSiteSettingsForServerAdmin(String id,
                                                                          Integer solrWaitTime)
    {
        GetSiteSettingsForServerAdminMethod method = new GetSiteSettingsForServerAdminMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.id, id);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.solr_wait_time, solrWaitTime);


        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, SiteViewModel.class);
    }

    /**
     * includeRemoteAgent is a primitive and always reaches the helper. The token goes into a
     * separate header map under the authorization key and is sent through the two-argument run; a
     * null token is still put there, because HashMap accepts null values.
     */
    public WebClientResponse<SiteAdminSiteViewModel> getSiteSettingsForSiteAdmin(String id,
                                                                                 boolean includeRemoteAgent,
                                                                                 String token)
    {
        GetSiteSettingsForSiteAdminMethod method = new GetSiteSettingsForSiteAdminMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.id, id);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.includeRemoteAgent, includeRemoteAgent);

        Map<String, String> headers = new HashMap<String, String>();
        headers.put(StringConstants.authorization, token);

        Map<String, Object> responseMap = method.run(inputParams, headers);
        return WebClientResponse.create(responseMap, SiteAdminSiteViewModel.class);
    }

    /**
     * Passes null filter and null sort order to the collection helper, leaving only paging and the
     * wait time.
     */
    public WebClientResponse<SiteNamesListViewModel> getSiteNames(PagingParams pagingParams,
                                                                  Integer solrWaitTime)
    {
        GetSiteNamesMethod method = new GetSiteNamesMethod();

        Map<String, Object> responseMap = ApiUtils.callCollectionMethod(method, null, pagingParams,
                null, solrWaitTime);
        return WebClientResponse.create(responseMap, SiteNamesListViewModel.class);
    }


    /**
     * Passes null filter, paging and sort order, so only the wait time is handed to the collection
     * helper.
     */
    public WebClientResponse<SiteNamesListViewModel> getSiteNamesAcrossAllPods(Integer solrWaitTime)
    {
        GetSiteNamesAcrossAllPodsMethod method = new GetSiteNamesAcrossAllPodsMethod();

        Map<String, Object> responseMap = ApiUtils.callCollectionMethod(method, null, null, null, solrWaitTime);
        return WebClientResponse.create(responseMap, SiteNamesListViewModel.class);
    }

    /**
     * Full overload of getSiteNames that also passes a filter and a sort order.
     */
    public WebClientResponse<SiteNamesListViewModel> getSiteNames(FilterParams filter,
                                                                  PagingParams pagingParams,
                                                                  List<SortOrderClause> sortOrderClauseList,
                                                                  Integer solrWaitTime)
    {
        GetSiteNamesMethod method = new GetSiteNamesMethod();
        Map<String, Object> responseMap = ApiUtils.callCollectionMethod(method, filter, pagingParams,
                sortOrderClauseList, solrWaitTime);
        return WebClientResponse.create(responseMap, SiteNamesListViewModel.class);
    }

    /**
     * List query on ApiUtils.callCollectionMethod, read as a SiteListViewModel.
     */
    public WebClientResponse<SiteListViewModel> getSites(FilterParams filter,
                                                         PagingParams pagingParams,
                                                         List<SortOrderClause> sortOrderClauseList,
                                                         Integer solrWaitTime)
    {
        GetSitesMethod method = new GetSitesMethod();
        Map<String, Object> responseMap = ApiUtils.callCollectionMethod(method, filter, pagingParams,
                sortOrderClauseList, solrWaitTime);
        return WebClientResponse.create(responseMap, SiteListViewModel.class);
    }

    /**
     * Same query with every collection argument null, including the wait time.
     */
    public WebClientResponse<SiteListViewModel> getSites() {
        GetSitesMethod method = new GetSitesMethod();
        Map<String, Object> responseMap = ApiUtils.callCollectionMethod(method, null, null, null, null);
        return WebClientResponse.create(responseMap, SiteListViewModel.class);
    }

    /**
     * List query on ApiUtils.callCollectionMethod, read as a TagListViewModel.
     */
    public WebClientResponse<TagListViewModel> getTags(FilterParams filter, PagingParams pagingParams,
                                                       List<SortOrderClause> sortOrderClauseList, Integer solrWaitTime) {
        GetTagsMethod method = new GetTagsMethod();
        Map<String, Object> responseMap = ApiUtils.callCollectionMethod(method, filter, pagingParams,
                sortOrderClauseList, solrWaitTime);
        return WebClientResponse.create(responseMap, TagListViewModel.class);
    }

    /**
     * Returns only the responseCode entry of the raw map. The cast Integer is unboxed into int, so
     * a map without that entry throws NullPointerException.
     */
    public int getThumbnail(String url) {
        Map<String, String> inputParams = new HashMap<String, String>();
        inputParams.put(StringConstants.thumbnailUrl, url);

        GetThumbnailMethod method = new GetThumbnailMethod();
        Map<String, Object> resposneMap = method.run(inputParams);
        return (Integer) resposneMap.get(StringConstants.responseCode);
    }

    /**
     * Sends only the marker and reads the reply as an AlertCountViewModel.
     */
    public WebClientResponse<AlertCountViewModel> getUserAlertCount() {
        GetUserAlertCountMethod method = new GetUserAlertCountMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, AlertCountViewModel.class);
    }

    /**
     * List query on ApiUtils.callCollectionMethod, read as a UserListViewModel.
     */
    public WebClientResponse<UserListViewModel> getUsers(FilterParams filter, PagingParams pagingParams,
                                                         List<SortOrderClause> sortOrderClauseList, Integer solrWaitTime) {
        GetUsersMethod method = new GetUsersMethod();
        Map<String, Object> responseMap = ApiUtils.callCollectionMethod(method, filter, pagingParams, sortOrderClauseList, solrWaitTime);
        return WebClientResponse.create(responseMap, UserListViewModel.class);
    }

    /**
     * List query on ApiUtils.callCollectionMethod, read as an AlertListViewModel.
     */
    public WebClientResponse<AlertListViewModel> getUserAlertList(FilterParams filter,
                                                                  PagingParams pagingParams,
                                                                  List<SortOrderClause> sortOrderClauseList,
                                                                  Integer solrWaitTime)
    {
        GetUserAlertListMethod method = new GetUserAlertListMethod();
        Map<String, Object> responseMap = ApiUtils.callCollectionMethod(method, filter, pagingParams,
            sortOrderClauseList, solrWaitTime);
        return WebClientResponse.create(responseMap, AlertListViewModel.class);
    }

    /**
     * Direct-put pattern: the wait time must not be null because of toString, and no marker is
     * added.
     */
    public WebClientResponse<ViewActionsViewModel> getViewActions(String id, Integer solrWaitTime) {
        GetViewActionsMethod method = new GetViewActionsMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        inputParams.put(StringConstants.id, id);
        inputParams.put(StringConstants.solr_wait_time, solrWaitTime.toString());
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ViewActionsViewModel.class);
    }

    /**
     * Same direct-put pattern as getViewActions, read as a SingleViewViewModel.
     */
    public WebClientResponse<SingleViewViewModel> getView(String id, Integer solrWaitTime) {
        GetViewMethod method = new GetViewMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        inputParams.put(StringConstants.id, id);
        inputParams.put(StringConstants.solr_wait_time, solrWaitTime.toString());
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, SingleViewViewModel.class);
    }

    /**
     * Looks a view up by path instead of id; the same direct-put and non-null wait time rules
     * apply.
     */
    public WebClientResponse<SingleViewViewModel> getViewByPath(String path, Integer solrWaitTime) {
        GetViewByPathMethod method = new GetViewByPathMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        inputParams.put(StringConstants.path, path);
        inputParams.put(StringConstants.solr_wait_time, solrWaitTime.toString());
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, SingleViewViewModel.class);
    }

    /**
     * List query on ApiUtils.callCollectionMethod, read as a ViewListViewModel.
     */
    public WebClientResponse<ViewListViewModel> getViews(FilterParams filter,
                                                         PagingParams pagingParams,
                                                         List<SortOrderClause> sortOrderClauseList,
                                                         Integer solrWaitTime) {
        GetViewsMethod method = new GetViewsMethod();
        Map<String, Object> responseMap = ApiUtils.callCollectionMethod(method, filter, pagingParams,
            sortOrderClauseList, solrWaitTime);
        return WebClientResponse.create(responseMap, ViewListViewModel.class);
    }

    /**
     * Finds a workbook by exact name and returns it, or null when the request fails, reports
     * errors or finds nothing. It shares its name with getWorkbook(String, Integer), which returns
     * the whole response instead.
     */
    public Workbook getWorkbook(String name) {
        FilterClause nameFilterClause = ApiFilterParamBuilder
                .constructSingleValueClause("name", name, FilterClause.Operator.EQUALS);

        FilterParams filter = ApiFilterParamBuilder.constructFilter(nameFilterClause);
        // With these paging arguments, only the first workbook in the returned list is ever used,
        // picked by get(0) below.
        PagingParams pagingParams = new PagingParams(0, 1);
        GetWorkbooksMethod method = new GetWorkbooksMethod();

        // Passes a wait time of 0 and no sort order.
        Map<String, Object> responseMap = ApiUtils.callCollectionMethod(method, filter,
            pagingParams, null, 0);
        WebClientResponse<WorkbookListViewModel> workbooks =
            WebClientResponse.create(responseMap, WorkbookListViewModel.class);
        // All three checks must pass: for example, response code 200, null or empty errors and
        // totalCount 3 return the first workbook, while 200 with totalCount 0, or any other code,
        // return null.
        if ((workbooks.responseCode == 200) &&
            ((workbooks.viewModel.errors == null) || workbooks.viewModel.errors.isEmpty()) &&
            (workbooks.viewModel.totalCount != 0)) {
            return workbooks.viewModel.workbooks.get(0);
        }
        return null;
    }

    /**
     * Direct-put pattern; the wait time must not be null.
     */
    public WebClientResponse<WorkbookActionsViewModel> getWorkbookActions(String id, Integer solrWaitTime)
    {
        GetWorkbookActionsMethod method = new GetWorkbookActionsMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        inputParams.put(StringConstants.id, id);
        inputParams.put(StringConstants.solr_wait_time, solrWaitTime.toString());
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, WorkbookActionsViewModel.class);
    }

    /**
     * Same direct-put pattern as getWorkbookActions, read as a DataRoleActionsViewModel.
     */
    public WebClientResponse<DataRoleActionsViewModel> getDataRoleActions(String id, Integer solrWaitTime)
    {
        GetDataRoleActionsMethod method = new GetDataRoleActionsMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        inputParams.put(StringConstants.id, id);
        inputParams.put(StringConstants.solr_wait_time, solrWaitTime.toString());
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, DataRoleActionsViewModel.class);
    }

    /**
     * Derives the repositoryUrl to look for from the name and searches with both. For example,
     * "Q1.Orders (v2)" becomes "Q1_Orders (v2)", then "Q1_Ordersv2".
     */
    public Datasource getDatasource(String name) {
        // Each dot becomes an underscore before the filtering below, so dots are kept as
        // underscores instead of being deleted.
        String normalizedName = name.replace('.', '_');
        // Deletes every character that is neither a word character nor a hyphen; in Java regex, \w
        // without flags covers only ASCII letters, digits and underscore.
        normalizedName = normalizedName.replaceAll("[^\\w-]", "");
        // Deletes characters in the range 0x80 to 0xFF from what the previous step left.
        normalizedName = normalizedName.replaceAll("[\\x80-\\xff]", "");
        return getDatasource(name, normalizedName);
    }

    /**
     * Searches by exact name and returns the first datasource in the returned page whose
     * repositoryUrl equals the given one, or null.
     */
    public Datasource getDatasource(String name, String repositoryUrl) {
        FilterClause nameFilterClause =
                ApiFilterParamBuilder.constructSingleValueClause("name", name,
                        FilterClause.Operator.EQUALS);

        FilterParams filter = ApiFilterParamBuilder.constructFilter(nameFilterClause);
        // Only the datasources this page returns are searched, so a match that the server lists
        // beyond them is not found.
        PagingParams pagingParams = new PagingParams(0, 10);

        GetDatasourcesMethod method = new GetDatasourcesMethod();
        // Fixed wait of 1000 passed as the collection helper's wait time; the variable name gives
        // it in milliseconds.
        final int solrWaitTimeMillis = 1000;

        s_logger.info(String.format("Calling api to get datasource: '%s':", name));
        Map<String, Object> responseMap =
                ApiUtils.callCollectionMethod(method, filter, pagingParams, null, solrWaitTimeMillis);
        WebClientResponse<DatasourceListViewModel> datasources =
                WebClientResponse.create(responseMap, DatasourceListViewModel.class);
        int responseCode = datasources.responseCode;
        s_logger.info(String.format("Get Datasource Response code: '%s':", responseCode));

        // Unlike getWorkbook, this check does not look at the errors list; it requires code 200
        // and a nonzero totalCount.
        if ((responseCode == 200) && datasources.viewModel.totalCount != 0) {
            List<Datasource> datasourceList = datasources.viewModel.datasources;
            s_logger.info(String.format("Found '%s' datasources with name: '%s'",
                    datasourceList.size(), name));
            s_logger.info(String.format("Searching datasource repositoryUrl: '%s'", repositoryUrl));
            if (datasourceList.size() > 0) {
                for (Datasource ds : datasourceList) {
                    // equals is called on each datasource's repositoryUrl, so every datasource
                    // that the loop reaches before a match must have one; the comparison is
                    // case-sensitive.
                    if (ds.repositoryUrl.equals(repositoryUrl)) {
                        s_logger.info(String.format("Found datasource:'%s' with matching repositoryUrl:'%s'" ,
                                repositoryUrl, ds.repositoryUrl));
                        return ds;
                    }
                }
            }
            s_logger.info(String.format("Did not find datasource:'%s' with matching repositoryUrl",
                    repositoryUrl));

            // Reached when datasources came back but none had the wanted repositoryUrl; the caller
            // cannot tell this case from a failed request, since both return null.
            return null;
        }

        s_logger.info(String.format("Unable to retrieve datasource: '%s':", name));
        return null;
    }

    /**
     * Returns every datasource in the first returned page with that exact name, or null (not an
     * empty list) when the request fails or totalCount is 0.
     */
    public List<Datasource> getDatasources(String name) {
        FilterClause nameFilterClause =
                ApiFilterParamBuilder.constructSingleValueClause("name", name,
                        FilterClause.Operator.EQUALS);

        FilterParams filter = ApiFilterParamBuilder.constructFilter(nameFilterClause);
        PagingParams pagingParams = new PagingParams(0, 10);

        GetDatasourcesMethod method = new GetDatasourcesMethod();
        final int solrWaitTimeMillis = 1000;

        s_logger.info(String.format("Calling api to get datasource: '%s':", name));
        Map<String, Object> responseMap =
                ApiUtils.callCollectionMethod(method, filter, pagingParams, null, solrWaitTimeMillis);
        WebClientResponse<DatasourceListViewModel> datasources =
                WebClientResponse.create(responseMap, DatasourceListViewModel.class);
        int responseCode = datasources.responseCode;
        s_logger.info(String.format("Get Datasource Response code: '%s':", responseCode));

        if ((responseCode == 200) && datasources.viewModel.totalCount != 0) {
            List<Datasource> datasourceList = datasources.viewModel.datasources;
            s_logger.info(String.format("Found '%s' datasources with name: '%s'",
                    datasourceList.size(), name));

            return datasourceList;
        }

        s_logger.info(String.format("Unable to retrieve datasource: '%s':", name));
        return null;
    }

    /**
     * Same request as getDataSourceActions without the isDBCallNeeded key; the wait time must not
     * be null.
     */
    public WebClientResponse<DatasourceActionsViewModel> getDatasourceActions(String id,
                                                                              Integer solrWaitTime)
    {
        GetDatasourceActionsMethod method = new GetDatasourceActionsMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        inputParams.put(StringConstants.id, id);
        inputParams.put(StringConstants.solr_wait_time, solrWaitTime.toString());
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, DatasourceActionsViewModel.class);
    }

    /**
     * Returns the full response for one workbook by id, unlike getWorkbook(String), which searches
     * by name and returns the model itself.
     */
    public WebClientResponse<SingleWorkbookViewModel> getWorkbook(String id, Integer solrWaitTime)
    {
        GetWorkbookMethod method = new GetWorkbookMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        inputParams.put(StringConstants.id, id);
        inputParams.put(StringConstants.solr_wait_time, solrWaitTime.toString());
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, SingleWorkbookViewModel.class);
    }

    /**
     * List query on ApiUtils.callCollectionMethod; main calls it with a filter, paging, one sort
     * clause and a null wait time.
     */
    public WebClientResponse<WorkbookListViewModel> getWorkbooks(FilterParams filter,
                                                                 PagingParams pagingParams,
                                                                 List<SortOrderClause> sortOrderClauseList,
                                                                 Integer solrWaitTime) {
        GetWorkbooksMethod method = new GetWorkbooksMethod();
        Map<String, Object> responseMap = ApiUtils.callCollectionMethod(method, filter, pagingParams, sortOrderClauseList, solrWaitTime);
        return WebClientResponse.create(responseMap, WorkbookListViewModel.class);
    }

    /**
     * List query on ApiUtils.callCollectionMethod, read as a DataAlertListViewModel.
     */
    public WebClientResponse<DataAlertListViewModel> getDataAlerts(FilterParams filter,
                                                                   PagingParams pagingParams,
                                                                   List<SortOrderClause> sortOrderClauseList,
                                                                   Integer solrWaitTime) {
        GetDataAlertsMethod method = new GetDataAlertsMethod();
        Map<String, Object> responseMap = ApiUtils.callCollectionMethod(method, filter, pagingParams,
            sortOrderClauseList, solrWaitTime);
        return WebClientResponse.create(responseMap, DataAlertListViewModel.class);
    }

    /**
     * Sends a single WorkerProcessInfo as JSON under process, plus the marker.
     */
    public WebClientResponse<WorkerProcessStatusViewModel> getWorkerProcessStatus(
        WorkerProcessInfo processInfo) {
        GetWorkerProcessStatusMethod method = new GetWorkerProcessStatusMethod();
        Map<String, String> inputParams = new HashMap<String, String>();

        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.process, processInfo);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, WorkerProcessStatusViewModel.class);
    }

    /**
     * Wait time through the plain helper plus the marker, read as a ZipLogFileInfoViewModel.
     */
    public WebClientResponse<ZipLogFileInfoViewModel> getZiplogInfo(Integer solrWaitTime) {
        GetZiplogInfoMethod method = new GetZiplogInfoMethod();
        Map<String, String> inputParams = new HashMap<String, String>();

        ApiUtils.addParamIfNotNull(inputParams, StringConstants.solr_wait_time, solrWaitTime);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ZipLogFileInfoViewModel.class);
    }

    /**
     * Same request shape as getZiplogInfo, but read as a TabadminResponseViewModel.
     */
    public WebClientResponse<TabadminResponseViewModel> getZiplogUri(Integer solrWaitTime) {
        GetZiplogUriMethod method = new GetZiplogUriMethod();
        Map<String, String> inputParams = new HashMap<String, String>();

        ApiUtils.addParamIfNotNull(inputParams, StringConstants.solr_wait_time, solrWaitTime);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, TabadminResponseViewModel.class);

    }

    /**
     * Sends one JSON list of view ids plus the marker.
     */
    public WebClientResponse<ErrorListViewModel> hideViews(List<String> ids) {
        HideViewsMethod method = new HideViewsMethod();
        Map<String, String> inputParams = new HashMap<String, String>();

        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.ids, ids);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * Both the id list and the target projectId go through the JSON helper, and no marker is
     * added.
     */
    public WebClientResponse<ErrorListViewModel> moveProjectsToProject(List<String> ids,
                                                                       String projectId)
    {
        MoveProjectsToProjectMethod apiCall = new MoveProjectsToProjectMethod();
        Map<String, String> inputParams = new HashMap<String, String>();

        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.ids, ids);
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.projectId, projectId);

        Map<String, Object> responseMap = apiCall.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);

    }

    /**
     * Same request shape as moveProjectsToProject, applied to workbook ids.
     */
    public WebClientResponse<ErrorListViewModel> moveWorkbooksToProject(List<String> ids,
                                                                        String projectId)
    {
        MoveWorkbooksToProjectMethod method = new MoveWorkbooksToProjectMethod();
        Map<String, String> inputParams = new HashMap<String, String>();

        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.ids, ids);
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.projectId, projectId);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);

    }

    /**
     * Wait time plus marker; the reply is read as an ActionIdViewModel rather than an error list.
     */
    public WebClientResponse<ActionIdViewModel> rebuildSearchIndex(Integer solrWaitTime) {
        RebuildSearchIndexMethod method = new RebuildSearchIndexMethod();
        Map<String, String> inputParams = new HashMap<String, String>();

        ApiUtils.addParamIfNotNull(inputParams, StringConstants.solr_wait_time, solrWaitTime);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ActionIdViewModel.class);
    }

    /**
     * Builds the same parameters as addFavorite, with objectType again handed to the plain helper
     * as the enum value.
     */
    public WebClientResponse<ErrorListViewModel> removeFavorite(String objectId,
                                                                FavoriteViewModel
                                                                 .ObjectType objectType)
    {
        RemoveFavoriteMethod method = new RemoveFavoriteMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.objectId, objectId);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.objectType, objectType);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * Wait time plus marker, read as an ErrorListViewModel.
     */
    public WebClientResponse<ErrorListViewModel> resetServerSettings(Integer solrWaitTime) {
        ResetServerSettingsMethod method = new ResetServerSettingsMethod();
        Map<String, String> inputParams = new HashMap<String, String>();

        ApiUtils.addParamIfNotNull(inputParams, StringConstants.solr_wait_time, solrWaitTime);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * Sends one JSON list of schedule ids plus the marker.
     */
    public WebClientResponse<ErrorListViewModel> runSchedules(List<String> ids) {
        RunSchedulesMethod method = new RunSchedulesMethod();
        Map<String, String> inputParams = new HashMap<String, String>();

        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.ids, ids);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * Same request shape as runSchedules, applied to task ids.
     */
    public WebClientResponse<ErrorListViewModel> runTasks(List<String> ids) {
        RunTasksMethod method = new RunTasksMethod();
        Map<String, String> inputParams = new HashMap<String, String>();

        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.ids, ids);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * The varargs are wrapped with Arrays.asList, so calling with no ids still sends an empty JSON
     * list, while an explicit null array throws NullPointerException. The reply is read as an
     * ActionInfoListViewModel.
     */
    public WebClientResponse<ActionInfoListViewModel> setContentControlledPermissions (
            Boolean nestedProjectsPermissionsIncluded,
            String... ids
            ) {
        SetContentControlledPermissionsMethod method = new SetContentControlledPermissionsMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.ids, Arrays.asList(ids));
        ApiUtils.addJsonParamIfNotNull(inputParams,
                                       StringConstants.nestedProjectsPermissionsIncluded,
                                       nestedProjectsPermissionsIncluded);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ActionInfoListViewModel.class);
    }

    /**
     * Creates a fresh map for each call so that internalSetDataSourceDescription never writes into
     * a map shared with a caller.
     */
    public WebClientResponse<ErrorListViewModel> setDataSourceDescription(int id, String description) {
        Map<String, String> inputParams = new HashMap<String, String>();

        return internalSetDataSourceDescription(inputParams, id, description);
    }

    /**
     * Adds id, description and the add_required_params entry to the map it is given, so a map
     * passed in is modified. id is an int and always reaches the JSON helper; the method sends
     * the description as a plain string, so it goes through the plain helper.
     */
    private WebClientResponse<ErrorListViewModel> internalSetDataSourceDescription(
            Map<String, String> inputParams, int id, String description) {
        SetDatasourceDescriptionMethod method = new SetDatasourceDescriptionMethod();

        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.id, id);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.description, description);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * id and isCertified are primitives and always reach the JSON helper. The method sends the
     * note as a plain string, so it goes through the plain helper. The method object is created
     * inline.
     */
    public WebClientResponse<ErrorListViewModel> setDatasourceCertification (int id,
                                                                             boolean isCertified,
                                                                             String certificationNote)
    {

        Map<String, String> inputParams = new HashMap<String, String>();
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.id, id);
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.isCertified, isCertified);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.certificationNote,
                certificationNote);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = new SetDatasourceCertificationMethod().run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * Each part is added only when meaningful: the datasource id list only if it is non-empty,
     * ownerId only if above 0, and the connection id list (under connectionId) only if non-empty.
     * For example, ownerId 0 with one datasource id sends just ids. No marker is added.
     */
    public WebClientResponse<ErrorListViewModel> setDatasourcesOwner(List<String> datasourceIds,
                                                                     List<String> connectionIds,
                                                                     int ownerId) {
        SetDatasourcesOwnerMethod method = new SetDatasourcesOwnerMethod();
        Map<String, String> inputParams = new HashMap<String, String>();

        if (datasourceIds != null && datasourceIds.size() > 0) {
            ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.ids, datasourceIds);
        }

        if (ownerId > 0) {
            ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.ownerId, ownerId);
        }

        if (connectionIds != null && connectionIds.size() > 0) {
            ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.connectionId, connectionIds);
        }

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * ownerId is a String sent through the plain helper, unlike setDatasourcesOwner's int; no
     * marker is added.
     */
    public WebClientResponse<ErrorListViewModel> setWorkbooksOwner(List<String> workbookIds,
                                                                   String ownerId) {
        SetWorkbooksOwnerMethod method = new SetWorkbooksOwnerMethod();
        Map<String, String> inputParams = new HashMap<String, String>();

        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.ids, workbookIds);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.ownerId, ownerId);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * JSON id list, plain displayTabs text and the marker.
     */
    public WebClientResponse<ErrorListViewModel> setDisplayTabs(List<String> ids,
                                                                String displayTabs) {
        SetDisplayTabsMethod method = new SetDisplayTabsMethod();
        Map<String, String> inputParams = new HashMap<String, String>();

        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.ids, ids);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.displayTabs, displayTabs);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * priority goes to the plain helper as an Integer without toString, so a null priority does
     * not throw here, unlike setTasksPriority.
     */
    public WebClientResponse<ErrorListViewModel> setExtractTasksPriority(List<String> ids,
                                                                         Integer priority) {
        SetExtractTasksPriorityMethod method = new SetExtractTasksPriorityMethod();
        Map<String, String> inputParams = new HashMap<String, String>();

        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.ids, ids);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.priority, priority);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * enabled is taken as text, so callers pass the string form (for example "true") rather than a
     * boolean.
     */
    public WebClientResponse<ErrorListViewModel> setEnabledStatusForSchedules(List<String> ids,
                                                                              String enabled) {
        SetEnabledStatusForSchedulesMethod method = new SetEnabledStatusForSchedulesMethod();
        Map<String, String> inputParams = new HashMap<String, String>();

        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.ids, ids);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.enabled, enabled);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * Sends the whole permission list as one JSON value plus the marker;
     * setContentPermissionsForUser builds a single-entry list for it.
     */
    public WebClientResponse<ErrorListViewModel> setExplicitPermissions(List<AuthorizableGranteePermissionViewModel> permissions) {
        SetExplicitPermissionsMethod method = new SetExplicitPermissionsMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.permissions, permissions);
        inputParams.put(StringConstants.add_required_params, null);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * Overload that takes the user name from the pool entry's configuration and delegates.
     */
    public void setContentPermissionsForUser(UserPool user, TypedId.TypedIdType type, String contentId,
        Capability.CapabilityType capabilityType, Capability.CapabilityValueType capabilityValue) {
        setContentPermissionsForUser(user.getUserConfig().getName(), type, contentId, capabilityType,
            capabilityValue);
    }

    /**
     * Grants one capability on one content item to one user. The reply from setExplicitPermissions
     * is thrown away, so failures are not reported to the caller.
     */
    public void setContentPermissionsForUser(String username, TypedId.TypedIdType type, String contentId,
        Capability.CapabilityType capabilityType, Capability.CapabilityValueType capabilityValue) {
        s_logger.info("Setting permissions for " + type.toString());
        TypedId contentTypedId = ServerStateManager.createTypedId(type, contentId);
        // Resolves the user name to its id through ServerStateManager before the user's TypedId is
        // built.
        String userId = ServerStateManager.getUserID(username);
        TypedId userTypedId = ServerStateManager.createTypedId(TypedId.TypedIdType.user, userId);
        Capability capability = new Capability();
        capability.capability = capabilityType;
        capability.value = capabilityValue;
        List<AuthorizableGranteePermissionViewModel> setPermissions =
                new ArrayList<AuthorizableGranteePermissionViewModel>();
        AuthorizableGranteePermissionViewModel permission =
                new AuthorizableGranteePermissionViewModel();
        permission.authorizable = contentTypedId;
        permission.grantee = userTypedId;
        // Exactly one capability per call; to set several, callers make repeated calls or use
        // setExplicitPermissions directly.
        permission.permissions = Lists.newArrayList(capability);
        setPermissions.add(permission);
        setExplicitPermissions(setPermissions);
    }

    /**
     * Same varargs handling as setContentControlledPermissions, but the reply is read as an
     * ErrorListViewModel.
     */
    public WebClientResponse<ErrorListViewModel> setProjectControlledPermissions (
            Boolean nestedProjectPermissionsIncluded,
            String... ids
            ) {
        SetProjectControlledPermissionsMethod method = new SetProjectControlledPermissionsMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.ids, Arrays.asList(ids));
        ApiUtils.addJsonParamIfNotNull(inputParams,
                                       StringConstants.nestedProjectsPermissionsIncluded,
                                       nestedProjectPermissionsIncluded);
        inputParams.put(StringConstants.add_required_params, null);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * JSON project ids, plain ownerId text, and the marker, which setWorkbooksOwner does not add.
     */
    public WebClientResponse<ErrorListViewModel> setProjectsOwner(List<String> projectIds,
                                                                  String ownerId) {
        SetProjectsOwnerMethod method = new SetProjectsOwnerMethod();
        Map<String, String> inputParams = new HashMap<String, String>();

        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.ids, projectIds);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.ownerId, ownerId);
        inputParams.put(StringConstants.add_required_params, null);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    public WebClientResponse<ErrorListViewModel> setTasksPriority(List<String> ids,
                                                                  Integer priority) {
        SetTasksPriorityMethod method = new SetTasksPriorityMethod();
        Map<String, String> inputParams = new HashMap<String, String>();

        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.ids, ids);
        // priority.toString() runs first, so priority must not be null here, unlike
        // setExtractTasksPriority.
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.priority, priority.toString());
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * Simplest overload: not mobile, no envSku, no authType. For example signIn(user, pass, site)
     * ends up as signIn(user, pass, site, false, null, null) and builds SignInMethod(null).
     */
    public WebClientResponse<SessionViewModel> signIn(String username, String password, String siteId) {
        return signIn(username, password, siteId, false, null);
    }

    /**
     * Fixes envSku and authType to null.
     */
    public WebClientResponse<SessionViewModel> signIn(String username, String password,
                                                      String siteId, boolean mobile)
    {
        return signIn(username, password, siteId, mobile, null);
    }

    /**
     * Fixes mobile to false and envSku to null.
     */
    public WebClientResponse<SessionViewModel> signIn(String username, String password, String siteId, String authType) {
        return signIn(username, password, siteId, false, authType);
    }

    /**
     * Fixes envSku to null and forwards the rest.
     */
    public WebClientResponse<SessionViewModel> signIn(String username, String password,
                                                      String siteId, boolean mobile, String authType)
    {
        return signIn(username, password, siteId, mobile, null, authType);
    }

    /**
     * Every other signIn overload ends up here. Credentials, target site and authType go through
     * the plain helper, and the reply is read as a SessionViewModel.
     */
    public WebClientResponse<SessionViewModel> signIn(String username,
                                                      String password,
                                                      String siteId,
                                                      Boolean mobile,
                                                      String envSku,
                                                      String authType)
    {
        SignInMethod method;

        // mobile is a Boolean unboxed by the if, so null throws NullPointerException. When it is
        // true, envSku is ignored and MOBILEAPIVERSION is passed instead.
        if (mobile) {
            method = new SignInMethod(mobile, MOBILEAPIVERSION);
        } else {
            method = new SignInMethod(envSku);
        }
        Map<String, String> inputParams = new HashMap<String, String>();
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.username, username);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.password, password);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.target_site, siteId);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.auth_type, authType);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, SessionViewModel.class);

    }

    /**
     * Uses the run overload that takes no parameter map and reads the reply as a
     * ResultListViewModel.
     */
    public WebClientResponse<ResultListViewModel> logout() {
        LogoutMethod method = new LogoutMethod();
        Map<String, Object> responseMap = method.run();
        return WebClientResponse.create(responseMap, ResultListViewModel.class);
    }

    /**
     * siteUrlName is put directly, so null is stored as a null value, as main does with
     * sspiLogin(null).
     */
    public WebClientResponse<ViewModel> sspiLogin(String siteUrlName) {
        SspiLoginMethod method = new SspiLoginMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        inputParams.put(StringConstants.siteUrlName, siteUrlName);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ViewModel.class);
    }

    /**
     * Same request shape as sspiLogin, with a KerberosLoginMethod.
     */
    public WebClientResponse<ViewModel> kerberosLogin(String siteUrlName) {
        KerberosLoginMethod method = new KerberosLoginMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        inputParams.put(StringConstants.siteUrlName, siteUrlName);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ViewModel.class);
    }

    /**
     * The viz URL goes under target and the token under token, both as plain parameters with the
     * marker; here the token is a parameter, not an authorization header.
     */
    public WebClientResponse<ViewModel> connectedAppsLogin(String token, String vizUrl) {
        ConnectedAppsLoginMethod method = new ConnectedAppsLoginMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.target, vizUrl);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.token, token);
        inputParams.put(StringConstants.add_required_params, null);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ViewModel.class);
    }

    /**
     * value.toString() requires a non-null Boolean; true is sent as the text true. The reply is
     * read as a bare ViewModel, while updateStringServerSetting reads an ErrorListViewModel.
     */
    public WebClientResponse<ViewModel> updateBooleanServerSetting(String setting, Boolean value) {
        UpdateBooleanServerSettingMethod method = new UpdateBooleanServerSettingMethod();
        Map<String, String> inputParams = new HashMap<String, String>();

        ApiUtils.addParamIfNotNull(inputParams, StringConstants.setting, setting);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.value, value.toString());
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ViewModel.class);
    }

    /**
     * Same parameters as createSchedule plus the id, but with no enabledForLinkedTasks; priority
     * must not be null because of toString.
     */
    public WebClientResponse<ErrorListViewModel> updateSchedule(String id,
                                                                String name,
                                                                String scheduledAction,
                                                                Integer priority,
                                                                boolean parallel,
                                                                String scheduleType,
                                                                ScheduleDetails scheduleDetails)
    {
        UpdateScheduleMethod method = new UpdateScheduleMethod();
        Map<String, String> inputParams = new HashMap<String, String>();

        ApiUtils.addParamIfNotNull(inputParams, StringConstants.id, id);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.name, name);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.scheduledAction, scheduledAction);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.priority, priority.toString());
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.parallel, parallel);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.scheduleType, scheduleType);
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.scheduleDetails, scheduleDetails);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * Only the id list is JSON; server, port, username, embedPassword and both encrypted-password
     * fields go through the plain helper as given, with the marker.
     */
    public WebClientResponse<ErrorListViewModel> updateConnections(
            List<String> ids,
            String server,
            Integer port,
            String username,
            Boolean embedPassword,
            String encryptedPassword,
            String encryptedPasswordKeyId) {
        UpdateConnectionsMethod method = new UpdateConnectionsMethod();
        Map<String, String> inputParams = new HashMap<String, String>();

        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.ids, ids);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.server, server);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.port, port);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.username, username);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.embedPassword, embedPassword);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.encryptedPassword, encryptedPassword);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.encryptedPasswordKeyId,
            encryptedPasswordKeyId);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * The role goes under minimumSiteRole, and the group ids as one JSON list.
     */
    public WebClientResponse<ErrorListViewModel> updateGroupsMinimumSiteRole(List<String> groupIds,
                                                                             String siteRole)
    {
        UpdateGroupsMinimumSiteRoleMethod method = new UpdateGroupsMinimumSiteRoleMethod();
        Map<String, String> inputParams = new HashMap<String, String>();

        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.groupIds, groupIds);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.minimumSiteRole, siteRole);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * The settings object is JSON under settings, and the id is a plain parameter.
     */
    public WebClientResponse<SiteViewModel> updateSite(String id, SiteSettings siteSettings) {
        UpdateSiteMethod method = new UpdateSiteMethod();
        Map<String, String> inputParams = new HashMap<String, String>();

        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.settings, siteSettings);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.id, id);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, SiteViewModel.class);
    }

    /**
     * Sets one availability value for every site in the JSON id list.
     */
    public WebClientResponse<ErrorListViewModel> updateSiteAvailability(List<String> ids,
                                                                        String availability)
    {
        UpdateSiteAvailabilityMethod method = new UpdateSiteAvailabilityMethod();
        Map<String, String> inputParams = new HashMap<String, String>();

        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.ids, ids);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.availability, availability);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * The Integer id goes through the JSON helper under the siteId key, not id.
     */
    public WebClientResponse<ErrorListViewModel> setSiteStartPage(Integer id, String startPage) {
        UpdateSiteStartPageMethod method = new UpdateSiteStartPageMethod();
        Map<String, String> inputParams = new HashMap<String, String>();

        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.siteId, id);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.startPage, startPage);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * Like getSiteSettingsForSiteAdmin, this sends the token as an authorization header through
     * the two-argument run.
     */
    public WebClientResponse<ErrorListViewModel> updateSiteSettingsForSiteAdmin(
            String siteId,
            SiteAdminSettingsViewModel siteAdminSettings,
            boolean includeRemoteAgent,
            String token,
            SubscriptionSettings subscriptionSettings
    ) {
        UpdateSiteSettingsForSiteAdminMethod method = new UpdateSiteSettingsForSiteAdminMethod();
        Map<String, String> inputParams = new HashMap<String, String>();

        // Put directly, so a null siteId is stored as a null value.
        inputParams.put(StringConstants.id, siteId);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.includeRemoteAgent, includeRemoteAgent);
        // Serialized here with a new ObjectMapper instead of the JSON helper. If serialization
        // fails, the error is logged and the request goes out without siteAdminSettings; a null
        // object is written by Jackson as the text null.
        ObjectMapper jsonMapper = new ObjectMapper();
        try {
            inputParams.put(StringConstants.siteAdminSettings,
                jsonMapper.writeValueAsString(siteAdminSettings));
        } catch (Exception ex) {
            s_logger.error("Failed while writeValueAsString for siteAdminSettings.", ex);
        }

        // A null subscriptionSettings is replaced by the one that a default SiteProperties builder
        // produces, so the key is present in every request this method sends.
        if (subscriptionSettings == null) {
            SiteProperties siteProperties = (new SiteProperties.Builder()).build();
            ApiUtils.addJsonParamIfNotNull(inputParams,
                                           StringConstants.subscriptionSettings,
                                           siteProperties.createSubscriptionSettings());
        } else {
            ApiUtils.addJsonParamIfNotNull(inputParams,
                                           StringConstants.subscriptionSettings,
                                           subscriptionSettings);
        }

        Map<String, String> headers = new HashMap<String, String>();
        headers.put(StringConstants.authorization, token);

        Map<String, Object> responseMap = method.run(inputParams, headers);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * Varargs convenience that wraps the ids with Arrays.asList and delegates.
     */
    public WebClientResponse<ErrorListViewModel> runExtractRefreshesOnWorkbooks(RefreshType type, String... ids) {
        List<String> idsList = Arrays.asList(ids);
        return runExtractRefreshesOnWorkbooks(type, idsList);
    }

    /**
     * type.toString() requires a non-null RefreshType; no marker is added.
     */
    public WebClientResponse<ErrorListViewModel> runExtractRefreshesOnWorkbooks(RefreshType type, List<String> ids) {
        RunExtractRefreshesOnWorkbooksMethod method = new RunExtractRefreshesOnWorkbooksMethod();
        Map<String, String> inputParams = new HashMap<String, String>();

        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.ids, ids);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.type, type.toString());

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * Varargs convenience that wraps the ids with Arrays.asList and delegates.
     */
    public WebClientResponse<ErrorListViewModel> runExtractRefreshesOnDatasources(RefreshType type, String... ids) {
        List<String> idsList = Arrays.asList(ids);
        return runExtractRefreshesOnDatasources(type, idsList);
    }

    /**
     * Same request shape as runExtractRefreshesOnWorkbooks, applied to datasource ids.
     */
    public WebClientResponse<ErrorListViewModel> runExtractRefreshesOnDatasources(RefreshType type, List<String> ids) {
        RunExtractRefreshesOnDatasourcesMethod method = new RunExtractRefreshesOnDatasourcesMethod();
        Map<String, String> inputParams = new HashMap<String, String>();

        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.ids, ids);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.type, type.toString());

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * String counterpart of updateBooleanServerSetting: value is passed as given, so null is left
     * to the helper instead of throwing.
     */
    public WebClientResponse<ErrorListViewModel> updateStringServerSetting(
            String setting,
            String value)
    {
        UpdateStringServerSettingMethod method = new UpdateStringServerSettingMethod();
        Map<String, String> inputParams = new HashMap<String, String>();

        ApiUtils.addParamIfNotNull(inputParams, StringConstants.setting, setting);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.value, value);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * Sends the mode under displayMode, plus the marker.
     */
    public WebClientResponse<ErrorListViewModel> updateDisplayMode(
                                                                    String mode)
    {
        UpdateDisplayModeMethod method = new UpdateDisplayModeMethod();
        Map<String, String> inputParams = new HashMap<String, String>();

        ApiUtils.addParamIfNotNull(inputParams, StringConstants.displayMode, mode);
        inputParams.put(StringConstants.add_required_params, null);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * Builds the view model from the whole raw map instead of through create(responseMap, Class).
     * responseCode is unboxed, so a map without it throws NullPointerException; create receives
     * null as its middle argument.
     */
    public WebClientResponse<SamlLogoutViewModel> samlLogout() {
        SamlLogoutMethod method = new SamlLogoutMethod();
        Map<String, Object> responseMap = method.run();
        int responseCode = (Integer) responseMap.get("responseCode");
        SamlLogoutViewModel vm = new SamlLogoutViewModel(responseMap);
        return WebClientResponse.<SamlLogoutViewModel>create(responseCode, null, vm);
    }

    /**
     * Uses the run overload that takes no parameter map and reads the reply as a SessionViewModel.
     */
    public WebClientResponse<SessionViewModel> getSessionInfo() {
        GetSessionInfoMethod method = new GetSessionInfoMethod();
        Map<String, Object> responseMap = method.run();
        return WebClientResponse.create(responseMap, SessionViewModel.class);
    }

    /**
     * objectType is a String here, unlike the enum taken by addFavorite, and no marker is added.
     */
    public WebClientResponse<ErrorListViewModel> markRecentlyViewed(String objectId, String objectType) {
        MarkRecentlyViewedMethod method = new MarkRecentlyViewedMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.objectId, objectId);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.objectType, objectType);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * No paging or wait time; the sort order and the object type list are JSON.
     */
    public WebClientResponse<DetailedRecentsViewModel> getDetailedRecents(FilterParams filter,
                                                                          List<SortOrderClause> sortOrderClauseList,
                                                                          List<String> objectTypes)
    {
        GetDetailedRecentsMethod method = new GetDetailedRecentsMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.filter, filter);
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.order, sortOrderClauseList);
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.objectTypes, objectTypes);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, DetailedRecentsViewModel.class);
    }

    /**
     * Builds the collection parameters by hand instead of calling ApiUtils.callCollectionMethod,
     * so that the headers can be passed through the two-argument run.
     */
    public WebClientResponse<FavoriteListViewModel> getFavorites(FilterParams filter,
                                                                 PagingParams pagingParams,
                                                                 List<SortOrderClause> sortOrderClauseList,
                                                                 Integer solrWaitTime,
                                                                 Map<String, String> headers)
    {
        GetFavoritesMethod method = new GetFavoritesMethod();
        Map<String, Object> responseMap = new HashMap<String, Object>();
        Map<String, String> inputParams = new HashMap<String, String>();

        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.filter, filter);
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.page, pagingParams);
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.order, sortOrderClauseList);

        // Either the wait time or solr_wait_required is sent, never both: for example, 500 sends
        // solr_wait_time, while -1 or null sends solr_wait_required false.
        if (solrWaitTime != null && solrWaitTime != DONT_WAIT_FOR_SOLR) {
            ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.solr_wait_time,
                    solrWaitTime);
        } else {
            ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.solr_wait_required, false);
        }

        inputParams.put(StringConstants.add_required_params, null);

        responseMap = method.run(inputParams, headers);
        return WebClientResponse.create(responseMap, FavoriteListViewModel.class);
    }

    /**
     * No sort order or wait time; only filter and paging reach the collection helper.
     */
    public  WebClientResponse<DatasourcesVersionListViewModel> getDatasourceVersions(
            FilterParams filter,
            PagingParams paging)
    {
        GetDatasourceVersionsMethod method = new GetDatasourceVersionsMethod();
        Map<String, Object> responseMap = ApiUtils.callCollectionMethod(method, filter, paging, null, null);
        return WebClientResponse.create(responseMap, DatasourcesVersionListViewModel.class);
    }

    /**
     * Same request shape as getDatasourceVersions, read as a WorkbooksVersionListViewModel.
     */
    public  WebClientResponse<WorkbooksVersionListViewModel> getWorkbookVersions(
            FilterParams filter,
            PagingParams paging)
    {
        GetWorkbookVersionsMethod method = new GetWorkbookVersionsMethod();
        Map<String, Object> responseMap = ApiUtils.callCollectionMethod(method, filter, paging, null, null);
        return WebClientResponse.create(responseMap, WorkbooksVersionListViewModel.class);
    }

    /**
     * id and name are put directly, so nulls are stored as null values; no marker is added.
     */
    public WebClientResponse<ErrorListViewModel> renameDatasource(String unifiedId, String newName)
    {
        RenameDatasourceMethod method = new RenameDatasourceMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        inputParams.put(StringConstants.id, unifiedId);
        inputParams.put(StringConstants.name, newName);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * Same direct-put rename request as renameDatasource, for a workbook.
     */
    public WebClientResponse<ErrorListViewModel> renameWorkbook(String workbookId, String newName)
    {
        RenameWorkbookMethod method = new RenameWorkbookMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        inputParams.put(StringConstants.id, workbookId);
        inputParams.put(StringConstants.name, newName);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * Same direct-put rename request, for a view.
     */
    public WebClientResponse<ErrorListViewModel> renameView(String viewId, String newName)
    {
        RenameViewMethod method = new RenameViewMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        inputParams.put(StringConstants.id, viewId);
        inputParams.put(StringConstants.name, newName);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * Same direct-put rename request, for a project.
     */
    public WebClientResponse<ErrorListViewModel> setProjectName(String projectId, String newName)
    {
        SetProjectNameMethod method = new SetProjectNameMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        inputParams.put(StringConstants.id, projectId);
        inputParams.put(StringConstants.name, newName);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * List query on ApiUtils.callCollectionMethod, read as a DatabaseListViewModel.
     */
    public WebClientResponse<DatabaseListViewModel> getDatabases(FilterParams filter,
            PagingParams pagingParams, List<SortOrderClause> sortOrderClauseList, Integer solrWaitTime) {
        GetDatabasesMethod method = new GetDatabasesMethod();
        Map<String, Object> responseMap = ApiUtils.callCollectionMethod(method, filter, pagingParams, sortOrderClauseList, solrWaitTime);
        return WebClientResponse.create(responseMap, DatabaseListViewModel.class);
    }

    /**
     * Direct puts for id and description, with no marker.
     */
    public WebClientResponse<ErrorListViewModel> setDatabaseDescription(String databaseId,
            String newDescription) {
        SetDatabaseDescriptionMethod method = new SetDatabaseDescriptionMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        inputParams.put(StringConstants.id, databaseId);
        inputParams.put(StringConstants.description, newDescription);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * The int version is formatted with Integer.toString, so 3 is sent as the text 3.
     */
    public WebClientResponse<ErrorListViewModel> revertWorkbookToPreviousVersion(
            String workbookId, int version) {
        RevertWorkbookMethod method = new RevertWorkbookMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        inputParams.put(StringConstants.id, workbookId);
        inputParams.put(StringConstants.version, Integer.toString(version));

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * Sends one JSON list of version ids and no marker.
     */
    public WebClientResponse<ErrorListViewModel> deleteWorkbookVersions(List<String> versionIds) {
        DeleteWorkbookVersionsMethod method = new DeleteWorkbookVersionsMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.ids, versionIds);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * Same request shape as deleteWorkbookVersions, for datasource versions.
     */
    public WebClientResponse<ErrorListViewModel> deleteDatasourceVersions(List<String> versionIds) {
        DeleteDatasourceVersionsMethod method = new DeleteDatasourceVersionsMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.ids, versionIds);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * Sends an empty map with no marker.
     */
    public WebClientResponse<ErrorListViewModel> deleteAllVersionContentOnSite() {
        DeleteAllVersionContentOnSite method = new DeleteAllVersionContentOnSite();
        Map<String, String> inputParams = new HashMap<String, String>();

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * Uses literal keys instead of StringConstants. ownerId.toString() requires a non-null owner;
     * deviceIds is serialized with a new ObjectMapper, and on failure the error is logged and the
     * key is left out. The token is sent as an authorization header.
     */
    public WebClientResponse<ErrorListViewModel> deleteUserRemoteAgents(Integer ownerId,
                                                                        List<String> deviceIds,
                                                                        String token)
    {
        DeleteUserRemoteAgentsMethod method = new DeleteUserRemoteAgentsMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        inputParams.put("ownerId", ownerId.toString());
        ObjectMapper jsonMapper = new ObjectMapper();
        try {
            inputParams.put("deviceIds", jsonMapper.writeValueAsString(deviceIds));
        } catch (Exception ex) {
            s_logger.error("Failed while writeValueAsString for deviceIds.", ex);
        }

        Map<String, String> headers = new HashMap<String, String>();
        headers.put(StringConstants.authorization, token);

        Map<String, Object> responseMap = method.run(inputParams, headers);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * Sends only the marker, and reads the reply as the same SetSiteSamlEnabledViewModel that
     * setSiteSamlEnabled returns.
     */
    public WebClientResponse<SetSiteSamlEnabledViewModel> getOrCreateSiteSAMLConfiguration() {
        GetOrCreateSiteSAMLConfigurationMethod method = new GetOrCreateSiteSAMLConfigurationMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, SetSiteSamlEnabledViewModel.class);
    }

    /**
     * The flag goes under the literal key "enable"; it is a primitive, so it always reaches the
     * helper.
     */
    public WebClientResponse<SetSiteSamlEnabledViewModel> setSiteSamlEnabled(boolean enable) {
        SetSiteSamlEnabledMethod method = new SetSiteSamlEnabledMethod();
        Map<String, String> inputParams = new HashMap<String, String>();

        ApiUtils.addParamIfNotNull(inputParams, "enable", enable);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, SetSiteSamlEnabledViewModel.class);
    }

    /**
     * Sends only the marker.
     */
    public WebClientResponse<RemoveIdentityProviderViewModel> removeIdentityProvider() {
        RemoveIdentityProviderMethod method = new RemoveIdentityProviderMethod();
        Map<String, String> inputParams = new HashMap<String, String>();

        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, RemoveIdentityProviderViewModel.class);
    }

    /**
     * Direct puts under id and subject, with no marker.
     */
    public WebClientResponse<ErrorListViewModel> setSubscriptionSubject(String subscriptionId, String newSubject) {
        SetSubscriptionSubjectMethod method = new SetSubscriptionSubjectMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        inputParams.put(StringConstants.id, subscriptionId);
        inputParams.put(StringConstants.subject, newSubject);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * Uses the run overload that takes no parameter map and reads the reply as an
     * ErrorListViewModel.
     */
    public WebClientResponse<ErrorListViewModel> runRecommendationsTrainer() {
        RunRecommendationsTrainerMethod method = new RunRecommendationsTrainerMethod();

        Map<String, Object> responseMap = method.run();
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * Same parameterless pattern as runRecommendationsTrainer.
     */
    public WebClientResponse<ErrorListViewModel> runViewRecommendationsTrainerTask() {
        RunViewRecommendationsTrainerMethod method = new RunViewRecommendationsTrainerMethod();

        Map<String, Object> responseMap = method.run();
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * Parameterless run, read as a TimeViewModel.
     */
    public WebClientResponse<TimeViewModel> getLastRecommendationsTrainTime() {
        GetLastRecommendationTrainTimeMethod method =
                new GetLastRecommendationTrainTimeMethod();
        Map<String, Object> responseMap = method.run();
        return WebClientResponse.create(responseMap, TimeViewModel.class);
    }

    /**
     * Same parameterless pattern, read as a TimeViewModel.
     */
    public WebClientResponse<TimeViewModel> getLastVizRecommendationsTrainTime() {
        GetLastViewRecTrainTimeMethod method =
                new GetLastViewRecTrainTimeMethod();
        Map<String, Object> responseMap = method.run();
        return WebClientResponse.create(responseMap, TimeViewModel.class);
    }

    /**
     * Puts the id directly and reads the reply as a DatasourceFieldUseCountListViewModel.
     */
    public WebClientResponse<DatasourceFieldUseCountListViewModel> getRecommendationsDatasourceFields(String id) {
        GetRecommendationsDatasourceFieldsMethod method = new GetRecommendationsDatasourceFieldsMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        inputParams.put(StringConstants.id, id);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, DatasourceFieldUseCountListViewModel.class);
    }

    /**
     * Puts the id directly and reads the reply as a DatasourceTableListViewModel.
     */
    public WebClientResponse<DatasourceTableListViewModel> getRecommendationsDatasourceTables(String id) {
        GetRecommendationsDatasourceTablesMethod method = new GetRecommendationsDatasourceTablesMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        inputParams.put(StringConstants.id, id);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, DatasourceTableListViewModel.class);
    }

    /**
     * Writes server into the caller's map, so a map passed in is changed and any server entry
     * already in it is overwritten; a null map is replaced by a new one.
     */
    public WebClientResponse<DatasourceRelevanceListViewModel> getRecommendationsDatasourceRelevance(String server,
                            Map<String, String> inputParams) {
        GetRecommendationsDatasourceRelevanceMethod method = new GetRecommendationsDatasourceRelevanceMethod();
        if (inputParams == null)
            inputParams = new HashMap<String, String>();
        inputParams.put(StringConstants.server, server);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, DatasourceRelevanceListViewModel.class);
    }

    /**
     * Parameterless run, read as a ViewRecommendationsListViewModel.
     */
    public WebClientResponse<ViewRecommendationsListViewModel> getRecommendations() {
        GetRecommendationsMethod method = new GetRecommendationsMethod();

        Map<String, Object> responseMap = method.run();
        return WebClientResponse.create(responseMap, ViewRecommendationsListViewModel.class);
    }

    /**
     * viewId goes through the plain helper as an Integer, and no marker is added.
     */
    public WebClientResponse<ErrorListViewModel> runDataMonitoringDataFetcherTaskForSheet (
            Integer viewId) {
        RunDataMonitoringDataFetcherTaskForSheetMethod method =
                new RunDataMonitoringDataFetcherTaskForSheetMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.viewId, viewId);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * Sends an empty map with no marker.
     */
    public WebClientResponse<ErrorListViewModel>
    runDataMonitoringUpdateMonitoredSheetsTaskForSite() {
        RunDataMonitoringUpdateMonitoredSheetsTaskForSiteMethod method =
                new RunDataMonitoringUpdateMonitoredSheetsTaskForSiteMethod();
        Map<String, String> inputParams = new HashMap<String, String>();

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * The flag is given to the method object's constructor rather than through a parameter map,
     * and run is called without one.
     */
    public WebClientResponse<ErrorListViewModel> setShowWelcomeScreen(boolean enabled) {
        return WebClientResponse.create(new SetShowWelcomeScreenMethod(enabled).run(),
            ErrorListViewModel.class);
    }

    /**
     * contentId and shouldShareThumbnail are primitives and always reach the plain helper; only
     * the recipients list is JSON, and no marker is added.
     */
    public WebClientResponse<ShareContentViewModel> shareContent(
        int contentId,
        String contentType,
        List<TypedId> recipients,
        String url,
        String message,
        boolean shouldShareThumbnail) {
        ShareContentMethod method = new ShareContentMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.contentId, contentId);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.contentType, contentType);
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.recipients, recipients);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.url, url);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.message, message);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.shouldShareThumbnail,
            shouldShareThumbnail);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ShareContentViewModel.class);
    }

    /**
     * The argument order is filter, sort order, paging, unlike the filter, paging, order order of
     * the collection queries.
     */
    public WebClientResponse<ShareActionListViewModel> getSharedWithMe(
        FilterParams filterParams,
        List<SortOrderClause> sortOrderClauses,
        PagingParams pagingParams) {
        GetSharedWithMeMethod method = new GetSharedWithMeMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.filter, filterParams);
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.order, sortOrderClauses);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.page, pagingParams);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ShareActionListViewModel.class);

    }

    /**
     * The id, type and content list each go through the JSON helper, and no marker is added.
     */
    public WebClientResponse<ErrorListViewModel> moveContentToContainer(
        String containerId, ContainerType containerType, List<ContentItem> contentItems) {

        MoveContentToContainerMethod apiCall = new MoveContentToContainerMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.containerId, containerId);
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.containerType, containerType);
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.contentItems, contentItems);

        Map<String, Object> responseMap = apiCall.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);

    }

    /**
     * Both values go through the JSON helper, and the reply is read straight into a Container.
     */
    public WebClientResponse<Container> getContainerForContent(
        String contentId, String contentType) {
        GetContainerForContentMethod apiCall = new GetContainerForContentMethod();
        Map<String, String> inputParams = new HashMap<String, String>();

        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.contentId, contentId);
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.contentType, contentType);

        Map<String, Object> responseMap = apiCall.run(inputParams);
        return WebClientResponse.create(responseMap, Container.class);
    }
    
    /**
     * Manual driver: builds a filter, paging and sort clause, signs in through sspiLogin(null),
     * prints a few query results, then parses a canned response map and calls the user API.
     */
    public static void main(String[] args) throws IOException {
        FilterClause clause = new FilterClause();
        clause.field = "ownerId";
        clause.operator = FilterClause.Operator.IN;
        clause.values = new ArrayList<String>(Arrays.asList("45", "1"));
        FilterParams filter = new FilterParams();
        filter.operatorAndOr = FilterParams.OperatorAndOr.AND;
        filter.clauses = new ArrayList<FilterClause>(Arrays.asList(clause));

        PagingParams pagingParams = new PagingParams();
        pagingParams.startIndex = 0;
        pagingParams.maxItems = 10;

        SortOrderClause sortOrderClause = new SortOrderClause();
        sortOrderClause.ascending = true;
        sortOrderClause.field = "name";

        List<SortOrderClause> sortOrderClauseList =
                new ArrayList<SortOrderClause>(Arrays.asList(
                        sortOrderClause));

        // main is inside the class, so it can call the private constructor directly.
        WebClientApi webClientApi = new WebClientApi();
        webClientApi.sspiLogin(null);

        WebClientResponse<WorkbookListViewModel> response1 =
                webClientApi.getWorkbooks(filter, pagingParams, sortOrderClauseList, null);
        System.out.print(response1.toString());

        TypedIds authorizables = new TypedIds();
        authorizables.ids = Arrays.asList(281);
        authorizables.type = TypedId.TypedIdType.workbook;
        WebClientResponse<EffectivePermissionListViewModel> getEffectivePermissionsResponse =
                webClientApi.getEffectivePermissions(Arrays.asList(43, 44, 45), authorizables);
        System.out.print(getEffectivePermissionsResponse.toString());

        Map<String, Object> responseMap = new HashMap<String, Object>();
        WebClientResponse<ServerSettingsViewModel> getServerSettingsResponse =
                webClientApi.getServerSettings(0);
        System.out.print(getServerSettingsResponse.toString());


        // A hand-built raw map with json and responseCode entries, passed to
        // WebClientResponse.create, shows the shape create reads without a server call.
        responseMap.put("json", "{\"result\":{\"name\":\"All Users\",\"id\":\"2\",\"createdAt\":\"2014-09-15T17:30:11.000Z\",\"updatedAt\":\"2014-09-15T17:30:20.022Z\",\"domainType\":\"local\"}}");
        responseMap.put("responseCode", 200);
        WebClientResponse<Group> getGroupResponse = WebClientResponse.create(responseMap, Group.class);
        System.out.println(getGroupResponse.toString());
        // Goes through the separate WebClientUserApi singleton to import one user by name with the
        // Explorer site role.
        WebClientUserApi webClientUserApi = WebClientUserApi.getSingletonInstance();
        webClientUserApi.importUsersFromActiveDirectory(Arrays.asList("workgroupiuser"), User.SiteRole.Explorer);

    }



}
