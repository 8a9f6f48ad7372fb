/*
 * Turns an EPUB into a list of pages. initWithPath or initWithURL reads the container,
 * initWithContainer loads the OPF package at its root URL, and initWithPackage walks the spine to
 * get page URLs and looks up each page's title in the NCX. Pages are then served by index from the
 * parallel urls and titles lists. Every extended-field accessor returns null.
 */
package com.altero.pugpig.datasource;

import com.altero.pugpig.container.EPUBContainer;
import com.altero.pugpig.container.NCXFile;
import com.altero.pugpig.container.OPFItem;
import com.altero.pugpig.container.OPFItemArray;
import com.altero.pugpig.container.OPFPackage;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.FileManager;
import com.altero.pugpig.util.StringUtils;
import com.altero.pugpig.util.URLUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

public class EPUBDataSource implements DocumentExtendedDataSource {
	protected ArrayList titles;
	protected ArrayList urls;

	/*
	 * Initialization
	 */
	public EPUBDataSource() {
		super();
	}
	
	public Object initWithPath(String path) {
		URL url;
		
		// A relative path is resolved against the bundle path; a path that starts with "/" is used
		// as given.
		if (!path.startsWith("/"))
			path = StringUtils.stringByAppendingPathComponent(FileManager.bundlePath(), path);
		url = URLUtils.fileURLWithPath(path);
		
		return this.initWithURL(url);
	}

	public Object initWithURL(URL anURL) {
		EPUBContainer container;
		
		container = (EPUBContainer)new EPUBContainer().initWithURL(anURL);
		return this.initWithContainer(container);
	}

	public Object initWithContainer(EPUBContainer container) {
		URL url;
		OPFPackage pkg;
		
		url = container.rootURL();
		pkg = (OPFPackage)new OPFPackage().initWithContentsOfURL(url);
		return this.initWithPackage(pkg);
	}
	
	public Object initWithPackage(OPFPackage pkg) {
		OPFItemArray array;
		OPFItem item;
		NCXFile ncx;
		ArrayList newUrls = new ArrayList();
		
		array = pkg.spine();
		for (int i = 0; i < array.numberOfItems(); i++) {
			item = array.itemAtIndex(i);
			newUrls.add(item.href());
		}
		this.setUrls(newUrls);
		
		// urls has to be set first, because its size sets the capacity here and bounds the title
		// loop below.
		ArrayList newTitles = new ArrayList(urls.size());
		ncx = (NCXFile)new NCXFile().initWithContentsOfURL(pkg.ncxURL());
		
		for (int i = 0; i < urls.size(); i++) {
			// A page with no NCX entry, or a null NCX result, gets "" instead of null. This keeps
			// titles the same length as urls, so titleForPageNumber indexes line up.
			String title = (ncx != null) ? ncx.titleForURL((URL)urls.get(i)) : null;
			newTitles.add((title != null) ? title : "");
		}
		this.setTitles(newTitles);
		
		return this;
	}
	

	private void setUrls(ArrayList aArray) {
		urls = aArray;
	}
	
	private ArrayList urls() {
		return urls;
	}
	
	private void setTitles(ArrayList aTitles) {
		titles = aTitles;
	}
	
	private ArrayList titles() {
		return titles;
	}
	
	/*
	 * Page data access
	 */
	public int numberOfPages() {
		return urls.size();
	}
	
	public URL urlForPageNumber(int pageNumber) {
		// Only the upper bound is checked, so a negative page number reaches ArrayList.get, which
		// throws IndexOutOfBoundsException.
		if (pageNumber >= this.numberOfPages()) {
			return null;
		}
		
		return (URL)urls.get(pageNumber);
	}
	
	public int pageNumberForURL(URL aURL) {
		String path = aURL.getPath();
		String query = aURL.getQuery();
		int pageNumber = -1;
		
		// The loop stops at the first match, and both the path and the query must match. For
		// example, "ch1.html?a=1" does not match a stored "ch1.html", while two null queries count
		// as equal. Fragments are ignored, and -1 means no match.
		for (int i = 0; (pageNumber == -1) && (i < urls.size()); i++) {
			URL url = this.urlForPageNumber(i);
			
			if (url.getPath().equals(path)) {
				String urlQuery = url.getQuery();
				if ((query == null && urlQuery == null) || (urlQuery != null && urlQuery.equals(query))) 
					pageNumber = i;
			}
		}		
		
		return pageNumber;
	}
	
	public String titleForPageNumber(int pageNumber) {
		if (pageNumber >= this.numberOfPages()) {
			return null;
		}
		
		return (String)titles.get(pageNumber);
	}

	protected Object init() {
		return this;
	}

	/*
	 * Extended data source
	 */
	public String authorForPageNumber(int pageNumber) {
		return null;
	}
	
	public Date dateForPageNumber(int pageNumber) {
		return null;
	}
	
	public URL externalURLForPageNumber(int pageNumber) {
		return null;
	}
	
	public URL linkForPageNumber(int pageNumber, String relType) {
		return null;
	}
	
	public ArrayList<URL> linksForPageNumber(int pageNumber, String relType) {
		return null;
	}
	
	public String pageTypeForPageNumber(int pageNumber) {
		return null;
	}
	
	public Dictionary propertiesForPageNumber(int pageNumber) {
		return null;
	}
	
	public ArrayList propertiesForPageNumber(int pageNumber, String propertyName) {
		return null;
	}
	
	public Dictionary relatedLinksForPageNumber(int pageNumber) {
		return null;
	}
	
	public String sectionForPageNumber(int pageNumber) {
		return null;
	}
	
	public String summaryForPageNumber(int pageNumber) {
		return null;
	}
	
	public String uniqueIdForPageNumber(int pageNumber) {
		return null;
	}
}
