/*
 * Thin wrapper that passes a URL, its parameters and a listener straight to its own ExHttpHandler,
 * built from the given Context; it adds no session token or response handling.
 */
package studio.valnenia.furaffinitybrowser.api;

import android.content.Context;

import java.util.List;

import org.apache.http.NameValuePair;

import studio.valnenia.furaffinitybrowser.util.ExHttpHandler;

public class Document
{
	private Context context;
	private ExHttpHandler httpHandler;

	public Document(Context context)
	{
		this.context = context;
		httpHandler = new ExHttpHandler(context);
	}

	public void fetch(String url, List<NameValuePair> lstParameters, ExHttpHandler.RequestListener listener)
	{
		httpHandler.fetch(url, lstParameters, listener);
	}
}
