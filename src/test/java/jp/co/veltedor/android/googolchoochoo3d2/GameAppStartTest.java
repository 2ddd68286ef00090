package jp.co.veltedor.android.googolchoochoo3d2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.veltedor.android.GameAppCommon.GameAppView;
import jp.co.veltedor.android.common.AppPreferences;
import jp.co.veltedor.android.gles2.GLES2IF;

/**
 * The start: builds the launcher activity from the manifest, does the GL thread's part once
 * (Robolectric makes no GL surface), and prints what the screen shows. It also tests the start.
 */
@RunWith(RobolectricTestRunner.class)
public class GameAppStartTest {
	/** The launcher activity after its GL surface was created and changed and one frame drawn. */
	public static GameAppActivity startApp() {
		GameAppActivity activity = Robolectric.buildActivity(GameAppActivity.class).setup().get();
		GameAppView glView = (GameAppView) ((ViewGroup) activity.findViewById(R.id.gles2_base)).getChildAt(0);
		glView.onSurfaceCreated(null, null);
		glView.onSurfaceChanged(null, 480, 800);
		glView.onDrawFrame(null);
		idle();
		return activity;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets fake time pass by one control-timer period. */
	public static void tick() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	public static void click(View view) {
		view.performClick();
		idle();
	}

	/** The state the visible panel shows: menu (0), play (1), edit (2), or loading. */
	public static String screen(GameAppActivity activity) {
		if (activity.findViewById(R.id.game_menu_layout).getVisibility() == View.VISIBLE) {
			return "menu";
		} else if (activity.findViewById(R.id.game_playing_layout).getVisibility() == View.VISIBLE) {
			return "play";
		} else if (activity.findViewById(R.id.game_editing_layout).getVisibility() == View.VISIBLE) {
			return "edit";
		}
		return "loading";
	}

	@Test
	public void startsAndLoadsToTheMenu() {
		GameAppActivity activity = Robolectric.buildActivity(GameAppActivity.class).setup().get();
		AppPreferences.setDisplayQuality(activity, 3);
		View loading = activity.findViewById(R.id.game_loading_layout);
		assertEquals(View.VISIBLE, loading.getVisibility());
		GameAppView glView = (GameAppView) ((ViewGroup) activity.findViewById(R.id.gles2_base)).getChildAt(0);
		glView.onSurfaceCreated(null, null);
		glView.onSurfaceChanged(null, 480, 800);
		glView.onDrawFrame(null);
		idle();

		TextView status = activity.findViewById(R.id.status_message);
		System.out.println("state " + Arrays.asList("menu", "play", "edit").indexOf(screen(activity)) + " (" + screen(activity) + " panel shown)"
				+ ", loading panel " + (loading.getVisibility() == View.VISIBLE ? "shown" : "hidden")
				+ ", status line " + (status.getVisibility() == View.VISIBLE ? "\"" + status.getText() + "\"" : "hidden"));

		assertEquals("menu", screen(activity));
		assertEquals(View.INVISIBLE, loading.getVisibility());
		assertEquals(3, GLES2IF.GetDisplayQuality());

		activity.gameAppIFCallbackProgerssMessage("Opening", 0.5f);
		idle();
		assertEquals("Opening", status.getText().toString());
		assertEquals(View.VISIBLE, status.getVisibility());
	}
}
