/*
 * Wraps one inflated row in a list of submissions, journals and shouts. Its child views are cached
 * in a holder stored as the row's tag, so a recycled row can be wrapped again without lookups.
 * Callers set the id, avatar, type, rating, title and thumbnail. Type and rating feed two derived
 * displays, the sentence after the username and the type icon with its rating label, and these are
 * rebuilt whenever their inputs change. Tapping the thumbnail or title opens an item by its stored
 * id, the avatar opens a profile, and the remove button asks for confirmation before calling a
 * removal listener.
 */
package studio.valnenia.furaffinitybrowser.v2.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import studio.valnenia.furaffinitybrowser.R;
import studio.valnenia.furaffinitybrowser.imagemanager.ImageLoader;
import studio.valnenia.furaffinitybrowser.util.ActivityStarter;
import studio.valnenia.furaffinitybrowser.v2.util.Const;
import studio.valnenia.furaffinitybrowser.v2.util.UrlParser;

public class SubmissionListItemView
{
    /**
     * Child views are found once, when the row is inflated. Any of them may be null if the layout
     * lacks it, which is why every use below checks for null.
     */
    static class ViewHolder
    {
        public ImageView ivAvatar;
        public ImageView ivType;
        public ImageView ivThumbnail;
        public TextView tvUsername;
        public TextView tvTitle;
        public TextView tvRating;
        public LinearLayout llActions;
        public View vRemove;
    }

    protected ViewGroup vgParent;
    protected ViewHolder vhComponents;

    /**
     * The row counts as an image with a general rating until setType and setRating are called.
     * These two values drive both derived displays and what a tap opens.
     */
    protected Const.Type cType = Const.Type.IMAGE;
    protected Const.Rating cRating = Const.Rating.GENERAL;
    /**
     * Stays null until setID is called; while it is null, taps on the thumbnail or title do
     * nothing.
     */
    protected String strID = null;
    protected String strUsername = null;

    public SubmissionListItemView(Context context)
    {
        // Inflated without a parent; whoever takes getView() attaches the row.
        vgParent = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.v2_listitem_submission, null);

        vhComponents = new ViewHolder();
        vhComponents.ivAvatar = (ImageView)vgParent.findViewById(R.id.ivAvatar);
        vhComponents.ivThumbnail = (ImageView)vgParent.findViewById(R.id.ivThumbnail);
        vhComponents.ivType = (ImageView)vgParent.findViewById(R.id.ivType);
        vhComponents.tvUsername = (TextView)vgParent.findViewById(R.id.tvUsername);
        vhComponents.tvTitle = (TextView)vgParent.findViewById(R.id.tvTitle);
        vhComponents.tvRating = (TextView)vgParent.findViewById(R.id.tvRating);
        vhComponents.vRemove = vgParent.findViewById(R.id.actionRemove);
        vhComponents.llActions = (LinearLayout)vgParent.findViewById(R.id.llActions);

        // Storing the holder as the tag lets the recycling constructor get the child views back
        // from a reused row.
        vgParent.setTag(vhComponents);

        // Clears any action views added earlier. The remove button starts hidden until a remove
        // listener is set.
        removeActions();

