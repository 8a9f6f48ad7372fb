/*
 * A fragment popover that holds a toolbar and a WishlistView. Its toolbar icons close the popover
 * through the delegate, share the list by email, or ask before clearing it. onCreateView registers
 * a change listener on the shared WishlistManager and onDestroyView removes it. Each change is
 * posted to the main queue, where it refreshes the list and enables share and delete only while
 * the list has items. The container size is pushed to the delegate at creation and on every
 * configuration change, so setDelegate must come before the view is created.
 */
package com.altero.pugpig.ui;

import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.datasource.PPUniquePageToken;
import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.shopping.WishlistManager;
import com.altero.pugpig.shopping.WishlistUtils;
import com.altero.pugpig.shopping.WishlistView;
import com.altero.pugpig.ui.toolbar.PPToolbar;
import com.altero.pugpig.ui.toolbar.PPToolbarDelegate;
import com.altero.pugpig.util.Dispatch;
import com.altero.pugpig.util.PPStringUtils;

// Fragment displaying the wish-list with its toolbar, shown as a popover.
public class PPPopoverWishlist extends Fragment implements PPPopover {

	private PPToolbar wishlistToolbar;
	private WishlistView wishlistControl;
	
	/**
	 * Keeps the value returned by addOnChangeListener, which is the handle later passed to
	 * removeOnChangeListener.
	 */
	private Runnable wishlistOnChangeDelegate;
	
	private FrameLayout.LayoutParams layoutParams = null;

	/**
	 * Stays null until setDelegate. The back icon and setContainerSize both call it.
	 */
	private PPPopoverDelegate delegate = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		
		PPTheme theme = PPTheme.currentTheme();		
		View view = inflater.inflate(R.layout.popover_wishlist, container, false);
		
		wishlistToolbar = (PPToolbar) view.findViewById(R.id.wishlistToolbar);
		wishlistToolbar.setDelegate(new PPToolbarDelegate() {
			@Override
			public boolean handleIconClick(String icon) {
				switch (icon) {
					case "back": delegate.destroy(); return true;
					case "share": WishlistUtils.shareListByEmail(); return true;
					case "delete": WishlistUtils.confirmClearAll(); return true;
				}		
				// Icons not named here are reported as not handled.
				return false;
			}
		});
		wishlistToolbar.setTitle(PPStringUtils.get(R.string.pugpig_wishlist_toolbar_title));
		
		wishlistControl = (WishlistView) view.findViewById(R.id.wishlistView);
		wishlistControl.setBackgroundColor(theme.colorForKey("Wishlist.Products.List.BackgroundColor", Color.WHITE));
			
		// Listen out for any changes - we need to both notify our wish-list control and update the buttons on the toolbar.
		wishlistOnChangeDelegate = WishlistManager.sharedManager().addOnChangeListener(new Runnable() {
			@Override
			public void run() {
				// Make sure anything that changes runs on the main thread.
				Dispatch.mainQueue().post(new Runnable(){
					@Override
					public void run() {		
						wishlistControl.notifyDataSetChanged();
						PPPopoverWishlist.this.updateWishlistToolbar();
					}					
				});
			}
		});
			
		// This reads the delegate, so setDelegate has to be called before the fragment's view is
		// created.
		setContainerSize();
				
		return view;
	}

	@Override
	public void setDocument(Document document) {
	}
	
	@Override
	public void setPageToken(PPUniquePageToken pageToken) {
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// Brings share and delete in line with the current list even when no change event has
		// arrived since creation.
		updateWishlistToolbar();		
	}	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();	
		
		// The listener is only set once onCreateView has run, hence the null check before removing
		// it.
		if (wishlistOnChangeDelegate != null) 
			WishlistManager.sharedManager().removeOnChangeListener(wishlistOnChangeDelegate);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		setContainerSize();
	}
	
	@Override
	public boolean onOutsideTouch(MotionEvent event) {
		return false;
	}
	
	/**
	 * In landscape, for example 800×400 dp, the popover is right-aligned at 320 dp scaled by the
	 * theme to the display density. In portrait it fills its parent.
	 */
	private void setContainerSize() {
		Configuration config = getResources().getConfiguration();
		layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT);
		
		// Right-align, no fixed height, fixed width of 320dp but only if we are landscape	
		if (config.screenWidthDp > config.screenHeightDp) {
			// Scale the width to the current display density.
			layoutParams.width = (int) PPTheme.currentTheme().scaleToDisplayDensity(320);
		}
		
		delegate.setLayoutParams(this.layoutParams);
	}
	
	private void updateWishlistToolbar() {		
		// Both icons are valid only when the wish-list has at least one item. resetIcons then
		// redraws the toolbar with those flags.
		wishlistToolbar.setIconValidity("share", WishlistManager.sharedManager().wishlist().size() > 0);
		wishlistToolbar.setIconValidity("delete", WishlistManager.sharedManager().wishlist().size() > 0);
		wishlistToolbar.resetIcons();
	}

	@Override
	public void setDelegate(PPPopoverDelegate delegate) {
		this.delegate = delegate;
	}


}
