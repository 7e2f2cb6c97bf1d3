/*
 * Draws a row of equal-width icon tabs with an indicator bar under the selected one. addIcon
 * appends each icon in a padded, clickable cell that remembers its own position. Clicks,
 * setIndicator and resetIndicator all update intSelectedIcon and then call adjustIndicator, which
 * sizes and shifts the bar. A global layout listener reruns adjustIndicator on every layout pass,
 * so the bar gets placed once the container has a real width.
 */
package studio.valnenia.furaffinitybrowser.gadgets;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import studio.valnenia.furaffinitybrowser.Gadget;
import studio.valnenia.furaffinitybrowser.R;

public class TabBarGadget extends Gadget {
    /**
     * Index of the highlighted tab, counted in the order the icons were added.
     */
    private Integer                 intSelectedIcon = 0;
    /**
     * One params object shared by every cell, with zero width and weight 1, so the cells split the
     * container width equally.
     */
    private LinearLayout.LayoutParams   llParams;

    private LinearLayout            llContainer;
    private View                    vIndicator;

    /**
     * The bar's width is the container width divided by the tab count, and its left margin is the
     * selected index times that width. For example, 600px over 3 tabs with tab 2 selected gives a
     * 200px bar at 400px. Its height is 8dp, which is 16px at density 2. Nothing happens while
     * there are no tabs, so there is never a division by zero.
     */
    private void adjustIndicator() {
        if (vIndicator != null && llContainer != null && llContainer.getChildCount() > 0) {
            int width = llContainer.getWidth();
            width = width / llContainer.getChildCount();
            int xPos = intSelectedIcon * width;

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, (int) (8.0F * vIndicator.getContext().getResources().getDisplayMetrics().density));

            lp.setMargins(xPos, 0, 0, 0);

            vIndicator.setLayoutParams(lp);
        }
    }

    public TabBarGadget(Context context) {
        super(context, R.layout.gadget_tabbar);
        this.llContainer = (LinearLayout)vgParent.findViewById(R.id.container);

        this.vIndicator = vgParent.findViewById(R.id.indicator);

        // Before the first layout the container width is 0, so this listener is what gives the bar
        // its real size, and it keeps the bar aligned after later layouts.
        ViewTreeObserver observer = vIndicator.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustIndicator();
            }
        });

        llParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
    }

    public TabBarGadget(Context context, ViewStub vsParent) {
        super(context, vsParent, R.layout.gadget_tabbar);
        this.llContainer = (LinearLayout)vgParent.findViewById(R.id.container);

        this.vIndicator = vgParent.findViewById(R.id.indicator);

        ViewTreeObserver observer = vIndicator.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustIndicator();
            }
        });

        llParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
    }

    public void setIndicator(int position) {
        this.intSelectedIcon = position;
        adjustIndicator();
    }

    public void resetIndicator() {
        this.intSelectedIcon = 0;
        adjustIndicator();
    }

    public void addIcon(int drawable_id, final View.OnClickListener listener) {
        if (llContainer != null) {
            // The position is the child count before this add, so tabs are numbered 0, 1, 2 in the
            // order they were inserted.
            final Integer iPosition = llContainer.getChildCount();

            ImageView iv = new ImageView(context);
            iv.setImageResource(drawable_id);
            iv.setAdjustViewBounds(true);

            RelativeLayout rv = new RelativeLayout(context);
            rv.setGravity(Gravity.CENTER);
            int pad = (int) (4.0F * context.getResources().getDisplayMetrics().density);
            rv.setPadding(pad, pad, pad, pad);
            rv.addView(iv);
            rv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The indicator moves before the caller's listener runs, and with a null
                    // listener a click only moves the indicator.
                    intSelectedIcon = iPosition;
                    adjustIndicator();
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });

            llContainer.addView(rv, llParams);

            adjustIndicator();
        }
    }
}
