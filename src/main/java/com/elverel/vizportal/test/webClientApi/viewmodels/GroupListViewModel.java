package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * This class is a POJO used to mirror a JSON view of the server group list response
 */
public class GroupListViewModel extends ErrorListViewModel {

  //<editor-fold desc="constructors">
  public GroupListViewModel() { }

  /**
   * moreItems is taken as a primitive here, so objects built this way never hold null there,
   * though deserialized ones can.
   */
  public GroupListViewModel(Integer totalCount, boolean moreItems, List<Group> groups) {
    super();
    this.totalCount = totalCount;
    this.moreItems = moreItems;
    this.groups = groups;
  }
  //</editor-fold>

  //<editor-fold desc="property declarations">
  @JsonProperty(value = JsonFieldNames.TOTAL_COUNT)
  public Integer totalCount;

  @JsonProperty(value = JsonFieldNames.MORE_ITEMS)
  public Boolean moreItems;

  @JsonProperty(value = JsonFieldNames.GROUPS)
  public List<Group> groups;
  //</editor-fold>

  //<editor-fold desc="json field names">
  public static class JsonFieldNames {
    public static final String TOTAL_COUNT = "totalCount";
    public static final String MORE_ITEMS = "moreItems";
    /**
     * Each entry under "groups" is read as a full Group.
     */
    public static final String GROUPS = "groups";
  }
  //</editor-fold>
}
