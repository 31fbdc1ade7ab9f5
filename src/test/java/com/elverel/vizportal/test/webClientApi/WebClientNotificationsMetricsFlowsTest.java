/*
 * Integration tests that drive the web client APIs against the server started by StandInSupport
 * and check notifications, suspended-alert settings, metrics, flows, recommendations, data
 * monitoring and published connections. A @BeforeClass step publishes a workbook and a datasource,
 * then records the ids of the Overview and Details views, which later tests pass to the metric,
 * permission and data alert calls. Each test signs in first, because the API singleton holds a
 * single session and the signed-in user decides whether calls succeed or return errors. The tests
 * share one server, so later checks either read absolute values from stored state or compare
 * counts before and after their own changes.
 */
package com.elverel.vizportal.test.webClientApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elverel.vizportal.test.apiMethods.webClient.DeleteMetric;
import com.elverel.vizportal.test.apiMethods.webClient.GetActionableObjectsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetFlowsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetLanguagesMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetLensesMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetLocalesMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetMetricDataPointsByIdsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetMetrics;
import com.elverel.vizportal.test.apiMethods.webClient.GetProjectNamesMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetPublishedConnectionsMethod;
import com.elverel.vizportal.test.desktopapi.onlineApi.OnlineDesktopApi;
import com.elverel.vizportal.test.webClientApi.viewmodels.ExplanationKind;
import com.elverel.vizportal.test.webClientApi.viewmodels.FilterClause;
import com.elverel.vizportal.test.webClientApi.viewmodels.FilterParams;
import com.elverel.vizportal.test.webClientApi.viewmodels.FlowListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.MetricDataViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.MetricViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.PagingParamsWithToken;
import com.elverel.vizportal.test.webClientApi.viewmodels.PublishedConnectionViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SortOrderClause;
import com.elverel.vizportal.test.webClientApi.viewmodels.View;
import com.elverel.vizportal.test.webClientApi.viewmodels.ViewRecommendationsListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.usernotifications.SettingsViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.usernotifications.UserNotificationListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.usernotifications.UserNotificationSettingViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.usernotifications.UserNotificationSettingViewModel.Channel;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInSupport;

/** Jobs 14-17 and published connections: notifications, metrics, flows, recommendations, against the stand-in server. */
public class WebClientNotificationsMetricsFlowsTest {

    /**
     * Set once in publishContent and read by every test; the signed-in user behind this singleton
     * changes with each signIn call.
     */
    private static WebClientApi s_api;
    /**
     * Id of the Overview view, kept as a string because the metric, permission and alert calls
     * take it that way.
     */
    private static String s_overview;
    private static String s_details;

    /**
     * Runs once before any test, so the published workbook and datasource and the two view ids
     * exist for all of them.
     */
    @BeforeClass
    public static void publishContent() throws IOException {
        // The server must be started before the first desktop or web client request.
        StandInSupport.start();
        OnlineDesktopApi desktop = OnlineDesktopApi.getNewInstance();
        // Publishing is done as the publisher account, and each step asserts its status code so
        // that a failed publish stops the class early.
        assertEquals(200, desktop.userLogin("publisher", "publisher", "").responseCode);
        assertEquals(201, desktop.publishWorkbook("Default", "Metric Book", "twbx", "en", null, null, null, true, null, null).responseCode);
        assertEquals(201, desktop.publishDatasource("Default", "Metric Data", "tds", "en", null, null, null).responseCode);
        s_api = WebClientApi.getSingletonInstance();
        s_api.signIn("admin", "admin", "");
        // The -1 argument is passed through as given, and the listing is expected to include both
        // views of the published workbook.
        List<View> views = s_api.getViews(null, null, null, -1).viewModel.views;
        // findFirst().get() throws NoSuchElementException if no view is named Overview, which
        // fails setup for the whole class.
        s_overview = views.stream().filter(v -> v.name.equals("Overview")).findFirst().get().id.toString();
        s_details = views.stream().filter(v -> v.name.equals("Details")).findFirst().get().id.toString();
    }

    /**
     * Returns the one setting that matches both channel and bucket; get() throws if none matches,
     * so a missing setting fails the test instead of yielding null.
     */
    private static SettingsViewModel setting(List<SettingsViewModel> settings, Channel channel, String bucket) {
        return settings.stream().filter(s -> s.channel == channel && s.notificationBucket.equals(bucket)).findFirst().get();
    }

