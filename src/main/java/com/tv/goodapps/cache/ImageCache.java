/*
 * Caches bitmaps by name in one static map that all callers share. get looks in memory, then in
 * the cache directory, then in the assets, and keeps whatever it decodes. remove drops only the
 * memory entry, so the next get reads the file again.
 */
package com.tv.goodapps.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tv.goodapps.MainActivity;
import com.tv.goodapps.config.DesignConfig;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

public class ImageCache {
	private static HashMap bitmaps = new HashMap();

	/**
	 * 取图片：先取内存，再取缓存目录中下载的图标，最后取assets中自带的图片
	 */
	public static synchronized Bitmap get(String name) {
		Bitmap bmp = (Bitmap) bitmaps.get(name);
		if (bmp == null) {
			File file = new File(DesignConfig.cacheDir, name);
			bmp = file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : loadBitmap(name);
			// A null result is not stored, so a missing image is looked up again on every call.
			if (bmp != null) {
				bitmaps.put(name, bmp);
			}
		}
		return bmp;
	}

	public static synchronized void remove(String name) {
		bitmaps.remove(name);
	}

	/**
	 * 读取assets中自带的图片
	 */
	public static Bitmap loadBitmap(String name) {
		// Needs the activity to exist for getInstance, and any failure, including a missing asset,
		// gives null.
		try {
			InputStream is = MainActivity.getInstance().getAssets().open(name);
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
