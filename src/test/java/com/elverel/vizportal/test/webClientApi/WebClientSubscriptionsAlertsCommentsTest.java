/*
 * Publishes one workbook as publisher in @BeforeClass, then exercises subscriptions, data alerts
 * and comments on its views. It uses the subscription, data-alert and commenting API singletons as
 * well as older method classes. The static fields hold the ids of the "Overview" and "Details"
 * views and of their workbook, shared by every test. There is no per-test sign-in. Each test signs
 * in the user it needs, and that session applies to all API objects until the next signIn. Several
 * tests delete what they made, so counts taken by other tests are not thrown off.
 */
package com.elverel.vizportal.test.webClientApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elverel.vizportal.test.apiMethods.webClient.CreateCommentMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetCommentsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.DeleteCommentMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetDataAlertsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetThumbnailMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetUserImageMethod;
import com.elverel.vizportal.test.apiMethods.webClient.SetSubscriptionsFormatMethod;
import com.elverel.vizportal.test.apiMethods.webClient.UpdateCommentMethod;
import com.elverel.vizportal.test.desktopapi.onlineApi.OnlineDesktopApi;
import com.elverel.vizportal.test.webClientApi.viewmodels.CommentListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.CommentViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.DataAlert;
import com.elverel.vizportal.test.webClientApi.viewmodels.FilterClause;
import com.elverel.vizportal.test.webClientApi.viewmodels.FilterParams;
import com.elverel.vizportal.test.webClientApi.viewmodels.MentionViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.PagingParams;
import com.elverel.vizportal.test.webClientApi.viewmodels.ScheduleDetails;
import com.elverel.vizportal.test.webClientApi.viewmodels.SelfServiceScheduleViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SortOrderClause;
import com.elverel.vizportal.test.webClientApi.viewmodels.SubscriptionViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.View;
import com.elverel.vizportal.test.webClientApi.viewmodels.VizSnapshotRequestViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.VizSnapshotViewModel;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.codec.binary.Hex;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInSupport;

/** Jobs 11-13: subscriptions, data alerts and comments on a published workbook, against the stand-in server. */
public class WebClientSubscriptionsAlertsCommentsTest {

    /**
     * Shared WebClientApi singleton, used for sign-in and for the calls not covered by the feature
     * APIs.
     */
    private static WebClientApi s_api;
    /**
     * View id as a string. Tests parse it with Integer.parseInt where the commenting API wants an
     * int.
     */
    private static String s_overview;
    private static String s_details;
    /**
     * Workbook id taken from the first view listed.
     */
    private static String s_workbook;

    @BeforeClass
    public static void publishWorkbook() throws IOException {
        StandInSupport.start();
        // A fresh desktop API signs in as publisher and publishes the workbook into the "Default"
        // project. 201 means it was created.
        OnlineDesktopApi desktop = OnlineDesktopApi.getNewInstance();
        assertEquals(200, desktop.userLogin("publisher", "publisher", "").responseCode);
        assertEquals(201, desktop.publishWorkbook("Default", "Follow Book", "twbx", "en", null, null, null, true, null, null).responseCode);
        s_api = WebClientApi.getSingletonInstance();
        s_api.signIn("admin", "admin", "");
        List<View> views = s_api.getViews(null, null, null, -1).viewModel.views;
        // findFirst().get() throws if a view with that name is missing, which fails the whole
        // class setup.
        s_overview = views.stream().filter(v -> v.name.equals("Overview")).findFirst().get().id.toString();
        s_details = views.stream().filter(v -> v.name.equals("Details")).findFirst().get().id.toString();
        s_workbook = views.get(0).workbookId.toString();
    }

    /**
     * Finds a user by an exact username match and returns the first result's id. An unknown name
     * throws IndexOutOfBoundsException.
     */
    private static String userId(String username) {
        FilterParams filter = new FilterParams(FilterParams.OperatorAndOr.AND,
                Arrays.asList(new FilterClause("username", FilterClause.Operator.EQUALS, username)));
        return s_api.getUsers(filter, null, null, -1).viewModel.users.get(0).id.toString();
    }

    /**
     * Searches every subscription visible to the signed-in user for the id. It returns null when
     * none matches, which is how deletion is checked.
     */
    private static SubscriptionViewModel subscription(String id) {
        return WebClientSubscriptionApi.getSingletonInstance().getSubscriptions(null, null, null, -1).viewModel.subscriptions
                .stream().filter(s -> s.id.equals(id)).findFirst().orElse(null);
    }

