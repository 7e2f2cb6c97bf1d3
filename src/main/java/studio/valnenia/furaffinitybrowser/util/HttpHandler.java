/*
 * Sends form-encoded POST requests on AsyncTasks and parses each response body as one JSON object,
 * which is delivered to a RequestListener on the UI thread. fetch checks connectivity first, then
 * starts a task and tracks it in runningTasks until onPostExecute removes it; cancel() stops every
 * tracked task. Any exception, including a bad status or a body that is not JSON, ends the task
 * with null, which the listener receives as onFailedRequest.
 */
package studio.valnenia.furaffinitybrowser.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

public class HttpHandler {

	private static final String TAG = "HttpHandler";
	
	/**
	 * Kept only if the package lookup in the constructor fails; otherwise it is replaced by
	 * "FABrowser/<version> (Android <release>)".
	 */
	private String USERAGENT = "FABrowser/1.0";

	private Context context;
	/**
	 * Tasks started by fetch and not yet finished; onPostExecute removes each one.
	 */
	private List<HttpAsyncTask> runningTasks;

	public HttpHandler(Context context) {
		this.context = context;
		this.runningTasks = new ArrayList<HttpAsyncTask>();

		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			USERAGENT = "Mozilla/5.0 (Android " +  Build.VERSION.RELEASE + ")";
			USERAGENT = "FABrowser" + "/" +  pInfo.versionName + " (Android " +  Build.VERSION.RELEASE + ")";
		} catch (PackageManager.NameNotFoundException e) {
		}
	}
	
	public int getRunningTasks(){
		return runningTasks.size();
	}
	
	public boolean isOnWifi() {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (wifi != null && wifi.isConnected() && wifi.isAvailable()) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isOnMobile() {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if (mobile != null && mobile.isConnected() && mobile.isAvailable()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Cancels each tracked task with interruption and empties the list; cancelled tasks still
	 * report onCancel through onCancelled.
	 */
	public void cancel() {
		for (int i = 0; i < runningTasks.size(); i++) {
			runningTasks.get(i).cancel(true);
		}
		runningTasks.clear();
	}

	/**
	 * Without an active connection the listener is told at once through onNetworkFail and nothing
	 * is sent; unlike ExHttpHandler, no Referer header or cookies are attached.
	 */
	public void fetch(String url, List<NameValuePair> lstParameters, RequestListener listener) {
		if (isNetworkAvailable() == false) {
			if (listener != null) {
				listener.onNetworkFail();
			}
		} else {
			HttpAsyncTask task = new HttpAsyncTask(url, lstParameters, listener);
			task.execute();
			runningTasks.add(task);
		}
	}
	
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = cm.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		}

		return false;
	}
	
	private class HttpAsyncTask extends AsyncTask<String, Integer, JSONObject> {

		private String url;
		private List<NameValuePair> lstParameters;
		private RequestListener rl;

		public HttpAsyncTask(String url, List<NameValuePair> lstParameters, RequestListener listener) {
			this.url = url;
			this.lstParameters = lstParameters;
			this.rl = listener;
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			JSONObject response = null;
			  
			Log.d(TAG, "Calling URL: " + url);
			Log.d(TAG, "With the following "+Integer.toString(lstParameters.size())+" parameters");
			for(int i=0; i<lstParameters.size(); i++) {
				Log.d(TAG, " [" + lstParameters.get(i).getName()+" ]");
			}
			Log.d(TAG, "USERAGENT: " + USERAGENT);
			
			try {
				// Some defaults for the connection here:
				HttpProtocolParams.setUserAgent(httpclient.getParams(), USERAGENT);

				httppost.setEntity(new UrlEncodedFormEntity(lstParameters));
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				// BasicResponseHandler returns the body as a string and throws for status codes of
				// 300 and above, so a redirect or an error page ends in the catch and becomes a
				// failed request.
				String responseBody = httpclient.execute(httppost, responseHandler);
				
				// The body must be a single JSON object; a JSON array or plain text throws
				// JSONException and is handled the same way.
				response = new JSONObject(responseBody);
			} catch(Exception ex){
				ex.printStackTrace();
				Log.d(TAG, "Response: Failed with reason ("+ ex.getMessage() + ")");
				// A null result tells onPostExecute that the request failed.
				return null;
			}
		
			Log.d(TAG, "Response: Successful");
			return response;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(final JSONObject result) {
			// The task is removed on both the normal and the cancelled path; the context must be
			// an Activity, because the callbacks are posted with runOnUiThread.
			runningTasks.remove(this);
			if (isCancelled()) {
				if (rl != null) {
					Activity activity = (Activity) context;
					activity.runOnUiThread(new Runnable() {
						public void run() {
							rl.onCancel();
						}
					});
				}
			} else {
				if (rl != null) {
					Activity activity = (Activity) context;
					activity.runOnUiThread(new Runnable() {
						public void run() {
							if (result == null) rl.onFailedRequest();
							else rl.onSuccessfulRequest(result);
						}
					});
				}
			}
		}

		@Override
		protected void onCancelled(JSONObject result) {
			// Sends cancellation through onPostExecute, where isCancelled() is true and the
			// listener gets onCancel.
			onPostExecute(result);
		}
	}

	/**
	 * For a non-null listener, one of these runs per fetch: onNetworkFail from fetch itself, and
	 * the others on the UI thread after the task ends.
	 */
	public interface RequestListener {

		void onSuccessfulRequest(JSONObject result);

		void onFailedRequest();

		void onCancel();

		void onNetworkFail();
	}

}
