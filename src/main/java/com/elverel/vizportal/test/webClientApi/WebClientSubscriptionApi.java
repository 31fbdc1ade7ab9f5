package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.apiMethods.webClient.CreateSubscriptionMethod;
import com.elverel.vizportal.test.apiMethods.webClient.CreateSubscriptionWithSelfServiceScheduleMethod;
import com.elverel.vizportal.test.apiMethods.webClient.CreateSubscriptionsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.CreateSubscriptionsWithSelfServiceScheduleMethod;
import com.elverel.vizportal.test.apiMethods.webClient.DeleteSubscriptionsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetSubscriptionsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.ResumeSubscriptionMethod;
import com.elverel.vizportal.test.apiMethods.webClient.SetSubscriptionsFormatMethod;
import com.elverel.vizportal.test.apiMethods.webClient.SetSubscriptionsSelfServiceScheduleMethod;
import com.elverel.vizportal.test.webClientApi.utils.ApiUtils;
import com.elverel.vizportal.test.webClientApi.viewmodels.BatchedSubscriptionResultViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.ErrorListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.FilterParams;
import com.elverel.vizportal.test.webClientApi.viewmodels.PagingParams;
import com.elverel.vizportal.test.webClientApi.viewmodels.ScheduleViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SelfServiceScheduleViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SiteViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SortOrderClause;
import com.elverel.vizportal.test.webClientApi.viewmodels.SubscriptionListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SubscriptionViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.User;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the parameter map for each subscription web-client method, runs it, and wraps the raw
 * response map in a typed WebClientResponse. Each call creates its own method object, so no
 * request state carries over between calls.
 */
public final class WebClientSubscriptionApi {
    private static WebClientSubscriptionApi s_webClientSubscriptionApi; //NOPMD

    /**
     * Returns a new instance on every call; it neither reads nor replaces the shared one.
     */
    public static WebClientSubscriptionApi getNewInstance(){
        return new WebClientSubscriptionApi();
    }

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static WebClientSubscriptionApi getSingletonInstance() {
        if (s_webClientSubscriptionApi == null){
            s_webClientSubscriptionApi = new WebClientSubscriptionApi();
        }
        return s_webClientSubscriptionApi;
    }

    /**
     * Private, so instances come only from getNewInstance and getSingletonInstance.
     */
    private WebClientSubscriptionApi(){
    }

