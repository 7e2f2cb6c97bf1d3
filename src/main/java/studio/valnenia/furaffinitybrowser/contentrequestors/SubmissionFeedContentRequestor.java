/*
 * Loads the submission feed: each call posts the current session token and, when given, an offset
 * id to the submission feed endpoint, with results delivered straight to the caller's listener.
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

public class SubmissionFeedContentRequestor extends FeedContentRequestor
{
	private SessionManager smToken;
	private HttpHandler httpHandler;
			
	public SubmissionFeedContentRequestor(Context context)
	{
		super(context);
		
		// The token is read from this SessionManager on every requestContent call rather than kept
		// in a field here.
		this.smToken = new SessionManager(context);
		this.httpHandler = new HttpHandler(context);
	}

	@Override
	public void requestContent(String offset_id, HttpHandler.RequestListener listener)
	{
		List<NameValuePair> lstParams = new ArrayList<NameValuePair>();				
		lstParams.add(new BasicNameValuePair("SESSION_TOKEN", smToken.getToken()));
		// Without an offset_id the request carries only SESSION_TOKEN.
		if(offset_id != null)
		{
			lstParams.add(new BasicNameValuePair("OFFSET", offset_id));
		}
		httpHandler.fetch(context.getString(R.string.baseurl)+context.getString(R.string.urlGetFeedSubmissions), 
				lstParams, listener);		
	}

	@Override
	public boolean isRunning()
	{
		// True while at least one of this requestor's own fetches is counted as running.
		return (httpHandler.getRunningTasks()>0);
	}

}
