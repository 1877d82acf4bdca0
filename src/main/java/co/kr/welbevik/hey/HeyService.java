/*
 * Runs a background service that polls the chat server for one-to-one messages, stores new ones in
 * the local tx_textChat table, broadcasts them inside the app and raises a notification. onCreate
 * sets a repeating alarm to RestartReceiver, wires HttpManager to call back into this service, and
 * registers the airplane-mode and phone-state receivers. Each start posts pollingChatTask on
 * m_Handler, and the task then reschedules itself. HTTP replies come back through
 * onJsonResult_HTTP as Messages to m_Handler, which filters out rows already stored and inserts
 * the rest. The shared phoneState flag, set by the phone-state receiver, stops both the polling
 * request and the reply loop during a call.
 */
package co.kr.welbevik.hey;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HeyService extends Service implements IHttpCallback
{
	public final static String Tag = "HeyService";

	public static final String MQTT_PING_ACTION = "co.kr.welbevik.hey.mqtt.PING";
	/**
	 * Broadcast action and extra keys; broadcastReceivedMessage sends MQTT_MSG_RECEIVED_INTENT
	 * with the TOPIC and MSG extras, so receivers must read the same keys.
	 */
	public static final String MQTT_MSG_RECEIVED_INTENT = "co.kr.welbevik.hey.CHAT";
	public static final String MQTT_MSG_RECEIVED_INTENT_GCM = "co.kr.welbevik.hey.CHAT_GCM";
	public static final String MQTT_MSG_READ_RECEIVED_INTENT = "co.kr.welbevik.hey.READ";
	public static final String MQTT_MSG_FAIL_INTENT = "co.kr.welbevik.hey.FAIL";
	public static final String MQTT_MSG_RECEIVED_TOPIC = "co.kr.welbevik.hey.CHAT_TOPIC";
	public static final String MQTT_MSG_RECEIVED_MSG = "co.kr.welbevik.hey.CHAT_MSGBODY";
	public static final String MQTT_MSG_READ_RECEIVED_TOPIC = "co.kr.welbevik.hey.READ_TOPIC";
	public static final String MQTT_MSG_READ_RECEIVED_MSG = "co.kr.welbevik.hey.READ_MSGBODY";
	public static final String MQTT_MSG_FAIL_TOPIC = "co.kr.welbevik.hey.FAIL_TOPIC";
	public static final String MQTT_MSG_FAIL_MSG = "co.kr.welbevik.hey.FAIL_MSGBODY";

	public static final int MQTT_NOTIFICATION_ONGOING = 1;
	/**
	 * Notification id used for every chat notification, so each new one replaces the one already
	 * shown instead of stacking.
	 */
	public static final int MQTT_NOTIFICATION_UPDATE = 2;
	/**
	 * Id of the empty foreground notification set in onStartCommand on older API levels.
	 */
	public static final int SERVICE_ID = 20150513;

	private TextChatDBHelper textChatDBHelper = null;						// Lite DB Helper

	private HeyApplication myApplication = null;

	private HttpManager httpManager 	= null;
	/**
	 * The user fields stay empty until readTopic fills them, and pollingChatTask calls readTopic
	 * whenever userIdx is still empty.
	 */
	private String topicName 			= "";					// 토픽 이름
	/**
	 * Topic string sent as the TOPIC extra of every received-message broadcast.
	 */
	private String tChatTopic 			= "";					// 일대일채팅
	private String userIdx 				= "";
	/**
	 * True while the call state is anything other than idle; written by phoneStateReceiver and
	 * read by the poll task and the reply loop.
	 */
	private boolean phoneState 			= false;
	
	/**
	 * One minute in milliseconds (60,000), so MINUTE * 30 is 1,800,000 ms.
	 */
	public static final long MINUTE 						= 60 * 1000;


	private Runnable pollingChatTask = new Runnable() {
		public void run() {

			SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
			// Read again on every run, so a change to CHAT_ROOM takes effect at the next run and
			// also picks the next delay.
			boolean chatRoom = prefs.getBoolean("CHAT_ROOM", false);

			try {
				if (isOnline() && !phoneState) {

					if(userIdx.equals("")) {
						readTopic();
					}

					if (chatRoom) {
						// 일대일 채팅 기록 가져 오기
						String params = HeyDataObject.getUserParams(userIdx, "chat_all", System.currentTimeMillis());
						httpManager.sendRequest(HeyWebProtocol.getMainUrl(HeyService.this), params, HeyWebProtocol.REQUEST_CODE_CHAT_POLLING);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Rescheduling sits in finally so the chain continues after an exception or a
				// skipped run (offline or in a call): 30 minutes when CHAT_ROOM is set, 60 when it
				// is not.
				if(chatRoom) {
					m_Handler.postDelayed(pollingChatTask, MINUTE * 30);
				} else {
					m_Handler.postDelayed(pollingChatTask, MINUTE * 60);
				}
			}
		}
	};

	BroadcastReceiver airPlaneReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				Log.d("AirplaneMode", "Service state changed");
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "HeyService");
				wl.acquire();

				// 핸드폰의 비행기 모드 활성화
				intent.getBooleanExtra("state", false);

				wl.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	BroadcastReceiver phoneStateReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive (Context context, Intent intent)
		{
			try {
				Log.d("phoneStateReceiver", "Service state changed");
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "HeyService");
				wl.acquire();

				// A missing extra gives null, which is not IDLE, so it also counts as busy;
				// ringing and off-hook both set phoneState to true.
				String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
				if (TelephonyManager.EXTRA_STATE_IDLE.equals(state))
					phoneState = false;
				else
					phoneState = true;
				wl.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	@Override
	public void onCreate()
	{
		super.onCreate();

        Log.d(Tag, "onCreate");

        // Sets the repeating restart alarm before anything else, so it exists even if later setup
        // throws.
        registerServiceToAlarm(true);				// 알람 매니저에 서비스 등록

		myApplication = HeyApplication.getInstance();		// Application 객체 생성

		httpManager = new HttpManager(this);	// HTTP 매니저 생성
		httpManager.setOnHttpCallback(this);	// HTTP 콜백 연결

		if (textChatDBHelper == null) textChatDBHelper = new TextChatDBHelper(this);

		// Registered once for the service's life; onDestroy unregisters them.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		// Both receivers are registered without a handler, so they run on the main thread along
		// with m_Handler and the poll task.
		this.registerReceiver(airPlaneReceiver, intentFilter);

		IntentFilter intentPhoneStateFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		this.registerReceiver(phoneStateReceiver, intentPhoneStateFilter);
	}

	// 토픽 이름을 읽는다.
	protected void readTopic()
	{
		// Loads the user index and builds the chat topic from it; the MQTT_USERIDX preference
		// comes first, and readAccount is used only when the preference is empty.
		SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		userIdx = prefs.getString("MQTT_USERIDX", "");
		if(userIdx.equals("")) {
			userIdx = myApplication.readAccount(this);
		}

		// Copies the index into the profile only when the profile has none and a non-empty index
		// was found, so an existing profile value is never overwritten.
		if(myApplication.getMyProfile().getUserIdx().length() == 0 && userIdx.length() > 0) {
			myApplication.getMyProfile().setUserIdx(userIdx);
		}

		topicName 	= getResources().getString(R.string.mqtt_topic_prefix);

		// With userIdx "42" the topic is the mqtt_topic_prefix string followed by "TCHAT/42".
		tChatTopic 	= topicName + "TCHAT/" + userIdx;
	}

	// 알람 매니저에 서비스 등록
	public void registerServiceToAlarm(boolean isOn)
	{
		try {
			// The on and off calls build the same intent with request code 0, so both refer to one
			// PendingIntent and cancel removes the alarm that the on call set.
			Intent intent = new Intent(this, RestartReceiver.class);
			intent.setAction("RestartReceiver.restart");
			
			PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			// Get the AlarmManager Service
			AlarmManager am = (AlarmManager) getSystemService(Service.ALARM_SERVICE);

			if (isOn) {
				long firstTime = SystemClock.elapsedRealtime();

				// Schedule the alarm!
				am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, MINUTE, sender);
			} else {
				am.cancel(sender);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		handleStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		handleStart(intent, startId);

		// Make sure service is not killed by Android
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			startForeground(SERVICE_ID, new Notification());
		}

		// START_STICKY makes the system recreate the service after a kill and call this with a
		// null intent; handleStart ignores the intent, so null is fine.
		return START_STICKY;
	}

	/**
	 * Synchronized because both onStart and onStartCommand lead here; the intent and startId are
	 * not read.
	 */
	synchronized void handleStart(Intent intent, int startId)
	{
		try {

			// The first poll runs 3,000 ms after start. Later runs are scheduled by the task
			// itself; a new start replaces the pending run, so only one chain polls.
			m_Handler.removeCallbacks(pollingChatTask);
			m_Handler.postDelayed(pollingChatTask, 1000 * 3);			// 채팅 글을 가져 온다.

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Removing the pending run first stops a poll from firing on a destroyed service; the
		// unregister calls pair with the registrations in onCreate.
		m_Handler.removeCallbacks(pollingChatTask);
		unregisterReceiver(airPlaneReceiver);
		unregisterReceiver(phoneStateReceiver);

		try {
			// 앱이 종료하였다면 서비스 스타트 시키지 않음
			SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
			// APP_OUT defaults to false, so the service restarts itself unless the app has stored
			// true; the restart goes through onCreate again.
			boolean isAppOut = prefs.getBoolean("APP_OUT", false);
			if(isAppOut == false) {
				Intent intent = new Intent(this, HeyService.class);
				intent.setPackage(getPackageName());
				startService(intent);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	// 네트워크 상태 확인
	private boolean isOnline()
	{
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// Returns true only when there is an active network that is both available and
			// connected; a missing manager, no network or any exception gives false.
			if ((cm != null) && (cm.getActiveNetworkInfo() != null) && (cm.getActiveNetworkInfo().isAvailable()) && (cm.getActiveNetworkInfo().isConnected())) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}

	private void broadcastReceivedMessage(String t,String m)
	{
		try {
			// The intent names no component or package, so any receiver with a filter for this
			// action gets it.
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(MQTT_MSG_RECEIVED_INTENT);
			broadcastIntent.putExtra(MQTT_MSG_RECEIVED_TOPIC, t);
			broadcastIntent.putExtra(MQTT_MSG_RECEIVED_MSG, m);

			sendBroadcast(broadcastIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * notifies the user about the chat
	 */
	private void notifyUserTextChat(String alert, String title, TextComment comment, boolean vibrate)
	{
		// Chooses where the notification leads: MSG_SPEAK messages open the main alarm page, and
		// all other types open the sender's chat room with room, user, nickname and BACK_STACK
		// "1". When loadLock returns "1", the PIN lock screen opens first with a matching confirm
		// type and the same extras.
		try {
			Intent notificationIntent = null;
			if(comment.getMsgType().equals(TextComment.MSG_SPEAK)) {

				if(myApplication.loadLock().equals("1")) {

					// Pin 번호 등록되었을 경우 확인
					notificationIntent = new Intent(this, HeySettingPinLockActivity.class);
					notificationIntent.setFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK |
									Intent.FLAG_ACTIVITY_CLEAR_TASK);

					notificationIntent.putExtra("USER_LOCK_TYPE", HeySettingPinLockActivity.KEY_USER_LOCK_TYPE_CONFIRM_MAIN);

				} else {

					notificationIntent = new Intent(this, MainActivity.class);
					notificationIntent.setFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK |
									Intent.FLAG_ACTIVITY_CLEAR_TASK);

					notificationIntent.putExtra(MainActivity.KEY_PAGE, MainActivity.PAGE_ALARM);
				}

			} else {

				if(myApplication.loadLock().equals("1")) {

					// Pin 번호 등록되었을 경우 확인
					notificationIntent = new Intent(this, HeySettingPinLockActivity.class);
					notificationIntent.setFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK |
									Intent.FLAG_ACTIVITY_CLEAR_TASK);

					notificationIntent.putExtra("USER_LOCK_TYPE", HeySettingPinLockActivity.KEY_USER_LOCK_TYPE_CONFIRM_TEXTCHAT);

					notificationIntent.putExtra("ROOM_IDX",   comment.getChatRoom());
					notificationIntent.putExtra("USER_IDX",   comment.getFromUser());
					notificationIntent.putExtra("USER_NICK",  comment.getFromNick());

					notificationIntent.putExtra("BACK_STACK", "1");

				} else {

					notificationIntent = new Intent(this, HeyTextChatActivity.class);
					notificationIntent.setFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK |
									Intent.FLAG_ACTIVITY_CLEAR_TASK);

					notificationIntent.putExtra("ROOM_IDX",   comment.getChatRoom());
					notificationIntent.putExtra("USER_IDX",   comment.getFromUser());
					notificationIntent.putExtra("USER_NICK",  comment.getFromNick());

					notificationIntent.putExtra("BACK_STACK", "1");
				}
			}

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            // The parent stack of HeyLogoActivity is placed under the target, so Back leads
            // through it; request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
            // swaps in the latest extras.
            stackBuilder.addParentStack(HeyLogoActivity.class);
            stackBuilder.addNextIntent(notificationIntent);
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

			String message = "";
			// A message with a non-empty picture URL shows the fixed picture text instead of its
			// body.
			if(comment.getPictureUrl().length() > 0) {
				message = getString(R.string.notify_picture_message);
			} else {
				message = comment.getComment();
			}

			NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
			builder.setContentIntent(resultPendingIntent);
			builder.setSmallIcon(R.mipmap.ic_launcher);
			builder.setTicker(alert);
			builder.setWhen(System.currentTimeMillis());
			builder.setContentTitle(title);
			builder.setContentText(message);
			builder.setAutoCancel(true);

			// Alerting follows the ringer mode. Silent mode uses lights and vibration, vibrate
			// mode vibrates only when vibrate is true, and normal mode plays the default
			// notification sound. The pattern {10,10,10,10} waits 10 ms, vibrates 10 ms, pauses 10
			// ms and vibrates 10 ms.
			switch (PhoneInfo.audioRingMode(this)) {
				case AudioManager.RINGER_MODE_SILENT:				// 묵음
				{
					builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
					builder.setLights(Color.GREEN, 300, 1000);

					long[] pattern = new long[] { 10, 10, 10, 10 };

					builder.setVibrate(pattern);

				}
				break;
				case AudioManager.RINGER_MODE_VIBRATE:				// 진동모드 일때만 울린다.
				{
					if (vibrate) {
						builder.setDefaults(Notification.DEFAULT_VIBRATE);

						long[] pattern = new long[] { 10, 10, 10, 10 };

						builder.setVibrate(pattern);
					}

				}
				break;
				case AudioManager.RINGER_MODE_NORMAL:				// 일반 모드에서는 기본 알림음을 사용한다.
				{
					Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

					builder.setSound(alarmSound);

				}
				break;
			}

			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = builder.build();

			mNotificationManager.notify(MQTT_NOTIFICATION_UPDATE, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Downloads and decodes an image in a blocking call, returning null when the URL, connection
	 * or decoding fails; the stream and connection are closed in finally either way.
	 */
	public Bitmap getBitmapFromURL(String src)
	{
		Bitmap myBitmap = null;
		HttpURLConnection connection = null;
		InputStream input = null;
		try {
			URL url = new URL(src);

			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();

			input = connection.getInputStream();

			myBitmap = BitmapFactory.decodeStream(input);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (input != null) input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (connection != null) connection.disconnect();
		}

		return myBitmap;
	}


	/**
	 * Created without a Looper, so it is bound to the thread that builds the service; replies are
	 * handled there one at a time.
	 */
	private Handler m_Handler = new Handler() {

		public void handleMessage(Message msg)
		{
			switch(msg.what) {

				case HeyWebProtocol.REQUEST_CODE_CHAT_POLLING: {

					try {
						String return_data 	= msg.getData().getString("data");
						JSONObject root = new JSONObject(return_data);

						String return_code = root.getString("return_code");
						// Only "S000" replies are processed; any other code, or "lists" being
						// null, leaves the database unchanged.
						if(return_code.equals("S000")) {

							// 유저 데이터 구하기
							if(root.isNull("lists") == false) {

								// Holds the last newly inserted message from this reply, and the
								// notification after the loop is built from it.
								TextComment comment = null;

								JSONArray commentList = root.getJSONArray("lists");
								for(int i=0; i<commentList.length(); i++) {

									// 전화가 왔을 경우 종료하기
									if(phoneState) {
										break;
									}

									JSONObject item = commentList.getJSONObject(i);

									String fromUser 	= item.getString("from");
									String webIdx 		= item.getString("webidx");
									String roomIdx 		= item.getString("room");
									String date 		= item.getString("date");
									String time 		= item.getString("time");

									// 서버 값의 작은따옴표는 SQL 문자열용으로 이스케이프한다.
									String strQuery = String.format("SELECT idx, webidx, room, alignType, userFrom, userTo, date, time, profile, picture, msg, userFromNick, unread, sendFail FROM %s WHERE %s='%s' ORDER BY idx DESC LIMIT 1", "tx_textChat", "room", roomIdx.replace("'", "''"));
									List<TextComment> lists = textChatDBHelper.selectComments(strQuery);

									if(lists.size() == 0) {

										// 마지막 글이 없는 경우 추가 시킨다.
										TextComment lineComment = new TextComment(TextComment.Comment_Timeline, "", date, time);
										lineComment.setChatRoom(roomIdx);
										lineComment.setComment(date);

										long key = textChatDBHelper.insertComment(lineComment);
										lineComment.setLocalDBIdx(key);
									}

									// Filters out duplicates by room and webidx: if room "5"
									// already has webidx "77", this returns a row and the item is
									// skipped.
									strQuery = String.format("SELECT idx, webidx, room, alignType, userFrom, userTo, date, time, profile, picture, msg, userFromNick, unread, sendFail FROM %s WHERE %s='%s' AND %s='%s' ORDER BY idx DESC LIMIT 1", "tx_textChat", "room", roomIdx.replace("'", "''"), "webidx", webIdx.replace("'", "''"));
									lists = textChatDBHelper.selectComments(strQuery);

									// 기존에 등록된 글이 없는 경우에만 아래 함수를 처리한다.
									if(lists.size() <= 0) {

										comment = HeyDataObject.GetObjectFromTextMsg(item.toString());

										// Messages sent by this user are stored right-aligned and
										// already read, with no broadcast and no read receipt.
										if(userIdx.equals(fromUser)) {
											// 자신이 채팅한 글은 오른쪽에
											comment.setAlignType(TextComment.Comment_Right);
											comment.setUnread(TextComment.MSG_READ);

											long key = textChatDBHelper.insertComment(comment);
											comment.setLocalDBIdx(key);

										} else {
											// Timeline items keep their unread value; other
											// messages are left-aligned and unread, and both kinds
											// are broadcast and acknowledged.
											if(comment.getMsgType().equals(TextComment.MSG_TIMELINE)) {
												comment.setAlignType(TextComment.Comment_Timeline);
											} else {
												comment.setAlignType(TextComment.Comment_Left);
												comment.setUnread(TextComment.MSG_UNREAD);
											}

											long key = textChatDBHelper.insertComment(comment);
											comment.setLocalDBIdx(key);

											broadcastReceivedMessage(tChatTopic, item.toString());

											// 받은 글 읽기전송
											String url = String.format("%s?act=check&uid=%s&chat_list_idx=%s", HeyWebProtocol.getChatUrl(HeyService.this), userIdx, comment.getMsgIdx());
											httpManager.sendFile(url, "", null, null, HeyWebProtocol.REQUEST_CODE_CHAT_ARRIVED);
										}
									}
								}

								// Foregound App이 아닐 경우 푸시를 보낸다.
								if(MatrixUtil.isForegroundActivity(getApplicationContext(), HeyTextChatActivity.class) == false) {

									// Only one notification is raised per reply, for the last new
									// message (possibly one of the user's own), and only when the
									// chat screen is not in the foreground; vibrate is passed as
									// false.
									if(comment != null) {
										// 메시지를 푸시 시킨다.
										String title = String.format("%s", comment.getFromNick());
										notifyUserTextChat(getString(R.string.notify_chat_ticker), title, comment, false);
									}
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				} break;
			}
		}
	};

	@Override
	public void onJsonResult_HTTP(String result, int type)
	{
		// Wraps the raw reply and request code in a Message so that JSON parsing and database work
		// run on m_Handler's thread.
		Message msg = m_Handler.obtainMessage();
		msg.what = type;
		Bundle data = new Bundle();
		data.putString("data", result);
		msg.setData(data);
		m_Handler.sendMessage(msg);
	}
}
