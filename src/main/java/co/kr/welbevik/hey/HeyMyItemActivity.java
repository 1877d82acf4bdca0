/*
 * Shows the signed-in user's item counts. onCreate opens a loading dialog and sends a request
 * built from the profile's user index through HttpManager. Its callback, onJsonResult_HTTP, wraps
 * the raw JSON reply and the request code in a Message for m_Handler. The handler then dismisses
 * the dialog and, on return code S000, writes the hart, speak and glass values into the three
 * count views. Tapping the store row opens the store screen.
 */
package co.kr.welbevik.hey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

public class HeyMyItemActivity extends Activity implements OnClickListener, IHttpCallback {
	
	private HttpManager httpManager = null;
	
	private HeyApplication myApplication = null;
	
	private Button btnBack = null;
	private RelativeLayout layoutStore = null;
	private TextView txtHeartCount = null;
	private TextView txtDashCount = null;
	private TextView txtGlassCount = null;
	
	private HeyLoadingDialog loadingDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myitem);
		
		myApplication = HeyApplication.getInstance();
		
		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);
		
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		layoutStore = (RelativeLayout) findViewById(R.id.myitem_store_LinearLayout);
		layoutStore.setOnClickListener(this);
		txtHeartCount = (TextView) findViewById(R.id.heart_count_textView_myitem);
		txtDashCount = (TextView) findViewById(R.id.dash_count_textView_myitem);
		txtGlassCount = (TextView) findViewById(R.id.glass_count_textView_myitem);
		
		loadingDialog = new HeyLoadingDialog(this);
		loadingDialog.show();

        // getMyProfile() must already be set when this screen opens, since its user index builds
        // the payload.
        String dataParams = HeyDataObject.getMyItem(myApplication.getMyProfile().getUserIdx());
        // 50001 identifies the item count request in the result handler
        httpManager.sendRequest(HeyWebProtocol.getMemberInfoUrl(this), dataParams, HeyWebProtocol.REQUEST_CODE_MYITEM);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			
			break;
		case R.id.myitem_store_LinearLayout:
			Intent myItemIntent = new Intent(this, HeyStoreActivity.class);
			startActivity(myItemIntent);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			break;
		default:
			break;
		}
	}
	
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * The handler is created with the activity, so it is bound to the main thread's looper, and
	 * replies posted from the HTTP callback are handled there, where views may be changed.
	 */
	private Handler m_Handler = new Handler() {
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case HeyWebProtocol.REQUEST_CODE_MYITEM:
				// Dismissed before parsing, so a failed or non-S000 reply still clears the dialog.
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}

				String json = msg.getData().getString("data");

				try {
					JSONObject obj = new JSONObject(json);
					String return_code = obj.getString("return_code");
					// Any other code leaves the counts as laid out. A missing key or bad JSON
					// throws into the catch, where it is only printed.
					if (return_code.equals("S000")) {
						String heartCount = obj.getString("hart");
						String dashCount = obj.getString("speak");
						String glassCount = obj.getString("glass");

						txtHeartCount.setText(heartCount);
						txtDashCount.setText(dashCount);
						txtGlassCount.setText(glassCount);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onJsonResult_HTTP(String strResult, int nTR) {
		// The request code becomes msg.what, so the handler's switch can pick the matching case
		// instead of the callback touching views itself.
		Message msg = m_Handler.obtainMessage();
		msg.what = nTR;
		Bundle bundle = new Bundle();
		bundle.putString("data", strResult);
		msg.setData(bundle);
		m_Handler.sendMessage(msg);
	}
	
	@Override
	public void onBackPressed() {
		// super finishes the activity, then the slide-right animation replaces the default exit
		// transition.
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	
	
}
