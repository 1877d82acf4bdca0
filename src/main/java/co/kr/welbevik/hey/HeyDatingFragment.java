/*
 * Runs the app's main matching screen: it picks search filters, sends a partner search, shows
 * unmet users as round thumbnails, and keeps heart and token counts plus a token refill countdown
 * up to date. Server replies arrive through onJsonResult_HTTP and are sent on to m_Handler, which
 * switches on the same protocol code that was passed to sendRequest. Timer ticks go through that
 * handler too, so all UI updates run on one thread. onStart sends the TOKTOK and MAIN requests. A
 * MAIN reply starts CHANGE_TOK_TIMER, and that reply starts tokTimerRunnable. selectedArea,
 * selectedIdeal and the buttons' selected flags hold the filter state that btnHey reads when it
 * builds a search.
 */
package co.kr.welbevik.hey;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click, touch, area-dialog, ideal-dialog, HTTP and notice-dialog
 * listener, so every callback changes the same fields.
 */
public class HeyDatingFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, IArea, IHttpCallback, IIdeal, INoticeDialogListener {

	private final String Tag = "HeyDatingFragment";
	
	private HeyApplication myApplication = null;
	
	private HttpManager httpManager = null;

	// 메인 버튼
	private Button btnHey = null;
	private Button btnNear = null; //내주변
	private Button btnArea = null; //지역별
	private Button btnIdeal = null;
	private Button btnKeyword = null;
	
	private ImageButton imgGuide = null;
	
	private ImageButton btnLeftMenu = null; 		// 왼쪽 슬라이딩 메뉴 클릭 버튼
	private ImageButton btnRightMenu = null; 		// 오른쪽 슬라이딩 메뉴 클릭 버튼
	private TextView txtHeyCount = null; 			// 하트 카운트
	private TextView txtTokCount = null; 			// 토큰 카운트
	private LinearLayout layoutBottom = null;
	
	private LinearLayout layoutChance = null;
	private TextView txtUnMeet = null;

	private LinearLayout layout_center = null;
	
	private RelativeLayout layoutTokTimer = null;

	private TextView txtTokTime = null;

	private ImageButton btnTokBill = null;

	/**
	 * Created lazily on the first search and then reused. It is dismissed when the MEET reply is
	 * handled.
	 */
	private HeyMatchLoadDialog progressDialog = null;

	/**
	 * Holds the user list from the last successful MEET reply, which is passed to
	 * HeyMatchingActivity.
	 */
	private JSONArray searchUserList = null;
	/**
	 * Empty means no area filter. onCreateView seeds it from the area dialog's saved value, and a
	 * search falls back to the city derived from the profile address.
	 */
	private String selectedArea = "";
	private String selectedIdeal = "";
	
	private HeyAreaDialog areaDialog;
	private HeyIdealDialog idealDialog;
	
	private MatrixLocationManager locationManager;
	
	/**
	 * Maximum free token count from the server. Empty until a CHANGE_TOK_TIMER or F003 reply fills
	 * it, so btnTokBill substitutes "3".
	 */
	private String tokTotalCount = "";
	/**
	 * Minutes per token refill. The runnable turns it into milliseconds, e.g. 20 → 1,200,000 ms.
	 * Each CHANGE_TOK_TIMER reply replaces it with the server's toktok_time.
	 */
	private int tokRefillTime = 20;

	private long last_call_time = 0;
	/**
	 * Millisecond timestamp that the countdown runs from. 0 makes the runnable seed it with the
	 * current time on its first tick.
	 */
	private long last_change_time = 0;
	/**
	 * Gates tokTimerRunnable. When false the runnable does nothing and does not repost itself, so
	 * setting it false stops the countdown after at most one more tick.
	 */
	private boolean isTokTimerRun = false;
	/**
	 * Set from the MAIN reply's main_toktok flag. It decides whether token views are shown and
	 * whether refill requests are sent at all.
	 */
	private boolean isTokSystemUse = false;

