/*
 * Defines the callbacks a Document makes on the handler for its MIME type. It resets the handler,
 * reports the end of the source download, of each asset and partial progress, and asks for a data
 * source over the downloaded content. Handlers are created by DocumentTypeManager.
 */
package com.altero.pugpig.net.documenttype;

import com.altero.pugpig.datasource.DocumentDataSource;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.URLResponse;
import com.altero.pugpig.util.Dictionary;

import java.net.URL;

/**
 * What a Document asks of the handler registered for its MIME type. The callbacks run on the main
 * thread.
 */
public interface DocumentTypeDelegate {
    void documentReset(Document document);

    boolean documentDidFinishDownloadingSourceURL(Document document, URL url, URLResponse response, Dictionary userInfo);

    boolean documentDidFinishDownloadingAssetURL(Document document, URL url, URLResponse response, Dictionary userInfo);

    void documentDidReceivePartOfURL(Document document, URL url, Dictionary userInfo, float progress);

    DocumentDataSource dataSourceForDocument(Document document);
}
