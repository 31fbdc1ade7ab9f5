/*
 * Holds a page of comments and their associated User records, with a total count, a more-items
 * flag and the canUserDeleteAllComments flag.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A view model object which contains a list of comments and the associated users
 *
 */
public class CommentListViewModel extends ErrorListViewModel
{
  @JsonProperty("totalCount")
  public Integer totalCount;
  /**
   * Both flags in this class are primitive booleans, so an absent key reads as false.
   */
  @JsonProperty("moreItems")
  public boolean moreItems;
  @JsonProperty("comments")
  public List<CommentViewModel> comments;
  @JsonProperty("users")
  public List<User> users;
  @JsonProperty("canUserDeleteAllComments")
  public boolean canUserDeleteAllComments;

  public static class JsonFieldNames
  {
    public static final String TOTAL_COUNT = "totalCount";
    public static final String MORE_ITEMS = "moreItems";
    public static final String COMMENTS = "comments";
    public static final String USERS = "users";
    public static final String CAN_USER_DELETE_ALL_COMMENTS = "canUserDeleteAllComments";
  }

  public CommentListViewModel()
  {

  }

  /**
   * Delegates to the full constructor with canUserDeleteAllComments set to false.
   */
  public CommentListViewModel(final Integer totalCount, final boolean moreItems,
      final List<CommentViewModel> comments, final List<User> users)
  {
    this(totalCount, moreItems, comments, users, false);
  }

  /**
   * Every list is stored by reference, not copied.
   */
  public CommentListViewModel(final Integer totalCount, final boolean moreItems,
      final List<CommentViewModel> comments, final List<User> users,
      final boolean canUserDeleteAllComments)
  {
    this.totalCount = totalCount;
    this.moreItems = moreItems;
    this.comments = comments;
    this.users = users;
    this.canUserDeleteAllComments = canUserDeleteAllComments;
  }
}
