package com.altero.pugpig.ui;

import android.view.View;

/**
 * Styles the rows of a TableOfContentsControl and gives their heights.
 */
public interface TableOfContentsDelegate {
	/** Once per row, after its Label (tag 5) is added to superView. */
	void contentsDidAddControlsForItemType(TableOfContentsControl contents, TableOfContentsItemType itemType, View superView);

	/** On each render, after the row's Label has its template's style. */
	void contentsWillRenderItemType(TableOfContentsControl contents, TableOfContentsItemType itemType, int pageNumber, View containerView);

	/** Height of the row's text, without insets or borders. */
	float contentsHeightForItemType(TableOfContentsControl contents, TableOfContentsItemType itemType, int pageNumber, float defaultHeight);
}
