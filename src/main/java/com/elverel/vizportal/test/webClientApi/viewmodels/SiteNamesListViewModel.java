/*
 * Extends the site list with a second list of sites under "siteNames"; its key class is named
 * FieldNames, so SiteNamesListViewModel.JsonFieldNames still resolves to the inherited constants,
 * which lack SITE_NAMES.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class SiteNamesListViewModel extends SiteListViewModel {
    public static class FieldNames {
        public static final String SITE_NAMES = "siteNames";
    }

    @JsonProperty(FieldNames.SITE_NAMES)
    public List<SiteViewModel> siteNames;

    public SiteNamesListViewModel() { }

    public SiteNamesListViewModel(Integer totalCount, boolean isMoreItems, List<SiteViewModel> sites, List<SiteViewModel> siteNames) {
        super(totalCount, isMoreItems, sites);
        this.siteNames = siteNames;
    }
}
