/*
 * Shows a user's avatar and a row of equally wide statistic columns on the proilestats layout.
 * setUsername loads the avatar into the avatar image, and each addStatistic call appends one
 * column to the container view.
 */
package studio.valnenia.furaffinitybrowser.gadgets;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import studio.valnenia.furaffinitybrowser.Gadget;
import studio.valnenia.furaffinitybrowser.R;
import studio.valnenia.furaffinitybrowser.imagemanager.ImageLoader;

public class ProfileStatsGadget extends Gadget {

    private ImageLoader iLoader;

    public ProfileStatsGadget(Context context) {
        super(context, R.layout.view_proilestats);

        iLoader = new ImageLoader(context);
    }

    /**
     * The avatar URL is the urlAvatar format string filled in with the lower-cased name.
     * Locale.ENGLISH keeps the lower-casing independent of the device locale. Nothing happens if
     * the layout has no avatar view, and a null username throws.
     */
    public void setUsername(String username) {
        ImageView iv = (ImageView) vgParent.findViewById(R.id.ivAvatar);
        if(iv != null)
            iLoader.DisplayImage(String.format(context.getString(R.string.urlAvatar), username.toLowerCase(Locale.ENGLISH)), iv,  R.drawable.ic_user_white, null);
    }

    /**
     * Width 0 with weight 1 splits the container evenly, so two statistics take half each; the
     * value uses 18sp text above its name.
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
