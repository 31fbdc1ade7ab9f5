/*
 * Holds one piece of content as a Resource subclass. Every field is a String, including the ids,
 * timestamps, the favorite flag and the favorite count, so values compare as text rather than as
 * numbers, dates or booleans.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A view model object for a workbook, view, or datasource.
 *
 */
public class Content extends Resource
{
  @JsonProperty("id")
  public String id;
  @JsonProperty("name")
  public String name;
  @JsonProperty("contentType")
  public String contentType;
  @JsonProperty("description")
  public String description;
  @JsonProperty("ownerName")
  public String ownerName;
  @JsonProperty("siteId")
  public String siteId;
  @JsonProperty("ownerId")
  public String ownerId;
  /**
   * Both timestamps are unparsed strings.
   */
  @JsonProperty("createdAt")
  public String createdAt;
  @JsonProperty("updatedAt")
  public String updatedAt;
  /**
   * The JSON value lands as text, so the string "true" does not equal Boolean.TRUE.
   */
  @JsonProperty("isFavorite")
  public String isFavorite;
  /**
   * Text order differs from number order here: "10" sorts before "9".
   */
  @JsonProperty("favoritesTotal")
  public String favoritesTotal;

  /**
   * Unlike Alert.JsonFieldNames, this class does not extend Resource.JsonFieldNames, so inherited
   * keys are not reachable through it.
   */
  public static class JsonFieldNames
  {
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String CONTENT_TYPE = "contentType";
    public static final String DESCRIPTION = "description";
    public static final String OWNER_NAME = "ownerName";
    public static final String SITE_ID = "siteId";
    public static final String OWNER_ID = "ownerId";
    public static final String CREATED_AT = "createdAt";
    public static final String UPDATED_AT = "updatedAt";
    public static final String IS_FAVORITE = "isFavorite";
    public static final String FAVORITES_TOTAL = "favoritesTotal";
  }
}
