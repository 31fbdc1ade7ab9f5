/*
 * These unannotated public fields map to JSON keys named exactly like the fields.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import java.util.List;

public class DatasourceFieldPageViewModel extends ErrorListViewModel {
    public Integer totalCount;
    public boolean moreItems;
    public List<DatasourceFieldViewModel> datasourceFields;
}