    @Test
    public void userNotificationsAndSettings() {
        WebClientUserNotificationsApi notifications = WebClientUserNotificationsApi.getInstance();
        s_api.signIn("user1", "user1", "");
        assertTrue(notifications.hasUnseenNotifications().viewModel.hasUnseenNotifications);
        // With a page size of 2 the first page is full, and the token from it leads to a page of
        // 1, so user1 is expected to hold three notifications.
        UserNotificationListViewModel first = notifications.getUserNotifications(new PagingParamsWithToken(null, 2), null).viewModel;
        assertEquals(2, first.userNotifications.size());
        assertEquals(1, notifications.getUserNotifications(new PagingParamsWithToken(first.nextPageToken, 2), null).viewModel.userNotifications.size());
        // The first entry of the first page is read, marked seen and deleted in the steps below.
        String newest = first.userNotifications.get(0).id;

        assertNull(notifications.updateNotificationsReadStateForUser(Arrays.asList(newest), true).viewModel.errors);
        FilterParams unread = new FilterParams(FilterParams.OperatorAndOr.AND, Arrays.asList(new FilterClause("read", FilterClause.Operator.EQUALS, "false")));
        // After one of the three notifications is marked read, the read=false filter is expected
        // to return the other two.
        assertEquals(2, notifications.getUserNotifications(null, unread).viewModel.userNotifications.size());
        assertNull(notifications.updateLastSeenUserNotification(newest).viewModel.errors);
        // Marking the first entry as last seen should clear the unseen flag that was true at the
        // start.
        assertFalse(notifications.hasUnseenNotifications().viewModel.hasUnseenNotifications);
        assertNull(notifications.deleteNotificationForUser(newest).viewModel.errors);
        // Deleting the same notification a second time must return errors, not succeed quietly.
        assertNotNull(notifications.deleteNotificationForUser(newest).viewModel.errors);

        // A setting turned off for the server is off for every user; a user turns off only their own.
        assertNotNull(notifications.updateSettingsForServer(Arrays.asList(new UserNotificationSettingViewModel(Channel.EMAIL, "comments", false))).viewModel.errors);
        // The same user who was refused at server level may still turn off their own in-app shares
        // setting.
        assertNull(notifications.updateSettingsForUser(Arrays.asList(new UserNotificationSettingViewModel(Channel.IN_APP, "shares", false))).viewModel.errors);
        s_api.signIn("admin", "admin", "");
        assertNull(notifications.updateSettingsForServer(Arrays.asList(new UserNotificationSettingViewModel(Channel.EMAIL, "comments", false))).viewModel.errors);
        assertNull(notifications.updateSettingsForSite(Arrays.asList(new UserNotificationSettingViewModel(Channel.IN_APP, "extract_refresh", false)), null).viewModel.errors);
        // Now signed in as admin, the server read shows email comments as disabled.
        assertFalse(setting(notifications.getSettingsForServer().viewModel.settings, Channel.EMAIL, "comments").enabled);
        // At site level the setting shows as disabled by the server override, not as its own
        // choice.
        assertTrue(setting(notifications.getSettingsForSite(null).viewModel.settings, Channel.EMAIL, "comments").disabledByOverride);
        s_api.signIn("user1", "user1", "");
        // Back as user1, the list merges the server override (email comments), the site override
        // (in-app extract_refresh) and user1's own change.
        List<SettingsViewModel> mine = notifications.getSettingsForUser().viewModel.settings;
        assertTrue(setting(mine, Channel.EMAIL, "comments").disabledByOverride);
        assertTrue(setting(mine, Channel.IN_APP, "extract_refresh").disabledByOverride);
        SettingsViewModel shares = setting(mine, Channel.IN_APP, "shares");
        // Turned off by the user alone, so it is neither enabled nor marked as overridden.
        assertFalse(shares.enabled || shares.disabledByOverride);
        // Turning off in-app shares must leave the email channel for the same bucket enabled.
        assertTrue(setting(mine, Channel.EMAIL, "shares").enabled);
    }

