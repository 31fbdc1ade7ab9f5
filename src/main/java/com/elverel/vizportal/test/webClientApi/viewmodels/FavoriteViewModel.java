/*
 * Binds one favorite entry: its id, the kind and id of the object it points at, that object's
 * name, project, owner and last update time, and its position.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class FavoriteViewModel {
    /**
     * The constants are lowercase so that Jackson's default name-based enum mapping matches values
     * such as "workbook". By default a value outside these four fails to deserialize.
     */
    public enum ObjectType {
        view,
        workbook,
        datasource,
        project
    };

    public static class JsonFieldNames {
        public static final String ID = "id";
        public static final String OBJECT_TYPE = "objectType";
        public static final String OBJECT_ID = "objectId";
        public static final String OBJECT_NAME = "objectName";
        public static final String OBJECT_ID_FOR_FAVORITING = "objectIdForFavoriting";
        public static final String OBJECT_PROJECT_ID = "objectProjectId";
        public static final String OBJECT_PROJEC_TNAME = "objectProjectName";
        public static final String OBJECT_OWNER_ID = "objectOwnerId";
        public static final String OBJECT_OWNER_NAME = "objectOwnerName";
        public static final String OBJECT_UPDATED_AT = "objectUpdatedAt";
        public static final String POSITION = "position";
    }

    @JsonProperty( JsonFieldNames.ID )
    public String id;

    @JsonProperty( JsonFieldNames.OBJECT_TYPE )
    public ObjectType objectType;

    @JsonProperty( JsonFieldNames.OBJECT_ID )
    public String objectId;

    @JsonProperty( JsonFieldNames.OBJECT_NAME )
    public String objectName;

    @JsonProperty( JsonFieldNames.OBJECT_ID_FOR_FAVORITING )
    public String objectIdForFavoriting;

    @JsonProperty( JsonFieldNames.OBJECT_PROJECT_ID )
    public String objectProjectId;

    @JsonProperty( JsonFieldNames.OBJECT_PROJEC_TNAME )
    public String objectProjectName;

    @JsonProperty( JsonFieldNames.OBJECT_OWNER_ID )
    public String objectOwnerId;

    @JsonProperty( JsonFieldNames.OBJECT_OWNER_NAME )
    public String objectOwnerName;

    /**
     * By default Jackson reads java.util.Date from epoch milliseconds or an ISO-8601 string, and
     * writes it back as a millisecond number.
     */
    @JsonProperty( JsonFieldNames.OBJECT_UPDATED_AT )
    public Date objectUpdatedAt;

    /**
     * Integer rather than int, so a favorite with no position keeps null instead of 0.
     */
    @JsonProperty( JsonFieldNames.POSITION )
    public Integer position;
}
