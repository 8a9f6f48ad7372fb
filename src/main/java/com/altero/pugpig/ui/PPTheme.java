/*
 * Loads the app theme once from a raw JSON resource and answers colours, fonts and sizes from it,
 * converting dp values to pixels with the display density. The theme is read on the first
 * currentTheme call, which therefore needs Application.context() to be ready.
 */
package com.altero.pugpig.ui;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.util.DataUtils;
import com.altero.pugpig.util.PPColorUtils;

import java.io.InputStream;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * The theme in res/raw/theme.json, a flat map of key to value: colours as "#rrggbb" or "auto",
 * fonts as "family,style,size" (style normal, bold, italic or bold_italic; size in dp), sizes in dp.
 */
public class PPTheme extends Object {
	private static PPTheme currentTheme;
	protected JSONObject values;

	public static synchronized PPTheme currentTheme() {
		if (currentTheme == null) {
			currentTheme = new PPTheme();
			// Any read or parse failure is rethrown as an unchecked exception.
			try (InputStream in = Application.context().getResources().openRawResource(R.raw.theme)) {
				currentTheme.values = new JSONObject(new String(DataUtils.dataWithContentsOfStream(in), "UTF-8"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return currentTheme;
	}

	/** 65793 (no colour / automatic) when absent or "auto". */
	public int colorForKey(String key) {
		return colorForKey(key, 65793);
	}

	/** defaultColor when absent; 65793 for "auto". */
	public int colorForKey(String key, int defaultColor) {
		String value = values.optString(key, null);
		// Any value that is present, "auto" included, is handed to PPColorUtils.colorFromString.
		return (value == null) ? defaultColor : PPColorUtils.colorFromString(value);
	}

	public Font fontForKey(String key) {
		// E.g. "serif, bold, 16" splits into family "serif", style "bold" and size 16 dp.
		String[] parts = values.optString(key).split(",");
		// The list order matches Typeface.NORMAL, BOLD, ITALIC and BOLD_ITALIC (0 to 3), so the
		// index is the style; an unknown name falls back to NORMAL.
		int style = Arrays.asList("normal", "bold", "italic", "bold_italic").indexOf(parts[1].trim());
		// E.g. a size of 16 dp at density 2 becomes 32 px.
		return new Font(parts[0].trim(), (style < 0) ? Typeface.NORMAL : style, scaleToDisplayDensity(Float.parseFloat(parts[2])));
	}

	public float tocIconSize() {
		// optDouble gives NaN for an absent key, and NaN stays NaN after scaling.
		return scaleToDisplayDensity((float)values.optDouble("TableOfContents.IconSize"));
	}

	public float tocIconMargin() {
		return scaleToDisplayDensity((float)values.optDouble("TableOfContents.IconMargin"));
	}

	public float tocGutter() {
		return scaleToDisplayDensity((float)values.optDouble("TableOfContents.Gutter"));
	}

	public float scaleToDisplayDensity(float value) {
		// E.g. 12 dp at density 1.5 gives 18 px.
		return value * Application.context().getResources().getDisplayMetrics().density;
	}

	/** Tints the colour layer of a ripple background (R.drawable.ripple), else sets the colour. */
	public static void setMaterialBackgroundColor(View view, int color) {
		Drawable background = view.getBackground();
		// mutate() comes first so the colour change does not spread to other views that share the
		// drawable's state; layer 0 must be a ColorDrawable.
		if (background instanceof RippleDrawable)
			((ColorDrawable)((RippleDrawable)background.mutate()).getDrawable(0)).setColor(color);
		else
			view.setBackgroundColor(color);
	}
}
