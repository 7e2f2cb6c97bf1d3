package studio.valnenia.furaffinitybrowser.v3.views.adverts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Common base of the advert views; the constructors mirror View's so layout XML can inflate them.
 */
public class AdvertView extends FrameLayout {

	public AdvertView(Context context) {
		super(context);
	}

	public AdvertView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdvertView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
