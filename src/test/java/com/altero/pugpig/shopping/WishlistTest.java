/*
 * Drives the shared WishlistManager through WishlistUtils (email sharing and a
 * confirm-before-clear dialog), WishlistView and the PPPopoverWishlist fragment. setUp resets the
 * shared manager to two products and starts a plain activity, and the tests read the intents that
 * activity starts. Sharing is checked through the email chooser intent and through the
 * WishlistShare event that KGAnalyticsManager hands to an added service. Host is a small delegate
 * activity that records the popover's callbacks so the popover can be tested on its own.
 */
package com.altero.pugpig.shopping;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.altero.pugpig.net.analytics.*;
import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.ui.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class WishlistTest {

	/**
	 * Host holds the popover as a PPPopoverDelegate. onPostCreate commits the fragment
	 * synchronously, then places its view in a FrameLayout using whatever params the popover
	 * passed to setLayoutParams. destroy() only raises a flag, so tests can see that the back
	 * button reached the delegate.
	 */
	public static class Host extends Activity implements PPPopoverDelegate {
		final PPPopoverWishlist popover = new PPPopoverWishlist();
		FrameLayout.LayoutParams params;
		boolean destroyed;

		@Override
		protected void onPostCreate(Bundle state) {
			super.onPostCreate(state);
			popover.setDelegate(this);
			getFragmentManager().beginTransaction().add(popover, null).commitNow();
			FrameLayout root = new FrameLayout(this);
			root.addView(popover.getView(), params);
			setContentView(root);
		}

		public void destroy() { destroyed = true; }

		public void setLayoutParams(FrameLayout.LayoutParams params) { this.params = params; }
	}

	private final WishlistManager manager = WishlistManager.sharedManager();
	private Activity activity;

	@Before
	public void setUp() {
		// The manager is a singleton, so its items and metadata are reset on every run. The second
		// product has an empty colour and a null price, which the email body must leave out.
		manager.clearAll();
		manager.setMetaData(new JSONObject());
		manager.add(new ProductVariant("p1", "Shirt", "Blue", "10.00"));
		manager.add(new ProductVariant("p2", "Hat", "", null));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * The shadow's next started activity is a chooser whose EXTRA_INTENT holds the email. Reading
	 * it also takes it off the queue, so each share needs its own call.
	 */
	private static Intent sentEmail(Activity from) {
		return shadowOf(from).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void shareListByEmail() throws Exception {
		List<String> seen = new ArrayList<>();
		KGAnalyticsManager.sharedInstance().addAnalytics(new SimpleAnalytics() {
			public void trackEvent(String name, HashMap<String, Object> info) { seen.add(name + " " + info); }
			public void trackScreen(String name, HashMap<String, Object> info) {}
		});
		// org.json accepts the single-quoted JSON. The comma-separated address string is split
		// into the two-element EXTRA_EMAIL array.
		manager.setMetaData(new JSONObject("{'ProductEmail':{'subject':'My list','address':'a@x.test,b@x.test'}}"));
		WishlistUtils.shareListByEmail();
		Intent email = sentEmail(activity);
		assertArrayEquals(new String[] {"a@x.test", "b@x.test"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("My list", email.getStringExtra(Intent.EXTRA_SUBJECT));
		String line = "-----------------------------\n";
		// The empty colour drops the parenthesised part, and the null price drops the Price line.
		// Note that "Quantity:1" has no space after the colon.
		assertEquals("My wish-list\n\n" + line + "Product: Shirt (Blue)\nSKU: p1\nPrice: 10.00\nQuantity:1\n"
				+ line + "Product: Hat\nSKU: p2\nQuantity:1\n", email.getStringExtra(Intent.EXTRA_TEXT));
		// The share event's label is the SKUs joined with ", ".
		assertEquals("[WishlistShare {KGAnalyticsContextLabel=p1, p2}]", seen.toString());
	}

	@Test
	public void shareFallsBackToDefaults() throws Exception {
		// A missing ProductEmail and one that is a string, not an object, both fall back to the
		// default subject and to a single empty address.
		for (String meta : new String[] {"{}", "{'ProductEmail':'junk'}"}) {
			manager.setMetaData(new JSONObject(meta));
			WishlistUtils.shareListByEmail();
			Intent email = sentEmail(activity);
			assertEquals("My wish-list", email.getStringExtra(Intent.EXTRA_SUBJECT));
			assertArrayEquals(new String[] {""}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		}
	}

	@Test
	public void confirmClearAll() {
		// The count sits in an array so the lambda can change it. The returned handle is removed
		// in finally so the listener does not stay on the shared manager after this test.
		int[] changes = {0};
		Runnable listener = manager.addOnChangeListener(() -> changes[0]++);
		try {
			WishlistUtils.confirmClearAll();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertFalse(shadowOf(dialog).isCancelable());
			// The dialog cannot be dismissed by back or an outside touch, so only its buttons end
			// it. Negative leaves both items. Idling the looper runs any work the click posted.
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(2, manager.wishlist().size());
			WishlistUtils.confirmClearAll();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			// After the positive button the list is empty and exactly one change was reported. The
			// cancelled first dialog triggered none.
			assertEquals("[] 1", manager.wishlist() + " " + changes[0]);
		} finally {
			manager.removeOnChangeListener(listener);
		}
	}

	@Test
	public void wishlistView() {
		WishlistView view = new WishlistView(activity);
		activity.setContentView(view);
		RecyclerView list = view.findViewById(R.id.recycler_view);
		View message = view.findViewById(R.id.message);
		// The loop runs twice: with 2 rows, then, after clearAll and notifyDataSetChanged, with 0
		// rows. Subtracting 2 from 0 ends it. The measure and layout at 320 x 480 make the
		// RecyclerView lay out its children.
		for (int rows = 2; rows >= 0; rows -= 2) {
			view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, 320, 480);
			assertEquals(rows, list.getChildCount());
			assertEquals(rows > 0 ? View.GONE : View.VISIBLE, message.getVisibility());
			if (rows > 0) {
				View row = list.getChildAt(0);
				// A row's title joins the product name with its colour in brackets, and the price
				// view shows the stored string.
				assertEquals("Shirt (Blue) 10.00", text(row.findViewById(R.id.title)) + " " + text(row.findViewById(R.id.price)));
			}
			manager.clearAll();
			view.notifyDataSetChanged();
		}
	}

	@Test
	public void popoverWishlist() {
		// Starting empty lets the test see share and delete disabled, and then see adding an item
		// enable them.
		manager.clearAll();
		ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
		Host host = controller.get();
		ViewGroup toolbar = host.findViewById(R.id.wishlistToolbar);
		View share = toolbar.findViewWithTag("share"), delete = toolbar.findViewWithTag("delete");
		assertEquals("Wish-list", text(toolbar.getChildAt(0)));
		// In the default configuration the popover asks its host for full width. The land-xhdpi
		// run below gets 640 instead.
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, host.params.width);
		assertFalse(share.isEnabled() || delete.isEnabled());
		manager.add(new ProductVariant("p3", "Cap", null, "5.00"));
		// The enable happens only after the main looper runs, so the change is delivered through a
		// posted task.
		ShadowLooper.idleMainLooper();
		assertTrue(share.isEnabled() && delete.isEnabled());

		toolbar.findViewWithTag("back").performClick();
		assertTrue(host.destroyed);
		share.performClick();
		assertTrue(sentEmail(host).getStringExtra(Intent.EXTRA_TEXT).contains("SKU: p3"));
		delete.performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// a destroyed view leaves no listener
		host.finish();
		controller.pause().stop().destroy();
		manager.clearAll();
		ShadowLooper.idleMainLooper();
		assertTrue(share.isEnabled());

		// The qualifiers affect only activities built after this call, hence the new controller.
		RuntimeEnvironment.setQualifiers("+land-xhdpi");
		controller = Robolectric.buildActivity(Host.class).setup();
		assertEquals(640, controller.get().params.width);
		// Added to a container, the popover's own layout goes into it.
		PPPopoverWishlist contained = new PPPopoverWishlist();
		contained.setDelegate(controller.get());
		// Added with a container id, the popover's view is placed in android.R.id.content, not
		// only in Host's FrameLayout.
		controller.get().getFragmentManager().beginTransaction().add(android.R.id.content, contained).commitNow();
		assertSame(controller.get().findViewById(android.R.id.content), contained.getView().getParent());
		controller.pause().stop().destroy();
	}
}
