/*
 * Action bar with a caption, a menu button and any number of added icon buttons, all inside one
 * inflated layout. The caption and menu views are looked up once in the constructor, and the
 * setters do nothing when either view is missing.
 */
package studio.valnenia.furaffinitybrowser.gadgets.actionbars;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import studio.valnenia.furaffinitybrowser.Gadget;
import studio.valnenia.furaffinitybrowser.R;

public class SimpleActionBarGadget extends Gadget {
    /**
     * Both views may be null if the layout lacks the id, which is why each setter checks for them
     * first.
     */
    TextView                tvCaption;
    ViewGroup               vMenuAction;

    public SimpleActionBarGadget(Context context) {
        super(context, R.layout.gadget_actionbars_simple);
        tvCaption = (TextView)vgParent.findViewById(R.id.caption);
        vMenuAction = (ViewGroup)vgParent.findViewById(R.id.actionMenu);
    }

    public SimpleActionBarGadget(Context context, ViewStub viewStub) {
        super(context, viewStub, R.layout.gadget_actionbars_simple);
        tvCaption = (TextView)vgParent.findViewById(R.id.caption);
        vMenuAction = (ViewGroup)vgParent.findViewById(R.id.actionMenu);
    }

    public void setCaption(String caption) {
        if (tvCaption != null) {
            tvCaption.setText(caption);
        }
    }

    public void setMenuIconResource(int res_id) {
        if (vMenuAction != null) {
            // Expects the first child of the menu view to be an ImageView, because the cast fails
            // for any other view.
            ImageView iv = (ImageView)vMenuAction.getChildAt(0);
            if (iv != null) {
                iv.setImageResource(res_id);
            }
        }
    }

    public void setOnMenuActionClickListener(View.OnClickListener listener) {
        if (vMenuAction != null) {
            vMenuAction.setOnClickListener(listener);
        }
    }

    /**
     * Each action is an ImageView inside a clickable RelativeLayout with 8dp padding (16px at
     * density 2). It is appended to the root view after the children already there.
     */
    public void addAction(int drawable_id, View.OnClickListener listener) {
        RelativeLayout rv = new RelativeLayout(context);
        rv.setOnClickListener(listener);

        ImageView iv = new ImageView(context);
        iv.setAdjustViewBounds(true);
        iv.setImageResource(drawable_id);
        rv.addView(iv, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        int pad = (int) (8.0F * context.getResources().getDisplayMetrics().density);
        rv.setPadding(pad, pad, pad, pad);

        this.vgParent.addView(rv, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }
}