    @Test
    public void subscriptions() {
        WebClientSubscriptionApi subscriptions = WebClientSubscriptionApi.getSingletonInstance();
        // Signs in again because another test may have left a different user signed in.
        s_api.signIn("admin", "admin", "");
        String scheduleId = s_api.createSchedule("Follow Daily", "Subscription", 50, false, "Daily", null).viewModel.id.toString();
        String own = subscriptions.createSubscription(scheduleId, "Daily overview", "View", s_overview, null, null, null).viewModel.id;
        // An unknown schedule id is refused with errors.
        assertNotNull(subscriptions.createSubscription("999999", "No schedule", "View", s_overview, null, null, null).viewModel.errors);
        // Creates a subscription for user1 on the whole workbook and keeps the ids of the results
        // in order.
        List<String> others = subscriptions.createSubscriptions(scheduleId, "For others", "Workbook", s_workbook, Arrays.asList(userId("user1")), null, null, null, null,
                "Have a look", false, true).viewModel.results.stream().map(r -> r.id).collect(Collectors.toList());
        // A weekly self-service schedule, used both to create a subscription and later to
        // reschedule own.
        SelfServiceScheduleViewModel weekly = new SelfServiceScheduleViewModel("Subscription", "Weekly", new ScheduleDetails());
        String custom = subscriptions.createSubscriptionWithSelfServiceSchedule(weekly, "Custom", "View", s_details, null, null, false).viewModel.id;

        // getSubscriptions joins the user, schedule and site of each subscription on the client.
        SubscriptionViewModel read = subscription(own);
        assertEquals("Daily overview", read.subject);
        assertEquals("admin", read.user.systemUser.name);
        assertEquals("Follow Daily", read.schedule.name);
        assertEquals("Default", read.site.name);
        assertEquals("user1", subscription(others.get(0)).user.systemUser.name);
        assertEquals("Weekly", subscription(custom).schedule.scheduleType);

        assertNull(s_api.setSubscriptionSubject(own, "Renamed").viewModel.errors);
        assertNull(subscriptions.setSubscriptionsFormat(Arrays.asList(own), false, true).viewModel.errors);
        // The older method class sets both attachments on, and verify expects allSuccess "true".
        // The API call after it sets attachImage back off, which is what the read below checks.
        SetSubscriptionsFormatMethod format = new SetSubscriptionsFormatMethod();
        format.run(Map.of("ids", "[\"" + own + "\"]", "attachImage", "true", "attachPdf", "true"));
        format.verify(Map.of("allSuccess", "true"));
        assertNull(subscriptions.setSubscriptionsFormat(Arrays.asList(own), false, true).viewModel.errors);
        // After this, own's schedule is expected to read as "Custom", the same as the subscription
        // created with this weekly schedule.
        assertNull(subscriptions.setSubscriptionSelfServiceSchedule(Arrays.asList(own), weekly, false).viewModel.errors);
        // Resuming is expected to leave suspended false.
        assertNull(subscriptions.resumeSubscription(own).viewModel.errors);
        read = subscription(own);
        assertEquals("Renamed", read.subject);
        assertFalse(read.attachImage);
        assertTrue(read.attachPdf);
        assertEquals("Custom", read.schedule.name);
        assertFalse(read.suspended);

        // Users see only their own subscriptions and cannot change those of others.
        s_api.signIn("user1", "user1", "");
        // user1 sees only one subscription, the one created for them above.
        assertEquals(1, subscriptions.getSubscriptions(null, null, null, -1).viewModel.totalCount.intValue());
        assertNotNull(subscriptions.setSubscriptionsFormat(Arrays.asList(own), true, true).viewModel.errors);
        s_api.signIn("admin", "admin", "");
        // Only own and custom are deleted. The one created for user1 stays.
        assertNull(subscriptions.deleteSubscriptions(Arrays.asList(own, custom)).viewModel.errors);
        assertNull(subscription(own));
    }

