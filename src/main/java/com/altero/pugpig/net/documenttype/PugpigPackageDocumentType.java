/*
 * Downloads a package: an XML source listing parts, each with a size and a src, every part fetched
 * separately and unzipped once it arrives. Overall progress is totalDownloaded, the summed share
 * of finished parts, plus the share already received of each part in flight, held in
 * fractionForURLs by URL path. totalDownloaded is written to the document's configuration folder
 * on every change and read back when the map has to be rebuilt, so progress can carry on after the
 * in-memory state is lost. This class only raises the reported progress, never lowers it.
 */
package com.altero.pugpig.net.documenttype;

import com.altero.pugpig.container.AtomFeed;
import com.altero.pugpig.datasource.AtomFeedDataSource;
import com.altero.pugpig.datasource.DocumentDataSource;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.URLResponse;
import com.altero.pugpig.util.DataUtils;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.FileManager;
import com.altero.pugpig.util.Helper;
import com.altero.pugpig.util.StringUtils;
import com.altero.pugpig.util.URLUtils;
import com.altero.pugpig.util.XMLDOMParser;

import java.net.URL;
import java.util.ArrayList;

import org.w3c.dom.Node;

public class PugpigPackageDocumentType implements DocumentTypeDelegate {

    static private boolean registered = DocumentTypeManager.sharedManager().registerClass(PugpigPackageDocumentType.class, "application/pugpigpkg+xml");
    public static void register() {}

    /**
     * Summed fractionalSize of parts that have finished; reset to 0 by each new source download.
     */
    protected float totalDownloaded;
    /**
     * Per in-flight part, keyed by URL path: its fractionalSize times its latest progress. Set to
     * null once the download completes.
     */
    protected Dictionary fractionForURLs;

    protected Object init() {
        return this;
    }

    private void setFractionForURLs(Dictionary fractionForURLs) {
        this.fractionForURLs = fractionForURLs;
    }
    private Dictionary fractionForURLs() {
        return this.fractionForURLs;
    }
    private void setTotalDownloaded(float totalDownloaded) {
        this.totalDownloaded = totalDownloaded;
    }
    private float totalDownloaded() {
        return this.totalDownloaded;
    }

    private XMLDOMParser XMLDOMParserFromURL(URL url, Document document) {
        byte[] data = document.cache().dataForURL(url);
        XMLDOMParser parser = (XMLDOMParser)new XMLDOMParser().initWithData(data);
        parser.setBaseURL(url);
        return parser;
    }
    @Override
    public void documentReset(Document document) {
    }

    @Override
    public boolean documentDidFinishDownloadingSourceURL(Document document, URL url, URLResponse response, Dictionary userInfo) {
        XMLDOMParser parser = this.XMLDOMParserFromURL(url, document);
        Node[] partNodes = parser.nodesFromQuery("/package/part");

        // Progress restarts at zero for each fresh source download, and the zero is saved so a
        // later reload does not bring back an old total.
        this.setTotalDownloaded(0.0f);
        persistTotalDownloadedForDocument(document);

        this.setFractionForURLs(new Dictionary());

        // A package with no part nodes starts no downloads.
        if (partNodes == null) {
            return true;
        }

        // Each part's fraction is its size over the sum. Example: sizes 300 and 100 give 0.75 and
        // 0.25. If every size is 0, the parts share equally.
        float totalSize = 0;
        for (int i = 0; i < partNodes.length; i++) {
            totalSize += StringUtils.stringIntegerValue(parser.stringFromQuery("@size", partNodes[i]));
        }
        for (int i = 0; i < partNodes.length; i++) {
            Node partNode = partNodes[i];
            float size = StringUtils.stringIntegerValue(parser.stringFromQuery("@size", partNode));
            Dictionary info = new Dictionary();
            info.setFloat((totalSize > 0) ? size / totalSize : 1.0f / partNodes.length, "fractionalSize");
            document.downloadURL(parser.urlFromQuery("@src", partNode), info);
        }

        return true;
    }

