/*
 * Builds the submission detail screen and drives it. The constructor finds the views, wires the
 * favourite toggle and the comment button, and resizes the image container from the scroll view's
 * height on every layout pass. Callers then fill the screen through the setters. setFavourite must
 * run before the favourite button appears, because it stores the submission id and key that both
 * the favourite request and submitComment send. setImageURL or setSubmissionURL create the inner
 * SubmissionDisplayGadget, which saveToFile and getImageView read from. Comments are appended as
 * inflated rows, and a posted comment is added locally once the content manager reports success.
 */
package studio.valnenia.furaffinitybrowser.gadgets.feeds;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import studio.valnenia.furaffinitybrowser.Gadget;
import studio.valnenia.furaffinitybrowser.R;
import studio.valnenia.furaffinitybrowser.gadgets.SubmissionDisplayGadget;
import studio.valnenia.furaffinitybrowser.imagemanager.ImageLoader;
import studio.valnenia.furaffinitybrowser.util.ActivityStarter;
import studio.valnenia.furaffinitybrowser.util.HttpHandler;
import studio.valnenia.furaffinitybrowser.util.SessionManager;
import studio.valnenia.furaffinitybrowser.v1.contentmanagers.ContentManager;
import studio.valnenia.furaffinitybrowser.v1.contentmanagers.SubmissionContentManager;
import studio.valnenia.furaffinitybrowser.v2.util.UrlParser;

public class ImageSubmissionGadget extends Gadget {

    private LinearLayout llContainer;
    /**
     * scrollToTop casts this view's parent to ScrollView, so the layout must keep it as a direct
     * child of one.
     */
    private ViewGroup svOverlay;
    private ViewGroup vgComments;
    private TextView tvTitle;
    private TextView tvUsername;
    private TextView tvContent;
    private TextView tvDate;
    private ImageView ivAvatar;
    private ImageView ivImage;
    /**
     * Its first child must be the star ImageView, because both the click handler and setFavourite
     * cast getChildAt(0) to ImageView.
     */
    private ViewGroup vgFavourite;
    private EditText etComment;
    private ImageView ivComment;
    private ImageView ivCommentAvatar;
    private ProgressBar pbComment;

    private HttpHandler httpHandler;
    private SessionManager smToken;
    private SubmissionContentManager cmSubmission;
    private ImageLoader iLoader;
    /**
     * Stays null until setImageURL or setSubmissionURL runs, and is replaced on each call.
     * saveToFile returns early while it is null.
     */
    private SubmissionDisplayGadget gSubmissionDisplay;

    /**
     * Local favourite state. It is flipped only after the server reports success, never
     * optimistically.
     */
    private boolean bFavourite = false;
    private String strFavouriteKey = "";
    /**
     * Both stay empty until setFavourite runs. The favourite request and submitComment send
     * whatever value is stored at the time of the click.
     */
    private String strSubmissionID = "";

