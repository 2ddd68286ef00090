/*
 * Static helpers for the screen's size class, the wall-clock time in seconds, and splitting a file
 * name at its last dot.
 */
package jp.co.veltedor.android.GameAppCommon;

import android.content.Context;
import android.content.res.Configuration;

public class Misc {
	// 画面サイズがLARGE未満ならフォン
	public static boolean IsPhone(Context context) {
		// The mask keeps only the size bits, so small, normal and undefined (0) count as a phone,
		// while large and xlarge do not.
		int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return screenSize < Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	// 現在時刻(秒)
	public static double ClockTimeSecond() {
		return System.currentTimeMillis() / 1000.0;
	}

	// "bridge.png" -> "bridge"
	public static String removeFileSuffix(String fileName) {
		int index = fileName.lastIndexOf('.');
		// Requires index > 0, so a name such as ".hidden" stays whole, and "a.b.png" becomes
		// "a.b".
		return (index > 0) ? fileName.substring(0, index) : fileName;
	}

	// "bridge.png" -> "png"
	public static String getFileSuffix(String fileName) {
		int index = fileName.lastIndexOf('.');
		// Returns the part after the last dot, so "name." gives "" and ".hidden" also gives "".
		return (index > 0) ? fileName.substring(index + 1) : "";
	}
}
