/*
 * Shows a guide screen once. A tap on the guide layout stores "GUIDE" = "1" in the default shared
 * preferences and closes the activity. A screen-view hit is sent in onCreate and again in onStart,
 * so a first launch records two.
 */
package co.kr.welbevik.hey;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class HeyGuideActivity extends Activity implements View.OnClickListener 
{
	public static String KEY_URL = "KEY_URL";

	private HeyApplication myApplication = null;
	private RelativeLayout layoutGuide = null;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hey_guide);
		
		myApplication = HeyApplication.getInstance();
		Tracker t = myApplication.getTracker(HeyApplication.TrackerName.APP_TRACKER);
        t.setScreenName("가이드 화면");
        t.send(new HitBuilders.AppViewBuilder().build());

		layoutGuide = (RelativeLayout) findViewById(R.id.layoutGuide);
		layoutGuide.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.layoutGuide:
			// The default preferences are used, so any component reading them sees the "GUIDE"
			// flag. commit writes synchronously, so the flag is saved before finish runs.
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor editor = pref.edit(); 
			editor.putString("GUIDE", "1");
			editor.commit();
			finish();
			break;
		}
	}
	
	/**
	 * Sends another screen-view hit every time the activity becomes visible, including returns
	 * from the background.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		Tracker t = myApplication.getTracker(HeyApplication.TrackerName.APP_TRACKER);
        t.setScreenName("가이드 화면");
        t.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
