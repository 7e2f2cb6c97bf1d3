/*
 * Shows one submission whose id arrives in the "submission" extra. onCreate builds the screen in
 * code: an action bar with a back button, above a submission gadget that starts hidden and a busy
 * indicator. It then posts the session token and id to the submission endpoint. The response
 * listener swaps the indicator for the gadget and fills it from the returned JSON, and any failure
 * shows a toast and finishes. Back first scrolls the gadget to the top, and leaves, cancelling the
 * request, only when it did not scroll.
 */
package studio.valnenia.furaffinitybrowser.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import studio.valnenia.furaffinitybrowser.R;
import studio.valnenia.furaffinitybrowser.gadgets.BusyIndicationGadget;
import studio.valnenia.furaffinitybrowser.gadgets.actionbars.SimpleActionBarGadget;
import studio.valnenia.furaffinitybrowser.gadgets.feeds.ImageSubmissionGadget;
import studio.valnenia.furaffinitybrowser.imagemanager.ImageLoader;
import studio.valnenia.furaffinitybrowser.util.ActivityStarter;
import studio.valnenia.furaffinitybrowser.util.HttpHandler;
import studio.valnenia.furaffinitybrowser.util.SessionManager;

public class ImageSubmissionActivity extends FlurryActivity {
	/**
	 * Kept so the listener callbacks, where this refers to the listener, can build toasts and
	 * start activities.
	 */
	private Context context;
	private String strSubmissionID;
	
	private LinearLayout llParent;
	private SimpleActionBarGadget gActionBar;
	private ImageSubmissionGadget gImageSubmission;
	private BusyIndicationGadget gBusy;
	
	private SessionManager smToken;
	private HttpHandler httpHandler;
	
	private HttpHandler.RequestListener hhListener = new HttpHandler.RequestListener() {
		
		@Override
		public void onSuccessfulRequest(JSONObject response) {
			gImageSubmission.getView().setVisibility(View.VISIBLE);
        	llParent.removeView(gBusy.getView());
        	
			try {
				// A reply whose status is fail, in any case, carries its text in error.message. A
				// reply without a status throws and ends in the generic failure toast.
				if(response.getString("status").compareToIgnoreCase("fail") == 0)
				{
					Toast.makeText(context, response.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
					
					finish();
				} else {
					JSONObject jobSubmission = response.getJSONObject("response");
					
					if(jobSubmission.has("image_url"))
		        	{
						// The download action is added only inside onImageLoad, so it appears
						// after the image has loaded; a failed load just shows a toast and adds no
						// button. Saving uses the submission id.
						gImageSubmission.setSubmissionURL(jobSubmission.getString("download_url"), jobSubmission.getString("image_url"), new ImageLoader.OnImageLoadListener() {							
							@Override
							public void onImageLoad(Bitmap b) {
								gActionBar.addAction(R.drawable.ic_download_white, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										gImageSubmission.saveToFile(strSubmissionID);
									}
								});
							}
							
							@Override
							public void onImageFail() {
								Toast.makeText(context, "There was an issue retrieving the submission image.", Toast.LENGTH_SHORT).show();
							}
						});
						// The picture shows only once a still image has loaded; a tap on it opens
						// the image viewer.
						gImageSubmission.getImageView().setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ActivityStarter.ImageViewer(context, jobSubmission.optString("username"), jobSubmission.optString("title"), jobSubmission.optString("download_url"));
							}
						});
		        	}
					
					if(jobSubmission.has("title"))
						gImageSubmission.setTitle(jobSubmission.getString("title"));
					if(jobSubmission.has("username"))
						gImageSubmission.setUsername(jobSubmission.getString("username"));
					if(jobSubmission.has("content"))
						gImageSubmission.setContent(jobSubmission.getString("content"));
					
					// Favourite is true only when is_favourite equals yes in any case, and that
					// state is applied only if a favourite_key came with it.
					boolean bFav = false;
					
					if(jobSubmission.has("is_favourite"))
						if(jobSubmission.getString("is_favourite").compareToIgnoreCase("yes") == 0)
							bFav = true;
					
					if(jobSubmission.has("favourite_key"))
						gImageSubmission.setFavourite(bFav, strSubmissionID, jobSubmission.getString("favourite_key"));
					
