/*
 * Hosts the OpenGL game view and drives the native engine through static GLES2IF calls, switching
 * the screen among three view states held in _gameInfoViewState: 0 shows the menu, 1 shows play
 * and 2 shows the editor. Buttons and menu items call do* methods. Moving into or out of edit mode
 * goes through GLES2IF.AppEdit, whose callback then calls updateGameInfoView, which swaps layouts
 * and sets engine flags. Edit tabs, terrain buttons and sliders send values to the engine and
 * redraw their highlights. A settings dialog saves display quality, and a periodic timer shows a
 * pending interstitial ad. The banner size is fed back to the engine as a margin.
 */
package jp.co.veltedor.android.googolchoochoo3d2;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import jp.co.veltedor.android.GameAppCommon.AppAlertDialogFragment;
import jp.co.veltedor.android.GameAppCommon.AppDialogFragment;
import jp.co.veltedor.android.GameAppCommon.BitmapCache;
import jp.co.veltedor.android.GameAppCommon.GameAppCommonActivity;
import jp.co.veltedor.android.GameAppCommon.GameAppView;
import jp.co.veltedor.android.GameAppCommon.Misc;
import jp.co.veltedor.android.GameAppCommon.ThumbnailCollectionView;
import jp.co.veltedor.android.common.AppPreferences;
import jp.co.veltedor.android.common.AppTabButtonLayout;
import jp.co.veltedor.android.gles2.GLES2IF;

/**
 * Receives edit tab clicks through AppTabButtonLayout's callback and engine events through the
 * GLES2IF callback methods that this class overrides.
 */
public class GameAppActivity extends GameAppCommonActivity  implements AppTabButtonLayout.CallbackTabButtonLayoutListener, GLES2IF.GameAppIFCallback {
	/**
	 * Interstitial unit id. It and the banner id below are passed only to initAdmob in initAdview.
	 */
	private final static String GoogolChooChoo3D2_Interstitial_AD_UNIT_ID="ca-app-pub-0000000000000000/1111111111";
	private final static String GoogolChooChoo3D2_Banner_AD_UNIT_ID="ca-app-pub-0000000000000000/0000000000";

	private final static String TAG = "GameAppActivity";

	/**
	 * Speed control panel. Its update timer runs only while the view state is 1, as
	 * updateControlTimerHandler enforces on each tick.
	 */
	protected CTrainSpeedControLayout mCTrainSpeedControLayout = null;
	
	/**
	 * Clock time in seconds at which an interstitial was requested. A value of 0 means no request
	 * is pending. requestShowAdMob sets it and updateControlTimerHandler clears it.
	 */
	protected double _requestShowAdMob = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // The theme is set after super.onCreate but before setContentView, so the layout inflates
        // with the phone or tablet theme. Phones are also locked to portrait.
        if (Misc.IsPhone(getApplicationContext())) {
        	setTheme(R.style.AppCustomThemePhone);
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
       	} else {
       		setTheme(R.style.AppCustomThemeTablet);
        }

		setContentView(R.layout.gles2_layout);
		
		LinearLayout gles2_base = findViewById(R.id.gles2_base);
		// The GL view is built in code and added to gles2_base, using the application context and
		// the mGLES2IF object that the base class provides.
		mGLView = new GameAppView(this.getApplication(), mGLES2IF);
		gles2_base.addView(mGLView);
    	
		// 編集タブボタン
		AppTabButtonLayout appTabButtonLayout = findViewById(R.id.game_button_01_edit_tabbar_layout);
    	if (appTabButtonLayout != null) {
	    	appTabButtonLayout.setCallbackObject(this);
    	}

 		// 列車スピードコントロール
    	mCTrainSpeedControLayout = findViewById(R.id.train_speed_control_view_id);
    	if (mCTrainSpeedControLayout != null) {
    		// The speed control is initialised, and its timer is stopped at once so that it only
    		// starts when play state is entered.
    		mCTrainSpeedControLayout.initControl();
    		mCTrainSpeedControLayout.stopUpdateTimer();
    	}

		// ライティング
		CLightingViewLayout cLightingViewLayout = findViewById(R.id.lighting_control_view_layout);
  		if (cLightingViewLayout != null) {
    		cLightingViewLayout.initControl();    		 
    		// The lighting panel starts hidden; onNightMode toggles it, and every view-state
    		// change hides it again.
    		cLightingViewLayout.showView(false);
   		}

