/*
 * Opens profiles through the app's starter. It checks the statistics header, the details page with
 * its description and watcher rows, the paged gallery and the three other lists, the watch
 * button's round trip to the server, and the toast shown when the user is unknown. Views are
 * reached by walking up from known ids, because the header and the rows reuse the same ids.
 */
package studio.valnenia.furaffinitybrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static studio.valnenia.furaffinitybrowser.TestSupport.*;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import studio.valnenia.furaffinitybrowser.util.ActivityStarter;
import studio.valnenia.furaffinitybrowser.v2.activities.ProfileActivity;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() throws Exception {
        resetServer();
    }

    /**
     * Waits until the screen has finished or its caption view exists, so both a failed and a
     * loaded profile return from here. The wait's result is deliberately not checked.
     */
    private static ProfileActivity open(String username) throws Exception {
        ActivityStarter.Profile(host(), username);
        ProfileActivity screen = launchNext();
        waitFor(() -> screen.isFinishing() || screen.findViewById(R.id.tvCaption) != null);
        return screen;
    }

    /** The caption and value of the details row titled so, and how many avatars it shows. */
    private static String row(View details, String caption) {
        // Finds the first view showing the caption and takes its grandparent as the row. For
        // example, a row with two watchers, both shown as avatars, reads "2 users / 2".
        ArrayList<View> found = new ArrayList<>();
        details.findViewsWithText(found, caption, View.FIND_VIEWS_WITH_TEXT);
        ViewGroup row = (ViewGroup) found.get(0).getParent().getParent();
        return text(row.findViewById(R.id.tvValue)) + " / " + ((ViewGroup) row.findViewById(R.id.llFirst)).getChildCount();
    }

    @Test
    public void statisticsDetailsWatchersAndTheFourListsFill() throws Exception {
        signIn("Pim", "pim-pw");
        ProfileActivity screen = open("Kestrel_Fox");
        // The statistics container is found under the avatar's parent. Its second column holds the
        // submission count above its label.
        ViewGroup columns = ((View) screen.findViewById(R.id.ivAvatar).getParent()).findViewById(R.id.container);
        assertEquals(3, columns.getChildCount());
        assertEquals("6", text(((ViewGroup) columns.getChildAt(1)).getChildAt(0)));
        assertEquals("Submissions", text(((ViewGroup) columns.getChildAt(1)).getChildAt(1)));

        ViewPager pager = first(screen.findViewById(android.R.id.content), ViewPager.class);
        // The page shown first is the details page.
        View details = currentPage(pager);
        ArrayList<View> description = new ArrayList<>();
        details.findViewsWithText(description, "Painter of foxes and forests. Commissions open.", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, description.size());
        assertEquals("2 users / 2", row(details, "Watched By"));
        assertEquals("1 users / 1", row(details, "Watching"));

        // Tab 1 is the gallery. Its first load gives at least three items, and binding the last
        // row fetches the rest, five in all.
        ListView gallery = showTab(screen, pager, 1);
        assertTrue(waitFor(() -> ids(gallery).size() >= 3));
        // Binding the last row asks for page 2, which follows on without loss.
        assertTrue(waitFor(() -> {
            gallery.getAdapter().getView(ids(gallery).size() - 1, null, gallery);
            return ids(gallery).size() == 5;
        }));
        // After five are reached, the pause lets any duplicate page request arrive, so the exact
        // order check catches repeats.
        settle(300);
        assertEquals(Arrays.asList("109", "107", "106", "103", "101"), ids(gallery));
        assertEquals("KestrelFox's Gallery", text(screen.findViewById(R.id.caption)));

        List<List<String>> lists = new ArrayList<>();
        // Tabs 2 to 4 each hold one item. The wait is not asserted, because an empty list would
        // already fail the comparison below.
        for (int tab = 2; tab <= 4; tab++) {
            ListView list = showTab(screen, pager, tab);
            waitFor(() -> list.getAdapter().getCount() > 0);
            lists.add(ids(list));
        }
        assertEquals(Arrays.asList(Arrays.asList("102"), Arrays.asList("201"), Arrays.asList("104")), lists);
    }

    @Test
    public void watchButtonWatchesAndUnwatchesOnTheServer() throws Exception {
        String marlow = signIn("Marlow", "marlow-pw");
        ProfileActivity screen = open("Pim");
        // The watch button is the third child of the caption's parent.
        View button = ((ViewGroup) screen.findViewById(R.id.caption).getParent()).getChildAt(2);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("+Watch", text(button.findViewById(R.id.tvMessage)));

        button.performClick();
        assertTrue(waitFor(() -> text(button.findViewById(R.id.tvMessage)).equals("-Unwatch")));
        // The server's watcher count, read with the viewing account's token, goes to 1 after
        // watching and back to 0 after unwatching.
        assertEquals("1", watchedBy("Pim", marlow));

        button.performClick();
        assertTrue(waitFor(() -> text(button.findViewById(R.id.tvMessage)).equals("+Watch")));
        assertEquals("0", watchedBy("Pim", marlow));
    }

    /**
     * Asks the server for the profile and returns its watchedby statistic as text.
     */
    private static String watchedBy(String username, String token) throws Exception {
        return post(R.string.urlGetProfile, "SESSION_TOKEN", token, "USERNAME", username)
                .getJSONObject("response").getJSONObject("statistics").getString("watchedby");
    }

    @Test
    public void unknownUserShowsTheServersMessageAndCloses() throws Exception {
        signIn("Pim", "pim-pw");
        ProfileActivity screen = open("Nobody");
        assertTrue(screen.isFinishing());
        assertEquals("That user does not exist.", ShadowToast.getTextOfLatestToast());
    }
}
