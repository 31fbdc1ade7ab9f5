/*
 * Holds the sheet-image caching settings, an allowed flag and a max-age floor, as a Jackson-bound
 * model with both an empty and a field-setting constructor.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SheetImageSettings extends ErrorListViewModel
{
    /**
     * Boxed, so both fields are null when absent instead of false or zero.
     */
    @JsonProperty(JsonFieldNames.SHEET_IMAGE_CACHING_ALLOWED) public Boolean sheetImageCachingAllowed;
    @JsonProperty(JsonFieldNames.SHEET_IMAGE_MAX_AGE_FLOOR) public Integer sheetImageMaxAgeFloor;

    public static class JsonFieldNames
    {
        public static final String SHEET_IMAGE_CACHING_ALLOWED = "sheetImageCachingAllowed";
        public static final String SHEET_IMAGE_MAX_AGE_FLOOR = "sheetImageMaxAgeFloor";
    }

    /**
     * Kept so Jackson can create the object before setting fields.
     */
    public SheetImageSettings()
    {

    }

    /**
     * Stores both arguments as given; passing null leaves that setting unset.
     */
    public SheetImageSettings(Boolean sheetImageCachingAllowed, Integer sheetImageMaxAgeFloor)
    {
        this.sheetImageCachingAllowed = sheetImageCachingAllowed;
        this.sheetImageMaxAgeFloor = sheetImageMaxAgeFloor;
    }
}
