/*
 * A SeekBar that draws evenly spaced gray tick marks over its track, after the normal drawing,
 * using a Paint that init creates from each constructor.
 */
package jp.co.veltedor.android.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/*
 * 目盛り付きSeekBarのカスタムコンポーネント
 */
public class CScaleSeekBar extends SeekBar
{
	/* 目盛りの分割数 */
	protected int mScaleDivisions = 4;

	private Paint mScalePaint = null;

	public CScaleSeekBar(Context context)
	{
		super(context);
		init();
	}


	public CScaleSeekBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}


	public CScaleSeekBar(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init();
	}


	/*----------------------------------------------------------------------------*/
	protected void init()
	{
		mScalePaint = new Paint();
		mScalePaint.setColor(Color.GRAY);
		// A 2 px gray line is used for every tick.
		mScalePaint.setStrokeWidth(2.0f);
	} /* End of init() */


	/*----------------------------------------------------------------------------*/
	@Override
	protected synchronized void onDraw(Canvas canvas)
	{
		// Drawing the bar first puts the ticks on top of it.
		super.onDraw(canvas);

		/* バーの左端から右端まで、mScaleDivisions本の目盛りを等間隔に描画 */
		float lLeft = getPaddingLeft();
		// Only the space inside the horizontal padding is used, so the ticks line up with the
		// track.
		float lWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		float lHeight = getHeight();

		for (int i = 0; i < mScaleDivisions; ++i)
		{
			// With 4 divisions, left 16 and width 300, the ticks fall at 16, 116, 216 and 316, so
			// the first and last sit on the track's ends. With 1 division, max avoids a division
			// by zero and the single tick sits on the left edge; with 0, nothing is drawn.
			float x = lLeft + lWidth * i / Math.max(mScaleDivisions - 1, 1);
			// Each tick covers the middle half of the height; a height of 40 gives a line from 10
			// to 30.
			canvas.drawLine(x, lHeight / 4.0f, x, lHeight * 3.0f / 4.0f, mScalePaint);
		}
	} /* End of onDraw() */

} /* CScaleSeekBar : class End */
