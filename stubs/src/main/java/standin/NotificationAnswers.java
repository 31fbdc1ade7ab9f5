// A plain stand-in of the server for local runs, not the real server: the JSON API's answers for
// subscriptions, data alerts, comments, user notifications and their settings, metrics, flows,
// recommendations and data monitoring, and published connections.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import standin.JsonApi.ApiError;
import standin.JsonApi.Call;

/**
 * Kinds kept in the {@link Store}, per site: subscriptions, selfServiceSchedules, dataAlerts,
 * comments, metrics, and, copied from standin-data.json the first time a site needs them,
 * flows, publishedConnections, publishedConnectionTables and userAlerts. userNotifications are
 * per user (copied from the data file for each user on first use). Settings, train times and
 * monitored sheets live in this object.
 */
final class NotificationAnswers {

    private final Store m_store;
    private final JsonApi m_api;
    /** "kind/siteId" or "userNotifications/userId" once copied from the data file. */
    private final Set<String> m_seeded = new HashSet<>();
    /** Notification settings that were turned off or on: "server|channel|bucket", "site:id|...", "user:id|...". */
    private final Map<String, Boolean> m_notificationSettings = new HashMap<>();
    /** "subscriptions:userId" / "dataAlerts:userId": whether the user is told when one is suspended. */
    private final Map<String, Boolean> m_suspendedSettings = new HashMap<>();
    /** userId to the store id of the last notification the user has seen. */
    private final Map<String, Integer> m_lastSeen = new HashMap<>();
    /** "datasources/siteId" and "views/siteId" to the time the trainer last ran. */
    private final Map<String, String> m_trainedAt = new HashMap<>();
    /** siteId to the ids of the views that data monitoring watches (views with data alerts). */
    private final Map<String, Set<String>> m_monitored = new HashMap<>();

    private NotificationAnswers(Store store, JsonApi api) {
        m_store = store;
        m_api = api;
    }

    /** Registers the answers into the special answers of the JSON API. */
    static void register(Map<String, JsonApi.Answer> special, Store store, JsonApi api) {
        NotificationAnswers a = new NotificationAnswers(store, api);
        // subscriptions
        special.put("createSubscription", c -> a.createSubscriptions(c, false, false));
        special.put("createSubscriptions", c -> a.createSubscriptions(c, true, false));
        special.put("createSubscriptionWithSelfServiceSchedule", c -> a.createSubscriptions(c, false, true));
        special.put("createSubscriptionsWithSelfServiceSchedule", c -> a.createSubscriptions(c, true, true));
        special.put("getSubscriptions", a::getSubscriptions);
        special.put("resumeSubscription", a::resumeSubscription);
        special.put("setSubscriptionsFormat", a::setSubscriptionsFormat);
        special.put("setSubscriptionsSelfServiceSchedule", a::setSubscriptionsSelfServiceSchedule);
        // data alerts
        special.put("createDataAlert", a::createDataAlert);
        special.put("getDataAlerts", a::getDataAlerts);
        special.put("getUsersForDataAlert", a::getUsersForDataAlert);
        special.put("addUsersToDataAlerts", c -> a.changeRecipients(c, true));
        special.put("removeUsersFromDataAlerts", c -> a.changeRecipients(c, false));
        special.put("getUserAlertCount", c -> JsonApi.object().put("totalCount", a.userAlerts(c).size()));
        special.put("getUserAlertList", a::getUserAlertList);
        // comments
        special.put("newCreateComment", a::createComment);
        special.put("newGetComments", c -> a.getComments(c, false));
        special.put("getCommentsWithMentions", c -> a.getComments(c, true));
        special.put("newDeleteComment", c -> a.deleteComment(c, "commentId"));
        special.put("deleteComment", c -> a.deleteComment(c, "id"));
        special.put("updateComment", a::updateComment);
        special.put("createComment", c -> JsonApi.object().set("id", a.createComment(a.onView(c)).get("id")));
        special.put("getComments", a::getViewComments);
        special.put("verifyMentionAllowedOnUser", c -> {
            a.commentable(c);
            a.siteUser(c, c.required("userId"));
            return JsonApi.object();
        });
        // user notifications
        special.put("getUserNotifications", a::getUserNotifications);
        special.put("deleteNotificationForUser", c -> {
            a.m_store.remove("userNotifications", a.notification(c, c.required("id")).get("id").asText());
            return JsonApi.object();
        });
        special.put("hasUnseenNotifications", a::hasUnseenNotifications);
        special.put("updateNotificationsReadStateForUser", a::updateReadState);
        special.put("updateLastSeenUserNotification", c -> {
            a.m_lastSeen.put(c.userId(), a.notification(c, c.required("id")).get("id").asInt());
            return JsonApi.object();
        });
        special.put("getNotificationEnabledSettingsForUser", c -> a.notificationSettings(c, "user"));
        special.put("getNotificationEnabledSettingsForSite", c -> a.notificationSettings(c, "site"));
        special.put("getNotificationEnabledSettingsForServer", c -> a.notificationSettings(c, "server"));
        special.put("updateNotificationSettingsForUser", c -> a.updateNotificationSettings(c, "user"));
        special.put("updateNotificationSettingsForSite", c -> a.updateNotificationSettings(c, "site"));
        special.put("updateNotificationSettingsForServer", c -> a.updateNotificationSettings(c, "server"));
        special.put("getSuspendedSubscriptionNotificationSetting", c -> a.suspendedSetting(c, "subscriptions", false));
        special.put("getSuspendedDataAlertNotificationSetting", c -> a.suspendedSetting(c, "dataAlerts", false));
        special.put("updateSuspendedSubscriptionNotificationSetting", c -> a.suspendedSetting(c, "subscriptions", true));
        special.put("updateSuspendedDataAlertNotificationSetting", c -> a.suspendedSetting(c, "dataAlerts", true));
        // metrics
        special.put("createMetricFromView", a::createMetricFromView);
        special.put("getMetric", c -> visible(a.stored(c, "metrics", c.required("id"))));
        special.put("refreshMetricsForView", a::refreshMetricsForView);
        special.put("getMetricDataPointsByIds", a::getMetricDataPoints);
        special.put("deleteMetric", a::deleteMetric);
        // flows
        special.put("getFlows", c -> a.seededList(c, "flows", "flows"));
        special.put("runFlows", a::runFlows);
        special.put("deleteFlows", a::deleteFlows);
        // recommendations and data monitoring
        special.put("runRecommendationsTrainerTask", c -> a.train(c, "datasources"));
        special.put("runViewRecommendationsTrainerTask", c -> a.train(c, "views"));
        special.put("getLastRecommendationTrainTime", c -> JsonApi.object().put("time", a.m_trainedAt.get("datasources/" + c.siteId())));
        special.put("getLastViewRecTrainTime", c -> JsonApi.object().put("time", a.m_trainedAt.get("views/" + c.siteId())));
        special.put("getRecommendationsDatasourceFields", c -> a.learned(c, "fields", "datasourceFields"));
        special.put("getRecommendationsDatasourceTables", c -> a.learned(c, "tablesViewModel", "datasourceTables"));
        special.put("getRecommendationsDatasourceRelevance", a::getDatasourceRelevance);
        special.put("getRecommendations", a::getRecommendations);
        special.put("runDataMonitoringDataFetcherTaskForSheet", a::runDataFetcher);
        special.put("runDataMonitoringUpdateMonitoredSheetsTaskForSite", a::updateMonitoredSheets);
        // published connections
        special.put("getPublishedConnections", c -> a.seededList(c, "publishedConnections", "publishedConnections"));
        special.put("getPublishedConnectionTables", c -> a.seededList(c, "publishedConnectionTables", "publishedConnectionTables"));
        special.put("addTagsToPublishedConnections", c -> a.changeTags(c, true));
        special.put("removeTagsFromPublishedConnections", c -> a.changeTags(c, false));
    }

