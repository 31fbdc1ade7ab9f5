// A plain stand-in of the server for local runs, not the real server: the JSON API's answers for
// content: workbooks and views, data sources, their connections, databases and fields, revisions,
// schedules, extract tasks and refreshes, linked tasks, remote refresh schedules, permissions,
// sharing and containers, favorites, tags, field values and content exploration.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import standin.JsonApi.ApiError;
import standin.JsonApi.Call;

/**
 * Kinds kept in the {@link Store}: per site workbookVersions and datasourceVersions (each
 * published file, "_file" in Base64), recents, favorites (shared with the XML client API),
 * tasks, linkedTasks, remoteRefreshSchedules, permissions (explicit rules) and shareActions;
 * schedules belong to the server. A data source's data connection has the data source's id, and
 * a database is made for each database name its connections name.
 */
final class ContentAnswers {

    /** Capabilities of content, as the effective permissions list them; the first four are the Viewer role. */
    static final List<String> CAPABILITIES = List.of("read", "filter", "view_comments", "add_comment",
            "export_image", "export_data", "share_view", "write", "delete", "change_permissions");
    private static final int VIEWER_CAPABILITIES = 4;
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    private final Store m_store;
    private final JsonApi m_api;

    private ContentAnswers(Store store, JsonApi api) {
        m_store = store;
        m_api = api;
    }

    /** Registers the answers into the special answers of the JSON API. */
    static void register(Map<String, JsonApi.Answer> special, Store store, JsonApi api) {
        ContentAnswers a = new ContentAnswers(store, api);
        // workbooks and views
        special.put("getWorkbook", c -> a.single(c, "workbooks", c.required("id")));
        special.put("getView", c -> a.single(c, "views", c.required("id")));
        special.put("getViewByPath", a::getViewByPath);
        special.put("setDisplayTabs", a::setDisplayTabs);
        special.put("hideViews", a::hideViews);
        special.put("moveWorkbooksToProject", c -> a.moveToProject(c, "workbooks", c.ids("ids"), c.required("projectId")));
        special.put("markRecentlyViewed", a::markRecentlyViewed);
        special.put("getDetailedRecents", a::getDetailedRecents);
        // revisions
        special.put("getWorkbookVersions", c -> a.getVersions(c, "workbooks"));
        special.put("getDatasourceVersions", c -> a.getVersions(c, "datasources"));
        special.put("revertWorkbook", a::revertWorkbook);
        special.put("deleteWorkbookVersions", c -> a.deleteVersions(c, "workbooks", c.ids("ids")));
        special.put("deleteDatasourceVersions", c -> a.deleteVersions(c, "datasources", c.ids("ids")));
        special.put("deleteAllVersionContentOnSite", a::deleteAllVersionContent);
        // data sources, connections, databases, fields
        special.put("getDatasource", c -> a.single(c, "datasources", c.required("id")));
        special.put("setDatasourceCertification", a::setDatasourceCertification);
        special.put("getDataConnections", a::getDataConnections);
        special.put("updateConnections", a::updateConnections);
        special.put("updateConnectionsOAuth", a::updateConnectionsOAuth);
        special.put("getOAuthCredentials", c -> list("credentials", credentialViews(a.credentials(c)), c));
        special.put("testOAuthCredential", c -> credentialView(a.credential(c, c.required("id"))));
        special.put("associateOAuthCredential", a::associateOAuthCredential);
        special.put("getOAuthCredentialAssociatedWithResource", c -> credentialView(a.associated(c, a.resourceKey(c))));
        special.put("disassociateOAuthCredential", a::disassociateOAuthCredential);
        special.put("deleteOAuthCredentials", a::deleteOAuthCredentials);
        special.put("deleteMySavedPasswordsAndCredentials", a::deleteMyCredentials);
        special.put("clearSavedPasswords", a::deleteMyCredentials);
        special.put("getDatabases", a::getDatabases);
        special.put("getDataRoleActions", c -> {
            throw new ApiError(JsonApi.NOT_FOUND, "No data role with id " + c.text("id"));
        });
        special.put("getDatasourceFields", a::getDatasourceFields);
        // schedules, tasks, refreshes
        special.put("createSchedule", a::createSchedule);
        special.put("updateSchedule", a::updateSchedule);
        special.put("getSchedules", a::getSchedules);
        special.put("setEnabledStatusForSchedules", a::setEnabledStatusForSchedules);
        special.put("runSchedules", a::runSchedules);
        special.put("createExtractTasks", c -> a.createExtractTasks(c, a.schedule(c.required("scheduleId"))));
        special.put("createExtractTasksSelfServiceSchedules", a::createExtractTasksSelfService);
        special.put("getExtractTasks", a::getExtractTasks);
        special.put("runExtractTasks", a::runExtractTasks);
        special.put("deleteExtractTasks", a::deleteExtractTasks);
        special.put("setExtractTasksSchedule", a::setExtractTasksSchedule);
        special.put("setExtractTasksPriority", a::setExtractTasksPriority);
        special.put("runExtractRefreshesOnWorkbooks", c -> a.refresh(c, "workbooks", c.ids("ids")));
        special.put("runExtractRefreshesOnDatasources", c -> a.refresh(c, "datasources", c.ids("ids")));
        special.put("createLinkedTask", a::createLinkedTask);
        special.put("getLinkedTask", a::getLinkedTask);
        special.put("deleteLinkedTasks", a::deleteLinkedTasks);
        special.put("getRemoteRefreshSchedules", a::getRemoteRefreshSchedules);
        special.put("createRemoteRefreshSchedule", a::createRemoteRefreshSchedule);
        special.put("updateRemoteRefreshSchedule", a::updateRemoteRefreshSchedule);
        special.put("deleteRemoteRefreshSchedules", a::deleteRemoteRefreshSchedules);
        // permissions, sharing, containers
        special.put("getExplicitPermissions", a::getExplicitPermissions);
        special.put("setExplicitPermissions", c -> a.setExplicitPermissions(c, c.params.path("permissions")));
        special.put("assignPermissionsToContents", c -> a.setExplicitPermissions(c, c.params.path("authorizables")));
        special.put("getEffectivePermissions", a::getEffectivePermissions);
        special.put("getActionableObjects", a::getActionableObjects);
        special.put("setContentControlledPermissions", a::setContentControlledPermissions);
        special.put("shareContent", a::shareContent);
        special.put("getSharedWithMe", a::getSharedWithMe);
        special.put("moveContentToContainer", a::moveContentToContainer);
        special.put("getContainerForContent", a::getContainerForContent);
        // favorites, tags, field values, exploring
        special.put("addFavorite", a::addFavorite);
        special.put("removeFavorite", a::removeFavorite);
        special.put("orderFavorites", a::orderFavorites);
        special.put("getFavorites", a::getFavorites);
        special.put("getTags", a::getTags);
        special.put("addTagsToWorkbooks", c -> a.changeTags(c, "workbooks", true));
        special.put("addTagsToViews", c -> a.changeTags(c, "views", true));
        special.put("addTagsToDatasources", c -> a.changeTags(c, "datasources", true));
        special.put("removeTagsFromWorkbooks", c -> a.changeTags(c, "workbooks", false));
        special.put("removeTagsFromViews", c -> a.changeTags(c, "views", false));
        special.put("removeTagsFromDatasources", c -> a.changeTags(c, "datasources", false));
        special.put("getFieldValues", c -> a.getFieldValues(c, List.of(c.required("resourceType"))));
        special.put("getFieldValuesForMixedContent", a::getFieldValuesForMixedContent);
        special.put("exploreContent", a::exploreContent);
        special.put("getContentForUser", a::getContentForUser);
        special.put("exploreFavoritedContentForUser", c -> a.favoriteContent(c, false));
        special.put("exploreFavoriteContentForUser", c -> a.favoriteContent(c, true));
    }

    // ---------------------------------------------------------------- helpers

    private static ObjectNode object() {
        return JsonApi.object();
    }

    private static String singular(String kind) {
        return kind.substring(0, kind.length() - 1);
    }

    /** "workbook", "WORKBOOK" or "workbooks" to the kind "workbooks". */
    private static String kindOf(String type) {
        String kind = type.toLowerCase(Locale.ROOT);
        if (!List.of("workbook", "view", "datasource", "project", "database").contains(kind.replaceAll("s$", ""))) {
            throw new ApiError(JsonApi.INVALID_PARAMS, "Unknown content type " + type);
        }
        return kind.endsWith("s") ? kind : kind + "s";
    }

    /** The object of kind with this id in the current site, else a not-found error. */
    private ObjectNode stored(Call c, String kind, String id) {
        ObjectNode obj = m_store.get(kind, id);
        if (obj == null || (obj.has(Store.SITE_ID) && !obj.get(Store.SITE_ID).asText().equals(c.siteId()))) {
            throw new ApiError(JsonApi.NOT_FOUND, "No " + singular(kind) + " with id " + id);
        }
        return obj;
    }

    private boolean isSiteAdmin(Call c) {
        return Store.isAdminRole(m_store.siteRole(c.user, c.siteId()));
    }

    /** Owners and site administrators may change content. */
    private ObjectNode changeable(Call c, String kind, String id) {
        ObjectNode obj = stored(c, kind, id);
        if (!isSiteAdmin(c) && !c.userId().equals(obj.path("ownerId").asText())) {
            throw new ApiError(JsonApi.NOT_ALLOWED, "Only the owner or an administrator may change " + singular(kind) + " " + id);
        }
        return obj;
    }

