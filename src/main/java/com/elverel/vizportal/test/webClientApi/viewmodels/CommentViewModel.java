/*
 * Describes one comment: its id, the id and type of the item it is attached to, its text and
 * author id, its creation time as a string, an optional viz snapshot, mentions and users. It
 * extends ErrorListViewModel, so the same object also carries the inherited fields.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A view model object for a comment and its associated attributes
 *
 */
public class CommentViewModel extends ErrorListViewModel
{
  /**
   * The id, commentableId and authorId fields are primitive ints, so an absent key reads as 0,
   * which cannot be told apart from a real 0.
   */
  @JsonProperty("id")
  public int id;
  @JsonProperty("commentableId")
  public int commentableId;
  @JsonProperty("commentableType")
  public String commentableType;
  @JsonProperty("text")
  public String text;
  @JsonProperty("authorId")
  public int authorId;
  /**
   * The creation time stays an unparsed string, so any comparison of it is textual.
   */
  @JsonProperty("createdAt")
  public String createdAt;
  @JsonProperty("vizSnapshot")
  public VizSnapshotViewModel vizSnapshot;
  @JsonProperty("mentions")
  public List<MentionViewModel> mentions;
  @JsonProperty("users")
  public List<User> users;

  public static class JsonFieldNames
  {
    public static final String ID = "id";
    public static final String COMMENTABLE_ID = "commentableId";
    public static final String COMMENTABLE_TYPE = "commentableType";
    public static final String TEXT = "text";
    public static final String AUTHOR_ID = "authorId";
    public static final String CREATED_AT = "createdAt";
    public static final String VIZ_SNAPSHOT = "vizSnapshot";
    public static final String MENTIONS = "mentions";
    public static final String USERS = "users";
  }

  public CommentViewModel()
  {

  }

  /**
   * Delegates to the full constructor with users set to null.
   */
  public CommentViewModel(final int id, final int commentableId, final String commentableType,
      final String text, final int authorId, final String createdAt,
      final VizSnapshotViewModel vizSnapshot, final List<MentionViewModel> mentions)
  {
    this(id, commentableId, commentableType, text, authorId, createdAt, vizSnapshot, mentions,
        null);
  }

  /**
   * The mentions and users lists are kept by reference.
   */
  public CommentViewModel(final int id, final int commentableId, final String commentableType,
      final String text, final int authorId, final String createdAt,
      final VizSnapshotViewModel vizSnapshot, final List<MentionViewModel> mentions,
      final List<User> users)
  {
    this.id = id;
    this.commentableId = commentableId;
    this.commentableType = commentableType;
    this.text = text;
    this.authorId = authorId;
    this.createdAt = createdAt;
    this.vizSnapshot = vizSnapshot;
    this.mentions = mentions;
    this.users = users;
  }
}
