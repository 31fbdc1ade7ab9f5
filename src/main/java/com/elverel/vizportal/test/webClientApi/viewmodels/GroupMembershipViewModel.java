/*
 * Pairs a list of user-to-group mappings with a list of groups, both bound by Jackson to the keys
 * in JsonFieldNames.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class GroupMembershipViewModel extends ErrorListViewModel {

  //<editor-fold desc="constructors">
  public GroupMembershipViewModel(){}

  public GroupMembershipViewModel(List<UserGroupMapViewModel> userGroupMap, List<Group> groups) {
    super();
    // The argument is named userGroupMap but lands in members, serialized under "members"; both
    // lists are stored by reference, not copied.
    members = userGroupMap;
    this.groups = groups;
  }
  //</editor-fold>

  //<editor-fold desc="property declarations">
  @JsonProperty(value = JsonFieldNames.MEMBERS)
  public List<UserGroupMapViewModel> members;

  @JsonProperty(value = JsonFieldNames.GROUPS)
  public List<Group> groups;
  //</editor-fold>

  //<editor-fold desc="json field names">
  public static class JsonFieldNames {
    public static final String MEMBERS = "members";
    public static final String GROUPS = "groups";
  }
  //</editor-fold>
}
