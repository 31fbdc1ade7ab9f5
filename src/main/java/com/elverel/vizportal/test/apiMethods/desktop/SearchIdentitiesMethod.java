/*
 * Queries the desktop API's groups-and-users endpoint and flattens the returned identities into a
 * response map for verification. runit waits via waitForSolr, sends a GET request with a language
 * and an empty search parameter, and stores the status code, XML, parsed document, and separate
 * group and user counts. Each group and each user gets index-prefixed keys. The verification
 * methods read only that map and walk the two lists independently. Both lists restart at index 0
 * but use distinct field constants, so their keys do not overlap.
 */
package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.apiMethods.common.VerifiableHttpAPIWrapperMethodBase;
import com.elverel.vizportal.test.helpers.XmlHelper;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.junit.Assert;
import org.w3c.dom.Document;

public class SearchIdentitiesMethod extends VerifiableDesktopApiMethodBase
{
    @Override
    protected void addRequiredCallParameters()
    {
        // Ensures a search input exists, defaulting to a fixed placeholder when the test case
        // gives none; an existing value is kept because putIfAbsent does not overwrite.
        m_inputParams.putIfAbsent( StringConstants.search, "DEFAULT_VALUE" );
    }

    @Override
    protected Map<String, Object> runit()
    {
        Map<String, Object> responseMap = new HashMap<>();
        String url = createMethodUrlString( "/groupsandusers.xml", true );

        // waitForSolr runs before the request is sent, so the query follows whatever that wait
        // ensures.
        waitForSolr();

        addPairToHttpParamsList( StringConstants.language, "en" );
        // The search parameter sent to the server is always an empty string here, independent of
        // the search value in m_inputParams.
        addPairToHttpParamsList( StringConstants.search, "" );

        TabHttpResponse tabHttpResponse;
        try
        {
            tabHttpResponse = TabHttpRequest.get( url, m_httpParamslist, null );
        }
        catch( IOException | URISyntaxException e )
        {
            s_logger.error( e.toString() );
            // Returns null on transport or URL failure, unlike the partial map returned for parse
            // failures below.
            return null;
        }

        try
        {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put( StringConstants.responseCode, responseCode );

            // A 401 response leaves the map holding only the status code, with no XML or counts.
            if( responseCode != HttpStatus.SC_UNAUTHORIZED )
            {
                String xml = tabHttpResponse.getContent();
                responseMap.put( StringConstants.xml, xml );

                Document xmlDoc = XmlHelper.createXmlDoc( XmlHelper.getDefaultDocumentFactory(), xml );
                responseMap.put( StringConstants.xmlDoc, xmlDoc );

                // Groups and users are counted by separate XPath queries, and the counts are kept
                // as strings.
                String groupCount = XmlHelper.evaluateXPathExpr( xmlDoc, "count(identities/groups/group)" );
                responseMap.put( StringConstants.groupCount, groupCount );

                String userCount = XmlHelper.evaluateXPathExpr( xmlDoc, "count(identities/users/user)" );
                responseMap.put( StringConstants.userCount, userCount );

                // Groups are read before users, so if parsing fails inside the group loop, no user
                // keys or user count parsing take place.
                int countGPInt = Integer.parseInt( groupCount );
                for( int i = 0; i < countGPInt; ++i )
                {
                    // For i = 0 this reads identities/groups/group[1]/name, stored under the key
                    // prefix "0" plus the separator.
                    String xPathPrefix =  "identities/groups/group[" + Integer.toString( i + 1 ) + "]/";
                    String keyNamePrefix = Integer.toString( i ) + StringConstants.globalCalledAsChar;
                    responseMap.put( keyNamePrefix + StringConstants.groupName, XmlHelper.evaluateXPathExpr( xmlDoc, xPathPrefix + "name" ) );
                    responseMap.put( keyNamePrefix + StringConstants.groupFriendlyName, XmlHelper.evaluateXPathExpr( xmlDoc, xPathPrefix + "friendly_name" ) );
                    responseMap.put( keyNamePrefix + StringConstants.groupId, XmlHelper.evaluateXPathExpr( xmlDoc, xPathPrefix + "id" ) );
                }

                int countURInt = Integer.parseInt( userCount );
                for( int i = 0; i < countURInt; ++i )
                {
                    // Users use the same 0-based prefixes as groups; keys stay distinct only
                    // because the field constants differ.
                    String xPathPrefix =  "identities/users/user[" + Integer.toString( i + 1 ) + "]/";
                    String keyNamePrefix = Integer.toString( i ) + StringConstants.globalCalledAsChar;
                    responseMap.put( keyNamePrefix + StringConstants.username, XmlHelper.evaluateXPathExpr( xmlDoc, xPathPrefix + "name" ) );
                    responseMap.put( keyNamePrefix + StringConstants.userFriendlyName, XmlHelper.evaluateXPathExpr( xmlDoc, xPathPrefix + "friendly_name" ) );
                    responseMap.put( keyNamePrefix + StringConstants.userId, XmlHelper.evaluateXPathExpr( xmlDoc, xPathPrefix + "id" ) );
                }
            }
        }
        catch( Exception e )
        {
            // The exception is swallowed and logged at info level, and whatever was stored before
            // the failure is returned.
            s_logger.info( "Failed to extract all expected values from response. This might be expected based on test case" );
        }

        return responseMap;
    }

