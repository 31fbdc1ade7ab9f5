/*
 * Holds a workbook's hit and favorite totals, bound by exact field name since no keys are
 * annotated.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

public class WorkbookUsageInfoViewModel extends ViewModel
{
    public Long hitsTotal;

    public Long hitsLastOneMonthTotal;

    public Long hitsLastThreeMonthsTotal;

    public Long hitsLastTwelveMonthsTotal;

    public Long favoritesTotal;
}
