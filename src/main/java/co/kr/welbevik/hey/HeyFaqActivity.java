/*
 * Loads the FAQ list into an expandable list each time the screen starts. onStart calls
 * loadQnaList, which shows the loading dialog and the placeholder and then posts the request. The
 * reply reaches m_Handler through onJsonResult_HTTP, and the handler rebuilds the adapter's groups
 * with one group per entry and the entry's memo as its only child. The back button and system back
 * both close the screen with the back animation.
 */
package co.kr.welbevik.hey;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONObject;

public class HeyFaqActivity extends Activity implements View.OnClickListener, IHttpCallback, IQnaListener {
	
	private HttpManager httpManager = null;
	private HeyApplication myApplication = null;
	
	private Button btnBack = null;
	
	private ExpandableListView listReply = null;
	private RelativeLayout layoutNoReply = null;
	private HeyQnaAdapter replyAdapter = null;
	
	private HeyLoadingDialog loadingDialog = null;
	
	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case HeyWebProtocol.REQUEST_CODE_BOARD_LIST_FAQ :
					// Dismissed before parsing, so the dialog closes even if the reply cannot be
					// parsed.
					if(loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}

					String result = msg.getData().getString("data");
					try {
						JSONObject object = new JSONObject(result);
						String return_code = object.getString("return_code");
						if(return_code.equals("S000")) {
							// Groups are cleared first, so the reload on each onStart replaces the
							// list instead of adding to it.
							replyAdapter.clearGroup();
							
							JSONArray qnaList = object.getJSONArray("lists");
							// loadQnaList made the placeholder visible; only a non-empty list
							// hides it, so an empty list leaves it shown.
							if(qnaList.length() > 0) {
								layoutNoReply.setVisibility(View.GONE);
							}
							
							for(int i=0;i<qnaList.length();i++) {
								JSONObject json_item = qnaList.getJSONObject(i);
								String idx = json_item.getString("idx");
								String title = json_item.getString("title");
								String question = json_item.getString("memo");
								
								HeyQnaItem qna_item = new HeyQnaItem();
								qna_item.setReplyIdx(idx);
								qna_item.setReplyStatus(HeyQnaItem.STATE_QUESTION);
								qna_item.setReplyTitle(title);
								
								// An entry with an empty memo becomes a group with no child.
								if(question != null && question.length() > 0) {
									HeyQnaAdmin qna_admin = new HeyQnaAdmin();
									qna_admin.setQuestion(question);
									qna_item.addChild(qna_admin);
								}
								
								
								replyAdapter.addGroup(qna_item);
							}
							
							replyAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq);
		
		myApplication = HeyApplication.getInstance();
		Tracker mTracker = myApplication.getTracker(HeyApplication.TrackerName.APP_TRACKER);
		mTracker.setScreenName("FAQ 화면");
		mTracker.send(new HitBuilders.AppViewBuilder().build());
		
		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);
		
		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		layoutNoReply = (RelativeLayout)findViewById(R.id.layoutNoProperty);
		
		// The second argument is the IQnaListener that the adapter reports to, which is this
		// activity.
		replyAdapter = new HeyQnaAdapter(this, this);
		listReply = (ExpandableListView)findViewById(R.id.listFaq);
		listReply.setAdapter(replyAdapter);
		
		loadingDialog = new HeyLoadingDialog(this);
	}
	
	/**
	 * Runs from onStart, after onCreate has built the dialog, the placeholder and the HttpManager
	 * used here.
	 */
	public void loadQnaList() {
		if(!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		
		layoutNoReply.setVisibility(View.VISIBLE);
		String params = HeyDataObject.getFaqList(myApplication.getMyProfile().getUserIdx());
		httpManager.sendRequest(HeyWebProtocol.getBoardUrl(this), params, HeyWebProtocol.REQUEST_CODE_BOARD_LIST_FAQ);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btnBack :
				finish();
				overridePendingTransition(R.anim.screen_back_enter, R.anim.screen_back_exit);
				break;
		}
	}

	@Override
	public void onJsonResult_HTTP(String result, int type) {
		Message msg = m_Handler.obtainMessage();
		msg.what = type;
		
		Bundle data = new Bundle();
		data.putString("data", result);
		msg.setData(data);
		
		m_Handler.sendMessage(msg);
	}

	@Override
	public void onSelectedDelete(String replyIdx) {
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloads on every start, including a return from another screen.
		loadQnaList();
	}
	
	@Override
	public void onBackPressed() {
		// The back animation is set after super finishes the activity, the same as the btnBack
		// path.
		super.onBackPressed();
		overridePendingTransition(R.anim.screen_back_enter, R.anim.screen_back_exit);
	}

}
