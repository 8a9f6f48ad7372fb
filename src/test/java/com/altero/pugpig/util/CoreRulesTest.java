/*
 * Exercises the pugpig utility layer under Robolectric: XPath queries over a namespaced XML
 * document, URL joining and relative resolution, and plist dictionary persistence. Each test
 * builds its input inline, so the three tests are independent of each other. Only plistRoundTrip
 * touches disk, inside a temporary folder that JUnit removes afterwards.
 */
package com.altero.pugpig.util;

import static org.junit.Assert.*;

import com.altero.pugpig.net.PugpigURLCacheProtocol;

import java.net.URL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Node;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void xmlQueries() throws Exception {
		XMLDOMParser p = (XMLDOMParser)new XMLDOMParser().initWithData(
				"<a:r xmlns:a='urn:a'><a:i id='1' href='x/y.html'>T</a:i><a:i id='2'/></a:r>".getBytes());
		// Queries use the a: prefix, so it is registered with the same URI the document declares.
		p.registerNamespacePrefix("a", "urn:a");
		p.setBaseURL(new URL("http://h/b/c.opf"));

		assertEquals("T", p.stringFromQuery("/a:r/a:i"));
		// A query that matches nothing gives null here, an empty array from nodesFromQuery and
		// null from nodeFromQuery.
		assertNull(p.stringFromQuery("/a:r/a:none"));
		assertEquals(2, p.nodesFromQuery("//a:i").length);
		assertEquals(0, p.nodesFromQuery("//a:none").length);
		assertNull(p.nodeFromQuery("//a:none"));
		Node second = p.nodeFromQuery("//a:i[@id='2']");
		// The relative "@id" is evaluated with the second a:i element as its context node.
		assertEquals("2", p.stringFromQuery("@id", second));
		assertEquals("http://h/b/x/y.html", p.urlFromQuery("//a:i/@href").toString());
		assertNull(p.urlFromQuery("@href", second));

		// Malformed XML and null data both make initWithData return null rather than throw.
		assertNull(new XMLDOMParser().initWithData("<broken".getBytes()));
		assertNull(new XMLDOMParser().initWithData(null));
	}

	@Test
	public void urlJoining() throws Exception {
		// A separator is added when the base lacks a trailing slash, and the next assertion shows
		// it is not doubled when present.
		assertEquals("file:/d/book/META-INF/container.xml",
				URLUtils.URLByAppendingPathComponent(new URL("file:/d/book"), "META-INF/container.xml").toString());
		assertEquals("file:/d/book/x", URLUtils.URLByAppendingPathComponent(new URL("file:/d/book/"), "x").toString());
		assertNull(URLUtils.URLByAppendingPathComponent(new URL("file:/d/"), null));
		assertEquals("http://h/1/", URLUtils.URLByDeletingLastPathComponent(new URL("http://h/1/book.epub")).toString());
		assertNull(URLUtils.URLWithString("no scheme"));

		// URLs joined to a kgdoccache URL keep its handler.
		URL cached = URLUtils.URLByAppendingPathComponent(URLUtils.URLWithString("kgdoccache://12/1"), "OEBPS/a.opf");
		assertEquals("kgdoccache://12/1/OEBPS/a.opf", cached.toString());
		XMLDOMParser p = (XMLDOMParser)new XMLDOMParser().initWithData("<r src='../c.html'/>".getBytes());
		p.setBaseURL(cached);
		URL page = p.urlFromQuery("/r/@src");
		assertEquals("kgdoccache://12/1/c.html", page.toString());
		// The resolved URL still opens a cache-protocol connection.
		assertTrue(page.openConnection() instanceof PugpigURLCacheProtocol);
	}

	@Test
	public void plistRoundTrip() throws Exception {
		Dictionary d = new Dictionary();
		// The <, > and & check escaping on write and unescaping on read.
		d.setObject("text/html; q=<1> & 2", "Content-Type");
		d.setFloat(0.25f, "fractionalSize");
		d.setObject(42, "Count");
		// The "new" folder does not exist yet, so writeToFile must succeed without an existing
		// parent directory.
		String path = tmp.getRoot() + "/new/h.plist";
		assertTrue(d.writeToFile(path));
		assertTrue(new String(DataUtils.dataWithContentsOfFile(path)).contains("<real>0.25</real>"));

		Dictionary r = Dictionary.withContentsOfFile(path);
		assertEquals(3, r.allKeys().size());
		assertEquals("text/html; q=<1> & 2", r.objectForKey("Content-Type"));
		assertEquals(0.25f, r.floatForKey("fractionalSize"), 0);
		// Only the numeric value is asserted, not the boxed type it comes back as.
		assertEquals(42, ((Number)r.objectForKey("Count")).intValue());
		assertNull(Dictionary.withContentsOfFile(tmp.getRoot() + "/none.plist"));
	}
}
