/*
 * Plain holder with public mutable fields that pair item counts with lists of projects, workbooks,
 * published datasources, all datasources and views; nothing here keeps a count equal to its list's
 * size.
 */
package com.elverel.vizportal.test.serverStateManager;

import com.elverel.vizportal.test.webClientApi.viewmodels.Datasource;
import com.elverel.vizportal.test.webClientApi.viewmodels.Project;
import com.elverel.vizportal.test.webClientApi.viewmodels.View;
import com.elverel.vizportal.test.webClientApi.viewmodels.Workbook;

import java.util.List;

public class ServerState {
  public int TotalProjects;
  public int TotalWorkbooks;
  public int TotalPublishedDatasources;
  public int TotalViews;
  public List<Project> Projects;
  public List<Workbook> Workbooks;
  public List<Datasource> PublishedDatasources;
  public List<Datasource> AllDatasources;
  public List<View> Views;
}
