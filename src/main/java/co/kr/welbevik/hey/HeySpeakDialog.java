/*
 * Shows a title-less dialog with a transparent background where the user types a message for one
 * user and sends it. The caller sets the target with setUserIdx and a callback with
 * setOnSpeakListener before the user taps send. Send passes the user index and text to the
 * callback, empties the input and dismisses the dialog. Building the dialog also sends an
 * analytics screen-view hit.
 */
package co.kr.welbevik.hey;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class HeySpeakDialog extends Dialog  implements View.OnClickListener {

	private Button btnClose               = null;
	private EditText edtInput             = null;
	private Button btnSend                = null;
	private ISpeakListener listener;
	private String userIdx                = "";
	private HeyApplication myApplication  = null;
	private Context context               = null;
	
	public HeySpeakDialog(Context context) {
		super(context);
		
		this.context = context;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		setContentView(R.layout.layout_speak);
		
		myApplication = HeyApplication.getInstance();
		
		// The hit is sent from the constructor, so every constructed dialog counts as a view even
		// if it is never shown.
		Tracker tracker = myApplication.getTracker(HeyApplication.TrackerName.APP_TRACKER);
		
		tracker.setScreenName("말걸기");
		tracker.send(new HitBuilders.AppViewBuilder().build());
		
		btnClose     = (Button) findViewById(R.id.btn_speak_close);
		btnClose.setOnClickListener(this);
		edtInput     = (EditText) findViewById(R.id.edt_speak_input);
		btnSend      = (Button) findViewById(R.id.btn_speak_send);
		btnSend.setOnClickListener(this);
	}
	
	public void setOnSpeakListener(ISpeakListener listener) {		
		this.listener = listener;
	}
	
	public void setUserIdx(String idx) {
		userIdx = idx;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btn_speak_close:
				dismiss();
				break;
			case R.id.btn_speak_send:
				// The text is passed as typed, with no trimming and no empty check, so an empty
				// message still reaches the listener.
				String message = edtInput.getText().toString();
				
				// With no listener set, the text is dropped but the dialog still clears and
				// closes. If setUserIdx was never called, userIdx is "".
				if(this.listener != null) {
		   			listener.onSpeak(userIdx, message);
		   		}
				edtInput.setText("");
				
				dismiss();
				break;
		}
	}
	
	
}
