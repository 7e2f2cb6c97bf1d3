/*
 * Pages submissions into a list view, from the main feed or, given a username, from that user's
 * gallery, scraps or favourites listing. fetchFeed runs at construction and again from the
 * view-load listener as rows near the end are shown. Each successful response appends models,
 * advances the page counter and may mark the listing complete. The main feed pages by the id of
 * the last appended item, while profile listings page by number. The loading flag and bComplete
 * together keep at most one request running and stop fetching after an empty page.
 */
package studio.valnenia.furaffinitybrowser.v2.controllers;

import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import studio.valnenia.furaffinitybrowser.imagemanager.ImageLoader;
import studio.valnenia.furaffinitybrowser.util.HttpHandler;
import studio.valnenia.furaffinitybrowser.v2.models.SubmissionModel;
import studio.valnenia.furaffinitybrowser.v2.util.Const;
import studio.valnenia.furaffinitybrowser.v2.util.UrlHelper;
import studio.valnenia.furaffinitybrowser.v2.views.SubmissionListItemView;
import studio.valnenia.furaffinitybrowser.v2.views.SubmissionListView;

public class SubmissionFeedController {

    private SubmissionListView slView;
    private ImageView ivDummy;
    private ImageLoader iLoader;
    private UrlHelper urlHelper;
    /**
     * Cursor for the main feed; it also tells onSuccessfulRequest whether the response is the
     * first page.
     */
    private SubmissionModel smLastItem = null;
    public Const.GalleryType cGalleryType = Const.GalleryType.GALLERY;
    private String strUsername = null;
    /**
     * One-based page number for profile listings, advanced only after a successful response.
     */
    private Integer page = 1;
    /**
     * Set once a successful response holds no entries; fetchFeed then never requests again for
     * this controller.
     */
    private Boolean bComplete = false;

    private SubmissionListView.OnSubmissionViewLoadListener slvListener = new SubmissionListView.OnSubmissionViewLoadListener() {
        @Override
        public void OnSubmissionViewLoad(int position) {
            // Prefetches once the loaded row is among the last 20. With 50 items, position 30 or
            // later triggers a fetch; with fewer than 20 items, any position does.
            if (position >= slView.count() - 20) {
                fetchFeed();
            }
        }
    };

    private HttpHandler.RequestListener hhfListener = new HttpHandler.RequestListener() {
        @Override
        public void onSuccessfulRequest(JSONObject response) {
            slView.isLoading(false);
            try {
                if (response.has("status") && response.has("response")) {
                    if (response.getString("status").compareTo("success") == 0) {
                        JSONArray jsonArray = response.getJSONArray("response");

                        // Incremented for the main feed too, where the page number is not sent.
                        page++;

                        if (jsonArray.length() == 0)
                            bComplete = true;

                        int offset = 0;
                        //Skip the first entry of later main feed pages: the offset submission itself
                        if (smLastItem != null && strUsername == null)
                            offset = 1;
                        // smLastItem is tested before the loop replaces it. Page one (null)
                        // therefore keeps index 0, each later main-feed page starts at index 1,
                        // and profile pages always start at 0.
                        for (int i = offset; i < jsonArray.length(); i++) {
                            smLastItem = new SubmissionModel(jsonArray.getJSONObject(i));
                            slView.add(smLastItem);

                            // Requests the large thumbnail through the image loader into the
                            // placeholder view rather than a list row; items without a large
                            // thumbnail are skipped.
                            if (smLastItem.thumbnailLarge != null)
                                iLoader.DisplayImage(smLastItem.thumbnailLarge, ivDummy, null);
                        }
                    }
                }
            } catch (JSONException e) {
                // A parse error stops the loop; page has already advanced, and items added so far
                // remain.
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
            // Unknown ids are ignored; the row is removed locally first, and the server result is
            // not observed since no listener is passed.
            SubmissionModel sm = slView.find(id);
            if (sm != null) {
                slView.remove(sm);
                urlHelper.removeFeedSubmission(id, null);
            }
        }
    };

    public SubmissionFeedController(SubmissionListView v) {
        // Only the main-feed constructor sets the row-removal listener.
        v.setSubmissionRemoveListener(srListener);
        init(v);
    }

    public SubmissionFeedController(SubmissionListView v, String username, Const.GalleryType galleryType) {
        strUsername = username;
        // galleryType decides which profile listing fetchFeed requests.
        cGalleryType = galleryType;
        init(v);
    }

    private void init(SubmissionListView v) {
        slView = v;

        ivDummy = new ImageView(v.getView().getContext());
        iLoader = new ImageLoader(v.getView().getContext());

        urlHelper = new UrlHelper(v.getView().getContext());

        // Registered before the first fetch so that later rows shown can trigger further pages.
        v.setOnSubmissionViewLoadListener(slvListener);

        fetchFeed();
    }

    public void destroy() {
        urlHelper.cancel();
    }

    private void fetchFeed() {
        // Also stops overlapping requests from repeated scroll callbacks.
        if (!slView.isLoading() && !bComplete) {
            slView.isLoading(true);
            slView.setAlert(null);

            if (strUsername == null) {
                //Main feed
                if (smLastItem == null) {
                    //No last item because we are just starting a fetch
                    urlHelper.getFeedSubmissions(null, hhfListener);
                } else {
                    //We have a last item, we'll fetch after that item id
                    urlHelper.getFeedSubmissions(smLastItem.id, hhfListener);
                }
            } else {
                //Profile feed
                if (cGalleryType.compareTo(Const.GalleryType.GALLERY) == 0)
                    urlHelper.getProfileGallerySubmissions(strUsername, page, hhfListener);
                else if (cGalleryType.compareTo(Const.GalleryType.SCRAPS) == 0)
                    urlHelper.getProfileScrapsSubmissions(strUsername, page, hhfListener);
                else if (cGalleryType.compareTo(Const.GalleryType.FAVOURITES) == 0)
                    urlHelper.getProfileFavouritesSubmissions(strUsername, page, hhfListener);
            }
        }
    }
}
