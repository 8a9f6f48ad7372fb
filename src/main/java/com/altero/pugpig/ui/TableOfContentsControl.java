/*
 * Builds a scrolling list of rows from a DocumentExtendedDataSource: a header row where each
 * section starts, and one tappable row per page. It extends the imported platform ScrollView, not
 * the ScrollView of this package. reloadData rebuilds everything, but only once both the data
 * source and the delegate are set; it then sizes the rows with layoutRows and styles them with
 * render. Three parallel lists hold each row's view, type and page at the same index. The style
 * setters only store values, which take effect at the next reload, render or width change.
 */
package com.altero.pugpig.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.altero.pugpig.datasource.DocumentExtendedDataSource;

import java.util.ArrayList;
import java.util.Objects;

/**
 * A vertical, scrolling table of contents: a section row where the section changes and an article
 * row per page. Each row is a RelativeLayout holding its Label (tag 5), padded by the insets and
 * styled like articleTitleLabel / sectionTitleLabel. A tap on an article selects it and sends
 * control event 2.
 */
public class TableOfContentsControl extends ScrollView implements Control {

	/**
	 * Public and assignable directly, but a direct assignment skips the reload that setDataSource
	 * does.
	 */
	public DocumentExtendedDataSource dataSource;
	/** Style templates: each row's Label copies font, colours, lines and gravity. */
	public Label articleTitleLabel;
	public Label sectionTitleLabel;
	public EdgeInsets articleEdgeInsets = new EdgeInsets(0, 0, 0, 0);
	public EdgeInsets sectionEdgeInsets = new EdgeInsets(0, 0, 0, 0);
	/**
	 * Both flags are read only while rows are rebuilt; turning section rows off leaves the article
	 * rows and their border rules unchanged.
	 */
	public boolean showsSectionItems = true;
	public boolean showsArticleItems = true;
	/**
	 * -1 matches no page, so nothing is highlighted until a tap or an assignment. render compares
	 * it only with article rows.
	 */
	public int selectedPageNumber = -1;

	private TableOfContentsDelegate delegate;
	/**
	 * First and last are judged by a change of section between consecutive pages, whether or not a
	 * section row is shown.
	 */
	private boolean hidesFirstArticleBorderInSection;
	private boolean hidesLastArticleBorderInSection;
	private boolean hidesUnsectionedItems;
	private int articleBorderColor;
	private EdgeInsets articleBorderDimensions = new EdgeInsets(0, 0, 0, 0);
	private int selectedBackgroundColor;
	private int selectedTextColor;

	/**
	 * The scroll view's single child; rows stack in it from the top.
	 */
	private final LinearLayout list;
	/**
	 * rows, rowTypes and rowPages always have the same length and indexing: addRow appends to all
	 * three and reloadData clears all three.
	 */
	private final ArrayList<View> rows = new ArrayList<View>();
	private final ArrayList<TableOfContentsItemType> rowTypes = new ArrayList<TableOfContentsItemType>();
	private final ArrayList<Integer> rowPages = new ArrayList<Integer>();
	private final EventManager eventManager = new EventManager(this);

	public TableOfContentsControl(Context context) {
		super(context);
		articleTitleLabel = new Label(context);
		sectionTitleLabel = new Label(context);
		list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		// Its wrap-content height lets the outer view scroll once the rows are taller than it.
		addView(list, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public DocumentExtendedDataSource dataSource() {
		return dataSource;
	}
	public void setDataSource(DocumentExtendedDataSource dataSource) {
		this.dataSource = dataSource;
		reloadData();
	}

	public void setDelegate(TableOfContentsDelegate delegate) {
		this.delegate = delegate;
		reloadData();
	}

	public void setArticleEdgeInsets(EdgeInsets insets) {
		articleEdgeInsets = insets;
	}
	public void setSectionEdgeInsets(EdgeInsets insets) {
		sectionEdgeInsets = insets;
	}
	public void setHidesFirstArticleBorderInSection(boolean hides) {
		hidesFirstArticleBorderInSection = hides;
	}
	public void setHidesLastArticleBorderInSection(boolean hides) {
		hidesLastArticleBorderInSection = hides;
	}
	public void setHidesUnsectionedItems(boolean hides) {
		hidesUnsectionedItems = hides;
	}
	public void setArticleBorderColor(int color) {
		articleBorderColor = color;
	}
	public void setArticleBorderDimensions(EdgeInsets dimensions) {
		articleBorderDimensions = dimensions;
	}
	public void setSelectedBackgroundColor(int color) {
		selectedBackgroundColor = color;
	}
	public void setSelectedTextColor(int color) {
		selectedTextColor = color;
	}

	/**
	 * Rebuilds the rows from the data source; needs both it and the delegate.
	 */
	private void reloadData() {
		list.removeAllViews();
		rows.clear();
		rowTypes.clear();
		rowPages.clear();
		// Clearing comes before this check, so removing either dependency also empties the list.
		if (dataSource == null || delegate == null) return;

		int numberOfPages = dataSource.numberOfPages();
		String previousSection = null;
		for (int p = 0; p < numberOfPages; p++) {
			String section = dataSource.sectionForPageNumber(p);
			// A null section differs from a named one, so moving from unsectioned pages into a
			// section starts a new group; page 0 always starts one.
			boolean first = (p == 0 || !Objects.equals(section, previousSection));
			// Looks one page ahead, and the last page always ends its group. Example: for sections
			// A, A, B, page 1 is last in A and page 2 is both first and last in B.
			boolean last = (p == numberOfPages - 1 || !Objects.equals(section, dataSource.sectionForPageNumber(p + 1)));
			// Unsectioned pages never get a section row.
			if (showsSectionItems && section != null && first)
				addRow(TableOfContentsItemType.Section, p, null);
			// Unsectioned pages still get article rows unless hidesUnsectionedItems is set.
			if (showsArticleItems && (section != null || !hidesUnsectionedItems)) {
				// Borders are the row's padding in the border colour, less the hidden ones.
				EdgeInsets b = articleBorderDimensions;
				// Only the top and bottom borders can be dropped. With both hide flags set, the
				// row of a one-page section loses its top and bottom borders but keeps its left
				// and right ones.
				addRow(TableOfContentsItemType.Article, p, new EdgeInsets((first && hidesFirstArticleBorderInSection) ? 0 : b.top,
						b.left, (last && hidesLastArticleBorderInSection) ? 0 : b.bottom, b.right));
			}
			previousSection = section;
		}
		// Sizing comes before styling, and both need each row's tagged label, which addRow has
		// already put in place.
		layoutRows();
		render();
	}

	/**
	 * Only article rows get border padding and a tap handler; section rows get neither, so border
	 * is null for them.
	 */
	private void addRow(TableOfContentsItemType itemType, final int pageNumber, EdgeInsets border) {
		RelativeLayout row = new RelativeLayout(getContext());
		Label label = new Label(getContext());
		// Tag 5 is how layoutRows, render and the delegate find the label again.
		label.setTag(Integer.valueOf(5));
		if (itemType == TableOfContentsItemType.Article) {
			row.setPadding(border.left, border.top, border.right, border.bottom);
			label.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// pageNumber is captured per row, so a tap selects that row's page. Every row
					// is restyled before event 2 is sent, so handlers see the new selection.
					selectedPageNumber = pageNumber;
					render();
					sendActionsForControlEvents(2);
				}
			});
		}
		row.addView(label, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		list.addView(row);
		rows.add(row);
		rowTypes.add(itemType);
		rowPages.add(pageNumber);
		// Called once the row is in the list, before any sizing or styling.
		delegate.contentsDidAddControlsForItemType(this, itemType, row);
	}

