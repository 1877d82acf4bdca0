/*
 * Shows another user's profile image and the current glass count, lets the user spend a glass on
 * that user, and sells glass packs through in-app billing. The target user id comes from the
 * launching intent's SEARCH_UID extra. onStart and onResume both call requestItemInfo, which posts
 * a server request whose reply fills in the count, the profile image and the send button state.
 * Every server reply comes back through onJsonResult_HTTP, is wrapped in a Message and is handled
 * by m_Handler, keyed by request code. A purchase runs billingBuyItem and then onActivityResult,
 * which checks the payload saved in heyDevelopPayload and reports the order to the pay URL under
 * code 91001.
 */
package co.kr.welbevik.hey;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, loading-dialog dismiss listener and HTTP callback, so
 * all input and every server reply arrive through methods of this class.
 */
public class HeyUnMeetActivity extends Activity implements DialogInterface.OnDismissListener, View.OnClickListener, IHttpCallback
{
	/**
	 * Extra key read in onCreate; the launching intent must carry extras, because getExtras() is
	 * dereferenced directly and a missing bundle throws a NullPointerException.
	 */
	public static final String KEY_SEARCH_UID = "SEARCH_UID";

	private HttpManager httpManager = null;

	private HeyApplication myApplication = null;	

	private Button btnBack = null;

	private TextView txtGlassCount = null;
	private ImageView imgProfile = null;
	private RelativeLayout layoutStore = null;
	private Button btnUseItem = null;
	private Drawable btnUseItemBg = null;	// the button's own background, back when it is enabled again
	
	private RelativeLayout layoutGlass3 = null;
	private RelativeLayout layoutGlass5 = null;
	private RelativeLayout layoutGlass10 = null;

	/**
	 * Id of the viewed user, sent with both the info request and the glass-use request and passed
	 * on to HeyMatchingActivity.
	 */
	private String searchUid = "";

	/**
	 * Billing binder, set when the service connects and cleared when it disconnects; while it is
	 * null, billingBuyItem skips purchases silently.
	 */
	private IInAppBillingService billingService = null;
	
	/**
	 * Payload generated for the latest purchase attempt; onActivityResult reports a purchase to
	 * the server only when the returned developerPayload equals it.
	 */
	private String heyDevelopPayload = "";
	
	/**
	 * Request code that ties the billing result in onActivityResult to the
	 * startIntentSenderForResult call in billingBuyItem.
	 */
	private int BILLING_REQUEST = 7777; 

	private HeyLoadingDialog loadingDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ActivityStack.getInstance().regOnCreateState(this);

		setContentView(R.layout.activity_unmeet);

		myApplication = HeyApplication.getInstance();

		Tracker tracker = myApplication.getTracker(HeyApplication.TrackerName.APP_TRACKER);
		tracker.setScreenName("만날수도 있었던 사람");
		tracker.send(new HitBuilders.AppViewBuilder().build());

