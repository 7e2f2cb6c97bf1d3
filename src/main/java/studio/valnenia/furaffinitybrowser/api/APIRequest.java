/*
 * Shared base for server requests: each instance owns its own Context, HttpHandler and
 * SessionManager. Subclasses issue fetches through that handler and read or write the session
 * through smToken. Failures are named by RequestFailure, and cancel() stops whatever this
 * instance's handler is running.
 */
package studio.valnenia.furaffinitybrowser.api;

import android.content.Context;

import studio.valnenia.furaffinitybrowser.util.HttpHandler;
import studio.valnenia.furaffinitybrowser.util.SessionManager;

/**
 * Common class for API requests
 */
public class APIRequest 
{
	/**
	 * Reasons a request did not succeed; toString() returns the lowercase value, so NO_NETWORK
	 * prints as no_network.
	 */
	public enum RequestFailure
	{
		UNKNOWN("unknown"),
		NOT_AUTHORIZED("not_authorized"),
		NO_NETWORK("no_network"),
		CANCEL_REQUEST("cancel_request");
		
		private final String value;
		
		private RequestFailure(String s)
		{
            value = s;
        }
		
        public String getValue()
        {
        	return value;
        }
        
        public String toString()
		{
        	return getValue();
        }
	}
	
	public interface ResultListener
	{
		public void onSuccess(Object data);
		public void onFail(RequestFailure reason);
	}

	protected Context context;
	protected HttpHandler httpHandler;
	protected HttpHandler.RequestListener hhListener = null;
	protected ResultListener rListener;
	protected SessionManager smToken;	
	
	public APIRequest(Context context)
	{
		this.context = context;		
		this.httpHandler = new HttpHandler(context);
		this.smToken = new SessionManager(context);
	}

	public void setRequestListener(HttpHandler.RequestListener listener)
	{
		this.hhListener = listener;
	}
	
	public void setResultListener(ResultListener listener)
	{
		this.rListener = listener;
	}
	
	/**
	 * Cancels through this instance's handler only; other request objects each create their own
	 * handler.
	 */
	public void cancel()
	{
		httpHandler.cancel();
	}
}
