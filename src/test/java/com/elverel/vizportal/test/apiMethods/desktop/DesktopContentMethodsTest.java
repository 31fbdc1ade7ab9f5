/*
 * Exercises the desktop API method classes against a local test server started by StandInSupport.
 * publish signs in once as admin and publishes one workbook and one data source, which every test
 * shares through static fields. params adds the session's authenticity token to each call's
 * inputs. Replies are flat maps whose list items are keyed by index prefixes such as 0.viewId, and
 * indexOf searches them. A test that deletes content publishes its own items first, so the shared
 * workbook and data source stay in place for the others.
 */
package com.elverel.vizportal.test.apiMethods.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.elverel.vizportal.test.apiMethods.webClient.CreateScheduleMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetFavoritesMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetViewsMethod;
import com.elverel.vizportal.test.desktopapi.publicApi.DesktopApi;
import com.elverel.vizportal.test.desktopapi.publicApi.PublishDatasourceResponse;
import com.elverel.vizportal.test.desktopapi.publicApi.PublishWorkbookResponse;
import com.elverel.vizportal.test.webClientApi.WebClientCommentingApi;
import com.elverel.vizportal.test.webClientApi.viewmodels.CommentViewModel;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.codec.binary.Hex;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInSupport;

/** Content by name, downloads, permissions, lists and the legacy form posts, against the stand-in. */
public class DesktopContentMethodsTest {

    /**
     * Set once in publish and read by every test; no test reassigns them.
     */
    private static DesktopApi s_api;
    private static PublishWorkbookResponse s_workbook;
    private static PublishDatasourceResponse s_datasource;

    @BeforeClass
    public static void publish() throws IOException {
        StandInSupport.start();
        s_api = DesktopApi.getNewInstance();
        // Every later call built with params uses the token from this sign-in.
        s_api.userLogin("admin", "admin", "");
        s_workbook = s_api.publishWorkbook("Default", "Content Book", "twbx", "en", null, null, null, null, null, null);
        s_datasource = s_api.publishDatasource("Default", "Content Data", "tds", "en", null, null, null);
    }

    /** The inputs with the stored authenticity token and add_required_params. */
    private static Map<String, String> params(String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        // Arguments are read as key, value pairs: params("name", "X") gives name=X plus the token
        // and add_required_params, and an odd count throws ArrayIndexOutOfBoundsException at the
        // last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // The token is read on every call, so it reflects the current sign-in of s_api.
        params.put("authenticity_token", s_api.getAuthenticityToken());
        params.put("add_required_params", null);
        return params;
    }

    @Test
    public void lookupsDownloadsAndDeletes() {
        // The DesktopApi lookup must return the id that publishing reported.
        assertEquals(s_datasource.datasourceId, s_api.dsExists("xml", "Content Data", "en").datasourceId);
        // The project owner's id, not the luid that is stored beside it.
        Map<String, Object> exists = new DSExistsMethod().run(params("name", "Content Data", "format", "xml"));
        assertEquals(s_api.projects("Default", "write", false, "en").ownerId, exists.get("projectOwnerId"));
        assertNotEquals(exists.get("projectOwnerLuid"), exists.get("projectOwnerId"));
        assertEquals(s_workbook.workbookId, new WorkbookExistsMethod().run(params("name", "Content Book")).get("workbookId"));
        // Some calls take the name as ContentBook, without the space in Content Book; the shared
        // workbook is expected to report two views.
        assertEquals("2", new WorkbooksMethod().run(params("workbookName", "ContentBook", "format", "xml")).get("viewCount"));
        // Asking for format tds must answer with the tds content type.
        assertEquals("application/x-tds", new DSMethod().run(params("name", "ContentData", "format", "tds")).get("contentType"));
        assertEquals(200, new DSNoExtractMethod().run(params("name", "ContentData")).get("responseCode"));
        Map<String, Object> metadata = new MetadataMethod().run(params("datasource_id", s_datasource.datasourceId));
        assertEquals(s_datasource.datasourceId, metadata.get("id"));

        // Separate items are published for deletion, so the shared workbook and data source
        // survive for the other tests.
        s_api.publishWorkbook("Default", "Old Book", "twbx", "en", null, null, null, null, null, null);
        s_api.publishDatasource("Default", "Old Data", "tds", "en", null, null, null);
        assertEquals(200, s_api.deleteWorkbook("Old Book", "Default").responseCode);
        // After deletion, the exists lookups answer 404 both through the method class and through
        // DesktopApi.
        assertEquals(404, new WorkbookExistsMethod().run(params("name", "Old Book")).get("responseCode"));
        assertEquals(200, s_api.deleteDatasource("Old Data", "Default").responseCode);
        assertEquals(404, s_api.dsExists("xml", "Old Data", "en").responseCode);
    }

