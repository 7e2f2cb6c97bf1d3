/*
 * Base for feed loaders: each subclass turns one string argument into a request for its own
 * endpoint and reports whether a request is still in progress.
 */
package studio.valnenia.furaffinitybrowser.contentrequestors;

import android.content.Context;

import studio.valnenia.furaffinitybrowser.util.HttpHandler;

public abstract class FeedContentRequestor
{
	protected Context context;
	
	public FeedContentRequestor(Context context)
	{
		this.context = context;
	}	
	
	public abstract void requestContent(String param, HttpHandler.RequestListener listener);
	public abstract boolean isRunning();
}
