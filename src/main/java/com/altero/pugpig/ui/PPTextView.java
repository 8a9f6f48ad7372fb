/*
 * A TextView with only the constructor that takes XML attributes, so it can be inflated from
 * layout files.
 */
package com.altero.pugpig.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView for layouts. */
public class PPTextView extends TextView {

	public PPTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
