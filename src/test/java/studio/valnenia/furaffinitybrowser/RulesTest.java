/*
 * Checks parsing and display rules directly. It covers how SubmissionModel and SubmissionEntity
 * read JSON and fall back, which view SubmissionDisplayGadget shows for a URL, how the gadget
 * behaves when its image fetch fails, and that a fresh tab bar accepts an indicator. The JSON is
 * written with single quotes, which org.json accepts.
 */
package studio.valnenia.furaffinitybrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static studio.valnenia.furaffinitybrowser.TestSupport.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import studio.valnenia.furaffinitybrowser.entities.ImageSubmissionEntity;
import studio.valnenia.furaffinitybrowser.entities.SubmissionEntity;
import studio.valnenia.furaffinitybrowser.gadgets.TabBarGadget;
import studio.valnenia.furaffinitybrowser.gadgets.SubmissionDisplayGadget;
import studio.valnenia.furaffinitybrowser.imagemanager.ImageLoader;
import studio.valnenia.furaffinitybrowser.v2.models.SubmissionModel;
import studio.valnenia.furaffinitybrowser.v2.util.Const;

/** The parsing and display rules that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void submissionModelMapsTypeAndRatingWithFallbacks() throws Exception {
        // Lower-case story and capitalised Adult both map to their constants, and a missing title
        // stays null.
        SubmissionModel m = new SubmissionModel(new JSONObject("{'id':'7','type':'story','rating':'Adult'}"));
        assertEquals(Const.Type.STORY, m.type);
        assertEquals(Const.Rating.ADULT, m.rating);
        assertNull(m.title);

        // Unknown values fall back: video gives IMAGE and extreme gives GENERAL. A missing type
        // stays null, but a missing rating still becomes GENERAL.
        m = new SubmissionModel(new JSONObject("{'type':'video','rating':'extreme'}"));
        assertEquals(Const.Type.IMAGE, m.type);
        assertEquals(Const.Rating.GENERAL, m.rating);

        m = new SubmissionModel(new JSONObject("{}"));
        assertNull(m.type);
        assertEquals(Const.Rating.GENERAL, m.rating);

        // A thumbnail that is not an object ends parsing: keys read before it stay, later ones are unread.
        m = new SubmissionModel(new JSONObject("{'id':'8','thumbnail':'x','type':'audio'}"));
        assertEquals("8", m.id);
        assertNull(m.type);
    }

    @Test
    public void submissionEntityNormalisesRatingAndFavouriteAndKeepsWhatIsMissing() throws Exception {
        SubmissionEntity e = new ImageSubmissionEntity();
        // The rating is stored in lower case, a "Yes" favourite reads true, and a missing title
        // reads as empty text rather than null.
        e.convertJSONObject(new JSONObject("{'rating':'MATURE','is_favourite':'Yes','type':'audio','thumbnail':{'large':'l'}}"));
        assertEquals("mature", e.getRating());
        assertTrue(e.isFavourite());
        assertEquals("audio", e.getType());
        assertEquals("l", e.getThumbnailURLLarge());
        assertEquals("", e.getTitle());

        // The same entity is reused: an unknown rating becomes general, and keys absent from the
        // new JSON keep their earlier values, so the type is still audio.
        e.convertJSONObject(new JSONObject("{'rating':'odd','is_favourite':'no'}"));
        assertEquals("general", e.getRating());
        assertFalse(e.isFavourite());
        assertEquals("audio", e.getType());

        // A type given to the constructor survives parsing, and with no rating key the rating
        // stays empty.
        SubmissionEntity journal = new SubmissionEntity("journal");
        journal.convertJSONObject(new JSONObject("{'id':'3'}"));
        assertEquals("journal", journal.getType());
        assertEquals("", journal.getRating());
    }

    /**
     * Builds the gadget for a URL and returns the first of these four views, in this order, that
     * is visible, or 0 if none is.
     */
    private static int shown(Activity host, String url) {
        View v = new SubmissionDisplayGadget(host, url, url, null).getView();
        for (int id : new int[] { R.id.ivSubmission, R.id.wvSubmission, R.id.rlDocument, R.id.pbLoading })
            if (v.findViewById(id).getVisibility() == View.VISIBLE) return id;
        return 0;
    }

    @Test
    public void displayIsChosenByTheLastFourCharactersOfTheUrl() throws Exception {
        resetServer();
        Activity host = host();
        // Upper- and lower-case endings choose the same view: swf and gif go to the web view, wav
        // and pdf to the document panel.
        assertEquals(R.id.wvSubmission, shown(host, "http://h/a.SWF"));
        assertEquals(R.id.wvSubmission, shown(host, "http://h/a.gif"));
        assertEquals(R.id.rlDocument, shown(host, "http://h/a.wav"));
        assertEquals(R.id.rlDocument, shown(host, "http://h/a.pdf"));
        // A still image shows the spinner until its bitmap arrives.
        assertEquals(R.id.pbLoading, shown(host, baseUrl() + "media/meadow.jpeg"));
    }

    @Test
    public void anImageThatCannotBeFetchedKeepsTheSpinnerAndTellsTheListener() throws Exception {
        resetServer();
        // A one-element array lets the anonymous listener set a flag that the test can read.
        boolean[] failed = { false };
        View v = new SubmissionDisplayGadget(host(), baseUrl() + "media/missing.png", null, new ImageLoader.OnImageLoadListener() {
            public void onImageLoad(Bitmap b) { }

            public void onImageFail() {
                failed[0] = true;
            }
        }).getView();
        assertTrue(waitFor(() -> failed[0]));
        // After the failure the spinner stays visible, the image view stays hidden, and a toast
        // reports the failure.
        assertEquals(View.VISIBLE, v.findViewById(R.id.pbLoading).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.ivSubmission).getVisibility());
        assertEquals("Unable to load image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTabBarWithoutIconsYetTakesAnIndicatorMove() {
        // Passes as long as setting the indicator on a fresh tab bar throws nothing.
        new TabBarGadget(host()).setIndicator(1);
    }
}
