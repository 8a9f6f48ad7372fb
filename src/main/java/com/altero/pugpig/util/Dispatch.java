/*
 * Returns a new Handler on the main looper on each call, for posting work to the UI thread.
 */
package com.altero.pugpig.util;

import android.os.Handler;
import android.os.Looper;

public class Dispatch {

	public static Handler mainQueue() {
		return new Handler(Looper.getMainLooper());
	}
}
