/*
 * Wraps a login reply map: after the base fields it copies the key exponent, tokens, user details
 * and session id. It then collects the session values into a map meant for building a cookie
 * header on later requests.
 */
package com.elverel.vizportal.test.desktopapi.publicApi;

import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

public class UserLoginResponse extends DesktopApiResponse {

    public String modulus;
    public String exponent;
    public String authenticity_token;
    public String userId;
    public String username;
    public String friendly_name;
    public String redirectUrl;
    public String site_name;
    public String workgroup_session_id;

    public String hid;
    public String aws_elb;
    public String tableau_locale;

    /**
     * Keyed by the StringConstants names of the values; the session id and authenticity token are
     * always put, even when they are null.
     */
    public Map<String, String> cookieHeaderMap;

    public UserLoginResponse(final Map<String, Object> responseMap) {
        super(responseMap);

        this.modulus = (String)responseMap.get(StringConstants.modulus);
        this.exponent = (String)responseMap.get(StringConstants.exponent);
        this.authenticity_token = (String)responseMap.get(StringConstants.authenticity_token);
        this.userId = (String)responseMap.get(StringConstants.userId);
        this.username = (String)responseMap.get(StringConstants.username);
        this.friendly_name = (String)responseMap.get(StringConstants.friendly_name);
        this.redirectUrl = (String)responseMap.get(StringConstants.redirectUrl);
        // The site name is read from the siteName key but stored in the site_name field.
        this.site_name = (String)responseMap.get(StringConstants.siteName);
        this.workgroup_session_id = (String)responseMap.get(StringConstants.workgroup_session_id);

        // Cookie header built from the session values of the login response
        this.cookieHeaderMap = new HashMap<String, String>();
        this.cookieHeaderMap.put(StringConstants.workgroup_session_id, this.workgroup_session_id);
        this.cookieHeaderMap.put(StringConstants.authenticity_token, this.authenticity_token);

        // hid, aws_elb and tableau_locale are put into the cookie map only when their keys exist,
        // so a reply without them adds no null entries for them.
        if (responseMap.containsKey(StringConstants.hid)) {
            this.hid = (String)responseMap.get(StringConstants.hid);
            this.cookieHeaderMap.put(StringConstants.hid, this.hid);
        }

        if (responseMap.containsKey(StringConstants.aws_elb)) {
            this.aws_elb = (String)responseMap.get(StringConstants.aws_elb);
            this.cookieHeaderMap.put(StringConstants.aws_elb, this.aws_elb);
        }

        if (responseMap.containsKey(StringConstants.tableau_locale)) {
            this.tableau_locale = (String)responseMap.get(StringConstants.tableau_locale);
            this.cookieHeaderMap.put(StringConstants.tableau_locale, this.tableau_locale);
        }
    }
}
