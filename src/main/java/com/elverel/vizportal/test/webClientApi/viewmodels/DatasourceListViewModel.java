/*
 * Maps a paged listing response whose "datasources" array is returned together with related
 * projects, users, favorites, workbooks and containers. Each JSON key comes from the
 * JsonFieldNames constants, and the inherited errors list comes from the base class.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class DatasourceListViewModel extends ErrorListViewModel {
    public static class JsonFieldNames {
        public static final String TOTAL_COUNT = "totalCount";
        public static final String MORE_ITEMS = "moreItems";
        public static final String DATASOURCES = "datasources";
        public static final String PROJECTS = "projects";
        public static final String USERS = "users";
        public static final String FAVORITES = "favorites";
        public static final String WORKBOOKS = "workbooks";
        public static final String CONTAINERS = "containers";
    }

    @JsonProperty( JsonFieldNames.TOTAL_COUNT )
    public Integer totalCount;

    @JsonProperty( JsonFieldNames.MORE_ITEMS )
    public Boolean moreItems;

    @JsonProperty( JsonFieldNames.DATASOURCES )
    public List<Datasource> datasources;

    @JsonProperty( JsonFieldNames.PROJECTS )
    public List<Project> projects;

    @JsonProperty( JsonFieldNames.USERS )
    public List<User> users;

    /**
     * Holds plain integers, not objects, and the full constructor never sets it, so it stays null
     * unless deserialization fills it.
     */
    @JsonProperty( JsonFieldNames.FAVORITES )
    public List<Integer> favorites;

    @JsonProperty( JsonFieldNames.WORKBOOKS )
    public List<Workbook> workbooks;

    @JsonProperty( JsonFieldNames.CONTAINERS )
    public List<Container> containers;

    public DatasourceListViewModel() {

    }

    /**
     * The primitive moreItems is boxed into the Boolean field. The implicit super() runs the
     * no-argument ErrorListViewModel constructor, so errors and favorites both stay null here.
     */
    public DatasourceListViewModel( final Integer totalCount, final boolean moreItems,
                                    final List<Datasource> datasources, final List<Project> projects,
                                    final List<User> users, final List<Workbook> workbooks,
                                    final List<Container> containers ) {
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        this.datasources = datasources;
        this.projects = projects;
        this.users = users;
        this.workbooks = workbooks;
        this.containers = containers;
    }
}
