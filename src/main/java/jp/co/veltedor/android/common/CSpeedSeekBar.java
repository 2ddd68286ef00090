/*
 * A CScaleSeekBar set to 10 scale divisions for adjusting speed. Each constructor calls the
 * overridden init, which runs the base setup first and then sets the division count.
 */
package jp.co.veltedor.android.common;

import android.content.Context;
import android.util.AttributeSet;

/*
 * SpeedSeekBarのカスタムコンポーネント。速度調整用
 */
public class CSpeedSeekBar extends CScaleSeekBar
{
	public CSpeedSeekBar(Context context)
	{
		super(context);
		init();
	} /* CSpeedSeekBar(Context) */


	public CSpeedSeekBar(Context context, AttributeSet attrs)
	{
        super(context, attrs);
        init();
	} /* CSpeedSeekBar(Context,AttributeSet) */

    
	public CSpeedSeekBar(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init();
	} /* CSpeedSeekBar(Context,AttributeSet,int) */

	
	/*----------------------------------------------------------------------------*/
	@Override
	protected void init()
	{
		/*
		 * SeekBarのカスタム
		 * 	・Scale数：10
		 */
		super.init();
		
		// Set after super.init() so that this value replaces whatever the base class assigned.
		mScaleDivisions = 10;
	} /* End of init() */
	
} /* CSpeedSeekBar : class End */
