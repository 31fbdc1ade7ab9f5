/*
 * Holds aggregated license counts for a site: totals and used counts for the explorer, creator and
 * viewer roles, plus a count of unlicensed users. Jackson binds each count to the key in the
 * matching JsonFieldNames constant. All counts are primitive longs, so a missing key reads as zero
 * rather than null.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SiteLicensingAggregatedNumbersViewModel extends ViewModel {

    public static class JsonFieldNames {
        public static final String TOTAL_EXPLORER_USERS = "totalExplorerUsers";
        public static final String TOTAL_CREATOR_USERS = "totalCreatorUsers";
        public static final String TOTAL_VIEWER_USERS = "totalViewerUsers";
        public static final String USED_EXPLORER_USERS = "usedExplorerUsers";
        public static final String USED_CREATOR_USERS = "usedCreatorUsers";
        public static final String USED_VIEWER_USERS = "usedViewerUsers";
        public static final String TOTAL_UNLICENSED_USERS = "totalUnlicensedUsers";
    }

    @JsonProperty(JsonFieldNames.TOTAL_EXPLORER_USERS)
    public long totalExplorerUsers;

    @JsonProperty(JsonFieldNames.TOTAL_CREATOR_USERS)
    public long totalCreatorUsers;

    @JsonProperty(JsonFieldNames.TOTAL_VIEWER_USERS)
    public long totalViewerUsers;

    @JsonProperty(JsonFieldNames.USED_EXPLORER_USERS)
    public long usedExplorerUsers;

    @JsonProperty(JsonFieldNames.USED_CREATOR_USERS)
    public long usedCreatorUsers;

    @JsonProperty(JsonFieldNames.USED_VIEWER_USERS)
    public long usedViewerUsers;

    @JsonProperty(JsonFieldNames.TOTAL_UNLICENSED_USERS)
    public long totalUnlicensedUsers;

    public SiteLicensingAggregatedNumbersViewModel(){}

    /**
     * Arguments come as three totals, then three used counts in the same role order, then
     * unlicensed; for example (10, 2, 50, 7, 2, 31, 4) means 7 of 10 explorer seats used. Nothing
     * here checks that a used count stays at or below its total or that counts are non-negative.
     */
    public SiteLicensingAggregatedNumbersViewModel(long totalExplorerUsers, long totalCreatorUsers, long totalViewerUsers, long usedExplorerUsers,
                                                   long usedCreatorUsers, long usedViewerUsers, long totalUnlicensedUsers) {
        this.totalExplorerUsers = totalExplorerUsers;
        this.totalCreatorUsers = totalCreatorUsers;
        this.totalViewerUsers = totalViewerUsers;
        this.usedExplorerUsers = usedExplorerUsers;
        this.usedCreatorUsers = usedCreatorUsers;
        this.usedViewerUsers = usedViewerUsers;
        this.totalUnlicensedUsers = totalUnlicensedUsers;
    }


}
