/*
 * Runs the whole app under Robolectric, one test per task, each beginning with startApp(). Each
 * test checks both the views and the engine state read back through GLES2IF's static getters.
 * Helpers find the GL view, send it a touch, drag a seek bar, click inside the latest dialog and
 * list the saved documents. Files the app must find (documents, thumbnails, textures) are written
 * into the application's files folder before startApp(). Several tests save the layout with
 * GLES2IF.SaveFile and compare the text lines written.
 */
package jp.co.veltedor.android.googolchoochoo3d2;

import static jp.co.veltedor.android.googolchoochoo3d2.GameAppStartTest.click;
import static jp.co.veltedor.android.googolchoochoo3d2.GameAppStartTest.idle;
import static jp.co.veltedor.android.googolchoochoo3d2.GameAppStartTest.screen;
import static jp.co.veltedor.android.googolchoochoo3d2.GameAppStartTest.startApp;
import static jp.co.veltedor.android.googolchoochoo3d2.GameAppStartTest.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.ads.AdView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.veltedor.android.GameAppCommon.GameAppView;
import jp.co.veltedor.android.GameAppCommon.ThumbnailCollectionView;
import jp.co.veltedor.android.common.AppPreferences;
import jp.co.veltedor.android.common.CSpeedMater;
import jp.co.veltedor.android.gles2.GLES2IF;

