/*
 * Stand-in for Google Analytics v3's EasyTracker, which no registry here serves. It holds only the
 * members that the app calls, counts what it is given and sends nothing anywhere.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EasyTracker {

	private static EasyTracker instance;

	/** The hits given to send, in order; nothing leaves the device. */
	public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	/** Activities started and not yet stopped. */
	public int activeActivities;

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public synchronized void send(Map<String, String> params) {
		hits.add(params);
	}

	public synchronized void activityStart(Activity activity) {
		activeActivities++;
	}

	public synchronized void activityStop(Activity activity) {
		activeActivities--;
	}
}
