/*
 * Shows a user's profile: an action bar with the username and a watch button, a stats strip, a tab
 * bar, and a ViewPager with five pages (details, gallery, favourites, journals, scraps). onCreate
 * requires a "username" extra and finishes without it. It builds the whole layout in code,
 * collects the page views in lstViews in tab order, and then sends the session token and username
 * to the profile endpoint. hhListener fills the stats, details and watch button from the JSON
 * reply, or shows a toast and finishes on any failure. The page-change listener keeps the caption
 * and tab indicator matched to the current page.
 */
package studio.valnenia.furaffinitybrowser.v2.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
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
import studio.valnenia.furaffinitybrowser.activities.FlurryActivity;
import studio.valnenia.furaffinitybrowser.gadgets.ProfileDetailsGadget;
import studio.valnenia.furaffinitybrowser.gadgets.ProfileStatsGadget;
import studio.valnenia.furaffinitybrowser.gadgets.TabBarGadget;
import studio.valnenia.furaffinitybrowser.gadgets.actionbars.SimpleActionBarGadget;
import studio.valnenia.furaffinitybrowser.util.HttpHandler;
import studio.valnenia.furaffinitybrowser.util.SessionManager;
import studio.valnenia.furaffinitybrowser.v2.controllers.JournalFeedController;
import studio.valnenia.furaffinitybrowser.v2.controllers.SubmissionFeedController;
import studio.valnenia.furaffinitybrowser.v2.util.Const;
import studio.valnenia.furaffinitybrowser.v2.views.SubmissionListView;
import studio.valnenia.furaffinitybrowser.v2.views.WatchUserButtonView;

public class ProfileActivity extends FlurryActivity {

    /**
     * Holds the activity itself so the anonymous listeners can use it for toasts and resource
     * strings.
     */
    private Context context;

    private SimpleActionBarGadget gActionBar;
    private WatchUserButtonView bvWatchUser;

    private TabBarGadget gTabBar;
    private ProfileStatsGadget gProfileStats;
    private ProfileDetailsGadget gProfileDetails;

    private ViewPager vpMain;

    private SubmissionFeedController sfcGallery;
    private SubmissionFeedController sfcFavourites;
    private SubmissionFeedController sfcScraps;

    private JournalFeedController jfcJournals;

    private String strUsername;

    private SessionManager smToken;

    /**
     * Page views in tab order. The adapter's page count and pages come straight from this list, so
     * it is filled before the adapter is set.
     */
    private List<View> lstViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        context = this;

        logFlurryEvent("Profile Activity");
        logGoogleHit("furaffinitybrowser.activities.v2.ProfileActivity");

        lstViews = new ArrayList<View>();

