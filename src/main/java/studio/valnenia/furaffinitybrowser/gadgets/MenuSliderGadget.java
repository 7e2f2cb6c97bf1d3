/*
 * A slide-out menu panel that starts hidden and shows the signed-in user's avatar, with actions
 * for viewing the profile and logging out. During construction it also requests the profile and
 * fills a row of statistics from the reply. The avatar and the profile action both open the
 * profile of the user name that SessionManager holds at click time; log-out hands off to
 * ActivityStarter. show, hide and isVisible only change or read the root view's visibility.
 * Statistics appear only when the reply's status is not "fail" and it carries a statistics object;
 * failed requests add nothing.
 */
package studio.valnenia.furaffinitybrowser.gadgets;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import studio.valnenia.furaffinitybrowser.Gadget;
import studio.valnenia.furaffinitybrowser.R;
import studio.valnenia.furaffinitybrowser.imagemanager.ImageLoader;
import studio.valnenia.furaffinitybrowser.util.ActivityStarter;
import studio.valnenia.furaffinitybrowser.util.HttpHandler;
import studio.valnenia.furaffinitybrowser.util.SessionManager;
import studio.valnenia.furaffinitybrowser.v2.util.UrlParser;

public class MenuSliderGadget extends Gadget {

    private SessionManager smToken;
    private ImageLoader iLoader;
    private HttpHandler httpHandler;

    public MenuSliderGadget(Context context) {
        super(context, R.layout.gadget_menuslider);
        // The panel starts GONE, so callers must call show to reveal it.
        hide();

        smToken = new SessionManager(context);
        iLoader = new ImageLoader(context);

        // UrlParser builds the avatar URL from the stored user name; the white user icon is the
        // placeholder resource passed to the loader.
        String urlAvatar = UrlParser.avatar(smToken.getUsername());
        ImageView iv = (ImageView) vgParent.findViewById(R.id.ivAvatar);
        if(iv != null) {
            iLoader.DisplayImage(urlAvatar, iv,  R.drawable.ic_user_white, null);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user name is read at click time, not captured during construction.
                    ActivityStarter.Profile(v.getContext(), smToken.getUsername());
                }
            });
        }

        View v = vgParent.findViewById(R.id.actionProfile);
        if(v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityStarter.Profile(v.getContext(), smToken.getUsername());
                }
            });
        }

        v = vgParent.findViewById(R.id.actionLogOut);
        if(v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityStarter.LogOut(v.getContext());
                }
            });
        }

        this.httpHandler = new HttpHandler(context);

        List<NameValuePair> lstParams = new ArrayList<NameValuePair>();
        lstParams.add(new BasicNameValuePair("SESSION_TOKEN", smToken.getToken()));
        // Underscores are removed from the stored user name before it is sent, so "a_b" becomes
        // "ab". getUsername must not return null here, or replace throws NullPointerException.
        lstParams.add(new BasicNameValuePair("USERNAME", smToken.getUsername().replace("_", "")));
        httpHandler.fetch(context.getString(R.string.baseurl) + context.getString(R.string.urlGetProfile),  lstParams, hhListener);
    }

    public boolean isVisible() {
        return (vgParent.getVisibility() == View.VISIBLE);
    }

    public void show() {
        vgParent.setVisibility(View.VISIBLE);
    }

    public void hide() {
        vgParent.setVisibility(View.GONE);
    }

    public void setDividerWidth(int width) {
    }

    protected HttpHandler.RequestListener hhListener = new HttpHandler.RequestListener() {
        @Override
        public void onSuccessfulRequest(JSONObject response) {
            try {
                // Any status other than "fail", in any letter case, counts as success. Each
                // counter is added only if present, in the order page views, submissions,
                // favourites. A JSONException stops the remaining additions, but columns already
                // added stay.
                if(response.getString("status").compareToIgnoreCase("fail") != 0) {
                    JSONObject jobResponse = response.getJSONObject("response");

                    if(jobResponse.has("statistics")) {
                        JSONObject jobStats = jobResponse.getJSONObject("statistics");

                        if(jobStats.has("pageviews"))
                            addStatistic("Page Views", jobStats.getString("pageviews"));

                        if(jobStats.has("submissions"))
                            addStatistic("Submissions", jobStats.getString("submissions"));

                        if(jobStats.has("favourites"))
                            addStatistic("Favourites", jobStats.getString("favourites"));
                    }
                }
            } catch (JSONException e) {}
        }

        @Override
        public void onFailedRequest() {

        }

        @Override
        public void onNetworkFail() {

        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Appends one column to the container view, with the value in 18sp text above the name and
     * both centred. Width 0 with weight 1 makes all columns share the row equally, so three
     * statistics take a third each. Nothing is added if the layout has no container.
     */
    public void addStatistic(String name, String value) {
        LinearLayout ll = (LinearLayout)vgParent.findViewById(R.id.container);
        if(ll != null) {
            LinearLayout llStat = new LinearLayout(context);
            llStat.setOrientation(LinearLayout.VERTICAL);
            llStat.setGravity(Gravity.CENTER);

            TextView tv = new TextView(context);
            tv.setText(value);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(18);
            llStat.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            tv = new TextView(context);
            tv.setText(name);
            tv.setGravity(Gravity.CENTER);
            llStat.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ll.addView(llStat, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
    }
}
