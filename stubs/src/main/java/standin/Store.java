// A plain stand-in of the server for local runs, not the real server: its in-memory state, seeded
// from the users and sites of ServerTestConfig and from standin-data.json.
package standin;

import com.elverel.test.server.configuration.ServerTestConfig;
import com.elverel.test.server.configuration.Site;
import com.elverel.test.server.configuration.User;
import com.elverel.test.server.configuration.UserRole;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.security.PrivateKey;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Objects are Jackson ObjectNodes grouped by kind (the plural name the JSON API lists them under,
 * e.g. "projects"), each with a digit-string "id". Fields whose names start with "_" are the
 * stand-in's own bookkeeping and are never sent: "_siteId" (the site an object belongs to),
 * "_password", "_serverAdmin" and "_sites" (site id to site role) on users.
 * All methods lock the store, so handlers on several threads see one state.
 */
public final class Store {

    public static final ObjectMapper MAPPER = new ObjectMapper();

    public static final String SITE_ID = "_siteId";
    public static final String SERVER_ADMINISTRATOR = "ServerAdministrator";

    private static final String DATA_FILE = "standin-data.json";
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    /** A signed-in browser session, keyed by the workgroup_session_id cookie. */
    public static final class Session {
        public final String id;
        public final String xsrfToken;
        public final String userId;
        public volatile String siteId;

        Session(String userId, String siteId) {
            this.id = UUID.randomUUID().toString().replace("-", "");
            this.xsrfToken = UUID.randomUUID().toString().replace("-", "");
            this.userId = userId;
            this.siteId = siteId;
        }
    }

    private final Map<String, Map<String, ObjectNode>> m_objects = new LinkedHashMap<>();
    private final Map<String, Session> m_sessions = new ConcurrentHashMap<>();
    private final Map<String, PrivateKey> m_keys = new ConcurrentHashMap<>();
    private final Map<String, ObjectNode> m_actions = new ConcurrentHashMap<>();
    private final ObjectNode m_data;
    private ObjectNode m_serverSettings;
    private int m_lastId;
    private int m_lastActionId;

    private Store(ObjectNode data) {
        m_data = data;
        m_serverSettings = ((ObjectNode) data.path("serverSettings")).deepCopy();
        addAll(data.path("serverObjects"), null);
    }

    /** A store with the data file's objects, the configured users and the configured sites. */
    public static Store fromConfig(ServerTestConfig config) {
        Store store = new Store(readDataFile());
        List<ObjectNode> users = new ArrayList<>();
        for (User user : config.getUsers()) {
            ObjectNode added = store.addUser(user.getName(), user.getPassword(), user.getFriendlyName(), user.getEmail(), "local");
            added.put("_serverAdmin", user.getRole() == UserRole.SystemAdmin);
            users.add(added);
        }
        for (Site site : config.getSites()) {
            store.addSite(site.getName(), site.getContentUrl() == null ? "" : site.getContentUrl());
        }
        for (int i = 0; i < users.size(); i++) {
            User user = config.getUsers().get(i);
            ObjectNode site = store.findSite(user.getSite() == null ? "" : user.getSite());
            if (user.getRole() != UserRole.SystemAdmin && site != null) {
                store.setSiteRole(users.get(i), site.get("id").asText(), siteRoleOf(user.getRole()));
            }
        }
        return store;
    }

    private static String siteRoleOf(UserRole role) {
        switch (role) {
            case SiteAdmin:
                return "SiteAdministratorCreator";
            case ProjectLeader:
                return "Creator";
            case PublisherOnly:
                return "ExplorerCanPublish";
            case BasicUser:
                return "Viewer";
            default:
                return "Explorer";
        }
    }