        // oclSubmission is set by a field initializer, which Java runs before this constructor
        // body, so it is non-null here.
        if(vhComponents.ivThumbnail != null)
            vhComponents.ivThumbnail.setOnClickListener(oclSubmission);
        if(vhComponents.tvTitle != null)
            vhComponents.tvTitle.setOnClickListener(oclSubmission);
        if(vhComponents.vRemove != null)
            vhComponents.vRemove.setVisibility(View.GONE);
    }

    /**
     * Wraps a row again after it was made by the first constructor; the view must carry that
     * holder as its tag.
     */
    public SubmissionListItemView(Context context, View v)
    {
        vgParent = (ViewGroup)v;
        vhComponents = (ViewHolder)v.getTag();

        // Action views and the remove button are reset as for a new row. Other child views keep
        // their old content until the setters overwrite it.
        removeActions();

        if(vhComponents.ivThumbnail != null)
            vhComponents.ivThumbnail.setOnClickListener(oclSubmission);
        if(vhComponents.tvTitle != null)
            vhComponents.tvTitle.setOnClickListener(oclSubmission);
        if(vhComponents.vRemove != null)
            vhComponents.vRemove.setVisibility(View.GONE);
    }

    protected void removeActions()
    {
        if(vhComponents.llActions != null)
            vhComponents.llActions.removeAllViews();
    }

    public void setID(String id)
    {
        strID = id;
    }

    public void setUsername(String username)
    {
        strUsername = username;
        // The sentence after the name depends on cType, so it is rebuilt here and again in
        // setType.
        updateUsernameField();
    }

    protected void updateUsernameField()
    {
        // While no username is set, nothing is written and the line stays as it was.
        if(strUsername != null)
        {
            // Example: for user "ann" and type JOURNAL the line becomes "<b>ann</b> wrote a new
            // journal.", with the name shown in bold.
            String display = "<b>" + strUsername + "</b> ";
            // A compareTo result of zero picks the matching type. Story and text share one
            // sentence, and any type not listed gets a generic one.
            if(cType.compareTo(Const.Type.IMAGE) == 0)
                display += "submitted an image.";
            else if(cType.compareTo(Const.Type.AUDIO) == 0)
                display += "recored an audio track.";
            else if(cType.compareTo(Const.Type.STORY) == 0)
                display += "created a new piece.";
            else if(cType.compareTo(Const.Type.TEXT) == 0)
                display += "created a new piece.";
            else if(cType.compareTo(Const.Type.SHOUT) == 0)
                display += "shouted.";
            else if(cType.compareTo(Const.Type.JOURNAL) == 0)
                display += "wrote a new journal.";
            else
                display += "uploaded a submission.";
            setUsernameDisplay(display);
        }
    }

    protected void updateRatingDisplay()
    {
        if(vhComponents.ivType != null)
        {
            // The picture icon is the default, used for IMAGE and for any type not matched below.
            int res_id = R.drawable.ic_picture;
            if(cType.compareTo(Const.Type.AUDIO) == 0)
                res_id = R.drawable.ic_microphone_black;
            else if(cType.compareTo(Const.Type.STORY) == 0)
                res_id = R.drawable.ic_feed;
            else if(cType.compareTo(Const.Type.TEXT) == 0)
                res_id = R.drawable.ic_feed;
            else if(cType.compareTo(Const.Type.SHOUT) == 0)
                res_id = R.drawable.ic_megaphone;
            else if(cType.compareTo(Const.Type.JOURNAL) == 0)
                res_id = R.drawable.ic_journal_black;
            vhComponents.ivType.setImageResource(res_id);
        }

        if(vhComponents.tvRating != null)
        {
            // Shout and journal types replace the rating label whatever the rating is; e.g. SHOUT
            // with ADULT shows "Shout". Otherwise any rating but MATURE or ADULT shows "General".
            String display = "General";
            if(cType.compareTo(Const.Type.SHOUT) == 0)
                display = "Shout";
            else if(cType.compareTo(Const.Type.JOURNAL) == 0)
                display = "Journal";
            else if(cRating.compareTo(Const.Rating.MATURE) == 0)
                display = "Mature";
            else if(cRating.compareTo(Const.Rating.ADULT) == 0)
                display = "Adult";
            vhComponents.tvRating.setText(display);
        }
    }

    public void setUsernameDisplay(String text)
    {
        // The text is parsed as HTML, so the bold name from updateUsernameField is drawn in bold.
        if(vhComponents.tvUsername != null)
            vhComponents.tvUsername.setText(Html.fromHtml(text));
    }

    /**
     * A null username shows the default image and clears the username line and the avatar's tap.
     * Otherwise the username line is set as well, and tapping the avatar opens that profile.
     */
    public void setAvatar(ImageLoader iLoader, final String username, int resource_id_default)
    {
        // Setting the click listener to null stops a recycled row from opening the previous user's
        // profile.
        if(username == null)
        {
            setUsernameDisplay("");
            if(vhComponents.ivAvatar != null)
            {
                vhComponents.ivAvatar.setImageResource(resource_id_default);
                vhComponents.ivAvatar.setOnClickListener(null);
            }
        }
        else
        {
            // setUsername builds the sentence from the current cType, so a later setType is needed
            // to match it to a new type.
            setUsername(username);
            if(vhComponents.ivAvatar != null)
            {
                final String urlAvatar = UrlParser.avatar(username);

                iLoader.DisplayImage(urlAvatar, vhComponents.ivAvatar, resource_id_default, null);
                vhComponents.ivAvatar.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Uses the captured final username, so each row's listener opens the
                        // profile it was bound with.
                        ActivityStarter.Profile(v.getContext(), username);
                    }
                });
            }
        }
    }

    /**
     * Sets the thumbnail visible again, because a recycled row may have had it hidden by
     * hideThumbnail.
     */
    public void setThumbnail(ImageLoader iLoader, String url, int resource_id_default)
    {
        if(vhComponents.ivThumbnail != null)
        {
            iLoader.DisplayImage(url, vhComponents.ivThumbnail, resource_id_default, null);
            vhComponents.ivThumbnail.setVisibility(View.VISIBLE);
        }
    }

    public void hideThumbnail()
    {
        if(vhComponents.ivThumbnail != null)
            vhComponents.ivThumbnail.setVisibility(View.GONE);
    }

    /**
     * A null listener hides the button and any other listener shows it. A non-null call to this
     * method or to setSubmissionRemoveListener replaces the button's click listener, so the later
     * call wins.
     */
    public void setOnRemoveClickListener(View.OnClickListener listener)
    {
        if(vhComponents.vRemove != null)
        {
            vhComponents.vRemove.setOnClickListener(listener);
            if(listener == null)
                vhComponents.vRemove.setVisibility(View.GONE);
            else
                vhComponents.vRemove.setVisibility(View.VISIBLE);
        }
    }

    public void setTitle(String title)
    {
        if(vhComponents.tvTitle != null)
            vhComponents.tvTitle.setText(Html.fromHtml(title));
    }

    /**
     * Refreshes both the username sentence and the icon and rating label, since both read cType.
     */
    public void setType(Const.Type type)
    {
        cType = type;

        updateUsernameField();
        updateRatingDisplay();
    }

    /**
     * Only the rating label depends on the rating, but the type icon is reset along with it.
     */
    public void setRating(Const.Rating rating)
    {
        cRating = rating;

        updateRatingDisplay();
    }

    public View getView()
    {
        return vgParent;
    }

    /**
     * Reads strID and cType when tapped, so it follows the latest setters. Journals open the
     * journal screen, shouts do nothing, and every other type opens the image submission screen.
     */
    private View.OnClickListener oclSubmission = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(strID != null)
            {
                if(cType.compareTo(Const.Type.JOURNAL) == 0)
                    ActivityStarter.Journal(v.getContext(), strID);
                else if(cType.compareTo(Const.Type.SHOUT) == 0)
                {}
                else
                    ActivityStarter.ImageSubmission(v.getContext(), strID);
            }
        }
    };

    private SubmissionRemoveListener srListener;
    /**
     * Shows the button only for a non-null listener. A tap opens a Yes/No dialog, and only Yes
     * calls requestRemoval with the row's id.
     */
    public void setSubmissionRemoveListener(final SubmissionRemoveListener listener)
    {
        if(vhComponents.vRemove != null)
        {
            if(listener == null)
                vhComponents.vRemove.setVisibility(View.GONE);
            else
            {
                vhComponents.vRemove.setVisibility(View.VISIBLE);
                vhComponents.vRemove.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(v.getContext());
                        dialog.setTitle("Remove this submission?");
                        dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // strID is read when Yes is pressed, so a row that was bound to
                                // another item since reports that item's id.
                                listener.requestRemoval(strID);
                            }
                        });
                        // No needs no action of its own; the dialog button closes the dialog.
                        dialog.setNegativeButton("No", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {

                            }
                        });
                        dialog.create().show();
                    }
                });
            }
        }
    }
    /**
     * Receives the id of the row whose removal the user confirmed.
     */
    public interface SubmissionRemoveListener
    {
        public void requestRemoval(String id);
    }
}
