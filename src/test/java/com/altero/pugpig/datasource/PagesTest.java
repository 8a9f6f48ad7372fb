/*
 * Robolectric tests for two page data sources. EPUBDataSource reads an unpacked EPUB folder
 * through its container, OPF spine and NCX. LocalFileDataSource lists the HTML files in one
 * folder. Fixtures are written into temporary folders, and the assertions pin page counts, URLs,
 * titles and reverse URL lookups. They also pin the -1 and null results for anything that is not a
 * page.
 */
package com.altero.pugpig.datasource;

import static org.junit.Assert.*;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.container.EPUBContainer;
import com.altero.pugpig.util.DataUtils;

import java.io.File;
import java.net.URL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	static void write(File dir, String name, String text) {
		DataUtils.writeToFile(text.getBytes(), new File(dir, name).getPath());
	}

	/** An unpacked EPUB: spine ch1, ch2 (not linear), ch3; the NCX names ch1 and a part of ch3. */
	static File epub(File dir) {
		// The container points at OEBPS/content.opf, so every href in the package resolves inside
		// OEBPS.
		write(dir, "META-INF/container.xml", "<container xmlns='urn:oasis:names:tc:opendocument:xmlns:container'>"
				+ "<rootfiles><rootfile full-path='OEBPS/content.opf'/></rootfiles></container>");
		// ch2 is marked linear='no', and the tests expect it to be left out of the pages.
		write(dir, "OEBPS/content.opf", "<package xmlns='http://www.idpf.org/2007/opf'><manifest>"
				+ "<item id='ncx' href='toc.ncx'/><item id='c1' href='ch1.html'/><item id='c2' href='ch2.html'/>"
				+ "<item id='c3' href='ch3.html'/></manifest><spine toc='ncx'><itemref idref='c1'/>"
				+ "<itemref idref='c2' linear='no'/><itemref idref='c3'/></spine></package>");
		// The DOCTYPE names a remote DTD, and the test needs the NCX to parse without fetching it.
		write(dir, "OEBPS/toc.ncx", "<!DOCTYPE ncx PUBLIC '-//NISO//DTD ncx 2005-1//EN' 'http://www.daisy.org/z3986/2005/ncx-2005-1.dtd'>"
				+ "<ncx xmlns='http://www.daisy.org/z3986/2005/ncx/'><navMap>"
				+ "<navPoint><navLabel><text>One</text></navLabel><content src='ch1.html'/></navPoint>"
				+ "<navPoint><navLabel><text>Part</text></navLabel><content src='ch3.html#s2'/></navPoint></navMap></ncx>");
		return dir;
	}

	@Test
	public void epubFolderGivesPages() throws Exception {
		File dir = epub(tmp.getRoot());
		EPUBDataSource source = (EPUBDataSource)new EPUBDataSource().initWithPath(dir.getPath());
		URL ch1 = new File(dir, "OEBPS/ch1.html").toURI().toURL(), ch3 = new File(dir, "OEBPS/ch3.html").toURI().toURL();

		// Two pages, not three, because the non-linear ch2 is skipped.
		assertEquals(2, source.numberOfPages());
		assertEquals(ch1.toString(), source.urlForPageNumber(0).toString());
		assertEquals(ch3.toString(), source.urlForPageNumber(1).toString());
		assertEquals("One", source.titleForPageNumber(0));
		// The NCX names only a fragment of ch3 (#s2), and the expected title is empty, so a
		// fragment link does not title the page.
		assertEquals("", source.titleForPageNumber(1));
		// A fragment is ignored when mapping a URL back to a page, but a query is not, as the ?q=1
		// case expecting -1 shows.
		assertEquals(1, source.pageNumberForURL(new URL(ch3 + "#s2")));
		assertEquals(0, source.pageNumberForURL(ch1));
		assertEquals(-1, source.pageNumberForURL(new URL(ch1 + "?q=1")));
		// ch2 is in the manifest but outside the pages, so it has no page number.
		assertEquals(-1, source.pageNumberForURL(new File(dir, "OEBPS/ch2.html").toURI().toURL()));
		// Page 2 is one past the end, so both the URL and the title are null.
		assertNull(source.urlForPageNumber(2));
		assertNull(source.titleForPageNumber(2));
	}

	@Test
	public void epubPathsAndMissingContainer() throws Exception {
		// Written under the app's files folder so that the bare relative name "book" can be passed
		// next.
		epub(new File(Application.context().getFilesDir(), "book"));
		assertEquals(2, ((EPUBDataSource)new EPUBDataSource().initWithPath("book")).numberOfPages());
		// A spine with no toc, as in EPUB 3, gives pages with empty titles.
		File noToc = epub(tmp.newFolder());
		write(noToc, "OEBPS/content.opf", "<package xmlns='http://www.idpf.org/2007/opf'><manifest>"
				+ "<item id='c1' href='ch1.html'/></manifest><spine><itemref idref='c1'/></spine></package>");
		assertEquals("", ((EPUBDataSource)new EPUBDataSource().initWithPath(noToc.getPath())).titleForPageNumber(0));

		// The temp root itself never got a META-INF (the books went to the files folder and to a
		// new subfolder), so there is no container and the root URL is null.
		EPUBContainer container = (EPUBContainer)new EPUBContainer().initWithURL(tmp.getRoot().toURI().toURL());
		assertNull(container.rootURL());
	}

	@Test
	public void htmlFolderGivesPages() throws Exception {
		File dir = tmp.getRoot();
		// By default only .html files directly in the folder count; sub/e.html, c.htm and d.xhtml
		// do not.
		for (String name : new String[] { "b.html", "a.html", "c.htm", "d.xhtml", "sub/e.html" })
			write(dir, name, "<p/>");

		LocalFileDataSource html = (LocalFileDataSource)new LocalFileDataSource().initWithPath(dir.getPath());
		assertEquals(2, html.numberOfPages());
		// Pages come out ordered by name, so a.html is page 0 although b.html was written first.
		assertTrue(html.urlForPageNumber(0).getPath().endsWith("/a.html"));
		assertTrue(html.urlForPageNumber(1).getPath().endsWith("/b.html"));
		// Here both query and fragment are ignored in the lookup, unlike the EPUB source, which
		// rejects a query.
		assertEquals(1, html.pageNumberForURL(new URL("file://" + dir + "/b.html?x#y")));
		assertEquals(-1, html.pageNumberForURL(new URL("file://" + dir + "/c.htm")));

		// The second argument picks the extension to list in place of html.
		LocalFileDataSource xhtml = (LocalFileDataSource)new LocalFileDataSource().initWithPath(dir.getPath(), "xhtml");
		assertEquals(1, xhtml.numberOfPages());
		assertTrue(xhtml.urlForPageNumber(0).getPath().endsWith("/d.xhtml"));
	}
}
