/*
 * Writes a four-entry Atom feed and an icon into a temporary folder, loads it through AtomFeed and
 * AtomFeedDataSource, and filters it to "article" pages with KGFilteredDataSource. The result is
 * shown in a TableOfContentsControl styled by PPTableOfContentsDelegate, and the tests check the
 * generated section and page rows: text, size and weight, icon placement and padding, toc_style
 * colours, row heights and selection colours after taps. The helpers reach into the control's
 * first child, whose children are the rows, and find labels and icons by integer tag.
 */
package com.altero.pugpig.ui;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.altero.pugpig.container.AtomFeed;
import com.altero.pugpig.data_source_filter.KGFilteredDataSource;
import com.altero.pugpig.datasource.AtomFeedDataSource;
import com.altero.pugpig.ui.PPTableOfContentsDelegate.IconStyle;
import com.altero.pugpig.util.StringUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TableOfContentsControlTest {
	/**
	 * Each show call takes a new folder from the rule, so the second show in a test gets its own
	 * feed and icon.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	static final String LONG = "Delta, a longer title";
	/**
	 * RED is the feed's toc_style background colour as an opaque ARGB int. ICON is the tag the
	 * icon views carry.
	 */
	static final int RED = 0xffcc0000, ICON = 9863;
	int taps;

	public void tapped(Object sender) {
		taps++;
	}

	/**
	 * Each entry gets a section category and a page-type category, with any extra elements, such
	 * as a link or a style, put inside the entry.
	 */
	static String entry(String title, String section, String type, String extra) {
		return "<entry><title>" + title + "</title><category scheme='http://schema.pugpig.com/section' term='" + section
				+ "'/><category scheme='http://schema.pugpig.com/pagetype' term='" + type + "'/>" + extra + "</entry>";
	}

	/** The feed's kept pages in a styled control, shown in an activity and laid out. */
	TableOfContentsControl show(IconStyle style) throws Exception {
		File dir = tmp.newFolder();
		// A 3 x 2 PNG that the first entry links by a relative href next to the feed.
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "icon.png"));
		File feed = new File(dir, "feed.xml");
		Files.writeString(feed.toPath(), "<feed xmlns='http://www.w3.org/2005/Atom'>"
				+ entry("Alpha", "News", "article", "<link rel='icon' href='icon.png'/>")
				+ entry("Advert", "News", "advert", "")
				+ entry("Gamma", "Sport", "article", "<category scheme='http://schema.pugpig.com/toc_style' term='color=#ffffff;backgroundcolor=#cc0000'/>")
				+ entry(LONG, "Sport", "article", "") + "</feed>");
		AtomFeedDataSource source = (AtomFeedDataSource) new AtomFeedDataSource()
				.initWithFeed((AtomFeed) new AtomFeed().initWithContentsOfURL(feed.toURI().toURL()));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TableOfContentsControl toc = new TableOfContentsControl(activity);
		new PPTableOfContentsDelegate().setupTableOfContents(toc, style);
		// Keeping only "article" drops the Advert entry, which leaves five rows: the News header,
		// Alpha, the Sport header, Gamma and the long title.
		toc.setDataSource((KGFilteredDataSource) new KGFilteredDataSource().initWithDataSource(source, new ArrayList<>(List.of("article"))));
		activity.setContentView(toc);
		ShadowLooper.idleMainLooper();
		return toc;
	}

	static View row(TableOfContentsControl toc, int i) {
		return ((ViewGroup) toc.getChildAt(0)).getChildAt(i);
	}

	static Label label(TableOfContentsControl toc, int i) {
		return (Label) row(toc, i).findViewWithTag(5);
	}

	static Bitmap icon(TableOfContentsControl toc, int i) {
		return ((BitmapDrawable) ((ImageView) row(toc, i).findViewWithTag(ICON)).getDrawable()).getBitmap();
	}

	static int background(View v) {
		Drawable d = v.getBackground();
		// A clickable label's background may be a RippleDrawable, whose first layer holds the
		// colour.
		return ((ColorDrawable) (d instanceof RippleDrawable ? ((RippleDrawable) d).getDrawable(0) : d)).getColor();
	}

	@Test
	public void showsKeptPagesStyledAndSelectsOnTap() throws Exception {
		TableOfContentsControl toc = show(IconStyle.Left);
		String[] texts = { "News", "Alpha", "Sport", "Gamma", LONG };
		assertEquals(5, ((ViewGroup) toc.getChildAt(0)).getChildCount());
		for (int i = 0; i < 5; i++) {
			boolean section = (i == 0 || i == 2);
			assertEquals(texts[i], label(toc, i).getText().toString());
			// Section headers use 14 bold and pages use 16 regular.
			assertEquals(section ? 14 : 16, label(toc, i).getTextSize(), 0);
			assertEquals(section ? Typeface.BOLD : Typeface.NORMAL, label(toc, i).getTypeface().getStyle());
		}
		assertEquals(Color.WHITE, background(label(toc, 1)));
		assertEquals(0xffeeeeee, background(label(toc, 0)));
		// Room for the 24px icon and its 8px margin beside the 10px gutter.
		assertEquals(42, label(toc, 1).getPaddingLeft());
		assertEquals(10, label(toc, 1).getPaddingRight());
		// The loaded icon keeps the file's width of 3. Section rows and pages with no icon link
		// have no bitmap.
		assertEquals(3, icon(toc, 1).getWidth());
		assertNull(icon(toc, 0));
		assertNull(icon(toc, 3));
		// toc_style page: white on red, the whole row.
		assertEquals(Color.WHITE, label(toc, 3).getCurrentTextColor());
		assertEquals(RED, background(label(toc, 3)));
		assertEquals(RED, background(row(toc, 3)));
		// The row is as tall as its title measured at the label's width, plus the insets.
		float text = StringUtils.stringSizeWithLabel(LONG, toc.articleTitleLabel, new Size(toc.getWidth() - 52, Float.MAX_VALUE)).height;
		assertEquals((int) Math.ceil(text) + 20, row(toc, 4).getHeight());

		// Tapping Alpha selects kept page 0, fires event 2 once, and repaints the label white on
		// red, the default selection colours.
		toc.addActionForControlEvents(this, "tapped", 2);
		label(toc, 1).performClick();
		assertEquals(0, toc.selectedPageNumber);
		assertEquals(1, taps);
		assertEquals(RED, background(label(toc, 1)));
		assertEquals(Color.WHITE, label(toc, 1).getCurrentTextColor());
	}

	@Test
	@Config(qualifiers = "xxxhdpi") // icons (96px) taller than a title
	public void autoColourPageStyleOnSelectionAndIconFloor() throws Exception {
		TableOfContentsControl toc = show(IconStyle.Left);
		// "auto" text: black on the light article and section backgrounds, white on the red selection.
		assertEquals(Color.BLACK, label(toc, 1).getCurrentTextColor());
		assertEquals(Color.BLACK, label(toc, 0).getCurrentTextColor());
		label(toc, 4).performClick();
		assertEquals(Color.WHITE, label(toc, 4).getCurrentTextColor());

		// The selected article keeps the selection colours; its section row keeps the page style.
		toc.setSelectedTextColor(Color.YELLOW);
		toc.setSelectedBackgroundColor(Color.BLUE);
		label(toc, 3).performClick();
		assertEquals(Color.YELLOW, label(toc, 3).getCurrentTextColor());
		assertEquals(Color.BLUE, background(label(toc, 3)));
		assertNotEquals(RED, background(row(toc, 3)));
		assertEquals(Color.WHITE, label(toc, 2).getCurrentTextColor());
		assertEquals(RED, background(label(toc, 2)));

		// A short title's row is as tall as the icon (plus insets) only when icons are shown.
		int iconRow = 4 * (24 + 20);
		assertEquals(iconRow, row(toc, 1).getHeight());
		toc = show(IconStyle.None);
		assertTrue(row(toc, 1).getHeight() < iconRow);
		for (int i = 0; i < 5; i++)
			assertNull(row(toc, i).findViewWithTag(ICON));
	}
}
