/*
 * Calls the client-certificate login endpoint with a GET and flattens the JSON reply into one map
 * of named values for the test harness. It first records the HTTP status and stops there on 401.
 * Otherwise it stores the raw body, lets the inherited readErrors add error entries, and reads
 * server, session, user and site fields one JsonPath at a time. Because all reads share one try
 * block, the first field that cannot be read ends extraction, so the map keeps every key set
 * before it and none after it.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Predicate;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * Relies on the inherited GET request helper, error reader and logger; the class itself defines
 * only the endpoint name and the response parsing.
 */
public class ClientCertificateLoginMethod extends AutoWebClientAPIMethod{

    /**
     * Fixed relative endpoint path for the certificate login call, with no query string attached.
     */
    @Override
    public String getMethodName() {
        return "auth/clientCertificateLogin";
    }

    /**
     * A new map is built on every call, so nothing from an earlier run carries over; keys come
     * from StringConstants and values keep whatever Java type JsonPath yields for each JSON node.
     */
    @Override
    public Map<String, Object> runit() {
        Map<String, Object> responseMap = new HashMap<String, Object>();
        // The request is sent outside the try block, so a failure while sending it propagates to
        // the caller instead of being logged and swallowed below.
        TabHttpResponse tabHttpResponse =getResponseWithGetCall();

        // Everything after the request shares this one try block; a null response or an unreadable
        // path throws, ends parsing, and the map is returned with only the keys stored so far.
        try {
            //Read the http return status code
                int responseCode =
                        tabHttpResponse.getResponse().getStatusLine().getStatusCode();

                // Stored before any parsing so the status survives even when every later read
                // fails, which lets tests that expect an error still check the code.
                responseMap.put(StringConstants.responseCode,responseCode);

                // A 401 reply is not parsed, so the returned map holds only the response code,
                // with no raw body and no error entries.
                if (responseCode == 401) { // unauthorized
                    return responseMap;
                }

                String jsonResponse = tabHttpResponse.getContent();

                // The raw body is kept beside the parsed fields so later checks can inspect
                // content that has no dedicated key.
                responseMap.put(StringConstants.json, jsonResponse);

                //readErrors modifies responseMap to add errors
                readErrors(responseMap, jsonResponse);

                //Parse the JSON return in the Http response and get relevant
                // details.

                //Server object
                responseMap.put(StringConstants.major,
                        JsonPath.read(jsonResponse, "$.result.server.version.externalVersion.major",
                                new Predicate[0]));

                // Like the major read above, each read uses a definite path, and with JsonPath's
                // default configuration a missing property throws, so the order of these reads
                // decides which values survive a partial reply. For example, if supportHost is
                // absent, the map holds responseCode, json, any errors and major through
                // helpEdition, and nothing from supportHost onward.
                responseMap.put(StringConstants.minor,
                        JsonPath.read(jsonResponse, "$.result.server.version.externalVersion.minor",
                                new Predicate[0]));
                responseMap.put(StringConstants.patch,
                        JsonPath.read(jsonResponse, "$.result.server.version.externalVersion.patch",
                                new Predicate[0]));
                responseMap.put(StringConstants.build,
                        JsonPath.read(jsonResponse, "$.result.server.version.build",
                                new Predicate[0]));
                responseMap.put(StringConstants.bitness,
                        JsonPath.read(jsonResponse, "$.result.server.version.bitness",
                                new Predicate[0]));
                responseMap.put(StringConstants.helpEdition,
                        JsonPath.read(jsonResponse, "$.result.server.helpEdition",
                                new Predicate[0]));
                responseMap.put(StringConstants.supportHost,
                        JsonPath.read(jsonResponse, "$.result.server.supportHost",
                                new Predicate[0]));

                responseMap.put(StringConstants.supportPath,
                        JsonPath.read(jsonResponse, "$.result.server.supportPath",
                                new Predicate[0]));

                responseMap.put(StringConstants.defaultSubscriptionsEmail,
                        JsonPath.read(jsonResponse, "$.result.server.defaultSubscriptionsEmail",
                                new Predicate[0]));
                responseMap.put(StringConstants.datasourceHelpUrl,
                        JsonPath.read(jsonResponse, "$.result.server.datasourceHelpUrl",
                                new Predicate[0]));
                responseMap.put(StringConstants.offlineHelpEnabled,
                        JsonPath.read(jsonResponse, "$.result.server.offlineHelpEnabled",
                                new Predicate[0]));
                responseMap.put(StringConstants.updateEmailAllowed,
                        JsonPath.read(jsonResponse, "$.result.server.updateEmailAllowed",
                                new Predicate[0]));

                responseMap.put(StringConstants.updateDisplayNameAllowed,
                        JsonPath.read(jsonResponse,
                                "$.result.server.updateDisplayNameAllowed",
                                new Predicate[0]));
                // Stored without conversion, so its Java type follows the JSON number node and
                // checks must not assume a particular numeric class.
                responseMap.put(StringConstants.sessionIdleLimitSeconds,
                        JsonPath.read(jsonResponse,
                                "$.result.server.sessionIdleLimitSeconds",
                                new Predicate[0]));
                responseMap.put(StringConstants.rebildingSearchIndex,
                        JsonPath.read(jsonResponse,
                                "$.result.server.rebildingSearchIndex",
                                new Predicate[0]));
                responseMap.put(StringConstants.siteAdminSettingsEnabled,
                        JsonPath.read(jsonResponse,
                                "$.result.server.siteAdminSettingsEnabled",
                                new Predicate[0]));
                responseMap.put(StringConstants.logicalServerInstanceId,
                        JsonPath.read(jsonResponse,
                                "$.result.server.logicalServerInstanceId",
                                new Predicate[0]));
                // These reads go one level deeper, under featureFlags; if that object is absent,
                // the first of them throws and the OAuth, result, user and site values after it
                // are all skipped.
                responseMap.put(StringConstants.ha2FilestoreEnabled,
                        JsonPath.read(jsonResponse,
                                "$.result.server.featureFlags.ha2FilestoreEnabled",
                                new Predicate[0]));
                responseMap.put(StringConstants.ha2Enabled,
                        JsonPath.read(jsonResponse, "$.result.server.featureFlags.ha2Enabled",
                                new Predicate[0]));
                responseMap.put(StringConstants.dataSyncEnabled,
                        JsonPath.read(jsonResponse,
                                "$.result.server.featureFlags.dataSyncEnabled",
                                new Predicate[0]));
                responseMap.put(StringConstants.dataSyncNextEnabled,
                        JsonPath.read(jsonResponse, "$.result.server.featureFlags.dataSyncNextEnabled",
                                new Predicate[0]));
                // The OAuth flags sit directly under server, not under featureFlags, yet they are
                // read only if the feature flag reads above succeed.
                responseMap.put(StringConstants.oauthGoogleEnabled,
                        JsonPath.read(jsonResponse,
                                "$.result.server.oauthGoogleEnabled",
                                new Predicate[0]));
                responseMap.put(StringConstants.oauthSalesforceEnabled,
                        JsonPath.read(jsonResponse,
                                "$.result.server.oauthSalesforceEnabled",
                                new Predicate[0]));

                //result object
                responseMap.put(StringConstants.isRestrictedTrustedTicketSession,
                        JsonPath.read(jsonResponse,
                                "$.result.isRestrictedTrustedTicketSession",
                                new Predicate[0]));

                //User Object
                responseMap.put(StringConstants.language,
                        JsonPath.read(jsonResponse,
                                "$.result.user.language",
                                new Predicate[0]));
                // The user and site ids go under separate keys, userId and siteId, so the two JSON
                // id fields do not overwrite each other in the flat map.
                responseMap.put(StringConstants.userId,
                        JsonPath.read(jsonResponse,
                                "$.result.user.id",
                                new Predicate[0]));
                responseMap.put(StringConstants.displayName,
                        JsonPath.read(jsonResponse,
                                "$.result.user.displayName",
                                new Predicate[0]));
                responseMap.put(StringConstants.locale,
                        JsonPath.read(jsonResponse,
                                "$.result.user.locale",
                                new Predicate[0]));
                responseMap.put(StringConstants.username,
                        JsonPath.read(jsonResponse,
                                "$.result.user.username",
                                new Predicate[0]));
                responseMap.put(StringConstants.startPage,
                        JsonPath.read(jsonResponse,
                                "$.result.user.startPage",
                                new Predicate[0]));
                responseMap.put(StringConstants.displayMode,
                        JsonPath.read(jsonResponse,
                                "$.result.user.displayMode",
                                new Predicate[0]));
                responseMap.put(StringConstants.domainName,
                        JsonPath.read(jsonResponse,
                                "$.result.user.domainName",
                                new Predicate[0]));
                responseMap.put(StringConstants.hasServerDisplay,
                        JsonPath.read(jsonResponse,
                                "$.result.user.hasServerDisplay",
                                new Predicate[0]));
                responseMap.put(StringConstants.numberOfSites,
                        JsonPath.read(jsonResponse,
                                "$.result.user.numberOfSites",
                                new Predicate[0]));
                responseMap.put(StringConstants.canManageUsers,
                        JsonPath.read(jsonResponse,
                                "$.result.user.canManageUsers",
                                new Predicate[0]));

                //Site Object
                responseMap.put(StringConstants.siteName,
                        JsonPath.read(jsonResponse,
                                "$.result.site.name",
                                new Predicate[0]));
                responseMap.put(StringConstants.siteId,
                        JsonPath.read(jsonResponse,
                                "$.result.site.id",
                                new Predicate[0]));
                responseMap.put(StringConstants.siteRole,
                        JsonPath.read(jsonResponse,
                                "$.result.site.role",
                                new Predicate[0]));
                responseMap.put(StringConstants.logoutEnabled,
                        JsonPath.read(jsonResponse,
                                "$.result.site.logoutEnabled",
                                new Predicate[0]));
                responseMap.put(StringConstants.siteUrlName,
                        JsonPath.read(jsonResponse,
                                "$.result.site.urlName",
                                new Predicate[0]));
                responseMap.put(StringConstants.siteLuid,
                        JsonPath.read(jsonResponse,
                                "$.result.site.luid",
                                new Predicate[0]));
                // Fields of the nested thirdPartyAuthState object are flattened into top-level
                // keys of the same map, since the map holds no nested structure.
                responseMap.put(StringConstants.thirdPartyAuthState_enabled,
                        JsonPath.read(jsonResponse,
                                "$.result.site.thirdPartyAuthState.enabled",
                                new Predicate[0]));
                responseMap.put(StringConstants.hasThirdPartyAuthenticatedUsers,
                        JsonPath.read(jsonResponse,
                                "$.result.site.thirdPartyAuthState.hasThirdPartyAuthenticatedUsers",
                                new Predicate[0]));
                responseMap.put(StringConstants.thirdPartyAuthState_allowed,
                        JsonPath.read(jsonResponse,
                                "$.result.site.thirdPartyAuthState.allowed",
                                new Predicate[0]));
                responseMap.put(StringConstants.thirdPartyAuthState_serverEnabled,
                        JsonPath.read(jsonResponse,
                                "$.result.site.thirdPartyAuthState.serverEnabled",
                                new Predicate[0]));
                // Last read; getting past it means every listed path was present in the reply.
                responseMap.put(StringConstants.liveDBAvailable,
                        JsonPath.read(jsonResponse,
                                "$.result.site.liveDBAvailable",
                                new Predicate[0]));

        } catch (Exception e) {
            // A failed read is logged at info level and not rethrown, so the caller sees the gap
            // only as missing keys; tests that expect partial or error replies rely on this.
            s_logger.info("Failed to extract all expected values from response. This might be expected " +
                            "based on test case");
        }

        // Reached after full parsing or after a caught failure; the 401 case has already returned
        // earlier.
        return responseMap;
    }
}