/** One test for each task the app offers (the start itself is GameAppStartTest), each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class GameAppJobsTest {
	/**
	 * Expects the GL view as the first child of the gles2_base container; the cast fails if
	 * another view comes first.
	 */
	static GameAppView glView(GameAppActivity activity) {
		return (GameAppView) ((ViewGroup) activity.findViewById(R.id.gles2_base)).getChildAt(0);
	}

	/**
	 * Sends one ACTION_DOWN at (10, 20). GameAppView returns false while its touches are off and
	 * otherwise returns what GLES2IF.onTouchEvent returns, so false means either touches are off
	 * or the engine did not take the event.
	 */
	static boolean touch(GameAppActivity activity) {
		return glView(activity).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
	}

	/** A user's drag of the bar to the value, ended by lifting the finger. */
	static void drag(SeekBar seekBar, int progress) {
		// setProgress alone ends no drag, so the app's own listener, read back from the shadow,
		// gets onStopTrackingTouch by hand.
		seekBar.setProgress(progress);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		idle();
	}

	static void clickInDialog(int id) {
		// Acts on the most recently shown dialog, so it must run while the wanted dialog is the
		// newest.
		click(ShadowDialog.getLatestDialog().findViewById(id));
	}

	static List<String> savedDocuments(GameAppActivity activity) {
		// Sorting makes the order independent of the order the file system lists the names in.
		String[] names = new File(activity.getFilesDir(), "documents").list();
		Arrays.sort(names);
		return Arrays.asList(names);
	}

	@Test
	public void playStartsTheTrainsAndTurnsTouchesOnAlsoFromEditMode() {
		// Touches are refused on the menu screen. Starting play from edit mode must clear edit
		// mode and turn touches on.
		GameAppActivity activity = startApp();
		assertFalse(touch(activity));

		click(activity.findViewById(R.id.menu_edit_button));
		assertTrue(GLES2IF.GetEditMode());
		click(activity.findViewById(R.id.edit_play_button));

		assertEquals("play", screen(activity));
		assertFalse(GLES2IF.GetEditMode());
		assertTrue(touch(activity));
	}

	@Test
	public void speedBarAndButtonsDriveTheTrainAndTheMeterFollows() throws InterruptedException {
		GameAppActivity activity = startApp();
		click(activity.findViewById(R.id.menu_play_button));
		tick();

		// The bar at 25 sets speed control 3 to 30. Stop sets it to 0, and start followed by back
		// leaves -30, the same speed reversed.
		drag(activity.findViewById(R.id.speed_bar_id), 25);
		assertEquals(30.0f, GLES2IF.GetUserControl(3), 0.001f);
		click(activity.findViewById(R.id.train_stop_button));
		assertEquals(0.0f, GLES2IF.GetUserControl(3), 0.001f);
		click(activity.findViewById(R.id.train_start_button));
		click(activity.findViewById(R.id.train_back_button));
		assertEquals(-30.0f, GLES2IF.GetUserControl(3), 0.001f);

		// The bar moves no hand; the panel's own timer, on a timer thread every 500 ms, eases the
		// meter a tenth of the way toward the engine's speed, 213 less 270 x |-60 / 120| = 78.
		drag(activity.findViewById(R.id.speed_bar_id), 50);
		// 1200 ms covers at least two of the panel's 500 ms periods, so the meter has had time to
		// move.
		Thread.sleep(1200);
		idle();
		CTrainSpeedControLayout speed = activity.findViewById(R.id.train_speed_control_view_id);
		float hand = ((CSpeedMater) activity.findViewById(R.id.speed_mater_id)).getHandAngle();
		// The hand equals 213 plus the panel's last eased offset. It lies strictly between its
		// start at 213 and its end at 78, so easing has begun but not finished.
		assertEquals(213.0 + speed.mPrevTempAngle, hand, 0.001);
		assertTrue(hand > 78.5f && hand < 213.0f);
	}

	@Test
	public void changeTrainAndChangeViewStepTheEngine() {
		GameAppActivity activity = startApp();
		click(activity.findViewById(R.id.menu_play_button));

		// One press each moves the train choice, control 10, to 1 and the view type to 1;
		// doChangeView forwards the view change only once IsSetuped is true.
		click(activity.findViewById(R.id.play_change_train_button));
		assertEquals(1.0f, GLES2IF.GetUserControl(10), 0.0f);
		click(activity.findViewById(R.id.play_change_view_button));
		assertEquals(1, GLES2IF.GetViewType());
	}

	@Test
	public void lightingPanelSetsTheLightAndShowsTheEngineValues() {
		GameAppActivity activity = startApp();
		click(activity.findViewById(R.id.menu_play_button));
		View lighting = activity.findViewById(R.id.lighting_control_view_layout);
		// The lighting panel starts INVISIBLE, keeping its space, and the night mode button
		// toggles it.
		assertEquals(View.INVISIBLE, lighting.getVisibility());

		click(activity.findViewById(R.id.play_night_mode_button));
		assertEquals(View.VISIBLE, lighting.getVisibility());
		// Sliders are found by a tag that is the light parameter's index; slider 2 at 25 sets
		// parameter 2 to 0.25, which is the progress divided by 100.
		drag(lighting.findViewWithTag("2"), 25);
		assertEquals(0.25f, GLES2IF.GetLightParam(2), 0.001f);

		click(activity.findViewById(R.id.play_night_mode_button));
		assertEquals(View.INVISIBLE, lighting.getVisibility());
		// The engine value changes while the panel is closed, and reopening shows 0.6 as 60, so
		// the panel reads the engine each time it opens.
		GLES2IF.SetLightParam(4, 0.6f);
		click(activity.findViewById(R.id.play_night_mode_button));
		assertEquals(60, ((SeekBar) lighting.findViewWithTag("4")).getProgress());
	}

	@Test
	public void editTabsSwitchPanelsAndTheEngineEditModeType() {
		GameAppActivity activity = startApp();
		click(activity.findViewById(R.id.menu_edit_button));
		assertEquals("edit", screen(activity));
		View tabBar = activity.findViewById(R.id.game_button_01_edit_tabbar_layout);

		// Tab tags are not edit mode types: tab 3 gives type 5 with the terrain panel, and tab 1
		// gives type 3 with the thumbnail panel.
		click(tabBar.findViewWithTag("3"));
		assertEquals(5, GLES2IF.GetEditModeType());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.game_button_01_terrain_layout).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.game_button_01_track_layout).getVisibility());

		click(tabBar.findViewWithTag("1"));
		assertEquals(3, GLES2IF.GetEditModeType());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.game_button_01_thumbnail_layout).getVisibility());

		// The terrain button toggles: the first press gives type 5, and the second returns to type
		// 2 with the track panel visible.
		click(activity.findViewById(R.id.edit_terrain_button));
		assertEquals(5, GLES2IF.GetEditModeType());
		click(activity.findViewById(R.id.edit_terrain_button));
		assertEquals(2, GLES2IF.GetEditModeType());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.game_button_01_track_layout).getVisibility());
	}

	@Test
	public void tappingAThumbnailAddsItsModel() throws Exception {
		// The thumbnail folder of item type 2 gets one file before the app starts; its three bytes
		// serve only as a file to list, giving one thumbnail.
		File thumbnails = new File(RuntimeEnvironment.getApplication().getFilesDir(), "items/2/thumbnails");
		thumbnails.mkdirs();
		Files.write(new File(thumbnails, "bridge.png").toPath(), new byte[] {1, 2, 3});
		GameAppActivity activity = startApp();
		click(activity.findViewById(R.id.menu_edit_button));

		click(activity.findViewById(R.id.game_button_01_edit_tabbar_layout).findViewWithTag("2"));
		ThumbnailCollectionView collection = activity.findViewById(R.id.thumnail_collection_view);
		assertEquals(View.VISIBLE, collection.getVisibility());
		// The collection's first child is its horizontal row, holding one view per listed file.
		ViewGroup row = (ViewGroup) collection.getChildAt(0);
		assertEquals(1, row.getChildCount());
		click(row.getChildAt(0));

		assertTrue(GLES2IF.IsModified());
		File saved = new File(activity.getFilesDir(), "saved.txt");
		GLES2IF.SaveFile(saved.getPath(), null, null);
		// The tap adds one item line for type 2 naming bridge.dae in that type's model folder, not
		// the png that was tapped.
		assertEquals(Arrays.asList("item 2 " + GLES2IF.Get3DItemModelDirPath(2) + "/bridge.dae"),
				Files.readAllLines(saved.toPath()));
	}

	@Test
	public void terrainPanelEditsTheTerrain() throws Exception {
		File textures = new File(RuntimeEnvironment.getApplication().getFilesDir(), "textures");
		textures.mkdirs();
		// The textures are 2 and 3 pixels wide, so a bitmap's width shows which file is displayed.
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", new File(textures, "grass.png"));
		ImageIO.write(new BufferedImage(3, 3, BufferedImage.TYPE_INT_RGB), "png", new File(textures, "sand.png"));
		GameAppActivity activity = startApp();
		click(activity.findViewById(R.id.menu_edit_button));
		click(activity.findViewById(R.id.game_button_01_edit_tabbar_layout).findViewWithTag("3"));

		// Dig selects terrain mode 4 and takes the selected background, while the movable button
		// shows the empty icon.
		click(activity.findViewById(R.id.editTabTerrainMode_dig));
		assertEquals(4, GLES2IF.GetEditTerrainMode());
		assertEquals(R.drawable.icon_button_selected_background,
				shadowOf(activity.findViewById(R.id.editTabTerrainMode_dig).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.icon_empty,
				shadowOf(activity.findViewById(R.id.editTabTerrainMode_moveble).getBackground()).getCreatedFromResId());
		// With a terrain mode chosen, the engine takes the touch and the layout becomes modified.
		assertTrue(touch(activity));
		assertTrue(GLES2IF.IsModified());

		// Both sliders divide their progress by 100: 30 gives a radius of 0.3, and 70 gives a
		// blend alpha of 0.7.
		drag(activity.findViewById(R.id.seekbar_terrain_edit_rarius), 30);
		assertEquals(0.3f, GLES2IF.GetEditTerrainRadius(), 0.001f);
		drag(activity.findViewById(R.id.seekbar_terrain_strength), 70);
		assertEquals(0.7f, GLES2IF.GetEditTerrainBlendAlpha(), 0.001f);

		ImageView texture0 = activity.findViewById(R.id.edit_terrain_texture_0);
		assertEquals(2, ((BitmapDrawable) texture0.getDrawable()).getBitmap().getWidth());
		// Slot 0 starts as grass, 2 wide. A tap points the engine's slot 0 at sand.png at once,
		// but the image changes, to 3 wide, only after tick().
		click(texture0);
		assertTrue(GLES2IF.GetTerrainTextureFilePath(0).endsWith("sand.png"));
		tick();
		assertEquals(3, ((BitmapDrawable) texture0.getDrawable()).getBitmap().getWidth());

		click(activity.findViewById(R.id.edit_terrain_wire_frame_button));
		assertTrue(GLES2IF.GetEditTerrainWireFrame());
		click(activity.findViewById(R.id.edit_terrain_track_fixed_button));
		click(activity.findViewById(R.id.edit_terrain_track_free_button));
		// Fixed and then free each append an adjust line, 1 and then 0, as the last two lines.
		// Clear afterwards leaves only the texture line with sand's absolute path.
		File saved = new File(activity.getFilesDir(), "saved.txt");
		GLES2IF.SaveFile(saved.getPath(), null, null);
		List<String> lines = Files.readAllLines(saved.toPath());
		assertEquals(Arrays.asList("adjust 1", "adjust 0"), lines.subList(lines.size() - 2, lines.size()));
		click(activity.findViewById(R.id.edit_terrain_clear_button));
		GLES2IF.SaveFile(saved.getPath(), null, null);
		assertEquals(Arrays.asList("texture 0 " + new File(textures, "sand.png").getAbsolutePath()),
				Files.readAllLines(saved.toPath()));
	}

	@Test
	public void backAndMenuGoToTheMenuAndAModifiedLayoutIsSavedWithAnAd() throws Exception {
		GameAppActivity activity = startApp();
		// With nothing changed, back from play and menu from edit both reach the menu without a
		// dialog, and leaving edit clears edit mode.
		click(activity.findViewById(R.id.menu_play_button));
		click(activity.findViewById(R.id.play_back_button));
		assertEquals("menu", screen(activity));
		assertNull(ShadowDialog.getLatestDialog());
		click(activity.findViewById(R.id.menu_edit_button));
		click(activity.findViewById(R.id.edit_menu_button));
		assertEquals("menu", screen(activity));
		assertFalse(GLES2IF.GetEditMode());

		click(activity.findViewById(R.id.menu_edit_button));
		click(activity.findViewById(R.id.game_button_01_edit_tabbar_layout).findViewWithTag("3"));
		// Fixing the track modifies the layout, so back now asks whether to save, and its OK
		// button reads Save.
		click(activity.findViewById(R.id.edit_terrain_track_fixed_button));

		click(activity.findViewById(R.id.edit_back_button));
		Dialog question = ShadowDialog.getLatestDialog();
		assertEquals("Save", ((TextView) question.findViewById(R.id.button_ok)).getText().toString());
		clickInDialog(R.id.button_ok);

		// The layout had no path, so the base activity's saveFile creates one new file in
		// documents holding the single adjust line, and the toast names it with the suffix ending
		// "was saved.".
		List<String> documents = savedDocuments(activity);
		assertEquals(1, documents.size());
		assertEquals(Arrays.asList("adjust 1"),
				Files.readAllLines(new File(activity.getFilesDir(), "documents/" + documents.get(0)).toPath(), StandardCharsets.UTF_8));
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("was saved."));
		assertEquals("menu", screen(activity));

		// After one tick a second dialog, different from the question, is showing, and back then
		// finishes the activity.
		tick();
		Dialog interstitial = ShadowDialog.getLatestDialog();
		assertNotSame(question, interstitial);
		assertTrue(interstitial.isShowing());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void openListsTheDocumentsAndOpensTheOneTapped() throws Exception {
		File documents = new File(RuntimeEnvironment.getApplication().getFilesDir(), "documents");
		documents.mkdirs();
		// One document is written before the start, so the open list has exactly one row.
		File layout = new File(documents, "a.txt");
		Files.write(layout.toPath(), Arrays.asList("item 0 tree.dae"));
		GameAppActivity activity = startApp();

		click(activity.findViewById(R.id.menu_open_button));
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list1);
		// The rows are built before they are counted and clicked.
		shadowOf(list).populateItems();
		assertEquals(1, list.getCount());
		// The tap reaches the activity as CLICK_OK with the absolute path, and that file becomes
		// the app's current path.
		shadowOf(list).performItemClick(0);
		idle();
		assertEquals(layout.getAbsolutePath(), GLES2IF.AppFilePath());

		click(activity.findViewById(R.id.menu_open_button));
		// New answers CLICK_OK with an empty path, which leaves the current path empty.
		clickInDialog(R.id.button_new);
		assertEquals("", GLES2IF.AppFilePath());
	}

	@Test
	public void settingsOkWritesQualityAndFlagsAndSavesTheQualityAndCancelChangesNothing() {
		GameAppActivity activity = startApp();
		// Quality and shadows are changed and then cancelled, so quality stays 2 in both the
		// engine and the saved preferences, and the shadow bit stays set.
		click(activity.findViewById(R.id.menu_settings_button));
		((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekbar_render_quality)).setProgress(0);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.checkbox_shadow));
		clickInDialog(R.id.button_cancel);
		assertEquals(2, GLES2IF.GetDisplayQuality());
		assertEquals(2, AppPreferences.getDisplayQuality(activity));
		assertTrue(GLES2IF.GetRenderFlgBit(CSettingsViewLayout.eRenderFlgBit_showShadow));

		click(activity.findViewById(R.id.menu_settings_button));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The reopened dialog shows the EU consent part, and its shadow box follows the engine's
		// flag.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.eu_gdpr_layout).getVisibility());
		assertTrue(((CheckBox) dialog.findViewById(R.id.checkbox_shadow)).isChecked());

		((SeekBar) dialog.findViewById(R.id.seekbar_render_quality)).setProgress(1);
		// Shadows off and mrt on keep ssao enabled. OK writes quality 1 to the engine and the
		// preferences, clears the shadow bit, sets the gbuffer_draw bit and closes the dialog.
		click(dialog.findViewById(R.id.checkbox_shadow));
		click(dialog.findViewById(R.id.checkbox_mrt));
		assertTrue(dialog.findViewById(R.id.checkbox_ssao).isEnabled());
		clickInDialog(R.id.button_ok);

		assertEquals(1, GLES2IF.GetDisplayQuality());
		assertEquals(1, AppPreferences.getDisplayQuality(activity));
		assertFalse(GLES2IF.GetRenderFlgBit(CSettingsViewLayout.eRenderFlgBit_showShadow));
		assertTrue(GLES2IF.GetRenderFlgBit(CSettingsViewLayout.eRenderFlgBit_gbuffer_draw));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aboutShowsTheNameAndVersion() {
		GameAppActivity activity = startApp();
		click(activity.findViewById(R.id.menu_about_button));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The message shows the app name, and version_text shows the name followed by "ver 1.0".
		assertEquals("3D Train Layout", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		assertEquals("3D Train Layout ver 1.0", ((TextView) dialog.findViewById(R.id.version_text)).getText().toString());
	}

	@Test
	public void optionsMenuShowsItsItemsPerState() {
		GameAppActivity activity = startApp();
		Menu menu = new RoboMenu(activity);
		// onPrepareOptionsMenu is called again after each screen change because visibility is set
		// there: open shows only on the menu screen, and help is hidden in play but shown in edit.
		activity.onCreateOptionsMenu(menu);

		activity.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.menu_open).isVisible());
		click(activity.findViewById(R.id.menu_play_button));
		activity.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.menu_open).isVisible());
		assertFalse(menu.findItem(R.id.menu_help).isVisible());
		click(activity.findViewById(R.id.play_menu_button));
		click(activity.findViewById(R.id.menu_edit_button));
		activity.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.menu_open).isVisible());
		assertTrue(menu.findItem(R.id.menu_help).isVisible());

		// The about item opens the same version dialog as the about button.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_about));
		idle();
		assertEquals("3D Train Layout ver 1.0", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.version_text)).getText().toString());
	}

	@Test
	public void bannerIsLoadedSizedRebuiltOnRotationAndDisposed() {
		GameAppActivity activity = startApp();
		ViewGroup adLayout = activity.findViewById(R.id.ad_layout);
		AdView adView = (AdView) adLayout.getChildAt(0);
		// The banner is checked after two ticks.
		tick();
		tick();

		View dummy = activity.findViewById(R.id.adview_dummy);
		assertTrue(adView.getHeight() > 0);
		// The dummy view reserves the banner's height, and game control 1 gets that height in dp
		// with 64 as the minimum; for example, 100 px at density 2 is 50 dp, which gives 64.
		assertEquals(adView.getHeight(), dummy.getLayoutParams().height);
		assertEquals(View.VISIBLE, dummy.getVisibility());
		assertEquals(Math.max(adView.getHeight() / GLES2IF.GetDensity(), 64.0f), GLES2IF.GetGameControl(1), 0.001f);

		// A configuration change, through refreshAdview, puts a new AdView in place and detaches
		// the old one; onDestroy, through disposeAdview, empties the ad layout.
		activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
		assertNotSame(adView, adLayout.getChildAt(0));
		assertNull(adView.getParent());

		activity.onDestroy();
		assertEquals(0, adLayout.getChildCount());
	}
}
