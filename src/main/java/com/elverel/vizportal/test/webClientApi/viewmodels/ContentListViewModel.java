package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * An view model object for a list of content. This includes users, which is a list of User views
 * that includes every user in this list of content, embedded in the response.
 *
 */
public class ContentListViewModel extends ErrorListViewModel
{
  /**
   * totalCount and moreItems are Strings here, unlike the numeric and boolean fields in
   * AlertListViewModel.
   */
  @JsonProperty("totalCount")
  public String totalCount;
  @JsonProperty("moreItems")
  public String moreItems;
  @JsonProperty("content")
  public List<Content> content;
  /**
   * These entries are UserViewModel, not the User type used by the comment models.
   */
  @JsonProperty("users")
  public List<UserViewModel> users;

  public static class JsonFieldNames
  {
    public static final String TOTAL_COUNT = "totalCount";
    public static final String MORE_ITEMS = "moreItems";
    public static final String CONTENT = "content";
    public static final String USERS = "users";
  }

}
