/*
 * Serves cached documents through a private "kgdoccache" URL scheme whose host is the hashCode of
 * the owning cache. cacheURLForURL builds such a URL; cacheForURL later parses the host back into
 * a number and finds the matching cache among the shared manager's documents, whose dataForURL
 * reads the entry. Because cache file names ignore the host, the rewritten URL finds the same file
 * as the original. responseForURL builds a WebResourceResponse, while Handler and getInputStream
 * serve stream readers.
 */
package com.altero.pugpig.net;

import android.webkit.WebResourceResponse;

import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.Helper;
import com.altero.pugpig.util.StringUtils;
import com.altero.pugpig.util.URLUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class PugpigURLCacheProtocol extends java.net.URLConnection {

    private static final Pattern urlRegEx = Pattern.compile("[^:]+://[^/]+/(.*)");

    public static URL cacheURLForURL(URL url, DocumentCache cache) {
        String rawURL = url.toString();
        if (rawURL == null) {
            return null;
        }
        String format = String.format("kgdoccache://%d/$1", cache.hashCode());
        return URLUtils.URLWithString(urlRegEx.matcher(rawURL).replaceAll(format));
    }

    public static boolean canInitWithURL(URL url) {
        return url.getProtocol().equals("kgdoccache");
    }

    /**
     * Returns null when no cache matches or the entry is missing. The MIME type is the part of the
     * stored Content-Type before the first ";", trimmed, so "text/css; charset=utf-8" gives
     * "text/css"; without stored headers it stays "text/html". The charset is always passed empty.
     */
    public static WebResourceResponse responseForURL(URL url) {
        DocumentCache cache = cacheForURL(url);
        byte[] data = (cache != null) ? cache.dataForURL(url) : null;
        if (data == null) {
            Helper.Log("Asset not cached: %s", url);
        }
        String contentType = "text/html";
        String charset = "";
        Dictionary headers = (cache != null) ? cache.headerFieldsForURL(url) : null;
        if (headers != null) {
            String contentTypeHeader = (String)headers.objectForKey("Content-Type");
            if (contentTypeHeader != null) {
                ArrayList comps = StringUtils.componentsSeparatedByString(contentTypeHeader, ";");
                if (comps.size() > 0) {
                    contentType = (String) comps.get(0);
                    contentType = StringUtils.stringByTrimmingWhitespaceCharacters(contentType);
                }
            }
        }


        if (data != null){
            return new WebResourceResponse(contentType, charset, new ByteArrayInputStream(data));
        }
        else
            return null;
    }

    /**
     * Nothing to open here; the data is read from the cache in getInputStream.
     */
    @Override
    public void connect() {
    }

    /**
     * Never returns null: a missing cache or entry yields an empty stream.
     */
    @Override
    public InputStream getInputStream(){
        DocumentCache cache = cacheForURL(url);
        byte[] data = (cache != null) ? cache.dataForURL(url) : null;
        byte[] returnData = data;
        if (data == null) {
            returnData = new byte[0];
        }

        return new ByteArrayInputStream(returnData);
    }


    public PugpigURLCacheProtocol(URL url) {
        super(url);
    }

    /**
     * Returns the first document cache whose hashCode equals the host parsed as an integer, or
     * null if none does.
     */
    private static DocumentCache cacheForURL(URL url) {
        String hostName = url.getHost();
        int hashCode = StringUtils.stringIntegerValue(hostName);
        DocumentCache foundCache = null;
        ArrayList documents = DocumentManager.sharedManager().documents;
        for (Object o : documents) {
            DocumentCache cache = ((Document)o).cache();
            if (cache.hashCode() == hashCode) {
                foundCache = cache;
                break;
            }
        }

        return foundCache;
    }

    public static class Handler extends URLStreamHandler {

        private final ClassLoader classLoader;

        public Handler() {
            this.classLoader = getClass().getClassLoader();
        }

        @Override
        protected java.net.URLConnection openConnection(URL u) {
            return new PugpigURLCacheProtocol(u);
        }
    }
}
