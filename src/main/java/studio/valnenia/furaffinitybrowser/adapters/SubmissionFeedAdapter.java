/*
 * Feeds a list view with submission rows and drives both paging and removal for that feed. getView
 * binds each SubmissionEntity to a recycled or new row, maps its rating and type strings to
 * labels, loads the avatar and thumbnail through ImageLoader, and wires taps to the profile, the
 * submission and a remove dialog. Confirming a removal posts the session token and submission ID
 * to a server endpoint and drops the row from the local list on the UI thread. Binding a row near
 * the end of the list asks the shared SubmissionFeedContentRequestor for the page after the last
 * loaded item, reporting to the listener given at construction.
 */
package studio.valnenia.furaffinitybrowser.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import studio.valnenia.furaffinitybrowser.R;
import studio.valnenia.furaffinitybrowser.contentrequestors.SubmissionFeedContentRequestor;
import studio.valnenia.furaffinitybrowser.entities.SubmissionEntity;
import studio.valnenia.furaffinitybrowser.imagemanager.ImageLoader;
import studio.valnenia.furaffinitybrowser.util.ActivityStarter;
import studio.valnenia.furaffinitybrowser.util.HttpHandler;
import studio.valnenia.furaffinitybrowser.util.SessionManager;
import studio.valnenia.furaffinitybrowser.v2.util.UrlParser;

public class SubmissionFeedAdapter extends BaseAdapter {
    /**
     * Caches a row's child views, including the remove action, so findViewById runs once per
     * inflated row; it is stored in the row's tag.
     */
    static class ViewHolder {
        public TextView tvTitle;
        public TextView tvUsername;
        public TextView tvType;
        public TextView tvRating;
        public ImageView ivAvatar;
        public ImageView ivThumbnail;
        public RelativeLayout rlRemove;
    }

    private Context context;
    /**
     * Supplies the session token sent with each remove request.
     */
    private SessionManager smToken;
    private ImageLoader iLoader;
    /**
     * Handed to every paging request made from getView; the adapter does not call it itself.
     */
    private HttpHandler.RequestListener hhListener;
    /**
     * Shared paging requestor; its isRunning check keeps getView from asking for another page
     * while it reports running.
     */
    private SubmissionFeedContentRequestor sfcr;
    /**
     * Kept in insertion order; paging appends through addSubmission, and a confirmed removal
     * deletes by index.
     */
    private List<SubmissionEntity> lstSubmissions;
    /**
     * Starts true and is cleared by the constructor unless the Wi-Fi network info exists, is
     * connected and is available.
     */
    private boolean isWifi = true;

    /**
     * Stays null until setParentList is called; removal only calls notifyDataSetChanged once it
     * has been set.
     */
    private ListView lvParent;

    public SubmissionFeedAdapter(Context context, SubmissionFeedContentRequestor sfcr, HttpHandler.RequestListener listener) {
        smToken = new SessionManager(context);
        lstSubmissions = new ArrayList<>();
        this.context = context;
        this.sfcr = sfcr;
        hhListener = listener;
        iLoader = new ImageLoader(context);

        // Wi-Fi state is read once, at construction, so later network changes do not update
        // isWifi.
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Any single failing check clears the flag; for example, a network that is connected but
        // not available gives false.
        if (wifi == null)
            isWifi = false;
        else if (!wifi.isConnected())
            isWifi = false;
        else if (!wifi.isAvailable())
            isWifi = false;
    }

    public void addSubmission(SubmissionEntity submission) {
        lstSubmissions.add(submission);
    }

    public void setParentList(ListView parent) {
        this.lvParent = parent;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means no recycled row is available, so one is inflated and its holder
        // tagged; otherwise the holder is read back from the tag.
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.view_submissionimage, null);

            holder = new ViewHolder();
            holder.ivAvatar = (ImageView)convertView.findViewById(R.id.ivAvatar);
            holder.ivThumbnail = (ImageView)convertView.findViewById(R.id.ivThumbnail);
            holder.tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
            holder.tvUsername = (TextView)convertView.findViewById(R.id.tvUsername);
            holder.tvRating = (TextView)convertView.findViewById(R.id.tvRating);
            holder.tvType = (TextView)convertView.findViewById(R.id.tvType);
            holder.rlRemove = (RelativeLayout)convertView.findViewById(R.id.actionRemove);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        final SubmissionEntity seCurrent = (SubmissionEntity)getItem(position);

        holder.tvTitle.setText(seCurrent.getTitle());

        // The match ignores case, so "ADULT" shows Adult and "mature" shows Mature; any other
        // value falls through to General.
        if (seCurrent.getRating().compareToIgnoreCase("adult") == 0) {
            holder.tvRating.setText("Adult");
        } else if (seCurrent.getRating().compareToIgnoreCase("mature") == 0) {
            holder.tvRating.setText("Mature");
        } else {
            holder.tvRating.setText("General");
        }

