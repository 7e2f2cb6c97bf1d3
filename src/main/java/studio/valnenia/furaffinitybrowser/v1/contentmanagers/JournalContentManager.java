/*
 * Fetches journal lists and posts journal comments, sending the stored session token with each
 * fetch. requestFeed and requestProfile build their parameter lists and hand them to the protected
 * request method. That method parses the JSON reply into SubmissionEntity objects tagged "journal"
 * and reports them through the listener. comment sends its own fetch and reports an empty list on
 * success. Every path maps a "fail" status, a JSON error or a failed request to onRequestFail, and
 * a network failure to a separate message.
 */
package studio.valnenia.furaffinitybrowser.v1.contentmanagers;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import studio.valnenia.furaffinitybrowser.R;
import studio.valnenia.furaffinitybrowser.entities.SubmissionEntity;
import studio.valnenia.furaffinitybrowser.util.HttpHandler;

public class JournalContentManager extends ContentManager {


    public JournalContentManager(Context pContext){
        super(pContext);
    }

    public void request(ContentManagerListener listener, String identifier) {

    }

    public void requestFeed(ContentManagerListener listener) {
        // Get feed of journals
        List<NameValuePair> lstParams = new ArrayList<>();
        lstParams.add(new BasicNameValuePair("SESSION_TOKEN", smToken.getToken()));
        // The endpoint URL is the base URL string resource joined with the endpoint path resource,
        // and only the token is sent.
        request(context.getString(R.string.baseurl) + context.getString(R.string.urlGetFeedJournals), lstParams, listener);

    }

    public void requestProfile(ContentManagerListener listener, String username) {
        List<NameValuePair> lstParams = new ArrayList<>();
        lstParams.add(new BasicNameValuePair("SESSION_TOKEN", smToken.getToken()));
        lstParams.add(new BasicNameValuePair("USERNAME", username));
        request(context.getString(R.string.baseurl) + context.getString(R.string.urlGetProfileJournals), lstParams, listener);
    }

    /**
     * Shared by the feed and profile calls. The listener may be null, in which case the fetch
     * still runs but nothing is parsed or reported.
     */
    protected void request(String url, List<NameValuePair> lstParams, final ContentManagerListener listener) {
        httpHandler.fetch(url, lstParams, new HttpHandler.RequestListener() {
            @Override
            public void onSuccessfulRequest(JSONObject data) {
                if(listener != null) {
                    // Get journals
                    List<Object> lstResults = new ArrayList<>();
                    // A reply without a string "status" field or a "response" array throws
                    // JSONException and ends in onRequestFail. The status check ignores case, so
                    // "FAIL" also counts as failure.
                    try {
                        // Ensure that we have a response
                        if(data.getString("status").compareToIgnoreCase("fail") == 0) {
                            listener.onRequestFail("Unknown Error Occurred");
                            return;
                        }

                        // Convert each json object into a journal entity
                        JSONArray jarSubmissions = data.getJSONArray("response");
                        // An empty array still reaches onDataReceived with an empty list, and
                        // entries keep array order; for example, three journals give a three-item
                        // list.
                        for(int i=0; i<jarSubmissions.length(); i++) {
                            JSONObject jobSubmission = jarSubmissions.getJSONObject(i);
                            SubmissionEntity ise = new SubmissionEntity("journal");
                            ise.convertJSONObject(jobSubmission);
                            lstResults.add(ise);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onRequestFail("Unknown Error Occurred");
                        return;
                    }
                    // Reached only when every element was read, because a JSONException on any
                    // element discards the entries already built.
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

            // Nothing happens here, so neither onDataReceived nor onRequestFail fires for a fetch
            // cancelled through cancel().
            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Posts a comment on the journal with the given id. Success carries no data, so the listener
     * receives an empty list as the acknowledgement.
     */
    public void comment(final ContentManagerListener listener, String journal_id, String comment) {
        List<NameValuePair> lstParams = new ArrayList<>();
        lstParams.add(new BasicNameValuePair("SESSION_TOKEN", smToken.getToken()));
        lstParams.add(new BasicNameValuePair("JOURNAL", journal_id));
        lstParams.add(new BasicNameValuePair("COMMENT", comment));
        httpHandler.fetch(context.getString(R.string.baseurl) + context.getString(R.string.urlPostJournalComment), lstParams, new HttpHandler.RequestListener() {
            @Override
            public void onSuccessfulRequest(JSONObject data) {
                if(listener != null) {
                    List<Object> lstResults = new ArrayList<>();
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
                    // Called with the empty list only when the status is present and is not
                    // "fail".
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
