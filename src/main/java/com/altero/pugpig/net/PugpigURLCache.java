/*
 * Stores downloaded URL contents as files under one base directory, naming each file by an MD5
 * digest of the URL's escaped path and query, so host and scheme never affect where an entry
 * lives. Response headers sit beside the data in a file with the same name plus ".plist", and the
 * last-modified date is kept as the data file's own modification time. initWithPath must run
 * first, since every path is built from basePath. Each write goes through prepareToSaveAssetURL,
 * which makes the directory and clears any old file before data is written, moved or copied.
 */
package com.altero.pugpig.net;

import com.altero.pugpig.util.DataUtils;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.FileManager;
import com.altero.pugpig.util.StringUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

public class PugpigURLCache extends DocumentCache {

    protected String basePath;

    public Object initWithPath(String path) {
        setBasePath(path);
        return this;
    }

    private void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    private String basePath() {
        return this.basePath;
    }

    /**
     * Returns true when basePath holds no regular file directly; subdirectories are skipped, so a
     * tree of empty folders still counts as empty.
     */
    public boolean isEmpty() {

        ArrayList contents = FileManager.contentsOfDirectoryAtPath(basePath);
        for (Object o : contents) {
            String fullPath = StringUtils.stringByAppendingPathComponent(basePath, (String)o);
            if (FileManager.isFileAtPath(fullPath))
                return false;
        }
        return true;
    }

    public boolean removeURL(URL url) {
        return false;
    }

    public URL cacheURLForURL(URL url){
        return PugpigURLCacheProtocol.cacheURLForURL(url, this);
    }

    /**
     * Example: for a path of "/issue/1.html" and query "v=2", the string hashed is
     * "/issue/1.html?v=2"; only the path is percent-escaped, and the query is appended as is.
     */
    public String filePathForURL(URL url) {
        String urlString = StringUtils.stringByAddingPercentEscapes(url.getPath(), "UTF-8");

        // Append the URL's query string, if it has one:
        String query = url.getQuery();
        if (query != null) {
            urlString = String.format("%s?%s", urlString, query);
        }

        // Hash the URL string to get a unique filename:
        byte[] data = StringUtils.stringDataUsingEncoding(urlString,"UTF-8");
        String fileName = DataUtils.MD5DigestString(data);

        // Prepend the base path to get the full path:
        return StringUtils.stringByAppendingPathComponent(basePath, fileName);
    }

    public byte[] dataForURL(URL url) {
        String filePath = filePathForURL(url);
        return DataUtils.dataWithContentsOfFile(filePath);
    }

    public boolean setData(byte[] data, URL url) {
        String filePath = this.prepareToSaveAssetURL(url);
        return DataUtils.writeToFile(data, filePath);
    }

    /**
     * Moves the file at path into the cache, so path no longer holds it once this succeeds;
     * copyDataFromFile below leaves the source in place.
     */
    public boolean setDataFromFile(String path, URL url) {
        String filePath = this.prepareToSaveAssetURL(url);
        return FileManager.moveItemAtPath(path, filePath);
    }

    public boolean copyDataFromFile(String path, URL url) {
        String filePath = this.prepareToSaveAssetURL(url);
        return FileManager.copyItemAtPath(path, filePath);
    }

    public Dictionary headerFieldsForURL(URL url) {
        String filePath = StringUtils.stringByAppendingPathExtension(this.filePathForURL(url), "plist");
        return Dictionary.withContentsOfFile(filePath);
    }

    /**
     * A null headers value still writes an empty dictionary, replacing any headers stored earlier
     * for this URL.
     */
    public void setHeaderFields(Dictionary headers, URL url) {
        String filePath = StringUtils.stringByAppendingPathExtension(this.filePathForURL(url), "plist");
        if (headers == null) {
            headers = new Dictionary();
        }
        headers.writeToFile(filePath);
    }

    /**
     * Reads the data file's modification time, so a later setData call, which deletes and rewrites
     * that file, replaces any date set earlier.
     */
    public Date lastModifiedDateForURL(URL url) {
        String filePath = this.filePathForURL(url);
        return FileManager.modificationDateOfItemAtPath(filePath);
    }

    public void setLastModifiedDate(Date date, URL url) {
        if (date != null) {
            String filePath = this.filePathForURL(url);
            FileManager.setModificationDateOfItemAtPath(filePath, date);
        }
    }

    /**
     * Deleting an existing file first means a move or copy never lands on an old entry for the
     * same URL.
     */
    private String prepareToSaveAssetURL(URL url) {
        String filePath = filePathForURL(url);
        FileManager.createDirectoryAtPath(StringUtils.stringByDeletingLastPathComponent(filePath), true);
        if (FileManager.isFileAtPath(filePath)) {
            FileManager.removeItemAtPath(filePath);
        }
        return filePath;
    }
}
