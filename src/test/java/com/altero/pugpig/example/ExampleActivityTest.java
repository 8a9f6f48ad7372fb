/*
 * Drives the example activity end to end against a local HTTP server. Two Atom-feed documents are
 * passed in through the intent and downloaded. Opening the first from the picker must show its
 * table of contents, and Back must close that view without finishing the activity. Opening the
 * second must then show that document's own contents.
 */
package com.altero.pugpig.example;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altero.pugpig.net.Document;
import com.altero.pugpig.ui.TableOfContentsControl;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ExampleActivityTest {
    /**
     * Both entry titles contain "story", which the findViewsWithText checks use to count and read
     * the contents rows.
     */
    static final String FEED = "<feed xmlns='http://www.w3.org/2005/Atom'>"
            + "<entry><title>First story</title><link rel='alternate' href='a.html'/></entry>"
            + "<entry><title>Second story</title><link rel='alternate' href='b.html'/></entry></feed>";

    @Test
    public void tappedReadyDocumentShowsItsContentsUntilBack() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            String path = x.getRequestURI().getPath();
            // feed2.xml gets the feed with First renamed to Other so the second document's
            // contents can be told apart. Any other .xml path gets FEED, and every remaining path,
            // pages and covers alike, gets a tiny HTML body.
            byte[] body = (path.equals("/feed2.xml") ? FEED.replace("First", "Other") : path.endsWith(".xml") ? FEED : "<p/>").getBytes();
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // One line per document, with five tab-separated fields: here a type, the feed URL, two
        // names and a cover URL.
        Intent intent = new Intent().putExtra("documents",
                "application/atom+xml\t" + base + "/feed.xml\tissue1\tIssue 1\t" + base + "/cover.png\n"
                + "application/atom+xml\t" + base + "/feed2.xml\tissue2\tIssue 2\t" + base + "/cover2.png");
        try {
            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();

            Document document = (Document) activity.picker.documents().get(0), second = (Document) activity.picker.documents().get(1);
            document.authoriseAndDownload();
            second.authoriseAndDownload();
            // Downloads finish on other threads, so the loop sleeps and idles the main looper for
            // up to 30 s until the two states add up to 10. The asserts that follow require each
            // to be 5.
            for (long end = System.nanoTime() + 30_000_000_000L; System.nanoTime() < end && document.state() + second.state() != 10; ) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(5, document.state());
            assertEquals(5, second.state());

            // The test expects the first view tagged 1 to open the first document.
            activity.picker.findViewWithTag(1).performClick();
            ShadowLooper.idleMainLooper();
            assertSame(document, activity.picker.selectedDocument());
            TableOfContentsControl contents = activity.contents;
            assertNotNull(contents.getParent());
            ArrayList<View> titles = new ArrayList<View>();
            // Both rows contain "story", so exactly two views match, the first being the first
            // entry.
            contents.findViewsWithText(titles, "story", View.FIND_VIEWS_WITH_TEXT);
            assertEquals(2, titles.size());
            assertEquals("First story", ((TextView)titles.get(0)).getText().toString());

            // Back is sent as a down then an up event, like a real key press.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            // Back is expected to detach the contents and return to the picker rather than finish
            // the activity.
            assertNull(contents.getParent());
            assertTrue(activity.picker.isShown());
            assertFalse(activity.isFinishing());

            // Climbs two levels from the tagged view to the container holding every document's
            // view. It then clicks the tag-1 view inside the one the picker maps to the second
            // document.
            ViewGroup views = (ViewGroup) activity.picker.findViewWithTag(1).getParent().getParent();
            for (int i = 0; i < views.getChildCount(); i++) {
                if (activity.picker.documentForView(views.getChildAt(i)) == second) views.getChildAt(i).findViewWithTag(1).performClick();
            }
            ShadowLooper.idleMainLooper();
            titles.clear();
            activity.contents.findViewsWithText(titles, "story", View.FIND_VIEWS_WITH_TEXT);
            // The contents now come from feed2.xml, whose first title the server rewrote to Other
            // story.
            assertEquals("Other story", ((TextView)titles.get(0)).getText().toString());
        } finally {
            // Stopped in finally so that a failed assert does not leave the port bound.
            server.stop(0);
        }
    }
}
