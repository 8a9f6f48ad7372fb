/*
 * Builds a page list from the files in one directory whose names end in a given extension. Each
 * file becomes a file URL, in the order of the filtered listing, and pages are then served by
 * index, with a lookup from a URL's path back to its index.
 */
package com.altero.pugpig.datasource;

import com.altero.pugpig.util.ArrayUtils;
import com.altero.pugpig.util.FileManager;
import com.altero.pugpig.util.StringUtils;
import com.altero.pugpig.util.URLUtils;

import java.net.URL;
import java.util.ArrayList;

public class LocalFileDataSource implements DocumentDataSource {
	protected ArrayList urls;
	
	/*
	 * Initializtion
	 */
	public LocalFileDataSource() {
		super();
	}
	
	public Object initWithPath(String path) {
		// Uses "html" as the default extension.
		return this.initWithPath(path, "html");
	}

	public Object initWithPath(String path, String extension) {
		String filePath;
		ArrayList files, fileURLs = new ArrayList();
		URL url;

		// Scan directory for files with the given extension
		if (!path.startsWith("/"))
			path = StringUtils.stringByAppendingPathComponent(FileManager.bundlePath(), path);
		files = FileManager.contentsOfDirectoryAtPath(path);
		
		// A leading dot is added, so "html" filters on the suffix ".html".
		files = ArrayUtils.filteredArrayBySuffix(files, String.format(".%s", extension));
		for (int i = 0; i < files.size(); i++) {
			String file = (String)files.get(i);
			filePath = StringUtils.stringByAppendingPathComponent(path, file);
			
			url = URLUtils.fileURLWithPath(filePath);
			fileURLs.add(url);
		}		
		this.setUrls(fileURLs);
		
		return this;
	}

	private void setUrls(ArrayList aArray) {
		urls = aArray;
	}
	
	private ArrayList urls() {
		return urls;
	}
	
	/*
	 * Data source access
	 */
	public int numberOfPages() {
		return urls.size();
	}
	
	public URL urlForPageNumber(int pageNumber) {
		// A negative page number is not caught here, so ArrayList.get throws.
		if (pageNumber >= this.numberOfPages()) {
			return null;
		}
		
		return (URL)urls.get(pageNumber);
	}

	public int pageNumberForURL(URL aURL) {
		String path = aURL.getPath();
		int pageNumber = -1;
		
		for (int i = 0; (pageNumber == -1) && (i < urls.size()); i++) {
			URL url = this.urlForPageNumber(i);
			
			// Only paths are compared, so any query or fragment on aURL is ignored. The first
			// match wins, and -1 means no match.
			if (url.getPath().equals(path))
				pageNumber = i;
		}		
		
		return pageNumber;
	}

	protected Object init() {
		return this;
	}
}
