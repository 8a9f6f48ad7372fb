/*
 * Pairs one entry node with its feed and hands every query to the feed, evaluated against that
 * node. Because initWithFeed is package-private, feed and node are set from this package, as
 * AtomFeed.entryAtIndex does.
 */
package com.altero.pugpig.container;

import java.net.URL;
import java.util.ArrayList;

import org.w3c.dom.Node;

/**
 * One entry of a feed; queries are relative to the entry's node.
 */
public class AtomEntry extends Object {
	protected AtomFeed feed;
	protected Node node;

	Object initWithFeed(AtomFeed aFeed, Node aNode) {
		feed = aFeed;
		node = aNode;
		return this;
	}

	public URL urlFromQuery(String query) {
		return feed.urlFromQuery(query, node);
	}

	public String stringFromQuery(String query) {
		return feed.stringFromQuery(query, node);
	}

	/**
	 * Every match in document order, read as "(query)[1]", "(query)[2]"... until one is missing.
	 */
	public ArrayList<String> stringsFromQuery(String query) {
		ArrayList<String> strings = new ArrayList<String>();
		// Example: with two matches, the queries for positions 1 and 2 return values and the one
		// for position 3 returns null, so two strings come back; no match gives an empty list.
		for (String s; (s = stringFromQuery(nth(query, strings.size()))) != null; )
			strings.add(s);
		return strings;
	}

	public ArrayList<URL> urlsFromQuery(String query) {
		ArrayList<URL> urls = new ArrayList<URL>();
		for (URL u; (u = urlFromQuery(nth(query, urls.size()))) != null; )
			urls.add(u);
		return urls;
	}

	private static String nth(String query, int i) {
		// i is a zero-based count, while XPath positions start at 1.
		return String.format("(%s)[%d]", query, i + 1);
	}
}
