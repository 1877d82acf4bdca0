/*
 * Runs the startup logo screen: it checks the app version, then the user's account, and opens the
 * next screen. onCreate resets the badge count, deletes cache files, reads the stored account and
 * sends the version request. Each server reply comes back through onJsonResult_HTTP, which passes
 * it on to m_Handler so it is parsed in handleMessage. If the version reply returns S000, the
 * activity either asks for an update or sends the account check. The account reply sets
 * returnCodeStatus and returnMsg, then NextActivity waits out the rest of the logo time and
 * splashhandler routes on that code. Notice dialogs report back to onClickOk, which finishes the
 * activity.
 */
package co.kr.welbevik.hey;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

public class HeyLogoActivity extends Activity implements IHttpCallback, INoticeDialogListener {
	/**
	 * Minimum time in milliseconds that the logo stays up, counted from logoStartTime.
	 */
	private final long LOGO_DELAY_TIME = 1000;
	private String userIdx = "";
	/**
	 * Return code of the account check, read by splashhandler. It stays empty if that reply fails
	 * to parse before the code is read, which routes to the login screen.
	 */
	private String returnCodeStatus = "";
	/**
	 * Server message shown in the notice when the account check returns M888.
	 */
	private String returnMsg = "";
	private long logoStartTime = 0;
	private HttpManager httpManager = null;
	private HeyApplication myApplication = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Taken before super.onCreate, so layout inflation and the version request count toward
		// the logo time.
		logoStartTime = System.currentTimeMillis();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logo);
		myApplication = HeyApplication.getInstance();
		myApplication.setBadgeCount(0);
		myApplication.deleteHeyCacheFiles();
		
		Tracker tracker = myApplication.getTracker(HeyApplication.TrackerName.APP_TRACKER);
		tracker.setScreenName("로딩 화면");
		tracker.send(new HitBuilders.AppViewBuilder().build());
		
		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);
		// Read now, but sent only with the account check after the version check succeeds.
		userIdx = myApplication.readAccount(this);
		String params = HeyDataObject.checkVersion(getPackageName());
		// The reply comes back through onJsonResult_HTTP under this request code.
		httpManager.sendRequest(HeyWebProtocol.getMainUrl(this), params, HeyWebProtocol.REQUEST_CODE_APP_VERSION);
	}
	@Override
	public void onClickOk(int returnType) {
		// RETURN_APP_UPDATE opens the market and then finishes, and 2003 (the error notices) just
		// finishes. Any other return type does nothing.
		switch(returnType) {
		    case HeyNoticeDialog.RETURN_APP_UPDATE:
		    	myApplication.linkMarket();
		    	finish();
		    	break;
		    case 2003:
		    	finish();
		    	break;
		}
	}
	@Override
	public void onClickYes(int returnType) {
		
	}
	
	@Override
	public void onClickNo(int returnType) {
		
	}
	
	/**
	 * The version check failed: the same notice as M888, with the server error message, whose OK
	 * (2003) finishes the activity.
	 */
	private void showVersionError() {
		HeyNoticeDialog noticeDialog = new HeyNoticeDialog(HeyLogoActivity.this);
		noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
		noticeDialog.setIconType(HeyNoticeDialog.ICON_EXCLAMATION);
		noticeDialog.setOnNoticeListener(HeyLogoActivity.this);
		noticeDialog.setReturnType(2003);
		noticeDialog.setMessage(getString(R.string.msg_server_error));
		noticeDialog.show();
	}
	public void NextActivity() {
		// keep the logo on screen for at least LOGO_DELAY_TIME since onCreate
		long nextDelayTime = LOGO_DELAY_TIME - (System.currentTimeMillis() - logoStartTime);
		// Example: if the account reply arrives 300 ms after onCreate, the delay is 700 ms. At
		// 1500 ms it would be -500 and is clamped to 0, so the next screen opens at once.
		if (nextDelayTime <= 0)
			nextDelayTime = 0;
		m_Handler.postDelayed(new splashhandler(), nextDelayTime);
	}
	/**
	 * Runs on m_Handler and picks the next screen from returnCodeStatus. S000 goes to the pin lock
	 * screen when loadLock is "1", or to the main screen otherwise. S004 goes to the agreement
	 * screen and S005 to the membership screen. Any other code, including an empty one, goes to
	 * login.
	 */
	private class splashhandler implements Runnable {
		public void run() {
			Intent intent = null;
			if (returnCodeStatus.equals("S000")) {
				if(myApplication.loadLock().equals("1")) {
					intent = new Intent(HeyLogoActivity.this,HeySettingPinLockActivity.class);
					intent.putExtra("USER_LOCK_TYPE", 1);
				}
				else {
					intent = new Intent(HeyLogoActivity.this,MainActivity.class);
				}
			}
			else if (returnCodeStatus.equals("S004")) {
				intent = new Intent(HeyLogoActivity.this,HeyAgreementActivity.class);
			}
			else if (returnCodeStatus.equals("S005")) {
					intent = new Intent(HeyLogoActivity.this,HeyMemberShipActivity.class);
			}
			else if (returnCodeStatus.equals("M888")) {
				HeyNoticeDialog noticeDialog = new HeyNoticeDialog(HeyLogoActivity.this);
				noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
				noticeDialog.setIconType(HeyNoticeDialog.ICON_EXCLAMATION);
				noticeDialog.setOnNoticeListener(HeyLogoActivity.this);
				noticeDialog.setReturnType(2003);
				noticeDialog.setMessage(returnMsg);
				noticeDialog.show();
				// Returning skips startActivity and finish, so the activity stays under the notice
				// until its OK (2003) finishes it.
				return;
			}
			else {
				intent = new Intent(HeyLogoActivity.this,HeyLoginActivity.class);
			}
			
			startActivity(intent);
			overridePendingTransition(R.anim.activity_slide_in_right,R.anim.activity_slide_out_left);
			finish();
		}
	}
	@Override
	public void onJsonResult_HTTP(String return_JSON, int requestCode) {
		Message msg = m_Handler.obtainMessage();
		msg.what = requestCode;
		Bundle bundle = new Bundle();
		bundle.putString("data", return_JSON);
		msg.setData(bundle);
		m_Handler.sendMessage(msg);
	}
    private Handler m_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
        	switch(msg.what) {
        	case HeyWebProtocol.REQUEST_CODE_APP_VERSION:
        		Bundle bd = msg.getData();
        		String return_JSON = bd.getString("data");
        		try {
        			JSONObject json = new JSONObject(return_JSON);
        			String return_code = json.getString("return_code");
        			// On any other code, or a malformed reply, no account check is sent and
        			// NextActivity is never reached; a notice says so and its OK (2003) finishes.
        			if(return_code.equals("S000")) {
        				String verCode = json.getString("ver");
        				String marketUrl = json.getString("market_url");
        				myApplication.setMarketUrl(marketUrl);
        				myApplication.setBackgroundIndex();
        				try {
        					
        					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        					SharedPreferences.Editor editor = pref.edit();
        					editor.putString("APP_VERSION", verCode);
           					editor.commit();
        					
        					PackageManager pm = getPackageManager();
        					PackageInfo pi = pm.getPackageInfo(getPackageName(), 0); 
        					// Installed versionCode, compared as an int with the server's ver. A
        					// non-numeric ver throws NumberFormatException, which the outer catch
        					// turns into the error notice.
        					int internal = pi.versionCode;
        					// a newer version is on the market: ask the user to update
        					if(internal < Integer.valueOf(verCode)) {
        						myApplication.clearCache();
        						HeyNoticeDialog noticeDialog = new HeyNoticeDialog(HeyLogoActivity.this);
        						noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
        						noticeDialog.setIconType(HeyNoticeDialog.ICON_EXCLAMATION);
        						noticeDialog.setOnNoticeListener(HeyLogoActivity.this);
        						noticeDialog.setReturnType(HeyNoticeDialog.RETURN_APP_UPDATE);
        						noticeDialog.setMessage(getString(R.string.alert_update));
        						noticeDialog.show();
        					}
        					else {
        						String param  = HeyDataObject.checkAuth(userIdx,
										
        								myApplication.getGMailAccount(), System.currentTimeMillis());
        						// Its reply is handled in the REQUEST_CODE_MEMBER_ASK case below.
        						httpManager.sendRequest(HeyWebProtocol.getMemberUrl(HeyLogoActivity.this),param, HeyWebProtocol.REQUEST_CODE_MEMBER_ASK);
        					}
        				} catch (PackageManager.NameNotFoundException e) {
        					e.printStackTrace();
        				}
        			}
        			else {
        				showVersionError();
        			}
        		} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
					showVersionError();
				}
        		break;
        	case HeyWebProtocol.REQUEST_CODE_MEMBER_ASK:
        		bd = msg.getData();
        		return_JSON = bd.getString("data");
        		
				try {
					JSONObject json = new JSONObject(return_JSON);
					String return_code = json.getString("return_code");
					// A missing uid throws here, before returnCodeStatus is set, so the earlier
					// value is kept (empty on the first pass). The finally block still calls
					// NextActivity.
					String uid = json.getString("uid");
					returnCodeStatus = return_code;
					myApplication.getMyProfile().setUserIdx(uid);
					if(return_code.equals("S000")) {
						String userSex = json.getString("sex");	
						
						// Any value other than "M" is stored as "F".
						if(userSex.equals("M"))
							myApplication.getMyProfile().setUserGender("M");
						else
							myApplication.getMyProfile().setUserGender("F");
					}
					else if(return_code.equals("M888")) {
						returnMsg = json.getString("msg");
					}	
					
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Because this is in finally, NextActivity runs whether or not parsing
					// succeeded, so this step always moves on from the logo.
					NextActivity();
				}
				
        		break;
        	}
        }
    };
}
