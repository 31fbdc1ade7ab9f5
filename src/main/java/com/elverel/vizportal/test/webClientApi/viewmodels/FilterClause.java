/*
 * Jackson-mapped filter clause naming a field, an operator and either one value or a list of
 * values. NON_NULL inclusion drops null members, so a clause built with a single value serializes
 * with no values key, and the reverse. Operators are written as their short codes through the
 * enum's JsonValue method.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.List;

/**
 * A filter statement where you specify a field, an operator and a string or list of strings
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FilterClause {
    public static class JsonFieldNames {
        public static final String FIELD = "field";
        public static final String OPERATOR = "operator";
        public static final String VALUE = "value";
        public static final String VALUES = "values";
    }

    public FilterClause() {
        // Required for JSON deserialization
    }

    /**
     * Construct a filter clause for the supplied field, operator and value
     */
    public FilterClause(String field, Operator operator, String value){
        this.field = field;
        this.operator = operator;
        this.value = value;
        values = null;
    }

    public FilterClause(String field, Operator operator, List<String> values) {
        this.field = field;
        this.operator = operator;
        value = null;
        this.values = values;
    }

    /**
     * Sets both value and values; each one that is non-null is written to the JSON.
     */
    public FilterClause(String field, Operator operator, String value, List<String> values) {
        this.field = field;
        this.operator = operator;
        this.value = value;
        this.values = values;
    }

    /**
     * Field-less clause: the operator is fixed to MATCHES and field stays null, so the JSON holds
     * only the operator and value keys, e.g. "matches" with "sales".
     */
    public FilterClause(String value) {
        field = null;
        operator = Operator.MATCHES;
        this.value = value;
        values = null;
    }

    @JsonProperty(JsonFieldNames.FIELD)
    public String field;

    @JsonProperty(JsonFieldNames.OPERATOR)
    public Operator operator;

    @JsonProperty(JsonFieldNames.VALUE)
    public String value;

    @JsonProperty(JsonFieldNames.VALUES)
    public List<String> values;

    /**
     * Each constant carries its wire code, e.g. LESS_THAN_OR_EQUALS serializes as "lte" and EQUALS
     * as "eq".
     */
    public enum Operator {
        MATCHES("matches"),
        IN("in"),
        HAS("has"),
        EQUALS("eq"),
        LESS_THAN("lt"),
        LESS_THAN_OR_EQUALS("lte"),
        GREATER_THAN("gt"),
        GREATER_THAN_OR_EQUALS("gte");
        Operator(String name) {
            m_name = name;
        }

        /**
         * JsonValue makes Jackson write m_name instead of the constant's Java name.
         */
        @JsonValue
        public String toJson() {
            return m_name;
        }

        private final String m_name;
    }
}
