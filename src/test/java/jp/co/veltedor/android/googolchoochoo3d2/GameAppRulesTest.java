/*
 * Checks, under Robolectric, rules in the app's own classes that other tests rely on: render-flag
 * settings, the speed meter's hand, the edit tab bar, ad requests, the terrain-mode highlight and
 * the save question on leaving edit mode. Each test starts the app with startApp, drives views
 * with clicks that idle the main looper, and reads results back from GLES2IF. GLES2IF's static
 * fields hold the engine state that the activity and the test share. Order matters: engine values
 * are set before the click that opens a view, and posted work is idled before anything is
 * asserted.
 */
package jp.co.veltedor.android.googolchoochoo3d2;

import static jp.co.veltedor.android.googolchoochoo3d2.GameAppJobsTest.clickInDialog;
import static jp.co.veltedor.android.googolchoochoo3d2.GameAppStartTest.click;
import static jp.co.veltedor.android.googolchoochoo3d2.GameAppStartTest.idle;
import static jp.co.veltedor.android.googolchoochoo3d2.GameAppStartTest.screen;
import static jp.co.veltedor.android.googolchoochoo3d2.GameAppStartTest.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.co.veltedor.android.GameAppCommon.GameAppAdmob;
import jp.co.veltedor.android.common.AppTabButtonLayout;
import jp.co.veltedor.android.gles2.GLES2IF;