    // ---------------------------------------------------------------- helpers

    /** A copy without the stand-in's own "_" fields. */
    private static ObjectNode visible(ObjectNode obj) {
        ObjectNode v = obj.deepCopy();
        List<String> own = new ArrayList<>();
        v.fieldNames().forEachRemaining(f -> {
            if (f.startsWith("_")) {
                own.add(f);
            }
        });
        v.remove(own);
        return v;
    }

    /** The stored object of kind with this id in the current site, else a not-found error. */
    private ObjectNode stored(Call c, String kind, String id) {
        ObjectNode obj = m_store.get(kind, id);
        if (obj == null || obj.has(Store.SITE_ID) && !obj.get(Store.SITE_ID).asText().equals(c.siteId())) {
            throw new ApiError(JsonApi.NOT_FOUND, "No " + kind + " item with id " + id);
        }
        return obj;
    }

    private boolean isSiteAdmin(Call c) {
        return Store.isAdminRole(m_store.siteRole(c.user, c.siteId()));
    }

    /** The signed-in user owns obj (by ownerField) or administers the site, else a not-allowed error. */
    private void requireManager(Call c, ObjectNode obj, String ownerField) {
        if (!isSiteAdmin(c) && !c.userId().equals(obj.path(ownerField).asText())) {
            throw new ApiError(JsonApi.NOT_ALLOWED, c.method + " needs the owner or a site administrator");
        }
    }

    /** A user with a licensed role on the current site, else an error. */
    private ObjectNode siteUser(Call c, String userId) {
        ObjectNode user = m_store.get("users", userId);
        String role = user == null ? null : m_store.siteRole(user, c.siteId());
        if (role == null) {
            throw new ApiError(JsonApi.NOT_FOUND, "No user " + userId + " on this site");
        }
        if (role.equals("Unlicensed")) {
            throw new ApiError(JsonApi.NOT_ALLOWED, "User " + userId + " is unlicensed on this site");
        }
        return user;
    }

    /** The view or workbook a subscription, comment or alert names by type ("View", "workbook", ...) and id. */
    private ObjectNode content(Call c, String type, String id) {
        String kind = type == null ? "" : type.toLowerCase().replaceFirst("s$", "") + "s";
        if (!kind.equals("views") && !kind.equals("workbooks")) {
            throw new ApiError(JsonApi.INVALID_PARAMS, "Unknown content type " + type);
        }
        return stored(c, kind, id);
    }

    private ArrayNode usersOf(Call c, List<? extends JsonNode> items, String... fields) {
        ArrayNode users = Store.MAPPER.createArrayNode();
        Set<String> seen = new HashSet<>();
        for (JsonNode item : items) {
            for (String field : fields) {
                ObjectNode user = m_store.get("users", item.path(field).asText(null));
                if (user != null && seen.add(user.get("id").asText())) {
                    users.add(m_api.userView(user, c.siteId()));
                }
            }
        }
        return users;
    }

    private static List<ObjectNode> items(ObjectNode answer, String key) {
        List<ObjectNode> items = new ArrayList<>();
        answer.get(key).forEach(item -> items.add((ObjectNode) item));
        return items;
    }

    /** Copies the data file's list under kind into the current site once; owner: the first user, project: "Default". */
    private void seed(Call c, String kind) {
        if (!m_seeded.add(kind + "/" + c.siteId())) {
            return;
        }
        ObjectNode project = m_store.find("projects", c.siteId(), "name", "Default");
        for (JsonNode template : m_store.data().path(kind)) {
            ObjectNode obj = ((ObjectNode) template).deepCopy();
            obj.remove("tables");
            if (!obj.has("ownerId")) {
                obj.put("ownerId", m_store.list("users", null).get(0).get("id").asText());
            }
            if (project != null && !kind.equals("userAlerts")) {
                obj.put("projectId", project.get("id").asText());
            }
            m_store.add(kind, c.siteId(), obj);
            for (JsonNode table : template.path("tables")) {
                ObjectNode t = JsonApi.object().put("name", table.asText()).put("publishedConnectionId", obj.get("id").asText());
                t.set("ownerId", obj.get("ownerId"));
                t.set("projectId", obj.get("projectId"));
                m_store.add("publishedConnectionTables", c.siteId(), t);
            }
        }
    }

