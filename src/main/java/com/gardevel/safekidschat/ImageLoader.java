/*
 * Loads pictures from urls into ImageViews through one static cache, one static view-to-url map
 * and a fixed pool of four daemon threads shared by all loaders. DisplayImage records the url for
 * the view and serves a cached bitmap at once. Otherwise it shows the placeholder and queues a
 * fetch. The worker decodes the bitmap, caches it and posts back to the main thread, which sets it
 * only if the view still wants that url. Failed fetches are not cached, so the next request for
 * that url tries again.
 */
package com.gardevel.safekidschat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shows a picture from a url in an ImageView: the placeholder at once, then the picture when it
 * has been fetched off the UI thread. Pictures are kept in memory, so a url is fetched once.
 */
public class ImageLoader {

	private static final String TAG = "ImageLoader";
	private static final int TIMEOUT_MS = 30000;
	/**
	 * Counts bitmaps, not bytes, so memory use depends on the picture sizes.
	 */
	private static final int MAX_CACHED = 64;

	// url -> picture, shared by every loader; the oldest used entries go first
	private static final Map<String, Bitmap> memoryCache = Collections
			.synchronizedMap(new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
				@Override
				protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
					return size() > MAX_CACHED;
				}
			});

	// the url each view was last asked to show; list rows are recycled, so a late picture for an
	// older url must not replace a newer one
	private static final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	private static final ExecutorService executorService = Executors.newFixedThreadPool(4,
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "ImageLoader");
					// Daemon threads don't keep the JVM alive for fetches that are still pending.
					t.setDaemon(true);
					return t;
				}
			});

	// The context may be null (WordBlockListPopUp passes one before it is set); it is not used.
	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		if (imageView == null) {
			return;
		}
		if (url == null || url.length() == 0) {
			// Recording "" for a missing url makes any fetch still in flight for this view's old
			// url skip setting its bitmap.
			imageViews.put(imageView, "");
			imageView.setImageResource(R.drawable.placeholder);
			return;
		}
		// Recorded before the cache check, so that an earlier pending fetch sees the view now
		// wants another url.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(R.drawable.placeholder);
		// A handler on the main looper ensures the view is touched only on the UI thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = getBitmap(url);
				if (loaded == null) {
					return;
				}
				memoryCache.put(url, loaded);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Example: a recycled row is asked for url A and then url B. If A arrives
						// late, imageViews holds B for that view, so A's bitmap is not set, though
						// it stays cached.
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	// the picture at url, or null when it can't be fetched or decoded
	private Bitmap getBitmap(String url) {
		InputStream is = null;
		try {
			// Spaces are the only characters escaped. For example, "a b.png" becomes "a%20b.png".
			URLConnection conn = new URL(url.replace(" ", "%20")).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			is = conn.getInputStream();
			return BitmapFactory.decodeStream(is);
		} catch (Throwable e) {
			Log.e(TAG, "no picture from " + url + ": " + e);
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
