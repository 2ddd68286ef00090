/*
 * Base activity for the game. onCreate makes the Handler, the GLES2IF interface and the ad helper;
 * the subclass supplies mGLView, which the code here checks for null. Each gameAppIFCallback
 * method only posts a Runnable to that Handler, so the abstract gameAppCallback methods run on the
 * thread that created it, in posting order. A 100 ms control timer runs from onResume to onPause.
 * Document calls go to GLES2IF's static file methods. The save question comes back through
 * onDialogFragmentEvent, which saves on OK before doConfirmSaveFileCallback reacts.
 */
package jp.co.veltedor.android.GameAppCommon;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.veltedor.android.gles2.GLES2IF;

/**
 * Base of the game activity: owns the engine, the GL view, the ads and the control timer, moves
 * the engine's callbacks to the UI thread, and opens, saves and confirms documents.
 */
public abstract class GameAppCommonActivity extends Activity implements GLES2IF.GameAppIFCallback, AppDialogFragment.AppDialogFragmentListener {
	/**
	 * The same tag is used to show the dialog and to recognise its answer in
	 * onDialogFragmentEvent, so both places must keep it equal.
	 */
	private final static String CONFIRM_SAVE_FILE_TAG = "ConfirmSaveFileDialogFragment";

	/* コントロールタイマーの間隔(ミリ秒) */
	private final static long CONTROL_TIMER_PERIOD = 100;

	/**
	 * Created by the subclass; until then lifecycle and layout calls skip it.
	 */
	protected GameAppView mGLView = null;
	protected GLES2IF mGLES2IF = null;
	protected Handler mHandler = null;
	protected GameAppAdmob mGameAppAdmob = null;
	protected AdView mAdView = null;

	/* 0:メニュー 1:プレイ 2:編集 (-1:読み込み中) */
	protected int _gameInfoViewState = -1;

	/**
	 * Kept in a field because the dialog's answer arrives later, in doConfirmSaveFileCallback,
	 * which uses it for the toast.
	 */
	protected String mConfirmSaveFileMessageSuffix = null;

	/**
	 * The Runnable checks this flag before doing any work, so a run that is already posted does
	 * nothing once the timer is stopped.
	 */
	protected boolean mUpdateTimerRunning = false;

	/**
	 * Reschedules itself after each tick, so the gap between ticks is 100 ms plus the time the
	 * tick itself takes.
	 */
	protected Runnable mUpdateTimerRunnable = new Runnable() {
		@Override
		public void run() {
			if (mUpdateTimerRunning) {
				updateControlTimerHandler();
				mHandler.postDelayed(this, CONTROL_TIMER_PERIOD);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A Handler made with no arguments binds to the looper of the current thread, which here
		// is the one running onCreate.
		mHandler = new Handler();
		mGLES2IF = new GLES2IF(getApplicationContext(), this);

		mGameAppAdmob = new GameAppAdmob();
		mGameAppAdmob.setEnableAdmob(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// GLSurfaceView has to be paused and resumed together with the activity, or its GL thread
		// keeps running.
		if (mGLView != null) {
			mGLView.onResume();
		}
		startUpdateTimer();
	}

	@Override
	protected void onPause() {
		// Stops the timer before the view pauses, so no tick runs against a paused view.
		stopUpdateTimer();
		if (mGLView != null) {
			mGLView.onPause();
		}
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		refreshAdview();
	}

	@Override
	public void onDestroy() {
		// Stops the timer before the ads are disposed.
		stopUpdateTimer();
		disposeAdview();
		super.onDestroy();
	}

	//	control timer
	protected void startUpdateTimer() {
		// Without this guard a second call would start a second chain of the Runnable and double
		// the tick rate.
		if (!mUpdateTimerRunning) {
			mUpdateTimerRunning = true;
			mHandler.post(mUpdateTimerRunnable);
		}
	}

	protected void stopUpdateTimer() {
		// Clearing the flag and removing pending posts together stops the chain whether or not a
		// run is already queued.
		mUpdateTimerRunning = false;
		mHandler.removeCallbacks(mUpdateTimerRunnable);
	}

	/**
	 * Called on each tick while the timer runs; it does nothing here unless a subclass overrides
	 * it.
	 */
	protected void updateControlTimerHandler() {
	}

	//	engine callbacks, moved to the UI thread
	@Override
	public void gameAppIFCallbackSurfaceCreated() {
		// Posting hands the work to the Handler's thread instead of running it on the caller's
		// thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				surfaceCreatedCallback();
			}
		});
	}

