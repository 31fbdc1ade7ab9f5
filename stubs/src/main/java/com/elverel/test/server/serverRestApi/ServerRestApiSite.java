// Replacement for the maker's outside test library, which is not available here:
// site payload of the REST API: the attributes of a <site> element.
package com.elverel.test.server.serverRestApi;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerRestApiSite {

    /** The attribute names, in the order they are written. */
    public static final List<String> ATTRIBUTES = Collections.unmodifiableList(Arrays.asList(
            "name", "contentUrl", "adminMode", "userQuota", "storageQuota",
            "tierCreatorCapacity", "tierExplorerCapacity", "tierViewerCapacity",
            "revisionHistoryEnabled", "revisionLimit", "disableSubscriptions", "subscribeOthersEnabled",
            "allowSubscriptionAttachments", "guestAccessEnabled", "cacheWarmupEnabled", "commentingEnabled",
            "requestAccessEnabled", "dataAlertsEnabled", "metricsContentTypeEnabled", "userVisibilityMode"));

    private final Map<String, String> m_attributes = new HashMap<>();

    public ServerRestApiSite() {
    }

    /** Value of one of ATTRIBUTES, or null when unset. */
    public String getAttribute(String name) {
        return m_attributes.get(name);
    }

    /** Sets one of ATTRIBUTES; other names are ignored. */
    public void setAttribute(String name, String value) {
        if (ATTRIBUTES.contains(name)) {
            m_attributes.put(name, value);
        }
    }

    public String getName() { return getAttribute("name"); }
    public void setName(String v) { setAttribute("name", v); }

    public String getContentUrl() { return getAttribute("contentUrl"); }
    public void setContentUrl(String v) { setAttribute("contentUrl", v); }

    public String getAdminMode() { return getAttribute("adminMode"); }
    public void setAdminMode(String v) { setAttribute("adminMode", v); }

    public String getUserQuota() { return getAttribute("userQuota"); }
    public void setUserQuota(String v) { setAttribute("userQuota", v); }

    public String getStorageQuota() { return getAttribute("storageQuota"); }
    public void setStorageQuota(String v) { setAttribute("storageQuota", v); }

    public String getTierCreatorCapacity() { return getAttribute("tierCreatorCapacity"); }
    public void setTierCreatorCapacity(String v) { setAttribute("tierCreatorCapacity", v); }

    public String getTierExplorerCapacity() { return getAttribute("tierExplorerCapacity"); }
    public void setTierExplorerCapacity(String v) { setAttribute("tierExplorerCapacity", v); }

    public String getTierViewerCapacity() { return getAttribute("tierViewerCapacity"); }
    public void setTierViewerCapacity(String v) { setAttribute("tierViewerCapacity", v); }

    public String getRevisionHistoryEnabled() { return getAttribute("revisionHistoryEnabled"); }
    public void setRevisionHistoryEnabled(String v) { setAttribute("revisionHistoryEnabled", v); }

    public String getRevisionLimit() { return getAttribute("revisionLimit"); }
    public void setRevisionLimit(String v) { setAttribute("revisionLimit", v); }

    public String getDisableSubscriptions() { return getAttribute("disableSubscriptions"); }
    public void setDisableSubscriptions(String v) { setAttribute("disableSubscriptions", v); }

    public String getSubscribeOthersEnabled() { return getAttribute("subscribeOthersEnabled"); }
    public void setSubscribeOthersEnabled(String v) { setAttribute("subscribeOthersEnabled", v); }

    public String getAllowSubscriptionAttachments() { return getAttribute("allowSubscriptionAttachments"); }
    public void setAllowSubscriptionAttachments(String v) { setAttribute("allowSubscriptionAttachments", v); }

    public String getGuestAccessEnabled() { return getAttribute("guestAccessEnabled"); }
    public void setGuestAccessEnabled(String v) { setAttribute("guestAccessEnabled", v); }

    public String getCacheWarmupEnabled() { return getAttribute("cacheWarmupEnabled"); }
    public void setCacheWarmupEnabled(String v) { setAttribute("cacheWarmupEnabled", v); }

    public String getCommentingEnabled() { return getAttribute("commentingEnabled"); }
    public void setCommentingEnabled(String v) { setAttribute("commentingEnabled", v); }

    public String getRequestAccessEnabled() { return getAttribute("requestAccessEnabled"); }
    public void setRequestAccessEnabled(String v) { setAttribute("requestAccessEnabled", v); }

    public String getDataAlertsEnabled() { return getAttribute("dataAlertsEnabled"); }
    public void setDataAlertsEnabled(String v) { setAttribute("dataAlertsEnabled", v); }

    public String getMetricsContentTypeEnabled() { return getAttribute("metricsContentTypeEnabled"); }
    public void setMetricsContentTypeEnabled(String v) { setAttribute("metricsContentTypeEnabled", v); }

    public String getUserVisibilityMode() { return getAttribute("userVisibilityMode"); }
    public void setUserVisibilityMode(String v) { setAttribute("userVisibilityMode", v); }
}
