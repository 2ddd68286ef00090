/*
 * Speed-control panel: a CSpeedSeekBar throttle, three command buttons and a CSpeedMater gauge
 * whose hand follows speed readings from GLES2IF. initControl binds the views. Every slider event
 * sends a normalized speed through SetUserControl code 8, and each button sends its own code, then
 * refreshes the gauge. startUpdateTimer polls updateControl every 500 ms on the main thread until
 * stopUpdateTimer cancels it. mPrevTempAngle carries the eased hand angle between refreshes.
 */
package jp.co.veltedor.android.googolchoochoo3d2;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.veltedor.android.common.CSpeedMater;
import jp.co.veltedor.android.common.CSpeedSeekBar;
import jp.co.veltedor.android.gles2.GLES2IF;

public class CTrainSpeedControLayout extends LinearLayout{
	
	private final static String TAG = "CTrainSpeedControLayout";
	
	private CSpeedSeekBar mTrainSpeedSeekBar = null;

	private CSpeedMater mCSpeedMater = null;

	private Context mContext = null;
	
	public CTrainSpeedControLayout(Context context) {
		super(context);

		mContext = context;
	}

	public CTrainSpeedControLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
	}
	
	public CTrainSpeedControLayout(Context context, AttributeSet attrs, int defStyle ) {
		super(context, attrs, defStyle );

		mContext = context;
	}	
					
					
	public void initControl(){

		mTrainSpeedSeekBar = findViewById(R.id.speed_bar_id);
		mCSpeedMater = findViewById(R.id.speed_mater_id);

		if (mTrainSpeedSeekBar != null){
			// All three callbacks send the speed, including programmatic changes, since fromUser
			// is ignored.
			mTrainSpeedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					doChangeTrainSpeed();
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					doChangeTrainSpeed();
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					doChangeTrainSpeed();
				}
			});
		}

		OnClickListener trainButtonListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				int id = view.getId();
				if (id == R.id.train_start_button) {
					doTrainStart();
				} else if (id == R.id.train_stop_button) {
					doTrainStop();
				} else if (id == R.id.train_back_button) {
					doTrainBack();
				}
			}
		};
		// The layout must contain all three button ids; a missing one makes findViewById return
		// null and this call throw.
		findViewById(R.id.train_start_button).setOnClickListener(trainButtonListener);
		findViewById(R.id.train_stop_button).setOnClickListener(trainButtonListener);
		findViewById(R.id.train_back_button).setOnClickListener(trainButtonListener);
	}
	
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	private void doTrainStart (){
		Log.d (TAG, "==doTrainStart");
		GLES2IF.SetUserControl(5, 0.0f, null, null);
		updateControl();
	}

	private void doTrainStop (){
		Log.d (TAG, "==doTrainStop");
		GLES2IF.SetUserControl(7, 0.0f, null, null);
		updateControl();
	}

	private void doTrainBack (){
		Log.d (TAG, "==doTrainBack");
		GLES2IF.SetUserControl(6, 0.0f, null, null);
		updateControl();
	}

	
	private void doChangeTrainSpeed (){
		if (mTrainSpeedSeekBar != null){
			float speedPos = mTrainSpeedSeekBar.getProgress();
			float speedMax = mTrainSpeedSeekBar.getMax();
			float speedMin = 0.0f;
			float speed = 0.0f;
			
			// Skips the send when max is not above 0; for example, progress 50 of 100 sends 0.5.
			if (speedMin < speedMax){
				speed = (speedPos - speedMin) / ( speedMax - speedMin);
					
				GLES2IF.SetUserControl(8, speed, null, null);
			}
				
		}
	}

	protected double mPrevTempAngle = 0.0; 
	
	/**
	 * Worked trace with a current speed of 50 and a max of 100. The rate is -0.5, which gives a
	 * target of -135. Starting from a previous angle of 0, the eased angle is -13.5 and the method
	 * returns 199.5. The next call eases to -25.65 and returns 187.35.
	 */
	protected float calcHandAngle ( ) {
		double angle = 0.0F;
		float speedmaxf = GLES2IF.GetUserControl(4);
		float speednowf = GLES2IF.GetUserControl(3);
		/* 下限角度 */
		float angleMin = 213.0F;

		double speedrate = -Math.abs(speednowf / speedmaxf);
		angle = 270.0 * speedrate;

		if (0.0 < angle) {
			angle = 0.0;

		}
		// Each refresh eases the hand 10% of the way from the previous angle, which is 0 or
		// negative.
		if (mPrevTempAngle <= 0.0) {
			angle = mPrevTempAngle + ((angle - mPrevTempAngle) * 0.1); 
		}

		mPrevTempAngle = angle;
		angle += angleMin;

		return (float) angle;
	}
	

	/**
	 * Bound to the looper of the thread that constructs the view, so the posted updates run there
	 * rather than on the Timer thread.
	 */
	private Handler mHandler = new Handler();
	private Timer mTimer = null;

	public void startUpdateTimer() {
		// The null check keeps repeated calls from stacking up timers.
		if (mTimer == null) {
			TimerTask task = new TimerTask() {

				@Override
				public void run() {

					mHandler.post(new Runnable() {

						@Override
						public void run() {
							updateControl();
						}

					});

				}

			};

			// The timer thread is not a daemon, so it keeps running until stopUpdateTimer cancels
			// it; starts and stops must be paired.
			mTimer = new Timer(false); // true-> デーモンスレッドで動作
			long delay = 0; // 初回実行までの遅延時間
			long period = 1000 / 2; // 繰り返しの間隔
			mTimer.schedule(task, delay, period);
		}
	} 

	public void stopUpdateTimer() {

		if (mTimer != null) {
			// Once cancelled, a Timer cannot be reused, so the field is cleared and the next start
			// creates a new one.
			mTimer.cancel();
			mTimer = null;
		}

	}
	 
	public void updateControl(){
		// While the panel is hidden, mPrevTempAngle does not advance, so easing resumes from the
		// last shown angle.
		if ( this.getVisibility() == View.VISIBLE ){
			if (mCSpeedMater != null) {
				float handAngle = calcHandAngle();
				
				mCSpeedMater.setHandAngle(handAngle);
				mCSpeedMater.invalidate();
				
				
			}			
		}		
	}
}
