package com.elverel.vizportal.test.webClientApi.viewmodels;

/**
 * Usage and favorite counters; with no annotations the JSON keys equal the field names, and Long
 * lets an absent value stay null.
 */
public class DatasourceUsageInfoViewModel extends ViewModel {
    public Long hitsTotal;
    public Long hitsLastOneMonthTotal;
    public Long hitsLastThreeMonthsTotal;
    public Long hitsLastTwelveMonthsTotal;
    public Long favoritesTotal;
}