    /**
     * This method calls createSubscription method in API.
     *
     * @param scheduleId  schedule id
     * @param subject  subject of the event
     * @param targetType  what type the target
     * @param targetId  id of the target
     * @param dataConditionType  the type of the condition
     * @param dataCondition  the condition
     * @param customizedViewId  customized id
     * @return SubscriptionViewModel
     */
    public WebClientResponse<SubscriptionViewModel> createSubscription(final String scheduleId, final String subject, final String targetType, final String targetId, final String customizedViewId, final String dataConditionType, final String dataCondition){
        // Arguments are positional: customizedViewId comes before dataConditionType in the
        // signature, even though the Javadoc lists it last.
        final CreateSubscriptionMethod method = new CreateSubscriptionMethod();
        final Map<String, String> inputParams = new HashMap<>();
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.scheduleId, scheduleId);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.subject, subject);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.targetType, targetType);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.targetId, targetId);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.customizedViewId, customizedViewId);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.dataConditionType, dataConditionType);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.dataCondition, dataCondition);
        // The key is stored with a null value. HashMap accepts null values, so the entry exists
        // and only its presence reaches run. Every call in this class that builds its own map adds
        // this entry last.
        inputParams.put(StringConstants.add_required_params, null);

        final Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, SubscriptionViewModel.class);
    }

    /**
     * This method calls createSubscriptionWithSelfServiceSchedule method in API.
     *
     * @param selfServiceSchedule SelfServiceScheduleViewModel
     * @param subject String
     * @param targetType String
     * @param targetId String
     * @param customizedViewId String
     * @param dataConditionType String
     * @param verifyResponse boolean
     * @return SubscriptionViewModel
     */
    public WebClientResponse<SubscriptionViewModel> createSubscriptionWithSelfServiceSchedule(final SelfServiceScheduleViewModel selfServiceSchedule, final String subject, final String targetType, final String targetId, final String customizedViewId, final String dataConditionType, final boolean verifyResponse) {
        // Unlike createSubscription, this takes no dataCondition and no scheduleId. The schedule
        // object goes in under the schedule key through the JSON variant instead.
        final CreateSubscriptionWithSelfServiceScheduleMethod method = new CreateSubscriptionWithSelfServiceScheduleMethod();
        final Map<String, String> inputParams = new HashMap<>();
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.schedule, selfServiceSchedule);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.subject, subject);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.targetType, targetType);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.targetId, targetId);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.customizedViewId, customizedViewId);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.dataConditionType, dataConditionType);
        inputParams.put(StringConstants.add_required_params, null);

        final Map<String, Object> responseMap = method.run(inputParams);
        // verify runs only after run has returned, and only when requested. The response is
        // wrapped and returned either way, so a caller passing false must check it itself.
        if (verifyResponse) {
            method.verify();
        }
        return WebClientResponse.create(responseMap, SubscriptionViewModel.class);
    }

    /**
     * This method calls createSubscriptions method in API.
     *
     * @param scheduleId  schedule id
     * @param subject  subject of the event
     * @param targetType  what type the target
     * @param targetId  id of the target
     * @param userIds  user ids who will get subscription
     * @param groupIds  group ids who will get subscription
     * @param customizedViewId  customized id
     * @param dataConditionType  the type of the condition
     * @param dataCondition  the condition
     * @param subscriptionMessage  message in the subscription
     * @param addImageAttachment  whether or not adding image attachment
     * @param addPdfAttachment  whether or not adding PDF attachment
     * @return BatchedSubscriptionResultViewModel
     */
    public WebClientResponse<BatchedSubscriptionResultViewModel> createSubscriptions(final String scheduleId, final String subject, final String targetType, final String targetId, final List<String> userIds, final List<String> groupIds, final String customizedViewId, final String dataConditionType, final String dataCondition, final String subscriptionMessage, final Boolean addImageAttachment, final Boolean addPdfAttachment) {
        // The userIds and groupIds lists go through the JSON variant. Strings and the Boolean
        // attachment flags go through addParamIfNotNull. A null flag is handed over as null, not
        // as false.
        final CreateSubscriptionsMethod method = new CreateSubscriptionsMethod();
        final Map<String, String> inputParams = new HashMap<>();
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.scheduleId, scheduleId);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.subject, subject);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.targetType, targetType);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.targetId, targetId);
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.userIds, userIds);
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.groupIds, groupIds);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.customizedViewId, customizedViewId);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.dataConditionType, dataConditionType);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.dataCondition, dataCondition);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.subscriptionMessage, subscriptionMessage);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.addImageAttachment, addImageAttachment);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.addPdfAttachment, addPdfAttachment);
        inputParams.put(StringConstants.add_required_params, null);

        final Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, BatchedSubscriptionResultViewModel.class);
    }

    /**
     * This method calls createSubscriptionsWithSelfServiceSchedule method in API.
     *
     * @param selfServiceSchedule SelfServiceScheduleViewModel
     * @param subject String
     * @param userIds List<String>
     * @param targetType String
     * @param targetId String
     * @param dataConditionType String
     * @param dataCondition String
     * @param customizedViewId String
     * @param addImageAttachment Boolean
     * @param addPdfAttachment Boolean
     * @param verifyResponse boolean
     * @return BatchedSubscriptionResultViewModel
     */
    public WebClientResponse<BatchedSubscriptionResultViewModel> createSubscriptionsWithSelfServiceSchedule(final SelfServiceScheduleViewModel selfServiceSchedule, final String subject, final List<String> userIds, final String targetType, final String targetId, final String dataConditionType, final String dataCondition, final String customizedViewId, final Boolean addImageAttachment, final Boolean addPdfAttachment,  final boolean verifyResponse) {
        // The parameter order differs from createSubscriptions: userIds comes third, before
        // targetType. There is no groupIds or subscriptionMessage.
        final CreateSubscriptionsWithSelfServiceScheduleMethod method = new CreateSubscriptionsWithSelfServiceScheduleMethod();
        final Map<String, String> inputParams = new HashMap<>();
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.schedule, selfServiceSchedule);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.subject, subject);
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.userIds, userIds);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.targetType, targetType);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.targetId, targetId);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.dataConditionType, dataConditionType);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.dataCondition, dataCondition);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.customizedViewId, customizedViewId);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.addImageAttachment, addImageAttachment);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.addPdfAttachment, addPdfAttachment);
        inputParams.put(StringConstants.add_required_params, null);

        final Map<String, Object> responseMap = method.run(inputParams);
        // Same rule as the single-subscription variant: verify only on request, and the response
        // is returned regardless.
        if(verifyResponse) {
            method.verify();
        }
        return WebClientResponse.create(responseMap, BatchedSubscriptionResultViewModel.class);
    }

    /**
     * This method calls getSubscriptions method in API.
     *
     * @param filter  filter to filter the results
     * @param pagingParams paging parameters
     * @param sortOrderClauseList  order
     * @param solrWaitTime time
     * @return SubscriptionListViewModel
     */
    public WebClientResponse<SubscriptionListViewModel> getSubscriptions(final FilterParams filter, final PagingParams pagingParams, final List<SortOrderClause> sortOrderClauseList, final Integer solrWaitTime){
        final GetSubscriptionsMethod method = new GetSubscriptionsMethod();

        // filter, paging, sort clauses and solrWaitTime go to ApiUtils.callCollectionMethod as
        // they are. No parameter map or add_required_params entry is built here.
        final Map<String, Object> responseMap = ApiUtils.callCollectionMethod(method, filter, pagingParams, sortOrderClauseList, solrWaitTime);

        final WebClientResponse<SubscriptionListViewModel> response = WebClientResponse.create(responseMap, SubscriptionListViewModel.class);

        //Map the returned SubscriptionViewModels with the corresponding user, schedule and site
        if (response.viewModel != null && response.viewModel.subscriptions != null){
            for (final SubscriptionViewModel subscription : response.viewModel.subscriptions){
                // The loop does not stop at the first match, so if two users share an id the last
                // one wins. A subscription with no matching user keeps whatever user it already
                // held.
                for (final User user : response.viewModel.users) {
                    // parseInt throws NumberFormatException when userId is null or not a plain
                    // decimal integer, and that aborts the whole mapping. For example, "42"
                    // matches user id 42, but "42a" throws. The id is parsed again for every user.
                    if (user.id == Integer.parseInt(subscription.userId)){
                        subscription.user = user;
                    }
                }
                for (final ScheduleViewModel schedule :  response.viewModel.schedules){
                    // scheduleId follows the same parse rule as userId, and the last matching
                    // schedule wins.
                    if (schedule.id == Integer.parseInt(subscription.scheduleId)){
                        subscription.schedule = schedule;
                    }
                }
                for (final SiteViewModel site : response.viewModel.sites){
                    // Sites match by equals on the ids rather than by parsing, so siteId is
                    // compared as is. A null site.id throws here.
                    if (site.id.equals(subscription.siteId)){
                        subscription.site = site;
                    }
                }
            }
        }
        // The subscription objects inside the returned model have been updated in place.
        return response;
    }

    /**
     * This method calls deleteSubscriptions method in API.
     *
     * @param ids  ids of resources that will be deleted
     * @return ErrorListViewModel
     */
    public WebClientResponse<ErrorListViewModel> deleteSubscriptions(final List<String> ids){
        final DeleteSubscriptionsMethod method = new DeleteSubscriptionsMethod();
        final Map<String, String> inputParams = new HashMap<>();
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.ids, ids);
        inputParams.put(StringConstants.add_required_params, null);

        final Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * This method calls resumeSubscription method in API.
     *
     * @param id  id of the resource that will be resumed 
     * @return SubscriptionViewModel
     */
    public WebClientResponse<SubscriptionViewModel> resumeSubscription(final String id){
        final ResumeSubscriptionMethod method = new ResumeSubscriptionMethod();
        final Map<String, String> inputParams = new HashMap<>();
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.id, id);
        inputParams.put(StringConstants.add_required_params, null);

        final Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, SubscriptionViewModel.class);
    }

    /**
     * This method calls setSubscriptionSelfServiceSchedule method in API.
     *
     * @param ids List<String>
     * @param selfServiceSchedule SelfServiceScheduleViewModel
     * @param verifyResponse boolean
     * @return ErrorListViewModel
     */
    public WebClientResponse<ErrorListViewModel> setSubscriptionSelfServiceSchedule(final List<String> ids, final SelfServiceScheduleViewModel selfServiceSchedule, final boolean verifyResponse) {
        final SetSubscriptionsSelfServiceScheduleMethod method = new SetSubscriptionsSelfServiceScheduleMethod();
        final Map<String, String> inputParams = new HashMap<>();
        // Both the id list and the schedule object are sent through the JSON variant.
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.ids, ids);
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.schedule, selfServiceSchedule);
        inputParams.put(StringConstants.add_required_params, null);

        final Map<String, Object> responseMap = method.run(inputParams);
        if (verifyResponse) {
            method.verify();
        }

        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * This method calls setSubscriptionsFormat method in API.
     *
     * @param ids List<String>
     * @param attachImage Boolean
     * @param attachPdf Boolean
     * @return SubscriptionViewModel
     */
    public WebClientResponse<SubscriptionViewModel> setSubscriptionsFormat(final List<String> ids, final Boolean attachImage, final Boolean attachPdf) {
        final SetSubscriptionsFormatMethod method = new SetSubscriptionsFormatMethod();
        final Map<String, String> inputParams = new HashMap<>();
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.ids, ids);
        // Here the attachment flags go through addJsonParamIfNotNull. createSubscriptions passes
        // the same keys through addParamIfNotNull.
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.addImageAttachment, attachImage);
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.addPdfAttachment, attachPdf);
        inputParams.put(StringConstants.add_required_params, null);

        final Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, SubscriptionViewModel.class);
    }

}
