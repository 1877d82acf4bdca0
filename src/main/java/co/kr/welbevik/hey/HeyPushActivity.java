/*
 * Displays a pushed message over the lock screen, turning the screen on, and closes itself about
 * one second later. The text comes from the KEY_MSG extra of the starting intent.
 */
package co.kr.welbevik.hey;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.TextView;

public class HeyPushActivity extends Activity {
	public static String KEY_MSG = "KEY_MSG";
	
	private TextView txtMsg = null;
	
	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any message on this handler ends the activity. The only one sent is the delayed
			// message from onCreate.
			finish();
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_push);
		 getWindow().addFlags(  

                 WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED 
                 
                 | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                 
                 | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		 
		 TextView txtMsg = (TextView)this.findViewById(R.id.push_txt_msg);
		 Bundle bundle = getIntent().getExtras();
		 
		 if(bundle != null) {
			// A missing extra gives an empty string, so the text view is blank rather than null.
			String msg = bundle.getString(KEY_MSG, "");
			txtMsg.setText(msg);
		 }
		 
		 // 1000 ms delay. What tells the handler to close is the timer firing, not the contents of
		 // the message.
		 m_Handler.sendEmptyMessageDelayed(0, 1000);
	}
}