    /** A filtered, ordered page of a kind copied from the data file, with its owners and projects. */
    private JsonNode seededList(Call c, String kind, String key) {
        seed(c, kind.equals("publishedConnectionTables") ? "publishedConnections" : kind);
        List<ObjectNode> views = new ArrayList<>();
        m_store.list(kind, c.siteId()).forEach(obj -> views.add(visible(obj)));
        ObjectNode answer = Listing.answer(key, views, c.params.get("filter"), c.params.get("page"), c.params.get("order"));
        List<ObjectNode> page = items(answer, key);
        answer.set("users", usersOf(c, page, "ownerId"));
        ArrayNode projects = answer.putArray("projects");
        Set<String> seen = new HashSet<>();
        for (ObjectNode item : page) {
            ObjectNode project = m_store.get("projects", item.path("projectId").asText(null));
            if (project != null && seen.add(project.get("id").asText())) {
                projects.addObject().put("id", project.get("id").asText()).put("name", project.get("name").asText());
            }
        }
        return answer;
    }

    // ---------------------------------------------------------------- subscriptions

    /**
     * One subscription of the signed-in user, or (many) one for each of userIds and the members of
     * groupIds; others may be subscribed by the owner of the content or a site administrator.
     */
    private JsonNode createSubscriptions(Call c, boolean many, boolean selfService) {
        String subject = c.required("subject");
        ObjectNode target = content(c, c.required("targetType"), c.required("targetId"));
        ObjectNode schedule = selfService ? null : m_store.get("schedules", c.required("scheduleId"));
        if (!selfService && schedule == null) {
            throw new ApiError(JsonApi.NOT_FOUND, "No schedule with id " + c.text("scheduleId"));
        }
        Set<String> userIds = new LinkedHashSet<>(many ? c.ids("userIds") : List.of(c.userId()));
        for (String groupId : c.ids("groupIds")) {
            ObjectNode group = stored(c, "groups", groupId);
            for (ObjectNode user : m_store.list("users", null)) {
                if (m_store.siteRole(user, c.siteId()) != null && (group.path("isAllUsersGroup").asBoolean()
                        || group.path("_members").toString().contains("\"" + user.get("id").asText() + "\""))) {
                    userIds.add(user.get("id").asText());
                }
            }
        }
        if (userIds.isEmpty()) {
            throw new ApiError(JsonApi.INVALID_PARAMS, "No users to subscribe");
        }
        if (!userIds.equals(Set.of(c.userId()))) {
            requireManager(c, target, "ownerId");
        }
        ObjectNode answer = JsonApi.object();
        ArrayNode results = answer.putArray("results");
        ObjectNode subscription = null;
        for (String userId : userIds) {
            siteUser(c, userId);
            subscription = JsonApi.object();
            subscription.put("subject", subject);
            subscription.put("userId", userId);
            subscription.put("siteId", c.siteId());
            subscription.put("scheduleId", selfService ? selfServiceSchedule(c, null).get("id").asText() : schedule.get("id").asText());
            subscription.put("targetType", c.text("targetType"));
            subscription.put("targetId", target.get("id").asText());
            subscription.put("targetName", target.path("name").asText());
            subscription.put("targetPath", target.path("path").asText(target.path("contentUrl").asText()));
            for (String field : List.of("customizedViewId", "dataConditionType", "dataCondition", "subscriptionMessage")) {
                subscription.set(field, c.params.get(field));
            }
            subscription.put("attachImage", c.bool("attachImage", true));
            subscription.put("attachPdf", c.bool("attachPdf", false));
            subscription.put("suspended", false);
            subscription.put("failed", false);
            m_store.add("subscriptions", c.siteId(), subscription);
            results.addObject().put("id", subscription.get("id").asText()).putArray("codes");
        }
        return many ? answer : subscriptionView(c, subscription);
    }

    /** A schedule of one subscription from the "schedule" param: new, or existing changed. */
    private ObjectNode selfServiceSchedule(Call c, ObjectNode existing) {
        JsonNode wanted = c.params.path("schedule");
        if (!wanted.isObject() || !wanted.hasNonNull("scheduleType")) {
            throw new ApiError(JsonApi.INVALID_PARAMS, "A schedule with a scheduleType is needed");
        }
        ObjectNode schedule = existing != null ? existing : JsonApi.object();
        schedule.put("name", "Custom");
        schedule.set("scheduledAction", wanted.path("scheduledAction"));
        schedule.set("scheduleType", wanted.get("scheduleType"));
        schedule.set("scheduleDetails", wanted.path("scheduleDetails"));
        return existing != null ? existing : m_store.add("selfServiceSchedules", c.siteId(), schedule);
    }

    private ObjectNode scheduleOf(ObjectNode subscription) {
        String id = subscription.path("scheduleId").asText();
        ObjectNode schedule = m_store.get("schedules", id);
        return schedule != null ? schedule : m_store.get("selfServiceSchedules", id);
    }

    private ObjectNode subscriptionView(Call c, ObjectNode subscription) {
        ObjectNode v = visible(subscription);
        ObjectNode schedule = scheduleOf(subscription);
        v.set("runNextAt", schedule == null ? null : schedule.get("runNextAt"));
        v.put("canManageSubscription", isSiteAdmin(c) || c.userId().equals(subscription.path("userId").asText()));
        return v;
    }

    /** The user's own subscriptions; a site administrator sees all of the site's. */
    private JsonNode getSubscriptions(Call c) {
        List<ObjectNode> views = new ArrayList<>();
        for (ObjectNode subscription : m_store.list("subscriptions", c.siteId())) {
            if (isSiteAdmin(c) || c.userId().equals(subscription.path("userId").asText())) {
                views.add(subscriptionView(c, subscription));
            }
        }
        ObjectNode answer = Listing.answer("subscriptions", views, c.params.get("filter"), c.params.get("page"), c.params.get("order"));
        List<ObjectNode> page = items(answer, "subscriptions");
        ArrayNode schedules = answer.putArray("schedules");
        Set<String> seen = new HashSet<>();
        for (ObjectNode subscription : page) {
            ObjectNode schedule = scheduleOf(subscription);
            if (schedule != null && seen.add(schedule.get("id").asText())) {
                ObjectNode s = schedules.addObject();
                for (String field : List.of("id", "name", "scheduledAction", "scheduleType", "runNextAt")) {
                    s.set(field, schedule.get(field));
                }
            }
        }
        ObjectNode site = m_store.get("sites", c.siteId());
        answer.putArray("sites").addObject().put("id", c.siteId()).put("name", site.get("name").asText())
                .put("urlName", site.get("urlName").asText());
        answer.set("users", usersOf(c, page, "userId"));
        return answer;
    }

