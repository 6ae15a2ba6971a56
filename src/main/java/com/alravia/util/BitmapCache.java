/*
 * Shows image thumbnails in ImageViews, decoding them on a two-thread pool and keeping soft
 * references in a static map keyed by the uri string. displayBmp answers from the map while the
 * bitmap is still alive. Otherwise it shows a placeholder, decodes at a reduced sample size in the
 * background, stores the result and posts it back to the main thread. A view's tag ties it to the
 * uri it last asked for, so late results are dropped for views that have moved on.
 */
package com.alravia.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.hpin.ics.lehuijia.R;

/**
 * 选图时的缩略图缓存. Thumbnails are decoded off the UI thread at about THUMB_SIZE px and kept
 * by uri until destoryCache.
 */
public class BitmapCache {

	private static final int THUMB_SIZE = 200;

	/**
	 * Synchronized because pool threads put entries while the main thread reads them; soft
	 * references let the garbage collector drop bitmaps under memory pressure, after which a
	 * request simply decodes again.
	 */
	private static Map<String, SoftReference<Bitmap>> cache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	private static ExecutorService executor = Executors.newFixedThreadPool(2);
	private static Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 显示缩略图; the view's tag holds the uri it waits for, so a recycled cell is not given an
	 * old picture.
	 */
	public static void displayBmp(final ImageView iv, final Uri uri) {
		final String key = uri.toString();
		// The tag is set before the cache lookup so that a pending decode for an earlier uri sees
		// the change and skips this view.
		iv.setTag(key);
		SoftReference<Bitmap> ref = cache.get(key);
		Bitmap cached = ref != null ? ref.get() : null;
		if (cached != null) {
			iv.setImageBitmap(cached);
			return;
		}
		// Placeholder while decoding; it stays if decoding fails, since a null result posts
		// nothing.
		iv.setImageResource(R.drawable.lording);
		final Context context = iv.getContext().getApplicationContext();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = decodeThumb(context.getContentResolver(), uri);
				if (bmp == null) {
					return;
				}
				// Stored even if the view has since been rebound, so a later request for the same
				// uri hits the cache.
				cache.put(key, new SoftReference<Bitmap>(bmp));
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Runs on the main thread; the tag check drops the bitmap if the view now
						// waits for another uri.
						if (key.equals(iv.getTag())) {
							iv.setImageBitmap(bmp);
						}
					}
				});
			}
		});
	}

	private static Bitmap decodeThumb(ContentResolver cr, Uri uri) {
		InputStream in = null;
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// The first pass reads only the dimensions; that consumes the stream, so it is closed
			// and the uri opened again for the real decode.
			opt.inJustDecodeBounds = true;
			in = cr.openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opt);
			in.close();
			int sample = 1;
			// Doubles the power-of-two sample while both halved sides stay at least THUMB_SIZE; a
			// 1000x800 image gives sample 4 and a 250x200 bitmap, and unreadable bounds leave the
			// sizes at -1 so the sample stays 1.
			while (opt.outWidth / (sample * 2) >= THUMB_SIZE && opt.outHeight / (sample * 2) >= THUMB_SIZE) {
				sample *= 2;
			}
			opt.inJustDecodeBounds = false;
			opt.inSampleSize = sample;
			in = cr.openInputStream(uri);
			return BitmapFactory.decodeStream(in, null, opt);
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public static void destoryCache() {
		// Only empties the map; decodes already running still put their results afterwards.
		cache.clear();
	}
}
