/*
 * Builds the request for each remote feed, profile and watch action, and hands it to one shared
 * HttpHandler. Each request is a full URL and a parameter list. Every list starts with the session
 * token, read from the SessionManager at call time, and then adds the action's own fields. The URL
 * is the base URL string resource joined to a path resource for that action. Results reach the
 * caller only through the RequestListener passed in, and cancel() goes to the same handler that
 * every request uses.
 */
package studio.valnenia.furaffinitybrowser.v2.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import studio.valnenia.furaffinitybrowser.R;
import studio.valnenia.furaffinitybrowser.util.HttpHandler;
import studio.valnenia.furaffinitybrowser.util.SessionManager;

public class UrlHelper
{
    /**
     * Kept so the base URL and the path resource for each action can be read on every call.
     */
    private Context context;
    /**
     * One handler serves every request made through this helper, so cancel() reaches the same
     * handler those requests went through.
     */
    private HttpHandler httpHandler;
    private SessionManager smToken;

    public UrlHelper(Context context)
    {
        this.context = context;

        httpHandler = new HttpHandler(context);
        // getToken() is called again for each request; this class never stores the token itself.
        smToken = new SessionManager(context);
    }

    public void cancel()
    {
        httpHandler.cancel();
    }

    /**
     * Parameters go in the order token, then submission id; every method below puts the token
     * first in the same way.
     */
    public void removeFeedSubmission(String submission_id, HttpHandler.RequestListener listener)
    {
        List<NameValuePair> lstParams = new ArrayList<NameValuePair>();
        lstParams.add(new BasicNameValuePair("SESSION_TOKEN", smToken.getToken()));
        lstParams.add(new BasicNameValuePair("SUBMISSION", submission_id));
        // The URL is plain string concatenation of two resources, so the path resource must carry
        // any separator it needs.
        httpHandler.fetch(context.getString(R.string.baseurl) + context.getString(R.string.urlRemoveFeedSubmission), lstParams, listener);
    }

    public void removeFeedJournal(String journal_id, HttpHandler.RequestListener listener)
    {
        List<NameValuePair> lstParams = new ArrayList<NameValuePair>();
        lstParams.add(new BasicNameValuePair("SESSION_TOKEN", smToken.getToken()));
        lstParams.add(new BasicNameValuePair("JOURNAL", journal_id));
        httpHandler.fetch(context.getString(R.string.baseurl) + context.getString(R.string.urlRemoveFeedJournal), lstParams, listener);
    }

    /**
     * Pages the submission feed. A null last id leaves OFFSET out, so only the token is sent;
     * otherwise that id is sent as OFFSET.
     */
    public void getFeedSubmissions(String last_submission_id, HttpHandler.RequestListener listener)
    {
        List<NameValuePair> lstParams = new ArrayList<NameValuePair>();
        lstParams.add(new BasicNameValuePair("SESSION_TOKEN", smToken.getToken()));
        if(last_submission_id != null)
            lstParams.add(new BasicNameValuePair("OFFSET", last_submission_id));
        httpHandler.fetch(context.getString(R.string.baseurl) + context.getString(R.string.urlGetFeedSubmissions), lstParams, listener);
    }

    public void getProfileGallerySubmissions(String username, int page, HttpHandler.RequestListener listener)
    {
        List<NameValuePair> lstParams = new ArrayList<NameValuePair>();
        lstParams.add(new BasicNameValuePair("SESSION_TOKEN", smToken.getToken()));
        lstParams.add(new BasicNameValuePair("USERNAME", username));
        // The page number is sent as its decimal string, e.g. page 2 becomes "2"; no range check
        // is made here.
        lstParams.add(new BasicNameValuePair("PAGE", Integer.toString(page)));
        httpHandler.fetch(context.getString(R.string.baseurl) + context.getString(R.string.urlGetProfileGallery), lstParams, listener);
    }