    private List<ObjectNode> managedSubscriptions(Call c) {
        List<ObjectNode> subscriptions = new ArrayList<>();
        List<String> ids = c.ids("ids", "id");
        if (ids.isEmpty()) {
            throw new ApiError(JsonApi.INVALID_PARAMS, "No subscription ids given");
        }
        for (String id : ids) {
            ObjectNode subscription = stored(c, "subscriptions", id);
            requireManager(c, subscription, "userId");
            subscriptions.add(subscription);
        }
        return subscriptions;
    }

    private JsonNode resumeSubscription(Call c) {
        ObjectNode subscription = managedSubscriptions(c).get(0);
        subscription.put("suspended", false);
        subscription.put("failed", false);
        m_store.touch(subscription);
        return subscriptionView(c, subscription);
    }

    private JsonNode setSubscriptionsFormat(Call c) {
        for (ObjectNode subscription : managedSubscriptions(c)) {
            subscription.put("attachImage", c.bool("attachImage", subscription.path("attachImage").asBoolean()));
            subscription.put("attachPdf", c.bool("attachPdf", subscription.path("attachPdf").asBoolean()));
            m_store.touch(subscription);
        }
        return JsonApi.object();
    }

    /** Gives each subscription its own schedule, or changes the one it has. */
    private JsonNode setSubscriptionsSelfServiceSchedule(Call c) {
        for (ObjectNode subscription : managedSubscriptions(c)) {
            ObjectNode own = m_store.get("selfServiceSchedules", subscription.path("scheduleId").asText());
            subscription.put("scheduleId", selfServiceSchedule(c, own).get("id").asText());
            m_store.touch(subscription);
        }
        return JsonApi.object();
    }

    // ---------------------------------------------------------------- data alerts

    /** An alert on a view: context {contextType, id}; the owner and userIds get it. */
    private JsonNode createDataAlert(Call c) {
        JsonNode context = c.params.path("context");
        ObjectNode view = content(c, context.path("contextType").asText(null), context.path("id").asText(null));
        ObjectNode alert = JsonApi.object();
        alert.put("title", c.required("title"));
        alert.put("ownerId", c.userId());
        alert.putObject("context").put("type", context.path("contextType").asText()).put("name", view.path("name").asText())
                .put("path", view.path("path").asText());
        alert.put("contextId", view.get("id").asText());
        alert.set("dataAlertSpecification", c.params.get("dataAlertSpecification"));
        alert.set("dataAlertCondition", c.params.get("dataAlertCondition"));
        alert.put("notificationIntervalInMinutes", c.has("notificationIntervalInMinutes")
                ? Integer.parseInt(c.text("notificationIntervalInMinutes")) : 60);
        alert.set("device", c.params.get("device"));
        alert.put("public", c.bool("public", false));
        ArrayNode recipients = alert.putArray("_recipients").add(c.userId());
        for (String userId : c.ids("userIds")) {
            siteUser(c, userId);
            if (!recipients.toString().contains("\"" + userId + "\"")) {
                recipients.add(userId);
            }
        }
        return JsonApi.object().put("id", m_store.add("dataAlerts", c.siteId(), alert).get("id").asText());
    }

    private static boolean isRecipient(ObjectNode alert, String userId) {
        return alert.path("_recipients").toString().contains("\"" + userId + "\"");
    }

    /** The alert with this id that the user may see: own, received, public, or any for a site administrator. */
    private ObjectNode alert(Call c, String id) {
        ObjectNode alert = stored(c, "dataAlerts", id);
        if (!isSiteAdmin(c) && !c.userId().equals(alert.path("ownerId").asText()) && !isRecipient(alert, c.userId())
                && !alert.path("public").asBoolean()) {
            throw new ApiError(JsonApi.NOT_FOUND, "No data alert with id " + id);
        }
        return alert;
    }

    private JsonNode getDataAlerts(Call c) {
        List<ObjectNode> views = new ArrayList<>();
        for (ObjectNode stored : m_store.list("dataAlerts", c.siteId())) {
            try {
                ObjectNode alert = alert(c, stored.get("id").asText());
                ObjectNode v = visible(alert);
                v.put("recipientsCount", alert.path("_recipients").size());
                v.put("isCurrentUserSubscribed", isRecipient(alert, c.userId()));
                views.add(v);
            } catch (ApiError hidden) {
                // not visible to this user
            }
        }
        ObjectNode answer = Listing.answer("dataAlerts", views, c.params.get("filter"), c.params.get("page"), c.params.get("order"));
        answer.set("users", usersOf(c, items(answer, "dataAlerts"), "ownerId"));
        answer.putArray("schedules");
        return answer;
    }

    private JsonNode getUsersForDataAlert(Call c) {
        List<ObjectNode> users = new ArrayList<>();
        for (JsonNode userId : alert(c, c.required("dataAlertId")).path("_recipients")) {
            ObjectNode user = m_store.get("users", userId.asText());
            if (user != null) {
                users.add(m_api.userView(user, c.siteId()));
            }
        }
        return Listing.answer("users", users, null, c.params.get("page"), c.params.get("order"));
    }

    /** The owner or a site administrator adds or removes anyone; other users only themselves. */
    private JsonNode changeRecipients(Call c, boolean add) {
        List<String> userIds = c.ids("userIds");
        for (String alertId : c.ids("dataAlertIds")) {
            ObjectNode alert = alert(c, alertId);
            if (!userIds.equals(List.of(c.userId()))) {
                requireManager(c, alert, "ownerId");
            }
            ArrayNode recipients = alert.withArray("_recipients");
            for (String userId : userIds) {
                if (add) {
                    siteUser(c, userId);
                }
                for (int i = recipients.size() - 1; i >= 0; i--) {
                    if (recipients.get(i).asText().equals(userId)) {
                        recipients.remove(i);
                    }
                }
                if (add) {
                    recipients.add(userId);
                }
            }
            m_store.touch(alert);
        }
        return JsonApi.object();
    }

