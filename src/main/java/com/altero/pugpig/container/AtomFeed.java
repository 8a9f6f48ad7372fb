/*
 * Parses Atom XML through the XMLDOMParser base, binds the "atom" prefix, and collects the entry
 * nodes once at init. Each entryAtIndex call wraps the stored node in a new AtomEntry.
 */
package com.altero.pugpig.container;

import com.altero.pugpig.util.DataUtils;
import com.altero.pugpig.util.XMLDOMParser;

import java.net.URL;

import org.w3c.dom.Node;

public class AtomFeed extends XMLDOMParser {
	/**
	 * Starts empty, so numberOfEntries is 0 before init or when parsing gives no result.
	 */
	protected Node[] entries = new Node[0];

	/*
	 * Initialization
	 */
	public AtomFeed() {
		super();
	}

	/**
	 * Returns this even when the URL is null or unreadable; the feed then has no entries.
	 */
	public Object initWithContentsOfURL(URL url) {
		this.initWithData(DataUtils.dataWithContentsOfURL(url));
		this.setBaseURL(url);
		return this;
	}

	@Override
	public Object initWithData(byte[] data) {
		Object result = super.initWithData(data);
		// When the base returns null, the prefix is not registered and entries keeps its earlier
		// value.
		if (result != null) {
			this.registerNamespacePrefix("atom", "http://www.w3.org/2005/Atom");
			entries = this.nodesFromQuery("/atom:feed/atom:entry");
		}
		return result;
	}

	/*
	 * Data access
	 */
	public int numberOfEntries() {
		return entries.length;
	}

	public AtomEntry entryAtIndex(int i) {
		// No range check: an index outside 0..numberOfEntries-1 throws
		// ArrayIndexOutOfBoundsException.
		return (AtomEntry)new AtomEntry().initWithFeed(this, entries[i]);
	}
}
