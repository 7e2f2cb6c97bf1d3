/*
 * Persists the logged-in username, a token and a JSON map of cookie names to values in the app's
 * private "FurAffinityBrowser" preferences. Getters turn a missing or empty string into null, and
 * setters commit synchronously and return whether the write succeeded.
 */
package studio.valnenia.furaffinitybrowser.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionManager {

	private SharedPreferences spSession;

    public SessionManager(Context context){
        this.spSession = context.getSharedPreferences("FurAffinityBrowser", Context.MODE_PRIVATE);
    }

    public String getUsername(){
		String temp = spSession.getString("USERNAME", "");
		if(temp.length() == 0){
			temp = null;
		}
		return temp;
	}
	
	public boolean setUsername(String Username){
		SharedPreferences.Editor edtSettings = spSession.edit();
		edtSettings.putString("USERNAME", Username);
		return edtSettings.commit();
	}

    public String getToken(){
		String temp = spSession.getString("TOKEN", "");
		if(temp.length() == 0){
			temp = null;
		}
		return temp;
	}
	
	public boolean setToken(String Token){
		SharedPreferences.Editor edtSettings = spSession.edit();
		edtSettings.putString("TOKEN", Token);
		return edtSettings.commit();
	}

	/**
	 * Returns null when nothing is stored or the stored text is not a valid JSON object, so
	 * callers must check for null before iterating.
	 */
	public JSONObject getCookies() {
		JSONObject object = null;
		String temp = spSession.getString("COOKIES", "");
		if(temp.length() != 0){
			try {
				object =  new JSONObject(temp);
			} catch (JSONException e) { }
		}
		return object;
	}

	/**
	 * The argument must not be null; its whole JSON text replaces any cookies saved before.
	 */
	public boolean setCookies(JSONObject jsonToken) {
		SharedPreferences.Editor edtSettings = spSession.edit();
		edtSettings.putString("COOKIES", jsonToken.toString());
		return edtSettings.commit();
	}
	
}
