/*
 * Settings panel that mirrors the GLES2IF render state: a quality SeekBar plus checkboxes indexed
 * by the eRenderFlgBit_ constants. initControl binds the views by id, attaches the click listener,
 * loads the engine state through updateControl, and shows or hides the GDPR section. Edits stay in
 * the widgets until doOk writes the quality and the whole flag array back to the engine.
 * getSeekBarQuality and getCheckboxFlg read those pending values. The MRT checkbox enables or
 * disables the five dependent G-buffer checkboxes, both on load and on click.
 */
package jp.co.veltedor.android.googolchoochoo3d2;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import jp.co.veltedor.android.GameAppCommon.GameAppGDPR;
import jp.co.veltedor.android.gles2.GLES2IF;

public class CSettingsViewLayout extends LinearLayout{
	private final static String TAG = "CSettingsViewLayout";

	static public final int eRenderFlgBit_showShadow					= 0;
	static public final int eRenderFlgBit_enablePhysics					= 1;
	static public final int eRenderFlgBit_enableDebugDraw				= 2;
	static public final int eRenderFlgBit_gbuffer_draw					= 3;
	static public final int eRenderFlgBit_gbuffer_ssao					= 4;
	static public final int eRenderFlgBit_gbuffer_diffuselight			= 5;
	static public final int eRenderFlgBit_gbuffer_materialcolor			= 6;
	static public final int eRenderFlgBit_gbuffer_dof					= 7;
	static public final int eRenderFlgBit_gbuffer_deferred_lighting		= 8;
	static public final int eRenderFlgBit_enableDrawLight				= 9;
	static public final int eRenderFlgBit_count	            			= 10;

	
	private Context mContext = null;
	
	protected SeekBar	mQualitySeekBar = null;
	/**
	 * Slot index equals flag bit. The enableDrawLight slot is never bound, so it stays null, and
	 * every access null-checks.
	 */
	protected CheckBox	mCheckboxList[] = new CheckBox[eRenderFlgBit_count];
	
	public CSettingsViewLayout(Context context) {
		super(context);

		mContext = context;
	}

