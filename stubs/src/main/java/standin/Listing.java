// A plain stand-in of the server for local runs, not the real server: filters, orders and pages a
// list of objects the way the list calls of the JSON API ask for it.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * filter: {"operator":"and"|"or","clauses":[{"field","operator","value"|"values"}, or a nested
 * filter]}, operators eq, in, has, matches, lt, lte, gt, gte; a clause without field matches any
 * text field. page: {"startIndex","maxItems"}. order: [{"field","ascending"}]. Without an order,
 * an "in" clause orders the items as its values are listed, otherwise they keep store order.
 * A bad filter throws IllegalArgumentException.
 */
public final class Listing {

    private Listing() {
    }

    /** {"totalCount":n,"moreItems":b,key:[the page]}. */
    public static ObjectNode answer(String key, List<ObjectNode> items, JsonNode filter, JsonNode page, JsonNode order) {
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode item : items) {
            if (matches(filter, item)) {
                found.add(item);
            }
        }
        Comparator<JsonNode> comparator = comparator(filter, order);
        if (comparator != null) {
            found.sort(comparator);
        }
        int start = Math.max(0, page == null ? 0 : page.path("startIndex").asInt(0));
        int max = page == null || !page.path("maxItems").canConvertToInt() ? Integer.MAX_VALUE : page.path("maxItems").asInt();
        int end = (int) Math.min(found.size(), (long) start + Math.max(0, max));
        ObjectNode answer = Store.MAPPER.createObjectNode();
        answer.put("totalCount", found.size());
        answer.put("moreItems", end < found.size());
        ArrayNode list = answer.putArray(key);
        for (int i = start; i < end; i++) {
            list.add(found.get(i));
        }
        return answer;
    }

    public static boolean matches(JsonNode filter, JsonNode item) {
        if (filter == null || filter.isNull() || filter.isMissingNode()) {
            return true;
        }
        if (!filter.isObject()) {
            throw new IllegalArgumentException("filter is not an object: " + filter);
        }
        boolean or = "or".equalsIgnoreCase(filter.path("operator").asText("and"));
        for (JsonNode clause : filter.path("clauses")) {
            boolean match = clause.has("clauses") ? matches(clause, item) : clauseMatches(clause, item);
            if (match == or) {
                return or;
            }
        }
        return !or;
    }

    private static boolean clauseMatches(JsonNode clause, JsonNode item) {
        String field = clause.path("field").isTextual() ? clause.get("field").asText() : null;
        String operator = clause.path("operator").asText("");
        String value = clause.path("value").isNull() ? null : clause.path("value").asText(null);
        JsonNode actual = field == null ? null : field(item, field);
        switch (operator) {
            case "eq":
                return value != null && anyValue(actual, v -> v.equalsIgnoreCase(value));
            case "in":
                return anyValue(actual, v -> {
                    for (JsonNode allowed : clause.path("values")) {
                        if (allowed.asText().equalsIgnoreCase(v)) {
                            return true;
                        }
                    }
                    return false;
                });
            case "has":
                return value != null && anyValue(actual, v -> v.equalsIgnoreCase(value));
            case "matches":
                if (value == null) {
                    return true;
                }
                String part = value.replace("*", "").toLowerCase(Locale.ROOT);
                JsonNode searched = field == null ? item : actual;
                return anyText(searched, v -> v.toLowerCase(Locale.ROOT).contains(part));
            case "lt":
                return actual != null && !actual.isNull() && compare(actual.asText(), value) < 0;
            case "lte":
                return actual != null && !actual.isNull() && compare(actual.asText(), value) <= 0;
            case "gt":
                return actual != null && !actual.isNull() && compare(actual.asText(), value) > 0;
            case "gte":
                return actual != null && !actual.isNull() && compare(actual.asText(), value) >= 0;
            default:
                throw new IllegalArgumentException("Unknown filter operator: " + operator);
        }
    }

    private interface TextTest {
        boolean test(String value);
    }

    /** The value itself, or one element of it when it is an array, passes the test. */
    private static boolean anyValue(JsonNode actual, TextTest test) {
        if (actual == null || actual.isNull() || actual.isMissingNode()) {
            return false;
        }
        if (actual.isArray()) {
            for (JsonNode element : actual) {
                if (element.isValueNode() && test.test(element.asText())) {
                    return true;
                }
            }
            return false;
        }
        return actual.isValueNode() && test.test(actual.asText());
    }

    /** Some text value anywhere in node passes the test. */
    private static boolean anyText(JsonNode node, TextTest test) {
        if (node == null) {
            return false;
        }
        if (node.isTextual()) {
            return test.test(node.asText());
        }
        for (Iterator<JsonNode> it = node.elements(); it.hasNext(); ) {
            if (anyText(it.next(), test)) {
                return true;
            }
        }
        return false;
    }

    /** The value at a field name or dotted path ("settings.name"), or null. */
    public static JsonNode field(JsonNode item, String path) {
        JsonNode node = item;
        for (String part : path.split("\\.")) {
            node = node == null ? null : node.get(part);
        }
        return node;
    }

    /** Numbers by value, everything else (ISO dates included) as text ignoring case. */
    static int compare(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareToIgnoreCase(b);
        }
    }

    private static Comparator<JsonNode> comparator(JsonNode filter, JsonNode order) {
        Comparator<JsonNode> result = null;
        if (order != null && order.isArray()) {
            for (JsonNode clause : order) {
                String field = clause.path("field").asText();
                Comparator<JsonNode> next = (x, y) -> compare(text(field(x, field)), text(field(y, field)));
                if (!clause.path("ascending").asBoolean(true)) {
                    next = next.reversed();
                }
                result = result == null ? next : result.thenComparing(next);
            }
        }
        if (result == null && filter != null) {
            for (JsonNode clause : filter.path("clauses")) {
                if ("in".equals(clause.path("operator").asText()) && clause.path("field").isTextual()) {
                    List<String> values = new ArrayList<>();
                    clause.path("values").forEach(v -> values.add(v.asText().toLowerCase(Locale.ROOT)));
                    String field = clause.get("field").asText();
                    return Comparator.comparingInt(x -> {
                        String v = text(field(x, field));
                        return v == null ? Integer.MAX_VALUE : values.indexOf(v.toLowerCase(Locale.ROOT));
                    });
                }
            }
        }
        return result;
    }

    private static String text(JsonNode node) {
        return node == null || node.isNull() ? null : node.asText();
    }
}
