/*
 * Pages through submissions for the feed, or for a user's gallery, scraps or favourites, fetched
 * through SubmissionContentManager. Each mode setter sets the user name and two mode flags, then
 * reset cancels any running request, installs a fresh empty adapter and clears the page counter
 * and done flag, and retrieveContent asks for the first page. Later pages are requested from
 * getView as rows near the end are bound, until a page comes back empty; the feed is paged by the
 * last shown item's id, the other modes by page number. A busy listener brackets each request. In
 * feed mode each row offers a remove action that, once confirmed, tells the content manager and
 * drops the row.
 */
package studio.valnenia.furaffinitybrowser.v1.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

import studio.valnenia.furaffinitybrowser.R;
import studio.valnenia.furaffinitybrowser.entities.SubmissionEntity;
import studio.valnenia.furaffinitybrowser.imagemanager.ImageLoader;
import studio.valnenia.furaffinitybrowser.util.ActivityStarter;
import studio.valnenia.furaffinitybrowser.v1.contentmanagers.ContentManager;
import studio.valnenia.furaffinitybrowser.v1.contentmanagers.SubmissionContentManager;
import studio.valnenia.furaffinitybrowser.v2.util.UrlParser;

public class SubmissionListView extends ListView {
	/**
	 * Null selects the feed, whose rows show the remove action; otherwise the user whose gallery,
	 * scraps or favourites are listed.
	 */
	private String strUsername;
	/**
	 * With a user name, gallery is checked first, then favourites; both false means scraps. The
	 * feed ignores both flags.
	 */
	private boolean bIsGallary;
	private boolean bIsFavourites;
	/**
	 * Last page number requested; 0 after reset, so the first request is for page 1.
	 */
	private int intPage;
	/**
	 * Set once a page arrives empty; blocks further fetches until reset clears it.
	 */
	private boolean bIsDone;
	
	private int intItemResourceID;
	
	private ImageLoader iLoader;
	private SubmissionContentManager scManager;
	private SubmissionListViewAdapter slvAdapter;
	private SubmissionListViewBusyListener slvbListener;
	
	public SubmissionListView(Context context) {
		super(context);
		init(context);
	}
	
	public SubmissionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SubmissionListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		strUsername = null;
		bIsGallary = true;
		bIsFavourites = true;
		intPage = 0;
		bIsDone = false;
		
		intItemResourceID = R.layout.v1_listitem_submission;
        // The second assignment is the one that takes effect, so rows inflate the v2 layout.
        intItemResourceID = R.layout.v2_listitem_submission;
		
