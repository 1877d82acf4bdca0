/*
 * Shows a grid of user thumbnails for one of two lists, chosen by the launching intent's
 * VISITOR_TYPE extra: one of four impression categories (codes 1–4) or today's or all visitors
 * (codes 5–6). onCreate wires the views, labels the buttons by the profile's gender and checks the
 * starting radio button. Checking a button fires its group's listener, which clears the grid,
 * swaps in a fresh HttpManager and posts a page-1 request. Replies come through onJsonResult_HTTP,
 * are forwarded as Messages to m_Handler, and are parsed there into counts on the buttons and
 * HeyUser rows appended to the adapter. The shared viewType field tells the handler which request
 * to repeat with the next page when message 1 arrives.
 */
package co.kr.welbevik.hey;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeyMyVisitorActivity extends Activity implements View.OnClickListener, IHttpCallback
{

	private Button btnBack = null;

	/**
	 * Given m_Handler in onCreate; the handler's case 1 is what loads further pages.
	 */
	private HeyScrollView scrollGridView = null;

	private TextView txtTitle = null;

	private RadioGroup radioGroup_firstImpress = null;
	private RadioButton btnFirstAttr = null;
	private RadioButton btnFirstSexy = null;
	private RadioButton btnFirstPure = null;
	private RadioButton btnFirstCute = null;

	private RadioGroup radioGroup_visitor = null;
	private RadioButton btnVisitorToday = null;
	private RadioButton btnVisitorTotal = null;

	/**
	 * Replaced by dropPendingReplies on every tab or category change, so no other reference to the
	 * old instance should be kept.
	 */
	private HttpManager httpManager = null;

	private HeyApplication myApplication = null;

	private ExpandableHeightGridView gridView = null;
	/**
	 * One adapter serves both modes; every switch clears it before the new page 1 is requested.
	 */
	private ThumbnailGridViewAdapter gridAdapter = null;

	public final static String VISITOR_TYPE = "KEY_TYPE";
	public final static String VISITOR_MY_UID = "KEY_USER_IDX";

	/**
	 * Codes arrive in the VISITOR_TYPE extra and live in viewType; 1–4 pick impression mode and
	 * are sent as the category parameter, 5–6 pick visitor mode. The range checks in onCreate and
	 * m_Handler depend on this numbering staying contiguous.
	 */
	public final static int TYPE_IMPRESSION_ATTR = 1;
	public final static int TYPE_IMPRESSION_SEXY = 2;
	public final static int TYPE_IMPRESSION_CUTE = 3;
	public final static int TYPE_IMPRESSION_PURE = 4;
	public final static int TYPE_VISTITOR_TODAY = 5;
	public final static int TYPE_VISTITOR_TOTAL = 6;

	/**
	 * Stays 0 until onCreate reads the extra, then changes as the user checks buttons; m_Handler
	 * reads it to build the next-page request and to pick which visitor label is highlighted.
	 */
	private int viewType = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_thumbnail_grid);

		myApplication = HeyApplication.getInstance();

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		txtTitle = (TextView) findViewById(R.id.txtTitle);

		radioGroup_firstImpress = (RadioGroup) findViewById(R.id.radioGroupFirstImpress);
		radioGroup_firstImpress.setOnCheckedChangeListener(firstTypeCheckListener);

		btnFirstAttr = (RadioButton) findViewById(R.id.btnFirstAttr);
		btnFirstAttr.setOnClickListener(this);
		btnFirstSexy = (RadioButton) findViewById(R.id.btnFirstSexy);
		btnFirstSexy.setOnClickListener(this);
		btnFirstPure = (RadioButton) findViewById(R.id.btnFirstPure);
		btnFirstPure.setOnClickListener(this);
		btnFirstCute = (RadioButton) findViewById(R.id.btnFirstCute);
		btnFirstCute.setOnClickListener(this);

		radioGroup_visitor = (RadioGroup) findViewById(R.id.radioGroupVisitor);
		radioGroup_visitor.setOnCheckedChangeListener(visitorCheckListener);

		btnVisitorToday = (RadioButton) findViewById(R.id.btnVisitorToday);
		btnVisitorToday.setOnClickListener(this);
		btnVisitorTotal = (RadioButton) findViewById(R.id.btnVisitorTotal);
		btnVisitorTotal.setOnClickListener(this);

		scrollGridView = (HeyScrollView) findViewById(R.id.scrollViewParent);
		scrollGridView.setHandler(m_Handler);

		gridView = (ExpandableHeightGridView) findViewById(R.id.gridViewList);
		gridView.setExpanded(true);
		gridAdapter = new ThumbnailGridViewAdapter(this);
		gridView.setAdapter(gridAdapter);

		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);

		// "M" selects the _m string set, and in firstTypeCheckListener the _m_style drawable; any
		// other gender, including empty, takes the other set. The gender must be non-null, since
		// equals is called on it.
		if(myApplication.getMyProfile().getUserGender().equals("M"))
		{
			btnFirstAttr.setText(getResources().getString(R.string.txt_attraction_m));
			btnFirstSexy.setText(getResources().getString(R.string.txt_sexy_m));
			btnFirstCute.setText(getResources().getString(R.string.txt_cute_m));
			btnFirstPure.setText(getResources().getString(R.string.txt_pure_m));
		}
		else
		{
			btnFirstAttr.setText(getResources().getString(R.string.txt_attraction));
			btnFirstSexy.setText(getResources().getString(R.string.txt_sexy));
			btnFirstCute.setText(getResources().getString(R.string.txt_cute));
			btnFirstPure.setText(getResources().getString(R.string.txt_pure));
		}

		// A missing extra gives 0, which falls into the visitor branch with neither button
		// checked, so the visitor title shows but nothing is requested.
		viewType = getIntent().getIntExtra(VISITOR_TYPE, 0);
		if(TYPE_IMPRESSION_ATTR <= viewType && viewType <= TYPE_IMPRESSION_PURE)
		{
			Tracker tracker = myApplication.getTracker(HeyApplication.TrackerName.APP_TRACKER);
			tracker.setScreenName("첫인상을 평가한 사람");
			tracker.send(new HitBuilders.AppViewBuilder().build());

			txtTitle.setText(getString(R.string.txt_my_first_type));
			radioGroup_visitor.setVisibility(View.GONE);
			radioGroup_firstImpress.setVisibility(View.VISIBLE);

			if(myApplication.getMyProfile().getUserGender().equals("M"))
			{
				if(viewType == TYPE_IMPRESSION_ATTR)
				{
					btnFirstAttr.setChecked(true);
				}
				else if(viewType == TYPE_IMPRESSION_SEXY)
				{
					btnFirstSexy.setChecked(true);
				}
				else if(viewType == TYPE_IMPRESSION_CUTE)
				{
					btnFirstCute.setChecked(true);
				}
				else if(viewType == TYPE_IMPRESSION_PURE)
				{
					btnFirstPure.setChecked(true);
				}
			}
			else
			{
				if(viewType == TYPE_IMPRESSION_ATTR)
				{
					btnFirstAttr.setChecked(true);
				}
				else if(viewType == TYPE_IMPRESSION_SEXY)
				{
					btnFirstSexy.setChecked(true);
				}
				else if(viewType == TYPE_IMPRESSION_CUTE)
				{
					btnFirstCute.setChecked(true);
				}
				else if(viewType == TYPE_IMPRESSION_PURE)
				{
					btnFirstPure.setChecked(true);
				}
			}

			// The second argument is the page ("1" here); the category is viewType as a decimal
			// string, e.g. 3 becomes "3".
			String postData = HeyDataObject.getMemberFirstType(myApplication.getMyProfile().getUserIdx(), "1", String.valueOf(viewType));
			httpManager.sendRequest(HeyWebProtocol.getHeyUrl(this), postData, HeyWebProtocol.REQUEST_CODE_MEMBER_FIRST_TYPE);

		}
		else
		{
			Tracker tracker = myApplication.getTracker(HeyApplication.TrackerName.APP_TRACKER);
			tracker.setScreenName("프로필을 방문한 사람");
			tracker.send(new HitBuilders.AppViewBuilder().build());

			txtTitle.setText(getString(R.string.txt_my_visitor));
			radioGroup_firstImpress.setVisibility(View.GONE);
			radioGroup_visitor.setVisibility(View.VISIBLE);

			// setChecked fires visitorCheckListener, which sends the page-1 request; this branch
			// sends none itself. Both counts show "0" until the reply replaces them.
			if(viewType == TYPE_VISTITOR_TODAY)
			{
				btnVisitorToday.setChecked(true);
				setVisitorText(TYPE_VISTITOR_TODAY, "0", "0");
			}
			else if(viewType == TYPE_VISTITOR_TOTAL)
			{
				btnVisitorTotal.setChecked(true);
				setVisitorText(TYPE_VISTITOR_TOTAL, "0", "0");
			}
		}
	}

	/**
	 * Resets all four backgrounds to off, then turns on only the checked one and sets viewType
	 * from it. A checkedId matching none of the four (e.g. -1 after a cleared check) highlights
	 * nothing and sends the request with the previous viewType.
	 */
	private RadioGroup.OnCheckedChangeListener firstTypeCheckListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			btnFirstAttr.setBackgroundResource(R.drawable.m_rect_border_off_style);
			btnFirstSexy.setBackgroundResource(R.drawable.m_rect_border_off_style);
			btnFirstCute.setBackgroundResource(R.drawable.m_rect_border_off_style);
			btnFirstPure.setBackgroundResource(R.drawable.m_rect_border_off_style);

			if(myApplication.getMyProfile().getUserGender().equals("M"))
			{
				if(checkedId == R.id.btnFirstAttr)
				{
					viewType = TYPE_IMPRESSION_ATTR;
					btnFirstAttr.setBackgroundResource(R.drawable.m_rect_border_on_m_style);
				}
				else if(checkedId == R.id.btnFirstSexy)
				{
					viewType = TYPE_IMPRESSION_SEXY;
					btnFirstSexy.setBackgroundResource(R.drawable.m_rect_border_on_m_style);
				}
				else if(checkedId == R.id.btnFirstCute)
				{
					viewType = TYPE_IMPRESSION_CUTE;
					btnFirstCute.setBackgroundResource(R.drawable.m_rect_border_on_m_style);
				}
				else if(checkedId == R.id.btnFirstPure)
				{
					viewType = TYPE_IMPRESSION_PURE;
					btnFirstPure.setBackgroundResource(R.drawable.m_rect_border_on_m_style);
				}
			}
			else
			{
				if(checkedId == R.id.btnFirstAttr)
				{
					viewType = TYPE_IMPRESSION_ATTR;
					btnFirstAttr.setBackgroundResource(R.drawable.m_rect_border_on_w_style);
				}
				else if(checkedId == R.id.btnFirstSexy)
				{
					viewType = TYPE_IMPRESSION_SEXY;
					btnFirstSexy.setBackgroundResource(R.drawable.m_rect_border_on_w_style);
				}
				else if(checkedId == R.id.btnFirstCute)
				{
					viewType = TYPE_IMPRESSION_CUTE;
					btnFirstCute.setBackgroundResource(R.drawable.m_rect_border_on_w_style);
				}
				else if(checkedId == R.id.btnFirstPure)
				{
					viewType = TYPE_IMPRESSION_PURE;
					btnFirstPure.setBackgroundResource(R.drawable.m_rect_border_on_w_style);
				}
			}

			// The grid must be emptied before the new request: m_Handler computes the next page
			// from the last row's tag, so rows left from the previous category would make paging
			// ask for the wrong page.
			gridAdapter.clear();
			dropPendingReplies();

			String postData = HeyDataObject.getMemberFirstType(myApplication.getMyProfile().getUserIdx(), "1", String.valueOf(viewType));
			httpManager.sendRequest(HeyWebProtocol.getHeyUrl(HeyMyVisitorActivity.this), postData, HeyWebProtocol.REQUEST_CODE_MEMBER_FIRST_TYPE);
		}
	};

	/**
	 * A reply still pending for the tab or type left comes to the old manager, which no longer
	 * calls back, so it can't fill the grid under the new one.
	 */
	private void dropPendingReplies() {
		httpManager.setOnHttpCallback(null);
		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);
	}

	/**
	 * "Today" sends an empty filter and "total" sends "all", both for page "1". Any other
	 * checkedId only swaps the manager; nothing is cleared or sent.
	 */
	private RadioGroup.OnCheckedChangeListener visitorCheckListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			dropPendingReplies();

			if(checkedId == R.id.btnVisitorToday)
			{
				viewType = TYPE_VISTITOR_TODAY;

				gridAdapter.clear();

				String postData = HeyDataObject.getMemberVisitor(myApplication.getMyProfile().getUserIdx(), "1", "");
				httpManager.sendRequest(HeyWebProtocol.getHeyUrl(HeyMyVisitorActivity.this), postData, HeyWebProtocol.REQUEST_CODE_MEMBER_VISITOR);

			}
			else if(checkedId == R.id.btnVisitorTotal)
			{
				viewType = TYPE_VISTITOR_TOTAL;

				gridAdapter.clear();

				String postData = HeyDataObject.getMemberVisitor(myApplication.getMyProfile().getUserIdx(), "1", "all");
				httpManager.sendRequest(HeyWebProtocol.getHeyUrl(HeyMyVisitorActivity.this), postData, HeyWebProtocol.REQUEST_CODE_MEMBER_VISITOR);
			}

		}

	};

	/**
	 * Each label becomes its count on the first line and the category name below it, both white;
	 * e.g. count1 "12" shows "12" over the attraction text. The four arguments map to attr, sexy,
	 * cute and pure in that order, matching indices 0–3 of the reply's firsttype array.
	 */
	private void setFirstTypeText(String count1, String count2, String count3, String count4)
	{
		String text;
		String strText;

		if(myApplication.getMyProfile().getUserGender().equals("M"))
		{
			text = getResources().getString(R.string.txt_attraction_m);
			strText = String.format("<font size='80' color='#ffffff'>%s</font><br><font size='40' color='#ffffff'>%s</font> ", count1, text);
			btnFirstAttr.setText(Html.fromHtml(strText));
			text = getResources().getString(R.string.txt_sexy_m);
			strText = String.format("<font size='80' color='#ffffff'>%s</font><br><font size='40' color='#ffffff'>%s</font> ", count2, text);
			btnFirstSexy.setText(Html.fromHtml(strText));
			text = getResources().getString(R.string.txt_cute_m);
			strText = String.format("<font size='80' color='#ffffff'>%s</font><br><font size='40' color='#ffffff'>%s</font> ", count3, text);
			btnFirstCute.setText(Html.fromHtml(strText));
			text = getResources().getString(R.string.txt_pure_m);
			strText = String.format("<font size='80' color='#ffffff'>%s</font><br><font size='40' color='#ffffff'>%s</font> ", count4, text);
			btnFirstPure.setText(Html.fromHtml(strText));
		}
		else
		{
			text = getResources().getString(R.string.txt_attraction);
			strText = String.format("<font size='80' color='#ffffff'>%s</font><br><font size='40' color='#ffffff'>%s</font> ", count1, text);
			btnFirstAttr.setText(Html.fromHtml(strText));
			text = getResources().getString(R.string.txt_sexy);
			strText = String.format("<font size='80' color='#ffffff'>%s</font><br><font size='40' color='#ffffff'>%s</font> ", count2, text);
			btnFirstSexy.setText(Html.fromHtml(strText));
			text = getResources().getString(R.string.txt_cute);
			strText = String.format("<font size='80' color='#ffffff'>%s</font><br><font size='40' color='#ffffff'>%s</font> ", count3, text);
			btnFirstCute.setText(Html.fromHtml(strText));
			text = getResources().getString(R.string.txt_pure);
			strText = String.format("<font size='80' color='#ffffff'>%s</font><br><font size='40' color='#ffffff'>%s</font> ", count4, text);
			btnFirstPure.setText(Html.fromHtml(strText));
		}
	}

	/**
	 * type decides only the colours: TOTAL gives btnVisitorTotal #aaa6fb and btnVisitorToday
	 * #9d9fa6, and any other type, including TODAY, swaps them. total always goes on
	 * btnVisitorTotal with R.string.txt_visit_tod and today on btnVisitorToday with txt_visit_yet;
	 * %10s left-pads each count to ten characters, so "7" becomes nine spaces and "7".
	 */
	protected void setVisitorText(int type, String total, String today)
	{
		String strText;

		if(type == TYPE_VISTITOR_TOTAL)
		{
			strText = String.format("<font size='45' color='#aaa6fb'>%s</font><font size='80' color='#ffffff'>%10s</font> ", getString(R.string.txt_visit_tod), total);
			btnVisitorTotal.setText(Html.fromHtml(strText));
			strText = String.format("<font size='45' color='#9d9fa6'>%s</font><font size='80' color='#ffffff'>%10s</font> ", getString(R.string.txt_visit_yet), today);
			btnVisitorToday.setText(Html.fromHtml(strText));
		}
		else
		{
			strText = String.format("<font size='45' color='#9d9fa6'>%s</font><font size='80' color='#ffffff'>%10s</font> ", getString(R.string.txt_visit_tod), total);
			btnVisitorTotal.setText(Html.fromHtml(strText));
			strText = String.format("<font size='45' color='#aaa6fb'>%s</font><font size='80' color='#ffffff'>%10s</font> ", getString(R.string.txt_visit_yet), today);
			btnVisitorToday.setText(Html.fromHtml(strText));
		}
	}

	@Override
	public void onClick(View v)
	{
		// Only the back button acts here; the radio buttons are also registered but fall through,
		// because selection is handled by the group listeners.
		switch(v.getId())
		{
			case R.id.btnBack:
				finish();
				// Called right after finish so the slide applies to this activity's exit.
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				break;
		}

	}

	@Override
	public void onJsonResult_HTTP(String jsonData, int type)
	{
		// The JSON goes into a Bundle under "data" with the request code as msg.what, so parsing
		// and view updates run in m_Handler rather than on whatever thread HttpManager calls back
		// on.
		Message msg = m_Handler.obtainMessage();
		msg.what = type;
		Bundle bundle = new Bundle();
		bundle.putString("data", jsonData);
		msg.setData(bundle);
		m_Handler.sendMessage(msg);
	}

	/**
	 * Created without a Looper argument, so it is bound to the looper of the thread that
	 * constructs the activity.
	 */
	private Handler m_Handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				// The request codes used below cannot equal 1, since duplicate case labels would
				// not compile.
				case 1:
				{
					// Scrolled to the end: load the page after the last item's page
					int Count = gridAdapter.getCount();
					// An empty grid requests nothing. The tag is the page string stored on each
					// row, e.g. a last tag of "2" requests "3"; a non-numeric tag would throw
					// NumberFormatException, which is not caught here.
					if(Count >= 1)
					{
						HeyUser lastItem = (HeyUser) gridAdapter.getItem(Count - 1);
						if(lastItem != null)
						{
							String pageNumber = (String) lastItem.getTag();
							if(pageNumber != null)
							{
								Integer itemPage = Integer.valueOf(pageNumber);
								String nextPage = String.format("%d", itemPage + 1);

								// With viewType 0 neither range matches and no request is sent.
								if(TYPE_IMPRESSION_ATTR <= viewType && viewType <= TYPE_IMPRESSION_PURE)
								{
									String postData = HeyDataObject.getMemberFirstType(myApplication.getMyProfile().getUserIdx(), nextPage, String.valueOf(viewType));
									httpManager.sendRequest(HeyWebProtocol.getHeyUrl(HeyMyVisitorActivity.this), postData, HeyWebProtocol.REQUEST_CODE_MEMBER_FIRST_TYPE);
								}
								else if(TYPE_VISTITOR_TODAY <= viewType && viewType <= TYPE_VISTITOR_TOTAL)
								{
									String postData = "";
									if(TYPE_VISTITOR_TODAY == viewType)
									{
										postData = HeyDataObject.getMemberVisitor(myApplication.getMyProfile().getUserIdx(), nextPage, "");
									}
									else
									{
										postData = HeyDataObject.getMemberVisitor(myApplication.getMyProfile().getUserIdx(), nextPage, "all");
									}
									httpManager.sendRequest(HeyWebProtocol.getHeyUrl(HeyMyVisitorActivity.this), postData, HeyWebProtocol.REQUEST_CODE_MEMBER_VISITOR);
								}
							}
						}
					}
					break;
				}
				case HeyWebProtocol.REQUEST_CODE_MEMBER_VISITOR:
				{
					Bundle bundle = msg.getData();
					String json = bundle.getString("data");
					try
					{
						JSONObject jsonObject = new JSONObject(json);
						String return_code = jsonObject.getString("return_code");

						// Any code other than "S000" is ignored, leaving labels and grid
						// unchanged; a missing key throws JSONException, which is only logged
						// below.
						if(return_code.equals("S000"))
						{
							String page = jsonObject.getString("page");

							String totalRscord = jsonObject.getJSONObject("visitor").getString("total_visitor");
							String todayRscord = jsonObject.getJSONObject("visitor").getString("today_visitor");
							// Passing viewType keeps the currently selected visitor button
							// highlighted.
							setVisitorText(viewType, totalRscord, todayRscord);

							JSONArray userList = jsonObject.getJSONArray("userlist");
							if(userList != null)
							{
								// Only a non-empty page 1 clears the grid, so an empty first page
								// leaves the existing rows; later pages always append.
								if(page.equals("1") && userList.length() > 0)
								{
									gridAdapter.clear();
								}

								for(int i = 0; i < userList.length(); i++)
								{
									JSONObject object = userList.getJSONObject(i);
									String search_uid = object.getString("uid");
									String nickName = object.getString("nickname");
									String age = object.getString("age");
									String imageUrl = object.getJSONObject("profile").getString("url");

									HeyUser user = new HeyUser();
									user.setUserIdx(search_uid);
									user.setUserNickName(nickName);
									user.setUserAge(age);
									user.setUserProfileUrl(imageUrl);
									// The page string is kept on each row so case 1 can compute
									// the next page from the last row.
									user.setTag(page);

									gridAdapter.add(user);
								}
								gridAdapter.notifyDataSetChanged();
							}
						}
					}
					catch(JSONException e)
					{
						e.printStackTrace();
					}

					break;
				}
				case HeyWebProtocol.REQUEST_CODE_MEMBER_FIRST_TYPE:
				{
					Bundle bundle = msg.getData();
					String json = bundle.getString("data");
					try
					{
						JSONObject jsonObject = new JSONObject(json);
						String return_code = jsonObject.getString("return_code");

						if(return_code.equals("S000"))
						{
							String page = jsonObject.getString("page");

							// Fewer than four firsttype entries throw here, before userlist is
							// read, so such a reply changes neither labels nor grid.
							String count1 = jsonObject.getJSONArray("firsttype").getJSONObject(0).getString("count");
							String count2 = jsonObject.getJSONArray("firsttype").getJSONObject(1).getString("count");
							String count3 = jsonObject.getJSONArray("firsttype").getJSONObject(2).getString("count");
							String count4 = jsonObject.getJSONArray("firsttype").getJSONObject(3).getString("count");
							setFirstTypeText(count1, count2, count3, count4);

							JSONArray userList = jsonObject.getJSONArray("userlist");
							if(userList != null)
							{
								// Same rule as the visitor reply: only a non-empty page 1 replaces
								// the rows.
								if(page.equals("1"))
								{
									if(userList.length() > 0)
									{
										gridAdapter.clear();
									}
								}

								for(int i = 0; i < userList.length(); i++)
								{
									JSONObject object = userList.getJSONObject(i);
									String search_uid = object.getString("uid");
									String nickName = object.getString("nickname");
									String age = object.getString("age");
									String imageUrl = object.getJSONObject("profile").getString("url");

									HeyUser user = new HeyUser();
									user.setUserIdx(search_uid);
									user.setUserNickName(nickName);
									user.setUserAge(age);
									user.setUserProfileUrl(imageUrl);
									user.setTag(page);

									gridAdapter.add(user);
								}
								gridAdapter.notifyDataSetChanged();
							}
						}
					}
					catch(JSONException e)
					{
						e.printStackTrace();
					}

					break;
				}
			}
		}
	};

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Uses the same slide as the back button in onClick.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

}