/** The rules those tasks rest on, in the app's own classes. */
@RunWith(RobolectricTestRunner.class)
public class GameAppRulesTest {
	@Test
	public void settingsEnableTheGBufferSubBoxesFromTheEngineAndKeepFlagsWithoutABox() {
		GameAppActivity activity = startApp();
		// Sized by the settings layout's own count, so every flag index it names fits; all flags
		// start false except enableDrawLight.
		boolean[] flgs = new boolean[CSettingsViewLayout.eRenderFlgBit_count];
		flgs[CSettingsViewLayout.eRenderFlgBit_enableDrawLight] = true;
		// SetRenderFlgBits keeps a clone, so later writes to flgs reach the engine only through
		// another call.
		GLES2IF.SetRenderFlgBits(flgs);
		click(activity.findViewById(R.id.menu_settings_button));
		// With gbuffer_draw off, the dof box opens disabled.
		assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.checkbox_dof).isEnabled());
		clickInDialog(R.id.button_cancel);

		flgs[CSettingsViewLayout.eRenderFlgBit_gbuffer_draw] = true;
		// Needed because the engine holds a copy: setting the array element alone would leave the
		// next dialog showing the old flags.
		GLES2IF.SetRenderFlgBits(flgs);
		click(activity.findViewById(R.id.menu_settings_button));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.findViewById(R.id.checkbox_dof).isEnabled());
		// Clicking mrt disables dof again, so dof's state follows the mrt box as well as the
		// engine's G-buffer flag.
		click(dialog.findViewById(R.id.checkbox_mrt));
		assertFalse(dialog.findViewById(R.id.checkbox_dof).isEnabled());

		// OK writes the dialog back: enableDrawLight has no box and keeps its engine value, while
		// gbuffer_draw comes back off after the mrt click.
		clickInDialog(R.id.button_ok);
		assertTrue(GLES2IF.GetRenderFlgBit(CSettingsViewLayout.eRenderFlgBit_enableDrawLight));
		assertFalse(GLES2IF.GetRenderFlgBit(CSettingsViewLayout.eRenderFlgBit_gbuffer_draw));
	}

	@Test
	public void meterHandEasesTowardTheSpeedOnEachRefreshAndBackTowardRest() {
		GameAppActivity activity = startApp();
		click(activity.findViewById(R.id.menu_play_button));
		CTrainSpeedControLayout speed = activity.findViewById(R.id.train_speed_control_view_id);
		// Control 8 sets the speed ratio; each calcHandAngle call below moves the hand one easing
		// step, so the expected values depend on call order.
		GLES2IF.SetUserControl(8, 0.5f, null, null);

		assertEquals(199.5f, speed.calcHandAngle(), 0.001f);
		assertEquals(187.35f, speed.calcHandAngle(), 0.001f);
		GLES2IF.SetUserControl(6, 0.0f, null, null);
		// The steps shrink at one rate: 199.5 to 187.35 is -12.15, then 187.35 to 176.415 is
		// -10.935, nine tenths of it, even after the reverse toggle.
		assertEquals(176.415f, speed.calcHandAngle(), 0.001f);
		// Control 7 clears the started flag, so the engine reports speed 0, and the next step,
		// +3.6585, turns the hand back toward rest.
		GLES2IF.SetUserControl(7, 0.0f, null, null);
		assertEquals(180.0735f, speed.calcHandAngle(), 0.001f);
	}

	@Test
	public void tabBarMatchesTagsFallsBackToTabZeroAndAnUnknownTabIsIgnored() {
		GameAppActivity activity = startApp();
		click(activity.findViewById(R.id.menu_edit_button));
		AppTabButtonLayout tabBar = activity.findViewById(R.id.game_button_01_edit_tabbar_layout);

		tabBar.setSelectTabIndex(2);
		assertEquals(2, tabBar.getSelectTabIndex());
		// Tabs are found by string tags matching their index; the selected one is drawn
		// 0xFF07AFFF, the others white.
		assertEquals(0xFF07AFFF, ((Button) tabBar.findViewWithTag("2")).getCurrentTextColor());
		assertEquals(0xFFFFFFFF, ((Button) tabBar.findViewWithTag("0")).getCurrentTextColor());
		// No tab has index 7, so the bar falls back to tab 0 instead of keeping 2.
		tabBar.setSelectTabIndex(7);
		assertEquals(0, tabBar.getSelectTabIndex());

		click(tabBar.findViewWithTag("3"));
		// After this call with index 4, the engine holds edit type 5, the stub's terrain type, and
		// the terrain panel is shown.
		activity.onCallbackTabButonSelected(tabBar, 4, null);
		assertEquals(5, GLES2IF.GetEditModeType());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.game_button_01_terrain_layout).getVisibility());

		// A listener whose parent class implements the interface is called too.
		TabListenerChild listener = new TabListenerChild();
		tabBar.setCallbackObject(listener);
		click(tabBar.findViewWithTag("1"));
		// mTabIndex stays null unless the bar calls the listener, so a skipped callback fails
		// here.
		assertEquals(Integer.valueOf(1), listener.mTabIndex);
	}

	/**
	 * Records the last tab index it was told; null until called.
	 */
	static class TabListener implements AppTabButtonLayout.CallbackTabButtonLayoutListener {
		Integer mTabIndex;

		@Override
		public void onCallbackTabButonSelected(AppTabButtonLayout lButtonLayout, Integer lTabIndex, Object arg2) {
			mTabIndex = lTabIndex;
		}
	}

	/**
	 * Declares nothing itself, so the bar has to find the interface on the superclass.
	 */
	static class TabListenerChild extends TabListener {
	}

	@Test
	public void admobRequestsOnlyWhenEnabledAndShowsOnlyALoadedInterstitial() {
		GameAppActivity activity = startApp();
		GameAppAdmob admob = new GameAppAdmob();
		assertNull(admob.getAdmobRequest());
		admob.initAdmob(activity, new AdView(activity), "banner", "interstitial");
		idle();
		// Ads are not enabled yet, so nothing shows even after idle.
		assertFalse(admob.showAdMobInterstitialAd(null, null));

		admob.setEnableAdmob(true);
		assertNotNull(admob.getAdmobRequest());

		// The stub interstitial only posts its load to the main looper, so nothing is loaded yet;
		// the idle below runs that post.
		assertFalse(admob.showAdMobInterstitialAd(null, null));
		idle();
		assertTrue(admob.showAdMobInterstitialAd(null, null));
	}

	@Test
	public void terrainModeHighlightTreatsZeroAsMoveAndClearsOutOfRange() {
		GameAppActivity activity = startApp();
		// Mode 0 counts as the move mode.
		activity.updateEditTerrainMode(0);
		assertEquals(R.drawable.icon_button_selected_background,
				shadowOf(activity.findViewById(R.id.editTabTerrainMode_moveble).getBackground()).getCreatedFromResId());
		// 7 is past the six mode buttons, so none keeps the selected background.
		activity.updateEditTerrainMode(7);
		for (int id : new int[] {R.id.editTabTerrainMode_moveble, R.id.editTabTerrainMode_bump, R.id.editTabTerrainMode_dent,
				R.id.editTabTerrainMode_dig, R.id.editTabTerrainMode_bump_max, R.id.editTabTerrainMode_dent_min}) {
			assertEquals(R.drawable.icon_empty, shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void saveQuestionCancelStaysAndDiscardRevertsToTheSavedLayout() throws Exception {
		File layout = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.txt");
		// One item line: the document opened below, and later the proof that discarding wrote
		// nothing.
		Files.write(layout.toPath(), Arrays.asList("item 0 tree.dae"));
		GameAppActivity activity = startApp();
		activity.onActivityResult(901, GameAppActivity.RESULT_OK, new Intent().putExtra("file_path", layout.getPath()));
		idle();
		click(activity.findViewById(R.id.menu_edit_button));
		click(activity.findViewById(R.id.game_button_01_edit_tabbar_layout).findViewWithTag("3"));
		// Fixing the track edits the document, so leaving now asks whether to save.
		click(activity.findViewById(R.id.edit_terrain_track_fixed_button));

		click(activity.findViewById(R.id.edit_back_button));
		clickInDialog(R.id.button_cancel);
		assertEquals("edit", screen(activity));
		assertTrue(GLES2IF.IsModified());

		// A document chosen that is already open is not opened again.
		activity.onActivityResult(901, GameAppActivity.RESULT_OK, new Intent().putExtra("file_path", layout.getPath()));
		idle();
		// OpenFile would clear the modified flag, so its staying true shows the same path was not
		// reopened.
		assertTrue(GLES2IF.IsModified());

		click(activity.findViewById(R.id.edit_back_button));
		clickInDialog(R.id.button_no);
		assertEquals("menu", screen(activity));
		assertFalse(GLES2IF.IsModified());
		// The file still holds only its first line, so no save wrote the edited document.
		assertEquals(Arrays.asList("item 0 tree.dae"), Files.readAllLines(layout.toPath()));
		assertEquals(View.GONE, activity.findViewById(R.id.game_editing_layout).getVisibility());
	}
}
