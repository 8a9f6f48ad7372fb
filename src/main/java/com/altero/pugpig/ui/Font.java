/*
 * Pairs a typeface, made from a family name and a Typeface style constant, with a size in pixels.
 */
package com.altero.pugpig.ui;

import android.graphics.Typeface;

/** A typeface and a size in pixels. */
public class Font {
	public Typeface typeface;
	public float size;

	public Font(String family, int style, float size) {
		this.typeface = Typeface.create(family, style);
		this.size = size;
	}
}
