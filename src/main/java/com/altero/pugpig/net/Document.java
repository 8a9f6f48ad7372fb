/*
 * Links one edition to its cache folder, its type handler and the shared DocumentManager.
 * authoriseAndDownload resets the handler and fetches the source URL; downloadURL and
 * queueUnzipURL add further work. Every download or unzip raises tasks when it is queued and
 * releases it through taskDone, so the final state is set only when the last one ends. Observers
 * added with addObserver are found by reflection and told of each change to state and
 * downloadProgress.
 */
package com.altero.pugpig.net;

import android.os.Looper;

import com.altero.pugpig.datasource.DocumentDataSource;
import com.altero.pugpig.net.documenttype.DocumentTypeDelegate;
import com.altero.pugpig.net.documenttype.DocumentTypeManager;
import com.altero.pugpig.util.DataUtils;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.Dispatch;
import com.altero.pugpig.util.FileManager;
import com.altero.pugpig.util.Helper;
import com.altero.pugpig.util.NotificationCenter;
import com.altero.pugpig.util.StringUtils;
import com.altero.pugpig.util.URLUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * An edition that can be downloaded and read. Its handler is a new instance of the class registered
 * for its MIME type. States: 0 not downloaded, 1 update available, 3 downloading, 4 unzipping,
 * 5 ready. Downloads and unzips run on background threads; their results, the handler's callbacks
 * and the task counters are handled on the main thread.
 */
public class Document {
    /**
     * Posted by sendPageUpdateNotificationForURL, with the page URL as the notification object.
     */
    public static final String PageUpdatedNotification = "KGDocumentPageUpdatedNotification";

    /**
     * Shared by every Document, so at most four downloads or unzips run at once across all of
     * them; the rest wait in the pool's queue.
     */
    private static final ExecutorService queue = Executors.newFixedThreadPool(4);

    protected URL sourceURL;
    protected String mimeType;
    protected String uniqueName;
    protected String name;
    protected URL coverURL;
    protected Date updated;
    protected int state;
    protected float downloadProgress;
    protected String configurationPath;
    protected PugpigURLCache cache;
    protected DocumentTypeDelegate delegate;
    // Downloads and unzips not yet finished; assets among them; whether one of them failed.
    protected int tasks;
    protected int downloadingAssets;
    protected boolean failed;
    /**
     * Each entry holds {observer, keyPath, context}.
     */
    protected ArrayList<Object[]> observers = new ArrayList<Object[]>();

    public Object initWithSourceURL(URL sourceURL, String mimeType, String uniqueName, String name, URL coverURL) {
        this.sourceURL = sourceURL;
        this.mimeType = mimeType;
        this.uniqueName = uniqueName;
        this.name = name;
        this.coverURL = coverURL;
        // Example: a uniqueName of "issue1" gives <bundle>/documents/issue1, with the cache in its
        // "cache" folder and the completion marker beside it.
        this.configurationPath = StringUtils.stringByAppendingPathComponent(StringUtils.stringByAppendingPathComponent(FileManager.bundlePath(), "documents"), uniqueName);
        this.cache = (PugpigURLCache)new PugpigURLCache().initWithPath(StringUtils.stringByAppendingPathComponent(configurationPath, "cache"));
        // The handler is looked up once, here, from the types registered so far.
        this.delegate = DocumentTypeManager.sharedManager().delegateForMimeType(mimeType);
        DocumentManager.sharedManager().documents.add(this);
        // tasks is still 0 here, so the initial state comes straight from the completion marker
        // and the cache dates.
        checkCacheStatus();
        return this;
    }

    public URL sourceURL() {
        return sourceURL;
    }

    public String uniqueName() {
        return uniqueName;
    }

    public String name() {
        return name;
    }

