/*
 * A horizontally scrolling row that setDirectory fills with one 80 dp square image per matching
 * file, sorted by path, reusing bitmaps from its own cache. setFileSuffix and setCallback must be
 * called before setDirectory, because the filter and the click listener are read only while the
 * row is built.
 */
package jp.co.veltedor.android.GameAppCommon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

import jp.co.veltedor.android.common.AppR;

/**
 * A row of thumbnails, one for each image file of a folder. A tap on a thumbnail calls the
 * callback with its ThumbnailImageView.
 */
public class ThumbnailCollectionView extends HorizontalScrollView {
	/**
	 * A thumbnail that knows its file.
	 */
	public static class ThumbnailImageView extends ImageView {
		protected File mFile = null;

		public ThumbnailImageView(Context context, File file) {
			super(context);
			mFile = file;
		}

		public File getFile() {
			return mFile;
		}
	}

	/**
	 * The scroll view's single direct child; all thumbnails go into it.
	 */
	protected LinearLayout mThumbnailLayout = null;
	protected OnClickListener mCallback = null;
	protected String mFileSuffix = null;
	/**
	 * Lives as long as the view, keyed by absolute path; entries are never removed when the folder
	 * changes.
	 */
	protected BitmapCache mBitmapCache = new BitmapCache();

	public ThumbnailCollectionView(Context context) {
		super(context);
		init();
	}

	public ThumbnailCollectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ThumbnailCollectionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mThumbnailLayout = new LinearLayout(getContext());
		mThumbnailLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mThumbnailLayout);
	}

	public void setCallback(OnClickListener callback) {
		mCallback = callback;
	}

	// nullなら全ファイル
	public void setFileSuffix(String fileSuffix) {
		mFileSuffix = fileSuffix;
	}

	public void setDirectory(File directory) {
		// The row is cleared first, so a folder that cannot be listed leaves it empty.
		mThumbnailLayout.removeAllViews();

		File[] files = directory.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				// A plain endsWith test, so the suffix ".png" matches "bridge.png" but not
				// "bridge.PNG".
				return file.isFile() && ((mFileSuffix == null) || file.getName().endsWith(mFileSuffix));
			}
		});
		if (files == null) {
			return;
		}
		Arrays.sort(files);

		// Converts 80 dp to pixels and truncates; at density 2.0 this gives 160 px.
		int size = (int) (80 * getResources().getDisplayMetrics().density);
		for (File file : files) {
			ThumbnailImageView imageView = new ThumbnailImageView(getContext(), file);
			String filePath = file.getAbsolutePath();
			Bitmap bitmap = mBitmapCache.findBitmapCache(filePath);
			// Decodes only when the cache has no bitmap; a failed decode is not stored, so it is
			// tried again on the next setDirectory.
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeFile(filePath);
				if (bitmap != null) {
					mBitmapCache.setBitmapCache(filePath, bitmap);
				}
			}
			// A file that cannot be decoded still gets a tile, showing the no_thumbnail drawable.
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				imageView.setImageResource(AppR.drawable.no_thumbnail);
			}
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Every thumbnail shares one listener, which receives the tapped ThumbnailImageView
			// and can ask it for its file.
			imageView.setOnClickListener(mCallback);
			mThumbnailLayout.addView(imageView, new LinearLayout.LayoutParams(size, size));
		}
	}
}
