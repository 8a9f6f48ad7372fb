/*
 * Tests the URL cache on disk and its serving through kgdoccache URLs. The first test writes
 * bodies, moved and copied files, headers and last-modified dates into a PugpigURLCache on a temp
 * folder. The others store pages in a document's cache and read them back through
 * PugpigURLCacheProtocol and plain URL streams. They include missing assets and a cache that
 * belongs to no document.
 */
package com.altero.pugpig.net;

import static org.junit.Assert.*;

import com.altero.pugpig.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PugpigURLCacheTest extends NetFixtures {
	@Test
	public void cacheKeepsBodiesHeadersAndDates() throws Exception {
		File dir = Files.createTempDirectory("c").toFile(), moved = new File(dir, "m"), copied = new File(dir, "c");
		PugpigURLCache cache = (PugpigURLCache)new PugpigURLCache().initWithPath(dir.getPath());
		// A subfolder alone does not make the cache non-empty.
		new File(dir, "sub").mkdir();
		assertTrue(cache.isEmpty());

		URL url = u("http://a/i/1/p.html?x=1"), m = u("http://a/m"), c = u("http://a/c");
		cache.setData("body".getBytes(), url);
		assertFalse(cache.isEmpty());
		// Lookup ignores the host, so a body stored for host a is found for host b with the same
		// path and query.
		assertEquals("body", new String(cache.dataForURL(u("http://b/i/1/p.html?x=1"))));
		// The file name is the MD5 of the path plus query, without scheme or host.
		assertEquals(dir + "/" + DataUtils.MD5DigestString("/i/1/p.html?x=1".getBytes()), cache.filePathForURL(url));
		cache.setData("q".getBytes(), u("http://a/a?"));
		// A URL with an empty query (a trailing ?) is a different entry from the one without it.
		assertNull(cache.dataForURL(u("http://a/a")));
		// An unzipped "a x.html" is found by its escaped href.
		cache.setData("s".getBytes(), u("http://a/a x.html"));
		assertEquals("s", new String(cache.dataForURL(u("http://a/a%20x.html"))));

		Files.write(moved.toPath(), "m".getBytes());
		Files.write(copied.toPath(), "c".getBytes());
		// setDataFromFile moves the source into the cache, while copyDataFromFile leaves it in
		// place.
		cache.setDataFromFile(moved.getPath(), m);
		cache.copyDataFromFile(copied.getPath(), c);
		assertFalse(moved.exists());
		assertTrue(copied.exists());
		assertEquals("mc", new String(cache.dataForURL(m)) + new String(cache.dataForURL(c)));

		Dictionary headers = new Dictionary();
		headers.setObject("text/css", "Content-Type");
		cache.setHeaderFields(headers, url);
		assertEquals("text/css", cache.headerFieldsForURL(url).objectForKey("Content-Type"));
		cache.setHeaderFields(null, url);
		// Null headers leave an empty dictionary, not null.
		assertTrue(cache.headerFieldsForURL(url).allKeys().isEmpty());

		cache.setLastModifiedDate(new Date(1420070400000L), url);
		cache.setLastModifiedDate(null, url);
		// The null date was ignored and the earlier one kept; the check compares whole seconds.
		assertEquals(1420070400L, cache.lastModifiedDateForURL(url).getTime() / 1000);
	}

	@Test
	public void cacheIsServedByKgdoccacheURLs() throws Exception {
		// Uses a Document's cache so that the kgdoccache host can be traced back to it.
		DocumentCache cache = document(u("http://h/1/b.epub"), EPUB, "serving").cache();
		URL page = u("http://h/1/index.html");
		Dictionary headers = new Dictionary();
		cache.setData("hi".getBytes(), page);
		headers.setObject("text/html; charset=utf-8", "Content-Type");
		cache.setHeaderFields(headers, page);

		URL cached = cache.cacheURLForURL(page);
		assertEquals("kgdoccache://" + cache.hashCode() + "/1/index.html", cached.toString());
		// The charset parameter is stripped from the stored Content-Type.
		assertEquals("text/html", PugpigURLCacheProtocol.responseForURL(cached).getMimeType());
		assertEquals("hi", new String(PugpigURLCacheProtocol.responseForURL(cached).getData().readAllBytes()));
		// The same body is read through an ordinary URL stream, via the protocol handler.
		assertEquals("hi", new String(DataUtils.dataWithContentsOfURL(cached)));
	}

	@Test
	public void servingMissingTypesAndBodies() throws Exception {
		DocumentCache cache = document(u("http://h/2/b.epub"), EPUB, "serving2").cache();
		URL plain = u("http://h/2/p"), missing = cache.cacheURLForURL(u("http://h/2/none"));
		cache.setData("y".getBytes(), plain);
		// With no stored headers the type defaults to text/html.
		assertEquals("text/html", PugpigURLCacheProtocol.responseForURL(cache.cacheURLForURL(plain)).getMimeType());
		// An uncached URL gives no response, plus a log line.
		assertNull(PugpigURLCacheProtocol.responseForURL(missing));
		assertTrue(logged("Asset not cached"));
		assertNull(DataUtils.dataWithContentsOfURL(missing));
		// A URL whose cache belongs to no document serves nothing.
		URL orphan = PugpigURLCacheProtocol.cacheURLForURL(plain, new PugpigURLCache());
		assertNull(PugpigURLCacheProtocol.responseForURL(orphan));
		// Opening it still succeeds, but the stream is empty at once.
		assertEquals(-1, orphan.openStream().read());
	}
}
