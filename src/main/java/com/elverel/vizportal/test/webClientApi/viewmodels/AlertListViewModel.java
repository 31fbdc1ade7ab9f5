/*
 * Holds one page of alert results: the total count, whether more items follow, and lists of
 * alerts, workbooks and datasources.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A view model object containing a list of alerts, workbooks, and datasources
 *
 */
public class AlertListViewModel extends ErrorListViewModel
{
  @JsonProperty("totalCount")
  public Integer totalCount;
  /**
   * The field is a boxed Boolean, so a deserialized object has null here when the key is absent.
   * The constructor takes a primitive boolean, so a constructed object never does.
   */
  @JsonProperty("moreItems")
  public Boolean moreItems;
  @JsonProperty("alerts")
  public List<Alert> alerts;
  @JsonProperty("workbooks")
  public List<Workbook> workbooks;
  @JsonProperty("datasources")
  public List<Datasource> datasources;

  public static class JsonFieldNames
  {
    public static final String TOTAL_COUNT = "totalCount";
    public static final String MORE_ITEMS = "moreItems";
    public static final String ALERTS = "alerts";
    public static final String WORKBOOKS = "workbooks";
    public static final String DATASOURCES = "datasources";
  }

  /**
   * Because another constructor exists, this no-argument one is what lets Jackson create the
   * object before filling its fields.
   */
  public AlertListViewModel()
  {

  }

  /**
   * The lists are stored by reference, so later changes to the caller's lists show up in this
   * object.
   */
  public AlertListViewModel(final Integer totalCount, final boolean moreItems,
      final List<Alert> alerts, final List<Workbook> workbooks,
      final List<Datasource> datasources)
  {
    this.totalCount = totalCount;
    this.moreItems = moreItems;
    this.alerts = alerts;
    this.workbooks = workbooks;
    this.datasources = datasources;
  }
}
