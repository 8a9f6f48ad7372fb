/*
 * Atom feed document type that adds one step to the inherited handling: after a successful source
 * download it posts IssueDataSourceReadyNotification with the document. Its data source reads the
 * feed from the cache and wraps it in a PPCAtomFeedDataSource.
 */
package com.altero.pugpig.net.documenttype;

import com.altero.pugpig.container.AtomFeed;
import com.altero.pugpig.datasource.DocumentDataSource;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.URLResponse;
import com.altero.pugpig.net.datasource.PPCAtomFeedDataSource;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.FileManager;
import com.altero.pugpig.util.NotificationCenter;
import com.altero.pugpig.util.PPLog;

import java.net.URL;

public class PPCAtomFeedDocumentType extends AtomFeedDocumentType {
    public static final String IssueDataSourceReadyNotification = "KGIssueDataSourceReadyNotification";

    static private boolean registered = DocumentTypeManager.sharedManager().registerClass(PPCAtomFeedDocumentType.class, "application/atom+xml");
    public static void register() {}



    @Override
    public boolean documentDidFinishDownloadingSourceURL(Document document, URL url, URLResponse response, Dictionary userInfo) {
        boolean returnState = super.documentDidFinishDownloadingSourceURL(document, url, response, userInfo);
        if (returnState) {
            NotificationCenter.postNotification(IssueDataSourceReadyNotification, document);
        }
        return returnState;
    }


    @Override
    public DocumentDataSource dataSourceForDocument(Document document) {
        URL cacheUrl = document.cache().cacheURLForURL(document.sourceURL());
        // filePathForURL ignores host and scheme, so the kgdoccache URL gives the same file as the
        // source URL. A missing file is only logged; the feed is still built.
        if (!FileManager.fileExistsAtPath(document.cache().filePathForURL(cacheUrl))){
            PPLog.Log("cacheUrl %s does not exist", cacheUrl.getPath());
        }

        AtomFeed feed = (AtomFeed)new AtomFeed().initWithContentsOfURL(cacheUrl);
        return (DocumentDataSource)new PPCAtomFeedDataSource().initWithFeed(feed);
    }
}
