/*
 * Links each explanation kind to the lowercase string used for it in JSON.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonValue;

public enum ExplanationKind {
    Popular( "popular" ),
    SimilarUsers( "similar_users" ),
    DataMonitoring( "data_monitoring_candidate" );

    private String m_jsonFieldName;

    private ExplanationKind( final String jsonParamName ) {
        m_jsonFieldName = jsonParamName;
    }

    /**
     * Jackson writes and reads the enum through this value. For example, SimilarUsers becomes
     * "similar_users", and "similar_users" is read back as SimilarUsers.
     */
    @JsonValue
    public String getExplanationType() {
        return m_jsonFieldName;
    }
}
