/*
 * Shows a scrollable grid of document covers, optionally with the first document enlarged as a
 * hero item, and turns taps into open-or-download actions. A DocumentPickerSource owns the
 * document list and one view per document. It calls back into this class to add, refresh
 * (position), render (show or hide) and remove those views, while this class computes item sizes,
 * frames and the scroll content size. Layout runs from onLayout when the size changes, from
 * refresh when documents or display options change, and from scroll events, which re-render. A
 * null list shows a spinner and an empty list an optional message box; opening a document fires
 * control event 2 through an EventManager.
 */
package com.altero.pugpig.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.NetworkReachability;
import com.altero.pugpig.util.StringUtils;

import java.util.ArrayList;

public class DocumentGridPicker extends FrameLayout implements AbstractDocumentPicker, ScrollViewDelegate, DocumentPickerSourceDelegate, Control {

    protected DocumentPickerDelegate delegate;
    protected Document selectedDocument;
    protected ScrollDirection scrollDirection;
    protected int numberOfRowsInPortrait;
    protected int numberOfRowsInLandscape;
    /**
     * Length of the hero slot along the scroll axis. A negative value means unset, and onLayout
     * then replaces it with two thirds of the smaller side of this view.
     */
    protected float heroIssueSize;
    protected float issuePadding;
    protected boolean shouldShowLatestAsHero;
    protected boolean shouldShowDocumentName;
    protected boolean shouldShowDownloadButton;
    protected String blankErrorMessage;
    /**
     * Size seen at the last handled layout. onLayout only lays out again when the current size
     * differs, and initControl takes the first value before this view has been sized.
     */
    protected Size lastLayoutSize;

    protected ScrollView scrollView;
    protected DocumentPickerSource documentPickerSource;
    /**
     * Placeholder shown instead of the grid, either a spinner or a message box. It is dropped as
     * soon as a document view is added, and whenever the placeholder is rebuilt.
     */
    protected View noDocsView;
    protected float gridSpacing;
    /**
     * Item width and height are derived by setItemHeightAndWidth and read by placeView,
     * layoutControlsInView and contentSizeThatFits.
     */
    protected float itemWidth;
    protected float itemHeight;

    public enum ScrollDirection {
        Vertical,
        Horizontal
    };

    public DocumentGridPicker(Context context) {
        super(context);
        initControl();
    }

