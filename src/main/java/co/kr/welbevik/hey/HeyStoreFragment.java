/*
 * Shows a store screen of items and runs each purchase through the Google Play In-app Billing
 * service, then reports the completed purchase to the app's server. onCreateView binds to the
 * billing service and registers this fragment as the click listener for every item layout. onClick
 * maps the tapped view to a product code and calls billingBuyItem, which launches Play's purchase
 * flow. The result returns through onActivityResult, which consumes one-time items, checks the
 * developer payload and posts the purchase fields over HTTP. The server reply reaches
 * onJsonResult_HTTP and is passed to m_Handler, which updates the profile and shows a notice
 * dialog.
 */
package co.kr.welbevik.hey;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

public class HeyStoreFragment extends Fragment implements View.OnClickListener, IHttpCallback {

	/**
	 * Request codes tell onActivityResult which kind of purchase came back; only
	 * BILLING_INAPP_REQUEST results are consumed, and both kinds are reported to the server.
	 */
	public static int BILLING_INAPP_REQUEST = 7777;
	public static int BILLING_SUBS_REQUEST = 7778;
	private HttpManager httpManager = null;

	private HeyApplication myApplication = null;

	private Button btnLeftMenu = null;
	private Button btnRightMenu = null;

	private LinearLayout layoutItemHeart10 = null;
	private LinearLayout layoutItemHeart20 = null;
	private LinearLayout layoutItemHeart40 = null;
	private LinearLayout layoutItemHeart100 = null;

	private LinearLayout layoutItemDash1 = null;
	private LinearLayout layoutItemDash3 = null;
	private LinearLayout layoutItemDash5 = null;
	private LinearLayout layoutItemDash10 = null;

	private LinearLayout layoutItemGlass3 = null;
	private LinearLayout layoutItemGlass5 = null;
	private LinearLayout layoutItemGlass10 = null;

	private LinearLayout layoutPackage01Items = null;
	private LinearLayout layoutPackage02Items = null;
	private LinearLayout layoutSpecialItems = null;

	/**
	 * Set by billingConnection once the bind completes and cleared on disconnect; billingBuyItem
	 * does nothing while it is null, so taps made before the connection arrives are ignored.
	 */
	private IInAppBillingService billingService = null;

	/**
	 * Holds the payload generated by the most recent billingBuyItem call; onActivityResult sends a
	 * purchase to the server only when the returned developerPayload equals it.
	 */
	private String heyDevelopPayload = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		myApplication = HeyApplication.getInstance();

		// Google Tracking 분석
		Tracker tracker = myApplication.getTracker(HeyApplication.TrackerName.APP_TRACKER);
		tracker.setScreenName("스토어 화면");
		tracker.send(new HitBuilders.AppViewBuilder().build());

		httpManager = new HttpManager(getActivity());
		httpManager.setOnHttpCallback(this);

