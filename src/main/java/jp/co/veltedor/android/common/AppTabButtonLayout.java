package jp.co.veltedor.android.common;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.lang.reflect.Method;
import java.util.ArrayList;

//========================================================================================
//	タブボタン用レイアウト
//========================================================================================
//	子ViewのButtonをタブボタンとして登録し、タグ(数値文字列)をタブ番号として扱う。
//	タブ選択時は、onCallbackTabButonSelectedを持つコールバックオブジェクトへ通知する。
//============================================================================================
public class AppTabButtonLayout extends LinearLayout
{
	//============================================================================================
	//	定数
	//============================================================================================
	private static final String TAG = "AppTabButtonLayout";
	
	
	//============================================================================================
	//	変数
	//============================================================================================
	/* コールバックするためのオブジェクトとメソッド */
    protected Object mCallbackObject = null;
    /**
     * Set only together with mCallbackObject, and only after the reflective lookup succeeds.
     */
    protected Method mCallbackMethod = null;
    
	/// <summary>
	/// ハンドラ。スレッド間でのメッセージをやり取りするため使用
	/// </summary>
	protected Handler mHandler = new Handler();
	
	/**
	 * Filled once, on the first attach, with the direct Button children in child order. Each
	 * button's tag must be a numeric string such as "0" or "1".
	 */
	protected ArrayList<Button> mTabButtonList = new ArrayList<Button>();
	/**
	 * Falls back to 0 whenever setSelectTabIndex finds no button whose tag matches.
	 */
	protected int mTabIndex = 0;

	/* 非選択状態のボタンのテキスト色 */
	protected int mDefaultTextColor = 0xFFFFFFFF;
	
	
	//============================================================================================
	//	コンストラクタ
	//============================================================================================
    /// <summary>
    /// コンストラクタ
    /// </summary>
    public AppTabButtonLayout(Context context)
	{
		super(context);
	}
	
     
    /// <summary>
    /// コンストラクタ
    /// </summary>
    public AppTabButtonLayout(Context context, AttributeSet attrs)
	{
        super(context, attrs);
	}


    /// <summary>
    /// コンストラクタ
    /// </summary>
    public AppTabButtonLayout(Context context, AttributeSet attrs, int defStyle)
	{
        super(context, attrs, defStyle);
	}


