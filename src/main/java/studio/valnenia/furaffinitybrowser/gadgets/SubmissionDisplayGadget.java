/*
 * Shows one submission in a layout, choosing how to display it from the last four characters of
 * the submission URL. The constructors store the URLs and listener, find the progress bar and call
 * init. Audio and unknown types go to a tappable document panel, .flv/.swf to a plugin-enabled
 * WebView, GIFs to a WebView img tag, and still images to an ImageView filled by ImageLoader. Each
 * path hides the progress bar once its view is shown. For still images that waits for the load
 * callback, which also keeps the bitmap and passes success or failure on to the caller's listener.
 */
package studio.valnenia.furaffinitybrowser.gadgets;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.Locale;

import studio.valnenia.furaffinitybrowser.Gadget;
import studio.valnenia.furaffinitybrowser.R;
import studio.valnenia.furaffinitybrowser.imagemanager.ImageLoader;

public class SubmissionDisplayGadget extends Gadget {
    private String strURL;
    private String strTHUMB;
    /**
     * Lower-cased last four characters of strURL, set by init and used only there to pick the
     * display path.
     */
    private String strEXT;

    private ProgressBar pbLoading;
    /**
     * The caller's listener, which may be null; only the still-image path in loadImage calls it.
     */
    private ImageLoader.OnImageLoadListener oilListener;
    /**
     * Set only when a still image finishes loading, so it stays null for other types and after a
     * failed load.
     */
    private Bitmap bmpImage;

    public SubmissionDisplayGadget(Context context, String urlSubmission, String urlThumbnail, ImageLoader.OnImageLoadListener listener) {
        super(context, R.layout.view_submissiondisplay_image);

        this.oilListener = listener;
        this.strURL = urlSubmission;
        this.strTHUMB = urlThumbnail;

        pbLoading = (ProgressBar)vgParent.findViewById(R.id.pbLoading);

        init();
    }

    /**
     * Same setup as the other constructor, but the layout goes into the given ViewStub. pbLoading
     * must be found before init, because the load methods may dismiss it straight away.
     */
    public SubmissionDisplayGadget(Context context, ViewStub vsParent, String urlSubmission, String urlThumbnail, ImageLoader.OnImageLoadListener listener) {
        super(context, vsParent, R.layout.view_submissiondisplay_image);

        this.oilListener = listener;
        this.strURL = urlSubmission;
        this.strTHUMB = urlThumbnail;

        pbLoading = (ProgressBar)vgParent.findViewById(R.id.pbLoading);

        init();
    }

