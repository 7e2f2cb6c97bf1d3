/*
 * Holds one submission as read from a JSON object: every text field starts as an empty string and
 * bFavourite as false, and convertJSONObject overwrites only the keys the object contains. Ratings
 * are normalised to general, mature or adult. The nested statistics and thumbnail objects fill the
 * counters and the three thumbnail URLs, and the getters return the stored values unchanged.
 */
package studio.valnenia.furaffinitybrowser.entities;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmissionEntity
{
	protected String id;
	protected String title;
	protected String strContent;
	protected String username;
	protected String type;
	protected String rating;
	protected String strDate;
	protected String strFavouriteKey;
	protected String strCategory;
	protected Boolean bFavourite;	
	/**
	 * Counters are kept as the strings the server sent, not parsed into numbers.
	 */
	protected String strStatisticsComments;
	protected String strStatisticsFavourites;
	protected String strStatisticsViews;
	protected String urlThumbnailSmall;
	protected String urlThumbnailMedium;
	protected String urlThumbnailLarge;
	
	/**
	 * The type given here stands until a JSON object with a type key replaces it.
	 */
	public SubmissionEntity(String type)
	{
		this.id = "";
		this.title = "";
		this.strContent = "";
		this.username = "";
		this.type = type;
		this.rating = "";
		this.strDate = "";
		this.strFavouriteKey = "";
		this.strCategory = "";
		this.bFavourite = false;
		this.strStatisticsComments = "";
		this.strStatisticsFavourites = "";
		this.strStatisticsViews = "";
		this.urlThumbnailSmall = "";
		this.urlThumbnailMedium = "";
		this.urlThumbnailLarge = "";
	}
	
	public String getID()
	{
		return id;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public String getContent()
	{
		return strContent;
	}
	
	public String getUsername(){
		return username;
	}

	public String getType()
	{
		return type;
	}
	
	public String getRating()
	{
		return rating;
	}
	
	public String getDate()
	{
		return strDate;
	}	
	
	public String getCategory()
	{
		return strCategory;
	}
	
	public String getFavouriteKey()
	{
		return strFavouriteKey;
	}
	
	public Boolean isFavourite()
	{
		return bFavourite;
	}
	
	//Get Statistics
	public String getStatisticsComments()
	{
		return strStatisticsComments;
	}
	
	public String getStatisticsFavourites()
	{
		return strStatisticsFavourites;
	}
	
	public String getStatisticsViews()
	{
		return strStatisticsViews;
	}

	//Get thumbnails
	public String getThumbnailURLSmall()
	{
		return urlThumbnailSmall;
	}
	
	public String getThumbnailURLMedium()
	{
		return urlThumbnailMedium;
	}
	
	public String getThumbnailURLLarge()
	{
		return urlThumbnailLarge;
	}
	
	//Set rating
	protected void setRatingGeneral()
	{
		rating = "general";
	}
	
	protected void setRatingMature()
	{
		rating = "mature";
	}	
	
	protected void setRatingAdult()
	{
		rating = "adult";
	}
	
	/**
	 * Keys that are absent leave the current value, so calling this twice merges the two objects;
	 * if a lookup throws, fields assigned before it keep their new values.
	 */
	public void convertJSONObject(JSONObject data) throws JSONException
	{
		//basic data
		if(data.has("id")) {
			this.id = data.getString("id");
		}
		
		if(data.has("title")) {
			this.title = data.getString("title");
		}
		
		if(data.has("username")){
			this.username = data.getString("username");
		}
		
		if(data.has("content")) {
			this.strContent = data.getString("content");
		}
		
		if(data.has("type")) {
			this.type = data.getString("type");
		}
		
		if(data.has("rating")) {
			// Matching ignores case and anything else falls back to general: "Adult" becomes
			// adult, "MATURE" becomes mature, "clean" becomes general; with no rating key the
			// value stays empty.
			if(data.getString("rating").compareToIgnoreCase("adult") == 0) {
				setRatingAdult();
			} else if(data.getString("rating").compareToIgnoreCase("mature") == 0) {
				setRatingMature();
			} else {
				setRatingGeneral();
			}
		}
		
		if(data.has("date")) {
			this.strDate = data.getString("date");
		}
		
		if(data.has("is_favourite")) {
			// Only "yes" in any case marks a favourite; "no", "1" or "true" all give false.
			if(data.getString("is_favourite").compareToIgnoreCase("yes") == 0) {
				this.bFavourite = true;
			} else {
				this.bFavourite = false;
			}
		}
		
		if(data.has("favourite_key")) {
			this.strFavouriteKey = data.getString("favourite_key");
		}
		
		if(data.has("category")) {
			this.strCategory = data.getString("category");
		}
		
		//statistics
		if(data.has("statistics")) {
			// getJSONObject throws JSONException if statistics is not an object, after the basic
			// fields have already been set.
			JSONObject stats = data.getJSONObject("statistics");
			
			if(stats.has("comments")) {
				strStatisticsComments = stats.getString("comments");
			}
			
			if(stats.has("favourites")) {
				strStatisticsFavourites = stats.getString("favourites");
			}
			
			if(stats.has("views")) {
				strStatisticsViews = stats.getString("views");
			}
		}
		
		//thumbnails
		if(data.has("thumbnail")) {
			// Each of the three sizes is copied only if present, so a thumbnail object with just
			// small leaves medium and large empty.
			JSONObject thumbnails = data.getJSONObject("thumbnail");
			
			if(thumbnails.has("small")) {
				urlThumbnailSmall = thumbnails.getString("small");
			}
			
			if(thumbnails.has("medium")) {
				urlThumbnailMedium = thumbnails.getString("medium");
			}
			
			if(thumbnails.has("large")) {
				urlThumbnailLarge = thumbnails.getString("large");
			}
		}
	}
}
