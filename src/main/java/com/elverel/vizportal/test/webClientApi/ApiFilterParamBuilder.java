package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.webClientApi.viewmodels.FilterClause;
import com.elverel.vizportal.test.webClientApi.viewmodels.FilterParams;
import com.elverel.vizportal.test.webClientApi.viewmodels.SortOrderClause;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Static helpers that build the filter and sort objects passed as JSON parameters to the web
 * client calls.
 */
public class ApiFilterParamBuilder {

  // Helper for creating a filter clause with a single value, with a field
  public static FilterClause constructSingleValueClause(String fieldName, String value, 
                                                        FilterClause.Operator operator) {
    FilterClause clause = new FilterClause();
    clause.field = fieldName;
    clause.value = value;
    clause.operator = operator;
    return clause;
  }

  // Helper for creating a filter clause with a single value, without a field
  public static FilterClause constructSingleValueClause(String value, FilterClause.Operator operator) {
    FilterClause clause = new FilterClause();
    clause.value = value;
    clause.operator = operator;
    return clause;
  }

  // Helper for creating a filter clause with a list of values, with a field
  // naturally, this is the equivalent of the 'in' sql clause
  public static FilterClause constructListValueClause(String fieldName, List<String> values) {
    FilterClause clause = new FilterClause();
    // A null or empty list returns a clause with field, operator and values all unset. It does not
    // produce an IN clause with no values.
    if (values != null && values.size() > 0) {
      clause.field = fieldName;
      clause.operator = FilterClause.Operator.IN;
      // The list is copied, so later changes to the caller's list do not reach the clause.
      clause.values = new ArrayList<String>(values);
    }
    return clause;
  }

  // Helpers for construction a FilterParams (which is the object in JSON for this apis 'filter=' param)
  public static FilterParams constructFilter(FilterClause clause) {
    FilterParams filter = new FilterParams();
    // With a single clause, AND and OR give the same result. AND is set so operatorAndOr is never
    // left unset.
    filter.operatorAndOr = FilterParams.OperatorAndOr.AND;
    // Wrapped in an ArrayList so more clauses can be added later. A bare Arrays.asList list has a
    // fixed size.
    filter.clauses = new ArrayList<FilterClause>(Arrays.asList(clause));
    return filter;
  }

  public static FilterParams constructFilter(List<FilterClause> clauses) {
    FilterParams filter = new FilterParams();
    filter.operatorAndOr = FilterParams.OperatorAndOr.AND;
    // The caller's list is stored as given, not copied. Later changes to it show up in the filter,
    // and a null list is stored as null.
    filter.clauses = clauses;
    return filter;
  }

  //----------------------------------------
  // Helper for creating SortOrderClause
  //----------------------------------------

  /**
   * Helper for constructing an ascending SortOrderClause
   * @param fieldName
   * @return sorted by on specified fields
   */
  public static List<SortOrderClause> constructSortByField(String fieldName) {
    return constructSortByField(fieldName, true);
  }

  /**
   * Helper for constructing a SortOrderClause
   * @param fieldName
   * @param order - If true, will be sorted by ascending order.
   *                If false, will be sorted by descending order.
   * @return sorted by on specified fields
   */
  public static List<SortOrderClause> constructSortByField(String fieldName, boolean order) {
    SortOrderClause sortOrderClause = new SortOrderClause();
    sortOrderClause.ascending = order;
    sortOrderClause.field = fieldName;
    // Returned as a mutable one-element list so callers can append further sort clauses.
    List<SortOrderClause> sortOrderClauseList = new ArrayList<SortOrderClause>(Arrays.asList(sortOrderClause));
    return sortOrderClauseList;
  }
}