	/**
	 * Pads each Label by its insets and makes each row as tall as the delegate's text height plus
	 * insets and borders.
	 */
	private void layoutRows() {
		for (int i = 0; i < rows.size(); i++) {
			View row = rows.get(i);
			TableOfContentsItemType itemType = rowTypes.get(i);
			boolean isArticle = (itemType == TableOfContentsItemType.Article);
			EdgeInsets insets = isArticle ? articleEdgeInsets : sectionEdgeInsets;
			// The int autoboxes to an Integer equal to the tag set in addRow.
			Label label = (Label) row.findViewWithTag(5);
			label.setPadding(insets.left, insets.top, insets.right, insets.bottom);
			// The template's line height is passed as the default; the delegate returns the text
			// height alone.
			float height = delegate.contentsHeightForItemType(this, itemType, rowPages.get(i),
					(isArticle ? articleTitleLabel : sectionTitleLabel).getLineHeight());
			// Example: a height of 37.2, insets of 4 and 4, and borders of 1 and 0 give 38 + 8 + 1
			// = 47 pixels. Row padding holds the borders set in addRow, which are zero on section
			// rows.
			row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Math.ceil(height)
					+ insets.top + insets.bottom + row.getPaddingTop() + row.getPaddingBottom()));
		}
	}

	/**
	 * Styles each row from its template (the selected article in the selected colours), then lets
	 * the delegate restyle it.
	 */
	private void render() {
		for (int i = 0; i < rows.size(); i++) {
			View row = rows.get(i);
			TableOfContentsItemType itemType = rowTypes.get(i);
			int pageNumber = rowPages.get(i);
			boolean isArticle = (itemType == TableOfContentsItemType.Article);
			// Section rows are never shown as selected, even on the selected page.
			boolean selected = isArticle && pageNumber == selectedPageNumber;
			Label template = isArticle ? articleTitleLabel : sectionTitleLabel;
			Label label = (Label) row.findViewWithTag(5);
			// Article rows show the page title, section rows the section name.
			label.setText(isArticle ? dataSource.titleForPageNumber(pageNumber) : dataSource.sectionForPageNumber(pageNumber));
			label.setTypeface(template.getTypeface());
			// getTextSize is in pixels, so the unit must be pixels to copy the size unchanged.
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, template.getTextSize());
			label.setMaxLines(template.getMaxLines());
			label.setGravity(template.getGravity());
			label.setTextColor(selected ? selectedTextColor : template.getCurrentTextColor());
			// Only a plain colour background on the template is copied; any other background gives
			// 0, which is fully transparent.
			label.setBackgroundColor(selected ? selectedBackgroundColor
					: template.getBackground() instanceof ColorDrawable ? ((ColorDrawable) template.getBackground()).getColor() : 0);
			// Every row, section rows too, gets the border colour; on article rows it shows in the
			// padding around the label.
			row.setBackgroundColor(articleBorderColor);
			// Called last, so the delegate's changes override the template's style.
			delegate.contentsWillRenderItemType(this, itemType, pageNumber, row);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Titles wrap at the new width: measure the rows again after this layout pass.
		if (w != oldw) post(new Runnable() {
			public void run() {
				// Only the heights are recomputed; the text and styles stay as they are.
				layoutRows();
			}
		});
	}

	/**
	 * Registration and dispatch go through the EventManager; a tap on an article sends event 2
	 * through it.
	 */
	public void addActionForControlEvents(Object receiver, String action, int event) {
		eventManager.addActionForControlEvents(receiver, action, event);
	}

	public void removeActionForControlEvents(Object receiver, String action, int event) {
		eventManager.removeActionForControlEvents(receiver, action, event);
	}

	public void sendActionsForControlEvents(int event) {
		eventManager.sendActionsForControlEvents(event, this);
	}
}
