// Replacement for the maker's outside test library, which is not available here:
// a server's REST API endpoint; signs a user in and remembers that user's request handler.
package com.elverel.test.server.serverRestApi;

import com.elverel.test.restapi.TabRestException;
import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;

import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class ServerRestApiHost {

    private static ServerRestApiRequestHandler s_currentUserHandler;

    private final String m_scheme;
    private final String m_host;
    private final Integer m_port;
    private final String m_baseUrlPart;
    private final ContentType m_contentType;

    /** baseUrlPart is the versioned API path, e.g. "api/3.13". */
    public ServerRestApiHost(String scheme, String host, Integer port, String baseUrlPart, ContentType contentType) {
        m_scheme = scheme == null ? "http" : scheme;
        m_host = host;
        m_port = port;
        m_baseUrlPart = baseUrlPart;
        m_contentType = contentType == null ? ContentType.APPLICATION_XML : contentType;
    }

    /** scheme://host[:port] */
    String getServerUrl() {
        return m_scheme + "://" + m_host + (m_port == null ? "" : ":" + m_port);
    }

    ContentType getContentType() {
        return m_contentType;
    }

    /**
     * Signs in through POST <base>/auth/signin; site is the site's content URL (null for the
     * default site) and impersonateUserId an optional user id to act as. The signed-in user's
     * handler becomes the current one.
     */
    public void signIn(String user, String password, String site, String impersonateUserId)
            throws TabRestException, IOException, URISyntaxException, SAXException {
        StringBuilder xml = new StringBuilder("<tsRequest><credentials name=\"")
                .append(RestXml.escape(user)).append("\" password=\"").append(RestXml.escape(password))
                .append("\"><site contentUrl=\"").append(RestXml.escape(site == null ? "" : site)).append("\"/>");
        if (impersonateUserId != null) {
            xml.append("<user id=\"").append(RestXml.escape(impersonateUserId)).append("\"/>");
        }
        xml.append("</credentials></tsRequest>");

        String url = getServerUrl() + "/" + m_baseUrlPart + "/auth/signin";
        TabHttpResponse response = TabHttpRequest.post(url, null, new StringEntity(xml.toString(), m_contentType));
        RestXml.checkStatus(response, "sign in of " + user);

        Element credentials = RestXml.findElement(RestXml.parse(response.getContent()), "credentials");
        String token = credentials == null ? "" : credentials.getAttribute("token");
        if (token.isEmpty()) {
            throw new TabRestException("Sign-in answer holds no credentials token: " + response.getContent());
        }
        s_currentUserHandler = new ServerRestApiRequestHandler(this, m_baseUrlPart, token);
    }

    /** The request handler of the user signed in last. */
    public static ServerRestApiRequestHandler getCurrentUserHandler() {
        if (s_currentUserHandler == null) {
            throw new IllegalStateException("No user has signed in to the REST API");
        }
        return s_currentUserHandler;
    }
}
