/*
 * Shared setup for the net tests. Before each test a local HTTP server starts on a random port and
 * serves bytes from the files map, and after each test it stops. Helpers build URLs against that
 * port, zip fixtures in memory, create Documents and drive the main looper until a download
 * settles. Recorder collects key-value observations and notifications for assertions.
 */
package com.altero.pugpig.net;

import com.altero.pugpig.util.Dictionary;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;
import java.util.zip.*;

/** Base of the net tests: small fixtures, a file server on 127.0.0.1, an observer. */
class NetFixtures {
	/**
	 * MIME types passed to Document for EPUB zips and for part-package feeds.
	 */
	static final String EPUB = "application/epub+zip", PKG = "application/pugpigpkg+xml";
	/**
	 * A spine of three items with b non-linear and its toc pointing at n; the tests expect two
	 * pages from it.
	 */
	static final String OPF = "<package xmlns='http://www.idpf.org/2007/opf'><manifest><item id='n' href='toc.ncx'/>"
			+ "<item id='a' href='a.html'/><item id='b' href='b.html'/><item id='c' href='c.html'/></manifest>"
			+ "<spine toc='n'><itemref idref='a'/><itemref idref='b' linear='no'/><itemref idref='c'/></spine></package>";
	/**
	 * Names only c.html, so page 1 gets the title C.
	 */
	static final String NCX = "<ncx xmlns='http://www.daisy.org/z3986/2005/ncx/'><navMap>"
			+ "<navPoint><navLabel><text>C</text></navLabel><content src='c.html'/></navPoint></navMap></ncx>";
	/**
	 * Two entries, only the first with a section category; links are relative to the feed's URL.
	 */
	static final String FEED = "<feed xmlns='http://www.w3.org/2005/Atom'><entry><title>One</title><link rel='alternate' href='p1.html'/>"
			+ "<category scheme='http://schema.pugpig.com/section' term='News'/></entry>"
			+ "<entry><title>Two</title><link rel='alternate' href='p2.html'/></entry></feed>";

	/**
	 * Maps a request path to its body. Tests fill it before requesting, and a missing path is
	 * answered 404.
	 */
	final HashMap<String, byte[]> files = new HashMap<>();
	/**
	 * Starts with no permits, so a request for held blocks until a test releases the gate.
	 */
	final Semaphore gate = new Semaphore(0);
	String held; // answered once the gate opens
	HttpServer server;

	/** 404 when missing, 304 to any If-Modified-Since; Last-Modified in 2015. */
	@Before
	public void serve() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			String path = x.getRequestURI().getPath();
			// Blocks this server thread, not the test, until gate gets a permit.
			if (path.equals(held)) gate.acquireUninterruptibly();
			byte[] body = files.get(path);
			// Any conditional request gets 304 whatever date it sends, which lets tests
			// re-download without a body.
			int status = body == null ? 404 : x.getRequestHeaders().containsKey("If-Modified-Since") ? 304 : 200;
			x.getResponseHeaders().add("Last-Modified", "Thu, 01 Jan 2015 00:00:00 GMT");
			// -1 tells HttpServer that 304 and 404 responses have no body.
			x.sendResponseHeaders(status, status == 200 ? body.length : -1);
			if (status == 200) x.getResponseBody().write(body);
			x.close();
		});
		// A thread pool lets other requests proceed while one waits on the gate; otherwise one
		// blocked request would stall the rest.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	@After
	public void stop() {
		// Frees any handler still blocked on the gate before the server stops.
		gate.release(100);
		server.stop(0);
	}

	URL url(String path) throws Exception {
		return u("http://127.0.0.1:" + server.getAddress().getPort() + path);
	}

	static URL u(String s) throws Exception {
		return new URL(s);
	}

	void put(String path, String text) {
		files.put(path, text.getBytes());
	}

	static byte[] zip(String... namesAndTexts) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			for (int i = 0; i < namesAndTexts.length; i++) {
				zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
				// Arguments alternate name and text, and ++i consumes the text, so an odd count
				// throws ArrayIndexOutOfBoundsException.
				zip.write(namesAndTexts[++i].getBytes());
			}
		}
		return out.toByteArray();
	}

	static Document document(URL url, String type, String name) {
		// The same name fills both string arguments; restart tests reuse a name to find an earlier
		// download.
		return (Document)new Document().initWithSourceURL(url, type, name, name, null);
	}

	/** Idles the main looper until done; fails after 30 s. */
	static void until(BooleanSupplier done) throws Exception {
		// Checks the deadline before each idle and sleeps 5 ms between polls so server and
		// download threads can run.
		for (long end = System.nanoTime() + 30_000_000_000L; !done.getAsBoolean(); Thread.sleep(5)) {
			assertTrue("timed out", System.nanoTime() < end);
			ShadowLooper.idleMainLooper();
		}
	}

	static Document download(Document doc) throws Exception {
		doc.authoriseAndDownload();
		// Returns once the state leaves 3 and 4, whether it reaches 5 or falls back after a
		// failure.
		until(() -> doc.state() != 3 && doc.state() != 4);
		return doc;
	}

	static boolean logged(String part) {
		// Searches every message Robolectric captured from android.util.Log.
		return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(part));
	}

	/** Records a document's states, progress and posted objects. */
	static class Recorder {
		final ArrayList<Object> states = new ArrayList<>(), progress = new ArrayList<>(), posted = new ArrayList<>();

		Recorder(Document doc) {
			// Registers for the state and downloadProgress keys; changes arrive through
			// observeValueForKeyPath.
			doc.addObserver(this, "state", 0, null);
			doc.addObserver(this, "downloadProgress", 0, null);
		}

		/**
		 * The new value of each change goes to states, or for any other key to progress.
		 */
		void observeValueForKeyPath(String keyPath, Object object, Dictionary change, Object context) {
			(keyPath.equals("state") ? states : progress).add(change.objectForKey("new"));
		}

		/**
		 * Target of the notification observers that tests add by method name.
		 */
		void posted(Object object) {
			posted.add(object);
		}
	}
}
