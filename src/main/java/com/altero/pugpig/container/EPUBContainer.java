/*
 * Finds an EPUB's package document: initWithURL reads META-INF/container.xml under the given base
 * URL, queries its rootfile full-path attribute and stores that path appended to the base URL for
 * rootURL to return. If the container file cannot be read, rootURL stays null.
 */
package com.altero.pugpig.container;

import com.altero.pugpig.util.DataUtils;
import com.altero.pugpig.util.URLUtils;
import com.altero.pugpig.util.XMLDOMParser;

import java.net.URL;

public class EPUBContainer extends Object {
	protected URL rootURL;
	
	/*
	 * Initialization
	 */
	public EPUBContainer() {
		super();
	}

	public Object initWithURL(URL anURL) {
		byte[] data;
		URL containerURL;
		XMLDOMParser parser;
		
		/* Obtain root URL */
		containerURL = URLUtils.URLByAppendingPathComponent(anURL, "META-INF/container.xml");
		data = DataUtils.dataWithContentsOfURL(containerURL);
		if (data != null) {
			parser = (XMLDOMParser)new XMLDOMParser().initWithData(data);

			// The prefix must be registered before the query, because the XPath below uses "opc:"
			// names.
			parser.registerNamespacePrefix("opc", "urn:oasis:names:tc:opendocument:xmlns:container");

			rootURL = URLUtils.URLByAppendingPathComponent(anURL, parser.stringFromQuery("/opc:container/opc:rootfiles/opc:rootfile/@full-path"));
		}
		
		return this;
	}
	
	/*
	 * Accessors
	 */
	public URL rootURL() {
		return rootURL;
	}	

	protected Object init() {
		return this;
	}
}
