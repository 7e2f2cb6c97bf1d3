/*
 * Base activity for tabbed screens. It inflates the tabbed layout, wraps the avatar ViewStub in an
 * AvatarController and finds the action text view. Subclasses call setUsername and setActionButton
 * after super.onCreate, since both rely on what it sets up.
 */
package studio.valnenia.furaffinitybrowser.v3.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import studio.valnenia.furaffinitybrowser.R;
import studio.valnenia.furaffinitybrowser.activities.FlurryActivity;
import studio.valnenia.furaffinitybrowser.v3.controllers.AvatarController;

public class TabbedFlurryActivity extends FlurryActivity {
	private AvatarController cAvatar;
	
	private TextView tvAction;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.v3_activity_tabbed);
		
		cAvatar = new AvatarController((ViewStub)findViewById(R.id.vsAvatar));
		
		tvAction = (TextView)findViewById(R.id.tvAction);
	}
	
	public void setUsername(String username){
		cAvatar.setUsername(username);
	}
	/**
	 * Null text hides the action; otherwise the text and listener are applied and the action is
	 * shown.
	 */
	public void setActionButton(String text, View.OnClickListener listener){
		if(tvAction != null){
			if(text == null){
				tvAction.setVisibility(View.GONE);
			}else{
				tvAction.setText(text);
				tvAction.setOnClickListener(listener);
				tvAction.setVisibility(View.VISIBLE);
			}
		}
	}
	
}
