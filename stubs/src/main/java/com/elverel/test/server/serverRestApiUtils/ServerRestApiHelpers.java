// Replacement for the maker's outside test library, which is not available here:
// builds REST API request XML (tsRequest envelope) from payload objects.
package com.elverel.test.server.serverRestApiUtils;

import com.elverel.test.server.serverRestApi.ServerRestApiSite;

public final class ServerRestApiHelpers {

    private static final String NAMESPACE = "urn:rest-api";

    private ServerRestApiHelpers() {
    }

    /** {@code <tsRequest><site name=".." .../></tsRequest>} with only the attributes that are set. */
    public static String wrapTsRequestToRequestEntity(ServerRestApiSite site) {
        StringBuilder xml = new StringBuilder("<tsRequest><site");
        for (String name : ServerRestApiSite.ATTRIBUTES) {
            String value = site.getAttribute(name);
            if (value != null) {
                xml.append(' ').append(name).append("=\"").append(escape(value)).append('"');
            }
        }
        return xml.append("/></tsRequest>").toString();
    }

    /** Puts every element in the "ts:" namespace prefix and declares it on the first element. */
    public static String addNamespacePrefixToXmlString(String xml) {
        String prefixed = xml.replaceAll("<(/?)(?![\\w.-]*:)([A-Za-z_][\\w.-]*)", "<$1ts:$2");
        return prefixed.replaceFirst("<ts:([\\w.-]+)", "<ts:$1 xmlns:ts=\"" + NAMESPACE + "\"");
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                    .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
