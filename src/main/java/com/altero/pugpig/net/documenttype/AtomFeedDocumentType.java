/*
 * Handles an Atom feed document. When the feed arrives, each entry's alternate link is queued as
 * an asset. Each finished asset may send a page update and moves the document's download progress.
 * pagesReceived counts finished assets since the last documentReset, so it must be zeroed before a
 * new download or the progress ratio is off. dataSourceForDocument reads the feed back from the
 * cache.
 */
package com.altero.pugpig.net.documenttype;

import com.altero.pugpig.container.AtomFeed;
import com.altero.pugpig.datasource.AtomFeedDataSource;
import com.altero.pugpig.datasource.DocumentDataSource;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.URLResponse;
import com.altero.pugpig.util.Dictionary;

import java.net.URL;

/**
 * Base handling of an Atom feed: each entry's alternate link is downloaded as a page. Registers
 * nothing itself.
 */
public class AtomFeedDocumentType implements DocumentTypeDelegate {

    /**
     * Finished assets since the last reset; the progress ratio is built on it.
     */
    protected int pagesReceived;

    protected Object init() {
        return this;
    }

    @Override
    public void documentReset(Document document) {
        this.pagesReceived = 0;
    }

    /**
     * The cached feed is read with the source URL as its base, so the pages are fetched from the
     * server. An unreadable feed has no entries.
     */
    @Override
    public boolean documentDidFinishDownloadingSourceURL(Document document, URL url, URLResponse response, Dictionary userInfo) {
        AtomFeed feed = new AtomFeed();
        feed.initWithData(document.cache().dataForURL(url));
        feed.setBaseURL(url);
        for (int i = 0; i < feed.numberOfEntries(); i++) {
            // Entries are queued in feed order.
            document.downloadURL(feed.entryAtIndex(i).urlFromQuery("atom:link[@rel='alternate']/@href"));
        }
        return true;
    }

    /**
     * Progress is received / (received + downloading), the finishing page counting as downloading.
     */
    @Override
    public boolean documentDidFinishDownloadingAssetURL(Document document, URL url, URLResponse response, Dictionary userInfo) {
        // A 304 (Not Modified) reply sends no page update, since the page is unchanged; a null
        // response still sends one.
        if (response == null || response.statusCode() != 304) {
            document.sendPageUpdateNotificationForURL(url);
        }
        // Example with three pages: the first finish gives 3 + 0 = 3 and a progress of 1/3, the
        // second 2 + 1 = 3 and 2/3, the third 1 + 2 = 3 and 3/3.
        int totalPages = document.numberOfDownloadingAssets() + this.pagesReceived;
        this.pagesReceived++;
        document.setDownloadProgress((float)this.pagesReceived / (float)totalPages);
        return true;
    }

    @Override
    public void documentDidReceivePartOfURL(Document document, URL url, Dictionary userInfo, float progress) {
        // Progress moves per finished page only.
    }

    @Override
    public DocumentDataSource dataSourceForDocument(Document document) {
        // Reads the feed from the cached copy of the source URL, not from the network.
        AtomFeed feed = (AtomFeed)new AtomFeed().initWithContentsOfURL(document.cache().cacheURLForURL(document.sourceURL()));
        return (DocumentDataSource)new AtomFeedDataSource().initWithFeed(feed);
    }
}
