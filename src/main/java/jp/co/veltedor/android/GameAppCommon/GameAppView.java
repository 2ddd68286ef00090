/*
 * A GLSurfaceView that asks for a GLES 2 context and acts as its own renderer. It forwards surface
 * creation, size changes and frames to GLES2IF, and touches while they are enabled. Two plain
 * flags, set from outside, gate drawing and touch handling.
 */
package jp.co.veltedor.android.GameAppCommon;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.veltedor.android.gles2.GLES2IF;

/**
 * The GLES 2 view. It is its own renderer and hands the surface, each frame and the touches to
 * the engine.
 */
public class GameAppView extends GLSurfaceView implements GLSurfaceView.Renderer {
	protected GLES2IF mGLES2IF = null;

	/* trueの間はフレームを描画しない(ダイアログ表示中など) */
	protected boolean mDrawStop = false;

	protected boolean mEnabledTouches = true;

	public GameAppView(Context context, GLES2IF gles2IF) {
		super(context);

		mGLES2IF = gles2IF;
		// The context version has to be set before setRenderer, because GLSurfaceView refuses it
		// afterwards.
		setEGLContextClientVersion(2);
		setRenderer(this);
	}

	public void setDrawStop(boolean drawStop) {
		mDrawStop = drawStop;
	}

	public void setEnabledTouches(boolean enabledTouches) {
		mEnabledTouches = enabledTouches;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the event unconsumed.
		if (!mEnabledTouches) {
			return false;
		}
		return mGLES2IF.onTouchEvent(event);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		mGLES2IF.onSurfaceCreated();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		mGLES2IF.onSurfaceChanged(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// While drawing is stopped, the engine is not asked to draw that frame.
		if (!mDrawStop) {
			mGLES2IF.onDrawFrame();
		}
	}
}
