/*
 * Shows the user's balloon and heart counts and lets balloons be exchanged for hearts. onStart
 * requests both counts, and tapping layoutHeart1 or layoutHeart3 posts an exchange of 1 or 3
 * through changeBallonToHeart. Each reply comes through onJsonResult_HTTP as a Message to
 * m_Handler. The handler writes the returned counts into txtBallon and txtHeyCount and, for an
 * exchange, also opens a notice dialog. The other taps close the screen, open HeyStoreActivity or
 * start the offerwall SDK's activity.
 */
package co.kr.welbevik.hey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valuepotion.sdk.offerwall.innoclick.InnovalueSDK;

import org.json.JSONObject;

public class HeyFreeStoreActivity extends Activity implements View.OnClickListener, IHttpCallback {
	
	private ImageButton btnLeftMenu = null;
	private TextView txtHeyCount = null;
	private TextView txtBallon = null;
	
	private LinearLayout layoutHeart1 = null;
	private LinearLayout layoutHeart3 = null;
	private Button btnChangeHeart = null;
	private RelativeLayout layoutStore = null;
	
	private HeyApplication myApplication = null;
	private HttpManager httpManager = null;
	
	/**
	 * Both cases read the raw reply from the data key set in onJsonResult_HTTP. No loading dialog
	 * is used on this screen.
	 */
	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case HeyWebProtocol.REQUEST_CODE_FREE_BALLON :
					String result = msg.getData().getString("data");
					try {
						JSONObject object = new JSONObject(result);
						String return_code = object.getString("return_code");
						// The fields free and hart fill the balloon and heart labels. Any other
						// return code leaves the labels as they were, and a parse error is only
						// printed.
						if(return_code.equals("S000")) {
							String free = object.getString("free");
							String heart = object.getString("hart");
							
							txtBallon.setText(free);
							txtHeyCount.setText(heart);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
					
				case HeyWebProtocol.REQUEST_CODE_FREE_CHANGE :
					String result_change = msg.getData().getString("data");
					try {
						JSONObject object = new JSONObject(result_change);
						String return_code = object.getString("return_code");
						// The labels take the new counts before the notice opens; the point field
						// appears only in the message.
						if(return_code.equals("S000")) {
							String free = object.getString("free");
							String heart = object.getString("hart");
							String point = object.getString("point");
							
							txtBallon.setText(free);
							txtHeyCount.setText(heart);
							
							// With point 3, the message is a newline, 하트 3 followed by the
							// point-convert string, and a closing newline.
							String return_message = String.format("\n하트 %s%s\n", point, getString(R.string.free_store_point_convert));
							HeyNoticeDialog notice = new HeyNoticeDialog(HeyFreeStoreActivity.this);
							notice.setDialogType(HeyNoticeDialog.TYPE_OK);
							notice.setOkText(getString(R.string.btn_confirm_ok));
							notice.setMessage(return_message);
							notice.show();
							
						} else {
							HeyNoticeDialog notice = new HeyNoticeDialog(HeyFreeStoreActivity.this);
							notice.setDialogType(HeyNoticeDialog.TYPE_OK);
							notice.setOkText(getString(R.string.btn_confirm_ok));
							notice.setMessage(getString(R.string.free_store_ballon_beyond));
							notice.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		myApplication = HeyApplication.getInstance();
		Tracker mTracker = myApplication.getTracker(HeyApplication.TrackerName.APP_TRACKER);
		mTracker.setScreenName("무료 충전소");
		mTracker.send(new HitBuilders.AppViewBuilder().build());
		
		setContentView(R.layout.activity_free_store);
		
		btnLeftMenu = (ImageButton)findViewById(R.id.btnLeftMenu);
		btnLeftMenu.setOnClickListener(this);
		
		txtHeyCount = (TextView)findViewById(R.id.mainHeyCount);
		txtBallon = (TextView)findViewById(R.id.txtBallonCnt);
		
		layoutHeart1 = (LinearLayout)findViewById(R.id.layoutHeart1);
		layoutHeart1.setOnClickListener(this);
		layoutHeart3 = (LinearLayout)findViewById(R.id.layoutHeart3);
		layoutHeart3.setOnClickListener(this);
		btnChangeHeart = (Button)findViewById(R.id.btnChangeHeart);
		btnChangeHeart.setOnClickListener(this);
		
		layoutStore = (RelativeLayout)findViewById(R.id.layoutStore);
		layoutStore.setOnClickListener(this);
		
		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);
	}
	
	/**
	 * Runs on every start, so the counts are fetched again when the user comes back from the store
	 * or the offerwall.
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		// 풍선 및 하트 개수 가져오기
		String params = HeyDataObject.getBallon(myApplication.getMyProfile().getUserIdx());
		httpManager.sendRequest(HeyWebProtocol.getFreeUrl(this), params, HeyWebProtocol.REQUEST_CODE_FREE_BALLON);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btnLeftMenu :
				finish();
				overridePendingTransition(R.anim.screen_back_enter, R.anim.screen_back_exit);
				break;
				
			case R.id.layoutStore : 
				Intent intent = new Intent(this, HeyStoreActivity.class);
				startActivity(intent);
				this.overridePendingTransition(R.anim.screen_forward_enter, R.anim.screen_forward_exit);
				break;
		
			case R.id.layoutHeart1 :
				changeBallonToHeart("1");
				break;
				
			case R.id.layoutHeart3 :
				changeBallonToHeart("3");
				break;
				
			case R.id.btnChangeHeart :
				// Passes the user's index to the offerwall SDK as its user name, then launches the
				// SDK's activity from this one.
				String useridx = myApplication.getMyProfile().getUserIdx();
				
				InnovalueSDK.getInstance().setUserName("YOUR_INNOVALUE_APP_ID", useridx);
				InnovalueSDK.getInstance().startInnovalueActivity(this);
				break;
		}
	}

	
	/**
	 * Sends the user's index and the count string to the free-store URL. The reply is handled in
	 * the REQUEST_CODE_FREE_CHANGE case.
	 */
	protected void changeBallonToHeart(String count) {
		String params = HeyDataObject.getChangeBallonToHeart(myApplication.getMyProfile().getUserIdx(), count);
		httpManager.sendRequest(HeyWebProtocol.getFreeUrl(this), params, HeyWebProtocol.REQUEST_CODE_FREE_CHANGE);
	}
	
	@Override
	public void onJsonResult_HTTP(String result, int type) {
		// The request code goes in what, so one handler serves both the count replies and the
		// exchange replies.
		Message msg = m_Handler.obtainMessage();
		msg.what = type;
		
		Bundle data = new Bundle();
		data.putString("data", result);
		msg.setData(data);

		m_Handler.sendMessage(msg);
	}
	
	@Override
	public void onBackPressed() {
		// The back animation is set after super finishes the activity, the same as the btnLeftMenu
		// path.
		super.onBackPressed();
		overridePendingTransition(R.anim.screen_back_enter, R.anim.screen_back_exit);
	}
}