   	   	// 地形編集コントローラーの設定
   	   	setupEditTerrainControls();
	}

	@Override
    protected void surfaceCreatedCallback() {
		super.surfaceCreatedCallback();
    }

 	@Override
    protected void surfaceChangedCallback() {
 		// Display quality is reapplied on every surface change, so a value saved from the settings
 		// dialog reaches the engine here.
 		super.surfaceChangedCallback();

		// 環境設定を適応
		setupPreferenceSettings();
    }

 	/**
 	 * One listener serves both terrain seek bars, and onEditTerrainSlider tells them apart by view
 	 * tag. Both bars must exist in gles2_layout, because they are used without null checks.
 	 */
 	protected void setupEditTerrainControls() {
 		SeekBar seekbar_radius = findViewById(R.id.seekbar_terrain_edit_rarius);
 		SeekBar seekbar_strength = findViewById(R.id.seekbar_terrain_strength);

      	SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
	      @Override
	      public void onProgressChanged(SeekBar seekBar, int progress, boolean isUser) {
	    	  // Only user drags are forwarded, so progress set from code does not push values into
	    	  // the engine.
	    	  if (isUser) {
	    	      onEditTerrainSlider(seekBar);
	    	  }
	    	  
	      }

	      @Override
	      public void onStartTrackingTouch(SeekBar seekBar) {
	    	  // タッチ開始時
	      }

	      @Override
	      public void onStopTrackingTouch(SeekBar seekBar) {
	    	  // タッチ終了時
	    	  
		      onEditTerrainSlider(seekBar);
	      }
   	   	};
   	   	
   	   	seekbar_radius.setOnSeekBarChangeListener(onSeekBarChangeListener);
   	   	seekbar_strength.setOnSeekBarChangeListener(onSeekBarChangeListener);
	}
 	
	@Override
    protected void onStart() {
    	super.onStart();
    }

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
  	@Override
    protected void onResume() {
    	super.onResume();
    }
	
	@Override
	protected void onPause() {
		super.onPause();
	}
    
 	@Override
	public void onConfigurationChanged(Configuration newConfig) {
 		super.onConfigurationChanged(newConfig);
	}

 	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// ハードウェアーのバックボタンが押された
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		// 終了チェックを実行
    		doBack();
    		// Returning true consumes the back key, so the system does not close the activity;
    		// doBack decides between a save prompt, the menu, or finishing.
    		return true;
    	}

    	// それ以外はイベントを発生させる      
    	return super.onKeyDown(keyCode, event);   	
	}
       
	public void onUserLeaveHint() {   
		super.onUserLeaveHint();
	}
	
	//　オプションメニューの作成
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		// Inflates the item set that onPrepareOptionsMenu later shows or hides by view state.
		getMenuInflater().inflate(R.menu.optionsmenu, menu);

		return true;
	}

	//　オプションメニューの表示
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		MenuItem menu_open = menu.findItem(R.id.menu_open);
		MenuItem menu_help = menu.findItem(R.id.menu_help);
		MenuItem menu_about = menu.findItem(R.id.menu_about);

		// In play (1), open and help are hidden. In edit (2), only open is hidden. Any other
		// state, including the menu (0), shows all three items.
		if (_gameInfoViewState == 1) {
			// プレイの場合はファイルを開くは不可
			menu_open.setVisible(false);
			menu_help.setVisible(false);			
			menu_about.setVisible(true);
		} else if (_gameInfoViewState == 2) {
			// 編集の場合
			menu_open.setVisible(false);
			menu_help.setVisible(true);			
			menu_about.setVisible(true);
		} else {
			menu_open.setVisible(true);
			menu_help.setVisible(true);			
			menu_about.setVisible(true);
		}
	 		
		return true;	
	}

	// オプションメニューがクリックされたときの処理
	public boolean onOptionsItemSelected(MenuItem item) {
	 	// Returns true for the three handled items and false otherwise, so unknown items fall
	 	// through to default handling.
	 	switch (item.getItemId()) {
			case R.id.menu_open:
				// 「開く」
				doOpenFile();
				return true;
			case R.id.menu_about:
				// ダイアログを表示する
				doAbout();
				
				return true;
			case R.id.menu_help:
				// ヘルプ
				doHelp();
				
				return true;
			default:
				return false;
		} 
	}

	// インテントの帰り値
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 901 is the request code matched here for the file chooser. On success the chosen path
		// comes back in the "file_path" extra.
		if (requestCode == 901) {
			// ファイルを開く
			if (resultCode == RESULT_OK) {
			    String filePath = data.getStringExtra("file_path");

			    if (filePath != null) {
			    	// Work is posted to mHandler, so the open or new runs after onActivityResult
			    	// returns. Choosing the file already open does nothing, and an empty path
			    	// creates a new file instead of opening one.
			    	mHandler.post(new Runnable() {
			    		@Override
			    		public void run(){
							// 同じファイルでなければ
			    			if (!GLES2IF.AppFilePath().equals(filePath)) {
			    				if (filePath.length() > 0) {
			    					// ファイルを開く
			    					openFile(filePath);
			    				} else {
			    					newFile();
			    				}
			    			}
			    		}
			    	});
			    }
			}
		}
	}

	@Override
	protected void doOpenFile() {
		// ファイルを開く
		doOpenAppDocumentFileDialogFragment(getString(R.string.label_file_list));
	}

	//　半透明ポップアップ表示
	@Override
	protected void doAbout() {
		// レンダリングを止める
		mGLView.setDrawStop(true);
		
		String message = null;   
		ScrollView scrollView = (ScrollView) getLayoutInflater().inflate(R.layout.about_view, null);

		// The title is the app name, then " ver ", then the version name, with " [Debug]" added
		// when the engine reports a debug build.
		String versionTitle = getString(R.string.app_name) + " ver " + getVersionName(this);

		if (GLES2IF.IsDebugBuild()) {
			versionTitle += " [Debug]";
		}
		
		TextView version_text = scrollView.findViewById(R.id.version_text);
		if (version_text != null) {
			version_text.setText(versionTitle);
		}

		// メッセージ
		message = getString(R.string.app_name);
		
		// A single-button dialog is shown under the tag "AppAlertDialogFragment", the same tag as
		// the settings dialog. Because it holds no csettings_view_layout, pressing OK here saves
		// nothing.
		AppAlertDialogFragment dialogFragment = AppAlertDialogFragment.newInstance(AppAlertDialogFragment.AlertDialogType.alertOk, message, R.mipmap.ic_launcher, scrollView, this);
		dialogFragment.show(getFragmentManager(), "AppAlertDialogFragment");
	}

	/**
	 * Pushes the stored display quality into the engine. It is called from surfaceChangedCallback,
	 * so the surface must exist first.
	 */
	protected void setupPreferenceSettings() {
		// 画質を設定
		GLES2IF.SetDisplayQuality(AppPreferences.getDisplayQuality(this));
	}

	/**
	 * Null-safe: with no settings layout, nothing is written.
	 */
	protected void savePreferenceSettings(CSettingsViewLayout settingsViewLayout) {
		// 設定を保存
		if (settingsViewLayout != null) {
			// 表示画質
			AppPreferences.setDisplayQuality(this, settingsViewLayout.getSeekBarQuality());		
		}
	}
	
	//　設定ポップアップ表示
	@Override
	protected void doSettings() {
		// レンダリングを止める
		mGLView.setDrawStop(true);

		String message = null;

		// The settings view is inflated fresh each time, and initControl fills it from current
		// values. OK is handled later in onDialogFragmentEvent by finding this layout inside the
		// dialog.
		View view = getLayoutInflater().inflate(R.layout.settings_view, null);		
		CSettingsViewLayout settingsViewLayout = view.findViewById(R.id.csettings_view_layout);
		if (settingsViewLayout != null) {
			// コントロールの初期化
			settingsViewLayout.initControl();
		}  
						
		// メッセージ
		message =  getString(R.string.label_settings);
		// OK/Cancel dialog. Only OK leads to doOk and a preference save, so cancelling leaves
		// stored settings unchanged.
		AppAlertDialogFragment dialogFragment = AppAlertDialogFragment.newInstance(AppAlertDialogFragment.AlertDialogType.alertOkCancel, message, R.mipmap.ic_launcher, view, this);
		dialogFragment.show(getFragmentManager(), "AppAlertDialogFragment");
	}

	@Override
	public void onDialogFragmentEvent(DialogFragment dialog, int eventType, Object param) {
		// Dialogs are told apart by the tag given when they were shown. Only the alert tag gets
		// extra handling here, and the base class sees every event afterward.
		String tag = dialog.getTag();
		if (tag == "AppDocumentFileListDialogFragment") {
		} else if (tag == "AppWebViewDialogFragment") {
		} else if (tag == "AppAlertDialogFragment") {
			Dialog dlg = dialog.getDialog();
			if (dlg != null) {
				// The settings layout is looked up inside the dialog, so the about dialog, which
				// shares the tag, skips the save.
				if (eventType == AppDialogFragment.EventParam.CLICK_OK.ordinal()) {
					CSettingsViewLayout settingsViewControl = dlg.findViewById(R.id.csettings_view_layout);
					if (settingsViewControl != null) {
						// OKボタンを通知
						settingsViewControl.doOk();

						// 設定を保存
						savePreferenceSettings(settingsViewControl);						
					}
				}
			}
		}
		super.onDialogFragmentEvent(dialog, eventType, param);

		// The view size is refreshed after every dialog event, whatever its tag or type.
		updateViewSize();
	}

	/**
	 * Records the request time; the next timer tick with a later clock value shows the
	 * interstitial.
	 */
	protected void requestShowAdMob() {
		// 指定秒後に広告表示
		_requestShowAdMob = Misc.ClockTimeSecond();
	}
	
	@Override
	protected void updateControlTimerHandler() {
		// On every periodic tick, the speed control timer is matched to the view state: it starts
		// in play (1) and is stopped otherwise.
		super.updateControlTimerHandler();
	
		if (mCTrainSpeedControLayout != null) {
			if (_gameInfoViewState == 1) {
				mCTrainSpeedControLayout.startUpdateTimer();
			} else {
				mCTrainSpeedControLayout.stopUpdateTimer();
			}
		} 

		// 広告表示
		double now = Misc.ClockTimeSecond();
		// The ad fires on the first tick whose clock is strictly later than the request. For
		// example, a request at 100.0 and a tick at 100.5 gives 0.5 > 0, so it shows. Resetting to
		// 0 makes each request show at most once.
		if ((_requestShowAdMob != 0) && ((0 < now - _requestShowAdMob)))  {
            if (mGameAppAdmob != null) {
        	    mGameAppAdmob.showAdMobInterstitialAd(null, null);
            }
            _requestShowAdMob = 0;
            
		}
		
   	}
	
	protected void gameAppCbackShowAd() {
	}

	@Override
	protected void layoutControl() {
		super.layoutControl();
	}
	
	@Override
	protected String getDocumentFilePath() {
		return super.getDocumentFilePath();
	}

	@Override
	protected void updateControl() {
		ImageButton  touchMovePlayButton = findViewById(R.id.touch_move_play_button);
		ImageButton  touchMoveButton = findViewById(R.id.touch_move_edit_button);
		
		if (GLES2IF.GetToucheMove() == false) {
			touchMovePlayButton.setImageResource(R.drawable.icon_button_world_rotate_01);
			touchMoveButton.setImageResource(R.drawable.icon_button_world_rotate_01);
		} else {
			touchMovePlayButton.setImageResource(R.drawable.icon_button_hand_01);
			touchMoveButton.setImageResource(R.drawable.icon_button_hand_01);
		}

		// 地形編集コントローラー
		int terrainMode = GLES2IF.GetEditTerrainMode();
		updateEditTerrainMode(terrainMode);
		
	}
	
	@Override
	protected void gameAppCallbackSetupGLFinished() {
		// Once the loading layout stops being VISIBLE, gameAppCallbackProgressMessage routes later
		// progress to the status line instead.
		LinearLayout game_loading_layout = findViewById(R.id.game_loading_layout);		
		if (game_loading_layout != null) {
			// After this, the visibility check in gameAppCallbackProgressMessage sends later
			// progress to the status line.
			game_loading_layout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void gameAppCallbackChangedSelectNode() {
		// コントロールボタンの状態を更新
		updateControl();		
	}

	@Override
	protected void gameAppCallbackProgressMessage(String message, float progressParam) {
		LinearLayout game_loading_layout = findViewById(R.id.game_loading_layout);
		if ((game_loading_layout == null) || (game_loading_layout.getVisibility() != View.VISIBLE)) {
			// プログレスバーがない場合はステータスビューに表示
			TextView text_view = findViewById(R.id.status_message);
			if (text_view != null) {
				if (progressParam < 1.0f) {
					// A null message keeps the previous status text while still showing the line.
					if (message != null) {
						text_view.setText(message);
					}
					text_view.setVisibility(View.VISIBLE);
				} else {
					text_view.setVisibility(View.GONE);
				}
			}
		} else {
			TextView progressbar_message = findViewById(R.id.progressbar_message);
			if (progressbar_message != null) {
				// A null or empty message hides the label with INVISIBLE, so its space stays
				// reserved.
				if ((message != null) && (message.isEmpty() == false)) {
					progressbar_message.setText(message);
					progressbar_message.setVisibility(View.VISIBLE);
				} else {
					progressbar_message.setVisibility(View.INVISIBLE);
				}
			}

			ProgressBar progressbar_horizontal = findViewById(R.id.progressbar_horizontal);
			if (progressbar_horizontal != null) {
				progressbar_horizontal.setMax(100);
				// Progress maps to a 0..100 bar, and the cast truncates: 0.42 gives 42 and 0.999
				// gives 99.
				progressbar_horizontal.setProgress((int)(progressParam * 100.0));
			}
		}
		
	}
	
	@Override
	protected void gameAppCallbackGameDocumentOpened(String filePath) {
		// ゲームのドキュメントが開かれた
	}

	@Override
	protected void gameAppCallbackGameDocumentSaved(String filePath) {
		// ゲームのドキュメントが保存された
	}

	@Override
	protected void gameAppCallbackGameFinished(int gameFinished) {
		// ゲームが終了した
	}
	
	
	/**
	 * Adds a 3D item when a thumbnail is tapped. The model name is the thumbnail name passed
	 * through Misc.removeFileSuffix with ".dae" appended, and it is looked up in the model
	 * directory whose index matches the thumbnail's directory.
	 */
	protected View.OnClickListener mThumbnailCollectionViewCallback = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v instanceof ThumbnailCollectionView.ThumbnailImageView) {
				ThumbnailCollectionView.ThumbnailImageView thumbnailImageView = (ThumbnailCollectionView.ThumbnailImageView)v;
				File thumbnailFile = thumbnailImageView.getFile();

				// サムネイルのファイル名からモデルのファイル名を作成
				String fileName = thumbnailFile.getName();
				fileName = Misc.removeFileSuffix(fileName);

				String fileSuffix = Misc.getFileSuffix(thumbnailFile.getName());

				// サムネイルファイルのフルパスからフォルダーのindexを取得
				String dirName0 = GLES2IF.Get3DItemThumbnailDirPath(0);
				String dirName1 = GLES2IF.Get3DItemThumbnailDirPath(1);
				String dirName2 = GLES2IF.Get3DItemThumbnailDirPath(2);
				String absolutePath = thumbnailFile.getAbsolutePath();
				int dirIndex = 1;
				
				// Directories are checked in order 0, 1, 2 by substring match on the absolute
				// path. If none matches, index 1 is used. For example, a thumbnail under the
				// index-2 directory named "engine" plus a suffix maps to Get3DItemModelDirPath(2)
				// + "/engine.dae".
				if (absolutePath.indexOf(dirName0) != -1) {
					dirIndex = 0;
				} else if (absolutePath.indexOf(dirName1) != -1) {
					dirIndex = 1;
				} else if (absolutePath.indexOf(dirName2) != -1) {
					dirIndex = 2;						
				}
				
				String  modelFilePath = GLES2IF.Get3DItemModelDirPath(dirIndex);
				String modelFileName = fileName + ".dae";
				File modelFile = new File(modelFilePath + "/" + modelFileName);

				// ファイルを追加する
				GLES2IF.Add3DItem(dirIndex , modelFile.getAbsolutePath(), null, null);
			}
		}		
	};
	
	/**
	 * The collection is shown only for tabs 1 and 2. A directory is set for tabs 0 to 2, with no
	 * suffix filter, and any other index leaves the current directory in place.
	 */
	protected void updateEditThumbnailTableView(int tabIndex) {
		ThumbnailCollectionView thumbnailCollectionView = findViewById(R.id.thumnail_collection_view);
		if (thumbnailCollectionView != null) {
			thumbnailCollectionView.setCallback(mThumbnailCollectionViewCallback);			
			thumbnailCollectionView.setVisibility((tabIndex == 1) || (tabIndex == 2) ? View.VISIBLE : View.INVISIBLE);

			String dirPath = null;
			if (tabIndex == 0) {
				dirPath = GLES2IF.Get3DItemThumbnailDirPath(0);
			} else if (tabIndex == 1) {
				dirPath = GLES2IF.Get3DItemThumbnailDirPath(1);
			} else if (tabIndex == 2) {
				dirPath = GLES2IF.Get3DItemThumbnailDirPath(2);
			}
			
			if (dirPath != null) {
	        	// ファイルのサフィックスを設定
				thumbnailCollectionView.setFileSuffix(null);

	        	// ディレクトリを設定
				thumbnailCollectionView.setDirectory(new File(dirPath));
			}
		}
		
	}
	
	/**
	 * Decoded terrain textures, keyed by file path, so each texture file is decoded only once.
	 */
	protected BitmapCache mTerrainTextureBitmapCache = new BitmapCache();

	/**
	 * Redraws the four terrain texture swatches. A negative index refreshes all of them, while 0
	 * to 3 refreshes just that slot. A null path or a missing file leaves the swatch as it was.
	 */
	protected void updateEditTerrainTableView(int index) {
		for(int i = 0; i < 4; i++) {
			if ((index < 0) || (index == i)) {
				String  terrainTextureFilePath = GLES2IF.GetTerrainTextureFilePath(i);
				if (terrainTextureFilePath != null) {
					ImageView imageView = null;
					if (i == 0) {
						imageView = findViewById(R.id.edit_terrain_texture_0);
					} else if (i == 1) {
						imageView = findViewById(R.id.edit_terrain_texture_1);
					} else if (i == 2) {
						imageView = findViewById(R.id.edit_terrain_texture_2);
					} else if (i == 3) {
						imageView = findViewById(R.id.edit_terrain_texture_3);
					}
			
					if (imageView != null) {
						File textureFile = new File(terrainTextureFilePath);
						if (textureFile.exists()) {
							// A cache hit skips decoding. A changed texture path misses the cache
							// and is decoded fresh.
							Bitmap tempBitmap = mTerrainTextureBitmapCache.findBitmapCache(terrainTextureFilePath);
							if (tempBitmap == null) {
								try (FileInputStream textureStream = new FileInputStream(terrainTextureFilePath)) {
									tempBitmap = BitmapFactory.decodeStream(textureStream);
									if (tempBitmap != null) {
										mTerrainTextureBitmapCache.setBitmapCache(terrainTextureFilePath, tempBitmap);
									}
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							// If decoding failed, or threw an IOException that was logged, the
							// bitmap is null and the swatch is removed with GONE.
							if (tempBitmap != null) {
								imageView.setVisibility(View.VISIBLE);
								imageView.setImageBitmap(tempBitmap);
							} else {
								imageView.setVisibility(View.GONE);
							}
						}
					}				
				}
			}
		}		
	}
	
	protected void updateEditTabView(int tabIndex) {
		// Out-of-range tabs fall back to 0, the track tab.
		if ((tabIndex < 0) || (tabIndex > 3)) {
			tabIndex = 0;
		}

		AppTabButtonLayout editTabButtonLayout = findViewById(R.id.game_button_01_edit_tabbar_layout);
		if (editTabButtonLayout != null) {
			// 選択されているアイテムを指定のものに変更
			if (editTabButtonLayout.getSelectTabIndex() != tabIndex) {
				editTabButtonLayout.setSelectTabIndex(tabIndex);
			}
		}

		LinearLayout track = findViewById(R.id.game_button_01_track_layout);
		LinearLayout structure = findViewById(R.id.game_button_01_structure_layout);
		LinearLayout train = findViewById(R.id.game_button_01_train_layout);
		LinearLayout terrain = findViewById(R.id.game_button_01_terrain_layout);
		LinearLayout thumbnail = findViewById(R.id.game_button_01_thumbnail_layout);

		// Tab to panel: 0 shows track, 1 and 2 show thumbnails, 3 shows terrain. The structure and
		// train panels are always hidden.
		track.setVisibility(tabIndex == 0 ? View.VISIBLE : View.INVISIBLE);  
		structure.setVisibility(View.INVISIBLE);
		train.setVisibility(View.INVISIBLE);
		terrain.setVisibility(tabIndex == 3 ? View.VISIBLE : View.INVISIBLE);   		   		 
		thumbnail.setVisibility((tabIndex == 1) || (tabIndex == 2) ? View.VISIBLE : View.INVISIBLE);    		   		

		// サムネイル表示コレクションTreeView
		updateEditThumbnailTableView(tabIndex);

		// 地形編集コントローラー
		updateEditTerrainTableView(-1);
    			 
		// 編集モードをタブに状態に設定
		GLES2IF.SetEditModeType(tabIndex + 2, mHandler, null);
	}
	
	// タブがクリックされたとき
	@Override
	public void onCallbackTabButonSelected(AppTabButtonLayout tabButtonLayout, Integer tabIndex, Object callbackParam) {
		// Only tabs 0 to 3 are acted on, so the clamp inside updateEditTabView is never reached
		// from tab clicks.
		if ((tabIndex >= 0) && (tabIndex <= 3)) {
			updateEditTabView(tabIndex);				
		}
	}
	
	@Override
	protected void  updateGameInfoView(int viewState, boolean force, boolean init) {
			// A repeated state is skipped unless force is true, but updateViewSize below still
			// runs every time. States 0, 1 and 2 show the menu, play and edit layouts. Any other
			// value leaves the layouts as they are and sends touches on with edit, train start and
			// auto-rotate all false.
			if ((_gameInfoViewState == viewState) && (force == false)) {
				// 同じであれば無視
			} else {
				// 以前と異なる
				if (viewState == 2) {
					// 編集
					int editModeType = GLES2IF.GetEditModeType();
					// This inverts the +2 offset from updateEditTabView: type 5 gives tab 3, and
					// any type below 2 gives tab 0. The tab is set before _gameInfoViewState
					// changes.
					int tabIndex = editModeType - 2;
					if (tabIndex < 0 )
						tabIndex = 0;
				
					updateEditTabView(tabIndex);
				}
				
				// ビューのステート更新
				_gameInfoViewState = viewState;

				boolean enabledTouches = true;
				LinearLayout gameMenuLayout = findViewById(R.id.game_menu_layout);
				LinearLayout gamePlayLayout = findViewById(R.id.game_playing_layout);
				LinearLayout gameEditingLayout = findViewById(R.id.game_editing_layout);

				boolean isEditMode = false;
				boolean startTrain = false;
				boolean autoRotate = false;
				if (viewState == 0) {
					gameMenuLayout.setVisibility(View.VISIBLE);
					gamePlayLayout.setVisibility(View.GONE);
					gameEditingLayout.setVisibility(View.GONE);	
					// In the menu state, touches are off and trains run with auto-rotate on. In
					// play, touches are on and trains run without rotation. In edit, touches are
					// on and trains stop.
					enabledTouches = false;
					isEditMode = false;
					startTrain = true;
					autoRotate = true;
				} else if (viewState == 1) {
					gameMenuLayout.setVisibility(View.GONE);
					gamePlayLayout.setVisibility(View.VISIBLE);
					gameEditingLayout.setVisibility(View.GONE);
					enabledTouches = true;
					isEditMode = false;
					startTrain = true;										

				} else if (viewState == 2) {
					gameMenuLayout.setVisibility(View.GONE);
					gamePlayLayout.setVisibility(View.GONE);
					gameEditingLayout.setVisibility(View.VISIBLE);
					enabledTouches = true;
					isEditMode = true;
					startTrain = false;										
				}

				mGLView.setEnabledTouches(enabledTouches);

				// With init true, SetDefaultViewType runs twice: once before trains and edit mode
				// are set, and again after.
				if (init) {
					// ビューの状態を初期化する
					GLES2IF.SetDefaultViewType();
				}

				// 動いている列車を始動停車
				GLES2IF.StartAllTrain(startTrain);				 
				// Auto-rotate is on only in the menu state. Play and edit keep the false default.
				GLES2IF.SetAutoRotate(autoRotate);

				// 編集モードに設定
				GLES2IF.SetEditMode(isEditMode, null, null);

				// デフォルトのviewに選択
				GLES2IF.SetDefaultViewType();
				
				// コントロールの設定
				updateControl();

				// 広告ビューのサイズを更新
				updateAdviewLayout();   
				
				// ライティング
				CLightingViewLayout cLightingViewLayout = findViewById(R.id.lighting_control_view_layout);
		  		if (cLightingViewLayout != null) {
		    		cLightingViewLayout.showView(false);
		   		}
			}

			// ステータスビュー更新
			updateViewSize();
	}

	// ファイルを新規作成
	@Override
	protected void newFile() {
		super.newFile();
	}

	@Override
	protected void openFile(String filePath) {
		super.openFile(filePath);
	}

	@Override
	protected void reloadFile() {
		super.reloadFile();
	}

	@Override
	protected String saveFile(Runnable saveCallback) {
		return super.saveFile(saveCallback);
	}

	@Override
	protected void saveFile(String saveFilePath, Runnable saveCallback) {
		super.saveFile(saveFilePath, saveCallback);
	}
	
	// メニュー
	public void onGameMenu(View view) {
		doGameMenu();
	}

	// プレイボタンをクリック
	public void onGamePlay(View view) {
		doGamePlay();
	}

	// ファイルを開くボタンが押された
	public void onOpenFile(View view) {
		doOpenFile();
	}

	// 編集ボタンをクリック
	public void onEdit(View view) {
		doGameEdit();
	}

	// 戻るボタンをクリック
	public void onBack(View view) {
		doBack();
	}

	// ヘルプボタン
	public void onHelp(View view) {
		doHelp();
	}

	// アバウトボタン
	public void onAbout(View view) {
		doAbout();
	}

	// 設定ボタン
	public void onSettingd(View view) {
		// 設定ダイヤログを開く
		doSettings();
	}

	// ビューを変更
	public void onChangeView(View view) {
		doChangeView();
	}

	// 列車変更
	public void onChangeTrain(View view) {
		// Does nothing until the engine has finished setup.
		if (GLES2IF.IsSetuped()) {
			// 列車を次の列車に
			GLES2IF.SetUserControl(10, 0, null, null);
		}
	}
	// ナイトモード
	public void onNightMode(View view) {
		if (GLES2IF.IsSetuped()) {
			// ライティング
			CLightingViewLayout cLightingViewLayout = findViewById(R.id.lighting_control_view_layout);
	  		if (cLightingViewLayout != null) {
	    		// Toggles the lighting panel; it stays hidden if the engine is not set up.
	    		cLightingViewLayout.showView(! cLightingViewLayout.isVisibleView());  			
	   		}
		}
	}

	// 地形レイアウトを表示
	public void onTerrain(View view) {
		// Works only in edit mode. Edit type 5 means the terrain tab (3) is open, so this toggles
		// between tab 3 and the track tab 0.
		if (GLES2IF.IsSetuped() && GLES2IF.GetEditMode() == true) {
			int editModeType = GLES2IF.GetEditModeType();
			if (editModeType != 5) {
				updateEditTabView(3);				
			} else {
				updateEditTabView(0);				
			}
		}
	}

	// 地形ボタンをクリック
	public void onEditTerrainMode(View view) {
		if (GLES2IF.IsSetuped()) {
	    	String tag = (String)view.getTag();
	    	if (tag != null){
	    		// The button's tag must be an integer string giving the terrain mode. The engine
	    		// is told first, then the highlight is redrawn.
	    		int mode = Integer.parseInt(tag);
	    		GLES2IF.SetEditTerrainMode(mode , mHandler, null);

	    		updateEditTerrainMode(mode);
	    	}
		}
	}
	
	/**
	 * Clears all six backgrounds, then highlights one. Mode 0 is treated as 1 (move). The mapping
	 * is 1 move, 2 bump, 3 dent, 4 dig, 5 bump_max, 6 dent_min. Any other value leaves none
	 * highlighted.
	 */
	public void updateEditTerrainMode(int terrainMode) {
		ImageButton  movable = findViewById(R.id.editTabTerrainMode_moveble);	
		ImageButton dig = findViewById(R.id.editTabTerrainMode_dig);	
		ImageButton dent = findViewById(R.id.editTabTerrainMode_dent);	
		ImageButton bump = findViewById(R.id.editTabTerrainMode_bump);	
		ImageButton bump_max = findViewById(R.id.editTabTerrainMode_bump_max);	
		ImageButton dent_min = findViewById(R.id.editTabTerrainMode_dent_min);	

		movable.setBackgroundResource(R.drawable.icon_empty);
		dig.setBackgroundResource(R.drawable.icon_empty);
		dent.setBackgroundResource(R.drawable.icon_empty);
		bump.setBackgroundResource(R.drawable.icon_empty);
		bump_max.setBackgroundResource(R.drawable.icon_empty);
		dent_min.setBackgroundResource(R.drawable.icon_empty);

		if (terrainMode == 0) {
			// 未選択は移動として扱う
			terrainMode = 1;
		}
		
		if (terrainMode == 1) {
			movable.setBackgroundResource(R.drawable.icon_button_selected_background);
		} else if (terrainMode == 4) {
			dig.setBackgroundResource(R.drawable.icon_button_selected_background);
		} else if (terrainMode == 3) {
			dent.setBackgroundResource(R.drawable.icon_button_selected_background);
		} else if (terrainMode == 2) {
			bump.setBackgroundResource(R.drawable.icon_button_selected_background);
		} else if (terrainMode == 5) {
			bump_max.setBackgroundResource(R.drawable.icon_button_selected_background);
		} else if (terrainMode == 6) {
			dent_min.setBackgroundResource(R.drawable.icon_button_selected_background);
		} 
	}
	
	// 地形チェンジスライダ
	public void onEditTerrainSlider(View view) {
		if (GLES2IF.IsSetuped()) {
	    	String tag = (String)view.getTag();
	    	if (tag != null){
	    		int sliderType = Integer.parseInt(tag);				
				SeekBar slider = (SeekBar)view;
				float value = slider.getProgress();
				float valueMax = slider.getMax();
				float valueMin = 0;
				// Progress is scaled to 0..1 against a fixed minimum of 0; for example, 30 of a
				// max of 100 gives 0.3. Tag 1 sets the edit radius and tag 2 sets the blend alpha.
				value = (value - valueMin)  / (valueMax - valueMin);

				if (sliderType == 1) {
		    		GLES2IF.SetEditTerrainRadius(value);
				} else if (sliderType == 2) {
		    		GLES2IF.SetEditTerrainBlendAlpha(value);
				}
	    	}
		}
	}

	// 地形チェンジボタンをクリック
	public void onEditTerrainTexture(View view){
		if (GLES2IF.IsSetuped()) {
	    	String tag = (String)view.getTag();
	    	Log.d(TAG, "onEditTerrainTexture:" + tag);
	    	if (tag != null){
	    		final int textureIndex = Integer.parseInt(tag);
	    		// The swatch is refreshed only when the engine reports that the change started.
	    		// The refresh is delayed 50 ms and covers just this slot, through the final index
	    		// the runnable captures.
	    		boolean started = GLES2IF.ChangeTerrainTextureFilePath(textureIndex);
	    		if (started) {
	    			// イメージが変化するのでちょっと待ってから
	    			mHandler.postDelayed(new Runnable() {
	    				@Override
	    				public void run() {
			    			updateEditTerrainTableView(textureIndex);
	    				}
	    			}, 50);
	    		}
	    	}
		}
	}
	
	// ワイヤーフレーム表示
	public void onChangeEditTerrainWireFrame(View view) {
		if (GLES2IF.IsSetuped()) {
			Log.d(TAG, "onChangeEditTerrainWireFrame");
			GLES2IF.ChangeEditTerrainWireFrame();
		}
	}

	// トラック調整
	public void onAdjustEditTerrainTrack(View view){
		if (GLES2IF.IsSetuped()) {
	    	String tag = (String)view.getTag();
	    	Log.d(TAG, "onAdjustEditTerrainTrack:" + tag);
	    	if (tag != null){
	    		// A tag of "1" means a fixed track; any other integer means false.
	    		boolean fixedTrack = Integer.parseInt(tag) == 1;
	    		GLES2IF.AdjustEditTerrainTrack(fixedTrack);
	    	}
		}
	}
	
	// クリア
	public void onClearEditTerrain(View view){
		if (GLES2IF.IsSetuped()) {
			Log.d(TAG, "onClearEditTerrain");
			// Clears edited terrain in the engine, and only after setup.
			GLES2IF.ClearEditTerrain();
		}
	}
	
	@Override
	public void doChangeView() {
		super.doChangeView();
	}
	
	@Override
	public void doHelp() {
	}

	@Override
	public void doConfirmSaveFileCallback (int eventResult, String saveFilePath) {
		super.doConfirmSaveFileCallback(eventResult, saveFilePath);

		Log.d(TAG, "==APP doConfirmSaveFileCallback[" + eventResult + "]  " +  (saveFilePath != null ? saveFilePath : ""));

		// Only a confirmed OK requests an interstitial, which the timer then shows.
		if ((eventResult == AppDialogFragment.EventParam.CLICK_OK.ordinal())) {
			// 広告表示をリクエストする
			requestShowAdMob();  				
		}
	}

	//ファイル保存確認ダイアログを表示
	public void doConfirmSaveFile() {
		 String title = getString(R.string.label_save_file);
		 String messagePrefix = getString(R.string.confirm_save_file);
		 String buttonCancel = getString(R.string.label_cancel);
		 String buttonSave = getString(R.string.label_save);
		 String buttonDiscard = getString(R.string.label_discard);
		 String messageSuffix = getString(R.string.message_succeeded_save_file);
		 // Passes localized title, prompt and button labels to the base dialog, whose result comes
		 // back through doConfirmSaveFileCallback.
		 super.doConfirmSaveFile(title, messagePrefix , buttonCancel ,  buttonSave , buttonDiscard , messageSuffix );
	}

		
	// 戻る
	@Override
	public void doBack() {
		// Outside the menu, a modified document prompts to save, and an unmodified one returns to
		// the menu; both the edit and play branches do the same. In the menu, the timer is stopped
		// and finish is posted, so it runs after the current event returns.
		if (_gameInfoViewState != 0) {
			if (GLES2IF.GetEditMode()) {
				// 変更チェック
				if (GLES2IF.IsModified()) {
					// ファイルの保存の確認
					doConfirmSaveFile();
				} else {
					// 選択モードに変更
					doGameMenu();
				}
			} else {
				if (GLES2IF.IsModified()) {
					// ファイルの保存の確認
					doConfirmSaveFile();
				} else {
					// メニューを表示
					doGameMenu();
				}
			}
		} else if (_gameInfoViewState == 0) {
			stopUpdateTimer();
			
			// すべてのレンダリングが完了していない
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			});    		
		}
	}

	// メニュー
	@Override
	public void doGameMenu() {
		// Before setup, nothing happens. From edit mode, AppEdit runs first and the switch to
		// state 0 happens in its callback; otherwise the switch is immediate.
		if (GLES2IF.IsSetuped()) {
			if (GLES2IF.GetEditMode()) {
				Runnable callback = new Runnable() {
					@Override			
					public void run() {
						// ファイル保存コールバック
						updateGameInfoView(0);				
					}			
				};

				// 編集からファイルを保存して選択モードに移行
				GLES2IF.AppEdit(mHandler, callback);
			} else {
				updateGameInfoView(0);				
			}
		}
	}

	// プレイ
	@Override
	public void doGamePlay() {
		// Same pattern as doGameMenu, but targets play state 1.
		if (GLES2IF.IsSetuped()) {
			if (GLES2IF.GetEditMode()) {
				Runnable callback = new Runnable() {
					@Override			
					public void run() {
						// ファイル保存コールバック
						updateGameInfoView(1);				
					}			
				};

				// 編集からファイルを保存してプレイモード
				GLES2IF.AppEdit(mHandler, callback);
			} else {
				updateGameInfoView(1);				
			}
		}
	}
	
	// 編集
	@Override
	public void doGameEdit() {
		if (GLES2IF.IsSetuped()) {
			// Only leaves play or menu for edit. If already in edit mode, nothing happens, since
			// no state change is needed.
			if (GLES2IF.GetEditMode() == false) {
				Runnable callback = new Runnable() {
					@Override			
					public void run() {
						// ファイル保存コールバック
						updateGameInfoView(2);				
					}			
				};

				// 編集モードに移行
				GLES2IF.AppEdit(mHandler, callback);
			}
		}
	}
	
	//広告表示の作成
	protected void createAdview() {
		// Creates the banner once, puts it alone in ad_layout at full width and wrapped height,
		// and registers updateAdviewLayout as the layout callback. If ad_layout is absent, the
		// spacer view is hidden instead.
		if (mAdView == null) {
			LinearLayout dummy_view = findViewById(R.id.adview_dummy);
			LinearLayout ad_layout = findViewById(R.id.ad_layout);
	    	if ( ad_layout != null) {
    			if (mAdView == null) {
    				mAdView = new AdView(this);
	    		
    				if (ad_layout.getChildCount() > 0) {
    					ad_layout.removeAllViews();
    				}
    		
		    		// アラインメント
    				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT , LinearLayout.LayoutParams.WRAP_CONTENT);
    				ad_layout.addView(mAdView, layoutParams);			
    			}

    			ad_layout.setVisibility(View.VISIBLE);
    			mGameAppAdmob.setUpdateAdviewLayoutCallback(new Runnable() {
    				@Override
    				public void run() {
    					updateAdviewLayout();
    				}
    			});
	    	} else {
	    		if (dummy_view != null)
	    			dummy_view.setVisibility(View.GONE);
	    	}
		}
	}

	//広告表示を削除
	@Override
	protected void disposeAdview() {
		// Pauses the banner, detaches it and hides its parent, then destroys it. Clearing mAdView
		// lets createAdview build a new one.
		if (mAdView != null) {
		    	// Pause the AdView.
			mAdView.pause();
	
	    			
		    //AdView 親の LinearLayout を正常に取得するためいったん論理的に外す
		    LinearLayout parentAdViewLayout = (LinearLayout)mAdView.getParent();
		    if(parentAdViewLayout != null) {
		    	parentAdViewLayout.removeView(mAdView);
		    	parentAdViewLayout.setVisibility(View.GONE); 
		    }  
		
		    	// Destroy the AdView.
			mAdView.destroy();
			mAdView = null;
		}
	}
	
	// 広告のイニシャライズ
	@Override
	public void initAdview() {
		// The banner is created only after engine setup and shader compilation, and only when the
		// ad helper exists.
		if ((mGameAppAdmob != null) && GLES2IF.IsSetuped() && GLES2IF.IsFinishedCompileShader() ) { 
			// create adview
			createAdview();
			mGameAppAdmob.initAdmob(this, mAdView, GoogolChooChoo3D2_Banner_AD_UNIT_ID, GoogolChooChoo3D2_Interstitial_AD_UNIT_ID);
		}
	}
	
	//広告をリフレッシュ
	@Override
	public void refreshAdview() {
		if ((mGameAppAdmob != null) && GLES2IF.IsSetuped() && GLES2IF.IsFinishedCompileShader() ) { 
			// A refresh is a full dispose followed by init, so a new AdView replaces the old one.
			disposeAdview();
			initAdview();
		} 
	}
	
	/**
	 * Keeps the spacer view as tall as the visible banner in pixels, and gives the engine a margin
	 * in density-independent units of at least 64. For example, a 150 px banner at density 3 is 50
	 * units and is raised to 64, while 300 px at density 3 gives 100. With no visible banner, the
	 * margin is 0 and the spacer is removed.
	 */
	protected Runnable mUpdateAdviewLayoutCallback =  new Runnable() {
		@Override
		public void run() {
			LinearLayout dummy_view = findViewById(R.id.adview_dummy);
			if( dummy_view != null) {
				AdView adView = mAdView;
				if( adView != null && adView.getVisibility() == View.VISIBLE )
				{
					int adSize = adView.getHeight();
					// The spacer's layout params are rewritten only when its height differs, which
					// avoids a relayout on each call.
					if( adSize  != dummy_view.getHeight() )
					{
						LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams)dummy_view.getLayoutParams();
		    			lparams.height = adSize;
		    			dummy_view.setLayoutParams(lparams);
		    			dummy_view.setVisibility(View.VISIBLE);
			    	}
								
					float density = GLES2IF.GetDensity();
					float bannerHeight = adView.getHeight() / density;
					float margin = Math.max(bannerHeight, 64.0f);
					GLES2IF.GameControl(1, margin, null , null);	
				} else {
			       	// リサイズ
					dummy_view.setVisibility(View.GONE);		
					GLES2IF.GameControl(1, 0, null , null);	
				}
			} else {
				// リサイズ
				GLES2IF.GameControl(1, 0, null , null);	
			}
			// The view size is refreshed after every margin update, whichever branch ran.
			updateViewSize();
		}
	};


	@Override
	protected void updateAdviewLayout() {
		// Hands the margin-updating runnable to the base class, which decides when it runs.
		super.updateAdviewLayout(mUpdateAdviewLayoutCallback);
	}
}
