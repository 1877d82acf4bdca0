/*
 * Shows a full-screen interstitial ad as its own screen and closes itself when the ad is closed.
 * After creation it waits 100 ms, then shows the ad from AdManager if it has loaded, or finishes
 * at once if it has not.
 */
package co.kr.welbevik.hey;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class HeyAdmobFullActivity extends Activity
{
	private HeyApplication myApplication = null;
	private Handler mHandler = null;	
	private AdManager adManager = null;
	
	private long delayTime = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		myApplication = HeyApplication.getInstance();
		
		Tracker t = myApplication.getTracker(HeyApplication.TrackerName.APP_TRACKER);
        t.setScreenName("전면광고 화면");
        t.send(new HitBuilders.AppViewBuilder().build());
		        
        adManager = new AdManager(HeyAdmobFullActivity.this);
		// The close listener is set on the ad from this getAd call, while the runnable shows the
		// ad from a later call; both must refer to the same ad for onAdClosed to end this screen.
		InterstitialAd mInterstitialAd = adManager.getAd();
		mInterstitialAd.setAdListener(new AdListener()
		{
			@Override
			public void onAdClosed() 
			{
				finish();
			}		
		});
		
        mHandler = new Handler();
		mHandler.postDelayed(mRunnable, 100);
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
	}	
	
	@Override
	public void onBackPressed ()
	{	
		super.onBackPressed();
	}	
	
	private Runnable mRunnable = new Runnable() 
	{        
		@Override
	    public void run() 
	    {	        	
			InterstitialAd mInterstitialAd = adManager.getAd();
			
			if(mInterstitialAd.isLoaded() == true)
			{
				mInterstitialAd.show();
			}			
			else
			{
				finish();
			}
	    }
	};	
}
