/*
 * Runs one chat room: it shows the room's bubbles from a local database, polls the server every 20
 * seconds for the room's messages, and sends text, or photos uploaded over FTP, to the other user.
 * Five broadcast receivers take pushed chat, read and failure events and hand them, as Messages,
 * to the single m_Handler. HTTP results from HttpManager reach the same handler through
 * onJsonResult_HTTP, keyed by request code. All list changes therefore run on the main thread.
 * Sent bubbles are matched back to server replies by their text (sendList), their picture URL, or
 * the local DB index used for timeouts.
 */
package co.kr.welbevik.hey;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class HeyTextChatActivity extends Activity implements View.OnClickListener, 
																IHttpCallback,
																IHttpUpload,
																INoticeDialogListener,
																IReport,
																ITextChatListener {

	/**
	 * Extra keys other screens use to open this room; KEY_BACK_STACK decides where back goes: "0"
	 * finishes this screen, any other value, including the "1" put by notifications, restarts
	 * HeyLogoActivity with CLEAR_TOP.
	 */
	public static final String KEY_BACK_STACK = "BACK_STACK";
	public static final String TEXTCHAT_ROOM_IDX = "ROOM_IDX";
	public static final String TEXTCHAT_USER_IDX = "USER_IDX";
	public static final String TEXTCHAT_USER_NICK= "USER_NICK";
	
	/**
	 * Request codes for startActivityForResult, told apart in onActivityResult; the two sizes are
	 * the exact target passed to createResizeImage.
	 */
	private final int PICTURE_CAMERA = 100;
	private final int PICTURE_GALLARY = 101;
	private final int IMAGE_WIDTH = 960;
	private final int IMAGE_HEIGHT = 720;
	
	private ImageButton btnAttach;
	private Button  btnSend;
	private ListView chattingListView;
	private TextView txtTitle;
	private EditText editTextInput;
	private TextChatArrayAdapter chatAdapter;
	private Button btnMenu; 
	private Button btnBack;
	private Button btnReport;
	private Button btnBlock;
	private Button btnExit;
	private ImageButton btnProfile;
	private LinearLayout menuLayout;
	/**
	 * True while the drop-down submenu is open; flipped by the menu button and read by
	 * slidingMenuAnimationListener to decide when to show or hide the layout.
	 */
	private boolean isSubmenuVisual;
	
	/**
	 * Set just before the camera is launched and passed as EXTRA_OUTPUT, so the camera writes the
	 * photo to this path; onActivityResult reads it back.
	 */
	private File outputImagefile;
	private String chatRoomIdx = "";
	private String chatUserIdx = "";
	private String chatUserNick = "";
	private String backStack = "";
	/**
	 * Text bubbles waiting for a REQUEST_CODE_CHAT_SEND reply; the reply is matched by message
	 * text, and onTimeOut also removes entries from it.
	 */
	private ArrayList<TextComment> sendList = new ArrayList<TextComment>();
	/**
	 * Overwritten by every resend, so only the most recent resend can be flipped back to failed by
	 * a rejected reply.
	 */
	private TextComment reSendComment = null;	//다시 보내기 응답을 받을 말풍선
	
	private HeyApplication myApplication;
	private HttpManager httpManager;
	/**
	 * Used directly by the polling reply to look up and insert rows, besides the adapter's own
	 * helper.
	 */
	private TextChatDBHelper textChatDBHelper;
   
	//채팅방의 메세지를 약 20초마다 서버에서 받아옴.
	private Runnable pollingChatTask = new Runnable() {
		@Override
		public void run() {
			// Any exception is only logged; the finally block reposts this task after 15000 + 5000
			// = 20000 ms either way, so polling keeps going until onDestroy removes the callback.
			try {
				// With no user id in memory, it is read back from the stored account and also
				// saved under MQTT_USERIDX, so the request below always carries an id.
				if( myApplication.getMyProfile().getUserIdx().equals("") )
				{
					String myIdToken = myApplication.readAccount( HeyTextChatActivity.this );
					myApplication.getMyProfile().setUserIdx( myIdToken );
					
					SharedPreferences pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					editor.putString( "MQTT_USERIDX", myIdToken );
					editor.commit();
				}

				//자신의 아이디를 가지고 채팅방의 모든 정보를 받아옴.
				String params = HeyDataObject.getChatContentsForRoom(
						myApplication.getMyProfile().getUserIdx(),
						chatRoomIdx);
				
				// The reply comes back through onJsonResult_HTTP and is handled in the
				// REQUEST_CODE_CHAT_POLLING case.
				httpManager.sendRequest(HeyWebProtocol.getMainUrl(HeyTextChatActivity.this), 
											 params, 
											 HeyWebProtocol.REQUEST_CODE_CHAT_POLLING);
				
			} catch (Exception e) {

				e.printStackTrace();
				
			} finally {

				//약 20초마다 채팅방의 모든 메세지를 가지고 옴.
				m_Handler.postDelayed(pollingChatTask, (15 * 1000) + 5000 );
			}
		}
	};
	

	//테이블 셋팅 및 시작
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_hey_textchat);
	
		ActivityStack.getInstance().regOnCreateState(this);

		myApplication = HeyApplication.getInstance();
		//채팅 알림을 지우고 배지 수를 초기화
		myApplication.cancelNotification( HeyTextChatActivity.this, HeyService.MQTT_NOTIFICATION_UPDATE );
		// Opening a room clears the chat notification (same id as notifyUserTextChat uses) and
		// resets the badge count.
		myApplication.setBadgeCount(0);

		//구글 추적을 위해
		Tracker tracker = myApplication.getTracker( HeyApplication.TrackerName.APP_TRACKER );
		
		//성별에 따라서 트랙 부르는 이름 변경
	    String screenName = "채팅 화면";
		// Only an exact "M" gets the first suffix; any other value, including empty, is reported
		// with the second.
		if( myApplication.getMyProfile().getUserGender().equals( "M" )){
			screenName += "(남자)";
		}else{
			screenName += "(여자)";
		}

		//화면 이름을 구글 추적에 보냄
		tracker.setScreenName( screenName );
	    tracker.send(new HitBuilders.AppViewBuilder().build());
		
		//HTTP 통신
		httpManager = new HttpManager( this );
		httpManager.setOnHttpCallback( this );
		
		if( textChatDBHelper == null )
			textChatDBHelper = new TextChatDBHelper( this );
		
		//어떤 채팅방에 들어갈 것인지 정하는 부분.
		Bundle bundle = getIntent().getExtras();
		// Without extras the room and user ids stay empty and backStack stays "", which is not
		// "0", so back then goes to HeyLogoActivity.
		if( bundle != null )
		{
			chatRoomIdx = bundle.getString( TEXTCHAT_ROOM_IDX );
			chatUserIdx = bundle.getString( TEXTCHAT_USER_IDX );
			chatUserNick= bundle.getString( TEXTCHAT_USER_NICK );
			// A missing back-stack extra defaults to "0", meaning back simply closes this screen.
			backStack = bundle.getString( KEY_BACK_STACK, "0" );
		}
		
		txtTitle = (TextView) findViewById(R.id.txt_left_title);
		txtTitle.setText( chatUserNick );
		
		editTextInput = (EditText) findViewById(R.id.editTxt); 
		editTextInput.requestFocus();
		
		btnProfile = (ImageButton)findViewById( R.id.btn_left_profile );
		btnProfile.setOnClickListener( this );
		
		btnSend = (Button)findViewById( R.id.send );
		btnSend.setOnClickListener( this );
		
		btnAttach = (ImageButton)findViewById( R.id.btn_attach );
		btnAttach.setOnClickListener( this ); 
		
		btnMenu = (Button)findViewById(R.id.btn_right_menu);
		btnMenu.setOnClickListener( this );
		
		btnBack = (Button)findViewById( R.id.btn_back );
		btnBack.setOnClickListener( this );
		
		btnReport = (Button)findViewById( R.id.btn_report );
		btnReport.setOnClickListener( this );
		
		btnBlock = (Button)findViewById( R.id.btn_block );
		btnBlock.setOnClickListener( this );
		
		btnExit = (Button)findViewById( R.id.btn_exit );
		btnExit.setOnClickListener( this );
		
		menuLayout = (LinearLayout)findViewById( R.id.subMenuLayout );
		menuLayout.setTop( -100 );
		
		// The activity is passed as the adapter's listener, which is how the profile, image,
		// resend, cancel and timeout callbacks below are reached.
		chatAdapter = new TextChatArrayAdapter( this, android.R.layout.list_content, chatRoomIdx, this );
		chattingListView = (ListView)findViewById( R.id.msglist );
		chattingListView.setAdapter( chatAdapter );
		// ALWAYS_SCROLL keeps the newest bubble in view each time one is added.
		chattingListView.setTranscriptMode( ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL );
		chattingListView.setDivider(null);
		chatAdapter.reload();
		
		// Same id recovery as in pollingChatTask, done here so the first poll 100 ms later already
		// has an id.
		if( myApplication.getMyProfile().getUserIdx().length() == 0 )
		{
			String myIdToken = myApplication.readAccount( this );
			myApplication.getMyProfile().setUserIdx( myIdToken );
			
			SharedPreferences pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString( "MQTT_USERIDX", myIdToken );
			editor.commit();
		}
		
		// First poll almost at once; after that pollingChatTask reschedules itself every 20
		// seconds.
		m_Handler.postDelayed( pollingChatTask, 100 );
		
		// Registered once for the screen's life; onDestroy unregisters them.
		startBrocastReceiver();
	}

	
	//채팅, 읽음, 실패, 화면 켜짐 인텐트를 받는 receiver 등록
	public void startBrocastReceiver()
	{
		// Each filter holds one action, and every receiver checks that action again before acting;
		// the whole block is in one try, so an exception stops any later registrations.
		try{
			//CHAT 값 들어오는 인텐트로 Receiver 를 맵핑
			IntentFilter intentFilter  = new IntentFilter( "co.kr.welbevik.hey.CHAT" );
			registerReceiver( brocastChatReceiver, intentFilter );

			//GCM
			IntentFilter intentGcmFilter  = new IntentFilter( "co.kr.welbevik.hey.CHAT_GCM" );
			registerReceiver( brocastChatGCMReceiver, intentGcmFilter );
						
			//상대방이 메세지를 읽었다는 알림을 받기 위한 것.
			IntentFilter intentReadFilter  = new IntentFilter( "co.kr.welbevik.hey.READ" );
			registerReceiver( brocastReadFromYou, intentReadFilter );
			
			//메세지 전송 실패 알림을 받기 위한 것.
			IntentFilter intentFailFilter  = new IntentFilter( "co.kr.welbevik.hey.FAIL" );
			registerReceiver( brocastFailtoYou, intentFailFilter );
			
			//화면이 켜질 때 대화내용 리스트를 다시 불러오기 위한 것.
			IntentFilter intentScreenFilter = new IntentFilter( Intent.ACTION_SCREEN_ON );
			registerReceiver( broadcastScreenLockReceiver, intentScreenFilter );
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	//화면이 켜지면 대화 목록을 다시 불러옴
	private BroadcastReceiver broadcastScreenLockReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			try
			{
				String action = intent.getAction();
				// Reloading on screen-on picks up whatever was saved while the screen was off.
				if( action.equals( Intent.ACTION_SCREEN_ON ) )
				{
					Log.d( "HeyTextChatActivity", "SCREEN ON" );
					if( chatAdapter != null ){
						chatAdapter.reload();
					}
				}
				
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	
	//메세지가 오는 경우는 , 여기서 받는다.
	//messageID, messageBody 받는다.
	private BroadcastReceiver brocastChatReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			try
			{
				String action = intent.getAction();
				if( action.equals( "co.kr.welbevik.hey.CHAT" ) )
				{
					String strTopic = intent.getStringExtra( "co.kr.welbevik.hey.CHAT_TOPIC" );
					String strJson = intent.getStringExtra( "co.kr.welbevik.hey.CHAT_MSGBODY" );
					
					// The MQTT payload is parsed into a TextComment and marked unread before it is
					// routed.
					TextComment comment = HeyDataObject.GetObjectFromTextMsg( strJson );
					
					comment.setUnread( TextComment.MSG_UNREAD );
					
					// Messages for any other room only raise a status-bar notification; only this
					// room's messages reach the list.
					if( ! comment.getChatRoom().equals( chatRoomIdx ) ){
						String title = String.format( "%s", comment.getFromNick() );
						String newMessage = HeyTextChatActivity.this.getResources().getString( R.string.notify_new_message );
						notifyUserTextChat( newMessage, title, comment );
					}else{
						// The comment travels as a Parcelable in the Message bundle, so the list
						// is changed only inside m_Handler.
						Message msg = m_Handler.obtainMessage();
						msg.what = MQTT_RECEIVE_MSG;
						Bundle bundle = new Bundle();
						bundle.putString( "topic", strTopic );
						bundle.putParcelable( "msg-data", comment );
						msg.setData( bundle );
						m_Handler.sendMessage( msg );
					}
				}
				
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	
	//GCM으로 받은 채팅 메세지
	//messageID, messageBody
	private BroadcastReceiver brocastChatGCMReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			try
			{
				String action = intent.getAction();
				if( action.equals( "co.kr.welbevik.hey.CHAT_GCM" ) )
				{
					String strTopic = intent.getStringExtra( "co.kr.welbevik.hey.CHAT_TOPIC" );
					String strJson = intent.getStringExtra( "co.kr.welbevik.hey.CHAT_MSGBODY" );
					
					// Same routing as the MQTT receiver; only the parser differs for the GCM
					// payload.
					TextComment comment = HeyDataObject.GetObjectFromTextMsgFromGcm( strJson );
					
					comment.setUnread( TextComment.MSG_UNREAD );
					
					if( ! comment.getChatRoom().equals( chatRoomIdx ) ){
						String title = String.format( "%s", comment.getFromNick() );
						String newMessage = HeyTextChatActivity.this.getResources().getString( R.string.notify_new_message );
						notifyUserTextChat( newMessage, title, comment );	//디바이스의 설정에 따라서 벨 및 진동 설정이 울리면서 상태바에 메세지 알림을 출력함.
					}else{
						Message msg = m_Handler.obtainMessage();
						msg.what = MQTT_RECEIVE_MSG;
						Bundle bundle = new Bundle();
						bundle.putString( "topic", strTopic );
						bundle.putParcelable( "msg-data", comment );
						msg.setData( bundle );
						m_Handler.sendMessage( msg );
					}
				}
				
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	
	//상대방이 메세지를 읽었다는 알림을 받는 부분
	private BroadcastReceiver brocastReadFromYou = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			try
			{
				String action = intent.getAction();
				if( action.equals( "co.kr.welbevik.hey.READ" ) )
				{
					String strTopic = intent.getStringExtra( "co.kr.welbevik.hey.READ_TOPIC" );
					String strJson = intent.getStringExtra( "co.kr.welbevik.hey.READ_MSGBODY" );
					
					// The read payload is passed on as a raw JSON string and parsed in the
					// MQTT_READ_MSG case.
					Message msg = m_Handler.obtainMessage();
					msg.what = MQTT_READ_MSG;
					Bundle bundle = new Bundle();
					bundle.putString( "topic", strTopic );
					bundle.putString( "msg-data", strJson );
					msg.setData( bundle );
					m_Handler.sendMessage( msg );
				}
				
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	
	
	//메세지 전송 실패 알림을 받는 부분
	private BroadcastReceiver brocastFailtoYou = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			try
			{
				String action = intent.getAction();
				if( action.equals( "co.kr.welbevik.hey.FAIL" ) )
				{
					String strTopic = intent.getStringExtra( "co.kr.welbevik.hey.FAIL_TOPIC" );
					String strJson = intent.getStringExtra( "co.kr.welbevik.hey.FAIL_MSGBODY" );
					
					Message msg = m_Handler.obtainMessage();
					msg.what = MQTT_FAIL_MSG;
					Bundle bundle = new Bundle();
					bundle.putString( "topic", strTopic );
					bundle.putString( "msg-data", strJson );
					msg.setData( bundle );
					m_Handler.sendMessage( msg );
				}
				
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * These codes share one switch with the HTTP request codes that onJsonResult_HTTP puts in
	 * msg.what, so no request code may equal 2 to 5.
	 */
	private final int MQTT_RECEIVE_MSG = 2;
	private final int MQTT_READ_MSG = 3;
	private final int MQTT_FAIL_MSG = 4;
	private final int UPDATE_PROGRESS = 5;
	/**
	 * Created in a field initializer, so it is bound to the thread that builds the activity, the
	 * main thread; messages from receivers, HTTP callbacks and the upload thread are all handled
	 * there.
	 */
	private Handler m_Handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			
			//대화 메세지가 왔을 때
			case MQTT_RECEIVE_MSG:
			{
				Bundle bundle = msg.getData();
				String strTopic = bundle.getString( "topic" );
				
				final TextComment msgObject = (TextComment)bundle.getParcelable( "msg-data" );
				// The room is checked again, then the server is told the list has been read, so
				// the sender can see a read mark.
				if( msgObject.getChatRoom().equals( chatRoomIdx ) )
				{
					chatAdapter.add( msgObject );
					chatAdapter.notifyDataSetChanged();
					
					//메세지를 읽었다고 보낸다.
					sendReadYourMsgList();
				}
				
				// An empty nickname, from an intent without one, is filled from the first incoming
				// message's sender.
				if( chatUserNick != null && chatUserNick.equals("") )
				{
					chatUserNick = msgObject.getFromNick();
					txtTitle.setText( chatUserNick );
				}
			}
			break;
			
			//메시지를 읽었다는 정보를 받았을 때
			case MQTT_READ_MSG:
				
				try
				{
					JSONObject jsonObject = new JSONObject( msg.getData().getString( "msg-data" ) );
					// Every right-aligned bubble (sent by this user) is marked read, but only when
					// the payload's room is this room.
					for( int ix = 0 ; ix < chatAdapter.getCount() ; ++ix )
					{
						TextComment comment = chatAdapter.getItem( ix );
						if( comment.getAlignType() == TextComment.Comment_Right && jsonObject.getString( "room" ).equals( chatRoomIdx ) )
						{
							comment.setUnread( TextComment.MSG_READ );
						}
					}
					
					chatAdapter.notifyDataSetChanged();
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				
				break;
			
			//메시지가 제대로 안갔을 때
			case MQTT_FAIL_MSG:
			{
				String jsonText = msg.getData().getString( "msg-data" );
				try
				{
					JSONObject jsonObject = new JSONObject( jsonText );
					String strReturnCode = jsonObject.getString( "return_code" );

				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			break;
			
			case UPDATE_PROGRESS:
			{
				Bundle bundleProgress = msg.getData();
				// The bubble object and the cumulative byte count come from fileUpload; the
				// adapter draws progress against the max size set there.
				TextComment comment = (TextComment)bundleProgress.getParcelable( "OBJECT" );
				int iProgress = bundleProgress.getInt( "TRANS" );
				comment.setCurrentSize( iProgress );
				chatAdapter.notifyDataSetChanged();
			}
			break;
				
			case HeyWebProtocol.REQUEST_CODE_CHAT_SEND:
			{
				//메세지 보냈을때 얻는 http 응답
				String jsonText = msg.getData().getString( "data" );
				try
				{
					JSONObject jsonObject = new JSONObject( jsonText );
					
					String strReturnCode = jsonObject.getString( "return_code" );
					String chatMsg = jsonObject.getString( "msg" );
					
					TextComment item = null;
					// The first pending bubble with the same text is taken out; with two identical
					// texts in flight, replies pair with them in list order.
					for( int ix = 0 ; ix < sendList.size() ; ++ix )
					{
						item = sendList.get( ix );
						if( item.getComment().equals( chatMsg ) )
						{
							sendList.remove( item );
							break;
						}
					}
					
					// If no entry matched, item holds the last entry looked at (or null for an
					// empty list), so comparing its text again stops a wrong bubble being updated.
					if( strReturnCode.equals( "S000" ) && item != null && item.getComment().equals( chatMsg ) )
					{
						//전송 성공
						String chatIdx = jsonObject.getString( "chat_idx" );
						String chatLstIdx = jsonObject.getString( "chat_list_idx" );
						item.setChatRoom( chatIdx );
						item.setMsgIdx( chatLstIdx );
						item.setUnread( TextComment.MSG_UNREAD );
						chatAdapter.update( item );
					}
					else if( strReturnCode.equals( "B888" ) ||
							 strReturnCode.equals( "B999" ))
					{
						//전송 실패
						chatAdapter.remove( item );
						
						String msgStr = jsonObject.getString("msg");
						
						HeyNoticeDialog noticeDialog = new HeyNoticeDialog( HeyTextChatActivity.this );
						noticeDialog.setDialogType( HeyNoticeDialog.TYPE_OK );
						noticeDialog.setIconType( HeyNoticeDialog.ICON_EXCLAMATION );
						noticeDialog.setMessage( msgStr );
						noticeDialog.show();
					}
					else if( strReturnCode.equals( "C003" ))
					{
						String msgStr = jsonObject.getString("msg");
						
						HeyNoticeDialog noticeDialog = new HeyNoticeDialog( HeyTextChatActivity.this );
						noticeDialog.setDialogType( HeyNoticeDialog.TYPE_OK );
						noticeDialog.setIconType( HeyNoticeDialog.ICON_EXCLAMATION );
						noticeDialog.setMessage( msgStr );
						noticeDialog.show();
					}
					
					chatAdapter.notifyDataSetChanged();
					
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}	
			break;
			
			case HeyWebProtocol.REQUEST_CODE_CHAT_SENDIMAGE:
			{
				//이미지를 보냈을 때 얻는 http 응답
				String jsonText = msg.getData().getString( "data" );
				try
				{
					JSONObject jsonObject = new JSONObject( jsonText );
					
					String strReturnCode = jsonObject.getString( "return_code" );
					String docURL = jsonObject.getString( "url" );
					
					TextComment item = null;
					// Image replies carry the uploaded URL, which fileUpload set on the bubble
					// before sending, so the bubble is found by picture URL.
					for( int ix = 0 ; ix < chatAdapter.getCount() ; ++ix )
					{
						item = chatAdapter.getItem( ix );
						if( item.getPictureUrl().equals( docURL ) )
						{
							break;
						}
					}
					
					if( strReturnCode.equals( "S000"  ))
					{
						String chatIdx = jsonObject.getString( "chat_idx" );
						String chatLstIdx = jsonObject.getString( "chat_list_idx" );
						
						item.setChatRoom( chatIdx );
						item.setMsgIdx( chatLstIdx );
						item.setPictureUrl( docURL );
						item.setUnread( TextComment.MSG_UNREAD );
						chatAdapter.update( item );
					}
					else if( strReturnCode.equals( "B888" ) || 
							 strReturnCode.equals( "B999" ))
					{
						//전송 실패
						chatAdapter.remove( item );
						
						String msgStr = jsonObject.getString("msg");
						
						HeyNoticeDialog noticeDialog = new HeyNoticeDialog( HeyTextChatActivity.this );
						noticeDialog.setDialogType( HeyNoticeDialog.TYPE_OK );
						noticeDialog.setIconType( HeyNoticeDialog.ICON_EXCLAMATION );
						noticeDialog.setMessage( msgStr );
						noticeDialog.show();
					}
					
					chatAdapter.notifyDataSetChanged();
					
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}	
			break;
			
			case HeyWebProtocol.REQUEST_CODE_CHAT_OUT:
			{
				//채팅방 나가기 버튼을 눌렀을 때
				String jsonText = msg.getData().getString( "data" );
				try
				{
					JSONObject jsonObject = new JSONObject( jsonText );
					
					String strReturnCode = jsonObject.getString( "return_code" );

					//채팅방 나가기 성공
					if( strReturnCode.equals( "S000" ) )
					{
						chatAdapter.out( chatRoomIdx );
						
						moveTaskToBack( false );
						finish();
				        overridePendingTransition( R.anim.fade, R.anim.slide_out_right );
					}
					
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}	
			break;
			
			case HeyWebProtocol.REQUEST_CODE_CHAT_CANCEL:
			{
				//보낸 메세지 삭제에 대한 응답
				String jsonText = msg.getData().getString( "data" );
				try
				{
					JSONObject jsonObject = new JSONObject( jsonText );
					
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			break;
			
			case HeyWebProtocol.REQUEST_CODE_CHAT_RESEND:
			{
				//메세지 다시 보내기에 대한 응답
				String jsonText = msg.getData().getString( "data" );
				try
				{
					JSONObject jsonObject = new JSONObject( jsonText );
					// The bubble was already shown as sent by onClickReSend; a refusal turns it
					// back to failed.
					if( jsonObject.getString( "return_code" ).equals( "S000" ) == false && reSendComment != null )
					{
						//서버가 거절하면 다시 실패로 표시
						reSendComment.setSendFail( TextComment.SEND_FAIL );
						chatAdapter.update( reSendComment );
						chatAdapter.notifyDataSetChanged();
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
					
			}
			break;
			
			case HeyWebProtocol.REQUEST_CODE_CHAT_BLOCK:
			{
				//상대방 차단에 대한 http 응답
				String jsonText = msg.getData().getString( "data" );
				try
				{
					JSONObject jsonObject = new JSONObject( jsonText );

					String strReturnCode = jsonObject.getString( "return_code" );
					
					// The success dialog uses RETURN_BAN_USER, so its OK button leads to
					// onClickOk, which leaves the room.
					if( strReturnCode.equals( "S000" ) )
					{
						HeyNoticeDialog noticeDialog = new HeyNoticeDialog(HeyTextChatActivity.this);
						noticeDialog.setDialogType( HeyNoticeDialog.TYPE_OK );
						noticeDialog.setIconType( HeyNoticeDialog.ICON_EXCLAMATION );
						noticeDialog.setOnNoticeListener( HeyTextChatActivity.this );
						noticeDialog.setReturnType( HeyNoticeDialog.RETURN_BAN_USER );
						noticeDialog.setMessage( getString(R.string.chat_block_ok) );
						noticeDialog.show();
						
					}
					
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}	
			break;
			
			case HeyWebProtocol.REQUEST_CODE_CHAT_MYUNREAD:
			{
				//읽지 않은 내 메세지 목록 요청에 대한 응답
				String jsonText = msg.getData().getString( "data" );
				try
				{
					JSONObject jsonObject = new JSONObject( jsonText );

					String strReturnCode = jsonObject.getString( "return_code" );
					
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			break;
			
			case HeyWebProtocol.REQUEST_CODE_CHAT_READ_YOURMSG:
			{
				//읽음 처리 응답을 받으면 목록을 갱신
				String jsonText = msg.getData().getString( "data" );
				try
				{
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							
							chatAdapter.notifyDataSetChanged();
						}
					});
					
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}		
			break;
			
			case HeyWebProtocol.REQUEST_CODE_CHAT_POLLING:
			{
				//서버에서 받은 채팅방 메세지 목록을 로컬 DB에 저장
				String jsonText = msg.getData().getString( "data" );
				try
				{
					JSONObject jsonObject = new JSONObject( jsonText );
					
					String strCode = jsonObject.getString( "return_code" );
					// A null or absent "lists" field is skipped, so an empty room reply changes
					// nothing.
					if( strCode.equals( "S000" ) && jsonObject.isNull( "lists" ) == false )
					{
						boolean isReload = false;
						JSONArray jsonArray = jsonObject.getJSONArray( "lists" );
						
						for( int ix = 0 ; ix < jsonArray.length() ; ++ix )
						{
							JSONObject jObj = jsonArray.getJSONObject( ix );
							
							String strFromUser = jObj.getString( "from" );
							String strMsgIndex = jObj.getString( "webidx" );
							String strRoomIndex = jObj.getString( "room" );
							String strDate = jObj.getString( "date" );
							String strTime = jObj.getString( "time" );
							
							//채팅방에 저장된 내용이 없다면 Comment_Timeline( 가운데 날짜 표시 ) 생성
							String strQuery = String.format( "SELECT idx, webidx, room, alignType, userFrom, userTo, date, time, profile, picture, msg, userFromNick, unread, sendFail FROM %s WHERE %s='%s' ORDER BY idx DESC LIMIT 1",
									"tx_textChat",
									"room",
									strRoomIndex.replace( "'", "''" ));
							
							// If the room has no saved row yet, a date separator row is inserted
							// first, so it comes before the first message.
							if( chatAdapter.getTextChatDBHelper().selectComments( strQuery ).size() == 0 )
							{
								TextComment timeLine = new TextComment( TextComment.Comment_Timeline, 
																				  "", 
																				  strDate, 
																				  strTime );
								
								timeLine.setChatRoom( strRoomIndex );
								timeLine.setComment( strDate );
								
								long dbIdx = textChatDBHelper.insertComment( timeLine );
								timeLine.setLocalDBIdx( dbIdx );
							}
							
							//중복 방지를 위해 메세지 인덱스로 이미 저장된 메세지인지 확인
							strQuery = String.format( "SELECT idx, webidx, room, alignType, userFrom, userTo, date, time, profile, picture, msg, userFromNick, unread, sendFail FROM %s WHERE %s='%s' AND %s='%s' ORDER BY idx DESC LIMIT 1",
									"tx_textChat",
									"room",
									strRoomIndex.replace( "'", "''" ),
									"webidx",
									strMsgIndex.replace( "'", "''" ) );
							
							if( textChatDBHelper.selectComments( strQuery ).size() == 0 )
							{
								isReload = true;
								String myIdtoken = myApplication.getMyProfile().getUserIdx();

								TextComment item = HeyDataObject.GetObjectFromTextMsg( jObj.toString() );
								// Messages from this user are put on the right and stored as read;
								// others go left as unread, or become separators for timeline
								// types.
								if( myIdtoken.equals( strFromUser ))
								{
									item.setAlignType( TextComment.Comment_Right );	//내메세지의 경우 오른쪽에 붙임.
									item.setUnread( TextComment.MSG_READ );
									long dbIdx = textChatDBHelper.insertComment( item );
									item.setLocalDBIdx( dbIdx );
								}
								else
								{
							   		if( item.getMsgType().equals( TextComment.MSG_TIMELINE ) )
							   			item.setAlignType( TextComment.Comment_Timeline );
							   		else
							   		{
							   			item.setAlignType( TextComment.Comment_Left );	//상대방의 메세지인 경우 왼쪽에 붙여줌.
							   			item.setUnread( TextComment.MSG_UNREAD );
							   		}
							   		long dbIdx = textChatDBHelper.insertComment( item );
									item.setLocalDBIdx( dbIdx );
									
									//이 메세지를 읽었다고 서버에 알림
									String strUrl = String.format( "%s?act=check&uid=%s&chat_list_idx=%s",
																		  HeyWebProtocol.getChatUrl( HeyTextChatActivity.this ),
																		  myIdtoken,		// UID
																		  item.getMsgIdx());	// 채팅 메시지 인덱스
									
									httpManager.sendFile( strUrl, "", null, null, HeyWebProtocol.REQUEST_CODE_CHAT_ARRIVED );
								}
							}
						}	
						
						// One reload after the whole batch, and only when at least one new row was
						// stored.
						if( isReload )
						{
							runOnUiThread( new Runnable() {
								
								@Override
								public void run() {
									
									//새로운 채팅 내용이 추가됐으니 새로고침한다.
									chatAdapter.reload();
								}
							});
						}
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			break;
			}
		}
	};
	
	/**
	 * Builds a status-bar notification for a message from another room. Speech messages open the
	 * main screen's alarm page; other types open that room, with KEY_BACK_STACK "1". When the PIN
	 * lock setting is "1", the PIN screen opens first, carrying the same target.
	 */
	private void notifyUserTextChat( String alert, String title, TextComment comment )
	{
		try{
			
			//알림을 누르면 이동할 화면
			Intent nextIntent;
			
			//메세지면
			if( comment.getMsgType().equals( TextComment.MSG_SPEAK ) )
			{
				if( myApplication.loadLock().equals("1") )
				{
					//잠금 상태이면 잠금 해제 창으로 가게 처리
					nextIntent = new Intent( this, HeySettingPinLockActivity.class );
					nextIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
					
					nextIntent.putExtra( "USER_LOCK_TYPE", HeySettingPinLockActivity.KEY_USER_LOCK_TYPE_CONFIRM_MAIN );
				}
				else
				{
					//잠금이 아니면 메인 화면의 알람 페이지로
					nextIntent = new Intent( this, MainActivity.class );
					nextIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
					nextIntent.putExtra( MainActivity.KEY_PAGE, MainActivity.PAGE_ALARM );
				}	
			}
			else
			{
				if( myApplication.loadLock().equals("1") )
				{
					//잠금 해제 후 대화방으로 갈 수 있도록 방 정보를 넘김
					nextIntent = new Intent( this, HeySettingPinLockActivity.class );
					nextIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
					nextIntent.putExtra( "USER_LOCK_TYPE", HeySettingPinLockActivity.KEY_USER_LOCK_TYPE_CONFIRM_TEXTCHAT );
					nextIntent.putExtra( HeyTextChatActivity.TEXTCHAT_ROOM_IDX, comment.getChatRoom() );	//방번호
					nextIntent.putExtra( HeyTextChatActivity.TEXTCHAT_USER_IDX, comment.getFromUser() );	//보낸 사람 아이디
					nextIntent.putExtra( HeyTextChatActivity.TEXTCHAT_USER_NICK, comment.getFromNick() );
					nextIntent.putExtra( KEY_BACK_STACK, "1" );
				}
				else
				{
					nextIntent = new Intent( this, HeyTextChatActivity.class );
					nextIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
					nextIntent.putExtra( TEXTCHAT_ROOM_IDX, comment.getChatRoom() );	//방번호
					nextIntent.putExtra( TEXTCHAT_USER_IDX, comment.getFromUser() );	//보낸 사람 아이디
					nextIntent.putExtra( TEXTCHAT_USER_NICK, comment.getFromNick() );
					nextIntent.putExtra( KEY_BACK_STACK, "1" );
				}
			}
			
            // The parent chain declared for HeyLogoActivity goes under the target, so back from
            // the opened screen leads up through it.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create( this );
            stackBuilder.addParentStack( HeyLogoActivity.class );

            stackBuilder.addNextIntent( nextIntent );
            
            // Request code 0 with FLAG_UPDATE_CURRENT means each new notification replaces the
            // previous intent's extras, so a tap opens the latest sender's room.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent( 0, PendingIntent.FLAG_UPDATE_CURRENT );
            
            //말풍선 이미지가 왔으면..
            String msgContent;
            // Picture messages show a fixed "pictures" label instead of their empty text.
            if( comment.getPictureUrl().length() > 0  )
            {
            	msgContent = getString( R.string.pictures );
            }
            else
            {
            	msgContent = comment.getComment();
            }
            
            NotificationCompat.Builder builder = new NotificationCompat.Builder( this );
            builder.setContentIntent( resultPendingIntent );

            builder.setSmallIcon( R.mipmap.ic_launcher );
            builder.setWhen(System.currentTimeMillis());
            builder.setContentTitle( title );
            builder.setContentText( msgContent );
            builder.setDefaults( 22 );
            builder.setAutoCancel( true );
            
			//벨소리 모드에 따라 알림 효과 설정
	        switch( PhoneInfo.audioRingMode(this) )
	        {
	        case AudioManager.RINGER_MODE_SILENT:
	        	
	        	builder.setDefaults( Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS );
	        	
	        	builder.setLights(Color.GREEN, 300, 1000);
	            builder.setVibrate( new long[] { 10, 10, 10, 10} );
	        	break;
	        case AudioManager.RINGER_MODE_VIBRATE:

	        	builder.setDefaults( Notification.DEFAULT_VIBRATE );
	        	
	            builder.setVibrate( new long[] { 10, 10, 10, 10} );
	        	break;
	        case AudioManager.RINGER_MODE_NORMAL:
	        	
				Uri alarmSound = RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION );
				builder.setSound( alarmSound );
	        	break;
	        default:
	        	break;
	        }
			
            NotificationManager nm = ( NotificationManager )getSystemService( NOTIFICATION_SERVICE );
            
            // One fixed id, the same one onCreate cancels, so a newer message's notification
            // replaces the older one.
            nm.notify( HeyService.MQTT_NOTIFICATION_UPDATE, builder.build() );
            
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Adds a date separator before a new outgoing bubble when the list is empty or the last item's
	 * date is not today; for example a last bubble dated yesterday gets a separator for today
	 * first.
	 */
	public void checkTimeLine() {

		int count = chatAdapter.getCount();
		// With an empty list lastIndex is 0 but is not used, since the count == 0 branch runs
		// instead.
		int lastIndex = count > 0 ? (count - 1) : 0;
		
		final TextComment comment = new TextComment( TextComment.Comment_Timeline, 
												     "", 
												     MatrixUtil.getCurrentDate(),
												     MatrixUtil.getCurrentTime() );
		
		comment.setChatRoom( chatRoomIdx );
		comment.setToUser( chatUserIdx );
		comment.setComment( MatrixUtil.getCurrentDate() );
		
		if( count == 0 ){
			chatAdapter.add( comment, true );
		}
		else{
			TextComment item = chatAdapter.getItem( lastIndex );
			if( item != null && !item.getDateLine().equals( MatrixUtil.getCurrentDate() ) )
			{
				chatAdapter.add( comment, true );
			}
		}
	}
	

	//클릭시 관련 이벤트 처리
	@Override
	public void onClick(View v) {
		
		switch( v.getId() )
		{
		case R.id.btn_back:
			
			try
			{
				// Same rule as onBackPressed: "0" closes this screen, anything else restarts
				// HeyLogoActivity.
				if( backStack.equals( "0" ))
				{
					moveTaskToBack( false );
					finish();
			        overridePendingTransition( R.anim.fade, R.anim.slide_out_right );
				}
				else
				{
					Intent intent = new Intent( this, HeyLogoActivity.class );
					intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
					startActivity( intent );
					finish();
				}
				
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			break;
			
		// Leaving the room only asks for confirmation here; the request is sent from onClickYes
		// with RETURN_CHAT_EXIT.
		case R.id.btn_exit:
			{
				HeyNoticeDialog noticeDialog = new HeyNoticeDialog( HeyTextChatActivity.this );
				noticeDialog.setDialogType( HeyNoticeDialog.TYPE_CONFIRM );
				noticeDialog.setReturnType( HeyNoticeDialog.RETURN_CHAT_EXIT );
				noticeDialog.setOnNoticeListener( HeyTextChatActivity.this );
				
				noticeDialog.setMessage( getString( R.string.chat_outdialog_note ) );
				noticeDialog.setSubMessage( getString( R.string.chat_outdialog_note2) );
				noticeDialog.show();

			}
			break;
			
		case R.id.btn_report:
			{
				HeyReportDialog reportDialog = new HeyReportDialog( HeyTextChatActivity.this, chatUserIdx );
				reportDialog.setOnReportListener( HeyTextChatActivity.this );
				reportDialog.show();

			}
			break;
			
		// Confirming calls onClickYes with RETURN_BAN_USER, which sends the block request.
		case R.id.btn_block:
			{
				HeyNoticeDialog noticeDialog = new HeyNoticeDialog( HeyTextChatActivity.this );
				noticeDialog.setDialogType( HeyNoticeDialog.TYPE_CONFIRM );
				noticeDialog.setReturnType( HeyNoticeDialog.RETURN_BAN_USER );
				noticeDialog.setOnNoticeListener( HeyTextChatActivity.this );
				
				noticeDialog.setMessage( getString( R.string.chat_out_note ) );
				noticeDialog.setSubMessage( getString( R.string.chat_block_note2 ));
				noticeDialog.show();

			}
			break;
			
		case R.id.btn_right_menu:
			
			try
			{
				// Each press toggles the flag and starts the slide-down or slide-up animation;
				// visibility changes are left to the animation listener.
				Animation submenuAnimation = null;
				if( !isSubmenuVisual ){
					isSubmenuVisual = true;
					submenuAnimation = AnimationUtils.loadAnimation( this, R.anim.menu_slide_down );
					menuLayout.setAnimation( submenuAnimation );
					btnMenu.setBackgroundResource( R.drawable.img_nav_up );
				}
				else{
					isSubmenuVisual = false;
					submenuAnimation = AnimationUtils.loadAnimation( this, R.anim.menu_slide_up );
					menuLayout.setAnimation( submenuAnimation );
					btnMenu.setBackgroundResource( R.drawable.img_nav_down );
				}

				// The listener is set and any running animation cleared before starting, so a
				// quick second press restarts from the new direction.
				submenuAnimation.setAnimationListener( slidingMenuAnimationListener );
				menuLayout.clearAnimation();
				menuLayout.startAnimation( submenuAnimation );
				
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			break;
			
		case R.id.btn_left_profile:	
			onClickProfile( chatUserIdx );
			break;
			
		case R.id.btn_attach:
			
			try
			{
				AlertDialog.Builder builder = new AlertDialog.Builder( this, AlertDialog.THEME_HOLO_LIGHT );
				builder.setInverseBackgroundForced(true);
				builder.setTitle( getString( R.string.add_picture ));
				builder.setItems( R.array.str_chat_picture, new DialogInterface.OnClickListener() {
				
					@Override
					public void onClick(DialogInterface dialog, int which) {
					
						switch (which) {
						case 0:	//camera 앱 실행 ACTION_IMAGE_CAPTURE.

							// The capture file is named after the user id and the current
							// milliseconds, inside the app cache dir.
							String fileName = String.format("/%s_%d", myApplication.getMyProfile().getUserIdx(), System.currentTimeMillis());
							String filePath = myApplication.getHeyCacheDir() + fileName;
							outputImagefile = new File(filePath);
							
							Intent chatIntent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
							chatIntent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile( outputImagefile ) );
							startActivityForResult( chatIntent, PICTURE_CAMERA );
							break;
							
						case 1:	// gallery 앱 실행 ACTION_PICK
							
							// The gallery result is a content URI, copied into the cache in
							// onActivityResult.
							Intent intent = new Intent( Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							intent.setType( "image/*" );
							startActivityForResult( intent, PICTURE_GALLARY );
							break;
							
						default: 
							break;
						}
					}
				});
				
				AlertDialog alert = builder.create();
				alert.show();
				
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			break;

		case R.id.send:
			
			try
			{
				// Only an empty field is ignored; the text is not trimmed.
				if( editTextInput.getText().length() > 0 )
				{
					// The separator is added before the bubble so it shows above it.
					checkTimeLine(); //우선 이곳에서 메세지 만들때 시간판도 추가 해줌.
					
					String timeStamp = MatrixUtil.getCurrentDate();
					String currTime = MatrixUtil.getCurrentTime();
					// The URL gets the encoded text while the bubble keeps the raw text that the
					// send reply is matched against.
					String encodedMsg = MatrixConvertUtil.getUrlEncodingUTF8( editTextInput.getText().toString() );
					
					//채팅송신 기본 구조 세팅
					final TextComment comment = new TextComment( TextComment.Comment_Right, 
																 editTextInput.getText().toString(), 
																 timeStamp,
																 currTime );
					comment.setChatRoom( chatRoomIdx );
					comment.setFromUser( myApplication.getMyProfile().getUserIdx() );
					comment.setToUser( chatUserIdx );
					// The bubble shows as being sent until the reply sets it to unread (delivered)
					// or removes it.
					comment.setUnread( TextComment.MSG_SEND );
					chatAdapter.add( comment, true );
					
					sendList.add( comment );
					
					String strUrl = String.format("%s?act=send&uid=%s&search_uid=%s&chat_idx=%s&msg=%s&deviceid=%s",
												  HeyWebProtocol.getChatUrl(this),
												  myApplication.getMyProfile().getUserIdx(),
												  chatUserIdx,
												  chatRoomIdx,
												  encodedMsg,
												  PhoneInfo.GetDeviceID(this));
					
					// The bubble's local DB index goes with the request; onTimeOut gets the same
					// index back to mark this bubble failed.
					httpManager.sendTextMsg( strUrl, comment.getLocalDBIdx(), this, HeyWebProtocol.REQUEST_CODE_CHAT_SEND );
					
					editTextInput.setText("");
				}
				
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			break;
		
		default:
			break;
		}
	}
	
	
	//EXIF 회전 정보에 맞게 이미지를 회전시켜 새 파일로 저장함.
	public String rotatePicture( String filepath )
	{
		// Rotates a photo upright from its EXIF orientation and saves it as a JPEG in the cache;
		// an upright photo, or any failure, returns the path it was given.
		try
		{
			ExifInterface exif = new ExifInterface( filepath );
	        int orientation = exif.getAttributeInt( ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

	        int exifDegree = exifOrientationToDegrees(orientation);	
	        if( exifDegree == 0 )
	        	return filepath;
	        
	       
	        BitmapFactory.Options option = new BitmapFactory.Options();
	        // Sample size 4 decodes about a quarter of each side, so a 4000x3000 photo becomes
	        // about 1000x750 and the saved rotated file is that small.
	        option.inSampleSize = 4;
	        Bitmap bitmap = BitmapFactory.decodeFile( filepath, option );
	        
	        Matrix matrix = new Matrix();
	        matrix.setRotate( exifDegree, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f );	        
	        Bitmap rotated = Bitmap.createBitmap( bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true );
	        
	        // createBitmap can hand back the same bitmap, so the source is recycled only when a
	        // new one was made.
	        if( bitmap != rotated )
	        {
	            bitmap.recycle();
	            bitmap = rotated;
	        }
	        
	        // The name is the cache dir, user id and today's value from
	        // MatrixUtil.getCurrentToday.
	        String fileResize = String.format( "%s%s_%s", 
						      			myApplication.getHeyCacheDir(), 
						      			myApplication.getMyProfile().getUserIdx(),
						      			MatrixUtil.getCurrentToday() );
			
			File fileCacheItem = new File( fileResize );
			fileCacheItem.createNewFile();
			
			OutputStream out = new FileOutputStream( fileCacheItem );
			// The path switches to the new file only when compress reports success.
			if( bitmap.compress( Bitmap.CompressFormat.JPEG, 100, out ) )
				filepath = fileResize;
			out.close();
	        
		}catch (IOException e) {
			e.printStackTrace();
		}catch( OutOfMemoryError e){
			e.printStackTrace();
		}catch(Exception e)
		{
			e.printStackTrace();
		}

		return filepath;
	}
	
	/**
	 * Only the three plain rotation values map to degrees; every other EXIF value, including flips
	 * and undefined, gives 0, meaning no rotation.
	 */
	public int exifOrientationToDegrees(int anExifOrientation)
	{
	        if (anExifOrientation == ExifInterface.ORIENTATION_ROTATE_90)
	        {
	            return 90;
	        }
	        else if (anExifOrientation == ExifInterface.ORIENTATION_ROTATE_180)
	        {
	            return 180;
	        }
	        else if (anExifOrientation == ExifInterface.ORIENTATION_ROTATE_270)
	        {
	            return 270;
	        }

	    return 0;
	}
	
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult( requestCode, resultCode, data );

		// Cancelled pickers do nothing; gallery results also need a non-null data intent.
		if( resultCode == RESULT_OK )
		{
			if( requestCode == PICTURE_CAMERA )
			{
				try
				{
				
					if(outputImagefile != null)
					{	
						String filepath = outputImagefile.getAbsolutePath();
						File checkFile = new File( filepath );
						// 1024*1024*10 is 10,485,760 bytes; a larger photo shows a size notice and
						// no bubble is added.
						if( checkFile.length() > 1024*1024*10 )
						{
							HeyNoticeDialog noticeDialog = new HeyNoticeDialog( HeyTextChatActivity.this );
							noticeDialog.setDialogType( HeyNoticeDialog.TYPE_OK );
							noticeDialog.setIconType( HeyNoticeDialog.ICON_EXCLAMATION );
							noticeDialog.setMessage( getString( R.string.maxFilesize ) );
							noticeDialog.show();
							
							return;
						}
						
						//카메라로 찍은 이미지를 정상적인 방향으로 회전한 뒤 크기를 줄여서 업로드 (실패하면 말풍선 없이 알림)
						String rotateName = rotatePicture( filepath );
						// The rotated file is resized to 960x720 if big enough, and the resulting
						// path is the one uploaded.
						String fileName = createResizeImage( IMAGE_WIDTH, IMAGE_HEIGHT, rotateName );	
						
						String timeStamp = MatrixUtil.getCurrentDate();
						String currTime = MatrixUtil.getCurrentTime();
						
						final TextComment comment = new TextComment( TextComment.Comment_Right, 
																	  "", 
																	  timeStamp, 
																	  currTime );
						
						comment.setChatRoom( chatRoomIdx );
						comment.setFromUser( myApplication.getMyProfile().getUserIdx() );
						comment.setToUser( chatUserIdx );
						comment.setUploadFile( filepath );
						comment.setUnread( TextComment.MSG_SEND );
						chatAdapter.add( comment, true );
						
						// The remote file name is the last path segment of the local file, so the
						// server keeps the cache file's name.
						Uri uri = Uri.parse( fileName );
						String remoteFileName = uri.getLastPathSegment();
						
						fileUpload( fileName, remoteFileName, comment );
					}
					
				}catch(Exception e)
				{
					e.printStackTrace();
					
					String strMsg = getString( R.string.noFiles );
					Toast.makeText( this, strMsg, Toast.LENGTH_SHORT ).show();
				}	
			}
			else if( requestCode == PICTURE_GALLARY && data != null )
			{
				try
				{
					Uri uri = data.getData();
					
					String target = String.format("/%s_%d", myApplication.getMyProfile().getUserIdx(), System.currentTimeMillis());
					String strFile = myApplication.getHeyCacheDir() + target;
					// The picked image is copied into the cache under a user-id and milliseconds
					// name before its size is checked.
					File checkFile = MatrixConvertUtil.getFileFromURI( this, uri, strFile );
					
					if( checkFile.length() > 1024*1024*10 )
					{
						HeyNoticeDialog noticeDialog = new HeyNoticeDialog( HeyTextChatActivity.this );
						noticeDialog.setDialogType( HeyNoticeDialog.TYPE_OK );
						noticeDialog.setIconType( HeyNoticeDialog.ICON_EXCLAMATION );
						noticeDialog.setMessage( getString( R.string.maxFilesize ) );
						noticeDialog.show();
						
						return;
					}
					
					String filepath = checkFile.getAbsolutePath();
					String rotateName = rotatePicture( filepath );
					// Same rotate-then-resize steps as the camera branch, applied to the cached
					// copy.
					String resizeFileName = createResizeImage( IMAGE_WIDTH, IMAGE_HEIGHT, rotateName );
					
					String timeStamp = MatrixUtil.getCurrentDate();
					String currTime = MatrixUtil.getCurrentTime();
					final TextComment comment = new TextComment( TextComment.Comment_Right, 
																		  "", 
																		  timeStamp, 
																		  currTime );
					
					comment.setChatRoom( chatRoomIdx );
					comment.setFromUser( myApplication.getMyProfile().getUserIdx() );
					comment.setToUser( chatUserIdx );
					comment.setUploadFile( resizeFileName );
					chatAdapter.add( comment, true );
					
					Uri resizeUri = Uri.parse( resizeFileName );
					String remoteFileName = resizeUri.getLastPathSegment();

					fileUpload( resizeFileName, remoteFileName, comment );
					
				}catch (Exception e) {
					e.printStackTrace();
					
					String strMsg = getString( R.string.noFiles );
					Toast.makeText( this, strMsg, Toast.LENGTH_SHORT ).show();
				}
			}
		}
	}
	
	
	/**
	 * Decodes at a quarter size, then scales to exactly dstWidth by dstHeight, so the aspect ratio
	 * is not kept; it returns the new JPEG's path, or the input path when the image is too small.
	 */
	public String createResizeImage( int dstWidth, int dstHeight, String fileCacheItemPath )
	{
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inSampleSize = 4;
		
		Bitmap orgImage = BitmapFactory.decodeFile( fileCacheItemPath, option );
		String fileCache = fileCacheItemPath;
		
		// Width and height are multiplied by 4 to approximate the undecoded size; for example
		// 1000x750 decoded means about 4000x3000, which passes 960x720 and is resized.
		if( ( orgImage.getWidth()*4 ) >= dstWidth && ( orgImage.getHeight()*4 ) >= dstHeight)
		{
			Bitmap resizeImage = Bitmap.createScaledBitmap( orgImage, dstWidth, dstHeight, true );
			String fileResize = String.format( "%s%s_%s", 
											   myApplication.getHeyCacheDir(), 
											   myApplication.getMyProfile().getUserIdx(),
											   MatrixUtil.getCurrentToday() );
			fileCache = fileResize;
			
			try {
				File fileCacheItem = new File( fileResize );
				fileCacheItem.createNewFile();
				
				OutputStream out = new FileOutputStream( fileCacheItem );
				resizeImage.compress( Bitmap.CompressFormat.JPEG, 100, out );
				out.flush();
				out.close();
				
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		}

		return fileCache;
	}
	
	
	/**
	 * Uploads a file over FTP on a new thread, sends progress Messages to m_Handler, then tells
	 * the chat server the image URL; the reply is handled in REQUEST_CODE_CHAT_SENDIMAGE.
	 */
	public void fileUpload( final String fileLocal, final String fileRemote, final TextComment comment  )
	{
		Thread fileTransferThread = new Thread( new Runnable() {
			
			public void run() {

				// Host, login and port all come from string resources.
				String hostname = getResources().getString( R.string.host_name );			//이미지 업로드용
				String hostID = getResources().getString( R.string.host_ID );
				String hostPass = getResources().getString( R.string.host_password );
				int hostPort = Integer.valueOf( getResources().getString( R.string.host_port ) );
				
				FTPClient client = new FTPClient();
				InputStream is = null;
				OutputStream os = null;
				try 
				{
					runOnUiThread( new Runnable() {
						
						@Override
						public void run() {

							
						}
					});

					client.setBufferSize( 1024*1024 );
					
					// Up to four connect attempts; an exception from connect goes straight to the
					// catch and marks the bubble failed.
					int retryCount = 0;
					do
					{
						client.connect( hostname, hostPort );
						if( client.isConnected() )
							break;
						
						retryCount++;
						if( retryCount > 3 )
							break;
					}while( true );

					if( client.isConnected() )
					{
						client.setKeepAlive( true );
						client.setControlKeepAliveTimeout( 300 );
						client.login( hostID, hostPass );
						
						client.enterLocalPassiveMode();
						client.setFileType( FTP.BINARY_FILE_TYPE );		// 바이너리 파일 업로드를 위해 BINARY로 설정
						client.setFileTransferMode( FTP.STREAM_TRANSFER_MODE );	//스트림 전송 모드
						
						// Files are stored in a per-room directory, created when changing into it
						// fails.
						client.changeToParentDirectory();	//현재 디렉토리에서 부모 디렉토리(상위 디렉토리)로 이동.
						String dirCreate = String.format("/disk01/files/images/chat/%s", chatRoomIdx);
						if( client.changeWorkingDirectory( dirCreate ) == false )
						{
							//경로가 없을때 만들어줌
							client.makeDirectory( dirCreate );
							//만들어진 경로로 이동
							client.changeWorkingDirectory( dirCreate );
						}
						
						File fileItem = new File( fileLocal );
						// The file length is the bubble's max size, against which the
						// UPDATE_PROGRESS counts are drawn.
						comment.setMaxSize( fileItem.length() );
						
						is = new FileInputStream( fileLocal );

						// storeFileStream is tried up to five times: the check comes before the
						// increment, so the loop ends after the call made with retryCount 4.
						retryCount = 0;
						do
						{
							os = client.storeFileStream( fileRemote );
							if( retryCount > 3 ){
								break;
							}
							
							retryCount++;
							
						}while( os == null );
						
						byte[] buffer = new byte[1024*1024];
						int readSize = -1;
						int progress = 0;
						
						// Reads 1 MiB at a time and posts the running total; a 2.5 MiB file posts
						// 1048576, 2097152 and 2621440, then read returns -1.
						while( (readSize = is.read( buffer, 0, buffer.length )) >= 0 )
						{
							if( os != null ){
								os.write( buffer, 0, readSize );
							}
							progress += readSize;
							
							final Message msg = m_Handler.obtainMessage();
							msg.what = UPDATE_PROGRESS;
							Bundle bundle = new Bundle();
							bundle.putParcelable( "OBJECT", comment );
							bundle.putInt( "TRANS", progress );
							msg.setData( bundle );
							m_Handler.sendMessage( msg );
						}
						
						is.close();
						os.close();

						// With storeFileStream the transfer is finished only once the stream is
						// closed and completePendingCommand reads the server's final reply.
						client.completePendingCommand();
						client.logout();
						client.disconnect();
						
						String strRemoteImage = String.format("http://images.chat.example/chat/%s/%s",
															  chatRoomIdx,
															  fileRemote);
						// The URL is set on the bubble before the send request, so the image reply
						// can find this bubble by URL.
						comment.setPictureUrl( strRemoteImage );	//응답을 이 말풍선에 맞추기 위해

						String strUrl = String.format( "%s?act=send&uid=%s&search_uid=%s&chat_idx=%s&uploaded_file=%s&deviceid=%s",
				  				   					   HeyWebProtocol.getChatUrl(HeyTextChatActivity.this),	//Protocol
				  				   					   myApplication.getMyProfile().getUserIdx(),
				  				   					   chatUserIdx,
				  				   					   chatRoomIdx,
				  				   					   strRemoteImage,
				  				   					   PhoneInfo.GetDeviceID(HeyTextChatActivity.this) );
						
						httpManager.sendFile( strUrl, "", comment, HeyTextChatActivity.this, HeyWebProtocol.REQUEST_CODE_CHAT_SENDIMAGE );
					}
				    else
				    {
				    	runOnUiThread( new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(HeyTextChatActivity.this, getString( R.string.ftp_connect_fail ), Toast.LENGTH_SHORT).show();
							}
						});
				    } 
				
				}catch(Exception e)
				{
					e.printStackTrace();

					// Any failure marks the bubble failed; the list refresh is posted to the UI
					// thread since this runs on the upload thread.
					comment.setSendFail( TextComment.SEND_FAIL );
					chatAdapter.update( comment );
					runOnUiThread( new Runnable() {
						
						@Override
						public void run() {
							chatAdapter.notifyDataSetChanged();
						}
					});
				}finally
				{
					//오류가 나도 파일과 서버 연결을 닫는다
					try
					{
						// The streams and connection are closed again here so they are released
						// even after an exception.
						if( is != null ) is.close();
						if( client.isConnected() ) client.disconnect();
						if( os != null ) os.close();
					}catch(IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		});
		fileTransferThread.start();
	}
	
	
	//상대방 메세지를 읽었다고 서버에 알림
	public void sendReadYourMsgList()
	{
		// The read list is built from the adapter's current items; the reply only refreshes the
		// list.
		String params = HeyDataObject.getReadChatList(
						myApplication.getMyProfile().getUserIdx(),
						chatRoomIdx,
						chatAdapter );
		
		httpManager.sendRequest( HeyWebProtocol.getChatUrl(this), params, HeyWebProtocol.REQUEST_CODE_CHAT_READ_YOURMSG );
	}
	
	//읽지 않은 내 메세지 목록 요청
	public void sendUnReadMyList()
	{
		String params = HeyDataObject.getUnReadMyChatList(
						myApplication.getMyProfile().getUserIdx(),
						chatRoomIdx,
						chatAdapter );
		
		httpManager.sendRequest( HeyWebProtocol.getChatUrl(this), params, HeyWebProtocol.REQUEST_CODE_CHAT_MYUNREAD );
	}
	
	//HTTP 응답을 요청 유형과 함께 핸들러로 넘김
	@Override
	public void onJsonResult_HTTP( String result, int requestType ){
		
		// Called by HttpManager for every request; the request code becomes msg.what, so
		// m_Handler's switch routes each reply and handles it on the main thread.
		Message msg = m_Handler.obtainMessage();
		msg.what = requestType;	//요청 유형
		Bundle bundle = new Bundle();
		bundle.putString( "data", result );	//결과값을 String 형태로 담음
		msg.setData( bundle );
		m_Handler.sendMessage( msg );
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Runs every time the screen becomes visible, so returning to the room reports reads
		// again.
		sendReadYourMsgList();
		sendUnReadMyList();
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		ActivityStack.getInstance().regOnPauseState( this );
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityStack.getInstance().regOnResumeState( this );
	}
	
	
	//모듈 해체
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
		ActivityStack.getInstance().regOnDestroyState( this );
		// Stops the 20-second polling loop; without this it would keep posting after the screen is
		// gone.
		m_Handler.removeCallbacks( pollingChatTask );
		
		try
		{
			if( brocastChatReceiver != null )
				unregisterReceiver( brocastChatReceiver );
				
			if( brocastChatGCMReceiver != null )
				unregisterReceiver( brocastChatGCMReceiver );
			
			if( brocastReadFromYou != null )
				unregisterReceiver( brocastReadFromYou );
			
			if( brocastFailtoYou != null )
				unregisterReceiver( brocastFailtoYou );
			
			if( broadcastScreenLockReceiver != null )
				unregisterReceiver( broadcastScreenLockReceiver );
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	//하단부 백 버튼 처리.
	@Override
	public void onBackPressed() {

		// "0" means this screen was opened from inside the app, so it just closes; otherwise
		// HeyLogoActivity is brought up with CLEAR_TOP and this screen finishes.
		if( backStack.equals( "0" ))	//메인 메뉴를 거치지 않았을 떄, 
		{
			moveTaskToBack(false);
			super.onBackPressed();
	        overridePendingTransition( R.anim.fade, R.anim.slide_out_right );
		}
		else	//메인 메뉴를 거쳤을 때
		{
			Intent intent = new Intent(this, HeyLogoActivity.class);
			intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
			startActivity( intent );
			finish();
		}
	}
	
	
	@Override
	public void onUploadStarted( long maxSize ) {
		
		
	}
	
	
	@Override
	public void onUploadTransferred( int transSize ) {
		
		
	}
	
	
	@Override
	public void onUploadEnd( String filePath ) {
		
		
	}
	
	
	@Override
	public void onUploadFileUrl(String fileUrl) {
		
		
	}
	
	//신고 결과 표시
	@Override
	public void onReportResult( String strReturnCode ) 
	{
		String msgRet = "";

		// Only "S000" counts as success; any other code is shown in brackets after the failure
		// text.
		if( strReturnCode.equals( "S000" ) )
		{
			msgRet = getString( R.string.report_success );
		}
		else
		{
			msgRet = String.format( "%s [%s]", getString( R.string.report_fail ), strReturnCode );
		}

		HeyNoticeDialog noticeDialog = new HeyNoticeDialog( HeyTextChatActivity.this );
		noticeDialog.setDialogType( HeyNoticeDialog.TYPE_OK );
		noticeDialog.setMessage( msgRet );
		noticeDialog.show();
	}

	@Override
	public void onClickOk( int returnCode ) 
	{
		switch( returnCode )
		{
		// Reached from the block-success dialog; the room is cleared locally and the screen
		// closes.
		case HeyNoticeDialog.RETURN_BAN_USER:
			
			chatAdapter.out( chatRoomIdx );
			
			moveTaskToBack( false );
			finish();
	        overridePendingTransition( R.anim.fade, R.anim.slide_out_right );

			break;
		}
	}

	@Override
	public void onClickYes( int returnCode )
	{
		String strUrl = "";
		
		//채팅방 나가기
		if( returnCode == HeyNoticeDialog.RETURN_CHAT_EXIT )
		{
			// Leave request; the reply is handled in REQUEST_CODE_CHAT_OUT, which closes the
			// screen on success.
			strUrl = String.format( "%s?act=out&uid=%s&chat_idx=%s&deviceid=%s",
									HeyWebProtocol.getChatUrl(this),	//Protocol
									myApplication.getMyProfile().getUserIdx(),
									chatRoomIdx,
									PhoneInfo.GetDeviceID(this) );
			
			httpManager.sendTextMsg( strUrl, 0, null, HeyWebProtocol.REQUEST_CODE_CHAT_OUT );
		}
		
		//상대방 차단
		else if( returnCode == HeyNoticeDialog.RETURN_BAN_USER )
		{
			// Block request to the main server; on success the handler shows a dialog whose OK
			// leads to onClickOk.
			String params = HeyDataObject.getChatBlock(
					myApplication.getMyProfile().getUserIdx(),
					chatUserIdx,
					chatRoomIdx );
			
			httpManager.sendRequest( HeyWebProtocol.getHeyUrl(this), params, HeyWebProtocol.REQUEST_CODE_CHAT_BLOCK);
		}
		
	}

	@Override
	public void onClickNo( int returnCode ) 
	{
		
	}

	@Override
	public void onClickProfile(String uid) {
		// The profile opens only when the foreground screen is not already a profile, so repeated
		// taps do not stack it; with no foreground activity nothing happens.
		ActivityStack activityStack = ActivityStack.getInstance();
		Activity activity = activityStack.getForegroundActivity();
		if(activity != null){
			if( !activity.getClass().equals( HeyYourProfileActivity.class ) )
			{
				Intent intent = new Intent( this, HeyYourProfileActivity.class );
				intent.putExtra( "SEARCH_UID", uid );
				intent.putExtra( "SEARCH_TYPE", "chat-profile" );
				startActivity( intent );
				
		        overridePendingTransition( R.anim.slide_in_up, R.anim.slide_out_down );
			}
		}
	}

	@Override
	public void onClickImage(String url, int alignType) {
		// 슬라이드로 이미지 보여줌.
		ArrayList<String> list = new ArrayList<String>();
		// The tapped URL comes first, then every other picture on the same side in list order;
		// tapping B among A, B, C gives B, A, C.
		list.add( url );
		
		TextComment tmpComment = null;
	
		for( int i = 0 ; i < chatAdapter.getCount() ; ++i ) {
			tmpComment = chatAdapter.getItem( i );
			if( alignType == tmpComment.getAlignType() ) {
				if(tmpComment.getPictureUrl().length() > 0 && !tmpComment.getPictureUrl().equals(url)) {
					list.add(tmpComment.getPictureUrl());
				}
			}
		}
		
		Intent intent = new Intent(this, HeyImageSliderActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putStringArrayListExtra( HeyImageSliderActivity.KEY_IMAGES, list );
		startActivity(intent);
        overridePendingTransition( R.anim.screen_forward_enter, R.anim.screen_forward_exit );
	}

	@Override
	public void onClickReSend( String msgIdx ) {
		TextComment tmpComment = null;
		
		// The request is sent first, then the failed bubble with this message index is shown as
		// sent with the current date and time, and remembered in reSendComment.
		String strUrl = String.format( "%s?act=resend&uid=%s&chat_list_idx=%s&deviceid=%s",
									   HeyWebProtocol.getChatUrl(this),
									   myApplication.getMyProfile().getUserIdx(),
									   msgIdx,
									   PhoneInfo.GetDeviceID(this) );
		
		httpManager.sendTextMsg( strUrl, 0, null, HeyWebProtocol.REQUEST_CODE_CHAT_RESEND );
			
		for( int i = 0 ; i < chatAdapter.getCount() ; ++i ) {
			tmpComment = chatAdapter.getItem( i );
			// Only a bubble both matching the index and marked failed is changed; the first one
			// found is used.
			if( tmpComment.getMsgIdx().equals( msgIdx ) && tmpComment.getSendFail() == TextComment.SEND_FAIL )
			{
				String timeStamp = MatrixUtil.getCurrentDate();
				String currTime = MatrixUtil.getCurrentTime();
				
				tmpComment.setDateLine( timeStamp );
				tmpComment.setTimeLine( currTime );
				tmpComment.setSendFail( TextComment.SEND_SUCCESS );
				reSendComment = tmpComment;
				
				chatAdapter.update( tmpComment );
				break;
			}
		}
		chatAdapter.notifyDataSetChanged();
		
	}

	@Override
	public void onClickCancelSend( String msgIdx ) {
		//보낸 메세지 취소에 대한 처리
		TextComment tmpComment = null;
		
		// The delete request is sent, and only a failed bubble with this index is taken out of the
		// list.
		String strUrl = String.format( "%s?act=del&uid=%s&chat_list_idx=%s&deviceid=%s",
									   HeyWebProtocol.getChatUrl(this),
									   myApplication.getMyProfile().getUserIdx(),
									   msgIdx,
									   PhoneInfo.GetDeviceID(this) );
		
		httpManager.sendTextMsg( strUrl, 0, null, HeyWebProtocol.REQUEST_CODE_CHAT_CANCEL );
			
		for( int i = 0 ; i < chatAdapter.getCount() ; ++i ) {
			tmpComment = chatAdapter.getItem( i );
			if( tmpComment.getMsgIdx().equals( msgIdx ) && tmpComment.getSendFail() == TextComment.SEND_FAIL )
			{
				chatAdapter.remove( tmpComment );
				break;
			}
		}
		chatAdapter.notifyDataSetChanged();
	}

	@Override
	public void onTimeOut(long dbIdx) {
		TextComment tmpComment = null;
		// The first bubble whose local DB index matches is marked failed and dropped from
		// sendList, so a late reply can no longer match it by text.
		for( int i = 0 ; i < chatAdapter.getCount() ; ++i ) 
		{
			tmpComment = chatAdapter.getItem( i );
			if( tmpComment.getLocalDBIdx() == dbIdx )
			{
				tmpComment.setSendFail( TextComment.SEND_FAIL );
				sendList.remove( tmpComment );
				break;
			}
		}
		chatAdapter.notifyDataSetChanged();
	}

	/**
	 * The submenu is made visible when the opening animation starts and hidden only when the
	 * closing one ends, so both slides can be seen.
	 */
	private Animation.AnimationListener slidingMenuAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			if( isSubmenuVisual )
				menuLayout.setVisibility( View.VISIBLE );
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if( !isSubmenuVisual )
				menuLayout.setVisibility( View.GONE );
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {}
	};
}
