/*
 * Owns the views a document picker shows, one per document, kept across list changes. setDocuments
 * creates or drops views and observes each document's state and download progress.
 * refreshDocuments and the observation callback fill each view's label, button and progress bar.
 * renderDocuments asks the delegate which views are visible and loads their covers on a background
 * thread, posting each back to the main queue. setContext and setDelegate must come before
 * setDocuments, because new views need the context and every change is reported to the delegate.
 */
package com.altero.pugpig.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.altero.pugpig.net.Document;
import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.util.BitmapUtils;
import com.altero.pugpig.util.DataUtils;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.Dispatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Keeps one view per document for a picker (its delegate, which places them), fills each from its
 * document and loads the covers of the shown ones. A document's view holds tag 1 a container with
 * tag 2 the cover, tag 6 a spinner until the cover is in and tag 5 the progress bar over it; tag 3
 * the name Label and tag 4 the button.
 */
public class DocumentPickerSource {
    protected DocumentPickerSourceDelegate delegate;
    protected Context context;
    protected ArrayList<Document> documents;
    /**
     * Moved to the front of a cover batch whenever its cover is due.
     */
    protected Document priorityDocument;
    /**
     * Maps each document to its view; it holds exactly the documents of the last setDocuments
     * call.
     */
    protected HashMap<Document, View> views = new HashMap<>();
    /** Documents whose cover is loaded or loading. */
    protected HashSet<Document> covers = new HashSet<>();

    public Object init() {
        return this;
    }

    public void setDelegate(DocumentPickerSourceDelegate delegate) {
        this.delegate = delegate;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setPriorityDocument(Document document) {
        this.priorityDocument = document;
    }

    public ArrayList<Document> documents() {
        return documents;
    }

    /**
     * Builds a view for each new document (DidAdd) and lets the dropped ones go (DidRemove).
     * Documents kept keep their views.
     */
    public void setDocuments(ArrayList documents) {
        // The old map is swapped out, so whatever is left in it after the loop is exactly the
        // documents that were dropped.
        HashMap<Document, View> old = views;
        views = new HashMap<>();
        this.documents = documents;
        if (documents != null) {
            for (Document document : this.documents) {
                // Removing a document from the old map marks it as kept; e.g. old [A, B] and new
                // [B, C] keeps B's view, builds C's and reports A as removed.
                View view = old.remove(document);
                views.put(document, view != null ? view : newView());
                if (view == null) {
                    // Observers are added only with a new view, so a kept document is not observed
                    // twice; they are removed again below when the document is dropped.
                    document.addObserver(this, "state", 0, null);
                    document.addObserver(this, "downloadProgress", 0, null);
                    delegate.documentPickerSourceDidAddControlsForDocument(this, document, views.get(document));
                }
            }
        }
        // With null documents, every old document is dropped.
        for (Map.Entry<Document, View> entry : old.entrySet()) {
            Document document = entry.getKey();
            document.removeObserver(this, "state");
            document.removeObserver(this, "downloadProgress");
            // Forgetting the cover lets it load again if the document comes back with a new view.
            covers.remove(document);
            delegate.documentPickerSourceDidRemoveDocument(this, document, entry.getValue());
        }
    }

    private View newView() {
        FixedAbsoluteLayout view = new FixedAbsoluteLayout(context);
        FixedAbsoluteLayout container = new FixedAbsoluteLayout(context);
        ImageView cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.FIT_XY);
        add(container, cover, 2);
        // Added after the cover, so the spinner draws over it until showCover hides it.
        add(container, new ActivityIndicatorView(context), 6);
        // Added last to the container, so the progress bar draws above both the cover and the
        // spinner.
        add(container, new ProgressView(context), 5);
        add(view, container, 1);
        add(view, new Label(context), 3);
        add(view, new Button(context), 4);
        return view;
    }

    private static void add(ViewGroup parent, View child, int tag) {
        // Tags are boxed Integers, which findViewWithTag matches with equals.
        child.setTag(tag);
        parent.addView(child);
    }

