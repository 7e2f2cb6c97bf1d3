/*
 * Tabbed feed screen that, on creation, shows the session's username and a "Log Out" action.
 * Layout and avatar setup come from TabbedFlurryActivity through super.onCreate. It also defines a
 * three-page adapter that serves submission, journal and shout list views. A page-change listener
 * keeps the action bar caption and the tab indicator in step with the selected page. Both use the
 * same position order: 0 submissions, 1 journals, 2 shouts.
 */
package studio.valnenia.furaffinitybrowser.v3.activities;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import studio.valnenia.furaffinitybrowser.gadgets.MenuSliderGadget;
import studio.valnenia.furaffinitybrowser.gadgets.TabBarGadget;
import studio.valnenia.furaffinitybrowser.gadgets.actionbars.SimpleActionBarGadget;
import studio.valnenia.furaffinitybrowser.util.ActivityStarter;
import studio.valnenia.furaffinitybrowser.util.SessionManager;
import studio.valnenia.furaffinitybrowser.v2.controllers.JournalFeedController;
import studio.valnenia.furaffinitybrowser.v2.controllers.ShoutFeedController;
import studio.valnenia.furaffinitybrowser.v2.controllers.SubmissionFeedController;
import studio.valnenia.furaffinitybrowser.v2.views.SubmissionListView;

public class FeedActivity extends TabbedFlurryActivity {
	private SessionManager smToken;
	private SubmissionFeedController fcSubmissions;
	private JournalFeedController fcJournals;
	private ShoutFeedController fcShouts;
	private SubmissionListView slvSubmissions;
	private SubmissionListView slvJournals;
	private SubmissionListView slvShouts;
	private ViewPager vpMain;
	
	private SimpleActionBarGadget gActionBar;
	private TabBarGadget gTabBar;
	private MenuSliderGadget gMenuSlider;
	
	private ViewPager.SimpleOnPageChangeListener sopcListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			if(gActionBar != null){
				// Position 2 is shouts and 1 is journals; any other position, including 0, falls
				// back to submissions.
				if(position == 2){
					gActionBar.setCaption("Recent Shouts");
				}else if(position == 1){
					gActionBar.setCaption("Latest Journals");
				}else{
					gActionBar.setCaption("Newest Submissions");
				}
			}
			gTabBar.setIndicator(position);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		logFlurryEvent("Feed Activity");
		logGoogleHit("furaffinitybrowser.v2.activities.FeedActivity");
		
		// Must run after super.onCreate, which creates the avatar controller that setUsername
		// passes the name to.
		smToken = new SessionManager(this);
		
		setUsername(smToken.getUsername());
		setActionButton("Log Out", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityStarter.LogOut(v.getContext());
			}
		});
	}

	@Override
	public void onDestroy() { 
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	private PagerAdapter paMain = new PagerAdapter() {
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is its view, so identity comparison is enough.
			return view == object;
		}
		
		@Override
		public int getCount() {
			// Fixed at three, matching the three positions handled in instantiateItem and the page
			// listener.
			return 3;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the chosen list's view to the container and returns that same view as the page
			// key; destroyItem removes it again.
			View v;
			if(position == 2){
				v = slvShouts.getView();
			}else if(position == 1){
				v = slvJournals.getView();
			}else{
				v = slvSubmissions.getView();
			}
			container.addView(v);
			return v;
		}
	};
}
