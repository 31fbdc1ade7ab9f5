package com.elverel.vizportal.test.webClientApi;

/**
 * An item of content, identified by its id and type.
 */
public class ContentItem {
    private String m_contentId;
    private String m_contentType;

    /**
     * Leaves both id and type null.
     */
    public ContentItem() {
    }

    public String getContentId() {
        return m_contentId;
    }

    public String getContentType() {
        return m_contentType;
    }

    /**
     * Creates a ContentItem from the given Id and Type.
     *
     * @param contentId  The Id
     * @param contentType type
     */
    public ContentItem(String contentId, String contentType) {
        m_contentId = contentId;
        m_contentType = contentType;
    }
}
