/*
 * Sends form-encoded POST requests on AsyncTasks, parses each response body as an XML DOM Document
 * and hands it to a RequestListener on the UI thread. Before sending, cookies saved by
 * SessionManager are loaded into a fresh cookie store for that request. After the response, the
 * store's contents are written back when it is non-empty, so session cookies carry from one
 * request to the next. fetch checks connectivity, then starts a task and records it in
 * runningTasks until onPostExecute removes it; cancel() stops all of them. setReferer affects only
 * tasks that fetch creates after it is called.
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ExHttpHandler {

	private static final String TAG = "ExHttpHandler";
	
	private SessionManager smToken;
	/**
	 * This default is kept only when the package lookup in the constructor fails.
	 */
	private String USERAGENT = "FABrowser/1.0";

	private Context context;
	/**
	 * Tasks started by fetch that have not yet finished; getRunningTasks reports the size of this
	 * list.
	 */
	private List<HttpAsyncTask> runningTasks;
	private String urlReferer = null;
	private BufferedReader mReader;

	public ExHttpHandler(Context context) {
		this.context = context;
		this.runningTasks = new ArrayList<HttpAsyncTask>();
		
		smToken = new SessionManager(context);

		try {
			// The version name comes from this app's own package, so version 1.2 on Android 9
			// gives "FABrowser/1.2 (Android 9)"; if the lookup throws, USERAGENT keeps
			// "FABrowser/1.0".
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			USERAGENT = "Mozilla/5.0 (Android " +  Build.VERSION.RELEASE + ")";
			USERAGENT = "FABrowser" + "/" +  pInfo.versionName + " (Android " +  Build.VERSION.RELEASE + ")";
		} catch (PackageManager.NameNotFoundException e) {
		}
	}
	
	public void setReferer(String Url) {
		urlReferer = Url;
	}
	
	public int getRunningTasks(){
		return runningTasks.size();
	}
	
	/**
	 * Returns true only when the Wi-Fi network info exists and reports both connected and
	 * available; isOnMobile applies the same test to the mobile network type.
	 */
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
	 * Asks each task to cancel with interruption, then forgets all of them; each cancelled task
	 * still reports onCancel to its listener through onCancelled.
	 */
	public void cancel() {
		for (int i = 0; i < runningTasks.size(); i++) {
			runningTasks.get(i).cancel(true);
		}
		runningTasks.clear();
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = cm.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		}

		return false;
	}

	/**
	 * Without an active connection the listener gets onNetworkFail at once and no task is created;
	 * lstParameters must not be null, because the task logs its size outside the guarded block.
	 */
	public void fetch(String url, List<NameValuePair> lstParameters, RequestListener listener) {
		if (isNetworkAvailable() == false) {
			if (listener != null) {
				listener.onNetworkFail();
			}
		} else {
			HttpAsyncTask task = new HttpAsyncTask(url, lstParameters, listener);
			if(urlReferer != null) {
				task.setReferer(urlReferer);
			}
			task.execute();
			runningTasks.add(task);
		}
	}

	private class HttpAsyncTask extends AsyncTask<String, Integer, Document> {

		private String url;
		private List<NameValuePair> lstParameters;
		private RequestListener rl;
		private String urlReferer;

		public HttpAsyncTask(String url, List<NameValuePair> lstParameters, RequestListener listener) {
			this.url = url;
			this.lstParameters = lstParameters;
			this.rl = listener;
			this.urlReferer = null;
		}

		public void setReferer(String Url) {
			this.urlReferer = Url;
		}
		
		@Override
		protected Document doInBackground(String... params) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			if(urlReferer != null) {
				httppost.addHeader("Referer", urlReferer);
			}

            CookieStore cookieStore = new BasicCookieStore();
            HttpContext ctx = new BasicHttpContext();
            ctx.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
			
			// Each saved cookie is replayed scoped to the request's host with path "/", so all of
			// them go to whatever host the URL names; a value that cannot be read as a string is
			// skipped.
			JSONObject jsonObj = smToken.getCookies();
			
			if(jsonObj != null) {
				Iterator<?> keys = jsonObj.keys();
	
				while( keys.hasNext() ){
					String currentDynamicKey = (String)keys.next();
					try {
			            BasicClientCookie retCookie = new BasicClientCookie(currentDynamicKey, jsonObj.getString(currentDynamicKey));
			            retCookie.setDomain(httppost.getURI().getHost());
			            retCookie.setPath("/");
			            cookieStore.addCookie(retCookie);
		            } catch (JSONException e) { }
				}
			}
			
			Document response = null;
			  
			Log.d(TAG, "Calling URL: " + url);
			Log.d(TAG, "With the following "+Integer.toString(lstParameters.size())+" parameters");
			for(int i=0; i<lstParameters.size(); i++) {
				Log.d(TAG, " [" + lstParameters.get(i).getName()+" ]");
			}
			Log.d(TAG, "USERAGENT: " + USERAGENT);

			List<Cookie> cookies = cookieStore.getCookies();
			if (!cookies.isEmpty()) {
				String cookieString;
				for (Cookie cookie : cookies) {
					cookieString = cookie.getName();
					Log.i(TAG, "COOKIE<post>: " + cookieString);
				}
			}
			
			HttpResponse httpResponse = null;
			StringBuffer mBuffer = new StringBuffer(2000);
			Integer i = 0;
			String str = null;
			String mNewLine = System.getProperty("line.separator");
			// Reset the string buffer...
			mBuffer.setLength(0);
			try {
				// Some defaults for the connection here:
				HttpProtocolParams.setUserAgent(httpclient.getParams(), USERAGENT);

				// Set the form POST data parameters
				httppost.setEntity(new UrlEncodedFormEntity(lstParameters));
				
				// Init the Handler
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				
				// Request the POST
				httpResponse = httpclient.execute(httppost, ctx);
				
				// The store now holds the replayed cookies plus any the response set, and this
				// whole set replaces the saved JSON, with a later duplicate of a name winning; an
				// empty store leaves the saved cookies untouched.
				List<Cookie> cookiesPost = cookieStore.getCookies();
				if (!cookiesPost.isEmpty()) {
					JSONObject cookiesJson = new JSONObject();
					for (Cookie cookie : cookiesPost) {
						cookiesJson.put(cookie.getName(), cookie.getValue());
					}
					smToken.setCookies(cookiesJson);
				}

				mReader = new BufferedReader(new InputStreamReader(
						httpResponse.getEntity().getContent()));
				str = null;
				i = 0;
				// Each line is logged with its index as the tag and appended with the platform
				// line separator, so the buffer keeps the body's line structure.
				while ((str = mReader.readLine()) != null) {
					Log.d(Integer.toString(i), str);
					mBuffer.append(str);
					mBuffer.append(mNewLine);
					i++;
				}
				// Closing body and html tags are appended before the whole text is given to the
				// XML parser below.
				mBuffer.append("</body></html>");
				mBuffer.append(mNewLine);
			} catch(Exception ex){
				ex.printStackTrace();
				Log.d(TAG, "Response: Failed with reason ("+ ex.getMessage() + ")");
				// A null result tells onPostExecute that the request failed.
				return null;
			} finally {
				// Close the connection and buffer...
				closeReader();
			}
		
			Log.d(TAG, "Response: Successful");
			
			// The text must parse as well-formed XML; a parse error is only printed and leaves
			// response null, so the listener gets onFailedRequest even though the request itself
			// completed.
			if(httpResponse != null) {
		        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		        DocumentBuilder db;
				try {
					db = dbf.newDocumentBuilder();
			        InputSource is = new InputSource();
			        is.setCharacterStream(new StringReader(mBuffer.toString()));
			        response = db.parse(is); 
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return response;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(final Document result) {
			// The task is removed on both paths; the handler's context must be an Activity, since
			// the callbacks run through its runOnUiThread.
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
		protected void onCancelled(Document result) {
			// Routes cancellation through onPostExecute, so the task is removed from runningTasks
			// and, with isCancelled() now true, the listener gets onCancel instead of a result.
			onPostExecute(result);
		}
	}
	
	private void closeReader(){
		if(mReader != null){
			try {
				mReader.close();
			} catch(Exception ex){
				//there is nothing else we can do here...
				ex.printStackTrace();
			}
		}
	}

	/**
	 * For a non-null listener, one of these runs per fetch: onNetworkFail from fetch itself, and
	 * the others after the task ends.
	 */
	public interface RequestListener {

		void onSuccessfulRequest(Document result);

		void onFailedRequest();

		void onCancel();

		void onNetworkFail();
	}

}