    @Test
    public void downloadsPassTheirDefaultVerify() {
        // The default verify of each reads contentLength as an integer.
        Map<VerifiableDesktopApiMethodBase, Map<String, String>> downloads = Map.of(
                new WorkbooksMethod(), params("workbookName", "ContentBook", "format", "xml"),
                new DSNoExtractMethod(), params("name", "ContentData"),
                new WorkbooksMobileMethod(), params(),
                new ViewsMobileMethod(), params());
        // Map.of fixes no iteration order, so each method is run and then verified on its own
        // inputs, with no dependence on the others.
        downloads.forEach((method, inputs) -> {
            method.run(inputs);
            method.verify();
        });
    }

    /** Each listed workbook carries the count of its own views, which the view checks of verify read. */
    @Test
    public void workbooksMobileCountsEachWorkbooksViews() {
        WorkbooksMobileMethod mobile = new WorkbooksMobileMethod();
        // Workbooks are listed under index prefixes, so indexOf finds the prefix of Content Book
        // before its viewCount is read; for example, "1." gives the key 1.viewCount.
        Map<String, Object> workbooks = mobile.run(params());
        assertEquals("2", workbooks.get(indexOf(workbooks, "workbookName", "Content Book") + "viewCount"));
        // workbookCount is taken from the reply itself, so this check does not depend on how many
        // workbooks other tests published.
        mobile.verify(Map.of("workbookCount", (String) workbooks.get("workbookCount"), "viewCount", "2"));
    }

    @Test
    public void permissionsLexiconSearchesAndLists() {
        // The three permission calls share these expectations: status 200, with capabilities and
        // roles checked.
        Map<String, String> checkLayout = Map.of("responseCode", "200", "verifyCapabilities", "true", "verifyRoles", "true");
        for (VerifiableDesktopApiMethodBase method : new VerifiableDesktopApiMethodBase[] {new DSPermissionsMethod(),
                new WBPermissionsMethod(), new ProjectPermissionsMethod()}) {
            // The ternary binds looser than +, so the names come out as Default for projects,
            // ContentData for DSPermissionsMethod and ContentBook for WBPermissionsMethod.
            method.run(params("name", method instanceof ProjectPermissionsMethod ? "Default" : "Content"
                    + (method instanceof DSPermissionsMethod ? "Data" : "Book")));
            method.verify(checkLayout);
        }
        LexiconMethod lexicon = new LexiconMethod();
        lexicon.run(params());
        lexicon.verify();

        // The query content b must match exactly one workbook.
        assertEquals("1", new SearchMethod().run(params("query", "content b")).get("workbookCount"));
        Map<String, Object> datasources = new ListDatasourcesMethod().run(params());
        String at = indexOf(datasources, "datasourceName", "Content Data");
        // The owner and project of the listed data source must match what publishing returned.
        assertEquals(s_datasource.ownerId, datasources.get(at + "ownerId"));
        assertEquals("Default", datasources.get(at + "projectName"));
        assertEquals("Content Data", new PublishedDSMethod().run(params("query", "content")).get("0.datasourceName"));
        // The return value of indexOf is unused; the call serves as an assertion that admin is
        // listed.
        indexOf(new ListUsersMethod().run(params()), "username", "admin");
    }

    /** The key prefix ("3.") of the listed item whose field has this value. */
    private static String indexOf(Map<String, Object> list, String field, String value) {
        // Items must be numbered from 0 without gaps, because the scan stops at the first index
        // with no such key; with only 0.username and 1.username, i stops at 2.
        for (int i = 0; list.containsKey(i + "." + field); i++) {
            if (value.equals(list.get(i + "." + field))) {
                return i + ".";
            }
        }
        // No match, including on an empty list, fails the test with the value in the message.
        throw new AssertionError(value + " is not listed");
    }

