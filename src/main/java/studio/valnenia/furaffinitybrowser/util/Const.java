/*
 * Holds application-wide compile-time constants; DEBUG is fixed to true.
 */
package studio.valnenia.furaffinitybrowser.util;

public class Const {

	//Application:
	public static final boolean DEBUG = true;

}
