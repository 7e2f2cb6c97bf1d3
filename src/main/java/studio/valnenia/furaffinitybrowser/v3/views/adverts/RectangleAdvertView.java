/*
 * Declares another advert view type with no behaviour of its own; each constructor forwards its
 * arguments unchanged to AdvertView.
 */
package studio.valnenia.furaffinitybrowser.v3.views.adverts;

import android.content.Context;
import android.util.AttributeSet;

public class RectangleAdvertView extends AdvertView {

	public RectangleAdvertView(Context context) {
		super(context);
	}

	public RectangleAdvertView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This form also passes on defStyle, the default style attribute.
	 */
	public RectangleAdvertView(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs , defStyle);
	}
}
