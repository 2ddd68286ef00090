/*
 * Keeps decoded bitmaps in a HashMap keyed by path, with no limit and no removal; a second set for
 * the same path replaces the first.
 */
package jp.co.veltedor.android.GameAppCommon;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Decoded bitmaps by file path.
 */
public class BitmapCache {
	protected HashMap<String, Bitmap> mBitmapMap = new HashMap<String, Bitmap>();

	public Bitmap findBitmapCache(String filePath) {
		return mBitmapMap.get(filePath);
	}

	public void setBitmapCache(String filePath, Bitmap bitmap) {
		mBitmapMap.put(filePath, bitmap);
	}
}
