/*
 * Binds a page of workbook versions with a total count and more-items flag; lacking annotations,
 * Jackson binds through the public fields and bean accessors, so JSON keys must be totalCount,
 * moreItems and versions.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import java.util.List;

public class WorkbooksVersionListViewModel extends ErrorListViewModel {
	public Integer totalCount;
	public Boolean moreItems;
	public List<WorkbookVersion> versions;
	public Integer getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}
	public Boolean getMoreItems() {
		return moreItems;
	}
	public void setMoreItems(Boolean moreItems) {
		this.moreItems = moreItems;
	}
	public List<WorkbookVersion> getVersions() {
		return versions;
	}
	public void setVersions(List<WorkbookVersion> versions) {
		this.versions = versions;
	}
	
}
