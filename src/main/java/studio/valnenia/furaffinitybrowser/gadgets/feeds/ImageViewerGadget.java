/*
 * A viewer that fills the title, the "By" username line, the author avatar and the main image
 * entirely in its constructor, with no later setters. Tapping the avatar opens the author's
 * profile and then tries to close the hosting screen.
 */
package studio.valnenia.furaffinitybrowser.gadgets.feeds;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import studio.valnenia.furaffinitybrowser.Gadget;
import studio.valnenia.furaffinitybrowser.R;
import studio.valnenia.furaffinitybrowser.imagemanager.ImageLoader;
import studio.valnenia.furaffinitybrowser.util.ActivityStarter;

public class ImageViewerGadget extends Gadget {

    private ImageLoader iLoader;

    public ImageViewerGadget(Context context, final String strUsername, String strTitle, String strURL) {
        super(context, R.layout.view_imageviewer);
        this.iLoader = new ImageLoader(context);

        TextView tvTitle = (TextView) vgParent.findViewById(R.id.tvTitle);
        if (tvTitle != null) {
            tvTitle.setText(strTitle);
        }

        TextView tvUsername = (TextView) vgParent.findViewById(R.id.tvUsername);
        if (tvUsername != null) {
            tvUsername.setText(Html.fromHtml("By <b>" + strUsername + "</b>"));
        }

        ImageView iv = (ImageView) vgParent.findViewById(R.id.ivAvatar);
        if (iv != null) {
            // The username is lowercased with the English locale, so the avatar address does not
            // change with the device language.
            String urlAvatar = "https://a.facdn.net/" + strUsername.toLowerCase(Locale.ENGLISH) + ".gif";
            this.iLoader.DisplayImage(urlAvatar, iv, null);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityStarter.Profile(v.getContext(), strUsername);
                    // The cast fails when the context is not an Activity. That exception is
                    // swallowed, and the profile has already been started either way.
                    try {
                        ((Activity) v.getContext()).finish();
                    } catch (Exception e) {
                    }
                }
            });
        }

        ImageView ivImage = (ImageView) vgParent.findViewById(R.id.ivImage);
        if (ivImage != null) {
            this.iLoader.DisplayImage(strURL, ivImage, null);
        }

    }
}
