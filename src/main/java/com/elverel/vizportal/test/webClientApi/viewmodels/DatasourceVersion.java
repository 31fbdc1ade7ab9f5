package com.elverel.vizportal.test.webClientApi.viewmodels;

/**
 * One version record of a datasource. The primitive versionNumber, deleted and current read 0 or
 * false when absent, while size can be null.
 */
public class DatasourceVersion extends ViewModel {
    public String downloadUrl;
    public String siteId;
    public int versionNumber;
    public Long size;
    public String publisher;
    public String publishTime;
    public String id;
    public boolean deleted;
    public String datasourceId;
    public boolean current;
}