	@Override
	public void gameAppIFCallbackSurfaceChanged() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				surfaceChangedCallback();
			}
		});
	}

	@Override
	public void gameAppIFCallbackSetupGLFinished() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Runs in this order: the subclass finishes its setup, then the menu view (state
				// 0) is shown with force and init set, and only then are the ads created.
				gameAppCallbackSetupGLFinished();
				updateGameInfoView(0, true, true);
				initAdview();
			}
		});
	}

	@Override
	public void gameAppIFCallbackChangedSelectNode() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				gameAppCallbackChangedSelectNode();
			}
		});
	}

	@Override
	public void gameAppIFCallbackProgerssMessage(String message, float progressParam) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Posts the message and progress value that were passed in.
				gameAppCallbackProgressMessage(message, progressParam);
			}
		});
	}

	@Override
	public void gameAppIFCallbackGameDocumentOpened(String filePath) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				gameAppCallbackGameDocumentOpened(filePath);
			}
		});
	}

	@Override
	public void gameAppIFCallbackGameDocumentSaved(String filePath) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				gameAppCallbackGameDocumentSaved(filePath);
			}
		});
	}

	@Override
	public void gameAppIFCallbackGameFinished(int gameFinished) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				gameAppCallbackGameFinished(gameFinished);
			}
		});
	}

	protected void surfaceCreatedCallback() {
	}

	protected void surfaceChangedCallback() {
	}

	protected abstract void gameAppCallbackSetupGLFinished();
	protected abstract void gameAppCallbackChangedSelectNode();
	protected abstract void gameAppCallbackProgressMessage(String message, float progressParam);
	protected abstract void gameAppCallbackGameDocumentOpened(String filePath);
	protected abstract void gameAppCallbackGameDocumentSaved(String filePath);
	protected abstract void gameAppCallbackGameFinished(int gameFinished);

	//	views
	protected void updateGameInfoView(int viewState) {
		// Switches the view without forcing it and without initialising.
		updateGameInfoView(viewState, false, false);
	}

	protected abstract void updateGameInfoView(int viewState, boolean force, boolean init);
	protected abstract void updateControl();

	protected void updateViewSize() {
		layoutControl();
	}

	protected void layoutControl() {
		if (mGLView != null) {
			mGLView.requestLayout();
		}
	}

	public void doChangeView() {
		// Before GL setup is finished, a request to change the view is ignored.
		if (GLES2IF.IsSetuped()) {
			GLES2IF.ChangeViewType();
		}
	}

	/**
	 * Returns an empty string when the package is not found.
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	//	actions of the app
	protected abstract void doOpenFile();
	protected abstract void doAbout();
	protected abstract void doSettings();
	public abstract void doHelp();
	public abstract void doBack();
	public abstract void doGameMenu();
	public abstract void doGamePlay();
	public abstract void doGameEdit();

	//	documents
	protected String getDocumentFilePath() {
		// The documents folder sits under the app's internal files folder. mkdirs runs on each
		// call and its result is not checked.
		File dir = new File(getFilesDir(), "documents");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	protected void newFile() {
		// Starts a new document through the engine, with no completion callback.
		GLES2IF.NewFile(mHandler, null);
	}

	protected void openFile(String filePath) {
		GLES2IF.OpenFile(filePath, mHandler, null);
	}

	// 最後に開いた状態に戻す
	protected void reloadFile() {
		// An empty AppFilePath means the current layout has never been opened or saved, so
		// reloading starts a new document instead.
		String filePath = GLES2IF.AppFilePath();
		if (filePath.length() > 0) {
			openFile(filePath);
		} else {
			newFile();
		}
	}

	// 新規ドキュメントは書類フォルダーに新しい名前で保存
	protected String saveFile(Runnable saveCallback) {
		// With no current path, the name is "layout_" followed by the date and time to the second
		// in the yyyyMMdd_HHmmss pattern with Locale.US digits, then ".txt", placed in the
		// documents folder.
		String saveFilePath = GLES2IF.AppFilePath();
		if (saveFilePath.length() == 0) {
			String fileName = "layout_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".txt";
			saveFilePath = new File(getDocumentFilePath(), fileName).getAbsolutePath();
		}
		// Returns the chosen path once the save has been handed to GLES2IF; the return does not
		// confirm that the write has finished.
		saveFile(saveFilePath, saveCallback);
		return saveFilePath;
	}

	protected void saveFile(String saveFilePath, Runnable saveCallback) {
		GLES2IF.SaveFile(saveFilePath, mHandler, saveCallback);
	}

	//	dialogs
	protected void doOpenAppDocumentFileDialogFragment(String title) {
		// This tag string must match the one onDialogFragmentEvent compares against.
		AppDocumentFileListDialogFragment dialogFragment = AppDocumentFileListDialogFragment.newInstance(title, getDocumentFilePath(), this);
		dialogFragment.show(getFragmentManager(), "AppDocumentFileListDialogFragment");
	}

	// 保存 / キャンセル / 破棄 の確認
	public void doConfirmSaveFile(String title, String messagePrefix, String cancelLabel, String saveLabel, String discardLabel, String messageSuffix) {
		mConfirmSaveFileMessageSuffix = messageSuffix;

		// Appends the current file's name on a second line, for example the prefix, then a
		// newline, then "a.txt"; a layout with no path shows the prefix alone.
		String message = messagePrefix;
		String filePath = GLES2IF.AppFilePath();
		if (filePath.length() > 0) {
			message += "\n" + new File(filePath).getName();
		}

		// Maps the choices onto the alert's buttons: OK means save, No means discard, and Cancel
		// means cancel.
		AppAlertDialogFragment dialogFragment = AppAlertDialogFragment.newInstance(AppAlertDialogFragment.AlertDialogType.alertOkNoCancel, message, 0, null, this);
		dialogFragment.setTitleAndButtonLabels(title, saveLabel, cancelLabel, discardLabel);
		dialogFragment.show(getFragmentManager(), CONFIRM_SAVE_FILE_TAG);
	}

	// CLICK_OK: 保存済み CLICK_NO: 破棄 CLICK_CANCEL: 何もしない
	public void doConfirmSaveFileCallback(int eventResult, String saveFilePath) {
		// OK shows a toast with the file name, a space and the suffix, then goes to the menu. No
		// reloads the last opened state, dropping the changes, then goes to the menu. Cancel does
		// nothing and stays on the current screen.
		if (eventResult == AppDialogFragment.EventParam.CLICK_OK.ordinal()) {
			Toast.makeText(this, new File(saveFilePath).getName() + " " + mConfirmSaveFileMessageSuffix, Toast.LENGTH_SHORT).show();
			doGameMenu();
		} else if (eventResult == AppDialogFragment.EventParam.CLICK_NO.ordinal()) {
			reloadFile();
			doGameMenu();
		}
	}

	@Override
	public void onDialogFragmentEvent(DialogFragment dialog, int eventType, Object param) {
		// This one listener serves every dialog, so the dialog's tag decides how the answer is
		// handled.
		String tag = dialog.getTag();
		if ("AppDocumentFileListDialogFragment".equals(tag)) {
			if (eventType == AppDialogFragment.EventParam.CLICK_OK.ordinal()) {
				// Passes a chosen path, or an empty path for new, to onActivityResult with request
				// code 901, RESULT_OK and the "file_path" extra. Close is ignored.
				onActivityResult(901, RESULT_OK, new Intent().putExtra("file_path", (String) param));
			}
		} else if (CONFIRM_SAVE_FILE_TAG.equals(tag)) {
			// The save is made here, before the callback, so the callback gets the saved path; for
			// No and Cancel the path stays null.
			String saveFilePath = null;
			if (eventType == AppDialogFragment.EventParam.CLICK_OK.ordinal()) {
				saveFilePath = saveFile(null);
			}
			doConfirmSaveFileCallback(eventType, saveFilePath);
		}

		// ダイアログが閉じたので描画を再開
		mGLView.setDrawStop(false);
	}

	//	ads
	public abstract void initAdview();
	/**
	 * Called from onConfigurationChanged after each configuration change.
	 */
	public abstract void refreshAdview();
	protected abstract void disposeAdview();
	protected abstract void updateAdviewLayout();

	/**
	 * Posts the work so that it runs after what is already queued on the Handler.
	 */
	protected void updateAdviewLayout(Runnable updateCallback) {
		mHandler.post(updateCallback);
	}
}
