/*
 * Runs the store screen, where each tapped product row starts a Google Play In-app Billing (API
 * version 3) purchase through a service bound in onCreate, and reports successful results to the
 * app server. billingBuyItem stores a developer payload in heyDevelopPayload and launches the Play
 * purchase screen; onActivityResult parses the returned purchase JSON, consumes one-time items,
 * and posts the data through HttpManager only when the returned payload matches the stored one.
 * The server's reply arrives in onJsonResult_HTTP, is passed to m_Handler under request tag 91001,
 * and there updates the profile's heart count and shows a notice dialog.
 */
package co.kr.welbevik.hey;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

// 스토어(상점) Activity
public class HeyStoreActivity extends Activity implements View.OnClickListener, IHttpCallback {
    // Request 상수값
    public static int BILLING_INAPP_REQUEST = 7777;
    /**
     * The two request codes are given to startIntentSenderForResult and checked again in
     * onActivityResult; the in-app code also decides whether the purchase is consumed, so each
     * product must be launched with the code that matches its item type.
     */
    public static int BILLING_SUBS_REQUEST = 7778;

    // Http Manager
    private HttpManager httpManager = null;

    // 전역 객체
    private HeyApplication myApplication = null;

    /**
     * Views are looked up once in onCreate; every product row shares this activity as its click
     * listener and is told apart by view id in onClick.
     */
    private Button btnBack = null;
    private LinearLayout
            layoutItemHeart10 = null,
            layoutItemHeart20 = null,
            layoutItemHeart40 = null,
            layoutItemHeart100 = null,
            layoutItemDash1 = null,
            layoutItemDash3 = null,
            layoutItemDash5 = null,
            layoutItemDash10 = null,
            layoutItemGlass3 = null,
            layoutItemGlass5 = null,
            layoutItemGlass10 = null,
            layoutPackage01Items = null,
            layoutPackage02Items = null,
            layoutSpecialItems = null;

    // Billing Service 객체
    private IInAppBillingService billingService = null;

    // 개발자 payload
    private String heyDevelopPayload = "";

