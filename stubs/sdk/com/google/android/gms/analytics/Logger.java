// Stand-in for Google Analytics' logger: the level is accepted and nothing is logged.
package com.google.android.gms.analytics;

public class Logger {

	public enum LogLevel {
		VERBOSE
	}

	public void setLogLevel(LogLevel level) { }
}
