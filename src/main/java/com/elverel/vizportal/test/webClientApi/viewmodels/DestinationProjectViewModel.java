/*
 * A project entry in the destination listing, carrying its id, its parent's id, name, top-level
 * flag, child count, permissions flag and status. Unlike most models here it does not extend
 * ViewModel, so it carries no errors list. All fields are wrapper types, so absent JSON values
 * stay null rather than defaulting to 0 or false.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DestinationProjectViewModel {

    /**
     * The keys match the field names one for one; the constants let other code refer to the same
     * strings.
     */
    public static class JsonFieldNames {
        public static final String ID = "id";
        public static final String PARENT_PROJECT_ID = "parentProjectId";
        public static final String NAME = "name";
        public static final String IS_TOP_LEVEL_PROJECT = "isTopLevelProject";
        public static final String CHILD_PROJECT_COUNT = "childProjectCount";
        public static final String CONTROLLED_PERMISSIONS_ENABLED = "controlledPermissionsEnabled";
        public static final String STATUS = "status";
    }

    @JsonProperty( JsonFieldNames.ID )
    public Integer id;

    @JsonProperty( JsonFieldNames.PARENT_PROJECT_ID )
    public Integer parentProjectId;

    @JsonProperty( JsonFieldNames.NAME )
    public String name;

    /**
     * The annotation fixes the key as "isTopLevelProject", keeping the is prefix on the wire.
     */
    @JsonProperty( JsonFieldNames.IS_TOP_LEVEL_PROJECT )
    public Boolean isTopLevelProject;

    @JsonProperty( JsonFieldNames.CHILD_PROJECT_COUNT )
    public Integer childProjectCount;

    @JsonProperty( JsonFieldNames.CONTROLLED_PERMISSIONS_ENABLED )
    public Boolean controlledPermissionsEnabled;

    @JsonProperty( JsonFieldNames.STATUS )
    public String status;

    public DestinationProjectViewModel() {
    }

    /**
     * The parameter order matches the field order above. Because id and parentProjectId are both
     * Integer, swapping them still compiles, so check argument order at call sites.
     */
    public DestinationProjectViewModel( final Integer id,
                                        final Integer parentProjectId,
                                        final String name,
                                        final Boolean isTopLevelProject,
                                        final Integer childProjectCount,
                                        final Boolean controlledPermissionsEnabled,
                                        final String status ) {
        this.id = id;
        this.parentProjectId = parentProjectId;
        this.name = name;
        this.isTopLevelProject = isTopLevelProject;
        this.childProjectCount = childProjectCount;
        this.controlledPermissionsEnabled = controlledPermissionsEnabled;
        this.status = status;
    }
}