					if(jobSubmission.has("content"))
						gImageSubmission.setContent(jobSubmission.getString("content"));
					
					// Old comments are cleared before the list is rebuilt. Each comment needs
					// username, date, title and content; a missing field throws, and the catch
					// closes the whole screen.
					if(jobSubmission.has("comments"))
					{
						gImageSubmission.clearComments();
						
						JSONArray jarComments = jobSubmission.getJSONArray("comments");
						
						for(int i = 0; i < jarComments.length(); i++)
						{
							JSONObject jobComment = jarComments.getJSONObject(i);
							gImageSubmission.addComment(jobComment.getString("username"), jobComment.getString("date"), jobComment.getString("title"), jobComment.getString("content"));
						}
					}
				}
			} catch (JSONException e) {
				// Any field that getString or getJSONObject requires but the reply lacks ends up
				// here, even after part of the gadget has already been filled.
				Toast.makeText(context, "Unable To Load Submission", Toast.LENGTH_SHORT).show();
				
				finish();
			}
		}
		
		@Override
		public void onNetworkFail() {
			Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
			
			finish();
		}
		
		@Override
		public void onFailedRequest() {
			Toast.makeText(context, "Unable To Load Submission", Toast.LENGTH_SHORT).show();
			
			finish();
		}

		// Nothing to do on cancel; in this class the request is cancelled only on the way out in
		// onBackPressed.
		@Override
		public void onCancel() { }
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        
        logFlurryEvent("Image Submission Activity");
        logGoogleHit("furaffinitybrowser.activities.ImageSubmissionActivity");
        
        Bundle b = getIntent().getExtras();
		
		// Without extras or a submission id there is nothing to load. finish does not return from
		// onCreate, so the else branches keep the rest from running.
		if(b == null)
		{
			Toast.makeText(this, "Unable To Load Image", Toast.LENGTH_SHORT).show();
			
			finish();
		} else {
			strSubmissionID = b.getString("submission");
			
			if(strSubmissionID == null)
			{
				Toast.makeText(this, "Unable To Load Image", Toast.LENGTH_SHORT).show();
				
				finish();
			} else {
		        smToken = new SessionManager(this);
		        
		        llParent = new LinearLayout(this);
		        llParent.setOrientation(LinearLayout.VERTICAL);
		        
		        gActionBar = new SimpleActionBarGadget(this);
		        
		        gActionBar.setOnMenuActionClickListener(new View.OnClickListener() {
		        	@Override
		        	public void onClick(View v) {
		        		finish();
		        	}
		        });
		        
		        gActionBar.setMenuIconResource(R.drawable.ic_back_white);
		        
		        // The action bar is 48 dp converted to pixels; at a density of 2.0 that is 96
		        // pixels.
		        llParent.addView(gActionBar.getView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(48 * getResources().getDisplayMetrics().density)));
		        gActionBar.setCaption("");
		        
		        gImageSubmission = new ImageSubmissionGadget(this);
		        // The gadget and the busy indicator share the remaining height with weight 1 each;
		        // while the gadget is GONE the indicator takes all of it.
		        llParent.addView(gImageSubmission.getView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		        gImageSubmission.getView().setVisibility(View.GONE);
		        
		        // Loading submission information
		        gBusy = new BusyIndicationGadget(this, "Loading Submission Details");				
		        llParent.addView(gBusy.getView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));	
				
				setContentView(llParent);
				
				// Getting Submission Details currently
		    	httpHandler = new HttpHandler(this);
				
				List<NameValuePair> lstParams = new ArrayList<NameValuePair>();
	        	lstParams.add(new BasicNameValuePair("SESSION_TOKEN", smToken.getToken()));
	        	lstParams.add(new BasicNameValuePair("SUBMISSION", strSubmissionID));
				
				// The endpoint is the base URL resource followed by the submission path resource,
				// and the reply arrives through hhListener.
				httpHandler.fetch(getString(R.string.baseurl) + getString(R.string.urlGetSubmission), lstParams, hhListener);
			}
		}
	}

    @Override
    public void onBackPressed()
    {
    	// A true result means the press was used to scroll the gadget up. Otherwise the pending
    	// request is cancelled before the default back handling finishes the activity.
    	if(!gImageSubmission.scrollToTop())
    	{
    		httpHandler.cancel();
    		
    		super.onBackPressed();
    	}
    }
}
