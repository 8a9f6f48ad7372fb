/*
 * Builds a plain-text email that lists every wish-list variant and hands it to the sharing helper.
 * It also asks the user to confirm before emptying the wish-list. Both static methods work on the
 * shared WishlistManager. Sharing first reports the joined wish-list to analytics, then takes the
 * recipients and subject from the manager's "ProductEmail" metadata when that is present.
 */
package com.altero.pugpig.shopping;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.net.analytics.KGAnalyticsManager;
import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.util.PPLog;
import com.altero.pugpig.util.PPSharingUtils;
import com.altero.pugpig.util.PPStringUtils;

import org.json.JSONObject;

public class WishlistUtils {

	/**
	 * Construct and open an email content using the items in the wish-list.
	 */
	public static void shareListByEmail() {
	    
	    // TextUtils.join writes each wish-list entry's toString() with ", " between them, so an
	    // empty wish-list reports an empty summary.
	    String analyticsSummaryList = TextUtils.join(", ", WishlistManager.sharedManager().wishlist());
	    KGAnalyticsManager.sharedInstance().trackWishlistShare(analyticsSummaryList);
	    
		String messageTitle = PPStringUtils.get(R.string.pugpig_wishlist_share_title);
		String productNameTitle = PPStringUtils.get(R.string.pugpig_wishlist_share_productname);
		String productSKUTitle = PPStringUtils.get(R.string.pugpig_wishlist_share_sku);
		String productPriceTitle = PPStringUtils.get(R.string.pugpig_wishlist_share_price);
		String quantityTitle = PPStringUtils.get(R.string.pugpig_wishlist_share_quantity);
		
		// Set up message content template
		StringBuilder messageBuilder = new StringBuilder(PPStringUtils.userFormat("%s\n\n", messageTitle));
		// Each variant becomes one block: a dashed separator, then name, SKU and price lines (each
		// only when non-empty), then the quantity label. For example, a title "Scarf" with variant
		// "Red" and no price gives the name line "<name title>: Scarf (Red)" and no price line.
		for (ProductVariant product : WishlistManager.sharedManager().wishlist()) {
			String productName = (product.title != null ? product.title : "");
			String productSKU = (product.productID);
			String productPrice = (product.price != null ? product.price : "");
			
			// Add variant description to product name (if there is one)
			if (product.variantDescription != null && !product.variantDescription.isEmpty())
				productName = PPStringUtils.userFormat("%s (%s)", productName, product.variantDescription);			
			
			// Add titles
			if (!productName.isEmpty()) productName = PPStringUtils.userFormat("%s: %s\n", productNameTitle, productName);
			if (!productSKU.isEmpty()) productSKU = PPStringUtils.userFormat("%s: %s\n", productSKUTitle, productSKU);
			if (!productPrice.isEmpty()) productPrice = PPStringUtils.userFormat("%s: %s\n", productPriceTitle, productPrice);				
			// The quantity is always written as ":1" straight after the quantity title, whatever
			// the wish-list holds.
			messageBuilder.append(PPStringUtils.userFormat("-----------------------------\n%s%s%s%s:1\n", productName, productSKU, productPrice, quantityTitle));
		}
		
		// Get recipients and subject from the wish-list metadata
		String emailSubject = PPStringUtils.get(R.string.pugpig_wishlist_share_subject);	// default value!
		String emailAddresses = ""; 												// default value!
		JSONObject meta = WishlistManager.sharedManager().metaData();
		// Without a "ProductEmail" object, the localized default subject and an empty address list
		// are kept.
		if (meta.has("ProductEmail")) {
			JSONObject productEmail;
			// getJSONObject and getString throw when a value has the wrong type. A subject that
			// was already read is kept even if reading the address then fails.
			try {
				productEmail = meta.getJSONObject("ProductEmail");
				if (productEmail.has("subject"))
					emailSubject = productEmail.getString("subject");
				if (productEmail.has("address"))
					emailAddresses = productEmail.getString("address");
			}
			catch (Exception ex) {
				// Default values will stand
				PPLog.Log("WishlistUtils: Failed to read ProductEmail");
			}			
		}
		
		// Addresses are split on commas only, so spaces after the commas stay part of each
		// address.
		PPSharingUtils.composeEmail(emailAddresses.split(","), emailSubject, messageBuilder.toString());
	}

	/**
	 * Display alert asking the user to confirm that all items should be removed from the wish-list.
	 */
	public static void confirmClearAll() {
		// The dialog belongs to the current top activity. It is made non-cancelable so the user
		// has to pick one of the two buttons.
		AlertDialog alertDialog = new AlertDialog.Builder(Application.topActivity()).create();
		alertDialog.setTitle(PPStringUtils.get(R.string.pugpig_wishlist_clear_title));
		alertDialog.setMessage(PPStringUtils.get(R.string.pugpig_wishlist_clear_message));
		alertDialog.setCancelable(false);
		
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, 		// positive == Clear All button
				PPStringUtils.get(R.string.pugpig_wishlist_clear_clearbutton), 
				new DialogInterface.OnClickListener() {						
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clearing goes through the manager, so any registered change listener,
						// such as the wish-list popover, refreshes itself.
						dialog.dismiss();
			            WishlistManager.sharedManager().clearAll();
					}
				}
			);
		// AlertDialog buttons dismiss the dialog after their listener runs, so an empty listener
		// is enough for Cancel.
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, 		// negative == Cancel button
				PPStringUtils.get(R.string.pugpig_button_cancel), 
				new DialogInterface.OnClickListener() {						
					@Override
					public void onClick(DialogInterface dialog, int which) {
			            // Nothing to do, just dismisses
					}
				}
			);
		alertDialog.show();
		
	}

}
