/*
 * Shows a screen that pre-fills a phone number field from the device and reports the user's choice
 * back to the calling activity. The OK button returns RESULT_OK, while the back button and the
 * hardware Back key both return RESULT_CANCELED. No Intent is attached to either result, so the
 * number in the field is not passed back. Every exit path plays the same slide-right transition.
 */
package co.kr.welbevik.hey;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

public class HeyMemberShipMobileActivity extends Activity implements OnClickListener {
	
	private EditText edtPhoneNumber = null;
	private Button btnOk = null;
	private Button btnBack = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_membership_mobile);
		
		edtPhoneNumber = (EditText) findViewById(R.id.phoneNumber_edtText_membership_mobile);
		btnOk = (Button) findViewById(R.id.ok_button_membership_mobile);
		btnOk.setOnClickListener(this);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		
		String phoneNumber = PhoneInfo.GetPhoneNumber(this);
		// A null or empty number falls back to the hint string, which is set as real text at the
		// smaller size, so the field then holds that string as its content.
		if (phoneNumber != null && phoneNumber.length() > 0) {
			edtPhoneNumber.setTextSize(24);
			edtPhoneNumber.setText(phoneNumber);
		} else {
			edtPhoneNumber.setTextSize(18);
			edtPhoneNumber.setText(getResources().getString(R.string.membership_mobile_hint));
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_button_membership_mobile:
			setResult(RESULT_OK);
					
			finish();
			// Called right after finish() so that this exit animation replaces the default one.
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			
			
			break;
		case R.id.btn_back:
			setResult(RESULT_CANCELED);
			
			finish();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			// Returning true consumes the key, so the default Back handling does not also run
			// after the result is set.
			ret = true;
			break;
		
		default:
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}
	
}
