/*
 * Handles documents whose source is an OPF package: once the package arrives, every manifest item
 * is requested, and download progress counts finished items against items still pending.
 * pagesReceived carries that count between callbacks, so documentReset must clear it before a new
 * download.
 */
package com.altero.pugpig.net.documenttype;

import com.altero.pugpig.container.OPFItemArray;
import com.altero.pugpig.container.OPFPackage;
import com.altero.pugpig.datasource.DocumentDataSource;
import com.altero.pugpig.datasource.EPUBDataSource;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.URLResponse;
import com.altero.pugpig.util.Dictionary;

import java.net.URL;

public class OPFPackageDocumentType implements DocumentTypeDelegate {
    static private boolean registered = DocumentTypeManager.sharedManager().registerClass(OPFPackageDocumentType.class, "application/opf");
    public static void register() {}

    protected int pagesReceived;

    protected Object init() {
        return this;
    }

    private void setPagesReceived(int pagesReceived) {
        this.pagesReceived = pagesReceived;
    }
    private int pagesReceived() {
        return this.pagesReceived;
    }
    @Override
    public void documentReset(Document document) {
        this.pagesReceived = 0;
    }

    @Override
    public boolean documentDidFinishDownloadingSourceURL(Document document, URL url, URLResponse response, Dictionary userInfo) {
        // The base URL is set before the manifest is read, since each item's href goes straight to
        // downloadURL.
        byte[] data = document.cache().dataForURL(url);
        OPFPackage opfp = (OPFPackage) new OPFPackage().initWithData(data);
        opfp.setBaseURL(url);
        OPFItemArray manifest = opfp.manifest();
        for (int i = 0; i < manifest.numberOfItems(); i++) {
            document.downloadURL(manifest.itemAtIndex(i).href());
        }
        return true;
    }

    @Override
    public boolean documentDidFinishDownloadingAssetURL(Document document, URL url, URLResponse response, Dictionary userInfo) {
        // A 304 reply says the cached page is unchanged, so no page update is sent.
        if (response == null || response.statusCode() != 304) {
            document.sendPageUpdateNotificationForURL(url);
        }
        int numDownloading = document.numberOfDownloadingAssets();
        // The total is taken before the count goes up. Example: 3 items already received and 7
        // still downloading give a total of 10, so progress becomes 4/10 = 0.4.
        int totalPages = numDownloading + this.pagesReceived;
        this.pagesReceived++;
        document.setDownloadProgress((float)this.pagesReceived / (float)totalPages);
        return true;
    }

    @Override
    public void documentDidReceivePartOfURL(Document document, URL url, Dictionary userInfo, float progress) {
        // This delegate doesn't report progress from individual components.
    }

    @Override
    public DocumentDataSource dataSourceForDocument(Document document) {
        // The package is read back through its kgdoccache URL, so it comes from the cached copy.
        URL urlInCache = document.cache().cacheURLForURL(document.sourceURL());
        OPFPackage opfp = (OPFPackage)new OPFPackage().initWithContentsOfURL(urlInCache);
        return (DocumentDataSource)new EPUBDataSource().initWithPackage(opfp);
    }
}
