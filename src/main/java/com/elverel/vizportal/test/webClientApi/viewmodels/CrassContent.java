/*
 * Wraps a CrassContentDetail, read from the JSON key content, inside a Resource subclass.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CrassContent extends Resource
{

  @JsonProperty("content")
  public CrassContentDetail content;

  public static class JsonFieldNames
  {
    public static final String CONTENT = "content";
  }

}
