/*
 * Handles each incoming cloud message on the IntentService worker thread. It parses the "message"
 * extra as JSON and branches on its push_type. The notice types PUSH, EVENT, ALARM and MANTOMAN
 * raise the application badge count and post a notification, which becomes an update prompt when
 * checkAppVersion returns true. TCHAT stores the chat message in the local chat database,
 * broadcasts it in-app, acknowledges it over HTTP and may notify. TCHAT/READ and TCHAT/FAIL mark
 * stored rows and broadcast. All three notification builders post under the same id, so each new
 * notification replaces the one before it.
 */
package co.kr.welbevik.hey;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {
	public static final int NOTIFICATION_ID = 1;
	
	/**
	 * Shared notification id passed to nm.notify by notifyUpdate, notifyUser and
	 * notifyUserTextChat, so only the latest notification from this service stays visible.
	 */
	public static final int MQTT_NOTIFICATION_UPDATE = 2;
	
	/**
	 * Created lazily on the first intent and then reused for later intents handled by this service
	 * instance.
	 */
	private TextChatDBHelper textChatDBHelper = null;
	private HeyApplication myApplication = null;
	private HttpManager httpManager = null;
	
	public GcmIntentService() {
		super("GcmIntentService");
	}

	/**
	 * Runs once per delivered intent, one at a time, on the worker thread. Blocking work such as
	 * database queries and image downloads therefore happens here.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {	
		myApplication = HeyApplication.getInstance();
		httpManager = new HttpManager(this);
		// Only the DB helper is cached; myApplication and httpManager are reassigned on every
		// intent.
		if(textChatDBHelper==null){
			textChatDBHelper = new TextChatDBHelper(this);
		}
		
		String packageName = getPackageName();
		SharedPreferences pref = getSharedPreferences(packageName,
				Context.MODE_PRIVATE);
		
		// The stored user index is read as a string, with an empty default when it was never
		// saved. It is only used as the uid parameter of the TCHAT arrival check.
		String strId = pref.getString("MQTT_USERIDX", "");
		
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		String strAlert = getResources().getString(R.string.gcm_alert);

		// Calling isEmpty forces the Bundle to unparcel; an empty bundle skips all handling and
		// goes straight to releasing the wake lock.
		if (!extras.isEmpty()) { 	// has effect of unparcelling Bundle
			
			// Only regular GCM messages are handled
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				String strMsg_body = extras.getString("message");
				try {
					// A body that is not valid JSON, or that lacks push_type, throws JSONException
					// here. That is caught at the bottom, so nothing is stored or shown.
					JSONObject json = new JSONObject(strMsg_body);
					
					String strPushType = json.getString("push_type");
					
					
					if (strPushType.equals("PUSH")) {
						try {
							// The badge count is raised before any notification is built. A later
							// failure in this branch still leaves the count incremented.
							int nBadge = myApplication.getBadgeCount() + 1;
							myApplication.setBadgeCount(nBadge);
							
							
							//////////////////// 알림창 띄우기 ////////////////////
							String msg = json.getString("msg");
							String url = json.getString("url");

							// When checkAppVersion returns true, every notice type shows
							// notifyUpdate, which opens the market URL, instead of the normal
							// page-opening notification.
							boolean bNew = myApplication.checkAppVersion();
							if(bNew){
								//////////////////// 알림창 띄우기 ////////////////////
								notifyUpdate(strAlert, getResources().getString(R.string.app_name), msg, url);
							}else{
								//////////////////// 알림창 띄우기 ////////////////////
								notifyUser(strAlert, getResources().getString(R.string.app_name), msg, url, MainActivity.PAGE_MAIN);	
							}
							
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}else if (strPushType.equals("EVENT")) {
						try {
							int nBadge = myApplication.getBadgeCount() + 1;
							myApplication.setBadgeCount(nBadge);
							
							
							//////////////////// 알림창 띄우기 ////////////////////
							String alarm_type = json.getString("type");
							
							String title = json.getString("title");
							String msg = json.getString("msg");
							String url = json.getString("url");
							
							String text = title;
							// An empty title falls back to the app name, so the notification never
							// has a blank title line.
							if(text.length()==0){
								text = getResources().getString(R.string.app_name);
							}
							
							boolean bNew = myApplication.checkAppVersion();
							if(bNew){
								notifyUpdate(strAlert, text, msg, url);	
							}else{
								// Only type "E" (event page) and "M" (main page) post a
								// notification. Any other type still raises the badge but shows
								// nothing.
								if(alarm_type.equals("E")){
									notifyUser(strAlert, text, msg, url, MainActivity.PAGE_EVENT);
								}else if(alarm_type.equals("M")){
									notifyUser(strAlert, text, msg, url, MainActivity.PAGE_MAIN);
								}
							}
							
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					} else if (strPushType.equals("ALARM")) {
						try {
							int nBadge = myApplication.getBadgeCount() + 1;
							myApplication.setBadgeCount(nBadge);
							
							
							//////////////////// 알림창 띄우기 ////////////////////
							String msg_type = json.getString("type");
							String from_user = json.getString("from_user");			
							String msg = json.getString("msg");
							String url = json.getString("url");
							
							String title = getResources().getString(R.string.app_name);
							
							boolean bNew = myApplication.checkAppVersion();
							if(bNew){
								//////////////////// 알림창 띄우기 ////////////////////
								notifyUpdate(strAlert, title, msg, url);	
							}else{
								notifyUser(strAlert, title, msg, url, MainActivity.PAGE_ALARM);		
							}
							
							
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					} else if (strPushType.equals("TCHAT")) {
						
						// Unlike the other notice branches, this increment sits outside the try. A
						// later parse or database failure therefore still counts the message.
						int nBadge = myApplication.getBadgeCount() + 1;
						myApplication.setBadgeCount(nBadge);
													
						try {
							JSONObject json2 = new JSONObject(strMsg_body);
							String notify = json2.getString("notify");
							
							
							// The same JSON body is converted into a TextComment. It is marked
							// unread before it is stored, so the chat list can show it as new.
							TextComment textComment = HeyDataObject.GetObjectFromTextMsgFromGcm(strMsg_body);
							textComment.setUnread(TextComment.MSG_UNREAD);		
							
							// Duplicate check: the room and server message index (webidx) are
							// quoted with sqlEscapeString. For example, room 12 and webidx 345
							// give WHERE room='12' AND webidx='345'.
							String query1 = String.format(
									"SELECT idx, webidx, room, alignType, userFrom, userTo, date, time, profile, picture, msg, userFromNick, unread, sendFail FROM %s WHERE %s=%s AND %s=%s ORDER BY idx DESC LIMIT 1",
									"tx_textChat", "room", DatabaseUtils.sqlEscapeString(String.valueOf(textComment.getChatRoom())), "webidx", DatabaseUtils.sqlEscapeString(String.valueOf(textComment.getMsgIdx())));	
							List<TextComment> listComment1 = textChatDBHelper
									.selectComments(query1);
							
							// Message is already stored: only notify
							if(listComment1.size()>0){
								
								//알림창 체크
								checkChatNotification(notify, strAlert, textComment);
								
								// A message that is already stored may still notify but is not
								// inserted, broadcast or acknowledged again. The wake lock must be
								// released here because this return skips the release at the end
								// of the method.
								GcmBroadcastReceiver.completeWakefulIntent(intent);
								return;
							}
							
							//DATE 업데이트 체크
							boolean bDateUpdate = false;
							// Fetches only the newest stored row of the room; its date decides
							// whether a date-separator row is needed.
							String query = String.format(
									"SELECT idx, webidx, room, alignType, userFrom, userTo, date, time, profile, picture, msg, userFromNick, unread, sendFail FROM %s WHERE %s=%s ORDER BY idx DESC LIMIT 1",
									"tx_textChat", "room", DatabaseUtils.sqlEscapeString(String.valueOf(textComment.getChatRoom())));	
							List<TextComment> listComment = textChatDBHelper
									.selectComments(query);
							
							// An empty room always gets a separator first. With LIMIT 1 the loop
							// below checks a single row, for example newest date "2015-01-03"
							// against incoming "2015-01-04", which sets the flag.
							if(listComment.size()==0){
								bDateUpdate = true;
							}else{		
								for(TextComment j:listComment){
									String strDate1 = j.getDateLine();		
									
									String strDate2 = textComment.getDateLine();			
									if(!strDate1.equals(strDate2)){			
										bDateUpdate = true;				
										break;
									}
								}
							}
							
							// The timeline row is inserted before the message itself, so its local
							// idx is lower. Ordering by idx then puts the separator above the
							// message.
							if(bDateUpdate){
								//Timeline
								String dateLine = textComment.getDateLine();
								TextComment timeLine = new TextComment(
										TextComment.Comment_Timeline, "",
										textComment.getDateLine(),
										textComment.getTimeLine());

								timeLine.setChatRoom(textComment
										.getChatRoom());
								timeLine.setComment(dateLine);

								long localDBIdx = textChatDBHelper
										.insertComment(timeLine);
								timeLine.setLocalDBIdx(localDBIdx);
							}
							
							// Server-sent timeline messages are stored with timeline alignment;
							// every other received message is aligned left.
							if(textComment.getMsgType().equals(TextComment.MSG_TIMELINE)){
								textComment
										.setAlignType(TextComment.Comment_Timeline);	
							}else{		
								textComment
										.setAlignType(TextComment.Comment_Left);			
							}
			
							// The local database index returned by the insert is written back onto
							// the comment object.
							long localDBIdx = textChatDBHelper
									.insertComment(textComment);
							textComment.setLocalDBIdx(localDBIdx);
							
							
							//////////////////// 알림창 띄우기 ////////////////////
							broadcastReceivedMessage(strPushType, strMsg_body);
							
							
							///////////////////Check 보내기 ///////////////////////
							String url = String.format("%s?act=check&uid=%s&chat_list_idx=%s", HeyWebProtocol.getChatUrl(this), strId, textComment.getMsgIdx());
							// Reports arrival to the chat endpoint using the stored uid and the
							// message's webidx. This happens after the row is stored and
							// broadcast; the notification comes last.
							httpManager.sendFile(url, "", null, null, HeyWebProtocol.REQUEST_CODE_CHAT_ARRIVED);
							
							//////////////////// 알림창 띄우기 ////////////////////
							checkChatNotification(notify, strAlert, textComment);
							
							
						} catch (Exception e2) {
							e2.printStackTrace();
						}
						
					} else if (strPushType.equals("TCHAT/READ")) {
						
						//채팅 상대가 읽었을때 표시 주기
						try {
							
							String room = json.getString("room");
							JSONArray jsonArray = json.getJSONArray("webidx");
							List<String> args = new ArrayList<String>();
							// The room is added to args before bindInList appends the webidx
							// values. The order of args must match the order of the placeholders
							// in the WHERE clause built below.
							args.add(room);
							String webIdx = bindInList(jsonArray, args);
							
							
							ContentValues values = new ContentValues();
							values.put("unread", TextComment.MSG_READ);
							
							// With webidx ["5","7"] this becomes room=? AND webidx IN (?,?), with
							// whereArgs [room, "5", "7"]. Every value is bound rather than written
							// into the SQL.
							String where = String.format("%s=? AND %s IN (%s)", "room", "webidx", webIdx);
							String[] whereArgs = args.toArray(new String[args.size()]);
							textChatDBHelper.update(values, where, whereArgs);
							
							broadcastReadFromYou(strPushType, strMsg_body);
							
						} catch (Exception e2) {
							e2.printStackTrace();
						}
						
					} else if (strPushType.equals("TCHAT/FAIL")) {
						
						//채팅 보내기 실패했는지
						
						try {
							// The failure update is not limited to a room; it marks every row
							// whose webidx is in the list.
							JSONArray jsonArray = json.getJSONArray("webidx");
							List<String> args = new ArrayList<String>();
							String webIdx = bindInList(jsonArray, args);
							
							
							ContentValues values = new ContentValues();
				            values.put("sendFail", TextComment.SEND_FAIL);
				             
				            String where = String.format("%s IN (%s)", "webidx", webIdx);
				            String[] whereArgs = args.toArray(new String[args.size()]);
							textChatDBHelper.update(values, where, whereArgs);
							
							// The broadcast passes the raw JSON body unchanged, so receivers parse
							// the webidx list themselves.
							broadcastFailtoYou(strPushType, strMsg_body);
							
						} catch (Exception e2) {
							e2.printStackTrace();
						}
						
					}else if(strPushType.equals("MANTOMAN")){
						// Same flow as PUSH, except that tapping the notification opens the
						// PAGE_MTM page.
						try{
							int nBadge = myApplication.getBadgeCount() + 1;
							myApplication.setBadgeCount(nBadge);
							
							//////////////////// 알림창 띄우기 ////////////////////
							String msg = json.getString("msg");
							String url = json.getString("url");

							boolean bNew = myApplication.checkAppVersion();
							if(bNew){
								//////////////////// 알림창 띄우기 ////////////////////
								notifyUpdate(strAlert, getResources().getString(R.string.app_name), msg, url);
							}else{
								//////////////////// 알림창 띄우기 ////////////////////
								notifyUser(strAlert, getResources().getString(R.string.app_name), msg, url, MainActivity.PAGE_MTM);	
							}
							
							
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
					

					
				} catch (JSONException e1) {
					// Parse errors and any other exception from a branch end here. Execution then
					// still reaches the wake-lock release below.
					e1.printStackTrace();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				
			}

		}

		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);

	}
	
	
	/**
	 * Builds one "?" per array element, separated by commas, and appends each element to args as a
	 * string. For example, [3,9] returns "?,?" and adds "3" and "9". An element that can't be read
	 * as a string throws JSONException.
	 */
	private static String bindInList(JSONArray array, List<String> args) throws JSONException {
		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < array.length(); i++) {
			if (i > 0) {
				placeholders.append(",");
			}
			placeholders.append("?");
			args.add(array.getString(i));
		}
		return placeholders.toString();
	}
	
	/**
	 * A notify value of "0" suppresses the notification entirely. Otherwise the user is notified
	 * when the screen is off, or when it is on but HeyTextChatActivity is not in the foreground.
	 */
	protected void checkChatNotification(String notify, String strMsg, TextComment textComment){
		
		//노티 체크 - 알림창이 꺼져있다면 그냥 
		if( !notify.equals("0") ){	
			
			//현재 화면 체크
			Context context = getApplicationContext();
			
			PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
			boolean screenOn = false;
			// isInteractive exists only from API 20 (KITKAT_WATCH); older devices use the
			// isScreenOn check instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
				screenOn = powerManager.isInteractive();
			} else {
				screenOn = powerManager.isScreenOn();
			}
			if (!screenOn) {
				
				String strTitle = String.format("%s", textComment.getFromNick());
				notifyUserTextChat(strMsg, strTitle, textComment, true);		
				
			}else{
				
				// With the screen on, the chat screen in the foreground already shows the message,
				// so no notification is posted.
				boolean bState = MatrixUtil.isForegroundActivity( context, HeyTextChatActivity.class);
				if(!bState){
					
					String strTitle = String.format("%s", textComment.getFromNick());
					notifyUserTextChat(strMsg, strTitle, textComment, true);			
				}
			}
		}
	}

	
	/**
	 * Sends the new chat body to in-app receivers registered for the CHAT_GCM action, together
	 * with its push type.
	 */
	private void broadcastReceivedMessage(String strTopic, String strMessage) {
	    // pass a message received from the service
	    Intent intent = new Intent();
	    intent.setAction("co.kr.welbevik.hey.CHAT_GCM");
	    intent.putExtra("co.kr.welbevik.hey.CHAT_TOPIC", strTopic);		    
	    intent.putExtra("co.kr.welbevik.hey.CHAT_MSGBODY", strMessage);	    
	    sendBroadcast(intent);
	    
	}
	
	
	/**
	 * Tells in-app receivers that the other side read the messages. The broadcast is sent after
	 * the database rows are already updated.
	 */
	private void broadcastReadFromYou(String strTopic, String strMessage) {
	    // pass a message received from the service
	    Intent intent = new Intent();
	    intent.setAction("co.kr.welbevik.hey.READ");
	    intent.putExtra("co.kr.welbevik.hey.READ_TOPIC", strTopic);		
	    intent.putExtra("co.kr.welbevik.hey.READ_MSGBODY", strMessage);	    
	    sendBroadcast(intent);
	}
	
	
	/**
	 * Tells in-app receivers that the listed messages failed to send. The rows already carry the
	 * SEND_FAIL flag at that point.
	 */
	private void broadcastFailtoYou(String strTopic, String strMessage) {
	    // pass a message received from the service
	    Intent intent = new Intent();
	    intent.setAction("co.kr.welbevik.hey.FAIL");
	    intent.putExtra("co.kr.welbevik.hey.FAIL_TOPIC", strTopic);
	    intent.putExtra("co.kr.welbevik.hey.FAIL_MSGBODY", strMessage);
	    sendBroadcast(intent);
	    
	}
	
	/**
	 * 업데이트 알림창
	 * @param alertMessage
	 * @param strTitle
	 * @param strMessage
	 * @param imgURL
	 */
	private void notifyUpdate(String alertMessage, String strTitle, String strMessage, String imgURL){

		// Any exception while building or posting the notification, including one from a failed
		// image download, is caught below. In that case nothing is shown.
		try{
	    	NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
	    	builder.setWhen(System.currentTimeMillis());
	    	builder.setTicker(alertMessage);
	    	builder.setSmallIcon(R.drawable.ic_launcher);
	    	builder.setAutoCancel(true);

	    	builder.setContentTitle(strTitle);
	    	builder.setContentText(strMessage);		
	    			    	
	    	// The ringer mode sets the alert. Silent gives default vibration and lights plus a
	    	// green light at 300 ms on and 1000 ms off. Vibrate gives the pattern {10,10,10,10},
	    	// which is a 10 ms wait and two 10 ms buzzes. Normal gives the default notification
	    	// sound.
	    	int ringmode = PhoneInfo.audioRingMode(this);
	    	switch (ringmode){
	    		case AudioManager.RINGER_MODE_SILENT:
	    			builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
	    			builder.setLights(Color.GREEN, 300, 1000);
	    			builder.setVibrate(new long[]{10, 10, 10, 10});
	    			break;
	    		case AudioManager.RINGER_MODE_VIBRATE:
	    			builder.setDefaults(Notification.DEFAULT_VIBRATE);
	    			builder.setVibrate(new long[]{10, 10, 10, 10});
	    			break;
	    		case AudioManager.RINGER_MODE_NORMAL:
	    			Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	    			builder.setSound(defaultSoundUri);
	    			break;
	    		default:
	    			break;	
	    	}
	    			    	
	    	//해당링크 강제로 띄우기
	    	Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
	    	// FLAG_ACTIVITY_NEW_TASK is needed because the view intent is launched from a service
	    	// rather than from an activity.
	    	notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	notificationIntent.setData(Uri.parse(myApplication.getMarketUrl()));
	    	// Request code 201501 is also used by notifyUser. With FLAG_UPDATE_CURRENT, each new
	    	// pending intent of that code overwrites the data and extras of the previous one.
	    	PendingIntent contentIntent = PendingIntent.getActivity(this, 201501, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | Intent.FLAG_ACTIVITY_NO_HISTORY);
	    	builder.setContentIntent(contentIntent);
	    	
	    	//이미지...	
	    	if(imgURL!=null&&imgURL.length()>0){
	    		// The image is downloaded synchronously on the worker thread. A null bitmap leaves
	    		// the notification without any expanded style.
	    		Bitmap src = getBitmapFromURL(imgURL);
		    	if(src != null){
		    		NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
		    		bigPictureStyle.bigPicture(src);
		    		
		    		bigPictureStyle.setSummaryText(strMessage);	
		    		builder.setStyle(bigPictureStyle);
		    	}
	    	}else{
	    		String msg = strMessage;
	    		String arrMsg[] = msg.split("\n");
				// Splitting yields at least one part unless the message is made only of line
				// breaks. The full message, not a single part, becomes the expanded text.
				if (arrMsg.length >= 1) {
					msg = strMessage;					
					NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
					bigTextStyle.bigText(msg);					
					builder.setStyle(bigTextStyle);
				}		    		
	    	}
	    	
	        NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	        nm.notify(MQTT_NOTIFICATION_UPDATE, builder.build());		
		}catch(Exception err){
			err.printStackTrace();
		}	
	}

	/**
	 * Builds the normal notice notification. Tapping it opens pageType, or the PIN lock screen
	 * when a lock is enabled, and an image URL turns it into a big-picture notification.
	 */
	private void notifyUser(String alertMessage, String strTitle, String strMessage, String imgURL, String pageType){

		try{
		    NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		    builder.setWhen(System.currentTimeMillis());
		    builder.setTicker(alertMessage);
		    builder.setSmallIcon(R.drawable.ic_launcher);
		    builder.setAutoCancel(true);
		
		    builder.setContentTitle(strTitle);
		    builder.setContentText(strMessage);		
			    
		    int ringmode = PhoneInfo.audioRingMode(this);
		    switch (ringmode){
		    	case AudioManager.RINGER_MODE_SILENT:
		    		builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
		    		builder.setLights(Color.GREEN, 300, 1000);
		    		builder.setVibrate(new long[]{10, 10, 10, 10});
		    		break;
		    	case AudioManager.RINGER_MODE_VIBRATE:
		    		builder.setDefaults(Notification.DEFAULT_VIBRATE);
		    		builder.setVibrate(new long[]{10, 10, 10, 10});
		    		break;
		    	case AudioManager.RINGER_MODE_NORMAL:
		    		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		    		builder.setSound(defaultSoundUri);
		    		break;
		    	default:
		    		break;	
		    }	    			    	
		    
		    Intent notificationIntent;
			// A lock value of "1" routes the tap to the PIN confirmation screen, whatever the
			// requested page.
			if(myApplication.loadLock().equals("1")){
				notificationIntent = new Intent(this, HeySettingPinLockActivity.class);						
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	    			
				notificationIntent.putExtra("USER_LOCK_TYPE", HeySettingPinLockActivity.KEY_USER_LOCK_TYPE_CONFIRM_MAIN);						
			}else{
				// The main page is reached through HeyLogoActivity, while every other page opens
				// MainActivity directly. Both receive the page in the KEY_PAGE extra.
				if(pageType.equals(MainActivity.PAGE_MAIN)){
					notificationIntent = new Intent(this, HeyLogoActivity.class);	//스플레쉬는 로그인으로 가능하게
					notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					notificationIntent.putExtra(MainActivity.KEY_PAGE, pageType);
				}else{
					notificationIntent = new Intent(this, MainActivity.class);	    			
					notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);	    			
					notificationIntent.putExtra(MainActivity.KEY_PAGE, pageType);
				}
			}
		    // Shares request code 201501 with notifyUpdate, so both kinds of notification reuse
		    // one pending-intent slot and the newest extras win.
		    PendingIntent contentIntent = PendingIntent.getActivity(this, 201501, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | Intent.FLAG_ACTIVITY_NO_HISTORY);		    
		    builder.setContentIntent(contentIntent);
		    
		    //이미지...	
		    if(imgURL!=null&&imgURL.length()>0){
		    	// The url field doubles as an image address here; an empty string gives the
		    	// big-text style instead.
		    	Bitmap src = getBitmapFromURL(imgURL);
			    if(src != null){
			    	NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
			    	bigPictureStyle.bigPicture(src);
			    	
			    	bigPictureStyle.setSummaryText(strMessage);	
			    	builder.setStyle(bigPictureStyle);
			    }
		    }else{
		    	String msg = strMessage;
		    	String arrMsg[] = msg.split("\n");
		    	// As in notifyUpdate, the full message becomes the expanded text whenever the
		    	// split yields at least one part.
		    	if (arrMsg.length >= 1) {
		    		msg = strMessage;
		    		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		    		bigTextStyle.bigText(msg);
		    		builder.setStyle(bigTextStyle);
		    	}		    		
		    }
        
	        NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	        nm.notify(MQTT_NOTIFICATION_UPDATE, builder.build());		
		}catch(Exception err){
			err.printStackTrace();
		}	
	}
	
	/**
	 * 1:1 톡톡	알람
	 * @param alertMessage
	 * @param strTitle
	 * @param textComment
	 * @param isVibrate
	 */
	private void notifyUserTextChat(String alertMessage, String strTitle, TextComment textComment, boolean isVibrate){
		
		try{	
			Intent nextIntent = null;	   
			// MSG_SPEAK messages open the alarm page of MainActivity; all other messages open the
			// sender's chat room. With the lock set to "1", both go through the PIN screen, which
			// receives the same room and user extras.
			if(textComment.getMsgType().equals(TextComment.MSG_SPEAK)){
				if(myApplication.loadLock().equals("1")){
					nextIntent = new Intent(this, HeySettingPinLockActivity.class);						
					nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);	    			
					nextIntent.putExtra("USER_LOCK_TYPE", HeySettingPinLockActivity.KEY_USER_LOCK_TYPE_CONFIRM_MAIN);
				}else{
					nextIntent = new Intent(this, MainActivity.class);
					nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);	
					nextIntent.putExtra(MainActivity.KEY_PAGE, MainActivity.PAGE_ALARM);	
				}
			}else{
				// The PIN screen receives the room, sender and BACK_STACK extras so that it can
				// continue into the chat after confirmation.
				if(myApplication.loadLock().equals("1")){
					nextIntent = new Intent(this, HeySettingPinLockActivity.class);
					/* 액티비티 삭제 */	
					nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);					
					nextIntent.putExtra("USER_LOCK_TYPE", HeySettingPinLockActivity.KEY_USER_LOCK_TYPE_CONFIRM_TEXTCHAT);
					nextIntent.putExtra("ROOM_IDX", textComment.getChatRoom());
					nextIntent.putExtra("USER_IDX", textComment.getFromUser());
					nextIntent.putExtra("USER_NICK", textComment.getFromNick());	 
					nextIntent.putExtra("BACK_STACK", "1");
				}else{
					nextIntent = new Intent(this, HeyTextChatActivity.class);
					/* 액티비티 삭제 */	
					nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					nextIntent.putExtra("ROOM_IDX", textComment.getChatRoom());
					nextIntent.putExtra("USER_IDX", textComment.getFromUser());
					nextIntent.putExtra("USER_NICK", textComment.getFromNick());	
					nextIntent.putExtra("BACK_STACK", "1");
				}
			}
			
			// addParentStack adds the parent activities declared for HeyLogoActivity in the
			// manifest, so Back from the opened screen walks that stack instead of leaving the
			// app.
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
			stackBuilder.addParentStack(HeyLogoActivity.class);
			stackBuilder.addNextIntent(nextIntent);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for all chat
			// notifications. A newer message therefore replaces the room and user extras.
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
			
			String msgText = "";
			// Picture messages show a fixed placeholder label instead of the comment text.
			if(textComment.getPictureUrl().length()>0){
				msgText = "(사진)";
			}else{
				msgText = textComment.getComment();
			}
			
			NotificationCompat.Builder builder2 = new NotificationCompat.Builder(this);		
			builder2.setContentIntent(resultPendingIntent);	
			builder2.setSmallIcon(R.drawable.ic_launcher);
			builder2.setWhen(System.currentTimeMillis());
			builder2.setContentTitle(strTitle);
			builder2.setContentText(msgText);			    	
			builder2.setAutoCancel(true);		

			int ringmode = PhoneInfo.audioRingMode(this);
			switch (ringmode) {
			case AudioManager.RINGER_MODE_SILENT:
				builder2.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
				builder2.setLights(Color.GREEN, 300, 1000);
				builder2.setVibrate(new long[] { 10, 10, 10, 10 });
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				// isVibrate only matters in vibrate mode; both calls from checkChatNotification
				// pass true.
				if(isVibrate){
					builder2.setDefaults(Notification.DEFAULT_VIBRATE);
					builder2.setVibrate(new long[] { 10, 10, 10, 10 });
				}
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				Uri defaultSoundUri = RingtoneManager
							.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				builder2.setSound(defaultSoundUri);
				break;
			default:
				break;
			}
				    
	        NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	        // The ticker alert text is not set for chat notifications, unlike notifyUpdate and
	        // notifyUser.
	        nm.notify(MQTT_NOTIFICATION_UPDATE, builder2.build());		
		}catch(Exception err){
			err.printStackTrace();
		}	
	}

	
	/**
	 * Downloads src with a blocking HTTP GET and decodes it. The result is null on an IOException
	 * or when the data can't be decoded as an image.
	 */
	public static Bitmap getBitmapFromURL(String src) {
        Bitmap bitmap = null;		
        HttpURLConnection connection = null;
        InputStream input = null;
        try {
            URL url = new URL(src);
            // The cast assumes an http or https URL. Only IOException is caught here, so any other
            // exception reaches the caller's catch block.
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            input = connection.getInputStream();
            // decodeStream returns null, rather than throwing, for data it can't decode.
            bitmap = BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed and the connection disconnected on every exit, including after
            // a failed connect.
            try {
                if (input != null) input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (connection != null) connection.disconnect();
        }
        return bitmap;
    }	
	
	
}
