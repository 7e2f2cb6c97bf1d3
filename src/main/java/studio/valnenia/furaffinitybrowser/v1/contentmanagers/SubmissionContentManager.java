/*
 * Fetches pages of image submissions for the session's feed and for a profile's gallery, scraps
 * and favourites, posts submission comments, and removes submissions from the feed. Each list
 * method adds the session token plus its own parameters and passes them to the protected request
 * method. That method turns the reply's "response" array into ImageSubmissionEntity objects for
 * the listener. The overloads without an offset pass null. removeFeedSubmission takes no listener
 * and reports failure only with a Toast on the stored Context.
 */
package studio.valnenia.furaffinitybrowser.v1.contentmanagers;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import studio.valnenia.furaffinitybrowser.R;
import studio.valnenia.furaffinitybrowser.entities.ImageSubmissionEntity;
import studio.valnenia.furaffinitybrowser.util.HttpHandler;

public class SubmissionContentManager extends ContentManager {


    public SubmissionContentManager(Context pContext){
        super(pContext);
    }
    /**
     * Success with any status other than "fail" is silent. A "fail" status, a missing status
     * field, a failed request and a network failure all show the same short Toast.
     */
    public void removeFeedSubmission(String submissionID){
        List<NameValuePair> lstParameters = new ArrayList<>();
        lstParameters.add(new BasicNameValuePair("SESSION_TOKEN", smToken.getToken()));
        lstParameters.add(new BasicNameValuePair("SUBMISSION", submissionID));

        httpHandler.fetch(context.getString(R.string.baseurl) + context.getString(R.string.urlRemoveFeedSubmission), lstParameters, new HttpHandler.RequestListener() {
            @Override
            public void onSuccessfulRequest(JSONObject data) {
                try {
                    if(data.getString("status").compareToIgnoreCase("fail") == 0) Toast.makeText(context, "Unable to remove submission", Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Unable to remove submission", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailedRequest() {
                Toast.makeText(context, "Unable to remove submission", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNetworkFail() {
                Toast.makeText(context, "Unable to remove submission", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {

            }
        });
    }
    public void request(ContentManagerListener listener, String identifier) {

    }

    public void requestFeed(ContentManagerListener listener) {
        // Get submissions
        requestFeed(listener, null);
    }

    /**
     * Only the feed pages by submission id, so only this path sends OFFSET and asks request to
     * drop the first array element. A null offset keeps every element.
     */
    public void requestFeed(ContentManagerListener listener, String offsetSubmissionID) {
        // Get submissions
        List<NameValuePair> lstParams = new ArrayList<>();
        lstParams.add(new BasicNameValuePair("SESSION_TOKEN", smToken.getToken()));

        if(offsetSubmissionID != null) {
            lstParams.add(new BasicNameValuePair("OFFSET", offsetSubmissionID));
            // Both branches call the same feed endpoint and differ only in the OFFSET parameter
            // and the skip flag.
            request(context.getString(R.string.baseurl) + context.getString(R.string.urlGetFeedSubmissions), lstParams, listener, true);
        }else{
            request(context.getString(R.string.baseurl) + context.getString(R.string.urlGetFeedSubmissions), lstParams, listener, false);
        }
    }

    public void requestGallary(ContentManagerListener listener, String username){
        // Get submissions
        requestGallary(listener, username, null);
    }

    /**
     * Gallery, scraps and favourites send the offset as PAGE instead of OFFSET and never set
     * offsetByOne, so their replies are delivered whole and the value is passed through as given.
     */
    public void requestGallary(ContentManagerListener listener, String username, String offsetSubmissionID) {
        // Get submissions
        List<NameValuePair> lstParams = new ArrayList<>();
        lstParams.add(new BasicNameValuePair("SESSION_TOKEN", smToken.getToken()));
        lstParams.add(new BasicNameValuePair("USERNAME", username));
        // A null offset sends no PAGE parameter, which is what the two-argument overload passes.
        if(offsetSubmissionID != null) lstParams.add(new BasicNameValuePair("PAGE", offsetSubmissionID));
        request(context.getString(R.string.baseurl) + context.getString(R.string.urlGetProfileGallery), lstParams, listener, false);
    }

    public void requestScrapes(ContentManagerListener listener, String username){
        // Get submissions
        requestScrapes(listener, username, null);
    }

    public void requestScrapes(ContentManagerListener listener, String username, String offsetSubmissionID) {
        // Get submissions
        List<NameValuePair> lstParams = new ArrayList<>();
        lstParams.add(new BasicNameValuePair("SESSION_TOKEN", smToken.getToken()));
        lstParams.add(new BasicNameValuePair("USERNAME", username));
        if(offsetSubmissionID != null) lstParams.add(new BasicNameValuePair("PAGE", offsetSubmissionID));
        // Same parameters as the gallery request; only the endpoint resource differs.
        request(context.getString(R.string.baseurl) + context.getString(R.string.urlGetProfileScraps), lstParams, listener, false);
    }

    public void requestFavourites(ContentManagerListener listener, String username){
        // Get submissions
        requestFavourites(listener, username, null);
    }

    public void requestFavourites(ContentManagerListener listener, String username, String offsetSubmissionID) {
        // Get submissions
        List<NameValuePair> lstParams = new ArrayList<>();
        lstParams.add(new BasicNameValuePair("SESSION_TOKEN", smToken.getToken()));
        lstParams.add(new BasicNameValuePair("USERNAME", username));
        if(offsetSubmissionID != null) lstParams.add(new BasicNameValuePair("PAGE", offsetSubmissionID));
        request(context.getString(R.string.baseurl) + context.getString(R.string.urlGetProfileFavourites), lstParams, listener, false);
    }

    /**
     * offsetByOne is a boxed Boolean that is unboxed in the callback, so callers pass a non-null
     * value; every caller in this class passes true or false.
     */
    protected void request(String url, List<NameValuePair> lstParams, final ContentManagerListener listener, final Boolean offsetByOne) {
        httpHandler.fetch(url, lstParams, new HttpHandler.RequestListener() {
            @Override
            public void onSuccessfulRequest(JSONObject data) {
                // Get submissions
                if(listener != null) {
                    List<Object> lstResults = new ArrayList<>();
                    // The status check ignores case. A reply lacking "status" or "response" throws
                    // JSONException and ends in onRequestFail with no partial results.
                    try {
                        // Ensure that we have a response
                        if(data.getString("status").compareToIgnoreCase("fail") == 0) {
                            listener.onRequestFail("Unknown Error Occurred");
                            return;
                        }

                        // Convert each json object into a submission entity
                        JSONArray jarSubmissions = data.getJSONArray("response");
                        int startFrom = 0;
                        // Skip the offset submission itself, which the server returns first
                        if(offsetByOne) startFrom = 1;

                        // With offsetByOne set, a reply of 25 elements yields 24 entities from
                        // indices 1 to 24. A one-element or empty reply yields an empty list,
                        // which is still delivered through onDataReceived.
                        for(int i=startFrom; i<jarSubmissions.length(); i++) {
                            JSONObject jobSubmission = jarSubmissions.getJSONObject(i);
                            // Each element gets a new entity filled by its own convertJSONObject,
                            // so results keep the array order.
                            ImageSubmissionEntity ise = new ImageSubmissionEntity();
                            ise.convertJSONObject(jobSubmission);
                            lstResults.add(ise);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onRequestFail("Unknown Error Occurred");
                        return;
                    }
                    listener.onDataReceived(lstResults);
                }
            }

            // Network failure is the only case with a distinct message; every other failure in
            // this request reports the generic text.
            @Override
            public void onNetworkFail() {
                if(listener != null) listener.onRequestFail("No Network Connection");
            }

            @Override
            public void onFailedRequest() {
                if(listener != null) listener.onRequestFail("Unknown Error Occurred");
            }

            // Nothing is reported after cancel(), so the listener gets neither callback for a
            // cancelled fetch.
            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Posts a comment on the given submission and, as with the journal comment method,
     * acknowledges success with an empty list.
     */
    public void comment(final ContentManagerListener listener, String submission_id, String comment) {
        List<NameValuePair> lstParams = new ArrayList<>();
        lstParams.add(new BasicNameValuePair("SESSION_TOKEN", smToken.getToken()));
        lstParams.add(new BasicNameValuePair("SUBMISSION", submission_id));
        lstParams.add(new BasicNameValuePair("COMMENT", comment));
        httpHandler.fetch(context.getString(R.string.baseurl) + context.getString(R.string.urlPostSubmissionComment), lstParams, new HttpHandler.RequestListener() {
            @Override
            public void onSuccessfulRequest(JSONObject data) {
                if(listener != null) {
                    List<Object> lstResults = new ArrayList<>();
                    // Only the status field is read, and any reply whose status is present and not
                    // "fail" counts as posted.
                    try {
                        // Ensure that we have a response
                        if(data.getString("status").compareToIgnoreCase("fail") == 0) {
                            listener.onRequestFail("Unknown Error Occurred");
                            return;
                        }

                        // The comment was posted successfully
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onRequestFail("Unknown Error Occurred");
                        return;
                    }
                    // The list is always empty here, so the call itself is the success signal.
                    listener.onDataReceived(lstResults);
                }
            }

            @Override
            public void onNetworkFail() {
                if(listener != null) listener.onRequestFail("No Network Connection");
            }

            @Override
            public void onFailedRequest() {
                if(listener != null) listener.onRequestFail("Unknown Error Occurred");
            }

            @Override
            public void onCancel() {

            }
        });
    }
}
