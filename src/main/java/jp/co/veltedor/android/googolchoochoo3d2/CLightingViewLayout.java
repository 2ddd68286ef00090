/*
 * Links every SeekBar nested anywhere under this layout to a light parameter in GLES2IF, chosen by
 * the integer parsed from the bar's String tag. initControl must run after the children exist. It
 * collects the bars with the recursive findSeekBarList, gives them all one shared listener, then
 * pulls the current engine values into them through updateControl. Bar positions are sent to the
 * engine as a fraction of the bar's max. showView(true) re-reads the engine values each time the
 * panel is shown.
 */
package jp.co.veltedor.android.googolchoochoo3d2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.util.ArrayList;

import jp.co.veltedor.android.gles2.GLES2IF;

public class CLightingViewLayout extends LinearLayout{
	
	private final static String TAG = "CLightingViewLayout";
	
	private Context mContext = null;
	
	/**
	 * Filled only by initControl; it is cleared first, so calling initControl again does not add
	 * duplicate entries.
	 */
	protected ArrayList<SeekBar> mSeekBarList = new ArrayList<SeekBar>();  
	
	public CLightingViewLayout(Context context) {
		super(context);

		mContext = context;
	}

	public CLightingViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
	}

	public CLightingViewLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mContext = context;
	}

	public void initControl(){

		mSeekBarList.clear();
		findSeekBarList (this, mSeekBarList); 
		
		if (!mSeekBarList.isEmpty()){
			for (int i = 0 ; i < mSeekBarList.size(); i++){
				SeekBar seekBar = mSeekBarList.get(i);
				seekBar.setOnSeekBarChangeListener(mSeekBarListener);
			}	
		}
		
		this.updateControl();
	}

	static final int eLightParam_diffuse_pos_x			= 0;
	static final int eLightParam_diffuse_pos_y			= 1;
	static final int eLightParam_diffuse_pos_z			= 2;
	static final int eLightParam_diffuse_brightness		= 3;
	static final int eLightParam_ambient_brightness		= 4;
	static final int eLightParam_count					= 5;
	
	
	protected SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener(){

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// updateControl's setProgress also fires this callback, but with fromUser false, so
			// syncing from the engine does not echo the value back to it.
			if (fromUser){
				doSeekBarChanged (seekBar);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Sends the final position once more on release, whatever fromUser was.
			doSeekBarChanged (seekBar);
		}
		
	};
	
	protected void doSeekBarChanged (SeekBar seekBar){
		if (seekBar != null){
			float seekBarMax = seekBar.getMax();
			float seekBarPos = seekBar.getProgress();
			
			
			// Each bar must carry a String tag holding an integer, or parseInt throws.
			int tag = Integer.parseInt((String) seekBar.getTag());
			// For example, progress 25 on a max of 100 sends 0.25.
			float param = seekBarPos / seekBarMax;
			

			GLES2IF.SetLightParam (tag, param);
		}
	}
	
	/**
	 * Depth-first walk that appends in child order; a SeekBar's own children are not searched.
	 */
	public static void findSeekBarList (ViewGroup parent, ArrayList<SeekBar> seekBarList) { 
		// parentをルートとして子ノードを再帰的に検索
		for (int i = 0; i < parent.getChildCount(); i++) { 
			View child = parent.getChildAt(i); 
			if (child instanceof SeekBar) {
				seekBarList.add((SeekBar) child);
			} else if (child instanceof ViewGroup) {
				// ViewGroupの場合は子ノードを再帰的に検索
				findSeekBarList((ViewGroup)child, seekBarList); 
			} 
		} 
	}	
	
	public void updateControl(){
		if (!mSeekBarList.isEmpty()){
			for (int i = 0 ; i < mSeekBarList.size(); i++){
				SeekBar seekBar = mSeekBarList.get(i);
				float seekBarMax = seekBar.getMax();
				float seekBarPos = seekBar.getProgress();
				int tag = Integer.parseInt((String) seekBar.getTag());
				float param = GLES2IF.GetLightParam (tag); 
				
				// Inverse of doSeekBarChanged; the int cast truncates, so 0.333 on a max of 100
				// gives 33.
				int updateProgress = (int)(param * seekBarMax);
				
				seekBar.setProgress(updateProgress);
			}	
		}		
	}
	
	public void showView(boolean visible){
		if (visible){
			this.setVisibility(View.VISIBLE);
			this.updateControl();
		}else{
			this.setVisibility(View.INVISIBLE);
		}
	}
	
	public boolean isVisibleView(){
		return this.getVisibility() == View.VISIBLE;
	}
}
