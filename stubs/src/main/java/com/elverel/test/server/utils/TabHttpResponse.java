// Replacement for the maker's outside test library, which is not available here:
// an HTTP response whose body has been read fully into memory, so it can be read again.
package com.elverel.test.server.utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

public class TabHttpResponse {

    /** Stands for a request that was cancelled: status 204 and an empty body. */
    public static final TabHttpResponse EMPTY_RESPONSE = new TabHttpResponse(
            new BasicHttpResponse(new BasicStatusLine(HttpVersion.HTTP_1_1, HttpStatus.SC_NO_CONTENT, "No Content")),
            new byte[0], null);

    private final HttpResponse m_response;
    private final byte[] m_body;
    private final String m_content;

    /**
     * Takes the response with its body already read into body; the response's entity is replaced
     * by an in-memory copy with the given Content-Type header.
     */
    TabHttpResponse(HttpResponse response, byte[] body, Header contentType) {
        m_response = response;
        m_body = body;
        ByteArrayEntity entity = new ByteArrayEntity(body);
        entity.setContentType(contentType);
        m_response.setEntity(entity);
        m_content = new String(body, charsetOf(contentType));
    }

    private static Charset charsetOf(Header contentType) {
        try {
            Charset charset = contentType == null ? null : ContentType.parse(contentType.getValue()).getCharset();
            return charset == null ? StandardCharsets.UTF_8 : charset;
        } catch (RuntimeException e) { // malformed header or unknown charset
            return StandardCharsets.UTF_8;
        }
    }

    public HttpResponse getResponse() {
        return m_response;
    }

    /** The body as text, in the charset the response named (UTF-8 when it named none). */
    public String getContent() {
        return m_content;
    }

    /** A fresh stream holding the raw body bytes. */
    public ByteArrayOutputStream getByteArrayOutputStream() {
        ByteArrayOutputStream out = new ByteArrayOutputStream(m_body.length);
        out.write(m_body, 0, m_body.length);
        return out;
    }

    public Integer getResponseCodeInt() {
        return m_response.getStatusLine().getStatusCode();
    }
}
