package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is a POJO used to mirror a JSON view of the server metric response.
 */
public class MetricDataViewModel extends ViewModel {
    @JsonProperty(value = "data")
    public MetricDataPointsListViewModel data;

    public static class MetricDataPointsListViewModel {

        /**
         * Every property under "data" is stored here, keyed by its JSON name. The map starts empty
         * and is never null.
         */
        @JsonAnySetter
        public Map<String, MetricDataPointsViewModel> dataPointsById = new HashMap<>();

        /**
         * Static so Jackson can create it without an outer instance.
         */
        public static class MetricDataPointsViewModel {
            @JsonProperty(value = "dataRefreshedTimestamp")
            public Date dataRefreshedTimestamp;
        }
    }
}
