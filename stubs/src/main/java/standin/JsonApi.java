// A plain stand-in of the server for local runs, not the real server: the JSON API the web
// client calls, POST [/t/<site>]/vizportal/api/web/v1/<method> (GET for auth/sspiLogin).
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;

import org.apache.log4j.Logger;

/**
 * Answers {"result":{...}} with result first; on failure {"result":{"errors":[{"id","code","message"}]}}
 * with a numeric code. Calls with a shape of their own are in {@link #m_special}; every other
 * call follows the generic rule on its name (see {@link #generic}) over the objects of the
 * {@link Store}.
 */
public final class JsonApi implements StandInServer.Handler {

    public static final String PREFIX = "/vizportal/api/web/v1/";
    public static final String SESSION_COOKIE = "workgroup_session_id";
    public static final String XSRF_COOKIE = "XSRF-TOKEN";

    // Error codes of the stand-in. The client itself reads NOT_ALLOWED as "no permissions",
    // USER_EXISTS as "the user exists" and NAME_TAKEN as "the site name is taken".
    public static final int INVALID_PARAMS = 10001;
    public static final int NOT_FOUND = 10002;
    public static final int SIGN_IN_FAILED = 10003;
    public static final int NOT_SIGNED_IN = 10004;
    public static final int NOT_ALLOWED = 17;
    public static final int USER_EXISTS = 10021;
    public static final int NAME_TAKEN = 70005;

    /** Site roles, highest first. */
    static final List<String> SITE_ROLES = List.of("ServerAdministrator", "SiteAdministratorCreator",
            "SiteAdministratorExplorer", "Creator", "ExplorerCanPublish", "Explorer", "Viewer", "Guest", "Unlicensed");
    /** Kinds whose objects belong to the server rather than to one site. */
    static final Set<String> SERVER_KINDS = Set.of("sites", "users", "schedules", "processes");
    /** Calls that work without a session. */
    static final Set<String> OPEN = Set.of("getServerSettingsUnauthenticated", "generatePublicKey", "login",
            "logout", "auth/sspiLogin", "initializeServerWithLocalUser", "initializeServerWithActiveDirectoryUser");
    /** Calls the client treats as background work: they also answer an actionId. */
    static final Set<String> ASYNC = Set.of("deleteSites", "rebuildSearchIndex", "syncActiveDirectoryGroup",
            "syncActiveDirectoryGroups", "updateConnections", "updateConnectionsOAuth",
            "setContentControlledPermissions", "assignPermissionsToContents", "enqueueDatasourceFieldsBackfill");
    /** Resource.type of the items of these kinds. */
    static final Map<String, String> TYPES = Map.of("projects", "PROJECT", "workbooks", "WORKBOOK", "views", "VIEW",
            "datasources", "DATASOURCE", "databases", "DATABASE");
    /** Params that only name the objects a call works on, or carry a secret; never stored as fields. */
    static final Set<String> NOT_STORED = Set.of("keyId", "encryptedPassword", "password", "solr_wait_time");
    /** Names of the booleans get*Actions answers. */
    static final List<String> ACTIONS = List.of("del", "download", "launchWebAuthoring", "refreshExtract",
            "setDescription", "setDisplayTabs", "setName", "setOwner", "setPermissions", "setProject", "setTags");

    private static final Logger s_logger = Logger.getLogger(JsonApi.class);

    /** A failed call: the HTTP status and the error it answers. */
    static final class ApiError extends RuntimeException {
        final int status;
        final int code;

        ApiError(int code, String message) {
            this(200, code, message);
        }

        ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /** One call: its name, params, session and signed-in user. */
    static final class Call {
        final Request request;
        final String method;
        final ObjectNode params;
        final Store.Session session;
        final ObjectNode user;

        Call(Request request, String method, ObjectNode params, Store.Session session, ObjectNode user) {
            this.request = request;
            this.method = method;
            this.params = params;
            this.session = session;
            this.user = user;
        }

        String siteId() {
            return session == null ? null : session.siteId;
        }

        String userId() {
            return user == null ? null : user.get("id").asText();
        }

        boolean has(String name) {
            return params.hasNonNull(name);
        }

        String text(String name) {
            JsonNode value = params.get(name);
            return value == null || value.isNull() ? null : value.isValueNode() ? value.asText() : value.toString();
        }

        String required(String name) {
            String value = text(name);
            if (value == null || value.isEmpty()) {
                throw new ApiError(INVALID_PARAMS, "Missing parameter: " + name);
            }
            return value;
        }

        boolean bool(String name, boolean fallback) {
            String value = text(name);
            return value == null ? fallback : Boolean.parseBoolean(value);
        }

        /** The ids in the first of these params that is present: a JSON array or a single id. */
        List<String> ids(String... names) {
            List<String> ids = new ArrayList<>();
            for (String name : names) {
                JsonNode value = params.get(name);
                if (value == null || value.isNull()) {
                    continue;
                }
                if (value.isArray()) {
                    value.forEach(id -> ids.add(id.asText()));
                } else {
                    ids.add(value.asText());
                }
                break;
            }
            return ids;
        }
    }

    interface Answer {
        JsonNode answer(Call call) throws GeneralSecurityException, IOException;
    }

    private final Store m_store;
    private final Map<String, Answer> m_special = new HashMap<>();

    JsonApi(Store store) {
        m_store = store;
        // sign-in and session
        m_special.put("getServerSettingsUnauthenticated", this::getServerSettingsUnauthenticated);
        m_special.put("generatePublicKey", this::generatePublicKey);
        m_special.put("login", this::login);
        m_special.put("auth/sspiLogin", this::sspiLogin);
        m_special.put("switchSite", this::switchSite);
        m_special.put("getSessionInfo", c -> sessionAnswer(c.session));
        m_special.put("logout", this::logout);
        // server settings and maintenance
        m_special.put("getServerSettings", c -> object().set("serverSettings", m_store.serverSettings().deepCopy()));
        m_special.put("updateBooleanServerSetting", c -> updateServerSetting(c, true));
        m_special.put("updateStringServerSetting", c -> updateServerSetting(c, false));
        m_special.put("resetServerSettings", this::resetServerSettings);
        m_special.put("getServerInfo", this::getServerInfo);
        m_special.put("getWorkerProcessStatus", this::getWorkerProcessStatus);
        m_special.put("getLicensingInfo", this::getLicensingInfo);
        m_special.put("getServerLicenseType", c -> object().put("licenseType", m_store.data().path("server").path("licenseType").asText()));
        m_special.put("getRemainingUserQuota", c -> object().put("usersRemaining", userQuota() - licensedUsers()));
        m_special.put("generateZiplog", this::generateZiplog);
        m_special.put("getZiplogInfo", this::getZiplogInfo);
        m_special.put("getZiplogUri", c -> object().put("data", ziplog().get("uri").asText()).put("exit_code", "0"));
        m_special.put("deleteZiplog", c -> {
            m_store.remove("ziplogs", ziplog().get("id").asText());
            return object();
        });
        m_special.put("rebuildSearchIndex", c -> requireServerAdmin(c, object()));
        m_special.put("getActionInfo", this::getActionInfo);
        m_special.put("getServerLicensingConsumptionInfo", c -> licensingConsumption(c, null));
        m_special.put("getSiteLicensingConsumptionInfo", c -> licensingConsumption(c, c.siteId()));
        m_special.put("hasSiteLicensingConsumptionInfo", c -> object().put("hasSiteLicensingConsumptionInfo",
                licensingConsumption(c, c.siteId()).get("licensedUserCount").asInt() > 0));
        m_special.put("enqueueDatasourceFieldsBackfill", c -> requireServerAdmin(c, object()));
        m_special.put("getLanguages", c -> serverList(c, "languages"));
        m_special.put("getLocales", c -> serverList(c, "locales"));
        // sites
        m_special.put("createSite", this::createSite);
        m_special.put("getSites", this::getSites);
        m_special.put("getSiteNames", this::getSiteNames);
        m_special.put("getSiteNamesAcrossAllPods", this::getSiteNames);
        m_special.put("getSiteSettingsForServerAdmin", c -> siteView(requireServerAdmin(c, site(c, c.text("id")))));
        m_special.put("getSiteSettingsForSiteAdmin", this::getSiteSettingsForSiteAdmin);
        m_special.put("updateSiteSettingsForServerAdmin", this::updateSite);
        m_special.put("updateSiteAvailability", this::updateSiteAvailability);
        m_special.put("updateSiteStartPage", this::updateSiteStartPage);
        m_special.put("getOrCreateSiteSAMLConfiguration", c -> samlConfiguration(c, null));
        m_special.put("setSiteSAMLEnabled", c -> samlConfiguration(c, c.bool("enable", false)));
        m_special.put("deleteSites", this::deleteSites);
        m_special.put("removeIdentityProvider", this::removeIdentityProvider);
        m_special.put("getSiteBridgeSettingsForSiteAdmin", this::getSiteBridgeSettings);
        m_special.put("deleteUserRemoteAgents", this::deleteUserRemoteAgents);
        m_special.put("enrollDevice", this::enrollDevice);
        // projects
        m_special.put("getProjectAncestors", this::getProjectAncestors);
        m_special.put("createProject", c -> {
            c.required("name");
            return generic(c);
        });
        m_special.put("getLenses", c -> list(c, "lenses", "lenses"));
        // users and groups
        m_special.put("createLocalUser", c -> createLocalUser(c, true));
        m_special.put("createLocalServerUser", c -> createLocalUser(c, false));
        m_special.put("addUsersToSite", this::addUsersToSite);
        m_special.put("importUsersFromActiveDirectory", c -> importFromDirectory(c, true));
        m_special.put("importServerUsersFromActiveDirectory", c -> importFromDirectory(c, false));
        m_special.put("importExternalUsers", this::importExternalUsers);
        m_special.put("getUsers", c -> listUsers(c, false));
        m_special.put("getSiteUsers", c -> listUsers(c, false));
        m_special.put("getUserNames", c -> listUsers(c, false));
        m_special.put("getServerUsers", c -> listUsers(c, true));
        m_special.put("getUsersSiteRoles", this::getUsersSiteRoles);
        m_special.put("updateUsersSiteRole", this::updateUsersSiteRole);
        m_special.put("updateUsersAdminStatus", c -> updateAdminStatus(c, false));
        m_special.put("updateServerUsersAdminStatus", c -> updateAdminStatus(c, true));
        m_special.put("deleteUsers", c -> deleteUsers(c, false));
        m_special.put("deleteServerUsers", c -> deleteUsers(c, true));
        m_special.put("updateServerUsersSiteMembership", this::updateServerUsersSiteMembership);
        m_special.put("createGroup", this::createGroup);
        m_special.put("getUsersGroupMembership", this::getUsersGroupMembership);
        m_special.put("updateUsersGroupMembership", this::updateUsersGroupMembership);
        m_special.put("syncActiveDirectoryGroup", this::syncDirectoryGroup);
        m_special.put("syncActiveDirectoryGroups", this::syncDirectoryGroups);
        m_special.put("runActiveDirectoryGroupsSyncTask", this::syncDirectoryGroups);
        m_special.put("getLastActiveDirectoryGroupsSyncTime", c -> m_store.data().path("directory").has("lastSyncTime")
                ? object().set("time", m_store.data().path("directory").get("lastSyncTime")) : object());
        m_special.put("getUserSettings", this::getUserSettings);
        m_special.put("changeUserPassword", this::changeUserPassword);
        m_special.put("checkUserNames", this::checkUserNames);
        m_special.put("initializeServerWithLocalUser", c -> initializeServer(c, true));
        m_special.put("initializeServerWithActiveDirectoryUser", c -> initializeServer(c, false));
        m_special.put("searchActiveDirectoryGroupName", this::searchDirectoryGroups);
        NotificationAnswers.register(m_special, m_store, this);
        ContentAnswers.register(m_special, m_store, this);
        ServerStateStandIn.register(m_special, m_store, this);
    }

