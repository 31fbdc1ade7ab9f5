/*
 * Binds one relevance details object, with each JSON key matching its field name; userFactors is
 * kept as a raw string.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DatasourceRelevanceDetailsViewModel extends ViewModel {

    @JsonProperty( "userFactors" )
    public String userFactors;

    @JsonProperty( "connectionId" )
    public String connectionId;

    @JsonProperty( "id" )
    public String id;

    @JsonProperty( "repositoryUrl" )
    public String repositoryUrl;
}