        // "text" maps to Story and "music" or "audio" to Music; every other type, including
        // unknown ones, maps to Image, and the caption follows the same choice.
        if (seCurrent.getType().compareToIgnoreCase("text") == 0) {
            holder.tvType.setText("Story");
            holder.tvUsername.setText(Html.fromHtml("<b>" + seCurrent.getUsername() + "</b> added a new story."));
        } else if (seCurrent.getType().compareToIgnoreCase("music") == 0 || seCurrent.getType().compareToIgnoreCase("audio") == 0) {
            holder.tvType.setText("Music");
            holder.tvUsername.setText(Html.fromHtml("<b>" + seCurrent.getUsername() + "</b> added a new audio track."));
        } else {
            holder.tvType.setText("Image");
            holder.tvUsername.setText(Html.fromHtml("<b>" + seCurrent.getUsername() + "</b> added a new image."));
        }

        String urlAvatar = UrlParser.avatar(seCurrent.getUsername());
        iLoader.DisplayImage(urlAvatar, holder.ivAvatar, R.drawable.ic_user_black, null);
        // Listeners are replaced on each bind and read the final seCurrent of that bind, so a
        // recycled row always opens the entity it currently shows.
        holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStarter.Profile(v.getContext(), seCurrent.getUsername());
            }
        });

        // The large thumbnail is loaded with the photostack drawable resource; a tap opens the
        // image submission screen by ID whatever the submission's type.
        iLoader.DisplayImage(seCurrent.getThumbnailURLLarge(), holder.ivThumbnail, R.drawable.ic_photostack_white, null);
        holder.ivThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStarter.ImageSubmission(v.getContext(), seCurrent.getID());
            }
        });

        // Confirming with Yes sends the remove request and drops the row locally; No closes the
        // dialog and does nothing else.
        holder.rlRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(v.getContext())
                .setTitle("Remove this submission?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request carries two form pairs, SESSION_TOKEN from the session
                        // manager and SUBMISSION with this row's ID; the URL joins the baseurl and
                        // urlRemoveFeedSubmission string resources.
                        final HttpHandler httpHandler = new HttpHandler(context);
                        final List<NameValuePair> lstParameters = new ArrayList<>();
                        lstParameters.add(new BasicNameValuePair("SESSION_TOKEN", smToken.getToken()));
                        lstParameters.add(new BasicNameValuePair("SUBMISSION", seCurrent.getID()));

                        final StringBuilder urlBuilder = new StringBuilder()
                                .append(v.getContext().getString(R.string.baseurl))
                                .append(v.getContext().getString(R.string.urlRemoveFeedSubmission));

                        // Every outcome except cancel makes the tapped remove control visible
                        // again. A "fail" status, a response without a readable status, a failed
                        // request and a network failure all show the same toast, while any other
                        // status stays silent.
                        httpHandler.fetch(urlBuilder.toString(), lstParameters, new HttpHandler.RequestListener() {
                            @Override
                            public void onSuccessfulRequest(JSONObject response) {
                                v.setVisibility(View.VISIBLE);

                                try {
                                    String status = response.getString("status");

                                    if (status.compareToIgnoreCase("fail") == 0) {
                                        Toast.makeText(v.getContext(), "Unable to remove submission", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                    Toast.makeText(v.getContext(), "Unable to remove submission", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailedRequest() {
                                v.setVisibility(View.VISIBLE);
                                Toast.makeText(v.getContext(), "Unable to remove submission", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNetworkFail() {
                                v.setVisibility(View.VISIBLE);
                                Toast.makeText(v.getContext(), "Unable to remove submission", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onCancel() {}
                        });

                        // The tapped view's context must be an Activity for this cast to succeed;
                        // the local removal is queued after fetch returns and does not depend on
                        // which callback runs.
                        Activity currentActivity = (Activity)v.getContext();

                        currentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Removes by the position captured when this row was bound; for
                                // example, a row bound at position 5 removes whatever sits at
                                // index 5 when the runnable runs.
                                lstSubmissions.remove(position);

                                if (lvParent != null) {
                                    notifyDataSetChanged();
                                }

                            }
                        });
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                })
                .create()
                .show();
            }
        });

        // Load the next page once the list nears its end
        if (!sfcr.isRunning() && position >= getCount() - 30) {
            // Triggers once the bound position is within the last 30 of the list; with 100 items,
            // positions 70 through 99 qualify, and with fewer than 30 items every position does.
            // The last item's ID is passed to requestContent as the point after which to load.
            SubmissionEntity s = (SubmissionEntity)getItem(lstSubmissions.size() - 1);
            sfcr.requestContent(s.getID(), hhListener);
        }

        return convertView;
    }
}
