/*
 * Fetches the schedules list as XML from the desktop API and flattens it into a response map for
 * later verification. runit sends a GET request, stores the status code, raw XML and parsed
 * document, then reads the schedule count and each schedule's fields into keys of the form index,
 * separator, field name. defaultVerification and customVerification read only that map, so they
 * depend on the key layout runit builds. The map is held in m_response, and both verification
 * methods read it, so it must be filled before either runs.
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

public class SchedulesMethod extends VerifiableDesktopApiMethodBase
{
    @Override
    protected Map<String, Object> runit()
    {
        // Holds the status code, the raw and parsed XML, the count, and per-schedule fields keyed
        // by zero-based index plus StringConstants.globalCalledAsChar plus the field constant.
        Map<String, Object> responseMap = new HashMap<>();
        String url = createMethodUrlString( "/schedules.xml", true );
        // The language parameter is fixed to English for every call, whatever the test case
        // supplies.
        addPairToHttpParamsList( StringConstants.language, "en" );

        TabHttpResponse tabHttpResponse;
        try
        {
            tabHttpResponse = TabHttpRequest.get( url, m_httpParamslist, null );
        }
        catch( IOException | URISyntaxException e )
        {
            s_logger.error( e.toString() );
            // A transport or URL failure returns null rather than an empty map, so callers get no
            // response code at all in that case.
            return null;
        }

        try
        {
            // The status code is stored before any body parsing, so a later parse failure still
            // leaves it in the map.
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put( StringConstants.responseCode, responseCode );

            // On 401 the body is not parsed, and the map holds only the response code.
            if( responseCode != HttpStatus.SC_UNAUTHORIZED )
            {
                String xml = tabHttpResponse.getContent();
                responseMap.put( StringConstants.xml, xml );

                Document xmlDoc = XmlHelper.createXmlDoc( XmlHelper.getDefaultDocumentFactory(), xml );
                responseMap.put( StringConstants.xmlDoc, xmlDoc );

                // The count comes back as a string and is stored in that form, which is why the
                // verification methods cast it to String and parse it again.
                String count = XmlHelper.evaluateXPathExpr( xmlDoc, "count(schedules/schedule)" );
                responseMap.put( "count", count );

                // If the count text is not a plain integer, parseInt throws, the catch below logs
                // it, and the map keeps only what was stored before this point.
                int countInt = Integer.parseInt( count );
                for( int i = 0; i < countInt; ++i )
                {
                    // XPath positions are 1-based while map keys are 0-based: for i = 0 the path
                    // is schedules/schedule[1]/ and the key prefix is "0" followed by the
                    // separator.
                    String xPathPrefix =  "schedules/schedule[" + Integer.toString( i + 1 ) + "]/";
                    String keyNamePrefix = Integer.toString( i ) + StringConstants.globalCalledAsChar;
                    responseMap.put( keyNamePrefix + StringConstants.name, XmlHelper.evaluateXPathExpr( xmlDoc, xPathPrefix + "name" ) );
                    responseMap.put( keyNamePrefix + StringConstants.id, XmlHelper.evaluateXPathExpr( xmlDoc, xPathPrefix + "id" ) );
                    responseMap.put( keyNamePrefix + StringConstants.description, XmlHelper.evaluateXPathExpr( xmlDoc, xPathPrefix + "description" ) );
                    responseMap.put( keyNamePrefix + StringConstants.priority, XmlHelper.evaluateXPathExpr( xmlDoc, xPathPrefix + "priority" ) );
                    responseMap.put( keyNamePrefix + StringConstants.enabled, XmlHelper.evaluateXPathExpr( xmlDoc, xPathPrefix + "enabled" ) );
                    responseMap.put( keyNamePrefix + StringConstants.runNextAt, XmlHelper.evaluateXPathExpr( xmlDoc, xPathPrefix + "run-next-at" ) );
                    responseMap.put( keyNamePrefix + StringConstants.updatedAt, XmlHelper.evaluateXPathExpr( xmlDoc, xPathPrefix + "updated-at" ) );
                    responseMap.put( keyNamePrefix + StringConstants.createdAt, XmlHelper.evaluateXPathExpr( xmlDoc, xPathPrefix + "created-at" ) );
                    responseMap.put( keyNamePrefix + StringConstants.schedule_type, XmlHelper.evaluateXPathExpr( xmlDoc, xPathPrefix + "schedule_type" ) );
                    responseMap.put( keyNamePrefix + StringConstants.scheduled_action, XmlHelper.evaluateXPathExpr( xmlDoc, xPathPrefix + "scheduled_action" ) );
                }
            }
        }
        catch( Exception e )
        {
            // Any failure while reading the body is logged at info level and the partly filled map
            // is still returned, because some test cases expect malformed or error responses.
            s_logger.info( "Failed to extract all expected values from response. This might be expected based on test case" );
        }

        return responseMap;
    }

    @Override
    protected void defaultVerification()
    {
        // The code was stored as a boxed Integer, so it is compared with the boxed 200 as objects.
        Assert.assertEquals( HttpStatus.SC_OK, m_response.get( StringConstants.responseCode ) );
        verifyValueIsInt( StringConstants.count );
        // count is stored as a String by runit, so the cast holds for maps built there.
        int countInt = Integer.parseInt( ( String )m_response.get( StringConstants.count ) );
        // Each schedule index must have all ten fields present, using the same key prefix that
        // runit built.
        for( int i = 0; i < countInt; ++i )
        {
            String keyNamePrefix = Integer.toString( i ) + StringConstants.globalCalledAsChar;
            this.verifyValueExists( keyNamePrefix + StringConstants.name );
            this.verifyValueExists( keyNamePrefix + StringConstants.id );
            this.verifyValueExists( keyNamePrefix + StringConstants.description );
            this.verifyValueExists( keyNamePrefix + StringConstants.priority );
            this.verifyValueExists( keyNamePrefix + StringConstants.enabled );
            this.verifyValueExists( keyNamePrefix + StringConstants.runNextAt );
            this.verifyValueExists( keyNamePrefix + StringConstants.updatedAt );
            this.verifyValueExists( keyNamePrefix + StringConstants.createdAt );
            this.verifyValueExists( keyNamePrefix + StringConstants.schedule_type );
            this.verifyValueExists( keyNamePrefix + StringConstants.scheduled_action );
        }
    }

    @Override
    protected void customVerification()
    {
        // Response code and count are compared separately from the per-schedule fields.
        this.verifyValueIfNeeded( StringConstants.responseCode );
        this.verifyValueIfNeeded( StringConstants.count );

        // Per-schedule fields are checked only when the test's verify parameters include a count.
        if( m_verifyParams.containsKey( StringConstants.count ) )
        {
            int countInt = Integer.parseInt( ( String )m_response.get( StringConstants.count ) );

            // name is handed to verifyListIgnoreOrder itself, which is why the callback compares
            // every field except name.
            this.verifyListIgnoreOrder( countInt, StringConstants.name, new VerifiableHttpAPIWrapperMethodBase.IVerifyListElements() {
                @Override
                public void verifyValues( String responseKeyPrefix, String verifyKeyPrefix )
                {
                    verifyValueIfNeeded( responseKeyPrefix + StringConstants.id, verifyKeyPrefix + StringConstants.id );
                    verifyValueIfNeeded( responseKeyPrefix + StringConstants.description, verifyKeyPrefix + StringConstants.description );
                    verifyValueIfNeeded( responseKeyPrefix + StringConstants.priority, verifyKeyPrefix + StringConstants.priority );
                    verifyValueIfNeeded( responseKeyPrefix + StringConstants.enabled, verifyKeyPrefix + StringConstants.enabled );
                    verifyValueIfNeeded( responseKeyPrefix + StringConstants.runNextAt, verifyKeyPrefix + StringConstants.runNextAt );
                    verifyValueIfNeeded( responseKeyPrefix + StringConstants.updatedAt, verifyKeyPrefix + StringConstants.updatedAt );
                    verifyValueIfNeeded( responseKeyPrefix + StringConstants.createdAt, verifyKeyPrefix + StringConstants.createdAt );
                    verifyValueIfNeeded( responseKeyPrefix + StringConstants.schedule_type, verifyKeyPrefix + StringConstants.schedule_type );
                    verifyValueIfNeeded( responseKeyPrefix + StringConstants.scheduled_action, verifyKeyPrefix + StringConstants.scheduled_action );
                }
            } );
        }
    }
}
