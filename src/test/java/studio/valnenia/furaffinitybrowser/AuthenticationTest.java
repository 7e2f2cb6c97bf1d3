/*
 * Drives the login screen against a server that is reset before each test. A helper opens the
 * screen, types the details and taps the button. Each test then checks which panels show, which
 * activity starts next, what session is stored, and whether the server accepts a feed request made
 * with the stored token.
 */
package studio.valnenia.furaffinitybrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static studio.valnenia.furaffinitybrowser.TestSupport.*;

import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import studio.valnenia.furaffinitybrowser.util.ActivityStarter;
import studio.valnenia.furaffinitybrowser.util.SessionManager;
import studio.valnenia.furaffinitybrowser.v2.activities.FeedActivity;
import studio.valnenia.furaffinitybrowser.v3.activities.AuthenticationActivity;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationTest {

    @Before
    public void setUp() throws Exception {
        resetServer();
    }

    /**
     * Opens the login screen through the app's own starter, fills both fields and taps
     * authenticate. It returns without waiting for any reply, so callers wait for network results
     * themselves.
     */
    private static AuthenticationActivity logIn(String username, String password) throws Exception {
        ActivityStarter.LogIn(host());
        AuthenticationActivity screen = launchNext();
        ((EditText) screen.findViewById(R.id.etUsername)).setText(username);
        ((EditText) screen.findViewById(R.id.etPassword)).setText(password);
        screen.findViewById(R.id.btnAuthenticate).performClick();
        return screen;
    }

    @Test
    public void rightDetailsOpenTheFeedAndStoreTheSession() throws Exception {
        // The name is typed in lower case, yet the session stores the capitalised form, so the
        // stored name is not simply the typed text.
        AuthenticationActivity screen = logIn("pim", "pim-pw");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llProgress).getVisibility());
        assertTrue(waitFor(screen::isFinishing));
        assertEquals(FeedActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("Pim", new SessionManager(context()).getUsername());
        // The stored token has to be live: the server must accept it for the journals feed.
        assertEquals("success", post(R.string.urlGetFeedJournals, "SESSION_TOKEN", token()).getString("status"));
    }

    @Test
    public void wrongDetailsShowTheMessageAndAnEmptyPasswordSendsNothing() throws Exception {
        // A password of a single space counts as empty, so the form stays up and the progress
        // panel never appears.
        AuthenticationActivity screen = logIn("Pim", " ");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llForm).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.llProgress).getVisibility());

        screen = logIn("Pim", "wrong");
        View message = screen.findViewById(R.id.llMessage);
        assertTrue(waitFor(() -> message.getVisibility() == View.VISIBLE));
        assertTrue(text(screen.findViewById(R.id.tvMessage)).contains("incorrect"));
        // A refused login leaves no token stored.
        assertNull(token());
        screen.findViewById(R.id.btnDismiss).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llForm).getVisibility());
    }

    @Test
    public void logOutFromTheFeedMenuEndsTheSessionOnTheServer() throws Exception {
        // Signs in directly and keeps this token, so it can be shown to be rejected after logging
        // out.
        String old = signIn("Pim", "pim-pw");
        ActivityStarter.Feed(host());
        FeedActivity feed = launchNext();
        feed.findViewById(R.id.actionMenu).performClick();
        feed.findViewById(R.id.actionLogOut).performClick();
        assertTrue(feed.isFinishing());

        // Logging out passes through one authentication screen that finishes by itself, then a
        // second one that shows the login form.
        AuthenticationActivity loggingOut = launchNext();
        assertTrue(waitFor(loggingOut::isFinishing));
        AuthenticationActivity logIn = launchNext();
        assertEquals(View.VISIBLE, logIn.findViewById(R.id.llForm).getVisibility());
        assertNull(token());
        assertEquals("fail", post(R.string.urlGetFeedJournals, "SESSION_TOKEN", old).getString("status"));
    }
}
