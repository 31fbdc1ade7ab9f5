/*
 * Runs a database query through a shared DatabaseHelper and flattens its result into a response
 * map. queryDatabase converts the result set to JSON and walks it with Jackson's streaming parser.
 * It stores each cell under a key of row index, separator and column name, plus the raw json, a
 * rows list, the column names and a string totalCount. The verification hooks read totalCount and
 * columnNames back from that map, rebuild the same cell keys and check each one.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.elverel.test.server.utils.DatabaseHelper;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

// @snippet start apiMethods.webClient.queryDatabase
// This class runs database queries and verifies the results of those queries.
public class QueryDatabaseMethod extends WebClientAPIMethodBase {
    /**
     * Returns an empty name because runit is overridden to query the database and does not use it.
     */
    public String getMethodName() { return ""; }

    /**
     * One helper is shared by all instances, created on the first query and then reused.
     * getResultSet reads whatever the last queryDatabase call on it left.
     */
    private static DatabaseHelper s_connection = null;

    /**
     * No parameters are added; runit reads query directly from the inputs.
     */
    @Override
    protected void addRequiredCallParameters() { }

    @Override
    protected Map<String, Object> runit() {
        String query = m_inputParams.get(StringConstants.query);
        return queryDatabase(query);
    }

    // Default verification checks that the total count is an int and every column of every row exists.
    @Override
    protected void defaultVerification() {
        // totalCount is stored as a string, so it is checked as an int before being parsed below.
        verifyValueIsInt(StringConstants.totalCount);

        List<String> columnNames = (List<String>)m_response.get("columnNames");

        int countDBInt = Integer.parseInt((String)m_response.get(StringConstants.totalCount));

        // Every cell key is rebuilt from row and column. For example, totalCount "2" with columns
        // a and b checks "0"+sep+"a", "0"+sep+"b", "1"+sep+"a" and "1"+sep+"b".
        for (int i = 0; i < countDBInt; i++) {
            String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;

            for (int j = 0; j < columnNames.size(); j++) {
                verifyValueExists(keyNamePrefix + columnNames.get(j));
            }
        }
    }

    // Verifies the total count and, when it is requested, every column of every row.
    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.totalCount);

        List<String> columnNames = (List<String>)m_response.get("columnNames");

        // Per-cell checks run only when the verify params contain the literal key "totalCount".
        if (m_verifyParams.containsKey("totalCount")) {
            int countInt = Integer.parseInt((String)m_response.get(StringConstants.totalCount));

            for (int i = 0; i < countInt; i++) {
                String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;

                for (int j = 0; j < columnNames.size(); j++) {
                    verifyValueIfNeeded(keyNamePrefix + columnNames.get(j));
                }
            }
        }
    }


    public static Map<String, Object> queryDatabase(String query) {
        HashMap<String, Object> responseMap = new HashMap<String, Object>();
        try {
            // If creating the helper or running the query fails, the method returns null instead
            // of a map.
            if (s_connection == null) {
                s_connection = (new DatabaseHelper());
            }

            s_connection.queryDatabase(query);
        } catch (Exception e) {
            s_logger.error(e.toString());
            return null;
        }

        try {
            // The raw JSON is stored first, so it is kept even if parsing below fails and the
            // remaining keys are missing.
            String json = DatabaseHelper.convertToJSON(s_connection.getResultSet());
            responseMap.put(StringConstants.json, json);

                    JsonFactory factory = new JsonFactory();

                    JsonParser parser = factory.createParser(json);
                    Set<String> columnNames = new HashSet<String>();
                    List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                    int index = 0;

            // Only a top-level array is walked; any other shape leaves rows empty and totalCount
            // "0".
            if (parser.nextToken() == JsonToken.START_ARRAY) {
                while (parser.nextToken() != JsonToken.END_ARRAY) {
                        Map<String, String> row = new HashMap<String, String>();
                        if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
                        // Each pass of this loop starts on a field name. The extra nextToken moves
                        // to its value, where getCurrentName still gives the field name and
                        // getText gives the value as text.
                        while (parser.nextToken() != JsonToken.END_OBJECT) {
                                parser.nextToken();
                                String name = parser.getCurrentName();
                                // Line breaks are removed from values, e.g. "a\r\nb" becomes "ab".
                                String text = parser.getText().replaceAll("[\\r\\n]", "");

                                    // Cells are keyed per row: in the first row, column name with
                                    // value x is stored as "0" + separator + "name" -> "x".
                                    String keyNamePrefix = Integer.toString(index) + StringConstants.globalCalledAsChar;
                                    responseMap.put(keyNamePrefix + name, text);
                                    row.put(name, text);
                                    // The set merges names across rows, so each column appears
                                    // once however many rows have it, and its order is not kept.
                                    columnNames.add(name);
                                }

                        rows.add(row);
                        index++;
                    }
                }
            }

                    responseMap.put("rows", rows);
                    responseMap.put("columnNames", new ArrayList<String>(columnNames));
                // totalCount is the number of objects walked, stored as a string.
                responseMap.put(StringConstants.totalCount, Integer.toString(index));
        } catch (Exception e) {
            // A parse failure is logged at info level, and the partly filled map is still
            // returned.
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case", e);
        }

        return responseMap;
    }
}
// @snippet end apiMethods.webClient.queryDatabase
