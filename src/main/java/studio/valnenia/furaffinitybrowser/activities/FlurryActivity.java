package studio.valnenia.furaffinitybrowser.activities;

import android.app.Activity;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import studio.valnenia.furaffinitybrowser.R;

/**
 * Base activity adding Flurry sessions and Google Analytics screen views; subclasses call
 * logGoogleHit and logFlurryEvent.
 */
public class FlurryActivity extends Activity {
	protected static final String PROPERTY_ID = "UA-00000000-0";
	
	/**
     * Enum used to identify the tracker that needs to be used for
     * tracking.
     *
     * A single-person or simple app only needs one tracker; however, this
     * will configured to support multiple trackers.
     */
    public enum TrackerName {
        APP_TRACKER, // Tracker used only in this app.
    }
    
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    
    protected Tracker tracker;
    
    /**
     * Gets the default {@link Tracker} for this application.
     * @return tracker
     */
    synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = null;
            
            if(trackerId == TrackerName.APP_TRACKER)
            	t = analytics.newTracker(PROPERTY_ID);
            
            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // This tracker is not kept; logGoogleHit uses the cached one from getTracker.
        GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID);
        GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		
		// Paired with onEndSession in onStop, so each visible period counts as one session.
		FlurryAgent.onStartSession(this, getString(R.string.keyFlurry));
	}

	@Override
	public void onStop()
	{
		super.onStop();
		
		FlurryAgent.onEndSession(this);
	}
	
	/**
	 * Sets strVID as the screen name for later hits, then sends one screen view.
	 */
	public void logGoogleHit(String strVID)
	{
		tracker = getTracker(TrackerName.APP_TRACKER);

         // Set screen name.
         tracker.setScreenName(strVID);

         // Send a screen view.
         tracker.send(new HitBuilders.AppViewBuilder().build());
	}
	
	public void logFlurryEvent(String strEvent)
	{
		FlurryAgent.logEvent(strEvent);
	}
}
