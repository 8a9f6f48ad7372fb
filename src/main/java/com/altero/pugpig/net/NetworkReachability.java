/*
 * Answers whether the active network is connected and tells observers when connectivity changes.
 * Observers are registered with NotificationCenter under ReachabilityChangedNotification. One
 * broadcast receiver for the system connectivity action posts that notification, so every observer
 * is called on each change. The receiver exists only after a first addObserver call;
 * isNetworkReachable works without it.
 */
package com.altero.pugpig.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.util.NotificationCenter;

/**
 * Whether the active network is connected, and a call to each observer's named method when
 * connectivity changes.
 */
public class NetworkReachability {
    /**
     * The name observers are registered under and the receiver posts.
     */
    public static final String ReachabilityChangedNotification = "KGNetworkReachabilityChangedNotification";

    private static BroadcastReceiver receiver;
    /**
     * The context the receiver was registered with; addObserver compares it to decide whether to
     * register again.
     */
    private static Context receiverContext;

    public static boolean isNetworkReachable() {
        ConnectivityManager manager = (ConnectivityManager)Application.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as
        // unreachable.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The observer is called through NotificationCenter, so private methods work too. The receiver
     * is registered once per application, with its first observer.
     */
    public static synchronized void addObserver(Object observer, String methodName) {
        NotificationCenter.addObserver(observer, methodName, ReachabilityChangedNotification, null);
        // Compared by identity: a new receiver is registered only when the application context
        // differs from the last one used, so repeated calls add observers without adding
        // receivers.
        if (receiverContext != Application.context()) {
            receiverContext = Application.context();
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The notification carries no object, so the current state has to be read with
                    // isNetworkReachable.
                    NotificationCenter.postNotification(ReachabilityChangedNotification, null);
                }
            };
            receiverContext.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }
}
