/*
 * Binds the status, date, size and exit code reported for a zipped log file, using keys from
 * JsonFieldNames.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

@SuppressWarnings("javadoc")
public class ZipLogFileInfoViewModel extends ErrorListViewModel
{
    /**
     * ZipLogFileInfoViewModel json fields.
     *
     */
    public static class JsonFieldNames
    {
        public static final String STATUS = "status";

        public static final String DATE = "date";

        public static final String SIZE = "size";

        public static final String EXIT_CODE = "exit_code";
    }

    @JsonProperty(JsonFieldNames.STATUS)
    public String status;

    @JsonProperty(JsonFieldNames.DATE)
    public String date;

    @JsonProperty(JsonFieldNames.SIZE)
    public Integer size;

    /**
     * The JSON key uses an underscore, unlike the other keys; this annotation maps it onto the
     * camel-case exitCode field.
     */
    @JsonProperty(JsonFieldNames.EXIT_CODE)
    public String exitCode;
}