	/*----------------------------------------------------------------------------*/
    /** コールバックするオブジェクトを設定する */
    public void setCallbackObject(Object lCallbackObject)
    {
    	// Cleared first, so passing null or an object without the method removes any previous
    	// callback.
    	mCallbackObject = null;
    	mCallbackMethod = null;
    	
        if (lCallbackObject != null)
        {
            // The lookup runs only for an object that implements CallbackTabButtonLayoutListener,
            // directly or through a parent class, so an object without it is never registered.
            Class[] interfaceList = (lCallbackObject instanceof CallbackTabButtonLayoutListener) ? new Class[] { CallbackTabButtonLayoutListener.class } : new Class[0];
            for (int i = 0;  i < interfaceList.length;  ++i)
            {
            	try
            	{
		            Class[] paramList = new Class[] {
		            		AppTabButtonLayout.class,
							Integer.class,
	            			Object.class
		            		};
					// The interface's method is called on the object, wherever its class or a
					// parent class implements it. The parameter types must match exactly:
					// AppTabButtonLayout, Integer, Object.
					Method method = interfaceList[i].getMethod("onCallbackTabButonSelected", paramList);
	                if (method != null)
	                {
	                	mCallbackObject = lCallbackObject;
	                	mCallbackMethod = method;
						break;
				        
	                } /* if (method != null) */
				} /* try */
				catch (SecurityException lException)
				{
					Log.d(TAG, "==--- setCallbackObject : SecurityException, " + lCallbackObject.getClass().getName());
				} /* catch (SecurityException lException) */
				catch (NoSuchMethodException lException)
				{
					Log.d(TAG, "==--- setCallbackObject : NoSuchMethodException, " + lCallbackObject.getClass().getName());
				} /* catch (NoSuchMethodException lException) */
				catch (Exception lException)
				{
					Log.d(TAG, "==--- setCallbackObject : Exception, " + mCallbackObject.getClass().getName() + " : "+ lException.toString());
				} /* catch (Exception lException) */
            } /* for (int i = 0;  i < interfaceList.length;  ++i) */
        } /* if (lCallbackObject != null) */
        
    } /* End of setCallbackObject() */

  
	/*----------------------------------------------------------------------------*/
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		
		// Buttons must be collected before the selection can colour them. On a re-attach the
		// earlier mTabIndex is reapplied.
		setupTabButton();
		setSelectTabIndex(mTabIndex);
	} /* End of onAttachedToWindow() */

	
	/*----------------------------------------------------------------------------*/
	private void setupTabButton()
	{
		// Only the first attach collects buttons; Button children added later are never
		// registered.
		if (mTabButtonList.isEmpty())
		{
			/* タブボタンの登録 */
			for (int i=0;  i<getChildCount();  ++i)
			{
				/* 子View取得 */
				View v = getChildAt(i);
				
				/* ボタン型なら対象に登録 */
				if (v instanceof Button)
				{
					/* 子View取得(ボタンに変換) */
					Button btn = (Button)v;
					
					/* タブボタンリストに追加 */
					mTabButtonList.add(btn);
					
					/* タブボタンのクリック登録 */
					btn.setOnClickListener(mTabButtonListener);
				} /* if (v instanceof Button) */
			} /* for (int i=0;  i<getChildCount();  ++i) */
		} /* if (mTabButtonList.isEmpty()) */
		
	} /* End of setupTabButton() */

	
	/*----------------------------------------------------------------------------*/
	public int getTabCount()
	{
		return mTabButtonList.size();
	} /* End of getTabCount() */

	
	/*----------------------------------------------------------------------------*/
	public void setSelectTabIndex(int lTabIndex)
	{
		// Reset first. If no tag equals the requested index, every button shows unselected and the
		// index reads 0.
		mTabIndex = 0;
		
		for (int i=0;  i<mTabButtonList.size();  ++i)
		{
			/* タブボタン取得 */
			Button btn = mTabButtonList.get(i);
			
			// Matches on the tag value, not the list position. A null or non-numeric tag throws
			// NumberFormatException, and a non-String tag throws ClassCastException.
			if (Integer.parseInt((String)btn.getTag()) == lTabIndex)
			{
				mTabIndex = lTabIndex;
				
				/* 選択状態のボタン表記に変更 */
				setButtonColor(btn, true);
			} /* if (Integer.parseInt((String)btn.getTag()) == lTabIndex) */
			else
			{
				/* 非選択状態のボタン表記に変更 */
				setButtonColor(btn, false);
			} /* else - if (Integer.parseInt((String)btn.getTag()) == lTabIndex) */
		} /* for (int i=0;  i<mTabButtonList.size();  ++i) */
		
	} /* End of setSelectTabIndex() */

	
	/*----------------------------------------------------------------------------*/
	/* タッチ時のコールバックを登録(タッチされたタブボタンの識別IDとともに戻し、呼び出し元で処理) */
	final View.OnClickListener mTabButtonListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			/* タブボタンのID取得 */
			int lTabIndex = Integer.parseInt((String)v.getTag());

			/* 選択状態のタブ更新 */
			setSelectTabIndex(lTabIndex);
			
			if (mCallbackObject != null && mCallbackMethod != null)
			{
				try
				{
					// Arguments in interface order: this layout, the boxed tab number, and null
					// for the third parameter.
					Object[] obj = new Object[]{
							AppTabButtonLayout.this,
							new Integer(lTabIndex),
							null
							};
					// Any exception from the callback is logged and swallowed, so the click never
					// propagates an error.
					mCallbackMethod.invoke(mCallbackObject, obj);
				} /* try */
				catch (Exception lException)
				{
					Log.d(TAG, "==--- Method.invoke : Exception, " + mCallbackObject.getClass().getName()+ " : "+ lException.toString());
				} /* catch (Exception lException) */
				
			} /* if (mCallbackObject != null && mCallbackMethod != null) */
			
		} /* End of onClick() */
		
	}; /* mTabButtonListener */

	
	/*----------------------------------------------------------------------------*/
	protected void setButtonColor(Button lButton, boolean lIsSelect)
	{
		/* 選択状態のボタン表記に変更 */
		if (lIsSelect)
		{
			/* 選択状態のボタン表記に変更 */
			lButton.setTextColor(0xFF07AFFF);
		} /* if (lIsSelect) */
		else
		{
			/* 非選択状態のボタン表記に変更 */
			lButton.setTextColor(mDefaultTextColor);
		} /* else - if (lIsSelect) */
		
	} /* End of setButtonColor() */

	
	/*----------------------------------------------------------------------------*/
	public int getSelectTabIndex()
	{
		return mTabIndex;
	} /* End of getSelectTabIndex() */
	

	//============================================================================================
	//	Callback InterFace
	//============================================================================================
	public interface CallbackTabButtonLayoutListener
	{
		/**
		 * setCallbackObject looks up exactly this signature here and calls it on the implementing object.
		 */
		public void onCallbackTabButonSelected(AppTabButtonLayout lButtonLayout, Integer lTabIndex, Object arg2);
	} /* CallbackTabButtonLayoutListener : interface End */
	

} /* AppTabButtonLayout : class End */
