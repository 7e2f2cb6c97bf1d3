// Stand-in for Google Analytics (Google Play services), which no registry here serves as a jar:
// trackers and logging do nothing. Only the calls that the app makes are here.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private final Logger logger = new Logger();

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if(instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	public Tracker newTracker(String propertyId) {
		return new Tracker();
	}

	public Logger getLogger() {
		return logger;
	}
}