		// Binds to the Play Store billing service by explicit package; the connection arrives
		// later through billingConnection, so billingService stays null until then.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		this.bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);

		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);
		
		// Shown while the glass-use and item-info requests run, and dismissed by m_Handler when
		// their replies arrive.
		loadingDialog = new HeyLoadingDialog(this);
		loadingDialog.setOnDismissListener(this);

		btnBack = (Button)findViewById(R.id.btn_hey_title_back);
		btnBack.setOnClickListener(this);

		txtGlassCount = (TextView)findViewById(R.id.txt_unmeet_glass_count);
		imgProfile = (ImageView)findViewById(R.id.img_unmeet_profile);
		layoutStore = (RelativeLayout)findViewById(R.id.layout_unmeet_send_item);
		layoutStore.setOnClickListener(this);
		btnUseItem = (Button)findViewById(R.id.btn_unmeet_send);
		btnUseItem.setOnClickListener(this);
		// Saved before any change, so the grey drawable set for a zero count can be undone when
		// glasses are available again.
		btnUseItemBg = btnUseItem.getBackground();

		layoutGlass3 = (RelativeLayout)findViewById(R.id.layout_unmeet_glass_3);
		layoutGlass3.setOnClickListener(this);
		layoutGlass5 = (RelativeLayout)findViewById(R.id.layout_unmeet_glass_5);
		layoutGlass5.setOnClickListener(this);
		layoutGlass10 = (RelativeLayout)findViewById(R.id.layout_unmeet_glass_10);
		layoutGlass10.setOnClickListener(this);

		searchUid = this.getIntent().getExtras().getString(KEY_SEARCH_UID);
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.btn_hey_title_back:
		{
			// The transition is overridden right after finish so the custom slide replaces the
			// default close animation; onBackPressed uses the same pair.
			this.finish();
			this.overridePendingTransition(R.anim.pre_x_out, R.anim.next_x_in);
		}
		break;
		case R.id.layout_unmeet_send_item:
		{
			Intent intent = new Intent(this, HeyStoreActivity.class);
			this.startActivity(intent);
			this.overridePendingTransition(R.anim.next_x_in_re, R.anim.pre_x_out_re);
		}
		break;
		case R.id.btn_unmeet_send:
		{
			// The loading dialog stays up until m_Handler handles the REQUEST_CODE_ITEM_GLASS_USE
			// reply.
			loadingDialog.show();
			
			String userIdx = myApplication.getMyProfile().getUserIdx();
			String strJson = HeyDataObject.useGlassItem(userIdx, searchUid);
			httpManager.sendRequest(HeyWebProtocol.getHeyUrl(this), strJson, HeyWebProtocol.REQUEST_CODE_ITEM_GLASS_USE);
		}
		break;
		case R.id.layout_unmeet_glass_3:
		{	
			// Each pack layout buys its own product code as a one-time "inapp" item.
			billingBuyItem(HeyBillingCode.GLASS_03, "inapp");
		}
		break;
		case R.id.layout_unmeet_glass_5:
		{
			billingBuyItem(HeyBillingCode.GLASS_05, "inapp");
		}
		break;
		case R.id.layout_unmeet_glass_10:
		{
			billingBuyItem(HeyBillingCode.GLASS_10, "inapp");
		}
		break;
		}
	}

	/**
	 * Keeps billingService in step with the binding; after onServiceDisconnected, taps on a pack
	 * do nothing until the service connects again.
	 */
	private ServiceConnection billingConnection = new ServiceConnection() 
	{
		@Override
		public void onServiceDisconnected(ComponentName name) 
		{
			billingService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) 
		{
			billingService = IInAppBillingService.Stub.asInterface(service);
		}
	};

	/**
	 * Starts the billing UI for productCode. A fresh payload is built from the user index and
	 * stored, the service returns a Bundle holding a PendingIntent under BUY_INTENT, and that
	 * intent's sender is launched for a result with BILLING_REQUEST. Nothing happens if the
	 * service is not bound. Any failure, such as a Bundle without BUY_INTENT (which leaves
	 * pendingIntent null), is only logged.
	 */
	public void billingBuyItem(String productCode, String billingType)
	{
		if( billingService != null )
		{
			try 
			{
				heyDevelopPayload = HeyBillingCode.getDeveloperPayload(myApplication.getMyProfile().getUserIdx());
				
				// The first argument is billing API version 3, the same version passed to
				// consumePurchase.
				Bundle bundle = billingService.getBuyIntent(3, getPackageName(), productCode, billingType, heyDevelopPayload);
				PendingIntent pendingIntent = bundle.getParcelable("BUY_INTENT");
				
				IntentSender intentSender = pendingIntent.getIntentSender();
				// The three zeros are flagsMask, flagsValues and extraFlags, so no intent flags
				// are changed.
				startIntentSenderForResult(intentSender, BILLING_REQUEST, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
			}
			catch (RemoteException e) 
			{
				e.printStackTrace();
			}	
			catch(Exception e)
			{
				e.printStackTrace();
			}	
		}
	}

	/**
	 * Handles only BILLING_REQUEST results. When RESPONSE_CODE is 0 the purchase JSON is parsed. A
	 * purchased item (purchaseState "0") is consumed at once so the same product can be bought
	 * again. If the returned payload equals heyDevelopPayload, all order fields plus the account
	 * mail are posted to the pay URL under code 91001. A missing required field throws, is logged,
	 * and nothing is reported.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if( requestCode == BILLING_REQUEST )
		{
			try
			{
				// A missing RESPONSE_CODE defaults to 0 and is handled like a successful result.
				int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
				String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
				
				if( responseCode == 0 )
				{
					JSONObject jsonPurchase = new JSONObject(purchaseData);
					
					String orderId = jsonPurchase.getString("orderId");
					String productId = jsonPurchase.getString("productId");
					String purchaseTime = jsonPurchase.getString("purchaseTime");
					String purchaseState = jsonPurchase.getString("purchaseState");
					String developerPayload = jsonPurchase.getString("developerPayload");
					String purchaseToken = jsonPurchase.getString("purchaseToken");
					String autoRenewing = "";
					// autoRenewing is optional: isNull is true both for an absent key and for a
					// JSON null, and in both cases the value stays "".
					if( !jsonPurchase.isNull("autoRenewing") )
					{
						autoRenewing = jsonPurchase.getString("autoRenewing");
					}
					
					if( purchaseState.equals("0") )
					{
						billingService.consumePurchase(3, getPackageName(), purchaseToken);
					}
					
					if( heyDevelopPayload.equals(developerPayload) )
					{
						String userIdx = myApplication.getMyProfile().getUserIdx();
						String gMail = myApplication.getGMailAccount();
						
						String strJson = HeyDataObject.getPay(userIdx,
								orderId,
								productId,
								purchaseTime,
								purchaseState,
								developerPayload,
								purchaseToken,
								autoRenewing,
								gMail);
						
						// 91001 is matched by the handler case that shows the payment result and
						// updates the count.
						httpManager.sendRequest(HeyWebProtocol.getPayUrl(this), strJson, 91001);
					}
				}
			}
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Dismissing the loading dialog triggers nothing further.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) 
	{

	}

	/**
	 * Called with each server reply and its request code; the JSON is passed as the "data" string
	 * of a Message, so that m_Handler does the parsing and touches the views.
	 */
	@Override
	public void onJsonResult_HTTP(String jsonString, int iType)
	{
		Message msg = m_Handler.obtainMessage();
		msg.what = iType;

		Bundle bData = new Bundle();
		bData.putString("data", jsonString);

		msg.setData(bData);
		m_Handler.sendMessage(msg);
	}

	/**
	 * Created with the no-argument constructor while the activity is built, so it is bound to that
	 * thread's Looper and runs handleMessage there. Each case reads the JSON from "data" and
	 * reacts only to the return codes it knows. Other codes and parse errors leave the screen
	 * unchanged.
	 */
	private Handler m_Handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case HeyWebProtocol.REQUEST_CODE_MATCHING_UNMEET_PERSON_INFO:
			{
				if( loadingDialog.isShowing() == true )
				{
					loadingDialog.dismiss();
				}
				
				Bundle bd = msg.getData();
				String jsonData = bd.getString("data");

				try
				{
					JSONObject jsonBase = new JSONObject(jsonData);
					String returnCode = jsonBase.getString("return_code");

					if( returnCode.equals("S000") )
					{
						String glassCount = jsonBase.getString("glass");
						JSONArray jsonArray = jsonBase.getJSONArray("profile");

						// Only the first element of the profile array is used; an empty array
						// throws, and the catch leaves the views as they were.
						JSONObject jsonObject = jsonArray.getJSONObject(0);
						String profileUrl = jsonObject.getString("url");

						txtGlassCount.setText(glassCount);

						Picasso.with(HeyUnMeetActivity.this).load(Uri.parse(profileUrl)).fit().transform(new PicassoCircleTransform()).into(imgProfile);

						// The count is compared as text. For example, glass "0" greys out and
						// disables the send button, while "3" restores the saved background and
						// enables it.
						if( glassCount.equals("0") )
						{
							btnUseItem.setBackgroundResource(R.drawable.drawable_sel_btn_image_gray);
							btnUseItem.setEnabled(false);
						}
						else
						{
							btnUseItem.setBackground(btnUseItemBg);
							btnUseItem.setEnabled(true);
						}
					}
					else if( returnCode.equals("E001") )
					{
						String message = "상대방의 아이디가 존재하지 않습니다";
						
						HeyNoticeDialog noticeDialog = new HeyNoticeDialog(HeyUnMeetActivity.this);
						noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
						noticeDialog.setMessage(message);
						noticeDialog.show();
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			break;
			case HeyWebProtocol.REQUEST_CODE_ITEM_GLASS_USE:
			{
				if( loadingDialog.isShowing() == true )
				{
					loadingDialog.dismiss();
				}
				
				Bundle bd = msg.getData();
				String jsonData = bd.getString("data");

				try
				{
					JSONObject jsonBase = new JSONObject(jsonData);
					String returnCode = jsonBase.getString("return_code");
					// "search" is read before return_code is checked, so every reply, including
					// B002, must carry it, or nothing is shown.
					String searchPopularType = jsonBase.getString("search");

					if( returnCode.equals("S000") )
					{
						// On S000 the matching screen opens for this single user, carrying the
						// search value taken from the reply.
						Intent intent = new Intent(HeyUnMeetActivity.this, HeyMatchingActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("TYPE", "TYPE_SINGLE");
						bundle.putString("USER_IDX", searchUid);
						bundle.putString("USER_SEARCH", searchPopularType);
						intent.putExtras(bundle);
						HeyUnMeetActivity.this.startActivity(intent);
						HeyUnMeetActivity.this.overridePendingTransition(R.anim.next_x_in_re, R.anim.pre_x_out_re);
					}
					else if( returnCode.equals("B002") )
					{
						String message = "돋보기 아이템이 부족합니다";
						
						HeyNoticeDialog noticeDialog = new HeyNoticeDialog(HeyUnMeetActivity.this);
						noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
						noticeDialog.setMessage(message);
						noticeDialog.show();
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			break;
			// The payment reply does not touch the loading dialog, because billingBuyItem never
			// shows it.
			case 91001:
			{
				Bundle bd = msg.getData();
				String jsonData = bd.getString("data");

				try
				{
					JSONObject jsonBase = new JSONObject(jsonData);
					String returnCode = jsonBase.getString("return_code");
					String billMsg = jsonBase.getString("msg");
					// read only to require the field in the response
					jsonBase.getString("hart");
					// itemCount is the new glass total and is shown only on S000; B003 to B006
					// show the server's msg the same way but leave the count unchanged.
					String itemCount = jsonBase.getString("glass");
					jsonBase.getString("speak");

					if( returnCode.equals("S000") )
					{
						txtGlassCount.setText(itemCount);

						HeyNoticeDialog dialog = new HeyNoticeDialog(HeyUnMeetActivity.this);
						dialog.setDialogType(1);
						dialog.setIconType(6);
						dialog.setMessage(billMsg);
						dialog.show();
					}
					else if( returnCode.equals("B003") )
					{
						String message = billMsg;

						HeyNoticeDialog dialog = new HeyNoticeDialog(HeyUnMeetActivity.this);
						dialog.setDialogType(1);
						dialog.setIconType(6);
						dialog.setMessage(message);
						dialog.show();
					}
					else if( returnCode.equals("B004") )
					{
						String message = billMsg;

						HeyNoticeDialog dialog = new HeyNoticeDialog(HeyUnMeetActivity.this);
						dialog.setDialogType(1);
						dialog.setIconType(6);
						dialog.setMessage(message);
						dialog.show();
					}
					else if( returnCode.equals("B005") )
					{
						String message = billMsg;
						
						HeyNoticeDialog dialog = new HeyNoticeDialog(HeyUnMeetActivity.this);
						dialog.setDialogType(1);
						dialog.setIconType(6);
						dialog.setMessage(message);
						dialog.show();
					}
					else if( returnCode.equals("B006") )
					{
						String message = billMsg;

						HeyNoticeDialog dialog = new HeyNoticeDialog(HeyUnMeetActivity.this);
						dialog.setDialogType(1);
						dialog.setIconType(6);
						dialog.setMessage(message);
						dialog.show();
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			break;
			}
		}
	};

	/**
	 * Shows the loading dialog unless it is already up, and asks the server for the viewed user's
	 * glass count and profile. The reply is handled under
	 * REQUEST_CODE_MATCHING_UNMEET_PERSON_INFO. Because onStart and onResume both call this, a
	 * fresh start sends two requests, and coming back from the store refreshes the count.
	 */
	protected void requestItemInfo()
	{
		if( loadingDialog.isShowing() == false )
		{
			loadingDialog.show();
		}
		
		String userIdx = myApplication.getMyProfile().getUserIdx();
		String strJson = HeyDataObject.getMemberUnMeet(userIdx, searchUid);
		httpManager.sendRequest(HeyWebProtocol.getHeyUrl(this), strJson, HeyWebProtocol.REQUEST_CODE_MATCHING_UNMEET_PERSON_INFO);
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		
		requestItemInfo();
	}

	@Override
	protected void onDestroy() 
	{
		// Each lifecycle step is reported to ActivityStack; here the report is made before
		// super.onDestroy runs.
		ActivityStack.getInstance().regOnDestroyState(this);

		super.onDestroy();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();

		ActivityStack.getInstance().regOnResumeState(this);

		requestItemInfo();
	}

	@Override
	protected void onPause() 
	{
		super.onPause();

		ActivityStack.getInstance().regOnPauseState(this);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		
		// Called after super.onBackPressed finishes the activity, so the slide replaces the
		// default exit animation and matches the title back button.
		this.overridePendingTransition(R.anim.pre_x_out, R.anim.next_x_in);
	}
}
