/*
 * Pairs a document name with a page id to name one page. initWithDocumentName sets both and
 * returns the object, so it can be chained after construction.
 */
package com.altero.pugpig.net.datasource;

/**
 * Names one page: the document's uniqueName and the page's uniqueId.
 */
public class PPUniquePageToken {
    protected String documentName;
    protected String pageId;

    public Object initWithDocumentName(String documentName, String pageId) {
        this.documentName = documentName;
        this.pageId = pageId;
        return this;
    }

    public String documentName() {
        return this.documentName;
    }

    public String pageId() {
        return this.pageId;
    }
}