    public URL coverURL() {
        return coverURL;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public String configurationPath() {
        return configurationPath;
    }

    public DocumentCache cache() {
        return cache;
    }

    public DocumentDataSource dataSource() {
        return delegate.dataSourceForDocument(this);
    }

    public int state() {
        return state;
    }

    private void setState(int state) {
        this.state = state;
        // Observers are called at once on the main thread, or later through the main queue from
        // other threads.
        didChangeValueForKey("state", state);
    }

    public float downloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(float downloadProgress) {
        this.downloadProgress = downloadProgress;
        didChangeValueForKey("downloadProgress", downloadProgress);
    }

    public int numberOfDownloadingAssets() {
        return downloadingAssets;
    }

    /**
     * An empty file whose existence marks a finished download.
     */
    private String completeMarkerPath() {
        return StringUtils.stringByAppendingPathComponent(configurationPath, "complete");
    }

    /**
     * 5 when a complete copy is cached, 1 when `updated` is newer than the cached source, else 0.
     * Nothing changes while a download or unzip is running.
     */
    public void checkCacheStatus() {
        if (tasks > 0) {
            return;
        }
        int newState = 0;
        if (FileManager.fileExistsAtPath(completeMarkerPath())) {
            Date cachedDate = cache.lastModifiedDateForURL(sourceURL);
            // Example: an `updated` later than the cached Last-Modified date gives 1; if either
            // date is null the cached copy counts as current and the state is 5.
            newState = (updated != null && cachedDate != null && updated.after(cachedDate)) ? 1 : 5;
        }
        setState(newState);
    }

    /**
     * No entitlement is checked here: the download starts at once (unless one is running).
     */
    public void authoriseAndDownload() {
        // Returns without any signal while work is pending, so a second tap does not restart a
        // running download.
        if (tasks > 0) {
            return;
        }
        // The handler is reset and progress and state are published before the fetch is queued, so
        // observers see 0 and state 3 before any callback.
        delegate.documentReset(this);
        failed = false;
        setDownloadProgress(0.0f);
        setState(3);
        fetch(sourceURL, null, true);
    }

    public void downloadURL(URL url) {
        downloadURL(url, null);
    }

    public void downloadURL(URL url, Dictionary info) {
        // Counted before the fetch is queued, so numberOfDownloadingAssets includes it at once.
        downloadingAssets++;
        fetch(url, info, false);
    }

    /**
     * Unzips the cached archive into the cache: each entry under the archive's folder URL plus the
     * entry's path.
     */
    public void queueUnzipURL(final URL url) {
        // tasks and the state change on the calling thread before the work is queued; the state
        // becomes 4 even while downloads are still counted.
        tasks++;
        setState(4);
        queue.execute(new Runnable() {
            public void run() {
                final boolean unzipped = unzip(url);
                Dispatch.mainQueue().post(new Runnable() {
                    public void run() {
                        // The |= keeps a failure that an earlier task recorded.
                        failed |= !unzipped;
                        taskDone();
                    }
                });
            }
        });
    }

    public void sendPageUpdateNotificationForURL(URL url) {
        NotificationCenter.postNotification(PageUpdatedNotification, url);
    }

    private void fetch(final URL url, final Dictionary info, final boolean isSource) {
        tasks++;
        queue.execute(new Runnable() {
            public void run() {
                final URLResponse response = load(url, info);
                Dispatch.mainQueue().post(new Runnable() {
                    public void run() {
                        // A null response, from a network error or a status of 400 or above, marks
                        // the batch as failed and skips the handler callback.
                        if (response == null) {
                            failed = true;
                        } else if (isSource) {
                            // The callback runs before taskDone, so work it queues raises tasks
                            // before this one is released. Example: the source holds tasks at 1,
                            // its callback queues an unzip (2), taskDone brings it to 1, and state
                            // 5 waits for the unzip.
                            delegate.documentDidFinishDownloadingSourceURL(Document.this, url, response, null);
                        } else {
                            delegate.documentDidFinishDownloadingAssetURL(Document.this, url, response, info);
                        }
                        // An asset counts as downloading until its callback has run.
                        if (!isSource) {
                            downloadingAssets--;
                        }
                        taskDone();
                    }
                });
            }
        });
    }

    /**
     * With nothing left running the document is ready, or after a failure back to what its cache
     * holds.
     */
    private void taskDone() {
        // Runs on the main thread, so the decrement does not race the callbacks posted there.
        if (--tasks == 0) {
            if (failed) {
                // tasks is 0 again, so checkCacheStatus runs; a marker left by an earlier
                // successful download can still give state 5 or 1.
                checkCacheStatus();
            } else {
                // The marker is written before state 5 is published, so a later checkCacheStatus
                // for this path finds the copy complete.
                DataUtils.writeToFile(new byte[0], completeMarkerPath());
                setState(5);
            }
        }
    }

    /**
     * Background thread: fetches url into the cache with its headers and Last-Modified date (a 304
     * keeps the cached copy). Null, after logging, on a failure or an error status.
     */
    private URLResponse load(final URL url, final Dictionary info) {
        try {
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            Date cachedDate = cache.lastModifiedDateForURL(url);
            if (cachedDate != null) {
                // A conditional request: when the copy has not changed since the cached date, the
                // server can answer 304 without a body.
                connection.setIfModifiedSince(cachedDate.getTime());
            }
            int status = connection.getResponseCode();
            // The exception sends error statuses into the catch below, which logs them and returns
            // null.
            if (status >= 400) {
                throw new IOException("HTTP status " + status);
            }
            Dictionary headers = new Dictionary();
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                // HttpURLConnection reports the status line under a null key; it is skipped, and
                // only the first value of each header is kept.
                if (field.getKey() != null) {
                    headers.setObject(field.getValue().get(0), headerName(field.getKey()));
                }
            }
            // On 304 nothing is read or stored; the cached body, headers and date stay as they
            // were, and the response still carries status 304.
            if (status != 304) {
                int length = connection.getContentLength();
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                try (InputStream in = connection.getInputStream()) {
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        data.write(buffer, 0, n);
                        // getContentLength gives -1 when the length is unknown, and then no
                        // progress is posted. Example: 16384 of 65536 bytes gives 0.25; every read
                        // posts its own main-thread callback.
                        if (length > 0) {
                            final float fraction = (float)data.size() / length;
                            Dispatch.mainQueue().post(new Runnable() {
                                public void run() {
                                    delegate.documentDidReceivePartOfURL(Document.this, url, info, fraction);
                                }
                            });
                        }
                    }
                }
                // The whole body is held in memory before it is written to the cache.
                cache.setData(data.toByteArray(), url);
                cache.setHeaderFields(headers, url);
                long lastModified = connection.getLastModified();
                // getLastModified gives 0 when the header is missing, which is stored as a null
                // date.
                cache.setLastModifiedDate(lastModified != 0 ? new Date(lastModified) : null, url);
            }
            return (URLResponse)new URLResponse().initWithStatusCode(status, headers);
        } catch (Exception e) {
            Helper.Log("Download of %s failed: %s", url, e);
            return null;
        }
    }

    /**
     * "content-type" and "Content-type" are stored as "Content-Type", the name the cache reads.
     */
    private static String headerName(String name) {
        // Lowercases everything first, then capitalises the first letter and each letter after a
        // hyphen: "content-type" becomes "Content-Type", and "ETAG" becomes "Etag".
        StringBuilder b = new StringBuilder(name.toLowerCase(Locale.ROOT));
        for (int i = 0; i < b.length(); i++) {
            if (i == 0 || b.charAt(i - 1) == '-') {
                b.setCharAt(i, Character.toUpperCase(b.charAt(i)));
            }
        }
        return b.toString();
    }

    private boolean unzip(URL url) {
        // Example: for an archive at .../issue/content.zip, an entry "a/b.html" is stored at
        // .../issue/a/b.html.
        URL folderURL = URLUtils.URLByDeletingLastPathComponent(url);
        // ZipFile, unlike ZipInputStream, fails on a body that is no archive.
        try (ZipFile zip = new ZipFile(cache.filePathForURL(url))) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                if (!entry.isDirectory()) {
                    // Each entry is read whole into memory, and its name is used as given in the
                    // target URL.
                    cache.setData(DataUtils.dataWithContentsOfStream(zip.getInputStream(entry)), URLUtils.URLByAppendingPathComponent(folderURL, entry.getName()));
                }
            }
            return true;
        } catch (Exception e) {
            Helper.Log("Unzip of %s failed: %s", url, e);
            return false;
        }
    }

    /*
     * Observers of "state" and "downloadProgress"
     */
    public void addObserver(Object observer, String keyPath, int options, Object context) {
        // options is discarded. Adding the same pair twice means two calls per change;
        // removeObserver removes both.
        observers.add(new Object[] { observer, keyPath, context });
    }

    public void removeObserver(Object observer, String keyPath) {
        for (Iterator<Object[]> i = observers.iterator(); i.hasNext(); ) {
            Object[] o = i.next();
            // Observers are compared by identity, key paths by equals.
            if (o[0] == observer && o[1].equals(keyPath)) {
                i.remove();
            }
        }
    }

    /**
     * Calls each observer's observeValueForKeyPath(keyPath, this, {"new": value}, context) on the
     * main thread.
     */
    private void didChangeValueForKey(final String keyPath, final Object value) {
        Runnable notify = new Runnable() {
            public void run() {
                Dictionary change = new Dictionary();
                change.setObject(value, "new");
                // Iterates over a copy, so an observer may add or remove observers from inside its
                // callback.
                for (Object[] o : new ArrayList<Object[]>(observers)) {
                    if (o[1].equals(keyPath)) {
                        observe(o, change);
                    }
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notify.run();
        } else {
            Dispatch.mainQueue().post(notify);
        }
    }

    private void observe(Object[] o, Dictionary change) {
        // Walks up from the observer's class to the first declaration with these exact parameter
        // types, private ones included, and invokes it once. An observer without one is skipped
        // silently; anything the method throws comes back wrapped in a RuntimeException.
        for (Class c = o[0].getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod("observeValueForKeyPath", String.class, Object.class, Dictionary.class, Object.class);
                m.setAccessible(true);
                m.invoke(o[0], o[1], this, change, o[2]);
                return;
            } catch (NoSuchMethodException e) {
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