		// billing connect
		Intent billingService = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		billingService.setPackage("com.android.vending");
		// Binding is asynchronous, so billingService stays null until onServiceConnected runs;
		// onDestroy undoes this bind.
		getActivity().bindService(billingService, billingConnection, getActivity().BIND_AUTO_CREATE);

		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.hey_store_fragment, null);

		this.btnLeftMenu = (Button) v.findViewById(R.id.fragment_store_btn_menu_left);
		this.btnLeftMenu.setOnClickListener(this);

		this.btnRightMenu = (Button) v.findViewById(R.id.fragment_store_btn_menu_right);
		this.btnRightMenu.setOnClickListener(this);

		this.layoutItemHeart10 = (LinearLayout) v.findViewById(R.id.fragment_store_layout_heart_10);
		this.layoutItemHeart10.setOnClickListener(this);

		this.layoutItemHeart20 = (LinearLayout) v.findViewById(R.id.fragment_store_layout_heart_20);
		this.layoutItemHeart20.setOnClickListener(this);

		this.layoutItemHeart40 = (LinearLayout) v.findViewById(R.id.fragment_store_layout_heart_40);
		this.layoutItemHeart40.setOnClickListener(this);

		this.layoutItemHeart100 = (LinearLayout) v.findViewById(R.id.fragment_store_layout_heart_100);
		this.layoutItemHeart100.setOnClickListener(this);

		this.layoutItemDash1 = (LinearLayout) v.findViewById(R.id.fragment_store_layout_dash_01);
		this.layoutItemDash1.setOnClickListener(this);

		this.layoutItemDash3 = (LinearLayout) v.findViewById(R.id.fragment_store_layout_dash_03);
		this.layoutItemDash3.setOnClickListener(this);

		this.layoutItemDash5 = (LinearLayout) v.findViewById(R.id.fragment_store_layout_dash_05);
		this.layoutItemDash5.setOnClickListener(this);

		this.layoutItemDash10 = (LinearLayout) v.findViewById(R.id.fragment_store_layout_dash_10);
		this.layoutItemDash10.setOnClickListener(this);

		this.layoutItemGlass3 = (LinearLayout) v.findViewById(R.id.fragment_store_layout_glass_03);
		this.layoutItemGlass3.setOnClickListener(this);

		this.layoutItemGlass5 = (LinearLayout) v.findViewById(R.id.fragment_store_layout_glass_05);
		this.layoutItemGlass5.setOnClickListener(this);

		this.layoutItemGlass10 = (LinearLayout) v.findViewById(R.id.fragment_store_layout_glass_10);
		this.layoutItemGlass10.setOnClickListener(this);

		this.layoutPackage01Items = (LinearLayout) v.findViewById(R.id.fragment_store_layout_package_01);
		this.layoutPackage01Items.setOnClickListener(this);

		this.layoutPackage02Items = (LinearLayout) v.findViewById(R.id.fragment_store_layout_package_02);
		this.layoutPackage02Items.setOnClickListener(this);

		this.layoutSpecialItems = (LinearLayout) v.findViewById(R.id.fragment_store_layout_special_1);
		this.layoutSpecialItems.setOnClickListener(this);

		return v;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.fragment_store_btn_menu_left :
			{
				// Opens the left menu if it is not visible, otherwise toggles it; the right-menu
				// button does the same for the secondary menu.
				if( !( (MainActivity)getActivity() ).getSlidingMenu().isShown() ) {
					( (MainActivity)getActivity() ).getSlidingMenu().showMenu(true);
				}
				else {
					( (MainActivity)getActivity() ).getSlidingMenu().toggle(true);
				}
			}
			break;
			case R.id.fragment_store_btn_menu_right :
			{
				if( !( (MainActivity)getActivity() ).getSlidingMenu().isSecondaryMenuShowing() ) {
					( (MainActivity)getActivity() ).getSlidingMenu().showSecondaryMenu(true);
				}
				else {
					( (MainActivity)getActivity() ).getSlidingMenu().toggle(true);
				}
			}
			break;
			case R.id.fragment_store_layout_heart_10 :
			{
				// Every one-time item uses BILLING_INAPP_REQUEST with type "inapp"; only the
				// special item below is bought as a subscription.
				billingBuyItem(BILLING_INAPP_REQUEST, HeyBillingCode.HEART_10_4900, "inapp");
			}
			break;
			case R.id.fragment_store_layout_heart_20 :
			{
				billingBuyItem(BILLING_INAPP_REQUEST, HeyBillingCode.HEART_20_7900, "inapp");
			}
			break;
			case R.id.fragment_store_layout_heart_40 :
			{
				billingBuyItem(BILLING_INAPP_REQUEST, HeyBillingCode.HEART_40_13900, "inapp");
			}
			break;
			case R.id.fragment_store_layout_heart_100 :
			{
				billingBuyItem(BILLING_INAPP_REQUEST, HeyBillingCode.HEART_100_39900, "inapp");
			}
			break;

			case R.id.fragment_store_layout_dash_01 :
			{
				billingBuyItem(BILLING_INAPP_REQUEST, HeyBillingCode.DASH_01, "inapp");
			}
			break;
			case R.id.fragment_store_layout_dash_03 :
			{
				billingBuyItem(BILLING_INAPP_REQUEST, HeyBillingCode.DASH_03, "inapp");
			}
			break;
			case R.id.fragment_store_layout_dash_05 :
			{
				billingBuyItem(BILLING_INAPP_REQUEST, HeyBillingCode.DASH_05, "inapp");
			}
			break;
			case R.id.fragment_store_layout_dash_10 :
			{
				billingBuyItem(BILLING_INAPP_REQUEST, HeyBillingCode.DASH_10, "inapp");
			}
			break;
			case R.id.fragment_store_layout_glass_03 :
			{
				billingBuyItem(BILLING_INAPP_REQUEST, HeyBillingCode.GLASS_03, "inapp");
			}
			break;
			case R.id.fragment_store_layout_glass_05 :
			{
				billingBuyItem(BILLING_INAPP_REQUEST, HeyBillingCode.GLASS_05, "inapp");
			}
			break;
			case R.id.fragment_store_layout_glass_10 :
			{
				billingBuyItem(BILLING_INAPP_REQUEST, HeyBillingCode.GLASS_10, "inapp");
			}
			break;

			case R.id.fragment_store_layout_package_01 :
			{
				billingBuyItem(BILLING_INAPP_REQUEST, HeyBillingCode.PACKAGE_1_17800, "inapp");
			}
			break;
			case R.id.fragment_store_layout_package_02 :
			{
				billingBuyItem(BILLING_INAPP_REQUEST, HeyBillingCode.PACKAGE_2_31800, "inapp");
			}
			break;
			case R.id.fragment_store_layout_special_1 :
			{
				// Subscription purchase; because consumption is limited to BILLING_INAPP_REQUEST,
				// this item is never consumed.
				billingBuyItem(BILLING_SUBS_REQUEST, HeyBillingCode.SPECIAL_1_9900, "subs");
			}
			break;
		}
	}	

	//구매 요청
    public void billingBuyItem(int requestCode, String productCode, String billType){
    	if (billingService != null){
    		try{
    			// The payload is derived from the user index and stored before the buy intent is
    			// requested so the later result can be matched against it.
    			heyDevelopPayload = HeyBillingCode.getDeveloperPayload(myApplication.getMyProfile().getUserIdx());

    			// API version 3 of the billing interface returns a Bundle whose "BUY_INTENT" entry
    			// is the PendingIntent for Play's purchase screen.
    			Bundle buyIntentBundle = billingService.getBuyIntent(3, getActivity().getPackageName(), productCode, billType, heyDevelopPayload);
    			PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
    			// Started on the activity, so the result goes to the activity's onActivityResult;
    			// this fragment's onActivityResult runs only when the activity passes the result
    			// on. Any exception in these steps is printed and swallowed, leaving the screen
    			// unchanged.
    			getActivity().startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));

    		}catch(RemoteException e){ 
    			e.printStackTrace(); 
    		}catch(Exception e){ 
    			e.printStackTrace(); 
    		}
    	}
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 결제 처리
		try {
        	if( requestCode == BILLING_INAPP_REQUEST || requestCode == BILLING_SUBS_REQUEST ) {
        		// In billing API v3 a RESPONSE_CODE of 0 means the purchase succeeded; any other
        		// code skips all processing.
        		int order_pay_code = data.getIntExtra("RESPONSE_CODE", 0);
	            String order_pay_data = data.getStringExtra("INAPP_PURCHASE_DATA");
	            if( order_pay_code == 0 ) {
	            	JSONObject jsonObject = new JSONObject(order_pay_data);
	            	String orderID = jsonObject.getString("orderId");
	            	String productID = jsonObject.getString("productId");
	            	String purchaseTime = jsonObject.getString("purchaseTime");
	            	// purchaseState is read as a string; "0" means purchased, which is the only
	            	// state that triggers consumption below.
	            	String purchaseState = jsonObject.getString("purchaseState");
	            	String developerPayload = jsonObject.getString("developerPayload");
	            	String purchaseToken = jsonObject.getString("purchaseToken");
	            	// autoRenewing is present only for subscriptions, so for one-time items an
	            	// empty string is sent.
	            	String autoRenewing = "";
	            	if( jsonObject.isNull("autoRenewing") == false ) {
	            		autoRenewing = jsonObject.getString("autoRenewing");
	            	}

	            	// Consuming a one-time item lets it be bought again. This runs before the
	            	// payload check, so consumption does not depend on the payload matching.
	            	if( BILLING_INAPP_REQUEST == requestCode && purchaseState.equals("0") ) {
	            		// 인앱 아이템은 구매 후 소비 처리해야 한다.
	                	billingService.consumePurchase(3, getActivity().getPackageName(), purchaseToken);
	            	}

	            	// Only a purchase whose payload equals the one stored by billingBuyItem is
	            	// reported; on a mismatch the item may already be consumed but nothing reaches
	            	// the server.
	            	if( heyDevelopPayload.equals(developerPayload) ) {
	            		// 서버 전송
	            		String param = HeyDataObject.getPay(myApplication.getMyProfile().getUserIdx(), orderID, productID, purchaseTime, purchaseState, developerPayload, purchaseToken, autoRenewing, myApplication.getGMailAccount());
	            		// Type 91001 is echoed back through onJsonResult_HTTP and selects the
	            		// reply handling in m_Handler.
	            		httpManager.sendRequest(HeyWebProtocol.getPayUrl(getActivity()), param, 91001);
	            	}
	            }
        	}
       	}
       	catch(JSONException j_e) {
        	j_e.printStackTrace();
       	}
       	catch(Exception e) {
              e.printStackTrace();
       	}
	}

	@Override
	public void onJsonResult_HTTP(String json, int type) {
		// Hands the reply to m_Handler, which was built with the no-argument constructor, so
		// handleMessage runs on the looper of the thread that constructed this fragment instead of
		// the thread delivering the callback.
		Message msg = m_Handler.obtainMessage();
		msg.what = type;
		
		Bundle bundle = new Bundle();
		bundle.putString("data", json);
		msg.setData(bundle);
		m_Handler.sendMessage(msg);
	}

	@Override
	public void onDestroy() {
		// Unbinds only after onServiceConnected has supplied the service.
		if (billingService != null) 
			getActivity().unbindService(this.billingConnection);

		super.onDestroy();
	}

	/**
	 * Keeps billingService in step with the bound service's lifetime; billingBuyItem and
	 * onActivityResult both read the field it sets.
	 */
	private ServiceConnection billingConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			billingService = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			billingService = IInAppBillingService.Stub.asInterface(service);
		}
	};

	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only the purchase-report reply (91001) is handled; other message types are ignored.
			switch(msg.what) {
				case 91001:
				{
					String json = msg.getData().getString("data");
					try {
						JSONObject jsonObject = new JSONObject(json);
						String return_code = jsonObject.getString("return_code");
						String billMsg = jsonObject.getString("msg");
						// The server key is "hart"; its value replaces the profile's heart count
						// only on success.
						String heart = jsonObject.getString("hart");
						// These values are read and discarded, but getString throws if either key
						// is missing, which skips every dialog and profile update.
						jsonObject.getString("glass");
						jsonObject.getString("speak");

						// S000 updates the heart count and shows the server message. B003 to B006
						// show the same dialog without touching the profile, and any other code
						// shows nothing.
						if( return_code.equals("S000") ) {
							myApplication.getMyProfile().setHeart(heart);
							// 구매 완료 
							HeyNoticeDialog dialog = new HeyNoticeDialog( getActivity() );
							dialog.setDialogType(1);
							dialog.setIconType(6);
							dialog.setMessage(billMsg);
							dialog.show();
						}
						else if( return_code.equals("B003") ) {
							HeyNoticeDialog dialog = new HeyNoticeDialog( getActivity() );
							dialog.setDialogType(1);
							dialog.setIconType(6);
							dialog.setMessage(billMsg);
							dialog.show();
						}
						else if( return_code.equals("B004") ) {
							HeyNoticeDialog dialog = new HeyNoticeDialog( getActivity() );
							dialog.setDialogType(1);
							dialog.setIconType(6);
							dialog.setMessage(billMsg);
							dialog.show();
						}
						else if( return_code.equals("B005") ) {
							HeyNoticeDialog dialog = new HeyNoticeDialog( getActivity() );
							dialog.setDialogType(1);
							dialog.setIconType(6);
							dialog.setMessage(billMsg);
							dialog.show();
						}
						else if( return_code.equals("B006") ) {
							HeyNoticeDialog dialog = new HeyNoticeDialog( getActivity() );
							dialog.setDialogType(1);
							dialog.setIconType(6);
							dialog.setMessage(billMsg);
							dialog.show();
						}
					}
					catch( Exception e ) {
						e.printStackTrace();
					}
				}
				break;
			}

		}
	};

}
