/*
 * Handles EPUB downloads: a finished source download is queued for unzipping, and the reader's
 * data source comes from the unpacked container in the cache. Loading the class runs the static
 * registration for the "application/epub+zip" MIME type.
 */
package com.altero.pugpig.net.documenttype;

import com.altero.pugpig.container.EPUBContainer;
import com.altero.pugpig.container.OPFPackage;
import com.altero.pugpig.datasource.DocumentDataSource;
import com.altero.pugpig.datasource.EPUBDataSource;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.URLResponse;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.FileManager;
import com.altero.pugpig.util.URLUtils;

import java.net.URL;

public class EPUBDocumentType implements DocumentTypeDelegate {

    static private boolean registered = DocumentTypeManager.sharedManager().registerClass(EPUBDocumentType.class, "application/epub+zip");
    /**
     * Calling it loads and initializes the class, which runs the registration held in registered.
     */
    public static void register() {}

    protected Object init() {
        return this;
    }


    @Override
    public void documentReset(Document document) {
    }

    @Override
    public boolean documentDidFinishDownloadingSourceURL(Document document, URL url, URLResponse response, Dictionary userInfo) {
        document.setDownloadProgress(1.0f);
        // Unzipping is skipped only for a 304 reply whose cached file size is not above zero; any
        // other reply, or no reply at all, queues it.
        if (response == null || response.statusCode() != 304 || FileManager.fileSize(document.cache().filePathForURL(url)) > 0) {
            document.queueUnzipURL(url);
        }
        return true;
    }

    @Override
    public boolean documentDidFinishDownloadingAssetURL(Document document, URL url, URLResponse response, Dictionary userInfo) {
        return false;
    }

    @Override
    public void documentDidReceivePartOfURL(Document document, URL url, Dictionary userInfo, float progress) {
        document.setDownloadProgress(progress);
    }

    @Override
    public DocumentDataSource dataSourceForDocument(Document document) {
        // The container is looked up at the cache URL of the folder holding the source file.
        // Returns null when the container has no root package.
        URL folderUrl = document.cache().cacheURLForURL(URLUtils.URLByDeletingLastPathComponent(document.sourceURL()));

        EPUBContainer container = (EPUBContainer)new EPUBContainer().initWithURL(folderUrl);
        if (container.rootURL() != null) {
            OPFPackage opfp = (OPFPackage)new OPFPackage().initWithContentsOfURL(container.rootURL());
            return (DocumentDataSource)new EPUBDataSource().initWithPackage(opfp);

        } else {
            return null;
        }
    }

}
