/*
 * Reads a datasource-exists reply map: the base class takes the response code and optional XML,
 * then the datasource name, id and owner id are cast directly to String.
 */
package com.elverel.vizportal.test.desktopapi.publicApi;

import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.Map;

public class DSExistsResponse extends DesktopApiResponse {

    public String datasourceName;
    public String datasourceId;
    public String ownerId;

    public DSExistsResponse(final Map<String, Object> responseMap)
    {
        super(responseMap);

        // A missing key yields a null field, while a value that is not a String fails the cast
        // with a ClassCastException.
        this.datasourceName = (String)responseMap.get(StringConstants.datasourceName);
        this.datasourceId = (String)responseMap.get(StringConstants.datasourceId);
        this.ownerId = (String)responseMap.get(StringConstants.ownerId);
    }
}
