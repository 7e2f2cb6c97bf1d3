package studio.valnenia.furaffinitybrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static studio.valnenia.furaffinitybrowser.TestSupport.*;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import studio.valnenia.furaffinitybrowser.activities.ImageViewerActivity;
import studio.valnenia.furaffinitybrowser.util.ActivityStarter;
import studio.valnenia.furaffinitybrowser.v2.activities.ProfileActivity;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

    @Test
    public void showsTitleAuthorAndImageAndTheAvatarOpensTheProfile() throws Exception {
        resetServer();
        ActivityStarter.ImageViewer(host(), "Kestrel_Fox", "Morning Meadow", baseUrl() + "media/meadow.png");
        ImageViewerActivity screen = launchNext();
        assertEquals("Morning Meadow", text(screen.findViewById(R.id.tvTitle)));
        assertEquals("By Kestrel_Fox", text(screen.findViewById(R.id.tvUsername)));
        ImageView image = screen.findViewById(R.id.ivImage);
        assertTrue(waitFor(() -> image.getDrawable() instanceof BitmapDrawable));

        screen.findViewById(R.id.ivAvatar).performClick();
        Intent profile = nextStarted();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("KestrelFox", profile.getStringExtra("username"));
        assertTrue(screen.isFinishing());
    }
}
