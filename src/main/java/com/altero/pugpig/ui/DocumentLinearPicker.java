/*
 * Shows a horizontally scrolling strip of document covers, one per document from a
 * DocumentPickerSource, and keeps one "focused" document centred in it. The source creates,
 * refreshes and renders a view per document and calls back into this class, which sizes each cover
 * from the view height, places it along the scroll view and hides covers outside a window around
 * the focus. Scroll callbacks snap the strip to the nearest cover, persist that document's unique
 * name in UserDefaults and recompute the focus. The focused document is observed for state and
 * download progress so that optional external label, button and progress bar controls mirror it.
 * Tapping a cover either snaps to it or opens it, which means selecting it and firing control
 * event 2, or starts its download.
 */
package com.altero.pugpig.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.NetworkReachability;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.NotificationCenter;
import com.altero.pugpig.util.StringUtils;
import com.altero.pugpig.util.UserDefaults;

import java.util.ArrayList;

public class DocumentLinearPicker extends FrameLayout implements AbstractDocumentPicker, ScrollViewDelegate, DocumentPickerSourceDelegate, Control {
    /**
     * Notified when covers are added, refreshed, rendered or removed; when null, covers are still
     * laid out and removed views are always detached.
     */
    protected DocumentPickerDelegate delegate = null;
    /**
     * Number of cover views kept visible around the focused index; see
     * shouldLoadCoverImageForDocument.
     */
    protected int coverImageCacheSize;
    /**
     * Gap between covers as a fraction of itemWidth, so 0.05 on a 504-wide cover gives a 25.2 gap.
     */
    protected float coverSpacing;
    protected ScrollView scrollView;
    protected DocumentPickerSource documentPickerSource;
    protected View noDocsView;
    /**
     * itemWidth and interItemGap are recomputed from the view height on every cover layout, and
     * all index/offset conversions depend on them.
     */
    protected float itemWidth;
    protected float interItemGap;
    protected String blankErrorMessage;
    /**
     * Size at the last handled layout; onLayout relays out only when the size differs from this.
     */
    protected Size lastLayoutSize;

    protected boolean mostRecentDocumentFirst;
    protected boolean shouldShowDocumentName;
    protected boolean shouldShowDownloadButton;
    protected boolean shouldSnap;
    /**
     * These three are optional controls outside the strip that mirror the focused document; each
     * may be null and every use checks for that.
     */
    protected Label delegateLabel;
    protected Button delegateDownloadButton;
    protected ProgressView delegateProgressBar;

    protected Document selectedDocument;

    /**
     * Index into documents() of the centred document, or -1 for none; setFocusedIdx moves the
     * state and progress observers with it.
     */
    protected int focusedIdx;

    private Control.EventManager eventManager = new Control.EventManager(this);

    public DocumentLinearPicker(Context context) {
        super(context);
        initControl();
    }