    @Test
    public void suspendedNotificationSettings() {
        WebClientUserApi users = WebClientUserApi.getSingletonInstance();
        // The id of user1 comes from the sign-in response and is used to read and change that
        // user's own settings.
        String user1 = s_api.signIn("user1", "user1", "").viewModel.user.id.toString();
        // These checks look at the raw JSON text, so they depend on the exact "enabled":true
        // spelling with no spaces.
        assertTrue(users.getSuspendedSubscriptionNotificationSetting(user1).json.contains("\"enabled\":true"));
        assertFalse(users.updateSuspendedSubscriptionNotificationSetting(user1, false).json.contains("errors"));
        assertFalse(users.updateSuspendedDataAlertNotificationSetting(user1, false).json.contains("errors"));
        assertTrue(users.getSuspendedSubscriptionNotificationSetting(user1).json.contains("\"enabled\":false"));
        assertTrue(users.getSuspendedDataAlertNotificationSetting(user1).json.contains("\"enabled\":false"));
        s_api.signIn("user2", "user2", "");
        // Signed in as user2, reading user1's setting is expected to fail with errors.
        assertTrue(users.getSuspendedDataAlertNotificationSetting(user1).json.contains("errors"));
    }

    @Test
    public void metrics() throws InterruptedException {
        WebClientMetricApi metrics = WebClientMetricApi.getInstance();
        s_api.signIn("admin", "admin", "");
        // The third argument is the metric definition JSON and the last one is the description,
        // which the response echoes back.
        MetricViewModel metric = metrics.createMetricFromView(s_overview, "West sales", "{\"measure\":\"amount\"}", null, null, "Sales in the west").viewModel;
        assertEquals("Sales in the west", metric.description);
        // Creating a second metric with the same name on the same view is expected to fail, even
        // with a different definition.
        assertTrue(metrics.createMetricFromView(s_overview, "West sales", "{}", null, null, null).json.contains("errors"));
        assertEquals("West sales", metrics.getMetric(metric.id).viewModel.name);

        // The short pause lets the refresh timestamp be strictly later than the creation
        // timestamp; without it the after() check could see equal times and fail.
        Thread.sleep(5);
        assertNull(metrics.refreshMetricsForView(s_overview).viewModel.errors);
        assertTrue(metrics.getMetric(metric.id).viewModel.lastRefreshedAt.after(metric.lastRefreshedAt));
        // An unknown view id must give errors rather than an empty success.
        assertNotNull(metrics.refreshMetricsForView("999999").viewModel.errors);
    }

    /**
     * A filter whose single clause uses an operator that is not recognized; the list calls are
     * expected to report exactly one error for it.
     */
    private static final String BAD_FILTER = "{\"operator\":\"and\",\"clauses\":[{\"field\":\"name\",\"operator\":\"nope\",\"value\":\"x\"}]}";

    /**
     * String.valueOf turns a missing key into the text "null", so a missing field fails the
     * equality checks instead of throwing.
     */
    private static String answer(Map<String, Object> response, String key) {
        return String.valueOf(response.get(key));
    }

    /**
     * Builds a mutable single-entry request map for the run() calls of the method objects.
     */
    private static Map<String, String> params(String key, String value) {
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        return params;
    }

