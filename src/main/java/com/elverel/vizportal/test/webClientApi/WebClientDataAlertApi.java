package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.apiMethods.webClient.AddUsersToDataAlertsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.CreateDataAlertMethod;
import com.elverel.vizportal.test.apiMethods.webClient.DeleteDataAlertsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetDataAlertsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetUsersForDataAlert;
import com.elverel.vizportal.test.apiMethods.webClient.RemoveUsersFromDataAlertsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.SetDataAlertsOwnerMethod;
import com.elverel.vizportal.test.apiMethods.webClient.UpdateDataAlertMethod;
import com.elverel.vizportal.test.webClientApi.utils.ApiUtils;
import com.elverel.vizportal.test.webClientApi.viewmodels.CreateResultViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.DataAlert;
import com.elverel.vizportal.test.webClientApi.viewmodels.DataAlertListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.DataAlertRecipientListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.ErrorListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.FilterParams;
import com.elverel.vizportal.test.webClientApi.viewmodels.PagingParams;
import com.elverel.vizportal.test.webClientApi.viewmodels.SortOrderClause;
import com.elverel.vizportal.test.webClientApi.viewmodels.User;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;

/**
 * WebClientDataAlertApi wraps the test methods for all the DataAlert related Web Client Api methods into a more utilitarian interface.
 * (test methods being an internal concept for the CAPI Api wrapping stuff)
 * It's intended to be used in place of the API-specific methods, as the API wrapper level can be confusing to use.
 */
public final class WebClientDataAlertApi {

    /**
     * Returns a fresh instance on every call. The class holds no per-instance state, so it behaves
     * the same as the shared instance.
     */
    public static WebClientDataAlertApi getNewInstance() {
        return new WebClientDataAlertApi();
    }

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static WebClientDataAlertApi getSingletonInstance() {
        if(s_webClientDataAlertApi == null) {
            s_webClientDataAlertApi = new WebClientDataAlertApi();
        }
        return s_webClientDataAlertApi;
    }
    /**
     * Private, so instances come only from getNewInstance or getSingletonInstance.
     */
    private WebClientDataAlertApi() {}
    private static WebClientDataAlertApi s_webClientDataAlertApi;

    /**
     * Creates a new data-alert with the provided properties.
     *
     * Optional Parameters:
     *      contextType
     *                 When contextType is "views", dataAlertSpecification should have the structure:
     *                 {\"params\":[{\"name\":\"paramName\",\"value\":\"paramValue\"}]}.
     *                 When contextType is "flows", dataAlertSpecification should have the structure:
     *                 { }
     *      contextId
     *                 When contextType is "views", contextId should be the id of the contextual view.
     *                 When contextType is "flows", contextId should be the id of the contextual flow.
     *                 When contextType is not provided, there should be no contextId.
     *
     * @param title
     * @param dataAlertSpecification
     * @param dataAlertCondition
     * @param contextType
     * @param contextId
     * @param userIds - a postJson parameter - a JsonArray.ToString
     * @param notificationIntervalInMinutes    - a number
     * @param device
     * @return CreateResultViewModel
     */
    public WebClientResponse<CreateResultViewModel> createDataAlert(String title, String dataAlertSpecification,
                                                                    String dataAlertCondition, String contextType,
                                                                    String contextId, List<String> userIds,
                                                                    Integer notificationIntervalInMinutes, String device) {
        // Delegates with isPublic set to null, so this overload never supplies an isPublic value
        // of its own.
        return createDataAlert(title, dataAlertSpecification, dataAlertCondition, contextType,
                               contextId, userIds, notificationIntervalInMinutes, device, null);
    }