    public ImageSubmissionGadget(Context context) {
        super(context, R.layout.view_submission);

        // Initialize Handlers
        httpHandler = new HttpHandler(context);
        // Supplies the token for the favourite request and the username for the comment-box avatar
        // and for locally added comment rows.
        smToken = new SessionManager(context);
        cmSubmission = new SubmissionContentManager(context);
        iLoader = new ImageLoader(context);

        // Get Views
        this.llContainer = (LinearLayout) vgParent.findViewById(R.id.container);
        this.svOverlay = (ViewGroup) vgParent.findViewById(R.id.svOverlay);
        this.vgComments = (ViewGroup) vgParent.findViewById(R.id.vgComments);
        this.tvTitle = (TextView) vgParent.findViewById(R.id.tvTitle);
        this.tvUsername = (TextView) vgParent.findViewById(R.id.tvUsername);
        this.tvContent = (TextView) vgParent.findViewById(R.id.tvContent);
        this.tvDate = (TextView) vgParent.findViewById(R.id.tvDate);
        this.ivAvatar = (ImageView) vgParent.findViewById(R.id.ivAvatar);
        this.ivImage = (ImageView) vgParent.findViewById(R.id.ivImage);

        // Favourite Button
        this.vgFavourite = (ViewGroup) vgParent.findViewById(R.id.actionFavourite);
        if (vgFavourite != null) {
            // Kept hidden until setFavourite supplies the state, id and key, so the toggle cannot
            // be sent with empty values.
            vgFavourite.setVisibility(View.GONE);
            vgFavourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final View vi = vgFavourite.getChildAt(0);
                    // The star's visibility doubles as an in-flight flag. It stays invisible while
                    // a request is pending, so taps during that time are ignored, and every
                    // callback below makes it visible again.
                    if (vi.getVisibility() != View.VISIBLE) return;
                    vi.setVisibility(View.INVISIBLE);

                    List<NameValuePair> lstParameters = new ArrayList<NameValuePair>();
                    lstParameters.add(new BasicNameValuePair("SESSION_TOKEN", smToken.getToken()));
                    lstParameters.add(new BasicNameValuePair("SUBMISSION", strSubmissionID));
                    lstParameters.add(new BasicNameValuePair("KEY", strFavouriteKey));

                    httpHandler.fetch(v.getContext().getString(R.string.baseurl) + v.getContext().getString(R.string.urlPostSubmissionFavourite),
                            lstParameters,
                            new HttpHandler.RequestListener() {

                                @Override
                                public void onSuccessfulRequest(JSONObject jsonObject) {
                                    // The new state is derived by negating the local flag, not by
                                    // reading the response. Two successful taps therefore return
                                    // the icon to where it started.
                                    bFavourite = !bFavourite;
                                    vi.setVisibility(View.VISIBLE);
                                    if (bFavourite) {
                                        ((ImageView) vi).setImageResource(R.drawable.ic_starfilled_white);
                                        FlurryAgent.logEvent("Submission - Favourited");
                                    } else {
                                        ((ImageView) vi).setImageResource(R.drawable.ic_staroutline_white);
                                        FlurryAgent.logEvent("Submission - Unfavourited");
                                    }
                                }

                                @Override
                                public void onFailedRequest() {
                                    // Failure, network loss and cancellation only re-show the
                                    // star, leaving bFavourite and the icon unchanged so the user
                                    // can retry.
                                    vi.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onNetworkFail() {
                                    vi.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onCancel() {
                                    vi.setVisibility(View.VISIBLE);
                                }
                            });
                }
            });
        }


