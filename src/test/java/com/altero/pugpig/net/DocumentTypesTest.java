/*
 * Robolectric tests that download each kind of document from the NetFixtures server: an EPUB zip,
 * an OPF package, a part-zip package and an Atom feed. Each test then reads the pages back through
 * the document's data source and its kgdoccache URLs. They pin the sequence of observed states and
 * progress values, re-download behaviour when the server answers 304, and progress persisted
 * across a restart. They also check that failures leave state 0 and a log line.
 */
package com.altero.pugpig.net;

import static org.junit.Assert.*;

import com.altero.pugpig.datasource.DocumentExtendedDataSource;
import com.altero.pugpig.net.datasource.PPCAtomFeedDataSource;
import com.altero.pugpig.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DocumentTypesTest extends NetFixtures {
	static DocumentExtendedDataSource pages(Document doc) {
		// Casts the data source to the extended type that pages through a document.
		return (DocumentExtendedDataSource)doc.dataSource();
	}

	static String cached(Document doc, String path) {
		// Cache URLs use the document cache's hashCode as host and keep the original path.
		return "kgdoccache://" + doc.cache().hashCode() + path;
	}

	@Test
	public void epubDownloadsAndUnzips() throws Exception {
		// The container points at p.opf at the zip root, so page URLs keep the /1/ folder of the
		// download URL.
		files.put("/1/b.epub", zip("META-INF/container.xml", "<container xmlns='urn:oasis:names:tc:opendocument:xmlns:container'>"
				+ "<rootfiles><rootfile full-path='p.opf'/></rootfiles></container>", "p.opf", OPF, "toc.ncx", NCX, "a.html", "A", "c.html", "C"));
		Document doc = document(url("/1/b.epub"), EPUB, "epub");
		Recorder r = new Recorder(doc);
		download(doc);
		// Recorder captures each new state value; a download passes through 3 and 4 to 5.
		assertEquals(Arrays.asList(3, 4, 5), r.states);
		assertEquals(1f, doc.downloadProgress(), 0);
		assertEquals(cached(doc, "/1/c.html"), pages(doc).urlForPageNumber(1).toString());
		assertEquals("C", pages(doc).titleForPageNumber(1));
		// Reads the page through its kgdoccache URL, which shows the unzipped file is served.
		assertEquals("C", new String(DataUtils.dataWithContentsOfURL(pages(doc).urlForPageNumber(1))));

		download(doc); // answered 304: unzips again
		// The second run repeats 3, 4, 5 although the server sent no body.
		assertEquals(Arrays.asList(3, 4, 5, 3, 4, 5), r.states);

		// A new Document for the same URL and name finds the earlier download and starts at 5.
		Document restarted = document(url("/1/b.epub"), EPUB, "epub");
		assertEquals(5, restarted.state());
		// After setUpdated with the current time, checkCacheStatus is expected to move the
		// document to state 1.
		restarted.setUpdated(new Date());
		restarted.checkCacheStatus();
		assertEquals(1, restarted.state());
	}

	@Test
	public void opfPackageDownloadsItsManifest() throws Exception {
		put("/2/p.opf", OPF);
		put("/2/toc.ncx", NCX);
		for (String p : new String[] {"a", "b", "c"}) put("/2/" + p + ".html", p);
		// OPF lists four items, toc.ncx plus three pages, so progress rises in quarters.
		Document doc = document(url("/2/p.opf"), "application/opf", "opf");
		Recorder r = new Recorder(doc);
		// The Recorder's posted method receives each page-updated notification.
		NotificationCenter.addObserver(r, "posted", "KGDocumentPageUpdatedNotification", null);
		download(doc);
		assertEquals(Arrays.asList(0f, .25f, .5f, .75f, 1f), r.progress);
		// One notification per downloaded item, four in all; there are only two pages because b is
		// not linear.
		assertEquals(4, r.posted.size());
		assertEquals(2, pages(doc).numberOfPages());
		assertEquals(cached(doc, "/2/a.html"), pages(doc).urlForPageNumber(0).toString());

		download(doc); // every item answered 304: no page updates
		assertEquals(4, r.posted.size());
	}

	@Test
	public void partPackageUnzipsParts() throws Exception {
		// The sizes weight the parts: a.zip is 300 of 400, so finishing it alone gives .75.
		put("/3/pkg.xml", "<package root='feed.xml'><part src='a.zip' size='300'/><part src='b.zip' size='100'/></package>");
		files.put("/3/a.zip", zip("feed.xml", FEED, "p1.html", "One"));
		files.put("/3/b.zip", zip("p2.html", "Two"));
		// The server blocks b.zip until gate is released, freezing the download after a.zip.
		held = "/3/b.zip";
		Document doc = document(url("/3/pkg.xml"), PKG, "pkg");
		Recorder r = new Recorder(doc);
		doc.authoriseAndDownload();
		// Polls the progress file the document writes in its configuration folder until a.zip's
		// share is recorded.
		until(() -> DataUtils.floatFromData(DataUtils.dataWithContentsOfFile(doc.configurationPath() + "/KGDownloadProgress")) >= .75f);
		assertEquals(.75f, doc.downloadProgress(), 1e-6);
		// Lets b.zip through; download then waits for the rest to finish.
		gate.release();
		download(doc);
		// Progress must never go down at any point in the run.
		for (int i = 1; i < r.progress.size(); i++) assertTrue((Float)r.progress.get(i) >= (Float)r.progress.get(i - 1));
		assertEquals(1f, doc.downloadProgress(), 1e-6);
		// Titles come from feed.xml, the root named in the package and found in a.zip, while
		// p2.html came from b.zip.
		assertEquals("One", pages(doc).titleForPageNumber(0));
		assertEquals(cached(doc, "/3/p2.html"), pages(doc).urlForPageNumber(1).toString());
		assertEquals("Two", new String(DataUtils.dataWithContentsOfURL(pages(doc).urlForPageNumber(1))));

		Document restarted = document(url("/3/pkg.xml"), PKG, "pkg");
		Dictionary info = new Dictionary();
		info.setFloat(.25f, "fractionalSize");
		// Simulates a .4 progress report for b.zip carrying a fractionalSize of .25, which is 100
		// of 400.
		restarted.delegate.documentDidReceivePartOfURL(restarted, url("/3/b.zip"), info, .4f);
		assertEquals(1.1f, restarted.downloadProgress(), 1e-6); // the persisted 1 plus .25 x .4
	}

	@Test
	public void atomFeedDownloadsItsPages() throws Exception {
		put("/4/feed.xml", FEED);
		put("/4/p1.html", "One");
		put("/4/p2.html", "Two");
		Document doc = document(url("/4/feed.xml"), "application/atom+xml", "atom");
		Recorder r = new Recorder(doc);
		// Listens for the notification that the feed's data source is ready; its object must be
		// the document.
		NotificationCenter.addObserver(r, "posted", "KGIssueDataSourceReadyNotification", null);
		download(doc);
		assertEquals(Arrays.asList(doc), r.posted);
		// The linked pages themselves are fetched into the cache, not only the feed.
		assertEquals("Two", new String(doc.cache().dataForURL(url("/4/p2.html"))));
		PPCAtomFeedDataSource pages = (PPCAtomFeedDataSource)doc.dataSource();
		assertEquals("Two", pages.titleForPageNumber(1));
		assertEquals(cached(doc, "/4/p1.html"), pages.urlForPageNumber(0).toString());
		// The category under the section scheme gives page 0 its section name.
		assertEquals("News", pages.sectionForPageNumber(0));
	}

	@Test
	public void failuresLeaveDocumentsUndownloaded() throws Exception {
		// Binding and then closing a socket yields a port with no listener, so the connection is
		// refused.
		ServerSocket closed = new ServerSocket(0, 1, server.getAddress().getAddress());
		closed.close();
		// A 404 leaves the document at state 0.
		assertEquals(0, download(document(url("/5/none.epub"), EPUB, "404")).state());
		assertEquals(0, download(document(u("http://127.0.0.1:" + closed.getLocalPort() + "/x"), EPUB, "port")).state());
		assertTrue(logged("failed"));
		put("/7/page.epub", "<html/>");
		// A body that is not a zip fails to unzip and also leaves state 0.
		assertEquals(0, download(document(url("/7/page.epub"), EPUB, "notzip")).state());
		assertTrue(logged("Unzip of"));
		files.put("/8/b.epub", zip("a.html", "A"));
		// A zip without META-INF/container.xml downloads but yields no data source.
		assertNull(download(document(url("/8/b.epub"), EPUB, "nocontainer")).dataSource());

		put("/6/pkg.xml", "<package/>");
		// A package with no root attribute gives a data source with no pages, plus a log line.
		assertEquals(0, pages(download(document(url("/6/pkg.xml"), PKG, "noroot"))).numberOfPages());
		assertTrue(logged("Package feed malformed"));
	}
}