    /** The refresh-failure alerts (data file "userAlerts", for the user named by "username") of the signed-in user. */
    private List<ObjectNode> userAlerts(Call c) {
        seed(c, "userAlerts");
        List<ObjectNode> alerts = new ArrayList<>();
        for (ObjectNode alert : m_store.list("userAlerts", c.siteId())) {
            if (c.user.get("username").asText().equalsIgnoreCase(alert.path("username").asText())) {
                ObjectNode v = visible(alert);
                v.remove(List.of("username", "datasource", "workbooks", "ownerId"));
                v.set("datasourceId", alert.path("datasource").path("id"));
                ArrayNode affected = v.putArray("affectedWorkbookIds");
                alert.path("workbooks").forEach(w -> affected.add(w.path("id")));
                alerts.add(v);
            }
        }
        return alerts;
    }

    private JsonNode getUserAlertList(Call c) {
        ObjectNode answer = Listing.answer("alerts", userAlerts(c), c.params.get("filter"), c.params.get("page"), c.params.get("order"));
        ArrayNode datasources = answer.putArray("datasources");
        ArrayNode workbooks = answer.putArray("workbooks");
        for (JsonNode item : answer.get("alerts")) {
            JsonNode alert = m_store.get("userAlerts", item.get("id").asText());
            datasources.add(alert.path("datasource"));
            alert.path("workbooks").forEach(workbooks::add);
        }
        return answer;
    }

    // ---------------------------------------------------------------- comments

    private ObjectNode commentable(Call c) {
        return content(c, c.required("commentableType"), c.required("commentableId"));
    }

    private ObjectNode commentView(ObjectNode comment, boolean withMentions) {
        ObjectNode v = visible(comment);
        if (!withMentions) {
            v.remove("mentions");
        }
        return v;
    }

    /** A comment of the signed-in user on a view or workbook; mentioned users must be able to see it. */
    private ObjectNode createComment(Call c) {
        ObjectNode commentable = commentable(c);
        String text = c.required("text");
        ObjectNode comment = JsonApi.object();
        comment.put("commentableId", commentable.get("id").asText());
        comment.put("commentableType", c.text("commentableType"));
        comment.put("text", text);
        comment.put("authorId", c.userId());
        ArrayNode mentions = comment.putArray("mentions");
        for (JsonNode mention : c.params.path("mentions")) {
            siteUser(c, mention.path("targetId").asText());
            mentions.add(mention);
        }
        JsonNode snapshot = c.params.path("vizSnapshot");
        if (snapshot.isObject() && snapshot.path("image").asText("").isEmpty()) {
            throw new ApiError(JsonApi.INVALID_PARAMS, "A viz snapshot needs an image");
        }
        if (snapshot.isObject()) {
            comment.put("_image", Base64.getDecoder().decode(snapshot.get("image").asText()));
            comment.put("_thumbnail", Base64.getDecoder().decode(snapshot.path("thumbnail").asText(snapshot.get("image").asText())));
        }
        m_store.add("comments", c.siteId(), comment);
        if (snapshot.isObject()) {
            String id = comment.get("id").asText();
            comment.putObject("vizSnapshot").put("id", id).put("imageUrl", JsonApi.PREFIX + "commentSnapshots/" + id + "/image")
                    .put("thumbnailUrl", JsonApi.PREFIX + "commentSnapshots/" + id + "/thumbnail");
        }
        ObjectNode answer = commentView(comment, true);
        answer.set("users", usersOf(c, List.of(comment), "authorId"));
        return answer;
    }

    /** GET commentSnapshots/&lt;comment id&gt;/image or /thumbnail: the snapshot kept with a comment of the session's site. */
    static void sendSnapshot(Request request, Store store, Store.Session session, String path) throws IOException {
        String[] p = path.split("/");
        ObjectNode comment = p.length == 3 && Set.of("image", "thumbnail").contains(p[2]) ? store.get("comments", p[1]) : null;
        if (comment == null || !comment.has("_image") || !comment.path(Store.SITE_ID).asText().equals(session.siteId)) {
            request.sendText(404, "No comment snapshot at " + path);
            return;
        }
        request.send(200, "image/png", comment.get("_" + p[2]).binaryValue());
    }

    private ObjectNode getComments(Call c, boolean withMentions) {
        ObjectNode commentable = commentable(c);
        List<ObjectNode> views = new ArrayList<>();
        for (ObjectNode comment : m_store.list("comments", c.siteId())) {
            if (comment.path("commentableId").asText().equals(commentable.get("id").asText())
                    && comment.path("commentableType").asText().equalsIgnoreCase(c.text("commentableType"))) {
                views.add(commentView(comment, withMentions));
            }
        }
        ObjectNode answer = Listing.answer("comments", views, c.params.get("filter"), c.params.get("page"), c.params.get("order"));
        List<ObjectNode> page = items(answer, "comments");
        List<ObjectNode> people = new ArrayList<>(page);
        if (withMentions) {
            page.forEach(comment -> comment.path("mentions").forEach(m -> people.add((ObjectNode) m)));
        }
        answer.set("users", usersOf(c, people, "authorId", "targetId"));
        answer.put("canUserDeleteAllComments", isSiteAdmin(c) || c.userId().equals(commentable.path("ownerId").asText()));
        return answer;
    }

    /** The older calls name a view by viewId: the same call on commentable view viewId. */
    private Call onView(Call c) {
        c.params.put("commentableType", "view");
        c.params.set("commentableId", c.params.get("viewId"));
        return c;
    }

    /** The older list of a view's comments: ownerId for the author, users with userName and serverAdmin. */
    private JsonNode getViewComments(Call c) {
        ObjectNode answer = getComments(onView(c), false);
        answer.get("comments").forEach(comment -> ((ObjectNode) comment).set("ownerId", comment.get("authorId")));
        for (JsonNode user : answer.get("users")) {
            ((ObjectNode) user).set("userName", user.get("username"));
            ((ObjectNode) user).put("serverAdmin", Store.isServerAdmin(m_store.get("users", user.get("id").asText())));
        }
        return answer;
    }

