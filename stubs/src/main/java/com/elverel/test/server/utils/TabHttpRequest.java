// Replacement for the maker's outside test library, which is not available here:
// process-wide HTTP client (Apache HttpClient 4.5) with a shared cookie store and XSRF handling.
package com.elverel.test.server.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHeaders;
import org.apache.http.client.config.CookieSpecs;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.TrustAllStrategy;
import org.apache.http.cookie.ClientCookie;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.client.LaxRedirectStrategy;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

/**
 * All requests share one cookie store (session cookie, XSRF token) and one pooled client. The
 * XSRF-TOKEN cookie, when present, is sent back as the X-XSRF-TOKEN header on every request.
 * Every response body is read fully before the call returns. What a URI cannot hold (a space,
 * a letter outside ASCII) is percent-encoded as UTF-8, so a name can go into a URL path as is.
 */
public final class TabHttpRequest {

    private static final Logger s_logger = Logger.getLogger(TabHttpRequest.class);

    private static final String XSRF_COOKIE = "XSRF-TOKEN";
    private static final String XSRF_HEADER = "X-XSRF-TOKEN";
    private static final String XSRF_PART = "xsrf-token";
    private static final String KEYSTORE_PASSWORD_PROPERTY = "javax.net.ssl.keyStorePassword";
    /** Scheme and host of a URL, which encode() leaves as they are. */
    private static final Pattern SCHEME_AND_HOST = Pattern.compile("^[A-Za-z][A-Za-z0-9+.-]*://[^/?#]*");
    /** What a URI holds as is after its host: RFC 3986 unreserved and reserved characters but [ ], and % of an escape. */
    private static final String URI_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~:/?#@!$&'()*+,;=%";

    private static final BasicCookieStore s_cookieStore = new BasicCookieStore();
    private static volatile boolean s_httpRedirect = true;
    private static volatile String s_userAgent;
    private static volatile String s_keyStoreFile;
    private static volatile boolean s_addXsrfTokenToMultipartBody;
    private static CloseableHttpClient s_client;

    private TabHttpRequest() {
    }

    // ---- settings ----

    /** Whether redirects are followed automatically (POST redirects included). */
    public static void setHttpRedirect(boolean followRedirects) {
        s_httpRedirect = followRedirects;
    }

    public static boolean getHttpRedirect() {
        return s_httpRedirect;
    }

    /** User-Agent for later requests; a User-Agent in a call's own headers wins. */
    public static void setUserAgent(String userAgent) {
        s_userAgent = userAgent;
    }

    public static String getKeyStoreFile() {
        return s_keyStoreFile;
    }

    /** Client-certificate keystore (PKCS12 or JKS); used when the next client is built, see shutdown(). */
    public static void setKeyStoreFile(String keyStoreFile) {
        s_keyStoreFile = keyStoreFile;
    }

    /** When true, multipart posts also carry the XSRF token as the text part "xsrf-token". */
    public static void setAddXsrfTokenToMultipartBody(boolean add) {
        s_addXsrfTokenToMultipartBody = add;
    }

    /** Closes the pooled client; the next request builds a new one (with the current keystore). */
    public static synchronized void shutdown() {
        if (s_client != null) {
            try {
                s_client.close();
            } catch (IOException e) {
                s_logger.warn("Failed to close the HTTP client", e);
            }
            s_client = null;
        }
    }

    // ---- requests ----

    public static TabHttpResponse get(String url) throws IOException, URISyntaxException {
        return get(url, null, null);
    }

    public static TabHttpResponse get(String url, Map<String, String> headers) throws IOException, URISyntaxException {
        return get(url, null, headers);
    }

    public static TabHttpResponse get(String url, Map<String, String> params, Map<String, String> headers)
            throws IOException, URISyntaxException {
        return send(prepare(new HttpGet(toUri(buildURL(url, params))), headers));
    }

    public static TabHttpResponse post(String url, Map<String, String> headers, HttpEntity entity)
            throws IOException, URISyntaxException {
        HttpPost post = prepare(new HttpPost(toUri(url)), headers);
        post.setEntity(entity);
        return send(post);
    }

    /** POST with query params and a text body (its type taken from a Content-Type header, if any). */
    public static TabHttpResponse post(String url, Map<String, String> params, Map<String, String> headers, String body)
            throws IOException, URISyntaxException {
        HttpPost post = prepare(new HttpPost(toUri(buildURL(url, params))), headers);
        if (body != null) {
            post.setEntity(new StringEntity(body, bodyType(headers)));
        }
        return send(post);
    }

