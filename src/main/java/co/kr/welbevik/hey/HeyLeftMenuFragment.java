package co.kr.welbevik.hey;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Left sliding-menu panel. Most items swap the content of R.id.container and then close the menu;
 * it also shows unread-count badges fetched from the server each time it starts.
 */
public class HeyLeftMenuFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, IHttpCallback, IHttpDownload{
	
	private final String Tag = "LeftMenuFragment";
	private HeyApplication myApplication = null;
	private HttpManager httpManager = null;
	
	private RelativeLayout layoutProfile = null;	// 내 프로필 정보
	private ImageView imgProfile = null;			// 내 프로필 이미지
	
	private LinearLayout layoutAlarm = null;		// 알림 버튼
	private TextView txtAlarmNew = null;			// 새로운 알림 갯수
	
	private LinearLayout layoutChatting = null;		// 채팅 버튼
	private TextView txtChatNew = null;				// 새로운 채팅 갯수
	
	private Button btnHeyMatching = null;			// 소개팅 버튼
	private Button btnSetting = null;				// 앱 설정 버튼
	
	private RelativeLayout layoutSendHey = null;	// 보낸 HEY 버튼
	private TextView txtSendHeyAlarmNew = null;		// 새로운 Hey 신청 갯수
	private RelativeLayout layoutRecvHey = null;	// 받은 Hey 버튼
	private TextView txtRecvHeyAlarmNew = null;		// 새로운 Hey 신청 갯수

	private Button btnHeyStore = null;				// 쪽지샵 버튼
	private Button btnEvent = null;					// 이벤트페이지
	private Button btnInformation= null;			// 정보 게시판
	
	private RelativeLayout layoutFreeStore = null;	// 무료쪽지샵 바로가기 버튼
	
	////////////////////////////////////////////////////////
	// 각각의 Framgnet 개체 생성
	private HeyMyProfileFragment heyMyProfileFragment = new HeyMyProfileFragment();
	private HeyDatingFragment heyDatingFragment = new HeyDatingFragment();
	private HeySettingFragment heySettingFragment = new HeySettingFragment();
	private HeySendHeyFragment heySendHeyFragment = new HeySendHeyFragment();
	private HeyRecvHeyFragment heyRecvHeyFragment = new HeyRecvHeyFragment();
	private HeyStoreFragment heyStoreFragment = new HeyStoreFragment();
	private HeyEventFragment heyEventFragment = new HeyEventFragment();
	private HeyInformationFragment heyInfoFragment = new HeyInformationFragment(); 
		
