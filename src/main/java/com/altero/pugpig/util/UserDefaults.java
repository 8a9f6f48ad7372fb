/*
 * Reads and writes string values in the app's default shared preferences. setObject applies each
 * write in the background, while synchronize blocks on a commit.
 */
package com.altero.pugpig.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.altero.pugpig.app.Application;

/** The application's default SharedPreferences. */
public class UserDefaults {
	protected SharedPreferences preferences;

	public UserDefaults() {
		preferences = PreferenceManager.getDefaultSharedPreferences(Application.context());
	}

	public void setObject(String value, String key) {
		preferences.edit().putString(key, value).apply();
	}

	public String stringForKey(String key) {
		return preferences.getString(key, null);
	}

	/** Waits until the changes are on disk. */
	public void synchronize() {
		preferences.edit().commit();
	}
}