	public CSettingsViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
	}

	public CSettingsViewLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mContext = context;
	}

	public void initControl(){

		mQualitySeekBar = findViewById (R.id.seekbar_render_quality);
		if (mQualitySeekBar != null){
			// Positions 0..3; updateControl writes GetDisplayQuality straight in as the progress,
			// and SeekBar clamps any out-of-range value into 0..max.
			mQualitySeekBar.setMax(3);
		}
		
		mCheckboxList [eRenderFlgBit_showShadow]					= findViewById (R.id.checkbox_shadow);
		mCheckboxList [eRenderFlgBit_enablePhysics]					= findViewById (R.id.checkbox_physics);
		mCheckboxList [eRenderFlgBit_enableDebugDraw]				= findViewById (R.id.checkbox_debug);
		mCheckboxList [eRenderFlgBit_gbuffer_draw]					= findViewById (R.id.checkbox_mrt);
		mCheckboxList [eRenderFlgBit_gbuffer_ssao]					= findViewById (R.id.checkbox_ssao);
		mCheckboxList [eRenderFlgBit_gbuffer_diffuselight]			= findViewById (R.id.checkbox_diffuselight);
		mCheckboxList [eRenderFlgBit_gbuffer_materialcolor]			= findViewById (R.id.checkbox_materialmcolor);
		mCheckboxList [eRenderFlgBit_gbuffer_dof]					= findViewById (R.id.checkbox_dof);
		mCheckboxList [eRenderFlgBit_gbuffer_deferred_lighting]		= findViewById (R.id.checkbox_deferred_lighting);
		
		for (int i = 0; i < eRenderFlgBit_count; i++){
			if (mCheckboxList [i] != null){
				mCheckboxList [i].setOnClickListener (mSettingCheckBoxListener);
			}
		}
		
		// Must follow the checkbox lookups, since updateControl reads the filled array.
		this.updateControl();
		
		LinearLayout	euGdprLayout = findViewById (R.id.eu_gdpr_layout);
		if (euGdprLayout != null){
			// mContext must be an Activity or this cast throws. GONE, unlike INVISIBLE, also frees
			// the section's layout space.
			if (GameAppGDPR.isRequestLocationInEeaOrUnknown((Activity)mContext)){
				euGdprLayout.setVisibility (View.VISIBLE);
			}else{
				euGdprLayout.setVisibility (View.GONE);
			}
		}
		
	}
	
	public void updateControl(){
		
		if (mQualitySeekBar != null){
			int quality = GLES2IF.GetDisplayQuality();
			mQualitySeekBar.setProgress(quality);
		}

		for (int i = 0; i < eRenderFlgBit_count; i++){
			if (mCheckboxList [i] != null){
				boolean flg = GLES2IF.GetRenderFlgBit (i);
				mCheckboxList [i].setChecked (flg);
			}
		}
		
		// Keeps the dependent checkboxes' enabled state in step with the freshly loaded MRT state.
		if (mCheckboxList[eRenderFlgBit_gbuffer_draw] != null){
			this.setEnabledMRTCheckbox (mCheckboxList[eRenderFlgBit_gbuffer_draw].isChecked());
		}
	}

	/**
	 * Touches only the five G-buffer sub-options; shadow, physics and debug stay enabled
	 * regardless.
	 */
	protected void setEnabledMRTCheckbox (boolean enable){

		if (mCheckboxList[eRenderFlgBit_gbuffer_ssao] != null){
			mCheckboxList[eRenderFlgBit_gbuffer_ssao].setEnabled(enable);
		}
		if (mCheckboxList[eRenderFlgBit_gbuffer_diffuselight] != null){
			mCheckboxList[eRenderFlgBit_gbuffer_diffuselight].setEnabled(enable);
		}
		if (mCheckboxList[eRenderFlgBit_gbuffer_materialcolor] != null){
			mCheckboxList[eRenderFlgBit_gbuffer_materialcolor].setEnabled(enable);
		}
		if (mCheckboxList[eRenderFlgBit_gbuffer_dof] != null){
			mCheckboxList[eRenderFlgBit_gbuffer_dof].setEnabled(enable);
		}
		if (mCheckboxList[eRenderFlgBit_gbuffer_deferred_lighting] != null){
			mCheckboxList[eRenderFlgBit_gbuffer_deferred_lighting].setEnabled(enable);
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
	
	/**
	 * The click has already toggled the box, so isChecked gives the new state. Only the MRT tag
	 * (3) acts at once; other boxes are read later by doOk.
	 */
	protected OnClickListener mSettingCheckBoxListener = new OnClickListener(){

		@Override
		public void onClick(View view) {
			if ( view instanceof CheckBox ){
				CheckBox checkbox = (CheckBox)view;
				boolean isChecked = checkbox.isChecked ();
				// Every bound checkbox needs an integer String tag, or parseInt throws.
				int tag = Integer.parseInt((String) checkbox.getTag());
				
				switch (tag){
				case eRenderFlgBit_gbuffer_draw:
					Log.d(TAG, "==mSettingCheckBoxListener tag=" + tag + ", isChecked=" +isChecked );
					setEnabledMRTCheckbox ( isChecked );
					break;
				}
			}
		}
	};
	
	public boolean isVisibleView(){
		return this.getVisibility() == View.VISIBLE; 
	}
	
	
	public int getSeekBarQuality(){
		int quality = 0;
		if (mQualitySeekBar != null){
			quality = mQualitySeekBar.getProgress();
		}
		return quality;
	}
	/**
	 * Out-of-range bits and unbound slots give false; for example, bit 9 (enableDrawLight) returns
	 * false even when the engine has it set.
	 */
	public boolean getCheckboxFlg(int bit){
		
		boolean bResult = false;
		if (( bit >= 0 ) && (bit < eRenderFlgBit_count)){
			if (mCheckboxList[bit] != null){
				bResult = mCheckboxList[bit].isChecked();
			}
		}

		return bResult;
	}
		
	public void doOk(){
		if (mQualitySeekBar != null){
			int quality = mQualitySeekBar.getProgress();
			GLES2IF.SetDisplayQuality(quality);
		}

		// Seeded from the engine so unbound slots keep their current value; only bits that have a
		// checkbox are overwritten before the single batch write.
		boolean flgs[] = new boolean [eRenderFlgBit_count];
		
		for (int i = 0; i < eRenderFlgBit_count; i++){

			flgs[i] = GLES2IF.GetRenderFlgBit (i);
			
			if (mCheckboxList [i] != null){
				flgs [i] = mCheckboxList[i].isChecked();
			}
		}
		GLES2IF.SetRenderFlgBits(flgs);
	}
}