    // ---------------------------------------------------------------- request handling

    @Override
    public void handle(Request request) throws IOException {
        String method = request.getPath().substring(PREFIX.length());
        boolean isGet = "GET".equalsIgnoreCase(request.getMethod());
        if (isGet != (method.startsWith("auth/") || method.startsWith("commentSnapshots/"))) {
            send(request, 405, errors(new ApiError(405, INVALID_PARAMS, request.getMethod() + " is not allowed for " + method)));
            return;
        }
        ObjectNode params;
        try {
            params = isGet ? Store.MAPPER.valueToTree(request.getQuery()) : readParams(request);
        } catch (IOException | RuntimeException e) {
            send(request, 400, errors(new ApiError(400, INVALID_PARAMS, "The body is not a JSON call: " + e.getMessage())));
            return;
        }
        Store.Session session = m_store.session(request.getCookie(SESSION_COOKIE));
        if (session == null && !OPEN.contains(method)) {
            send(request, 401, errors(new ApiError(401, NOT_SIGNED_IN, "Not signed in")));
            return;
        }
        if (method.startsWith("commentSnapshots/")) {
            NotificationAnswers.sendSnapshot(request, m_store, session, method);
            return;
        }
        ObjectNode user = session == null ? null : m_store.get("users", session.userId);
        Call call = new Call(request, method, params, session, user);
        try {
            JsonNode result;
            // one call at a time changes the stored objects
            synchronized (m_store) {
                Answer special = m_special.get(method);
                result = special != null ? special.answer(call) : generic(call);
                if (ASYNC.contains(method)) {
                    ((ObjectNode) result).put("actionId", m_store.completedAction(method));
                }
            }
            send(request, 200, result);
        } catch (ApiError e) {
            send(request, e.status, errors(e));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            send(request, 200, errors(new ApiError(INVALID_PARAMS, e.getMessage())));
        }
    }

    /** The params of {"method":...,"params":{...}}; a param holding JSON text becomes that JSON. */
    private static ObjectNode readParams(Request request) throws IOException {
        JsonNode body = Store.MAPPER.readTree(request.getBody());
        ObjectNode params = body != null && body.path("params").isObject() ? (ObjectNode) body.get("params") : object();
        for (Iterator<Map.Entry<String, JsonNode>> it = params.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> param = it.next();
            String text = param.getValue().isTextual() ? param.getValue().asText().trim() : "";
            if (text.startsWith("{") || text.startsWith("[")) {
                try {
                    param.setValue(Store.MAPPER.readTree(text));
                } catch (IOException e) {
                    // not JSON after all: keep the text
                }
            }
        }
        return params;
    }

    /** Sends {"result":result}; fields without a value are left out, as several client readers call toString on each value. */
    private static void send(Request request, int status, JsonNode result) throws IOException {
        ObjectNode envelope = object();
        envelope.set("result", withoutNulls(result));
        request.sendJson(status, Store.MAPPER.writeValueAsString(envelope));
    }

    private static JsonNode withoutNulls(JsonNode node) {
        if (node.isObject()) {
            ObjectNode copy = object();
            node.fields().forEachRemaining(f -> {
                if (!f.getValue().isNull()) {
                    copy.set(f.getKey(), withoutNulls(f.getValue()));
                }
            });
            return copy;
        }
        if (node.isArray()) {
            ArrayNode copy = Store.MAPPER.createArrayNode();
            node.forEach(element -> copy.add(withoutNulls(element)));
            return copy;
        }
        return node;
    }

    static ObjectNode errors(ApiError e) {
        ObjectNode result = object();
        result.putArray("errors").add(error(e));
        return result;
    }

    /** One entry of an errors list. */
    static ObjectNode error(ApiError e) {
        s_logger.info("Stand-in answers error " + e.code + ": " + e.getMessage());
        return object().put("id", Integer.toString(e.code)).put("code", e.code).put("message", e.getMessage());
    }

    static ObjectNode object() {
        return Store.MAPPER.createObjectNode();
    }

