/*
 * Static helpers that each build an explicit Intent for one app screen, attach that screen's
 * string extras under fixed keys, and start it from the given context.
 */
package studio.valnenia.furaffinitybrowser.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import studio.valnenia.furaffinitybrowser.activities.ImageSubmissionActivity;
import studio.valnenia.furaffinitybrowser.activities.ImageViewerActivity;
import studio.valnenia.furaffinitybrowser.activities.JournalActivity;
import studio.valnenia.furaffinitybrowser.v2.activities.FeedActivity;
import studio.valnenia.furaffinitybrowser.v2.activities.ProfileActivity;
import studio.valnenia.furaffinitybrowser.v3.activities.AuthenticationActivity;

public class ActivityStarter {

	public static void LogIn (Context context) {
		Intent toLogIn = new Intent(context, AuthenticationActivity.class);
		context.startActivity(toLogIn);
	}

	/**
	 * The context must be an Activity, because it is cast and finished once the screen is
	 * launched; the "action" extra set to "logout" is all that sets this apart from LogIn, which
	 * starts the same screen with no extras.
	 */
	public static void LogOut (Context context) {
		Intent toLogOut = new Intent(context, AuthenticationActivity.class);
		toLogOut.putExtra("action", "logout");
		context.startActivity(toLogOut);
		((Activity) context).finish();
	}

	public static void Feed(Context context) {
		Intent toFeed = new Intent(context, FeedActivity.class);
		context.startActivity(toFeed);
	}

	/**
	 * The ID is passed on unchanged under the key "journal"; ImageSubmission does the same under
	 * "submission".
	 */
	public static void Journal(Context context, String strJournalID) {
		Intent toJournal = new Intent(context, JournalActivity.class);
		toJournal.putExtra("journal", strJournalID);
		context.startActivity(toJournal);
	}

	public static void ImageSubmission(Context context, String strSubmissionID) {
		Intent toImageSubmission = new Intent(context, ImageSubmissionActivity.class);
		toImageSubmission.putExtra("submission", strSubmissionID);
		context.startActivity(toImageSubmission);
	}

	public static void ImageViewer(Context context, String strUsername, String strTitle, String strURL) {
		Intent toImageViewer = new Intent(context, ImageViewerActivity.class);
		toImageViewer.putExtra("username", strUsername);
		toImageViewer.putExtra("title", strTitle);
		toImageViewer.putExtra("url", strURL);
		context.startActivity(toImageViewer);
	}

	public static void Profile(Context context, String strUsername) {
		Intent toProfile = new Intent(context, ProfileActivity.class);
		// Underscores are removed before the name is passed on, so "some_user" arrives as
		// "someuser"; a null name throws here.
		toProfile.putExtra("username", strUsername.replace("_", ""));
		context.startActivity(toProfile);
	}

}
