/*
 * Shows the user's event list and opens the page of a tapped event. onCreateView sets up the views
 * and calls loadEventList, which posts a list request. A tap queues the item's link in eventUrls
 * and posts a view request for that item. HttpManager passes each reply to onJsonResult_HTTP,
 * which forwards it as a Message to m_Handler: the list case fills the adapter, and the view case
 * starts HeyWebActivity with the oldest queued link.
 */
package co.kr.welbevik.hey;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class HeyEventFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, IHttpCallback {
	
	private HttpManager httpManager = null;
	private HeyApplication myApplication = null;
	
	private Button btnLeftMenu = null;
	private Button btnRightMenu = null;
	private RelativeLayout layoutNoReply = null;
	
	private ListView eventListView = null;
	private HeyEventAdapter eventAdapter = null;
	
	private HeyLoadingDialog loadingDialog = null;
	// URLs of the tapped items whose view report has not been answered yet, oldest first.
	private ArrayList<String> eventUrls = new ArrayList<String>();
	
	/**
	 * Built without a looper, so it binds to the thread that creates the fragment. msg.what
	 * carries the request code given to sendRequest, and that code picks the case.
	 */
	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case HeyWebProtocol.REQUEST_CODE_BOARD_LIST_EVENT :
					// Closed before parsing, so the dialog goes away even when the reply fails to
					// parse or carries another return code.
					if(loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}

					String result = msg.getData().getString("data");
					try {
						JSONObject object = new JSONObject(result);
						String return_code = object.getString("return_code");
						// Any other return code leaves the list and the placeholder as they were.
						// A missing field throws, and the exception is only printed.
						if(return_code.equals("S000")) {
							JSONArray eventList = object.getJSONArray("lists");
							// Shown first and hidden only when items came back: with 0 entries the
							// placeholder stays, and with 3 it is hidden and three items are
							// appended.
							layoutNoReply.setVisibility(View.VISIBLE);
							if(eventList.length() > 0) {
								layoutNoReply.setVisibility(View.GONE);
							}

							int listcount = eventList.length();
							for(int i=0;i<listcount;i++) {
								JSONObject jItems = eventList.getJSONObject(i);
								String idx = jItems.getString("idx");
								String title = jItems.getString("title");
								String url = jItems.getString("url");
								String date = jItems.getString("date");
								HeyEventItem item = new HeyEventItem();
								item.setIdx(idx);
								item.setTitle(title);
								item.setUrl(url);
								item.setDate(date);
								eventAdapter.add(item);
							}
							eventAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				case HeyWebProtocol.REQUEST_CODE_BOARD_LIST_VIEW :
					try {
						Intent intent = new Intent(getActivity(), HeyWebActivity.class);
						// Each reply opens the page of the oldest tap still waiting, so two quick
						// taps open each page once.
						intent.putExtra(HeyWebActivity.KEY_URL, eventUrls.remove(0));
						// Needs the fragment to be attached when the reply arrives. Any exception,
						// such as remove(0) on an empty queue, is printed and no page opens.
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.screen_forward_enter, R.anim.screen_forward_exit);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_event, null);
		
		myApplication = HeyApplication.getInstance();
		// Sends one screen-view hit to the app tracker each time the view is created.
		Tracker mTracker = myApplication.getTracker(HeyApplication.TrackerName.APP_TRACKER);
		mTracker.setScreenName("이벤트 화면");
		mTracker.send(new HitBuilders.AppViewBuilder().build());
		
		btnLeftMenu = (Button)rootView.findViewById(R.id.btnLeftMenu);
		btnLeftMenu.setOnClickListener(this);
		btnRightMenu = (Button)rootView.findViewById(R.id.btnRightMenu);
		btnRightMenu.setOnClickListener(this);
		layoutNoReply = (RelativeLayout)rootView.findViewById(R.id.layoutNoProperty);
		
		httpManager = new HttpManager(getActivity());
		httpManager.setOnHttpCallback(this);
		
		eventListView = (ListView)rootView.findViewById(android.R.id.list);
		eventAdapter = new HeyEventAdapter(getActivity(), android.R.layout.list_content);
		eventListView.setAdapter(eventAdapter);
		eventListView.setOnItemClickListener(this);
		
		loadingDialog = new HeyLoadingDialog(getActivity());

		// Called last because loadEventList shows the dialog and its reply fills the adapter, so
		// both must exist first.
		loadEventList();
		return rootView;
	}
	
	/**
	 * Shows the loading dialog unless it is already up, then posts the board list request for the
	 * current user's index. The reply returns under REQUEST_CODE_BOARD_LIST_EVENT.
	 */
	public void loadEventList() {
		if(!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		
		String params = HeyDataObject.getEventList(myApplication.getMyProfile().getUserIdx());
		httpManager.sendRequest(
				HeyWebProtocol.getBoardUrl(getActivity()),
				params, 
				HeyWebProtocol.REQUEST_CODE_BOARD_LIST_EVENT);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btnLeftMenu :
				// Opens the left menu when it is not shown; otherwise toggle closes it. The right
				// button follows the same pattern with the secondary menu.
				if(!((MainActivity)getActivity()).getSlidingMenu().isShown()){
					((MainActivity)getActivity()).getSlidingMenu().showMenu(true);
				} else {
					((MainActivity)getActivity()).getSlidingMenu().toggle(true);
				}
				break;
				
			case R.id.btnRightMenu :
				if(!((MainActivity)getActivity()).getSlidingMenu().isSecondaryMenuShowing()) {
					((MainActivity)getActivity()).getSlidingMenu().showSecondaryMenu(true);
				} else {
					((MainActivity)getActivity()).getSlidingMenu().toggle(true);
				}
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HeyEventItem item = eventAdapter.getItem(position);
		// Queued before the request is sent, so the link is already waiting when the view reply is
		// handled. The reply's content is never read; its arrival alone opens the page.
		eventUrls.add(item.getUrl());
		String params = HeyDataObject.getEventView(myApplication.getMyProfile().getUserIdx(), item.getIdx());
		httpManager.sendRequest(
				HeyWebProtocol.getBoardUrl(getActivity()), 
				params,
				HeyWebProtocol.REQUEST_CODE_BOARD_LIST_VIEW);
	}

	@Override
	public void onJsonResult_HTTP(String result, int type) {
		// Puts the raw reply under the key data and the request type in what, so the handler runs
		// the matching case on its own thread.
		Message msg = m_Handler.obtainMessage();
		msg.what = type;
		
		Bundle data = new Bundle();
		data.putString("data", result);
		msg.setData(data);

		m_Handler.sendMessage(msg);
	}
}
