/*
 * Passes the format string and its arguments to PPLog.Log unchanged.
 */
package com.altero.pugpig.util;

public class Helper {

	public static void Log(String format, Object... args) {
		PPLog.Log(format, args);
	}
}
