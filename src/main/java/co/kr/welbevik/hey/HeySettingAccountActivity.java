/*
 * Shows and changes the account's stop setting from a toggle. onCreate shows a loading dialog and
 * requests the current status, and the reply sets the toggle from stop_setup. Turning the toggle
 * sends "Y" when checked and "N" when not. HTTP replies are forwarded as Messages to m_Handler by
 * request code, and a failed change puts the toggle back through showFailNotice. The back button
 * closes the screen, and the withdrawal text and button open the account-out screen.
 */
package co.kr.welbevik.hey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.json.JSONObject;

public class HeySettingAccountActivity extends Activity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, IHttpCallback {

	private Button btnBack = null;

	private ToggleButton toggleService = null;
	private TextView txtServiceOut = null;
	private Button btnServiceOut = null;

	private HttpManager httpManager = null; // HTTP 매니저
	private HeyApplication myApplication = null;

	private HeyLoadingDialog loadingDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_account);

		myApplication = HeyApplication.getInstance(); // Application 객체 생성

		httpManager = new HttpManager(this); // HTTP 매니저 생성
		httpManager.setOnHttpCallback(this); // HTTP 콜백 연결

		// 뒤로
		btnBack = (Button) findViewById(R.id.buttonBack);
		btnBack.setOnClickListener(this);

		toggleService = (ToggleButton) findViewById(R.id.toggleService);
		toggleService.setOnCheckedChangeListener(this);

		txtServiceOut = (TextView) findViewById(R.id.txtServiceOut);
		txtServiceOut.setOnClickListener(this);

		btnServiceOut = (Button) findViewById(R.id.buttonServiceOut);
		btnServiceOut.setOnClickListener(this);

		loadingDialog = new HeyLoadingDialog(this);

		// Stays visible until the 10020 reply arrives.
		loadingDialog.show();

		// The status request is made for the user index in the shared profile.
		String params = HeyDataObject.getMemberAccountStatus(myApplication
				.getMyProfile().getUserIdx());
		httpManager.sendRequest(HeyWebProtocol.getMemberInfoUrl(this), params,
				HeyWebProtocol.REQUEST_CODE_MEMBER_ACCOUNT_STATUS);

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Reads the toggle itself rather than isChecked, with the same result: checked sends "Y",
		// unchecked sends "N", and each change shows the loading dialog until its reply.
		if (toggleService.isChecked()) {
			loadingDialog.show();

			String params = HeyDataObject.getMemberAccountStop(myApplication
					.getMyProfile().getUserIdx(), "Y");
			httpManager.sendRequest(HeyWebProtocol.getMemberInfoUrl(this),
					params, HeyWebProtocol.REQUEST_CODE_MEMBER_ACCOUNT_STOP);
		} else {
			loadingDialog.show();

			String params = HeyDataObject.getMemberAccountStop(myApplication
					.getMyProfile().getUserIdx(), "N");
			httpManager.sendRequest(HeyWebProtocol.getMemberInfoUrl(this),
					params, HeyWebProtocol.REQUEST_CODE_MEMBER_ACCOUNT_STOP);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.buttonBack: {
			finish();
			overridePendingTransition(R.anim.screen_back_enter,
					R.anim.screen_back_exit);
		}
			break;

		case R.id.txtServiceOut:
		// The text and the button share one case, so both open the same withdrawal screen.
		case R.id.buttonServiceOut: {
			// 서비스 탈퇴
			Intent intent = new Intent(this,
					HeySettingAccountOutActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.screen_forward_enter,
					R.anim.screen_forward_exit);
		}
			break;
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Closes the loading dialog and tells the user the status could not be loaded or changed. A
	 * failed change puts the toggle back to the saved status without sending it again.
	 */
	private void showFailNotice(boolean isChange) {
		if (loadingDialog.isShowing())
			loadingDialog.dismiss();

		if (isChange) {
			// The listener is detached around the flip so that undoing the change does not call
			// onCheckedChanged and send another request; a failed "Y" request leaves the toggle
			// unchecked again.
			toggleService.setOnCheckedChangeListener(null);
			toggleService.setChecked(!toggleService.isChecked());
			toggleService.setOnCheckedChangeListener(this);
		}

		HeyNoticeDialog noticeDialog = new HeyNoticeDialog(this);
		noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
		noticeDialog.setIconType(HeyNoticeDialog.ICON_EXCLAMATION);
		noticeDialog.setMessage(getString(R.string.msg_server_error));
		noticeDialog.show();
	}

	/**
	 * Runs on the thread that created the activity, where it may touch the dialog and toggle.
	 */
	private Handler m_Handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case HeyWebProtocol.REQUEST_CODE_MEMBER_ACCOUNT_STATUS: {

				String return_data = msg.getData().getString("data");

				try {
					JSONObject root = new JSONObject(return_data);

					String return_code = root.getString("return_code");
					// Any other code or a parse error closes the dialog with a notice.
					if (return_code.equals("S000")) {

						if (loadingDialog.isShowing())
							loadingDialog.dismiss();

						// "Y" checks the toggle and any other value unchecks it; a missing key
						// throws and ends in the failure notice.
						String stop_setup = root.getString("stop_setup");
						if (stop_setup.equals("Y")) {
							toggleService.setChecked(true);
						} else {
							toggleService.setChecked(false);
						}
					} else {
						showFailNotice(false);
					}

				} catch (Exception e) {
					e.printStackTrace();
					showFailNotice(false);
				}

			}
				break;
			case HeyWebProtocol.REQUEST_CODE_MEMBER_ACCOUNT_STOP: {

				String return_data = msg.getData().getString("data");

				try {
					JSONObject root = new JSONObject(return_data);

					String return_code = root.getString("return_code");
					// Any other code or a parse error closes the dialog with a notice and puts
					// the toggle back.
					if (return_code.equals("S000")) {

						// On success the toggle already shows the new state, so only the dialog is
						// closed.
						if (loadingDialog.isShowing())
							loadingDialog.dismiss();
					} else {
						showFailNotice(true);
					}

				} catch (Exception e) {
					e.printStackTrace();
					showFailNotice(true);
				}

			}
				break;
			}
		}
	};

	@Override
	public void onJsonResult_HTTP(String result, int type) {
		// Moves the reply onto m_Handler with the request code as msg.what, so the views are
		// updated from its thread.
		Message msg = m_Handler.obtainMessage();
		msg.what = type;
		Bundle data = new Bundle();
		data.putString("data", result);
		msg.setData(data);
		m_Handler.sendMessage(msg);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.screen_back_enter,
				R.anim.screen_back_exit);
	}
}
