/*
 * Loads a user's profile shouts by posting the session token and the given username to the profile
 * shouts endpoint, and tracks in-flight requests through its own HttpHandler.
 */
package studio.valnenia.furaffinitybrowser.contentrequestors;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import studio.valnenia.furaffinitybrowser.R;
import studio.valnenia.furaffinitybrowser.util.HttpHandler;
import studio.valnenia.furaffinitybrowser.util.SessionManager;

public class ShoutsFeedContentRequestor extends FeedContentRequestor 
{
	private SessionManager smToken;
	private HttpHandler httpHandler;
			
	public ShoutsFeedContentRequestor(Context context) 
	{
		super(context);
		
		this.smToken = new SessionManager(context);
		this.httpHandler = new HttpHandler(context);
	}

	@Override
	public void requestContent(String username, HttpHandler.RequestListener listener) 
	{
		List<NameValuePair> lstParams = new ArrayList<NameValuePair>();				
		lstParams.add(new BasicNameValuePair("SESSION_TOKEN", smToken.getToken()));
		// The parameter inherited from FeedContentRequestor is used here as the profile username
		// and is added unconditionally, unlike the optional OFFSET of the other feed requestors.
		lstParams.add(new BasicNameValuePair("USERNAME", username));
		httpHandler.fetch(context.getString(R.string.baseurl)+context.getString(R.string.urlGetProfileShouts), 
				lstParams, listener);
	}

	@Override
	public boolean isRunning() 
	{
		// Counts only this requestor's own tasks.
		return (httpHandler.getRunningTasks()>0);
	}

}