    public static TabHttpResponse put(String url, Map<String, String> headers, String body)
            throws IOException, URISyntaxException {
        HttpPut put = prepare(new HttpPut(toUri(url)), headers);
        if (body != null) {
            put.setEntity(new StringEntity(body, bodyType(headers)));
        }
        return send(put);
    }

    public static TabHttpResponse postMultipart(String url, Map<String, String> headers, Map<String, ContentBody> parts)
            throws IOException, URISyntaxException {
        return postMultipart(url, null, headers, parts, null);
    }

    public static TabHttpResponse postMultipart(String url, Map<String, String> params, Map<String, String> headers,
            Map<String, ContentBody> parts) throws IOException, URISyntaxException {
        return postMultipart(url, params, headers, parts, null);
    }

    public static TabHttpResponse postMultipart(String url, Map<String, String> params, Map<String, String> headers,
            Map<String, ContentBody> parts, Charset charset) throws IOException, URISyntaxException {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        if (charset != null) {
            builder.setCharset(charset).setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        }
        if (parts != null) {
            for (Map.Entry<String, ContentBody> part : parts.entrySet()) {
                if (part.getValue() != null) {
                    builder.addPart(part.getKey(), part.getValue());
                }
            }
        }
        return sendMultipart(url, params, headers, builder);
    }

    /** Multipart POST of parts the caller built (with their own content types). */
    public static TabHttpResponse postMultipartWithDifferentContentTypes(String url, Map<String, String> params,
            MultipartEntityBuilder builder) throws IOException, URISyntaxException {
        return sendMultipart(url, params, null, builder);
    }

    /** A POST that is prepared now and sent by execute(), so another thread can abort it. */
    public static TabHttpRequestExecutor postRequest(String url, Map<String, String> headers, HttpEntity entity) {
        HttpPost post = prepare(new HttpPost(encode(url)), headers);
        post.setEntity(entity);
        return new TabHttpRequestExecutor(post);
    }