	/**
	 * Only the single-click path acts. A double click on btnHey is ignored, so repeated fast taps
	 * do not send duplicate searches.
	 */
	private DoubleClickListener doubleClickListener = new DoubleClickListener() {

		@Override
		public void onSingleClick(View v) {
			switch (v.getId()) {
				case R.id.btnHey :
					String addr = myApplication.getMyProfile().getUserAddress();
					
					// With no stored address and GPS off there is no location to search by. Yes on
					// this dialog reaches onClickYes with RETURN_GPS_TURN_ON and turns GPS on.
					if( addr.equals("") && !locationManager.isGPSStatus() ) {
						HeyNoticeDialog noticeDialog = new HeyNoticeDialog(getActivity());
						noticeDialog.setDialogType(HeyNoticeDialog.TYPE_CONFIRM);
						noticeDialog.setIconType(HeyNoticeDialog.ICON_EXCLAMATION);
						noticeDialog.setReturnType(HeyNoticeDialog.RETURN_GPS_TURN_ON);
						noticeDialog.setOnNoticeListener(HeyDatingFragment.this);
						noticeDialog.setSubMessage(HeyDatingFragment.this.getString(R.string.str_msg_errCityInfor));
						noticeDialog.show();
						break;
					}
					
					// The loading dialog stays up until the MEET case in m_Handler dismisses it.
					if( progressDialog == null )
						progressDialog = new HeyMatchLoadDialog(getActivity());
					
					progressDialog.show();
					
					// Near mode and keyword mode go to the server as "1" or "0" flags.
					String strNear = "0";
					if (btnNear.isSelected())
						strNear = "1";

					// In area mode an empty selection falls back to the profile address's city,
					// and the chosen area is stored through the dialog. Any other mode clears
					// selectedArea so no stale area is sent.
					if( btnArea.isSelected() ) {
						if( selectedArea.equals("") )
							selectedArea = getCityFromAddress(addr);
						
						if( areaDialog != null )
							areaDialog.saveArea(selectedArea);
						
					} else {
						selectedArea = "";
					}
					
					// When the ideal filter is off, "0" is sent instead of the last ideal picked
					// in the dialog.
					if( !btnIdeal.isSelected() ) {
						selectedIdeal = "0";
					}

					String strKeyword = "0";
					if (btnKeyword.isSelected())
						strKeyword = "1";

					String params = "";
					// The current time goes into the request along with the filters.
					params = HeyDataObject.getMeetSearchPerson(
							   myApplication.getMyProfile().getUserIdx(),
							   strNear,
							   selectedArea,
							   selectedIdeal,
							   strKeyword,
							   System.currentTimeMillis()
							  );
					
					httpManager.sendRequest(HeyWebProtocol.getHeyUrl(getActivity()),
											params,
											MEET);
					
					break;
			}
		}

		@Override
		public void onDoubleClick(View v) {
			 

		}
	};
	
	/**
	 * Each thumbnail built in the TOKTOK case carries its HeyUser as the view tag. A tap opens
	 * that user's unmet profile unless HeyUnMeetActivity is already in the foreground, so stacked
	 * duplicates are not started.
	 */
	private View.OnClickListener unmatchClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			HeyUser user = (HeyUser)v.getTag();
			ActivityStack stack = ActivityStack.getInstance();
			Activity nowActivity = stack.getForegroundActivity();
			
