/*
 * Hosts the main screen: a sliding layout with a left menu, a right chat-room list and a center
 * container that starts on HeyDatingFragment, with an optional page stacked on it as chosen by the
 * KEY_PAGE intent extra. onCreate resolves the user index first, then starts everything that
 * depends on it: the background service, the profile request, GCM registration, the estimate,
 * restrain, attend, event and app-info requests, the Play billing bind and a one-shot location
 * fetch. Every HttpManager result comes back through onJsonResult_HTTP into m_Handler, which
 * switches on the request code and shows dialogs or stores values on the main thread. Dialog
 * buttons route back through onClickOk, onClickYes and onClickNo, keyed by the return type set on
 * each dialog.
 */
package co.kr.welbevik.hey;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends SlidingFragmentActivity implements IHttpCallback, ILocation, INoticeDialogListener, SlidingMenu.OnCloseListener {

	/**
	 * 86400000 ms equals 24 hours.
	 */
	public static final long REGISTRATION_EXPIRY_TIME_MS = 86400000L;

	/*
	 * Intent로 전달할 Key값
	 */
	public static String KEY_PAGE 		= "KEY_PAGE";
	
	/**
	 * Values accepted for the KEY_PAGE extra; onCreate compares the extra against each one with
	 * equals and stacks the matching fragment over the home fragment.
	 */
	public static String PAGE_ALARM 	= "PAGE_ALARM";
	public static String PAGE_MAIN 		= "PAGE_MAIN";
	public static String PAGE_EVENT 	= "PAGE_EVENT";
	public static String PAGE_MTM 		= "PAGE_MTM";
 
	
	// 메인 화면
	private SlidingMenu slidingMenu 				= null;
	private MatrixLocationManager matrixLocation 	= null;
	private HttpManager httpManager 				= null;
	private HeyApplication myApplication 			= null;
	private HeyLeftMenuFragment leftFragment		= null;
	private HeyChatRoomFragment chattingRoomFragment = null;
    /**
     * Null until billingConnection connects and null again after a disconnect; the billing worker
     * threads read it, and onDestroy checks it to decide whether to unbind.
     */
    private IInAppBillingService billingService     = null;
    
    /**
     * Window in milliseconds for the double back press that exits; onBackPressed accepts an
     * interval from 0 to 2000 inclusive.
     */
    private final long FINSH_INTERVAL_TIME = 2000;
    /**
     * Time of the last back press on the home screen; because it starts at 0, the first press
     * always falls outside the window.
     */
    private long		backPressedTime = 0;
    /**
     * Latch that lets only the first location fix after a fetch request be sent; it is reset to
     * false right before every findCurrentLocation call.
     */
    private boolean     isSendLocation = false;
    
	// 유료결제 billing 초기화
    private ServiceConnection billingConnection = new ServiceConnection() 
    {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        	billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        	// Wraps the binder, then posts CHECK_BILLING to m_Handler, so the purchase queries are
        	// started from the handler and not from inside this callback.
        	billingService = IInAppBillingService.Stub.asInterface(service);
        	Message msg	= m_Handler.obtainMessage();
			msg.what	= CHECK_BILLING;
			m_Handler.sendMessage(msg);
        }
    };

    /**
     * Runs on its own thread, started in onCreate after the user index has been filled in, so the
     * index it stores under MQTT_USERIDX is the resolved one.
     */
    private Runnable hostRunnable = new Runnable() {
		@Override
		public void run() {
			try
			{
				// Writes to the package-named preference file, the same file onCreate uses for
				// MQTT_USERIDX.
				SharedPreferences pref 	= getSharedPreferences(getPackageName(), MODE_PRIVATE);
				SharedPreferences.Editor editor	= pref.edit();
				
				editor.putString("MQTT_USERIDX", myApplication.getMyProfile().getUserIdx());
				editor.commit();
				
				// 서비스 설정
				if(!MatrixUtil.isServiceRunning(MainActivity.this, HeyService.class))
				{
					// Starts HeyService only when MatrixUtil reports it is not already running, so
					// relaunching this activity does not issue a second start.
					Intent intentService	= new Intent(MainActivity.this, HeyService.class);
					intentService.setPackage(getPackageName());
					startService(intentService);
				}				
			}
			catch (Exception e) 
			{
				// Any failure is only printed; nothing is retried.
				e.printStackTrace();
			}
		}
	};
    
	@SuppressWarnings({ "unused", "deprecation" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registers this activity with ActivityStack; onPause, onResume and onDestroy report the
		// matching states.
		ActivityStack.getInstance().regOnCreateState(this);
 
		// 화면 설정
		this.setContentView(R.layout.activity_main);   
        // The behind view is the left menu frame that the left fragment is placed into below.
        this.setBehindContentView(R.layout.hey_left_menu_frame);
        	    
        // Application 설정
        {       
     	    myApplication = HeyApplication.getInstance();
     	    myApplication.cancelNotification(this, 2);
     	    
        }
	    
	    // Slide Menu 설정	    
        {        
     	    // Used as the behind offset, which sets how much of the main view stays visible while
     	    // a menu is open.
     	    float leftMenuOffset 		= getResources().getDimension(R.dimen.slidingLeftMenuOffset);
     	    
     	    slidingMenu 				= getSlidingMenu();
     	    // LEFT_RIGHT enables both the primary left menu and the secondary right menu set just
     	    // below.
     	    slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
     	    slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
     	    slidingMenu.setShadowDrawable(R.drawable.bg_underman_neturalbar);
     	    slidingMenu.setBehindOffset((int)leftMenuOffset);
     	    slidingMenu.setFadeDegree(0.35f);
     	    
     	    slidingMenu.setSecondaryMenu(R.layout.hey_right_menu);
     	    slidingMenu.setSecondaryShadowDrawable(R.drawable.bg_underman_edge_left);
     	    
        }
    	
    	// Slide Menu Touch Event Listener 설정
    	{  	
    		slidingMenu.setSlidingEnabled(true);
    		// Each menu reloads its fragment when it opens; onClose on this activity does nothing.
    		slidingMenu.setOnOpenListener(leftMenuOpener);
    		slidingMenu.setSecondaryOnOpenListner(rightMenuOpener);
    		slidingMenu.setOnCloseListener(this);
    	}

    	// Fragment 설정
    	{    		
    		FragmentManager 		fragmentManager;
    		FragmentTransaction 	fragmentTransaction;
    		
    		fragmentManager 		= getSupportFragmentManager();
    		// One transaction fills all three slots: the left menu, the home fragment in the
    		// container and the chat list on the right.
    		fragmentTransaction		= fragmentManager.beginTransaction();
    		
    		// 좌측 메뉴
    		leftFragment 		= new HeyLeftMenuFragment();
    		fragmentTransaction.replace(R.id.left_menu_fragment, leftFragment);
    		
    		// 추천
    		HeyDatingFragment datingFragment = new HeyDatingFragment();
    		fragmentTransaction.replace(R.id.container, datingFragment);
    		
    		// 우측 메뉴
    		chattingRoomFragment = new HeyChatRoomFragment();
    		fragmentTransaction.replace(R.id.right_menu_fragment, chattingRoomFragment);
    		
    		// Committed before the page routing below, so a routed page is added on top of the
    		// home fragment.
    		fragmentTransaction.commit();
    	}
    	  
    	// Http 설정
	    {    
	    	httpManager 	= new HttpManager(this);
	    	// All request results arrive through onJsonResult_HTTP on this activity.
	    	httpManager.setOnHttpCallback(this);
	    }
	    
	    // 위치 설정
	    {    
	    	matrixLocation		= MatrixLocationManager.getInstance(this);
	    	// Location fixes arrive in onLocationChanged.
	    	matrixLocation.setOnLocationListener(this);	    		
	    }
	    
	    // 전달된 페이지로 이동
	    {
	    	// Extras are read only here; onNewIntent stores a new intent but does not route again.
	    	Bundle bundle = this.getIntent().getExtras();
	    	
	    	if(bundle != null) 
	    	{
	    		String page = bundle.getString(KEY_PAGE);
	    		
	    		// A value matching none of the four constants adds nothing, which leaves the home
	    		// fragment showing.
	    		if(page.equals(PAGE_ALARM)) 
	    		{
	    			FragmentManager 		fragmentManager	= getSupportFragmentManager();
					FragmentTransaction 	fragmentTransaction = fragmentManager.beginTransaction();
		    		
	    			HeyAlarmFragment alarmFragment = new HeyAlarmFragment();
					// add rather than replace keeps the home fragment underneath, and the
					// transaction is recorded on the back stack.
					fragmentTransaction.add(R.id.container, alarmFragment);
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					fragmentTransaction.commit();
	    		} 
	    		else if(page.equals(PAGE_EVENT)) 
	    		{
	    			FragmentManager 		fragmentManager	= getSupportFragmentManager();
					FragmentTransaction 	fragmentTransaction = fragmentManager.beginTransaction();
		    		
					HeyEventFragment eventFragment = new HeyEventFragment();
					fragmentTransaction.add(R.id.container, eventFragment);
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					fragmentTransaction.commit();
	    		} 
	    		else if(page.equals(PAGE_MAIN)) 
	    		{
	    			FragmentManager 		fragmentManager	= getSupportFragmentManager();
					FragmentTransaction 	fragmentTransaction = fragmentManager.beginTransaction();
			    	
	    			HeyDatingFragment mainFragment = new HeyDatingFragment();
					fragmentTransaction.add(R.id.container, mainFragment);
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					fragmentTransaction.commit();
	    		} 
	    		else if(page.equals(PAGE_MTM)) 
	    		{
	    			FragmentManager 		fragmentManager	= getSupportFragmentManager();
					FragmentTransaction 	fragmentTransaction = fragmentManager.beginTransaction();
		    		
	    			HeyInformationFragment informationFragment = new HeyInformationFragment();
					fragmentTransaction.add(R.id.container, informationFragment);
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					fragmentTransaction.commit();
	    		}
	    	}  
	    }
	    
	    // 사용자 정보 초기화
	    {
	    	// 저장된 계정(IDX) 정보가 없다면 계정 정보를 읽어온다.
			if(myApplication.getMyProfile().getUserIdx().length() == 0) 
			{
				// Fills an empty user index from the stored account before anything below reads
				// it; hostRunnable and every later request use this value.
				String userAccount	= myApplication.readAccount(this);
				myApplication.getMyProfile().setUserIdx(userAccount);
				
				SharedPreferences pref 	= getSharedPreferences(getPackageName(), MODE_PRIVATE);
				SharedPreferences.Editor editor	= pref.edit();
				
				editor.putString("MQTT_USERIDX", userAccount);
				editor.commit();
			}
	    }
	    
	    // MQTT 서비스 시작
	    {
	    	// Started after the user index is resolved above; the thread reads that index when it
	    	// runs.
	    	new Thread(hostRunnable).start();
	    }
	    
	    // 유료 결제 서비스 시작
	    {
	    	// 유료 결제 서비스 설정
	    	Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
	    	// Restricting the intent to the Play Store package points the bind at the store's
	    	// billing service; the result arrives in billingConnection.
	    	intent.setPackage("com.android.vending");
	    	bindService(intent, billingConnection, Context.BIND_AUTO_CREATE);	  
	    }
	    
	    // 배지 카운트 초기화
	    {
	    	myApplication.setBadgeCount(0);
	    }
	    
	    // 사용자 프로파일 정보 얻기
	    {		    	
	    	// 자신의 프로파일 요청
	    	String userIdx 	= myApplication.getMyProfile().getUserIdx(); 
	    	// The member's own index is passed twice. The reply is handled in the
	    	// REQUEST_CODE_MEMBER_INFO case and copied into the profile by readMemberInfo.
	    	String webParams	= HeyDataObject.getMemberInfo(userIdx, userIdx, "yes", "no");
	    	httpManager.sendRequest(HeyWebProtocol.getMemberInfoUrl(this), webParams, HeyWebProtocol.REQUEST_CODE_MEMBER_INFO);
	    }
	    
	    // 광고 설정
	    {
	    	AdManager adManager 		= new AdManager(this);

    		// Creates the ad only if AdManager has none yet.
    		if(adManager.getAd() == null)
			{
    			adManager.createAd();
			} 
	    }
	    
	    // GCM 등록
	    {
	    	// Registers on a background thread; the server's reply lands in the
	    	// REQUEST_CODE_GCM_ID case.
	    	registerGcm();
	    }
	    
	    // Web 정보 처리
	    {
	    	String webParams	= "";
	    	
	    	// 매너 및 리뷰 평가
	    	{
	    		SharedPreferences pref 		= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    		// ESTIMATE is kept in the default shared preferences, not in the package-named
	    		// file that holds MQTT_USERIDX.
	    		String estimateCheckDate 	= pref.getString("ESTIMATE", "");
	    		String currentDate 			= MatrixUtil.getCurrentDate();
	    		String userIdx 	= myApplication.getMyProfile().getUserIdx(); 
	    		
	    		// The estimate request is skipped for the day once onClickNo has stored today's
	    		// date under ESTIMATE; a stored value that differs from today lets it be sent.
	    		if(!estimateCheckDate.equals(currentDate))
	    		{
		    		webParams	= HeyDataObject.getEstimate(userIdx);
		    		httpManager.sendRequest(HeyWebProtocol.getMainUrl(this), webParams, HeyWebProtocol.REQUEST_CODE_MAIN_CHECK_ESTIMATE);
	    		}
	    		
	    		// 신고
		    	webParams	= HeyDataObject.getUserParams(userIdx, "restrain", System.currentTimeMillis());
		    	// Sent on every launch; an M888 reply opens a dialog, and its OK sends
		    	// restrain_ok.
		    	httpManager.sendRequest(HeyWebProtocol.getMainUrl(this), webParams, HeyWebProtocol.REQUEST_CODE_MAIN_RESTRAIN);	    		
	    	}
	    	
	    	// 출석부
	    	{
		    	String userIdx 	= myApplication.getMyProfile().getUserIdx(); 
		    	webParams	= HeyDataObject.getUserParams(userIdx, "attend", System.currentTimeMillis());
		    	// Sent on every launch; a reply with flag N opens a dialog, and its OK sends
		    	// attend_ok.
		    	httpManager.sendRequest(HeyWebProtocol.getMainUrl(this), webParams, HeyWebProtocol.REQUEST_CODE_MAIN_ATTEND);
	    	}
	    	
	    	// 이벤트
	    	{	    	
		    	webParams	= HeyDataObject.getMainEvent();
		    	// Each URL in the reply's lists opens HeyAdWebActivity unless the user has marked
		    	// that URL in preferences.
		    	httpManager.sendRequest(HeyWebProtocol.getMainUrl(this), webParams, HeyWebProtocol.REQUEST_CODE_MAIN_EVENT);
	    	}
	    	
	    	//앱정보
	    	{
		    	webParams	= HeyDataObject.getAppInfo(myApplication.getMyProfile().getUserIdx(), PhoneInfo.getDeviceName(), PhoneInfo.getVersion(this));
		    	httpManager.sendRequest(HeyWebProtocol.getMainUrl(this), webParams, HeyWebProtocol.REQUEST_CODE_NONE);
	    	}
	    	
	    }
	    
	    // 위치정보 확인(버전에 따라 위치정보 확인 방법이 다름)
	    {
	    	 // 마시멜로 보다 낮은 버전이면 GPS 확인을 바로 한다.
	        if(MatrixUtil.isMarshmallow())
	        {
	        	// GPS 위치 확인 권한 확인
		        int gpsPermissionCheck = ContextCompat.checkSelfPermission(this,
		        		Manifest.permission.ACCESS_FINE_LOCATION);
		        
		        // 위치 권한 확인이 아니면 퍼미션 재 요청
		        if(gpsPermissionCheck != PackageManager.PERMISSION_GRANTED)
		        {
		        	// Shows a notice, then asks for fine location with request code 101, which
		        	// onRequestPermissionsResult matches.
		        	Toast.makeText(this, "기기 위치를 확인하기 위한 필수 권한입니다.", Toast.LENGTH_SHORT).show();
		        	ActivityCompat.requestPermissions(
		        			this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
		        			101);
		        }
		        else
		        {
		        	// The permission is already held, so the fetch starts directly; clearing the
		        	// latch lets the first fix be sent.
		        	isSendLocation 		= false;
		        	matrixLocation.findCurrentLocation();
		        }
	        }
	        else
	        {
            	// Same one-shot fetch, with no runtime permission check.
            	isSendLocation 		= false;
            	matrixLocation.findCurrentLocation();
	        }
	    }
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		boolean isPermission = false;
	
		switch(requestCode)
		{
			// 위치 권한 요청 결과
		    case 101:
		    {
		    	// 권한이 있는지 체크 한다.
		        for(int i=0; i<grantResults.length; i++)
		        {
		            // A denied entry shows a toast, but any granted entry sets isPermission. Since
		            // onCreate requests only one permission, this comes down to whether fine
		            // location was granted.
		            if(grantResults[i] != PackageManager.PERMISSION_GRANTED)
		            {
		                Toast.makeText(this, "서비스 이용시 해당 권한이 필요합니다.", Toast.LENGTH_SHORT).show();
		            }
		            
		            if(grantResults[i] == PackageManager.PERMISSION_GRANTED)
		            {
		            	isPermission = true;
		            }
		        }
		        
		        // When granted, starts the same one-shot fetch as onCreate.
		        if(isPermission)
		        {
	            	isSendLocation = false;
	            	matrixLocation.findCurrentLocation();
		        }
		        
		        break;
		    }
		}
	}
	
	// Gcm 등록
    private void registerGcm()
	{
		// GCM registration blocks, so it and the follow-up request run off the main thread.
		Thread networkThread = new Thread(new Runnable() 
		{
			
			@Override
			public void run() 
			{	
				try 
				{
					// 버전 정보
					int version 		= PhoneInfo.getVersionCode(MainActivity.this);
					SharedPreferences prefs 	= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					
					// 등록했던 값을 읽어온다.
					String gcmToken 	= prefs.getString("GCM_TOKEN", "");
					long gcmRegTime 	= prefs.getLong("GCM_REG_TIME", 0L);
					int appVersionCode 	= prefs.getInt("APP_VERSION_CODE", 0);
					boolean gcmSendFlag = prefs.getBoolean("GCM_SEND", false);
					
					// A new registration is requested on every launch, whatever the stored token,
					// time and version read above.
					GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(MainActivity.this);
					
					// 매 실행시 Gcm 등록 한다.
					String regId = gcm.register(getString(R.string.gcm_sender_id));
					
					// GCM 토큰값 등록
					String userIdx 	= myApplication.getMyProfile().getUserIdx(); 
					String deviceId	= PhoneInfo.GetDeviceID(MainActivity.this);
					String webParams	= HeyDataObject.getRegisterGCM(userIdx, regId, deviceId);
					
					// Sent before the preferences are saved; the GCM_SEND flag is written later by
					// the REQUEST_CODE_GCM_ID case, based on the server's return code.
					httpManager.sendRequest(HeyWebProtocol.getMemberInfoUrl(MainActivity.this), webParams, HeyWebProtocol.REQUEST_CODE_GCM_ID);	
					
					// 등록 정보 저장
					SharedPreferences.Editor editor = prefs.edit();
					// The token, registration time and version code are saved only after register
					// succeeds; an IOException skips both the request and the save.
					editor.putString("GCM_TOKEN", regId);
					editor.putLong("GCM_REG_TIME", System.currentTimeMillis());
					editor.putInt("APP_VERSION_CODE", version);
					editor.commit();
				} 
				catch (final IOException e) 
				{
					e.printStackTrace();
				}
			}
		});
		
		networkThread.start();	
	}


	/*
	 *  Slide Menu Listener
	 */
	@Override
	public void onClose() 
	{		
		
	}
	
	/**
	 * Reloads the left menu every time it opens, so its contents reflect the latest state.
	 */
	private SlidingMenu.OnOpenListener leftMenuOpener	= new SlidingMenu.OnOpenListener() 
	{
		
		@Override
		public void onOpen() 
		{		
			if(leftFragment != null)
			{
				leftFragment.reloadMenu();
			}
		}
	};
	
	/**
	 * Reloads the chat rooms every time the right menu opens.
	 */
	private SlidingMenu.OnOpenListener rightMenuOpener	= new SlidingMenu.OnOpenListener() 
	{
		
		@Override
		public void onOpen() 
		{		
			if(chattingRoomFragment != null)
			{
				chattingRoomFragment.reloadChattingRoom();
			}
		}
	};

	/**
	 * A compile-time constant, so it can label a case in m_Handler; billingConnection posts it
	 * once the service connects.
	 */
	public final int CHECK_BILLING = 1001;

    /**
     * Called from the REQUEST_CODE_MEMBER_INFO case with the raw reply, after its return_code has
     * been checked as S000. All ten fields are read before any setter runs, so a missing key
     * throws JSONException and leaves the whole profile unchanged rather than half updated. The
     * hart field feeds setHeart and toktok feeds setUserTok.
     */
    protected void readMemberInfo(String result)
	{
		try
		{
			JSONObject jsonObject 	= new JSONObject(result);
			
			String userName 		= jsonObject.getString("name");
			String userNickName 	= jsonObject.getString("nickname");
			String userBirthday 	= jsonObject.getString("birthday");
			String userJob 			= jsonObject.getString("job");
			String userTall			= jsonObject.getString("height");
			String userBlood 		= jsonObject.getString("blood");
			String userGender 		= jsonObject.getString("sex");
			String userIdeal		= jsonObject.getString("type");
			String userHeart 		= jsonObject.getString("hart");
			String userTok 			= jsonObject.getString("toktok");
			
			myApplication.getMyProfile().setUserName(userName);
			myApplication.getMyProfile().setUserNickName(userNickName);
			myApplication.getMyProfile().setUserBirthday(userBirthday);
			myApplication.getMyProfile().setUserJob(userJob);
			
			myApplication.getMyProfile().setUserGender(userGender);
			myApplication.getMyProfile().setUserIdeal(userIdeal);
			myApplication.getMyProfile().setUserTall(userTall);
			myApplication.getMyProfile().setUserBlood(userBlood);
			myApplication.getMyProfile().setHeart(userHeart);
			myApplication.getMyProfile().setUserTok(userTok);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
				
	}
    
    /**
     * Queries owned one-time products through billing API version 3, one page per thread; pass
     * null for the first page. Each purchase with purchaseState 0 is consumed, and then every
     * purchase, consumed or not, is reported to the pay URL. A non-null continuation token starts
     * the next page on a new thread. Any exception, including a missing required JSON key, is
     * printed and ends that page.
     */
    protected void checkInAppBilling(final String continuationToken)
    {
    	Thread billingThread = new Thread(new Runnable() 
    	{		
    		@Override
    		public void run() 
    		{
    			try
    			{
    				Bundle ownedItems = billingService.getPurchases(3, getPackageName(),
    		    			"inapp", continuationToken);
    				
    				// A response code other than 0 skips the page with no report.
    				int response	= ownedItems.getInt("RESPONSE_CODE");    			
    				
                    if (response == 0) 
                    {
                       // Each list entry is a JSON string that is parsed on its own.
                       ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                       String subContinuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                       for (int i = 0; i < purchaseDataList.size(); ++i) 
                       {
                    	  String purchaseData = purchaseDataList.get(i);
                    
                          JSONObject object = new JSONObject(purchaseData);
  		
                          String orderId			= object.getString("orderId");
          				  String productId			= object.getString("productId");
          				  String purchaseTime		= object.getString("purchaseTime");
          				  String purchaseState		= object.getString("purchaseState");
          				  String developerPayload	= object.getString("developerPayload");
          				  String purchaseToken		= object.getString("purchaseToken");
                          String autoRenewing		= "";
                          
                          // autoRenewing is optional here and defaults to an empty string; the
                          // other six keys are required.
                          if(!object.isNull("autoRenewing"))
                          {
                        	  autoRenewing	= object.getString("autoRenewing"); 
                          }
                          
                          // Consuming lets the product be bought again. It happens before the
                          // server report, and its result code is not checked.
                          if(purchaseState.equals("0"))
                          {
                        	  // 구매 완료된 상품은 소비 처리한다.
                        	  billingService.consumePurchase(3, getPackageName(), purchaseToken);
                          }
                          
                          String userIdx 	= myApplication.getMyProfile().getUserIdx(); 
                          String email 		= myApplication.getGMailAccount();
                          String webParams 	= HeyDataObject.getPay(userIdx, orderId, productId, purchaseTime, purchaseState, developerPayload, purchaseToken, autoRenewing, email);
                          
                          
                          // Section 91001 routes the server's reply to the payment case in
                          // m_Handler.
                          httpManager.sendRequest(HeyWebProtocol.getPayUrl(MainActivity.this), webParams, 91001);
                       }
                       
                       if(subContinuationToken != null)
                       {
                    	   // Each further page runs on a new thread; the chain stops when the
                    	   // reply carries no continuation token.
                    	   checkInAppBilling(subContinuationToken);
                       }
                    }
    			}
    			catch(Exception e)
    			{
    				e.printStackTrace();
    			}
    		}
    	});
    	
    	billingThread.start();
    }
    
    /**
     * Uses the same paging and reporting as checkInAppBilling, but for subscriptions, and nothing
     * is consumed. Here orderId is optional and defaults to an empty string, while autoRenewing is
     * required, so an entry without it throws and ends the rest of that page.
     */
    protected void checkSubsBilling(final String continuationToken)
    {
    	Thread billingThread = new Thread(new Runnable() 
    	{		
    		@Override
    		public void run() 
    		{
    			try
    			{
    				Bundle ownedSubsItems = billingService.getPurchases(3, getPackageName(),
    		    			"subs", continuationToken);
    				
    				int response	= ownedSubsItems.getInt("RESPONSE_CODE");    			
    				
                    if (response == 0) 
                    {
                       ArrayList<String> purchaseDataList = ownedSubsItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                       String subContinuationToken = ownedSubsItems.getString("INAPP_CONTINUATION_TOKEN");

                       for (int i = 0; i < purchaseDataList.size(); ++i) 
                       {
                    	  String purchaseData 		= purchaseDataList.get(i);
                    
                          JSONObject object 		= new JSONObject(purchaseData);
                          String orderId			= ""; 
                          
                          if(!object.isNull("orderId"))
                          {
                        	  orderId = object.getString("orderId");
                          }
                          
  		
                          String productId			= object.getString("productId");
          				  String purchaseTime		= object.getString("purchaseTime");
          				  String purchaseState		= object.getString("purchaseState");
          				  String developerPayload	= object.getString("developerPayload");
          				  String purchaseToken		= object.getString("purchaseToken");
                          String autoRenewing		= object.getString("autoRenewing");
                          
                          String userIdx 	= myApplication.getMyProfile().getUserIdx(); 
                          String email 		= myApplication.getGMailAccount();
                          String webParams 	= HeyDataObject.getPay(userIdx, orderId, productId, purchaseTime, purchaseState, developerPayload, purchaseToken, autoRenewing, email);
                          
                          httpManager.sendRequest(HeyWebProtocol.getPayUrl(MainActivity.this), webParams, 91001);
                       }
                       
                       if(subContinuationToken != null)
                       {
                    	   checkSubsBilling(subContinuationToken);
                       }
                    }
    			}
    			catch(Exception e)
    			{
    				e.printStackTrace();
    			}
    		}
    	});
    	
    	billingThread.start();
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 유료 결제 이면
		if(requestCode == HeyStoreFragment.BILLING_INAPP_REQUEST 
				|| requestCode == HeyStoreFragment.BILLING_SUBS_REQUEST)
		{
			// The store fragment is looked up by tag 8; if none is attached, the result is
			// dropped.
			Fragment pageFragment = this.getSupportFragmentManager().findFragmentByTag("8");

			if(pageFragment != null) 
			{
				
				HeyStoreFragment storeFrag = (HeyStoreFragment)pageFragment; 
				storeFrag.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
    
    @Override
	protected void onNewIntent(Intent intent) 
    {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the new extras; the page routing
		// in onCreate does not run again.
		setIntent(intent);
	}
    
    @Override
	protected void onStart() 
	{
		super.onStart();

	
	}
    
    @Override
    protected void onPause() 
    {
    	super.onPause();

    	ActivityStack.getInstance().regOnPauseState(this);
    }
    
    @Override
    protected void onResume() 
    {
    	super.onResume();

    	ActivityStack.getInstance().regOnResumeState(this);
    }
    
    @Override
    protected void onDestroy() 
    {   
    	// Unbinds only while billingService is set, and drops the binding before the superclass
    	// teardown.
    	ActivityStack.getInstance().regOnDestroyState(this);
    	
    	// 유료 결제 서비스 종료
		if (billingService != null) 
		{
	        unbindService(billingConnection);
	    }

    	super.onDestroy();
    }

	@Override
	public void onLocationChanged(Location location) 
	{
    	// Stops updates on the first fix; isSendLocation also guards against fixes already
    	// delivered, so only one is sent per fetch.
    	if(matrixLocation != null)
    	{
    		matrixLocation.stopLocation();
    	}

    	if(!isSendLocation)
    	{
    		isSendLocation	= true;
        	sendLocationToWeb(location);
    	}  	
	}
	
	/**
	 * Resolves the address and sends it on a background thread. The address string is the time
	 * zone, a space, then the GetAddress result; for example, zone T and address A give "T A". The
	 * profile's time zone and address are set from this thread before the request is sent.
	 */
	protected void sendLocationToWeb(final Location location)
	{
		Thread networkThread = new Thread(new Runnable() 
		{
			
			@Override
			public void run() 
			{	
				String timeZone		= PhoneInfo.getTimeZone();
				String userAddress	= matrixLocation.GetAddress(location.getLatitude(), location.getLongitude());
				String address 		= String.format("%s %s", timeZone, userAddress);
				String webParams 	= HeyDataObject.getMemberLocation(myApplication.getMyProfile().getUserIdx(), location, address);
				
				myApplication.getMyProfile().setUserTimezone(timeZone);
				myApplication.getMyProfile().setUserAddress(userAddress);
				
				if(httpManager != null)
				{
					httpManager.sendRequest(HeyWebProtocol.getMemberInfoUrl(MainActivity.this), webParams, HeyWebProtocol.REQUEST_CODE_MEMBER_UPDATE_LOCATION);	
				}
				
				Log.d("MainActivity", address);
			}
		});
		
		networkThread.start();		
	}
	
    /**
     * Created while the activity is constructed on the main thread, so it binds to the main looper
     * and every case runs there; that is why dialogs and activity starts happen here. msg.what is
     * the request code given to sendRequest, and the reply text is stored under the data key.
     */
    private Handler m_Handler = new Handler()
	{ 		
		@Override
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
				case CHECK_BILLING:
				{
			        // Both queries start from the first page, each on its own thread.
			        checkInAppBilling(null);
			        checkSubsBilling(null);
			        break;
				}
				// 결제 결과
				case 91001:
				{
					try
					{
						Bundle bundle	= msg.getData();
						String data 	= bundle.getString("data");
						
						JSONObject object 	= new JSONObject(data);
		        		String returnCode 	= object.getString("return_code");
		        		String resultMsg	= object.getString("msg");
		        		// hart, glass and speak are all required keys even though only hart is
		        		// used; a reply missing any of them throws before any dialog is shown.
		        		String heart		= object.getString("hart");		        		
		        		String glass		= object.getString("glass");
		        		String speak		= object.getString("speak");

		        		// 결제 승인
		        		if(returnCode.equals("S000"))
		        		{
		        			 // Only S000 updates the heart count; B003 to B006 show the server
		        			 // message, and any other code shows nothing.
		        			 myApplication.getMyProfile().setHeart(heart);
		        			
		        			 HeyNoticeDialog noticeDialog	= new HeyNoticeDialog(MainActivity.this);
			                 noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
			                 noticeDialog.setIconType(HeyNoticeDialog.ICON_EXCLAMATION);
			                 noticeDialog.setMessage(resultMsg);
			                 noticeDialog.show();
		        		}
		        		else if(returnCode.equals("B003"))
		        		{
		        			 HeyNoticeDialog noticeDialog	= new HeyNoticeDialog(MainActivity.this);
			                 noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
			                 noticeDialog.setIconType(HeyNoticeDialog.ICON_EXCLAMATION);
			                 noticeDialog.setMessage(resultMsg);
			                 noticeDialog.show();
		        		}
		        		else if(returnCode.equals("B004"))
		        		{
		        			HeyNoticeDialog noticeDialog	= new HeyNoticeDialog(MainActivity.this);
			                noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
			                noticeDialog.setIconType(HeyNoticeDialog.ICON_EXCLAMATION);
			                noticeDialog.setMessage(resultMsg);
			                noticeDialog.show();	
		        		}
		        		else if(returnCode.equals("B005"))
		        		{
		        			HeyNoticeDialog noticeDialog	= new HeyNoticeDialog(MainActivity.this);
			                noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
			                noticeDialog.setIconType(HeyNoticeDialog.ICON_EXCLAMATION);
			                noticeDialog.setMessage(resultMsg);
			                noticeDialog.show();	
		        		}
		        		else if(returnCode.equals("B006"))
		        		{
		        			HeyNoticeDialog noticeDialog	= new HeyNoticeDialog(MainActivity.this);
			                noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
			                noticeDialog.setIconType(HeyNoticeDialog.ICON_EXCLAMATION);
			                noticeDialog.setMessage(resultMsg);
			                noticeDialog.show();	
		        		}
				
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					
					break;
				}
				// 내 프로파일 정보
				case HeyWebProtocol.REQUEST_CODE_MEMBER_INFO:
				{
					try
					{
						Bundle bundle	= msg.getData();
						String data 	= bundle.getString("data");
						
						JSONObject object 	= new JSONObject(data);
		        		String returnCode 	= object.getString("return_code");
		        		
		        		if(returnCode.equals("S000"))
		        		{
		        			// The whole reply is passed on, because readMemberInfo parses the
		        			// fields itself.
		        			readMemberInfo(data);
		        		}
					}
					catch(JSONException e)
					{
						e.printStackTrace();
					}
					
					break;
				}
				// GCM 등록 결과
				case HeyWebProtocol.REQUEST_CODE_GCM_ID:
				{
					try
					{
						Bundle bundle	= msg.getData();
						String data 	= bundle.getString("data");
						
						JSONObject object 	= new JSONObject(data);
		        		String returnCode 	= object.getString("return_code");

						SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();

		        		// GCM_SEND records whether the server accepted the last token; any code
		        		// other than S000 clears it.
		        		if(returnCode.equals("S000"))
		        		{
		        			prefs.putBoolean("GCM_SEND", true);
		        		}
		        		else
		        		{
		        			prefs.putBoolean("GCM_SEND", false);
		        		}
		        		
						prefs.commit();
					}
					catch(JSONException e)
					{
						e.printStackTrace();
					}
					
					break;
				}
				// 리뷰 평가 요청
				case HeyWebProtocol.REQUEST_CODE_MAIN_CHECK_ESTIMATE:
				{
					try
					{
						Bundle bundle	= msg.getData();
						String data 	= bundle.getString("data");
						
						JSONObject object = new JSONObject(data);
		        		
						String returnCode 	= object.getString("return_code");
						String flag 		= object.getString("flag");
						String title		= object.getString("title");
						String rMsg			= object.getString("msg");
						
						// The review dialog needs both S000 and flag Y. Yes opens
						// GoogleReviewActivity; No stores today's date so the request is skipped
						// for the rest of the day.
						if(returnCode.equals("S000") && flag.equals("Y"))
						{
			                HeyNoticeDialog noticeDialog	= new HeyNoticeDialog(MainActivity.this);
			                noticeDialog.setDialogType(HeyNoticeDialog.TYPE_CONFIRM);
			                noticeDialog.setIconType(HeyNoticeDialog.ICON_EXCLAMATION);
			                noticeDialog.setReturnType(HeyNoticeDialog.RETURN_APP_REVIEW);
			            	noticeDialog.setOnNoticeListener(MainActivity.this);
			            	
			            	noticeDialog.setMessage(title);
			            	noticeDialog.setSubMessage(rMsg);
			            	noticeDialog.show();
						}

					}
					catch(JSONException e)
					{
						e.printStackTrace();
					}
					
					break;
				}
				// 새 버전 안내
				case 90002:
				{
					try
					{
						Bundle bundle	= msg.getData();
						String data 	= bundle.getString("data");

						JSONObject object = new JSONObject(data);

						String returnCode = object.getString("return_code");
						// Shows the new_version string resource, not server text.
						if(returnCode.equals("S000"))
						{
							HeyNoticeDialog noticeDialog	= new HeyNoticeDialog(MainActivity.this);
							noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
							noticeDialog.setIconType(HeyNoticeDialog.ICON_HEART);
							noticeDialog.setMessage(getString(R.string.new_version));
							noticeDialog.show();
						}

						} catch (Exception e) {
						e.printStackTrace();
						}

					break;
				}
				// 출석 확인
				case HeyWebProtocol.REQUEST_CODE_MAIN_ATTEND:
				{
					try
					{
						Bundle bundle	= msg.getData();
						String data 	= bundle.getString("data");
						
						JSONObject object = new JSONObject(data);
		        		
						String returnCode 	= object.getString("return_code");
						String flag 		= object.getString("flag");
						
						String title		= object.getString("msg");
						String rMsg			= object.getString("desc_msg");
						
						// Prompts only when flag is N; the dialog's OK reaches onClickOk with
						// RETURN_USER_ATTEND.
						if(returnCode.equals("S000") && flag.equals("N"))
						{
			                HeyNoticeDialog noticeDialog	= new HeyNoticeDialog(MainActivity.this);
			                noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
			                noticeDialog.setIconType(HeyNoticeDialog.ICON_EXCLAMATION);
			                noticeDialog.setReturnType(HeyNoticeDialog.RETURN_USER_ATTEND);
			            	noticeDialog.setOnNoticeListener(MainActivity.this);
			            	
			            	noticeDialog.setMessage(title);
			            	noticeDialog.setSubMessage(rMsg);
			            	noticeDialog.show();
						}
						
					}
					catch(JSONException e)
					{
						e.printStackTrace();
					}
					
					break;
				}
				// 이용 제한 확인
				case HeyWebProtocol.REQUEST_CODE_MAIN_RESTRAIN:
				{
					try
					{
						Bundle bundle	= msg.getData();
						String data 	= bundle.getString("data");
						
						JSONObject object = new JSONObject(data);
		        		
						String returnCode 	= object.getString("return_code");
						
						// Only M888 opens a dialog; its return type 3010 must match the case in
						// onClickOk that sends restrain_ok.
						if(returnCode.equals("M888"))
						{
							String title		= object.getString("msg");
							
			                HeyNoticeDialog noticeDialog	= new HeyNoticeDialog(MainActivity.this);
			                noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
			                noticeDialog.setIconType(HeyNoticeDialog.ICON_EXCLAMATION);
			            	noticeDialog.setOnNoticeListener(MainActivity.this);
			            	noticeDialog.setReturnType(3010);
			            	noticeDialog.setMessage(title);
			            	noticeDialog.show();
						}
						
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					
					break;
				}
				// 메인 이벤트
				case HeyWebProtocol.REQUEST_CODE_MAIN_EVENT:
				{
					try
					{
						Bundle bundle	= msg.getData();
						String data 	= bundle.getString("data");
						
						JSONObject object = new JSONObject(data);
		        		
						String returnCode 	= object.getString("return_code");

						if(returnCode.equals("S000"))
						{
							 SharedPreferences pref 		= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
							 JSONArray lists 				= object.getJSONArray("lists");
							 
							 for(int i = 0; i < lists.length(); ++i)
							 {
								 JSONObject eventItem 	= (JSONObject)(lists.get(i));
								 String url 			= eventItem.getString("url");
								 
								 // Each event URL is itself the preference key. A stored value
								 // other than 0 suppresses that URL, and when several URLs are not
								 // suppressed, one activity is started per URL.
								 String dontSee		= pref.getString(url, "0");
								 
								 if(dontSee.equals("0"))
								 {
									 Intent 	intent 		= new Intent(MainActivity.this, HeyAdWebActivity.class);
									 intent.putExtra(HeyAdWebActivity.KEY_URL, url);
									 startActivity(intent);
								 }						 
							 }							 							
						}
						
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					
					break;
				}
			}
		}
	};

	@Override
	public void onJsonResult_HTTP(String data, int section) 
	{
		// Bridges each HttpManager result into m_Handler: the section becomes msg.what and the
		// text goes under data, so handling runs on the main thread.
		Message msg		= m_Handler.obtainMessage();
		msg.what 		= section;
		
		Bundle bundle	= new Bundle();
		bundle.putString("data", data);
		msg.setData(bundle);
		
		m_Handler.sendMessage(msg);
	}

	@Override
	public void onBackPressed() 
	{
		FragmentManager 		fragmentManager;
		FragmentTransaction 	fragmentTransaction;
		
		fragmentManager 		= getSupportFragmentManager();
		
		// The container counts as home when it currently holds a HeyDatingFragment.
		Fragment 				currentFragment	= fragmentManager.findFragmentById(R.id.container);
		
		// 홈 화면이 아니면 홈화면으로 이동
		if(!currentFragment.getClass().equals(HeyDatingFragment.class))
		{
			// Swaps in a fresh home fragment without touching the back stack, so back from any
			// other page always lands on home first.
			fragmentTransaction	= fragmentManager.beginTransaction();
			
	    	HeyDatingFragment datingFragment = new HeyDatingFragment();
			fragmentTransaction.replace(R.id.container, datingFragment);
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			fragmentTransaction.commit();
		}
		// 홈화면이면 더블 백 터치로 종료
		else
		{
	        long tempTime = System.currentTimeMillis();
	        long intervalTime = tempTime - this.backPressedTime;

	        // Exits only if the previous home-screen press was at most 2000 ms ago. For example,
	        // presses at 5000 and 6500 give 1500 and exit, while 5000 and 7500 give 2500 and only
	        // rearm. A negative interval is treated as a first press.
	        if ( 0 <= intervalTime && FINSH_INTERVAL_TIME >= intervalTime ) 
	        {
	        		// 캐시 파일 삭제
	        		myApplication.deleteHeyCacheFiles();
	        		
	        		// After the cache files are deleted, opens HeyAdmobFullActivity and finishes
	        		// this activity.
	        		Intent intent		= new Intent(this, HeyAdmobFullActivity.class);
					startActivity(intent);
					finish();
	        } 
	        else 
	        {
	              // Arms the window and shows the back_end_msg toast.
	              this.backPressedTime = tempTime;
	              Toast.makeText(getApplicationContext(),getString(R.string.back_end_msg), Toast.LENGTH_SHORT).show();
	        }
			
		}
	}
	
	
	@Override
	public void onClickOk(final int type) 
	{
		String webParams	= "";
		
    	// type is the return type set on the confirmed dialog: 3010 from the restrain case or
    	// RETURN_USER_ATTEND from the attend case; any other value does nothing.
    	switch(type)
    	{
	    	// 이용 제한 확인
	    	case 3010:
	    	{
	    		String userIdx 	= myApplication.getMyProfile().getUserIdx(); 
	    		webParams	= HeyDataObject.getUserParams(userIdx, "restrain_ok", System.currentTimeMillis());
	    		httpManager.sendRequest(HeyWebProtocol.getMainUrl(this), webParams, HeyWebProtocol.REQUEST_CODE_MAIN_RESTRAIN_OK);
	    		break;
	    	}
	    	// 출석 확인
	    	case HeyNoticeDialog.RETURN_USER_ATTEND:
	    	{
	    		String userIdx 	= myApplication.getMyProfile().getUserIdx(); 
	    		webParams	= HeyDataObject.getUserParams(userIdx, "attend_ok", System.currentTimeMillis());
	    		httpManager.sendRequest(HeyWebProtocol.getMainUrl(this), webParams, HeyWebProtocol.REQUEST_CODE_MAIN_ATTEND_OK);
	    		break;
	    	}
    	}
	}

	@Override
	public void onClickYes(final int type) 
	{
		// Only the review dialog uses Yes, and it opens GoogleReviewActivity.
		switch(type)
		{
			// 리뷰 평가
			case HeyNoticeDialog.RETURN_APP_REVIEW:
			{
	    		Intent intent 	= new Intent(this, GoogleReviewActivity.class);
	    		this.startActivity(intent);
				break;
			}
		}
	}

	@Override
	public void onClickNo(final int type) 
	{
		switch(type)
		{
			// 리뷰 평가
			case HeyNoticeDialog.RETURN_APP_REVIEW:
			{
				SharedPreferences pref 		= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    		SharedPreferences.Editor editor = pref.edit();
	    		// Saving today's date makes onCreate skip the estimate request until
	    		// MatrixUtil.getCurrentDate returns a different value.
	    		editor.putString("ESTIMATE", MatrixUtil.getCurrentDate());
	    		editor.commit();
				break;
			}
		}
	}

}
