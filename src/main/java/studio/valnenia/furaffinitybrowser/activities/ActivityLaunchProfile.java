/*
 * Handles links opened into the app. With no stored token it sends the user to log in. Otherwise
 * it maps the link's path to a profile, submission or journal screen, falls back to the feed, and
 * then finishes so it does not stay on the back stack. For view intents it also writes each path
 * segment to the debug log, tagged by its index.
 */
package studio.valnenia.furaffinitybrowser.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;

import java.util.List;

import studio.valnenia.furaffinitybrowser.R;
import studio.valnenia.furaffinitybrowser.util.ActivityStarter;
import studio.valnenia.furaffinitybrowser.util.SessionManager;

public class ActivityLaunchProfile extends Activity {
	private SessionManager smToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	setContentView(R.layout.activity_authentication);
        
        smToken = new SessionManager(this);
        String strToken = smToken.getToken();
        
        Intent intent = getIntent();
        String action = intent.getAction();
        
        if(Intent.ACTION_VIEW.equals(action))
        {
        	List<String> lstSegments = intent.getData().getPathSegments();
        	
        	for(int i = 0; i < lstSegments.size(); i++)
        		Log.d(Integer.toString(i), lstSegments.get(i));
        }
        
        if(strToken == null)
        	ActivityStarter.LogIn(this);
        else
        {
        	boolean bStart = false;
        	
        	// If intent has a triggered URL, navigate to it.
        	if(Intent.ACTION_VIEW.equals(action))
            {
    			List<String> urlSegs = intent.getData().getPathSegments();
    			
    			// The first segment picks the screen and the second is its argument. For a path
    			// /view/12345/ the segments are [view, 12345], so the submission screen opens with
    			// 12345; a path with one segment falls through to the feed.
    			if(urlSegs.size() > 1)
    			{
    				// Matching ignores case, so /USER/name also opens the profile. The three tests
    				// are separate ifs, but one first segment can match at most one of them.
    				if(urlSegs.get(0).compareToIgnoreCase("user") == 0)
    				{
    					ActivityStarter.Profile(this, urlSegs.get(1));
    					bStart = true;
    				}
    				
    				if(urlSegs.get(0).compareToIgnoreCase("view") == 0)
    				{
    					ActivityStarter.ImageSubmission(this, urlSegs.get(1));
    					bStart = true;
    				}
    				
    				if(urlSegs.get(0).compareToIgnoreCase("journal") == 0)
    				{
    					ActivityStarter.Journal(this, urlSegs.get(1));
    					bStart = true;
    				}
    			}
            }
        	
        	if(!bStart)
        		ActivityStarter.Feed(this);
        }
        
        finish();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