    @Test
    public void dataAlerts() {
        WebClientDataAlertApi alerts = WebClientDataAlertApi.getSingletonInstance();
        s_api.signIn("admin", "admin", "");
        String user1 = userId("user1");
        String user2 = userId("user2");
        // A public alert with user1 and user2 as recipients. The next one is private and has no
        // recipients.
        String shared = alerts.createDataAlert("Sales drop", "{}", "below 10", "view", s_overview, Arrays.asList(user1, user2), 30, "desktop", true).viewModel.id;
        String own = alerts.createDataAlert("Private", "{}", "above 5", "view", s_details, null, null, null).viewModel.id;
        // An unknown view id is refused with errors.
        assertNotNull(alerts.createDataAlert("No view", "{}", "x", "view", "999999", null, null, null).viewModel.errors);

        DataAlert read = alerts.getDataAlerts(null, null, null).viewModel.dataAlerts.stream().filter(a -> a.id.equals(shared)).findFirst().get();
        assertEquals("Overview", read.context.name);
        // The recipient count is three, one more than the two users named.
        assertEquals(3, read.recipientsCount.intValue());
        assertEquals("admin", read.user.systemUser.name);
        // This count comes from WebClientApi's own getDataAlerts rather than the data-alert API.
        assertEquals(2, s_api.getDataAlerts(null, null, null, -1).viewModel.totalCount.intValue());

        // The recipients come paged and ordered as asked.
        List<SortOrderClause> byName = Arrays.asList(new SortOrderClause("username", false));
        assertEquals(Arrays.asList("user2", "user1"), alerts.getUsersForDataAlert(shared, new PagingParams(0, 2), byName).viewModel.users
                .stream().map(u -> u.username).collect(Collectors.toList()));
        assertNull(alerts.removeUsersFromDataAlerts(Arrays.asList(shared), Arrays.asList(user2)).viewModel.errors);
        assertNull(alerts.addUsersToDataAlerts(Arrays.asList(own), Arrays.asList(user2)).viewModel.errors);
        // After user2 is removed from shared and added to own, shared has two recipients.
        assertEquals(2, alerts.getUsersForDataAlert(shared, null, null).viewModel.totalCount.intValue());
        // DataAlertUpdate is a builder: it names the alert by id, and each call sets one field to
        // send.
        assertNull(alerts.updateDataAlert(new WebClientDataAlertApi.DataAlertUpdate(own).title("Renamed").isPublic(false), null).viewModel.errors);

        // A public alert is seen by every user of the site; a private one only by its recipients.
        s_api.signIn("user3", "user3", "");
        // user3 is not a recipient of either alert, but sees the public one and not the private
        // one.
        assertEquals(Arrays.asList("Sales drop"), alerts.getDataAlerts(null, null, null).viewModel.dataAlerts.stream()
                .map(a -> a.title).collect(Collectors.toList()));
        // user3 may add only themselves to the shared alert, not another user.
        assertNotNull(alerts.addUsersToDataAlerts(Arrays.asList(shared), Arrays.asList(user2)).viewModel.errors);
        assertNull(alerts.addUsersToDataAlerts(Arrays.asList(shared), Arrays.asList(userId("user3"))).viewModel.errors);
        s_api.signIn("user2", "user2", "");
        // user2 became a recipient of own above, so sees it with its new title.
        assertEquals("Renamed", alerts.getDataAlerts(null, null, null).viewModel.dataAlerts.stream()
                .filter(a -> a.id.equals(own)).findFirst().get().title);

        s_api.signIn("admin", "admin", "");
        // After the owner change, the alert's ownerId is expected to equal user1's id string.
        assertNull(alerts.setDataAlertsOwner(user1, Arrays.asList(own)).viewModel.errors);
        assertEquals(user1, alerts.getDataAlerts(null, null, null).viewModel.dataAlerts.stream()
                .filter(a -> a.id.equals(own)).findFirst().get().ownerId);
        assertNull(alerts.deleteDataAlerts(Arrays.asList(own)).viewModel.errors);
        assertEquals(1, s_api.getDataAlerts(null, null, null, -1).viewModel.totalCount.intValue());

        // The refresh-failure alerts of the signed-in user.
        assertEquals(1, s_api.getUserAlertCount().viewModel.totalCount.intValue());
        assertEquals("Nightly Orders", s_api.getUserAlertList(null, null, null, -1).viewModel.datasources.get(0).name);
    }

