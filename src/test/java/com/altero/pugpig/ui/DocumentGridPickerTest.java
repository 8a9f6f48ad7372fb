/*
 * Shows DocumentGridPicker in a 480 x 800 dp activity, fed five Documents served by a local
 * HttpServer: each is an empty Atom feed with a 4 x 4 PNG cover. The tests check the
 * hero-plus-rows geometry, cover loading, hiding of far views, how taps either download or select,
 * and the placeholder shown for a null or empty list. The server starts in the constructor for
 * each test instance and stops in @After. Downloads finish on other threads, so until polls with
 * real sleeps while advancing the main looper.
 */
package com.altero.pugpig.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.altero.pugpig.net.Document;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.function.BooleanSupplier;

/** Five documents: empty Atom feeds (last modified in 2015) with 4 x 4 PNG covers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class DocumentGridPickerTest {
    ArrayList<Document> docs = new ArrayList<>();
    HttpServer server;
    DocumentGridPicker picker;
    /**
     * Counts calls to picked, which the picker makes through the method name given to
     * addActionForControlEvents.
     */
    int picked;

    public DocumentGridPickerTest() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] feed = "<feed xmlns='http://www.w3.org/2005/Atom'/>".getBytes();
        // Port 0 lets the system pick a free port, which is read back through getAddress when
        // building the URLs.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            // Any path ending in .png gets the cover bytes and every other path gets the feed.
            // Every response carries the same fixed Last-Modified header.
            byte[] body = x.getRequestURI().getPath().endsWith(".png") ? png.toByteArray() : feed;
            x.getResponseHeaders().add("Last-Modified", "Thu, 01 Jan 2015 00:00:00 GMT");
            // The exact body length is sent, so the client knows when the response is complete.
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        for (int i = 0; i < 5; i++) {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + i;
            // Document i has its feed at /i.xml, its cover at /i.png and the unique name "g" + i.
            docs.add((Document) new Document().initWithSourceURL(new URL(base + ".xml"), "application/atom+xml", "g" + i, "Doc " + i, new URL(base + ".png")));
        }
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Checks that the picker itself is the sender before counting.
     */
    public void picked(Object sender) {
        assertSame(picker, sender);
        picked++;
    }

    static void idle() {
        // Advances the simulated main-looper clock by 100 ms and runs every task due in that time,
        // including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void until(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 30 seconds (30,000,000,000 ns) in 10 ms steps. The final assert turns a
        // timeout into a test failure, not a silent pass.
        for (long end = System.nanoTime() + 30_000_000_000L; System.nanoTime() < end && !condition.getAsBoolean(); ) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A picker filling a new activity's content, laid out, then given the list. */
    void show(ArrayList list) {
        // The picker is laid out (idle) before setDocuments, so the documents arrive into a view
        // that already has its size.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        picker = new DocumentGridPicker(activity);
        activity.setContentView(picker);
        idle();
        picker.setDocuments(list);
    }

    View view(int i) {
        // Views are looked up by Document in the source's map, so they must be the same instances
        // as in docs.
        return picker.documentPickerSource().views.get(docs.get(i));
    }

    <T extends View> T child(int i, int tag) {
        // The int tag is boxed, and findViewWithTag matches it by equals against each child's tag.
        return view(i).findViewWithTag(tag);
    }

    @Test
    public void heroAndRowsLoadCoversAndHideFarViews() throws Exception {
        show(docs);
        // Portrait 480 wide: hero 320 high, then rows of 3 items 120 x 159.6 at x 20, 180, 340.
        assertEquals(480, view(0).getWidth());
        assertEquals(320, view(0).getHeight());
        int[][] frames = {{20, 360}, {180, 360}, {340, 360}, {20, 559}};
        for (int i = 1; i < 5; i++) {
            assertEquals(frames[i - 1][0], view(i).getLeft());
            assertEquals(frames[i - 1][1], view(i).getTop());
            assertEquals(120, view(i).getWidth());
        }
        assertEquals(759.2f, picker.scrollView().contentSize().height, 0.1f);
        until(() -> {
            for (int i = 0; i < 5; i++) if (((ImageView) child(i, 2)).getDrawable() == null) return false;
            return true;
        });
        // Once every cover has a drawable, the hero's tag-6 child is expected to be gone.
        assertEquals(View.GONE, child(0, 6).getVisibility());

        // Scrolled more than two screens past the hero, it is hidden; the rows are not.
        picker.scrollView().setContentOffset(new Point(0, 2 * picker.getHeight() + 330), false);
        assertEquals(View.GONE, view(0).getVisibility());
        assertEquals(View.VISIBLE, view(1).getVisibility());
        picker.scrollView().setContentOffset(new Point(0, 0), false);
        assertEquals(View.VISIBLE, view(0).getVisibility());

        // With no hero, document 0 moves into the grid at (20, 40). Documents 3 and 4 start the
        // second row at 40 + 159.6 + 40 = 239.6, truncated to 239.
        picker.setShouldShowLatestAsHero(false);
        picker.layoutSubviews();
        assertEquals(20, view(0).getLeft());
        assertEquals(40, view(0).getTop());
        assertEquals(239, view(4).getTop());

        // Landscape 800 wide: rows of 4 items 160 wide.
        RuntimeEnvironment.setQualifiers("w800dp-h480dp-land");
        show(docs);
        for (int i = 1; i < 5; i++) {
            assertEquals(20 + 200 * (i - 1), view(i).getLeft());
            assertEquals(view(1).getTop(), view(i).getTop());
            assertEquals(160, view(i).getWidth());
        }
        assertEquals((int) (picker.getHeight() * 0.6667f), view(0).getHeight());
    }

    @Test
    public void tapsOpenReadyDocumentsAndDownloadOthers() throws Exception {
        show(docs);
        picker.setShouldShowDownloadButton(true);
        // Control event 2 calls picked(Object) on this test.
        picker.addActionForControlEvents(this, "picked", 2);
        Document doc = docs.get(1);
        Button button = child(1, 4);
        ProgressView bar = child(1, 5);
        assertEquals("Download", button.getText().toString());
        assertEquals(View.INVISIBLE, bar.getVisibility());

        // Not downloaded: a cover tap downloads.
        child(1, 1).performClick();
        assertEquals(3, doc.state());
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Downloading", button.getText().toString());
        // When the document reaches state 5 the button reads Read, the bar hides, and picked stays
        // 0.
        until(() -> doc.state() == 5);
        assertEquals("Read", button.getText().toString());
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertEquals(0, picked);

        // Ready: a cover tap selects it and sends event 2.
        child(1, 1).performClick();
        assertSame(doc, picker.selectedDocument());
        assertEquals(1, picked);

        // Not downloaded: the button downloads.
        ((Button) child(2, 4)).performClick();
        assertEquals(3, docs.get(2).state());
        assertNotSame(docs.get(2), picker.selectedDocument());

        // Update available: a cover tap opens it, the button (network reachable) downloads it.
        doc.setUpdated(new Date());
        picker.setSelectedDocument(null);
        child(1, 1).performClick();
        assertEquals(1, doc.state());
        assertSame(doc, picker.selectedDocument());
        assertEquals(2, picked);
        button.performClick();
        assertEquals(3, doc.state());
        assertEquals("Downloading", button.getText().toString());
        assertEquals(2, picked);
        // Waits for both downloads so none is still running when @After stops the server.
        until(() -> doc.state() == 5 && docs.get(2).state() == 5);
    }

    @Test
    public void noDocumentsShowSpinnerMessageOrNothing() {
        // A null list shows an ActivityIndicatorView as a direct child of the picker.
        show(null);
        assertTrue(picker.noDocsView() instanceof ActivityIndicatorView);
        assertSame(picker, picker.noDocsView().getParent());

        // An empty list with a message shows a FrameLayout holding a Label, on a background with
        // 7-pixel corners, beside the picker's content child.
        picker.setBlankErrorMessage("No issues yet");
        picker.setDocuments(new ArrayList());
        FrameLayout box = (FrameLayout) picker.noDocsView();
        assertEquals(2, picker.getChildCount());
        assertEquals("No issues yet", ((Label) box.getChildAt(0)).getText().toString());
        assertEquals(7, ((GradientDrawable) box.getBackground()).getCornerRadius(), 0);

        // An empty message and an empty list show no placeholder, which leaves one child.
        picker.setBlankErrorMessage("");
        picker.setDocuments(new ArrayList());
        assertNull(picker.noDocsView());
        assertEquals(1, picker.getChildCount());

        // Documents replace the placeholder.
        picker.setDocuments(null);
        picker.setDocuments(docs);
        assertNull(picker.noDocsView());
        assertEquals(1, picker.getChildCount());

        // A document dropped from the list leaves its parent.
        View dropped = view(4);
        picker.setDocuments(new ArrayList<>(docs.subList(0, 4)));
        assertNull(dropped.getParent());
    }
}
