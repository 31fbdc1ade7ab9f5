/*
 * Binds a paged favorites list with its related users. The constructor sets the count, the flag
 * and the favorites, but leaves users and the inherited errors list null.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class FavoriteListViewModel extends ErrorListViewModel {
    public static class JsonFieldNames {
        public static final String TOTAL_COUNT = "totalCount";
        public static final String MORE_ITEMS = "moreItems";
        public static final String FAVORITES = "favorites";
        public static final String USERS = "users";
    }

    @JsonProperty(JsonFieldNames.TOTAL_COUNT)
    public Integer totalCount;

    /**
     * Primitive boolean, so a missing "moreItems" key reads as false.
     */
    @JsonProperty(JsonFieldNames.MORE_ITEMS)
    public boolean moreItems;

    @JsonProperty(JsonFieldNames.FAVORITES)
    public List<FavoriteViewModel> favorites;

    @JsonProperty(JsonFieldNames.USERS)
    public List<User> users;

    public FavoriteListViewModel(){
    }

    public FavoriteListViewModel( final Integer totalCount, final boolean moreItems, final List<FavoriteViewModel> favorites){
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        this.favorites = favorites;
    }
}
