/*
 * Holds one workbook version; fields bind by name, and the primitive number and flags read 0 and
 * false when their keys are absent.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

public class WorkbookVersion extends ViewModel {

    public Long size;

    public int versionNumber;

    public boolean current;

    public String publisher;

    public String publishTime;

    public String id;

    public String revisionPath;

    public boolean deleted;

    public String workbookId;

    public String siteId;

    public String downloadUrl;
}
