/*
 * Opens journals through the app's starter against a reset server with a signed-in session. It
 * checks the text, caption and comments shown, that a posted comment is kept by the server, and
 * that a screen without a usable journal id finishes with a toast.
 */
package studio.valnenia.furaffinitybrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static studio.valnenia.furaffinitybrowser.TestSupport.*;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import studio.valnenia.furaffinitybrowser.activities.JournalActivity;
import studio.valnenia.furaffinitybrowser.util.ActivityStarter;

@RunWith(RobolectricTestRunner.class)
public class JournalTest {

    @Before
    public void setUp() throws Exception {
        resetServer();
        signIn("Pim", "pim-pw");
    }

    /**
     * Starts the journal screen for the given id and returns it once it has loaded.
     */
    private static JournalActivity open(String id) throws Exception {
        ActivityStarter.Journal(host(), id);
        return launchNextLoaded();
    }

    @Test
    public void showsTitleContentAndComments() throws Exception {
        JournalActivity screen = open("201");
        assertEquals("Commissions Open", text(screen.findViewById(R.id.tvTitle)));
        assertEquals("Three slots are open this month.", text(screen.findViewById(R.id.tvContent)));
        assertEquals("Kestrel_Fox's Journal", text(screen.findViewById(R.id.caption)));
        ViewGroup comments = screen.findViewById(R.id.comments);
        assertEquals(1, comments.getChildCount());
        // Each comment view has its own tvTitle, so the lookup is scoped to the comment and cannot
        // match the journal's title.
        assertEquals("Slot", text(comments.getChildAt(0).findViewById(R.id.tvTitle)));
    }

    @Test
    public void commentAppearsAndIsKeptByTheServer() throws Exception {
        JournalActivity screen = open("202");
        ((EditText) screen.findViewById(R.id.etComment)).setText("Looking forward to it");
        screen.findViewById(R.id.actionComment).performClick();
        ViewGroup comments = screen.findViewById(R.id.comments);
        assertTrue(waitFor(() -> comments.getChildCount() == 1));
        // Reading the journal back from the server shows the comment was stored, not only added to
        // the screen.
        assertTrue(post(R.string.urlGetJournal, "SESSION_TOKEN", token(), "JOURNAL", "202").toString().contains("Looking forward to it"));
    }

    @Test
    public void missingOrUnknownJournalClosesWithAMessage() throws Exception {
        // With no journal extra the screen closes with a generic message. With an unknown id it
        // shows the server's own message instead.
        JournalActivity screen = launch(new Intent(host(), JournalActivity.class));
        assertTrue(screen.isFinishing());
        assertEquals("Unable To Load Journal", ShadowToast.getTextOfLatestToast());

        screen = open("999");
        assertTrue(screen.isFinishing());
        assertEquals("That journal does not exist.", ShadowToast.getTextOfLatestToast());
    }
}
