/*
 * Helpers for string resources, for formatting, and for parsing semicolon-separated key=value
 * property strings into a Dictionary.
 */
package com.altero.pugpig.util;

import com.altero.pugpig.app.Application;

public class PPStringUtils {

	public static String get(int resId) {
		return Application.context().getString(resId);
	}

	/** String.format in the default locale. */
	public static String userFormat(String format, Object... args) {
		return String.format(format, args);
	}

	/** "color=#ffffff;backgroundcolor=#cc0000" gives color and backgroundcolor; spaces trimmed. */
	public static Dictionary dictionaryFromPugpigPropertyString(String string) {
		Dictionary dictionary = new Dictionary();
		for (String pair : string.split(";")) {
			// A pair without '=' is skipped, and the split is at the first '=', so "a=b=c" stores
			// "b=c" under "a".
			int i = pair.indexOf('=');
			if (i >= 0)
				dictionary.setObject(pair.substring(i + 1).trim(), pair.substring(0, i).trim());
		}
		return dictionary;
	}
}
