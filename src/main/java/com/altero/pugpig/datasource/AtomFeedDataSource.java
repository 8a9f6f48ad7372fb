/*
 * Answers page queries by running XPath expressions, relative to the entry at that index, through
 * AtomEntry and its feed. Each call builds a new AtomEntry and runs its queries again; nothing is
 * cached. Rel types and schemes go into the queries through String.format, inside single quotes,
 * exactly as given.
 */
package com.altero.pugpig.datasource;

import com.altero.pugpig.container.AtomEntry;
import com.altero.pugpig.container.AtomFeed;
import com.altero.pugpig.util.Dictionary;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import javax.xml.datatype.DatatypeFactory;

/**
 * A page per feed entry, in feed order. The page's URL is the entry's alternate link.
 */
public class AtomFeedDataSource implements DocumentExtendedDataSource {
	protected AtomFeed feed;

	/*
	 * Initialization
	 */
	public AtomFeedDataSource() {
		super();
	}

	public Object initWithFeed(AtomFeed aFeed) {
		feed = aFeed;
		return this;
	}

	public AtomEntry entryForPageNumber(int pageNumber) {
		// No range check: page numbers are entry indexes, and one out of range throws from the
		// feed.
		return feed.entryAtIndex(pageNumber);
	}

	private String stringForPageNumber(int pageNumber, String query) {
		return entryForPageNumber(pageNumber).stringFromQuery(query);
	}

	private String categoryForPageNumber(int pageNumber, String scheme) {
		return stringForPageNumber(pageNumber, String.format("atom:category[@scheme='%s']/@term", scheme));
	}

	/*
	 * Page data access
	 */
	public int numberOfPages() {
		return feed.numberOfEntries();
	}

	/**
	 * Only the upper bound is checked, as in EPUBDataSource.
	 */
	public URL urlForPageNumber(int pageNumber) {
		if (pageNumber >= this.numberOfPages()) {
			return null;
		}
		return linkForPageNumber(pageNumber, "alternate");
	}

	/**
	 * Path and query must match; the fragment is ignored. -1 when no page matches.
	 */
	public int pageNumberForURL(URL aURL) {
		for (int i = 0; i < numberOfPages(); i++) {
			URL url = urlForPageNumber(i);
			// A page with no alternate link is skipped. Host and scheme are not compared, and
			// Objects.equals lets two URLs without a query match. Example: a URL of
			// "/a/b.html?x=1#top" matches a page at "/a/b.html?x=1". aURL must not be null.
			if (url != null && url.getPath().equals(aURL.getPath()) && Objects.equals(url.getQuery(), aURL.getQuery()))
				return i;
		}
		return -1;
	}

	public String titleForPageNumber(int pageNumber) {
		return stringForPageNumber(pageNumber, "atom:title");
	}

	public String authorForPageNumber(int pageNumber) {
		return stringForPageNumber(pageNumber, "atom:author/atom:name");
	}

	/**
	 * atom:updated read as ISO 8601; null when missing or unreadable.
	 */
	public Date dateForPageNumber(int pageNumber) {
		String date = stringForPageNumber(pageNumber, "atom:updated");
		try {
			// A missing atom:updated makes trim throw on null, and the catch turns that into null,
			// as it does for unparsable text.
			return DatatypeFactory.newInstance().newXMLGregorianCalendar(date.trim()).toGregorianCalendar().getTime();
		} catch (Exception e) {
			return null;
		}
	}

	public URL externalURLForPageNumber(int pageNumber) {
		return linkForPageNumber(pageNumber, "related");
	}

	public URL linkForPageNumber(int pageNumber, String relType) {
		return entryForPageNumber(pageNumber).urlFromQuery(String.format("atom:link[@rel='%s']/@href", relType));
	}

	public ArrayList<URL> linksForPageNumber(int pageNumber, String relType) {
		return entryForPageNumber(pageNumber).urlsFromQuery(String.format("atom:link[@rel='%s']/@href", relType));
	}

	public String pageTypeForPageNumber(int pageNumber) {
		return categoryForPageNumber(pageNumber, "http://schema.pugpig.com/pagetype");
	}

	/**
	 * Scheme to term of every category that has a scheme.
	 */
	public Dictionary propertiesForPageNumber(int pageNumber) {
		AtomEntry entry = entryForPageNumber(pageNumber);
		// Pairs are matched by index, the i-th scheme with the i-th term, which only lines up when
		// every category that has a scheme also has a term.
		ArrayList<String> schemes = entry.stringsFromQuery("atom:category[@scheme]/@scheme");
		ArrayList<String> terms = entry.stringsFromQuery("atom:category[@scheme]/@term");
		Dictionary properties = new Dictionary();
		for (int i = 0; i < schemes.size(); i++)
			properties.setObject(terms.get(i), schemes.get(i));
		return properties;
	}

	/**
	 * The terms of the categories with that scheme; null when there are none.
	 */
	public ArrayList propertiesForPageNumber(int pageNumber, String propertyName) {
		ArrayList<String> terms = entryForPageNumber(pageNumber).stringsFromQuery(String.format("atom:category[@scheme='%s']/@term", propertyName));
		// Returns null rather than an empty list, so callers must test for null.
		return terms.isEmpty() ? null : terms;
	}

	/**
	 * rel to URL of every link that has a rel.
	 */
	public Dictionary relatedLinksForPageNumber(int pageNumber) {
		AtomEntry entry = entryForPageNumber(pageNumber);
		ArrayList<String> rels = entry.stringsFromQuery("atom:link[@rel]/@rel");
		// As with categories, the i-th rel goes with the i-th href; the URL is stored under its
		// rel.
		ArrayList<URL> urls = entry.urlsFromQuery("atom:link[@rel]/@href");
		Dictionary links = new Dictionary();
		for (int i = 0; i < rels.size(); i++)
			links.setObject(urls.get(i), rels.get(i));
		return links;
	}

	public String sectionForPageNumber(int pageNumber) {
		return categoryForPageNumber(pageNumber, "http://schema.pugpig.com/section");
	}

	public String summaryForPageNumber(int pageNumber) {
		return stringForPageNumber(pageNumber, "atom:summary");
	}

	public String uniqueIdForPageNumber(int pageNumber) {
		return stringForPageNumber(pageNumber, "atom:id");
	}
}
