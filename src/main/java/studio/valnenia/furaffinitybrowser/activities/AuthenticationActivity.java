/*
 * Hosts the log-in or log-out flow inside the container of the authentication layout. The intent's
 * "action" extra picks the gadget, and log-in is the default when the extras or the value are
 * absent. A log-out, whether it succeeds or fails, swaps its gadget for a fresh log-in box. A
 * successful log-in opens the feed and closes this screen, while a failed one only shows its
 * message in a toast.
 */
package studio.valnenia.furaffinitybrowser.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import studio.valnenia.furaffinitybrowser.R;
import studio.valnenia.furaffinitybrowser.gadgets.LogInGadget;
import studio.valnenia.furaffinitybrowser.gadgets.LogOutGadget;
import studio.valnenia.furaffinitybrowser.util.ActivityStarter;

public class AuthenticationActivity extends FlurryActivity {
	private LinearLayout llParent;
	/**
	 * View of the gadget currently in the container, kept so the log-out callbacks can remove
	 * exactly that view before adding the log-in box.
	 */
	private View vGadget;
	
	private LogInGadget.LogInListener ligListener = new LogInGadget.LogInListener() {
		@Override
		public void onLogIn(String session) {
			ActivityStarter.Feed(llParent.getContext());
			finish();
		}

		@Override
		public void onFail(String message) {			
			Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        logGoogleHit("furaffinitybrowser.activities.AuthenticationActivity");
        
        setContentView(R.layout.activity_authentication);
        
        llParent = (LinearLayout) findViewById(R.id.container);
        
        String strAction = null;
        
        Bundle b = getIntent().getExtras();
		
		if(b != null)
			strAction = b.getString("action");
		
		if(strAction == null)
			strAction = "login";
        
        // Only "logout", in any case, selects the log-out path; any other value shows the log-in
        // box.
        if(strAction.compareToIgnoreCase("logout") == 0)
		{
			LogOutGadget logGadget = new LogOutGadget(this, new LogOutGadget.LogOutListener() {
				@Override
				public void onLogOut() {
					llParent.removeView(vGadget);
					createLogInBox();
				}

				@Override
				public void onFail(String message) {
					llParent.removeView(vGadget);
					createLogInBox();
				}
			});
			
			vGadget = logGadget.getView();
			
			logFlurryEvent("Log Out");
		}
		else {
			LogInGadget ligGadget = new LogInGadget(this);
	        
	        // Set the listener
	        ligGadget.setLogInListener(ligListener);
	        
	        vGadget = ligGadget.getView();
	        
	        logFlurryEvent("Log In");
		}
        
        // If the layout has no view with the container id, the gadget is built but never added, so
        // nothing appears.
        if(llParent != null)
        {
        	LinearLayout.LayoutParams llParams;
            
            // Create the relevant size parameters and add it to the parent container
            if(llParent.getOrientation() == LinearLayout.VERTICAL)
            {
            	// The weight of 3 applies along the container's orientation, which is why that
            	// dimension is 0 and the other one fills the parent.
            	llParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        0,
                        3.0f);
            } else { // Orientation == HORIZONTAL
            	llParams = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        3.0f);
            }
			
			llParent.addView(vGadget, llParams);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    
    /**
     * Builds a new log-in gadget, wires it to the shared listener and adds it with the same sizing
     * rule as onCreate; vGadget then points to this new view.
     */
    private void createLogInBox()
	{
    	LogInGadget ligGadget = new LogInGadget(this);
        
        // Set the listener
        ligGadget.setLogInListener(ligListener);
        
        vGadget = ligGadget.getView();
        
        if(llParent != null)
        {
        	LinearLayout.LayoutParams llParams;
            
            // Create the relevant size parameters and add it to the parent container
            if(llParent.getOrientation() == LinearLayout.VERTICAL)
            {
            	llParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        0,
                        3.0f);
            } else { // Orientation == HORIZONTAL
            	llParams = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        3.0f);
            }
			
			llParent.addView(vGadget, llParams);
        }
	}
}