    /**
     * Creates a new data-alert with the provided properties.
     *
     * Optional Parameters:
     *      contextType:
     *                 When contextType is "views", dataAlertSpecification should have the structure:
     *                 {\"params\":[{\"name\":\"paramName\",\"value\":\"paramValue\"}]}
     *                 When contextType is "flows", dataAlertSpecification should have the structure:
     *                 { }
     *      contextId:
     *                 When contextType is "views", contextId should be the id of the contextual view.
     *                 When contextType is "flows", contextId should be the id of the contextual flow.
     *                 When contextType is not provided, there should be no contextId.
     *
     * @param title
     * @param dataAlertSpecification
     * @param dataAlertCondition
     * @param contextType
     * @param contextId
     * @param userIds - a postJson parameter - a JsonArray.ToString
     * @param notificationIntervalInMinutes    - a number
     * @param device
     * @param isPublic
     * @return CreateResultViewModel
     */
    public WebClientResponse<CreateResultViewModel> createDataAlert(String title, String dataAlertSpecification,
                                                                    String dataAlertCondition, String contextType,
                                                                    String contextId, List<String> userIds,
                                                                    Integer notificationIntervalInMinutes, String device,
                                                                    Boolean isPublic) {
        CreateDataAlertMethod method = new CreateDataAlertMethod();

        // Each field goes through addParamIfNotNull, so an argument left null is left out of the
        // request rather than sent.
        Map<String, String> inputParams = new HashMap<String,String>();
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.title, title);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.dataAlertSpecification, dataAlertSpecification);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.dataAlertCondition, dataAlertCondition);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.contextType, contextType);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.contextId, contextId);
        // userIds is serialized as a JSON array string, unlike the scalar fields around it.
        ApiUtils.addJsonParamIfNotNull(inputParams,StringConstants.userIds, userIds);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.notificationIntervalInMinutes, notificationIntervalInMinutes);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.device, device);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.isPublic, isPublic);
        // The entry is stored with a null value, which HashMap permits, so only the key is
        // present.
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, CreateResultViewModel.class);
    }

    /**
     * Lists data alerts, then attaches to each alert the entry from the response's user list whose
     * id matches the alert's ownerId.
     */
    public WebClientResponse<DataAlertListViewModel> getDataAlerts(FilterParams filter, PagingParams pagingparams, List<SortOrderClause> sortOrderClauseList) {
        GetDataAlertsMethod method = new GetDataAlertsMethod();
        Map<String, Object> responseMap = ApiUtils.callCollectionMethod(method, filter, pagingparams, sortOrderClauseList, WebClientApi.DONT_WAIT_FOR_SOLR);
        final WebClientResponse<DataAlertListViewModel> response = WebClientResponse.create(responseMap, DataAlertListViewModel.class);
        // A response with no view model or no alert list is returned untouched.
        if( (null != response.viewModel) && (null != response.viewModel.dataAlerts) ) {
            for (DataAlert dataAlert : response.viewModel.dataAlerts) {
                // Every alert is compared with every user. If several users share the owner's id,
                // the last one wins. With no match, dataAlert.user keeps the value it was
                // deserialized with.
                for (User user : response.viewModel.users) {
                    // ownerId is a string and must parse as an int. A non-numeric ownerId throws
                    // NumberFormatException.
                    if (user.id == Integer.parseInt(dataAlert.ownerId)) {
                        dataAlert.user = user;
                    }
                }
            }
        }
        return response;
    }

    /**
     * WebClient Api method to delete existing data-alerts by id.
     * @param dataAlertIds
     * @return ErrorListViewModel
     */
    public WebClientResponse<ErrorListViewModel> deleteDataAlerts(List<String> dataAlertIds) {
        DeleteDataAlertsMethod method = new DeleteDataAlertsMethod();

        Map<String, String> inputParams = new HashMap<String,String>();
        ApiUtils.addJsonParamIfNotNull(inputParams,StringConstants.ids, dataAlertIds);
        inputParams.put(StringConstants.add_required_params, null);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * WebClient Api method to set the owner for existing data-alerts.
     * @ownerId - the id of the user who is to be the owner of the existing data-alerts.
     * @param dataAlertIds
     * @return ErrorListViewModel
     */
    public WebClientResponse<ErrorListViewModel> setDataAlertsOwner(String ownerId, List<String> dataAlertIds) {
        SetDataAlertsOwnerMethod method = new SetDataAlertsOwnerMethod();

        Map<String, String> inputParams = new HashMap<String,String>();
        // ownerId is a single id but goes through the JSON helper, the same way as the id list.
        ApiUtils.addJsonParamIfNotNull(inputParams,StringConstants.ownerId, ownerId);
        ApiUtils.addJsonParamIfNotNull(inputParams,StringConstants.ids, dataAlertIds);
        inputParams.put(StringConstants.add_required_params, null);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * WebClient Api method to get users subscribed to the same  data-alert.
     * @param dataAlertId
     * @return DataAlertRecipientListViewModel
     */
    public WebClientResponse<DataAlertRecipientListViewModel> getUsersForDataAlert(String dataAlertId, PagingParams page, List<SortOrderClause> sortOrderClauses) {
        GetUsersForDataAlert method = new GetUsersForDataAlert();
        Map<String, String> inputParams = new HashMap<String,String>();
        // dataAlertId goes through the JSON helper here, while updateDataAlert sends it through
        // addParamIfNotNull.
        ApiUtils.addJsonParamIfNotNull(inputParams,StringConstants.dataAlertId, dataAlertId);
        // A null page or sortOrderClauses leaves that parameter out.
        ApiUtils.addJsonParamIfNotNull(inputParams,StringConstants.page,page);
        ApiUtils.addJsonParamIfNotNull(inputParams,StringConstants.order,sortOrderClauses);
        inputParams.put(StringConstants.add_required_params, null);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, DataAlertRecipientListViewModel.class);
    }

    /**
     * WebClient Api method to subscribe users to existing data-alerts.
     * @param dataAlertIds
     * @param userIds
     * @return ErrorListViewModel
     */
    public WebClientResponse<ErrorListViewModel> addUsersToDataAlerts(List<String> dataAlertIds, List<String> userIds) {
        AddUsersToDataAlertsMethod method = new AddUsersToDataAlertsMethod();
        Map<String, String> inputParams = new HashMap<String,String>();
        ApiUtils.addJsonParamIfNotNull(inputParams,StringConstants.dataAlertIds, dataAlertIds);
        ApiUtils.addJsonParamIfNotNull(inputParams,StringConstants.userIds, userIds);
        inputParams.put(StringConstants.add_required_params, null);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * WebClient Api method to remove users from existing data-alerts.
     * @param dataAlertIds
     * @param userIds
     * @return ErrorListViewModel
     */
    public WebClientResponse<ErrorListViewModel> removeUsersFromDataAlerts(List<String> dataAlertIds, List<String> userIds) {
        RemoveUsersFromDataAlertsMethod method = new RemoveUsersFromDataAlertsMethod();
        Map<String, String> inputParams = new HashMap<String,String>();
        ApiUtils.addJsonParamIfNotNull(inputParams,StringConstants.dataAlertIds, dataAlertIds);
        ApiUtils.addJsonParamIfNotNull(inputParams,StringConstants.userIds, userIds);
        inputParams.put(StringConstants.add_required_params, null);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * A helper to make it easier to format what fields you want to update for a data alert.
     *
     * Usage:
     *
     *   new DataAlertUpdate(dataAlertId)
     *       .title("changed")
     *       .dataAlertSpecification("{}")
     *
     */
    public static final class DataAlertUpdate {

        /**
         * Only dataAlertId is set at construction. Every other field stays null until its setter
         * is called, and updateDataAlert leaves null fields out of the request.
         */
        public DataAlertUpdate(String dataAlertId) {
            m_dataAlertId = dataAlertId;
        }

        public DataAlertUpdate title(String title) {
            m_title = title;
            return this;
        }

        public DataAlertUpdate dataAlertSpecification(String dataAlertSpecification) {
            m_dataAlertSpecification = dataAlertSpecification;
            return this;
        }

        public DataAlertUpdate dataAlertCondition(String dataAlertCondition) {
            m_dataAlertCondition = dataAlertCondition;
            return this;
        }

        /**
         * The int is boxed into the field. Once set it cannot go back to null, so the interval is
         * sent on every update built from this object.
         */
        public DataAlertUpdate notificationIntervalInMinutes(int notificationIntervalInMinutes) {
            m_notificationIntervalInMinutes = notificationIntervalInMinutes;
            return this;
        }

        /**
         * Once called, the value cannot be cleared, so isPublic is always sent afterwards.
         */
        public DataAlertUpdate isPublic(boolean isPublic) {
            m_isPublic = isPublic;
            return this;
        }

        private String m_dataAlertId;
        private String m_title;
        private String m_dataAlertSpecification;
        private String m_dataAlertCondition;
        private Integer m_notificationIntervalInMinutes;
        private Boolean m_isPublic;
    }


    /**
     * WebClient Api method to update dataAlert(s)
     * @param upd An object with the parameters and values of a dataAlert to change
     * @param paramsMap - a hashmap with the parameter names and values to be verified
     * @return ErrorListViewModel
     */
    public WebClientResponse<ErrorListViewModel> updateDataAlert(DataAlertUpdate upd, HashMap<String, String> paramsMap) {
        UpdateDataAlertMethod method =  new UpdateDataAlertMethod();
        // The verify map is handed over before run so it is in place when the call executes.
        method.setVerifyParams(paramsMap);

        Map<String, String> inputParams = new HashMap<String,String>();
        // upd must be non-null. Its private fields are readable here because DataAlertUpdate is
        // nested in this class.
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.dataAlertId, upd.m_dataAlertId);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.title, upd.m_title);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.dataAlertSpecification, upd.m_dataAlertSpecification);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.dataAlertCondition, upd.m_dataAlertCondition);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.notificationIntervalInMinutes, upd.m_notificationIntervalInMinutes);
        // BooleanUtils.toStringTrueFalse maps true to "true", false to "false" and null to null,
        // so an unset isPublic adds no parameter.
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.isPublic, BooleanUtils.toStringTrueFalse(upd.m_isPublic));
        inputParams.put(StringConstants.add_required_params, null);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }
}
