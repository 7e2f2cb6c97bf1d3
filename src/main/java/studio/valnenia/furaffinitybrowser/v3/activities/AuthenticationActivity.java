/*
 * Shows a log-in screen that switches between three panels: the form, a message and a progress
 * indicator. Credentials go through AuthenticationAPIRequest. Success opens the feed and closes
 * this screen, a wrong password or error shows a message, and cancellation returns to the form. If
 * the activity is started with the extra "action" set to "logout", it logs out at once. Every
 * logout outcome then opens the log-in screen and finishes this one.
 */
package studio.valnenia.furaffinitybrowser.v3.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import studio.valnenia.furaffinitybrowser.R;
import studio.valnenia.furaffinitybrowser.activities.FlurryActivity;
import studio.valnenia.furaffinitybrowser.api.APIRequest;
import studio.valnenia.furaffinitybrowser.api.AuthenticationAPIRequest;
import studio.valnenia.furaffinitybrowser.util.ActivityStarter;
import studio.valnenia.furaffinitybrowser.util.SessionManager;

public class AuthenticationActivity extends FlurryActivity {
	private SessionManager smToken;
	private LinearLayout llForm;
	private LinearLayout llMessage;
	private LinearLayout llProgress;
	private TextView tvMessage;
	private TextView tvProgressMessage;
	private EditText etUsername;
	private EditText etPassword;
	private Button btnAuthenticate;
	private Button btnDismiss;
	private AuthenticationAPIRequest apiRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		logFlurryEvent("Authentication Activity");
		logGoogleHit("furaffinitybrowser.v3.activities.AuthenticationActivity");
		
		setContentView(R.layout.v3_activity_authenticate);
		
		llForm = (LinearLayout)findViewById(R.id.llForm);
		llMessage = (LinearLayout)findViewById(R.id.llMessage);
		llProgress = (LinearLayout)findViewById(R.id.llProgress);
		tvMessage = (TextView)findViewById(R.id.tvMessage);
		tvProgressMessage = (TextView)findViewById(R.id.tvProgressMessage);
		etUsername = (EditText)findViewById(R.id.etUsername);
		etPassword = (EditText)findViewById(R.id.etPassword);
		btnAuthenticate = (Button)findViewById(R.id.btnAuthenticate);
		btnDismiss = (Button)findViewById(R.id.btnDismiss);
		
		// Created before the logout check below, because doLogOut uses it straight away.
		apiRequest = new AuthenticationAPIRequest(this);
		
		if(btnAuthenticate != null){
			btnAuthenticate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doLogIn();
				}
			});
		}
		if(btnDismiss != null){
			btnDismiss.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The dismiss button sits on the message panel and leads back to the form for
					// another try.
					showLogIn();
				}
			});
		}
		
		String action = null;
		Bundle b = getIntent().getExtras();
		if (b != null) { action = b.getString("action"); }
		// Matched ignoring case, so "LogOut" also triggers a logout; any other value or a missing
		// extra leaves the form showing.
		if (action != null && action.compareToIgnoreCase("logout") == 0){
			doLogOut();
		}
	}
	
	//OPTIONS MENU FUNCTIONS
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}
	
	
	//NAVIGATION FUNCTIONS
	protected void showLogIn(){
		llForm.setVisibility(View.VISIBLE);
		llMessage.setVisibility(View.GONE);
		llProgress.setVisibility(View.GONE);
	}
	/**
	 * Hides the form and progress panels so only the text given here shows.
	 */
	protected void showMessage(String message){
		tvMessage.setText(message);
		
		llForm.setVisibility(View.GONE);
		llMessage.setVisibility(View.VISIBLE);
		llProgress.setVisibility(View.GONE);
	}
	
	//AUTHENTICATION ASYNC FUNCTIONS
	protected void doLogIn() {
		String username;
		String password;
		// If either field is missing from the layout, the method returns without a request or
		// message.
		if(etUsername != null && etPassword != null){
			username = etUsername.getText().toString();
			password = etPassword.getText().toString();
		}else{
			return;
		}
		
		// Only space characters are stripped, so a field of "   " counts as empty and nothing
		// happens. A tab or other whitespace still counts as content.
		if(username.replace(" ", "").length() > 0 && password.replace(" ", "").length() > 0){
			tvProgressMessage.setText(getString(R.string.strAuthenticating));
			llForm.setVisibility(View.GONE);
			llMessage.setVisibility(View.GONE);
			llProgress.setVisibility(View.VISIBLE);
			
			// The progress panel is already showing; each callback below replaces it with the
			// feed, a message or the form.
			apiRequest.requestLogIn(username, password, new AuthenticationAPIRequest.AuthenticationListener() {
				@Override
				public void success() {
					//If we've made it this far, everything's gone okay!
					ActivityStarter.Feed(AuthenticationActivity.this);
					AuthenticationActivity.this.finish();
				}
				@Override
				public void fail() {
					showMessage("The log in details provided were incorrect. Please check your username and password, then try again.");
				}
				@Override
				public void error(APIRequest.RequestFailure apiFailure) {
					// Cancellation goes back to the form with no message. No network gets its own
					// text, and every other failure gets a generic one.
					if(apiFailure == APIRequest.RequestFailure.CANCEL_REQUEST){
						showLogIn();
					}else if(apiFailure == APIRequest.RequestFailure.NO_NETWORK){
						showMessage("Unable to connect to FurAffinity. Please ensure your device is connected to the internet.");
					}else{
						showMessage("Unable to log in. Please try again.");
					}
				}
			});
		}
	}
	/**
	 * Does not reveal the outcome. Success, fail and error all open the log-in screen and finish
	 * this activity.
	 */
	protected void doLogOut() {
		tvProgressMessage.setText(getString(R.string.strLoggingOut));
		llForm.setVisibility(View.GONE);
		llMessage.setVisibility(View.GONE);
		llProgress.setVisibility(View.VISIBLE);
		
		apiRequest.requestLogOut(new AuthenticationAPIRequest.AuthenticationListener() {
			@Override
			public void success() {
				//If we've made it this far, everything's gone okay!
				ActivityStarter.LogIn(AuthenticationActivity.this);
				AuthenticationActivity.this.finish();
			}
			@Override
			public void fail() {
				ActivityStarter.LogIn(AuthenticationActivity.this);
				AuthenticationActivity.this.finish();
			}
			@Override
			public void error(APIRequest.RequestFailure apiFailure) {
				ActivityStarter.LogIn(AuthenticationActivity.this);
				AuthenticationActivity.this.finish();
			}
		});
	}

}
