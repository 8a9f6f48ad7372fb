/*
 * Builds a send intent with the recipients, subject and body, and opens a chooser titled with the
 * subject from the application's top activity.
 */
package com.altero.pugpig.util;

import android.content.Intent;

import com.altero.pugpig.app.Application;

public class PPSharingUtils {

	/** Starts a chooser for an e-mail from the top activity. */
	public static void composeEmail(String[] to, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// This type limits the chooser to apps that handle mail messages.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, to);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		Application.topActivity().startActivity(Intent.createChooser(intent, subject));
	}
}
