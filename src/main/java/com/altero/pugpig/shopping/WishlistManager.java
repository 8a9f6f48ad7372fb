/*
 * Keeps the one shared wish-list and its metadata, and runs every change listener after each add
 * or clear. Listeners run at once on the calling thread, in the order they were added.
 */
package com.altero.pugpig.shopping;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The wish-list, its metadata, and the listeners run on each change.
 */
public class WishlistManager {

	private static final WishlistManager instance = new WishlistManager();

	private final List<ProductVariant> wishlist = new ArrayList<>();
	private final List<Runnable> listeners = new ArrayList<>();
	private JSONObject metaData = new JSONObject();

	public static WishlistManager sharedManager() {
		return instance;
	}

	/**
	 * Returns the live list itself: changes made through it run no listeners.
	 */
	public List<ProductVariant> wishlist() {
		return wishlist;
	}

	public void add(ProductVariant product) {
		wishlist.add(product);
		notifyListeners();
	}

	public void clearAll() {
		wishlist.clear();
		notifyListeners();
	}

	public JSONObject metaData() {
		return metaData;
	}

	/**
	 * Replacing the metadata runs no listeners.
	 */
	public void setMetaData(JSONObject metaData) {
		this.metaData = metaData;
	}

	/**
	 * Returned so the caller can keep it and later pass it to removeOnChangeListener.
	 */
	public Runnable addOnChangeListener(Runnable listener) {
		listeners.add(listener);
		return listener;
	}

	public void removeOnChangeListener(Runnable listener) {
		listeners.remove(listener);
	}

	private void notifyListeners() {
		for (Runnable listener : listeners) {
			listener.run();
		}
	}
}
