/*
 * Gathers license counts as a Jackson view model: totals and used counts for three user roles,
 * plus unlicensed users and core licenses, all as primitive longs. Nothing here checks that a used
 * count stays at or below its total.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ServerLicensingAggregatedNumbersViewModel extends ViewModel {
  public ServerLicensingAggregatedNumbersViewModel() {
  }

  /**
   * The eight long parameters come in a fixed order: totals for explorer, creator and viewer, then
   * used counts in the same role order, then unlicensed users and core licenses; swapping two
   * still compiles without warning.
   */
  public ServerLicensingAggregatedNumbersViewModel(
      long totalExplorerUsers, long totalCreatorUsers, long totalViewerUsers,
      long usedExplorerUsers, long usedCreatorUsers, long usedViewerUsers,
      long totalUnlicensedUsers, long totalCoreLicenses) {
    this.totalExplorerUsers = totalExplorerUsers;
    this.totalCreatorUsers = totalCreatorUsers;
    this.totalViewerUsers = totalViewerUsers;

    this.usedExplorerUsers = usedExplorerUsers;
    this.usedCreatorUsers = usedCreatorUsers;
    this.usedViewerUsers = usedViewerUsers;

    this.totalUnlicensedUsers = totalUnlicensedUsers;
    this.totalCoreLicenses = totalCoreLicenses;
  }

  /**
   * A primitive long reads 0 when the JSON omits the property, so an absent count cannot be told
   * from a real zero; for example, a payload without usedViewerUsers yields usedViewerUsers == 0.
   */
  @JsonProperty("totalExplorerUsers")
  public long totalExplorerUsers;

  @JsonProperty("totalCreatorUsers")
  public long totalCreatorUsers;

  @JsonProperty("totalViewerUsers")
  public long totalViewerUsers;

  @JsonProperty("usedExplorerUsers")
  public long usedExplorerUsers;

  @JsonProperty("usedCreatorUsers")
  public long usedCreatorUsers;

  @JsonProperty("usedViewerUsers")
  public long usedViewerUsers;

  @JsonProperty("totalUnlicensedUsers")
  public long totalUnlicensedUsers;

  @JsonProperty("totalCoreLicenses")
  public long totalCoreLicenses;

  public static class JsonFieldNames {
    public static final String TOTAL_EXPLORER_USERS = "totalExplorerUsers";
    public static final String TOTAL_CREATOR_USERS = "totalCreatorUsers";
    public static final String TOTAL_VIEWER_USERS = "totalViewerUsers";
    public static final String USED_EXPLORER_USERS = "usedExplorerUsers";
    public static final String USED_CREATOR_USERS = "usedCreatorUsers";
    public static final String USED_VIEWER_USERS = "usedViewerUsers";
    public static final String TOTAL_UNLICENSED_USERS = "totalUnlicensedUsers";
    public static final String TOTAL_CORE_LICENSES = "totalCoreLicenses";
  }
}
