/*
 * Abstract per-URL store of body bytes, header fields, file path, cache URL and Last-Modified
 * date. Document writes body, headers and date after a full download, and uses the stored date for
 * conditional requests and for its update check.
 */
package com.altero.pugpig.net;

import com.altero.pugpig.util.Dictionary;

import java.net.URL;
import java.util.Date;

/**
 * The cache methods that callers reach through the base type.
 */
public abstract class DocumentCache {
    public abstract byte[] dataForURL(URL url);

    public abstract boolean setData(byte[] data, URL url);

    public abstract Dictionary headerFieldsForURL(URL url);

    public abstract void setHeaderFields(Dictionary headers, URL url);

    public abstract String filePathForURL(URL url);

    public abstract URL cacheURLForURL(URL url);

    public abstract Date lastModifiedDateForURL(URL url);

    public abstract void setLastModifiedDate(Date date, URL url);
}
