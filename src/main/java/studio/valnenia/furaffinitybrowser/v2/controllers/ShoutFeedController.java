/*
 * Loads profile shouts into a submission list view through a single request made at construction.
 * The request listener parses a successful JSON response into submission models and appends them
 * in order. Every callback clears the view's loading flag so fetchFeed can run again.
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
import studio.valnenia.furaffinitybrowser.v2.views.SubmissionListView;

public class ShoutFeedController {

    private SubmissionListView slView;
    private ImageView ivDummy;
    private ImageLoader iLoader;
    private UrlHelper urlHelper;
    private SubmissionModel smLastItem = null;

    private HttpHandler.RequestListener hhfListener = new HttpHandler.RequestListener() {
        @Override
        public void onSuccessfulRequest(JSONObject response) {
            slView.isLoading(false);
            try {
                // Nothing is added unless both keys are present and status equals "success"
                // exactly; the loading flag is already off either way.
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
                // A parse error ends the loop early, keeping entries already appended.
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

    public ShoutFeedController(SubmissionListView v) {
        // slView must be set before fetchFeed runs, because fetchFeed reads the view's loading
        // state.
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
        // Skips the call while a request is outstanding, so repeated calls do not stack requests.
        if (!slView.isLoading()) {
            slView.isLoading(true);
            slView.setAlert(null);

            urlHelper.getProfileShouts(hhfListener);
        }
    }
}
