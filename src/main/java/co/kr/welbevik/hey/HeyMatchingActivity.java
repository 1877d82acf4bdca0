/*
 * Shows matching candidates' profiles in a ViewPager. The candidates are either one member looked
 * up by index or a list passed in as a string. From this screen the user can pick a
 * first-impression type, send a hey, dash note or back request, report the member, or open their
 * photos and full profile. Each action goes out through HttpManager with a request code, and its
 * result comes back on onJsonResult_HTTP, is reposted to m_Handler and handled there by code,
 * updating the HeyUser in the adapter, the widgets and HeyNoticeDialog boxes. Dialog buttons
 * return through onClickOk and onClickYes by the return type set on each dialog. onPageSelected
 * keeps searchUser pointing at the user on screen, which the button actions and dialog results
 * read.
 */
package co.kr.welbevik.hey;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for pager changes, clicks, touches, HTTP results and downloads, notice
 * dialogs, pager photo taps, report results and the speak dialog, so every callback lands in this
 * one object and shares its fields.
 */
public class HeyMatchingActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener,
		View.OnTouchListener, IHttpCallback, IHttpDownload, INoticeDialogListener, IPagerListener, IReport,
		ISpeakListener {
	/**
	 * Intent extra keys. KEY_TYPE carries KEY_TYPE_SINGLE or KEY_TYPE_MULTI, which onResume,
	 * onClick and onBackPressed compare to choose single-member or list behaviour. KEY_SEARCH
	 * carries the search flag.
	 */
	public static final String KEY_TYPE = "TYPE";
	public static final String KEY_TYPE_SINGLE = "TYPE_SINGLE";
	public static final String KEY_TYPE_MULTI = "TYPE_MULTI";
	public static final String KEY_SEARCH = "USER_SEARCH";

	// 조회할 회원정보
	public static final String KEY_USER_IDX = "USER_IDX";
	/**
	 * The list of members to fetch travels as one string and is sent unchanged to
	 * HeyDataObject.getMemberInfoList in list mode.
	 */
	public static final String KEY_USER_LIST = "USER_LIST";

	private ViewPager viewPager = null;
	/**
	 * Rebuilt on every onResume, so the users added to it last only until the screen is resumed
	 * again.
	 */
	private ProfilePagerAdapter pagerAdapter = null;
	private HeyApplication myApplication = null;
	
	// 웹 통신 관리자
	private HttpManager httpManager = null;
	
	private Button btnBack = null;
	private Button btnReport = null;
	private Button btnHey = null;
	private Button btnProfile = null;
	private TextView txtNickname = null;
	/**
	 * The four first-impression tabs keep their state in the view tag: "0" for not picked and "1"
	 * for picked. initFirstType resets all four to "0", and checkFirstType() reads them to allow
	 * one pick per shown user.
	 */
	private LinearLayout layoutAttr = null;
	private TextView txtAttrCount = null;
	private TextView txtAttr = null;
	private LinearLayout layoutSexy = null;
	private TextView txtSexyCount = null;
	private TextView txtSexy = null;
	private LinearLayout layoutCute = null;
	private TextView txtCuteCount = null;
	private TextView txtCute = null;
	private LinearLayout layoutPure = null;
	private TextView txtPureCount = null;
	private TextView txtPure = null;
	private Button btnLeft = null;
	private Button btnRight = null;
	private TextView txtHeyCount = null;

	// indicator
	ImageView imgIndicator1 = null;
	/**
	 * Five page dots. onPageSelected lights the one matching the user's list index, so only the
	 * first five users in a list get a lit dot.
	 */
	ImageView imgIndicator2 = null;
	ImageView imgIndicator3 = null;
	ImageView imgIndicator4 = null;
	ImageView imgIndicator5 = null;

	
	/**
	 * Member index from the intent in single mode. readMemberInfo also stores it as the user's
	 * index and folder key, because it reads no index from the response.
	 */
	private String searchIdx = "";
	/**
	 * User on the current page. It is set by onPageSelected, and by readMemberInfo in single mode,
	 * and read by the button handlers and dialog results. It stays null until a user is loaded.
	 */
	private HeyUser searchUser = null;
	/**
	 * Chat room, nickname, age and open-chat flag from a back or existing-room hey result. They
	 * are kept here so onClickOk can open the chat screens after the user confirms the dialog.
	 */
	private String chatRoomIdx = "";
	private String chatUserNick = "";
	private String chatUserAge = "";
	private String chatOpenChat = "";
	
	// 쪽지전송시 저장할 객체
	private TextComment speakComment = null;
	
	private String searchUserList = "";
	/**
	 * Search flag sent with the single-member request and passed on to the profile screen. It
	 * stays "no" unless the intent gives one.
	 */
	private String searchType = "no";
	private String keyType = "";
	/**
	 * Pager index captured in list mode before the adapter is replaced, so returning to the screen
	 * reopens the same page. A value of 0 marks the first load.
	 */
	private int currentPosition = 0;
	
	// 쪽지대화창
	private HeySpeakDialog speakDialog = null;
	
	/**
	 * Binds the views, registers this activity for clicks and touch feedback, sends an analytics
	 * screen view and reads the launch extras. Loading happens later in onResume, which is why
	 * keyType and the search fields must be set here first.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_hey_matching);
		
		// 액티비티 스택관리자 등록하고 액티비티 반환
		ActivityStack.getInstance().regOnCreateState(this);

		myApplication = HeyApplication.getInstance();
		
		Tracker tracker = myApplication.getTracker(HeyApplication.TrackerName.APP_TRACKER);
		
		String screenName = "매칭 화면";
		// The screen name gets the male suffix when my profile's gender is "M", and the female
		// suffix for any other value.
		if (myApplication.getMyProfile().getUserGender().equals("M"))
		{
			screenName += "(남자)";
		}
		else
		{
			screenName += "(여자)";
		}
		tracker.setScreenName(screenName);
		tracker.send(new HitBuilders.AppViewBuilder().build());

		// 웹 통신 관리자 생성
		httpManager = new HttpManager(this);
		// Results for every request from this screen come back to onJsonResult_HTTP, keyed by the
		// request code passed to sendRequest.
		httpManager.setOnHttpCallback(this);

		txtHeyCount = (TextView) findViewById(R.id.profile_txt_hey_count);

		// Shows my remaining hearts. A successful hey later updates both the profile and this text
		// from the server's count.
		txtHeyCount.setText(myApplication.getMyProfile().getHeart());

		btnLeft = (Button) findViewById(R.id.profile_btn_left);
		btnLeft.setOnClickListener(this);

		btnRight = (Button) findViewById(R.id.profile_btn_right);
		btnRight.setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.pager);

		btnBack = (Button) findViewById(R.id.profile_btn_back);
		// The touch listeners only toggle the selected state for press feedback. onTouch returns
		// false, so the click listener still fires.
		btnBack.setOnTouchListener(this);
		btnBack.setOnClickListener(this);
		btnBack.setClickable(true);

		btnReport = (Button) findViewById(R.id.profile_btn_report);
		btnReport.setOnTouchListener(this);
		btnReport.setOnClickListener(this);

		txtNickname = (TextView) findViewById(R.id.profile_txt_nickname);

		layoutAttr = (LinearLayout) findViewById(R.id.profile_btn_attr);
		layoutAttr.setOnTouchListener(this);
		layoutAttr.setOnClickListener(this);
		layoutAttr.setClickable(true);

		txtAttrCount = (TextView) findViewById(R.id.profile_txt_attr_count);
		txtAttr = (TextView) findViewById(R.id.profile_txt_attr);

		layoutSexy = (LinearLayout) findViewById(R.id.profile_btn_sexy);
		layoutSexy.setOnTouchListener(this);
		layoutSexy.setOnClickListener(this);
		layoutSexy.setClickable(true);

		txtSexyCount = (TextView) findViewById(R.id.profile_txt_sexy_count);
		txtSexy = (TextView) findViewById(R.id.profile_txt_sexy);

		layoutCute = (LinearLayout) findViewById(R.id.profile_btn_cute);
		layoutCute.setOnTouchListener(this);
		layoutCute.setOnClickListener(this);
		layoutCute.setClickable(true);

		txtCuteCount = (TextView) findViewById(R.id.profile_txt_cute_count);
		txtCute = (TextView) findViewById(R.id.profile_txt_cute);

		layoutPure = (LinearLayout) findViewById(R.id.profile_btn_pure);
		layoutPure.setOnTouchListener(this);
		layoutPure.setOnClickListener(this);
		layoutPure.setClickable(true);

		txtPureCount = (TextView) findViewById(R.id.profile_txt_pure_count);
		txtPure = (TextView) findViewById(R.id.profile_txt_pure);

		btnHey = (Button) findViewById(R.id.profile_btn_send_hey);
		btnHey.setOnTouchListener(this);
		btnHey.setOnClickListener(this);
		btnHey.setClickable(true);

		btnProfile = (Button) findViewById(R.id.profile_btn_yourprofile);
		btnProfile.setOnTouchListener(this);
		btnProfile.setOnClickListener(this);
		btnProfile.setClickable(true);

		imgIndicator1 = (ImageView) findViewById(R.id.profile_img_indicator1);
		imgIndicator2 = (ImageView) findViewById(R.id.profile_img_indicator2);
		imgIndicator3 = (ImageView) findViewById(R.id.profile_img_indicator3);
		imgIndicator4 = (ImageView) findViewById(R.id.profile_img_indicator4);
		imgIndicator5 = (ImageView) findViewById(R.id.profile_img_indicator5);
		
		speakComment = new TextComment();

		// Resets the tabs to the '?' badge state before any user is shown. It needs only my
		// profile's gender, so it can run before the extras are read.
		initFirstType();

		// 타입이 TYPE_SINGLE·TYPE_MULTI인지 확인해야 한다.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			keyType = bundle.getString(KEY_TYPE);
			searchIdx = bundle.getString(KEY_USER_IDX);
			searchUserList = bundle.getString(KEY_USER_LIST);
			// Bundle.getString with a default returns "no" when KEY_SEARCH is absent, while the
			// other three fields become null when their keys are missing.
			searchType = bundle.getString(KEY_SEARCH, "no");
		}
		
		// 매칭 가이드를 아직 보지 않았다면 가이드 화면을 띄운다.
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// The guide opens while MATCH_GUIDE is "0", which is also the value used when the key was
		// never written. This screen only reads the key.
		String msgGuide = preferences.getString("MATCH_GUIDE", "0");
		if (msgGuide.equals("0")) {
			Intent intent = new Intent(this, HeyMatchGuideActivity.class);
			startActivity(intent);
		}
		
	}

	/**
	 * Builds one HeyUser from an entry of the list response and appends it to the adapter. The
	 * caller clears the adapter first and notifies it after the loop. A missing key throws
	 * JSONException, which is printed and the entry skipped, so the adapter can end up holding
	 * fewer users than userlist.
	 */
	protected void readMatchingInfo(JSONObject userInfo) {
		try {
			String userIdx = userInfo.getString("search_uid");
			String userNickname = userInfo.getString("nickname");
			String userBirthday = userInfo.getString("age");
			String userSex = userInfo.getString("sex");
			String userHeyFlag = userInfo.getString("flag");
			String userProfilecnt = userInfo.getString("profile_cnt");
			String userFirsttype = userInfo.getString("first_type");
			String interest = userInfo.getString("interest");
			String userAddr = userInfo.getString("addr_city");
			

			// In the list response the profile is a single object. In readMemberInfo it is an
			// array, and the photo count there comes from the array's length.
			String imageIdx = userInfo.getJSONObject("profile").getString("idx");
			String imageUrl = userInfo.getJSONObject("profile").getString("url");

			// 정보를 다운로드 하기 위한 파일정보 설정
			String strFolderName = myApplication.getHeyAccountFileDir(this, userIdx);
			// The local copy goes in the member's own folder, named by the URL's filename plus the
			// image index. For example, folder /f/42, filename a.jpg and index 7 give
			// /f/42/a.jpg_7, so images with the same filename but different indexes get different
			// paths.
			String strFilename = MatrixUtil.getFilenameFromUrl(imageUrl);

			// 최종 다운받을 파일이름
			String strLocalPath = String.format("%s/%s_%s", strFolderName, strFilename, imageIdx);


			HeyUser user = new HeyUser();
			user.setUserIdx(userIdx);
			user.setUserNickName(userNickname);
			user.setUserBirthday(userBirthday);
			user.setUserGender(userSex);
			user.setFirstType(userFirsttype);
			user.setUserPhotoCnt(userProfilecnt);
			user.setUserProfileUrl(imageUrl);
			user.setUserProfileLocal(strLocalPath);
			user.setInterest(interest);
			user.setUserAddress(userAddr);
			
			// Server flags 1 to 4 map to HEY, DASH, DASH_DONE and BACK, which pick the hey button
			// image and the kind of request the send button makes. Any other flag leaves the hey
			// type as the new HeyUser has it.
			if (userHeyFlag.equals("1")) {
				user.setHeyType("HEY");
			} else if (userHeyFlag.equals("2")) {
				user.setHeyType("DASH");
			}
			else if (userHeyFlag.equals("3")) {
				user.setHeyType("DASH_DONE");
			}
			else if (userHeyFlag.equals("4")) {
				user.setHeyType("BACK");
			}
			
			// A first type of "0" is treated as no pick, so no counts are read. Any other value
			// requires firstlist to be present.
			if (!userFirsttype.equals("0")) {
				JSONArray firstlist = userInfo.getJSONArray("firstlist");

				if (firstlist != null) {
					for (int i = 0; i < firstlist.length(); ++i) {
						JSONObject firstObject = firstlist.getJSONObject(i);

						String type = firstObject.getString("type");
						String count = firstObject.getString("count");

						// The type read above is replaced by the array position plus one. The
						// first entry therefore counts for tab 1 (attractive), the second for tab
						// 2 (sexy), and so on, and the list order must match the tab order.
						type = String.valueOf(i+1);
						
						HeyUserFirstImp firstImp = new HeyUserFirstImp();
						firstImp.setType(type);
						firstImp.setCount(count);
						
						user.addUserFirstImp(firstImp);
					}
				}
			}

			// Only appends; the list handler calls notifyDataSetChanged once, after all entries.
			pagerAdapter.addUser(user);
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// 액티비티 스택관리자 등록하고 액티비티 반환
		ActivityStack.getInstance().regOnDestroyState(this);

		super.onDestroy();
	}

	/**
	 * Runs on first show and on every return to this screen, so the adapter is rebuilt and the
	 * data refetched each time. The results arrive later in m_Handler. A keyType other than the
	 * two constants sets no adapter here.
	 */
	@Override
	protected void onResume() {
		// 매칭화면 조회방법 단일(싱글)로 조회인지 과거목록에서 조회 리스트인지 체크
		if (keyType.equals(KEY_TYPE_SINGLE)) {
			// 싱글 조회일 경우에는 조회된 한명의 회원만 페이저에 출력한다.
			pagerAdapter = new ProfilePagerAdapter(this, true);
			pagerAdapter.setOnPagerListener(this);
			viewPager.setAdapter(pagerAdapter);
			viewPager.setOnPageChangeListener(this);
			
			// A single member has no neighbours, so the arrows and page dots are hidden.
			btnLeft.setVisibility(View.GONE);
			btnRight.setVisibility(View.GONE);
			// 목록에서 넘어오지 않으므로 이미지를 표시하지 않는다.
			imgIndicator1.setVisibility(View.GONE);
			imgIndicator2.setVisibility(View.GONE);
			imgIndicator3.setVisibility(View.GONE);
			imgIndicator4.setVisibility(View.GONE);
			imgIndicator5.setVisibility(View.GONE);
			
			// 회원 정보 요청
			String params = HeyDataObject.getMemberInfo(myApplication.getMyProfile().getUserIdx(), 
					 searchIdx, "", searchType);
			// The answer is handled under REQUEST_CODE_MEMBER_INFO, which fills searchUser and
			// selects page 0.
			httpManager.sendRequest(HeyWebProtocol.getMemberInfoUrl(this), params, HeyWebProtocol.REQUEST_CODE_MEMBER_INFO);

		} else if (keyType.equals(KEY_TYPE_MULTI)) {
			// 리스트 조회일 경우에는 조회하려는 회원 정보요청을 하여야 한다.
			currentPosition = viewPager.getCurrentItem();
			
			// The page index was read just before this new adapter is set, so the old position
			// survives. The list handler restores it, or jumps far ahead when it is 0 on the first
			// load.
			pagerAdapter = new ProfilePagerAdapter(this, false);
			pagerAdapter.setOnPagerListener(this);
			viewPager.setAdapter(pagerAdapter);
			viewPager.setOnPageChangeListener(this);

			String params = HeyDataObject.getMemberInfoList(myApplication
					.getMyProfile().getUserIdx(), searchUserList);

			httpManager.sendRequest(HeyWebProtocol.getMemberInfoUrl(this),
					params, HeyWebProtocol.REQUEST_CODE_MEMBER_INFO_LIST);
		}
		super.onResume();

		// 액티비티 스택관리자에 등록추가
		ActivityStack.getInstance().regOnResumeState(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// 액티비티 스택관리자에 해지추가
		ActivityStack.getInstance().regOnPauseState(this);
	}

	/**
	 * Dispatches by view id. The report, first-type, hey and profile cases all act on searchUser,
	 * the user on the current page.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.profile_btn_back:
			// In list mode leaving asks for confirmation, and onClickYes finishes on
			// RETURN_EXIT_MATCH. In single mode the screen closes at once with the zoom-out
			// animation.
			if (keyType.equals(KEY_TYPE_MULTI)) {
				HeyNoticeDialog notice = new HeyNoticeDialog(this);
				notice.setDialogType(HeyNoticeDialog.TYPE_CONFIRM);
				notice.setIconType(HeyNoticeDialog.ICON_QUESTION);
				notice.setReturnType(HeyNoticeDialog.RETURN_EXIT_MATCH);

				notice.setMessage(this.getString(R.string.msg_match_back));
				notice.setSubMessage(this
						.getString(R.string.msg_match_back_sub));

				notice.setOnNoticeListener(this);

				notice.show();
			} else {
				finish();
				overridePendingTransition(R.anim.zoom_out_in, R.anim.zoom_out_out);
			}
			break;
		case R.id.profile_btn_report:
			HeyReportDialog reportDialog = new HeyReportDialog(this, searchUser.getUserIdx());
			reportDialog.setOnReportListener(this);
			reportDialog.show();
			break;
		case R.id.profile_btn_left:
		{
			// Moves one page with smooth scrolling, and onPageSelected then updates searchUser and
			// the tabs. In list mode the pager starts at a large index, so stepping left from the
			// first user keeps the index positive.
			int currentPos = viewPager.getCurrentItem();
			currentPos--;
			
			viewPager.setCurrentItem(currentPos, true);
		}
			break;
		case R.id.profile_btn_right:
		{
			int currentPos = viewPager.getCurrentItem();
			currentPos++;
			viewPager.setCurrentItem(currentPos, true);
		}
			break;
		// Only one first-impression pick is allowed per shown user: checkFirstType() is true as
		// soon as any tab tag is "1". The tab is highlighted and the user's first type set to "1"
		// before the server answers. The MATCHING_IDEALTYPE result then replaces the type and
		// counts.
		case R.id.profile_btn_attr:
			try {
			if (!checkFirstType()) {
				layoutAttr.setTag("1");
				if (myApplication.getMyProfile().getUserGender().equals("M")) {
					layoutAttr
							.setBackgroundResource(R.drawable.selector_border_tab_2);
				} else {
					layoutAttr
							.setBackgroundResource(R.drawable.selector_border_tab_3);
				}

				searchUser.setFirstType("1");
				// 데이터 변경되었음을 알림
				pagerAdapter.notifyDataSetChanged();
			
				String params = HeyDataObject.getIdealPerson(
						myApplication.getMyProfile().getUserIdx(),
						searchUser.getUserIdx(), "1");
				httpManager.sendRequest(HeyWebProtocol.getHeyUrl(this), params,
						HeyWebProtocol.REQUEST_CODE_MATCHING_IDEALTYPE);
			}
            }
			catch (Exception e)
			{
				e.printStackTrace();
			}
			break;
		// Same steps as the attractive tab, with type "2", which checkFirstType(HeyUser) maps back
		// to this sexy tab.
		case R.id.profile_btn_sexy:
			try {
			if (!checkFirstType()) {
				layoutSexy.setTag("1");
				if (myApplication.getMyProfile().getUserGender().equals("M")) {
					layoutSexy
							.setBackgroundResource(R.drawable.selector_border_tab_2);
				} else {
					layoutSexy
							.setBackgroundResource(R.drawable.selector_border_tab_3);
				}

				searchUser.setFirstType("2");
				// 데이터 변경되었음을 알림
				pagerAdapter.notifyDataSetChanged();

				String params = HeyDataObject.getIdealPerson(
						myApplication.getMyProfile().getUserIdx(),
						searchUser.getUserIdx(), "2");
				httpManager.sendRequest(HeyWebProtocol.getHeyUrl(this), params,
						HeyWebProtocol.REQUEST_CODE_MATCHING_IDEALTYPE);
			}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			break;
		// Same steps with type "3", which is shown on the cute tab.
		case R.id.profile_btn_cute:
			try {
			if (!checkFirstType()) {
				layoutCute.setTag("1");
				if (myApplication.getMyProfile().getUserGender().equals("M")) {
					layoutCute
							.setBackgroundResource(R.drawable.selector_border_tab_2);
				} else {
					layoutCute
							.setBackgroundResource(R.drawable.selector_border_tab_3);
				}

				searchUser.setFirstType("3");
				// 데이터 변경되었음을 알림
				pagerAdapter.notifyDataSetChanged();
				
				String params = HeyDataObject.getIdealPerson(
						myApplication.getMyProfile().getUserIdx(),
						searchUser.getUserIdx(), "3");
				httpManager.sendRequest(HeyWebProtocol.getHeyUrl(this), params,
						HeyWebProtocol.REQUEST_CODE_MATCHING_IDEALTYPE);
			}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			break;
		// Same steps with type "4", which is shown on the pure tab.
		case R.id.profile_btn_pure:
			try {
			if (!checkFirstType()) {
				layoutPure.setTag("1");
				if (myApplication.getMyProfile().getUserGender().equals("M")) {
					layoutPure
							.setBackgroundResource(R.drawable.selector_border_tab_2);
				} else {
					layoutPure
							.setBackgroundResource(R.drawable.selector_border_tab_3);
				}

				searchUser.setFirstType("4");
				// 데이터 변경되었음을 알림
				pagerAdapter.notifyDataSetChanged();

				String params = HeyDataObject.getIdealPerson(
						myApplication.getMyProfile().getUserIdx(),
						searchUser.getUserIdx(), "4");
				httpManager.sendRequest(HeyWebProtocol.getHeyUrl(this), params,
						HeyWebProtocol.REQUEST_CODE_MATCHING_IDEALTYPE);
			}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			break;
		case R.id.profile_btn_send_hey:
		{
			String params = "";
			// The request kind follows the current hey type: HEY sends "hart", DASH sends "speak"
			// and BACK sends "back". The result handler reads the kind back from stype.
			// onPageSelected disables the button for DASH_DONE, and any other type leaves params
			// empty.
			if (searchUser.getHeyType().equals("HEY")) {
				params = HeyDataObject.getSendHeyToPerson(myApplication
						.getMyProfile().getUserIdx(), searchUser.getUserIdx(), "hart");
			} else if (searchUser.getHeyType().equals("DASH")) {
				params = HeyDataObject.getSendHeyToPerson(myApplication
						.getMyProfile().getUserIdx(), searchUser.getUserIdx(), "speak");
			} else if (searchUser.getHeyType().equals("BACK")) {
				params = HeyDataObject.getSendHeyToPerson(myApplication
						.getMyProfile().getUserIdx(), searchUser.getUserIdx(), "back");
			}
			httpManager.sendRequest(HeyWebProtocol.getHeyUrl(this), params, HeyWebProtocol.REQUEST_CODE_MATCHING_SEND_HEY);
			}
			break;
		case R.id.profile_btn_yourprofile:
		{
			// The profile screen starts only when ActivityStack reports a foreground activity that
			// is not already HeyYourProfileActivity, so repeated taps do not stack profile
			// screens. In list mode the search type is sent as "yes".
			ActivityStack stacks = ActivityStack.getInstance();
			Activity act = stacks.getForegroundActivity();
			
			if ((act != null) && !act.getClass().equals(HeyYourProfileActivity.class))
			{
				Intent intent = new Intent(this, HeyYourProfileActivity.class);
				intent.putExtra("SEARCH_UID", searchUser.getUserIdx());
				if (keyType.equals(KEY_TYPE_SINGLE)) {
					intent.putExtra("SEARCH_TYPE", searchType);
				} else {
					intent.putExtra("SEARCH_TYPE", "yes");
				}

				startActivity(intent);
				overridePendingTransition(R.anim.zoom_in_in, R.anim.zoom_in_out);
			}
		}
		
			break;
		default:
			break;
		}
	}
	
	/**
	 * Puts all four tabs back to the unpicked state: '?' on the badge colour, tag "0", a plain
	 * border, and labels chosen by my gender. onPageSelected calls it first so the counts and pick
	 * of the previous user do not carry over.
	 */
	protected void initFirstType() {
		txtAttrCount.setText("?");
		txtSexyCount.setText("?");
		txtCuteCount.setText("?");
		txtPureCount.setText("?");
		txtAttrCount.setBackgroundResource(R.color.match_count_badge);
		txtSexyCount.setBackgroundResource(R.color.match_count_badge);
		txtCuteCount.setBackgroundResource(R.color.match_count_badge);
		txtPureCount.setBackgroundResource(R.color.match_count_badge);

		// 어트랙티브
		layoutAttr.setTag("0");
		if (myApplication.getMyProfile().getUserGender().equals("M")) {
			txtAttr.setText(getResources().getString(R.string.str_tab_attr_man));
		} else {
			txtAttr.setText(getResources().getString(
					R.string.str_tab_attr_woman));
		}
		layoutAttr.setBackgroundResource(R.drawable.shape_border);

		// 섹시
		layoutSexy.setTag("0");
		if (myApplication.getMyProfile().getUserGender().equals("M")) {
			txtSexy.setText(getResources().getString(R.string.str_tab_sexy_man));
		} else {
			txtSexy.setText(getResources()
					.getString(R.string.str_tab_sexy_woman));
		}
		layoutSexy.setBackgroundResource(R.drawable.shape_border);

		// 큐트
		layoutCute.setTag("0");
		if (myApplication.getMyProfile().getUserGender().equals("M")) {
			txtCute.setText(getResources().getString(R.string.str_tab_cute_man));
		} else {
			txtCute.setText(getResources().getString(R.string.str_tab_cute_woman));
		}
		
		layoutCute.setBackgroundResource(R.drawable.shape_border);

		// 퓨어
		layoutPure.setTag("0");
		if (myApplication.getMyProfile().getUserGender().equals("M")) {
			txtPure.setText(getResources().getString(R.string.str_tab_pure_man));
		} else {
			txtPure.setText(getResources().getString(
					R.string.str_tab_pure_woman));
		}

		layoutPure.setBackgroundResource(R.drawable.shape_border);
	}

	/**
	 * True when any of the four tabs is tagged "1"; the click handlers use it to refuse a second
	 * pick. Each tag must hold a String, since it is cast before comparing.
	 */
	protected boolean checkFirstType() {
		boolean isChecked = false;

		// 어트랙티브
		if (((String) layoutAttr.getTag()).equals("1")) {
			isChecked = true;
		}

		// 큐트
		if (((String) layoutCute.getTag()).equals("1")) {
			isChecked = true;
		}

		// 섹시
		if (((String) layoutSexy.getTag()).equals("1")) {
			isChecked = true;
		}

		// 퓨어
		if (((String) layoutPure.getTag()).equals("1")) {
			isChecked = true;
		}

		return isChecked;
	}

	/**
	 * Parses the single-member response into searchUser, adds it to the adapter and selects page
	 * 0. onPageSelected is also called directly, so the tabs, hey button and title are set for
	 * this user without waiting on the pager's listener.
	 */
	protected void readMemberInfo(String result) {
		try {
			JSONObject object = new JSONObject(result);

			String userNickname = object.getString("nickname");
			String userBirthday = object.getString("age");
			String userSex = object.getString("sex");
			String userFirsttype = object.getString("first_type");
			String userHeyFlag = object.getString("flag");
			String userAddr = object.getString("addr_city");
			
			// Only the first photo becomes the profile image, and the photo count is the length of
			// the profile array. An empty array throws, and nothing is added.
			String imageIdx = object.getJSONArray("profile").getJSONObject(0).getString("idx");
			String imageUrl = object.getJSONArray("profile").getJSONObject(0).getString("url");
			String photoCnt = String.valueOf(object.getJSONArray("profile").length());

			// 정보를 다운로드 하기 위한 파일정보 설정
			String strFolderName = myApplication.getHeyAccountFileDir(this, searchIdx);
			String strFilename = MatrixUtil.getFilenameFromUrl(imageUrl);

			// 최종 다운받을 파일이름
			String strLocalPath = String.format("%s/%s_%s", strFolderName, strFilename, imageIdx);

			// Reuses searchUser when a page was already selected, otherwise creates it; the fields
			// below are then set again from this response.
			if (searchUser == null) {
				searchUser = new HeyUser();
			}
			searchUser.setUserIdx(searchIdx);
			searchUser.setUserNickName(userNickname);
			searchUser.setUserBirthday(userBirthday);
			searchUser.setUserGender(userSex);
			searchUser.setFirstType(userFirsttype);
			searchUser.setUserPhotoCnt(photoCnt);
			searchUser.setUserProfileUrl(imageUrl);
			searchUser.setUserProfileLocal(strLocalPath);
			searchUser.setUserAddress(userAddr);
			
			if (userHeyFlag.equals("1")) {
				searchUser.setHeyType("HEY");
			} else if (userHeyFlag.equals("2")) {
				searchUser.setHeyType("DASH");
			}
			else if (userHeyFlag.equals("3")) {
				searchUser.setHeyType("DASH_DONE");
			}
			else if (userHeyFlag.equals("4")) {
				searchUser.setHeyType("BACK");
			}
			
			if (!userFirsttype.equals("0")) {
				JSONArray firstList = object.getJSONArray("firstlist");

				if (firstList != null) {
					for (int i = 0; i < firstList.length(); ++i) {
						JSONObject firstObject = firstList.getJSONObject(i);

						String type = firstObject.getString("type");
						String count = firstObject.getString("count");

						// As in readMatchingInfo, the tab number comes from the array position,
						// not from the type field.
						type = String.valueOf(i+1);
						
						HeyUserFirstImp firstImp = new HeyUserFirstImp();
						firstImp.setType(type);
						firstImp.setCount(count);
						
						searchUser.addUserFirstImp(firstImp);
					}
				}
			}

			// notifyDataSetChanged must follow addUser so the pager knows about the new page
			// before page 0 is selected.
			pagerAdapter.addUser(searchUser);
			pagerAdapter.notifyDataSetChanged();

			viewPager.setCurrentItem(0);
			this.onPageSelected(0);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Linear search of the adapter for the user with the given index. It returns the first match,
     * or null when no user matches.
     */
    public HeyUser getUserInfo(String search_uid) {
    	HeyUser user = null;
    	
    	for (int i = 0; i < pagerAdapter.getSize(); i++) {
			HeyUser targetUser = pagerAdapter.getUser(i);

			if (targetUser.getUserIdx().equals(search_uid)) {
			    user = targetUser;
			    break;
			}
		}

    	return user;
    }

	//region implement ViewPager.OnPageChangeListener
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Keeps searchUser, the tabs, the hey button and the dots in step with the page on screen.
	 */
	@Override
	public void onPageSelected(int position) {
		try {
		// 먼저 퍼스트타입을 초기화 시킨다.
		initFirstType();
		
		// 페이저에 어댑터가 설정 후 데이터가 없음에도 선택이 일어남
		if (pagerAdapter.getSize() == 0)
			return;
		
		// search_uid를 알아낸다.
		int realPosition = position % pagerAdapter.getSize();
		
		// The page index is reduced modulo the user count, so the large starting index in list
		// mode still maps onto the list. With 3 users, page 3000 gives 3000 % 3 = 0, the first
		// user, and page 3001 gives the second.
		searchUser = pagerAdapter.getUser(realPosition);
		
		// 받아서 설정할 퍼스트 타입이 있다면 반영한다.
		checkFirstType(searchUser);
		
		// HEY버튼 이미지 교체하여 적용함
		btnHey.setEnabled(true);
		// The button was re-enabled just above because a previous DASH_DONE user may have disabled
		// it. DASH_DONE disables it again, and each hey type sets its own background.
		if (searchUser.getHeyType().equals("HEY")) {
			btnHey.setBackgroundResource(R.drawable.bg_hey);
		} else if (searchUser.getHeyType().equals("DASH")) {
			btnHey.setBackgroundResource(R.drawable.bg_dash);
		} else if (searchUser.getHeyType().equals("DASH_DONE")) {
			btnHey.setBackgroundResource(R.drawable.bg_dash_done);
			btnHey.setEnabled(false);
		} else if (searchUser.getHeyType().equals("BACK")) {
			btnHey.setBackgroundResource(R.drawable.bg_back);
		}
		
		// 페이지 아이콘 표시를 교체함
		imgIndicator1.setImageResource(R.drawable.no_point1);
		imgIndicator2.setImageResource(R.drawable.no_point2);
		imgIndicator3.setImageResource(R.drawable.no_point3);
		imgIndicator4.setImageResource(R.drawable.no_point4);
		imgIndicator5.setImageResource(R.drawable.no_point5);

        // All dots were reset just above, and here the one for this index is lit. Indexes of 5 and
        // up match no case and leave every dot off.
        switch (realPosition) {
        case 0:
        	imgIndicator1.setImageResource(R.drawable.point1);
            break;

        case 1:
        	imgIndicator2.setImageResource(R.drawable.point2);
            break;

        case 2:
        	imgIndicator3.setImageResource(R.drawable.point3);
            break;

        case 3:
        	imgIndicator4.setImageResource(R.drawable.point4);
            break;

        case 4:
        	imgIndicator5.setImageResource(R.drawable.point5);
            break;
        }
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows a user's first-impression state: the title, each tab's count from the user's entries,
	 * and the highlight and "1" tag on the tab the user picked. It only sets views, so callers
	 * reset the tabs with initFirstType when a different user is shown.
	 */
	public void checkFirstType(HeyUser user) {
		
		// %S is Java's upper-case string conversion, so the focus-point text is upper-cased while
		// the nickname goes in as it is.
		txtNickname.setText(String.format("%s %S", user.getUserNickName(), getString(R.string.str_match_user_focus_point)));
		// 근데 사실 조회하는것은 첫번째 선택결과를 받는것인데. 선택되었다고 판단하기 때문에 설정해 줘야 한다.
		// 알아낸 search_uid를 설정하여 첫번째 좋아요가 설정되어 있는지 확인한다. 이때 퍼스트 이미프레션 데이터 갯수를 전달한다.
		if (!user.getFirstType().equals("0")) {
			// 받아서 설정할 퍼스트 타입이 있다면 반영한다.
			for (int i = 0; i < user.getUserFirstImpSize(); ++i) {
				// Entry types "1" to "4" select the attractive, sexy, cute or pure tab. The badge
				// background is cleared so only the count text shows, and the label is set again
				// by my gender.
				HeyUserFirstImp imp = user.getUserFirstImp(i);

				String strTabText = "";
				if (imp.getType().equals("1")) {
					if (myApplication.getMyProfile().getUserGender()
							.equals("M")) {
						strTabText = getResources().getString(
								R.string.str_tab_attr_man);
					} else {
						strTabText = getResources().getString(
								R.string.str_tab_attr_woman);
					}

					txtAttrCount.setBackgroundDrawable(null);
					txtAttrCount.setText(imp.getCount());
					txtAttr.setText(strTabText);
				} else if (imp.getType().equals("2")) {
					if (myApplication.getMyProfile().getUserGender()
							.equals("M")) {
						strTabText = getResources().getString(
								R.string.str_tab_sexy_man);
					} else {
						strTabText = getResources().getString(
								R.string.str_tab_sexy_woman);
					}

					txtSexyCount.setBackgroundDrawable(null);
					txtSexyCount.setText(imp.getCount());
					txtSexy.setText(strTabText);
				} else if (imp.getType().equals("3")) {
					if (myApplication.getMyProfile().getUserGender()
							.equals("M")) {
						strTabText = getResources().getString(
								R.string.str_tab_cute_man);
					} else {
						strTabText = getResources().getString(
								R.string.str_tab_cute_woman);
					}

					txtCuteCount.setBackgroundDrawable(null);
					txtCuteCount.setText(imp.getCount());
					txtCute.setText(strTabText);
				} else if (imp.getType().equals("4")) {
					if (myApplication.getMyProfile().getUserGender()
							.equals("M")) {
						strTabText = getResources().getString(
								R.string.str_tab_pure_man);
					} else {
						strTabText = getResources().getString(
								R.string.str_tab_pure_woman);
					}

					txtPureCount.setBackgroundDrawable(null);
					txtPureCount.setText(imp.getCount());
					txtPure.setText(strTabText);
				}
			}

			// Tagging the picked tab "1" makes checkFirstType() true, which blocks another pick
			// for this user until initFirstType runs on the next page selection.
			LinearLayout layoutFirst = null;
			if (user.getFirstType().equals("1")) {
				layoutFirst = layoutAttr;
			} else if (user.getFirstType().equals("2")) {
				layoutFirst = layoutSexy;
			} else if (user.getFirstType().equals("3")) {
				layoutFirst = layoutCute;
			} else if (user.getFirstType().equals("4")) {
				layoutFirst = layoutPure;
			}

			if (layoutFirst != null) {
				layoutFirst.setTag("1");
				if (myApplication.getMyProfile().getUserGender().equals("M")) {
					layoutFirst
							.setBackgroundResource(R.drawable.selector_border_tab_2);
				} else {
					layoutFirst
							.setBackgroundResource(R.drawable.selector_border_tab_3);
				}
			}
		}
	}
	//endregion

	// region implement View.OnTouchListener
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Marks the view selected while it is pressed. Returning false lets the click listener
		// still receive the tap.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.setSelected(true);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			v.setSelected(false);
		}

		return false;
	}
	// endregion

	@Override
	public void onBackPressed() {
		// Mirrors the back-button case in onClick, so the system back key also asks for
		// confirmation in list mode.
		if (keyType.equals(KEY_TYPE_MULTI)) {
			HeyNoticeDialog notice = new HeyNoticeDialog(this);
			notice.setDialogType(HeyNoticeDialog.TYPE_CONFIRM);
			notice.setIconType(HeyNoticeDialog.ICON_QUESTION);
			notice.setReturnType(HeyNoticeDialog.RETURN_EXIT_MATCH);

			notice.setMessage(this.getString(R.string.msg_match_back));
			notice.setSubMessage(this.getString(R.string.msg_match_back_sub));

			notice.setOnNoticeListener(this);

			notice.show();
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.zoom_out_in, R.anim.zoom_out_out);
		}
	}

	@Override
	public void onJsonResult_HTTP(String result, int type) {
		// Repackages the result as a Message keyed by the request code and queues it on m_Handler.
		// The parsing and view updates then run on the handler's thread rather than inside the
		// HTTP callback.
		Message msg = m_Handler.obtainMessage();
		msg.what = type;

		Bundle data = new Bundle();
		data.putString("data", result);
		msg.setData(data);

		m_Handler.sendMessage(msg);
	}

	@Override
	public void onDownloadFile(String webUrl, String filepath, int type) {
		// Queues download results the same way, with the URL and local path under their own keys.
		Message msg = m_Handler.obtainMessage();
		msg.what = type;

		Bundle data = new Bundle();
		data.putString("WEB_URL", webUrl);
		data.putString("FILE_PATH", filepath);
		msg.setData(data);

		m_Handler.sendMessage(msg);
	}
	
	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that constructs
	 * the activity, the main thread. Each case reads the JSON text under "data" and acts on
	 * return_code, where S000 is the success value every case checks.
	 */
	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HeyWebProtocol.REQUEST_CODE_MEMBER_INFO: // 단일 회원 정보
			{
				Bundle bundle = msg.getData();
				String result = bundle.getString("data");

				try {
					JSONObject object = new JSONObject(result);
					String returnCode = object.getString("return_code");
					
					// On S000 the same text goes to readMemberInfo, which parses it again.
					if (returnCode.equals("S000")) {
						readMemberInfo(result);
					}
					else if (returnCode.equals("B999")) {
						// B999 shows the server's message in an OK dialog whose RETURN_EXIT_USER
						// result makes onClickOk close this screen.
						String returnMsg = object.getString("msg");
		
						// 상황에 따라 대화상자에 표시할 메시지 설정(회원탈퇴자입니다.)
						HeyNoticeDialog noticeDialog = new HeyNoticeDialog(
								HeyMatchingActivity.this);
						noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
						noticeDialog.setIconType(HeyNoticeDialog.ICON_EXCLAMATION);
						noticeDialog
								.setOnNoticeListener(HeyMatchingActivity.this);
						noticeDialog
								.setReturnType(HeyNoticeDialog.RETURN_EXIT_USER);
		
						noticeDialog.setMessage(returnMsg);
						
						noticeDialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
			case HeyWebProtocol.REQUEST_CODE_MEMBER_INFO_LIST: // 회원 목록 정보
			{
				Bundle bundle = msg.getData();
				String result = bundle.getString("data");

				try {
					JSONObject object = new JSONObject(result);
					String returnCode = object.getString("return_code");
					// The uid value is not kept, but getString throws when it is missing, so such
					// a response ends in the catch.
					object.getString("uid");

					if (returnCode.equals("S000")) {
						// A null or absent userlist leaves the current pages in place. Otherwise
						// the adapter is emptied and refilled through readMatchingInfo.
						if (!object.isNull("userlist")) {
							// 데이터가 변경 전 데이터를 모두 삭제
							pagerAdapter.clear();

							JSONArray userList = object.getJSONArray("userlist");
							
							for (int i = 0; i < userList.length(); ++i) {
								// 회원별 상세 JSON 데이터
								JSONObject userInfo = userList.getJSONObject(i);
								
								readMatchingInfo(userInfo);
							}

							// 데이터 변경되었음을 알림
							pagerAdapter.notifyDataSetChanged();
							
							// On the first load the pager jumps to the user count times 1000: 3
							// users give page 3000, which onPageSelected maps back to index 0. On
							// a later resume the saved page is restored, without animation in both
							// cases.
							if (currentPosition == 0) {
								viewPager.setCurrentItem((pagerAdapter.getSize() * 1000), false);
							}
							else {
								viewPager.setCurrentItem(currentPosition, false);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
			case HeyWebProtocol.REQUEST_CODE_MATCHING_IDEALTYPE: // 관심축 선택 결과
			{
				Bundle bundle = msg.getData();
				String result = bundle.getString("data");

				try {
					JSONObject object = new JSONObject(result);
					String returnCode = object.getString("return_code");
					object.getString("uid");
					// The answer names the member by search_uid, and getUserInfo looks that member
					// up in the adapter rather than assuming the user on screen.
					String search_uid = object.getString("search_uid");

					if (returnCode.equals("S000")) {
						// first_type is the confirmed pick and new_first_type the popular type.
						// The counts are cleared and rebuilt from firstlist, again numbered by
						// position.
						String myType = object.getString("first_type");
						String popularType = object.getString("new_first_type");

						// search_uid를 알아낸다.
						HeyUser user = getUserInfo(search_uid);
				
						user.setFirstType(myType);
						// 인기라면 변경되지 않았을수도있으니까 확인한다.
						user.setSearchUserPopularType(popularType);
						
						// 관심축 정보를 초기화한다.
						user.clearUserFirstImp();
						
						JSONArray firstList = object.getJSONArray("firstlist");

						for (int j = 0; j < firstList.length(); ++j) {
							JSONObject firstObject = firstList.getJSONObject(j);

							String type = firstObject.getString("type");
							String count = firstObject.getString("count");

							type = String.valueOf(j+1);
							
							HeyUserFirstImp firstImp = new HeyUserFirstImp();
							firstImp.setType(type);
							firstImp.setCount(count);
							
							user.addUserFirstImp(firstImp);
						}

						// 받아서 설정할 퍼스트 타입이 있다면 반영한다.
						checkFirstType(user);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;			
			case HeyWebProtocol.REQUEST_CODE_MEMBER_SPEAK: // 쪽지 전송 결과
			{
				Bundle bundle = msg.getData();
				String result = bundle.getString("data");
				
				try {
					JSONObject object = new JSONObject(result);
					String returnCode = object.getString("return_code");
					object.getString("uid");

					if (returnCode.equals("S000")) {
						// On success the note is saved locally. A timeline row dated today is
						// written first, then the note that onSpeak filled in, both tagged with
						// the room index from the server.
						String chatIdx = object.getString("chat_idx");
						String msgIdx = object.getString("chat_list_idx");
						
						// 시간 구분선을 먼저 추가
						TextChatDBHelper dbHelper = new TextChatDBHelper(HeyMatchingActivity.this);
						TextComment timeLine = new TextComment(TextComment.Comment_Timeline,
																  "",
																  MatrixUtil.getCurrentDate(),
																  MatrixUtil.getCurrentTime());
						timeLine.setChatRoom(chatIdx);
						timeLine.setComment(MatrixUtil.getCurrentDate());
						dbHelper.insertComment(timeLine);						
						
						speakComment.setChatRoom(chatIdx);
						speakComment.setMsgIdx(msgIdx);
						
						dbHelper.insertComment(speakComment);
						
						// 보내기 성공한 메시지를 전송한다...
						HeyNoticeDialog noticeDialog = new HeyNoticeDialog(
								HeyMatchingActivity.this);
						noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
						noticeDialog.setIconType(HeyNoticeDialog.ICON_SPEAK);
						noticeDialog
								.setOnNoticeListener(HeyMatchingActivity.this);
						// Confirming this dialog runs onClickOk's RETURN_HEY_SPEAK case, which
						// turns a DASH user into DASH_DONE and disables the button.
						noticeDialog
								.setReturnType(HeyNoticeDialog.RETURN_HEY_SPEAK);

						noticeDialog.setMessage(getString(R.string.msg_speak_send_ok));
						noticeDialog.setSubMessage(getString(R.string.msg_speak_send_ok_s));
						
						noticeDialog.show();
					}
					else if (returnCode.equals("C001")) {
						
						// 상황에 따라 대화상자에 표시할 메시지 설정(본인 프로필 상의)
						HeyNoticeDialog noticeDialog = new HeyNoticeDialog(
								HeyMatchingActivity.this);
						// C001 and C002 show fixed failure texts on dialogs with no listener, so
						// confirming them does nothing further.
						noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
						noticeDialog.setIconType(HeyNoticeDialog.ICON_SPEAK);

						noticeDialog.setMessage(getString(R.string.msg_speak_send_fail));
						noticeDialog.setSubMessage(getString(R.string.msg_speak_send_fail_s));
						
						noticeDialog.show();
					}
					else if (returnCode.equals("C002")) {
						
						// 상황에 따라 대화상자에 표시할 메시지 설정본인 프로필 상의
						HeyNoticeDialog noticeDialog = new HeyNoticeDialog(
								HeyMatchingActivity.this);
						noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
						noticeDialog.setIconType(HeyNoticeDialog.ICON_SPEAK);

						noticeDialog.setMessage(getString(R.string.msg_speak_send_fail_1));
						noticeDialog.setSubMessage(getString(R.string.msg_speak_send_fail_2));

						noticeDialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
			case HeyWebProtocol.REQUEST_CODE_MATCHING_SEND_HEY: // HEY 전송 결과
			{
				Bundle bundle = msg.getData();
				String result = bundle.getString("data");

				try {
					JSONObject object = new JSONObject(result);
					String returnCode = object.getString("return_code");
					object.getString("uid");
					
					if (returnCode.equals("S000")) {
						// stype echoes the request kind. The heart count from the server is
						// written to my profile and to the counter before the kind-specific step.
						String sType = object.getString("stype");
						String heart = object.getString("hart");
						
						// 남은 하트 수를 반영한다.
						myApplication.getMyProfile().setHeart(heart);

						txtHeyCount.setText(heart);
						
						if (sType.equals("hart")) {
							// 보내기 성공한 메시지를 전송한다...
							HeyNoticeDialog noticeDialog = new HeyNoticeDialog(
									HeyMatchingActivity.this);
							noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
							noticeDialog.setIconType(HeyNoticeDialog.ICON_HEART);

							noticeDialog.setMessage(getString(R.string.msg_sent_normal_hey));
							noticeDialog.setSubMessage(getString(R.string.msg_sent_normal_hey_s));
							noticeDialog.show();

							// After a normal hey, a HEY user becomes DASH, so the next tap on the
							// button sends "speak".
							if (searchUser.getHeyType().equals("HEY")) {
								searchUser.setHeyType("DASH");
								btnHey.setBackgroundResource(R.drawable.bg_dash);
							}
						}
						else if (sType.equals("speak")) {
	
							// The speak dialog is created once and reused, and it reports back
							// through onSpeak. It is given the target member and shown only when
							// it is not already open.
							if (speakDialog == null) {
								speakDialog = new HeySpeakDialog(HeyMatchingActivity.this);
								
								speakDialog.setOnSpeakListener(HeyMatchingActivity.this);
							}
	
							if (!speakDialog.isShowing()) {
								// 쪽지보내기를 시작할때 필요한 데이터 입력.
								speakDialog.setUserIdx(searchUser.getUserIdx());
								
								speakDialog.show();
							}
						}
						else if (sType.equals("back")) {
							// The room, nickname and age are stored for onClickOk, which opens the
							// chat request screen when the RETURN_HEY_BACK dialog is confirmed.
							chatRoomIdx = object.getString("chat_idx");
							chatUserNick = object.getString("nickname");
							chatUserAge = object.getString("age");
							
							// 티타임 채팅 방으로 생성되었으니 이동할 수 있다는 메시지
							HeyNoticeDialog notice = new HeyNoticeDialog(
									HeyMatchingActivity.this);
							notice.setDialogType(HeyNoticeDialog.TYPE_OK);
							notice.setIconType(HeyNoticeDialog.ICON_BACK);
							notice.setOnNoticeListener(HeyMatchingActivity.this);
							notice.setReturnType(HeyNoticeDialog.RETURN_HEY_BACK);
							
							notice.setMessage(getString(R.string.msg_send_back));
							notice.setSubMessage(getString(R.string.msg_send_back_s));

							notice.show();
						}
					}
					else if (returnCode.equals("C001")) {
						// C001 is the existing-room answer. Its room details and open_chat flag
						// are stored, and RETURN_EXIST_ROOM lets onClickOk open either the text
						// chat or the request screen.
						String titleMsg = object.getString("msg");
						String subMsg = object.getString("smsg");
						
						chatRoomIdx = object.getString("chat_idx");
						chatUserNick = object.getString("nickname");
						chatUserAge = object.getString("age");
						chatOpenChat = object.getString("open_chat");
						
						// 티타임 채팅 방으로 생성되었으니 이동할 수 있다는 메시지
						HeyNoticeDialog notice = new HeyNoticeDialog(
								HeyMatchingActivity.this);
						notice.setDialogType(HeyNoticeDialog.TYPE_OK);
						notice.setOnNoticeListener(HeyMatchingActivity.this);
						notice.setReturnType(HeyNoticeDialog.RETURN_EXIST_ROOM);
						
						notice.setMessage(titleMsg);
						notice.setSubMessage(subMsg);

						notice.show();
					}
					else if (returnCode.equals("C002")) {
						String titleMsg = object.getString("msg");
						String subMsg = object.getString("smsg");
						
						HeyNoticeDialog noticeDialog = new HeyNoticeDialog(HeyMatchingActivity.this);
						noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
						noticeDialog.setIconType(HeyNoticeDialog.ICON_SPEAK);
						noticeDialog.setMessage(titleMsg);
						noticeDialog.setSubMessage(subMsg);
						noticeDialog.show();
					}
					else if (returnCode.equals("C003")) {
						// 나보다 연하인 회원으로 요청한 경우 
						HeyNoticeDialog noticeDialog = new HeyNoticeDialog(HeyMatchingActivity.this);
						noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
						noticeDialog.setIconType(HeyNoticeDialog.ICON_EXCLAMATION);
						noticeDialog.setMessage(getString(R.string.msg_exit_down_user));
						noticeDialog.show();						
					}
					else if (returnCode.equals("C006")) {
						// 나에게 요청한 경우
						HeyNoticeDialog noticeDialog = new HeyNoticeDialog(HeyMatchingActivity.this);
						noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
						noticeDialog.setIconType(HeyNoticeDialog.ICON_EXCLAMATION);
						noticeDialog.setMessage(getString(R.string.msg_exit_me_user));
						noticeDialog.show();						
					}
					else if (returnCode.equals("B002")) {
						// 상황에 따라 대화상자에 표시할 메시지 설정(사용할 하트가 부족해요!)
						HeyNoticeDialog noticeDialog = new HeyNoticeDialog(
								HeyMatchingActivity.this);
						// B002, B007 and B008 all use RETURN_HEY_BILL confirm dialogs with cancel
						// and buy buttons, so choosing buy opens the store through onClickYes.
						noticeDialog.setDialogType(HeyNoticeDialog.TYPE_CONFIRM);
						noticeDialog.setOnNoticeListener(HeyMatchingActivity.this);
						noticeDialog
								.setReturnType(HeyNoticeDialog.RETURN_HEY_BILL);

						noticeDialog.setMessage(getString(R.string.msg_sent_hey_hart_info_1));
						noticeDialog.setSubMessage(getString(R.string.msg_sent_hey_hart_info_2));
						
						noticeDialog.setConfirmNoText(getString(R.string.common_button_cancel));
						noticeDialog.setConfirmYesText(getString(R.string.common_button_buy));						

						noticeDialog.show();
					}
					else if (returnCode.equals("B007")) {
						// 나보다 연하인 회원으로 요청한 경우 
						HeyNoticeDialog noticeDialog = new HeyNoticeDialog(
								HeyMatchingActivity.this);
						noticeDialog.setDialogType(HeyNoticeDialog.TYPE_CONFIRM);
						noticeDialog.setOnNoticeListener(HeyMatchingActivity.this);
						noticeDialog
								.setReturnType(HeyNoticeDialog.RETURN_HEY_BILL);

						noticeDialog.setMessage(getString(R.string.msg_exit_down_user_s));
						noticeDialog.setSubMessage(getString(R.string.msg_exit_down_user_s2));		
						
						noticeDialog.setConfirmNoText(getString(R.string.common_button_cancel));
						noticeDialog.setConfirmYesText(getString(R.string.common_button_buy));						

						noticeDialog.show();						
					}
					else if (returnCode.equals("B008")) {
						// 상황에 따라 대화상자에 표시할 메시지 설정(사용할 하트가 부족해요!)
						HeyNoticeDialog noticeDialog = new HeyNoticeDialog(
								HeyMatchingActivity.this);
						noticeDialog.setDialogType(HeyNoticeDialog.TYPE_CONFIRM);
						noticeDialog.setOnNoticeListener(HeyMatchingActivity.this);
						noticeDialog
								.setReturnType(HeyNoticeDialog.RETURN_HEY_BILL);

						noticeDialog.setMessage(getString(R.string.msg_sent_hey_hart_short));
						noticeDialog.setConfirmNoText(getString(R.string.common_button_cancel));
						noticeDialog.setConfirmYesText(getString(R.string.common_button_buy));						

						noticeDialog.show();
					}
					else {
						// Any other code shows the server's msg text in a plain OK dialog.
						String returnMsg = object.getString("msg");

						HeyNoticeDialog noticeDialog = new HeyNoticeDialog(
								HeyMatchingActivity.this);
						noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
						noticeDialog.setMessage(returnMsg);

						noticeDialog.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
			case HeyWebProtocol.REQUEST_CODE_MEMBER_INFO_PHOTOS: // 프로필 이미지 목록
			{
				Bundle bundle = msg.getData();
				String result = bundle.getString("data");

				try {
					JSONObject object = new JSONObject(result);
					String returnCode = object.getString("return_code");
					object.getString("uid");

					if (returnCode.equals("S000")) {
						// Collects every photo URL from the profile array in order and passes the
						// list to the image slider.
						ArrayList<String> imgList = new ArrayList<String>();
						// 먼저 조회된 이미지 리스트를 가져온다.
						JSONArray profileArray = object.getJSONArray("profile");

						for (int i = 0; i < profileArray.length(); ++i) {
							JSONObject obj = profileArray.getJSONObject(i);

							String url = obj.getString("url");

							imgList.add(url);
						}

						// 이미지 슬라이더 화면으로 이동한다.
						Intent intent = new Intent(HeyMatchingActivity.this,
								HeyImageSliderActivity.class);
						intent.putStringArrayListExtra(HeyImageSliderActivity.KEY_IMAGES, imgList);
						startActivity(intent);
						overridePendingTransition(R.anim.rotate_pop_in, R.anim.rotate_pop_out);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
			}
		}
	};

	/**
	 * A photo tap in the pager asks for that member's photo list. The answer opens the slider in
	 * the REQUEST_CODE_MEMBER_INFO_PHOTOS case.
	 */
	@Override
	public void onClickPhoto(String uid) {
		String params = HeyDataObject.getMemberPhoto(myApplication.getMyProfile().getUserIdx(), uid);
		httpManager.sendRequest(HeyWebProtocol.getMemberInfoUrl(this), params, HeyWebProtocol.REQUEST_CODE_MEMBER_INFO_PHOTOS);
	}

	/**
	 * Handles the OK button on notice dialogs by the return type each dialog was given. Dialogs
	 * shown without this listener never reach here.
	 */
	@Override
    public void onClickOk(int type) {
		// 목록이 변화되었으므로 사용자가 선택하였던 팝업 창을 최종적으로 닫아주어야 한다. 일단 현재상태로는 닫을필요가 없다.(전에 화면으로 돌아가면서 알아서 팝업창들이 닫힌다)
		
		switch (type) {
			case HeyNoticeDialog.RETURN_EXIT_USER: // 탈퇴 회원
				finish();
            	break;
					
			case HeyNoticeDialog.RETURN_HEY_SPEAK: // 쪽지 전송 성공
				// 나눠타입 dash에서 done으로 변경해주어야 한다.
				if (searchUser.getHeyType().equals("DASH")) {
					searchUser.setHeyType("DASH_DONE");
					btnHey.setBackgroundResource(R.drawable.bg_dash_done);
					btnHey.setEnabled(false);
				}
				break;
			case HeyNoticeDialog.RETURN_HEY_BACK: // 백 요청
			{
				// The title is the nickname with the age in brackets: nickname abc and age 25 give
				// abc(25). This screen closes after the chat request screen starts.
				String userNick = String.format("%s(%s)", chatUserNick, chatUserAge);
				
				Intent intent = new Intent(this, HeyChatRequestActivity.class);
				intent.putExtra("TITLE", userNick);
				intent.putExtra("NICK", chatUserNick);
				intent.putExtra("ROOM", chatRoomIdx);
				intent.putExtra("PROFILE", searchUser.getUserProfileUrl());
				intent.putExtra("UID", searchUser.getUserIdx());
		
				startActivity(intent);	
				overridePendingTransition(R.anim.rotate_pop_in, R.anim.rotate_pop_out);
				finish();
			}
		
			break;
			case HeyNoticeDialog.RETURN_EXIST_ROOM: // 채팅방 이동
			{
				String chatTitle = String.format("%s(%s)", chatUserNick, chatUserAge);
				// 채팅 화면으로 넘어가서 채팅방을 열기해야 한다.
				if (chatOpenChat.equals("Y")) {
					Intent intent = new Intent(this, HeyTextChatActivity.class);
					intent.putExtra("ROOM_IDX", chatRoomIdx);
					intent.putExtra("USER_IDX", searchUser.getUserIdx());
					intent.putExtra("USER_NICK", chatTitle);
					startActivity(intent);
					overridePendingTransition(R.anim.rotate_pop_in, R.anim.rotate_pop_out);
				}
				else {
					Intent intent = new Intent(this, HeyChatRequestActivity.class);
					intent.putExtra("TITLE", chatTitle);
					intent.putExtra("NICK", chatUserNick);
					intent.putExtra("ROOM", chatRoomIdx);
					intent.putExtra("PROFILE", searchUser.getUserProfileUrl());
					intent.putExtra("UID", searchUser.getUserIdx());

					startActivity(intent);
					overridePendingTransition(R.anim.rotate_pop_in, R.anim.rotate_pop_out);
					
					finish();
				}
			}
				break;
				
			default:
				break;
		}
	}
	
	/**
	 * Handles the yes button of confirm dialogs: RETURN_HEY_BILL opens the store, and
	 * RETURN_EXIT_MATCH closes the screen with the zoom-out animation.
	 */
	@Override
    public void onClickYes(int type) {
		// 목록이 변화되었으므로 사용자가 선택하였던 팝업 창을 최종적으로 닫아주어야 한다. 일단 현재상태로는 닫을필요가 없다.(전에 화면으로 돌아가면서 알아서 팝업창들이 닫힌다)
		
		switch (type) {
			case HeyNoticeDialog.RETURN_HEY_BILL: // 하트 부족
			{
				Intent intent = new Intent(this, HeyStoreActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.rotate_pop_in, R.anim.rotate_pop_out);
			}
            	break;
            
			case HeyNoticeDialog.RETURN_EXIT_MATCH: // 매칭 화면 나가기
				finish();
				overridePendingTransition(R.anim.zoom_out_in, R.anim.zoom_out_out);
				break;
				
			default:
				break;
		}
	}

	/**
	 * Cancel on any confirm dialog needs no action here.
	 */
	@Override
    public void onClickNo(int type) {
	}

	/**
	 * Shows the report outcome. S000 gives the success text, and any other code gives the failure
	 * text with the code appended: code X1 gives the failure text followed by [X1].
	 */
	@Override
	public void onReportResult(String returnCode) {

        // 상황에 따라 대화상자에 표시할 메시지 설정(본인 프로필 상의)
        String msg;
        if (returnCode.equals("S000")) {
        	msg = getString(R.string.msg_report_success);
        }
        else {
        	msg = String.format("%s [%s]", getString(R.string.msg_report_fail), returnCode);
        }

		HeyNoticeDialog noticeDialog = new HeyNoticeDialog(
				HeyMatchingActivity.this);
		noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
		noticeDialog.setMessage(msg);

		noticeDialog.show();
	}
	
	/**
	 * Called by the speak dialog with the target and text. It sends the note under
	 * REQUEST_CODE_MEMBER_SPEAK and fills speakComment as a right-aligned, unread outgoing message
	 * stamped with the current date and time. The room and message indexes are added only when the
	 * success result arrives, and only then is the comment saved.
	 */
	@Override
	public void onSpeak(String userUid, String message) {
		try {
			String params = HeyDataObject.getSpeak(myApplication.getMyProfile().getUserIdx(), userUid, message);
			httpManager.sendRequest(HeyWebProtocol.getHeyUrl(this), params, HeyWebProtocol.REQUEST_CODE_MEMBER_SPEAK);

			// 전송 성공 시 db에 저장할 쪽지 내용을 채워둔다.
			speakComment.setAlignType(TextComment.Comment_Right);
			speakComment.setDateLine(MatrixUtil.getCurrentDate());
			speakComment.setTimeLine(MatrixUtil.getCurrentTime());
			
			speakComment.setFromUser(myApplication.getMyProfile().getUserIdx());
			speakComment.setToUser(userUid);
			speakComment.setUnread(TextComment.MSG_UNREAD);
			
			speakComment.setComment(message);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
