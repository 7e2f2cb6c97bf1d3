/*
 * Supplies images for Html text by loading each source into a throwaway ImageView through
 * ImageLoader and returning whatever drawable the view holds right after DisplayImage returns.
 */
package studio.valnenia.furaffinitybrowser.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.ImageView;

import studio.valnenia.furaffinitybrowser.imagemanager.ImageLoader;

public class TextViewImageGetter implements Html.ImageGetter {

	private Context context;
	private ImageLoader iLoader;
	
	public TextViewImageGetter(Context context) {
		this.context = context;

		iLoader = new ImageLoader(context);
	}

	@Override
	public Drawable getDrawable(String source) {
		ImageView iv = new ImageView(context);
		iLoader.DisplayImage(source, iv, null);
		Drawable drawable = iv.getDrawable();
		// The bounds match the drawable's intrinsic size, which the text layout uses to size the
		// image.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		return drawable;
	}

}
