/*
 * Builds, once at init, the list of source page numbers that pass the type filter, then answers
 * every query by translating its page number through that list and delegating to the wrapped
 * source. Example: source pages of types a, b, a with the filter ["a"] give pageNumbers [0, 2], so
 * filtered page 1 reads source page 2. The list is not rebuilt, so pages the source gains later
 * are not shown.
 */
package com.altero.pugpig.data_source_filter;

import com.altero.pugpig.container.AtomEntry;
import com.altero.pugpig.datasource.AtomFeedDataSource;
import com.altero.pugpig.datasource.DocumentExtendedDataSource;
import com.altero.pugpig.util.Dictionary;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

/**
 * Shows only the source's pages whose page type is in the list (all pages for a null list). Page
 * numbers here index pageNumbers, which holds the source's page numbers.
 */
public class KGFilteredDataSource implements DocumentExtendedDataSource {
	protected AtomFeedDataSource dataSource;
	protected ArrayList<Integer> pageNumbers;

	public Object initWithDataSource(AtomFeedDataSource source, ArrayList<String> pageTypes) {
		dataSource = source;
		pageNumbers = new ArrayList<Integer>();
		// Reads the type of every source page up front. A page with no type is kept only when the
		// list itself contains null.
		for (int i = 0; i < source.numberOfPages(); i++)
			if (pageTypes == null || pageTypes.contains(source.pageTypeForPageNumber(i)))
				pageNumbers.add(i);
		return this;
	}

	private int sourcePage(int pageNumber) {
		// A number outside the filtered range throws IndexOutOfBoundsException from the list.
		return pageNumbers.get(pageNumber);
	}

	public AtomEntry entryForPageNumber(int pageNumber) {
		return dataSource.entryForPageNumber(sourcePage(pageNumber));
	}

	public int numberOfPages() {
		return pageNumbers.size();
	}

	public URL urlForPageNumber(int pageNumber) {
		// Only urlForPageNumber returns null for a number past the end; every other method throws
		// through sourcePage.
		if (pageNumber >= this.numberOfPages()) {
			return null;
		}
		return dataSource.urlForPageNumber(sourcePage(pageNumber));
	}

	/**
	 * -1 when the source has no such page or it is filtered out.
	 */
	public int pageNumberForURL(URL aURL) {
		// Example: with pageNumbers [0, 2], a URL of source page 2 gives 1, and one of source page
		// 1 gives -1. A -1 from the source also gives -1, because the list never holds -1.
		return pageNumbers.indexOf(dataSource.pageNumberForURL(aURL));
	}

	public String titleForPageNumber(int pageNumber) {
		return dataSource.titleForPageNumber(sourcePage(pageNumber));
	}

	public String authorForPageNumber(int pageNumber) {
		return dataSource.authorForPageNumber(sourcePage(pageNumber));
	}

	public Date dateForPageNumber(int pageNumber) {
		return dataSource.dateForPageNumber(sourcePage(pageNumber));
	}

	public URL externalURLForPageNumber(int pageNumber) {
		return dataSource.externalURLForPageNumber(sourcePage(pageNumber));
	}

	public URL linkForPageNumber(int pageNumber, String relType) {
		return dataSource.linkForPageNumber(sourcePage(pageNumber), relType);
	}

	public ArrayList<URL> linksForPageNumber(int pageNumber, String relType) {
		return dataSource.linksForPageNumber(sourcePage(pageNumber), relType);
	}

	public String pageTypeForPageNumber(int pageNumber) {
		return dataSource.pageTypeForPageNumber(sourcePage(pageNumber));
	}

	public Dictionary propertiesForPageNumber(int pageNumber) {
		return dataSource.propertiesForPageNumber(sourcePage(pageNumber));
	}

	public ArrayList propertiesForPageNumber(int pageNumber, String propertyName) {
		return dataSource.propertiesForPageNumber(sourcePage(pageNumber), propertyName);
	}

	public Dictionary relatedLinksForPageNumber(int pageNumber) {
		return dataSource.relatedLinksForPageNumber(sourcePage(pageNumber));
	}

	public String sectionForPageNumber(int pageNumber) {
		return dataSource.sectionForPageNumber(sourcePage(pageNumber));
	}

	public String summaryForPageNumber(int pageNumber) {
		return dataSource.summaryForPageNumber(sourcePage(pageNumber));
	}

	public String uniqueIdForPageNumber(int pageNumber) {
		return dataSource.uniqueIdForPageNumber(sourcePage(pageNumber));
	}
}