    /**
     * Order matters here: the billing bind starts before any listeners are set, but it completes
     * asynchronously, so a tap can still arrive while billingService is null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every id looked up below, or the matching setOnClickListener
        // call throws a NullPointerException and the activity fails to start.
        setContentView(R.layout.hey_store_activity);

        // 전역 객체 생성
        myApplication = HeyApplication.getInstance();

        //--------------------------------------------------------------------------------
        // Google Analytics 트래커 등록
        //--------------------------------------------------------------------------------
        Tracker t = myApplication.getTracker(HeyApplication.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("스토어 화면");
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());

        //--------------------------------------------------------------------------------
        // Http Manager 생성
        //--------------------------------------------------------------------------------
        httpManager = new HttpManager(this);
        // HttpManager reports results through onJsonResult_HTTP, which only forwards them to
        // m_Handler, so the dialog and profile work runs on the thread that created the handler,
        // the main thread.
        httpManager.setOnHttpCallback(this);		//콜백 등록 : 전송 작업이 완료되었을 경우 onJsonResult_HTTP로 콜백

        //--------------------------------------------------------------------------------
        // Bind 요청 Intent 생성
        //--------------------------------------------------------------------------------
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Pinning the package makes the bind intent explicit, which bindService needs on newer
        // Android releases, and restricts the binding to the Play Store's billing service.
        serviceIntent.setPackage("com.android.vending");
        // bindService returns immediately; billingService stays null until
        // billingConnection.onServiceConnected runs, and billingBuyItem ignores taps until then.
        bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);

        //--------------------------------------------------------------------------------
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        //--------------------------------------------------------------------------------
        layoutItemHeart10 = (LinearLayout) findViewById(R.id.layoutItemHeart10);
        // Each product row gets the same listener; the view id is the only thing that later
        // selects the SKU and item type.
        layoutItemHeart10.setOnClickListener(this);

        layoutItemHeart20 = (LinearLayout) findViewById(R.id.layoutItemHeart20);
        layoutItemHeart20.setOnClickListener(this);

        layoutItemHeart40 = (LinearLayout) findViewById(R.id.layoutItemHeart40);
        layoutItemHeart40.setOnClickListener(this);

        layoutItemHeart100 = (LinearLayout) findViewById(R.id.layoutItemHeart100);
        layoutItemHeart100.setOnClickListener(this);

        //--------------------------------------------------------------------------------
        layoutItemDash1 = (LinearLayout) findViewById(R.id.layoutItemDash1);
        layoutItemDash1.setOnClickListener(this);

        layoutItemDash3 = (LinearLayout) findViewById(R.id.layoutItemDash3);
        layoutItemDash3.setOnClickListener(this);

        layoutItemDash5 = (LinearLayout) findViewById(R.id.layoutItemDash5);
        layoutItemDash5.setOnClickListener(this);

        layoutItemDash10 = (LinearLayout) findViewById(R.id.layoutItemDash10);
        layoutItemDash10.setOnClickListener(this);

        //--------------------------------------------------------------------------------
        layoutItemGlass3 = (LinearLayout) findViewById(R.id.layoutItemGlass3);
        layoutItemGlass3.setOnClickListener(this);

        layoutItemGlass5 = (LinearLayout) findViewById(R.id.layoutItemGlass5);
        layoutItemGlass5.setOnClickListener(this);

        layoutItemGlass10 = (LinearLayout) findViewById(R.id.layoutItemGlass10);
        layoutItemGlass10.setOnClickListener(this);

        //--------------------------------------------------------------------------------
        layoutPackage01Items = (LinearLayout) findViewById(R.id.layoutPackage01Items);
        // Package rows are still one-time "inapp" products and use BILLING_INAPP_REQUEST, so they
        // are consumed after purchase like the single items.
        layoutPackage01Items.setOnClickListener(this);

        layoutPackage02Items = (LinearLayout) findViewById(R.id.layoutPackage02Items);
        layoutPackage02Items.setOnClickListener(this);

        //--------------------------------------------------------------------------------
        layoutSpecialItems = (LinearLayout) findViewById(R.id.layoutSpecialItems);
        // This row is the only subscription in the store; onClick launches it with the subs
        // request code and the "subs" type.
        layoutSpecialItems.setOnClickListener(this);
    }

    //버튼 처리 이벤트
    @Override
    public void onClick(View v) {
        // Maps the tapped view id to a request code, SKU constant and item type; ids with no case
        // fall to default and are ignored.
        switch (v.getId()) {
            case R.id.btnBack:
                // finish is called before overridePendingTransition so the custom back animation
                // applies to the closing of this screen, the same as in onBackPressed.
                this.finish();
                overridePendingTransition(R.anim.activity_move_back_01, R.anim.activity_move_back_02);
                break;
            case R.id.layoutItemHeart10:
                // Example: tapping layoutItemHeart10 calls billingBuyItem(7777, HEART_10_4900,
                // "inapp"), so the result later arrives in onActivityResult with requestCode 7777
                // and is consumed.
                billingBuyItem(BILLING_INAPP_REQUEST, HeyBillingCode.HEART_10_4900, "inapp");
                break;
            case R.id.layoutItemHeart20:
                billingBuyItem(BILLING_INAPP_REQUEST, HeyBillingCode.HEART_20_7900, "inapp");
                break;
            case R.id.layoutItemHeart40:
                billingBuyItem(BILLING_INAPP_REQUEST, HeyBillingCode.HEART_40_13900, "inapp");
                break;
            case R.id.layoutItemHeart100:
                billingBuyItem(BILLING_INAPP_REQUEST, HeyBillingCode.HEART_100_39900, "inapp");
                break;
            case R.id.layoutItemDash1:
                billingBuyItem(BILLING_INAPP_REQUEST, HeyBillingCode.DASH_01, "inapp");
                break;
            case R.id.layoutItemDash3:
                billingBuyItem(BILLING_INAPP_REQUEST, HeyBillingCode.DASH_03, "inapp");
                break;
            case R.id.layoutItemDash5:
                billingBuyItem(BILLING_INAPP_REQUEST, HeyBillingCode.DASH_05, "inapp");
                break;
            case R.id.layoutItemDash10:
                billingBuyItem(BILLING_INAPP_REQUEST, HeyBillingCode.DASH_10, "inapp");
                break;
            case R.id.layoutItemGlass3:
                billingBuyItem(BILLING_INAPP_REQUEST, HeyBillingCode.GLASS_03, "inapp");
                break;
            case R.id.layoutItemGlass5:
                billingBuyItem(BILLING_INAPP_REQUEST, HeyBillingCode.GLASS_05, "inapp");
                break;
            case R.id.layoutItemGlass10:
                billingBuyItem(BILLING_INAPP_REQUEST, HeyBillingCode.GLASS_10, "inapp");
                break;
            case R.id.layoutPackage01Items:
                billingBuyItem(BILLING_INAPP_REQUEST, HeyBillingCode.PACKAGE_1_17800, "inapp");
                break;
            case R.id.layoutPackage02Items:
                billingBuyItem(BILLING_INAPP_REQUEST, HeyBillingCode.PACKAGE_2_31800, "inapp");
                break;
            case R.id.layoutSpecialItems:
                // Subscriptions use request code 7778, so onActivityResult skips consumePurchase
                // for them and the Play purchase stays active.
                billingBuyItem(BILLING_SUBS_REQUEST, HeyBillingCode.SPECIAL_1_9900, "subs");
                break;
            default:
                break;
        }
    }

    //--------------------------------------------------------------------------------
    // Google ServiceConnection Listener
    //--------------------------------------------------------------------------------
    private ServiceConnection billingConnection = new ServiceConnection() {
        // Play can drop the connection at any time; clearing the reference makes later purchase
        // taps no-ops instead of calls on a dead binder.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With billingService null, onDestroy also skips unbindService.
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the raw binder in the AIDL proxy whose methods (getBuyIntent,
            // consumePurchase) make remote calls into the Play billing service.
            billingService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    //--------------------------------------------------------------------------------
    // Google Billing
    // - productId : SKU 코드값
    // - itemType : 아이템의 종류(subs, inapp)
    //--------------------------------------------------------------------------------
    public void billingBuyItem(int requestCode, String productId, String itemType) {
        // Without a connected service the tap silently does nothing and no payload is generated.
        if (billingService != null) {
            // The payload is built from the user index and kept in heyDevelopPayload;
            // onActivityResult compares the returned developerPayload against it, so a second
            // purchase started before the first returns replaces the stored value.
            try {
                //--------------------------------------------------------------------------------
                // 개발자 payload값 생성
                //--------------------------------------------------------------------------------
                heyDevelopPayload = HeyBillingCode.getDeveloperPayload(myApplication.getMyProfile().getUserIdx());

                //--------------------------------------------------------------------------------
                // 구매 Intent 요청 후 결제 화면 실행
                //--------------------------------------------------------------------------------
                Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), productId, itemType, heyDevelopPayload);
                // The response bundle carries the purchase flow as a PendingIntent under the key
                // "BUY_INTENT"; if Play refuses the request and the key is missing, the null
                // dereference on the next line is caught by the generic handler below.
                PendingIntent firstParcelable = (PendingIntent)buyIntentBundle.getParcelable("BUY_INTENT");
                // Launching through the IntentSender sends the outcome back to onActivityResult
                // with the same requestCode; the empty fill-in Intent and zero flag values leave
                // the PendingIntent unchanged.
                startIntentSenderForResult(firstParcelable.getIntentSender(), requestCode, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
            } catch (RemoteException e) {
                // Remote failures and any other errors are only logged, so the user gets no
                // visible feedback when the purchase screen fails to open.
                e.printStackTrace();
            } catch (Exception e) {
                // Also catches the NullPointerException from a missing profile or missing
                // BUY_INTENT.
                e.printStackTrace();
            }
        }
    }

    //--------------------------------------------------------------------------------
    // Google Billing 결제 결과 데이터 수신
    //--------------------------------------------------------------------------------
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // In-App 및 구독(subs) 결제 결과
        if ((requestCode == BILLING_INAPP_REQUEST) || (requestCode == BILLING_SUBS_REQUEST)) {
            // The whole result path shares one try block, so any missing extra, bad JSON or remote
            // error stops processing with nothing sent to the server.
            try {
                // RESPONSE_CODE 0 is the billing API's success value; it is also the default used
                // when the extra is absent.
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);            // 결과코드(숫자)
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");    // JSONObject 형태의 String 구매 데이터

                // 결제 성공 시
                if (responseCode == 0) {
                    // INAPP_PURCHASE_DATA is a JSON string from Play; each getString below throws
                    // JSONException if its key is missing, which skips both consumption and the
                    // server report.
                    JSONObject purchaseJson = new JSONObject(purchaseData);
                    String orderId = purchaseJson.getString("orderId");
                    String productId = purchaseJson.getString("productId");
                    // purchaseTime and purchaseState are numbers in the JSON; getString converts
                    // them to text, so purchaseState is compared with the string "0", not the
                    // integer.
                    String purchaseTime = purchaseJson.getString("purchaseTime");
                    String purchaseState = purchaseJson.getString("purchaseState");
                    String developerPayload = purchaseJson.getString("developerPayload");
                    String purchaseToken = purchaseJson.getString("purchaseToken");

                    // autoRenewing is only present for subscriptions; one-time items keep the
                    // empty string, which is still passed to the server request.
                    String autoRenewing = "";
                    if ( !purchaseJson.isNull("autoRenewing") ) {
                        // getString turns the JSON boolean into "true" or "false".
                        autoRenewing = purchaseJson.getString("autoRenewing");
                    }

                    // In-App 경우에만 즉시 소비해 주어야 한다.
                    if ( (requestCode == BILLING_INAPP_REQUEST) && (purchaseState.equals("0")) ) {
                        // Consuming a one-time item lets the same SKU be bought again; it runs
                        // before the payload check, so a purchase whose payload does not match is
                        // still consumed but never reported.
                        billingService.consumePurchase(3, getPackageName(), purchaseToken);
                    }

                    // 보낸 payload값과 수신한 payload값 비교하기
                    if (heyDevelopPayload.equals(developerPayload)) {
                        // Reached only when the payload stored in billingBuyItem equals the one
                        // Play returned; the request body combines the user index, every purchase
                        // field and the account from HeyApplication.getGMailAccount.
                        String inputData = HeyDataObject.getPay(
                                myApplication.getMyProfile().getUserIdx(),
                                orderId, productId, purchaseTime, purchaseState,
                                developerPayload, purchaseToken, autoRenewing, myApplication.getGMailAccount()
                        );
                        // Tag 91001 comes back as the what value in onJsonResult_HTTP and is the
                        // only case m_Handler acts on.
                        httpManager.sendRequest(HeyWebProtocol.getPayUrl(HeyStoreActivity.this), inputData, 91001);
                    }
                }
            } catch (JSONException e) {
                // A malformed or incomplete purchase JSON ends here after consumption may already
                // have happened, so the server never learns of that purchase.
                e.printStackTrace();
            } catch (Exception e) {
                // Also catches a null data Intent, which occurs when the purchase screen is closed
                // without returning a result.
                e.printStackTrace();
            }
        }
    }

    //--------------------------------------------------------------------------------
    // Http Manager로부터 콜백 인터페이스 구현
    //--------------------------------------------------------------------------------
    @Override
    public void onJsonResult_HTTP(String strJson, int what) {
        // obtainMessage reuses a pooled Message already targeted at m_Handler, and what carries
        // the request tag from HttpManager.
        Message msg = m_Handler.obtainMessage();
        msg.what = what;

        // 핸들러 데이터 설정
        Bundle bundle = new Bundle();
        // The raw JSON text travels under the key "data", the same key handleMessage reads it back
        // from.
        bundle.putString("data", strJson);
        msg.setData(bundle);

        // 핸들러 실행 명령
        m_Handler.sendMessage(msg);
    }

    //--------------------------------------------------------------------------------
    // 콜백함수 처리 핸들러
    //--------------------------------------------------------------------------------
    private Handler m_Handler = new Handler() {
        // Created as a field initializer, so the handler is bound to the looper of the thread that
        // constructs the activity, the main thread, which is what allows the dialogs below.
        @Override
        public void handleMessage(Message msg) {
            // Tags other than 91001 are ignored.
            switch (msg.what) {
                // 결제 결과 전송 응답
                case 91001:
                    // A null response string makes the JSONObject constructor throw, which the
                    // catch below only logs.
                    String strData = msg.getData().getString("data");
                    try {
                        // Json Object 생성하여 파싱 처리
                        final JSONObject rootJson = new JSONObject(strData);
                        final String returnCode = rootJson.getString("return_code");
                        final String msgIntro = rootJson.getString("msg");
                        // The server's field name is "hart"; its value is stored as a string and
                        // becomes the new heart count only when return_code is "S000".
                        final String nHeart = rootJson.getString("hart");
                        // glass and speak are read and discarded, yet a missing key still throws
                        // and aborts the whole handling, including the success dialog.
                        rootJson.getString("glass");
                        rootJson.getString("speak");

                        // 리턴 값에 따른 최종 처리
                        if (returnCode.equals("S000")) {
                            //--------------------------------------------------------------------------------
                            // 결제 성공일때 서버로부터 수신한 하트 개수를 나의 프로파일에 적용한다.
                            //--------------------------------------------------------------------------------
                            myApplication.getMyProfile().setHeart(nHeart);

                            // 성공 메시지 알림
                            HeyNoticeDialog dialog = new HeyNoticeDialog(HeyStoreActivity.this);
                            // Success shows the server's message; only the heart count from the
                            // reply is applied to the local profile.
                            dialog.setDialogType(1);
                            dialog.setIconType(6);
                            dialog.setMessage(msgIntro);			// 성공 안내 메시지
                            dialog.show();
                        } else {
                            // Return Code(B003 ~ B006)에 따라 서버가 보낸 실패 원인 메시지 표시
                            if (returnCode.equals("B003")) {
                                // B003 through B006 each show the server's msg in the same dialog
                                // style; any other non-success code shows nothing to the user.
                                HeyNoticeDialog dialog = new HeyNoticeDialog(HeyStoreActivity.this);
                                dialog.setDialogType(1);
                                dialog.setIconType(6);
                                dialog.setMessage(msgIntro);			// 실패 원인 메시지
                                dialog.show();
                            } else if (returnCode.equals("B004")) {
                                HeyNoticeDialog dialog = new HeyNoticeDialog(HeyStoreActivity.this);
                                dialog.setDialogType(1);
                                dialog.setIconType(6);
                                dialog.setMessage(msgIntro);			// 실패 원인 메시지
                                dialog.show();
                            } else if (returnCode.equals("B005")) {
                                HeyNoticeDialog dialog = new HeyNoticeDialog(HeyStoreActivity.this);
                                dialog.setDialogType(1);
                                dialog.setIconType(6);
                                dialog.setMessage(msgIntro);			// 실패 원인 메시지
                                dialog.show();
                            } else if (returnCode.equals("B006")) {
                                HeyNoticeDialog dialog = new HeyNoticeDialog(HeyStoreActivity.this);
                                dialog.setDialogType(1);
                                dialog.setIconType(6);
                                dialog.setMessage(msgIntro);			// 실패 원인 메시지
                                dialog.show();
                            }
                        }
                    } catch (Exception e) {
                        // Parse failures are only logged, so the profile keeps its old heart count
                        // and no dialog appears.
                        e.printStackTrace();
                    }
                    // Ends the only handled case.
                    break;
            }
        }
    };

    //--------------------------------------------------------------------------------
    // 액티비티 종료시 처리 이벤트
    //--------------------------------------------------------------------------------
    @Override
    public void onDestroy() {
        // Google Billing 해제
        if (billingService != null) {
            // Unbinding only happens while a service reference exists; after a disconnect the
            // reference is already null and this call is skipped.
            unbindService(billingConnection);
        }

        // super.onDestroy runs after unbinding so the activity still holds the connection it is
        // releasing.
        super.onDestroy();
    }

    //--------------------------------------------------------------------------------
    // 백버튼 처리
    //--------------------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        // The back key uses the same exit animation as btnBack so both ways of leaving the store
        // look alike.
        super.onBackPressed();
        // overridePendingTransition must follow the finish triggered by super.onBackPressed for
        // the animation to take effect.
        overridePendingTransition(R.anim.activity_move_back_01, R.anim.activity_move_back_02);
    }
}
