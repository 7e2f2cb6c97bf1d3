/*
 * Declares a separate advert view type that adds no behaviour: each constructor hands its
 * arguments unchanged to AdvertView.
 */
package studio.valnenia.furaffinitybrowser.v3.views.adverts;

import android.content.Context;
import android.util.AttributeSet;

public class BannerAdvertView extends AdvertView {

	public BannerAdvertView(Context context) {
		super(context);
	}

	/**
	 * Android layout inflation calls this form when the view is declared in XML.
	 */
	public BannerAdvertView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BannerAdvertView(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs , defStyle);
	}
}