        iLoader = new ImageLoader(context);
        scManager = new SubmissionContentManager(context);
        slvAdapter = new SubmissionListViewAdapter(context);
        setAdapter(slvAdapter);
        slvbListener = null;
        setDividerHeight(0);
	}
	
	/**
	 * Only cancels a running request; the adapter and its items are kept.
	 */
	public void destroy() {
		scManager.cancel();
	}
	
	public void setModeFeed() {
		strUsername = null;
		bIsGallary = true;
		bIsFavourites = false;
		reset();
		retrieveContent();
	}
	
	public void setModeGallary(String username) {
		strUsername = username;
		bIsGallary = true;
		bIsFavourites = false;
		reset();
		retrieveContent();
	}
	
	public void setModeScrapes(String username) {
		strUsername = username;
		bIsGallary = false;
		bIsFavourites = false;
		reset();
		retrieveContent();
	}
	
	public void setModeFavourites(String username) {
		strUsername = username;
		bIsGallary = false;
		bIsFavourites = true;
		reset();
		retrieveContent();
	}
	
	public void setSubmissionListViewBusyListener(SubmissionListViewBusyListener listener) {
		slvbListener = listener;
	}
	
	public void reset() {
		// A request of the earlier mode is cancelled, so its results never fill the new list.
		scManager.cancel();
		slvAdapter = new SubmissionListViewAdapter(getContext());
        setAdapter(slvAdapter);
        intPage = 0;
        bIsDone = false;
	}
	
	private void retrieveContent() {
		// Nothing is fetched while a request is running or after an empty page; such calls are
		// dropped, not queued. reset cancels the running request first.
		if (!scManager.isRunning() && !bIsDone) {
			ContentManager.ContentManagerListener cmListener = new ContentManager.ContentManagerListener(){
				@Override
				public void onDataReceived(List<Object> objects) {
					// Items are appended in the order received, after the ones already shown.
					for (int i=0; i < objects.size(); i++) slvAdapter.add((SubmissionEntity)objects.get(i));
					if (slvbListener != null) slvbListener.endWork();
					// An empty page marks the end, so later scroll-triggered calls fetch nothing.
					if (objects.size() == 0) bIsDone = true;
				}

				@Override
				public void onRequestFail(String errorMessage) {
					Toast.makeText(getContext(), "ERROR: " + errorMessage, Toast.LENGTH_SHORT).show();
					// The failed page is asked for again by the next fetch.
					intPage--;
					if (slvbListener != null) slvbListener.endWork();
				}
			};
			// The feed is paged by the id of the last item shown rather than by page number; it
			// stays null when the list is empty, which is the first request after reset.
			String lastItemID = null;
			if (slvAdapter.getCount() > 0) {
				lastItemID = ((SubmissionEntity)slvAdapter.getItem(slvAdapter.getCount()-1)).getID();
			}
			// The counter advances before the request and is undone on failure. The first
			// request after reset asks for page "1".
			intPage++;
			if (strUsername != null) {
				if (bIsGallary) {
					scManager.requestGallary(cmListener, strUsername, Integer.toString(intPage));
				} else if (bIsFavourites) {
					scManager.requestFavourites(cmListener, strUsername, Integer.toString(intPage));
				} else {
					scManager.requestScrapes(cmListener, strUsername, Integer.toString(intPage));
				}
			} else {
				scManager.requestFeed(cmListener, lastItemID);
			}
			// startWork is signalled after the request is issued, so a listener may see it after
			// an endWork if the result comes back first.
			if (slvbListener != null) slvbListener.startWork();
		}
	}
	
	/**
	 * Holds the row's child views, found once when the row is inflated and stored as its tag, so
	 * recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		public ImageView ivAvatar;
		public ImageView ivThumbnail;
		public TextView tvTitle;
		public TextView tvUsername;
		public TextView tvRating;
		public TextView tvType;
		public RelativeLayout rlRemove;
	}
	
	/**
	 * startWork and endWork bracket each request; endWork follows both success and failure.
	 */
	public interface SubmissionListViewBusyListener {
		public void startWork();
		public void endWork();
	}

	/**
	 * Backs the list with an in-memory list that grows with each page and shrinks only through the
	 * remove action.
	 */
	protected class SubmissionListViewAdapter extends BaseAdapter {
		private Context	 			context;
		private List<SubmissionEntity> 	lstItems;
		
		SubmissionListViewAdapter(Context context) {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(intItemResourceID, null);
                ViewHolder vh = new ViewHolder();
                vh.ivAvatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
                vh.ivThumbnail = (ImageView) convertView.findViewById(R.id.ivThumbnail);
                vh.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                vh.tvUsername = (TextView) convertView.findViewById(R.id.tvUsername);
                vh.tvRating = (TextView) convertView.findViewById(R.id.tvRating);
                vh.tvType = (TextView) convertView.findViewById(R.id.tvType);
                vh.rlRemove = (RelativeLayout) convertView.findViewById(R.id.actionRemove);
                // The remove action's visibility is decided when the row is inflated: shown only
                // in feed mode.
                if (strUsername == null) vh.rlRemove.setVisibility(View.VISIBLE);
                else vh.rlRemove.setVisibility(View.GONE);
                convertView.setTag(vh);
            }
			
			ViewHolder holder = (ViewHolder) convertView.getTag();
			final SubmissionEntity seCurrent = (SubmissionEntity) getItem(position);
			
			holder.tvTitle.setText(seCurrent.getTitle());
			// Rating is matched ignoring case: "adult" gives Adult, "mature" gives Mature, and any
			// other value, such as "general", gives General.
			if (seCurrent.getRating().compareToIgnoreCase("adult")==0) holder.tvRating.setText("Adult");
			else if (seCurrent.getRating().compareToIgnoreCase("mature")==0) holder.tvRating.setText("Mature");
			else holder.tvRating.setText("General");
			// Type is matched ignoring case: "text" is a story, "music" or "audio" is an audio
			// track, and anything else is treated as an image.
			if (seCurrent.getType().compareToIgnoreCase("text")==0) holder.tvUsername.setText(Html.fromHtml("<b>" + seCurrent.getUsername() + "</b> added a new story."));
			else if (seCurrent.getType().compareToIgnoreCase("music")==0 || seCurrent.getType().compareToIgnoreCase("audio")==0) holder.tvUsername.setText(Html.fromHtml("<b>" + seCurrent.getUsername() + "</b> added a new audio track."));
			else holder.tvUsername.setText(Html.fromHtml("<b>" + seCurrent.getUsername() + "</b> added a new image."));
			
			String urlAvatar = UrlParser.avatar(seCurrent.getUsername());
			iLoader.DisplayImage(urlAvatar, holder.ivAvatar, R.drawable.ic_user_black, null);
			holder.ivAvatar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityStarter.Profile(v.getContext(), seCurrent.getUsername());
				}
			});
			
			iLoader.DisplayImage(seCurrent.getThumbnailURLLarge(), holder.ivThumbnail, R.drawable.ic_photostack_white, null);
			holder.ivThumbnail.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					ActivityStarter.ImageSubmission(v.getContext(), seCurrent.getID());
				}
			});
			
			// Fetch the next page ahead of time as the list is scrolled
			if (!scManager.isRunning() && position >= getCount()-59) {
                // For example, with 72 items loaded, binding row 13 or any later row triggers a
                // fetch; retrieveContent still drops the call if the done flag is set.
                retrieveContent();
            }

            // Only feed rows get the click handler, matching the rows on which the action was made
            // visible.
            if (strUsername == null) {
                holder.rlRemove.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        AlertDialog alert = new AlertDialog.Builder(context)
                                .setTitle("Remove this submission?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // The server-side removal is requested first; the row is
                                        // then removed locally without waiting for any result.
                                        scManager.removeFeedSubmission(seCurrent.getID());
                                        FlurryAgent.logEvent("Submission - Remove From Feed");

                                        ((Activity) view.getContext()).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // position is the one captured when this row was
                                                // last bound, so the item at that index in lstItems
                                                // is removed.
                                                lstItems.remove(position);
                                                notifyDataSetChanged();
                                            }
                                        });
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                }).create();
                        alert.show();
                    }
                });
            }
			
			return convertView;
		}		
	}
}