    /** The author, the owner of the commented content or a site administrator deletes a comment. */
    /** Deletes the comment named by idParam (commentId, or id in the older form). */
    private JsonNode deleteComment(Call c, String idParam) {
        ObjectNode comment = stored(c, "comments", c.required(idParam));
        ObjectNode commentable = m_store.get(comment.path("commentableType").asText().toLowerCase() + "s",
                comment.path("commentableId").asText());
        if (!c.userId().equals(comment.path("authorId").asText())
                && (commentable == null || !c.userId().equals(commentable.path("ownerId").asText()))) {
            requireManager(c, comment, "authorId");
        }
        m_store.remove("comments", comment.get("id").asText());
        return JsonApi.object();
    }

    /** The author or a site administrator changes the text of a comment. */
    private JsonNode updateComment(Call c) {
        ObjectNode comment = stored(c, "comments", c.required("id"));
        requireManager(c, comment, "authorId");
        comment.put("text", c.required("text"));
        m_store.touch(comment);
        return JsonApi.object();
    }

    // ---------------------------------------------------------------- user notifications

    /** The signed-in user's notifications, newest first; on first use copied from the data file. */
    private List<ObjectNode> notifications(Call c) {
        if (m_seeded.add("userNotifications/" + c.userId())) {
            for (JsonNode template : m_store.data().path("userNotifications")) {
                ObjectNode notification = ((ObjectNode) template).deepCopy();
                notification.put("_userId", c.userId());
                notification.put("read", false);
                notification.put("creationTime", Store.now());
                notification.put("eventTime", Store.now());
                m_store.add("userNotifications", null, notification);
            }
        }
        List<ObjectNode> own = new ArrayList<>();
        for (ObjectNode notification : m_store.list("userNotifications", null)) {
            if (c.userId().equals(notification.path("_userId").asText())) {
                own.add(0, notification);
            }
        }
        return own;
    }

    private ObjectNode notification(Call c, String luid) {
        for (ObjectNode notification : notifications(c)) {
            if (notification.path("luid").asText().equals(luid)) {
                return notification;
            }
        }
        throw new ApiError(JsonApi.NOT_FOUND, "No notification " + luid);
    }

    /** What the client sees: the luid as "id". */
    private static ObjectNode notificationView(ObjectNode notification) {
        ObjectNode v = visible(notification);
        v.set("id", notification.get("luid"));
        v.remove("luid");
        return v;
    }