			if( !nowActivity.getClass().equals(HeyUnMeetActivity.class) ) {
				Intent intent = new Intent(getActivity(), HeyUnMeetActivity.class);
				intent.putExtra("SEARCH_UID", user.getUserIdx());
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.profile_open_enter, R.anim.profile_open_exit);
			}
		}
	};

	public HeyDatingFragment() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Wires every view and listener, sets up the HTTP manager and dialogs, and chooses the
		// starting filter mode. The dialogs must exist before loadArea is called, and httpManager
		// must exist before onStart sends requests.
		ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.hey_dating_fragment, null);

		myApplication = HeyApplication.getInstance();
		
		Tracker t = myApplication.getTracker(HeyApplication.TrackerName.APP_TRACKER);
		t.setScreenName("매칭 화면");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		btnLeftMenu = (ImageButton) vg.findViewById(R.id.btnLeftMenu);
		btnLeftMenu.setOnClickListener(this);
		
		txtHeyCount = (TextView)vg.findViewById(R.id.txtHeyCount);
		
		txtTokCount = (TextView)vg.findViewById(R.id.txtTokCount);
		
		btnRightMenu = (ImageButton) vg.findViewById(R.id.btnRightMenu);
		btnRightMenu.setOnClickListener(this);
		
		imgGuide = (ImageButton)vg.findViewById(R.id.imgGuide);
		imgGuide.setOnClickListener(this);
		
		Animation scaleAni = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_index);
		scaleAni.setAnimationListener(scaleAnimationListener);
		
		btnHey = (Button)vg.findViewById(R.id.btnHey);
		// scaleAnimationListener restarts this animation every time it ends, so the button pulses
		// in a loop.
		btnHey.startAnimation(scaleAni);
		btnHey.setOnClickListener(doubleClickListener);
		// The touch listener only changes the pressed look, and the double-click listener handles
		// the tap.
		btnHey.setOnTouchListener(this);
		
		btnArea = (Button)vg.findViewById(R.id.btnArea);
		btnArea.setOnClickListener(this);
		
		btnNear = (Button)vg.findViewById(R.id.btnNear);
		btnNear.setOnClickListener(this);

		btnIdeal  = (Button)vg.findViewById(R.id.btnIdeal);
		btnIdeal.setOnClickListener(this);
		
		btnKeyword = (Button)vg.findViewById(R.id.btnKeyword);
		btnKeyword.setOnClickListener(this);
		
		layout_center = (LinearLayout)vg.findViewById(R.id.layout_center);
		
		layoutBottom = (LinearLayout)vg.findViewById(R.id.layoutBottom);
		
		layoutChance = (LinearLayout)vg.findViewById(R.id.layoutChance);
		txtUnMeet = (TextView)vg.findViewById(R.id.txtUnMeet);
		
		layoutTokTimer = (RelativeLayout)vg.findViewById(R.id.layoutTokTimer);
		txtTokTime = (TextView)vg.findViewById(R.id.txtTokTime);
		btnTokBill = (ImageButton)vg.findViewById(R.id.btnTokBill);
		btnTokBill.setOnClickListener(this);
		
		// Fixes the bottom bar at 100 dp, converted to pixels for this device.
		ViewGroup.LayoutParams param = layoutBottom.getLayoutParams();
		param.height = (int)MatrixConvertUtil.pxFromDp(getActivity(), 100.0F);
		layoutBottom.setLayoutParams(param);

		locationManager = MatrixLocationManager.getInstance(getActivity());

		httpManager = new HttpManager(getActivity());
		httpManager.setOnHttpCallback(this);
		
		areaDialog = new HeyAreaDialog(getActivity());
		areaDialog.setOnAreaListener(this);

		// Restores the last saved area so area mode starts with the previous choice.
		selectedArea = areaDialog.loadArea();
		
		idealDialog = new HeyIdealDialog(getActivity());
		idealDialog.setOnIdealListener(this);
		
		// Starts the background choice. The handler polls until the profile gender is known.
		m_Handler.sendEmptyMessage(TIMER_BACKGROUND);
		
		// A GUIDE preference of "0", which is also the default when the key is absent, opens the
		// guide screen at startup.
		String guide = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString("GUIDE", "0");

		if(guide.equals("0")) {
			Intent intent = new Intent(getActivity(), HeyGuideActivity.class);
			startActivity(intent);
		}
		
		// Outside the Asia/Seoul time zone the screen starts in near mode. performClick runs the
		// btnNear branch of onClick. Inside that zone it starts in area mode.
		if( !PhoneInfo.getTimeZone().equals("Asia/Seoul") ) {
			btnNear.performClick();
			
		} else {
			btnNear.setSelected(false);
			btnArea.setSelected(true);
		}
		
		return vg;
	}
	
	/**
	 * Only changes visibility. When tokens are used only the count is made visible, and the timer
	 * views keep whatever visibility they already had.
	 */
	public void changeTokUi() {
		try {
			if( isTokSystemUse ) {
				txtTokCount.setVisibility(View.VISIBLE);
				
			} else {
				layoutTokTimer.setVisibility(View.GONE);
				txtTokTime.setVisibility(View.GONE);
				btnTokBill.setVisibility(View.GONE);
				txtTokCount.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Picks one of sixteen backgrounds from day or night, weekday or weekend, gender, and the
	 * application's background index. Hours 6 through 17 count as day, so 17:59 is day and 18:00
	 * is night.
	 */
	public void changeBackground() {
		try {
			Calendar c = Calendar.getInstance();
			// The "HH" pattern gives the 24-hour hour, e.g. "09" parses to 9.
			SimpleDateFormat df = new SimpleDateFormat("HH");
			String formattedDate = df.format(c.getTime());
			int now_time = Integer.valueOf(formattedDate);
			boolean isWeekEnd = false;
			
			int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
			
			// Friday, Saturday and Sunday all count as weekend backgrounds.
			switch(dayOfWeek) {
			case Calendar.SUNDAY: //일요일
			case Calendar.FRIDAY: //금요일
			case Calendar.SATURDAY: //토요일
				isWeekEnd = true;
				break;
			}
			
			if (6 <= now_time && now_time <= 17) {
				// 남성
				if( myApplication.getMyProfile().getUserGender().equals("M")) {
					if( isWeekEnd == false ) {
						//평일
						if( myApplication.getBackgroundIndex() == 0 )
							layout_center.setBackgroundResource(R.drawable.bg_m_main01_01);
						else 
							layout_center.setBackgroundResource(R.drawable.bg_m_main01_02);
					} else {
						//주말
						if( myApplication.getBackgroundIndex() == 0 )
							layout_center.setBackgroundResource(R.drawable.bg_m_main02_03);
						else 
							layout_center.setBackgroundResource(R.drawable.bg_m_main02_04);
					}
				} else {
					// Any gender other than "M" takes the women's backgrounds.
					if( isWeekEnd == false ) {
						// 여성 | 그외
						if( myApplication.getBackgroundIndex() == 0 )
							layout_center.setBackgroundResource(R.drawable.bg_w_main01_01);
						else 
							layout_center.setBackgroundResource(R.drawable.bg_w_main01_02);
					} else {
						//주말
						if( myApplication.getBackgroundIndex() == 0 )
							layout_center.setBackgroundResource(R.drawable.bg_w_main02_03);
						else 
							layout_center.setBackgroundResource(R.drawable.bg_w_main02_04);
					}
				}
			} else {
				// 남성
				if( myApplication.getMyProfile().getUserGender().equals("M")) {
					if( isWeekEnd == false ) {
						//평일
						if( myApplication.getBackgroundIndex() == 0 )
							layout_center.setBackgroundResource(R.drawable.bg_m_main02_01);
						else 
							layout_center.setBackgroundResource(R.drawable.bg_m_main02_02);
					} else {
						//주말
						if( myApplication.getBackgroundIndex() == 0 )
							layout_center.setBackgroundResource(R.drawable.bg_m_main04_01);
						else 
							layout_center.setBackgroundResource(R.drawable.bg_m_main04_02);
					}
				} else {
					// 여성 | 그외
					if( isWeekEnd == false ) {
						if( myApplication.getBackgroundIndex() == 0 )
							layout_center.setBackgroundResource(R.drawable.bg_w_main02_01);
						else 
							layout_center.setBackgroundResource(R.drawable.bg_w_main02_02);
					} else {
						//주말
						if( myApplication.getBackgroundIndex() == 0 )
							layout_center.setBackgroundResource(R.drawable.bg_w_main04_01);
						else 
							layout_center.setBackgroundResource(R.drawable.bg_w_main04_02);
					}
				}
			}
			
			layout_center.invalidate();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		
		myApplication.setBadgeCount(0);
		myApplication.cancelNotification(getActivity(), 2);
		
		String params = HeyDataObject.getUnMeetPerson(myApplication.getMyProfile().getUserIdx());
		httpManager.sendRequest(HeyWebProtocol.getHeyUrl(getActivity()),
								params,
								TOKTOK);
		
		params = HeyDataObject.getUserParams(myApplication.getMyProfile().getUserIdx(), "main_toktok", System.currentTimeMillis());
		httpManager.sendRequest(HeyWebProtocol.getMainUrl(getActivity()),
								params,
								MAIN);
	}
	
	/**
	 * Asks the server for refill state when tokens are used. isTokTimerRun is cleared first so the
	 * countdown pauses until the CHANGE_TOK_TIMER reply decides whether to restart it.
	 */
	protected void sendTokRechange() {
		
		try {
			if( isTokSystemUse ) {
				isTokTimerRun = false;
				String params = HeyDataObject.getTokTimer(myApplication.getMyProfile().getUserIdx(), System.currentTimeMillis());
				httpManager.sendRequest(HeyWebProtocol.getMainUrl(getActivity()),
										params,
										CHANGE_TOK_TIMER);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnLeftMenu :
				// Opens the left sliding menu if it is hidden, and otherwise toggles it closed.
				if (!((MainActivity)getActivity()).getSlidingMenu().isShown()) {
					((MainActivity)getActivity()).getSlidingMenu().showMenu(true);
					
				} else {
					((MainActivity)getActivity()).getSlidingMenu().toggle(true);
				}
				break;
			// Near and area are exclusive: choosing one clears the other. btnArea only selects
			// itself through onSelectedArea.
			case R.id.btnNear : 
				btnNear.setSelected(true);
				btnArea.setSelected(false);
				break;

			case R.id.btnArea : 
				if( !areaDialog.isShowing() ) {
					areaDialog.show();
				}
				
				break;

			case R.id.btnIdeal :
				// A second tap turns the ideal filter off. Turning it on goes through the dialog,
				// whose onSelectedIdeal sets the value and the selection.
				if( btnIdeal.isSelected( )) {
					btnIdeal.setSelected(false);
					
				} else {
					if( !idealDialog.isShowing() ) {
						idealDialog.show();
					}
				}
				break;
				
			case R.id.btnKeyword : 
				// Turning the keyword filter on asks the server for the user's keywords first. The
				// button is selected only if the REQUEST_KEYWORD_MEET reply lists some.
				if( btnKeyword.isSelected()) {
					btnKeyword.setSelected(false);
					
				} else {
					String params = HeyDataObject.getKeyword(myApplication.getMyProfile().getUserIdx());
					httpManager.sendRequest(HeyWebProtocol.getHeyUrl(getActivity()),
											params,
											REQUEST_KEYWORD_MEET);
				}
				
				break;
				
			case R.id.btnRightMenu :
				if (!((MainActivity)getActivity()).getSlidingMenu().isSecondaryMenuShowing()) {
					((MainActivity)getActivity()).getSlidingMenu().showSecondaryMenu(true);
				} else {
					((MainActivity)getActivity()).getSlidingMenu().toggle(true);
				}
				break;
			case R.id.btnTokBill :
				if( tokTotalCount.equals("")) {
					tokTotalCount = "3";
				}
				
		    	Intent intent = new Intent(getActivity(), HeyChangeTokActivity.class);
		    	intent.putExtra("KEY_FREETOK", tokTotalCount);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.scale_out, R.anim.scale_in);
				break;
			case R.id.imgGuide :
				Intent intent2 = new Intent(getActivity(), HeyGuideActivity.class);
				startActivity(intent2);
				break;
		}
	}
	
	/**
	 * Maps a space-separated address to a region name by checking only its second word against the
	 * region names in order, so the first match wins. An address with fewer than two words throws
	 * inside the try and returns "". No match also returns "".
	 */
	protected String getCityFromAddress(String addr) {
		String city = "";
		try {
			String addr_citys[] = addr.split(" ");
			
			if (addr_citys != null) {
				// 서울 | 경기 | 인천 | 대전 | 부산 | 대구 | 광주 | 울산 | 세종
				if (addr_citys[1].contains(getString(R.string.str_busan))) {
					city = getString(R.string.str_busan);

				} else if (addr_citys[1].contains(getString(R.string.str_daegu))) {
					city = getString(R.string.str_daegu);
					
				} else if (addr_citys[1].contains(getString(R.string.str_daejeon))) {
					city = getString(R.string.str_daejeon);
					
				} else if (addr_citys[1].contains(getString(R.string.str_incheon))) {
					city = getString(R.string.str_incheon);
					
				} else if (addr_citys[1].contains(getString(R.string.str_ulsan))) {
					city = getString(R.string.str_ulsan);
					
				} else if (addr_citys[1].contains(getString(R.string.str_gwangju))) {
					city = getString(R.string.str_gwangju);
					
				} else if (addr_citys[1].contains(getString(R.string.str_seoul))) {
					city = getString(R.string.str_seoul);
					
				} else if (addr_citys[1].contains(getString(R.string.str_sejong))) {
					city = getString(R.string.str_sejong);
					
				} else if (addr_citys[1].contains(getString(R.string.str_gyeonggi))) {
					city = getString(R.string.str_gyeonggi);
					
				} else if( addr_citys[1].contains("충청북도") ) {
					city = getString(R.string.str_choongBuk);
					
				} else if( addr_citys[1].contains("충청남도") ) {
					city = getString(R.string.str_choongNam);
					
				} else if (addr_citys[1].contains("전라북도")) {
					city = getString(R.string.str_jeonBuk);
					
				} else if (addr_citys[1].contains("전라남도")) {
					city = getString(R.string.str_jeonNam);
					
				} else if (addr_citys[1].contains("경상북도")) {
					city = getString(R.string.str_gyeongBuk);
					
				} else if (addr_citys[1].contains("경상남도")) {
					city = getString(R.string.str_gyeongSan);
					
				} else if (addr_citys[1].contains("제주")) {
					city = getString(R.string.str_jeju);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return city;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN :
				switch (v.getId()) {
					case R.id.btnHey :
						if( !btnHey.isSelected() )
							btnHey.setSelected(true);
						break;
				}
				break;
				
			case MotionEvent.ACTION_UP :
				switch (v.getId()) {
					case R.id.btnHey :
						if( btnHey.isSelected() )
							btnHey.setSelected(false);
						break;
				}
				break;
		}
		
		return false;
	}
	
	/**
	 * Passes the whole match list to HeyMatchingActivity as a JSON string under USER_LIST, with
	 * TYPE set to TYPE_MULTI.
	 */
	public void nextActivity(JSONArray userList) {
		Intent intent = new Intent(getActivity(), HeyMatchingActivity.class);
		
		Bundle bundle = new Bundle();
		bundle.putString("TYPE", "TYPE_MULTI");
		bundle.putString("USER_LIST", userList.toString());
		intent.putExtras(bundle);
		
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.scale_out, R.anim.scale_in);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	private Animation.AnimationListener scaleAnimationListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {}
		
		@Override
		public void onAnimationRepeat(Animation animation) {}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// Restarting the same animation on end makes the pulse loop for as long as the view is
			// animated.
			btnHey.startAnimation(animation);
		}
	};

	@Override
	public void onJsonResult_HTTP(String result, int protocol) {
		Message msg = m_Handler.obtainMessage();
		msg.what = protocol;
		Bundle bundle = new Bundle();
		bundle.putString("data", result);
		msg.setData(bundle);
		m_Handler.sendMessage(msg);
	}

	@Override
	public void onSelectedArea(String area) {
		selectedArea = area;
		btnArea.setSelected(true);
		btnNear.setSelected(false);
	}

	@Override
	public void onCancelArea() {
		selectedArea = "";
		btnArea.setSelected(false);
		btnNear.setSelected(true);
	}

	@Override
	public void onSelectedIdeal(String ideal) {
		btnIdeal.setSelected(true);
		selectedIdeal = ideal;
	}

	@Override
	public void onCancelIdeal() {
		btnIdeal.setSelected(false);
	}
	
	/**
	 * The three timer codes are used only inside m_Handler. All message codes below must stay
	 * distinct, because replies and timer ticks share one switch.
	 */
	private final int TIMER_BACKGROUND = 10000;
	private final int TIMER_TOKTOK = 10001;
	private final int REQUEST_TOKTOK = 10002;
	
	private final int TOKTOK = 30006;
	private final int MEET = 30001;
	private final int MAIN = 30008;
	private final int CHANGE_TOK_TIMER = 90008;
	private final int REQUEST_KEYWORD_MEET = 10015;
	
	/**
	 * Ticks once a second while isTokTimerRun is true. It computes the remaining refill time from
	 * last_change_time and tokRefillTime and posts it for display. When the time runs out it asks
	 * for a refill instead of rescheduling. With 20 minutes and 434,000 ms elapsed, 766,000 ms
	 * remain and the display shows 12:46.
	 */
	private Runnable tokTimerRunnable = new Runnable() {
		
		@Override
		public void run() {
			
			if( isTokTimerRun ) {
				
				// For gender "F" the runnable returns without rescheduling, so no countdown runs.
				if( myApplication.getMyProfile().getUserGender().equals("F") )
					return;
				
				long m = tokRefillTime;
				long time = 0;
				try {
					long milliSeconds = m * (1000 * 60);
					long now_time = System.currentTimeMillis();
					
					if( last_change_time == 0 ) {
						last_change_time = now_time;
						
					} else if( (now_time - last_change_time) >= milliSeconds ) {
						// 남은 시간을 음수로 만들어 충전 요청을 보내게 한다
						last_change_time = milliSeconds;
					}
					
					long local_time = (now_time - last_change_time);
					
					time = milliSeconds - local_time;
					
					if( time >= 0 ) {
						Bundle bundle = new Bundle();
						bundle.putLong("tok_timer", time);
						
						Message msg = m_Handler.obtainMessage();
						msg.what = TIMER_TOKTOK;
						msg.setData(bundle);
						m_Handler.sendMessage(msg);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					
				} finally {
					// A non-negative time means another tick a second later. A negative one ends
					// the chain with REQUEST_TOKTOK, which calls sendTokRechange.
					if( time >= 0 ) {
						m_Handler.postDelayed(tokTimerRunnable, 1000);
						
					} else {
						Message msg = m_Handler.obtainMessage();
						msg.what = REQUEST_TOKTOK;
						m_Handler.sendMessage(msg);
					}
				}
			}
		}
	};
	
	/**
	 * The no-argument Handler binds to the looper of the thread that built the fragment, so HTTP
	 * replies and timer ticks posted here touch views on that thread.
	 */
	private Handler m_Handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case TIMER_BACKGROUND :	
					// The profile gender may not be loaded yet, so this retries every 100 ms until
					// it is non-empty and then draws the background once.
					if( myApplication.getMyProfile().getUserGender().equals("") ) {
						m_Handler.sendEmptyMessageDelayed(TIMER_BACKGROUND, 100);
						
					} else {
						changeBackground();
					}
					break;
					
				case TIMER_TOKTOK:
					Bundle bundle = msg.getData();
					// Converts the milliseconds to whole seconds and then to mm:ss, e.g. 754,000
					// ms → 754 s → "12:34".
					long time = bundle.getLong("tok_timer", 0) / 1000;
					long min = time / 60;
					long sec = time % 60;
					String timeStr = String.format("%02d:%02d", min, sec);
					
					txtTokTime.setText(timeStr);
					break;
					
				case REQUEST_TOKTOK :
					sendTokRechange();
					break;
					
				case REQUEST_KEYWORD_MEET :
					bundle = msg.getData();
					String result = bundle.getString("data");
					
					try {
						JSONObject obj = new JSONObject(result);
						String re = obj.getString("return_code");
						
						// The button is selected only when the user has at least one keyword. An
						// empty list opens an OK dialog whose RETURN_KEYWORD result leads to the
						// keyword screen through onClickOk.
						if( re.equals("S000") ) {
							JSONArray json = obj.getJSONArray("lists");
							if( json != null ) {
								if( json.length() > 0 ) {
									btnKeyword.setSelected(true);
									
								} else{
									HeyNoticeDialog noticeDialog = new HeyNoticeDialog(getActivity());
									noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
									noticeDialog.setIconType(HeyNoticeDialog.ICON_KEYWORD);
									noticeDialog.setOnNoticeListener(HeyDatingFragment.this);
									noticeDialog.setMessage(HeyDatingFragment.this.getString(R.string.str_msg_notmykeywordmeet));
									noticeDialog.setSubMessage(HeyDatingFragment.this.getString(R.string.str_msg_notmykeyword));
									noticeDialog.setReturnType(HeyNoticeDialog.RETURN_KEYWORD);
									noticeDialog.show();
								}
							}
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					break;

				case TOKTOK:
					
					// The previous thumbnails are cleared before parsing, so a failed or empty
					// reply leaves the row empty.
					layoutChance.removeAllViews();
					bundle = msg.getData();
					result = bundle.getString("data");
					
					try {
						JSONObject obj = new JSONObject(result);
						String re = obj.getString("return_code");
						// Reading uid throws if the key is missing, so such a reply is dropped in
						// the catch.
						obj.getString("uid");
						
						if( re.equals("S000") ) {
							// One shared params object gives each thumbnail a 0.2 weight, so five
							// fit across the row.
							LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
							param.leftMargin = 5;
							param.rightMargin = 5;
							param.topMargin = 5;
							param.weight = 0.2f;

							// A null or empty userlist hides the row and its label and switches
							// the bottom bar to its empty background.
							if( obj.isNull("userlist")
							 || obj.getJSONArray("userlist").length() == 0 ) {
								txtUnMeet.setVisibility(View.INVISIBLE);
								layoutChance.setVisibility(View.INVISIBLE);
								layoutBottom.setBackgroundResource(R.drawable.main_bottom_bg_unmeet);
								
							} else {
								JSONArray json = obj.getJSONArray("userlist");
								for (int i = 0; i < json.length(); i++) {
									JSONObject object = (JSONObject) json.get(i);
									String uid = object.getString("search_uid");
									String photo_url = object.getJSONObject("profile").getString("url");
									
									HeyUser user = new HeyUser();
									user.setUserIdx(uid);
									user.setUserProfileUrl(photo_url);
									
									if( getActivity() != null ) {
										ImageView imgProfile = new ImageView(getActivity());
										imgProfile.setLayoutParams(param);
										imgProfile.setScaleType(ImageView.ScaleType.FIT_XY);
										imgProfile.setTag(user);
										imgProfile.setOnClickListener(unmatchClickListener);
										
										// Each image is sized to a fifth of the row. Before layout
										// the row width is 0, so a fifth of the screen width is
										// used instead.
										int imgSize = layoutChance.getWidth() / 5;
										if( imgSize <= 0 )
											imgSize = getResources().getDisplayMetrics().widthPixels / 5;
										
										Picasso.with(getActivity())
										.load(Uri.parse(photo_url))
										.resize(imgSize, imgSize)
										.placeholder(R.mipmap.ic_launcher)
										.transform(new PicassoCircleTransform())
										.into(imgProfile);
										
										layoutChance.addView(imgProfile);
									}
								}
								
								txtUnMeet.setVisibility(View.VISIBLE);
								layoutChance.setVisibility(View.VISIBLE);
								layoutBottom.setBackgroundColor(Color.parseColor("#31343d"));
							}
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
					
				case MEET:
					// The loading dialog is closed before parsing, so it goes away even if the
					// reply is malformed.
					if( progressDialog != null ) {
						if( progressDialog.isShowing() )
							progressDialog.dismiss();
					}
					
					bundle = msg.getData();
					result = bundle.getString("data");
					
					try {
						JSONObject obj = new JSONObject(result);
						String re = obj.getString("return_code");
						obj.getString("uid");
						// The token count is stored before return_code is checked, so it updates
						// on failures as well.
						String toktok = obj.getString("toktok");
						myApplication.getMyProfile().setUserTok(toktok);
						
						if( re.equals("S000") ) {
							searchUserList = obj.getJSONArray("userlist");
							// A successful reply with an empty list opens nothing and shows no
							// message.
							if( searchUserList.length() > 0 ) {
								nextActivity(searchUserList);
							}
							
						} else if (re.equals("F001")) {
							HeyNoticeDialog noticeDialog = new HeyNoticeDialog(getActivity());
							noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
							noticeDialog.setIconType(HeyNoticeDialog.ICON_QUESTION);
							noticeDialog.setSubMessage(HeyDatingFragment.this.getString(R.string.str_msg_notfoundperson));
							noticeDialog.show();
							
						} else if (re.equals("F002")) {
							HeyNoticeDialog noticeDialog = new HeyNoticeDialog(getActivity());
							noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
							noticeDialog.setIconType(HeyNoticeDialog.ICON_QUESTION);
							noticeDialog.setSubMessage(HeyDatingFragment.this.getString(R.string.str_msg_notfoundperson));
							noticeDialog.show();
							
						} else if (re.equals("F003")) {
							tokTotalCount = obj.getString("toktok_total");

							Intent intent = new Intent(getActivity(), HeyChangeTokActivity.class);
							intent.putExtra("KEY_FREETOK", tokTotalCount);
							startActivity(intent);
							getActivity().overridePendingTransition(R.anim.scale_out, R.anim.scale_in);
						} 	
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					break;
					
				case MAIN:
					try {
						bundle = msg.getData();
						result = bundle.getString("data");
						JSONObject obj = new JSONObject(result);
						String re = obj.getString("return_code");
						
						// Stores and shows hearts and tokens, then applies the token-system flag.
						// The token views are updated before sendTokRechange runs, and that call
						// starts the refill cycle only when the flag is on.
						if( re.equals("S000") ) {
							String toktok_count = obj.getString("toktok");
							String heart = obj.getString("hart");
							String useTok = obj.getString("main_toktok");
							
							myApplication.getMyProfile().setHeart(heart);
							myApplication.getMyProfile().setUserTok(toktok_count);
							
							txtHeyCount.setText(heart);
							txtTokCount.setText(toktok_count);
							
							if(  useTok.equals("1") ) {
								isTokSystemUse = true;
								
							} else {
								isTokSystemUse = false;
							}

							changeTokUi();
							sendTokRechange();
						}
						
					} catch (Exception e) {
						 
						e.printStackTrace();
					}
					
					break;
				
				case CHANGE_TOK_TIMER:
					try {
						bundle = msg.getData();
						result = bundle.getString("data");
						
						JSONObject obj = new JSONObject(result);
						String re = obj.getString("return_code");
						
						if( re.equals("S000") ) {
							String toktok_count = obj.getString("toktok");
							String toktok_total = obj.getString("toktok_total");
							String last_call_time_from_server = obj.getString("last_call_time");
							String last_local_time_from_server = obj.getString("last_local_time");
							String toktok_time_from_server = obj.getString("toktok_time");
							
							// The server's refill minutes and countdown start time replace the
							// local ones. The runnable reads these on its next tick.
							tokTotalCount = toktok_total;
							tokRefillTime = Integer.valueOf(toktok_time_from_server);
							
							myApplication.getMyProfile().setUserTok(toktok_count);
							
							txtTokCount.setText(myApplication.getMyProfile().getUserTok());

							last_call_time = Long.valueOf(last_call_time_from_server);
							last_change_time = Long.valueOf(last_local_time_from_server);
							
							// At or above the maximum the countdown stops and shows MAX. Otherwise
							// any pending runnable is removed before one is posted, so only one
							// tick chain runs at a time.
							if( Integer.valueOf(toktok_count) >= Integer.valueOf(toktok_total) ) {
								isTokTimerRun = false;
								txtTokTime.setText("MAX");
								txtTokTime.setTextColor(Color.parseColor("#d9d7b5"));
								
							} else {
								txtTokTime.setTextColor(Color.parseColor("#888888"));
								isTokTimerRun = true;
								m_Handler.removeCallbacks(tokTimerRunnable);
								m_Handler.post(tokTimerRunnable);
							}
						}
					} catch (Exception e) {
						 
						e.printStackTrace();
					}
					
					break;
			}
		}
	};

	@Override
	public void onClickOk(int type) {
		switch (type) {
			case HeyNoticeDialog.RETURN_KEYWORD:
		    	Intent intent = new Intent(getActivity(), HeyKeywordActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.scale_out, R.anim.scale_in);
				break;
				
			default:
				break;
		}
	}

	@Override
	public void onClickYes(int type) {
		switch (type) {
			case HeyNoticeDialog.RETURN_GPS_TURN_ON:
				locationManager.gpsOn();
				break;
				
			case HeyNoticeDialog.RETURN_KEYWORD_ADD:
		    	Intent intent = new Intent(getActivity(), HeyKeywordActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.scale_out, R.anim.scale_in);
				break;
				
			default:
				break;
		}
	}

	@Override
	public void onClickNo(int type) {
		switch (type) {
			case HeyNoticeDialog.RETURN_KEYWORD_ADD:
				btnKeyword.setSelected(true);
				break;
				
			default:
				break;
		}
	}
}
