/*
 * Builds a button view that toggles whether the current account watches one user. The view stays
 * hidden until a caller sets a key with setWatchKey or setUnwatchKey, and that call also decides
 * the label. A click sends a watch or unwatch request with the stored key, chosen by bWatching.
 * The reply's is_watching and watch_key fields then set the next state and key. Any failure
 * restores the state from before the click, keeping the old key. bLoading ignores further clicks
 * until a setter runs unhide.
 */
package studio.valnenia.furaffinitybrowser.v2.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import studio.valnenia.furaffinitybrowser.R;
import studio.valnenia.furaffinitybrowser.util.HttpHandler;
import studio.valnenia.furaffinitybrowser.v2.util.UrlHelper;

public class WatchUserButtonView {
	//DATA
	private Boolean bLoading = false;
	/**
	 * True while the label reads "-Unwatch", so the next click sends an unwatch request.
	 */
	private Boolean bWatching = false;
	private String strUsername = null;
	/**
	 * Key sent with the next request; replaced by the watch_key from each well-formed reply.
	 */
	private String strKey = null;
	
	//HELPERS
	private UrlHelper urlHelper;
	
	//VIEWS
	private ViewGroup vgParent;
	private TextView tvMessage;
	private ProgressBar pbLoading;
	
	//CONSTRUCTOR
	public WatchUserButtonView(Context context, String username){
		strUsername = username;
		
		urlHelper = new UrlHelper(context);
		
		// Inflated without a parent and hidden below, so nothing shows until a key has been set.
		vgParent = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.v2_button_watchuser, null);
		if(vgParent != null){
			tvMessage = (TextView)vgParent.findViewById(R.id.tvMessage);
			pbLoading = (ProgressBar) vgParent.findViewById(R.id.pbLoading);
			vgParent.setOnClickListener(oclWatch);
			vgParent.setVisibility(View.GONE);
		}
	}
	
	//LISTENERS
	protected View.OnClickListener oclWatch = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Drops clicks while a request is pending; unhide clears the flag once any outcome
			// arrives.
			if(!bLoading){
				bLoading = true;
				if(tvMessage != null){ tvMessage.setVisibility(View.GONE); }
				if(pbLoading != null){ pbLoading.setVisibility(View.VISIBLE); }
				
				if(bWatching){
					urlHelper.unwatchUser(strUsername, strKey, new HttpHandler.RequestListener() {
						@Override
						public void onSuccessfulRequest(JSONObject response) {
							try {
								// Status must match "success" ignoring case; anything else falls
								// through to the fallback below.
								if(response.has("status") && response.has("response") && response.getString("status").compareToIgnoreCase("success") == 0){
									JSONObject j = response.getJSONObject("response");
									
									if(j.has("is_watching") && j.has("watch_key")){
										// "no" means the user is now unwatched, so the button
										// offers +Watch with the returned key. Any other value
										// offers -Unwatch. For example, a successful unwatch
										// answered with is_watching "no" calls setWatchKey.
										if(j.getString("is_watching").compareToIgnoreCase("no") == 0){
											setWatchKey(j.getString("watch_key"));
										}else{
											setUnwatchKey(j.getString("watch_key"));
										}
										// Skips the fallback, which is only for malformed or
										// unsuccessful replies.
										return;
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// A bad reply or JSONException keeps the button in the watching state,
							// with the key it already had.
							setUnwatchKey(strKey);
						}
						
						@Override
						public void onNetworkFail() {
							// Network failure, a failed request and cancellation each restore the
							// watching state, so the spinner never stays up.
							setUnwatchKey(strKey);
						}
						
						@Override
						public void onFailedRequest() {
							setUnwatchKey(strKey);
						}
						
						@Override
						public void onCancel() {
							setUnwatchKey(strKey);
						}
					});
				}else{
					urlHelper.watchUser(strUsername, strKey, new HttpHandler.RequestListener() {
						@Override
						public void onSuccessfulRequest(JSONObject response) {
							try {
								if(response.has("status") && response.has("response") && response.getString("status").compareToIgnoreCase("success") == 0){
									JSONObject j = response.getJSONObject("response");
									
									if(j.has("is_watching") && j.has("watch_key")){
										if(j.getString("is_watching").compareToIgnoreCase("no") == 0){
											setWatchKey(j.getString("watch_key"));
										}else{
											setUnwatchKey(j.getString("watch_key"));
										}
										return;
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Mirror of the unwatch path: on any bad outcome the button goes back
							// to offering +Watch with the old key.
							setWatchKey(strKey);
						}

						@Override
						public void onNetworkFail() {
							setWatchKey(strKey);
						}
						
						@Override
						public void onFailedRequest() {
							setWatchKey(strKey);
						}
						
						@Override
						public void onCancel() {
							setWatchKey(strKey);
						}
					});
				}
			}
		}
	};
	
	//GETTERS
	public View getView(){
		return vgParent;
	}
	
	//SETTERS
	public void remove(){
		if(vgParent != null){
			vgParent.setVisibility(View.GONE);
		}
	}
	public void setWatchKey(String key){
		strKey = key;
		bWatching = false;

		if(tvMessage != null){
			tvMessage.setText("+Watch");
		}
		unhide();
	}
	public void setUnwatchKey(String key){
		strKey = key;
		bWatching = true;
		
		if(tvMessage != null){
			tvMessage.setText("-Unwatch");
		}		
		unhide();
	}
	/**
	 * Ends the loading phase: clears bLoading, shows the label and hides the spinner.
	 */
	protected void unhide(){
		bLoading = false;
		vgParent.setVisibility(View.VISIBLE);
		if(tvMessage != null){ tvMessage.setVisibility(View.VISIBLE); }
		if(pbLoading != null){ pbLoading.setVisibility(View.GONE); }
	}
}
