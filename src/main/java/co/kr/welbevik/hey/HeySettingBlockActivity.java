/*
 * Shows the signed-in user's block list as a paged grid and lets the user delete entries from it.
 * Each time the screen starts, the adapter is cleared and page 1 is requested. Scrolling to the
 * bottom asks for the page after the last item's page. Every HTTP reply comes in through
 * onJsonResult_HTTP and is handed to m_Handler, which appends list pages to the adapter. After a
 * successful delete it clears the grid and reloads from page 1. The edit button slides a menu in
 * or out and switches the adapter's delete mode with it.
 */
package co.kr.welbevik.hey;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public class HeySettingBlockActivity extends Activity implements OnClickListener ,IHttpCallback{
	private HttpManager httpManager = null;
	private HeyApplication myApplication = null;
	
	private ImageButton btnMenu = null;
	private Button btnEdit = null;
	private Button btnDelete = null;
	private Button btnSelect = null;
	private RelativeLayout layoutNoReply = null;
	private LinearLayout menuLayout = null;
	/**
	 * True while the edit menu is shown; the animation listener reads it to decide when to show or
	 * hide menuLayout.
	 */
	private boolean isSubmenuVisual = false;
	private StickyGridHeadersGridView stickyGridview = null;
	private StickyGridAdapter stickyGridAdapter = null;
	
	/**
	 * Set when a next-page request goes out. It is cleared when any 10025 response arrives, so a
	 * page that comes back empty or fails to parse can be asked again, also after a reload.
	 */
	private boolean requestLock = false;
	
	/* 
	 * Scroll 관련 소스
	 */
	private OnScrollListener gridScrollListener = new OnScrollListener(){
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {	
			// The next page is requested only when all of these hold: more than one child is laid
			// out, the last adapter row is visible, that row's bottom is inside the grid, and the
			// rows don't all fit on screen.
			if(stickyGridview.getChildCount()>1){
				if(stickyGridview.getLastVisiblePosition() == (stickyGridview.getAdapter().getCount()-1)){
					if(stickyGridview.getChildAt(stickyGridview.getChildCount()-1).getBottom()<=stickyGridview.getHeight()){
						if(totalItemCount>visibleItemCount){
							if(!requestLock){
								requestLock=true;
								int itemCount = stickyGridAdapter.getCount();
								
								// Pages are numbered by the server and stored on each item, so the
								// last item tells which page was loaded last. For example, a last
								// item with page "2" leads to a request for "3"; the page must be
								// a decimal integer string.
								HeyUserItem lastItem = stickyGridAdapter.getItem(itemCount-1);
								
								String myNextPage = String.format("%d", Integer.valueOf(lastItem.getPage())+1);
								
								String strInput = HeyDataObject.getBlockList(
										myApplication.getMyProfile().getUserIdx(),
										myNextPage);

								httpManager.sendRequest(HeyWebProtocol.getHeyUrl(HeySettingBlockActivity.this), strInput, HeyWebProtocol.REQUEST_CODE_MEMBER_BLOCK_LIST);
							}
						}
					}
				}
			}
		}
	};
	
	/*
	 * 메뉴 애니메이션 리스너 
	 */
	private AnimationListener slidingMenuAnimationListener = new AnimationListener()
	{
		@Override
		public void onAnimationStart(Animation animation) {
			// isSubmenuVisual is already flipped when the animation starts, so an opening menu is
			// made visible before it slides in.
			if(isSubmenuVisual){
				menuLayout.setVisibility(View.VISIBLE);
			}
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			// A closing menu stays visible while it slides out and is removed from layout only at
			// the end.
			if(!isSubmenuVisual){
				menuLayout.setVisibility(View.GONE);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setting_block);

		myApplication = HeyApplication.getInstance();
		httpManager = new HttpManager(this);
		// Replies to every request sent through httpManager come back to onJsonResult_HTTP.
		httpManager.setOnHttpCallback(this);
		
		btnMenu = (ImageButton)findViewById(R.id.btnBlockMenu);
		btnMenu.setOnClickListener(this);
		btnEdit = (Button)findViewById(R.id.btnTopEdit);
		btnEdit.setOnClickListener(this);
		btnDelete = (Button)findViewById(R.id.btnBlockDelete);
		btnDelete.setOnClickListener(this);
		btnSelect = (Button)findViewById(R.id.btnBlockSelectAll);
		btnSelect.setOnClickListener(this);
		
		layoutNoReply = (RelativeLayout)findViewById(R.id.layoutNoDataMsg);
		
		menuLayout = (LinearLayout)findViewById(R.id.menuLayout);
		menuLayout.setTop(-100);
		
		stickyGridAdapter = new StickyGridAdapter(this);
		stickyGridAdapter.setBlockMode(true);
		stickyGridview = (StickyGridHeadersGridView) findViewById(R.id.sticky_grid);
		stickyGridview.setAreHeadersSticky(false);
		stickyGridview.setAdapter(stickyGridAdapter);
		stickyGridview.setOnScrollListener(gridScrollListener);
		

	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnBlockMenu:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.btnTopEdit:
			Animation slidingAnimation;
			
			// Opening turns on the adapter's delete mode and relabels the button as finish;
			// closing reverses both.
			if(!isSubmenuVisual){
				isSubmenuVisual = true;
				slidingAnimation =  AnimationUtils.loadAnimation(HeySettingBlockActivity.this, R.anim.in_from_top); 
				menuLayout.setAnimation(slidingAnimation);
				
				stickyGridAdapter.setDeleteMode(true);
				btnEdit.setText(getString(R.string.title_finish));
			
			} else{
				isSubmenuVisual = false;
				slidingAnimation =  AnimationUtils.loadAnimation(HeySettingBlockActivity.this, R.anim.out_to_top);
				menuLayout.setAnimation(slidingAnimation);
				
				stickyGridAdapter.setDeleteMode(false);
				btnEdit.setText(getString(R.string.txt_edit));
			}
			slidingAnimation.setAnimationListener(slidingMenuAnimationListener);
			// Clearing the old animation first lets a quick second tap start the opposite slide at
			// once.
			menuLayout.clearAnimation();
			menuLayout.startAnimation(slidingAnimation);
			
			break;
		case R.id.btnBlockDelete:
			// The request body is built from the adapter's current state. The grid changes only if
			// the server answers S000.
			String strInput = HeyDataObject.getDelBlock(myApplication.getMyProfile().getUserIdx(), stickyGridAdapter);
			httpManager.sendRequest(HeyWebProtocol.getHeyUrl(this), strInput, HeyWebProtocol.REQUEST_CODE_MEMBER_BLOCK_DEL);
			break;
		case R.id.btnBlockSelectAll:
			// The flag lives in the adapter, so this button flips it and then relabels itself to
			// offer the opposite action.
			if(!stickyGridAdapter.isSelectAll())
			{
				stickyGridAdapter.setSelectAll(true);
				btnSelect.setBackgroundResource(R.drawable.btn_check_selected);
				btnSelect.setText(getString(R.string.txt_deselect_all));
			}
			else
			{
				stickyGridAdapter.setSelectAll(false);
				btnSelect.setBackgroundResource(R.drawable.btn_check_no_selected);
				btnSelect.setText(getString(R.string.txt_select_all));
			}
			
			stickyGridAdapter.notifyDataSetChanged();
			
			break;
		default:
			break;
		}
	}
	

	public void loadBlockList(){
		// The no-data message is shown first and is hidden only when a returned page has at least
		// one user, so an empty page 1 leaves it showing.
		layoutNoReply.setVisibility(View.VISIBLE);
		String strInput = HeyDataObject.getBlockList(myApplication.getMyProfile().getUserIdx(), "1");
		httpManager.sendRequest(HeyWebProtocol.getHeyUrl(this), strInput,HeyWebProtocol.REQUEST_CODE_MEMBER_BLOCK_LIST);
	}
	
	/*
	 * 차단리스트 조회 HTTP
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		// Runs each time the screen becomes visible and always requests page 1, so the old rows go first.
		stickyGridAdapter.clear();
		stickyGridAdapter.notifyDataSetChanged();
		loadBlockList();
	}
	
	/*
	 * HTTP Response 처리
	 */
	@Override
	public void onJsonResult_HTTP(String result,int iRequestId) {
		// The reply is posted to m_Handler, so parsing and view updates run on the thread that
		// created the handler. msg.what carries the request code, and the body is stored under
		// "data".
		Message msg = m_Handler.obtainMessage();
		msg.what = iRequestId;
		Bundle bd = new Bundle();
		bd.putString("data", result);
		msg.setData(bd);
		m_Handler.sendMessage(msg);
	}
	
	private Handler m_Handler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			String strResult;
			JSONObject object;
			switch(msg.what)
			{
			
			case HeyWebProtocol.REQUEST_CODE_MEMBER_BLOCK_LIST:
				strResult = msg.getData().getString("data");
				// The reply ends the pending page request.
				requestLock = false;
				try
				{
					object = new JSONObject(strResult);
					String return_code = object.getString("return_code");
					// Each list reply is expected to carry a page value, which is stamped on every
					// item so the scroll listener can compute the next page.
					String page = object.getString("page");
					
					if(return_code.equals("S000"))
					{           	
						if(!object.isNull("userlist")){
							JSONArray arrayUserList = object.getJSONArray("userlist");

							if(arrayUserList!=null){
								if(arrayUserList.length()>0){
									
									layoutNoReply.setVisibility(View.GONE);
									
									for(int i=0; i<arrayUserList.length(); i++){
										String user_idx = arrayUserList.getJSONObject(i).getString("uid");
										String hey_idx = arrayUserList.getJSONObject(i).getString("idx");
										String user_nickname = arrayUserList.getJSONObject(i).getString("nickname");
										String user_age = arrayUserList.getJSONObject(i).getString("age");
										
										// Each user needs uid, idx, nickname, age and profile.url;
										// if any is missing, the loop stops in the catch block.
										String picUrl = arrayUserList.getJSONObject(i).getJSONObject("profile").getString("url");
										
										HeyUserItem mUserItem = new HeyUserItem();
										mUserItem.setUserIdx(user_idx);
										mUserItem.setHeyIdx(hey_idx);
										mUserItem.setUserNickName(user_nickname);
										mUserItem.setUserAge(user_age);
										mUserItem.setPage(page);
										mUserItem.setUserProfileUrl(picUrl);
										
										stickyGridAdapter.add(mUserItem);
									}
									
									stickyGridAdapter.notifyDataSetChanged();
								}
							}
						}
						
					}
					
				}
				catch(Exception e)
				{
					// Any parse failure leaves the list unchanged.
					e.printStackTrace();
				}
				
				break;
			case HeyWebProtocol.REQUEST_CODE_MEMBER_BLOCK_DEL:
				strResult = msg.getData().getString("data");
				try
				{
					object = new JSONObject(strResult);
					String return_code = object.getString("return_code");
					
					if(return_code.equals("S000"))
					{
						// After a successful delete the whole list is rebuilt from page 1 rather
						// than the deleted rows being removed.
						stickyGridAdapter.clear();
						stickyGridAdapter.notifyDataSetChanged();
						
						loadBlockList();
					}
					
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// These slide animations are the reverse of the ones the settings screen uses to open this
		// activity.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
}
