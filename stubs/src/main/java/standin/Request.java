// A plain stand-in of the server for local runs, not the real server: one HTTP exchange, with the
// optional /t/<site> prefix taken off the path, and helpers to answer it.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Request {

    private final HttpExchange m_exchange;
    private final String m_site;
    private final String m_path;
    private byte[] m_body;
    private boolean m_sent;

    Request(HttpExchange exchange) {
        m_exchange = exchange;
        String path = exchange.getRequestURI().getPath();
        String site = null;
        if (path.startsWith("/t/")) {
            int end = path.indexOf('/', 3);
            site = end < 0 ? path.substring(3) : path.substring(3, end);
            path = end < 0 ? "/" : path.substring(end);
        }
        m_site = site;
        m_path = path;
    }

    public HttpExchange getExchange() {
        return m_exchange;
    }

    public String getMethod() {
        return m_exchange.getRequestMethod();
    }

    /** The path without the /t/&lt;site&gt; prefix. */
    public String getPath() {
        return m_path;
    }

    /** The site url name of the /t/&lt;site&gt; prefix, or null. */
    public String getSite() {
        return m_site;
    }

    public String getHeader(String name) {
        return m_exchange.getRequestHeaders().getFirst(name);
    }

    /** The decoded query parameters. */
    public Map<String, String> getQuery() {
        Map<String, String> query = new LinkedHashMap<>();
        String raw = m_exchange.getRequestURI().getRawQuery();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    public byte[] getBody() throws IOException {
        if (m_body == null) {
            m_body = m_exchange.getRequestBody().readAllBytes();
        }
        return m_body;
    }

    public String getBodyText() throws IOException {
        return new String(getBody(), StandardCharsets.UTF_8);
    }

    /** The value of the named request cookie, or null. */
    public String getCookie(String name) {
        for (String header : m_exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String part : header.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0 && part.substring(0, eq).trim().equals(name)) {
                    return part.substring(eq + 1).trim();
                }
            }
        }
        return null;
    }

    /** Adds a Set-Cookie header with Path=/; a null value removes the cookie. */
    public void setCookie(String name, String value) {
        String cookie = value == null
                ? name + "=; Path=/; Max-Age=0"
                : name + "=" + value + "; Path=/";
        m_exchange.getResponseHeaders().add("Set-Cookie", cookie);
    }

    public void send(int status, String contentType, byte[] body) throws IOException {
        if (m_sent) {
            return;
        }
        m_sent = true;
        m_exchange.getResponseHeaders().set("Content-Type", contentType);
        m_exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = m_exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    public void sendJson(int status, String json) throws IOException {
        send(status, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    public void sendText(int status, String text) throws IOException {
        send(status, "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }
}
