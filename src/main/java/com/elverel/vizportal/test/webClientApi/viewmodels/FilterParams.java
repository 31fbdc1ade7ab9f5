package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

/**
 * Object used to store a collection of individual filter statements, where each statement is a
 * field name, operator and one or more values.
 */
public class FilterParams {
    /**
     * The operator key holds "and" or "or" and says how the clauses combine.
     */
    public static class JsonFieldNames {
        public static final String OPERATOR_AND_OR = "operator";
        public static final String CLAUSES = "clauses";
    }

    public enum OperatorAndOr {
        AND,
        OR;

        /**
         * Writes AND as "and" and OR as "or".
         */
        @JsonValue
        public String toJson() {
            return name().toLowerCase();
        }
    }

    public FilterParams() {
        // Required for JSON deserialization
    }

    /**
     * Constructs a group of filters, and how multiple filter statements should be combined into
     * overall filters (using the operatorAndOr)
     */
    public FilterParams(OperatorAndOr operatorAndOr, List<FilterClause> clauses) {
       this.operatorAndOr = operatorAndOr;
       this.clauses = clauses;
    }

    @JsonProperty(JsonFieldNames.OPERATOR_AND_OR)
    public OperatorAndOr operatorAndOr;

    /**
     * No NON_NULL here, so a null list is written as "clauses":null. Each clause still drops its
     * own null members.
     */
    @JsonProperty(JsonFieldNames.CLAUSES)
    public List<FilterClause> clauses;

    /**
     * Serializes this object, with its operatorAndOr and clauses, into its JSON string form.
     */
    @Override
    public String toString() {
        // toString yields JSON, so string concatenation and logging produce the request form. For
        // example, AND with one FilterClause("x") gives something like
        // {"operator":"and","clauses":[{"operator":"matches","value":"x"}]}. The checked exception
        // is rethrown unchecked so that toString can keep its signature.
        try {
            return JSON_MAPPER.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Json mapper used to convert the FilterParams object into a string
     */
    private static final ObjectMapper JSON_MAPPER = new ObjectMapper();
}
