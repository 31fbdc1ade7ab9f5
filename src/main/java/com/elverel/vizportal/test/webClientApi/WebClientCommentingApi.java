package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.apiMethods.webClient.GetCommentsWithMentionsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.NewCreateCommentMethod;
import com.elverel.vizportal.test.apiMethods.webClient.NewDeleteCommentMethod;
import com.elverel.vizportal.test.apiMethods.webClient.NewGetCommentsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.VerifyMentionAllowedOnUserMethod;
import com.elverel.vizportal.test.webClientApi.utils.ApiUtils;
import com.elverel.vizportal.test.webClientApi.viewmodels.CommentListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.CommentViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.ErrorListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.FilterParams;
import com.elverel.vizportal.test.webClientApi.viewmodels.MentionViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.PagingParams;
import com.elverel.vizportal.test.webClientApi.viewmodels.SortOrderClause;
import com.elverel.vizportal.test.webClientApi.viewmodels.VizSnapshotRequestViewModel;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Methods for making commenting calls to the web client API
 */
public final class WebClientCommentingApi {

  /**
   * Created on the first getInstance call. Every later call returns the same object.
   */
  private static WebClientCommentingApi s_webClientCommentingApi;

  /**
   * Returns the singleton instance.
   */
  public static WebClientCommentingApi getInstance() {
    // The instance is built lazily on first use, and this class never resets it.
    if (s_webClientCommentingApi == null) {
      s_webClientCommentingApi = new WebClientCommentingApi();
    }
    return s_webClientCommentingApi;
  }

  private WebClientCommentingApi() {
  }

  /**
   * Issues a newcreatecomment client api request
   *
   * @param commentableId commentable id
   * @param commentableType comment type
   * @param text text content of comment.
   * @param vizSnapshotRequest optional viz snapshot
   * @param mentionsRequest list of user mentions
   * @return {@link WebClientResponse} containing a {@link CommentViewModel}.
   */
  public WebClientResponse<CommentViewModel> newCreateComment(int commentableId,
                                        String commentableType,
                                        String text,
                                        VizSnapshotRequestViewModel vizSnapshotRequest,
                                        List<MentionViewModel> mentionsRequest) {
    NewCreateCommentMethod method = new NewCreateCommentMethod();

    Map<String, String> inputParams = new HashMap<String, String>();
    // commentableId is an int, so once boxed it is never null and is always sent.
    ApiUtils.addParamIfNotNull(inputParams, StringConstants.commentableId, commentableId);
    ApiUtils.addParamIfNotNull(inputParams, StringConstants.commentableType, commentableType);
    ApiUtils.addParamIfNotNull(inputParams, StringConstants.text, text);
    // The snapshot and mentions go through addParamIfNotNull. The filter, order and page in the
    // get calls go through addJsonParamIfNotNull instead.
    ApiUtils.addParamIfNotNull(inputParams, StringConstants.vizSnapshot, vizSnapshotRequest);
    // A null mentions list leaves the key out. An empty list is still passed on.
    ApiUtils.addParamIfNotNull(inputParams, StringConstants.mentions, mentionsRequest);

    Map<String, Object> responseMap = method.run(inputParams);
    return WebClientResponse.create(responseMap, CommentViewModel.class);
  }

  /**
   * Issues a newgetcomments client api request
   *
   * @param commentableId commentable id
   * @param commentableType comment type
   * @param filter optional comment filter
   * @param order optional sort order list
   * @param page optional pagination object
   * @return {@link WebClientResponse} containing a list of
   *  {@link CommentViewModel}s.
   */
  public WebClientResponse<CommentListViewModel> newGetComments(int commentableId,
                                        String commentableType,
                                        FilterParams filter,
                                        List<SortOrderClause> order,
                                        PagingParams page) {
    NewGetCommentsMethod method = new NewGetCommentsMethod();

    Map<String, String> inputParams = new HashMap<String, String>();
    // commentableId is always sent. commentableType is sent only when non-null.
    ApiUtils.addParamIfNotNull(inputParams, StringConstants.commentableId, commentableId);
    ApiUtils.addParamIfNotNull(inputParams, StringConstants.commentableType, commentableType);
    // Filter, order and page are each left out when null. Otherwise they are added through the
    // JSON variant of the helper.
    ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.filter, filter);
    ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.order, order);
    ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.page, page);

    Map<String, Object> responseMap = method.run(inputParams);
    return WebClientResponse.create(responseMap, CommentListViewModel.class);
  }
  
  /**
   * Issues a getcommentswithmentions client api request
   *
   * @param commentableId commentable id
   * @param commentableType comment type
   * @param filter optional comment filter
   * @param order optional sort order list
   * @param page optional pagination object
   * @return {@link WebClientResponse} containing a list of
   *  {@link CommentViewModel}s.
   */
  public WebClientResponse<CommentListViewModel> getCommentsWithMentions(int commentableId,
      String commentableType,
      FilterParams filter,
      List<SortOrderClause> order,
      PagingParams page) {
    // Takes the same parameters as newGetComments but runs GetCommentsWithMentionsMethod instead.
    GetCommentsWithMentionsMethod method = new GetCommentsWithMentionsMethod();

    Map<String, String> inputParams = new HashMap<String, String>();
    ApiUtils.addParamIfNotNull(inputParams, StringConstants.commentableId, commentableId);
    ApiUtils.addParamIfNotNull(inputParams, StringConstants.commentableType, commentableType);
    ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.filter, filter);
    ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.order, order);
    ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.page, page);

    Map<String, Object> responseMap = method.run(inputParams);
    return WebClientResponse.create(responseMap, CommentListViewModel.class);
  }

  /**
   * Issues a newdeletecomment client api request
   *
   * @param commentId comment id to delete
   * @return {@link WebClientResponse} on whether or not the delete failed.
   */
  public WebClientResponse<ErrorListViewModel> newDeleteComment(int commentId) {
    NewDeleteCommentMethod method = new NewDeleteCommentMethod();

    Map<String, String> inputParams = new HashMap<String, String>();
    // commentId is a primitive, so it is always sent, including 0.
    ApiUtils.addParamIfNotNull(inputParams, StringConstants.commentId, commentId);

    Map<String, Object> responseMap = method.run(inputParams);
    // The response is parsed as an ErrorListViewModel, which is how the caller sees whether the
    // delete failed.
    return WebClientResponse.create(responseMap, ErrorListViewModel.class);
  }

  /**
   * Issues a verifymentionallowedonuser client api request
   *
   * @param commentableId commentable id
   * @param commentableType comment type
   * @param userId user id to check
   * @return {@link WebClientResponse} on whether or not a mention of this user is
   *  allowed on a given commentable id/type.
   */
  public WebClientResponse<ErrorListViewModel> verifyMentionAllowedOnUser(int commentableId,
      String commentableType,
      int userId) {
    VerifyMentionAllowedOnUserMethod method = new VerifyMentionAllowedOnUserMethod();

    Map<String, String> inputParams = new HashMap<String, String>();
    // Both ids are ints and always sent. commentableType is left out when null.
    ApiUtils.addParamIfNotNull(inputParams, StringConstants.commentableId, commentableId);
    ApiUtils.addParamIfNotNull(inputParams, StringConstants.commentableType, commentableType);
    ApiUtils.addParamIfNotNull(inputParams, StringConstants.userId, userId);

    Map<String, Object> responseMap = method.run(inputParams);
    return WebClientResponse.create(responseMap, ErrorListViewModel.class);
  } 
}
