/*
 * Loads journal entries into a submission list view, either from the journal feed or, when a
 * username is given, from that user's profile journals. Construction stores the view, creates the
 * URL helper and starts one request. The shared listener turns a successful JSON response into
 * models appended to the view. Every outcome clears the view's loading flag, which fetchFeed
 * checks to refuse overlapping requests.
 */
package studio.valnenia.furaffinitybrowser.v2.controllers;

import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import studio.valnenia.furaffinitybrowser.imagemanager.ImageLoader;
import studio.valnenia.furaffinitybrowser.util.HttpHandler;
import studio.valnenia.furaffinitybrowser.v2.models.SubmissionModel;
import studio.valnenia.furaffinitybrowser.v2.util.UrlHelper;
import studio.valnenia.furaffinitybrowser.v2.views.SubmissionListItemView;
import studio.valnenia.furaffinitybrowser.v2.views.SubmissionListView;

public class JournalFeedController {

    private SubmissionListView slView;
    private ImageView ivDummy;
    private ImageLoader iLoader;
    private UrlHelper urlHelper;
    private SubmissionModel smLastItem = null;
    /**
     * Null selects the journal feed; any value selects that user's profile journals in fetchFeed.
     */
    private String strUsername;

    private HttpHandler.RequestListener hhfListener = new HttpHandler.RequestListener() {
        @Override
        public void onSuccessfulRequest(JSONObject response) {
            slView.isLoading(false);
            try {
                // Entries are appended only when both keys exist and status equals "success"
                // exactly; any other response adds nothing, and loading has already been cleared
                // above.
                if (response.has("status") && response.has("response")) {
                    if (response.getString("status").compareTo("success") == 0) {
                        JSONArray jsonArray = response.getJSONArray("response");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            smLastItem = new SubmissionModel(jsonArray.getJSONObject(i));
                            slView.add(smLastItem);
                        }
                    }
                }
            } catch (JSONException e) {
                // A JSONException ends the loop midway; entries appended before it stay in the
                // view.
                e.printStackTrace();
            }
        }

        @Override
        public void onNetworkFail() {
            slView.isLoading(false);
        }

        @Override
        public void onFailedRequest() {
            slView.isLoading(false);
        }

        @Override
        public void onCancel() {
            slView.isLoading(false);
        }
    };

    private SubmissionListItemView.SubmissionRemoveListener srListener = new SubmissionListItemView.SubmissionRemoveListener() {
        @Override
        public void requestRemoval(String id) {
            // Unknown ids are ignored; the row leaves the view before the server call, and the
            // null listener means the removal's outcome is not reported back.
            SubmissionModel sm = slView.find(id);
            if (sm != null) {
                slView.remove(sm);
                urlHelper.removeFeedJournal(id, null);
            }
        }
    };

    public JournalFeedController(SubmissionListView v) {
        // Only this feed constructor sets a removal listener on the view; the profile constructor
        // does not set one.
        v.setSubmissionRemoveListener(srListener);
        init(v);
    }

    public JournalFeedController(SubmissionListView v, String username) {
        strUsername = username;
        init(v);
    }

    private void init(SubmissionListView v) {
        slView = v;

        ivDummy = new ImageView(v.getView().getContext());
        iLoader = new ImageLoader(v.getView().getContext());

        urlHelper = new UrlHelper(v.getView().getContext());

        fetchFeed();
    }

    public void destroy() {
        urlHelper.cancel();
    }

    private void fetchFeed() {
        // The loading flag blocks a second request while one is outstanding; each listener
        // callback clears it.
        if (!slView.isLoading()) {
            slView.isLoading(true);
            slView.setAlert(null);

            if (strUsername == null)
                urlHelper.getFeedJournals(hhfListener);
            else
                urlHelper.getProfileJournals(strUsername, hhfListener);
        }
    }
}
