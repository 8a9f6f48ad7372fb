/*
 * A frame layout that inflates the wish-list layout and shows the shared wish-list in a vertical
 * RecyclerView through its own adapter. It shows a "no items" message only while the wish-list is
 * empty. The view does not listen for changes itself: its owner must call notifyDataSetChanged
 * after the wish-list changes, so the rows and the message stay in step. Every constructor
 * finishes in init.
 */
package com.altero.pugpig.shopping;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.ui.PPTextView;
import com.altero.pugpig.ui.PPTheme;
import com.altero.pugpig.util.PPStringUtils;

public class WishlistView extends FrameLayout {

	private WishlistRecyclerViewAdapter adapter;
	private PPTextView message;
	
	// Required constructors
	public WishlistView(Context context) {
		super(context);	
		init(context);
	}
	public WishlistView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public WishlistView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public WishlistView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}
		
	/**
	 * inflate attaches the layout to this FrameLayout and returns this view, so the background
	 * colour below is set on the WishlistView itself.
	 */
	private void init(Context context) {
		adapter = new WishlistRecyclerViewAdapter();
		
		// Inflate the shopping_wishlist layout
		View view = inflate(context, R.layout.shopping_wishlist, this);
		
		// Set background color
		PPTheme theme = PPTheme.currentTheme();	
		view.setBackgroundColor(theme.colorForKey("Wishlist.Products.List.BackgroundColor", Color.WHITE));
		
		// Find the RecyclerView (set up in the layout) and connect to the adapter 
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(context, OrientationHelper.VERTICAL, false));
		recyclerView.setAdapter(adapter);
		
		// Find and label message, then show or hide it
		message = (PPTextView) view.findViewById(R.id.message);
		message.setText(PPStringUtils.get(R.string.pugpig_wishlist_no_items));
		setViewMode();
	}

	/**
	 * Rebinds every row and re-checks the empty message. Call it on the main thread after any
	 * wish-list change.
	 */
	public void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
		setViewMode();
	}
	
	/**
	 * GONE rather than INVISIBLE, so the hidden message takes no layout space.
	 */
	private void setViewMode() {
		// If the wishlist is empty, show the 'empty' message.
		int visibility = (WishlistManager.sharedManager().wishlist().size() == 0) ? View.VISIBLE : View.GONE;
		message.setVisibility(visibility);
	}
	
}