    @Test
    public void listsFromStoredState() {
        s_api.signIn("admin", "admin", "");
        // Asking for one item at a time must still report the full project total while
        // projectCount counts only the items on the page.
        Map<String, Object> names = new GetProjectNamesMethod().run(params("page", "{\"startIndex\":0,\"maxItems\":1}"));
        assertEquals(s_api.getProjects(null, null, null, -1).viewModel.totalCount.toString(), answer(names, "totalCount"));
        assertEquals("1", answer(names, "projectCount"));

        // Metrics, their data points, and the list without a deleted one.
        WebClientMetricApi metrics = WebClientMetricApi.getInstance();
        MetricViewModel north = metrics.createMetricFromView(s_overview, "North sales", "{}", "[1,2]", null, null).viewModel;
        MetricViewModel south = metrics.createMetricFromView(s_details, "South sales", "{}", "[3]", null, null).viewModel;
        // The raw result map is wrapped into a typed MetricDataViewModel so that data points can
        // be looked up by metric id.
        MetricDataViewModel data = WebClientResponse.create(new GetMetricDataPointsByIdsMethod().run(
                params("metricIds", "[\"" + north.id + "\",\"" + south.id + "\"]")), MetricDataViewModel.class).viewModel;
        // Each metric's data points carry the same refresh time as the metric itself.
        assertEquals(south.lastRefreshedAt, data.data.dataPointsById.get(south.id).dataRefreshedTimestamp);
        assertTrue(answer(new GetMetricDataPointsByIdsMethod().run(params("metricIds", "[\"999999\"]")), "json").contains("errors"));
        // The count is taken before the delete and compared after it, so metrics created by other
        // tests in the class do not affect the check.
        int listed = Integer.parseInt(answer(new GetMetrics().run(new HashMap<>()), "totalCount"));
        // Deletion is keyed by luid, not by the numeric id used for lookups.
        assertFalse(answer(new DeleteMetric().run(params("metricLuid", north.luid)), "json").contains("errors"));
        assertEquals(listed - 1, Integer.parseInt(answer(new GetMetrics().run(new HashMap<>()), "totalCount")));
        // A second delete of the same luid must report errors.
        assertTrue(answer(new DeleteMetric().run(params("metricLuid", north.luid)), "json").contains("errors"));

        // The views on which the user may change permissions.
        String views = "{\"type\":\"view\",\"ids\":[" + s_overview + "," + s_details + "]}";
        // Admin may change permissions on both views, so both ids are counted.
        assertEquals("2", answer(new GetActionableObjectsMethod().run(params("authorizables", views)), "idCount"));
        assertTrue(answer(new GetActionableObjectsMethod().run(params("authorizables", "{\"type\":\"view\",\"ids\":[999999]}")), "json").contains("errors"));
        s_api.signIn("user2", "user2", "");
        // user2 gets the same request and has no permission to change either view, so the count is
        // zero.
        assertEquals("0", answer(new GetActionableObjectsMethod().run(params("authorizables", views)), "idCount"));

        // Lenses (none stored), and the languages and locales of the server.
        assertEquals("0", answer(new GetLensesMethod().run(new HashMap<>()), "totalCount"));
        assertTrue(answer(new GetLanguagesMethod().run(new HashMap<>()), "json").contains("\"id\":\"de\""));
        assertTrue(answer(new GetLocalesMethod().run(new HashMap<>()), "json").contains("\"id\":\"de_DE\""));
    }

    @Test
    public void flows() {
        WebClientFlowApi flows = WebClientFlowApi.getSingletonInstance();
        s_api.signIn("admin", "admin", "");
        // With the sort flag set to false, the test expects names in reverse alphabetical order,
        // which puts Join Customers first.
        FlowListViewModel list = flows.getFlows(null, Arrays.asList(new SortOrderClause("name", false)), null).viewModel;
        assertEquals(Arrays.asList("Join Customers", "Clean Orders"), list.flows.stream().map(f -> f.name).collect(Collectors.toList()));
        assertEquals("Default", list.projects.iterator().next().name);
        // The first flow in that order, Join Customers, is the one run and deleted below.
        String join = list.flows.get(0).id.toString();

        assertNull(flows.runFlows(Arrays.asList(join)).viewModel.errors);
        assertNotNull(flows.runFlows(Arrays.asList("999999")).viewModel.errors);
        // A non-numeric id must also give errors rather than an exception.
        assertNotNull(flows.runFlows(Arrays.asList("50%")).viewModel.errors);

        // One page of the two flows passes the default verification; a bad filter gives an error, not a crash.
        GetFlowsMethod page = new GetFlowsMethod();
        // Paged to one item, the total still counts both flows.
        assertEquals("2", answer(page.run(params("page", "{\"startIndex\":0,\"maxItems\":1}")), "totalCount"));
        // verify is called after run on the same instance, so it uses the response of that paged
        // request.
        page.verify();
        assertEquals("1", answer(new GetFlowsMethod().run(params("filter", BAD_FILTER)), "errorCount"));
        s_api.signIn("user1", "user1", "");
        // user1 may not delete the flow, so the admin delete below still finds it.
        assertNotNull(flows.deleteFlows(Arrays.asList(join)).viewModel.errors);
        s_api.signIn("admin", "admin", "");
        assertNull(flows.deleteFlows(Arrays.asList(join)).viewModel.errors);
        // Only Clean Orders is left after the delete.
        assertEquals(1, flows.getFlows(null, null, null).viewModel.totalCount.intValue());
    }

