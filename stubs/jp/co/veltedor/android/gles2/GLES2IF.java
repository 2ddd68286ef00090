/*
 * Stand-in for the native 3D engine (not rebuilt here). It draws nothing: it keeps the engine's
 * state in plain fields, so what the app sets is read back, sets itself up on the first surface
 * with progress callbacks, and keeps the document (items added, terrain edits) as plain text.
 */
package jp.co.veltedor.android.gles2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.view.MotionEvent;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class GLES2IF {
	/** Engine callbacks; they arrive on the engine's thread. */
	public interface GameAppIFCallback {
		void gameAppIFCallbackSurfaceCreated();
		void gameAppIFCallbackSurfaceChanged();
		void gameAppIFCallbackSetupGLFinished();
		void gameAppIFCallbackChangedSelectNode();
		void gameAppIFCallbackProgerssMessage(String message, float progressParam);
		void gameAppIFCallbackGameDocumentOpened(String filePath);
		void gameAppIFCallbackGameDocumentSaved(String filePath);
		void gameAppIFCallbackGameFinished(int gameFinished);
	}

	private static final float TRAIN_TOP_SPEED = 120.0f;
	private static final int TRAIN_COUNT = 3;
	private static final int VIEW_TYPE_COUNT = 3;
	private static final int RENDER_FLG_COUNT = 10;
	private static final int EDIT_MODE_TYPE_TERRAIN = 5;

	private static GameAppIFCallback sCallback;
	private static File sFilesDir;
	private static float sDensity = 1.0f;
	private static boolean sDebugBuild;

	private static boolean sSetuped;
	private static boolean sFinishedCompileShader;
	private static int sDisplayQuality;
	private static boolean[] sRenderFlgBits;
	private static float[] sLightParams;
	private static HashMap<Integer, Float> sGameControls;

	private static boolean sEditMode;
	private static int sEditModeType;
	private static boolean sToucheMove;
	private static int sEditTerrainMode;
	private static float sEditTerrainRadius;
	private static float sEditTerrainBlendAlpha;
	private static boolean sEditTerrainWireFrame;
	private static String[] sTerrainTextureFilePaths;

	private static boolean sTrainStarted;
	private static boolean sTrainBack;
	private static float sTrainSpeedRatio;
	private static int sTrainIndex;
	private static boolean sAutoRotate;
	private static int sViewType;

	private static String sFilePath;
	private static List<String> sDocument;
	private static boolean sModified;

	/** A new engine: everything starts from its defaults until the first surface sets it up. */
	public GLES2IF(Context context, GameAppIFCallback callback) {
		sCallback = callback;
		sFilesDir = context.getFilesDir();
		sDensity = context.getResources().getDisplayMetrics().density;
		sDebugBuild = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

		sSetuped = false;
		sFinishedCompileShader = false;
		sDisplayQuality = 2;
		sRenderFlgBits = new boolean[RENDER_FLG_COUNT];
		sRenderFlgBits[0] = true;
		sRenderFlgBits[1] = true;
		sLightParams = new float[] {0.5f, 0.8f, 0.5f, 0.8f, 0.3f};
		sGameControls = new HashMap<Integer, Float>();
		sEditMode = false;
		sEditModeType = 2;
		sToucheMove = false;
		sEditTerrainMode = 0;
		sEditTerrainRadius = 0.5f;
		sEditTerrainBlendAlpha = 0.5f;
		sEditTerrainWireFrame = false;
		sTerrainTextureFilePaths = new String[4];
		sTrainStarted = false;
		sTrainBack = false;
		sTrainSpeedRatio = 0.0f;
		sTrainIndex = 0;
		sAutoRotate = false;
		sViewType = 0;
		sFilePath = "";
		sDocument = new ArrayList<String>();
		sModified = false;
	}

	//	GL thread
	public void onSurfaceCreated() {
		sCallback.gameAppIFCallbackSurfaceCreated();
		if (!sSetuped) {
			sCallback.gameAppIFCallbackProgerssMessage("Compiling shaders", 0.0f);
			sFinishedCompileShader = true;
			sCallback.gameAppIFCallbackProgerssMessage("Loading textures", 0.5f);
			File[] textures = listImageFiles(terrainTextureDirPath());
			for (int i = 0; i < sTerrainTextureFilePaths.length && i < textures.length; i++) {
				sTerrainTextureFilePaths[i] = textures[i].getAbsolutePath();
			}
			sCallback.gameAppIFCallbackProgerssMessage("", 1.0f);
			sSetuped = true;
			sCallback.gameAppIFCallbackSetupGLFinished();
		}
	}

	public void onSurfaceChanged(int width, int height) {
		sCallback.gameAppIFCallbackSurfaceChanged();
	}

	public void onDrawFrame() {
	}

	public boolean onTouchEvent(MotionEvent event) {
		sToucheMove = event.getPointerCount() > 1;
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && sEditMode
				&& sEditModeType == EDIT_MODE_TYPE_TERRAIN && sEditTerrainMode >= 2) {
			addDocumentLine("terrain " + sEditTerrainMode + " " + event.getX() + " " + event.getY() + " "
					+ sEditTerrainRadius + " " + sEditTerrainBlendAlpha);
		}
		return true;
	}

	private static void post(Handler handler, Runnable runnable) {
		if (handler != null && runnable != null) {
			handler.post(runnable);
		}
	}

	private static void addDocumentLine(String line) {
		sDocument.add(line);
		sModified = true;
	}

	private static File[] listImageFiles(String dirPath) {
		File[] files = new File(dirPath).listFiles((dir, name) -> name.endsWith(".png") || name.endsWith(".jpg"));
		if (files == null) {
			return new File[0];
		}
		Arrays.sort(files);
		return files;
	}

	//	setup and rendering
	public static boolean IsSetuped() { return sSetuped; }
	public static boolean IsFinishedCompileShader() { return sFinishedCompileShader; }
	public static boolean IsDebugBuild() { return sDebugBuild; }
	public static float GetDensity() { return sDensity; }
	public static int GetDisplayQuality() { return sDisplayQuality; }
	public static void SetDisplayQuality(int quality) { sDisplayQuality = quality; }
	public static boolean GetRenderFlgBit(int bit) { return sRenderFlgBits[bit]; }
	public static void SetRenderFlgBits(boolean[] flgs) { sRenderFlgBits = flgs.clone(); }
	public static float GetLightParam(int param) { return sLightParams[param]; }
	public static void SetLightParam(int param, float value) { sLightParams[param] = value; }

	public static void GameControl(int control, float value, Handler handler, Runnable runnable) {
		sGameControls.put(control, value);
		post(handler, runnable);
	}

	public static float GetGameControl(int control) {
		Float value = sGameControls.get(control);
		return value != null ? value : 0.0f;
	}

	//	view
	public static void SetDefaultViewType() { sViewType = 0; }
	public static void ChangeViewType() { sViewType = (sViewType + 1) % VIEW_TYPE_COUNT; }
	public static int GetViewType() { return sViewType; }
	public static void SetAutoRotate(boolean autoRotate) { sAutoRotate = autoRotate; }
	public static boolean GetToucheMove() { return sToucheMove; }

	//	trains: 5 start, 6 reverse, 7 stop, 8 speed ratio, 10 next train; 3 present speed, 4 top speed
	public static void StartAllTrain(boolean start) { sTrainStarted = start; }

	public static void SetUserControl(int control, float value, Handler handler, Runnable runnable) {
		if (control == 5) {
			sTrainStarted = true;
		} else if (control == 6) {
			sTrainBack = !sTrainBack;
		} else if (control == 7) {
			sTrainStarted = false;
		} else if (control == 8) {
			sTrainSpeedRatio = value;
		} else if (control == 10) {
			sTrainIndex = (sTrainIndex + 1) % TRAIN_COUNT;
		}
		post(handler, runnable);
	}

	public static float GetUserControl(int control) {
		if (control == 3) {
			float speed = sTrainStarted ? sTrainSpeedRatio * TRAIN_TOP_SPEED : 0.0f;
			return sTrainBack ? -speed : speed;
		} else if (control == 4) {
			return TRAIN_TOP_SPEED;
		} else if (control == 10) {
			return sTrainIndex;
		}
		return 0.0f;
	}

	//	edit
	public static boolean GetEditMode() { return sEditMode; }

	public static void SetEditMode(boolean editMode, Handler handler, Runnable runnable) {
		sEditMode = editMode;
		post(handler, runnable);
	}

	/** Enters the edit mode, or leaves it. */
	public static void AppEdit(Handler handler, Runnable runnable) {
		sEditMode = !sEditMode;
		post(handler, runnable);
	}

	public static int GetEditModeType() { return sEditModeType; }

	public static void SetEditModeType(int editModeType, Handler handler, Runnable runnable) {
		sEditModeType = editModeType;
		post(handler, runnable);
	}

	public static String Get3DItemThumbnailDirPath(int index) {
		return new File(sFilesDir, "items/" + index + "/thumbnails").getAbsolutePath();
	}

	public static String Get3DItemModelDirPath(int index) {
		return new File(sFilesDir, "items/" + index + "/models").getAbsolutePath();
	}

	public static void Add3DItem(int index, String modelFilePath, Handler handler, Runnable runnable) {
		addDocumentLine("item " + index + " " + modelFilePath);
		sCallback.gameAppIFCallbackChangedSelectNode();
		post(handler, runnable);
	}

	//	terrain
	public static int GetEditTerrainMode() { return sEditTerrainMode; }

	public static void SetEditTerrainMode(int mode, Handler handler, Runnable runnable) {
		sEditTerrainMode = mode;
		post(handler, runnable);
	}

	public static float GetEditTerrainRadius() { return sEditTerrainRadius; }
	public static void SetEditTerrainRadius(float radius) { sEditTerrainRadius = radius; }
	public static float GetEditTerrainBlendAlpha() { return sEditTerrainBlendAlpha; }
	public static void SetEditTerrainBlendAlpha(float alpha) { sEditTerrainBlendAlpha = alpha; }
	public static boolean GetEditTerrainWireFrame() { return sEditTerrainWireFrame; }
	public static void ChangeEditTerrainWireFrame() { sEditTerrainWireFrame = !sEditTerrainWireFrame; }

	public static void AdjustEditTerrainTrack(boolean fixedTrack) {
		addDocumentLine("adjust " + (fixedTrack ? 1 : 0));
	}

	public static void ClearEditTerrain() {
		sDocument.removeIf(line -> line.startsWith("terrain ") || line.startsWith("adjust "));
		sModified = true;
	}

	private static String terrainTextureDirPath() {
		return new File(sFilesDir, "textures").getAbsolutePath();
	}

	public static String GetTerrainTextureFilePath(int index) {
		return sTerrainTextureFilePaths[index];
	}

	/** Moves the slot to the next image of the texture folder; false when there is no other. */
	public static boolean ChangeTerrainTextureFilePath(int index) {
		File[] textures = listImageFiles(terrainTextureDirPath());
		int next = 0;
		for (int i = 0; i < textures.length; i++) {
			if (textures[i].getAbsolutePath().equals(sTerrainTextureFilePaths[index])) {
				next = (i + 1) % textures.length;
			}
		}
		if (textures.length == 0 || textures[next].getAbsolutePath().equals(sTerrainTextureFilePaths[index])) {
			return false;
		}
		sTerrainTextureFilePaths[index] = textures[next].getAbsolutePath();
		addDocumentLine("texture " + index + " " + sTerrainTextureFilePaths[index]);
		return true;
	}

	//	document
	public static String AppFilePath() { return sFilePath; }
	public static boolean IsModified() { return sModified; }

	public static void NewFile(Handler handler, Runnable runnable) {
		sFilePath = "";
		sDocument = new ArrayList<String>();
		sModified = false;
		post(handler, runnable);
	}

	public static void OpenFile(String filePath, Handler handler, Runnable runnable) {
		sCallback.gameAppIFCallbackProgerssMessage(new File(filePath).getName(), 0.0f);
		try {
			sDocument = new ArrayList<String>(Files.readAllLines(new File(filePath).toPath(), StandardCharsets.UTF_8));
			sFilePath = filePath;
			sModified = false;
			sCallback.gameAppIFCallbackGameDocumentOpened(filePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		sCallback.gameAppIFCallbackProgerssMessage(null, 1.0f);
		post(handler, runnable);
	}

	public static void SaveFile(String filePath, Handler handler, Runnable runnable) {
		try {
			Files.write(new File(filePath).toPath(), sDocument, StandardCharsets.UTF_8);
			sFilePath = filePath;
			sModified = false;
			sCallback.gameAppIFCallbackGameDocumentSaved(filePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		post(handler, runnable);
	}
}
