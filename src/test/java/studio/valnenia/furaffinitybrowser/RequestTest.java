/*
 * Exercises the JSON and XML request handlers and the two paged list views against a reset server
 * with a signed-in session. Every listener callback appends a word to one shared list. A test can
 * therefore assert both which callback ran and that no other ran, and the list is cleared between
 * steps.
 */
package studio.valnenia.furaffinitybrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static studio.valnenia.furaffinitybrowser.TestSupport.*;

import android.app.Activity;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

import studio.valnenia.furaffinitybrowser.entities.SubmissionEntity;
import studio.valnenia.furaffinitybrowser.util.ExHttpHandler;
import studio.valnenia.furaffinitybrowser.util.HttpHandler;
import studio.valnenia.furaffinitybrowser.v1.views.JournalListView;
import studio.valnenia.furaffinitybrowser.v1.views.SubmissionListView;

/** The request handlers' failure and cancel paths, and the paged lists built on them. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    private Activity host;
    /**
     * Filled by every listener in this class, in call order.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        resetServer();
        signIn("Pim", "pim-pw");
        host = host();
    }

    /**
     * A new mutable list on each call, holding only the session token.
     */
    private List<NameValuePair> session() {
        return new ArrayList<>(Arrays.asList(new BasicNameValuePair("SESSION_TOKEN", token())));
    }

    private final HttpHandler.RequestListener jsonListener = new HttpHandler.RequestListener() {
        public void onSuccessfulRequest(JSONObject result) { calls.add("success " + (result != null)); }
        public void onFailedRequest() { calls.add("fail"); }
        public void onCancel() { calls.add("cancel"); }
        public void onNetworkFail() { calls.add("network"); }
    };

    private final ExHttpHandler.RequestListener xmlListener = new ExHttpHandler.RequestListener() {
        public void onSuccessfulRequest(Document result) { calls.add("success " + (result != null)); }
        public void onFailedRequest() { calls.add("fail"); }
        public void onCancel() { calls.add("cancel"); }
        public void onNetworkFail() { calls.add("network"); }
    };

    /**
     * Waits until at least n calls are recorded, then settles so that any stray extra callback is
     * also recorded before the list is compared.
     */
    private void awaitCalls(int n) {
        waitFor(() -> calls.size() >= n);
        settle(200);
    }

    @Test
    public void aFailedRequestIsOnlyAFailureAndACancelledOneOnlyACancel() {
        HttpHandler handler = new HttpHandler(host);
        // Nothing serves port 1 on localhost, and the handler reports that through onFailedRequest
        // alone, not onNetworkFail.
        handler.fetch("http://localhost:1/", session(), jsonListener);
        awaitCalls(1);
        assertEquals(Arrays.asList("fail"), calls);

        calls.clear();
        handler.fetch(baseUrl() + host.getString(R.string.urlGetFeedJournals), session(), jsonListener);
        // Cancelling straight after fetch drops the running count to zero at once and yields only
        // onCancel, never a late success.
        handler.cancel();
        assertEquals(0, handler.getRunningTasks());
        awaitCalls(1);
        assertEquals(Arrays.asList("cancel"), calls);
    }

    @Test
    public void anXmlRequestThatFailsOrIsNotXmlIsAFailureAndACancelIsACancel() {
        ExHttpHandler handler = new ExHttpHandler(host);
        handler.fetch("http://localhost:1/", session(), xmlListener);
        awaitCalls(1);
        assertEquals(Arrays.asList("fail"), calls);

        calls.clear();
        // The API server answers JSON, which no XML parser reads.
        handler.fetch(baseUrl() + host.getString(R.string.urlGetFeedJournals), session(), xmlListener);
        awaitCalls(1);
        assertEquals(Arrays.asList("fail"), calls);

        calls.clear();
        handler.fetch(baseUrl() + host.getString(R.string.urlGetFeedJournals), session(), xmlListener);
        handler.cancel();
        assertEquals(0, handler.getRunningTasks());
        awaitCalls(1);
        assertEquals(Arrays.asList("cancel"), calls);
    }

    /**
     * Reads every adapter item as a SubmissionEntity, so the helper serves the journal list as
     * well.
     */
    private static List<String> entityIds(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            ids.add(((SubmissionEntity) list.getAdapter().getItem(i)).getID());
        return ids;
    }

    @Test
    public void journalListShowsTheModeSetLastAndEndsWorkOnAnEmptyReply() {
        // A second mode is set before the first reply, so only the last mode's rows may show.
        // endWork is recorded so each finished load can be counted.
        JournalListView list = new JournalListView(host);
        list.setJournalListViewBusyListener(new JournalListView.JournalListViewBusyListener() {
            public void startWork() { }
            public void endWork() { calls.add("end"); }
        });
        list.setModeUser("Kestrel_Fox");
        list.setModeFeed();
        awaitCalls(1);
        assertEquals(Arrays.asList("202", "201"), entityIds(list));

        // An empty journal reply still ends work and leaves the adapter empty.
        list.setModeUser("Pim");
        awaitCalls(2);
        // Exactly two ends after settling means no load ended work an extra time.
        assertEquals(2, calls.size());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void submissionListShowsTheModeSetLastAndEndsWorkOnAnEmptyPage() {
        SubmissionListView list = new SubmissionListView(host);
        list.setSubmissionListViewBusyListener(new SubmissionListView.SubmissionListViewBusyListener() {
            public void startWork() { }
            public void endWork() { calls.add("end"); }
        });
        // The gallery mode is replaced at once by favourites, so only the favourites item is
        // listed.
        list.setModeGallary("Kestrel_Fox");
        list.setModeFavourites("Kestrel_Fox");
        awaitCalls(1);
        assertEquals(Arrays.asList("102"), entityIds(list));

        // An empty scraps page ends work once and clears the earlier rows.
        list.setModeScrapes("Pim");
        awaitCalls(2);
        assertEquals(2, calls.size());
        assertEquals(0, list.getAdapter().getCount());
    }
}
