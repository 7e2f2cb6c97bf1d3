/*
 * Maps a username to its avatar image URL on a fixed host.
 */
package studio.valnenia.furaffinitybrowser.v2.util;

import java.util.Locale;

public class UrlParser
{
    public static String avatar(String username)
    {
        // E.g. "Some_User" becomes "someuser.gif". The fixed English locale makes the lowercasing
        // the same whatever the device language.
        return "https://a.facdn.net/" + username.replace("_", "").toLowerCase(Locale.ENGLISH) + ".gif";
    }
}