    private static ObjectNode readDataFile() {
        try (InputStream in = Store.class.getClassLoader().getResourceAsStream(DATA_FILE)) {
            return in == null ? MAPPER.createObjectNode() : (ObjectNode) MAPPER.readTree(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The data file as read (its "directory", "server", ... sections). */
    public ObjectNode data() {
        return m_data;
    }

    public static String now() {
        return ISO.format(ZonedDateTime.now(ZoneOffset.UTC));
    }

    // ---- objects ----

    /** Stores obj under kind with a new id (and siteId, when not null); returns obj. */
    public synchronized ObjectNode add(String kind, String siteId, ObjectNode obj) {
        String id = Integer.toString(++m_lastId);
        obj.put("id", id);
        if (!obj.has("luid")) {
            obj.put("luid", UUID.randomUUID().toString());
        }
        if (!obj.has("createdAt")) {
            obj.put("createdAt", now());
        }
        obj.put("updatedAt", obj.get("createdAt").asText());
        if (siteId != null) {
            obj.put(SITE_ID, siteId);
        }
        m_objects.computeIfAbsent(kind, k -> new LinkedHashMap<>()).put(id, obj);
        return obj;
    }

    private void addAll(JsonNode objectsByKind, String siteId) {
        for (Iterator<Map.Entry<String, JsonNode>> it = objectsByKind.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> kind = it.next();
            for (JsonNode obj : kind.getValue()) {
                add(kind.getKey(), siteId, ((ObjectNode) obj).deepCopy());
            }
        }
    }

    public synchronized boolean hasKind(String kind) {
        return m_objects.containsKey(kind);
    }

    public synchronized ObjectNode get(String kind, String id) {
        Map<String, ObjectNode> objects = m_objects.get(kind);
        return objects == null || id == null ? null : objects.get(id);
    }

    /** The objects of kind in the order they were added; only those of siteId when not null. */
    public synchronized List<ObjectNode> list(String kind, String siteId) {
        List<ObjectNode> result = new ArrayList<>();
        for (ObjectNode obj : m_objects.getOrDefault(kind, Map.of()).values()) {
            if (siteId == null || !obj.has(SITE_ID) || siteId.equals(obj.get(SITE_ID).asText())) {
                result.add(obj);
            }
        }
        return result;
    }

    /** The first object of kind (in siteId when not null) whose field equals value, ignoring case. */
    public synchronized ObjectNode find(String kind, String siteId, String field, String value) {
        for (ObjectNode obj : list(kind, siteId)) {
            if (obj.has(field) && obj.get(field).asText().equalsIgnoreCase(value)) {
                return obj;
            }
        }
        return null;
    }

    public synchronized boolean remove(String kind, String id) {
        Map<String, ObjectNode> objects = m_objects.get(kind);
        return objects != null && objects.remove(id) != null;
    }

    /** Marks obj as changed now. */
    public synchronized void touch(ObjectNode obj) {
        obj.put("updatedAt", now());
    }

    // ---- sites ----

    /**
     * A new active site, with the objects every site starts with (data file "siteObjects"), owned
     * by the first user.
     */
    public synchronized ObjectNode addSite(String name, String urlName) {
        ObjectNode site = MAPPER.createObjectNode();
        site.put("name", name);
        site.put("urlName", urlName);
        site.put("status", "active");
        site.put("availability", "active");
        site.put("storageUsedBytes", 0);
        site.put("storageQuotaPercentUsed", 0);
        ObjectNode settings = ((ObjectNode) m_data.path("siteSettings")).deepCopy();
        settings.put("name", name);
        settings.put("urlName", urlName);
        site.set("settings", settings);
        site.set("subscriptionSettings", m_data.path("siteSubscriptionSettings").deepCopy());
        site.set("siteAdminSettings", m_data.path("siteAdminSettings").deepCopy());
        add("sites", null, site);
        addAll(m_data.path("siteObjects"), site.get("id").asText());
        List<ObjectNode> users = list("users", null);
        for (ObjectNode obj : m_objects.values().stream().flatMap(m -> m.values().stream()).toList()) {
            if (!users.isEmpty() && site.get("id").asText().equals(obj.path(SITE_ID).asText()) && !obj.has("ownerId")) {
                obj.put("ownerId", users.get(0).get("id").asText());
            }
        }
        return site;
    }

    /** The site with this url name ("" is the default site), ignoring case, or null. */
    public synchronized ObjectNode findSite(String urlName) {
        return find("sites", null, "urlName", urlName);
    }

    public synchronized ObjectNode defaultSite() {
        ObjectNode site = findSite("");
        return site != null ? site : list("sites", null).get(0);
    }

    public synchronized void removeSite(String siteId) {
        for (Map<String, ObjectNode> objects : m_objects.values()) {
            objects.values().removeIf(obj -> obj.has(SITE_ID) && siteId.equals(obj.get(SITE_ID).asText()));
        }
        for (ObjectNode user : list("users", null)) {
            user.withObjectProperty("_sites").remove(siteId);
        }
        remove("sites", siteId);
    }

    // ---- users ----

    public synchronized ObjectNode addUser(String username, String password, String displayName, String email, String domainName) {
        ObjectNode user = MAPPER.createObjectNode();
        user.put("username", username);
        user.put("displayName", displayName == null ? username : displayName);
        user.put("email", email);
        user.put("domainName", domainName);
        user.put("language", m_serverSettings.path("defaultLanguage").asText("en"));
        user.put("locale", m_serverSettings.path("defaultLocale").asText("en_US"));
        user.put("startPage", "");
        user.put("_password", password);
        user.put("_serverAdmin", false);
        user.putObject("_sites");
        return add("users", null, user);
    }

    public synchronized ObjectNode findUser(String username) {
        return find("users", null, "username", username);
    }

    public static boolean isServerAdmin(ObjectNode user) {
        return user.path("_serverAdmin").asBoolean();
    }

    /** A site role that administers the site: a server or site administrator. */
    static boolean isAdminRole(String role) {
        return role != null && (role.equals(SERVER_ADMINISTRATOR) || role.startsWith("SiteAdministrator"));
    }

    /** The user's role on the site: ServerAdministrator for server admins, null for non-members. */
    public synchronized String siteRole(ObjectNode user, String siteId) {
        if (isServerAdmin(user)) {
            return SERVER_ADMINISTRATOR;
        }
        JsonNode role = user.path("_sites").get(siteId);
        return role == null ? null : role.asText();
    }

    /** Adds the user to the site with this role, or takes them off it when role is null. */
    public synchronized void setSiteRole(ObjectNode user, String siteId, String role) {
        if (role == null) {
            user.withObjectProperty("_sites").remove(siteId);
        } else {
            user.withObjectProperty("_sites").put(siteId, role);
        }
    }

    /** The ids of the sites the user can sign in to. */
    /** The users with a role on the site. */
    public synchronized List<ObjectNode> siteUsers(String siteId) {
        List<ObjectNode> users = new ArrayList<>();
        for (ObjectNode user : list("users", null)) {
            if (siteRole(user, siteId) != null) {
                users.add(user);
            }
        }
        return users;
    }

    public synchronized List<String> siteIdsOf(ObjectNode user) {
        List<String> ids = new ArrayList<>();
        for (ObjectNode site : list("sites", null)) {
            if (siteRole(user, site.get("id").asText()) != null) {
                ids.add(site.get("id").asText());
            }
        }
        return ids;
    }

    // ---- server settings ----

    public synchronized ObjectNode serverSettings() {
        return m_serverSettings;
    }

    public synchronized void resetServerSettings() {
        m_serverSettings = ((ObjectNode) m_data.path("serverSettings")).deepCopy();
    }

    // ---- sessions, sign-in keys, actions ----

    public Session newSession(String userId, String siteId) {
        Session session = new Session(userId, siteId);
        m_sessions.put(session.id, session);
        return session;
    }

    /** The live session with this id whose user still exists and is still on its site, or null. */
    public synchronized Session session(String id) {
        Session session = id == null ? null : m_sessions.get(id);
        ObjectNode user = session == null ? null : get("users", session.userId);
        return user == null || get("sites", session.siteId) == null || siteRole(user, session.siteId) == null
                ? null : session;
    }

    public void endSession(String id) {
        if (id != null) {
            m_sessions.remove(id);
        }
    }

    /** Keeps the private key of a generated key pair under a new key id. */
    public String addKey(PrivateKey key) {
        String keyId = UUID.randomUUID().toString();
        m_keys.put(keyId, key);
        return keyId;
    }

    /** The private key of keyId, usable once; null when unknown. */
    public PrivateKey takeKey(String keyId) {
        return keyId == null ? null : m_keys.remove(keyId);
    }

    /** Records a finished background action and returns its id. The stand-in runs all work at once. */
    public synchronized String completedAction(String type) {
        String id = Integer.toString(++m_lastActionId);
        ObjectNode action = MAPPER.createObjectNode();
        action.put("id", id);
        action.put("type", type);
        action.put("state", "completed");
        action.put("succeeded", true);
        action.put("percentComplete", 100);
        m_actions.put(id, action);
        return id;
    }

    public ObjectNode action(String id) {
        return id == null ? null : m_actions.get(id);
    }
}
