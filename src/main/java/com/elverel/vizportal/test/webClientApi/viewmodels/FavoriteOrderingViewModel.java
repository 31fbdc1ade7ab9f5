/*
 * Pairs a favorite id with the id of the favorite it goes after; both can be set through the
 * constructor or directly.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

public class FavoriteOrderingViewModel {
    public String favoriteId;
    public String favoriteIdToMoveAfter;

    public FavoriteOrderingViewModel( final String favoriteId, final String favoriteIdToMoveAfter ) {
        this.favoriteId = favoriteId;
        this.favoriteIdToMoveAfter = favoriteIdToMoveAfter;
    }

    public FavoriteOrderingViewModel() {

    }
}