    /** Fills each view from its document, then lets the delegate place it. */
    public void refreshDocuments() {
        // Needs a non-null list from setDocuments. Each view is filled before the delegate is
        // called, so the delegate sees the current name, button and progress.
        for (Document document : documents) {
            View view = views.get(document);
            refreshView(document, view);
            delegate.documentPickerSourceDidRefreshDocument(this, document, view);
        }
    }

    private void refreshView(Document document, View view) {
        ((Label) view.findViewWithTag(3)).setText(document.name());
        refreshButton((Button) view.findViewWithTag(4), document);
        ProgressView progressView = (ProgressView) view.findViewWithTag(5);
        // Visible only in states 3 and 4, the same states that give the button its downloading
        // text.
        progressView.setVisibility(document.state() == 3 || document.state() == 4 ? View.VISIBLE : View.INVISIBLE);
        progressView.setProgress(document.downloadProgress());
    }

    /** A document's state or download progress changed. */
    public void observeValueForKeyPath(String keyPath, Object object, Dictionary change, Object context) {
        // Fills only the changed document's view; unlike refreshDocuments, it does not call the
        // delegate.
        refreshView((Document) object, views.get(object));
    }

    public void refreshButton(Button button, Document document) {
        int state = document.state();
        // State 5 gives read, state 1 update, states 3 and 4 downloading, and every other state
        // download.
        button.setText(state == 5 ? R.string.pugpig_picker_read : state == 1 ? R.string.pugpig_picker_update
                : state == 3 || state == 4 ? R.string.pugpig_picker_downloading : R.string.pugpig_picker_download);
    }

    /**
     * The delegate shows or hides each view; then the covers not yet loaded of the shown ones load
     * on a background thread, the priority document's first.
     */
    public void renderDocuments() {
        final ArrayList<Document> load = new ArrayList<>();
        for (Document document : documents) {
            View view = views.get(document);
            delegate.documentPickerSourceWillRenderDocument(this, document, view);
            // covers.add is false for a document whose cover is already loaded or loading, so each
            // cover is fetched once until its document is dropped or the load fails; hidden views
            // load nothing.
            if (view.getVisibility() == View.VISIBLE && covers.add(document)) {
                load.add(document);
            }
        }
        // The priority document goes first only if its cover is in this batch.
        if (load.remove(priorityDocument)) {
            load.add(0, priorityDocument);
        }
        if (load.size() != 0) {
            // Starts one thread per render that has new covers; within it the covers load one
            // after another, in list order.
            new Thread(new Runnable() {
                public void run() {
                    loadCovers(load);
                }
            }).start();
        }
    }

    private void loadCovers(ArrayList<Document> load) {
        for (final Document document : load) {
            // The read runs off the main thread; a null result skips decoding and passes a null
            // bitmap on.
            byte[] data = DataUtils.dataWithContentsOfURL(document.coverURL());
            final Bitmap bitmap = data != null ? BitmapUtils.decodeByteArray(data) : null;
            // Views are touched only on the main queue, where showCover also sees the current map.
            Dispatch.mainQueue().post(new Runnable() {
                public void run() {
                    showCover(document, bitmap);
                }
            });
        }
    }

    /** A cover that failed, or whose document went meanwhile, is tried again on a later render. */
    private void showCover(Document document, Bitmap bitmap) {
        // Looked up again, because setDocuments may have dropped the document while its cover was
        // loading.
        View view = views.get(document);
        if (bitmap == null || view == null) {
            covers.remove(document);
            return;
        }
        ((ImageView) view.findViewWithTag(2)).setImageBitmap(bitmap);
        // The spinner is hidden only once a cover is shown; after a failed load it stays.
        view.findViewWithTag(6).setVisibility(View.GONE);
    }

    /** The document of the view or of its nearest ancestor that is a document's view. */
    public Document documentForView(View view) {
        // Climbs through the parents as long as they are views. Each level scans every document
        // view, so the cost is the number of documents times the depth. Returns null when the view
        // is not inside any document's view.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            for (Map.Entry<Document, View> entry : views.entrySet()) {
                if (entry.getValue() == v) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }
}
