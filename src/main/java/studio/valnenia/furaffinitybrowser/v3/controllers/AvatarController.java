package studio.valnenia.furaffinitybrowser.v3.controllers;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import studio.valnenia.furaffinitybrowser.R;
import studio.valnenia.furaffinitybrowser.imagemanager.ImageLoader;
import studio.valnenia.furaffinitybrowser.util.ActivityStarter;
import studio.valnenia.furaffinitybrowser.v2.util.UrlParser;

/**
 * AvatarController is controller for avatar with username
 * &lt;username&gt; 
 *
 */

public class AvatarController{

	private ViewGroup vgParent;
	private ImageLoader iLoader;
	
	/**
	 * Instance a new AvatarController
	 * @param vsParent : ViewStub parent for this controller
	 */
	public AvatarController(ViewStub vsParent){
		// Layout and inflated id must be set before inflate(), and a stub inflates only once, so a
		// second controller on the same ViewStub fails.
		vsParent.setLayoutResource(R.layout.v3_controller_avatar);
		vsParent.setInflatedId(R.id.vsAvatar);
		this.vgParent = (ViewGroup)vsParent.inflate();
		iLoader = new ImageLoader(vsParent.getContext());
	}
	
	/**
	 * Shows the username and its avatar; a click opens the user's profile
	 * @param username : user to show, ignored if null
	 */
	public void setUsername(final String username){
		if(vgParent != null && username != null){
			TextView tv = (TextView) vgParent.findViewById(R.id.tvUsername);
			if(tv != null){
				tv.setText(username);
			}
			ImageView iv = (ImageView) vgParent.findViewById(R.id.ivAvatar);
			if(iv != null){
				iLoader.DisplayImage(UrlParser.avatar(username), iv,R.drawable.ic_user_black,null);
			}
			// Replaces any earlier listener, so repeated calls open only the latest username; the
			// whole group, not just the avatar, is clickable.
			vgParent.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ActivityStarter.Profile(v.getContext(), username);
				}
			});
		}
	}
}
