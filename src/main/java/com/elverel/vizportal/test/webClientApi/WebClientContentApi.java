package com.elverel.vizportal.test.webClientApi;

import com.google.common.collect.Maps;
import com.elverel.vizportal.test.apiMethods.webClient.ExploreContentMethod;
import com.elverel.vizportal.test.apiMethods.webClient.ExploreFavoriteContentForUserMethod;
import com.elverel.vizportal.test.apiMethods.webClient.ExploreFavoritedContentForUserMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetContentForUserMethod;
import com.elverel.vizportal.test.webClientApi.utils.ApiUtils;
import com.elverel.vizportal.test.webClientApi.viewmodels.ContentListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.CrassContentListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.FilterParams;
import com.elverel.vizportal.test.webClientApi.viewmodels.PagingParams;
import com.elverel.vizportal.test.webClientApi.viewmodels.SortOrderClause;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.List;
import java.util.Map;

/**
 * Offers both a shared instance and fresh instances. The class keeps no per-call state, and each
 * call builds its own parameter map.
 */
public final class WebClientContentApi {

  /**
   * Set only by getSingletonInstance. getNewInstance never touches it.
   */
  private static WebClientContentApi s_webClientContentApi;

  /**
   * Returns a new instance of a WebClientContentApi.
   */
  public static WebClientContentApi getNewInstance() {
    // Returns a separate object on every call, independent of the shared instance.
    return new WebClientContentApi();
  }

  /**
   * Returns the singleton instance of a WebClientContentApi.
   */
  public static WebClientContentApi getSingletonInstance() {
    // Created on the first call. The same object is returned from then on.
    if (s_webClientContentApi == null) {
      s_webClientContentApi = new WebClientContentApi();
    }
    return s_webClientContentApi;
  }

  /**
   * See getSingletonInstance() and getNewInstance() for getting an instance
   * of this class.
   */
  private WebClientContentApi() {

  }

  /**
   * Issues a explorecontent client api request for GetFavoritedContentForUserHandler
   *
   * @param filterParams
   * @param sortClauses
   * @return {@link WebClientResponse} containing a {@link ContentListViewModel}
   */
  public WebClientResponse<ContentListViewModel> exploreFavoritedContentForUser(FilterParams filterParams,
                                                List<SortOrderClause> sortClauses) {
    ExploreFavoritedContentForUserMethod method = new ExploreFavoritedContentForUserMethod();

    Map<String, String> inputParams = Maps.newHashMap();
    // Both arguments may be null. A null argument leaves its key out of the request.
    ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.filter, filterParams);
    ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.order, sortClauses);
    // The key is stored with a null value, so only its presence is passed on. This relies on the
    // HashMap from Maps.newHashMap accepting null values.
    inputParams.put(StringConstants.add_required_params, null);

    Map<String, Object> responseMap = method.run(inputParams);
    return WebClientResponse.create(responseMap, ContentListViewModel.class);
  }

  /**
   * Issues a explorecontent client api request for GetFavoriteContentForUserHandler
   *
   * All parameters may be null
   * @param filterParams
   * @param sortClauses
   * @return {@link WebClientResponse} containing a {@link CrassContentListViewModel}
   */
  public WebClientResponse<CrassContentListViewModel> exploreFavoriteContentForUser(FilterParams filterParams,
                                                List<SortOrderClause> sortClauses) {
    ExploreFavoriteContentForUserMethod method = new ExploreFavoriteContentForUserMethod();

    Map<String, String> inputParams = Maps.newHashMap();
    ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.filter, filterParams);
    ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.order, sortClauses);
    // Same presence-only key as in exploreFavoritedContentForUser.
    inputParams.put(StringConstants.add_required_params, null);

    Map<String, Object> responseMap = method.run(inputParams);
    return WebClientResponse.create(responseMap, CrassContentListViewModel.class);
  }

  /**
   * Issues a explorecontent client api request
   *
   * @param parentProjectId The content's parentProjectId
   * @param filterParams The client filter
   * @param sortClauses The client sort clauses
   * @param pagingParams The client paging params
   * @return {@link WebClientResponse} containing a {@link ContentListViewModel}
   */
  public WebClientResponse<ContentListViewModel> exploreContent(String parentProjectId,
                                                FilterParams filterParams,
                                                List<SortOrderClause> sortClauses,
                                                PagingParams pagingParams) {
    ExploreContentMethod method = new ExploreContentMethod();

    Map<String, String> inputParams = Maps.newHashMap();
    // A null parentProjectId leaves the project key out.
    ApiUtils.addParamIfNotNull(inputParams, StringConstants.project, parentProjectId);
    ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.filter, filterParams);
    // Paging goes through addParamIfNotNull here, while filter and order use the JSON variant.
    ApiUtils.addParamIfNotNull(inputParams, StringConstants.page, pagingParams);
    ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.order, sortClauses);
    // Same presence-only key as in exploreFavoritedContentForUser.
    inputParams.put(StringConstants.add_required_params, null);

    Map<String, Object> responseMap = method.run(inputParams);
    return WebClientResponse.create(responseMap, ContentListViewModel.class);
  }


  /**
   * Issues a getcontentforuser client api request
   * @param filterParams
   * @param sortClauses
   * @param pagingParams
   * @return {@link WebClientResponse} containing a {@link ContentListViewModel}
   */
  public WebClientResponse<ContentListViewModel> getContentForUser(FilterParams filterParams,
                                    List<SortOrderClause> sortClauses,
                                    PagingParams pagingParams) {
    GetContentForUserMethod method = new GetContentForUserMethod();

    Map<String, String> inputParams = Maps.newHashMap();
    ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.filter, filterParams);
    // As in exploreContent, paging uses addParamIfNotNull while filter and order use the JSON
    // variant.
    ApiUtils.addParamIfNotNull(inputParams, StringConstants.page, pagingParams);
    ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.order, sortClauses);
    inputParams.put(StringConstants.add_required_params, null);

    Map<String, Object> responseMap = method.run(inputParams);
    return WebClientResponse.create(responseMap, ContentListViewModel.class);
  }

}
