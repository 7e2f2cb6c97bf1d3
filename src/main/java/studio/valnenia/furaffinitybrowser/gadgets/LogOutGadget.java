/*
 * Sends the stored session token to the sign-out URL as soon as it is constructed, on top of the
 * busy layout, and reports to a LogOutListener. The saved token is set to an empty string on
 * success, on server failure and on network failure alike, so the local session ends even when the
 * server call does not succeed. Cancel is the one callback that leaves the token untouched.
 */
package studio.valnenia.furaffinitybrowser.gadgets;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import studio.valnenia.furaffinitybrowser.Gadget;
import studio.valnenia.furaffinitybrowser.R;
import studio.valnenia.furaffinitybrowser.util.HttpHandler;
import studio.valnenia.furaffinitybrowser.util.SessionManager;

public class LogOutGadget extends Gadget {

    private SessionManager smToken;
    private HttpHandler httpHandler;
    private LogOutListener logListener = null;

    public LogOutGadget(Context context, LogOutListener listener) {
        super(context, R.layout.view_busy);

        this.httpHandler = new HttpHandler(context);
        smToken = new SessionManager(context);

        // The listener is assigned before the request starts, so callbacks made from fetch can
        // reach it; setLogOutListener can replace it later.
        this.logListener = listener;

        List<NameValuePair> lstParams = new ArrayList<NameValuePair>();
        lstParams.add(new BasicNameValuePair("SESSION_TOKEN", smToken.getToken()));

        httpHandler.fetch(context.getString(R.string.baseurl) + context.getString(R.string.urlSignOut), lstParams, hhListener);
    }

    public void setLogOutListener(LogOutListener listener) {
        this.logListener = listener;
    }

    private HttpHandler.RequestListener hhListener = new HttpHandler.RequestListener() {
        @Override
        public void onSuccessfulRequest(JSONObject response) {
            // The token is cleared before the listener runs, so the listener sees the logged-out
            // state.
            smToken.setToken("");
            if(logListener != null) logListener.onLogOut();
        }

        @Override
        public void onFailedRequest() {
            smToken.setToken("");
            if(logListener != null) logListener.onFail("Unable To Connect To Server");
        }

        @Override
        public void onNetworkFail() {
            smToken.setToken("");
            if(logListener != null) logListener.onFail("No Network Connection");
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * onFail is only called after the token has already been cleared.
     */
    public interface LogOutListener {
        public abstract void onLogOut();
        public abstract void onFail(String message);
    }
}
