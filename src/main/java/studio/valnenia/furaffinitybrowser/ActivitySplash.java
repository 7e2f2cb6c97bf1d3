/*
 * Entry screen that only routes: it reads the stored session token, opens the log-in screen when
 * there is none and the feed otherwise, records a screen hit, then finishes.
 */
package studio.valnenia.furaffinitybrowser;

import android.os.Bundle;
import android.view.Menu;

import studio.valnenia.furaffinitybrowser.activities.FlurryActivity;
import studio.valnenia.furaffinitybrowser.util.ActivityStarter;
import studio.valnenia.furaffinitybrowser.util.SessionManager;

public class ActivitySplash extends FlurryActivity {
	private SessionManager smToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	setContentView(R.layout.activity_authentication);
        
        smToken = new SessionManager(this);
        String strToken = smToken.getToken();
        
        if(strToken == null)
        	ActivityStarter.LogIn(this);
        else
        	ActivityStarter.Feed(this);
        
        logGoogleHit("furaffinitybrowser.ActivitySplash");
        
        // Finishing right after starting the next screen keeps this one off the back stack, so
        // Back from the feed or log-in does not return here.
        finish();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
