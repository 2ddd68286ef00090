/*
 * Manages one AdMob banner and one interstitial ad for a game screen. initAdmob stores the context
 * and unit IDs, sets up the banner view once per distinct AdView, marks the class as initialized,
 * then loads both ads. Every load goes through getAdmobRequest, which returns null while ads are
 * disabled, so nothing is requested then. Changing the enable or non-personalized setting calls
 * refreshRequest, which reloads both ads only after initAdmob has run. Banner events post a
 * caller-supplied layout callback through a Handler, and the interstitial reloads itself each time
 * it is closed, so the next show can succeed.
 */
package jp.co.veltedor.android.GameAppCommon;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class GameAppAdmob
{
	//	====================================================================================
	//	定数
	//	====================================================================================
    private static final String TAG = "GameAppAdmob";
    
    //	デバッグ関係定数
    private static final boolean DEBUG_DISABLE_ADMOB = false;  //== Debug用、trueならAdmob無効
    
    private static final boolean DEBUG_ADMOB_LOG = false;  //== Debug用、trueならログ出力

    //	====================================================================================
	//	変数
	//	====================================================================================
    protected Context		mContext = null;
    /**
     * The banner view in use. initAdmob compares the incoming view against it, so a repeat call
     * with the same view keeps its unit ID, size and listener and only reloads.
     */
    protected AdView		mAdView = null;
    
    protected String		mBannerID = null;
    protected String		mInterstitialID = null;
    
    /* アドモブ用 インタースティティアル(起動時広告)の表示間隔 */
    protected static double sInterstitialAdIntervalTime = 1 * 60 * 60; //== 秒単位
    /**
     * Static and shared by all instances. It holds the System.currentTimeMillis value of the last
     * successful show, and stays 0 until the first show.
     */
    protected static double sInterstitialAdSaveTime = 0d; //== 最後に表示した時刻(ミリ秒)
                            
    /* アドモブ用 インタースティティアル */
    protected InterstitialAd mInterstitialAd = null;    
    
    /* admob初期化済フラグ */
    protected boolean		_initedAdFlg = false;
    
    /* ハンドラ。スレッド間でのメッセージをやり取りするため使用 */
    protected Handler		mHandler = new Handler();
    
    /* アドビューの表示更新を行うコールバックのRunnable */
    protected Runnable		mUpdateAdViewLayoutCallback = null;
    
    /* Admob使用可否の実行時フラグ */
	protected boolean		mEnableAdmob = false;
    
    /* Admob広告を非Personalizedに変更するための実行時フラグ。デフォルトPersonalizedとする。 */
	protected boolean		mIsNonPersonalized = false;
    
	
	//	====================================================================================
	//	関数
	//	====================================================================================
	/*----------------------------------------------------------------------------*/
    /* インタースティティアル広告の表示間隔設定 */
	public static void setInterstitialAdIntervalTime(double lTime)
    {
    	// Static, so it affects every instance. The unit is seconds, and the default is 1*60*60 =
    	// 3600.
    	sInterstitialAdIntervalTime = lTime;
    } /* End of setInterstitialAdIntervalTime() */

	
	/*----------------------------------------------------------------------------*/
    /* インタースティティアル広告の表示間隔取得 */
    public static double getInterstitialAdIntervalTime()
    {
    	return sInterstitialAdIntervalTime;
    } /* End of getInterstitialAdIntervalTime() */

    
	/*----------------------------------------------------------------------------*/
    /* Admob非Personalized設定 */
	public void setNonPersonalized(boolean lIsNonPersonalized)
	{
		// Only a real change triggers a reload, so setting the same value again issues no new
		// requests.
		if (this.mIsNonPersonalized != lIsNonPersonalized)
		{
			// Before initAdmob, refreshRequest does nothing, so the flag stored here is simply
			// used by the first requests initAdmob makes.
			this.mIsNonPersonalized = lIsNonPersonalized;
			
			//== 変更された場合再リクエスト
			refreshRequest();
		}
	} /* End of setNonPersonalized(boolean) */

	
	/*----------------------------------------------------------------------------*/
    public boolean isNonPersonalized()
	{
		return mIsNonPersonalized;
	} /* End of isNonPersonalized() */

    	
	/*----------------------------------------------------------------------------*/
    /* admobを使用可能かどうかを設定 */
	public void setEnableAdmob(boolean lIsAdmobFlag)
	{
		// Disabling only clears the flag and makes no call on the ad objects. After that,
		// getAdmobRequest returns null, so no new ads load until the flag is enabled again.
		if(mEnableAdmob!=lIsAdmobFlag)
		{
			mEnableAdmob = lIsAdmobFlag;
			
			//== 許可設定された場合は再リクエスト
			if(mEnableAdmob)
			{
				//== 機能有効化による再リクエスト
				refreshRequest();
			}
		}
	} /* End of setEnableAdmob(boolean) */
	
	
	/*----------------------------------------------------------------------------*/
    public boolean isEnableAdmob()
	{
		// The compile-time debug switch overrides the runtime flag. Every load and show path
		// checks this method rather than the field.
		return (DEBUG_DISABLE_ADMOB ? false : mEnableAdmob);
	} /* End of isEnableAdmob() */

    	
	/*----------------------------------------------------------------------------*/
    /* admob初期化 & バナー広告表示 */
    public void initAdmob(Context context, AdView lAdView, String lBannerID, String lInterstitialID)
    {
    	// A null context or view makes the whole call a no-op. The initialized flag then stays
    	// false, so refreshRequest keeps doing nothing.
    	if (context!=null && lAdView!=null)
    	{
			mContext = context;
			mBannerID = lBannerID;
			mInterstitialID = lInterstitialID;
			
			//====================================================================================
			//	バナー広告～
			//====================================================================================
			/* adViewが変わった場合のみlistener設定等を行う */
			if (mAdView!= lAdView)
			{
				//------------------------------
				//	adViewの更新
				//------------------------------
				/* 今回指定されたadViewを初期化して使用する */
				mAdView = lAdView;
				
				/* アドモブのバナーID登録 */
				mAdView.setAdUnitId(mBannerID);
				
				/* バナーサイズはAdSize.SMART_BANNERを使用する */
				mAdView.setAdSize(AdSize.SMART_BANNER);
				
				/* 広告イベント発生時の通知設定 */
				mAdView.setAdListener(new ToastAdListener(mContext));
			} /* if (mAdView!= lAdView) */
			
			//	初期化済フラグON
			_initedAdFlg = true;
			
			//== admobバナー広告初期化
			initAdmobBannerView();
			
			//== インタースティティアル広告初期化
			initInterstitialAdView();
    	} /* if (context!=null && lAdView!=null) */
		
    } /* End of initAdmob() */

    
	/*----------------------------------------------------------------------------*/
    /* 広告の各種イベント発生時にレイアウトの表示更新を行う。 */
    public class ToastAdListener extends AdListener
    {
        private Context mContext;
        public ToastAdListener(Context context) {
            mContext = context;
        }
     
        /* 広告ロードとそのResponse関連コールバック */
        @Override
        public void onAdFailedToLoad(int error)
        {
        } /* End of onAdFailedToLoad(int) */
     
        
        /**
         * Every callback except load failure posts the layout update, so the host can re-lay out
         * when a banner arrives or the user interacts with it.
         */
        @Override
        public void onAdLoaded()
        {
        	updateAdviewLayout();
        } /* End of onAdLoaded() */
        
        
        /* ユーザアクションによるコールバック */
        @Override
        public void onAdOpened() {
            updateAdviewLayout();
        }
        @Override
        public void onAdClosed() {
            updateAdviewLayout();
        }
        @Override
        public void onAdLeftApplication()
        {
            updateAdviewLayout();
        }
    } /* ToastAdListener : class End */
    
    
	/*----------------------------------------------------------------------------*/
    /* バナー広告のために画面下部のレイアウトを更新する場合に呼び出し */
    public void setUpdateAdviewLayoutCallback(Runnable lCallback)
    {
    	// Replacing the callback affects later events only. Passing null stops layout updates.
    	mUpdateAdViewLayoutCallback = lCallback;
    } /* End of setUpdateAdviewLayoutCallback(Runnable) */
    
    
	/*----------------------------------------------------------------------------*/
    /* バナー広告のために画面下部のレイアウトを更新する場合に表示更新 */
    public void updateAdviewLayout()
    {
    	// Events are dropped when no callback is registered. The callback is posted rather than
    	// run directly, so it executes on the thread whose looper mHandler was created with, which
    	// is the thread that constructed this object.
    	if (mUpdateAdViewLayoutCallback != null)
    	{
    		mHandler.post(mUpdateAdViewLayoutCallback);
    	} /* if (mUpdateAdViewLayoutCallback != null) */
    	
    } /* End of updateAdviewLayout() */
    
    
	/*----------------------------------------------------------------------------*/
    /* アドモブ用 バナー広告表示 */
    public void initAdmobBannerView()
    {
        /* アドモブのバナーのリクエスト生成(対象の端末をテストデバイスとしてリクエスト追加済) */
    	if (isEnableAdmob())
    	{
    		// A call made before initAdmob has supplied a view does nothing.
    		if (mAdView!=null)
    		{
		        AdRequest request = getAdmobRequest();
		        // A null request means ads are disabled, so no load is issued.
		        if (request != null)
		        {
		            /* バナーロード */
		            mAdView.loadAd(request);
		        }
    		} /* if (mAdView!=null) */
    	} /* if (isEnableAdmob()) */
         
    } /* initAdmobBannerView() */

    
	/*----------------------------------------------------------------------------*/
    /* アドモブ用 インタースティティアル広告 ＆ 広告表示 */
    
    /**
    * @brief.     アドモブインタースティティアル広告表示＆テンポラリRunnable実行
    * @param[in]  ハンドラそのまま渡し
    * @param[in]  テンポラリRunnable、呼び出し元で使い終わったら消すため、nullにする用。
    */
    public boolean showAdMobInterstitialAd(Handler lHandler, Runnable tmpTermRunnable)
    {
    	// Returns true only when the interstitial had finished loading and show was called. It
    	// returns false when ads are disabled, the ad object is not yet created, or a load is
    	// still in progress.
    	boolean lRes = false;
    	
    	if (isEnableAdmob())
    	{
			if (mInterstitialAd!=null)
			{
		        if (mInterstitialAd.isLoaded())
		        {
		        	lRes = true;
		        	
		    		// The runnable is queued on the caller's handler before show is called. It is
		    		// skipped if either argument is null.
		    		if (lHandler != null && tmpTermRunnable!=null)
		    		{
		    			lHandler.post(tmpTermRunnable);
		    		} /* if (lHandler != null && tmpTermRunnable) */
		    		
		            mInterstitialAd.show();
		            // Recorded in milliseconds right after show; the interval setter takes
		            // seconds.
		            sInterstitialAdSaveTime = System.currentTimeMillis();
		        } /* if (mInterstitialAd.isLoaded()) */
			} /* if (mInterstitialAd!=null) */
    	} /* if (isEnableAdmob()) */
    	
    	return lRes;
        
    } /* showAdMobInterstitialAd() */

    
	/*----------------------------------------------------------------------------*/
    public static ArrayList<String> getAdmobTestDevices()
    {
    	// A new list is built on each call, and getAdmobRequest registers every entry as a test
    	// device on every request.
    	ArrayList<String> lRetDeviceList = new ArrayList<String>();
    	
        /* アドモブバナーテスト用端末 */
    	lRetDeviceList.add("B3EEABB8EE11C2BE770B684D95219ECB");
    	lRetDeviceList.add("04F00F546610A0928AF91C3188F6DB48");	//	note7
    	lRetDeviceList.add("31E4101B9EC4D0635A97BFB1FA682AB5");	//	Xperia
    	lRetDeviceList.add("E4A9FFCFA0EC22C6315E410850B3E16C");	//	pixel2
		
        /* アドモブテスト用端末 */
        lRetDeviceList.add("B3EEABB8EE11C2BE770B684D95219ECB");
        lRetDeviceList.add("04DC09DFE69A2659E00AB7FBD13D9522"); //	Nexus7(fugu)
        lRetDeviceList.add("FCDED5C09C36050743B90146FCC19FEC"); //	GLES2_Template_6	XperiaAcro SO-01C
        lRetDeviceList.add("598600418813D7CDA3B72248CF86522E"); //	GLES2_Template_3	MONBLAN SHL25 AndroidVersion2.3.5
        lRetDeviceList.add("2436ED464781AAABAD43630BA5E5F421"); //	GLES2_Template_7	Nexus6
        lRetDeviceList.add("2DCC23CB288AA157B42C8607E545F3F3"); //	GLES2_Template_8	Nexus5X
    	
    	return lRetDeviceList;
    } /* End of getAdmobTestDevices() */

    
	/*----------------------------------------------------------------------------*/
    public AdRequest getAdmobRequest()
    {
    	// Null means ads are disabled. Both banner and interstitial loads treat null as the signal
    	// to skip loading.
    	AdRequest lRetRequest = null;
		
    	if (isEnableAdmob())
    	{
	    	/* アドモブのバナーのリクエスト生成(対象の端末をテストデバイスとしてリクエスト追加) */
	        AdRequest.Builder builder = new AdRequest.Builder();
	        
	        // デバイスID登録(開発中は実機をテスト端末とする)
	        ArrayList<String> lTestDevices = getAdmobTestDevices();
	        for(int i=0; i<lTestDevices.size(); ++i)
	        {
	            builder = builder.addTestDevice(lTestDevices.get(i));
	        }
	        
	        if (isNonPersonalized())
	        {
	        	/* 非Personalizedによる広告リクエスト */
		        Bundle extras = new Bundle();
		        // In the AdMobAdapter extras, "npa" set to "1" asks for non-personalized ads. When
		        // the flag is false no extras bundle is added, so requests stay personalized.
		        extras.putString("npa", "1");
		        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
	        } /* if (isNonPersonalized()) */
	        
	        lRetRequest = builder.build();
    	} /* isEnableAdmob() */
    	
    	return lRetRequest;
    } /* End of getAdmobRequest() */

	
	/*----------------------------------------------------------------------------*/
    private void initInterstitialAdView()
    {
        // The interstitial object is created only once. A later initAdmob with a different context
        // or interstitial ID keeps the first object and only issues a new load.
        if (mInterstitialAd == null)
        {
        	/* 初回のみの設定処理～ */
            mInterstitialAd = new InterstitialAd(mContext);
			mInterstitialAd.setAdUnitId(mInterstitialID);
    		requestNewInterstitial();
        	
        	 /* インタースティティアル広告の閉じる呼び出しに対するコールバックの設定 */
			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed()
				{
					// Reloading on close fetches a fresh ad after each show, so the next
					// showAdMobInterstitialAd can succeed once that load completes.
					requestNewInterstitial();
					
				} /* End of onAdClosed() */
			});
        } /* if (mInterstitialAd == null) */
        else
        {
    		// Later calls, such as those from refreshRequest after a setting change, only request
    		// a new ad using the current settings.
    		requestNewInterstitial();
        }
    } /* End of initInterstitialAdView() */

    
    /**
     * 新しい広告を読み込みます。
     */
    private void requestNewInterstitial()
    {
    	// Guards against calls made before initInterstitialAdView has created the ad.
    	if (mInterstitialAd!=null)
    	{
	        AdRequest request = getAdmobRequest();
	        if (request != null)
	        {
	        	mInterstitialAd.loadAd(request);
	        }
    	} /* if (mInterstitialAd!=null) */
    	
    } /* End of requestNewInterstitial() */
    
    
	/*----------------------------------------------------------------------------*/
    /** Admobリクエストの更新 */
    protected void refreshRequest()
	{
		// Before initAdmob, setting changes only update the flags, and the first initAdmob call
		// picks them up.
		if(_initedAdFlg)
		{
			if(isEnableAdmob())
			{	
				/* バナー */
	    		initAdmobBannerView();
	    		
	    		/* インタースティティアル */
	    		initInterstitialAdView();
			}
		}
	} /* End of refreshRequest() */
    
} /* GameAppAdmob : class End */
