/*
 * Builds and derives java.net.URL values from file paths, strings and path components, returning
 * null instead of throwing on malformed input. Strings with the kgdoccache scheme are tied to the
 * cache protocol's handler, so they open through the cache.
 */
package com.altero.pugpig.util;

import com.altero.pugpig.net.PugpigURLCacheProtocol;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class URLUtils {

	public static URL fileURLWithPath(String path) {
		try {
			return new File(path).toURI().toURL();
		} catch (MalformedURLException e) {
			return null;
		}
	}

	/**
	 * Null when malformed. A kgdoccache: URL gets the cache's handler, which URLs resolved against
	 * it inherit.
	 */
	public static URL URLWithString(String string) {
		try {
			if (string.startsWith("kgdoccache:"))
				return new URL(null, string, new PugpigURLCacheProtocol.Handler());
			return new URL(string);
		} catch (MalformedURLException e) {
			return null;
		}
	}

	/** Adds a "/" when the URL's path lacks one; a null component gives null. */
	public static URL URLByAppendingPathComponent(URL url, String component) {
		if (component == null)
			return null;
		String path = url.getPath();
		try {
			// The new path is absolute and is resolved against url, so scheme, host and port carry
			// over while any query or fragment of url is dropped.
			return new URL(url, (path.endsWith("/") ? path : path + "/") + component);
		} catch (MalformedURLException e) {
			return null;
		}
	}

	/** ".../1/book.epub" gives ".../1/". */
	public static URL URLByDeletingLastPathComponent(URL url) {
		String path = url.getPath();
		try {
			// Searching from length-2 skips a trailing slash, so "/1/2/" also gives its parent
			// "/1/".
			return new URL(url, path.substring(0, path.lastIndexOf('/', path.length() - 2) + 1));
		} catch (MalformedURLException e) {
			return null;
		}
	}

	/** Compares the strings: URL.equals would resolve host names. */
	public static boolean URLIsEqualToURL(URL url1, URL url2) {
		return url1.toString().equals(url2.toString());
	}
}
