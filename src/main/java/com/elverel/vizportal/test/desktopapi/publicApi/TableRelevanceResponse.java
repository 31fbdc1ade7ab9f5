/*
 * Wraps a table relevance reply map, turning its id into a UUID and keeping the algorithm name and
 * the ranked table list exactly as found in the map.
 */
package com.elverel.vizportal.test.desktopapi.publicApi;

import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TableRelevanceResponse extends DesktopApiResponse {

    public UUID responseUuid;
    public String algorithm;
    public List<Map<String, Object>> rankedTables;

    public TableRelevanceResponse(Map<String, Object> responseMap) {
        super(responseMap);

        final String responseUuidAsString = (String)responseMap.get(StringConstants.responseUuid);

        // The id is optional, but when present it must be valid UUID text, or UUID.fromString
        // throws an IllegalArgumentException.
        if (null != responseUuidAsString) {
            this.responseUuid = UUID.fromString(responseUuidAsString);
        }

        this.algorithm = (String)responseMap.get(StringConstants.algorithm);
        // The cast is unchecked: the element types are not verified here, so a wrong shape shows
        // up only when a caller reads an entry.
        this.rankedTables = (List<Map<String, Object>>)responseMap.get(StringConstants.rankedTables);
    }
}
