/*
 * Shows three swipeable feeds (submissions, journals, shouts) in a ViewPager, each a
 * SubmissionListView filled by its own feed controller, with a tab bar, a slide-out menu and an ad
 * when the layout has room for one. onCreate builds the list views and controllers first, then the
 * menu, action bar and tab bar, then attaches the pager adapter that hands out those prebuilt
 * views at positions 0, 1 and 2. Tab clicks and the back key move the pager, and the page-change
 * listener keeps the action bar caption and tab indicator in step with it. onDestroy releases the
 * menu, the three controllers and the ad view.
 */
package studio.valnenia.furaffinitybrowser.v2.activities;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import studio.valnenia.furaffinitybrowser.R;
import studio.valnenia.furaffinitybrowser.activities.FlurryActivity;
import studio.valnenia.furaffinitybrowser.gadgets.MenuSliderGadget;
import studio.valnenia.furaffinitybrowser.gadgets.TabBarGadget;
import studio.valnenia.furaffinitybrowser.gadgets.actionbars.SimpleActionBarGadget;
import studio.valnenia.furaffinitybrowser.v2.controllers.JournalFeedController;
import studio.valnenia.furaffinitybrowser.v2.controllers.ShoutFeedController;
import studio.valnenia.furaffinitybrowser.v2.controllers.SubmissionFeedController;
import studio.valnenia.furaffinitybrowser.v2.views.SubmissionListView;

public class FeedActivity extends FlurryActivity {

    private MenuSliderGadget gMenuSlider;
    private SimpleActionBarGadget gActionBar;
    private TabBarGadget gTabBar;

    /**
     * Created once in onCreate and reused by the pager adapter; index 0 is submissions, 1 journals
     * and 2 shouts, the same order used by the tab icons and the captions.
     */
    private SubmissionListView slvSubmissions;
    private SubmissionListView slvJournals;
    private SubmissionListView slvShouts;

    private SubmissionFeedController fcSubmissions;
    private JournalFeedController fcJournals;
    private ShoutFeedController fcShouts;

    private ViewPager vpMain;

    /**
     * Stays null when the layout has no llAdvert container, which is why onDestroy checks it
     * before destroying.
     */
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        logFlurryEvent("Feed Activity");
        logGoogleHit("furaffinitybrowser.v2.activities.FeedActivity");

        setContentView(R.layout.v2_activity_feed);

        // setup the tabs main controllers
        slvSubmissions = new SubmissionListView(this);
        slvJournals = new SubmissionListView(this);
        slvShouts = new SubmissionListView(this);

        // Each controller gets its own list view to fill. All three list views exist before the
        // adapter is set, because instantiateItem reads them as soon as the pager asks for pages.
        fcSubmissions = new SubmissionFeedController(slvSubmissions);
        fcJournals = new JournalFeedController(slvJournals);
        fcShouts = new ShoutFeedController(slvShouts);

        FrameLayout flParent = (FrameLayout) findViewById(R.id.container);

        // get the slide out menu before the actionbar
        gMenuSlider = new MenuSliderGadget(this);
        flParent.addView(gMenuSlider.getView());

        // setup and set the actionbar
        ViewStub vs = (ViewStub) findViewById(R.id.vsActionBar);
        // When the inflated layout has no vsActionBar stub, gActionBar stays null and the menu is
        // shown at once with no divider and no toggle. onBackPressed and the page listener both
        // check for that null.
        if (vs != null) {
            gActionBar = new SimpleActionBarGadget(this, vs);
            gActionBar.setCaption("Newest Submissions");
            gActionBar.setMenuIconResource(R.drawable.ic_menu);
            gActionBar.setOnMenuActionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (gMenuSlider.isVisible()) {
                        gMenuSlider.hide();
                    } else {
                        gMenuSlider.show();
                    }
                }
            });
        } else {
            gMenuSlider.setDividerWidth(0);
            gMenuSlider.show();
        }

        // setup the tab bar
        gTabBar = new TabBarGadget(this, (ViewStub) findViewById(R.id.vsTabBar));
        // Icons are added in page order, so the n-th icon selects page n. The listeners read
        // vpMain only when clicked, and it is assigned further down in onCreate before any click
        // is handled.
        gTabBar.addIcon(R.drawable.ic_feed, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vpMain.setCurrentItem(0, true);
            }
        });
        gTabBar.addIcon(R.drawable.ic_journals_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vpMain.setCurrentItem(1, true);
            }
        });
        gTabBar.addIcon(R.drawable.ic_megaphone, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vpMain.setCurrentItem(2, true);
            }
        });

        // setup and set the main view pager
        vpMain = (ViewPager) findViewById(R.id.vpFeeds);
        vpMain.setAdapter(paMain);
        vpMain.setOnPageChangeListener(sopcListener);

        View v = new View(this);
        v.setBackgroundColor(getResources().getColor(R.color.colorAlpha));

        LinearLayout llVS = (LinearLayout) findViewById(R.id.llAdvert);
        if (llVS != null) {
            adView = new AdView(this);
            // The container's tag picks the ad size: "rectangle" gives a medium rectangle and any
            // other string gives a banner. The tag must be set to a String for this cast and
            // comparison.
            if (((String) llVS.getTag()).compareTo("rectangle") == 0) {
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            } else {
                adView.setAdSize(AdSize.BANNER);
            }
            adView.setAdUnitId(getString(R.string.adunitFeed));
            llVS.addView(adView);

            // Registering the emulator as a test device makes requests from it return test ads.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .build();

            adView.loadAd(adRequest);
        }

    }

    @Override
    public void onDestroy() {

        // destroy the menu and the feed controllers
        gMenuSlider.destroy();

        fcSubmissions.destroy();
        fcJournals.destroy();
        fcShouts.destroy();
        if (adView != null) adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // if we have the menu open then close it
        if (gMenuSlider.isVisible() && gActionBar != null) {
            gMenuSlider.hide();
        // if we are not on the first page of the tab view then we need to change the page to the feed page
        // note 0 is the feed page
        } else if (vpMain.getCurrentItem() != 0) {
            vpMain.setCurrentItem(0, true);
        // if none of those things are the case then finish this activity
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Any position other than 1 or 2 gets the submissions caption; for example, position 0 gives
     * "Newest Submissions".
     */
    private ViewPager.SimpleOnPageChangeListener sopcListener= new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {

            if (gActionBar != null) {
                if (position == 2) {
                    gActionBar.setCaption("Recent Shouts");
                } else if (position == 1) {
                    gActionBar.setCaption("Latest Journals");
                } else {
                    gActionBar.setCaption("Newest Submissions");
                }
            }

            gTabBar.setIndicator(position);

        }
    };

    /**
     * Fixed three-page adapter over the prebuilt list views. instantiateItem adds the same view
     * instance each time a page is recreated, and destroyItem only detaches it, so the controllers
     * keep their loaded content.
     */
    private PagerAdapter paMain = new PagerAdapter() {

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the view itself as the page key, so an identity comparison
            // is enough.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v;

            // get the correct view to use from member variables
            if (position == 2) {
                v = slvShouts.getView();
            } else if (position == 1) {
                v = slvJournals.getView();
            } else {
                v = slvSubmissions.getView();
            }

            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }
    };

}
