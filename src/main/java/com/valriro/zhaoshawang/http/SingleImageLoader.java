/*
 * Hands out one shared Volley ImageLoader, created lazily on first request. It sits on the shared
 * request queue from SingleRequestQueue and keeps loaded bitmaps in a small in-memory LRU cache
 * that this object owns.
 */
package com.valriro.zhaoshawang.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class SingleImageLoader {

	private static SingleImageLoader mSingleImageLoader;
	private ImageLoader imageLoader;


	/**
	 * Holds at most 20 bitmaps, because sizeOf is not overridden and each entry counts as 1
	 * whatever its pixel size; the 21st put evicts the least recently used bitmap.
	 */
	private LruCache<String, Bitmap> lruCache = new LruCache<String, Bitmap>(
			20);

	/**
	 * Adapter that lets ImageLoader read and write the LRU cache above, keyed by the cache key the
	 * loader passes in.
	 */
	private ImageLoader.ImageCache imageCache = new ImageLoader.ImageCache() {

		@Override
		public void putBitmap(String key, Bitmap value) {
			lruCache.put(key, value);
		}

		@Override
		public Bitmap getBitmap(String key) {
			return lruCache.get(key);
		}

	};

	private SingleImageLoader(Context context) {

	}

	/**
	 * The context only matters on the call that first builds the loader; later calls return the
	 * same ImageLoader and ignore the context they pass.
	 */
	public static ImageLoader getImageLoader(Context context) {
		if (null == mSingleImageLoader) {
			mSingleImageLoader = new SingleImageLoader(context);
		}
		if (null == mSingleImageLoader.imageLoader) {
			mSingleImageLoader.imageLoader = new ImageLoader(
					SingleRequestQueue.getRequestQueue(context),
					mSingleImageLoader.imageCache);
		}
		return mSingleImageLoader.imageLoader;

	}

}
