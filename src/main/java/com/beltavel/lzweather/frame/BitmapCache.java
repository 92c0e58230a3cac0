/*
 * Volley image cache holding bitmaps in a memory LRU. When the use_image_file_cache resource reads
 * true, it is also backed by GpzFileBitmapCache. Reads try memory first and then the file cache;
 * writes go to both.
 */
package com.beltavel.lzweather.frame;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.beltavel.lzweather.R;

public class BitmapCache implements ImageLoader.ImageCache{
	
	private boolean use_file_cache = false;
	
	/**
	 * The limit is in bytes because sizeOf counts row bytes times height; a 100x100 ARGB_8888
	 * bitmap counts 400 × 100 = 40,000.
	 */
	private LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(10 * 1024 * 1024){
		@Override
		protected int sizeOf(String key, Bitmap value){
			return value.getRowBytes() * value.getHeight();
		}
	};
	
	public BitmapCache(){
		String str = Global.getResources().getString(R.string.use_image_file_cache);
		// parseBoolean gives true only for "true" in any letter case; every other string leaves
		// the file cache off.
		use_file_cache = Boolean.parseBoolean(str);
	}
	
	@Override
	public Bitmap getBitmap(String url) {
		Bitmap bitmap = mCache.get(url);
		if(use_file_cache && bitmap == null){
			bitmap = GpzFileBitmapCache.get(url);
		}
		return bitmap;
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		mCache.put(url, bitmap);
		if(use_file_cache){
			GpzFileBitmapCache.set(url, bitmap);
		}
	}
}