    /** url with the params appended as URL-encoded query parameters; null params leave it unchanged. */
    public static String buildURL(String url, Map<String, String> params) throws URISyntaxException {
        url = encode(url);
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder result = new StringBuilder(url);
        String separator = !url.contains("?") ? "?" : (url.endsWith("?") || url.endsWith("&") ? "" : "&");
        for (Map.Entry<String, String> param : params.entrySet()) {
            result.append(separator)
                  .append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8))
                  .append('=')
                  .append(param.getValue() == null ? "" : URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
            separator = "&";
        }
        new URI(result.toString()); // reject malformed URLs here
        return result.toString();
    }

    // ---- cookies ----

    public static void clearCookieStore() {
        s_cookieStore.clear();
    }

    /** Drops every cookie except the XSRF-TOKEN cookie of host. */
    public static void clearCookieStoreExceptXsrfTokenForHost(String host) {
        String domain = stripPort(host);
        synchronized (s_cookieStore) {
            List<Cookie> keep = new ArrayList<>();
            for (Cookie cookie : s_cookieStore.getCookies()) {
                if (XSRF_COOKIE.equals(cookie.getName()) && domainMatches(cookie, domain)) {
                    keep.add(cookie);
                }
            }
            s_cookieStore.clear();
            for (Cookie cookie : keep) {
                s_cookieStore.addCookie(cookie);
            }
        }
    }

    /** Adds a copy of every cookie of fromHost, set for toHost. Ports in the host names are ignored. */
    public static void copyCookies(String fromHost, String toHost) {
        String from = stripPort(fromHost);
        String to = stripPort(toHost);
        if (from == null || to == null || from.equalsIgnoreCase(to)) {
            return;
        }
        synchronized (s_cookieStore) {
            for (Cookie cookie : s_cookieStore.getCookies()) {
                if (domainMatches(cookie, from)) {
                    s_cookieStore.addCookie(copyForDomain(cookie, to));
                }
            }
        }
    }

    /** Same as copyCookies. */
    public static void replicateCookies(String fromHost, String toHost) {
        copyCookies(fromHost, toHost);
    }

    /** A copy of the cookie with this name held for host, if any. */
    public static Optional<Cookie> cloneCookie(String host, String cookieName) {
        String domain = stripPort(host);
        for (Cookie cookie : s_cookieStore.getCookies()) {
            if (cookie.getName().equals(cookieName) && domainMatches(cookie, domain)) {
                return Optional.of(copyForDomain(cookie, null));
            }
        }
        return Optional.empty();
    }

    // ---- internals ----

    private static URI toUri(String url) throws URISyntaxException {
        return new URI(encode(url));
    }

    /**
     * url with each UTF-8 byte after the host that a URI cannot hold percent-encoded:
     * "/projects/Sales Data.xml" gives "/projects/Sales%20Data.xml". Escapes already in it are kept,
     * so encoding twice changes nothing.
     */
    private static String encode(String url) {
        if (url == null) {
            return null;
        }
        Matcher schemeAndHost = SCHEME_AND_HOST.matcher(url);
        int start = schemeAndHost.find() ? schemeAndHost.end() : 0;
        StringBuilder result = new StringBuilder(url.substring(0, start));
        byte[] bytes = url.substring(start).getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            boolean anEscape = b == '%' && i + 2 < bytes.length
                    && Character.digit(bytes[i + 1], 16) >= 0 && Character.digit(bytes[i + 2], 16) >= 0;
            if (b < 0x80 && URI_CHARS.indexOf(b) >= 0 && (b != '%' || anEscape)) {
                result.append((char) b);
            } else {
                result.append(String.format("%%%02X", b));
            }
        }
        return result.toString();
    }

    private static <R extends HttpRequestBase> R prepare(R request, Map<String, String> headers) {
        request.setConfig(RequestConfig.custom()
                .setCookieSpec(CookieSpecs.STANDARD)
                .setRedirectsEnabled(s_httpRedirect)
                .build());
        String userAgent = s_userAgent;
        if (userAgent != null) {
            request.setHeader(HttpHeaders.USER_AGENT, userAgent);
        }
        xsrfToken(request.getURI().getHost()).ifPresent(token -> request.setHeader(XSRF_HEADER, token));
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getKey() != null && header.getValue() != null) {
                    request.setHeader(header.getKey(), header.getValue());
                }
            }
        }
        return request;
    }

    private static TabHttpResponse sendMultipart(String url, Map<String, String> params, Map<String, String> headers,
            MultipartEntityBuilder builder) throws IOException, URISyntaxException {
        HttpPost post = prepare(new HttpPost(toUri(buildURL(url, params))), headers);
        if (s_addXsrfTokenToMultipartBody) {
            xsrfToken(post.getURI().getHost()).ifPresent(token -> builder.addTextBody(XSRF_PART, token));
        }
        post.setEntity(builder.build());
        return send(post);
    }

    /** Sends the request and reads the whole body before returning. */
    private static TabHttpResponse send(HttpRequestBase request) throws IOException {
        s_logger.debug(request.getMethod() + " " + request.getURI());
        try (CloseableHttpResponse response = client().execute(request)) {
            HttpEntity entity = response.getEntity();
            byte[] body = entity == null ? null : EntityUtils.toByteArray(entity);
            BasicHttpResponse copy = new BasicHttpResponse(response.getStatusLine());
            copy.setHeaders(response.getAllHeaders());
            return new TabHttpResponse(copy, body == null ? new byte[0] : body,
                    entity == null ? null : entity.getContentType());
        }
    }

    private static synchronized CloseableHttpClient client() throws IOException {
        if (s_client == null) {
            s_client = HttpClients.custom()
                    .setDefaultCookieStore(s_cookieStore)
                    .setRedirectStrategy(LaxRedirectStrategy.INSTANCE)
                    .setSSLSocketFactory(new SSLConnectionSocketFactory(sslContext(), NoopHostnameVerifier.INSTANCE))
                    .setDefaultRequestConfig(RequestConfig.custom().setCookieSpec(CookieSpecs.STANDARD).build())
                    .setMaxConnTotal(100)
                    .setMaxConnPerRoute(20)
                    .build();
        }
        return s_client;
    }

    /**
     * Trusts every server certificate (test servers use self-made ones). With a keystore file set,
     * it supplies the client certificate; its password is the system property
     * javax.net.ssl.keyStorePassword, by default "changeit".
     */
    private static SSLContext sslContext() throws IOException {
        String keyStoreFile = s_keyStoreFile;
        try {
            SSLContextBuilder builder = SSLContexts.custom().loadTrustMaterial(TrustAllStrategy.INSTANCE);
            if (keyStoreFile != null && !keyStoreFile.isEmpty()) {
                File file = new File(keyStoreFile);
                if (!file.isFile()) {
                    throw new FileNotFoundException("Client-certificate keystore not found: " + keyStoreFile);
                }
                char[] password = System.getProperty(KEYSTORE_PASSWORD_PROPERTY, "changeit").toCharArray();
                KeyStore keyStore = KeyStore.getInstance(file, password); // detects PKCS12 / JKS
                builder.loadKeyMaterial(keyStore, password);
            }
            return builder.build();
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot set up TLS with keystore " + keyStoreFile, e);
        }
    }

    private static ContentType bodyType(Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (HttpHeaders.CONTENT_TYPE.equalsIgnoreCase(header.getKey()) && header.getValue() != null) {
                    ContentType type = ContentType.parse(header.getValue());
                    return type.getCharset() == null ? type.withCharset(StandardCharsets.UTF_8) : type;
                }
            }
        }
        return ContentType.create("text/plain", StandardCharsets.UTF_8);
    }

    /** The XSRF-TOKEN cookie value, preferring the one held for host. */
    private static Optional<String> xsrfToken(String host) {
        Cookie any = null;
        java.util.Date now = new java.util.Date();
        for (Cookie cookie : s_cookieStore.getCookies()) {
            if (!XSRF_COOKIE.equals(cookie.getName()) || cookie.isExpired(now)) {
                continue;
            }
            if (host != null && domainMatches(cookie, host)) {
                return Optional.ofNullable(cookie.getValue());
            }
            if (any == null) {
                any = cookie;
            }
        }
        return any == null ? Optional.empty() : Optional.ofNullable(any.getValue());
    }

    /** "host:8080" gives "host"; "[::1]:8080" gives "[::1]". */
    private static String stripPort(String host) {
        if (host == null) {
            return null;
        }
        if (host.startsWith("[")) {
            int end = host.indexOf(']');
            return end < 0 ? host : host.substring(0, end + 1);
        }
        int colon = host.indexOf(':');
        return colon >= 0 && colon == host.lastIndexOf(':') ? host.substring(0, colon) : host;
    }

    private static boolean domainMatches(Cookie cookie, String host) {
        String domain = cookie.getDomain();
        if (domain == null || host == null) {
            return false;
        }
        if (domain.startsWith(".")) {
            domain = domain.substring(1);
        }
        String h = host.toLowerCase();
        String d = domain.toLowerCase();
        return h.equals(d) || h.endsWith("." + d);
    }

    /** A copy of cookie; with a domain given, set for exactly that host. */
    private static Cookie copyForDomain(Cookie cookie, String domain) {
        BasicClientCookie copy;
        if (cookie instanceof BasicClientCookie) {
            try {
                copy = (BasicClientCookie) ((BasicClientCookie) cookie).clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        } else {
            copy = new BasicClientCookie(cookie.getName(), cookie.getValue());
            copy.setDomain(cookie.getDomain());
            copy.setPath(cookie.getPath());
            copy.setExpiryDate(cookie.getExpiryDate());
            copy.setSecure(cookie.isSecure());
        }
        if (domain != null) {
            copy.setDomain(domain);
            copy.removeAttribute(ClientCookie.DOMAIN_ATTR); // host-only cookie for the new host
        }
        return copy;
    }

    /** A prepared request, sent by execute(); abort() may be called from another thread. */
    public static class TabHttpRequestExecutor {
        private final HttpRequestBase m_request;

        TabHttpRequestExecutor(HttpRequestBase request) {
            m_request = request;
        }

        /** Sends the request; when it was aborted meanwhile, returns TabHttpResponse.EMPTY_RESPONSE. */
        public TabHttpResponse execute() throws IOException {
            try {
                return send(m_request);
            } catch (IOException e) {
                if (m_request.isAborted()) {
                    return TabHttpResponse.EMPTY_RESPONSE;
                }
                throw e;
            }
        }

        public boolean isAborted() {
            return m_request.isAborted();
        }

        public void abort() {
            m_request.abort();
        }

        public HttpRequestBase method() {
            return m_request;
        }
    }
}