    @Override
    protected void defaultVerification()
    {
        // The response code must be 200, compared with the boxed Integer stored by runit.
        Assert.assertEquals( HttpStatus.SC_OK, m_response.get( StringConstants.responseCode ) );
        verifyValueIsInt( StringConstants.groupCount );
        verifyValueIsInt( StringConstants.userCount );

        // The group count is stored as a String, so it is cast and parsed; verifyValueIsInt above
        // runs before the parse.
        int countGPInt = Integer.parseInt( ( String )m_response.get( StringConstants.groupCount ) );
        for( int i = 0; i < countGPInt; ++i )
        {
            String keyNamePrefix = Integer.toString( i ) + StringConstants.globalCalledAsChar;
            this.verifyValueExists( keyNamePrefix + StringConstants.groupName );
            this.verifyValueExists( keyNamePrefix + StringConstants.groupFriendlyName );
            this.verifyValueExists( keyNamePrefix + StringConstants.groupId );
        }

        // The user list is checked the same way as the group list, each index needing a name,
        // friendly name and id.
        int countURInt = Integer.parseInt( ( String )m_response.get( StringConstants.userCount ) );
        for( int i = 0; i < countURInt; ++i )
        {
            String keyNamePrefix = Integer.toString( i ) + StringConstants.globalCalledAsChar;
            this.verifyValueExists( keyNamePrefix + StringConstants.username );
            this.verifyValueExists( keyNamePrefix + StringConstants.userFriendlyName );
            this.verifyValueExists( keyNamePrefix + StringConstants.userId );
        }
    }

    @Override
    protected void customVerification()
    {
        // Scalar values are compared first; per-entry checks follow only for the lists the test
        // asks about.
        this.verifyValueIfNeeded( StringConstants.responseCode );
        this.verifyValueIfNeeded( StringConstants.groupCount );
        this.verifyValueIfNeeded( StringConstants.userCount );

        // The group entries are compared only when the verify parameters include a group count.
        if( m_verifyParams.containsKey( StringConstants.groupCount ) )
        {
            int countInt = Integer.parseInt( ( String )m_response.get( StringConstants.groupCount ) );

            // groupName goes to verifyListIgnoreOrder directly, so the callback compares only
            // friendly name and id.
            this.verifyListIgnoreOrder( countInt, StringConstants.groupName, new VerifiableHttpAPIWrapperMethodBase.IVerifyListElements() {
                @Override
                public void verifyValues( String responseKeyPrefix, String verifyKeyPrefix )
                {
                    verifyValueIfNeeded( responseKeyPrefix + StringConstants.groupFriendlyName, verifyKeyPrefix + StringConstants.groupFriendlyName );
                    verifyValueIfNeeded( responseKeyPrefix + StringConstants.groupId, verifyKeyPrefix + StringConstants.groupId );
                }
            } );
        }

        // The user list is gated separately, so a test can check groups, users, both or neither.
        if( m_verifyParams.containsKey( StringConstants.userCount ) )
        {
            int countInt = Integer.parseInt( ( String )m_response.get( StringConstants.userCount ) );

            // username goes to verifyListIgnoreOrder directly, so the callback compares only the
            // user's friendly name and id.
            this.verifyListIgnoreOrder( countInt, StringConstants.username, new VerifiableHttpAPIWrapperMethodBase.IVerifyListElements() {
                @Override
                public void verifyValues( String responseKeyPrefix, String verifyKeyPrefix )
                {
                    verifyValueIfNeeded( responseKeyPrefix + StringConstants.userFriendlyName, verifyKeyPrefix + StringConstants.userFriendlyName );
                    verifyValueIfNeeded( responseKeyPrefix + StringConstants.userId, verifyKeyPrefix + StringConstants.userId );
                }
            } );
        }
    }

}
