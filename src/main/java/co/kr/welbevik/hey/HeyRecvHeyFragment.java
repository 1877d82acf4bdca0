/*
 * Shows the user's received heys in a sticky-header grid and loads them page by page from the
 * server. onCreateView requests page 1. Scrolling to the bottom requests the page after the last
 * item's page. Each HTTP reply is routed through onJsonResult_HTTP into m_Handler by request code,
 * where list replies are parsed into HeyUserItem rows and appended to the adapter. The edit button
 * slides a menu in and out and switches the adapter's delete mode. Delete sends a request built
 * from the adapter, and a successful reply clears the grid and reloads from page 1.
 */
package co.kr.welbevik.hey;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public class HeyRecvHeyFragment extends Fragment implements View.OnClickListener, IHttpCallback {	
	private HttpManager httpManager = null;
	private HeyApplication myApplication = null;
	private ImageButton btnMenu = null;
	private Button btnEdit = null;
	private Button btnDelete = null;
	private Button btnSelect = null;
	private LinearLayout menuLayout = null;
	/**
	 * The menu's target state. It is set before the animation starts, so the animation listener
	 * knows whether to show the menu at the start or hide it at the end.
	 */
	private boolean isSubmenuVisual = false;
	private StickyGridHeadersGridView stickyGridview = null;
	private StickyGridAdapter stickyGridAdapter = null;	
	/**
	 * Set when a next-page request is sent, so further scroll events send no duplicate requests.
	 * It is cleared when any 30003 reply arrives, whether it parses or not.
	 */
	private boolean requestLock = false;
	
	private AbsListView.OnScrollListener gridScrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) { }
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Paging triggers only when more than one row exists, the last adapter position is
			// visible, the last child's bottom lies within the grid, and there are more items than
			// fit on screen. A short list therefore never asks for another page.
			if (stickyGridview.getChildCount() > 1 && stickyGridview.getLastVisiblePosition() == stickyGridview.getAdapter().getCount() - 1
		            && stickyGridview.getChildAt(stickyGridview.getChildCount() - 1).getBottom() <= stickyGridview.getHeight() && totalItemCount > visibleItemCount) {				
				if(requestLock) return;
				else requestLock = true;
				
				// The next page number comes from the last loaded item. For example, a last item
				// with page "2" leads to a request for "3", so pages must arrive in order.
				int itemCount = stickyGridAdapter.getCount();				
				HeyUserItem item = stickyGridAdapter.getItem(itemCount-1);
				String lastPage = item.getPage();
				String nextPage = String.format("%d", Integer.valueOf(lastPage) + 1);
				String data = HeyDataObject.getRecvHeyList(myApplication.getMyProfile().getUserIdx(), nextPage);
				httpManager.sendRequest(HeyWebProtocol.getHeyUrl(getActivity()), data, HeyWebProtocol.REQUEST_CODE_MATCHING_RECV_HEY);					
		    }
		}
	};
	
	private Animation.AnimationListener slidingMenuAnimationListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			// The menu is made visible before it slides in and hidden only after it slides out, so
			// it is visible during both animations.
			if(isSubmenuVisual) menuLayout.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			if(!isSubmenuVisual) menuLayout.setVisibility(View.GONE);			
		}
	};
	
	/**
	 * HTTP results are posted here so that adapter changes run on the thread that created the
	 * fragment. A non-S000 code or a JSON error drops the response after printing the stack trace,
	 * but still releases the paging lock.
	 */
	private Handler m_Handler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case HeyWebProtocol.REQUEST_CODE_MATCHING_RECV_HEY:
				{
					Bundle bundle = msg.getData();
					// The raw response body that onJsonResult_HTTP stored under the key "data".
					String result = bundle.getString("data");					
					// The reply ends the pending page request, so a failed one can be asked again.
					requestLock = false;
					
				    try { 
				    	// Each entry must carry date, uid, idx, nickname, age, page and
				    	// profile.url. A missing key throws JSONException, which the catch below
				    	// handles.
				    	JSONObject jObject = new JSONObject(result);
				    	String returnCode = jObject.getString("return_code");
				    	if(returnCode.equals("S000")) {
					    	JSONArray listDatas = jObject.getJSONArray("lists");					    		
									
							if(listDatas != null) {
								for(int i=0; i<listDatas.length(); i++) {
									String timeLine = listDatas.getJSONObject(i).getString("date");
									String userIdx = listDatas.getJSONObject(i).getString("uid");
									String heyIdx = listDatas.getJSONObject(i).getString("idx");
									String userNick = listDatas.getJSONObject(i).getString("nickname");
									String userAge = listDatas.getJSONObject(i).getString("age");
									String page = listDatas.getJSONObject(i).getString("page");
									String profileUrl = listDatas.getJSONObject(i).getJSONObject("profile").getString("url");
									HeyUserItem item = new HeyUserItem();
									item.setTimeLine(timeLine);
									item.setUserIdx(userIdx);
									item.setHeyIdx(heyIdx);
									item.setUserNickName(userNick);
									item.setUserAge(userAge);									
									item.setPage(page);
									item.setUserProfileUrl(profileUrl);
									item.setHeyType("DASH");
									stickyGridAdapter.add(item);									
								}
								stickyGridAdapter.notifyDataSetChanged();
							}							
				    	}
				    		
				    }catch(Exception e) {
				    	e.printStackTrace();
				    }
				}
				break;
			case HeyWebProtocol.REQUEST_CODE_MATCHING_DEL_HEY:
				{
					Bundle bundle = msg.getData();
					String result = bundle.getString("data");
					
				    try { 
				    	JSONObject jObject = new JSONObject(result);
				    	String returnCode = jObject.getString("return_code");
				    	if(returnCode.equals("S000")) {
				    		// After a successful delete the whole grid is emptied and page 1 is
				    		// requested again, so the list matches the server's remaining entries.
				    		stickyGridAdapter.clear();
				    		String data = HeyDataObject.getRecvHeyList(myApplication.getMyProfile().getUserIdx(), "1");
				    		httpManager.sendRequest(HeyWebProtocol.getHeyUrl(getActivity()), data, HeyWebProtocol.REQUEST_CODE_MATCHING_RECV_HEY);				    		
				    	}	
				    }catch(Exception e) {
				    	e.printStackTrace();
				    }
				}
				break;
			}
		}
		
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		myApplication = HeyApplication.getInstance();
		// Results of every request from this fragment arrive at onJsonResult_HTTP through this
		// callback.
		httpManager = new HttpManager(getActivity());
		httpManager.setOnHttpCallback(this);
		ViewGroup root = (ViewGroup)inflater.inflate(R.layout.fragment_recvhey, null);
		
		btnMenu = (ImageButton)root.findViewById(R.id.recvhey_btn_menu);
		btnMenu.setOnClickListener(this);
		
		btnEdit = (Button)root.findViewById(R.id.recvhey_btn_edit);
		btnEdit.setOnClickListener(this);
		btnDelete = (Button)root.findViewById(R.id.recvhey_btn_delete);
		btnDelete.setOnClickListener(this);
		
		btnSelect = (Button)root.findViewById(R.id.recvhey_btn_select);
		btnSelect.setOnClickListener(this);
		
		menuLayout = (LinearLayout)root.findViewById(R.id.recvhey_layout_menu);
		// Moves the menu's top edge 100 px above its parent's top, as a starting point for the
		// slide-in.
		menuLayout.setTop(-100);
		
		stickyGridAdapter = new StickyGridAdapter(getActivity());		
		stickyGridview = (StickyGridHeadersGridView)root.findViewById(R.id.list_users);		
		stickyGridview.setAdapter(stickyGridAdapter);
		stickyGridview.setOnScrollListener(gridScrollListener);
		
		String data = HeyDataObject.getRecvHeyList(myApplication.getMyProfile().getUserIdx(), "1");
		httpManager.sendRequest(HeyWebProtocol.getHeyUrl(getActivity()), data, HeyWebProtocol.REQUEST_CODE_MATCHING_RECV_HEY);		
				
		return root;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.recvhey_btn_menu:
			
			// Opens the side menu when it is not showing. Otherwise it toggles the menu, which
			// closes it.
			if(!((MainActivity) getActivity()).getSlidingMenu().isShown()) {
				((MainActivity) getActivity()).getSlidingMenu().showMenu();
			}
			else((MainActivity) getActivity()).getSlidingMenu().toggle();
			break;
		case R.id.recvhey_btn_edit:
			Animation animationBottom;
			if (!isSubmenuVisual) {
				isSubmenuVisual = true;
				animationBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_slide_top_visualle);
				menuLayout.setAnimation(animationBottom);
				// Delete mode on the adapter is switched together with the menu, and the edit
				// button's text swaps between edit and cancel.
				stickyGridAdapter.setDeleteMode(true);
				btnEdit.setText(getString(R.string.setting_cancel));
			} else {
				isSubmenuVisual = false;
				animationBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_slide_top_outsidele);
				menuLayout.setAnimation(animationBottom);
				stickyGridAdapter.setDeleteMode(false);
				btnEdit.setText(getString(R.string.setting_edit));
			}
			animationBottom.setAnimationListener(slidingMenuAnimationListener);
			// Clearing first cancels any slide still running, so the new animation starts from its
			// beginning.
			menuLayout.clearAnimation();
			menuLayout.startAnimation(animationBottom);
			break;
		case R.id.recvhey_btn_delete:
			// The delete request is built from the adapter's current state.
			String data = HeyDataObject.getDelHeyList(myApplication.getMyProfile().getUserIdx(), stickyGridAdapter);
			httpManager.sendRequest(HeyWebProtocol.getHeyUrl(getActivity()), data, HeyWebProtocol.REQUEST_CODE_MATCHING_DEL_HEY);
			break;
		case R.id.recvhey_btn_select:
			// Select-all is toggled on the adapter, the button's look and text are swapped, and
			// the grid is redrawn so the selection marks update.
			if(!stickyGridAdapter.isSelectAll()) {
				stickyGridAdapter.setSelectAll(true);
				btnSelect.setBackgroundResource(R.drawable.btn_select);
				btnSelect.setText(getString(R.string.setting_cancel_all));
			}
			else {
				stickyGridAdapter.setSelectAll(false);
				btnSelect.setBackgroundResource(R.drawable.setting_btn_bg_select);
				btnSelect.setText(getString(R.string.setting_select_all));
			}			
			stickyGridAdapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void onJsonResult_HTTP(String buffer, int type) {
		// The request code becomes msg.what so handleMessage can route it, and the body travels in
		// the bundle under the key "data".
		Message msg = m_Handler.obtainMessage();
		msg.what = type;
		Bundle bundle = new Bundle();		
		bundle.putString("data", buffer);
		msg.setData(bundle);
		m_Handler.sendMessage(msg);
	}
}