    @Test
    public void comments() {
        // The commenting API is reached through getInstance, not getSingletonInstance.
        WebClientCommentingApi comments = WebClientCommentingApi.getInstance();
        s_api.signIn("user1", "user1", "");
        int view = Integer.parseInt(s_overview);
        int user2 = Integer.parseInt(userId("user2"));
        // Creates a comment with a snapshot image and thumbnail, and a mention of user2.
        CommentViewModel first = comments.newCreateComment(view, "view", "Look at the west", new VizSnapshotRequestViewModel("aW1hZ2U=", "dGh1bWI="),
                Arrays.asList(new MentionViewModel(user2, "user"))).viewModel;
        assertNull(first.errors);
        assertNotNull(first.vizSnapshot.id);
        comments.newCreateComment(view, "view", "Second", null, null);
        // An unknown view id is refused with errors.
        assertNotNull(comments.newCreateComment(999999, "view", "Nowhere", null, null).viewModel.errors);

        // The plain list leaves mentions null. The list with mentions, paged to one comment,
        // carries user2 as its first target, along with two users.
        CommentListViewModel plain = comments.newGetComments(view, "view", null, null, null).viewModel;
        assertEquals(2, plain.totalCount.intValue());
        assertNull(plain.comments.get(0).mentions);
        // user1 wrote comments but is not allowed to delete every comment.
        assertFalse(plain.canUserDeleteAllComments);
        CommentListViewModel withMentions = comments.getCommentsWithMentions(view, "view", null, null, new PagingParams(0, 1)).viewModel;
        assertEquals(user2, withMentions.comments.get(0).mentions.get(0).targetId);
        assertEquals(2, withMentions.users.size());

        assertNull(comments.verifyMentionAllowedOnUser(view, "view", user2).viewModel.errors);
        // A mention of an unknown user id is refused.
        assertNotNull(comments.verifyMentionAllowedOnUser(view, "view", 999999).viewModel.errors);

        // Only the author, the owner of the view or an administrator deletes a comment.
        s_api.signIn("user2", "user2", "");
        // user2 is refused. publisher, who published the workbook, deletes user1's comment,
        // leaving one.
        assertNotNull(comments.newDeleteComment(first.id).viewModel.errors);
        s_api.signIn("publisher", "publisher", "");
        assertNull(comments.newDeleteComment(first.id).viewModel.errors);
        assertEquals(1, comments.newGetComments(view, "view", null, null, null).viewModel.totalCount.intValue());
    }

    /** The default verifications of the comment and alert lists accept a valid answer with items. */
    @Test
    public void listVerificationsAcceptItems() {
        s_api.signIn("user2", "user2", "");
        CreateCommentMethod create = new CreateCommentMethod();
        // Parameters go in as a mutable HashMap copy rather than the immutable map Map.of returns.
        create.run(new HashMap<>(Map.of("viewId", s_details, "text", "Older call")));
        create.verify();
        GetCommentsMethod comments = new GetCommentsMethod();
        // The count is the string "1" because this is the only comment made on the Details view so
        // far.
        assertEquals("1", comments.run(new HashMap<>(Map.of("viewId", s_details))).get("commentCount"));
        comments.verify();

        String mine = WebClientDataAlertApi.getSingletonInstance().createDataAlert("Mine", "{}", "above 1", "view", s_details, null, null, null).viewModel.id;
        GetDataAlertsMethod alerts = new GetDataAlertsMethod();
        // At least the alert just created is counted, so the count cannot be "0".
        assertNotEquals("0", alerts.run(new HashMap<>()).get("dataAlertCount"));
        alerts.verify();
        // The alert is deleted so it does not remain in later alert counts.
        WebClientDataAlertApi.getSingletonInstance().deleteDataAlerts(Arrays.asList(mine));
    }

    /** The documented context type "views" names a view as "view" does. */
    @Test
    public void dataAlertOnViews() {
        WebClientDataAlertApi alerts = WebClientDataAlertApi.getSingletonInstance();
        s_api.signIn("user3", "user3", "");
        // The context type is "views" rather than "view", and the alert's context still resolves
        // to the Details view.
        String id = alerts.createDataAlert("On views", "{}", "above 2", "views", s_details, null, null, null).viewModel.id;
        assertEquals("Details", alerts.getDataAlerts(null, null, null).viewModel.dataAlerts.stream()
                .filter(a -> a.id.equals(id)).findFirst().get().context.name);
        assertNull(alerts.deleteDataAlerts(Arrays.asList(id)).viewModel.errors);
    }

    /** The snapshot image and thumbnail sent with a comment are served at the URLs of the comment. */
    @Test
    public void commentSnapshotImages() {
        s_api.signIn("user1", "user1", "");
        // Image and thumbnail are different Base64 strings, so a swap between the two URLs would
        // fail.
        String image = Base64.getEncoder().encodeToString("big picture".getBytes(StandardCharsets.UTF_8));
        String thumbnail = Base64.getEncoder().encodeToString("small picture".getBytes(StandardCharsets.UTF_8));
        VizSnapshotViewModel snapshot = WebClientCommentingApi.getInstance().newCreateComment(Integer.parseInt(s_workbook), "workbook",
                "Snapshot", new VizSnapshotRequestViewModel(image, thumbnail), null).viewModel.vizSnapshot;
        // The result is expected to be the hex of the Base64 text as sent, not of the decoded
        // bytes.
        assertEquals(Hex.encodeHexString(image.getBytes(StandardCharsets.US_ASCII)),
                new GetUserImageMethod().run(new HashMap<>(Map.of("imageUrl", snapshot.imageUrl))).get("userImage"));
        assertEquals(Hex.encodeHexString(thumbnail.getBytes(StandardCharsets.US_ASCII)),
                new GetThumbnailMethod().run(new HashMap<>(Map.of("thumbnailUrl", snapshot.thumbnailUrl))).get("thumbnail"));
    }