    /**
     * Sends the same fields as the gallery request; only the path resource differs.
     */
    public void getProfileScrapsSubmissions(String username, int page, HttpHandler.RequestListener listener)
    {
        List<NameValuePair> lstParams = new ArrayList<NameValuePair>();
        lstParams.add(new BasicNameValuePair("SESSION_TOKEN", smToken.getToken()));
        lstParams.add(new BasicNameValuePair("USERNAME", username));
        lstParams.add(new BasicNameValuePair("PAGE", Integer.toString(page)));
        httpHandler.fetch(context.getString(R.string.baseurl) + context.getString(R.string.urlGetProfileScraps), lstParams, listener);
    }

    /**
     * Sends the same fields as the gallery and scraps requests, with the favourites path.
     */
    public void getProfileFavouritesSubmissions(String username, int page, HttpHandler.RequestListener listener)
    {
        List<NameValuePair> lstParams = new ArrayList<NameValuePair>();
        lstParams.add(new BasicNameValuePair("SESSION_TOKEN", smToken.getToken()));
        lstParams.add(new BasicNameValuePair("USERNAME", username));
        lstParams.add(new BasicNameValuePair("PAGE", Integer.toString(page)));
        httpHandler.fetch(context.getString(R.string.baseurl) + context.getString(R.string.urlGetProfileFavourites), lstParams, listener);
    }

    /**
     * Shorthand that passes null, so the overload below fills in the session's own username.
     */
    public void getProfileShouts(HttpHandler.RequestListener listener)
    {
        getProfileShouts(null, listener);
    }

    public void getProfileShouts(String username, HttpHandler.RequestListener listener)
    {
        List<NameValuePair> lstParams = new ArrayList<NameValuePair>();
        lstParams.add(new BasicNameValuePair("SESSION_TOKEN", smToken.getToken()));
        // USERNAME is always sent: a null argument falls back to the username held by the session
        // manager.
        if(username != null)
            lstParams.add(new BasicNameValuePair("USERNAME", username));
        else
            lstParams.add(new BasicNameValuePair("USERNAME", smToken.getUsername()));
        httpHandler.fetch(context.getString(R.string.baseurl) + context.getString(R.string.urlGetProfileShouts), lstParams, listener);
    }

    /**
     * The journal feed sends no paging field, only the token.
     */
    public void getFeedJournals(HttpHandler.RequestListener listener)
    {
        List<NameValuePair> lstParams = new ArrayList<NameValuePair>();
        lstParams.add(new BasicNameValuePair("SESSION_TOKEN", smToken.getToken()));
        httpHandler.fetch(context.getString(R.string.baseurl) + context.getString(R.string.urlGetFeedJournals), lstParams, listener);
    }

    public void getProfileJournals(String username, HttpHandler.RequestListener listener)
    {
        List<NameValuePair> lstParams = new ArrayList<NameValuePair>();
        lstParams.add(new BasicNameValuePair("SESSION_TOKEN", smToken.getToken()));
        lstParams.add(new BasicNameValuePair("USERNAME", username));
        httpHandler.fetch(context.getString(R.string.baseurl) + context.getString(R.string.urlGetProfileJournals), lstParams, listener);
    }

    /**
     * The caller supplies KEY along with the username; this class does not create it.
     */
    public void watchUser(String username, String key, HttpHandler.RequestListener listener)
    {
        List<NameValuePair> lstParams = new ArrayList<NameValuePair>();
        lstParams.add(new BasicNameValuePair("SESSION_TOKEN", smToken.getToken()));
        lstParams.add(new BasicNameValuePair("USERNAME", username));
        lstParams.add(new BasicNameValuePair("KEY", key));
        httpHandler.fetch(context.getString(R.string.baseurl) + context.getString(R.string.urlSubmitUserWatch), lstParams, listener);
    }

    /**
     * Mirrors watchUser but uses the unwatch path; both send the token, USERNAME and KEY in that
     * order.
     */
    public void unwatchUser(String username, String key, HttpHandler.RequestListener listener)
    {
        List<NameValuePair> lstParams = new ArrayList<NameValuePair>();
        lstParams.add(new BasicNameValuePair("SESSION_TOKEN", smToken.getToken()));
        lstParams.add(new BasicNameValuePair("USERNAME", username));
        lstParams.add(new BasicNameValuePair("KEY", key));
        httpHandler.fetch(context.getString(R.string.baseurl) + context.getString(R.string.urlSubmitUserUnwatch), lstParams, listener);
    }
}
