/*
 * Reads and writes the display quality in a private SharedPreferences file, falling back to a
 * default when nothing has been saved.
 */
package jp.co.veltedor.android.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings.
 */
public class AppPreferences
{
	private static final String KEY_DISPLAY_QUALITY = "display_quality";

	/* 表示画質の初期値(0..3) */
	private static final int DEFAULT_DISPLAY_QUALITY = 2;

	/*----------------------------------------------------------------------------*/
	private static SharedPreferences getPreferences(Context context)
	{
		// The file name, the package name plus "_preferences", is the same one PreferenceManager
		// uses for the default preferences.
		return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
	} /* End of getPreferences() */


	/*----------------------------------------------------------------------------*/
	public static int getDisplayQuality(Context context)
	{
		// Returns 2 until a value has been saved.
		return getPreferences(context).getInt(KEY_DISPLAY_QUALITY, DEFAULT_DISPLAY_QUALITY);
	} /* End of getDisplayQuality() */


	/*----------------------------------------------------------------------------*/
	public static void setDisplayQuality(Context context, int quality)
	{
		// apply writes to disk in the background, but later reads see the new value at once; the
		// value is stored as given, with no range check.
		getPreferences(context).edit().putInt(KEY_DISPLAY_QUALITY, quality).apply();
	} /* End of setDisplayQuality() */

} /* AppPreferences : class End */
