/*
 * Adds per-page metadata read by page number on top of the URL mapping. The one-argument
 * propertiesForPageNumber returns every property in a Dictionary; the two-argument form returns
 * the values of one property as a raw ArrayList.
 */
package com.altero.pugpig.datasource;

import com.altero.pugpig.util.Dictionary;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

public interface DocumentExtendedDataSource extends DocumentDataSource {
	String titleForPageNumber(int pageNumber);

	String authorForPageNumber(int pageNumber);

	Date dateForPageNumber(int pageNumber);

	URL externalURLForPageNumber(int pageNumber);

	URL linkForPageNumber(int pageNumber, String relType);

	ArrayList<URL> linksForPageNumber(int pageNumber, String relType);

	String pageTypeForPageNumber(int pageNumber);

	Dictionary propertiesForPageNumber(int pageNumber);

	ArrayList propertiesForPageNumber(int pageNumber, String propertyName);

	Dictionary relatedLinksForPageNumber(int pageNumber);

	String sectionForPageNumber(int pageNumber);

	String summaryForPageNumber(int pageNumber);

	String uniqueIdForPageNumber(int pageNumber);
}
