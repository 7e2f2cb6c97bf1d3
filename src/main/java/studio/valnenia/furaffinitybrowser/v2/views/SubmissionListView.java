/*
 * Holds a list of submission models and shows them in a ListView through an inner adapter. The
 * same layout also holds a loading overlay and an alert message. Models are added and removed on
 * the UI thread, and each change is followed by a notice that makes the list bind its rows again.
 * For each row the adapter wraps a new or recycled item view and fills it from the model. It also
 * passes in the shared image loader and removal listener, and reports the bound position to an
 * optional load listener.
 */
package studio.valnenia.furaffinitybrowser.v2.views;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import studio.valnenia.furaffinitybrowser.R;
import studio.valnenia.furaffinitybrowser.imagemanager.ImageLoader;
import studio.valnenia.furaffinitybrowser.v2.models.SubmissionModel;

public class SubmissionListView
{
    /**
     * Given the position of each row as the adapter binds it.
     */
    public interface OnSubmissionViewLoadListener
    {
        public void OnSubmissionViewLoad(int position);
    }

    /**
     * An inner class, so it reads the outer list, image loader and listeners directly.
     */
    public class SubmissionListViewAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return lstModels.size();
        }

        @Override
        public Object getItem(int position)
        {
            // A position at or past the end gives null.
            return position >= lstModels.size() ? null : lstModels.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // convertView comes from the list's recycling; when present, the item view is built
            // around it using the holder in its tag.
            SubmissionListItemView livSubmission;
            if(convertView == null)
                livSubmission = new SubmissionListItemView(parent.getContext());
            else
                livSubmission = new SubmissionListItemView(parent.getContext(), convertView);

            SubmissionModel sm = (SubmissionModel)getItem(position);
            livSubmission.setID(sm.id);
            livSubmission.setAvatar(iLoader, sm.username, R.drawable.ic_user_black);
            // setType comes after setAvatar, so the username sentence is rebuilt for this item's
            // type rather than the recycled row's.
            livSubmission.setType(sm.type);
            livSubmission.setRating(sm.rating);
            // The title falls back to the content text, then to an empty string, so a recycled row
            // never keeps an old title.
            if(sm.title != null)
                livSubmission.setTitle(sm.title);
            else if(sm.content != null)
                livSubmission.setTitle(sm.content);
            else
                livSubmission.setTitle("");
            // The thumbnail uses the large URL when there is one and is hidden otherwise.
            if(sm.thumbnailLarge != null)
                livSubmission.setThumbnail(iLoader, sm.thumbnailLarge, R.drawable.ic_photostack_white);
            else
                livSubmission.hideThumbnail();
            // A null listener hides the remove button on this row.
            livSubmission.setSubmissionRemoveListener(srListener);

            // Fires on every bind, including when a row is bound again after notifyDataSetChanged
            // or after scrolling.
            if(osvlListener != null)
                osvlListener.OnSubmissionViewLoad(position);

            return livSubmission.getView();
        }
    }

    public SubmissionListView(Context context)
    {
        this.context = context;
        lstModels = new ArrayList<SubmissionModel>();
        adapter = new SubmissionListViewAdapter();
        iLoader = new ImageLoader(context);

        // Inflated without a parent; whoever takes getView() attaches it. Each child lookup allows
        // for a missing id.
        vgParent = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.v2_listview_submission, null);
        if(vgParent != null)
        {
            vgLoading = (ViewGroup)vgParent.findViewById(R.id.vLoading);
            vgAlert = (ViewGroup)vgParent.findViewById(R.id.vAlert);
            lvContainer = (ListView)vgParent.findViewById(R.id.container);
        }

        if(lvContainer != null)
        {
            lvContainer.setAdapter(adapter);
            // A divider height of zero leaves no divider between rows.
            lvContainer.setDividerHeight(0);
        }
    }

    protected ViewGroup vgParent;
    private ViewGroup vgLoading;
    private ViewGroup vgAlert;
    private ListView lvContainer;

    private Context context;
    /**
     * add and remove change this list only inside runOnUiThread, the thread on which the adapter
     * reads it.
     */
    private List<SubmissionModel> lstModels;
    private SubmissionListViewAdapter adapter;
    private ImageLoader iLoader;
    private SubmissionListItemView.SubmissionRemoveListener srListener = null;
    private OnSubmissionViewLoadListener osvlListener = null;

    public View getView()
    {
        return vgParent;
    }

    /**
     * context must be an Activity for the cast. The change and notifyDataSetChanged run together
     * on the UI thread.
     */
    public void add(final SubmissionModel submission)
    {
        ((Activity)context).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                lstModels.add(submission);
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void remove(final SubmissionModel submission)
    {
        ((Activity)context).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Removes the first element equal to the argument; nothing changes when none
                // matches.
                lstModels.remove(submission);
                adapter.notifyDataSetChanged();
            }
        });
    }

    public int count()
    {
        return lstModels.size();
    }

    public SubmissionModel get(int position)
    {
        return position >= lstModels.size() ? null : lstModels.get(position);
    }

    /**
     * A linear scan comparing ids with compareTo; it returns the first match, or null when none
     * matches.
     */
    public SubmissionModel find(String id)
    {
        for(int i = 0; i < lstModels.size(); i++)
        {
            SubmissionModel sm = lstModels.get(i);
            if(sm != null && sm.id.compareTo(id) == 0)
                return sm;
        }
        return null;
    }

    /**
     * The loading state is the overlay's visibility itself, with no separate flag; it is false
     * when the layout has no overlay.
     */
    public boolean isLoading()
    {
        return vgLoading != null && vgLoading.getVisibility() == View.VISIBLE;
    }

    public void isLoading(boolean loading)
    {
        if(vgLoading != null)
        {
            if(loading)
                vgLoading.setVisibility(View.VISIBLE);
            else
                vgLoading.setVisibility(View.GONE);
        }
    }

    /**
     * null hides the alert; any other message shows the alert with that text.
     */
    public void setAlert(String message)
    {
        if(vgAlert != null)
        {
            if(message == null)
                vgAlert.setVisibility(View.GONE);
            else
            {
                vgAlert.setVisibility(View.VISIBLE);
                TextView tv = (TextView)vgAlert.findViewById(R.id.tvMessage);
                if(tv != null)
                    tv.setText(message);
            }
        }
    }

    /**
     * Takes effect on rows as they are next bound, since getView passes it to each row.
     */
    public void setSubmissionRemoveListener(SubmissionListItemView.SubmissionRemoveListener listener)
    {
        srListener = listener;
    }

    public void setOnSubmissionViewLoadListener(OnSubmissionViewLoadListener listener)
    {
        osvlListener = listener;
    }
}
