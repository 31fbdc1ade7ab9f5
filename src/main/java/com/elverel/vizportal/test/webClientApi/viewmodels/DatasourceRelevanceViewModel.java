/*
 * Binds one ranked item: name, id, a rank held as a string, and a nested details object.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DatasourceRelevanceViewModel extends ViewModel {

    @JsonProperty( "name" )
    public String name;

    @JsonProperty( "id" )
    public String id;

    @JsonProperty( "rank" )
    public String rank;

    @JsonProperty( "details" )
    public DatasourceRelevanceDetailsViewModel details;
}
