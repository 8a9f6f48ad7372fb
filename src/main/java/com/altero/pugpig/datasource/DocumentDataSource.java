/*
 * The minimum any document source offers: page count and URL-to-page mapping.
 */
package com.altero.pugpig.datasource;

import java.net.URL;

public interface DocumentDataSource {
	int numberOfPages();

	URL urlForPageNumber(int pageNumber);

	/** -1 when no page has the URL. */
	int pageNumberForURL(URL aURL);
}
