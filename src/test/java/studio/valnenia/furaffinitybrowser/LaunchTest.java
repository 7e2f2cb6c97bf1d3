package studio.valnenia.furaffinitybrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static studio.valnenia.furaffinitybrowser.TestSupport.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import studio.valnenia.furaffinitybrowser.v2.activities.FeedActivity;
import studio.valnenia.furaffinitybrowser.v3.activities.AuthenticationActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        resetServer();
    }

    @Test
    public void splashRoutesByStoredSession() throws Exception {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        assertEquals(AuthenticationActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        signIn("Pim", "pim-pw");
        Robolectric.buildActivity(ActivitySplash.class).setup();
        assertEquals(FeedActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