    @Test
    public void recommendationsAndDataMonitoring() {
        s_api.signIn("admin", "admin", "");
        // The datasource id is found by name, because the recommendation calls need its id.
        String datasource = s_api.getDatasources(null, null, null, -1).viewModel.datasources.stream()
                .filter(d -> d.name.equals("Metric Data")).findFirst().get().id.toString();
        // Before any training there are no recommendations, no field counts and no train time, so
        // these checks rely on no earlier step having run a trainer.
        assertEquals("0", s_api.getRecommendations().viewModel.totalCount);
        assertTrue(s_api.getRecommendationsDatasourceFields(datasource).viewModel.fieldUseCounts.isEmpty());
        assertNull(s_api.getLastVizRecommendationsTrainTime().viewModel.time);

        assertNull(s_api.runViewRecommendationsTrainerTask().viewModel.errors);
        assertNull(s_api.runRecommendationsTrainer().viewModel.errors);
        // Both trainers have run, so both last-train times are set.
        assertNotNull(s_api.getLastVizRecommendationsTrainTime().viewModel.time);
        assertNotNull(s_api.getLastRecommendationsTrainTime().viewModel.time);
        ViewRecommendationsListViewModel recommended = s_api.getRecommendations().viewModel;
        assertEquals("2", recommended.totalCount);
        // The first recommendation is explained as popular, and its workbook is the one published
        // in setup.
        assertEquals(ExplanationKind.Popular, recommended.recommendations.get(0).explanation.type);
        assertEquals("Metric Book", recommended.workbooks.get(0).name);
        assertEquals(3, s_api.getRecommendationsDatasourceFields(datasource).viewModel.fieldUseCounts.size());
        assertEquals("Orders", s_api.getRecommendationsDatasourceTables(datasource).viewModel.tableViewModels.get(0).tableName);
        assertEquals("Metric Data", s_api.getRecommendationsDatasourceRelevance("db.example", null).viewModel.rankedItems.get(0).name);

        // Data monitoring watches the views with data alerts; their recommendations say so.
        WebClientDataAlertApi.getSingletonInstance().createDataAlert("Watch", "{}", "below 1", "view", s_overview, null, null, null);
        // Before the monitored sheets are updated for the site, fetching data for the Overview
        // sheet fails even though it has an alert.
        assertNotNull(s_api.runDataMonitoringDataFetcherTaskForSheet(Integer.valueOf(s_overview)).viewModel.errors);
        assertNull(s_api.runDataMonitoringUpdateMonitoredSheetsTaskForSite().viewModel.errors);
        // After the update the same fetch succeeds, so the update must come first.
        assertNull(s_api.runDataMonitoringDataFetcherTaskForSheet(Integer.valueOf(s_overview)).viewModel.errors);
        // Details has no data alert, so it is not monitored and its fetch fails.
        assertNotNull(s_api.runDataMonitoringDataFetcherTaskForSheet(Integer.valueOf(s_details)).viewModel.errors);
        // The Overview recommendation is now explained by data monitoring, not by popularity.
        assertEquals(ExplanationKind.DataMonitoring, s_api.getRecommendations().viewModel.recommendations.stream()
                .filter(r -> r.objectId.equals(s_overview)).findFirst().get().explanation.type);

        s_api.signIn("user1", "user1", "");
        // An ordinary user may not run the trainer.
        assertNotNull(s_api.runRecommendationsTrainer().viewModel.errors);
    }

    @Test
    public void publishedConnections() {
        WebClientPublishedConnectionApi connections = WebClientPublishedConnectionApi.getInstance();
        s_api.signIn("admin", "admin", "");
        // The first published connection returned is expected to be Sales Warehouse.
        PublishedConnectionViewModel warehouse = connections.getPublishedConnections(null, null).viewModel.publishedConnections.iterator().next();
        assertEquals("Sales Warehouse", warehouse.name);
        assertEquals(4, connections.getPublishedConnectionTables(null, null).viewModel.totalCount.intValue());
        // The published connections listing handles the bad filter the same way the flow listing
        // does, with one error.
        assertEquals("1", answer(new GetPublishedConnectionsMethod().run(params("filter", BAD_FILTER)), "errorCount"));

        // The results of the add and remove calls are not checked; only the final tag list is
        // asserted.
        connections.addPublishedConnectionsTags(Arrays.asList(warehouse.id), Arrays.asList("finance", "Sales"));
        connections.removePublishedConnectionsTags(Arrays.asList(warehouse.id), Arrays.asList("finance"));
        // Removing finance leaves only Sales, with its capital letter kept as given.
        assertEquals(Arrays.asList("Sales"), connections.getPublishedConnections(null, null).viewModel.publishedConnections.iterator().next().tags);
    }
}
