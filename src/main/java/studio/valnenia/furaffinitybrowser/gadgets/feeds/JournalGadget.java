/*
 * Builds the journal detail screen. The constructor stores the journal id, finds the views, wires
 * the comment button and shows the logged-in user's avatar beside the comment box. The setters
 * fill the title, date, HTML body and author avatar. clearComments and addComment manage the
 * comment rows, and submitComment posts through JournalContentManager using the id from the
 * constructor. Unlike the submission screen, the id is fixed at construction, and there is no
 * username text, only the avatar.
 */
package studio.valnenia.furaffinitybrowser.gadgets.feeds;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.List;

import studio.valnenia.furaffinitybrowser.Gadget;
import studio.valnenia.furaffinitybrowser.R;
import studio.valnenia.furaffinitybrowser.imagemanager.ImageLoader;
import studio.valnenia.furaffinitybrowser.util.ActivityStarter;
import studio.valnenia.furaffinitybrowser.util.SessionManager;
import studio.valnenia.furaffinitybrowser.v1.contentmanagers.ContentManager;
import studio.valnenia.furaffinitybrowser.v1.contentmanagers.JournalContentManager;
import studio.valnenia.furaffinitybrowser.v2.util.UrlParser;

public class JournalGadget extends Gadget {

    private ViewGroup vgComments;
    /**
     * Set once in the constructor and sent with every comment posted from this gadget.
     */
    private String strJournalID = "";
    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvDate;
    private ImageView ivAvatar;
    private EditText etComment;
    private ImageView ivComment;
    private ImageView ivCommentAvatar;
    private ProgressBar pbComment;

    private SessionManager smToken;
    private JournalContentManager cmJournal;
    private ImageLoader iLoader;

    public JournalGadget(Context context, String journal_id) {
        super(context, R.layout.view_journal);
        this.strJournalID = journal_id;
        this.iLoader = new ImageLoader(context);

        this.smToken = new SessionManager(context);

        this.cmJournal = new JournalContentManager(context);

        this.vgComments = (ViewGroup) vgParent.findViewById(R.id.comments);
        this.tvTitle = (TextView) vgParent.findViewById(R.id.tvTitle);
        this.tvContent = (TextView) vgParent.findViewById(R.id.tvContent);
        this.tvDate = (TextView) vgParent.findViewById(R.id.tvDate);
        this.ivAvatar = (ImageView) vgParent.findViewById(R.id.ivAvatar);

        // Comment Section
        View v = vgParent.findViewById(R.id.actionComment);
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ivComment is hidden while a comment is being posted, so this check blocks
                    // double submission. The field is assigned just below, before any click can
                    // arrive.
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

        // Shows the logged-in user's avatar next to the comment box, falling back to the black
        // user icon.
        if (this.ivCommentAvatar != null) {
            iLoader.DisplayImage(
                    UrlParser.avatar(smToken.getUsername()),
                    this.ivCommentAvatar,
                    R.drawable.ic_user_black,
                    null);
        }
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
            // The body is parsed as HTML, so markup is rendered rather than shown as text.
            this.tvContent.setText(Html.fromHtml(strContent));
        }
    }

    /**
     * Sets only the author avatar, with the white user icon as fallback, and makes it open the
     * author's profile. This screen has no username text to fill.
     */
    public void setUsername(final String strUsername) {
        if (this.ivAvatar != null) {
            iLoader.DisplayImage(UrlParser.avatar(strUsername), this.ivAvatar, R.drawable.ic_user_white, null);
            this.ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityStarter.Profile(v.getContext(), strUsername);
                }
            });
        }
    }


    public void clearComments() {
        // Removes every comment row. Call this before reloading comments to avoid duplicates.
        if (this.vgComments != null) {
            this.vgComments.removeAllViews();
        }
    }

    /**
     * Rows are appended at the end, so they appear in call order. The username is bolded with
     * "commented:" after it, the content is rendered as HTML, and the avatar opens the commenter's
     * profile.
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
            iLoader.DisplayImage(UrlParser.avatar(strUsername), ivCommentUserAvatar, R.drawable.ic_user_black, null);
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
        // The box is disabled and the send icon is replaced by the progress bar until a callback
        // restores them. The hidden icon is what blocks repeat clicks.
        this.etComment.setEnabled(false);

        if (ivComment != null && pbComment != null) {
            ivComment.setVisibility(View.GONE);
            pbComment.setVisibility(View.VISIBLE);
        }

        this.cmJournal.comment(new ContentManager.ContentManagerListener() {
            @Override
            public void onDataReceived(List<Object> info) {
                // On success the comment is added locally as the current user's row with "Just
                // Now" and an empty title, then the box is cleared and re-enabled.
                addComment(smToken.getUsername(), "Just Now", "", comment);
                etComment.setText("");
                etComment.setEnabled(true);
                if (ivComment != null && pbComment != null) {
                    ivComment.setVisibility(View.VISIBLE);
                    pbComment.setVisibility(View.GONE);
                }
                FlurryAgent.logEvent("Comment on Journal");
            }

            @Override
            public void onRequestFail(String message) {
                // On failure the text is left in the box so the user can retry, and the controls
                // are re-enabled.
                Toast.makeText(context, "Unable to submit your comment.Please try again later.", Toast.LENGTH_SHORT).show();
                etComment.setEnabled(true);
                if (ivComment != null && pbComment != null) {
                    ivComment.setVisibility(View.VISIBLE);
                    pbComment.setVisibility(View.GONE);
                }
            }
        }, strJournalID, comment);
    }
}
