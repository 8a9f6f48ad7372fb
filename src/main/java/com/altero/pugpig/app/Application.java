/*
 * Keeps process-wide static state that the rest of the code reads: the application context and the
 * activity currently resumed. onCreate stores the context, subscribes itself to the activity
 * lifecycle, and calls register on the four document types, so they are registered before any
 * activity is created. Only resume and pause change topActivity.
 */
package com.altero.pugpig.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.altero.pugpig.net.documenttype.EPUBDocumentType;
import com.altero.pugpig.net.documenttype.OPFPackageDocumentType;
import com.altero.pugpig.net.documenttype.PPCAtomFeedDocumentType;
import com.altero.pugpig.net.documenttype.PugpigPackageDocumentType;

/**
 * Keeps the running context for the util helpers and the resumed activity, and registers the
 * document types (their registration runs when their classes load).
 */
public class Application extends android.app.Application implements android.app.Application.ActivityLifecycleCallbacks {
	private static Context context;
	private static Activity topActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		registerActivityLifecycleCallbacks(this);
		EPUBDocumentType.register();
		OPFPackageDocumentType.register();
		PugpigPackageDocumentType.register();
		PPCAtomFeedDocumentType.register();
	}

	public static Context context() {
		return context;
	}

	public static Activity topActivity() {
		return topActivity;
	}

	/** Lets views draw in a layout preview, where no Application runs. */
	public static void initialiseInEditModeForView(View view) {
		// Replaces the stored context with the view's context.
		context = view.getContext();
	}

	public void onActivityResumed(Activity activity) {
		topActivity = activity;
	}

	public void onActivityPaused(Activity activity) {
		// Cleared only when the paused activity is still the stored one, so a late pause of some
		// other activity does not drop the current one.
		if (topActivity == activity)
			topActivity = null;
	}

	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
	public void onActivityStarted(Activity activity) {}
	public void onActivityStopped(Activity activity) {}
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
	public void onActivityDestroyed(Activity activity) {}
}
