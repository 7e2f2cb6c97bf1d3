/*
 * Opens a submission and taps its picture. It then checks that the viewer gets the server's
 * download URL and shows the title, the author and a bitmap, and that tapping the avatar opens the
 * author's profile and closes the viewer.
 */
package studio.valnenia.furaffinitybrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static studio.valnenia.furaffinitybrowser.TestSupport.*;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import studio.valnenia.furaffinitybrowser.activities.ImageViewerActivity;
import studio.valnenia.furaffinitybrowser.v2.activities.ProfileActivity;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

    @Test
    public void tappingTheSubmissionsPictureShowsTitleAuthorAndImageAndTheAvatarOpensTheProfile() throws Exception {
        resetServer();
        signIn("Pim", "pim-pw");
        ImageView picture = SubmissionTest.open("107").findViewById(R.id.ivSubmission);
        // Waits until the picture is shown before tapping it.
        assertTrue(waitFor(() -> picture.getVisibility() == View.VISIBLE));

        picture.performClick();
        Intent viewer = nextStarted();
        // The URL extra is compared with a fresh server answer, not a literal, so the check
        // follows whatever the server returns.
        assertEquals(post(R.string.urlGetSubmission, "SESSION_TOKEN", token(), "SUBMISSION", "107")
                .getJSONObject("response").getString("download_url"), viewer.getStringExtra("url"));
        ImageViewerActivity screen = launch(viewer);
        assertEquals("Autumn Meadow", text(screen.findViewById(R.id.tvTitle)));
        assertEquals("By Kestrel_Fox", text(screen.findViewById(R.id.tvUsername)));
        ImageView image = screen.findViewById(R.id.ivImage);
        // Waits until the image's drawable is a bitmap.
        assertTrue(waitFor(() -> image.getDrawable() instanceof BitmapDrawable));

        screen.findViewById(R.id.ivAvatar).performClick();
        Intent profile = nextStarted();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The author label shows an underscore, but the profile extra carries the name without it.
        assertEquals("KestrelFox", profile.getStringExtra("username"));
        assertTrue(screen.isFinishing());
    }
}
