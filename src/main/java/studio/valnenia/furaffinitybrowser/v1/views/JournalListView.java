/*
 * Shows journal entries in a list, either from the feed or from one user's profile, fetched
 * through JournalContentManager. A mode setter stores the user name, reset cancels any running
 * request and installs a fresh empty adapter, and retrieveContent issues one request whose
 * listener appends each received SubmissionEntity to the current adapter. An optional busy
 * listener hears startWork when a request is issued and endWork when data or an error comes back.
 * Each row shows title, date, author line and avatar; tapping the avatar opens the profile and
 * tapping the content opens the journal. Only one request is made per mode change; nothing is
 * fetched on scrolling.
 */
package studio.valnenia.furaffinitybrowser.v1.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import studio.valnenia.furaffinitybrowser.R;
import studio.valnenia.furaffinitybrowser.entities.SubmissionEntity;
import studio.valnenia.furaffinitybrowser.imagemanager.ImageLoader;
import studio.valnenia.furaffinitybrowser.util.ActivityStarter;
import studio.valnenia.furaffinitybrowser.v1.contentmanagers.ContentManager;
import studio.valnenia.furaffinitybrowser.v1.contentmanagers.JournalContentManager;

public class JournalListView extends ListView {
	/**
	 * Null selects the feed; any other value selects that user's profile journals.
	 */
	private String strUsername;
	/**
	 * Layout inflated for each row by the adapter.
	 */
	private int intItemResourceID;
	
	private ImageLoader iLoader;
	private JournalContentManager jcManager;
	private JournalListViewAdapter jlvAdapter;
	private JournalListViewBusyListener jlvbListener;
	
	public JournalListView(Context context) {
		super(context);
		init(context);
	}
	
	public JournalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public JournalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		strUsername = null;
		intItemResourceID = R.layout.v1_listitem_journal;
		
        iLoader = new ImageLoader(context);
        jcManager = new JournalContentManager(context);
        jlvAdapter = new JournalListViewAdapter(context);
        setAdapter(jlvAdapter);
        jlvbListener = null;
        setDividerHeight(0);
	}
	
	/**
	 * The user name must be set before retrieveContent, which reads it to choose the request.
	 */
	public void setModeFeed() {
		strUsername = null;
		reset();
		retrieveContent();
	}
	
	public void setModeUser(String username) {
		strUsername = username;
		reset();
		retrieveContent();
	}
	
	public void setJournalListViewBusyListener(JournalListViewBusyListener listener) {
		jlvbListener = listener;
	}
	
	public void reset() {
		// A request of the earlier mode is cancelled, so its journals never reach the new adapter.
		jcManager.cancel();
		jlvAdapter = new JournalListViewAdapter(getContext());
        setAdapter(jlvAdapter);
	}
	
	private void retrieveContent() {
		// A call while the content manager is still running is dropped, not queued, and no
		// startWork is signalled for it. reset cancels the running request first.
		if (!jcManager.isRunning()) {
			// Its callbacks write into whatever adapter jlvAdapter holds when they run, which is
			// why reset cancels before swapping adapters.
			ContentManager.ContentManagerListener cmListener = new ContentManager.ContentManagerListener(){
				@Override
				public void onDataReceived(List<Object> objects) {
					for (int i=0; i < objects.size(); i++) {
						// Every object must be a SubmissionEntity or the cast throws.
						jlvAdapter.add((SubmissionEntity)objects.get(i));						
					}
					if (jlvbListener != null) jlvbListener.endWork();
				}

				@Override
				public void onRequestFail(String errorMessage) {
					Toast.makeText(getContext(), "ERROR: " + errorMessage, Toast.LENGTH_SHORT).show();
					if (jlvbListener != null) jlvbListener.endWork();
				}
			};
			// A user name asks for that profile's journals; null asks for the feed.
			if (strUsername != null) jcManager.requestProfile(cmListener, strUsername);
			else jcManager.requestFeed(cmListener);
			// startWork is signalled after the request is issued, so a listener may see it after
			// an endWork if the result comes back first.
			if (jlvbListener != null) jlvbListener.startWork();
		}
	}
	
	/**
	 * Holds the row's child views, found once when the row is inflated and stored as its tag, so
	 * recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		public ImageView ivAvatar;
		public TextView tvTitle;
		public TextView tvUsername;
		public TextView tvDate;
		public ViewGroup vgContent;
	}
	
	/**
	 * startWork and endWork bracket each request; endWork follows both success and failure.
	 */
	public interface JournalListViewBusyListener {
		public void startWork();
		public void endWork();
	}

	/**
	 * Backs the list with an in-memory list that only grows; reset replaces the whole adapter
	 * instead of clearing it.
	 */
	protected class JournalListViewAdapter extends BaseAdapter {
		private Context	 			context;
		private List<SubmissionEntity> 	lstItems;
		
		JournalListViewAdapter(Context context) {
			this.context = context;
			lstItems = new ArrayList<SubmissionEntity>();
		}
		
		public void add(SubmissionEntity item) {
			lstItems.add(item);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return lstItems.size();
		}

		@Override
		public Object getItem(int position) {
			return lstItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so ids don't tell items apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A null convertView means no recycled row is available, so a new one is inflated and
			// its holder attached.
			if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(intItemResourceID, null);
                ViewHolder vh = new ViewHolder();
                vh.ivAvatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
                vh.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                vh.tvUsername = (TextView) convertView.findViewById(R.id.tvUsername);
                vh.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
                vh.vgContent = (ViewGroup) convertView.findViewById(R.id.vgContent);
                convertView.setTag(vh);
            }
			ViewHolder holder = (ViewHolder) convertView.getTag();
			final SubmissionEntity seCurrent = (SubmissionEntity) getItem(position);
			
			holder.tvTitle.setText(seCurrent.getTitle());
			holder.tvDate.setText(seCurrent.getDate());
			holder.tvUsername.setText(Html.fromHtml("<b>" + seCurrent.getUsername() + "</b> wrote a new journal."));
			
			// Lowercasing with Locale.ENGLISH keeps the result independent of the device locale;
			// for example "Name" becomes "name.gif" at the end of the URL.
			String urlAvatar = "https://a.facdn.net/" + seCurrent.getUsername().toLowerCase(Locale.ENGLISH) + ".gif";
			iLoader.DisplayImage(urlAvatar, holder.ivAvatar, R.drawable.ic_user_black, null);
			holder.ivAvatar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityStarter.Profile(v.getContext(), seCurrent.getUsername());
				}
			});
			
			// The id is copied into a final local so the click listener keeps the id of the item
			// bound now.
			final String journal_id = seCurrent.getID();
			holder.vgContent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityStarter.Journal(v.getContext(), journal_id);
				}
			});
			
			return convertView;
		}		
	}
}
