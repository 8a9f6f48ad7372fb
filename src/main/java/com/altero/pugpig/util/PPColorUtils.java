/*
 * Parses hex colour strings and picks contrasting colours from a weighted brightness of the red,
 * green and blue channels.
 */
package com.altero.pugpig.util;

import android.graphics.Color;

public class PPColorUtils {

	/** "#rgb", "#rrggbb" or "#aarrggbb"; anything else gives 65793 (no colour / automatic). */
	public static int colorFromString(String string) {
		if (string == null || !string.matches("#([0-9a-fA-F]{3}|[0-9a-fA-F]{6}|[0-9a-fA-F]{8})"))
			return 65793;
		if (string.length() == 4)
			string = string.replaceAll("([0-9a-fA-F])", "$1$1");
		return Color.parseColor(string);
	}

	private static double luminance(int color) {
		// The weights sum to 1, so the result runs from 0 for black to 1 for white; alpha is
		// ignored.
		return (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
	}

	/** Black on light colours, white on dark ones. */
	public static int textColorForBackgroundColor(int color) {
		// Example: pure red gives 0.299, so the text is white.
		return (luminance(color) > 0.5) ? Color.BLACK : Color.WHITE;
	}

	/** A darker shade, or a lighter one for dark colours. */
	public static int highlightColorForColor(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		// The value drops by a fifth. At brightness 0.2 or below, 0.2 is added back, so black's
		// value goes from 0 to 0.2 while a bright value of 0.5 becomes 0.4.
		hsv[2] = (luminance(color) > 0.2) ? hsv[2] * 0.8f : hsv[2] * 0.8f + 0.2f;
		return Color.HSVToColor(Color.alpha(color), hsv);
	}
}
