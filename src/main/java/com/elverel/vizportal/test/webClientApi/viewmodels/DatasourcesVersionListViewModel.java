/*
 * Paged list of datasource versions with the inherited errors list. Each value is reachable both
 * as a public field and through a bean getter and setter pair of the same name.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import java.util.List;

public class DatasourcesVersionListViewModel extends ErrorListViewModel {

    public Integer  totalCount;
    public Boolean  moreItems;
    public List< DatasourceVersion > versions;

    /**
     * The accessors only read and write the public fields, so either route sees the same state.
     */
    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount( final Integer totalCount ) {
        this.totalCount = totalCount;
    }

    public Boolean getMoreItems() {
        return moreItems;
    }

    public void setMoreItems( final Boolean moreItems ) {
        this.moreItems = moreItems;
    }

    public List< DatasourceVersion > getVersions() {
        return versions;
    }

    public void setVersions( final List< DatasourceVersion > versions ) {
        this.versions = versions;
    }
}
