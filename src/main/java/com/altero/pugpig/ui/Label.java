/*
 * A TextView whose setFont applies a Font and takes its size as raw pixels, so the value is not
 * scaled by density a second time.
 */
package com.altero.pugpig.ui;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

public class Label extends TextView {

	public Label(Context context) {
		super(context);
	}

	public void setFont(Font font) {
		setTypeface(font.typeface);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, font.size);
	}
}