	/*
	 * 
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        // Inflated without a parent, so layout params on the layout's root element are not
        // applied. The add to the container is left to the framework.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_menu_left, null);
        
        myApplication = HeyApplication.getInstance();
        // A screen view is sent to analytics each time the view is created, not once per fragment.
        Tracker mTracker = myApplication.getTracker(HeyApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName("메뉴 화면");
        mTracker.send(new HitBuilders.AppViewBuilder().build());
        
        ////////////////////////////////////////////////////////////////
        // 프로필 명(라벨)과 내 프로필 이미지 리스너
        layoutProfile = (RelativeLayout)rootView.findViewById(R.id.layoutProfile);
        layoutProfile.setOnClickListener(this);
        
        imgProfile = (ImageView)rootView.findViewById(R.id.imgProfile);
        
        ////////////////////////////////////////////////////////////////
        // 알림 버튼 레이아웃
        layoutAlarm = (LinearLayout)rootView.findViewById(R.id.layoutAlarm);
        layoutAlarm.setOnClickListener(this);
        layoutAlarm.setOnTouchListener(this);
        txtAlarmNew = (TextView)rootView.findViewById(R.id.txtAlarmNew);
        
        ////////////////////////////////////////////////////////////////
        // 1:1 메신저 버튼 레이아웃
        layoutChatting = (LinearLayout)rootView.findViewById(R.id.layoutChatting);
        layoutChatting.setOnClickListener(this);
        layoutChatting.setOnTouchListener(this);
        txtChatNew = (TextView)rootView.findViewById(R.id.txtChatNew);
        
        //////////////////////////////////////////////////////////////
        // Hey 소개팅(매칭) btn
        btnHeyMatching = (Button)rootView.findViewById(R.id.btnMatching);
        btnHeyMatching.setOnClickListener(this);
        
        //////////////////////////////////////////////////////////////
        // 환경설정 btn
        btnSetting = (Button)rootView.findViewById(R.id.btnSetting);
        btnSetting.setOnClickListener(this);
        btnSetting.setOnTouchListener(this);

        layoutSendHey = (RelativeLayout)rootView.findViewById(R.id.layoutSendHey);
        layoutSendHey.setClickable(true);
        layoutSendHey.setOnClickListener(this);
        layoutSendHey.setOnTouchListener(this);
        txtSendHeyAlarmNew = (TextView)rootView.findViewById(R.id.txtSendHeyAlarmNew);
        
        layoutRecvHey = (RelativeLayout)rootView.findViewById(R.id.layoutRecvHey);
        layoutRecvHey.setClickable(true);
        layoutRecvHey.setOnClickListener(this);
        layoutRecvHey.setOnTouchListener(this);
        txtRecvHeyAlarmNew = (TextView)rootView.findViewById(R.id.txtRecvHeyAlarmNew);
        
        //////////////////////////////////////////////////////////////
        // Hey Store btn
        btnHeyStore = (Button)rootView.findViewById(R.id.btnHeyStore);
        btnHeyStore.setOnClickListener(this);
        btnHeyStore.setOnTouchListener(this);
        
        //////////////////////////////////////////////////////////////
        // 이벤트 페이지 btn
        btnEvent = (Button)rootView.findViewById(R.id.btnEvent);
        btnEvent.setOnClickListener(this);
        btnEvent.setOnTouchListener(this);
        
        //////////////////////////////////////////////////////////////
        // Information
        btnInformation = (Button)rootView.findViewById(R.id.btnNoticePost);
        btnInformation.setOnClickListener(this);
        btnInformation.setOnTouchListener(this);
        
        //////////////////////////////////////////////////////////////
        // 무료쪽지 샵 바로가기 btn
        layoutFreeStore = (RelativeLayout)rootView.findViewById(R.id.layoutFreeStore);
        layoutFreeStore.setOnClickListener(this);
        layoutFreeStore.setOnTouchListener(this);
        
        // Created for each view creation, with this fragment as the callback for the 20001
        // response.
        httpManager = new HttpManager(getActivity());
        httpManager.setOnHttpCallback(this);
        
        return rootView;
    }
	
	/*
	 * 
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        Log.v(Tag, "onActivityCreated");
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	/*
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		FragmentManager fragmentManager = null;
		FragmentTransaction fragmentTransaction = null;
		
		// Each tag ("1" to "11") identifies the screen placed in container. toggle(true) then
		// closes the sliding menu with animation.
		switch(v.getId()){
		case R.id.layoutProfile: // 프로필 이미지 누르면 프로필 화면 전환
			
			// Unlike the chatting case, getActivity() is used here without a null check, so a
			// click after the fragment is detached throws.
			fragmentManager = getActivity().getSupportFragmentManager();
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.container, heyMyProfileFragment, "1");
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransaction.commit();
			((MainActivity)getActivity()).getSlidingMenu().toggle(true);
			break;
			
			////////////////////////////////////////////////////////////////////////////////////////////////
		case R.id.layoutAlarm: // 도착한 Hey 알람 버튼
			fragmentManager = getActivity().getSupportFragmentManager();
			fragmentTransaction = fragmentManager.beginTransaction();
			HeyAlarmFragment heyAlarmFragment = new HeyAlarmFragment();
			fragmentTransaction.replace(R.id.container, heyAlarmFragment, "2");
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransaction.commit();
			((MainActivity)getActivity()).getSlidingMenu().toggle(true);
			break;
			////////////////////////////////////////////////////////////////////////////////////////////////
		case R.id.layoutSendHey: // 보냄 Hey List 버튼
			fragmentManager = getActivity().getSupportFragmentManager();
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.container, heySendHeyFragment, "6");
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransaction.commit();
			((MainActivity)getActivity()).getSlidingMenu().toggle(true);
			break;
			////////////////////////////////////////////////////////////////////////////////////////////////
		case R.id.layoutRecvHey: // 받은 Hey List 버튼
			fragmentManager = getActivity().getSupportFragmentManager();
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.container, heyRecvHeyFragment, "7");
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransaction.commit();
			((MainActivity)getActivity()).getSlidingMenu().toggle(true);
			break;
			////////////////////////////////////////////////////////////////////////////////////////////////
		case R.id.layoutChatting: // 1:1 메신저 버튼
			// Chatting opens the secondary sliding menu instead of replacing container, so the
			// menu is not toggled closed.
			if( getActivity() != null){
				((MainActivity)getActivity()).getSlidingMenu().showSecondaryMenu(true);
			}
			break;
			////////////////////////////////////////////////////////////////////////////////////////////////
		case R.id.btnMatching: // 소개팅 버튼
			fragmentManager = getActivity().getSupportFragmentManager();
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.container, heyDatingFragment, "3");
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransaction.commit();
			((MainActivity)getActivity()).getSlidingMenu().toggle(true);
			break;
			////////////////////////////////////////////////////////////////////////////////////////////////
		case R.id.btnSetting: // 환경설정 버튼
			fragmentManager = getActivity().getSupportFragmentManager();
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.container, heySettingFragment, "4");
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransaction.commit();
			((MainActivity)getActivity()).getSlidingMenu().toggle(true);
			break;
			////////////////////////////////////////////////////////////////////////////////////////////////
		case R.id.btnHeyStore:	// Hey 쪽지 btn
			fragmentManager = getActivity().getSupportFragmentManager();
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.container, heyStoreFragment, "8");
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransaction.commit();
			((MainActivity)getActivity()).getSlidingMenu().toggle(true);
			break;
			////////////////////////////////////////////////////////////////////////////////////////////////
		case R.id.btnEvent: // 이벤트 페이지 btn
			fragmentManager = getActivity().getSupportFragmentManager();
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.container, heyEventFragment, "9");
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransaction.commit();
			((MainActivity)getActivity()).getSlidingMenu().toggle(true);
			break;
		case R.id.layoutFreeStore: // 무료쪽지 받기 버튼
			fragmentManager = getActivity().getSupportFragmentManager();
			fragmentTransaction = fragmentManager.beginTransaction();
			HeyFreeStoreFragment freeStoreFragment = new HeyFreeStoreFragment();
			fragmentTransaction.replace(R.id.container, freeStoreFragment, "11");
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransaction.commit();
			((MainActivity)getActivity()).getSlidingMenu().toggle(true);
			break;
			////////////////////////////////////////////////////////////////////////////////////////////////
		case R.id.btnNoticePost: // 정보게시판 btn
			fragmentManager = getActivity().getSupportFragmentManager();
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.container, heyInfoFragment, "10");
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransaction.commit();
			((MainActivity)getActivity()).getSlidingMenu().toggle(true);
			break;		
		}
	}

	
	/*
	 * 
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Gives press feedback by marking the view selected on touch-down and clearing it on
		// touch-up, or on cancel when the menu takes the touch over to scroll.
		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			if(v.isSelected() == false)
				v.setSelected(true);
			break;
			 
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if(v.isSelected() == true)
				v.setSelected(false);
			break;
		}
		// Returning false leaves the event unconsumed, so the click listener on the same view
		// still fires.
		return false;
	}

	/* 
	 * @see co.kr.welbevik.hey.IHttpDownload#onDownloadFile(java.lang.String, java.lang.String, int)
	 */
	@Override
	public void onDownloadFile(String webUrl, String filepath, int type) {
		// The download type becomes msg.what and the path is stored under "FILE_PATH". m_Handler
		// only acts on 20001, so other types pass through its switch without effect.
		Message msg = m_Handler.obtainMessage();
		msg.what = type;
		Bundle bundle = new Bundle();
		bundle.putString("FILE_PATH", filepath);
		msg.setData(bundle);
		m_Handler.sendMessage(msg);
	}

