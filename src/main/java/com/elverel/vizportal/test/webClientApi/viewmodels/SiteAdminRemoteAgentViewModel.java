/*
 * Describes one remote agent as seen in the site-admin views and gives it value equality. Fields
 * carry no annotations, so Jackson maps each public field to a JSON key of the same name and
 * builds instances through the no-argument constructor. equals and hashCode both walk the same
 * fourteen fields, which keeps equal objects on equal hash codes when instances sit in sets or
 * maps or are compared in lists.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import java.util.Objects;

public class SiteAdminRemoteAgentViewModel extends ViewModel {
    public String id;
    public String agentName;
    public String ownerId;
    public String ownerFriendlyName;
    public String deviceId;
    public String lastUsed;
    /**
     * Boxed, unlike the other flags, so it can be null; equality treats two nulls as matching.
     */
    public Boolean pooled;
    public boolean modifiable;
    public int extractRefreshDatasourceCount;
    public boolean inServiceMode;

    public boolean supportsLiveQuery;
    public String version;
    public boolean needsUpgrade;
    public String poolId;

    public SiteAdminRemoteAgentViewModel(){
    }

    public SiteAdminRemoteAgentViewModel(String id, String agentName, String ownerId, String ownerFriendlyName, String deviceId, String lastUsed, Boolean pooled, boolean modifiable, int extractRefreshDatasourceCount, boolean inServiceMode, boolean supportsLiveQuery, String version, boolean needsUpgrade, String poolId) {
        this.id = id;
        this.agentName = agentName;
        this.ownerId = ownerId;
        this.ownerFriendlyName = ownerFriendlyName;
        this.deviceId = deviceId;
        this.lastUsed = lastUsed;
        this.pooled = pooled;
        this.modifiable = modifiable;
        this.extractRefreshDatasourceCount = extractRefreshDatasourceCount;
        this.inServiceMode = inServiceMode;
        this.supportsLiveQuery = supportsLiveQuery;
        this.version = version;
        this.needsUpgrade = needsUpgrade;
        this.poolId = poolId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // Comparing exact classes rather than using instanceof means an instance of a subclass
        // never equals a plain one, which keeps equals symmetric.
        if (getClass() != obj.getClass()) return false;
        final SiteAdminRemoteAgentViewModel other = (SiteAdminRemoteAgentViewModel) obj;
        return compareTo(other);
    }

    /**
     * Despite its name this returns a match flag, not an ordering, and the class does not
     * implement Comparable. Every field must match, so two agents alike in all but lastUsed are
     * unequal; the primitive fields are boxed before Objects.equals compares them.
     */
    private boolean compareTo(SiteAdminRemoteAgentViewModel other) {
        return Objects.equals(this.id, other.id) && Objects.equals(this.agentName, other.agentName) &&
                Objects.equals(this.ownerId, other.ownerId) &&
                Objects.equals(this.ownerFriendlyName, other.ownerFriendlyName) &&
                Objects.equals(this.deviceId, other.deviceId) &&
                Objects.equals(this.lastUsed, other.lastUsed) && Objects.equals(this.pooled, other.pooled) &&
                Objects.equals(this.modifiable, other.modifiable) &&
                Objects.equals(this.extractRefreshDatasourceCount, other.extractRefreshDatasourceCount) &&
                Objects.equals(this.inServiceMode, other.inServiceMode) &&
                Objects.equals(this.supportsLiveQuery, other.supportsLiveQuery) &&
                Objects.equals(this.version, other.version) &&
                Objects.equals(this.needsUpgrade, other.needsUpgrade) &&
                Objects.equals(this.poolId, other.poolId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.id, this.agentName, this.ownerId, this.ownerFriendlyName, this.deviceId,
                this.lastUsed, this.pooled, this.modifiable, this.extractRefreshDatasourceCount, this.inServiceMode,
                this.supportsLiveQuery, this.version, this.needsUpgrade, this.poolId);
    }
}
