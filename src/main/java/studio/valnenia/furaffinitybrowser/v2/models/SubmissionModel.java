/*
 * Holds one submission parsed from a JSON object, with each field left at its default when its key
 * is absent. The JSON constructor copies the string fields and the optional nested thumbnail
 * sizes. It then maps the type and rating strings onto enum constants, with fallbacks for unknown
 * values.
 */
package studio.valnenia.furaffinitybrowser.v2.models;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import studio.valnenia.furaffinitybrowser.v2.util.Const;

public class SubmissionModel {

    public String id = null;
    public String title = null;
    public String username = null;
    public String date = null;
    public String content = null;
    /**
     * Stays null when the key is absent, but becomes IMAGE when present and unrecognised.
     */
    public Const.Type type = null;
    /**
     * Ends up GENERAL both when the key is missing and when its value matches no constant.
     */
    public Const.Rating rating = Const.Rating.GENERAL;
    public String thumbnailSmall = null;
    public String thumbnailMedium = null;
    public String thumbnailLarge = null;

    public SubmissionModel() { }

    public SubmissionModel(JSONObject jsonSubmission) {
        this();
        
        String sTemp;

        try {
            if (jsonSubmission.has("id"))
                this.id = jsonSubmission.getString("id");

            if (jsonSubmission.has("username"))
                this.username = jsonSubmission.getString("username");

            if (jsonSubmission.has("title"))
                this.title = jsonSubmission.getString("title");

            if (jsonSubmission.has("date"))
                this.date = jsonSubmission.getString("date");

            if (jsonSubmission.has("content"))
                this.content = jsonSubmission.getString("content");

            if (jsonSubmission.has("thumbnail")) {
                // A thumbnail value that is not an object throws here and skips type and rating,
                // leaving them at their defaults.
                JSONObject jsonTemp = jsonSubmission.getJSONObject("thumbnail");
                if (jsonTemp.has("small"))
                    this.thumbnailSmall = jsonTemp.getString("small");
                if (jsonTemp.has("medium"))
                    this.thumbnailMedium = jsonTemp.getString("medium");
                if (jsonTemp.has("large"))
                    this.thumbnailLarge = jsonTemp.getString("large");
            }

            if (jsonSubmission.has("type")) {
                sTemp = jsonSubmission.getString("type");
                try {
                    // Uppercasing with Locale.ENGLISH turns, for example, "image" into "IMAGE"
                    // whatever the device locale, before matching a constant name.
                    this.type = Const.Type.valueOf(sTemp.toUpperCase(Locale.ENGLISH));
                } catch (Exception e) {
                    this.type = Const.Type.IMAGE;
                }
            }

            if (jsonSubmission.has("rating")) {
                sTemp = jsonSubmission.getString("rating");
                try {
                    this.rating = Const.Rating.valueOf(sTemp.toUpperCase(Locale.ENGLISH));
                } catch (Exception e) {
                    this.rating = Const.Rating.GENERAL;
                }
            }
        } catch (JSONException e) {
            // Fields parsed before the failing key keep their values, and the object is still
            // constructed.
            e.printStackTrace();
        }
    }
}
