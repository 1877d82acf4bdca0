/*
 * Shows the user's free balloon and heart counts and lets the user convert balloons into hearts.
 * onStart posts a balance request, and the two heart options post a conversion request with a
 * count of "1" or "3". Both requests go through HttpManager with different request codes. Its
 * callback, onJsonResult_HTTP, wraps the raw response in a Message and hands it to m_Handler,
 * which switches on that code, parses the JSON and updates the two count views. The remaining
 * buttons open the sliding menus, the offerwall activity or the store activity.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.valuepotion.sdk.offerwall.innoclick.InnovalueSDK;

import org.json.JSONObject;

public class HeyFreeStoreFragment extends Fragment implements View.OnClickListener, IHttpCallback {

	
	private ImageButton btnLeftMenu = null;
	private ImageButton btnRightMenu = null;
	
	private TextView txtHeyCount = null;
	private TextView txtBallon = null;
	
	private LinearLayout layoutHeart1 = null;
	private LinearLayout layoutHeart3 = null;
	private Button btnChangeHeart = null;
	
	private RelativeLayout layoutStore = null;
	
	
	private HeyApplication myApplication = null;
	private HttpManager httpManager = null;
	
	/**
	 * Sends a screen-view hit, inflates the layout and wires every clickable view to onClick.
	 * httpManager is created here, so it already exists when onStart sends the first request.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myApplication = HeyApplication.getInstance();
        Tracker t = myApplication.getTracker(HeyApplication.TrackerName.APP_TRACKER);
        t.setScreenName("무료 충전소");
        t.send(new HitBuilders.AppViewBuilder().build());
        
		// The layout is inflated with no parent, so the root's layout_* attributes are not
		// resolved against the container.
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.free_store_fragment, null);
		
		btnLeftMenu = (ImageButton) rootView.findViewById(R.id.btnLeftMenu);
		btnLeftMenu.setOnClickListener(this);
		
		btnRightMenu = (ImageButton) rootView.findViewById(R.id.btnRightMenu);
		btnRightMenu.setOnClickListener(this);
		
		txtHeyCount = (TextView) rootView.findViewById(R.id.txtUserHeart);
		txtBallon = (TextView) rootView.findViewById(R.id.txtUserBallon);
		
		layoutHeart1 = (LinearLayout) rootView.findViewById(R.id.layoutHeart1);
		layoutHeart1.setOnClickListener(this);
		
		layoutHeart3 = (LinearLayout) rootView.findViewById(R.id.layoutHeart3);
		layoutHeart3.setOnClickListener(this);
		
		btnChangeHeart = (Button) rootView.findViewById(R.id.btnChangeHeart);
		btnChangeHeart.setOnClickListener(this);
		
		layoutStore = (RelativeLayout) rootView.findViewById(R.id.layoutStore);
		layoutStore.setOnClickListener(this);
		
		
		// Registering this fragment as the callback sends every response to onJsonResult_HTTP,
		// whichever request code it carries.
		httpManager = new HttpManager(getActivity());
		httpManager.setOnHttpCallback(this);
		
		return rootView;
	}
	
	/**
	 * The balance is requested again each time the fragment starts, so the counts are refreshed
	 * after returning from the store or the offerwall.
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		String params = HeyDataObject.getBallon(myApplication.getMyProfile().getUserIdx());
		httpManager.sendRequest(HeyWebProtocol.getFreeUrl(getActivity()), params, HeyWebProtocol.REQUEST_CODE_FREE_BALLON);
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
        {
        case R.id.btnLeftMenu:
        	// If the left menu is hidden it is opened; if it is already showing, toggle closes it.
        	SlidingMenu slidingMenu = ((MainActivity) getActivity()).getSlidingMenu();
    		if(slidingMenu.isMenuShowing() == false) {
    			slidingMenu.showMenu(true);
    		}else {
    			slidingMenu.toggle(true);
    		}
        	break;
        case R.id.btnRightMenu:
        	SlidingMenu slidingMenu2 = ((MainActivity) getActivity()).getSlidingMenu();
    		// The right button handles the secondary menu the same way: open it if hidden,
    		// otherwise toggle it closed.
    		if(slidingMenu2.isSecondaryMenuShowing() == false) {
    			slidingMenu2.showSecondaryMenu(true);
    		}else {
    			slidingMenu2.toggle(true);
    		}
        	break;
        case R.id.layoutHeart1:
        	changeBallonToHeart("1");
        	break;
        case R.id.layoutHeart3:
        	changeBallonToHeart("3");
        	break;
        case R.id.btnChangeHeart:
        	// The profile's user index is handed to the SDK before its activity is launched.
        	String useridx = myApplication.getMyProfile().getUserIdx();
        	InnovalueSDK.getInstance().setUserName("YOUR_INNOVALUE_APP_ID", useridx);
        	InnovalueSDK.getInstance().startInnovalueActivity(getActivity());
        	break;
        case R.id.layoutStore:
        	Intent intent2 = new Intent(getActivity(), HeyStoreActivity.class);
        	startActivity(intent2);
        	// The transition must be set right after startActivity to apply to that launch; the
        	// new screen slides in from the right.
        	getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        	break;
        }
	}
	
	/**
	 * A Handler built with no looper argument binds to the looper of the thread that constructs
	 * the fragment, so handleMessage and its view updates run on that thread.
	 */
	private Handler m_Handler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what) 
			{
			case HeyWebProtocol.REQUEST_CODE_FREE_BALLON:
				String result = msg.getData().getString("data");
				try {
					JSONObject object = new JSONObject(result);
					String returnCode = object.getString("return_code");
					// Only "S000" updates the views. Any other code leaves the counts unchanged,
					// and a parse error or a missing key is caught and logged.
					if(returnCode.equals("S000")) {
						String ballon = object.getString("free");
						String heart = object.getString("hart");
						
						txtBallon.setText(ballon);
						txtHeyCount.setText(heart);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// On "S000" a conversion updates both counts and reports the points. Any other return
			// code shows the hey_ballon_beyond message instead.
			case HeyWebProtocol.REQUEST_CODE_FREE_CHANGE:
				String result1 = msg.getData().getString("data");
				try {
					JSONObject object = new JSONObject(result1);
					String returnCode = object.getString("return_code");
					if(returnCode.equals("S000")) {
						String ballon = object.getString("free");
						String heart = object.getString("hart");
						String point = object.getString("point");
						
						txtBallon.setText(ballon);
						txtHeyCount.setText(heart);
						
						// With point "10", the message is a newline, "하트 10", the
						// hey_point_convert text, then another newline.
						String message = String.format("\n하트 %s%s\n", point, getString(R.string.hey_point_convert));
						HeyNoticeDialog noticeDialog = new HeyNoticeDialog(getActivity());
						noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
						noticeDialog.setOkText(getString(R.string.hey_common_ok));
						noticeDialog.setMessage(message);
						noticeDialog.show();
					}else {
						HeyNoticeDialog noticeDialog = new HeyNoticeDialog(getActivity());
						noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
						noticeDialog.setOkText(getString(R.string.hey_common_ok));
						noticeDialog.setMessage(getString(R.string.hey_ballon_beyond));
						noticeDialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	/**
	 * count is the string chosen in onClick ("1" or "3"). The result comes back through the
	 * handler under REQUEST_CODE_FREE_CHANGE.
	 */
	protected void changeBallonToHeart(String count) {
		String params = HeyDataObject.getChangeBallonToHeart(myApplication.getMyProfile().getUserIdx(), count);
		httpManager.sendRequest(HeyWebProtocol.getFreeUrl(getActivity()), params, HeyWebProtocol.REQUEST_CODE_FREE_CHANGE);
	}

	/**
	 * type is the request code given to sendRequest. It becomes msg.what, which is how m_Handler
	 * tells a balance response from a conversion response.
	 */
	@Override
	public void onJsonResult_HTTP(String result, int type) {
		
		Message msg = m_Handler.obtainMessage();
		msg.what = type;
		Bundle data = new Bundle();
		data.putString("data", result);
		
		msg.setData(data);
		m_Handler.sendMessage(msg);

	}
	
	
}
