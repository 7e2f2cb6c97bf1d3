/*
 * Robolectric tests drive the image submission screen against the local API server. Before each
 * test, that server reloads its seed data and the test signs in, so favourites and comments made
 * in one test do not reach the next. Each test opens a submission by id, waits until the screen
 * shows its title or closes, and checks its views. Where a change should reach the server, the
 * test reads the submission back through a direct POST. Answers from the network come in on the
 * main looper, so the checks that depend on them poll with waitFor.
 */
package studio.valnenia.furaffinitybrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static studio.valnenia.furaffinitybrowser.TestSupport.*;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import studio.valnenia.furaffinitybrowser.activities.ImageSubmissionActivity;
import studio.valnenia.furaffinitybrowser.util.ActivityStarter;

@RunWith(RobolectricTestRunner.class)
public class SubmissionTest {

    @Before
    public void setUp() throws Exception {
        // The reset clears the server's sessions, so it has to run before signIn, or the stored
        // token would no longer be valid.
        resetServer();
        signIn("Pim", "pim-pw");
    }

    /**
     * Returns after ten seconds even if the title never appears, because the result of waitFor
     * inside launchNextLoaded is not checked.
     */
    static ImageSubmissionActivity open(String id) throws Exception {
        ActivityStarter.ImageSubmission(host(), id);
        return launchNextLoaded();
    }

    /**
     * Reads what the server now holds for the signed-in user, bypassing the screen, with the same
     * token that the app uses.
     */
    private static JSONObject submission(String id) {
        return post(R.string.urlGetSubmission, "SESSION_TOKEN", token(), "SUBMISSION", id);
    }

    @Test
    public void showsDetailsCommentsAndTheDisplayForTheFileKind() throws Exception {
        ImageSubmissionActivity png = open("101");
        assertEquals("Morning Meadow", text(png.findViewById(R.id.tvTitle)));
        assertEquals("By Kestrel_Fox", text(png.findViewById(R.id.tvUsername)));
        assertEquals("Dew on the grass, oil study.", text(png.findViewById(R.id.tvContent)));
        assertEquals(2, ((ViewGroup) png.findViewById(R.id.vgComments)).getChildCount());
        ImageView image = png.findViewById(R.id.ivSubmission);
        // The image loads asynchronously, so the drawable is checked only after the view has
        // become visible.
        assertTrue(waitFor(() -> image.getVisibility() == View.VISIBLE));
        assertTrue(image.getDrawable() instanceof BitmapDrawable);

        ImageSubmissionActivity gif = open("103");
        WebView web = gif.findViewById(R.id.wvSubmission);
        assertEquals(View.VISIBLE, web.getVisibility());
        // The GIF goes to a WebView as HTML, so the test looks for the media path in the data it
        // was given.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("/media/dance.gif"));

        ImageSubmissionActivity mp3 = open("102");
        assertEquals(View.VISIBLE, mp3.findViewById(R.id.rlDocument).getVisibility());
        assertEquals(View.GONE, mp3.findViewById(R.id.ivSubmission).getVisibility());
    }

    @Test
    public void starFlipsTheFavouriteOnTheServerAndBack() throws Exception {
        ImageSubmissionActivity screen = open("103");
        // The star icon is the first child of the favourite action, and it starts as an outline
        // because the seed data does not mark 103 as a favourite of this user.
        ImageView star = (ImageView) ((ViewGroup) screen.findViewById(R.id.actionFavourite)).getChildAt(0);
        assertEquals(R.drawable.ic_staroutline_white, shadowOf(star.getDrawable()).getCreatedFromResId());

        screen.findViewById(R.id.actionFavourite).performClick();
        assertTrue(waitFor(() -> shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.ic_starfilled_white));
        // The server toggles the favourite, so each click flips the stored value between "yes" and
        // "no".
        assertEquals("yes", submission("103").getJSONObject("response").getString("is_favourite"));

        screen.findViewById(R.id.actionFavourite).performClick();
        assertTrue(waitFor(() -> shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.ic_staroutline_white));
        assertEquals("no", submission("103").getJSONObject("response").getString("is_favourite"));
    }

    @Test
    public void commentAppearsAtOnceAndOnReopeningButOneLetterIsNotSent() throws Exception {
        ImageSubmissionActivity screen = open("101");
        EditText box = screen.findViewById(R.id.etComment);
        box.setText("x");
        screen.findViewById(R.id.actionComment).performClick();
        // The box stays enabled, which the test takes to mean that the one-letter comment was not
        // sent.
        assertTrue(box.isEnabled());

        box.setText("Nice light");
        screen.findViewById(R.id.actionComment).performClick();
        ViewGroup comments = screen.findViewById(R.id.vgComments);
        // The server appends new comments, so after this the seed data's two comments become
        // three, with the new one at index 2.
        assertTrue(waitFor(() -> comments.getChildCount() == 3));
        assertEquals("", box.getText().toString());

        ImageSubmissionActivity again = open("101");
        ViewGroup kept = again.findViewById(R.id.vgComments);
        assertEquals(3, kept.getChildCount());
        assertEquals("Nice light", text(kept.getChildAt(2).findViewById(R.id.tvContent)));
    }

    @Test
    public void downloadActionSavesTheImageToTheDevice() throws Exception {
        ImageSubmissionActivity screen = open("101");
        ViewGroup bar = (ViewGroup) screen.findViewById(R.id.caption).getParent();
        // The download action is added once the submission has loaded, which makes it the third
        // child of the caption's bar.
        assertTrue(waitFor(() -> bar.getChildCount() == 3));
        bar.getChildAt(2).performClick();
        // The saved file is named after the submission id, here 101.jpg under DCIM/FurAffinity.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/FurAffinity/101.jpg").length() > 0);
        assertEquals("Image Saved To Device", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownSubmissionShowsTheServersMessageAndCloses() throws Exception {
        // Id 999 is not in the seed data, so the server fails with its message. The screen shows
        // that message and finishes, which is what lets launchNextLoaded return early.
        ImageSubmissionActivity screen = open("999");
        assertTrue(screen.isFinishing());
        assertEquals("That submission does not exist.", ShadowToast.getTextOfLatestToast());
    }
}
