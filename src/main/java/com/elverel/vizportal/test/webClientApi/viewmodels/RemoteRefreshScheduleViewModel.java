/*
 * Describes one remote refresh schedule: definition, refresh type, run times, time zone, schedule
 * details and schedule type. Identity for equals and hashCode rests on only three of these fields,
 * and clone gives a copy whose ScheduleDetails is a separate object from the original's.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

public class RemoteRefreshScheduleViewModel extends ViewModel implements Cloneable {

    /**
     * The annotations below repeat these keys as literals, so a renamed key must be changed in
     * both places; scheduleDetails and scheduleType have no constant.
     */
    public  static class JsonFieldNames {
        public static final String DEFINITION = "definition";
        public static final String REFRESH_TYPE = "refreshType";
        public static final String TIME_ZONE = "timeZone";
        public static final String LAST_RUN_AT = "lastRunAt";
        public static final String RUN_NEXT_AT = "runNextAt";
    }

    @JsonProperty("definition")
    public String definition;
    @JsonProperty("refreshType")
    public String refreshType;
    @JsonProperty("runNextAt")
    public String runNextAt;
    @JsonProperty("lastRunAt")
    public String lastRunAt;
    @JsonProperty("timeZone")
    public String timeZone;
    @JsonProperty("scheduleDetails")
    public ScheduleDetails scheduleDetails;
    @JsonProperty("scheduleType")
    public String scheduleType;


    public RemoteRefreshScheduleViewModel() {
    }

    public RemoteRefreshScheduleViewModel(String definition, String refreshType, String runNextAt, String lastRunAt, String timeZone, ScheduleDetails scheduleDetails, String scheduleType) {
        this.definition = definition;
        this.refreshType = refreshType;
        this.runNextAt = runNextAt;
        this.lastRunAt = lastRunAt;
        this.timeZone = timeZone;
        this.scheduleDetails = scheduleDetails;
        this.scheduleType = scheduleType;
    }

    /**
     * Two schedules are equal when refreshType, scheduleType and scheduleDetails match;
     * definition, runNextAt, lastRunAt and timeZone are ignored. For example, two copies that
     * differ only in runNextAt compare equal. The getClass check means a subclass instance is
     * never equal to a plain instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RemoteRefreshScheduleViewModel that = (RemoteRefreshScheduleViewModel) o;
        return  Objects.equals(refreshType, that.refreshType)
                && Objects.equals(scheduleType, that.scheduleType) && Objects.equals(scheduleDetails, that.scheduleDetails);
    }

    /**
     * Hashes the same three fields that equals compares, so equal objects get equal hashes in sets
     * and maps.
     */
    @Override
    public int hashCode() {
        return Objects.hash(refreshType, scheduleType, scheduleDetails);
    }


    /**
     * Strings are shared, as they are immutable, but scheduleDetails is cloned so changes to the
     * copy's details do not reach the original. A null scheduleDetails makes this throw
     * NullPointerException.
     */
    @Override
    public RemoteRefreshScheduleViewModel clone(){
        return new RemoteRefreshScheduleViewModel(definition, refreshType, runNextAt, lastRunAt,
                timeZone, scheduleDetails.clone(), scheduleType);
    }
}