    /** pageWithToken {token: the index to start at, size}; nextPageToken when more follow. */
    private JsonNode getUserNotifications(Call c) {
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode notification : notifications(c)) {
            ObjectNode v = notificationView(notification);
            if (Listing.matches(c.params.get("filter"), v)) {
                found.add(v);
            }
        }
        JsonNode page = c.params.path("pageWithToken");
        int start = page.path("token").asInt(0);
        int size = page.path("size").asInt(10);
        ObjectNode answer = JsonApi.object();
        ArrayNode list = answer.putArray("userNotifications");
        found.subList(Math.min(start, found.size()), Math.min(start + size, found.size())).forEach(list::add);
        if (start + size < found.size()) {
            answer.put("nextPageToken", Integer.toString(start + size));
        }
        return answer;
    }

    private JsonNode hasUnseenNotifications(Call c) {
        int lastSeen = m_lastSeen.getOrDefault(c.userId(), 0);
        boolean unseen = notifications(c).stream().anyMatch(n -> n.get("id").asInt() > lastSeen);
        return JsonApi.object().put("hasUnseenNotifications", unseen);
    }

    private JsonNode updateReadState(Call c) {
        List<ObjectNode> chosen = new ArrayList<>();
        for (String luid : c.ids("ids")) {
            chosen.add(notification(c, luid));
        }
        chosen.forEach(n -> n.put("read", c.bool("readState", true)));
        return JsonApi.object();
    }

    /** The site of the settings call: the siteId param, else the current site. */
    private String settingsSite(Call c) {
        String siteId = c.has("siteId") ? c.text("siteId") : c.siteId();
        if (m_store.get("sites", siteId) == null) {
            throw new ApiError(JsonApi.NOT_FOUND, "No site with id " + siteId);
        }
        return siteId;
    }

    private String settingsScope(Call c, String level) {
        return level.equals("server") ? "server" : level.equals("site") ? "site:" + settingsSite(c) : "user:" + c.userId();
    }

    /**
     * Each channel and bucket of the data file's "notificationSettings", enabled unless turned off
     * at this level; a setting turned off for the server (or, for a user, the current site) is off
     * below it too (disabledByOverride).
     */
    private JsonNode notificationSettings(Call c, String level) {
        JsonNode data = m_store.data().path("notificationSettings");
        List<String> scopes = new ArrayList<>(List.of("server"));
        if (!level.equals("server")) {
            scopes.add(level.equals("site") ? settingsScope(c, "site") : "site:" + c.siteId());
        }
        if (level.equals("user")) {
            scopes.add(settingsScope(c, "user"));
        }
        ObjectNode answer = JsonApi.object();
        ArrayNode settings = answer.putArray("settings");
        ArrayNode channels = answer.putArray("channels");
        ArrayNode groups = answer.putArray("groups");
        for (JsonNode channel : data.path("channels")) {
            channels.addObject().put("id", channel.path("id").asText()).putObject("ui").put("label", channel.path("label").asText());
        }
        for (JsonNode group : data.path("groups")) {
            ObjectNode g = groups.addObject().put("id", group.path("id").asText());
            g.putObject("ui").put("label", group.path("label").asText());
            ArrayNode buckets = g.putArray("notificationBuckets");
            for (JsonNode bucket : group.path("buckets")) {
                buckets.addObject().put("id", bucket.path("id").asText()).putObject("ui").put("label", bucket.path("label").asText());
                for (JsonNode channel : data.path("channels")) {
                    String key = "|" + channel.path("id").asText() + "|" + bucket.path("id").asText();
                    boolean overridden = false;
                    for (String scope : scopes.subList(0, scopes.size() - 1)) {
                        overridden |= !m_notificationSettings.getOrDefault(scope + key, true);
                    }
                    boolean own = m_notificationSettings.getOrDefault(scopes.get(scopes.size() - 1) + key, true);
                    settings.addObject().put("channel", channel.path("id").asText()).put("notificationBucket", bucket.path("id").asText())
                            .put("enabled", own && !overridden).put("disabledByOverride", overridden)
                            .put("hint", overridden ? "Turned off by an administrator" : "");
                }
            }
        }
        return answer;
    }

    private JsonNode updateNotificationSettings(Call c, String level) {
        if (level.equals("server") && !Store.isServerAdmin(c.user)) {
            throw new ApiError(JsonApi.NOT_ALLOWED, c.method + " needs a server administrator");
        }
        String scope = settingsScope(c, level);
        if (level.equals("site") && !Store.isServerAdmin(c.user) && !"SiteAdministratorCreator,SiteAdministratorExplorer"
                .contains(String.valueOf(m_store.siteRole(c.user, scope.substring("site:".length()))))) {
            throw new ApiError(JsonApi.NOT_ALLOWED, c.method + " needs a site administrator");
        }
        String known = notificationSettings(c, level).get("settings").toString();
        Map<String, Boolean> changes = new HashMap<>();
        for (JsonNode setting : c.params.path("settings")) {
            String channel = setting.path("channel").asText();
            String bucket = setting.path("notificationBucket").asText();
            if (!known.contains("\"channel\":\"" + channel + "\",\"notificationBucket\":\"" + bucket + "\"")) {
                throw new ApiError(JsonApi.INVALID_PARAMS, "No notification setting " + channel + "/" + bucket);
            }
            changes.put(scope + "|" + channel + "|" + bucket, setting.path("enabled").asBoolean());
        }
        m_notificationSettings.putAll(changes);
        return JsonApi.object();
    }

    /** Whether the user (id) is told when a subscription or data alert of theirs is suspended; on by default. */
    private JsonNode suspendedSetting(Call c, String what, boolean update) {
        String userId = c.required("id");
        if (m_store.get("users", userId) == null) {
            throw new ApiError(JsonApi.NOT_FOUND, "No user with id " + userId);
        }
        if (!userId.equals(c.userId()) && !isSiteAdmin(c)) {
            throw new ApiError(JsonApi.NOT_ALLOWED, c.method + " needs the user or a site administrator");
        }
        if (update) {
            m_suspendedSettings.put(what + ":" + userId, c.bool("enabled", true));
        }
        return JsonApi.object().put("enabled", m_suspendedSettings.getOrDefault(what + ":" + userId, true));
    }

    // ---------------------------------------------------------------- metrics

    /** A metric of a view, in the view's project unless projectId names another; names are unique per project. */
    private JsonNode createMetricFromView(Call c) {
        ObjectNode view = stored(c, "views", c.required("viewId"));
        String name = c.required("metricName");
        String projectId = stored(c, "projects", c.has("projectId") ? c.text("projectId") : view.path("projectId").asText()).get("id").asText();
        for (ObjectNode other : m_store.list("metrics", c.siteId())) {
            if (other.path("name").asText().equalsIgnoreCase(name) && other.path("projectId").asText().equals(projectId)) {
                throw new ApiError(JsonApi.NAME_TAKEN, "A metric named " + name + " exists in the project");
            }
        }
        ObjectNode metric = JsonApi.object();
        metric.put("name", name);
        metric.put("description", c.has("metricDescription") ? c.text("metricDescription") : "");
        metric.put("definition", c.required("metricDefinition"));
        metric.set("data", c.params.get("metricData"));
        metric.put("viewId", view.get("id").asText());
        metric.put("projectId", projectId);
        metric.put("ownerId", c.userId());
        metric.put("lastRefreshedAt", Store.now());
        return visible(m_store.add("metrics", c.siteId(), metric));
    }

    private JsonNode refreshMetricsForView(Call c) {
        String viewId = stored(c, "views", c.required("viewId")).get("id").asText();
        for (ObjectNode metric : m_store.list("metrics", c.siteId())) {
            if (viewId.equals(metric.path("viewId").asText())) {
                metric.put("lastRefreshedAt", Store.now());
            }
        }
        return JsonApi.object();
    }

    /** Each metric's data as stored by createMetricFromView, with when it was last refreshed, by metric id. */
    private JsonNode getMetricDataPoints(Call c) {
        ObjectNode answer = JsonApi.object();
        ObjectNode data = answer.putObject("data");
        for (String id : c.ids("metricIds")) {
            ObjectNode metric = stored(c, "metrics", id);
            data.putObject(id).put("dataRefreshedTimestamp", metric.get("lastRefreshedAt").asText()).set("dataPoints", metric.get("data"));
        }
        return answer;
    }

    private JsonNode deleteMetric(Call c) {
        ObjectNode metric = m_store.find("metrics", c.siteId(), "luid", c.required("metricLuid"));
        if (metric == null) {
            throw new ApiError(JsonApi.NOT_FOUND, "No metric with luid " + c.text("metricLuid"));
        }
        m_store.remove("metrics", metric.get("id").asText());
        return JsonApi.object();
    }

    // ---------------------------------------------------------------- flows

    private List<ObjectNode> flows(Call c) {
        seed(c, "flows");
        List<String> ids = c.ids("ids");
        if (ids.isEmpty()) {
            throw new ApiError(JsonApi.INVALID_PARAMS, "No flow ids given");
        }
        List<ObjectNode> flows = new ArrayList<>();
        ids.forEach(id -> flows.add(stored(c, "flows", id)));
        return flows;
    }

    private JsonNode runFlows(Call c) {
        for (ObjectNode flow : flows(c)) {
            flow.put("lastRunAt", Store.now());
            flow.put("runCount", flow.path("runCount").asInt() + 1);
        }
        return JsonApi.object();
    }

    private JsonNode deleteFlows(Call c) {
        List<ObjectNode> flows = flows(c);
        flows.forEach(flow -> requireManager(c, flow, "ownerId"));
        flows.forEach(flow -> m_store.remove("flows", flow.get("id").asText()));
        return JsonApi.object();
    }

    // ---------------------------------------------------------------- recommendations and data monitoring

    private JsonNode train(Call c, String what) {
        if (!isSiteAdmin(c)) {
            throw new ApiError(JsonApi.NOT_ALLOWED, c.method + " needs a site administrator");
        }
        m_trainedAt.put(what + "/" + c.siteId(), Store.now());
        return JsonApi.object();
    }

    /** What the data source trainer learned (data file "recommendations"), for a data source of the site; nothing before it ran. */
    private JsonNode learned(Call c, String key, String dataKey) {
        stored(c, "datasources", c.required("id"));
        ObjectNode answer = JsonApi.object();
        ArrayNode list = answer.putArray(key);
        if (m_trainedAt.containsKey("datasources/" + c.siteId())) {
            for (JsonNode item : m_store.data().path("recommendations").path(dataKey)) {
                list.add(item.isTextual() ? JsonApi.object().put("name", item.asText()) : item.deepCopy());
            }
        }
        return answer;
    }

    /** The site's published data sources on the server named by the "server" query param, most used first. */
    private JsonNode getDatasourceRelevance(Call c) {
        String server = null;
        for (JsonNode param : c.params.path("queryParams")) {
            if (param.path("key").asText().equals("server")) {
                server = param.path("value").asText(null);
            }
        }
        if (server == null || server.isEmpty()) {
            throw new ApiError(JsonApi.INVALID_PARAMS, "Missing parameter: server");
        }
        ObjectNode answer = JsonApi.object().put("type", "datasource").put("uuid", UUID.randomUUID().toString());
        ArrayNode ranked = answer.putArray("rankedItems");
        if (!m_trainedAt.containsKey("datasources/" + c.siteId())) {
            return answer;
        }
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode datasource : m_store.list("datasources", c.siteId())) {
            if (datasource.path("isPublished").asBoolean()
                    && server.equalsIgnoreCase(datasource.path("connectionDetails").path("serverName").asText())) {
                found.add(datasource);
            }
        }
        found.sort(Comparator.comparingInt(d -> -d.path("usageInfo").path("hitsTotal").asInt()));
        for (int i = 0; i < found.size(); i++) {
            ObjectNode datasource = found.get(i);
            ObjectNode item = ranked.addObject().put("name", datasource.path("name").asText())
                    .put("id", datasource.get("id").asText()).put("rank", Integer.toString(i + 1));
            item.putObject("details").put("id", datasource.get("id").asText()).put("connectionId", datasource.get("id").asText())
                    .put("repositoryUrl", datasource.path("repositoryUrl").asText()).put("userFactors", "");
        }
        return answer;
    }

    /**
     * After the view trainer ran: the site's views the user does not own, most viewed first;
     * watched by data monitoring ones are explained as data_monitoring_candidate, others popular.
     */
    private JsonNode getRecommendations(Call c) {
        ObjectNode answer = JsonApi.object();
        ArrayNode recommendations = answer.putArray("recommendations");
        List<ObjectNode> views = new ArrayList<>();
        String trainedAt = m_trainedAt.get("views/" + c.siteId());
        if (trainedAt != null) {
            for (ObjectNode view : m_store.list("views", c.siteId())) {
                if (!c.userId().equals(view.path("ownerId").asText()) && !view.path("hidden").asBoolean()) {
                    views.add(view);
                }
            }
        }
        views.sort(Comparator.comparingInt(v -> -v.path("usageInfo").path("hitsTotal").asInt()));
        Set<String> monitored = m_monitored.getOrDefault(c.siteId(), Set.of());
        ArrayNode viewList = answer.putArray("views");
        ArrayNode workbooks = answer.putArray("workbooks");
        Set<String> seen = new HashSet<>();
        for (ObjectNode view : views) {
            ObjectNode r = recommendations.addObject().put("objectType", "view").put("objectId", view.get("id").asText());
            r.putObject("explanation").put("type", monitored.contains(view.get("id").asText()) ? "data_monitoring_candidate" : "popular")
                    .putArray("userIds");
            viewList.add(m_api.view("views", view, c));
            ObjectNode workbook = m_store.get("workbooks", view.path("workbookId").asText(null));
            if (workbook != null && seen.add(workbook.get("id").asText())) {
                workbooks.add(m_api.view("workbooks", workbook, c));
            }
        }
        answer.put("totalCount", Integer.toString(views.size()));
        answer.put("modelId", trainedAt);
        answer.set("users", usersOf(c, views, "ownerId"));
        return answer;
    }

    /** Fetches the data of a watched sheet: the view must exist and be watched. */
    private JsonNode runDataFetcher(Call c) {
        String viewId = stored(c, "views", c.required("viewId")).get("id").asText();
        if (!m_monitored.getOrDefault(c.siteId(), Set.of()).contains(viewId)) {
            throw new ApiError(JsonApi.INVALID_PARAMS, "View " + viewId + " is not monitored");
        }
        return JsonApi.object();
    }

    /** Data monitoring watches the views of the site that have data alerts. */
    private JsonNode updateMonitoredSheets(Call c) {
        Set<String> monitored = new HashSet<>();
        for (ObjectNode alert : m_store.list("dataAlerts", c.siteId())) {
            monitored.add(alert.path("contextId").asText());
        }
        m_monitored.put(c.siteId(), monitored);
        return JsonApi.object();
    }

    // ---------------------------------------------------------------- published connections

    private JsonNode changeTags(Call c, boolean add) {
        seed(c, "publishedConnections");
        List<ObjectNode> connections = new ArrayList<>();
        c.ids("ids").forEach(id -> connections.add(stored(c, "publishedConnections", id)));
        for (ObjectNode connection : connections) {
            ArrayNode tags = connection.withArray("tags");
            for (String tag : c.ids("tags")) {
                for (int i = tags.size() - 1; i >= 0; i--) {
                    if (tags.get(i).asText().equalsIgnoreCase(tag)) {
                        tags.remove(i);
                    }
                }
                if (add) {
                    tags.add(tag);
                }
            }
            m_store.touch(connection);
        }
        return JsonApi.object();
    }
}
