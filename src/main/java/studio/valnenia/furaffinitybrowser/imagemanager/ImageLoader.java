package studio.valnenia.furaffinitybrowser.imagemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows remote pictures in ImageViews. They are fetched and decoded off the UI thread and kept in a
 * memory cache that every loader shares, so a repeated URL is shown at once.
 */
public class ImageLoader {

	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(64);
	private static final ExecutorService executor = Executors.newFixedThreadPool(4);
	// The URL each view was last asked for, so an older load never replaces a recycled row's picture.
	private static final Map<ImageView, String> requests = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	private Handler handler;

	public ImageLoader(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void DisplayImage(String url, ImageView iv, OnImageLoadListener listener) {
		DisplayImage(url, iv, 0, listener);
	}

	/**
	 * Shows the default picture (0 for none) until the bitmap arrives; on failure it stays.
	 */
	public void DisplayImage(final String url, final ImageView iv, int defaultResId, final OnImageLoadListener listener) {
		final String key = String.valueOf(url);
		requests.put(iv, key);

		Bitmap cached = cache.get(key);
		if(cached != null) {
			iv.setImageBitmap(cached);
			if(listener != null) listener.onImageLoad(cached);
			return;
		}
		if(defaultResId != 0)
			iv.setImageResource(defaultResId);

		executor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = fetch(url);
				if(bitmap != null)
					cache.put(key, bitmap);

				handler.post(new Runnable() {
					public void run() {
						if(!key.equals(requests.get(iv))) return;
						if(bitmap != null) {
							iv.setImageBitmap(bitmap);
							if(listener != null) listener.onImageLoad(bitmap);
						} else if(listener != null) {
							listener.onImageFail();
						}
					}
				});
			}
		});
	}

	private static Bitmap fetch(String url) {
		if(url == null || url.length() == 0) return null;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			InputStream is = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch(Exception e) {
			return null;
		}
	}

	public interface OnImageLoadListener {
		void onImageLoad(Bitmap b);

		void onImageFail();
	}
}
