/*
 * Shows a user's profile, named by the intent's "username" extra, as a vertical stack: action bar,
 * stats bar, a tab bar, and five panels for profile details, gallery, favourites, journals and
 * scraps. Only one panel is visible at a time; each tab's listener calls hideTabViews and then
 * reveals its own panel with a matching caption. The four list panels are handed the username as
 * soon as they are created and each covers its list with a busy overlay that its busy listener
 * removes in endWork. Separately, the profile request fills the stats and details through
 * hhListener and only then shows the tab bar.
 */
package studio.valnenia.furaffinitybrowser.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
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
import studio.valnenia.furaffinitybrowser.gadgets.ProfileDetailsGadget;
import studio.valnenia.furaffinitybrowser.gadgets.ProfileStatsGadget;
import studio.valnenia.furaffinitybrowser.gadgets.TabBarGadget;
import studio.valnenia.furaffinitybrowser.gadgets.actionbars.SimpleActionBarGadget;
import studio.valnenia.furaffinitybrowser.util.HttpHandler;
import studio.valnenia.furaffinitybrowser.util.SessionManager;
import studio.valnenia.furaffinitybrowser.v1.views.JournalListView;
import studio.valnenia.furaffinitybrowser.v1.views.SubmissionListView;

public class ProfileActivity extends FlurryActivity
{
	// private member variables
	private Context context;
	private SimpleActionBarGadget gActionBar;
	private TabBarGadget gTabBar;
	private ProfileStatsGadget gProfileStats;
	private ProfileDetailsGadget gProfileDetails;
	private FrameLayout flJournals;
	private BusyIndicationGadget bigJournals;
	private FrameLayout flScraps;
	private BusyIndicationGadget bigScraps;
	private SessionManager smToken;
	private FrameLayout flFavourites;
	private BusyIndicationGadget bigFavourites;
	private FrameLayout flGallary;
	private BusyIndicationGadget bigGallary;

