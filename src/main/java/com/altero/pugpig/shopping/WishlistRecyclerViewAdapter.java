/*
 * Shows WishlistManager's shared wish-list in a RecyclerView. The adapter keeps no copy of the
 * list and reads it again for every count and every row.
 */
package com.altero.pugpig.shopping;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altero.pugpig.products.lib.R;

/**
 * A row per wish-list item: its title (with the variant in brackets) and price.
 */
public class WishlistRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_wishlist_item, parent, false);
		// An anonymous subclass, because ViewHolder is abstract; the row's views are looked up by
		// id each time a row is bound.
		return new RecyclerView.ViewHolder(row) {};
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ProductVariant product = WishlistManager.sharedManager().wishlist().get(position);
		// E.g. "Shirt" with variant "Blue" shows "Shirt (Blue)"; a null or empty variant shows
		// just "Shirt".
		String title = TextUtils.isEmpty(product.variantDescription) ? product.title
				: product.title + " (" + product.variantDescription + ")";
		((TextView) holder.itemView.findViewById(R.id.title)).setText(title);
		((TextView) holder.itemView.findViewById(R.id.price)).setText(product.price);
	}

	@Override
	public int getItemCount() {
		return WishlistManager.sharedManager().wishlist().size();
	}
}
