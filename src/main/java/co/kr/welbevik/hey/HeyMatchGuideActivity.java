/*
 * Shows the matching guide overlay. Tapping the guide layout or the close button stores
 * MATCH_GUIDE as "1" in the default shared preferences and then finishes. System back closes the
 * screen without writing that value.
 */
package co.kr.welbevik.hey;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class HeyMatchGuideActivity extends Activity implements View.OnClickListener {
	public static String KEY_URL = "KEY_URL";
	private HeyApplication myApplication = null;
	
	private RelativeLayout layoutGuide = null;
	private ImageButton imgbtnClose = null;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_match_guide);
		myApplication = HeyApplication.getInstance();
		
		Tracker tracker = myApplication.getTracker(HeyApplication.TrackerName.APP_TRACKER);
		tracker.setScreenName("매칭 가이드 화면");
		tracker.send(new HitBuilders.AppViewBuilder().build());
		
		layoutGuide = (RelativeLayout)findViewById(R.id.layoutGuide);
		layoutGuide.setOnClickListener(this);
		imgbtnClose = (ImageButton)findViewById(R.id.imgbtnClose);
		imgbtnClose.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.layoutGuide:
		// Both views fall through to the same branch.
		case R.id.imgbtnClose:
			// remember that the guide has been seen
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("MATCH_GUIDE", "1");
			// commit writes the value synchronously, so it is saved before the activity finishes.
			editor.commit();
			finish();
			break;
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onBackPressed() {
		// Closes without setting MATCH_GUIDE, so the stored value stays as it was.
		super.onBackPressed();
	}
}
