/*
 * Tests DocumentLinearPicker, a horizontal cover strip that snaps to covers, keeps three cover
 * images cached and reports its focused document to an outside label, button and progress bar. A
 * local server stalls every EPUB after 9 bytes until the release latch opens, so a download can be
 * seen part-way through. @After opens the latch before stopping the server so blocked handlers can
 * finish. Pickers built later in a test restore the focused document saved by earlier ones, which
 * the second test relies on.
 */
package com.altero.pugpig.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.altero.pugpig.net.Document;
import com.altero.pugpig.util.NotificationCenter;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;
import java.util.zip.*;

/** A 400 x 400 picker: covers 300 wide, gap 15, so a stride of 315 and an inset of 50. */
@RunWith(RobolectricTestRunner.class)
public class DocumentLinearPickerTest {
    /**
     * One activity serves each test, and every show() adds another picker to its content on top of
     * any earlier one.
     */
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    ArrayList<Document> docs = new ArrayList<>();
    CountDownLatch release = new CountDownLatch(1);
    HttpServer server;
    DocumentLinearPicker picker;
    int picked;

    /** Five documents; the server holds each EPUB back after 9 bytes until released. */
    public DocumentLinearPickerTest() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream(), zip = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // A zip whose "mimetype" entry holds 4000 bytes, long enough that the first 9 bytes are
        // only a partial download.
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            z.putNextEntry(new ZipEntry("mimetype"));
            z.write(new byte[4000]);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A thread pool lets cover requests be answered while EPUB handlers sit blocked on the
        // latch.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", x -> {
            boolean epub = x.getRequestURI().getPath().endsWith(".epub");
            byte[] body = (epub ? zip : png).toByteArray();
            x.sendResponseHeaders(200, body.length);
            OutputStream out = x.getResponseBody();
            // The first 9 bytes are flushed before waiting, so the client sees downloadProgress
            // above zero while the rest is held back.
            out.write(body, 0, 9);
            out.flush();
            // An interrupt is swallowed, and the rest of the body is still written.
            try { if (epub) release.await(); } catch (InterruptedException e) { }
            out.write(body, 9, body.length - 9);
            out.close();
        });
        server.start();
        for (int i = 0; i < 5; i++) {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + i;
            docs.add((Document) new Document().initWithSourceURL(new URL(base + ".epub"), "application/epub+zip", "d" + i, "Doc " + i, new URL(base + ".png")));
        }
    }

    @After
    public void stop() {
        release.countDown();
        server.stop(0);
    }

    public void picked() {
        picked++;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void until(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.nanoTime() + 30_000_000_000L; System.nanoTime() < end && !condition.getAsBoolean(); ) {
            Thread.sleep(10);
            idle(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    void newPicker() {
        picker = new DocumentLinearPicker(activity);
        // With a cache of 3 and focus on document 0, the test expects covers 0 to 2 visible and
        // cover 3 gone.
        picker.setCoverImageCacheSize(3);
        picker.setShouldSnap(true);
    }

    void show() {
        // The picker gets 400 x 400. With 300-wide covers and a gap of 15, the stride is 315 and
        // the side inset is (400 - 300) / 2 = 50.
        activity.addContentView(picker, new FrameLayout.LayoutParams(400, 400));
        idle(100);
    }

    /** A slow drag of the strip by dx, ended without a fling, then the snap's animation. */
    void drag(float dx) {
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
        for (int i = 1; i <= 5; i++) {
            picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 200 * i, MotionEvent.ACTION_MOVE, 200 - dx * Math.min(i, 4) / 4, 100, 0));
        }
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 200 - dx, 100, 0));
        idle(1000);
    }

    float offset() {
        return picker.scrollView().contentOffset().x;
    }

    View view(int i) {
        return picker.documentPickerSource().views.get(docs.get(i));
    }

    @Test
    public void pickerFocusesSnapsDownloadsAndSelects() throws Exception {
        newPicker();
        Label label = new Label(activity);
        Button button = new Button(activity);
        ProgressView bar = new ProgressView(activity);
        picker.setDelegateLabel(label);
        picker.setDelegateDownloadButton(button);
        picker.setDelegateProgressBar(bar);
        picker.addActionForControlEvents(this, "picked", 2);
        picker.setDocuments(docs); // before the first layout
        show();

        // Oldest first (the default), the first document is centred at the right end.
        assertEquals(1260, offset(), 0);
        assertEquals(50 + 1260, view(0).getLeft());
        // Switching order moves document 0 to offset 0 and updates the label and button for it.
        picker.setMostRecentDocumentFirst(true);
        assertEquals(0, offset(), 0);
        assertEquals(50, view(0).getLeft());
        assertEquals("Doc 0", label.getText().toString());
        assertEquals("Download", button.getText().toString());
        until(() -> ((ImageView) view(0).findViewWithTag(2)).getDrawable() != null);
        assertEquals(View.VISIBLE, view(2).getVisibility());
        assertEquals(View.GONE, view(3).getVisibility());

        // A drag to 200 snaps to the second cover; a tap on the third scrolls there.
        drag(200);
        assertEquals(315, offset(), 0);
        assertEquals("Doc 1", label.getText().toString());
        view(2).findViewWithTag(1).performClick();
        idle(1000);
        assertEquals(630, offset(), 0);

        // The button downloads the focused document; the bar follows until it is ready.
        Document doc = docs.get(2);
        button.performClick();
        // The 9 flushed bytes make the progress positive while the server still holds the rest.
        // The bar shows that fraction scaled to 1000.
        until(() -> doc.downloadProgress() > 0);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals((int) (doc.downloadProgress() * 1000), bar.getProgress());
        // Opening the latch lets the server send the remaining bytes, so the download can reach
        // state 5.
        release.countDown();
        until(() -> doc.state() == 5);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertEquals("Read", button.getText().toString());

        // Auth and connectivity changes refresh the button.
        button.setText("");
        // The auth notification relabels the button at once. The connectivity broadcast is
        // delivered only after the main looper idles.
        NotificationCenter.postNotification("KGAuthChangeNotification", null);
        assertEquals("Read", button.getText().toString());
        button.setText("");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals("Read", button.getText().toString());

        // A tap on the focused ready cover selects it.
        view(2).findViewWithTag(1).performClick();
        assertSame(doc, picker.selectedDocument());
        assertEquals(1, picked);
    }

    @Test
    public void snapsToNearerCoverAndRestoresSavedDocument() throws Exception {
        // Documents set once laid out. Oldest first: document 0 sits at offset 1260, 1 at 945.
        newPicker();
        show();
        picker.setDocuments(docs);
        drag(-150);
        assertEquals(1260, offset(), 0);
        drag(-165);
        assertEquals(945, offset(), 0);

        // A new picker restores the saved second document, or the first when it is gone.
        newPicker();
        show();
        picker.setDocuments(docs);
        assertEquals(1, picker.focusedIdx());
        assertEquals(945, offset(), 0);
        newPicker();
        show();
        // Without document 1, focus falls back to index 0 (document 2). Oldest first among three,
        // index 0 sits at 2 × 315 = 630.
        picker.setDocuments(new ArrayList<>(docs.subList(2, 5)));
        assertEquals(0, picker.focusedIdx());
        assertEquals(630, offset(), 0);
        // A document with no unique name is passed over: the saved second one is found.
        docs.add(0, (Document) new Document().initWithSourceURL(new URL("http://127.0.0.1/x.epub"), "application/epub+zip", null, "No name", null));
        newPicker();
        show();
        picker.setDocuments(docs);
        assertEquals(2, picker.focusedIdx());
    }
}
