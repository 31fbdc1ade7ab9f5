// Replacement for the maker's outside test library, which is not available here:
// sends REST API requests on behalf of a signed-in user (X-Api-Auth token).
package com.elverel.test.server.serverRestApi;

import com.elverel.test.restapi.TabRestException;
import com.elverel.test.server.serverRestApiUtils.ServerRestApiHelpers;
import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Collections;

import org.apache.http.entity.StringEntity;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class ServerRestApiRequestHandler {

    private final ServerRestApiHost m_host;
    private final String m_token;
    private String m_baseUrlPart;

    ServerRestApiRequestHandler(ServerRestApiHost host, String baseUrlPart, String token) {
        m_host = host;
        m_baseUrlPart = baseUrlPart;
        m_token = token;
    }

    public String getBaseUrlPart() {
        return m_baseUrlPart;
    }

    public void setBaseUrlPart(String baseUrlPart) {
        m_baseUrlPart = baseUrlPart;
    }

    /**
     * Creates the payload on the server: a ServerRestApiSite is posted to <base>/sites. Returns a
     * ServerRestApiSite filled from the {@code <site>} element of the answer.
     */
    public Object post(Object payload) throws TabRestException, IOException, URISyntaxException, SAXException {
        if (!(payload instanceof ServerRestApiSite)) {
            throw new IllegalArgumentException("Unsupported REST API payload: "
                    + (payload == null ? "null" : payload.getClass().getName()));
        }
        String xml = ServerRestApiHelpers.wrapTsRequestToRequestEntity((ServerRestApiSite) payload);
        String url = m_host.getServerUrl() + "/" + m_baseUrlPart + "/sites";
        TabHttpResponse response = TabHttpRequest.post(url, Collections.singletonMap("X-Api-Auth", m_token),
                new StringEntity(xml, m_host.getContentType()));
        RestXml.checkStatus(response, "POST " + url);

        Element siteElement = RestXml.findElement(RestXml.parse(response.getContent()), "site");
        if (siteElement == null) {
            throw new TabRestException("The answer to POST " + url + " holds no site: " + response.getContent());
        }
        ServerRestApiSite site = new ServerRestApiSite();
        NamedNodeMap attributes = siteElement.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attribute = attributes.item(i);
            site.setAttribute(RestXml.localName(attribute.getNodeName()), attribute.getNodeValue());
        }
        return site;
    }
}
