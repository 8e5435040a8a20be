/*
 * Fetches a bitmap for a url on one shared background thread, keeps it in a static map that all
 * loaders share, and posts it back to the activity's main thread. DisplayImage checks the map
 * first and shows a hit at once. On a miss it queues load, which reads and decodes the stream and
 * stores the result. The posted result is shown only if the view's tag still equals the url, so a
 * view rebound to another url meanwhile keeps its newer image.
 */
package lbi.bmxcopenhagen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from their urls off the main thread and shows them in image views. Loaded images
 * are kept, so each url is fetched once.
 */
public class ImageLoader {
	/**
	 * Static, so every ImageLoader instance shares it; each access synchronizes on the map itself.
	 */
	private static final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
	/**
	 * One worker thread, so queued urls load one at a time, in the order they were queued.
	 */
	private static final ExecutorService loader = Executors.newSingleThreadExecutor();

	public ImageLoader(Context context) {
	}

	/**
	 * Shows the image of url in imageView, on the main thread, if the view's tag still equals the
	 * url once the image is there. A null or empty url shows nothing.
	 */
	public void DisplayImage(final String url, final Activity activity, final ImageView imageView) {
		if (url == null || url.equals("")) {
			return;
		}
		synchronized (cache) {
			if (cache.get(url) != null) {
				imageView.setImageBitmap(cache.get(url));
				return;
			}
		}
		loader.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = load(url);
				if (bitmap == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap load(String url) {
		synchronized (cache) {
			// Checked again because an earlier queued task for the same url may have filled the
			// map after DisplayImage looked.
			if (cache.containsKey(url)) {
				return cache.get(url);
			}
		}
		try {
			InputStream in = new URL(url).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			synchronized (cache) {
				cache.put(url, bitmap);
			}
			return bitmap;
		} catch (Exception e) {
			Log.e("ImageLoader", "could not load " + url, e);
			return null;
		}
	}
}