    @Test
    public void formPostsThumbnailsSchedulesTasksAndIndex() {
        assertEquals(200, new AddTagFromFormMethod().run(params("workbookName", "ContentBook", "viewName", "Overview",
                "tagName", "fresh")).get("responseCode"));
        // The tag just posted through the form must be the first of the recent tags.
        assertEquals("fresh", ((String) new RecentTagsMethod().run(params()).get("tags")).split(",")[0]);
        // The view id comes from the web client GetViewsMethod, filtered on the shared workbook's
        // id, and is the first view listed.
        String viewId = (String) new GetViewsMethod().run(Map.of("filter", "{\"operator\":\"and\",\"clauses\":"
                + "[{\"field\":\"workbookId\",\"operator\":\"eq\",\"value\":\"" + s_workbook.workbookId + "\"}]}")).get("0.viewId");
        // After the view is flagged as a favorite, it must be listed first both by
        // GetFavoritesMethod and in the mobile favorites list.
        assertEquals(200, new UpdateFavoritesMobileMethod().run(params("id", viewId, "object", "view", "flag", "true")).get("responseCode"));
        assertEquals(viewId, new GetFavoritesMethod().run(Map.of()).get("0.objectId"));
        assertEquals(viewId, new ViewsMobileMethod().run(params("favorites", "true")).get("0.viewId"));
        assertEquals(200, new CommentsMethod().run(params("workbookName", "ContentBook", "viewName", "Overview",
                "comment", "Looks right")).get("responseCode"));
        // Built without params, this call sends a wrong token and no add_required_params, and it
        // must be refused with 401.
        assertEquals(401, new CommentsMethod().run(Map.of("workbookName", "ContentBook", "viewName", "Overview",
                "comment", "x", "authenticity_token", "wrong")).get("responseCode"));
        Map<String, Object> thumbnail = new ThumbnailLocalUnkMethod().run(params("workbookName", "ContentBook", "viewName", "Details"));
        assertEquals(200, thumbnail.get("responseCode"));
        // The PNG of simple-data.yml's sheets (bytes from 0x80 up): hex of its Base64, byte for byte.
        assertEquals(Hex.encodeHexString(("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")
                .getBytes(StandardCharsets.US_ASCII)), thumbnail.get("thumbnail"));

        // The schedule id feeds the subscription and the extract task, and the schedule is deleted
        // only after both.
        String scheduleId = (String) new CreateScheduleMethod().run(Map.of("name", "Nightly", "scheduledAction", "Subscription",
                "priority", "50", "scheduleType", "Daily")).get("scheduleId");
        assertEquals("Nightly", new SchedulesMethod().run(params()).get("0.name"));
        assertEquals(200, new CreateSubscriptionsViewMethod().run(params("scheduleId", scheduleId, "subject", "Daily look",
                "workbookName", "ContentBook", "viewName", "Overview")).get("responseCode"));
        assertEquals(200, s_api.createExtractTask(scheduleId, s_datasource.datasourceId, "datasources").responseCode);
        assertEquals(200, new DeleteScheduleMethod().run(params("scheduleId", scheduleId)).get("responseCode"));
        assertEquals(200, new RebuildIndexMethod().run(params()).get("responseCode"));
    }

    /** A tag and a comment holding "&" reach the server whole through the legacy form posts. */
    @Test
    public void formFieldsWithAmpersandArriveWhole() {
        assertEquals(200, new AddTagFromFormMethod().run(params("workbookName", "ContentBook", "viewName", "Overview",
                "tagName", "R&D")).get("responseCode"));
        String tags = (String) new RecentTagsMethod().run(params()).get("tags");
        // The tags string is the failure message, so the list actually received is shown when R&D
        // is missing.
        assertTrue(tags, Arrays.asList(tags.split(",")).contains("R&D"));

        // This filter adds a name clause, so 0.viewId is the Overview view of the shared workbook.
        String viewId = (String) new GetViewsMethod().run(Map.of("filter", "{\"operator\":\"and\",\"clauses\":"
                + "[{\"field\":\"workbookId\",\"operator\":\"eq\",\"value\":\"" + s_workbook.workbookId + "\"},"
                + "{\"field\":\"name\",\"operator\":\"eq\",\"value\":\"Overview\"}]}")).get("0.viewId");
        assertEquals(200, new CommentsMethod().run(params("workbookName", "ContentBook", "viewName", "Overview",
                "comment", "Tom & Jerry")).get("responseCode"));
        // The comments are read back through the JSON commenting API and reduced to their texts.
        List<String> comments = WebClientCommentingApi.getInstance().newGetComments(Integer.parseInt(viewId), "view", null, null, null)
                .viewModel.comments.stream().map(comment -> comment.text).collect(Collectors.toList());
        assertTrue(comments.toString(), comments.contains("Tom & Jerry"));
    }

    /** A comment posted through the legacy form is listed by the JSON comment calls, with its author. */
    @Test
    public void formCommentIsListed() {
        String viewId = (String) new GetViewsMethod().run(Map.of("filter", "{\"operator\":\"and\",\"clauses\":"
                + "[{\"field\":\"workbookId\",\"operator\":\"eq\",\"value\":\"" + s_workbook.workbookId + "\"},"
                + "{\"field\":\"name\",\"operator\":\"eq\",\"value\":\"Details\"}]}")).get("0.viewId");
        assertEquals(200, new CommentsMethod().run(params("workbookName", "ContentBook", "viewName", "Details",
                "comment", "Seen on the form")).get("responseCode"));
        // get(0) relies on Details receiving no other comment in this class, since the other
        // comments go to Overview.
        CommentViewModel listed = WebClientCommentingApi.getInstance().newGetComments(Integer.parseInt(viewId), "view", null, null, null)
                .viewModel.comments.get(0);
        assertEquals("Seen on the form", listed.text);
        // authorId is an int and ownerId a string, hence Integer.toString; they match because the
        // same signed-in admin published the workbook and posted the comment.
        assertEquals(s_workbook.ownerId, Integer.toString(listed.authorId));
    }
}
