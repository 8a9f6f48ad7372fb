/*
 * Declares the two calls a popover makes on its host: placing its view with the given layout
 * params, and destroy.
 */
package com.altero.pugpig.ui;

import android.widget.FrameLayout;

/**
 * The host that shows a popover: it adds the fragment without a container id and places the
 * fragment's view with the layout params it is given.
 */
public interface PPPopoverDelegate {

	void destroy();

	void setLayoutParams(FrameLayout.LayoutParams layoutParams);
}
