/*
 * Binds a paged list of candidate projects under "projects", together with totalCount and
 * moreItems. The constructor fills all three values, while the base class errors list stays null
 * because the no-argument super constructor sets nothing.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Extends the error-carrying base, so a response can also carry errors alongside the project list.
 */
public class DestinationProjectListViewModel extends ErrorListViewModel {

    public static class JsonFieldNames {
        public static final String TOTAL_COUNT = "totalCount";
        public static final String MORE_ITEMS = "moreItems";
        public static final String PROJECTS = "projects";
    }

    @JsonProperty( JsonFieldNames.TOTAL_COUNT )
    public Integer totalCount;

    @JsonProperty( JsonFieldNames.MORE_ITEMS )
    public Boolean moreItems;

    @JsonProperty( JsonFieldNames.PROJECTS )
    public List< DestinationProjectViewModel > projects;

    public DestinationProjectListViewModel() {
    }

    /**
     * Arguments go straight into the fields; nulls are kept as given, and the list is stored by
     * reference, not copied.
     */
    public DestinationProjectListViewModel( final Integer totalCount,
                                            final Boolean moreItems,
                                            final List< DestinationProjectViewModel > projects ) {
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        this.projects = projects;
    }
}
