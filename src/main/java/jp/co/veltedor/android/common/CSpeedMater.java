/*
 * Draws a speed gauge in the view: a translucent white disc, a "Km/h" label, a hub dot and a
 * needle rotated by the angle set through setHandAngle. Setting the angle does not redraw the
 * view, so callers must trigger a redraw themselves. Nothing is drawn when GLES2IF.GetEditMode()
 * returns true.
 */
package jp.co.veltedor.android.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import jp.co.veltedor.android.gles2.GLES2IF;

/*
 * SpeedMeterのカスタムコンポーネント。速度計メータ
 */
@SuppressLint("DrawAllocation")
public class CSpeedMater extends ImageView
{
	//============================================================================================
	//	変数
	//============================================================================================
	private Paint mPaint = null;
	/**
	 * Needle angle in degrees, as passed to Canvas.rotate in onDraw.
	 */
	private float mHandAngle = 0.0f;
	
	
	//============================================================================================
	//	コンストラクタ
	//============================================================================================
	public CSpeedMater(Context context)
	{
		super(context);
		// Every constructor calls init, so mPaint is set before any onDraw.
		init();
	}


    public CSpeedMater(Context context, AttributeSet attrs)
	{
        super(context, attrs);
        init();
	}

    
	public CSpeedMater(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init();
	}
	
	
	/*----------------------------------------------------------------------------*/
	private void init()
	{
		mPaint = new Paint();
		mPaint.setColor(Color.BLACK);
		mPaint.setStrokeWidth(1.5f);
		mPaint.setAntiAlias(true);
	} /* End of init() */
	
	
	/*----------------------------------------------------------------------------*/
	/* 針の角度設定 */
	public void setHandAngle(float lhandAngle)
	{
		mHandAngle = lhandAngle;
	} /* End of setHandAngle() */
	
	
	/*----------------------------------------------------------------------------*/
	public float getHandAngle()
	{
		return mHandAngle;
	} /* End of getHandAngle() */

	
	//============================================================================================
	//	描画
	//============================================================================================
	@Override
	protected void onDraw(Canvas canvas)
	{			
		/* エディットモード時は描画しない */
		if (!GLES2IF.GetEditMode())
		{
			/* 自身の幅／高さ */
	        float lWidth = getWidth();
	        float lHeight = getHeight();
			
			/* 半透明白の円(半径は幅の半分) */
			mPaint.setColor(Color.WHITE);
			mPaint.setARGB(128, 255, 255, 255);
	        // The radius is half the width, so the disc fits only a square view. For example, a
	        // 200x200 view gives centre (100,100) and radius 100.
	        canvas.drawCircle(lWidth/2.0f, lHeight/2.0f, lWidth/2.0f, mPaint);
	        // Switches back to opaque black for the label, the hub and the needle.
	        mPaint.setARGB(255, 0, 0, 0);
			
			/* txt */
			canvas.drawText("Km/h", ((lWidth/2.0f-lWidth/8.0f)), lHeight-lHeight/4.0f, mPaint);
			
			/*針のおもり描画*/
	        canvas.drawCircle(lWidth/2.0f, lHeight/2.0f, (lWidth/16.0f), mPaint);
	        
			/*針描画*/
			canvas.rotate(-getHandAngle()+90.0f, lWidth/2.0f, lHeight/2.0f);
	        // Before rotation the needle runs from the centre straight up to height/8. The
	        // rotation of 90 minus the angle is clockwise, so angle 90 points up, 0 points right
	        // and 180 points left.
	        canvas.drawLine(lWidth/2.0f, lHeight/2.0f, lWidth/2.0f, (lHeight/8.0f), mPaint);
	        
		} /* if (!GLES2IF.GetEditMode()) */
		
	} /* End of onDraw() */
	
	
} /* CSpeedMater : class End */