    public DocumentGridPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControl();
    }

    public DocumentGridPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initControl();
    }

    public void setDelegate(DocumentPickerDelegate delegate) {
        this.delegate = delegate;
    }
    public DocumentPickerDelegate delegate() {
        return delegate;
    }

    public void setSelectedDocument(Document selectedDocument) {
        this.selectedDocument = selectedDocument;
    }
    public Document selectedDocument() {
        return this.selectedDocument;
    }

    public void setScrollDirection(ScrollDirection dir) {
        this.scrollDirection = dir;
    }
    public ScrollDirection scrollDirection() {
        return this.scrollDirection;
    }

    public void setNumberOfRowsInPortrait(int rows) {
        this.numberOfRowsInPortrait = rows;
    }
    public int numberOfRowsInPortrait() {
        return this.numberOfRowsInPortrait;
    }

    public void setNumberOfRowsInLandscape(int rows) {
        this.numberOfRowsInLandscape = rows;
    }
    public int numberOfRowsInLandscape() {
        return this.numberOfRowsInLandscape;
    }

    public void setShouldShowLatestAsHero(boolean value) {
        this.shouldShowLatestAsHero = value;
    }

    public boolean shouldShowLatestAsHero() {
        return this.shouldShowLatestAsHero;
    }

    public void setHeroIssueSize(float heroIssueSize) {
        this.heroIssueSize = heroIssueSize;
    }

    public float heroIssueSize() {
        return this.heroIssueSize;
    }

    public void setIssuePadding(float padding) {
        this.issuePadding = padding;
    }

    public float issuePadding() {
        return this.issuePadding;
    }

    /**
     * Showing or hiding names changes item height, so a non-empty list is laid out again at once.
     * Setting the value it already holds does nothing.
     */
    public void setShouldShowDocumentName(boolean value) {
        if (this.shouldShowDocumentName != value) {
            this.shouldShowDocumentName = value;
            if(documents() != null && documents().size() != 0) {
                refresh();
            }
        }
    }

    public boolean shouldShowDocumentName() {
        return this.shouldShowDocumentName;
    }

    /**
     * Same rule as for names: only a real change on a non-empty list triggers refresh, because the
     * button changes item height.
     */
    public void setShouldShowDownloadButton(boolean value) {
        if (this.shouldShowDownloadButton != value) {
            this.shouldShowDownloadButton = value;
            if(documents() != null && documents().size() != 0) {
                refresh();
            }
        }
    }

    public boolean shouldShowDownloadButton() {
        return this.shouldShowDownloadButton;
    }

    public void setBlankErrorMessage(String message) {
        this.blankErrorMessage = message;
    }
    public String blankErrorMessage() {
        return this.blankErrorMessage;
    }

    void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    };

    ScrollView scrollView() {
        return this.scrollView;
    };

    void setDocumentPickerSource(DocumentPickerSource documentPickerSourceParam) {
        this.documentPickerSource = documentPickerSourceParam;
    };

    DocumentPickerSource documentPickerSource() {
        return this.documentPickerSource;
    };

    void setNoDocsView(View noDocsView) {
        this.noDocsView = noDocsView;
    };

    View noDocsView() {
        return this.noDocsView;
    };

    void setGridSpacing(float gridSpacing) {
        this.gridSpacing = gridSpacing;
    };

    float gridSpacing() {
        return this.gridSpacing;
    };

    void setItemWidth(float itemWidth) {
        this.itemWidth = itemWidth;
    };

    float itemWidth() {
        return this.itemWidth;
    };

    void setItemHeight(float itemHeight) {
        this.itemHeight = itemHeight;
    };

    float itemHeight() {
        return this.itemHeight;
    };

    /**
     * Maps a view back to its document through the picker source; itemSelected treats the result
     * as possibly null.
     */
    public Document documentForView(View _view)
    {
        return documentPickerSource.documentForView(_view);
    }

    /**
     * Shared by all three constructors. It creates the picker source with this view as its
     * delegate, adds a transparent scroll view with no scroll bars that covers this view, and sets
     * the defaults the layout code reads.
     */
    void initControl() {
        if (isInEditMode()) {
            Application.initialiseInEditModeForView(this);
        }
        setDocumentPickerSource((DocumentPickerSource)(new DocumentPickerSource().init()));
        documentPickerSource.setDelegate(this);
        documentPickerSource.setContext(getContext());

        setScrollView(new ScrollView(getContext()));
        ViewUtils.addSubview(this, scrollView, new Rect(0, 0, this.getWidth(), this.getHeight()), 18);
        scrollView.setBackgroundColor(Color.TRANSPARENT);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setDelegate(this);

        // Taken before any layout, when this view has no size yet, so the first onLayout that
        // brings a real size sees a change and runs a full layout.
        lastLayoutSize = new Size(this.getWidth(), this.getHeight());

        setShouldShowLatestAsHero(true);
        // -1 marks the hero size as unset until onLayout can derive it from a real size.
        setHeroIssueSize(-1.0f);

/// default to 3 rows in portrait and 4 rows in landscape
        setNumberOfRowsInPortrait(3);
        setNumberOfRowsInLandscape(4);

/// default to vertical scroll
        setScrollDirection(ScrollDirection.Vertical);
        // Gap in pixels used between items and around the grid edges in every frame calculation.
        setGridSpacing(40.0f);
    }

    /**
     * The cover container and the download button both send their clicks here. Tag 4 marks the
     * download button, so the second argument is true only for a download-button tap while the
     * network is reachable. Cover taps and offline taps pass false.
     */
    void itemSelected(Object sender) {
        Document document = this.documentPickerSource.documentForView((View)sender);
        if (document != null) {
            primaryDocumentActionFor(document, NetworkReachability.isNetworkReachable() && ((Number)((View)sender).getTag()).intValue() == 4);
        }
    }

    /**
     * checkCacheStatus runs before state() is read, so the choice uses whatever that check
     * updates. When the document is opened, it is stored as the selection before event 2 is sent,
     * so receivers can read selectedDocument(). The flag only matters in state 1: there, true
     * forces authoriseAndDownload instead of opening.
     */
    void primaryDocumentActionFor(Document document, boolean checkNetworkReachability) {
        document.checkCacheStatus();
        boolean isDownloadable = !checkNetworkReachability && document.state() == 1;
        /// Open the document if its state is 5, or if its state is 1 and no download is forced; otherwise download it
        if (document.state() == 5 || isDownloadable) {
            setSelectedDocument(document);
            sendActionsForControlEvents(2);
        }
        else {
            document.authoriseAndDownload();
        }
    }
    /**
     * Hands the list to the source and refreshes. A null list then shows the spinner, and an empty
     * list shows the blank message if one is set.
     */
    public void setDocuments(ArrayList documents) {
        this.documentPickerSource.setDocuments(documents);
        refresh();
    }

    public ArrayList documents() {
        return this.documentPickerSource.documents();
    }

    /**
     * Decides whether a document view is worth showing. The visible area is grown by negative
     * insets of twice its width and height, and the view's rectangle is shifted by the scroll
     * offset into the same coordinates. Views outside that wide band are hidden by
     * documentPickerSourceWillRenderDocument, so only views near the screen stay visible.
     */
    private boolean shouldShowView(View _view) {
        Rect bounds = new Rect(0, 0, this.getWidth(), this.getHeight());
        bounds = Rect.inset(bounds, -2.0f * bounds.size.width, -2.0f * bounds.size.height);
        Rect rect = new Rect(_view.getLeft(), _view.getTop(), _view.getWidth(), _view.getHeight());
        rect.origin.x -= scrollView.contentOffset().x;
        rect.origin.y -= scrollView.contentOffset().y;
        return bounds.intersects(rect);
    }

    /**
     * Lays out the hero view for the first document using the subviews found by tags 1 to 6. Tags
     * 3, 4 and 5 are optional here, and each is null-checked. In vertical scrolling the hero is a
     * full-width band of height heroIssueSize, with the cover on the left and the name and button
     * to its right. In horizontal scrolling it is a full-height column of width heroIssueSize,
     * with cover, name and button stacked.
     */
    private void formatHeroView(View _view) {
        FixedAbsoluteLayout containerView = (FixedAbsoluteLayout)_view.findViewWithTag(1);
        ImageView coverView = (ImageView)containerView.findViewWithTag(2);
        Label nameView = (Label)_view.findViewWithTag(3);
        Button downloadButton = (Button)_view.findViewWithTag(4);
        ProgressView progressView = (ProgressView)_view.findViewWithTag(5);
        ActivityIndicatorView activityView = (ActivityIndicatorView)_view.findViewWithTag(6);
        Rect frame;
        float labelHeight;
        float width;
        float height;
        float verticalSpacing;
        float buttonHeight;
        if (nameView != null) {
            nameView.setVisibility(View.VISIBLE);
        }
        if (downloadButton != null) {
            downloadButton.setVisibility(View.VISIBLE);
        }

        if (scrollDirection == ScrollDirection.Vertical) {
            frame = new Rect(0.0f, 0.0f, this.scrollView.getWidth(), heroIssueSize());

            int rowsPerPage = 0;
            rowsPerPage = isPortrait() ? numberOfRowsInPortrait : numberOfRowsInLandscape;
            // Same centring inset as placeView, so the hero cover lines up with the first grid
            // column. Example: width 900, 3 per line, items 260, spacing 40 gives 0.5 × (900 − 900
            // + 40) = 20.
            float insetX = 0.5f * (this.scrollView.getWidth() - (rowsPerPage * (itemWidth() + gridSpacing())) + gridSpacing());

            /// Calculate the height for the labels.
            labelHeight = Math.max(0.10f * (heroIssueSize - gridSpacing()), 21.0f);

            /// Calculate the height of the download button.
            buttonHeight = Math.max(0.10f * (heroIssueSize - gridSpacing()), 40.0f);

            // Cover width keeps a 3:4 ratio to the content height. Example: hero 600 and spacing
            // 40 give height 560, width 420, label and button heights max(56, 21) = 56 and max(56,
            // 40) = 56, and font size 29.4.
            width = 0.75f * (heroIssueSize - gridSpacing());
            /// Calculate the height of the issue content (cover art, labels and download button)

            height = heroIssueSize - gridSpacing();

            float fontSize = labelHeight * 0.525f;

            /// Set the container frame.
            ViewUtils.setViewFrame(_view, frame);

            /// Set Container frame
            ViewUtils.setViewFrame(containerView, new Rect(insetX, gridSpacing(), width, height));

            /// Set Cover Frame
            ViewUtils.setViewFrame(coverView, new Rect(0, 0, width, height));
            ViewUtils.setViewFrame(activityView, new Rect(0, 0, width, height));
            if (progressView != null) {
                float x = 0.1f * height;
                float progressWidth = width * 0.8f;
                float progressHeight = 10.0f;
                float progressY = (height - progressHeight) - (x);
                ViewUtils.setViewFrame(progressView, new Rect((width - progressWidth) / 2, progressY, progressWidth, progressHeight));
            }
            /// Set Download Button frame
            if (downloadButton != null) {
                downloadButton.setTextSize(0);
                downloadButton.setTypeface(Typeface.DEFAULT_BOLD);
                downloadButton.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, fontSize);
                downloadButton.setPadding(0, 0, 0, 0);
                // The button sits right of the cover and is bottom-aligned with it. The container
                // starts at y = gridSpacing with the cover's height, so the cover ends at height +
                // gridSpacing, and the button starts buttonHeight above that.
                ViewUtils.setViewFrame(downloadButton, new Rect(width + gridSpacing() + insetX, (height + gridSpacing()) - buttonHeight, width * 0.5f, buttonHeight));
            }
            /// Set Document Title Label frame
            if (nameView != null) {
                nameView.setFont(new Font("Helvetica", Typeface.BOLD, fontSize));
                // The name may use the width left after the cover, the gap and both insets, but no
                // more than labelHeight in height. The label is then sized to the measured text.
                Size labelSize = StringUtils.stringSizeWithLabel(nameView.getText(), nameView, new Size(frame.size.width - width - gridSpacing() - (2 * insetX), labelHeight));
                float x = width + gridSpacing() + insetX;
                ViewUtils.setViewFrame(nameView, new Rect(x, gridSpacing(), labelSize.width, labelSize.height));
            }
        } else {
            // In horizontal scrolling the hero takes the full scroll-view height, and the cover
            // height is what remains after the label and the button, each with its own spacing.
            frame = new Rect(0.0f, 0.0f, heroIssueSize(), this.scrollView.getHeight());
            ViewUtils.setViewFrame(_view, frame);
            /// Calculate the height of our spacing to use Vertically and inbetween items in the frame.
            height = _view.getHeight();
            verticalSpacing = 0.0125f * height;
            labelHeight = Math.max(0.06f * height, 21.0f);
            buttonHeight = Math.max(0.075f * height, 30.0f);
            float fontSize = labelHeight * 0.525f;
            /// Calculate the height of the cover image view.
            float coverHeight = height - (labelHeight + verticalSpacing) - (buttonHeight + verticalSpacing);
            /// Calculate the cover.
            width = 0.75f * coverHeight;
            /// If the cover width is larger than the view width then adjust to fill the width property.
            if (width > (_view.getWidth() - (gridSpacing() * 2))) {
                // The cover is clamped to the view width minus a gridSpacing margin on each side,
                // and its height is rebuilt from the 1.33 ratio. Example: view width 300, spacing
                // 40, cover height 400 gives width 300 > 220, so width 220 and height 292.6.
                width = _view.getWidth() - (gridSpacing() * 2);
                coverHeight = 1.33f * width;
            }
            // The container is centred horizontally in the hero column and starts at the top.
            ViewUtils.setViewFrame(containerView, new Rect((_view.getWidth() - width) * 0.5f, 0, width, coverHeight));
            ViewUtils.setViewFrame(coverView, new Rect(0, 0, width, coverHeight));
            ViewUtils.setViewFrame(activityView, new Rect(0, 0, width, coverHeight));

            if (progressView != null) {
                float progressWidth = width * 0.8f;
                float progressHeight = 10.0f;
                float progressX = (width - progressWidth) / 2;
                float progressY = (coverHeight - progressHeight) - (coverHeight * 0.1f);
                ViewUtils.setViewFrame(progressView, new Rect(progressX, progressY, progressWidth, progressHeight));
            }

            /// Set the label frame.
            float x = 0.0f;
            // x is 0 here, so the label starts one verticalSpacing below the cover and spans the
            // full view width.
            float y = coverHeight + x + verticalSpacing;
            float w = _view.getWidth();
            float h = labelHeight;
            Rect labelFrameValue = new Rect(x, y, w, h);

            /// increase the label and button frame y origin values.
            y += labelHeight;
            /// Layout the label.
            if (nameView != null) {
                nameView.setFont(new Font("Helvetica", Typeface.BOLD, fontSize));
                ViewUtils.setViewFrame(nameView, labelFrameValue);
            }
            /// Set the download button frame.
            y += verticalSpacing;
            if (downloadButton != null) {
                // The button spans the middle 60% of the view width, leaving 20% on each side.
                x = 0.2f * _view.getWidth();
                w = 0.6f * _view.getWidth();
                h = buttonHeight;
                Rect buttonBounds = new Rect(x, y, w, h);
                downloadButton.setTextSize(0);
                downloadButton.setTypeface(Typeface.DEFAULT_BOLD);
                downloadButton.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, fontSize);
                downloadButton.setPadding(0, 0, 0, 0);
                ViewUtils.setViewFrame(downloadButton, buttonBounds);
            }
        }
        // Measures the hero with its new frame size as the measure specs.
        _view.measure((int)frame.size.width, (int)frame.size.height);
    }

    /**
     * Positions one grid item by its grid index, which excludes the hero when one is shown. In
     * vertical scrolling, rowsPerPage items fill each horizontal line, and lines stack downward
     * below the hero offset. In horizontal scrolling, rowsPerPage items fill each column, and
     * columns advance rightward after the hero. rowsPerPage must not be zero, or the division and
     * modulo throw.
     */
    private void placeView(View _view, int index) {
        Boolean portrait = false;
        int rowsPerPage = 0;
        int row = 0;
        float offSet = 0.0f;

        portrait = isPortrait();
        rowsPerPage = portrait ? this.numberOfRowsInPortrait : this.numberOfRowsInLandscape;
        row = index / rowsPerPage;
        offSet = shouldShowLatestAsHero() ? heroIssueSize() :  0;
        Rect frame = new Rect(0.0f, 0.0f, 0.0f, 0.0f);
        float insetX = 0.0f;

        if (scrollDirection() == ScrollDirection.Vertical) {
            // Centres the block of items horizontally. Example: width 900, 3 per line, items 260,
            // spacing 40 gives insetX 20. Index 4 then has row 1 and column 1, so x = 20 + 300 =
            // 320 and y = itemHeight + 40 + hero + 40.
            insetX = 0.5f * (this.scrollView.getWidth() - (rowsPerPage * (itemWidth() + gridSpacing())) + gridSpacing());
            frame.origin.x = insetX + (index % rowsPerPage) * (itemWidth() + gridSpacing());
            frame.origin.y = row * (itemHeight() + gridSpacing()) + offSet + gridSpacing();
            frame.size.width = itemWidth();
            frame.size.height = itemHeight();

        } else {
            // Columns start after the hero width plus one gap. Within a column, items stack from y
            // = 0 with a gap after each.
            frame.origin.x = row * (itemWidth() + gridSpacing()) + gridSpacing() + offSet;
            frame.origin.y = (index % rowsPerPage) * (itemHeight() + gridSpacing());
            frame.size.width = itemWidth();
            frame.size.height = itemHeight();
        }

        ViewUtils.setViewFrame(_view, frame);
        layoutControlsInView(_view);
    }

    /**
     * Fits cover, name and button inside one grid item. This mirrors setItemHeightAndWidth in
     * reverse: the amounts that method added for issue padding, label and button are taken off the
     * item height, and what is left is the cover height. Every grid item view is expected to have
     * tag 3 and tag 4 subviews, because both are dereferenced here without a check.
     */
    private void layoutControlsInView(View _view) {
        FixedAbsoluteLayout containerView = (FixedAbsoluteLayout)_view.findViewWithTag(1);
        ImageView coverView = (ImageView)containerView.findViewWithTag(2);
        Label nameView = (Label)_view.findViewWithTag(3);
        Button downloadButton = (Button)_view.findViewWithTag(4);
        ProgressView progressView = (ProgressView)_view.findViewWithTag(5);
        ActivityIndicatorView activityView = (ActivityIndicatorView)_view.findViewWithTag(6);
        // In vertical scrolling, issuePadding was added to the item height, so it is removed
        // before the sizes are derived. In horizontal scrolling it was added to the width instead,
        // so the height stays whole.
        float height = _view.getHeight();
        float labelHeight, buttonHeight, padding, coverSize, fontSize;
        if (this.scrollDirection == ScrollDirection.Vertical) {
            /// Calculate the height of the issue content (cover art, labels and download button)
            height -= this.issuePadding;
        }
        /// Calculate the height of our spacing to use both horizontally and inbetween items on the screen.
        padding = 0.0125f * height;
        /// Calculate the height for the labels.
        labelHeight = Math.max(0.06f * height, 21.0f);
        /// Calculate the height of the download button.
        buttonHeight = Math.max(0.075f * height, 30.0f);
        fontSize = labelHeight * 0.525f;
        /// Calculate the height of the cover image view.
        if (this.shouldShowDocumentName) {
            height -= labelHeight + padding;
        }
        if (shouldShowDownloadButton) {
            // The button takes two paddings when no name is shown and one when it follows the
            // name, matching the gaps added to y further down.
            height -= buttonHeight + (this.shouldShowDocumentName ? padding : (2 * padding));
        }
        /// Calculate the cover.
        coverSize = 0.75f * height;
        /// Set the container frame.
        ViewUtils.setViewFrame(containerView, new Rect((_view.getWidth() - coverSize) * 0.5f, 0, coverSize, height));
        /// Set Cover Frame
        ViewUtils.setViewFrame(coverView, new Rect(0, 0, coverSize, height));
        /// Set ActivityView Frame
        ViewUtils.setViewFrame(activityView, new Rect(0, 0, coverSize, height));
        if (progressView != null) {
            float progressWidth = coverSize * 0.8f;
            float progressHeight = 10.0f;
            float x = (coverSize - progressWidth) / 2;
            float y = (height - progressHeight) - (height * 0.1f);
            ViewUtils.setViewFrame(progressView, new Rect(x, y, progressWidth, progressHeight));
        }
        /// Set the y cursor for our label and buttons.
        float y = 0.0f + height;
        /// Set the label frame.
        nameView.setVisibility(this.shouldShowDocumentName ? View.VISIBLE : View.GONE);
        // Hidden names are set to GONE, and y does not advance, so the button moves up directly
        // under the cover.
        if (this.shouldShowDocumentName) {
            float x = 0.0f;
            float w = _view.getWidth();
            float h = labelHeight;
            y += padding;

            Rect labelFrameValue = new Rect(x, y, w, h);
            y += labelHeight;
            nameView.setFont(new Font("Helvetica", Typeface.BOLD, fontSize));
            ViewUtils.setViewFrame(nameView, labelFrameValue);
        }
        // The button's y adds one padding after a name, or two when there is none, so it lands
        // below the space reserved for it.
        downloadButton.setVisibility(shouldShowDownloadButton ? View.VISIBLE : View.GONE);
        if (shouldShowDownloadButton) {
            /// Set the download button frame.
            y += !shouldShowDocumentName ? (2 * padding) : padding;
            float x = 0.2f * _view.getWidth();
            float w = 0.6f * _view.getWidth();
            float h = buttonHeight;
            Rect buttonFrameValue = new Rect(x, y, w, h);
            /// Style the download button.
            downloadButton.setTypeface(Typeface.DEFAULT_BOLD);
            downloadButton.setTextSize(0);
            downloadButton.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, fontSize);
            downloadButton.setPadding(0, 0, 0, 0);
            ViewUtils.setViewFrame(downloadButton, buttonFrameValue);
        }
        /// Layout the content.
        _view.measure(_view.getWidth(), _view.getHeight());
    }

    /**
     * Computes the scroll content size from the grid lines needed, rounding up for a partly filled
     * line, plus the hero slot and one leading gap. Example: 8 documents with a hero and 3 per
     * line leaves 7 grid items; 7 / 3 = 2 with remainder 1, so 3 lines. In vertical scrolling the
     * height is then 3 × (itemHeight + 40) + hero + 40.
     */
    private Size contentSizeThatFits() {
        Size size = new Size(0.0f, 0.0f);
        int rowsPerPage = 0;
        int row = 0;
        float offSet = 0.0f;
        rowsPerPage = isPortrait() ? numberOfRowsInPortrait : numberOfRowsInLandscape;
        // rowsPerPage must not be zero, or this integer division throws.
        row = (documents().size() - (shouldShowLatestAsHero ? 1 : 0)) / rowsPerPage;
        if (((documents().size() - (shouldShowLatestAsHero ? 1 : 0)) % rowsPerPage) != 0) {
            row += 1;
        }
        offSet = shouldShowLatestAsHero ? this.heroIssueSize : 0.0f;

        if (scrollDirection() == ScrollDirection.Vertical) {
            size = new Size(this.scrollView.getWidth(), row * (itemHeight + gridSpacing) + offSet + gridSpacing);
        } else {
            size = new Size(row * (itemWidth + gridSpacing) + offSet + gridSpacing, this.scrollView.getHeight());
        }
        return size;
    }

    /**
     * Derives item size from the scroll view size and the per-line count. In vertical scrolling
     * the width comes first and the height follows the 1.33 cover ratio. Label, button and padding
     * heights are then added only for the parts that are shown.
     */
    private void setItemHeightAndWidth() {
        int rowsPerPage = 0;
        float labelHeight = 0.0f;
        float buttonHeight = 0.0f;
        float padding = 0.0f;
        rowsPerPage = isPortrait() ? this.numberOfRowsInPortrait : this.numberOfRowsInLandscape;
        if (this.scrollDirection == ScrollDirection.Vertical) {
            // getWidth() and rowsPerPage are both ints, so the division truncates before spacing
            // is taken off. Example: 900 / 3 − 40 = 260, so height 345.8, padding about 4.3, label
            // max(20.7, 21) = 21 and button max(25.9, 30) = 30.
            this.itemWidth = (this.scrollView.getWidth() / rowsPerPage) - this.gridSpacing;
            this.itemHeight = (this.itemWidth * 1.33f);
            // 1.33 is the aspect ratio for the height of the artwork
            padding = this.itemHeight * 0.0125f;
            labelHeight = Math.max(this.itemHeight * 0.06f, 21.0f);
            buttonHeight = Math.max(this.itemHeight * 0.075f, 30.0f);
            if (this.shouldShowDocumentName) {
                this.itemHeight += labelHeight + padding;
            }
            if (shouldShowDownloadButton) {
                this.itemHeight += buttonHeight + (this.shouldShowDocumentName ? padding : (2 * padding));
            }
            this.itemHeight += this.issuePadding;
        } else {
            this.itemHeight = (this.scrollView.getHeight() / rowsPerPage) - this.gridSpacing;
            // In horizontal scrolling, the height is split per column, and the width follows the
            // 3:4 cover ratio plus issuePadding.
            this.itemWidth = (this.itemHeight * 0.75f) + this.issuePadding;
        }
    }

    /**
     * Called when the source creates a document's view. The first real view removes any spinner or
     * message placeholder. The view joins the scroll view, and clicks on its container and its
     * download button both go to itemSelected, which tells them apart by tag.
     */
    public void documentPickerSourceDidAddControlsForDocument(DocumentPickerSource source, Document document, View _view) {
        if (noDocsView != null) {
            ViewGroup vg = (ViewGroup)noDocsView.getParent();
            vg.removeView(noDocsView);
            setNoDocsView(null);
        }
        scrollView().addView(_view);
        FixedAbsoluteLayout containerView = (FixedAbsoluteLayout)_view.findViewWithTag(1);
        Button downloadButton = (Button)_view.findViewWithTag(4);
        containerView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View _view) {
                DocumentGridPicker.this.itemSelected(_view);
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View _view) {
                DocumentGridPicker.this.itemSelected(_view);
            }
        });
        if (delegate != null) {
            delegate.documentPickerDidAddControlsForDocument(this, document, _view);
        }
    }

    /**
     * Item sizes are recomputed when the document at index 0 is refreshed, so documents refreshed
     * after it in the same pass are placed with the new sizes. With a hero, index 0 gets the hero
     * layout and later indexes shift down by one, so the first grid item gets grid index 0.
     */
    public void documentPickerSourceDidRefreshDocument(DocumentPickerSource source, Document document, View _view) {
        int index = this.documents().indexOf(document);
        if (index == 0) {
            setItemHeightAndWidth();
            if (shouldShowLatestAsHero) {
                formatHeroView(_view);
            } else {
                placeView(_view, index);
            }
        } else {
            placeView(_view, shouldShowLatestAsHero ? (index - 1) : index);
        }
        if (delegate != null) {
            delegate.documentPickerDidRefreshDocument(this, document, _view);
        }
    }

    /**
     * Called on each render pass, including every scroll. It toggles visibility by nearness to the
     * screen and notifies the delegate. When the last document in the list is rendered, the scroll
     * content size is updated, so it follows the current document count once per pass.
     */
    public void documentPickerSourceWillRenderDocument(DocumentPickerSource source, Document document, View _view) {
        int index = documents().indexOf(document);
        _view.setVisibility(shouldShowView(_view) ? View.VISIBLE : View.GONE);
        if (this.delegate != null) {
            delegate.documentPickerWillRenderDocument(this, document, _view, 0.0f);
        }
        if (index == (documents().size() - 1)) {
            this.scrollView.setContentSize(contentSizeThatFits());
        }
    }

    /**
     * The delegate may return false to keep the view in its parent. The click listeners are
     * cleared in both cases, so a kept view no longer triggers itemSelected.
     */
    public void documentPickerSourceDidRemoveDocument(DocumentPickerSource source, Document document, View _view) {
        boolean result = true;
        if (delegate != null) {
            result = delegate.documentPickerDidRemoveDocument(this, document, _view);
        }
        if (result) {
            ViewGroup vg = (ViewGroup)_view.getParent();
            vg.removeView(_view);
        }
        FixedAbsoluteLayout containerView = (FixedAbsoluteLayout)_view.findViewWithTag(1);
        Button downloadButton = (Button)_view.findViewWithTag(4);
        containerView.setOnClickListener(null);
        downloadButton.setOnClickListener(null);
    }

    private void refresh() {
        int docs = 0;
        docs = documents() != null ? documents().size() : 0;
        if (docs != 0) {
            // Once laid out, no onLayout comes to place new views: they are placed here.
            if (isLaidOut()) this.documentPickerSource.refreshDocuments();
            // Rendering runs even before the first layout; refreshDocuments is left to
            // layoutSubviews in that case.
            this.documentPickerSource.renderDocuments();
        } else {
            refreshNoDocuments();
        }
    }

    /**
     * Rebuilds the placeholder from scratch, so at most one placeholder is shown at a time. A null
     * list gets a full-size centred spinner. A non-null empty list gets the message box only when
     * blankErrorMessage is non-empty. A null list with a message shows only the spinner, and an
     * empty list without a message shows nothing.
     */
    private void refreshNoDocuments() {
        if (noDocsView != null) {
            ViewGroup vg = (ViewGroup)noDocsView.getParent();
            vg.removeView(noDocsView);
            setNoDocsView(null);
        }
        if (documents() == null) {
            ActivityIndicatorView activity = new ActivityIndicatorView(getContext());
            Rect f = new Rect();
            f.size = new Size(this.getWidth(), this.getHeight());
            f.origin.x = (this.getWidth() - f.size.width) / 2;
            f.origin.y = (this.getHeight() - f.size.height) / 2;
            activity.setStyleForColor(ViewUtils.getBackgroundColor(this));
            addView(activity, new FrameLayout.LayoutParams((int)f.size.width, (int)f.size.height, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL));
            setNoDocsView(activity);
        }
        if (documents() != null && blankErrorMessage != null && blankErrorMessage.length() > 0) {
            float padding = 14.0f;
            float labelWidth = this.getWidth() * 0.8f; // 80%
            // The text is wrapped to 80% of the width, or to 80% of the height when the height is
            // smaller than that, so it fits either orientation.
            labelWidth = this.getHeight() < labelWidth ? this.getHeight() * 0.8f : labelWidth;
            float fontSize = 0.0f;
            // Padding and font size are 14 scaled by screen density. Example: density 2 gives
            // padding 28, font size 28, corner radius 14, and a box 56 larger than the text in
            // each dimension.
            padding *= ViewUtils.screenDensity();
            fontSize = padding;
            int backgroundColor = Color.argb(63, 0, 0, 0);
            Font font = new Font("Helvetica", Typeface.BOLD, fontSize);
            String message = blankErrorMessage;
            Size labelSize = StringUtils.stringSizeWithFont(message, font, new Size(labelWidth, this.getHeight()));
            Rect f = new Rect();
            f.size.width = labelSize.width + (2 * padding);
            f.size.height = labelSize.height + (2 * padding);
            f.origin.x = (this.getWidth() - f.size.width) / 2;
            f.origin.y = (this.getHeight() - f.size.height) / 2;
            FrameLayout container = new FrameLayout(getContext());
            container.setLayoutParams(new FrameLayout.LayoutParams((int)f.size.width, (int)f.size.height, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL));
            addView(container);
            container.setBackgroundColor(backgroundColor);
            ViewUtils.setCornerRadius(container, (fontSize / 2));
            Label label = new Label(getContext());
            container.addView(label, new FrameLayout.LayoutParams((int)labelSize.width, (int)labelSize.height, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL));
            label.setText(message);
            label.setBackgroundColor(Color.TRANSPARENT);
            label.setTextColor(Color.WHITE);
            label.setShadowLayer(1.0f, 1.0f, 1.0f, Color.DKGRAY);
            label.setGravity(Gravity.CENTER);
            label.setEllipsize(TextUtils.TruncateAt.END);
            label.setMaxLines(10);
            label.setFont(font);
            setNoDocsView(container);
        }
    }

    /// - ScrollViewDelegate

    public void scrollViewWillBeginDragging(ScrollView scrollView) {
    }

    public void scrollViewWillBeginDecelerating(ScrollView scrollView) {
    }

    public void scrollViewDidEndDecelerating(ScrollView scrollView) {
    }

    /**
     * Each scroll triggers a render pass, which updates visibility through
     * documentPickerSourceWillRenderDocument.
     */
    public void scrollViewDidScroll(ScrollView scrollView) {
// update the visibility and content of the existing views.
        this.documentPickerSource.renderDocuments();
    }

    public void scrollViewDidEndDragging(ScrollView scrollView, boolean decelerate) {
    }

    /// private

    private boolean isPortrait() {
        // Orientation is read from the parent's size, and a square parent counts as portrait. The
        // parent must be a View with a size.
        return ((View)getParent()).getHeight() >= ((View)getParent()).getWidth();
    }

