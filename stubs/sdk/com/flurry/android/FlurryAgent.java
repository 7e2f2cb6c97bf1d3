// Stand-in for the Flurry analytics SDK, which no registry here serves: it records nothing and
// sends nothing. Only the calls that the app makes are here.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {

	private FlurryAgent() { }

	public static void onStartSession(Context context, String apiKey) { }

	public static void onEndSession(Context context) { }

	public static void logEvent(String event) { }

	public static void logEvent(String event, Map<String, String> parameters) { }
}
