/*
 * Writes a formatted debug message to the Android log under one fixed tag.
 */
package com.altero.pugpig.util;

public class PPLog {

	public static void Log(String format, Object... args) {
		android.util.Log.d("Pugpig", String.format(format, args));
	}
}