    @Override
    public boolean documentDidFinishDownloadingAssetURL(Document document, URL url, URLResponse response, Dictionary info) {

        // info is null for downloads that are not package parts; those only get the unzip check.
        if (info != null) {
            // Reporting the part at 1.0 first, then moving its fraction into totalDownloaded and
            // dropping its map entry, keeps the sum unchanged. Example: a 0.25 part at 0.1
            // received becomes 0.25 in the map, then 0.25 in the total with no map entry.
            documentDidReceivePartOfURL(document, url, info, 1.0f);
            this.totalDownloaded += info.floatForKey("fractionalSize");
            persistTotalDownloadedForDocument(document);
            fractionForURLs.removeObjectForKey(url.getPath());
            // Once complete, the map is dropped; any later part report rebuilds it from the saved
            // total.
            if (document.downloadProgress() >= 1.0f) {
                setFractionForURLs(null);
            }
        }
        if (FileManager.fileSize(document.cache().filePathForURL(url)) > 0) {
            document.queueUnzipURL(url);
        }
        return true;
    }

    @Override
    public void documentDidReceivePartOfURL(Document document, URL url, Dictionary info, float progress) {
        // The package file itself carries no share of the progress.
        if (URLUtils.URLIsEqualToURL(url, document.sourceURL())) {
            return;
        }
        if (info != null) {
            // After the map is dropped, the last saved total is loaded before in-flight parts are
            // added.
            if (fractionForURLs == null) {
                setFractionForURLs(new Dictionary());
                retrieveTotalDownloadedForDocument(document);
            }
            float fractionalSize = info.floatForKey("fractionalSize");
            fractionForURLs.setFloat(fractionalSize * progress, url.getPath());
            // Example: a saved total of 0.5 and one 0.25 part at 40% gives 0.5 + 0.1 = 0.6,
            // reported only if above the current progress.
            float newProgress = totalDownloaded;
            ArrayList keys = fractionForURLs.allKeys();
            for (int i = 0; i < keys.size(); i++) {
                String key = (String) keys.get(i);
                float value = ((Number) fractionForURLs.objectForKey(key)).floatValue();
                newProgress += value;
            }
            if (newProgress > document.downloadProgress()) {
                document.setDownloadProgress(newProgress);
            }
        }
    }

    @Override
    public DocumentDataSource dataSourceForDocument(Document document) {
        XMLDOMParser parser = this.XMLDOMParserFromURL(document.sourceURL(), document);
        URL rootURL = parser.urlFromQuery("/package/@root");
        // The root attribute names the Atom feed, read through its cache URL; an empty feed is
        // logged but still wrapped in a data source.
        if (rootURL != null)
        {
            URL urlInCache = document.cache().cacheURLForURL(rootURL);
            AtomFeed atomFeed = (AtomFeed)new AtomFeed().initWithContentsOfURL(urlInCache);

            if (atomFeed.numberOfEntries() == 0) {
                // malformed package
                Helper.Log("Package feed malformed: root url = %s", (rootURL != null) ? rootURL.toString() : "(unknown)");
            }
            return (DocumentDataSource)new AtomFeedDataSource().initWithFeed(atomFeed);
        }
        else
        {
            URL urlInCache = null;
            AtomFeed atomFeed = (AtomFeed)new AtomFeed().initWithContentsOfURL(urlInCache);

            if (atomFeed.numberOfEntries() == 0) {
                // malformed package
                Helper.Log("Package feed malformed: root url = %s", (rootURL != null) ? rootURL.toString() : "(unknown)");
            }
            return (DocumentDataSource)new AtomFeedDataSource().initWithFeed(atomFeed);
        }
    }

    /**
     * Stores the float as bytes in the KGDownloadProgress file of the document's configuration
     * folder.
     */
    private void persistTotalDownloadedForDocument(Document document) {
        String filePath = StringUtils.stringByAppendingPathComponent(document.configurationPath(), "KGDownloadProgress");
        byte[] data = DataUtils.dataWithFloat(this.totalDownloaded);
        DataUtils.writeToFile(data, filePath);
    }
    private void retrieveTotalDownloadedForDocument(Document document) {
        String filePath = StringUtils.stringByAppendingPathComponent(document.configurationPath(), "KGDownloadProgress");
        byte[] data = DataUtils.dataWithContentsOfFile(filePath);
        this.totalDownloaded = DataUtils.floatFromData(data);
    }
}
