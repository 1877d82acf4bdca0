/*
 * Keeps the screen a mirror of the server's push settings. loadSettings fills the switches and
 * times from the reply, and each user change is sent at once. A refused change leads back to
 * loadSettings, so the screen shows the server's state again. Every request shows the loading
 * dialog, and every reply, posted from the worker thread to m_Handler, dismisses it on the main
 * thread.
 */
package co.kr.welbevik.hey;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import org.json.JSONObject;

/**
 * Alarm settings screen. On open it loads the member's push settings (10022, act "list"); the hey
 * push switch (10023), the chat push switch (10024) and the do-not-disturb switch with its start
 * and end time (10030) each send their change at once. Flags are "Y"/"N", times "HH:mm".
 * A change the server does not accept shows a notice and reloads the stored settings.
 */
public class HeySettingAlarmActivity extends Activity implements View.OnClickListener, IHttpCallback {

	private Button btnBack = null;

	private ToggleButton toggleHeyPush = null;
	private ToggleButton toggleChatPush = null;
	private ToggleButton toggleDeny = null;
	private TextView txtDenyStart = null;
	private TextView txtDenyEnd = null;

	private HttpManager httpManager = null; // HTTP 매니저
	private HeyApplication myApplication = null;

	private HeyLoadingDialog loadingDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_alarm);

		myApplication = HeyApplication.getInstance();

		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);

		// 뒤로
		btnBack = (Button) findViewById(R.id.setting_alarm_btn_back);
		btnBack.setOnClickListener(this);

		// Click listeners fire only on the user's taps, so applying loaded values with setChecked
		// sends nothing back.
		toggleHeyPush = (ToggleButton) findViewById(R.id.setting_alarm_toggle_hey);
		toggleHeyPush.setOnClickListener(this);
		toggleChatPush = (ToggleButton) findViewById(R.id.setting_alarm_toggle_chat);
		toggleChatPush.setOnClickListener(this);
		toggleDeny = (ToggleButton) findViewById(R.id.setting_alarm_toggle_deny);
		toggleDeny.setOnClickListener(this);

		txtDenyStart = (TextView) findViewById(R.id.setting_alarm_txt_deny_start);
		txtDenyStart.setOnClickListener(this);
		txtDenyEnd = (TextView) findViewById(R.id.setting_alarm_txt_deny_end);
		txtDenyEnd.setOnClickListener(this);

		loadingDialog = new HeyLoadingDialog(this);

		loadSettings();
	}

	private void loadSettings() {
		loadingDialog.show();

		// Each load is sent with REQUEST_CODE_MEMBER_PUSH, which is the case in m_Handler that
		// fills the views.
		String params = HeyDataObject.getMemberAlarmHey(myApplication.getMyProfile().getUserIdx());
		httpManager.sendRequest(HeyWebProtocol.getMemberInfoUrl(this), params, HeyWebProtocol.REQUEST_CODE_MEMBER_PUSH);
	}

	private void sendDenySetting() {
		loadingDialog.show();

		// All three do-not-disturb values are read from the views, so a toggle or time change
		// always sends the full set, including the time shown in the other field.
		String params = HeyDataObject.getMemberPushDeny(myApplication.getMyProfile().getUserIdx(),
				toggleDeny.isChecked() ? "Y" : "N",
				txtDenyStart.getText().toString(),
				txtDenyEnd.getText().toString());
		httpManager.sendRequest(HeyWebProtocol.getMemberInfoUrl(this), params, HeyWebProtocol.REQUEST_CODE_MEMBER_PUSH_DENY);
	}

	/**
	 * Opens a time picker on the "HH:mm" text of the view; the chosen time is written back and the
	 * do-not-disturb setting is sent.
	 */
	private void pickTime(final TextView txtTime) {
		int hour = 0;
		int minute = 0;
		// Parses the shown text to get the picker's start time. Example: "22:30" gives 22 and 30;
		// text without exactly one colon, or with a part that is not a number, starts at 00:00.
		String[] time = txtTime.getText().toString().split(":");
		if (time.length == 2) {
			try {
				hour = Integer.parseInt(time[0].trim());
				minute = Integer.parseInt(time[1].trim());
			} catch (NumberFormatException e) {
				hour = 0;
				minute = 0;
			}
		}

		TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
				// Two-digit fields keep the "HH:mm" form the server receives; 7 and 5 become
				// "07:05".
				txtTime.setText(String.format("%02d:%02d", hourOfDay, minuteOfHour));
				// The new time is sent at once, even when it equals the old one.
				sendDenySetting();
			}
		}, hour, minute, true);
		dialog.show();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.setting_alarm_btn_back: {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
			break;

		case R.id.setting_alarm_toggle_hey: {
			loadingDialog.show();

			// A ToggleButton flips its state before its click listener runs, so isChecked already
			// holds the new value.
			String params = HeyDataObject.getMemberPushHey(myApplication.getMyProfile().getUserIdx(),
					toggleHeyPush.isChecked() ? "Y" : "N");
			httpManager.sendRequest(HeyWebProtocol.getMemberInfoUrl(this), params, HeyWebProtocol.REQUEST_CODE_MEMBER_PUSH_HEY);
		}
			break;

		case R.id.setting_alarm_toggle_chat: {
			loadingDialog.show();

			String params = HeyDataObject.getMemberPushChat(myApplication.getMyProfile().getUserIdx(),
					toggleChatPush.isChecked() ? "Y" : "N");
			httpManager.sendRequest(HeyWebProtocol.getMemberInfoUrl(this), params, HeyWebProtocol.REQUEST_CODE_MEMBER_PUSH_CHAT);
		}
			break;

		case R.id.setting_alarm_toggle_deny: {
			// The switch state is sent together with the times currently shown.
			sendDenySetting();
		}
			break;

		case R.id.setting_alarm_txt_deny_start: {
			pickTime(txtDenyStart);
		}
			break;

		case R.id.setting_alarm_txt_deny_end: {
			pickTime(txtDenyEnd);
		}
			break;
		}
	}

	private void showFailNotice(String message) {
		HeyNoticeDialog noticeDialog = new HeyNoticeDialog(this);
		noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
		noticeDialog.setIconType(HeyNoticeDialog.ICON_EXCLAMATION);
		noticeDialog.setMessage(message);
		noticeDialog.show();
	}

	private Handler m_Handler = new Handler() {

		public void handleMessage(Message msg) {

			// Read before the switch because every case parses it; a failed request gives "".
			String return_data = msg.getData().getString("data");

			switch (msg.what) {
			// current settings
			case HeyWebProtocol.REQUEST_CODE_MEMBER_PUSH: {
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();

				try {
					JSONObject root = new JSONObject(return_data);

					String return_code = root.getString("return_code");
					if (return_code.equals("S000")) {
						// getString throws for a missing key, so a reply that lacks any field ends
						// in the load-failure notice.
						toggleHeyPush.setChecked(root.getString("push_setup").equals("Y"));
						toggleChatPush.setChecked(root.getString("chat_setup").equals("Y"));
						toggleDeny.setChecked(root.getString("alarm_setup").equals("Y"));
						// Times are shown exactly as the server sends them, and pickTime expects
						// them in "HH:mm" form.
						txtDenyStart.setText(root.getString("alarm_deny_stime"));
						txtDenyEnd.setText(root.getString("alarm_deny_etime"));
					} else {
						showFailNotice(getString(R.string.setting_alarm_load_fail));
					}

				} catch (Exception e) {
					e.printStackTrace();
					showFailNotice(getString(R.string.setting_alarm_load_fail));
				}
			}
				break;

			// hey push, chat push, do-not-disturb changed
			case HeyWebProtocol.REQUEST_CODE_MEMBER_PUSH_HEY:
			case HeyWebProtocol.REQUEST_CODE_MEMBER_PUSH_CHAT:
			case HeyWebProtocol.REQUEST_CODE_MEMBER_PUSH_DENY: {
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();

				// Stays false when the reply is empty or not JSON, so such failures are handled
				// like a refused change.
				boolean isSaved = false;
				try {
					JSONObject root = new JSONObject(return_data);

					String return_code = root.getString("return_code");
					isSaved = return_code.equals("S000");

				} catch (Exception e) {
					e.printStackTrace();
				}

				// The switches show what the server holds, so a refused change is reloaded.
				if (!isSaved) {
					showFailNotice(getString(R.string.setting_alarm_save_fail));
					// Reloading shows the loading dialog again, and a failed load can show a
					// second notice.
					loadSettings();
				}
			}
				break;
			}
		}
	};

	@Override
	public void onJsonResult_HTTP(String result, int type) {
		// Hands the reply from the worker thread to m_Handler, with the request code as msg.what.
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
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
}
