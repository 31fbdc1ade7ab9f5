package com.elverel.vizportal.test.apiMethods.common;

import com.elverel.vizportal.test.apiMethods.webClient.QueryDatabaseMethod;
import com.elverel.vizportal.test.yamlTestCaseHelpers.GlobalResponseMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.junit.Assert;

/**
 * Describes one audited join: an event type plus the hist_ table and the columns linking
 * historical_events to it. Rows from the last queryAuditTable call are kept for verify(List).
 */
public class AuditInfo {

    private static Logger s_logger = Logger.getLogger(AuditInfo.class);

    protected List<Map<String, String>> m_results;

    public final AuditTableName tableName;
    public final String eventsForeignKey;
    public final String tableForeignKey;
    public final AuditEventType eventType;

    public AuditInfo(AuditTableName auditTable, AuditEventType eventType) {
        this.tableName = auditTable;
        this.eventsForeignKey = auditTable.getForeignKey();
        // The short constructor always joins the table's foreign key column to the audit table's
        // id column.
        this.tableForeignKey = "id";
        this.eventType = eventType;
    }

    public AuditInfo(AuditTableName auditTable, String eventsForeignKey, String auditTableForeignKey, AuditEventType eventType) {
        this.tableName = auditTable;
        this.eventsForeignKey = eventsForeignKey;
        this.tableForeignKey = auditTableForeignKey;
        this.eventType = eventType;
    }

    /**
     * Looks up historical_events Table.
     *
     * @param recentEventID only events with a greater id are returned
     * @return query response; its "rows" entry holds the matching historical events
     */
    public Map<String, Object> queryAuditTable(String recentEventID) {
        String query = constructAuditQuery(recentEventID);
        Map<String, Object> historicalEvents = QueryDatabaseMethod.queryDatabase(query);
        // m_results stays null until queryAuditTable runs; calling verify(List) before that throws
        // IllegalArgumentException.
        m_results = (List<Map<String, String>>) historicalEvents.get("rows");
        return historicalEvents;
    }

    /**
     * Verify that the historical events fetched by queryAuditTable match these entries.
     *
     * @param expected A list of expected parameters/resolved values of an expected event.
     */
    public void verify(List<Map<String, String>> expected) {
        verify(expected, m_results);
    }

    /**
     * This can be used if you need to subclass AuditInfo but still need to make that subclass audit the same way on a given transition.
     * @param expected expected event rows
     * @param actual   actual event rows
     */
    public static void verify(List<Map<String, String>> expected, List<Map<String, String>> actual) {
        if (expected == null || actual == null) {
            throw new IllegalArgumentException("Parameters may not be null");
        }

        // The lists are copied so matched rows can be removed. The row maps themselves are shared,
        // and rowsMatch overwrites values in the caller's expected maps.
        List<Map<String, String>> actualRows = new ArrayList<Map<String, String>>(actual);
        List<Map<String, String>> expectedRows = new ArrayList<Map<String, String>>(expected);

        int expectedAuditEntryCount = expectedRows.size();
        int actualAuditEntryCount = actualRows.size();

        // Fewer actual rows than expected fails at once. Extra actual rows only produce a warning
        // further down.
        if (expectedAuditEntryCount > actualAuditEntryCount) {
            s_logger.error(String.format("Expected at least %d Historical Events. \nActually found %d. \n historical events: %s",
                    expectedAuditEntryCount, actualAuditEntryCount, actual));
            Assert.fail();
            return;
        }

        // Matching is greedy: each expected row consumes the first actual row it matches. Two
        // identical expected rows against one matching actual row leave one unmatched, so the
        // check fails.
        Iterator<Map<String, String>> iExpected = expectedRows.iterator();
        while (iExpected.hasNext()) {
            Map<String, String> expectedRow = iExpected.next();

            Iterator<Map<String, String>> iActual = actualRows.iterator();
            while (iActual.hasNext()) {
                Map<String, String> actualRow = iActual.next();

                if (rowsMatch(expectedRow, actualRow)) {
                    iExpected.remove();
                    iActual.remove();
                    break;
                }
            }
        }

        if (expectedRows.size() > 0) {
            s_logger.error(String.format("Not all expected historical events were found. \nUnmatched expected events: %s \nUnmatched actual events  : %s",
                    expectedRows, actualRows));
            Assert.fail();
        } else {
            if (actualRows.size() > 0) {
                s_logger.warn(String.format(
                        "All expected historical events were found. \nThere were unexpected events: %s ",
                        actualRows));
            }
        }
    }

    /**
     * @param recentEvent only events with a greater id are selected
     * @return SQL query joining historical events with the audit table
     */
    private String constructAuditQuery(String recentEvent) {
        // Every value is formatted into the SQL unquoted, so recentEvent must be a numeric id.
        // Rows come in ascending id order, capped at 100, so later events past the cap are never
        // seen.
        String query = String.format(
                "SELECT * FROM historical_events, historical_event_types, %1$s " +
                        "WHERE   historical_events.historical_event_type_id = %4$s " +
                        "AND   historical_events.historical_event_type_id = historical_event_types.type_id " +
                        "AND   historical_events.%2$s = %1$s.%3$s " +
                        "AND   historical_events.id > %5$s " +
                        "ORDER BY historical_events.id LIMIT 100 ",
                tableName.getTableName(), this.eventsForeignKey, this.tableForeignKey, this.eventType.getId(),
                recentEvent);
        return query;
    }

    /**
     * Take this before the action under test and pass it to queryAuditTable, so only newer events
     * are checked. It throws NullPointerException if the response has no "0.id" entry.
     */
    public static String getCurrentEventId() {
        String query = "SELECT id FROM historical_events ORDER BY id DESC LIMIT 1 ";
        Map<String, Object> historicalEvents = QueryDatabaseMethod.queryDatabase(query);
        return historicalEvents.get("0.id").toString();
    }

    /**
     * Given an expected logged event rowData and the an event fetched from the historical_events table,
     * verify they contain the same information.
     *
     * @param expected expected event from the log
     * @param actual   actual event from the historical_events table.
     * @return true if the events contain the same rowData. false otherwise.
     */
    private static boolean rowsMatch(Map<String, String> expected, Map<String, String> actual) {
        // Only the columns named in expected are checked; other actual columns are ignored. A
        // missing column or any string difference fails the row.
        for (Map.Entry<String, String> kvp : expected.entrySet()) {
            String columnName = kvp.getKey();

            String expectedValue = GlobalResponseMap.resolveValue(kvp.getValue());
            // The resolved value is written back into the expected map, so failure logs and later
            // comparisons see the resolved form.
            kvp.setValue(expectedValue);

            if (!actual.containsKey(columnName) || !actual.get(columnName).equals(expectedValue)) {
                return false;
            }
        }
        return true;
    }

}