        // Comment Section
        View v = vgParent.findViewById(R.id.actionComment);
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ivComment is hidden while a comment is being posted, so this check blocks a
                    // second submission. The field is assigned a few lines below, before any click
                    // can arrive.
                    if (ivComment.getVisibility() == View.VISIBLE) {
                        submitComment();
                    }
                }
            });
        }
        this.etComment = (EditText) this.vgParent.findViewById(R.id.etComment);
        this.ivComment = (ImageView) this.vgParent.findViewById(R.id.ivComment);
        this.ivCommentAvatar = (ImageView) this.vgParent.findViewById(R.id.ivCommentAvatar);
        this.pbComment = (ProgressBar) this.vgParent.findViewById(R.id.pbComment);

        // Shows the logged-in user's avatar beside the comment box, falling back to the black user
        // icon.
        if (this.ivCommentAvatar != null) {
            iLoader.DisplayImage(
                    UrlParser.avatar(smToken.getUsername()),
                    this.ivCommentAvatar,
                    R.drawable.ic_user_black,
                    null);
        }

        // This code calculates the height of the container for loading the image.
        final ScrollView sv = (ScrollView) this.vgParent.findViewById(R.id.svContainer);
        final ViewTreeObserver observer = sv.getViewTreeObserver();
        // The listener is never removed, so it runs on every layout pass and the container keeps
        // tracking the scroll view's height.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (ImageSubmissionGadget.this.llContainer != null) {
                    // The height is the scroll view height minus 48dp converted to pixels. For
                    // example, at density 2.0 with a 1600px scroll view, 48dp is 96px and the
                    // container becomes 1504px tall.
                    ImageSubmissionGadget.this.llContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                                                         sv.getHeight() - (int) (48 * ImageSubmissionGadget.this.ivImage.getContext()
                                                                                                                                                                 .getResources()
                                                                                                                                                                 .getDisplayMetrics().density)));
                }
            }
        });
    }

    public void saveToFile(String submission_id) {
        // Does nothing until an image or submission URL has been set.
        if (gSubmissionDisplay == null) return;
    	ImageView ivImage = gSubmissionDisplay.getImageView();
        if (ivImage != null) {
            File root = Environment.getExternalStorageDirectory();

            // Creates DCIM and then DCIM/FurAffinity on external storage if they are missing. The
            // mkdirs results are not checked, so a failure only shows up when the file is opened.
            File fDcim = new File(root.getAbsolutePath() + "/DCIM/");
            if (!fDcim.exists()) fDcim.mkdirs();

            File fFurAffinityDir = new File(root.getAbsolutePath() + "/DCIM/FurAffinity/");
            if (!fFurAffinityDir.exists()) fFurAffinityDir.mkdirs();

            // The file name is the submission id, so saving the same submission again writes over
            // the earlier file. createNewFile returns false for an existing file, and the stream
            // then truncates it.
            File cachePath = new File(root.getAbsolutePath() + "/DCIM/FurAffinity/" + submission_id + ".jpg");
            ivImage.setDrawingCacheEnabled(true);
            ivImage.getDrawingCache();
	        // The saved pixels come from the display gadget's bitmap, not from the view's drawing
	        // cache.
	        Bitmap bitmap = gSubmissionDisplay.getBitmap();
	        Map<String, String> mParams = new HashMap<String, String>();
            try {
                cachePath.createNewFile();
                FileOutputStream ostream = new FileOutputStream(cachePath);
                try {
                    // Quality 100 JPEG. The finally block closes the stream even if compress
                    // throws.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                } finally {
                    ostream.close();
                }
                // Asks the media scanner to index the new file so gallery apps can list it. The
                // path must match cachePath.
                MediaScannerConnection.scanFile(vgParent.getContext(),
                        new String[]{
                                root.getAbsolutePath() + "/DCIM/FurAffinity/" + submission_id + ".jpg"
                        },
                        null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {

                            }
                        });
                Toast.makeText(ivImage.getContext(), "Image Saved To Device", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(ivImage.getContext(), "Unable To Save Image", Toast.LENGTH_SHORT).show();
	            mParams.put("Error Message",e.getMessage());
            }
	        // The event is logged on both outcomes. Only a failed save carries the "Error Message"
	        // parameter.
	        FlurryAgent.logEvent("Submission - Saved To Device",mParams);
        }
    }

    /**
     * Returns true only when it actually scrolled. That happens when the offset is above 48 raw
     * pixels (not dp), and in that case the view jumps to the top. At 48 or below the position is
     * left unchanged and the method returns false.
     */
    public boolean scrollToTop() {
        boolean success = false;
        if (this.svOverlay != null) {
            ScrollView sv = (ScrollView) svOverlay.getParent();
            if (sv.getScrollY() > 48) {
                sv.scrollTo(0, 0);
                success = true;
            }
        }
        return success;
    }

    /**
     * Requires setImageURL or setSubmissionURL to have run first, because it dereferences
     * gSubmissionDisplay directly.
     */
    public ImageView getImageView() {
        return gSubmissionDisplay.getImageView();
    }

    public void setTitle(String strTitle) {
        if (this.tvTitle != null) {
            this.tvTitle.setText(strTitle);
        }
    }

    public void setDate(String strDate) {
        if (this.tvDate != null) {
            this.tvDate.setText(strDate);
        }
    }

    public void setContent(String strContent) {
        if (this.tvContent != null) {
            // The content is parsed as HTML, so markup is rendered rather than shown as text.
            this.tvContent.setText(Html.fromHtml(strContent));
        }
    }

    /**
     * Stores the state, id and key that the favourite click and submitComment read later, then
     * reveals the button with the filled or outlined star matching isFav.
     */
    public void setFavourite(final boolean isFav, final String submission, final String key) {
        this.bFavourite = isFav;
        this.strFavouriteKey = key;
        this.strSubmissionID = submission;
        if (this.vgFavourite != null) {
            this.vgFavourite.setVisibility(View.VISIBLE);
            if (this.bFavourite) {
                ((ImageView) this.vgFavourite.getChildAt(0)).setImageResource(R.drawable.ic_starfilled_white);
            } else {
                ((ImageView) this.vgFavourite.getChildAt(0)).setImageResource(R.drawable.ic_staroutline_white);
            }
        }
    }

    public void setUsername(final String strUsername) {
        if (this.tvUsername != null) {
            // The name is wrapped in bold tags inside HTML, giving "By" followed by the bold
            // username. Tapping the avatar opens that user's profile.
            this.tvUsername.setText(Html.fromHtml("By <b>" + strUsername + "</b>"));
        }
        if (this.ivAvatar != null) {
            iLoader.DisplayImage(UrlParser.avatar(strUsername),
                    this.ivAvatar,
                    R.drawable.ic_user_white,
                    null);
            this.ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityStarter.Profile(v.getContext(), strUsername);
                }
            });
        }
    }

    /**
     * The same URL is passed as both the full image and the thumbnail. Without a container the
     * listener's onImageFail is called, so a caller waiting on the load still gets an answer.
     */
    public void setImageURL(String strURL, ImageLoader.OnImageLoadListener listener) {
        if (this.llContainer == null) {
            if (listener != null) listener.onImageFail();
            return;
        }



        gSubmissionDisplay = new SubmissionDisplayGadget(vgParent.getContext(),strURL,strURL,listener);

        // Removing the previous display before adding the new one keeps only one image in the
        // container.
        this.llContainer.removeAllViews();

        this.llContainer.addView(gSubmissionDisplay.getView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Unlike setImageURL, this returns without notifying the listener when the container is
     * missing. Here strThumb is passed separately from the full URL.
     */
    public void setSubmissionURL(String strURL, String strThumb, ImageLoader.OnImageLoadListener listener) {
        if (this.llContainer == null)  return;

        gSubmissionDisplay = new SubmissionDisplayGadget(vgParent.getContext(),strURL,strThumb,listener);

        this.llContainer.removeAllViews();

        this.llContainer.addView(gSubmissionDisplay.getView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /*
     * Comment Methods
     */

    public void clearComments() {
        if (this.vgComments != null) {
            // Removes every comment row. Call this before re-adding comments to avoid duplicates.
            this.vgComments.removeAllViews();
        }
    }

    /**
     * Rows are appended at the end, so they appear in call order. The username is bolded in the
     * header, and the content is rendered as HTML.
     */
    public void addComment(final String strUsername, final String strDate, final String strTitle, final String strContent) {
        if (this.vgComments == null) return;

        ViewGroup vgComment = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_usercomment, null);

        TextView tvCommentUsername = (TextView) vgComment.findViewById(R.id.tvUsername);
        if (tvCommentUsername != null) {
            tvCommentUsername.setText(Html.fromHtml("<b>" + strUsername + "</b> commented:"));
        }
        TextView tvCommentDate = (TextView) vgComment.findViewById(R.id.tvDate);
        if (tvCommentDate != null) {
            tvCommentDate.setText(strDate);
        }
        TextView tvCommentTitle = (TextView) vgComment.findViewById(R.id.tvTitle);
        if (tvCommentTitle != null) {
            tvCommentTitle.setText(strTitle);
        }
        TextView tvCommentContent = (TextView) vgComment.findViewById(R.id.tvContent);
        if (tvCommentContent != null) {
            tvCommentContent.setText(Html.fromHtml(strContent));
        }

        ImageView ivCommentUserAvatar = (ImageView) vgComment.findViewById(R.id.ivAvatar);
        if (ivCommentUserAvatar != null) {
            iLoader.DisplayImage(UrlParser.avatar(strUsername),
                    ivCommentUserAvatar,
                    R.drawable.ic_user_black,
                    null);
            // Tapping a commenter's avatar opens that commenter's profile.
            ivCommentUserAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityStarter.Profile(v.getContext(), strUsername);
                }
            });
        }
        vgComments.addView(vgComment);
    }

    public void submitComment() {
        if (this.etComment == null) return;
        final String comment = this.etComment.getText().toString();
        // Only text longer than one character is sent. For example, an empty box or "a" is
        // ignored, while "ok" is posted.
        if (comment == null || comment.length() <= 1) return;
        // The text box is disabled and the send icon is swapped for the progress bar until a
        // callback restores them. The hidden icon is what the click handler checks to block
        // repeats.
        this.etComment.setEnabled(false);

        if (ivComment != null && pbComment != null) {
            ivComment.setVisibility(View.GONE);
            pbComment.setVisibility(View.VISIBLE);
        }

        this.cmSubmission.comment(new ContentManager.ContentManagerListener() {
            @Override
            public void onDataReceived(List<Object> info) {
                // On success the comment is shown locally as a row by the current user with "Just
                // Now" and an empty title, instead of reloading the list. The captured text is
                // used, so the row shows exactly what was sent.
                addComment(smToken.getUsername(), "Just Now", "", comment);
                etComment.setText("");
                etComment.setEnabled(true);
                if (ivComment != null && pbComment != null) {
                    ivComment.setVisibility(View.VISIBLE);
                    pbComment.setVisibility(View.GONE);
                }
                FlurryAgent.logEvent("Comment on Submission");
            }

            @Override
            public void onRequestFail(String message) {
                // On failure the typed text stays in the box, so the user can retry without
                // retyping it.
                Toast.makeText(context,
                               "Unable to submit your comment.Please try again later.",
                               Toast.LENGTH_SHORT).show();
                etComment.setEnabled(true);
                if (ivComment != null && pbComment != null) {
                    ivComment.setVisibility(View.VISIBLE);
                    pbComment.setVisibility(View.GONE);
                }
            }
        }, strSubmissionID, comment);
    }

}
