/*
 * Path, URL-escaping, splitting, integer-parsing and text-measuring helpers over plain Java
 * strings and Android text layout. Both measuring methods funnel into sizeOfLayout. One takes the
 * paint and line limit from a Label. The other builds an anti-aliased paint from a Font and allows
 * any number of lines.
 */
package com.altero.pugpig.util;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.altero.pugpig.ui.Font;
import com.altero.pugpig.ui.Label;
import com.altero.pugpig.ui.Size;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
	/**
	 * The pattern is anchored at the start and allows leading whitespace, so only a leading number
	 * counts: " 42abc" matches 42, "abc42" does not.
	 */
	private static final Pattern integerPattern = Pattern.compile("^\\s*([+-]?\\d+)");

	public static String stringByAppendingPathComponent(String path, String component) {
		return path.endsWith("/") ? path + component : path + "/" + component;
	}

	/** "/a/b" gives "/a", "/a" gives "/". */
	public static String stringByDeletingLastPathComponent(String path) {
		int i = path.lastIndexOf('/');
		// A path with no slash at all, such as "a", gives an empty string.
		return (i > 0) ? path.substring(0, i) : (i == 0) ? "/" : "";
	}

	public static String stringByAppendingPathExtension(String path, String extension) {
		return path + "." + extension;
	}

	/** Escapes what a URL may not hold; keeps "/" and existing escapes. */
	public static String stringByAddingPercentEscapes(String string, String encoding) {
		try {
			// URLEncoder turns spaces into '+', so those become %20, and then escaped slashes and
			// percent signs are restored: "a b/%41" encodes to "a+b%2F%2541" and ends as
			// "a%20b/%41". An unknown encoding lands in the catch and gives null.
			return URLEncoder.encode(string, encoding).replace("+", "%20").replace("%2F", "/").replace("%25", "%");
		} catch (Exception e) {
			return null;
		}
	}

	public static byte[] stringDataUsingEncoding(String string, String encoding) {
		return string.getBytes(Charset.forName(encoding));
	}

	public static ArrayList componentsSeparatedByString(String string, String separator) {
		// The separator is quoted so it matches literally, and the -1 limit keeps trailing empty
		// pieces: "a,,b," split on "," gives four elements, the last one empty.
		return new ArrayList(Arrays.asList(string.split(Pattern.quote(separator), -1)));
	}

	public static String stringByTrimmingWhitespaceCharacters(String string) {
		return string.trim();
	}

	/** The leading signed integer: "-12" gives -12; 0 for null or none. */
	public static int stringIntegerValue(String string) {
		if (string == null)
			return 0;
		Matcher m = integerPattern.matcher(string);
		// A digit run too large for an int makes parseInt throw NumberFormatException.
		return m.find() ? Integer.parseInt(m.group(1)) : 0;
	}

	public static Size stringSizeWithLabel(CharSequence text, Label label, Size maxSize) {
		return sizeOfLayout(text, label.getPaint(), label.getMaxLines(), maxSize);
	}

	public static Size stringSizeWithFont(String text, Font font, Size maxSize) {
		TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		paint.setTypeface(font.typeface);
		paint.setTextSize(font.size);
		return sizeOfLayout(text, paint, Integer.MAX_VALUE, maxSize);
	}

	/** The text wrapped at maxSize's width with a TextView's font padding, its size capped at maxSize. */
	private static Size sizeOfLayout(CharSequence text, TextPaint paint, int maxLines, Size maxSize) {
		// The width is truncated to int. The multiplier 1 and extra 0 keep the default line
		// height, and true adds the font padding a TextView uses.
		StaticLayout layout = new StaticLayout(text, paint, (int)maxSize.width, Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
		// Lines beyond maxLines are left out of both the width and the height.
		int lines = Math.min(layout.getLineCount(), maxLines);
		float width = 0;
		for (int i = 0; i < lines; i++)
			width = Math.max(width, layout.getLineWidth(i));
		// getLineTop(lines) is the bottom of the last counted line. The width is rounded up, so a
		// widest line of 40.2 gives 41, and then both values are capped at maxSize.
		return new Size(Math.min((float)Math.ceil(width), maxSize.width), Math.min(layout.getLineTop(lines), maxSize.height));
	}
}
