/*
 * Submission of type "image" that also keeps the full image URL; base fields are parsed first,
 * then image_url if present, otherwise the URL stays empty.
 */
package studio.valnenia.furaffinitybrowser.entities;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageSubmissionEntity extends SubmissionEntity
{
	protected String urlImage;
	
	public ImageSubmissionEntity() {
		super("image");
		this.urlImage = "";
	}

	@Override
	public void convertJSONObject(JSONObject data) throws JSONException
	{
		super.convertJSONObject(data);
		
		if(data.has("image_url")) {
			this.urlImage = data.getString("image_url");
		}
	}
}
