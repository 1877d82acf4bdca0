/*
 * Runs the leave flow as a chain. The withdraw button opens a confirm dialog tagged
 * RETURN_EXIT_ME, and onClickYes sends the request. HttpManager then calls onJsonResult_HTTP on
 * its worker thread, and that reply is posted to m_Handler so the dialogs and the next screen are
 * handled on the main thread. The loading dialog shown before sending is dismissed only in the
 * handler.
 */
package co.kr.welbevik.hey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import org.json.JSONObject;

/**
 * Leave-service screen. The withdraw button asks for confirmation and then sends 10019 (act
 * "withdraw"). On S006 (left) or S000 the stored account is cleared and the log-in screen opens
 * as a new task; any other answer is shown in a notice.
 */
public class HeySettingAccountOutActivity extends Activity implements
		View.OnClickListener, IHttpCallback, INoticeDialogListener {

	private Button btnBack = null;
	private Button btnWithdraw = null;

	private HttpManager httpManager = null; // HTTP 매니저
	private HeyApplication myApplication = null;

	private HeyLoadingDialog loadingDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_account_out);

		myApplication = HeyApplication.getInstance();

		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);

		// 뒤로
		btnBack = (Button) findViewById(R.id.account_out_btn_back);
		btnBack.setOnClickListener(this);

		// 탈퇴
		btnWithdraw = (Button) findViewById(R.id.account_out_btn_withdraw);
		btnWithdraw.setOnClickListener(this);

		loadingDialog = new HeyLoadingDialog(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.account_out_btn_back: {
			finish();
			// The slide-out animation is set right after finish() so it replaces the default exit
			// transition.
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
			break;

		case R.id.account_out_btn_withdraw: {
			HeyNoticeDialog noticeDialog = new HeyNoticeDialog(this);
			noticeDialog.setDialogType(HeyNoticeDialog.TYPE_CONFIRM);
			noticeDialog.setIconType(HeyNoticeDialog.ICON_EXCLAMATION);
			// The return type comes back in onClickYes, which acts only on RETURN_EXIT_ME.
			noticeDialog.setReturnType(HeyNoticeDialog.RETURN_EXIT_ME);
			noticeDialog.setMessage(getString(R.string.account_out_confirm));
			noticeDialog.setSubMessage(getString(R.string.account_out_confirm_sub));
			noticeDialog.setConfirmYesText(getString(R.string.account_out_yes));
			noticeDialog.setConfirmNoText(getString(R.string.account_out_no));
			noticeDialog.setOnNoticeListener(this);
			noticeDialog.show();
		}
			break;
		}
	}

	@Override
	public void onClickOk(int returnType) {
	}

	@Override
	public void onClickYes(int returnType) {
		switch (returnType) {
		case HeyNoticeDialog.RETURN_EXIT_ME: {
			loadingDialog.show();

			// The request names the member by the user index from the profile held by the
			// application.
			String params = HeyDataObject.getMemberOut(myApplication.getMyProfile().getUserIdx());
			httpManager.sendRequest(HeyWebProtocol.getMemberInfoUrl(this), params, HeyWebProtocol.REQUEST_CODE_MEMBER_OUT);
		}
			break;
		}
	}

	@Override
	public void onClickNo(int returnType) {
	}

	/**
	 * Created during field initialisation on the main thread, so its messages run on the main
	 * looper.
	 */
	private Handler m_Handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case HeyWebProtocol.REQUEST_CODE_MEMBER_OUT: {
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();

				// A failed request delivers "", which JSONObject rejects, so the catch leads to
				// the default failure notice.
				String return_data = msg.getData().getString("data");
				// Default text, kept when parsing fails or the server sends no msg.
				String message = getString(R.string.account_out_fail);

				try {
					JSONObject root = new JSONObject(return_data);

					String return_code = root.getString("return_code");
					if (return_code.equals(HeyWebProtocol.RETURN_CODE_SUCCESS_LEAVE)
							|| return_code.equals(HeyWebProtocol.RETURN_CODE_SUCCESS)) {

						// HeyLogoActivity reads an empty account as "not logged in".
						myApplication.writeAccount(HeySettingAccountOutActivity.this, "");

						Intent intent = new Intent(HeySettingAccountOutActivity.this, HeyLoginActivity.class);
						// Clearing the task removes every screen of the old session, so back
						// cannot return to it.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						finish();
						// Returning here skips the failure notice below.
						return;
					}

					// optString gives "" for a missing key, so only a non-empty msg replaces the
					// default.
					String serverMsg = root.optString("msg");
					if (serverMsg.length() > 0) {
						message = serverMsg;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				HeyNoticeDialog noticeDialog = new HeyNoticeDialog(HeySettingAccountOutActivity.this);
				noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
				noticeDialog.setIconType(HeyNoticeDialog.ICON_EXCLAMATION);
				noticeDialog.setMessage(message);
				noticeDialog.show();
			}
				break;
			}
		}
	};

	@Override
	public void onJsonResult_HTTP(String result, int type) {
		Message msg = m_Handler.obtainMessage();
		// The request code becomes msg.what so the handler can switch on it.
		msg.what = type;
		Bundle data = new Bundle();
		data.putString("data", result);
		msg.setData(data);
		m_Handler.sendMessage(msg);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
}
