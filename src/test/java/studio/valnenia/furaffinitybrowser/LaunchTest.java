/*
 * Checks the two entry points. The splash screen sends a stored session to the feed and otherwise
 * to login. The link handler maps site paths to the profile, submission, journal or feed screen,
 * or to login when no token is stored.
 */
package studio.valnenia.furaffinitybrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static studio.valnenia.furaffinitybrowser.TestSupport.*;

import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import studio.valnenia.furaffinitybrowser.activities.ActivityLaunchProfile;
import studio.valnenia.furaffinitybrowser.activities.ImageSubmissionActivity;
import studio.valnenia.furaffinitybrowser.activities.JournalActivity;
import studio.valnenia.furaffinitybrowser.util.SessionManager;
import studio.valnenia.furaffinitybrowser.v2.activities.FeedActivity;
import studio.valnenia.furaffinitybrowser.v2.activities.ProfileActivity;
import studio.valnenia.furaffinitybrowser.v3.activities.AuthenticationActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        resetServer();
    }

    @Test
    public void splashRoutesByStoredSession() throws Exception {
        // Right after the reset no session is stored, so the splash starts login and finishes
        // itself.
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        assertEquals(AuthenticationActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        signIn("Pim", "pim-pw");
        Robolectric.buildActivity(ActivitySplash.class).setup();
        assertEquals(FeedActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * Builds the link handler for a view intent on the given path of one fixed host and returns
     * the intent it starts.
     */
    private static Intent follow(String path) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example.net" + path));
        Robolectric.buildActivity(ActivityLaunchProfile.class, link).setup();
        return nextStarted();
    }

    @Test
    public void linksStartTheMatchingScreen() throws Exception {
        // Resolving a browsable link through the package manager checks the manifest routing
        // without starting anything.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example.net/view/101/")).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(ActivityLaunchProfile.class.getName(), context().getPackageManager().resolveActivity(link, 0).activityInfo.name);

        signIn("Pim", "pim-pw");
        Intent started = follow("/user/Kestrel_Fox/");
        assertEquals(ProfileActivity.class.getName(), started.getComponent().getClassName());
        // The profile extra drops the underscore that appears in the link.
        assertEquals("KestrelFox", started.getStringExtra("username"));
        started = follow("/view/101/");
        assertEquals(ImageSubmissionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("101", started.getStringExtra("submission"));
        started = follow("/journal/201/");
        assertEquals(JournalActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("201", started.getStringExtra("journal"));
        // A browse path opens the feed.
        assertEquals(FeedActivity.class.getName(), follow("/browse/new/").getComponent().getClassName());

        // Clearing only the token is enough to send the same submission link to login.
        new SessionManager(context()).setToken(null);
        assertEquals(AuthenticationActivity.class.getName(), follow("/view/101/").getComponent().getClassName());
    }
}
