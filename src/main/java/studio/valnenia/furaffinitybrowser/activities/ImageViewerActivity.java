/*
 * Shows a single image below an action bar with a back button. The username, title and url extras
 * are all required: if the extras or any one of them is missing, a toast appears and the activity
 * finishes without building a view. The three values go unchanged to the viewer gadget, which
 * fills the height left under the 48 dp bar.
 */
package studio.valnenia.furaffinitybrowser.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import studio.valnenia.furaffinitybrowser.R;
import studio.valnenia.furaffinitybrowser.gadgets.actionbars.SimpleActionBarGadget;
import studio.valnenia.furaffinitybrowser.gadgets.feeds.ImageViewerGadget;

public class ImageViewerActivity extends FlurryActivity {
	private SimpleActionBarGadget gActionBar;
	private ImageViewerGadget gImageViewer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle b = getIntent().getExtras();
		
		// Each check nests the next, so once finish is called, which does not leave onCreate, no
		// later code runs.
		if(b == null)
		{
			Toast.makeText(this, "Unable To Load Image", Toast.LENGTH_SHORT).show();
			
			finish();
		} else {
			String strUsername = b.getString("username");
			
			if(strUsername == null)
			{
				Toast.makeText(this, "Unable To Load Image", Toast.LENGTH_SHORT).show();
				
				finish();
			} else {
				String strTitle = b.getString("title");
				
				if(strTitle == null)
				{
					Toast.makeText(this, "Unable To Load Image", Toast.LENGTH_SHORT).show();
					
					finish();
				} else {
					String strURL = b.getString("url");
					
					if(strURL == null)
					{
						Toast.makeText(this, "Unable To Load Image", Toast.LENGTH_SHORT).show();
						
						finish();
					} else {
				        LinearLayout llParent = new LinearLayout(this);
				        llParent.setOrientation(LinearLayout.VERTICAL);
				        
				        gActionBar = new SimpleActionBarGadget(this);
				        
				        gActionBar.setOnMenuActionClickListener(new View.OnClickListener() {
				        	@Override
				        	public void onClick(View v) {
				        		// Qualified with the outer class because this runs inside the
				        		// click listener; it closes the viewer and returns to the previous
				        		// screen.
				        		ImageViewerActivity.this.finish();
				        	}
				        });
				        
				        gActionBar.setMenuIconResource(R.drawable.ic_back_white);
				        
				        llParent.addView(gActionBar.getView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(48 * getResources().getDisplayMetrics().density)));
				        gActionBar.setCaption("");
				        
				        gImageViewer = new ImageViewerGadget(this, strUsername, strTitle, strURL);
				        // Weight 1 with MATCH_PARENT lets the viewer take the rest of the vertical
				        // layout after the fixed-height bar.
				        llParent.addView(gImageViewer.getView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
				        
				        setContentView(llParent);
					}
				}
			}
		}
	}
}