    private static ObjectNode list(String key, List<ObjectNode> items, Call c) {
        return Listing.answer(key, items, c.params.get("filter"), c.params.get("page"), c.params.get("order"));
    }

    private List<ObjectNode> views(String kind, List<ObjectNode> objects, Call c) {
        List<ObjectNode> views = new ArrayList<>();
        objects.forEach(obj -> views.add(m_api.view(kind, obj, c)));
        return views;
    }

    private List<ObjectNode> ofUser(String kind, Call c) {
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode obj : m_store.list(kind, c.siteId())) {
            if (c.userId().equals(obj.path("userId").asText())) {
                found.add(obj);
            }
        }
        return found;
    }

    // ---------------------------------------------------------------- workbooks and views

    /** A workbook, view or data source with its project (and a view's workbook) and the user's favorite flag. */
    private JsonNode single(Call c, String kind, String id) {
        ObjectNode obj = stored(c, kind, id);
        ObjectNode answer = m_api.view(kind, obj, c);
        ObjectNode project = m_store.get("projects", obj.path("projectId").asText(null));
        if (project != null) {
            answer.set("project", m_api.view("projects", project, c));
        }
        ObjectNode workbook = m_store.get("workbooks", obj.path("workbookId").asText(null));
        if (kind.equals("views") && workbook != null) {
            answer.set("workbook", m_api.view("workbooks", workbook, c));
        }
        answer.put("favorite", favorite(c, singular(kind), id) != null);
        return answer;
    }

    /** path: "&lt;workbook url&gt;/sheets/&lt;view url&gt;" or "&lt;workbook url&gt;/&lt;view url&gt;". */
    private JsonNode getViewByPath(Call c) {
        String path = c.required("path").replaceFirst("^/?(views/)?", "");
        for (ObjectNode view : m_store.list("views", c.siteId())) {
            if (path.equalsIgnoreCase(view.path("path").asText()) || path.equalsIgnoreCase(view.path("path").asText().replace("/sheets/", "/"))) {
                return single(c, "views", view.get("id").asText());
            }
        }
        throw new ApiError(JsonApi.NOT_FOUND, "No view at " + path);
    }

    private JsonNode setDisplayTabs(Call c) {
        boolean tabs = c.bool("displayTabs", true);
        for (String id : c.ids("ids")) {
            ObjectNode workbook = changeable(c, "workbooks", id);
            workbook.put("displayTabs", tabs);
            m_store.touch(workbook);
        }
        return object();
    }

    /** Hidden views are left out of the workbook's tabs; at least one view of a workbook stays visible. */
    private JsonNode hideViews(Call c) {
        for (String id : c.ids("ids")) {
            ObjectNode view = stored(c, "views", id);
            changeable(c, "workbooks", view.path("workbookId").asText());
            int visible = 0;
            for (ObjectNode other : m_store.list("views", c.siteId())) {
                visible += other.path("workbookId").equals(view.path("workbookId")) && !other.path("hidden").asBoolean() ? 1 : 0;
            }
            if (visible <= 1 && !view.path("hidden").asBoolean()) {
                throw new ApiError(JsonApi.INVALID_PARAMS, "The last visible view of a workbook cannot be hidden");
            }
            view.put("hidden", true);
            m_store.touch(view);
        }
        return object();
    }

    /** Moves workbooks or data sources into a project; the views of a workbook go with it. */
    private JsonNode moveToProject(Call c, String kind, List<String> ids, String projectId) {
        ObjectNode project = stored(c, "projects", projectId);
        for (String id : ids) {
            ObjectNode obj = changeable(c, kind, id);
            obj.put("projectId", projectId).put("projectName", project.get("name").asText());
            m_store.touch(obj);
            for (ObjectNode view : m_store.list("views", c.siteId())) {
                if (kind.equals("workbooks") && id.equals(view.path("workbookId").asText())) {
                    view.put("projectId", projectId);
                }
            }
        }
        return object();
    }

    private JsonNode markRecentlyViewed(Call c) {
        String type = c.required("objectType").toLowerCase(Locale.ROOT);
        String id = stored(c, kindOf(type), c.required("objectId")).get("id").asText();
        for (ObjectNode recent : ofUser("recents", c)) {
            if (recent.path("objectId").asText().equals(id) && recent.path("objectType").asText().equals(type)) {
                m_store.remove("recents", recent.get("id").asText());
            }
        }
        String now = Store.now();
        m_store.add("recents", c.siteId(), object().put("userId", c.userId()).put("objectId", id).put("objectType", type)
                .put("lastAccessedAt", now).put("lastAccessedTime", now));
        return object();
    }

    /** The user's recently viewed objects of objectTypes, the latest first, with those objects. */
    private JsonNode getDetailedRecents(Call c) {
        List<String> types = c.ids("objectTypes");
        List<ObjectNode> recents = new ArrayList<>();
        ObjectNode answer = object();
        ArrayNode workbooks = answer.putArray("workbooks");
        ArrayNode views = answer.putArray("views");
        for (ObjectNode recent : ofUser("recents", c)) {
            String type = recent.path("objectType").asText();
            ObjectNode obj = m_store.get(kindOf(type), recent.path("objectId").asText());
            if (obj != null && (types.isEmpty() || types.contains(type))) {
                recents.add(0, recent.deepCopy().retain("objectId", "objectType", "lastAccessedAt", "lastAccessedTime"));
                if (type.equals("view") || type.equals("workbook")) {
                    (type.equals("view") ? views : workbooks).add(m_api.view(kindOf(type), obj, c));
                }
            }
        }
        ObjectNode page = list("recents", recents, c);
        answer.set("recents", page.get("recents"));
        answer.set("totalCount", page.get("totalCount"));
        answer.putArray("users").add(m_api.userView(c.user, c.siteId()));
        return answer;
    }

    // ---------------------------------------------------------------- revisions

    /**
     * Called by the XML client API on each publish of a workbook or data source: keeps the file as
     * the new current revision and sets where the content downloads from.
     */
    static void published(Store store, String kind, ObjectNode obj, byte[] file, String userId) {
        String single = singular(kind);
        String siteId = obj.path(Store.SITE_ID).asText(null);
        int number = 0;
        for (ObjectNode version : store.list(single + "Versions", siteId)) {
            if (version.path(single + "Id").asText().equals(obj.get("id").asText())) {
                number = Math.max(number, version.path("versionNumber").asInt());
                version.put("current", false);
            }
        }
        ObjectNode user = store.get("users", userId);
        ObjectNode version = object();
        version.put(single + "Id", obj.get("id").asText());
        version.put("siteId", siteId);
        version.put("versionNumber", number + 1);
        version.put("size", file.length);
        version.put("publisher", user == null ? "" : user.path("username").asText());
        version.put("publishTime", Store.now());
        version.put("current", true);
        version.put("deleted", false);
        version.put("downloadUrl", "/" + kind + "/" + obj.path("contentUrl").asText() + "/versions/" + (number + 1));
        version.put("_file", Base64.getEncoder().encodeToString(file));
        store.add(single + "Versions", siteId, version);
        obj.put("downloadUrl", "/" + kind + "/" + obj.path("contentUrl").asText() + "." + fileType(kind, file));
    }

    /** twbx/tdsx for a zip, twb/tds for XML, tde for anything else. */
    static String fileType(String kind, byte[] file) {
        String base = kind.equals("workbooks") ? "twb" : "tds";
        boolean zip = file.length > 1 && file[0] == 'P' && file[1] == 'K';
        return zip ? base + "x" : file.length > 0 && (file[0] == '<' || file[0] == (byte) 0xEF) ? base : "tde";
    }

    /** The revisions of the workbooks or data sources of the site that still exist, oldest first. */
    private List<ObjectNode> versions(String kind, String siteId) {
        List<ObjectNode> versions = new ArrayList<>();
        for (ObjectNode version : m_store.list(singular(kind) + "Versions", siteId)) {
            if (m_store.get(kind, version.path(singular(kind) + "Id").asText()) != null) {
                versions.add(version);
            }
        }
        return versions;
    }

    /** The content of a revision, or null when it was deleted. */
    static byte[] content(ObjectNode version) {
        return version.has("_file") ? Base64.getDecoder().decode(version.get("_file").asText()) : null;
    }

    /** The current revision's file of a workbook or data source. */
    static byte[] currentFile(Store store, String kind, ObjectNode obj) {
        for (ObjectNode version : store.list(singular(kind) + "Versions", obj.path(Store.SITE_ID).asText(null))) {
            if (version.path("current").asBoolean() && version.path(singular(kind) + "Id").asText().equals(obj.get("id").asText())) {
                return content(version);
            }
        }
        return null;
    }

    private JsonNode getVersions(Call c, String kind) {
        List<ObjectNode> views = new ArrayList<>();
        for (ObjectNode version : versions(kind, c.siteId())) {
            ObjectNode v = version.deepCopy();
            v.remove(List.of("_file", Store.SITE_ID));
            views.add(v);
        }
        return list("versions", views, c);
    }

    /** A new current revision of the workbook with the content of an earlier one. */
    private JsonNode revertWorkbook(Call c) {
        ObjectNode workbook = changeable(c, "workbooks", c.required("id"));
        int number = Integer.parseInt(c.required("version"));
        for (ObjectNode version : versions("workbooks", c.siteId())) {
            if (version.path("workbookId").asText().equals(workbook.get("id").asText()) && version.path("versionNumber").asInt() == number) {
                byte[] file = content(version);
                if (file == null) {
                    throw new ApiError(JsonApi.NOT_FOUND, "The content of version " + number + " was deleted");
                }
                published(m_store, "workbooks", workbook, file, c.userId());
                workbook.put("size", file.length);
                m_store.touch(workbook);
                return object();
            }
        }
        throw new ApiError(JsonApi.NOT_FOUND, "No version " + number + " of workbook " + workbook.get("id").asText());
    }

    /** Deletes the content of earlier revisions; the current revision cannot be deleted. */
    private JsonNode deleteVersions(Call c, String kind, List<String> ids) {
        List<ObjectNode> doomed = new ArrayList<>();
        for (String id : ids) {
            ObjectNode version = stored(c, singular(kind) + "Versions", id);
            changeable(c, kind, version.path(singular(kind) + "Id").asText());
            if (version.path("current").asBoolean()) {
                throw new ApiError(JsonApi.NOT_ALLOWED, "The current version cannot be deleted");
            }
            doomed.add(version);
        }
        for (ObjectNode version : doomed) {
            version.remove("_file");
            version.put("deleted", true);
        }
        return object();
    }

    private JsonNode deleteAllVersionContent(Call c) {
        if (!isSiteAdmin(c)) {
            throw new ApiError(JsonApi.NOT_ALLOWED, c.method + " needs a site administrator");
        }
        for (String kind : List.of("workbooks", "datasources")) {
            for (ObjectNode version : versions(kind, c.siteId())) {
                if (!version.path("current").asBoolean()) {
                    version.remove("_file");
                    version.put("deleted", true);
                }
            }
        }
        return object();
    }

    // ---------------------------------------------------------------- data sources, connections, databases, fields

    private JsonNode setDatasourceCertification(Call c) {
        ObjectNode datasource = changeable(c, "datasources", c.required("id"));
        ObjectNode details = datasource.putObject("certificationDetails");
        details.put("isCertified", c.bool("isCertified", false));
        if (c.bool("isCertified", false)) {
            details.put("certificationNote", c.text("certificationNote"));
            details.set("certifier", m_api.view("users", c.user, c).retain("id", "username", "displayName", "domainName"));
        }
        m_store.touch(datasource);
        return object();
    }

    /** The data connection of a data source: it has the data source's id. */
    private ObjectNode connection(ObjectNode datasource) {
        ObjectNode connection = object();
        connection.put("id", datasource.get("id").asText());
        connection.put("datasourceId", datasource.get("id").asText());
        connection.put("name", datasource.path("name").asText());
        connection.set("ownerId", datasource.get("ownerId"));
        connection.set("updatedAt", datasource.get("updatedAt"));
        connection.set("connectionType", datasource.get("connectionType"));
        connection.set("connectionTypeDisplayName", datasource.get("connectionTypeDisplayName"));
        connection.set("connectionDetails", datasource.path("connectionDetails").deepCopy());
        connection.put("connectionOAuth", datasource.path("connectionOAuth").asBoolean());
        connection.put("connectionTypeEditable", false);
        return connection;
    }

    private List<ObjectNode> connectedDatasources(Call c) {
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode datasource : m_store.list("datasources", c.siteId())) {
            if (datasource.path("dataConnectionsCount").asInt() > 0) {
                found.add(datasource);
            }
        }
        return found;
    }

    private JsonNode getDataConnections(Call c) {
        List<ObjectNode> connections = new ArrayList<>();
        connectedDatasources(c).forEach(datasource -> connections.add(connection(datasource)));
        ObjectNode answer = list("dataConnections", connections, c);
        answer.set("datasources", JsonApi.object().arrayNode().addAll(views("datasources", connectedDatasources(c), c)));
        return answer;
    }

    /** The data sources of the connections "ids" that the user may change; an id with no connection is refused. */
    private List<ObjectNode> connectionsToChange(Call c) {
        List<ObjectNode> datasources = new ArrayList<>();
        for (String id : c.ids("ids")) {
            ObjectNode datasource = changeable(c, "datasources", id);
            if (datasource.path("dataConnectionsCount").asInt() == 0) {
                throw new ApiError(JsonApi.NOT_FOUND, "No data connection with id " + id);
            }
            datasources.add(datasource);
        }
        return datasources;
    }

    /** Changes server, port, username and embedded password of the connections. */
    private JsonNode updateConnections(Call c) {
        List<ObjectNode> datasources = connectionsToChange(c);
        if (c.has("port") && !c.text("port").matches("\\d{1,5}")) {
            throw new ApiError(JsonApi.INVALID_PARAMS, "Not a port: " + c.text("port"));
        }
        for (ObjectNode datasource : datasources) {
            ObjectNode details = datasource.with("connectionDetails");
            if (c.has("server")) {
                details.put("serverName", c.text("server"));
            }
            if (c.has("port")) {
                details.put("serverPort", c.text("port"));
            }
            if (c.has("username")) {
                details.put("databaseUsername", c.text("username"));
            }
            if (c.has("embedPassword")) {
                details.put("hasEmbeddedPassword", c.bool("embedPassword", false));
            }
            m_store.touch(datasource);
        }
        return object();
    }

    /** Makes the connections sign in with the user's saved OAuth credential keychainEntryId. */
    private JsonNode updateConnectionsOAuth(Call c) {
        List<ObjectNode> datasources = connectionsToChange(c);
        ObjectNode credential = credential(c, c.required("keychainEntryId"));
        for (ObjectNode datasource : datasources) {
            datasource.put("connectionOAuth", true).with("connectionDetails").set("databaseUsername", credential.get("username"));
            m_store.touch(datasource);
        }
        return object();
    }

    // OAuth credentials of data connections, which the OAuth sign-in flow saves (OutsideSignIn):
    // "oauthCredentials" of the site with dbclass, username, "_userId" and "_resources" (the
    // "type/id" of the resources they are associated with).

    /** The signed-in user's saved OAuth credentials on the site. */
    private List<ObjectNode> credentials(Call c) {
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode credential : m_store.list("oauthCredentials", c.siteId())) {
            if (c.userId().equals(credential.path("_userId").asText())) {
                found.add(credential);
            }
        }
        return found;
    }

    /** The signed-in user's saved credential with this id, else a not-found error. */
    private ObjectNode credential(Call c, String id) {
        for (ObjectNode credential : credentials(c)) {
            if (credential.get("id").asText().equals(id)) {
                return credential;
            }
        }
        throw new ApiError(JsonApi.NOT_FOUND, "No OAuth credential with id " + id);
    }

    private static ObjectNode credentialView(ObjectNode credential) {
        return object().put("id", credential.get("id").asText()).put("type", credential.path("dbclass").asText())
                .put("username", credential.path("username").asText());
    }

    private static List<ObjectNode> credentialViews(List<ObjectNode> credentials) {
        List<ObjectNode> views = new ArrayList<>();
        credentials.forEach(credential -> views.add(credentialView(credential)));
        return views;
    }

    /** "type/id" of the existing resource of resourceType and resourceId. */
    private String resourceKey(Call c) {
        String kind = kindOf(c.required("resourceType"));
        return singular(kind) + "/" + stored(c, kind, c.required("resourceId")).get("id").asText();
    }

    /** The credential of the site associated with the resource, else a not-found error. */
    private ObjectNode associated(Call c, String resource) {
        for (ObjectNode credential : m_store.list("oauthCredentials", c.siteId())) {
            for (JsonNode key : credential.path("_resources")) {
                if (key.asText().equals(resource)) {
                    return credential;
                }
            }
        }
        throw new ApiError(JsonApi.NOT_FOUND, "No OAuth credential is associated with " + resource);
    }

    /** Associates the user's credential with the resource, in place of the one it had. */
    private JsonNode associateOAuthCredential(Call c) {
        ObjectNode credential = credential(c, c.required("credentialId"));
        String resource = resourceKey(c);
        for (ObjectNode other : m_store.list("oauthCredentials", c.siteId())) {
            removeText(other.withArray("_resources"), resource);
        }
        credential.withArray("_resources").add(resource);
        return object();
    }

    private JsonNode disassociateOAuthCredential(Call c) {
        String resource = resourceKey(c);
        removeText(associated(c, resource).withArray("_resources"), resource);
        return object();
    }

    /** Removes the elements with this text, ignoring case. */
    private static void removeText(ArrayNode array, String text) {
        for (int i = array.size() - 1; i >= 0; i--) {
            if (array.get(i).asText().equalsIgnoreCase(text)) {
                array.remove(i);
            }
        }
    }

    private JsonNode deleteOAuthCredentials(Call c) {
        List<ObjectNode> doomed = new ArrayList<>();
        c.ids("ids").forEach(id -> doomed.add(credential(c, id)));
        doomed.forEach(credential -> m_store.remove("oauthCredentials", credential.get("id").asText()));
        return object();
    }

    /** Deletes all the signed-in user's saved credentials on the site; the OAuth ones are the only ones kept. */
    private JsonNode deleteMyCredentials(Call c) {
        credentials(c).forEach(credential -> m_store.remove("oauthCredentials", credential.get("id").asText()));
        return object();
    }

    /** A database for each database name (dbname) the site's data sources connect to, made when first listed. */
    private JsonNode getDatabases(Call c) throws IOException {
        for (ObjectNode datasource : connectedDatasources(c)) {
            Element tds = tds(currentFile(m_store, "datasources", datasource));
            Element connection = tds == null ? null : (Element) tds.getElementsByTagName("connection").item(0);
            String name = connection == null ? "" : connection.getAttribute("dbname");
            if (!name.isEmpty() && m_store.find("databases", c.siteId(), "name", name) == null) {
                ObjectNode database = object().put("name", name).put("description", "")
                        .put("connectionType", connection.getAttribute("class")).put("hostName", connection.getAttribute("server"));
                database.set("ownerId", datasource.get("ownerId"));
                m_store.add("databases", c.siteId(), database);
            }
        }
        return list("databases", views("databases", m_store.list("databases", c.siteId()), c), c);
    }

    /** The columns of the data source's current .tds. */
    private JsonNode getDatasourceFields(Call c) throws IOException {
        ObjectNode datasource = stored(c, "datasources", c.required("datasourceId"));
        List<ObjectNode> fields = new ArrayList<>();
        Element tds = tds(currentFile(m_store, "datasources", datasource));
        NodeList columns = tds == null ? null : tds.getElementsByTagName("column");
        for (int i = 0; columns != null && i < columns.getLength(); i++) {
            Element column = (Element) columns.item(i);
            String name = column.getAttribute("name").replaceAll("^\\[|\\]$", "");
            ObjectNode field = object().put("id", datasource.get("id").asText() + "." + name)
                    .put("datasourceId", datasource.get("id").asText()).put("name", name)
                    .put("alias", column.hasAttribute("caption") ? column.getAttribute("caption") : name)
                    .put("fieldRole", column.getAttribute("role")).put("dataType", column.getAttribute("datatype"))
                    .put("fieldType", column.getAttribute("type")).put("hasError", false);
            fields.add(field);
        }
        ObjectNode answer = list("datasourceFields", fields, c);
        return answer;
    }

    /** The datasource element of a .tds, or of the .tds in a .tdsx; null for an extract. */
    static Element tds(byte[] file) throws IOException {
        if (file == null) {
            return null;
        }
        if (fileType("datasources", file).equals("tdsx")) {
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(file))) {
                for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                    if (entry.getName().endsWith(".tds")) {
                        return tds(zip.readAllBytes());
                    }
                }
            }
            return null;
        }
        if (!fileType("datasources", file).equals("tds")) {
            return null;
        }
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(file)).getDocumentElement();
        } catch (Exception e) {
            throw new ApiError(JsonApi.INVALID_PARAMS, "The data source file cannot be read: " + e.getMessage());
        }
    }

    // ---------------------------------------------------------------- schedules, tasks, refreshes

    ObjectNode schedule(String id) {
        ObjectNode schedule = m_store.get("schedules", id);
        if (schedule == null) {
            throw new ApiError(JsonApi.NOT_FOUND, "No schedule with id " + id);
        }
        return schedule;
    }

    private void requireServerAdmin(Call c) {
        if (!Store.isServerAdmin(c.user)) {
            throw new ApiError(JsonApi.NOT_ALLOWED, c.method + " needs a server administrator");
        }
    }

    /** Takes name, scheduledAction, priority (1-100), parallel, scheduleType and scheduleDetails into the schedule. */
    private void changeSchedule(Call c, ObjectNode schedule) {
        for (String field : List.of("name", "scheduledAction", "scheduleType")) {
            if (c.has(field)) {
                schedule.put(field, c.text(field));
            }
        }
        if (c.has("priority")) {
            int priority = priority(c.text("priority"));
            schedule.put("priority", priority);
        }
        if (c.has("parallel")) {
            schedule.put("parallel", c.bool("parallel", false));
        }
        if (c.has("enabledForLinkedTasks")) {
            schedule.put("enabledForLinkedTasks", c.bool("enabledForLinkedTasks", false));
        }
        if (c.params.path("scheduleDetails").isObject()) {
            schedule.set("scheduleDetails", c.params.get("scheduleDetails"));
        }
        for (ObjectNode other : m_store.list("schedules", null)) {
            if (!other.get("id").equals(schedule.get("id")) && other.path("name").asText().equalsIgnoreCase(schedule.path("name").asText())) {
                throw new ApiError(JsonApi.NAME_TAKEN, "A schedule named " + schedule.path("name").asText() + " exists");
            }
        }
    }

    private static int priority(String text) {
        try {
            int priority = Integer.parseInt(text);
            if (priority >= 1 && priority <= 100) {
                return priority;
            }
        } catch (NumberFormatException e) {
            // reported below
        }
        throw new ApiError(JsonApi.INVALID_PARAMS, "A priority is a number from 1 to 100: " + text);
    }

    private JsonNode createSchedule(Call c) {
        requireServerAdmin(c);
        ObjectNode schedule = object().put("priority", 50).put("parallel", false).put("enabled", true)
                .put("state", "Active").put("enabledForLinkedTasks", false);
        c.required("name");
        changeSchedule(c, schedule);
        return scheduleView(m_store.add("schedules", null, schedule));
    }

    private JsonNode updateSchedule(Call c) {
        requireServerAdmin(c);
        ObjectNode schedule = schedule(c.required("id"));
        ObjectNode changed = schedule.deepCopy();
        changeSchedule(c, changed);
        schedule.setAll(changed);
        m_store.touch(schedule);
        return object();
    }

    /** The next run after now: startTime (seconds after midnight, UTC) every recurrenceMinutes, else daily. */
    private static String runNextAt(ObjectNode schedule) {
        if (!schedule.path("enabled").asBoolean(true)) {
            return null;
        }
        JsonNode details = schedule.path("scheduleDetails");
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        ZonedDateTime next = now.toLocalDate().atStartOfDay(ZoneOffset.UTC).plusSeconds(details.path("startTime").asInt(0));
        int minutes = details.path("recurrenceMinutes").asInt(0);
        while (!next.isAfter(now)) {
            next = minutes > 0 ? next.plusMinutes(minutes) : next.plusDays(1);
        }
        return ISO.format(next);
    }

    private ObjectNode scheduleView(ObjectNode schedule) {
        ObjectNode v = schedule.deepCopy();
        int tasks = 0;
        for (ObjectNode task : m_store.list("tasks", null)) {
            tasks += schedule.get("id").asText().equals(task.path("scheduleId").asText()) ? 1 : 0;
        }
        v.put("taskCount", tasks);
        v.put("runNextAt", runNextAt(schedule));
        return v;
    }

    private JsonNode getSchedules(Call c) {
        List<ObjectNode> views = new ArrayList<>();
        m_store.list("schedules", null).forEach(schedule -> views.add(scheduleView(schedule)));
        return list("schedules", views, c);
    }

    private JsonNode setEnabledStatusForSchedules(Call c) {
        requireServerAdmin(c);
        boolean enabled = c.bool("enabled", true);
        for (String id : c.ids("ids")) {
            schedule(id).put("enabled", enabled).put("state", enabled ? "Active" : "Suspended");
        }
        return object();
    }

    /** Runs the tasks now: each refresh makes a new extract of its workbook or data source. */
    private void run(List<ObjectNode> tasks) {
        // A run only stamps lastRefreshedAt and hasExtracts on the target and lastRunAt on the
        // task, at once and without reading any data; the server instead queues a background job
        // that rebuilds the extract from the data source.
        String now = Store.now();
        for (ObjectNode task : tasks) {
            ObjectNode target = m_store.get(task.path("targetType").asText() + "s", task.path("targetId").asText());
            if (target != null) {
                target.put("lastRefreshedAt", now).put("hasExtracts", true);
            }
            task.put("lastRunAt", now);
        }
    }

    private JsonNode runSchedules(Call c) {
        requireServerAdmin(c);
        for (String id : c.ids("ids")) {
            ObjectNode schedule = schedule(id);
            List<ObjectNode> tasks = new ArrayList<>();
            for (ObjectNode task : m_store.list("tasks", null)) {
                if (id.equals(task.path("scheduleId").asText())) {
                    tasks.add(task);
                }
            }
            run(tasks);
            schedule.put("lastRunAt", Store.now());
        }
        return object();
    }

    /** A task of type (e.g. RefreshExtractTask) on the schedule for each target workbook or data source. */
    private JsonNode createExtractTasks(Call c, ObjectNode schedule) {
        String targetType = c.required("targetType").toLowerCase(Locale.ROOT);
        if (!targetType.equals("workbook") && !targetType.equals("datasource")) {
            throw new ApiError(JsonApi.INVALID_PARAMS, "Extracts refresh workbooks and data sources, not " + targetType);
        }
        List<String> targets = c.ids("targetIds");
        if (targets.isEmpty()) {
            throw new ApiError(JsonApi.INVALID_PARAMS, "No targetIds given");
        }
        targets.forEach(id -> changeable(c, targetType + "s", id));
        ArrayNode results = object().arrayNode();
        for (String id : targets) {
            ObjectNode task = object().put("type", c.required("type")).put("priority", schedule.path("priority").asInt(50))
                    .put("scheduleId", schedule.get("id").asText()).put("targetId", id).put("targetType", targetType)
                    .put("siteId", c.siteId()).put(targetType + "Id", id);
            results.addObject().put("id", m_store.add("tasks", c.siteId(), task).get("id").asText()).putArray("codes");
        }
        return object().set("results", results);
    }

    /** Makes a schedule of the self-service schedule given and the tasks on it. */
    private JsonNode createExtractTasksSelfService(Call c) {
        JsonNode given = c.params.path("schedule");
        if (!given.isObject()) {
            throw new ApiError(JsonApi.INVALID_PARAMS, "Missing parameter: schedule");
        }
        String name = c.has("scheduleName") ? c.text("scheduleName") : "Self-service " + (m_store.list("schedules", null).size() + 1);
        ObjectNode schedule = object().put("name", name).put("priority", 50).put("parallel", false).put("enabled", true)
                .put("state", "Active").put("selfService", true).put("enabledForLinkedTasks", false);
        schedule.put("scheduledAction", given.path("scheduledAction").asText("Extracts"));
        schedule.put("scheduleType", given.path("scheduleType").asText());
        schedule.set("scheduleDetails", given.path("scheduleDetails").deepCopy());
        m_store.add("schedules", null, schedule);
        try {
            return createExtractTasks(c, schedule);
        } catch (ApiError e) {
            m_store.remove("schedules", schedule.get("id").asText());
            throw e;
        }
    }

    /** The site's extract tasks with their schedules, sites and targets. */
    private JsonNode getExtractTasks(Call c) {
        List<ObjectNode> tasks = new ArrayList<>();
        for (ObjectNode task : m_store.list("tasks", c.siteId())) {
            ObjectNode v = task.deepCopy();
            v.remove(List.of(Store.SITE_ID, "workbookId", "datasourceId"));
            ObjectNode schedule = m_store.get("schedules", task.path("scheduleId").asText());
            if (schedule != null) {
                v.put("runNextAt", runNextAt(schedule));
            }
            tasks.add(v);
        }
        ObjectNode answer = list("tasks", tasks, c);
        Map<String, ObjectNode> schedules = new LinkedHashMap<>();
        for (JsonNode task : answer.get("tasks")) {
            schedules.putIfAbsent(task.path("scheduleId").asText(), m_store.get("schedules", task.path("scheduleId").asText()));
        }
        ArrayNode listed = answer.putArray("schedules");
        schedules.values().forEach(schedule -> listed.add(scheduleView(schedule)));
        answer.putArray("sites").add(m_api.siteView(m_store.get("sites", c.siteId())));
        for (String kind : List.of("workbooks", "datasources")) {
            ArrayNode targets = answer.putArray(kind);
            for (JsonNode task : answer.get("tasks")) {
                ObjectNode target = m_store.get(kind, task.path("targetId").asText());
                if (task.path("targetType").asText().equals(singular(kind)) && target != null) {
                    targets.add(m_api.view(kind, target, c));
                }
            }
        }
        return answer;
    }

    private ObjectNode task(Call c, String id) {
        return stored(c, "tasks", id);
    }

    /** The tasks named by ids, each of content the user may change. */
    private List<ObjectNode> changeableTasks(Call c) {
        List<ObjectNode> tasks = new ArrayList<>();
        for (String id : c.ids("ids")) {
            ObjectNode task = task(c, id);
            changeable(c, task.path("targetType").asText() + "s", task.path("targetId").asText());
            tasks.add(task);
        }
        return tasks;
    }

    private JsonNode deleteExtractTasks(Call c) {
        changeableTasks(c).forEach(task -> m_store.remove("tasks", task.get("id").asText()));
        return object();
    }

    private JsonNode setExtractTasksSchedule(Call c) {
        String scheduleId = schedule(c.required("scheduleId")).get("id").asText();
        for (ObjectNode task : changeableTasks(c)) {
            task.put("scheduleId", scheduleId);
            m_store.touch(task);
        }
        return object();
    }

    private JsonNode runExtractTasks(Call c) {
        run(changeableTasks(c));
        return object();
    }

    private JsonNode setExtractTasksPriority(Call c) {
        int priority = priority(c.required("priority"));
        List<ObjectNode> tasks = new ArrayList<>();
        for (String id : c.ids("ids")) {
            tasks.add(task(c, id));
        }
        if (!isSiteAdmin(c)) {
            throw new ApiError(JsonApi.NOT_ALLOWED, c.method + " needs a site administrator");
        }
        tasks.forEach(task -> task.put("priority", priority));
        return object();
    }

    private JsonNode refresh(Call c, String kind, List<String> ids) {
        List<ObjectNode> tasks = new ArrayList<>();
        for (String id : ids) {
            changeable(c, kind, id);
            tasks.add(object().put("targetType", singular(kind)).put("targetId", id));
        }
        run(tasks);
        return object();
    }

    /** A linked task runs its items one after the other on a schedule enabled for linked tasks. */
    private JsonNode createLinkedTask(Call c) {
        ObjectNode schedule = schedule(c.required("scheduleId"));
        if (!schedule.path("enabledForLinkedTasks").asBoolean()) {
            throw new ApiError(JsonApi.INVALID_PARAMS, "Schedule " + schedule.get("id").asText() + " is not enabled for linked tasks");
        }
        JsonNode items = c.params.path("linkedTaskItems");
        if (!items.isArray() || items.size() == 0) {
            throw new ApiError(JsonApi.INVALID_PARAMS, "A linked task needs linkedTaskItems");
        }
        ArrayNode steps = object().arrayNode();
        int step = 0;
        for (JsonNode item : items) {
            String type = item.path("taskType").asText();
            if (!type.equals("Flow") && !type.equals("Extract")) {
                throw new ApiError(JsonApi.INVALID_PARAMS, "Unknown taskType " + type);
            }
            ObjectNode copy = ((ObjectNode) item).deepCopy();
            copy.put("stepNumber", ++step);
            copy.put("linkedTaskStepId", step);
            steps.add(copy);
        }
        ObjectNode linkedTask = object().put("scheduleId", schedule.get("id").asText()).put("status", "Active");
        linkedTask.set("linkedTaskItems", steps);
        return object().put("id", m_store.add("linkedTasks", c.siteId(), linkedTask).get("id").asText());
    }

    private JsonNode getLinkedTask(Call c) {
        ObjectNode linkedTask = stored(c, "linkedTasks", c.required("id"));
        ObjectNode v = linkedTask.deepCopy();
        v.remove(Store.SITE_ID);
        v.set("siteViewModel", m_api.siteView(m_store.get("sites", c.siteId())));
        ObjectNode schedule = m_store.get("schedules", linkedTask.path("scheduleId").asText());
        if (schedule != null) {
            v.set("scheduleViewModel", scheduleView(schedule));
        }
        ObjectNode answer = object();
        answer.set("linkedTask", v);
        ArrayNode flows = answer.putArray("flows");
        for (JsonNode item : linkedTask.path("linkedTaskItems")) {
            ObjectNode flow = m_store.get("flows", item.path("linkedTaskContentItem").path("targetId").asText());
            if (item.path("taskType").asText().equals("Flow") && flow != null) {
                flows.addObject().put("id", flow.get("id").asText()).put("name", flow.path("name").asText());
            }
        }
        answer.putArray("outputSteps");
        answer.putArray("flowOutputStepRuns");
        answer.putArray("dataConnections");
        return answer;
    }

    private JsonNode deleteLinkedTasks(Call c) {
        List<String> ids = c.ids("ids");
        ids.forEach(id -> stored(c, "linkedTasks", id));
        ids.forEach(id -> m_store.remove("linkedTasks", id));
        return object();
    }

    /** The remote refresh schedule of the data source equal to schedule: same refreshType, scheduleType and scheduleDetails. */
    private ObjectNode remoteSchedule(Call c, String datasourceId, JsonNode schedule) {
        for (ObjectNode stored : m_store.list("remoteRefreshSchedules", c.siteId())) {
            if (stored.path("targetId").asText().equals(datasourceId)
                    && stored.path("refreshType").equals(schedule.path("refreshType"))
                    && stored.path("scheduleType").equals(schedule.path("scheduleType"))
                    && withoutNulls(stored.path("scheduleDetails")).equals(withoutNulls(schedule.path("scheduleDetails")))) {
                return stored;
            }
        }
        return null;
    }

    private static JsonNode withoutNulls(JsonNode node) {
        if (!node.isObject()) {
            return node;
        }
        ObjectNode copy = object();
        node.fields().forEachRemaining(f -> {
            if (!f.getValue().isNull()) {
                copy.set(f.getKey(), f.getValue());
            }
        });
        return copy;
    }

    private void setRemoteSchedule(ObjectNode stored, JsonNode schedule) {
        for (String field : List.of("definition", "refreshType", "scheduleType", "timeZone", "scheduleDetails")) {
            if (schedule.has(field)) {
                stored.set(field, schedule.get(field).deepCopy());
            }
        }
        ObjectNode timing = object().put("enabled", true);
        timing.set("scheduleDetails", stored.path("scheduleDetails"));
        stored.put("runNextAt", runNextAt(timing));
    }

    private JsonNode createRemoteRefreshSchedule(Call c) {
        String datasourceId = c.required("targetId");
        changeable(c, "datasources", datasourceId);
        JsonNode schedule = c.params.path("schedule");
        if (!schedule.isObject()) {
            throw new ApiError(JsonApi.INVALID_PARAMS, "Missing parameter: schedule");
        }
        ObjectNode given = ((ObjectNode) schedule).deepCopy();
        if (c.has("refreshType")) {
            given.put("refreshType", c.text("refreshType"));
        }
        if (remoteSchedule(c, datasourceId, given) != null) {
            throw new ApiError(JsonApi.NAME_TAKEN, "The data source has this remote refresh schedule");
        }
        ObjectNode stored = object().put("targetId", datasourceId);
        setRemoteSchedule(stored, given);
        m_store.add("remoteRefreshSchedules", c.siteId(), stored);
        return object();
    }

    private JsonNode updateRemoteRefreshSchedule(Call c) {
        String datasourceId = c.required("targetId");
        changeable(c, "datasources", datasourceId);
        ObjectNode stored = remoteSchedule(c, datasourceId, c.params.path("initial"));
        if (stored == null) {
            throw new ApiError(JsonApi.NOT_FOUND, "The data source has no such remote refresh schedule");
        }
        setRemoteSchedule(stored, c.params.path("final"));
        m_store.touch(stored);
        return object();
    }

    private JsonNode deleteRemoteRefreshSchedules(Call c) {
        String datasourceId = c.required("targetId");
        changeable(c, "datasources", datasourceId);
        List<ObjectNode> doomed = new ArrayList<>();
        for (JsonNode schedule : c.params.path("schedules")) {
            ObjectNode stored = remoteSchedule(c, datasourceId, schedule);
            if (stored == null) {
                throw new ApiError(JsonApi.NOT_FOUND, "The data source has no such remote refresh schedule");
            }
            doomed.add(stored);
        }
        doomed.forEach(stored -> m_store.remove("remoteRefreshSchedules", stored.get("id").asText()));
        return object();
    }

    private JsonNode getRemoteRefreshSchedules(Call c) {
        List<ObjectNode> views = new ArrayList<>();
        for (ObjectNode stored : m_store.list("remoteRefreshSchedules", c.siteId())) {
            ObjectNode v = stored.deepCopy();
            v.remove(Store.SITE_ID);
            views.add(v);
        }
        return list("schedules", views, c);
    }

    // ---------------------------------------------------------------- permissions, sharing, containers

    /** The stored rules on the content; with none, the site's all-users group has the Viewer capabilities. */
    private List<ObjectNode> rules(Call c, String type, String id) {
        List<ObjectNode> rules = new ArrayList<>();
        for (ObjectNode rule : m_store.list("permissions", c.siteId())) {
            if (rule.path("authorizable").path("type").asText().equals(type) && rule.path("authorizable").path("id").asText().equals(id)) {
                rules.add(rule);
            }
        }
        ObjectNode allUsers = m_store.find("groups", c.siteId(), "isAllUsersGroup", "true");
        if (rules.isEmpty() && allUsers != null) {
            ObjectNode rule = object();
            rule.putObject("authorizable").put("type", type).put("id", Integer.parseInt(id));
            rule.putObject("grantee").put("type", "group").put("id", Integer.parseInt(allUsers.get("id").asText()));
            ArrayNode capabilities = rule.putArray("permissions");
            CAPABILITIES.subList(0, VIEWER_CAPABILITIES).forEach(cap -> capabilities.addObject().put("capability", cap).put("value", "allowed"));
            rules.add(m_store.add("permissions", c.siteId(), rule));
        }
        return rules;
    }

    private static ObjectNode ruleView(ObjectNode rule) {
        ObjectNode v = object();
        v.set("authorizable", rule.get("authorizable"));
        v.set("grantee", rule.get("grantee"));
        v.set("permissions", rule.get("permissions"));
        return v;
    }

    /** The content named by a TypedId-like node {type, id}; it must exist on the site. */
    private ObjectNode authorizable(Call c, JsonNode typedId) {
        return stored(c, kindOf(typedId.path("type").asText()), typedId.path("id").asText());
    }

    private JsonNode getExplicitPermissions(Call c) {
        JsonNode authorizables = c.params.path("authorizables");
        ObjectNode answer = object();
        ArrayNode permissions = answer.putArray("permissions");
        Map<String, ObjectNode> users = new LinkedHashMap<>();
        Map<String, ObjectNode> groups = new LinkedHashMap<>();
        String type = authorizables.path("type").asText();
        for (JsonNode id : authorizables.path("ids")) {
            authorizable(c, object().put("type", type).put("id", id.asText()));
            for (ObjectNode rule : rules(c, type, id.asText())) {
                permissions.add(ruleView(rule));
                String granteeId = rule.path("grantee").path("id").asText();
                if (rule.path("grantee").path("type").asText().equalsIgnoreCase("user")) {
                    users.put(granteeId, m_api.userView(m_store.get("users", granteeId), c.siteId()));
                } else {
                    ObjectNode group = m_store.get("groups", granteeId);
                    groups.put(granteeId, object().put("id", granteeId).put("name", group.path("name").asText()));
                }
            }
        }
        answer.putArray("users").addAll(users.values());
        answer.putArray("groups").addAll(groups.values());
        return answer;
    }

    /** Sets the capabilities of each grantee on each content; "unspecified" takes a capability out of the rule. */
    private JsonNode setExplicitPermissions(Call c, JsonNode permissions) {
        for (JsonNode permission : permissions) {
            ObjectNode content = authorizable(c, permission.path("authorizable"));
            if (!isSiteAdmin(c) && !c.userId().equals(content.path("ownerId").asText())) {
                throw new ApiError(JsonApi.NOT_ALLOWED, "Only the owner or an administrator may set permissions");
            }
            JsonNode grantee = permission.path("grantee");
            String granteeKind = grantee.path("type").asText().equalsIgnoreCase("user") ? "users" : "groups";
            if (m_store.get(granteeKind, grantee.path("id").asText()) == null) {
                throw new ApiError(JsonApi.NOT_FOUND, "No grantee " + grantee);
            }
        }
        for (JsonNode permission : permissions) {
            JsonNode authorizable = permission.path("authorizable");
            JsonNode grantee = permission.path("grantee");
            ObjectNode rule = null;
            for (ObjectNode existing : rules(c, authorizable.path("type").asText(), authorizable.path("id").asText())) {
                if (existing.path("grantee").path("type").asText().equalsIgnoreCase(grantee.path("type").asText())
                        && existing.path("grantee").path("id").asText().equals(grantee.path("id").asText())) {
                    rule = existing;
                }
            }
            if (rule == null) {
                rule = object();
                rule.set("authorizable", authorizable.deepCopy());
                ObjectNode g = rule.putObject("grantee");
                g.put("type", grantee.path("type").asText().toLowerCase(Locale.ROOT)).set("id", grantee.get("id"));
                rule.putArray("permissions");
                m_store.add("permissions", c.siteId(), rule);
            }
            ArrayNode capabilities = (ArrayNode) rule.get("permissions");
            for (JsonNode capability : permission.path("permissions")) {
                for (int i = capabilities.size() - 1; i >= 0; i--) {
                    if (capabilities.get(i).path("capability").equals(capability.path("capability"))) {
                        capabilities.remove(i);
                    }
                }
                if (!capability.path("value").asText().equals("unspecified")) {
                    capabilities.addObject().set("capability", capability.get("capability"));
                    ((ObjectNode) capabilities.get(capabilities.size() - 1)).set("value", capability.get("value"));
                }
            }
        }
        return object();
    }

    private boolean isMember(ObjectNode group, String userId, String siteId) {
        if (group.path("isAllUsersGroup").asBoolean()) {
            return m_store.siteRole(m_store.get("users", userId), siteId) != null;
        }
        for (JsonNode member : group.path("_members")) {
            if (member.asText().equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * allowed or denied: owners and site administrators may do everything; else the user's own
     * rule decides, else the rules of the user's groups (a denial wins), else it is denied.
     */
    private String effective(Call c, String type, ObjectNode content, String userId, String capability) {
        ObjectNode user = m_store.get("users", userId);
        String role = m_store.siteRole(user, c.siteId());
        if (role == null) {
            return "denied";
        }
        if (Store.isAdminRole(role) || userId.equals(content.path("ownerId").asText())) {
            return "allowed";
        }
        String byGroups = null;
        for (ObjectNode rule : rules(c, type, content.get("id").asText())) {
            String granteeId = rule.path("grantee").path("id").asText();
            boolean isUser = rule.path("grantee").path("type").asText().equalsIgnoreCase("user");
            ObjectNode group = isUser ? null : m_store.get("groups", granteeId);
            for (JsonNode cap : rule.path("permissions")) {
                if (!cap.path("capability").asText().equals(capability)) {
                    continue;
                }
                if (isUser && granteeId.equals(userId)) {
                    return cap.path("value").asText();
                }
                if (group != null && isMember(group, userId, c.siteId()) && !"denied".equals(byGroups)) {
                    byGroups = cap.path("value").asText();
                }
            }
        }
        return byGroups == null ? "denied" : byGroups;
    }

    /** The ids of the authorizables on which the signed-in user may change permissions. */
    private JsonNode getActionableObjects(Call c) {
        JsonNode authorizables = c.params.path("authorizables");
        String type = authorizables.path("type").asText();
        ObjectNode answer = object();
        ArrayNode ids = answer.putArray("ids");
        for (JsonNode id : authorizables.path("ids")) {
            ObjectNode content = authorizable(c, object().put("type", type).put("id", id.asText()));
            if ("allowed".equals(effective(c, type, content, c.userId(), "change_permissions"))) {
                ids.add(id.asText());
            }
        }
        return answer;
    }

    private JsonNode getEffectivePermissions(Call c) {
        JsonNode authorizables = c.params.path("authorizables");
        String type = authorizables.path("type").asText();
        ArrayNode permissions = object().arrayNode();
        for (JsonNode id : authorizables.path("ids")) {
            ObjectNode content = authorizable(c, object().put("type", type).put("id", id.asText()));
            for (String userId : c.ids("userIds")) {
                if (m_store.get("users", userId) == null) {
                    throw new ApiError(JsonApi.NOT_FOUND, "No user with id " + userId);
                }
                ObjectNode permission = permissions.addObject();
                permission.putObject("authorizable").put("type", type).put("id", id.asInt());
                permission.putObject("grantee").put("type", "user").put("id", Integer.parseInt(userId));
                ArrayNode capabilities = permission.putArray("permissions");
                for (String capability : CAPABILITIES) {
                    capabilities.addObject().put("capability", capability).put("value", effective(c, type, content, userId, capability));
                }
            }
        }
        return object().set("permissions", permissions);
    }

    /** Locks the permissions of the content of the projects to the project (and its nested projects when asked). */
    private JsonNode setContentControlledPermissions(Call c) {
        boolean nested = c.bool("nestedProjectsPermissionsIncluded", false);
        List<ObjectNode> projects = new ArrayList<>();
        for (String id : c.ids("ids")) {
            projects.add(changeable(c, "projects", id));
        }
        for (ObjectNode project : projects) {
            project.put("controlledPermissionsEnabled", true).put("nestedProjectsPermissionsIncluded", nested);
            m_store.touch(project);
        }
        return object();
    }

    /** Shares content with users and groups who may read it; the others come back as failed recipients. */
    private JsonNode shareContent(Call c) {
        String type = c.required("contentType").toLowerCase(Locale.ROOT);
        ObjectNode content = stored(c, kindOf(type), c.required("contentId"));
        ObjectNode answer = object();
        ArrayNode succeeded = answer.putArray("successfulRecipients");
        ArrayNode failed = answer.putArray("failedRecipients");
        for (JsonNode recipient : c.params.path("recipients")) {
            boolean user = recipient.path("type").asText().equalsIgnoreCase("user");
            String id = recipient.path("id").asText();
            ObjectNode target = m_store.get(user ? "users" : "groups", id);
            ObjectNode entry = object().put("recipientType", user ? "USER" : "GROUP").put("recipientId", recipient.path("id").asInt());
            boolean canRead = target != null && (user ? "allowed".equals(effective(c, type, content, id, "read"))
                    : c.siteId().equals(target.path(Store.SITE_ID).asText()));
            if (!canRead) {
                failed.add(entry.put("errorCode", target == null ? JsonApi.NOT_FOUND : JsonApi.NOT_ALLOWED));
                continue;
            }
            succeeded.add(entry);
            m_store.add("shareActions", c.siteId(), object().put("contentId", content.get("id").asText()).put("contentType", type)
                    .put("sharerId", c.userId()).put("message", c.text("message")).put("recipientType", user ? "user" : "group")
                    .put("recipientId", id));
        }
        return answer;
    }

    /** Content shared with the user or a group of the user, the latest share first. */
    private JsonNode getSharedWithMe(Call c) {
        List<ObjectNode> actions = new ArrayList<>();
        for (ObjectNode share : m_store.list("shareActions", c.siteId())) {
            String id = share.path("recipientId").asText();
            ObjectNode group = share.path("recipientType").asText().equals("group") ? m_store.get("groups", id) : null;
            boolean mine = share.path("recipientType").asText().equals("user") ? id.equals(c.userId()) : group != null && isMember(group, c.userId(), c.siteId());
            if (mine && m_store.get(kindOf(share.path("contentType").asText()), share.path("contentId").asText()) != null) {
                ObjectNode sharer = m_store.get("users", share.path("sharerId").asText());
                actions.add(0, object().put("id", Integer.parseInt(share.get("id").asText())).put("message", share.path("message").asText(""))
                        .put("createdAt", share.get("createdAt").asText()).put("sharerId", share.path("sharerId").asInt())
                        .put("isSharerDeleted", sharer == null).put("contentId", share.path("contentId").asInt())
                        .put("contentType", share.path("contentType").asText()));
            }
        }
        ObjectNode answer = list("shareActions", actions, c);
        ArrayNode content = answer.putArray("content");
        Map<String, ObjectNode> sharers = new LinkedHashMap<>();
        Map<String, ObjectNode> owners = new LinkedHashMap<>();
        ArrayNode deleted = answer.putArray("deletedSharers");
        for (JsonNode action : answer.get("shareActions")) {
            String type = action.path("contentType").asText();
            ObjectNode obj = m_store.get(kindOf(type), action.path("contentId").asText());
            content.add(contentItem(c, type, obj));
            ObjectNode owner = m_store.get("users", obj.path("ownerId").asText());
            if (owner != null) {
                owners.put(owner.get("id").asText(), m_api.userView(owner, c.siteId()));
            }
            ObjectNode sharer = m_store.get("users", action.path("sharerId").asText());
            if (sharer != null) {
                sharers.put(sharer.get("id").asText(), m_api.userView(sharer, c.siteId()));
            } else {
                deleted.addObject().put("id", action.path("sharerId").asInt());
            }
        }
        answer.putArray("owners").addAll(owners.values());
        answer.putArray("sharers").addAll(sharers.values());
        answer.putArray("viewsWithShareActivity");
        return answer;
    }

    /** Moves workbooks, data sources and projects into a project. */
    private JsonNode moveContentToContainer(Call c) {
        if (!"PROJECT".equals(c.text("containerType"))) {
            throw new ApiError(JsonApi.INVALID_PARAMS, "Content moves into projects, not " + c.text("containerType"));
        }
        String projectId = c.required("containerId");
        ObjectNode project = stored(c, "projects", projectId);
        for (JsonNode item : c.params.path("contentItems")) {
            String kind = kindOf(item.path("contentType").asText());
            String id = item.path("contentId").asText();
            if (kind.equals("projects")) {
                for (String above = projectId; above != null; above = m_store.get("projects", above).path("parentProjectId").asText(null)) {
                    if (above.equals(id)) {
                        throw new ApiError(JsonApi.INVALID_PARAMS, "Cannot move a project into itself");
                    }
                }
                changeable(c, kind, id).put("parentProjectId", projectId);
            } else if (kind.equals("workbooks") || kind.equals("datasources")) {
                moveToProject(c, kind, List.of(id), project.get("id").asText());
            } else {
                throw new ApiError(JsonApi.INVALID_PARAMS, "A " + singular(kind) + " moves with its workbook");
            }
        }
        return object();
    }

    /** The project holding the content, with the ids of what it holds by content type. */
    private JsonNode getContainerForContent(Call c) {
        String kind = kindOf(c.required("contentType"));
        ObjectNode content = stored(c, kind, c.required("contentId"));
        ObjectNode project = m_store.get("projects", content.path(kind.equals("projects") ? "parentProjectId" : "projectId").asText(null));
        if (project == null) {
            throw new ApiError(JsonApi.NOT_FOUND, "The " + singular(kind) + " is in no container");
        }
        ObjectNode answer = object().put("type", "PROJECT").put("id", Integer.parseInt(project.get("id").asText()))
                .put("luid", project.path("luid").asText()).put("name", project.path("name").asText());
        ObjectNode contents = answer.putObject("contents");
        int count = 0;
        for (String held : List.of("workbooks", "datasources", "projects")) {
            ArrayNode ids = contents.putArray(singular(held));
            for (ObjectNode obj : m_store.list(held, c.siteId())) {
                if (project.get("id").asText().equals(obj.path(held.equals("projects") ? "parentProjectId" : "projectId").asText())) {
                    ids.add(Integer.parseInt(obj.get("id").asText()));
                    count++;
                }
            }
        }
        answer.put("count", Integer.toString(count));
        return answer;
    }

    // ---------------------------------------------------------------- favorites, tags, field values, exploring

    private ObjectNode favorite(Call c, String type, String objectId) {
        for (ObjectNode favorite : ofUser("favorites", c)) {
            if (favorite.path("objectType").asText().equals(type) && favorite.path("objectId").asText().equals(objectId)) {
                return favorite;
            }
        }
        return null;
    }

    /** The user's favorites whose objects still exist, in the user's order (position, then when added). */
    private List<ObjectNode> favorites(Call c) {
        List<ObjectNode> favorites = new ArrayList<>();
        for (ObjectNode favorite : ofUser("favorites", c)) {
            if (m_store.get(kindOf(favorite.path("objectType").asText()), favorite.path("objectId").asText()) != null) {
                favorites.add(favorite);
            }
        }
        favorites.sort(Comparator.comparingDouble(f -> f.path("position").asDouble(Double.MAX_VALUE)));
        return favorites;
    }

    private JsonNode addFavorite(Call c) {
        String type = c.required("objectType").toLowerCase(Locale.ROOT);
        ObjectNode obj = stored(c, kindOf(type), c.required("objectId"));
        if (favorite(c, type, obj.get("id").asText()) == null) {
            m_store.add("favorites", c.siteId(), object().put("objectType", type).put("objectId", obj.get("id").asText())
                    .put("objectName", obj.path("name").asText()).put("userId", c.userId()).put("position", favorites(c).size() + 1));
        }
        return object();
    }

    private JsonNode removeFavorite(Call c) {
        ObjectNode favorite = favorite(c, c.required("objectType").toLowerCase(Locale.ROOT), c.required("objectId"));
        if (favorite == null) {
            throw new ApiError(JsonApi.NOT_FOUND, "No such favorite");
        }
        m_store.remove("favorites", favorite.get("id").asText());
        return object();
    }

    /** Each ordering moves favoriteId right after favoriteIdToMoveAfter, or to the top when that is empty. */
    private JsonNode orderFavorites(Call c) {
        for (JsonNode ordering : c.params.path("orderings")) {
            List<ObjectNode> favorites = favorites(c);
            ObjectNode moved = null;
            for (ObjectNode favorite : favorites) {
                moved = favorite.get("id").asText().equals(ordering.path("favoriteId").asText()) ? favorite : moved;
            }
            if (moved == null) {
                throw new ApiError(JsonApi.NOT_FOUND, "No favorite with id " + ordering.path("favoriteId").asText());
            }
            favorites.remove(moved);
            String after = ordering.path("favoriteIdToMoveAfter").asText("");
            int at = 0;
            for (int i = 0; i < favorites.size(); i++) {
                at = favorites.get(i).get("id").asText().equals(after) ? i + 1 : at;
            }
            if (!after.isEmpty() && at == 0) {
                throw new ApiError(JsonApi.NOT_FOUND, "No favorite with id " + after);
            }
            favorites.add(at, moved);
            for (int i = 0; i < favorites.size(); i++) {
                favorites.get(i).put("position", i + 1);
            }
        }
        return object();
    }

    private JsonNode getFavorites(Call c) {
        List<ObjectNode> views = new ArrayList<>();
        for (ObjectNode favorite : favorites(c)) {
            String type = favorite.path("objectType").asText();
            ObjectNode obj = m_store.get(kindOf(type), favorite.path("objectId").asText());
            ObjectNode project = m_store.get("projects", obj.path("projectId").asText(null));
            ObjectNode owner = m_store.get("users", obj.path("ownerId").asText(null));
            views.add(object().put("id", favorite.get("id").asText()).put("objectType", type).put("objectId", obj.get("id").asText())
                    .put("objectName", obj.path("name").asText()).put("objectIdForFavoriting", obj.get("id").asText())
                    .put("objectProjectId", project == null ? null : project.get("id").asText())
                    .put("objectProjectName", project == null ? null : project.path("name").asText())
                    .put("objectOwnerId", obj.path("ownerId").asText(null))
                    .put("objectOwnerName", owner == null ? null : owner.path("displayName").asText())
                    .put("objectUpdatedAt", obj.path("updatedAt").asText(null)).put("position", favorite.path("position").asInt()));
        }
        ObjectNode answer = list("favorites", views, c);
        answer.putArray("users").add(m_api.userView(c.user, c.siteId()));
        return answer;
    }

    /** The tags on the site's workbooks, views and data sources, each once, with how often it is used. */
    private JsonNode getTags(Call c) {
        Map<String, ObjectNode> tags = new LinkedHashMap<>();
        for (String kind : List.of("workbooks", "views", "datasources")) {
            for (ObjectNode obj : m_store.list(kind, c.siteId())) {
                for (JsonNode tag : obj.path("tags")) {
                    ObjectNode entry = tags.computeIfAbsent(tag.asText().toLowerCase(Locale.ROOT), k -> object().put("name", tag.asText()).put("count", 0));
                    entry.put("count", entry.get("count").asInt() + 1);
                }
            }
        }
        ObjectNode answer = list("tags", new ArrayList<>(tags.values()), c);
        answer.put("tagCount", tags.size());
        return answer;
    }

    /** Adds the tags to each content item, or takes them off; a tag is on an item once, whatever its case. */
    private JsonNode changeTags(Call c, String kind, boolean add) {
        List<ObjectNode> items = new ArrayList<>();
        c.ids("ids").forEach(id -> items.add(changeable(c, kind, id)));
        for (ObjectNode item : items) {
            ArrayNode tags = item.withArray("tags");
            for (String tag : c.ids("tags")) {
                removeText(tags, tag);
                if (add) {
                    tags.add(tag);
                }
            }
            m_store.touch(item);
        }
        return object();
    }

    /** The values of field among the content of the given types, with their counts; labels contain labelMatchText. */
    private JsonNode getFieldValues(Call c, List<String> types) {
        String field = c.required("field");
        String match = c.text("labelMatchText") == null ? "" : c.text("labelMatchText").toLowerCase(Locale.ROOT);
        Map<String, ObjectNode> values = new LinkedHashMap<>();
        for (String type : types) {
            String kind = kindOf(type);
            for (ObjectNode obj : m_store.list(kind, c.siteId())) {
                JsonNode value = Listing.field(m_api.view(kind, obj, c), field);
                List<JsonNode> found = new ArrayList<>();
                if (value != null && value.isArray()) {
                    value.forEach(found::add);
                } else if (value != null && value.isValueNode() && !value.isNull()) {
                    found.add(value);
                }
                for (JsonNode v : found) {
                    String label = label(field, v.asText());
                    if (label.toLowerCase(Locale.ROOT).contains(match)) {
                        ObjectNode entry = values.computeIfAbsent(v.asText(), k -> object().put("value", k).put("label", label).put("count", 0));
                        entry.put("count", entry.get("count").asInt() + 1);
                    }
                }
            }
        }
        List<ObjectNode> sorted = new ArrayList<>(values.values());
        sorted.sort(Comparator.<ObjectNode>comparingInt(v -> -v.get("count").asInt()).thenComparing(v -> v.get("label").asText()));
        sorted.forEach(v -> v.put("count", v.get("count").asText()));
        return Listing.answer("fieldValues", sorted, null, c.params.get("page"), null);
    }

    /** Owners and projects are labelled by name. */
    private String label(String field, String value) {
        ObjectNode named = field.equals("ownerId") ? m_store.get("users", value) : field.equals("projectId") ? m_store.get("projects", value) : null;
        return named == null ? value : named.path(field.equals("ownerId") ? "displayName" : "name").asText();
    }

    /** getFieldValues over the content types of resourceCountFilter's "in" clause. */
    private JsonNode getFieldValuesForMixedContent(Call c) {
        List<String> types = new ArrayList<>();
        for (JsonNode clause : c.params.path("resourceCountFilter").path("clauses")) {
            if ("contentType".equals(clause.path("field").asText())) {
                clause.path("values").forEach(v -> types.add(v.asText()));
            }
        }
        return getFieldValues(c, types.isEmpty() ? List.of(c.required("resourceType")) : types);
    }

    /** One item of an explore list: a project, workbook, view or data source. */
    private ObjectNode contentItem(Call c, String type, ObjectNode obj) {
        ObjectNode owner = m_store.get("users", obj.path("ownerId").asText(null));
        int favorites = 0;
        for (ObjectNode favorite : m_store.list("favorites", c.siteId())) {
            favorites += favorite.path("objectType").asText().equals(type) && favorite.path("objectId").asText().equals(obj.get("id").asText()) ? 1 : 0;
        }
        return object().put("id", obj.get("id").asText()).put("name", obj.path("name").asText()).put("contentType", type)
                .put("description", obj.path("description").asText("")).put("ownerId", obj.path("ownerId").asText(null))
                .put("ownerName", owner == null ? null : owner.path("displayName").asText())
                .put("ownerAlias", owner == null ? null : owner.path("username").asText())
                .put("ownerEmail", owner == null ? null : owner.path("email").asText(null))
                .put("siteId", c.siteId()).put("createdAt", obj.path("createdAt").asText()).put("updatedAt", obj.path("updatedAt").asText())
                .put("projectId", obj.path("projectId").asText(obj.path("parentProjectId").asText(null)))
                .put("isFavorite", Boolean.toString(favorite(c, type, obj.get("id").asText()) != null))
                .put("favoritesTotal", Integer.toString(favorites));
    }

    /** The content of the site the user may read, as explore items. */
    private List<ObjectNode> readableContent(Call c) {
        List<ObjectNode> items = new ArrayList<>();
        for (String type : List.of("project", "workbook", "view", "datasource")) {
            for (ObjectNode obj : m_store.list(kindOf(type), c.siteId())) {
                if (type.equals("project") || "allowed".equals(effective(c, type, obj, c.userId(), "read"))) {
                    items.add(contentItem(c, type, obj));
                }
            }
        }
        return items;
    }

    private JsonNode contentList(Call c, List<ObjectNode> items) {
        ObjectNode answer = list("content", items, c);
        answer.put("totalCount", answer.get("totalCount").asText()).put("moreItems", answer.get("moreItems").asText());
        Map<String, ObjectNode> users = new LinkedHashMap<>();
        for (JsonNode item : answer.get("content")) {
            ObjectNode owner = m_store.get("users", item.path("ownerId").asText(null));
            if (owner != null) {
                users.put(owner.get("id").asText(), m_api.userView(owner, c.siteId()));
            }
        }
        answer.putArray("users").addAll(users.values());
        return answer;
    }

    /** The projects, workbooks and data sources directly in a project (top-level projects when none is given). */
    private JsonNode exploreContent(Call c) {
        String project = c.params.path("project").isNumber() || c.params.path("project").asText().matches("\\d+") ? c.text("project") : null;
        if (project != null) {
            stored(c, "projects", project);
        }
        List<ObjectNode> items = new ArrayList<>();
        for (ObjectNode item : readableContent(c)) {
            String type = item.path("contentType").asText();
            ObjectNode obj = m_store.get(kindOf(type), item.get("id").asText());
            String parent = obj.path(type.equals("project") ? "parentProjectId" : "projectId").asText(null);
            if (!type.equals("view") && (project == null ? type.equals("project") && parent == null : project.equals(parent))) {
                items.add(item);
            }
        }
        return contentList(c, items);
    }

    private JsonNode getContentForUser(Call c) {
        return contentList(c, readableContent(c));
    }

    /** The user's favorite content: explore items, or (crass) each wrapped as {"content":item}. */
    private JsonNode favoriteContent(Call c, boolean crass) {
        List<ObjectNode> items = new ArrayList<>();
        for (ObjectNode favorite : favorites(c)) {
            String type = favorite.path("objectType").asText();
            items.add(contentItem(c, type, m_store.get(kindOf(type), favorite.path("objectId").asText())));
        }
        if (!crass) {
            return contentList(c, items);
        }
        ObjectNode answer = list("content", items, c);
        ArrayNode wrapped = object().arrayNode();
        answer.get("content").forEach(item -> wrapped.addObject().set("content", item));
        answer.set("content", wrapped);
        answer.put("totalCount", answer.get("totalCount").asText()).put("moreItems", answer.get("moreItems").asText());
        return answer;
    }
}
