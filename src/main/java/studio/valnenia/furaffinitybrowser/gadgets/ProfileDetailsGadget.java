/*
 * Builds a profile panel in code: a scroll view holding a vertical details list, with a "Loading
 * Profile" busy indicator added after it. setContent fills the list with HTML profile text, a
 * divider, a "Watched By" row, another divider and a "Watching" row, and then removes the busy
 * view. addWatcher must come after setContent, because it appends avatar images to the first line
 * of one of those two rows. addStatistic builds value-over-name columns inside a container view,
 * if the root holds one.
 */
package studio.valnenia.furaffinitybrowser.gadgets;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import studio.valnenia.furaffinitybrowser.Gadget;
import studio.valnenia.furaffinitybrowser.R;
import studio.valnenia.furaffinitybrowser.imagemanager.ImageLoader;
import studio.valnenia.furaffinitybrowser.v2.util.UrlParser;

public class ProfileDetailsGadget extends Gadget {
    private ImageLoader iLoader;

    private BusyIndicationGadget gBusy;
    private LinearLayout llDetails;

    private ViewGroup vgWatching, vgWatchedBy;

    public ProfileDetailsGadget(Context context) {
        super(context, R.layout.view_framelayout);

        iLoader = new ImageLoader(context);

        // The panel's background is set from the colorBeta resource.
        this.vgParent.setBackgroundColor(context.getResources().getColor(R.color.colorBeta));

        ScrollView sv = new ScrollView(context);
        this.vgParent.addView(sv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        this.llDetails = new LinearLayout(context);
        // The list is WRAP_CONTENT high inside the scroll view, so it can grow taller than the
        // screen and scroll.
        sv.addView(this.llDetails, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.llDetails.setOrientation(LinearLayout.VERTICAL);

        // Added as a later sibling of the scroll view, where it stays until setContent removes it.
        this.gBusy = new BusyIndicationGadget(context, "Loading Profile");
        this.vgParent.addView(this.gBusy.getView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Each call appends a full set of rows and points vgWatching and vgWatchedBy at the newest
     * ones. The counts are shown with " users" appended, so "12" becomes "12 users".
     */
    public void setContent(String content, String usersWatching, String usersWatchedBy) {
        TextView tv = new TextView(context);
        // Html.fromHtml turns markup in the profile text, such as bold tags, into styled text.
        tv.setText(Html.fromHtml(content));
        tv.setBackgroundColor(context.getResources().getColor(R.color.colorDelta));
        tv.setTextColor(context.getResources().getColor(R.color.colorAlpha));

        // Converts 8 dp to pixels, and the cast truncates: density 2.0 gives 16 px, and density
        // 1.33 gives 10.64, which becomes 10.
        int pad = (int)(8 * this.context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);

        this.llDetails.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        View v =  new View(this.context);
        v.setBackgroundColor(context.getResources().getColor(R.color.colorGamma));
        // A view one pixel high and full width serves as a divider line.
        this.llDetails.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));


        // Inflated without a parent, so the layout params come from the addView call below.
        vgWatchedBy = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_profilewatching_item, null);
        TextView tv1 = (TextView) vgWatchedBy.findViewById(R.id.tvCaption);
        if(tv1 != null)
            tv1.setText("Watched By");

        tv = (TextView) vgWatchedBy.findViewById(R.id.tvValue);
        if(tv != null)
            tv.setText(usersWatchedBy + " users");

        this.llDetails.addView(vgWatchedBy, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));


        v =  new View(this.context);
        v.setBackgroundColor(context.getResources().getColor(R.color.colorGamma));
        this.llDetails.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

        vgWatching = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_profilewatching_item, null);

        tv1 = (TextView) vgWatching.findViewById(R.id.tvCaption);
        if(tv1 != null)
            tv1.setText("Watching");

        tv = (TextView) vgWatching.findViewById(R.id.tvValue);
        if(tv != null)
            tv.setText(usersWatching + " users");

        this.llDetails.addView(vgWatching, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Removing the busy view leaves the filled list as the only content.
        this.vgParent.removeView(gBusy.getView());
    }

    public void addWatcher(String username) {
        addWatcher(username, true);
    }

    /**
     * Each call adds one avatar with width 0 and weight 1 to the row's llFirst line, so the
     * avatars split the width equally; four avatars take a quarter each. The row fields are null
     * until setContent runs, so an earlier call throws NullPointerException, as does a null
     * isWatching on unboxing. The one-argument overload always targets the Watching row.
     */
    public void addWatcher(String username, Boolean isWatching) {
        LinearLayout llFirst;
        if(isWatching)
            llFirst = (LinearLayout)this.vgWatching.findViewById(R.id.llFirst);
        else
            llFirst = (LinearLayout) this.vgWatchedBy.findViewById(R.id.llFirst);

        ImageView iv = new ImageView(this.context);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setAdjustViewBounds(false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        llFirst.addView(iv, params);
        this.iLoader.DisplayImage(UrlParser.avatar(username), iv, R.drawable.ic_user_black, null);
    }

    /**
     * Adds a column of value over name to whichever view with id container lies under the root,
     * and does nothing if there is none.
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