    public DocumentLinearPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControl();
    }

    public DocumentLinearPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initControl();
    }

    public void setDelegate(DocumentPickerDelegate newDelegate) {
        delegate = newDelegate;
    }

    public DocumentPickerDelegate delegate() {
        return delegate;
    }

    public void setDelegateDownloadButton(Button newDownloadButton) {
        // Compared by identity, so setting the same button again neither rewires it nor refreshes.
        if (delegateDownloadButton != newDownloadButton) {
            if (delegateDownloadButton != null) {
                // Detach the old button so it no longer drives this picker after being replaced.
                delegateDownloadButton.setOnClickListener(null);
            }
            delegateDownloadButton = newDownloadButton;
            if (delegateDownloadButton != null) {
                delegateDownloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        delegateButtonPressed(view);
                    }
                });
            }
            refresh();
        }
    }
    public Button delegateDownloadButton() {
        return delegateDownloadButton;
    }

    public void setDelegateLabel(Label newLabel) {
        delegateLabel = newLabel;
    }
    public Label delegateLabel() {
        return delegateLabel;
    }

    public void setDelegateProgressBar(ProgressView newProgressBar) {
        delegateProgressBar = newProgressBar;
    }

    public ProgressView delegateProgressBar() {
        return delegateProgressBar;
    }

    public void setSelectedDocument(Document newDoc) {
        // Identity comparison; for a document not in documents() the selection is stored but the
        // strip does not scroll.
        if (newDoc == selectedDocument) {
            return;
        }

        selectedDocument = newDoc;
        for (int i = 0; i < documents().size(); ++i) {
            if (documents().get(i) == selectedDocument) {
                // Jumps without animation, so snapToIssue renders the covers immediately.
                snapToIssue(i, false);
                return;
            }
        }
    }
    public Document selectedDocument() {
        return selectedDocument;
    }

    public void setMostRecentDocumentFirst(boolean value) {
        if (mostRecentDocumentFirst != value) {
            mostRecentDocumentFirst = value;
            // Refresh only when there are documents; with none, the new flag takes effect on the
            // next refresh or layout.
            if (documents() != null && documents().size() != 0) {
                refresh();
            }
        }
    }

    public boolean mostRecentDocumentFirst() {
        return mostRecentDocumentFirst;
    }

    public void setShouldShowDocumentName(boolean value) {
        if (shouldShowDocumentName != value) {
            shouldShowDocumentName = value;
            if (documents() != null && documents().size() != 0) {
                refresh();
            }
        }
    }

    public boolean shouldShowDocumentName() {
        return shouldShowDocumentName;
    }

    public void setShouldShowDownloadButton(boolean value) {
        if (shouldShowDownloadButton != value) {
            shouldShowDownloadButton = value;
            if (documents() != null && documents().size() != 0) {
                refresh();
            }
        }
    }

    public boolean shouldShowDownloadButton() {
        return shouldShowDownloadButton;
    }

    public void setShouldSnap(boolean value) {
        if (shouldSnap != value) {
            shouldSnap = value;
            if (documents() != null && documents().size() != 0) {
                refresh();
            }
        }
    }

    public boolean shouldSnap() {
        return shouldSnap;
    }

    public void setCoverSpacing(float newSpacing) {
        coverSpacing = newSpacing;
    }

    public float coverSpacing() {
        return coverSpacing;
    }

    public void setBlankErrorMessage(String newMessage) {
        blankErrorMessage = newMessage;
    }

    public String blankErrorMessage() {
        return blankErrorMessage;
    }

    void setScrollView(ScrollView newScrollView) {
        scrollView = newScrollView;
    }

    ScrollView scrollView() {
        return scrollView;
    }

    void setDocumentPickerSource(DocumentPickerSource newDocumentPickerSource) {
        documentPickerSource = newDocumentPickerSource;
    }

    DocumentPickerSource documentPickerSource() {
        return documentPickerSource;
    }

    void setNoDocsView(View newView) {
        noDocsView = newView;
    }

    View noDocsView() {
        return noDocsView;
    }

    void setItemWidth(float newWidth) {
        itemWidth = newWidth;
    }

    float itemWidth() {
        return itemWidth;
    }

    void setInterItemGap(float newGap) {
        interItemGap = newGap;
    }

    float interItemGap() {
        return interItemGap;
    }

    void setLastLayoutSize(Size newLayoutSize) {
        lastLayoutSize = newLayoutSize;
    }

    Size lastLayoutSize() {
        return lastLayoutSize;
    }

    void setFocusedIdx(int newIdx) {
        // Observers are removed from the old document before the index changes, because the old
        // index is needed to find it; indices outside the list, including -1, are skipped on both
        // sides.
        if (newIdx != focusedIdx) {
            if (documents() != null && focusedIdx >= 0 && focusedIdx < documents().size()) {
                Document doc = documents().get(focusedIdx);
                doc.removeObserver(DocumentLinearPicker.this, "state");
                doc.removeObserver(DocumentLinearPicker.this, "downloadProgress");
            }

            focusedIdx = newIdx;

            if (documents() != null && focusedIdx >= 0 && focusedIdx < documents().size()) {
                Document doc = documents().get(focusedIdx);
                doc.addObserver(DocumentLinearPicker.this, "state", 0, null);
                doc.addObserver(DocumentLinearPicker.this, "downloadProgress", 0, null);
                if (delegateDownloadButton != null) {
                    documentPickerSource.refreshButton(delegateDownloadButton, doc);
                }
                if (delegateProgressBar != null) {
                    // The progress bar is shown only while the document's state is 3 or 4.
                    delegateProgressBar.setVisibility((doc.state() == 3 || doc.state() == 4) ? View.VISIBLE : View.INVISIBLE);
                    delegateProgressBar.setProgress(doc.downloadProgress());
                }
                if (delegateLabel != null) {
                    delegateLabel.setText(doc.name());
                }
                // Tells the source which document to favour, which is always the newly focused
                // one.
                documentPickerSource.setPriorityDocument(doc);
            }
        }
    }
    int focusedIdx() {
        return focusedIdx;
    }

    void setCoverImageCacheSize(int newSize) {
        coverImageCacheSize = newSize;
    }
    int coverImageCacheSize() {
        return coverImageCacheSize;
    }

    public Document documentForView(View view) {
        return documentPickerSource.documentForView(view);
    }

    void initControl() {
        if (isInEditMode()) {
            Application.initialiseInEditModeForView(this);
        }

        // Defaults: 11 covers kept visible (5 on each side of the focus) and a gap of 5% of the
        // cover width.
        setCoverImageCacheSize(11);
        setCoverSpacing(0.05f);

        // The source must exist before anything calls documents(), since every accessor here reads
        // the list through it.
        setDocumentPickerSource((DocumentPickerSource) new DocumentPickerSource().init());
        documentPickerSource.setDelegate(this);
        documentPickerSource.setContext(getContext());

        // Captured at construction, before any layout, so the first real layout with a different
        // size triggers layoutSubviews.
        setLastLayoutSize(new Size(getWidth(), getHeight()));

        setScrollView(new ScrollView(getContext()));
        ViewUtils.addSubview(this, scrollView, new Rect(0, 0, getWidth(), getHeight()), 18);
        scrollView.setBackgroundColor(Color.TRANSPARENT);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setDelegate(this);

        // focusedIdx starts at 0, so -1 differs and the call goes through; its bounds checks keep
        // it from touching any document.
        setFocusedIdx(-1);

        // Both registrations name refreshDelegateButton, so auth changes and reachability changes
        // update the external download button for the focused document.
        NotificationCenter.addObserver(this, "refreshDelegateButton", "KGAuthChangeNotification", null);
        NetworkReachability.addObserver(DocumentLinearPicker.this, "refreshDelegateButton");
    }

    void delegateButtonPressed(Object sender) {
        // Acts on the focused document, passing the current reachability so an offline device can
        // still open it when its state is 1.
        boolean isReachable = NetworkReachability.isNetworkReachable();
        Document doc = documents().get(focusedIdx);
        primaryDocumentActionFor(doc, isReachable);
    }

    void itemSelected(Object sender) {
        Document doc = documentPickerSource.documentForView((View) sender);
        if (doc != null) {
            int idx = documents().indexOf(doc);
            // With snapping on, a tap on a cover that is not focused only scrolls it into the
            // centre; a tap on the focused cover, or any tap with snapping off, runs the primary
            // action.
            if (shouldSnap && idx != focusedIdx) {
                snapToIssue(idx, true);
            }
            else {
                // Reachability is passed as false here, so a document in state 1 is opened as
                // local whatever the network is doing.
                primaryDocumentActionFor(doc, false);
            }
        }
    }

    void downloadClicked(Object sender) {
        Document doc = documentPickerSource.documentForView((View) sender);
        if (doc != null) {
            boolean isReachable = NetworkReachability.isNetworkReachable();
            primaryDocumentActionFor(doc, isReachable);
        }
    }

    void primaryDocumentActionFor(Document doc, boolean isNetworkReachable) {
        // Refreshes the cached state first so the state checks below see current values.
        doc.checkCacheStatus();
        boolean isLocal = (doc.state() == 5);
        // A document counts as local when its state is 5, or when it is in state 1 and the network
        // is reported unreachable; e.g. state 1 with the network up goes to authoriseAndDownload
        // instead.
        isLocal = isLocal || (!isNetworkReachable && doc.state() == 1);
        if (isLocal) {
            setSelectedDocument(doc);
            // Selection is set before the event fires, so listeners can read selectedDocument().
            sendActionsForControlEvents(2);
        }
        else {
            doc.authoriseAndDownload();
        }
    }

    void savePosition(int idx) {
        // Empty lists and out-of-range indices, including -1, leave the stored value unchanged.
        if (documents() == null || documents().size() == 0) {
            return;
        }
        if (idx < 0 || idx >= documents().size()) {
            return;
        }

        String uniqueName = documents().get(idx).uniqueName();
        // A document without a unique name also leaves the previously saved name in place.
        if (uniqueName != null) {
            UserDefaults userDefaults = new UserDefaults();
            userDefaults.setObject(uniqueName, "KGDocumentPickerSelectedDocument");
            // Persisted immediately so the position survives a later refresh or relayout that
            // calls restorePosition.
            userDefaults.synchronize();
        }
    }

    void restorePosition() {
        if (documents() == null || documents().size() == 0) {
            return;
        }

        UserDefaults userDefaults = new UserDefaults();
        String savedUniqueName = userDefaults.stringForKey("KGDocumentPickerSelectedDocument");

        ArrayList<Document> docs = documents();
        int idx = 0;
        // idx counts documents until the saved name matches; with no match, or no saved name, it
        // ends equal to docs.size().
        for (int i = 0; i < docs.size(); ++i) {
            if (savedUniqueName != null && savedUniqueName.equals(docs.get(i).uniqueName())) {
                break;
            }
            ++idx;
        }
        // fall back to the first document when the saved one is no longer present
        if (idx >= docs.size()) {
            idx = 0;
        }

        // Focus is set before snapping so the cover window and external controls already refer to
        // the restored document when the strip renders.
        setFocusedIdx(idx);
        snapToIssue(idx, false);
    }

    void snapToClosestIssue() {
        if (!shouldSnap) {
            return;
        }
        if (documents() == null || documents().size() == 0) {
            return;
        }
        // Saving before the snap means a later refresh or resize restores this same document.
        int closestIdx = contentOffsetToDocumentIndex(scrollView().contentOffset().x);
        savePosition(closestIdx);
        snapToIssue(closestIdx, true);
    }

    void snapToIssue(int idx, boolean animated) {
        // Indices are clamped into range, so a too-large index snaps to the last document and -1
        // to the first.
        if (idx >= documents().size()) {
            idx = documents().size() - 1;
        }
        if (idx < 0) {
            idx = 0;
        }
        float wantedOffset = documentIndexToContentOffset(idx);
        // When the strip is already there no scroll will happen, so animation is dropped and the
        // render below still runs.
        if (wantedOffset == scrollView().contentOffset().x) {
            animated = false;
        }
        scrollView().setContentOffset(new Point(wantedOffset, 0.0f), animated);

        // Only a non-animated jump renders the covers directly here.
        if (!animated) {
            documentPickerSource.renderDocuments();
        }
    }

    private int contentOffsetToDocumentIndex(float contentOffset) {
        // The offset is clamped to the scrollable range first, so overscroll at either end maps to
        // the first or last cover.
        float maxOffset = scrollView().contentSize().width - scrollView.getWidth();
        if (contentOffset > maxOffset) {
            contentOffset = maxOffset;
        }
        if (contentOffset < 0.0f) {
            contentOffset = 0.0f;
        }
        // Each cover takes itemWidth + interItemGap. With 504 + 25.2 = 529.2 and offset 1600, 1600
        // / 529.2 is about 3.02, rounding to 3; with mostRecentDocumentFirst false and 5 documents
        // the index is 5 - 1 - 3 = 1.
        float fractionalIdx = contentOffset / (itemWidth + interItemGap);
        return mostRecentDocumentFirst ? Math.round(fractionalIdx) : documents().size() - 1 - Math.round(fractionalIdx);
    }

    private float documentIndexToContentOffset(int idx) {
        // Inverse of contentOffsetToDocumentIndex: with mostRecentDocumentFirst false, index 0
        // sits at the far end, e.g. 5 documents put index 0 at 4 slots from the start.
        return (mostRecentDocumentFirst ? idx : documents().size() - 1 - idx) * (itemWidth + interItemGap);
    }

    private Size contentSizeThatFits() {
        // n covers with n - 1 gaps: 5 covers of 504 with 25.2 gaps give 5 * 529.2 - 25.2 = 2620.8.
        float width = (itemWidth + interItemGap) * documents().size() - interItemGap;
        return new Size(width, scrollView.getHeight());
    }

    public void observeValueForKeyPath(String keyPath, Object object, Dictionary change, Object context) {
        // Any observed change, state or downloadProgress of the focused document, triggers the
        // same refresh of the external progress bar and button.
        refreshDelegateProgress();
    }

    public void setDocuments(ArrayList newDocuments) {
        if (documents() != newDocuments) {
            // Focus is cleared while documents() still returns the old list, so the observers come
            // off the old focused document before the list is swapped.
            setFocusedIdx(-1);
            documentPickerSource.setDocuments(newDocuments);
            refresh();
        }
    }

    public ArrayList<Document> documents() {
        return documentPickerSource.documents();
    }

    private void layoutControlsInView(View inView) {
        // Each cover view is expected to carry children tagged 1 to 6; the image container tagged
        // 1 holds the image view tagged 2, and the casts fail if a tag holds another type.
        FixedAbsoluteLayout image = (FixedAbsoluteLayout) inView.findViewWithTag(1);
        ImageView imageView = (ImageView) image.findViewWithTag(2);
        Label label = (Label) inView.findViewWithTag(3);
        Button downloadButton = (Button) inView.findViewWithTag(4);
        ProgressView progressBar = (ProgressView) inView.findViewWithTag(5);
        ActivityIndicatorView activity = (ActivityIndicatorView) inView.findViewWithTag(6);

        float frameHeight = getHeight();
        // With a height of 800: padding 10, label 48, button 60, font 25.2. The minimums of 21 and
        // 30 only apply below a height of 350 and 400.
        float padding = 0.0125f * frameHeight;
        float labelHeight = frameHeight * 0.06f;
        labelHeight = Math.max(labelHeight, 21.0f);
        float buttonHeight = frameHeight * 0.075f;
        buttonHeight = Math.max(buttonHeight, 30.0f);
        float fontSize = labelHeight * 0.525f;

        float availableHeight = frameHeight;

        if (shouldShowDocumentName) {
            availableHeight = availableHeight - (labelHeight + padding);
        }

        if (shouldShowDownloadButton) {
            // Without a name label, the button gets double padding above it. At height 800 with
            // both shown: 800 - 58 = 742, then 742 - 70 = 672 for the cover.
            availableHeight = availableHeight - ((shouldShowDocumentName ? padding : 2.0f * padding) + buttonHeight);
        }

        // Covers are 3:4, so 672 of height gives itemWidth 504 and, at the default spacing, a gap
        // of 25.2.
        itemWidth = availableHeight * 0.75f;
        interItemGap = itemWidth * coverSpacing;

        ViewUtils.setViewFrame(inView, new Rect(0, 0, itemWidth, frameHeight));

        Rect imageFrame = new Rect(0, 0, itemWidth, availableHeight);
        ViewUtils.setViewFrame(image, imageFrame);
        ViewUtils.setViewFrame(imageView, imageFrame);
        ViewUtils.setViewFrame(activity, imageFrame);

        if (progressBar != null) {
            // Bar is 80% of the cover width, centred, 10 high and raised 10% of the cover height
            // above its bottom: width 504 gives x 50.4, and height 672 gives y 594.8.
            float barWidth = itemWidth * 0.8f;
            float barX = (itemWidth - barWidth) / 2.0f;
            float barY = availableHeight - 10.0f - availableHeight * 0.1f;
            Rect barFrame = new Rect(barX, barY, barWidth, 10.0f);
            ViewUtils.setViewFrame(progressBar, barFrame);
        }

        // y tracks the bottom of what is placed so far, so the button goes below the label when
        // both are shown.
        float y = availableHeight;

        label.setVisibility(shouldShowDocumentName ? View.VISIBLE : View.GONE);
        if (shouldShowDocumentName) {
            y += padding;
            Rect labelFrame = new Rect(0, y, itemWidth, labelHeight);
            y += labelHeight;
            label.setFont(new Font("Helvetica", Typeface.BOLD, fontSize));
            ViewUtils.setViewFrame(label, labelFrame);
        }

        downloadButton.setVisibility(shouldShowDownloadButton ? View.VISIBLE : View.GONE);
        if (shouldShowDownloadButton) {
            float buttonYPadding = !shouldShowDocumentName ? 2.0f * padding : padding;
            // The button spans the middle 60% of the cover width, leaving 20% on each side.
            Rect downloadFrame = new Rect(itemWidth * 0.2f, y + buttonYPadding, itemWidth * 0.6f, buttonHeight);
            downloadButton.setTextSize(0);
            downloadButton.setTypeface(Typeface.DEFAULT_BOLD);
            // Font size is in pixels so the text scales with the computed cover height rather than
            // with the user's text settings.
            downloadButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            downloadButton.setPadding(0, 0, 0, 0);
            ViewUtils.setViewFrame(downloadButton, downloadFrame);
        }

        inView.measure((int)itemWidth, (int)frameHeight);
    }

    public void documentPickerSourceDidAddControlsForDocument(DocumentPickerSource source, Document document, View view) {
        // The first cover added removes the placeholder, either the spinner or the message box.
        if (noDocsView != null) {
            ((ViewGroup)noDocsView.getParent()).removeView(noDocsView);
            setNoDocsView(null);
        }

        FixedAbsoluteLayout image = (FixedAbsoluteLayout) view.findViewWithTag(1);
        Button downloadButton = (Button) view.findViewWithTag(4);

        // Tapping the cover image goes through itemSelected (snap or open), and tapping its button
        // through downloadClicked.
        image.setOnClickListener(new OnClickListener() {
            public void onClick(View button) { itemSelected(button); }
        });
        downloadButton.setOnClickListener(new OnClickListener() {
            public void onClick(View button) { downloadClicked(button); }
        });

        if (delegate != null) {
            delegate.documentPickerDidAddControlsForDocument(this, document, view);
        }

        // The delegate sees the view before it is added to the scroll view.
        scrollView().addView(view);
    }

    public void documentPickerSourceDidRefreshDocument(DocumentPickerSource source, Document document, View view) {
        // Layout runs first because it recomputes itemWidth and interItemGap, which the
        // positioning below depends on.
        layoutControlsInView(view);

        int idx = documents().indexOf(document);
        // The inset puts a cover in the middle of the scroll view at its snap offset: a 1000-wide
        // scroll view with 504-wide covers gives 248.
        float inset = (scrollView.getWidth() - itemWidth) / 2.0f;
        Rect frame = new Rect(view.getLeft(), view.getTop(), view.getWidth(), view.getHeight());
        frame.origin.x = inset + documentIndexToContentOffset(idx);
        ViewUtils.setViewFrame(view, frame);

        // Content size is set when the last list index is refreshed, padded by the inset on both
        // sides so the first and last covers can also be centred.
        if (idx == documents().size() - 1) {
            Size size = contentSizeThatFits();
            size.width += inset * 2.0f;
            scrollView().setContentSize(size);
        }

        if (delegate != null) {
            delegate.documentPickerDidRefreshDocument(this, document, view);
        }
    }

    public void documentPickerSourceWillRenderDocument(DocumentPickerSource source, Document document, View view) {
        int idx = documents().indexOf(document);
        // Focus is recomputed from the scroll position only when rendering the document at list
        // index 0, and before the visibility check below reads focusedIdx.
        if (idx == 0) {
            setFocusedIdx(contentOffsetToDocumentIndex(scrollView().contentOffset().x));
        }

        boolean load = shouldLoadCoverImageForDocument(document);
        // Covers outside the window around the focus are GONE rather than INVISIBLE.
        view.setVisibility(load ? View.VISIBLE : View.GONE);

        if (delegate != null) {
            // Scroll position in cover units, flipped for reverse order, so idx - offset is the
            // document's signed distance from the centre: offset 2.0 gives 1.0 for index 3 and 0
            // for index 2.
            float offset = scrollView().contentOffset().x / (itemWidth + interItemGap);
            if (!mostRecentDocumentFirst) {
                offset = documents().size() - 1 - offset;
            }
            delegate.documentPickerWillRenderDocument(this, document, view, idx - offset);
        }
    }

    public void documentPickerSourceDidRemoveDocument(DocumentPickerSource source, Document document, View view) {
        boolean removeViews = true;
        if (delegate != null) {
            // Returning false from the delegate leaves the view attached; the listeners are
            // cleared either way.
            removeViews = delegate.documentPickerDidRemoveDocument(this, document, view);
        }

        if (removeViews) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        FixedAbsoluteLayout image = (FixedAbsoluteLayout) view.findViewWithTag(1);
        Button downloadButton = (Button) view.findViewWithTag(4);
        image.setOnClickListener(null);
        downloadButton.setOnClickListener(null);
    }

    private boolean shouldLoadCoverImageForDocument(Document doc) {
        // Window of coverImageCacheSize indices around the focus, shifted to stay inside the list
        // at either end. With 11 and 40 documents: focus 2 (or -1) gives 0..10, focus 20 gives
        // 15..25, focus 36 gives 29..39.
        int offset = coverImageCacheSize / 2;
        int firstIdx, lastIdx;
        if (focusedIdx <= offset) {
            firstIdx = 0;
            lastIdx = coverImageCacheSize - 1;
        }
        else if (focusedIdx >= documents().size() - offset - 1) {
            firstIdx = documents().size() - coverImageCacheSize;
            lastIdx = documents().size() - 1;
        }
        else {
            firstIdx = focusedIdx - offset;
            lastIdx = focusedIdx + offset;
        }
        int idx = documents().indexOf(doc);
        // indexOf returns -1 for a document not in the list, which is never inside the window.
        return firstIdx <= idx && idx <= lastIdx;
    }


    private void refresh() {
        int numDocs = (documents() != null ? documents().size() : 0);
        if (numDocs != 0) {
            if (delegateDownloadButton != null) {
                delegateDownloadButton.setVisibility(View.VISIBLE);
            }
            if (delegateLabel != null) {
                delegateLabel.setVisibility(View.VISIBLE);
            }

            // Covers are refreshed before restorePosition so offsets use the new item size, and
            // rendered after it so visibility uses the restored focus.
            documentPickerSource.refreshDocuments();
            restorePosition();
            documentPickerSource.renderDocuments();
        }
        else {
            if (delegateDownloadButton != null) {
                delegateDownloadButton.setVisibility(View.GONE);
            }
            if (delegateLabel != null) {
                delegateLabel.setVisibility(View.GONE);
            }
            refreshNoDocuments();
        }

        // Runs on both paths, after any progress bar update made while restoring the focus.
        if (delegateProgressBar != null) {
            delegateProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    public void setBackgroundColor(int newColor) {
        super.setBackgroundColor(newColor);
        // Only the loading spinner depends on the background colour, and it exists only while
        // documents() is null.
        if (documents() == null) {
            refreshNoDocuments();
        }
    }

    private void refreshNoDocuments() {
        if (noDocsView != null) {
            ((ViewGroup)noDocsView.getParent()).removeView(noDocsView);
            setNoDocsView(null);
        }

        // Null documents get a spinner styled for the current background; an empty list gets the
        // message box below instead.
        if (documents() == null) {
            ActivityIndicatorView indicator = new ActivityIndicatorView(getContext());

            Rect indicatorFrame = new Rect();
            indicatorFrame.size = new Size(getWidth(), getHeight());
            indicatorFrame.origin.x = (getWidth() - indicatorFrame.size.width) / 2.0f;
            indicatorFrame.origin.y = (getHeight() - indicatorFrame.size.height) / 2.0f;
            indicator.setStyleForColor(ViewUtils.getBackgroundColor(this));
            addView(indicator, new FrameLayout.LayoutParams((int)indicatorFrame.size.width, (int)indicatorFrame.size.height, Gravity.CENTER));

            setNoDocsView(indicator);
        }

        if (documents() != null && blankErrorMessage != null && blankErrorMessage.length() > 0) {
            float frameHeight = getHeight();
            float maxHeight = frameHeight * 0.8f;
            float maxWidth = getWidth() * 0.8f;
            // The message is wrapped to the smaller of 80% of the height and 80% of the width.
            float maxTextSize = maxHeight < maxWidth ? maxHeight : maxWidth;
            // 14 scaled by density, e.g. 28 at density 2, which also pads each side of the box by
            // 28 and rounds its corners with a radius of 14.
            float fontSize = 14.0f * ViewUtils.screenDensity();
            // Black at alpha 63 of 255, about 25% opacity.
            int color = Color.argb(63, 0, 0, 0);
            Font font = new Font("Helvetica", Typeface.BOLD, fontSize);
            String message = blankErrorMessage;
            Size messageSize = StringUtils.stringSizeWithFont(message, font, new Size(maxTextSize, frameHeight));

            Rect frame = new Rect();
            frame.size.width = messageSize.width + fontSize * 2.0f;
            frame.size.height = messageSize.height + fontSize * 2.0f;
            frame.origin.x = (getWidth() - frame.size.width) / 2.0f;
            frame.origin.y = (getHeight() - frame.size.height) / 2.0f;

            FrameLayout colorView = new FrameLayout(getContext());
            colorView.setLayoutParams(new FrameLayout.LayoutParams((int)frame.size.width, (int)frame.size.height, Gravity.CENTER));
            addView(colorView);
            colorView.setBackgroundColor(color);
            ViewUtils.setCornerRadius(colorView, fontSize / 2.0f);

            Label label = new Label(getContext());
            label.setLayoutParams(new FrameLayout.LayoutParams((int)messageSize.width, (int)messageSize.height, Gravity.CENTER));
            colorView.addView(label);
            label.setText(message);
            label.setBackgroundColor(Color.TRANSPARENT);
            label.setTextColor(Color.WHITE);
            label.setShadowLayer(1.0f, 1.0f, 1.0f, Color.DKGRAY);
            label.setGravity(Gravity.CENTER);
            label.setEllipsize(TextUtils.TruncateAt.END);
            label.setMaxLines(10);
            label.setFont(font);

            setNoDocsView(colorView);
        }
    }

    private void refreshDelegateButton() {
        if (delegateDownloadButton != null) {
            // Ignored when nothing is focused.
            if (focusedIdx >= 0 && focusedIdx < documents().size()) {
                Document doc = documents().get(focusedIdx);
                documentPickerSource.refreshButton(delegateDownloadButton, doc);
            }
        }
    }

    private void refreshDelegateProgress() {
        if (delegateDownloadButton != null || delegateProgressBar != null) {
            if (focusedIdx >= 0 && focusedIdx < documents().size()) {
                Document doc = documents().get(focusedIdx);
                if (delegateProgressBar != null) {
                    delegateProgressBar.setVisibility((doc.state() == 3 || doc.state() == 4) ? View.VISIBLE : View.INVISIBLE);
                    delegateProgressBar.setProgress(doc.downloadProgress());
                }
                if (delegateDownloadButton != null) {
                    documentPickerSource.refreshButton(delegateDownloadButton, doc);
                }
            }
        }
    }

    public void scrollViewWillBeginDragging(ScrollView scrollView) {
    }

    public void scrollViewWillBeginDecelerating(ScrollView scrollView) {
    }

    public void scrollViewDidEndDragging(ScrollView scrollView, boolean decelerate) {
        // When the drag ends with momentum, snapping waits for scrollViewDidEndDecelerating.
        if (!decelerate) {
            snapToClosestIssue();
        }
    }

    public void scrollViewDidScroll(ScrollView scrollView) {
        // Each scroll step re-renders, which recomputes the focus and the visible cover window.
        documentPickerSource.renderDocuments();
    }

    public void scrollViewDidEndDecelerating(ScrollView scrollView) {
        snapToClosestIssue();
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        Size size = new Size(getWidth(), getHeight());
        // Layout passes that keep the same size skip the relayout.
        if (!lastLayoutSize().equals(size)) {
            layoutSubviews();
            setLastLayoutSize(size);
        }
    }

    /**
     * Position is saved before refreshing, because refreshing recomputes itemWidth and the gap and
     * so changes every offset. It is restored afterwards so the same document stays centred after
     * a resize. Before the first layout there was no strip, so there is no position to save.
     */
    public void layoutSubviews() {
        if (isLaidOut()) savePosition(focusedIdx);

        int numDocs = (documents() != null ? documents().size() : 0);
        if (numDocs != 0) {
            documentPickerSource.refreshDocuments();
            documentPickerSource.renderDocuments();
        }
        else {
            refreshNoDocuments();
        }

        // restorePosition runs only when documents exist after the refresh.
        if (documents() == null || documents().size() == 0) {
            return;
        }

        restorePosition();
    }

    public void addActionForControlEvents(Object target, String action, int controlEvents) {
        eventManager.addActionForControlEvents(target, action, controlEvents);
    }

    public void removeActionForControlEvents(Object target, String action, int controlEvents) {
        eventManager.removeActionForControlEvents(target, action, controlEvents);
    }

    public void sendActionsForControlEvents(int controlEvents) {
        // Uses this picker as the sender; sendActionsForControlEvent lets callers supply their
        // own.
        eventManager.sendActionsForControlEvents(controlEvents, this);
    }

    public void sendActionsForControlEvent(int controlEvents, Object sender) {
        eventManager.sendActionsForControlEvents(controlEvents, sender);
    }
}