    public void dismissProgressBar() {
        if (pbLoading != null) {
            pbLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Needs a strURL of at least four characters, or substring throws. Example: "…/art.JPEG"
     * lower-cases to "…/art.jpeg", giving the suffix "jpeg", so the dotless four-letter entries
     * are what match .jpeg and .tiff.
     */
    public void init() {

        String s = strURL.toLowerCase(Locale.ENGLISH);
        this.strEXT = s.substring(s.length() - 4);

        if (strEXT.compareToIgnoreCase(".mp3") == 0 || strEXT.compareToIgnoreCase(".wav") == 0)
        {
            loadDocument();
        } else if (strEXT.compareToIgnoreCase(".flv") == 0 || strEXT.compareToIgnoreCase(".swf") == 0) {
            loadFlash();
        } else if (strEXT.compareToIgnoreCase(".gif") == 0) {
            loadAnimation();
        } else if (strEXT.compareToIgnoreCase(".jpg") == 0 || strEXT.compareToIgnoreCase(".png") == 0 ||  strEXT.compareToIgnoreCase("jpeg") == 0 || strEXT.compareToIgnoreCase(".tif") == 0 || strEXT.compareToIgnoreCase("tiff") == 0 || strEXT.compareToIgnoreCase(".bmp") == 0) {
            loadImage();
        } else {
            // Anything unrecognised, including URLs with no extension, falls back to the document
            // panel so it can still be opened by another app.
            loadDocument();
        }
    }

    public void loadFlash() {
        WebView wv = (WebView)vgParent.findViewById(R.id.wvSubmission);
        if (wv != null) {
            // JavaScript and the plugin state are turned on so the embedded object can run. The
            // URL is HTML-encoded so quotes or ampersands in it don't end the data attribute
            // early.
            wv.getSettings().setJavaScriptEnabled(true);
            wv.getSettings().setPluginState(WebSettings.PluginState.ON);

            String html = "<object width=\"100%\" type='application/x-shockwave-flash' data=\"" + TextUtils.htmlEncode(strURL) + "\"></object>";
            final String mimeType = "text/html";
            final String encoding = "utf-8";

            wv.loadDataWithBaseURL("null", html, mimeType, encoding, "");
            wv.setVisibility(View.VISIBLE);

            dismissProgressBar();
        }
    }

    public void loadAnimation() {
        WebView wv = (WebView)vgParent.findViewById(R.id.wvSubmission);
        if (wv != null) {
            // Wrapping the GIF in an img tag lets the WebView render it scaled to the full width.
            String html = "<html><body style='background:#202224;'><img src=\"" + TextUtils.htmlEncode(strURL) + "\" width='100%' /></body></html>";
            final String mimeType = "text/html";
            final String encoding = "utf-8";

            wv.loadDataWithBaseURL("null", html, mimeType, encoding, "");
            wv.setVisibility(View.VISIBLE);

            dismissProgressBar();
        }
    }

    public void loadDocument() {
        RelativeLayout rlDocument = (RelativeLayout)vgParent.findViewById(R.id.rlDocument);
        if (rlDocument != null) {
            // The panel is shown and the progress bar hidden at once. A tap first toasts the URL,
            // then asks the system to open it with an ACTION_VIEW intent.
            rlDocument.setVisibility(View.VISIBLE);

            dismissProgressBar();

            rlDocument.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Toast.makeText(v.getContext(), strURL, Toast.LENGTH_LONG).show();

                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(strURL));
                        v.getContext().startActivity(i);
                    } catch (ActivityNotFoundException e) { // if no APP found
                        // When no app can handle the URL, the tap ends with a toast instead of an
                        // uncaught exception.
                        Toast.makeText(v.getContext(), "Unable to open this document", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            });
        }

        // The thumbnail is loaded with no listener, so its outcome affects neither the progress
        // bar nor oilListener.
        ImageView ivDocument = (ImageView)vgParent.findViewById(R.id.ivDocument);
        if (ivDocument != null) {
            ImageLoader iLoader = new ImageLoader(vgParent.getContext());
            iLoader.DisplayImage(strTHUMB, ivDocument, null);
        }
    }

    /**
     * The ImageView stays hidden and the progress bar stays up until onImageLoad. On failure the
     * bar is left showing, and only a toast and the caller's onImageFail follow.
     */
    public void loadImage() {
        final ImageView iv = (ImageView)vgParent.findViewById(R.id.ivSubmission);
        if (iv != null) {
            final ImageLoader iLoader = new ImageLoader(vgParent.getContext());
            iLoader.DisplayImage(strURL, iv, new ImageLoader.OnImageLoadListener() {
                @Override
                public void onImageLoad(Bitmap b) {
                    iv.setVisibility(View.VISIBLE);

                    dismissProgressBar();

                    bmpImage = b;

                    if (oilListener != null) {
                        oilListener.onImageLoad(b);
                    }
                }

                @Override
                public void onImageFail() {
                    Toast.makeText(vgParent.getContext(), "Unable to load image", Toast.LENGTH_SHORT).show();

                    if (oilListener != null) {
                        oilListener.onImageFail();
                    }
                }
            });
        }
    }

    public ImageView getImageView() {
        return (ImageView)vgParent.findViewById(R.id.ivSubmission);
    }

    public Bitmap getBitmap() {
        return bmpImage;
    }

    /**
     * True only once a still image has loaded, because onImageLoad is the one place here that
     * makes ivSubmission visible.
     */
    public boolean isImage() {
        return vgParent.findViewById(R.id.ivSubmission).getVisibility() == View.VISIBLE;
    }
}
