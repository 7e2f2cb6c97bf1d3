/*
 * Builds a Gadget from the busy layout and writes the given message into its message text view,
 * skipping that step if the layout has no such view.
 */
package studio.valnenia.furaffinitybrowser.gadgets;

import android.content.Context;
import android.widget.TextView;

import studio.valnenia.furaffinitybrowser.Gadget;
import studio.valnenia.furaffinitybrowser.R;

public class BusyIndicationGadget extends Gadget {

    public BusyIndicationGadget(Context context, String strMessage) {
        super(context, R.layout.view_busy);

        TextView tv = (TextView)vgParent.findViewById(R.id.message);
        if(tv != null)
            tv.setText(strMessage);
    }
}