	/* 
	 * @see co.kr.welbevik.hey.IHttpCallback#onJsonResult_HTTP(java.lang.String, int)
	 */
	@Override
	public void onJsonResult_HTTP(String jsonResult, int type) {
		// The response type becomes msg.what and the raw JSON is stored under "data", which
		// handleMessage reads back.
		Message msg = m_Handler.obtainMessage();
		msg.what = type;
		Bundle bundle = new Bundle();
		bundle.putString("data", jsonResult);
		msg.setData(bundle);
		m_Handler.sendMessage(msg);
	}

	/*
	 * ----------------------------------------------------------------------------------------- 
	 * Handler
	 * ----------------------------------------------------------------------------------------- 
	 */
	private Handler m_Handler = new Handler(){
		
		@SuppressWarnings("static-access")
        @Override
		public void handleMessage(Message msg){
			
			switch(msg.what){
				case HeyWebProtocol.REQUEST_CODE_MENU_LEFT:	// 회원 정보 응답: 알림창 초기화
					{
						String json = msg.getData().getString("data");
						
						// A missing key throws JSONException and a non-numeric count throws
						// NumberFormatException; both are caught. Any step after the failing one
						// is skipped, so the later badges and the profile image keep their
						// previous state.
						try {
							JSONObject jsonObject = new JSONObject(json);
							
							String alarm = jsonObject.getString("push");
							String chatting = jsonObject.getString("chat");
							String sendHey = jsonObject.getString("send");
							String recvHey = jsonObject.getString("receive");
							
							// 새로운 push 도착
							if( Integer.valueOf(alarm).intValue() > 0 ){
								txtAlarmNew.setText(alarm);
								txtAlarmNew.setVisibility(View.VISIBLE);
							} else
								txtAlarmNew.setVisibility(View.GONE);
							
							// 새로운 채팅 메시지 도착
							if( Integer.valueOf(chatting).intValue() > 0 ){
								txtChatNew.setText(chatting);
								txtChatNew.setVisibility(View.VISIBLE);
							} else
								txtChatNew.setVisibility(View.GONE);
							
							// 새로운 보낸 Hey 도착
							if( Integer.valueOf(sendHey).intValue() > 0 ){
								txtSendHeyAlarmNew.setText(sendHey);
								txtSendHeyAlarmNew.setVisibility(View.VISIBLE);
							} else
								txtSendHeyAlarmNew.setVisibility(View.GONE);
							
							// 새로운 받은 Hey 도착
							if( Integer.valueOf(recvHey).intValue() > 0 ){
								txtRecvHeyAlarmNew.setText(recvHey);
								txtRecvHeyAlarmNew.setVisibility(View.VISIBLE);
							} else
								txtRecvHeyAlarmNew.setVisibility(View.GONE);
							
							// 프로필 이미지 URL 받기
							JSONArray jsonArrayProfile = jsonObject.getJSONArray("profile");
							// Only entries whose flag is "F" update the stored profile URL and the
							// image. If several match, each one loads into the same view, and the
							// last one ends up displayed.
							for(int i=0;i<jsonArrayProfile.length();i++)
							{
								JSONObject jsonObj = jsonArrayProfile.getJSONObject(i);
								String imgUrl = jsonObj.getString("url");
								String imageFlag = jsonObj.getString("flag");
								
								if( imageFlag.equals("F") ){
									myApplication.getMyProfile().setUserProfileUrl(imgUrl);
									Picasso.with(getActivity())
									.load(Uri.parse(imgUrl))
						    		.fit()
									.placeholder(R.drawable.basic_picture)
									.transform(new PicassoCircleTransform())
									.into(imgProfile);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
			}
		}
	};


	@Override
	public void onStart()
    {
        super.onStart();
        // Runs on every start, so badge counts are fetched again each time the fragment becomes
        // visible.
        reloadMenu();
    }
	
	/**
	 * Public so other screens can refresh the badges and profile image. It needs myApplication and
	 * httpManager, which are first set in onCreateView, so calling it before the view exists
	 * throws a NullPointerException. The request type 20001 must match the case in m_Handler.
	 */
	public void reloadMenu()
	{
		String param = HeyDataObject.getMenuLeft(myApplication.getMyProfile().getUserIdx(), "1");
		httpManager.sendRequest(HeyWebProtocol.getMemberInfoUrl(getActivity()), param, HeyWebProtocol.REQUEST_CODE_MENU_LEFT);
	}
}