	/*************************************************************************
	 * OVERRIDE onCreate
	 *************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		context = this;
		logFlurryEvent("Profile Activity");
		logGoogleHit("furaffinitybrowser.activities.ProfileActivity");

		// parse passed variables
		Bundle b = getIntent().getExtras();
		// Missing extras or a missing "username" key shows a toast and closes without building
		// anything or sending a request.
		if(b == null)
		{
			Toast.makeText(this, "Unable To Load Profile", Toast.LENGTH_SHORT).show();
			finish();
		}
		else
		{
			// Declared final so the tab click listeners below can capture it for their captions.
			final String strUsername = b.getString("username");
			if(strUsername == null)
			{
				Toast.makeText(this, "Unable To Load Profile", Toast.LENGTH_SHORT).show();
				finish();
			}
			else
			{
				// initialize variables
				smToken = new SessionManager(this);

				// setup user interface
				LinearLayout llParent = new LinearLayout(this);
				llParent.setOrientation(LinearLayout.VERTICAL);

				gActionBar = new SimpleActionBarGadget(this);
				gActionBar.setOnMenuActionClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						finish();
					} // method onClick
				}); // onMenuActionClickListener
				gActionBar.setMenuIconResource(R.drawable.ic_back_white);
				// 48 density-independent units scaled to pixels, e.g. 72 pixels at a density of
				// 1.5.
				llParent.addView(gActionBar.getView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * getResources().getDisplayMetrics().density)));
				gActionBar.setCaption(strUsername);

				gProfileStats = new ProfileStatsGadget(this);
				llParent.addView(gProfileStats.getView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				gProfileStats.setUsername(strUsername);

				gTabBar = new TabBarGadget(this);
				llParent.addView(gTabBar.getView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * getResources().getDisplayMetrics().density)));
				// Hidden until hhListener has parsed a successful profile response, so tabs cannot
				// be switched before the details exist.
				gTabBar.getView().setVisibility(View.GONE);
				// Tabs are added in the order profile, gallery, favourites, journals, scraps; each
				// listener sets the caption, hides every panel and shows only its own.
				gTabBar.addIcon(R.drawable.ic_user_black, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						gActionBar.setCaption(strUsername);
						hideTabViews();
						gProfileDetails.getView().setVisibility(View.VISIBLE);
					} // void onClick
				});
				gTabBar.addIcon(R.drawable.ic_feed, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						gActionBar.setCaption(strUsername + "'s Gallery");
						hideTabViews();
						flGallary.setVisibility(View.VISIBLE);
					} // void onClick
				});
				gTabBar.addIcon(R.drawable.ic_staroutline_black, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						gActionBar.setCaption(strUsername + "'s Favourites");
						hideTabViews();
						flFavourites.setVisibility(View.VISIBLE);
					} // void onClick
				});
				gTabBar.addIcon(R.drawable.ic_journals_black, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						gActionBar.setCaption(strUsername + "'s Journals");
						hideTabViews();
						flJournals.setVisibility(View.VISIBLE);
					} // void onClick
				});
				gTabBar.addIcon(R.drawable.ic_trashempty_black, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						gActionBar.setCaption(strUsername + "'s Scraps");
						hideTabViews();
						flScraps.setVisibility(View.VISIBLE);
					} // void onClick
				});

				gProfileDetails = new ProfileDetailsGadget(this);
				// All five panels use weight 1.0 to fill the space under the tab bar; the four
				// list panels start GONE and so take no space, leaving the details panel as the
				// one shown first.
				llParent.addView(gProfileDetails.getView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));


				flGallary = new FrameLayout(this);
				flGallary.setVisibility(View.GONE);
				flGallary.setBackgroundColor(getResources().getColor(R.color.colorBeta));
				llParent.addView(flGallary, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
				SubmissionListView slv = new SubmissionListView(this);
				// The busy listener and list are set up before the overlay is added, so the
				// overlay is the frame's last child and is drawn over the list until endWork
				// removes it.
				slv.setSubmissionListViewBusyListener(slvblGallary);
				flGallary.addView(slv, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				// Hands the list the username in gallery mode; the favourites, scraps and journals
				// panels below follow the same pattern with their own mode call, listener and
				// overlay.
				slv.setModeGallary(strUsername);
				bigGallary = new BusyIndicationGadget(this, "Loading " + strUsername + "'s Gallary");
				flGallary.addView(bigGallary.getView(), new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));


				flFavourites = new FrameLayout(this);
				flFavourites.setVisibility(View.GONE);
				flFavourites.setBackgroundColor(getResources().getColor(R.color.colorBeta));
				llParent.addView(flFavourites, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
				SubmissionListView slv2 = new SubmissionListView(this);
				slv2.setSubmissionListViewBusyListener(slvblFavourites);
				flFavourites.addView(slv2, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				slv2.setModeFavourites(strUsername);
				bigFavourites = new BusyIndicationGadget(this, "Loading " + strUsername + "'s Favourites");
				flFavourites.addView(bigFavourites.getView(), new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));


				flScraps = new FrameLayout(this);
				flScraps.setVisibility(View.GONE);
				flScraps.setBackgroundColor(getResources().getColor(R.color.colorBeta));
				llParent.addView(flScraps, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
				SubmissionListView slv3 = new SubmissionListView(this);
				slv3.setSubmissionListViewBusyListener(slvblScraps);
				flScraps.addView(slv3, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				slv3.setModeScrapes(strUsername);
				bigScraps = new BusyIndicationGadget(this, "Loading " + strUsername + "'s Scraps");
				flScraps.addView(bigScraps.getView(), new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));


				flJournals = new FrameLayout(this);
				flJournals.setVisibility(View.GONE);
				flJournals.setBackgroundColor(getResources().getColor(R.color.colorBeta));
				llParent.addView(flJournals, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
				JournalListView jlv = new JournalListView(this);
				jlv.setJournalListViewBusyListener(jlvblJournals);
				flJournals.addView(jlv, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				jlv.setModeUser(strUsername);
				bigJournals = new BusyIndicationGadget(this, "Loading " + strUsername + "'s Jounals");
				flJournals.addView(bigJournals.getView(), new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));


				View v = new View(this);
				v.setBackgroundColor(getResources().getColor(R.color.colorAlpha));

				setContentView(llParent);

				// A local handler is enough here, since nothing else in the class uses it after
				// the request is sent.
				HttpHandler httpHandler = new HttpHandler(context);
				List<NameValuePair> lstParameters = new ArrayList<NameValuePair>();
				lstParameters.add(new BasicNameValuePair("SESSION_TOKEN", smToken.getToken()));
				lstParameters.add(new BasicNameValuePair("USERNAME", strUsername));
				httpHandler.fetch(context.getString(R.string.baseurl) + context.getString(R.string.urlGetProfile), lstParameters, hhListener);
			} // if(strUsername == null)
		} // if(b == null)
	} // method onCreate

	/*************************************************************************
	 * LISTENER hhListener
	 *************************************************************************/
	private HttpHandler.RequestListener hhListener = new HttpHandler.RequestListener()
	{
		@Override
		public void onSuccessfulRequest(JSONObject response)
		{
			try
			{
				// A "fail" status in any case shows the server's message and closes; a missing
				// "status" key throws and is caught below.
				if(response.getString("status").compareToIgnoreCase("fail") == 0)
				{
					Toast.makeText(context, response.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
					finish();
				} // if(response.getString("status").compareToIgnoreCase("fail") == 0)
				else
				{
					JSONObject jobResponse = response.getJSONObject("response");

					// setup statistics
					String strContent = "";
					String strWatching = "";
					String strWatchedBy = "";
					if(jobResponse.has("content"))
						strContent = jobResponse.getString("content");
					// update statistic tab/bar
					if(jobResponse.has("statistics"))
					{
						// "watching" and "watchedby" counts here go to the details panel, while
						// page views, submissions and favourites become stats bar entries in that
						// order.
						JSONObject jobStats = jobResponse.getJSONObject("statistics");
						if(jobStats.has("watching"))
							strWatching = jobStats.getString("watching");
						if(jobStats.has("watchedby"))
							strWatchedBy = jobStats.getString("watchedby");
						if(jobStats.has("pageviews"))
							gProfileStats.addStatistic("Page Views", jobStats.getString("pageviews"));
						if(jobStats.has("submissions"))
							gProfileStats.addStatistic("Submissions", jobStats.getString("submissions"));
						if(jobStats.has("favourites"))
							gProfileStats.addStatistic("Favourites", jobStats.getString("favourites"));
					} // if(jobResponse.has("statistics"))

					// update profile tab
					gProfileDetails.setContent(strContent, strWatching, strWatchedBy);
					// The top-level "watching" and "watchedby" keys are arrays of names, unlike
					// the counts of the same names inside "statistics"; the boolean tells
					// addWatcher which list each name belongs to.
					if(jobResponse.has("watching"))
					{
						JSONArray jarWatchers = jobResponse.getJSONArray("watching");
						for(int i = 0; i < jarWatchers.length(); i++)
							gProfileDetails.addWatcher(jarWatchers.getString(i), true);
					} // if(jobResponse.has("watching"))

					if(jobResponse.has("watchedby"))
					{
						JSONArray jarWatchers = jobResponse.getJSONArray("watchedby");
						for(int i = 0; i < jarWatchers.length(); i++)
							gProfileDetails.addWatcher(jarWatchers.getString(i), false);
					} // if(jobResponse.has("watchedby"))


					// Reached only when every parse step above succeeded; any JSONException closes
					// the activity instead.
					gTabBar.getView().setVisibility(View.VISIBLE);
				} // if(response.getString("status").compareToIgnoreCase("fail") == 0)
			} // try
			catch(JSONException e)
			{
				Toast.makeText(context, "Unable To Load Profile", Toast.LENGTH_SHORT).show();
				finish();
			} // catch(JSONException e)
		} // method onSuccessfulRequest

		@Override
		public void onFailedRequest()
		{
			Toast.makeText(context, "Unable To Load Profile", Toast.LENGTH_SHORT).show();
			finish();
		}

		@Override
		public void onNetworkFail()
		{
			Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
			finish();
		}

		// A cancelled request keeps the activity open, with the tab bar still hidden.
		@Override
		public void onCancel()
		{
			// intentionally blank.
		}
	}; // HttpHandler.RequestListener hhListener


	/*************************************************************************
	 * PROTECTED METHOD Hides Tab Views
	 *************************************************************************/
	protected void hideTabViews()
	{
		gProfileDetails.getView().setVisibility(View.GONE);
		flGallary.setVisibility(View.GONE);
		flFavourites.setVisibility(View.GONE);
		flJournals.setVisibility(View.GONE);
		flScraps.setVisibility(View.GONE);
	} // method hideTabViews

	/*************************************************************************
	 * OBJECT slvblGallary
	 *************************************************************************/
	SubmissionListView.SubmissionListViewBusyListener slvblGallary = new SubmissionListView.SubmissionListViewBusyListener()
	{
		// The list's busy start needs no action because each overlay is already in place when the
		// panel is built.
		@Override
		public void startWork()
		{
			// intentionally blank.
		} // method startWork

		@Override
		public void endWork()
		{
			// Removing the overlay uncovers the gallery list beneath it in the frame; the three
			// listeners below do the same for their own panel and overlay.
			flGallary.removeView(bigGallary.getView());
		} // method endWork
	}; // SubmissionListView.SubmissionListViewBusyListener slvblGallary

	/*************************************************************************
	 * OBJECT slvblFavourites
	 *************************************************************************/
	SubmissionListView.SubmissionListViewBusyListener slvblFavourites = new SubmissionListView.SubmissionListViewBusyListener()
	{
		@Override
		public void startWork()
		{
			// intentionally blank.
		} // method startWork

		@Override
		public void endWork()
		{
			flFavourites.removeView(bigFavourites.getView());
		} // method endWork
	}; // SubmissionListView.SubmissionListViewBusyListener slvblFavourites

	/*************************************************************************
	 * OBJECT jlvblJournals
	 *************************************************************************/
	JournalListView.JournalListViewBusyListener jlvblJournals = new JournalListView.JournalListViewBusyListener()
	{
		@Override
		public void startWork()
		{
			// intentionally blank.
		} // method startWork

		@Override
		public void endWork()
		{
			flJournals.removeView(bigJournals.getView());
		} // method endWork
	}; // JournalListView.JournalListViewBusyListener jlvblJournals

	/*************************************************************************
	 * OBJECT slvblScraps
	 *************************************************************************/
	SubmissionListView.SubmissionListViewBusyListener slvblScraps = new SubmissionListView.SubmissionListViewBusyListener()
	{
		@Override
		public void startWork()
		{
			// intentionally blank.
		} // method startWork

		@Override
		public void endWork()
		{
			flScraps.removeView(bigScraps.getView());
		} // method endWork
	}; // SubmissionListView.SubmissionListViewBusyListener slvblScraps
} // class ProfileActivity
