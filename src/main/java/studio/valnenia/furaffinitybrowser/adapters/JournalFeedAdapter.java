/*
 * Feeds a list view with journal rows. Callers append SubmissionEntity items through
 * addSubmission, and getView binds each one to a row that is either recycled or freshly inflated.
 * Each row shows the title, the date and a bold "wrote a new journal" caption, and loads the
 * author's avatar through ImageLoader. Tapping the avatar opens the author's profile, and tapping
 * the content area opens the journal by the item's ID.
 */
package studio.valnenia.furaffinitybrowser.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import studio.valnenia.furaffinitybrowser.R;
import studio.valnenia.furaffinitybrowser.contentrequestors.JournalFeedContentRequestor;
import studio.valnenia.furaffinitybrowser.entities.SubmissionEntity;
import studio.valnenia.furaffinitybrowser.imagemanager.ImageLoader;
import studio.valnenia.furaffinitybrowser.util.ActivityStarter;
import studio.valnenia.furaffinitybrowser.util.HttpHandler;
import studio.valnenia.furaffinitybrowser.v2.util.UrlParser;

public class JournalFeedAdapter extends BaseAdapter {
    /**
     * Caches a row's child views so findViewById runs once per inflated row instead of on every
     * bind; it is stored in the row's tag.
     */
    static class ViewHolder {
        public TextView tvTitle;
        public TextView tvUsername;
        public TextView tvDate;
        public ImageView ivAvatar;
        public ViewGroup vgContent;
    }

    private Context context;
    private ImageLoader iLoader;
    /**
     * Kept in insertion order; getCount, getItem and getView all index into it, so positions
     * follow the order of addSubmission calls.
     */
    private List<SubmissionEntity> lstSubmissions;

    public JournalFeedAdapter(Context context, JournalFeedContentRequestor sfcr, HttpHandler.RequestListener listener) {
        lstSubmissions = new ArrayList<>();
        this.context = context;
        iLoader = new ImageLoader(context);
    }

    public void addSubmission(SubmissionEntity submission) {
        lstSubmissions.add(submission);
    }

    @Override
    public int getCount() {
        return lstSubmissions.size();
    }

    @Override
    public Object getItem(int position) {
        return lstSubmissions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means no recycled row is available, so one is inflated and its holder
        // attached as the tag; recycled rows already carry a holder, which is read back just
        // below.
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.view_journalfeed_item, null);

            ViewHolder holder = new ViewHolder();
            holder.ivAvatar = (ImageView)convertView.findViewById(R.id.ivAvatar);
            holder.tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
            holder.tvUsername = (TextView)convertView.findViewById(R.id.tvUsername);
            holder.tvDate = (TextView)convertView.findViewById(R.id.tvDate);
            holder.vgContent = (ViewGroup)convertView.findViewById(R.id.vgContent);

            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder)convertView.getTag();
        final SubmissionEntity seCurrent = (SubmissionEntity)getItem(position);

        holder.tvTitle.setText(seCurrent.getTitle());
        holder.tvDate.setText(seCurrent.getDate());
        // fromHtml renders the username in bold before the fixed caption, e.g. "<b>name</b> wrote
        // a new journal." becomes "name" in bold followed by plain text.
        holder.tvUsername.setText(Html.fromHtml("<b>" + seCurrent.getUsername() + "</b> wrote a new journal."));

        String urlAvatar = UrlParser.avatar(seCurrent.getUsername());
        // The avatar URL is built from the username, and the user drawable resource goes along
        // with it to the loader.
        iLoader.DisplayImage(urlAvatar, holder.ivAvatar, R.drawable.ic_user_black, null);

        // Listeners are set again on every bind because a recycled row still holds the listeners
        // of the item it showed before; the captured finals pin this row's username and ID.
        final String strUsername = seCurrent.getUsername();
        holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStarter.Profile(v.getContext(), strUsername);
            }
        });

        final String journal_id = seCurrent.getID();
        holder.vgContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStarter.Journal(v.getContext(), journal_id);
            }
        });


        return convertView;
    }
}
