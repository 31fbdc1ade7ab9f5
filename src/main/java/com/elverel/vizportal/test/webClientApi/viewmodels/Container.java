/*
 * Describes a container of a given Resource.Type, with a numeric id, a luid, a name, a count and a
 * contents map from a string key to lists of integer ids.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

public class Container extends ViewModel
{
  @JsonProperty("type")
  public Resource.Type type;
  @JsonProperty("id")
  public Integer id;
  @JsonProperty("luid")
  public String luid;
  /**
   * The count is typed as a String, not a number, so it must be compared as text.
   */
  @JsonProperty("count")
  public String count;
  @JsonProperty("name")
  public String name;
  @JsonProperty("contents")
  public Map<String, List<Integer>> contents;

  public static class JsonFieldNames
  {
    public static final String TYPE = "type";
    public static final String ID = "id";
    public static final String LUID = "luid";
    public static final String COUNT = "count";
    public static final String NAME = "name";
    public static final String CONTENTS = "contents";
  }

  public Container()
  {

  }

  /**
   * The contents map is stored by reference, so the caller's later changes show through.
   */
  public Container(final Resource.Type type, final Integer id, final String luid, final String count,
      final String name, final Map<String, List<Integer>> contents)
  {
    this.type = type;
    this.id = id;
    this.luid = luid;
    this.count = count;
    this.name = name;
    this.contents = contents;
  }

}
