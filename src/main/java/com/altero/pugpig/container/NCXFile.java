/*
 * Parses an NCX table of contents into parallel title and URL lists, which are built once in
 * initWithContentsOfURL and then searched by titleForURL.
 */
package com.altero.pugpig.container;

import com.altero.pugpig.util.DataUtils;
import com.altero.pugpig.util.URLUtils;
import com.altero.pugpig.util.XMLDOMParser;

import java.net.URL;
import java.util.ArrayList;

import org.w3c.dom.Node;

public class NCXFile extends XMLDOMParser {
	protected ArrayList titles;
	protected ArrayList urls;
	
	/*
	 * Initialization
	 */
	public NCXFile() {
		super();
	}

	@Override
	protected Object init() {
		return super.init();
	}

	public Object initWithContentsOfFile(String path) {
		return this.initWithContentsOfURL(URLUtils.fileURLWithPath(path));
	}

	public Object initWithContentsOfURL(URL url) {
		Object result = super.initWithData(DataUtils.dataWithContentsOfURL(url));
		if (result != null) {
			Node[] nodes;
			
			this.setBaseURL(url);

			this.registerNamespacePrefix("ncx", "http://www.daisy.org/z3986/2005/ncx/");
			
			// The "//" step selects navPoints at any depth, so nested entries are collected in
			// document order along with top-level ones.
			nodes = this.nodesFromQuery("//ncx:navPoint");
			if ((nodes != null) &&
				(nodes.length != 0)) {
				this.setTitles(new ArrayList(nodes.length));
				this.setUrls(new ArrayList(nodes.length));
				
				for (int i = 0; i < nodes.length; i++) {
					Node node = nodes[i];
					URL itemURL = this.urlFromQuery("ncx:content/@src", node);
					// A src such as "ch1.html#sec2" has a ref and is skipped, while "ch1.html" is
					// kept. Both lists grow together, so index i in titles always matches index i
					// in urls.
					if (itemURL.getRef() == null) {
						String title = this.stringFromQuery("ncx:navLabel/ncx:text", node);
						
						this.titles.add(title);
						this.urls.add(itemURL);
					}
				}
			}
		}
		
		return result;
	}


	private void setTitles(ArrayList aTitles) {
		titles = aTitles;
	}
	
	private ArrayList titles() {
		return titles;
	}
	
	private void setUrls(ArrayList someURLs) {
		urls = someURLs;
	}
	
	private ArrayList urls() {
		return urls;
	}
	
	/*
	 * Access
	 */
	public String titleForURL(URL aURL) {
		if ((urls != null) &&
			(titles != null)) {
			// Only paths are compared, so a URL that differs in query or fragment still finds its
			// title, and the first matching entry wins. If no navPoints were found, both lists are
			// null and the result is null.
			String path = aURL.getPath();
			
			for (int i = 0; i < urls.size(); i++)
				if (((URL)urls.get(i)).getPath().equals(path)) {
					return (String)titles.get(i);
				}
		}
		
		return null;
	}
}
