/*
 * Lets the user turn the app lock on or off. onStart sets the toggle from the stored lock flag, so
 * when the user comes back from the PIN screen it shows what was actually saved. Turning the
 * toggle on opens the PIN screen in new-lock mode, and turning it off calls saveUnLock right away.
 */
package co.kr.welbevik.hey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ToggleButton;

public class HeySettingLockActivity extends Activity implements OnClickListener{
	private Button btnBack = null;
	private ToggleButton toggleLock = null;
	private HeyApplication myApplication = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setting_lock);
		
		myApplication = HeyApplication.getInstance();
		
		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		toggleLock = (ToggleButton)findViewById(R.id.toggleLock);
		toggleLock.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnBack:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.toggleLock:
			// isChecked already holds the state after this tap, because a ToggleButton flips
			// before its click listener runs.
			if(toggleLock.isChecked())
			{
				Intent intent = new Intent(this, HeySettingPinLockActivity.class);
				intent.putExtra("USER_LOCK_TYPE", HeySettingPinLockActivity.KEY_USER_LOCK_TYPE_NEW);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
			else
			{
				myApplication.saveUnLock();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onStart()
	{
		// Only the stored value "1" counts as locked; any other value shows the toggle off.
		if(myApplication.loadLock().equals("1"))
		{
			toggleLock.setChecked(true);
		}
		else
		{
			toggleLock.setChecked(false);
		}
		
		super.onStart();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
}