/// Layout

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Runs layoutSubviews only when the size changed since the last layout. On that path a
        // still-unset hero size is filled in first. Example: 900 × 1200 gives a hero of 900 ×
        // 0.6667 = 600.03.
        super.onLayout(changed, l, t, r, b);
        Size currentSize = new Size(this.getWidth(), this.getHeight());
        if (lastLayoutSize.equals(currentSize) == false) {
            if (this.heroIssueSize < 0.0f) {
                this.heroIssueSize = Math.min(currentSize.width, currentSize.height) * 0.6667f;
            }
            layoutSubviews();
            lastLayoutSize = currentSize;
        }
    }

    /**
     * Unlike refresh, this always calls refreshDocuments before rendering, so every document view
     * is positioned again for the current size.
     */
    public void layoutSubviews() {
        int docCount = 0;
        docCount = documents() != null ? documents().size() : 0;
        if (docCount != 0) {
            this.documentPickerSource.refreshDocuments();
            this.documentPickerSource.renderDocuments();
        } else {
            refreshNoDocuments();
        }
    }

    /**
     * Stores the receiver and action pairs registered per control event and dispatches them when
     * an event is sent.
     */
    private EventManager eventManager = new EventManager(this);

    public void addActionForControlEvents(Object receiver, String action, int event) {
        eventManager.addActionForControlEvents(receiver, action, event);
    }

    public void removeActionForControlEvents(Object receiver, String action, int event) {
        eventManager.removeActionForControlEvents(receiver, action, event);
    }

    /**
     * Sends with this picker as the sender. sendActionsForControlEvent below lets the caller
     * choose the sender.
     */
    public void sendActionsForControlEvents(int event) {
        eventManager.sendActionsForControlEvents(event, this);
    }

    public void sendActionsForControlEvent(int event, Object sender) {
        eventManager.sendActionsForControlEvents(event, sender);
    }
}