        // Both the extras bundle and its "username" string are required. On either early return
        // none of the controllers are created, which onDestroy relies on when it checks
        // sfcGallery.
        Bundle b = getIntent().getExtras();
        if (b == null) {
            Toast.makeText(this, "Unable To Load Profile", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        strUsername = b.getString("username");
        if (strUsername == null) {
            Toast.makeText(this, "Unable To Load Profile", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Supplies both the session token sent with the request and the logged-in username that is
        // compared with the profile to hide the watch button.
        smToken = new SessionManager(this);

        // create the parent linear layout
        LinearLayout llParent = new LinearLayout(this);
        llParent.setOrientation(LinearLayout.VERTICAL);

        // setup the actionbar
        gActionBar = new SimpleActionBarGadget(this);
        gActionBar.setOnMenuActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        gActionBar.setMenuIconResource(R.drawable.ic_back_white);
        gActionBar.setCaption(strUsername);

        // The watch button is appended to the action bar's own LinearLayout after its existing
        // children, wrapping its width and filling the bar's height.
        LinearLayout vg = (LinearLayout) gActionBar.getView();
        bvWatchUser = new WatchUserButtonView(this, strUsername);
        vg.addView(bvWatchUser.getView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The height is 48 dp converted to pixels and truncated; for example, density 2.0 gives 96
        // px and density 1.5 gives 72 px.
        llParent.addView(vg, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(48 * getResources().getDisplayMetrics().density)));

        // setup the profile stats
        gProfileStats = new ProfileStatsGadget(this);
        llParent.addView(gProfileStats.getView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        gProfileStats.setUsername(strUsername);

        // setup the tab bar
        gTabBar = new TabBarGadget(this);
        llParent.addView(gTabBar.getView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(48 * getResources().getDisplayMetrics().density)));

        // add the five tabs
        gTabBar.addIcon(R.drawable.ic_user_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vpMain.setCurrentItem(0);
            }
        });
        gTabBar.addIcon(R.drawable.ic_feed, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vpMain.setCurrentItem(1);
            }
        });
        gTabBar.addIcon(R.drawable.ic_staroutline_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vpMain.setCurrentItem(2);
            }
        });
        gTabBar.addIcon(R.drawable.ic_journals_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vpMain.setCurrentItem(3);
            }
        });
        gTabBar.addIcon(R.drawable.ic_trashempty_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vpMain.setCurrentItem(4);
            }
        });

        // setup the remaining views of the tabview
        gProfileDetails = new ProfileDetailsGadget(this);
        lstViews.add(gProfileDetails.getView());

        SubmissionListView slv = new SubmissionListView(this);
        lstViews.add(slv.getView());
        sfcGallery = new SubmissionFeedController(slv, strUsername, Const.GalleryType.GALLERY);

        SubmissionListView slv1 = new SubmissionListView(this);
        lstViews.add(slv1.getView());
        sfcFavourites = new SubmissionFeedController(slv1, strUsername, Const.GalleryType.FAVOURITES);

        SubmissionListView slv2 = new SubmissionListView(this);
        lstViews.add(slv2.getView());
        jfcJournals = new JournalFeedController(slv2, strUsername);

        SubmissionListView slv3 = new SubmissionListView(this);
        lstViews.add(slv3.getView());
        sfcScraps = new SubmissionFeedController(slv3, strUsername, Const.GalleryType.SCRAPS);


        vpMain = new ViewPager(this);
        vpMain.setAdapter(paMain);
        vpMain.setOnPageChangeListener(sopcListener);

        // A weight of 1 with MATCH_PARENT lets the pager take the height left below the action
        // bar, stats strip and tab bar.
        llParent.addView(vpMain, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f));

        View v = new View(this);
        v.setBackgroundColor(getResources().getColor(R.color.colorAlpha));

        setContentView(llParent);

        // fetch the information of the profile
        HttpHandler httpHandler = new HttpHandler(context);

        // The reply arrives in hhListener, which may finish the activity. The session token comes
        // from smToken and the username from the intent extra.
        List<NameValuePair> lstParameters = new ArrayList<NameValuePair>();
        lstParameters.add(new BasicNameValuePair("SESSION_TOKEN", smToken.getToken()));
        lstParameters.add(new BasicNameValuePair("USERNAME", strUsername));

        httpHandler.fetch(context.getString(R.string.baseurl) + context.getString(R.string.urlGetProfile), lstParameters, hhListener);
    }

    @Override
    public void onDestroy() {

        // the controllers are not created when the profile could not be loaded
        if (sfcGallery != null) {
            // Checking only sfcGallery is enough because all four controllers are created
            // together, after both early returns in onCreate.
            sfcGallery.destroy();
            sfcFavourites.destroy();
            sfcScraps.destroy();
            jfcJournals.destroy();
        }

        super.onDestroy();
    }

    protected void hideTabViews() {

    }

    /**
     * A "status" of "fail" (any case) shows error.message and finishes. Otherwise optional fields
     * under "response" are read when present. A JSONException from a required key (status,
     * response, error.message, or username inside the watch block) shows a toast and finishes.
     */
    private HttpHandler.RequestListener hhListener = new HttpHandler.RequestListener() {

        @Override
        public void onSuccessfulRequest(JSONObject response) {
            try {

                if (response.getString("status").compareToIgnoreCase("fail") == 0) {

                    // get the error String
                    Toast.makeText(context, response.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                    finish();

                } else {

                    // get the response object
                    JSONObject jobResponse = response.getJSONObject("response");

                    // Empty strings are what setContent receives when content or statistics are
                    // absent from the reply.
                    String strContent = "";
                    String strWatching = "";
                    String strWatchedBy = "";

                    if (jobResponse.has("content")) {
                        strContent = jobResponse.getString("content");
                    }

                    if (jobResponse.has("statistics")) {

                        JSONObject jobStats = jobResponse.getJSONObject("statistics");

                        if (jobStats.has("watching")) {
                            strWatching = jobStats.getString("watching");
                        }

                        if (jobStats.has("watchedby")) {
                            strWatchedBy = jobStats.getString("watchedby");
                        }

                        // Each statistic is added only when present, so the strip shows zero to
                        // three entries, always in the order page views, submissions, favourites.
                        if (jobStats.has("pageviews")) {
                            gProfileStats.addStatistic("Page Views", jobStats.getString("pageviews"));
                        }

                        if (jobStats.has("submissions")) {
                            gProfileStats.addStatistic("Submissions", jobStats.getString("submissions"));
                        }

                        if (jobStats.has("favourites")) {
                            gProfileStats.addStatistic("Favourites", jobStats.getString("favourites"));
                        }

                    }

                    // The button is configured only when both keys are present. An "is_watching"
                    // of "no" (any case, e.g. "No") makes watch_key a watch key; any other value
                    // makes it an unwatch key.
                    if (jobResponse.has("is_watching") && jobResponse.has("watch_key")) {

                        if (jobResponse.getString("is_watching").compareToIgnoreCase("no") == 0) {
                            bvWatchUser.setWatchKey(jobResponse.getString("watch_key"));
                        } else {
                            bvWatchUser.setUnwatchKey(jobResponse.getString("watch_key"));
                        }

                        // if this is the users profile then hide the watch button
                        if (smToken.getUsername().compareToIgnoreCase(jobResponse.getString("username")) == 0) {
                            bvWatchUser.remove();
                        }

                    }

                    gProfileDetails.setContent(strContent, strWatching, strWatchedBy);

                    // This top-level "watching" is an array of names, separate from the statistics
                    // count of the same name. Watchers from this list are added with true and
                    // those from "watchedby" with false.
                    if (jobResponse.has("watching")) {
                        JSONArray jarWatchers = jobResponse.getJSONArray("watching");

                        for (int i = 0; i < jarWatchers.length(); i++) {
                            gProfileDetails.addWatcher(jarWatchers.getString(i), true);
                        }

                    }

                    if (jobResponse.has("watchedby")) {
                        JSONArray jarWatchers = jobResponse.getJSONArray("watchedby");

                        for (int i = 0; i < jarWatchers.length(); i++) {
                            gProfileDetails.addWatcher(jarWatchers.getString(i), false);
                        }
                    }

                    // show the tab bar view
                    gTabBar.getView().setVisibility(View.VISIBLE);

                }

            } catch (JSONException e) {
                Toast.makeText(context, "Unable To Load Profile", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        @Override
        public void onFailedRequest() {
            // Failed requests and network failures both close the activity after a toast. onCancel
            // does nothing, so the activity stays open as it is.
            Toast.makeText(context, "Unable To Load Profile", Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        public void onNetworkFail() {
            Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        public void onCancel() {

        }

    };

    /**
     * The caption is the username plus a suffix for the page, and position 0 keeps the bare
     * username. For example, user "fox" on position 3 gives "fox's Journals".
     */
    private ViewPager.SimpleOnPageChangeListener sopcListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {

            String strCaption = strUsername;
            if (position == 1) {
                strCaption += "'s Gallery";
            } else if (position == 2) {
                strCaption += "'s Favorites";
            } else if (position == 3) {
                strCaption += "'s Journals";
            } else if (position == 4) {
                strCaption += "'s Scraps";
            }

            gActionBar.setCaption(strCaption);

            gTabBar.setIndicator(position);

        }
    };

    /**
     * Serves the views in lstViews by position. Pages are prebuilt, so destroyItem only detaches a
     * view and instantiateItem reattaches the same instance.
     */
    private PagerAdapter paMain = new PagerAdapter() {


        @Override
        public int getCount() {
            return lstViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View v = lstViews.get(position);
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }
    };

}