    /** The snapshot bytes come back unchanged, those at or above 0x80 too. */
    @Test
    public void commentSnapshotBinaryImages() {
        s_api.signIn("user1", "user1", "");
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A, (byte) 0x80, (byte) 0xFF};
        String image = Base64.getEncoder().encodeToString(png);
        VizSnapshotViewModel snapshot = WebClientCommentingApi.getInstance().newCreateComment(Integer.parseInt(s_workbook), "workbook",
                "Binary snapshot", new VizSnapshotRequestViewModel(image, image), null).viewModel.vizSnapshot;
        // Image and thumbnail are sent as the same string, so both URLs must return this one hex
        // value.
        String expected = Hex.encodeHexString(image.getBytes(StandardCharsets.US_ASCII));
        assertEquals(expected, new GetUserImageMethod().run(new HashMap<>(Map.of("imageUrl", snapshot.imageUrl))).get("userImage"));
        assertEquals(expected, new GetThumbnailMethod().run(new HashMap<>(Map.of("thumbnailUrl", snapshot.thumbnailUrl))).get("thumbnail"));
    }

    /** A comment of desiredLength records the random text it sent; an empty text to repeat is refused, not looped on. */
    @Test(timeout = 30000)
    public void commentOfDesiredLength() {
        s_api.signIn("user3", "user3", "");
        // The method class invents a 12-character text and returns it under "text" with the new
        // comment's id.
        Map<String, Object> created = new CreateCommentMethod().run(new HashMap<>(Map.of("viewId", s_overview, "desiredLength", "12")));
        // Comment ids are ints and the result id is a string, so each id is turned into a string
        // before comparing.
        List<String> stored = WebClientCommentingApi.getInstance().newGetComments(Integer.parseInt(s_overview), "view", null, null, null).viewModel.comments
                .stream().filter(comment -> created.get("id").equals(Integer.toString(comment.id))).map(comment -> comment.text).collect(Collectors.toList());
        // The comment is deleted before the assertion, so it is removed even when the assertion
        // fails.
        new DeleteCommentMethod().run(new HashMap<>(Map.of("id", (String) created.get("id"))));
        assertEquals(Arrays.asList(created.get("text")), stored);
        try {
            new CreateCommentMethod().run(new HashMap<>(Map.of("viewId", s_overview, "text", "", "desiredLength", "5")));
            fail("An empty text cannot be repeated to a length");
        } catch (IllegalArgumentException expected) {
            // refused before anything is sent
        }
    }

    /** The older comment calls change and delete the comment they name, and refuse an unknown one. */
    @Test
    public void updateAndDeleteComment() {
        WebClientCommentingApi comments = WebClientCommentingApi.getInstance();
        s_api.signIn("user2", "user2", "");
        String id = Integer.toString(comments.newCreateComment(Integer.parseInt(s_workbook), "workbook", "Draft", null, null).viewModel.id);
        // errorCount is compared with an int, so the result must hold an Integer: 0 for success.
        assertEquals(0, new UpdateCommentMethod().run(new HashMap<>(Map.of("id", id, "text", "Final"))).get("errorCount"));
        assertEquals(Arrays.asList("Final"), comments.newGetComments(Integer.parseInt(s_workbook), "workbook", null, null, null).viewModel.comments
                .stream().filter(comment -> id.equals(Integer.toString(comment.id))).map(comment -> comment.text).collect(Collectors.toList()));
        assertEquals(0, new DeleteCommentMethod().run(new HashMap<>(Map.of("id", id))).get("errorCount"));
        // A second delete of the same id gives one error, and so does an update after deletion.
        assertEquals(1, new DeleteCommentMethod().run(new HashMap<>(Map.of("id", id))).get("errorCount"));
        assertEquals(1, new UpdateCommentMethod().run(new HashMap<>(Map.of("id", id, "text", "Again"))).get("errorCount"));
    }
}