    private static String lowerFirst(String s) {
        return s.isEmpty() ? s : Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    private static String upperFirst(String s) {
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    private static String singular(String kind) {
        return kind.endsWith("s") ? kind.substring(0, kind.length() - 1) : kind;
    }

    // ---------------------------------------------------------------- the generic rule

    /**
     * get&lt;Plural&gt; lists, get&lt;Singular&gt; reads by id, get&lt;Singular&gt;Actions tells what
     * the user may do; create&lt;Singular&gt; stores the params as a new object; delete, rename,
     * set, update and move change stored objects named by ids/id/&lt;singular&gt;Ids/&lt;singular&gt;Id.
     * A set or update on no kind sets the field it names of the signed-in user. Any other call, or
     * one that names no kind the stand-in knows, answers an error that names the call.
     */
    private JsonNode generic(Call c) {
        String name = c.method;
        int split = 0;
        while (split < name.length() && Character.isLowerCase(name.charAt(split))) {
            split++;
        }
        String verb = name.substring(0, split);
        String rest = name.substring(split);
        switch (verb) {
            case "get":
                return genericGet(c, rest);
            case "create":
                return genericCreate(c, rest.endsWith("s") ? lowerFirst(rest) : lowerFirst(rest) + "s");
            case "delete":
                return genericDelete(c, rest);
            case "rename":
                return genericSet(c, "set", rest + "Name");
            case "set":
            case "update":
                return genericSet(c, verb, rest);
            case "move":
                return genericMove(c, rest);
            default:
                throw noAnswer(c);
        }
    }

    /** A call the stand-in has no answer for: an error that names it, as an unknown route is. */
    private static ApiError noAnswer(Call c) {
        return new ApiError(404, NOT_FOUND, "No stand-in answer for " + c.method);
    }

    /** The kind a name part starts with: the longest stored or typed kind, plural or singular. */
    private final class Target {
        String kind;
        boolean plural;
        String remainder;

        Target(String rest) {
            Set<String> kinds = new LinkedHashSet<>(TYPES.keySet());
            kinds.addAll(SERVER_KINDS);
            kinds.addAll(List.of("groups", "schedules", "dataAlerts", "subscriptions", "metrics"));
            for (String candidate : kinds) {
                considerKind(candidate, rest);
            }
            for (String candidate : storedKinds()) {
                considerKind(candidate, rest);
            }
        }

        private void considerKind(String candidate, String rest) {
            for (String form : List.of(upperFirst(candidate), upperFirst(singular(candidate)))) {
                if (rest.startsWith(form) && (kind == null || form.length() > (plural ? kind.length() : singular(kind).length()))) {
                    kind = candidate;
                    plural = form.length() == candidate.length();
                    remainder = rest.substring(form.length());
                }
            }
        }
    }

    private List<String> storedKinds() {
        List<String> kinds = new ArrayList<>();
        for (String kind : List.of("projects", "groups", "workbooks", "views", "datasources", "schedules", "tasks",
                "subscriptions", "dataAlerts", "favorites", "tags", "flows", "databases", "ziplogs", "processes", "metrics")) {
            if (m_store.hasKind(kind)) {
                kinds.add(kind);
            }
        }
        return kinds;
    }

    private JsonNode genericGet(Call c, String rest) {
        if (rest.endsWith("Actions")) {
            Target t = new Target(rest.substring(0, rest.length() - "Actions".length()));
            if (t.kind != null && t.remainder.isEmpty()) {
                return actions(c, t.kind, stored(c, t.kind, c.text("id")));
            }
        }
        if (rest.equals("WritableProjects") || rest.equals("DestinationProjects") || rest.equals("ProjectNames")) {
            return list(c, "projects", "projects");
        }
        Target t = new Target(rest);
        if (t.kind != null && t.remainder.isEmpty()) {
            return t.plural ? list(c, t.kind, t.kind)
                    : view(t.kind, stored(c, t.kind, c.has("id") ? c.text("id") : c.text(singular(t.kind) + "Id")), c);
        }
        throw noAnswer(c);
    }

    /** The visible objects of kind as a filtered, ordered page under key, with their owners. */
    private ObjectNode list(Call c, String kind, String key) {
        List<ObjectNode> views = new ArrayList<>();
        for (ObjectNode obj : m_store.list(kind, SERVER_KINDS.contains(kind) ? null : c.siteId())) {
            views.add(view(kind, obj, c));
        }
        ObjectNode answer = Listing.answer(key, views, c.params.get("filter"), c.params.get("page"), c.params.get("order"));
        if (!key.equals("users")) {
            ArrayNode owners = answer.putArray("users");
            Set<String> seen = new LinkedHashSet<>();
            for (JsonNode item : answer.get(key)) {
                ObjectNode owner = m_store.get("users", item.path("ownerId").asText(null));
                if (owner != null && seen.add(owner.get("id").asText())) {
                    owners.add(userView(owner, c.siteId()));
                }
            }
        }
        return answer;
    }

    /** The stored object of kind with this id in the current site, else a not-found error. */
    private ObjectNode stored(Call c, String kind, String id) {
        ObjectNode obj = m_store.get(kind, id);
        if (obj == null || (obj.has(Store.SITE_ID) && !obj.get(Store.SITE_ID).asText().equals(c.siteId()))) {
            throw new ApiError(NOT_FOUND, "No " + singular(kind) + " with id " + id);
        }
        return obj;
    }

    private JsonNode genericCreate(Call c, String kind) {
        ObjectNode obj = object();
        c.params.fields().forEachRemaining(p -> {
            if (!NOT_STORED.contains(p.getKey()) && !p.getValue().isNull()) {
                obj.set(p.getKey(), p.getValue());
            }
        });
        if (!obj.has("ownerId")) {
            obj.put("ownerId", c.userId());
        }
        String siteId = SERVER_KINDS.contains(kind) ? null : c.siteId();
        checkReferences(c, obj);
        if (obj.has("name")) {
            for (ObjectNode other : m_store.list(kind, siteId)) {
                if (other.path("name").asText().equalsIgnoreCase(obj.get("name").asText())
                        && other.path("parentProjectId").asText("").equals(obj.path("parentProjectId").asText(""))) {
                    throw new ApiError(NAME_TAKEN, "A " + singular(kind) + " named " + obj.get("name").asText() + " exists");
                }
            }
        }
        return view(kind, m_store.add(kind, siteId, obj), c);
    }

    /** Each xId / parentXId / ownerId field names an existing object of that kind, when there are any. */
    private void checkReferences(Call c, ObjectNode obj) {
        for (Iterator<String> it = obj.fieldNames(); it.hasNext(); ) {
            String field = it.next();
            if (!field.endsWith("Id") || field.equals("id") || obj.get(field).isNull()) {
                continue;
            }
            String base = field.substring(0, field.length() - 2);
            String kind = field.equals("ownerId") ? "users"
                    : base.startsWith("parent") ? lowerFirst(base.substring("parent".length())) + "s" : base + "s";
            if (m_store.hasKind(kind)) {
                stored(c, kind, obj.get(field).asText());
            }
        }
    }

    private JsonNode genericDelete(Call c, String rest) {
        Target t = new Target(rest);
        if (t.kind == null || !t.remainder.isEmpty()) {
            throw noAnswer(c);
        }
        List<ObjectNode> doomed = targets(c, t.kind);
        for (ObjectNode obj : doomed) {
            removeWithContents(t.kind, obj);
        }
        return object();
    }

    /** Removes obj and, in its site, what it holds: objects whose xId or parentXId names it. */
    private void removeWithContents(String kind, ObjectNode obj) {
        String id = obj.get("id").asText();
        m_store.remove(kind, id);
        String single = singular(kind);
        String siteId = obj.path(Store.SITE_ID).asText(null);
        for (String other : storedKinds()) {
            for (ObjectNode held : m_store.list(other, siteId)) {
                if (id.equals(held.path(single + "Id").asText(null)) || id.equals(held.path("parent" + upperFirst(single) + "Id").asText(null))) {
                    removeWithContents(other, held);
                }
            }
        }
    }

    /** The stored objects named by ids, id, &lt;singular&gt;Ids or &lt;singular&gt;Id; all must exist. */
    private List<ObjectNode> targets(Call c, String kind) {
        String single = singular(kind);
        List<String> ids = c.ids("ids", single + "Ids", "id", single + "Id");
        if (ids.isEmpty()) {
            throw new ApiError(INVALID_PARAMS, "No " + single + " ids given");
        }
        List<ObjectNode> objects = new ArrayList<>();
        for (String id : ids) {
            objects.add(stored(c, kind, id));
        }
        return objects;
    }

    private JsonNode genericSet(Call c, String verb, String rest) {
        Target t = new Target(rest);
        if (t.kind == null) {
            // a setting of the signed-in user, e.g. setShowWelcomeScreen, updateDisplayMode
            String field = lowerFirst(rest);
            JsonNode value = c.params.has(field) ? c.params.get(field) : c.params.get("value");
            if (value == null) {
                throw noAnswer(c);
            }
            c.user.set(field, value);
            return object();
        }
        String single = singular(t.kind);
        Set<String> selectors = Set.of("ids", "id", single + "Ids", single + "Id");
        String field = lowerFirst(t.remainder);
        ObjectNode changes = object();
        c.params.fields().forEachRemaining(p -> {
            if (!selectors.contains(p.getKey()) && !NOT_STORED.contains(p.getKey())) {
                changes.set(p.getKey().equals("newName") ? "name" : p.getKey(), p.getValue());
            }
        });
        if (!field.isEmpty() && !changes.has(field) && !changes.has(field + "Id") && verb.equals("set")) {
            changes.put(field + "Enabled", c.bool("enabled", true));
        }
        checkReferences(c, changes);
        for (ObjectNode obj : targets(c, t.kind)) {
            merge(obj, changes);
            m_store.touch(obj);
        }
        return object();
    }

    /** Copies the changes into target, objects field by field; a null change is no change. */
    private static void merge(ObjectNode target, JsonNode changes) {
        changes.fields().forEachRemaining(p -> {
            if (p.getValue().isNull()) {
                return;
            }
            if (p.getValue().isObject() && target.path(p.getKey()).isObject()) {
                merge((ObjectNode) target.get(p.getKey()), p.getValue());
            } else {
                target.set(p.getKey(), p.getValue());
            }
        });
    }

    /** move&lt;Plural&gt;To&lt;Singular&gt;: sets xId (or parentXId within one kind) of each object. */
    private JsonNode genericMove(Call c, String rest) {
        int to = rest.indexOf("To");
        Target moved = new Target(rest.substring(0, Math.max(0, to)));
        Target into = new Target(to < 0 ? "" : rest.substring(to + 2));
        if (moved.kind == null || into.kind == null) {
            throw noAnswer(c);
        }
        String single = singular(into.kind);
        String destination = c.required(single + "Id");
        stored(c, into.kind, destination);
        String field = moved.kind.equals(into.kind) ? "parent" + upperFirst(single) + "Id" : single + "Id";
        for (ObjectNode obj : targets(c, moved.kind)) {
            for (String id = destination; id != null; id = m_store.get(into.kind, id).path(field).asText(null)) {
                if (moved.kind.equals(into.kind) && id.equals(obj.get("id").asText())) {
                    throw new ApiError(INVALID_PARAMS, "Cannot move a " + single + " into itself");
                }
                if (!moved.kind.equals(into.kind)) {
                    break;
                }
            }
            obj.put(field, destination);
            m_store.touch(obj);
        }
        return object();
    }

    private JsonNode actions(Call c, String kind, ObjectNode obj) {
        boolean allowed = isSiteAdmin(c) || c.userId().equals(obj.path("ownerId").asText());
        ObjectNode answer = object();
        ACTIONS.forEach(action -> answer.put(action, allowed));
        return answer;
    }

    // ---------------------------------------------------------------- views of stored objects

    /** What the API shows of a stored object: no "_" fields, plus the fields it derives. */
    ObjectNode view(String kind, ObjectNode obj, Call c) {
        switch (kind) {
            case "users":
                return userView(obj, c.siteId());
            case "sites":
                return siteView(obj);
            case "groups":
                return groupView(obj, c.siteId());
            default:
                break;
        }
        ObjectNode v = visible(obj);
        if (TYPES.containsKey(kind)) {
            v.put("type", TYPES.get(kind));
        }
        if (kind.equals("projects")) {
            String id = obj.get("id").asText();
            v.put("topLevelProject", !obj.hasNonNull("parentProjectId"));
            v.put("isTopLevelProject", !obj.hasNonNull("parentProjectId"));
            v.put("childProjectCount", count("projects", c.siteId(), "parentProjectId", id));
            v.put("workbookCount", count("workbooks", c.siteId(), "projectId", id));
            v.put("viewCount", count("views", c.siteId(), "projectId", id));
            v.put("datasourceCount", count("datasources", c.siteId(), "projectId", id));
            if (!v.has("description")) {
                v.put("description", "");
            }
            if (!v.has("controlledPermissionsEnabled")) {
                v.put("controlledPermissionsEnabled", false);
            }
        }
        ObjectNode owner = m_store.get("users", obj.path("ownerId").asText(null));
        if (owner != null) {
            v.set("owner", ownerView(owner));
        }
        return v;
    }

    private static ObjectNode visible(ObjectNode obj) {
        ObjectNode v = obj.deepCopy();
        v.remove(List.of(Store.SITE_ID, "_password", "_serverAdmin", "_sites", "_members", "_saml", "_identityProviderRemoved"));
        return v;
    }

    private int count(String kind, String siteId, String field, String id) {
        int n = 0;
        for (ObjectNode obj : m_store.list(kind, siteId)) {
            if (id.equals(obj.path(field).asText(null))) {
                n++;
            }
        }
        return n;
    }

    private static ObjectNode ownerView(ObjectNode user) {
        ObjectNode owner = object();
        owner.put("id", user.get("id").asText());
        owner.put("username", user.get("username").asText());
        owner.put("displayName", user.path("displayName").asText());
        owner.put("domainName", user.path("domainName").asText());
        owner.put("hasServerDisplay", Store.isServerAdmin(user));
        owner.put("serverAdmin", Store.isServerAdmin(user));
        return owner;
    }

    ObjectNode userView(ObjectNode user, String siteId) {
        ObjectNode v = visible(user);
        v.remove(List.of("language", "locale", "startPage"));
        v.put("hasServerDisplay", Store.isServerAdmin(user));
        String role = siteId == null ? null : m_store.siteRole(user, siteId);
        if (role != null) {
            v.put("siteRole", role);
        }
        List<String> siteIds = m_store.siteIdsOf(user);
        v.put("siteCount", siteIds.size());
        String max = "Unlicensed";
        for (String id : siteIds) {
            String r = m_store.siteRole(user, id);
            if (SITE_ROLES.indexOf(r) < SITE_ROLES.indexOf(max)) {
                max = r;
            }
        }
        v.put("maxSiteRole", max);
        ArrayNode groupIds = v.putArray("groupIds");
        if (role != null) {
            for (ObjectNode group : m_store.list("groups", siteId)) {
                if (isMember(group, user, siteId)) {
                    groupIds.add(group.get("id").asText());
                }
            }
        }
        v.put("groupCount", groupIds.size());
        if (!v.has("lastSignIn")) {
            v.putNull("lastSignIn");
        }
        return v;
    }

    private boolean isMember(ObjectNode group, ObjectNode user, String siteId) {
        if (group.path("isAllUsersGroup").asBoolean()) {
            return m_store.siteRole(user, siteId) != null;
        }
        for (JsonNode member : group.path("_members")) {
            if (member.asText().equals(user.get("id").asText())) {
                return true;
            }
        }
        return false;
    }

    ObjectNode siteView(ObjectNode site) {
        ObjectNode v = visible(site);
        String siteId = site.get("id").asText();
        int admins = 0;
        int licensed = 0;
        List<ObjectNode> users = m_store.siteUsers(siteId);
        for (ObjectNode user : users) {
            String role = m_store.siteRole(user, siteId);
            admins += role.endsWith("Administrator") || role.startsWith("SiteAdministrator") ? 1 : 0;
            licensed += role.equals("Unlicensed") ? 0 : 1;
        }
        v.put("userCount", users.size());
        v.put("adminCount", admins);
        v.put("licensedUserCount", licensed);
        return v;
    }

    private ObjectNode groupView(ObjectNode group, String siteId) {
        ObjectNode v = visible(group);
        int members = 0;
        for (ObjectNode user : m_store.list("users", null)) {
            members += isMember(group, user, siteId) ? 1 : 0;
        }
        v.put("userCount", members);
        return v;
    }

    // ---------------------------------------------------------------- sign-in and session

    private JsonNode getServerSettingsUnauthenticated(Call c) {
        ObjectNode settings = m_store.serverSettings();
        JsonNode server = m_store.data().path("server");
        ObjectNode answer = object();
        answer.put("defaultLanguage", settings.path("defaultLanguage").asText());
        answer.put("defaultLocale", settings.path("defaultLocale").asText());
        answer.put("guestEnabled", settings.path("guestEnabled").asBoolean());
        answer.put("product", server.path("product").asText());
        answer.putObject("authenticationType").put("type", server.path("authenticationType").asText("local")).put("authAPI", "login");
        answer.put("domainFamily", server.path("domainFamily").asText("local"));
        ObjectNode customization = answer.putObject("customization");
        customization.put("serverName", server.path("serverName").asText());
        // The login page's branding is fixed here: the custom logo is always off and its link
        // empty, whatever the data file holds; only serverName comes from the "server" section.
        customization.put("useCustomLogo", false);
        customization.put("customLogoLink", "");
        return answer;
    }

    /** A new RSA key pair; the client encrypts the password with it, login decrypts it. */
    private JsonNode generatePublicKey(Call c) throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // Each call makes a fresh 1024-bit pair and keeps only its private key under the new
        // keyId. decryptPasswords takes that key out again, so one keyId serves one login or
        // password change and then answers "Unknown or used keyId".
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        RSAPublicKey publicKey = (RSAPublicKey) pair.getPublic();
        ObjectNode answer = object();
        answer.put("keyId", m_store.addKey(pair.getPrivate()));
        ObjectNode key = answer.putObject("key");
        key.put("n", publicKey.getModulus().toString(16));
        key.put("e", publicKey.getPublicExponent().toString(16));
        return answer;
    }

    /** The password sent as hex of RSA/ECB/PKCS1Padding over its Cp1252 bytes. */
    private String decryptPassword(Call c) throws GeneralSecurityException {
        return decryptPasswords(c, "encryptedPassword").get(0);
    }

    /** The passwords of these params, all encrypted with the one key of keyId. */
    private List<String> decryptPasswords(Call c, String... params) throws GeneralSecurityException {
        PrivateKey key = m_store.takeKey(c.text("keyId"));
        if (key == null) {
            throw new ApiError(INVALID_PARAMS, "Unknown or used keyId");
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        List<String> passwords = new ArrayList<>();
        for (String param : params) {
            byte[] encrypted = HexFormat.of().parseHex(c.required(param));
            passwords.add(new String(cipher.doFinal(encrypted), Charset.forName("Cp1252")));
        }
        return passwords;
    }

    private JsonNode login(Call c) throws GeneralSecurityException {
        String password;
        try {
            password = decryptPassword(c);
        } catch (GeneralSecurityException e) {
            throw new ApiError(401, SIGN_IN_FAILED, "The password could not be decrypted");
        }
        ObjectNode user = m_store.findUser(c.required("username"));
        if (user == null || !password.equals(user.path("_password").asText(null))) {
            throw new ApiError(401, SIGN_IN_FAILED, "Invalid username or password");
        }
        return signIn(c, user, c.request.getSite());
    }

    /** SSPI is a sign-in of the operating system, which is not here: X-Remote-User or the first configured user. */
    private JsonNode sspiLogin(Call c) {
        String remoteUser = c.request.getHeader("X-Remote-User");
        ObjectNode user = remoteUser == null || remoteUser.isBlank()
                ? m_store.list("users", null).get(0) : m_store.findUser(remoteUser);
        if (user == null) {
            throw new ApiError(401, SIGN_IN_FAILED, "Unknown user " + remoteUser);
        }
        String site = c.text("siteUrlName");
        return signIn(c, user, site == null ? c.request.getSite() : site);
    }

    /** A new session on the named site, else the default site, else the user's first site. */
    private JsonNode signIn(Call c, ObjectNode user, String siteUrlName) {
        ObjectNode site = siteUrlName == null ? null : m_store.findSite(siteUrlName);
        if (site == null && siteUrlName != null && !siteUrlName.isEmpty()) {
            throw new ApiError(401, SIGN_IN_FAILED, "No site " + siteUrlName);
        }
        if (site == null || m_store.siteRole(user, site.get("id").asText()) == null) {
            site = m_store.defaultSite();
            if (m_store.siteRole(user, site.get("id").asText()) == null) {
                List<String> ids = m_store.siteIdsOf(user);
                if (ids.isEmpty()) {
                    throw new ApiError(401, SIGN_IN_FAILED, "The user is on no site");
                }
                site = m_store.get("sites", ids.get(0));
            }
        }
        m_store.endSession(c.request.getCookie(SESSION_COOKIE));
        Store.Session session = m_store.newSession(user.get("id").asText(), site.get("id").asText());
        user.put("lastSignIn", Store.now());
        c.request.setCookie(SESSION_COOKIE, session.id);
        c.request.setCookie(XSRF_COOKIE, session.xsrfToken);
        return sessionAnswer(session);
    }

    private JsonNode switchSite(Call c) {
        ObjectNode site = m_store.findSite(c.text("urlName") == null ? "" : c.text("urlName"));
        if (site == null) {
            throw new ApiError(NOT_FOUND, "No site " + c.text("urlName"));
        }
        if (m_store.siteRole(c.user, site.get("id").asText()) == null) {
            throw new ApiError(NOT_ALLOWED, "The user is not on site " + c.text("urlName"));
        }
        c.session.siteId = site.get("id").asText();
        return sessionAnswer(c.session);
    }

    private JsonNode sessionAnswer(Store.Session session) {
        ObjectNode user = m_store.get("users", session.userId);
        ObjectNode site = m_store.get("sites", session.siteId);
        String role = m_store.siteRole(user, session.siteId);
        ObjectNode answer = object();
        ObjectNode u = answer.putObject("user");
        for (String field : List.of("id", "username", "displayName", "domainName", "language", "locale", "startPage", "displayMode")) {
            if (user.has(field)) {
                u.set(field, user.get(field));
            }
        }
        u.put("numberOfSites", m_store.siteIdsOf(user).size());
        u.put("hasServerDisplay", Store.isServerAdmin(user));
        u.put("canManageUsers", Store.isAdminRole(role));
        ObjectNode s = answer.putObject("site");
        s.put("id", site.get("id").asText());
        s.put("name", site.get("name").asText());
        s.put("urlName", site.get("urlName").asText());
        s.put("luid", site.path("luid").asText());
        s.put("role", role);
        s.put("status", site.path("status").asText("active"));
        s.put("logoutEnabled", true);
        answer.put("isRestrictedTrustedTicketSession", false);
        answer.putObject("server").putObject("featureFlags");
        return answer;
    }

    private JsonNode logout(Call c) {
        if (c.session != null) {
            m_store.endSession(c.session.id);
        }
        c.request.setCookie(SESSION_COOKIE, null);
        c.request.setCookie(XSRF_COOKIE, null);
        return object().put("redirectUrl", "/");
    }

    // ---------------------------------------------------------------- permissions

    private boolean isSiteAdmin(Call c) {
        return Store.isAdminRole(m_store.siteRole(c.user, c.siteId()));
    }

    private <T> T requireServerAdmin(Call c, T result) {
        if (!Store.isServerAdmin(c.user)) {
            throw new ApiError(NOT_ALLOWED, c.method + " needs a server administrator");
        }
        return result;
    }

    /** server: a server administrator; else an administrator of the current site. */
    private void requireAdmin(Call c, boolean server) {
        if (server) {
            requireServerAdmin(c, null);
        } else {
            requireSiteAdmin(c);
        }
    }

    private void requireSiteAdmin(Call c) {
        if (!isSiteAdmin(c)) {
            throw new ApiError(NOT_ALLOWED, c.method + " needs a site administrator");
        }
    }

    // ---------------------------------------------------------------- server settings and maintenance

    /** Sets one known setting of the right type (boolean or text). */
    private JsonNode updateServerSetting(Call c, boolean isBoolean) {
        requireServerAdmin(c, null);
        String setting = c.required("setting");
        JsonNode current = m_store.serverSettings().get(setting);
        if (current == null || current.isBoolean() != isBoolean) {
            throw new ApiError(INVALID_PARAMS, "No " + (isBoolean ? "boolean" : "text") + " server setting " + setting);
        }
        String value = c.text("value");
        if (isBoolean) {
            if (!"true".equalsIgnoreCase(value) && !"false".equalsIgnoreCase(value)) {
                throw new ApiError(INVALID_PARAMS, "Not a boolean: " + value);
            }
            m_store.serverSettings().put(setting, Boolean.parseBoolean(value));
        } else {
            m_store.serverSettings().put(setting, value);
        }
        return object();
    }

    private JsonNode resetServerSettings(Call c) {
        requireServerAdmin(c, null);
        m_store.resetServerSettings();
        return object();
    }

    private JsonNode getServerInfo(Call c) {
        ObjectNode answer = object();
        ArrayNode processes = answer.putArray("processes");
        Set<String> hosts = new LinkedHashSet<>();
        for (ObjectNode process : m_store.list("processes", null)) {
            ObjectNode p = processes.addObject();
            p.set("type", process.get("type"));
            p.set("host", process.get("host"));
            p.set("port", process.get("port"));
            hosts.add(process.path("host").asText());
        }
        ArrayNode workerHosts = answer.putArray("workerHosts");
        hosts.forEach(workerHosts::add);
        return answer;
    }

    private JsonNode getWorkerProcessStatus(Call c) {
        JsonNode wanted = c.params.path("process");
        for (ObjectNode process : m_store.list("processes", null)) {
            if (process.path("type").asText().equals(wanted.path("type").asText())
                    && process.path("host").asText().equals(wanted.path("host").asText())
                    && process.path("port").asText().equals(wanted.path("port").asText())) {
                // A process with no stored status is reported as Active, so a data file without
                // statuses makes every known process look up; an unknown type, host and port
                // combination answers NOT_FOUND instead.
                return object().put("status", process.path("status").asText("Active"));
            }
        }
        throw new ApiError(NOT_FOUND, "No process " + wanted);
    }

    private int userQuota() {
        return m_store.data().path("server").path("userQuota").asInt();
    }

    /** Users who hold a licensed role on some site. */
    private int licensedUsers() {
        int n = 0;
        for (ObjectNode user : m_store.list("users", null)) {
            for (String siteId : m_store.siteIdsOf(user)) {
                if (!"Unlicensed".equals(m_store.siteRole(user, siteId))) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }

    private JsonNode getLicensingInfo(Call c) {
        int licensed = licensedUsers();
        ObjectNode answer = object();
        answer.put("isCore", false);
        answer.put("totalCoreLicenses", 0);
        answer.set("productKeyInfos", m_store.data().path("server").path("productKeys").deepCopy());
        ObjectNode seats = answer.putObject("seatLicensingInfo");
        seats.put("numLicensedUsers", licensed);
        seats.put("numRemainingSeats", userQuota() - licensed);
        seats.put("numUnlicensedUsers", m_store.list("users", null).size() - licensed);
        seats.put("isGuest", m_store.serverSettings().path("guestEnabled").asBoolean());
        return answer;
    }

    /**
     * The users counted by site role: on siteId, or by each user's highest role on the server when
     * siteId is null; licensed are those with a role other than Unlicensed.
     */
    private ObjectNode licensingConsumption(Call c, String siteId) {
        requireAdmin(c, siteId == null);
        Map<String, Integer> counts = new LinkedHashMap<>();
        SITE_ROLES.forEach(role -> counts.put(role, 0));
        List<ObjectNode> users = siteId == null ? m_store.list("users", null) : m_store.siteUsers(siteId);
        for (ObjectNode user : users) {
            String role = siteId == null ? userView(user, null).get("maxSiteRole").asText() : m_store.siteRole(user, siteId);
            counts.merge(role, 1, Integer::sum);
        }
        ObjectNode answer = object();
        ArrayNode roles = answer.putArray("siteRoles");
        counts.forEach((role, n) -> roles.addObject().put("siteRole", role).put("userCount", n));
        int licensed = users.size() - counts.get("Unlicensed");
        answer.put("userCount", users.size());
        answer.put("licensedUserCount", licensed);
        if (siteId == null) {
            answer.put("userQuota", userQuota());
            answer.put("remainingUserQuota", userQuota() - licensed);
        }
        return answer;
    }

    /** A list of the data file's "server" section (languages, locales) as a filtered, ordered page. */
    private JsonNode serverList(Call c, String key) {
        List<ObjectNode> items = new ArrayList<>();
        m_store.data().path("server").path(key).forEach(item -> items.add(((ObjectNode) item).deepCopy()));
        return Listing.answer(key, items, c.params.get("filter"), c.params.get("page"), c.params.get("order"));
    }

    /** Zips a summary of the stand-in's state, as the real server zips its logs. */
    private JsonNode generateZiplog(Call c) throws IOException {
        requireServerAdmin(c, null);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("standin-state.txt"));
            StringBuilder text = new StringBuilder();
            for (String kind : List.of("sites", "users", "groups", "projects")) {
                text.append(kind).append(": ").append(m_store.list(kind, null).size()).append('\n');
            }
            zip.write(text.toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        for (ObjectNode old : m_store.list("ziplogs", null)) {
            m_store.remove("ziplogs", old.get("id").asText());
        }
        ObjectNode ziplog = object();
        ziplog.put("status", "complete");
        ziplog.put("size", bytes.size());
        m_store.add("ziplogs", null, ziplog);
        ziplog.put("uri", "/ziplogs/logs-" + ziplog.get("id").asText() + ".zip");
        return object();
    }

    private ObjectNode ziplog() {
        List<ObjectNode> ziplogs = m_store.list("ziplogs", null);
        if (ziplogs.isEmpty()) {
            throw new ApiError(NOT_FOUND, "No ziplog was generated");
        }
        return ziplogs.get(0);
    }

    private JsonNode getZiplogInfo(Call c) {
        ObjectNode ziplog = ziplog();
        ObjectNode answer = object();
        answer.set("status", ziplog.get("status"));
        answer.set("date", ziplog.get("createdAt"));
        answer.set("size", ziplog.get("size"));
        answer.put("exit_code", "0");
        return answer;
    }

    private JsonNode getActionInfo(Call c) {
        ObjectNode action = m_store.action(c.required("actionId"));
        if (action == null) {
            throw new ApiError(NOT_FOUND, "No action " + c.text("actionId"));
        }
        ObjectNode answer = object();
        answer.putArray("actions").add(action.deepCopy());
        return answer;
    }

    // ---------------------------------------------------------------- sites

    /** The site with this id, or the current site when id is null. */
    private ObjectNode site(Call c, String id) {
        ObjectNode site = m_store.get("sites", id == null ? c.siteId() : id);
        if (site == null) {
            throw new ApiError(NOT_FOUND, "No site with id " + id);
        }
        return site;
    }

    private void checkSiteNames(ObjectNode site, String name, String urlName) {
        for (ObjectNode other : m_store.list("sites", null)) {
            if (other != site && (other.get("name").asText().equalsIgnoreCase(name) || other.get("urlName").asText().equalsIgnoreCase(urlName))) {
                throw new ApiError(NAME_TAKEN, "A site named " + name + " or " + urlName + " exists");
            }
        }
    }

    private JsonNode createSite(Call c) {
        requireServerAdmin(c, null);
        JsonNode settings = c.params.path("settings");
        String name = settings.path("name").asText("");
        String urlName = settings.path("urlName").asText("");
        if (name.isEmpty() || urlName.isEmpty()) {
            throw new ApiError(INVALID_PARAMS, "A site needs settings.name and settings.urlName");
        }
        checkSiteNames(null, name, urlName);
        ObjectNode site = m_store.addSite(name, urlName);
        changeSite(site, c.params);
        return siteView(site);
    }

    /** Takes settings, subscriptionSettings and siteAdminSettings into the site. */
    private static void changeSite(ObjectNode site, JsonNode params) {
        for (String part : List.of("settings", "subscriptionSettings", "siteAdminSettings")) {
            if (params.path(part).isObject()) {
                merge(site.withObjectProperty(part), params.get(part));
            }
        }
        site.put("name", site.get("settings").get("name").asText());
        site.put("urlName", site.get("settings").get("urlName").asText());
    }

    private JsonNode getSites(Call c) {
        List<ObjectNode> views = new ArrayList<>();
        for (ObjectNode site : m_store.list("sites", null)) {
            if (m_store.siteRole(c.user, site.get("id").asText()) != null) {
                views.add(siteView(site));
            }
        }
        return Listing.answer("sites", views, c.params.get("filter"), c.params.get("page"), c.params.get("order"));
    }

    private JsonNode getSiteNames(Call c) {
        List<ObjectNode> names = new ArrayList<>();
        for (String siteId : m_store.siteIdsOf(c.user)) {
            ObjectNode site = m_store.get("sites", siteId);
            names.add(object().put("id", siteId).put("name", site.get("name").asText()).put("urlName", site.get("urlName").asText()));
        }
        return Listing.answer("siteNames", names, c.params.get("filter"), c.params.get("page"), c.params.get("order"));
    }

    private JsonNode getSiteSettingsForSiteAdmin(Call c) {
        requireSiteAdmin(c);
        ObjectNode site = site(c, c.text("id"));
        ObjectNode answer = object();
        answer.put("id", site.get("id").asText());
        answer.set("siteAdminSettings", site.path("siteAdminSettings").deepCopy());
        answer.set("subscriptionSettings", site.path("subscriptionSettings").deepCopy());
        return answer;
    }

    private JsonNode updateSite(Call c) {
        requireServerAdmin(c, null);
        ObjectNode site = site(c, c.required("id"));
        JsonNode settings = c.params.path("settings");
        checkSiteNames(site, settings.path("name").asText(site.get("name").asText()),
                settings.path("urlName").asText(site.get("urlName").asText()));
        changeSite(site, c.params);
        m_store.touch(site);
        return siteView(site);
    }

    private JsonNode updateSiteAvailability(Call c) {
        requireServerAdmin(c, null);
        String availability = c.required("availability");
        if (!availability.equals("active") && !availability.equals("suspended")) {
            throw new ApiError(INVALID_PARAMS, "Unknown availability " + availability);
        }
        for (String id : c.ids("ids")) {
            ObjectNode site = site(c, id);
            site.put("availability", availability);
            site.put("status", availability);
        }
        return object();
    }

    private JsonNode updateSiteStartPage(Call c) {
        requireSiteAdmin(c);
        ObjectNode site = site(c, c.text("siteId"));
        site.withObjectProperty("siteAdminSettings").put("siteStartPageUri", c.required("startPage"));
        return object();
    }

    /** The current site's SAML configuration, made on first use; enable changes it when not null. */
    private JsonNode samlConfiguration(Call c, Boolean enable) {
        requireSiteAdmin(c);
        ObjectNode site = site(c, null);
        if (!site.has("_saml")) {
            // The SAML service-provider URLs are built from the request's Host header with plain
            // http and the site's luid; no certificate or metadata lies behind them, and
            // allowEmbeddedAuthentication always starts false.
            String host = "http://" + c.request.getHeader("Host");
            String prefix = host + "/samlservice/public/sp/";
            ObjectNode saml = site.putObject("_saml");
            saml.put("enabled", false);
            saml.put("serviceProviderEntityId", prefix + "metadata?alias=" + site.get("luid").asText());
            saml.put("acsUrl", prefix + "SSO?alias=" + site.get("luid").asText());
            saml.put("certificateUrl", prefix + "certificate?alias=" + site.get("luid").asText());
            saml.put("testLoginUrl", prefix + "login?alias=" + site.get("luid").asText());
            saml.put("allowEmbeddedAuthentication", false);
            saml.put("downloadLogEndpoint", prefix + "log?alias=" + site.get("luid").asText());
        }
        if (enable != null) {
            ((ObjectNode) site.get("_saml")).put("enabled", enable.booleanValue());
        }
        return site.get("_saml").deepCopy();
    }

    private JsonNode deleteSites(Call c) {
        requireServerAdmin(c, null);
        List<ObjectNode> sites = new ArrayList<>();
        for (String id : c.ids("ids")) {
            ObjectNode site = site(c, id);
            if (site == m_store.defaultSite()) {
                throw new ApiError(NOT_ALLOWED, "The default site cannot be deleted");
            }
            sites.add(site);
        }
        sites.forEach(site -> m_store.removeSite(site.get("id").asText()));
        return object();
    }

    /** Removes the site's identity provider: its SAML configuration goes, and SAML sign-in to the site is refused. */
    private JsonNode removeIdentityProvider(Call c) {
        requireSiteAdmin(c);
        ObjectNode site = site(c, null);
        if (site.path("_identityProviderRemoved").asBoolean()) {
            throw new ApiError(NOT_FOUND, "Site " + site.get("urlName").asText() + " has no identity provider");
        }
        JsonNode removed = samlConfiguration(c, false);
        site.remove("_saml");
        site.put("_identityProviderRemoved", true);
        return removed;
    }

    private JsonNode getSiteBridgeSettings(Call c) {
        requireSiteAdmin(c);
        ObjectNode site = site(c, c.text("id"));
        JsonNode settings = site.path("siteAdminBridgeSettings");
        return object().put("id", site.get("id").asText()).set("siteAdminBridgeSettings", settings.isObject() ? settings.deepCopy() : object());
    }

    /** Removes the named devices of the owner from the current site's remote agents; each must be there. */
    private JsonNode deleteUserRemoteAgents(Call c) {
        requireSiteAdmin(c);
        String ownerId = user(c.required("ownerId")).get("id").asText();
        List<String> deviceIds = c.ids("deviceIds");
        if (deviceIds.isEmpty()) {
            throw new ApiError(INVALID_PARAMS, "No device ids given");
        }
        JsonNode agents = site(c, null).path("siteAdminBridgeSettings").path("remoteAgentSettings").path("agents");
        for (String deviceId : deviceIds) {
            boolean found = false;
            for (JsonNode agent : agents) {
                found |= ownerId.equals(agent.path("ownerId").asText()) && deviceId.equals(agent.path("deviceId").asText());
            }
            if (!found) {
                throw new ApiError(NOT_FOUND, "No remote agent " + deviceId + " of user " + ownerId);
            }
        }
        for (int i = agents.size() - 1; i >= 0; i--) {
            if (ownerId.equals(agents.get(i).path("ownerId").asText()) && deviceIds.contains(agents.get(i).path("deviceId").asText())) {
                ((ArrayNode) agents).remove(i);
            }
        }
        return object();
    }

    /** The current site's sheet-image settings for a mobile device. */
    private JsonNode enrollDevice(Call c) {
        // Every param of the call is ignored and no device is recorded; the answer only mirrors
        // the current site's sheet-image settings, with false or 0 where a setting is missing.
        JsonNode settings = site(c, null).path("settings");
        return object().put("sheetImageCachingAllowed", settings.path("sheetImageEnabled").asBoolean())
                .put("sheetImageMaxAgeFloor", settings.path("sheetImageMaxAgeFloor").asInt())
                .put("sheetImageMaxAgeCeiling", settings.path("sheetImageMaxAgeCeiling").asInt());
    }

    // ---------------------------------------------------------------- projects

    /** The projects above the given one, the top-level project first. */
    private JsonNode getProjectAncestors(Call c) {
        List<ObjectNode> ancestors = new ArrayList<>();
        ObjectNode project = stored(c, "projects", c.required("id"));
        while (project.hasNonNull("parentProjectId")) {
            project = stored(c, "projects", project.get("parentProjectId").asText());
            ancestors.add(0, object().put("id", project.get("id").asText()).put("name", project.get("name").asText()));
        }
        return Listing.answer("projects", ancestors, null, null, null);
    }

    // ---------------------------------------------------------------- users and groups

    private String siteRoleParam(Call c, String fallback) {
        String role = c.has("siteRole") ? c.text("siteRole") : fallback;
        if (role != null && !SITE_ROLES.contains(role)) {
            throw new ApiError(INVALID_PARAMS, "Unknown site role " + role);
        }
        return role;
    }

    private ObjectNode usersAnswer(List<ObjectNode> users, String siteId) {
        ObjectNode answer = object();
        ArrayNode list = answer.putArray("users");
        users.forEach(user -> list.add(userView(user, siteId)));
        return answer;
    }

    /** A local user with the decrypted password; onSite adds them to the current site with siteRole. */
    private JsonNode createLocalUser(Call c, boolean onSite) throws GeneralSecurityException {
        requireSiteAdmin(c);
        String username = c.required("username");
        String role = onSite ? siteRoleParam(c, "Unlicensed") : null;
        String password = decryptPassword(c);
        if (m_store.findUser(username) != null) {
            throw new ApiError(USER_EXISTS, "A user named " + username + " exists");
        }
        ObjectNode user = m_store.addUser(username, password, c.text("displayName"), c.text("email"), "local");
        if (onSite) {
            m_store.setSiteRole(user, c.siteId(), role);
        }
        return usersAnswer(List.of(user), c.siteId());
    }

    private JsonNode addUsersToSite(Call c) {
        requireSiteAdmin(c);
        String role = siteRoleParam(c, "Unlicensed");
        List<ObjectNode> users = new ArrayList<>();
        for (String username : c.ids("usernames")) {
            ObjectNode user = m_store.findUser(username);
            if (user == null) {
                throw new ApiError(NOT_FOUND, "No user named " + username);
            }
            users.add(user);
        }
        users.forEach(user -> m_store.setSiteRole(user, c.siteId(), role));
        return usersAnswer(users, c.siteId());
    }

    /** The directory user with this name: the existing user, else a new one in the directory's domain. */
    private ObjectNode directoryUser(String username) {
        ObjectNode user = m_store.findUser(username);
        if (user == null) {
            String domain = m_store.data().path("directory").path("domainName").asText("local");
            user = m_store.addUser(username, null, username, username + "@" + domain, domain);
        }
        return user;
    }

    /** The stand-in acts as the directory: it knows every name it is asked for. */
    private JsonNode importFromDirectory(Call c, boolean onSite) {
        requireSiteAdmin(c);
        String role = onSite ? siteRoleParam(c, "Unlicensed") : null;
        List<ObjectNode> users = new ArrayList<>();
        for (String username : c.ids("usernames")) {
            ObjectNode user = directoryUser(username);
            if (onSite) {
                m_store.setSiteRole(user, c.siteId(), role);
            }
            users.add(user);
        }
        return usersAnswer(users, c.siteId());
    }

    private JsonNode importExternalUsers(Call c) {
        requireSiteAdmin(c);
        String role = siteRoleParam(c, "Unlicensed");
        List<ObjectNode> users = new ArrayList<>();
        for (String email : c.ids("emailAddresses")) {
            ObjectNode user = m_store.findUser(email);
            if (user == null) {
                user = m_store.addUser(email, null, email, email, "external");
            }
            m_store.setSiteRole(user, c.siteId(), role);
            users.add(user);
        }
        ObjectNode answer = usersAnswer(users, c.siteId());
        if (!users.isEmpty()) {
            ObjectNode last = users.get(users.size() - 1);
            answer.set("id", last.get("id"));
            answer.set("username", last.get("username"));
            answer.set("displayName", last.get("displayName"));
        }
        return answer;
    }

    private JsonNode listUsers(Call c, boolean server) {
        if (server) {
            requireServerAdmin(c, null);
        }
        List<ObjectNode> views = new ArrayList<>();
        for (ObjectNode user : server ? m_store.list("users", null) : m_store.siteUsers(c.siteId())) {
            views.add(userView(user, c.siteId()));
        }
        return Listing.answer("users", views, c.params.get("filter"), c.params.get("page"), c.params.get("order"));
    }

    private ObjectNode user(String id) {
        ObjectNode user = m_store.get("users", id);
        if (user == null) {
            throw new ApiError(NOT_FOUND, "No user with id " + id);
        }
        return user;
    }

    private JsonNode getUsersSiteRoles(Call c) {
        requireServerAdmin(c, null);
        ObjectNode answer = object();
        ArrayNode list = answer.putArray("users");
        for (String id : c.ids("ids")) {
            ObjectNode user = user(id);
            ObjectNode entry = list.addObject().put("id", id);
            ArrayNode sites = entry.putArray("sites");
            for (String siteId : m_store.siteIdsOf(user)) {
                sites.addObject().put("siteId", siteId).put("siteRole", m_store.siteRole(user, siteId))
                        .put("siteName", m_store.get("sites", siteId).get("name").asText());
            }
        }
        return answer;
    }

    private static ObjectNode resultsAnswer(List<String> ids) {
        ObjectNode answer = object();
        ArrayNode results = answer.putArray("results");
        ids.forEach(id -> results.addObject().put("id", id).putArray("codes"));
        return answer;
    }

    private JsonNode updateUsersSiteRole(Call c) {
        requireSiteAdmin(c);
        String role = siteRoleParam(c, null);
        if (role == null || role.equals(Store.SERVER_ADMINISTRATOR)) {
            throw new ApiError(INVALID_PARAMS, "A site role other than ServerAdministrator is needed");
        }
        List<String> ids = c.ids("userIds");
        for (String id : ids) {
            ObjectNode user = user(id);
            if (m_store.siteRole(user, c.siteId()) == null) {
                throw new ApiError(NOT_FOUND, "User " + id + " is not on this site");
            }
            m_store.setSiteRole(user, c.siteId(), role);
        }
        return resultsAnswer(ids);
    }

    /** server: the server administrator flag; else site administration on the current site. */
    private JsonNode updateAdminStatus(Call c, boolean server) {
        boolean admin = c.bool("admin", false);
        List<String> ids = c.ids("userIds");
        requireAdmin(c, server);
        for (String id : ids) {
            ObjectNode user = user(id);
            if (server) {
                user.put("_serverAdmin", admin);
                continue;
            }
            String role = m_store.siteRole(user, c.siteId());
            if (role == null || role.equals(Store.SERVER_ADMINISTRATOR)) {
                continue;
            }
            boolean creator = role.equals("Creator") || role.equals("SiteAdministratorCreator");
            m_store.setSiteRole(user, c.siteId(), admin ? (creator ? "SiteAdministratorCreator" : "SiteAdministratorExplorer")
                    : role.startsWith("SiteAdministrator") ? (creator ? "Creator" : "Explorer") : role);
        }
        return resultsAnswer(ids);
    }

    /** server: removes the users from the server; else from the current site only. */
    private JsonNode deleteUsers(Call c, boolean server) {
        List<String> ids = c.ids("ids");
        requireAdmin(c, server);
        for (String id : ids) {
            ObjectNode user = user(id);
            if (id.equals(c.userId())) {
                throw new ApiError(NOT_ALLOWED, "Users cannot delete themselves");
            }
            if (server) {
                m_store.remove("users", id);
            } else {
                removeFromSite(user, c.siteId());
            }
        }
        return resultsAnswer(ids);
    }

    /** Adds the users to the sites of addToSiteRoles [{siteId, siteRole}] and removes them from removeFromSiteIds. */
    private JsonNode updateServerUsersSiteMembership(Call c) {
        requireServerAdmin(c, null);
        List<String> ids = c.ids("userIds");
        List<ObjectNode> users = new ArrayList<>();
        ids.forEach(id -> users.add(user(id)));
        for (JsonNode add : c.params.path("addToSiteRoles")) {
            site(c, add.path("siteId").asText(""));
            if (!SITE_ROLES.contains(add.path("siteRole").asText())) {
                throw new ApiError(INVALID_PARAMS, "Unknown site role " + add.path("siteRole").asText());
            }
        }
        List<String> removed = c.ids("removeFromSiteIds");
        removed.forEach(siteId -> site(c, siteId));
        for (ObjectNode user : users) {
            for (String siteId : removed) {
                removeFromSite(user, siteId);
            }
            for (JsonNode add : c.params.path("addToSiteRoles")) {
                m_store.setSiteRole(user, add.get("siteId").asText(), add.get("siteRole").asText());
            }
        }
        return resultsAnswer(ids);
    }

    private JsonNode createGroup(Call c) {
        requireSiteAdmin(c);
        String name = c.required("name");
        if (m_store.find("groups", c.siteId(), "name", name) != null) {
            throw new ApiError(NAME_TAKEN, "A group named " + name + " exists");
        }
        ObjectNode group = newGroup(name, "local", siteRoleParam(c, null), c.text("grantLicenseMode"));
        return groupView(m_store.add("groups", c.siteId(), group), c.siteId());
    }

    private static ObjectNode newGroup(String name, String domainName, String minimumSiteRole, String grantLicenseMode) {
        ObjectNode group = object();
        group.put("name", name);
        group.put("domainName", domainName);
        group.put("domainType", domainName.equals("local") ? "local" : "activeDirectory");
        group.put("isAllUsersGroup", false);
        group.put("minimumSiteRole", minimumSiteRole);
        group.put("grantLicenseMode", grantLicenseMode);
        group.putArray("_members");
        return group;
    }

    /** Takes the user off the site and out of its groups. */
    private void removeFromSite(ObjectNode user, String siteId) {
        m_store.setSiteRole(user, siteId, null);
        for (ObjectNode group : m_store.list("groups", siteId)) {
            removeMember(group, user.get("id").asText());
        }
    }

    private static void removeMember(ObjectNode group, String userId) {
        ArrayNode members = group.withArray("_members");
        for (int i = members.size() - 1; i >= 0; i--) {
            if (members.get(i).asText().equals(userId)) {
                members.remove(i);
            }
        }
    }

    private JsonNode getUsersGroupMembership(Call c) {
        ObjectNode answer = object();
        ArrayNode members = answer.putArray("members");
        Map<String, ObjectNode> groups = new LinkedHashMap<>();
        for (String id : c.ids("userIds")) {
            ObjectNode user = user(id);
            for (ObjectNode group : m_store.list("groups", c.siteId())) {
                if (isMember(group, user, c.siteId())) {
                    members.addObject().put("userId", id).put("groupId", group.get("id").asText());
                    groups.put(group.get("id").asText(), group);
                }
            }
        }
        ArrayNode list = answer.putArray("groups");
        groups.values().forEach(group -> list.add(groupView(group, c.siteId())));
        return answer;
    }

    private JsonNode updateUsersGroupMembership(Call c) {
        requireSiteAdmin(c);
        List<ObjectNode> users = new ArrayList<>();
        for (String id : c.ids("userIds")) {
            ObjectNode user = user(id);
            if (m_store.siteRole(user, c.siteId()) == null) {
                throw new ApiError(NOT_FOUND, "User " + id + " is not on this site");
            }
            users.add(user);
        }
        for (String groupId : c.ids("removeFromGroupIds")) {
            ObjectNode group = stored(c, "groups", groupId);
            users.forEach(user -> removeMember(group, user.get("id").asText()));
        }
        for (String groupId : c.ids("addToGroupIds")) {
            ObjectNode group = stored(c, "groups", groupId);
            if (group.path("isAllUsersGroup").asBoolean()) {
                continue;
            }
            for (ObjectNode user : users) {
                removeMember(group, user.get("id").asText());
                group.withArray("_members").add(user.get("id").asText());
            }
        }
        return object();
    }

    /** Brings a group of the directory (data file "directory.groups") onto the current site. */
    private void syncGroup(Call c, String name, String domainName, String siteRole, String grantLicenseMode) {
        JsonNode directory = m_store.data().path("directory");
        String domain = directory.path("domainName").asText();
        if (domainName != null && !domainName.isEmpty() && !domainName.equalsIgnoreCase(domain)) {
            throw new ApiError(NOT_FOUND, "No directory domain " + domainName);
        }
        JsonNode found = null;
        for (JsonNode group : directory.path("groups")) {
            if (group.path("name").asText().equalsIgnoreCase(name)) {
                found = group;
            }
        }
        if (found == null) {
            throw new ApiError(NOT_FOUND, "No group " + name + " in the directory");
        }
        ObjectNode group = m_store.find("groups", c.siteId(), "name", found.get("name").asText());
        if (group == null) {
            group = m_store.add("groups", c.siteId(), newGroup(found.get("name").asText(), domain, siteRole, grantLicenseMode));
        } else if (siteRole != null) {
            group.put("minimumSiteRole", siteRole);
        }
        ArrayNode members = group.putArray("_members");
        for (JsonNode username : found.path("members")) {
            ObjectNode user = directoryUser(username.asText());
            String current = m_store.siteRole(user, c.siteId());
            String minimum = group.path("minimumSiteRole").asText("Unlicensed");
            if (current == null || SITE_ROLES.indexOf(current) > SITE_ROLES.indexOf(minimum)) {
                m_store.setSiteRole(user, c.siteId(), minimum);
            }
            members.add(user.get("id").asText());
        }
        m_store.touch(group);
        m_store.data().withObjectProperty("directory").put("lastSyncTime", Store.now());
    }

    private JsonNode syncDirectoryGroup(Call c) {
        requireSiteAdmin(c);
        syncGroup(c, c.required("name"), c.text("domainName"), siteRoleParam(c, null), c.text("grantLicenseMode"));
        return object();
    }

    /** Syncs the named groups, or every directory group of the current site. */
    private JsonNode syncDirectoryGroups(Call c) {
        requireSiteAdmin(c);
        JsonNode named = c.params.path("groups");
        if (named.isArray()) {
            for (JsonNode group : named) {
                syncGroup(c, group.path("name").asText(), group.path("domainName").asText(null), null, null);
            }
        } else {
            for (ObjectNode group : m_store.list("groups", c.siteId())) {
                if ("activeDirectory".equals(group.path("domainType").asText())) {
                    syncGroup(c, group.get("name").asText(), group.get("domainName").asText(), null, null);
                }
            }
        }
        return object();
    }

    /** The old password must be the user's (the signed-in user's, or userId's); both come under one keyId. */
    private JsonNode changeUserPassword(Call c) throws GeneralSecurityException {
        ObjectNode user = c.has("userId") ? user(c.text("userId")) : c.user;
        List<String> passwords = decryptPasswords(c, "oldEncryptedPassword", "newEncryptedPassword");
        if (!passwords.get(0).equals(user.path("_password").asText(null))) {
            throw new ApiError(INVALID_PARAMS, "The old password does not match");
        }
        user.put("_password", passwords.get(1));
        return object();
    }

    /** For each name: whether the server and the current site have a user of that name, and the user's display name. */
    private JsonNode checkUserNames(Call c) {
        ObjectNode answer = object();
        ArrayNode users = answer.putArray("users");
        for (String username : c.ids("usernames")) {
            ObjectNode user = m_store.findUser(username);
            users.addObject().put("username", username).put("displayName", user == null ? null : user.path("displayName").asText())
                    .put("existsOnServer", user != null).put("existsOnSite", user != null && m_store.siteRole(user, c.siteId()) != null);
        }
        return answer;
    }

    /** Makes the first server administrator, a local or a directory user, and signs them in. */
    private JsonNode initializeServer(Call c, boolean local) throws GeneralSecurityException {
        for (ObjectNode user : m_store.list("users", null)) {
            if (Store.isServerAdmin(user)) {
                throw new ApiError(NOT_ALLOWED, "The server has an administrator");
            }
        }
        String username = c.required("username");
        String password = decryptPassword(c);
        if (local && m_store.findUser(username) != null) {
            throw new ApiError(USER_EXISTS, "A user named " + username + " exists");
        }
        ObjectNode user = local ? m_store.addUser(username, password, c.text("displayName"), null, "local") : directoryUser(username);
        user.put("_password", password);
        user.put("_serverAdmin", true);
        // The password is stored for a directory user too, so the new administrator can sign in
        // through login with it; the directory itself is never consulted for a password.
        return signIn(c, user, c.request.getSite());
    }

    /** The groups of the directory (data file "directory.groups") whose names contain name; a directory group is known by its name. */
    private JsonNode searchDirectoryGroups(Call c) {
        requireSiteAdmin(c);
        String name = c.required("name").toLowerCase(Locale.ROOT);
        JsonNode directory = m_store.data().path("directory");
        List<ObjectNode> groups = new ArrayList<>();
        for (JsonNode group : directory.path("groups")) {
            if (group.path("name").asText().toLowerCase(Locale.ROOT).contains(name)) {
                groups.add(object().put("id", group.path("name").asText()).put("name", group.path("name").asText())
                        .put("domainName", directory.path("domainName").asText()));
            }
        }
        return Listing.answer("groups", groups, null, c.params.get("page"), null);
    }

    private JsonNode getUserSettings(Call c) {
        ObjectNode user = c.has("username") ? m_store.findUser(c.text("username")) : c.user;
        if (user == null) {
            throw new ApiError(NOT_FOUND, "No user named " + c.text("username"));
        }
        ObjectNode answer = object();
        for (String field : List.of("email", "language", "locale", "startPage")) {
            answer.set(field, user.path(field).isMissingNode() ? null : user.get(field));
        }
        return answer;
    }
}
