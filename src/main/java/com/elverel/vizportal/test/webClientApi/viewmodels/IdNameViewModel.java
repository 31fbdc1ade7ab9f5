package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Contains a simple id,name pair
 */
public class IdNameViewModel extends ErrorListViewModel {

  //<editor-fold desc="constructors">
  public IdNameViewModel() {

  }

  /**
   * id is held as a String, while Group keeps its id as an Integer. Values are not converted
   * between the two.
   */
  public IdNameViewModel(String id, String name) {
    super();
    this.id = id;
    this.name = name;
  }
  //</editor-fold>

  //<editor-fold desc="property declarations">
  @JsonProperty(value = JsonFieldNames.ID)
  public String id;

  @JsonProperty(value = JsonFieldNames.NAME)
  public String name;
  //</editor-fold>

  //<editor-fold desc="json field names">
  public static class JsonFieldNames{
    public static final String ID = "id";
    public static final String NAME = "name";
  }
  //</editor-fold>
}
