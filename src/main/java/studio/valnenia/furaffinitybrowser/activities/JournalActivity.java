/*
 * Shows one journal whose ID comes in the launching intent's "journal" extra. onCreate builds an
 * action bar above a frame that stacks the hidden journal gadget under a busy indicator, then
 * posts the session token and journal ID to the journal URL. hhListener handles the reply: a
 * "fail" status, a JSON error or a failed or offline request shows a toast and closes the
 * activity, while success swaps the indicator for the journal and fills its title, author, body
 * and comments.
 */
package studio.valnenia.furaffinitybrowser.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import studio.valnenia.furaffinitybrowser.R;
import studio.valnenia.furaffinitybrowser.gadgets.BusyIndicationGadget;
import studio.valnenia.furaffinitybrowser.gadgets.actionbars.SimpleActionBarGadget;
import studio.valnenia.furaffinitybrowser.gadgets.feeds.JournalGadget;
import studio.valnenia.furaffinitybrowser.util.HttpHandler;
import studio.valnenia.furaffinitybrowser.util.SessionManager;

public class JournalActivity extends FlurryActivity
{
	// private member variables
	private Context context;
	private SimpleActionBarGadget gActionBar;
	private BusyIndicationGadget gBusyIndicator;
	private JournalGadget gJournal;
	private FrameLayout flContainer;
	private SessionManager smToken;
	private HttpHandler httpHandler;

	/*************************************************************************
	 * OVERRIDE onCreate
	 *************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		context = this;
		logFlurryEvent("Journal Activity");
		logGoogleHit("furaffinitybrowser.activities.JournalActivity");

		// parse passed variables
		Bundle b = getIntent().getExtras();
		// Without extras, or without the "journal" key below, nothing is built or requested and
		// the activity closes.
		if(b == null)
		{
			Toast.makeText(this, "Unable To Load Journal", Toast.LENGTH_SHORT).show();
			finish();
		}
		else
		{
			String strJournalID = b.getString("journal");
			if(strJournalID == null)
			{
				Toast.makeText(this, "Unable To Load Journal", Toast.LENGTH_SHORT).show();
				finish();
			}
			else
			{
				// initialize variables
				smToken = new SessionManager(this);

				// setup user interface
				LinearLayout llParent = new LinearLayout(this);
				llParent.setOrientation(LinearLayout.VERTICAL);

				gActionBar = new SimpleActionBarGadget(this);
				gActionBar.setOnMenuActionClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						finish();
					} // method onClick
				}); // onMenuActionClickListener
				gActionBar.setMenuIconResource(R.drawable.ic_back_white);
				// 48 is in density-independent units and is scaled to pixels, so at a density of
				// 2.0 the bar is 96 pixels tall.
				llParent.addView(gActionBar.getView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * getResources().getDisplayMetrics().density)));
				// Left blank until the response supplies a username.
				gActionBar.setCaption("");

				flContainer = new FrameLayout(this);
				// Weight 1.0 lets the frame take all the height left below the action bar.
				llParent.addView(flContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

				gJournal = new JournalGadget(this, strJournalID);
				// Kept hidden until the first successful response; the busy indicator added next
				// is the later child, so it is drawn over the journal.
				gJournal.getView().setVisibility(View.GONE);
				flContainer.addView(gJournal.getView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

				gBusyIndicator = new BusyIndicationGadget(this, "Loading Journal");
				flContainer.addView(gBusyIndicator.getView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

				setContentView(llParent);

				httpHandler = new HttpHandler(this);
				List<NameValuePair> lstParams = new ArrayList<NameValuePair>();
				lstParams.add(new BasicNameValuePair("SESSION_TOKEN", smToken.getToken()));
				lstParams.add(new BasicNameValuePair("JOURNAL", strJournalID));
				httpHandler.fetch(getString(R.string.baseurl) + getString(R.string.urlGetJournal), lstParams, hhListener);
			} // if(strJournalID == null)
		} // if(b == null)
	} // method onCreate

	/*************************************************************************
	 * LISTENER hhListener
	 *************************************************************************/
	private HttpHandler.RequestListener hhListener = new HttpHandler.RequestListener()
	{
		@Override
		public void onSuccessfulRequest(JSONObject response)
		{
			try
			{
				// A "fail" status, in any letter case, shows the server's own error message and
				// closes; a missing "status" key throws and lands in the catch.
				if(response.getString("status").compareToIgnoreCase("fail") == 0)
				{
					Toast.makeText(context, response.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
					finish();
				} // if(response.getString("status").compareToIgnoreCase("fail") == 0)
				else
				{
					// Nulling the indicator after removing it means a second successful callback
					// skips this block instead of removing it again.
					if(gBusyIndicator != null)
					{
						flContainer.removeView(gBusyIndicator.getView());
						gBusyIndicator = null;
						gJournal.getView().setVisibility(View.VISIBLE);
					}

					JSONObject jobJournal = response.getJSONObject("response");
					// Each field is optional; an absent key leaves that part of the gadget
					// unchanged.
					if(jobJournal.has("title"))
						gJournal.setTitle(jobJournal.getString("title"));
					if(jobJournal.has("username"))
					{
						gJournal.setUsername(jobJournal.getString("username"));
						gActionBar.setCaption(jobJournal.getString("username") + "'s Journal");
					} // if(jobJournal.has("username"))
					if(jobJournal.has("content"))
						gJournal.setContent(jobJournal.getString("content"));
					if(jobJournal.has("comments"))
					{
						// Cleared first so a repeated response replaces the comment list rather
						// than appending duplicates.
						gJournal.clearComments();
						JSONArray jarComments = jobJournal.getJSONArray("comments");
						for(int i = 0; i < jarComments.length(); i++)
						{
							JSONObject jobComment = jarComments.getJSONObject(i);
							// Every comment must carry all four keys; a missing one throws, and
							// the catch closes the activity even though earlier fields were
							// already set.
							gJournal.addComment(jobComment.getString("username"),
									jobComment.getString("date"),
									jobComment.getString("title"),
									jobComment.getString("content"));
						} // for(int i = 0; i < jarComments.length(); i++)
					} // if(jobJournal.has("comments"))
				} // if(response.getString("status").compareToIgnoreCase("fail") == 0)
			} // try
			catch(JSONException e)
			{
				Toast.makeText(context, "Unable To Load Journal", Toast.LENGTH_SHORT).show();
				finish();
			} // catch(JSONException e)
		} // method onSuccessfulRequest

		@Override
		public void onFailedRequest()
		{
			Toast.makeText(context, "Unable To Load Journal", Toast.LENGTH_SHORT).show();
			finish();
		}

		@Override
		public void onNetworkFail()
		{
			Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
			finish();
		}

		// A cancelled request leaves the activity open with whatever it currently shows.
		@Override
		public void onCancel()
		{
			// intentionally blank.
		}
	}; // HttpHandler.RequestListener hhListener
} // class JournalActivity
