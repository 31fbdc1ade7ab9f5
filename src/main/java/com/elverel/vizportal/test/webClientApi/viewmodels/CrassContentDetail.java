/*
 * Holds detail fields for one piece of content. Like Content, every field is a String, but it adds
 * owner alias and owner email and has no timestamps or favorite flag.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CrassContentDetail extends Resource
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
  @JsonProperty("ownerAlias")
  public String ownerAlias;
  @JsonProperty("ownerEmail")
  public String ownerEmail;
  @JsonProperty("siteId")
  public String siteId;
  @JsonProperty("ownerId")
  public String ownerId;
  @JsonProperty("favoritesTotal")
  public String favoritesTotal;

  public static class JsonFieldNames
  {
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String CONTENT_TYPE = "contentType";
    public static final String DESCRIPTION = "description";
    public static final String OWNER_NAME = "ownerName";
    public static final String OWNER_ALIAS = "ownerAlias";
    public static final String OWNER_EMAIL = "ownerEmail";
    public static final String SITE_ID = "siteId";
    public static final String OWNER_ID = "ownerId";
    public static final String FAVORITES_TOTAL = "favoritesTotal";
  }

  /**
   * Lists all ten fields in declaration order inside braces, and string concatenation prints any
   * null field as null. For example, id "7" and name "Sales" with the rest unset give { id: 7,
   * name: Sales, contentType: null, ... favoritesTotal: null }. Values are not quoted, so the
   * output is not JSON and cannot be parsed back.
   */
  @Override
  public String toString()
  {
    return "{ id: " + this.id + ", name: " + this.name + ", contentType: " + this.contentType
        + ", description: " + this.description + ", ownerName: " + this.ownerName
        + ", ownerAlias: " + this.ownerAlias + ", ownerEmail: " + this.ownerEmail + ", siteId: "
        + this.siteId + ", ownerId: " + this.ownerId + ", favoritesTotal: " + this.favoritesTotal
        + " }";
  }
}
