/*
 * Signs in, opens the feed and checks its pager of three lists, the caption that follows the
 * current page, the advert strip, the menu with the user's statistics and profile link, and row
 * removal confirmed through a dialog. Paged loading is driven by binding the last row directly
 * through the adapter.
 */
package studio.valnenia.furaffinitybrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static studio.valnenia.furaffinitybrowser.TestSupport.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.google.android.gms.ads.AdView;

import studio.valnenia.furaffinitybrowser.util.ActivityStarter;
import studio.valnenia.furaffinitybrowser.v2.activities.FeedActivity;
import studio.valnenia.furaffinitybrowser.v2.activities.ProfileActivity;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    private FeedActivity feed;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        resetServer();
        signIn("Pim", "pim-pw");
        ActivityStarter.Feed(host());
        feed = launchNext();
        pager = feed.findViewById(R.id.vpFeeds);
    }

    private String caption() {
        return text(feed.findViewById(R.id.caption));
    }

    @Test
    public void tabsFillFromTheServerAndPagesFollowTheCaption() {
        // The loop keeps binding the last row until at least nine ids are listed, which pulls in
        // each later page in turn.
        ListView submissions = showTab(feed, pager, 0);
        assertEquals("Newest Submissions", caption());
        List<String> all = Arrays.asList("109", "108", "107", "106", "105", "104", "103", "102", "101");
        // Binding the last row asks for the next page; each page after the first starts at the offset.
        assertTrue(waitFor(() -> {
            int count = submissions.getAdapter().getCount();
            if (count > 0) submissions.getAdapter().getView(count - 1, null, submissions);
            return ids(submissions).size() >= all.size();
        }));
        // Settling after the count is reached lets any extra page request land, so the exact-list
        // check below also catches duplicated or reordered rows.
        settle(300);
        assertEquals(all, ids(submissions));

        ListView journals = showTab(feed, pager, 1);
        assertEquals("Latest Journals", caption());
        // Journals and shouts are checked newest first, with no paging needed.
        assertTrue(waitFor(() -> ids(journals).equals(Arrays.asList("202", "201"))));

        ListView shouts = showTab(feed, pager, 2);
        assertEquals("Recent Shouts", caption());
        assertTrue(waitFor(() -> ids(shouts).equals(Arrays.asList("302", "301"))));

        // The advert child must be 50 dp tall; for example, at density 1.5 that is (int) 75.0 = 75
        // pixels.
        LinearLayout advert = feed.findViewById(R.id.llAdvert);
        assertTrue(advert.getChildAt(0) instanceof AdView);
        assertEquals((int) (50 * feed.getResources().getDisplayMetrics().density), advert.getChildAt(0).getHeight());
    }

    @Test
    public void menuShowsOwnStatisticsAndOpensOwnProfile() {
        feed.findViewById(R.id.actionMenu).performClick();
        // The menu root sits two levels above the profile action. Its container gets one child per
        // statistic, three in all, and favourites is the third.
        View menu = (View) feed.findViewById(R.id.actionProfile).getParent().getParent();
        assertEquals(View.VISIBLE, menu.getVisibility());
        ViewGroup stats = menu.findViewById(R.id.container);
        assertTrue(waitFor(() -> stats.getChildCount() == 3));
        ViewGroup favourites = (ViewGroup) stats.getChildAt(2);
        assertEquals("2", text(favourites.getChildAt(0)));
        assertEquals("Favourites", text(favourites.getChildAt(1)));

        menu.findViewById(R.id.actionProfile).performClick();
        Intent profile = nextStarted();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("Pim", profile.getStringExtra("username"));
    }

    @Test
    public void confirmedRemovalDropsRowsFromListAndFromNextFeed() {
        ListView submissions = showTab(feed, pager, 0);
        assertTrue(waitFor(() -> ids(submissions).contains("109")));
        // The row is bound outside the list so its views can be inspected and clicked directly.
        View row = submissions.getAdapter().getView(0, null, submissions);
        // A row whose avatar cannot be fetched keeps the default picture.
        assertTrue(waitFor(() -> shadowOf(((ImageView) row.findViewById(R.id.ivAvatar)).getDrawable()).getCreatedFromResId() == R.drawable.ic_user_black));
        // Removal must change both the list on screen and what the server returns next. The server
        // side is checked by the absence of the quoted id in the raw reply.
        confirmRemoval(row);
        assertTrue(waitFor(() -> !ids(submissions).contains("109")));
        assertTrue(waitFor(() -> !post(R.string.urlGetFeedSubmissions, "SESSION_TOKEN", token()).toString().contains("\"109\"")));

        ListView journals = showTab(feed, pager, 1);
        assertTrue(waitFor(() -> ids(journals).contains("202")));
        confirmRemoval(journals.getAdapter().getView(0, null, journals));
        assertTrue(waitFor(() -> ids(journals).equals(Arrays.asList("201"))));
        assertTrue(waitFor(() -> !post(R.string.urlGetFeedJournals, "SESSION_TOKEN", token()).toString().contains("\"202\"")));
    }

    /**
     * Taps the row's remove action, then the positive button of the most recent dialog, which is
     * the confirmation that the tap opened.
     */
    private static void confirmRemoval(View row) {
        row.findViewById(R.id.actionRemove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
