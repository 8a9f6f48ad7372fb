/*
 * Receives toolbar icon clicks by their tag name.
 */
package com.altero.pugpig.ui.toolbar;

public interface PPToolbarDelegate {

	// Returns whether the icon was handled.
	boolean handleIconClick(String icon);
}
