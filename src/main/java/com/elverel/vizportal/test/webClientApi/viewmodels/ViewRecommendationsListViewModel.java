/*
 * Binds a recommendations response: the recommendation entries together with the views, workbooks
 * and users they point to and a modelId string. The class-level annotation makes Jackson skip any
 * key without a matching field instead of failing.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ViewRecommendationsListViewModel extends ErrorListViewModel
{
    /**
     * Model JSON fields.
     */
    public static class JsonFieldNames
    {
        public static final String TOTAL_COUNT = "totalCount";
        public static final String VIEWS = "views";
        public static final String WORKBOOKS = "workbooks";
        public static final String USERS = "users";
        public static final String MODEL_ID = "modelId";
        public static final String RECOMMENDATIONS = "recommendations";
    }

    /**
     * Held as a String, unlike the Integer counts in the list models, so callers parse it before
     * doing arithmetic.
     */
    @JsonProperty(JsonFieldNames.TOTAL_COUNT)
    public String totalCount;

    @JsonProperty(JsonFieldNames.MODEL_ID)
    public String modelId;

    @JsonProperty(JsonFieldNames.VIEWS)
    public List<View> views;

    @JsonProperty(JsonFieldNames.WORKBOOKS)
    public List<Workbook> workbooks;

    @JsonProperty(JsonFieldNames.USERS)
    public List<User> users;

    @JsonProperty(JsonFieldNames.RECOMMENDATIONS)
    public List<Recommendation> recommendations;
}
