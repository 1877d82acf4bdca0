/*
 * Shows the sign-up choice screen and runs three join paths: phone, Facebook and Kakao. Each path
 * ends in a member-join HTTP request, and the JSON reply decides which screen comes next. onCreate
 * wires the views, prepares the Facebook session and registers a Kakao session callback. It then
 * either asks for the phone-state permission or fetches main events right away; a granted
 * permission result resumes that same event fetch. Provider callbacks fill the shared profile held
 * by HeyApplication, record the join type in default SharedPreferences, gather PhoneInfo data and
 * send through httpManager, whose replies are re-posted to m_Handler and dispatched by request
 * code.
 */
package co.kr.welbevik.hey;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.kakao.auth.ISessionCallback;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.LoginButton;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;
import com.kakao.util.exception.KakaoException;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click, touch, checkbox and HTTP listener, so each handler below dispatches on
 * a view id or a request code.
 */
public class HeyLoginActivity extends Activity implements  View.OnClickListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener, IHttpCallback
{
    /**
     * Request code for the phone sign-up screen. onActivityResult checks it before offering a
     * result to the Kakao session.
     */
    private final int REQUEST_MOBILE = 1000;

    private HeyApplication myApplication = null;

    private Button btnMobile = null;
    private Button btnFacebook = null;
    private Button btnKakao = null;

    /**
     * The Kakao SDK's own login button from the layout. Nothing here listens to it; the visible
     * btnKakao triggers it programmatically so that the SDK runs its login flow.
     */
    private LoginButton kakaoLoginButton = null;
    /**
     * Kept as a field so that onDestroy removes the same instance it registered.
     */
    private KaKaoSessionCallback kakaoCallback = null;

    private CheckBox cbAgreement = null;
    private TextView txtAgreeInfo = null;
    private TextView txtAgreePerson = null;
    private TextView txtAgreeGps = null;


    /**
     * One spinner is shared by all three join paths. Each start checks isShowing before show, so a
     * repeated tap does not show it twice.
     */
    private HeyLoadingDialog loadingDialog = null;

    /**
     * Created in onCreate with this activity as the callback target. Every reply arrives through
     * onJsonResult_HTTP.
     */
    private HttpManager httpManager = null;

    /**
     * Registered on the decor view in onCreate. Its body is empty, so system UI visibility changes
     * have no effect here.
     */
    private View.OnSystemUiVisibilityChangeListener systemUiVisualityChangeListener = new View.OnSystemUiVisibilityChangeListener() {
        @Override
        public void onSystemUiVisibilityChange(int visibility) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_form_login);

        myApplication = HeyApplication.getInstance();

        // Sends one screen-view hit to the app tracker each time the activity is created.
        Tracker t = myApplication.getTracker(HeyApplication.TrackerName.APP_TRACKER);
        t.setScreenName("회원가입 선택");
        t.send(new HitBuilders.AppViewBuilder().build());

        btnMobile = (Button)findViewById(R.id.btn_login_phone);
        btnMobile.setOnClickListener(this);
        btnMobile.setOnTouchListener(this);

        btnFacebook = (Button)findViewById(R.id.btn_login_facebook);
        btnFacebook.setOnClickListener(this);
        btnFacebook.setOnTouchListener(this);

        kakaoLoginButton = (LoginButton)findViewById(R.id.btn_kakao_login);

        btnKakao = (Button)findViewById(R.id.btn_login_kakao);
        btnKakao.setOnClickListener(this);

        cbAgreement = (CheckBox)findViewById(R.id.cb_agreement);
        cbAgreement.setOnCheckedChangeListener(this);

        txtAgreeInfo = (TextView)findViewById(R.id.txt_agreement_info);
        // ORs in the underline flag and keeps the existing paint flags, so the three agreement
        // labels look like links.
        txtAgreeInfo.setPaintFlags(txtAgreeInfo.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
        txtAgreeInfo.setOnClickListener(this);

        txtAgreePerson = (TextView)findViewById(R.id.txt_agreement_person);
        txtAgreePerson.setPaintFlags(txtAgreePerson.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
        txtAgreePerson.setOnClickListener(this);

        txtAgreeGps = (TextView)findViewById(R.id.txt_agreement_gps);
        txtAgreeGps.setPaintFlags(txtAgreeGps.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
        txtAgreeGps.setOnClickListener(this);

        httpManager = new HttpManager(this);
        httpManager.setOnHttpCallback(this);

        loadingDialog = new HeyLoadingDialog(this);

        final View decorView = getWindow().getDecorView();

        if (decorView != null) {
           decorView.setOnSystemUiVisibilityChangeListener(systemUiVisualityChangeListener);
        }

        // facebook login
        facebookInit(savedInstanceState);

        // Closes any existing Kakao session first. The callback is then attached before
        // checkAndImplicitOpen, so an open triggered by that check still reaches onSessionOpened.
        if (com.kakao.auth.Session.getCurrentSession() != null) {
            com.kakao.auth.Session.getCurrentSession().close();
        }

        kakaoCallback = new KaKaoSessionCallback();
        com.kakao.auth.Session.getCurrentSession().addCallback(kakaoCallback);
        com.kakao.auth.Session.getCurrentSession().checkAndImplicitOpen();


        // 권한 요청에 의해서 처리 함
        if(MatrixUtil.isMarshmallow()){

            // Runs only when MatrixUtil.isMarshmallow() is true. If the phone-state permission is
            // missing, requestEvent is deferred to onRequestPermissionsResult. Otherwise, and
            // always on the non-Marshmallow branch, it runs immediately.
            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.READ_PHONE_STATE) !=
                    PackageManager.PERMISSION_GRANTED) {

                Toast.makeText(this,"기기 ID를 식별하기 위한 필수 권한입니다.", Toast.LENGTH_SHORT).show();
                //권한 요청
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.READ_PHONE_STATE}, MatrixUtil.PERMISSION_PHONE_STATE);
            }else{
                requestEvent();
            }
        }else{
            requestEvent();
        }
    }

    // 이벤트 팝업
    protected void requestEvent(){
        // The reply is handled by the REQUEST_CODE_MAIN_EVENT case of m_Handler, which opens event
        // pages not marked as seen.
        String params = HeyDataObject.getMainEvent();
        httpManager.sendRequest(HeyWebProtocol.getMainUrl(this), params, HeyWebProtocol.REQUEST_CODE_MAIN_EVENT);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MatrixUtil.PERMISSION_PHONE_STATE:
                // A single denied entry shows a toast and finishes the activity with the slide-out
                // animation; requestEvent runs only after every entry passes. If grantResults is
                // empty, the loop does not execute and requestEvent runs.
                for( int i = 0;i < grantResults.length ; i++){
                    if( grantResults[i] != PackageManager.PERMISSION_GRANTED ){
                        Toast.makeText(this,"서비스 이용시 해당 권한이 필요합니다.", Toast.LENGTH_SHORT).show();
                        finish();
                        overridePendingTransition(com.kakao.auth.R.anim.com_kakao_slide_in_from_left, com.kakao.auth.R.anim.com_kakao_slide_out_to_right);
                        return;
                    }
                }

                requestEvent();
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_login_phone:
                // The dialog stays up while the phone activity runs. onActivityResult with
                // REQUEST_MOBILE either continues the join or dismisses it.
                if(!loadingDialog.isShowing())
                {
                    loadingDialog.show();
                }

                Intent intent = new Intent(HeyLoginActivity.this, HeyMemberShipMobileActivity.class);
                startActivityForResult(intent, REQUEST_MOBILE);
                overridePendingTransition(R.anim.kakao_slide_in_right, R.anim.kakao_slide_out_left);
                break;

            case R.id.btn_login_facebook:
                if(!loadingDialog.isShowing())
                {
                    loadingDialog.show();
                }

                Session session = Session.getActiveSession();
                try
                {
                    // A session that is neither opened nor closed is the unopened one facebookInit
                    // leaves behind, and it is opened for read with public_profile and email. In
                    // any other state a new active session is opened with the same permissions.
                    // Both routes report to facebookStatusCallback.
                    if(!session.isOpened() && !session.isClosed()) {
                        Session.OpenRequest request = new Session.OpenRequest(this);
                        request.setPermissions(Arrays.asList("public_profile", "email"));
                        request.setCallback(facebookStatusCallback);
                        session.openForRead(request);
                    } else {
                        Session.openActiveSession(this, true, Arrays.asList("public_profile", "email"), facebookStatusCallback);
                    }
                }catch (Exception e)
                {
                    // Exceptions are only printed; no toast is shown.
                    e.printStackTrace();
                }
                break;

            case R.id.btn_login_kakao:
                if(!loadingDialog.isShowing())
                {
                    loadingDialog.show();
                }

                // Starts the SDK login through the hidden button. The outcome returns via
                // onActivityResult and then KaKaoSessionCallback.
                kakaoLoginButton.performClick();
                break;

            case R.id.txt_agreement_info:
                // Each agreement label opens its terms URL from HeyWebProtocol with ACTION_VIEW in
                // an outside viewer. This activity keeps running underneath.
                Intent infoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(HeyWebProtocol.getContractInfo(this)));
                startActivity(infoIntent);
                break;

            case R.id.txt_agreement_person:
                Intent personInfoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(HeyWebProtocol.getContractPerson(this)));
                startActivity(personInfoIntent);
                break;

            case R.id.txt_agreement_gps:
                Intent gpsInfoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(HeyWebProtocol.getContractGPS(this)));
                startActivity(gpsInfoIntent);
                break;
        }
    }

    /**
     * Guarantees that an active Facebook session exists. An existing one is kept; otherwise the
     * session is restored from saved state, or else a new unopened Session is created, and the
     * result is made active. Only the restored session gets facebookStatusCallback at this point;
     * a new one receives it when onClick opens it.
     */
    private void facebookInit(Bundle savedInstanceState)
    {
        Session session = Session.getActiveSession();
        if(session == null)
        {
            if(savedInstanceState != null)
            {
                session = Session.restoreSession(this, null, facebookStatusCallback, savedInstanceState);
            }

            if(session == null)
            {
                session = new  Session(this);
            }

            Session.setActiveSession(session);
        }
    }

    /**
     * Called when the join reply code is S000. Finishing this activity means Back does not return
     * to the sign-up choice.
     */
    public void NextActivity()
    {
        Intent it = new Intent(this, HeyMemberShipActivity.class);
        startActivity(it);
        finish();
    }

    private void onSessionStateChange(Session session, SessionState sessionState, Exception exception)
    {
        // Both the reported state and the session itself must be open before the Graph "me" user
        // is requested. A closed state only dismisses the dialog, and intermediate states such as
        // opening do nothing.
        if(sessionState.isOpened() && session.isOpened())
        {
            Request.newMeRequest(session, facebookGraphUserCallback).executeAsync();
        } else if(sessionState.isClosed()) {
            if(loadingDialog.isShowing())
            {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * The callers here pass "f_join" or "c_join" with the provider's user id, or "m_join" with an
     * empty id for phone. commit writes synchronously, so the values are stored before the join
     * request is sent.
     */
    public void writeMemberShip(String type, String userid)
    {
        SharedPreferences member = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = member.edit();
        editor.putString("MEMBER_TYPE", type);
        editor.putString("MEMBER_ID", userid);
        editor.commit();
    }

    /**
     * Routes every Facebook session state change, from both facebookInit and onClick, into
     * onSessionStateChange.
     */
    private Session.StatusCallback facebookStatusCallback = new Session.StatusCallback()
    {
        @Override
        public void call(Session session, SessionState sessionState, Exception exception)
        {
            onSessionStateChange(session, sessionState, exception);
        }
    };

    private Request.GraphUserCallback facebookGraphUserCallback = new Request.GraphUserCallback()
    {
        @Override
        public void onCompleted(GraphUser graphUser, Response response)
        {
            // The dialog is dismissed first, so a null graphUser ends the flow quietly with
            // nothing sent.
            if(loadingDialog.isShowing())
            {
                loadingDialog.dismiss();
            }

            if(graphUser != null)
            {
                try
                {

                    String userId  = graphUser.getId();
                    String nickname   = graphUser.getName();
                    // Each of these reads calls toString on a map value. A field absent from the
                    // user map, such as email, throws inside the try, so the failure toast is
                    // shown and no join request is sent.
                    String useremail  = graphUser.asMap().get("email").toString();
                    String gender         = graphUser.asMap().get("gender").toString();
                    String locale     = graphUser.asMap().get("locale").toString();
                    // The large picture address is formed by putting the Facebook user id into the
                    // format string.
                    String userProfileUrl = String.format("http://graph.facebook.com/%s/picture?type=large", userId);

                    // The profile is filled before the request goes out. Gender is only sent in
                    // the join parameters and is not stored on the profile.
                    myApplication.getMyProfile().setLoginType(HeyUser.LOGIN_FACEBOOK);
                    myApplication.getMyProfile().setUserID(userId);
                    myApplication.getMyProfile().setUserName(nickname);
                    myApplication.getMyProfile().setUserEmail(useremail);
                    myApplication.getMyProfile().setUserLocale(locale);
                    myApplication.getMyProfile().setUserProfileUrl(userProfileUrl);

                    writeMemberShip("f_join", userId);

                    String userMobile = PhoneInfo.GetPhoneNumber(HeyLoginActivity.this);
                    String deviceId =  PhoneInfo.GetDeviceID(HeyLoginActivity.this);
                    String userCarrier = PhoneInfo.GetSimOperatorName(HeyLoginActivity.this);

                    // Combines the Facebook data with the number, device id and carrier read from
                    // PhoneInfo, then posts to the member URL under REQUEST_CODE_MEMBER_JOIN.
                    String params =  HeyDataObject.join_facebook( deviceId, userId, useremail, nickname, gender, userMobile, userCarrier);
                    httpManager.sendRequest(HeyWebProtocol.getMemberUrl(HeyLoginActivity.this), params, HeyWebProtocol.REQUEST_CODE_MEMBER_JOIN);

                }catch (Exception e)
                {
                    e.printStackTrace();
                    Toast.makeText(HeyLoginActivity.this, getString(R.string.join_fail_message), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };


    @Override
    public void onJsonResult_HTTP(String data, int msgType)
    {
        // Touches no views here. The reply is copied into the message bundle under "data", with
        // what set to the request code, and handed to m_Handler.
        Message msg = m_Handler.obtainMessage();
        msg.what = msgType;
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        msg.setData(bundle);
        m_Handler.sendMessage(msg);
    }

    /**
     * Built with no arguments while the activity is constructed, so it uses the main thread's
     * looper. Every reply is therefore handled on the UI thread, where dialogs, toasts and
     * startActivity are used.
     */
    private Handler m_Handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            String data;
            int msgType = 0;
            msgType = msg.what;

            switch (msgType)
            {
                case HeyWebProtocol.REQUEST_CODE_MEMBER_JOIN:
                    if(loadingDialog.isShowing())
                    {
                        loadingDialog.dismiss();
                    }

                    // A null reply makes the JSONObject constructor throw, and that path is caught
                    // below with the failure toast.
                    data = msg.getData().getString("data");

                    try
                    {
                        JSONObject jsonObject = new JSONObject(data);
                        String return_code = jsonObject.getString("return_code");

                        // uid is read and saved to the profile and the account before return_code
                        // is checked, so a reply that carries a uid stores it whatever its code. A
                        // missing uid or return_code throws JSONException instead.
                        String uid = jsonObject.getString("uid");
                        myApplication.getMyProfile().setUserIdx(uid);
                        myApplication.writeAccount(HeyLoginActivity.this, uid);

                        // S000 leads to HeyMemberShipActivity, M999 goes straight to MainActivity,
                        // and any other code only shows the failure toast and leaves this screen
                        // open.
                        if(return_code.equals("S000"))
                        {
                            NextActivity();
                        }
                        else if(return_code.equals("M999"))
                        {
                            Intent intent = new Intent(HeyLoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        else
                        {
                            Toast.makeText(HeyLoginActivity.this, getString(R.string.join_fail_message), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                        Toast.makeText(HeyLoginActivity.this, getString(R.string.join_fail_message), Toast.LENGTH_SHORT).show();
                    }

                    break;

                case HeyWebProtocol.REQUEST_CODE_MAIN_EVENT:
                    try
                    {
                        data = msg.getData().getString("data");

                        JSONObject jsonObject = new JSONObject(data);
                        String return_code = jsonObject.getString("return_code");

                        // Only S000 is acted on. Any other code, or any exception while parsing,
                        // is silently ignored.
                        if(return_code.equals("S000"))
                        {
                            SharedPreferences member = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            JSONArray jsonArray = jsonObject.getJSONArray("lists");
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                JSONObject item  = (JSONObject)jsonArray.get(i);
                                String eventUrl = item.getString("url");

                                // Each event URL is used as its own preference key with a default
                                // of "0". Only "0" opens the page, so a URL stored with any other
                                // value is skipped. Several unseen events each start their own
                                // HeyAdWebActivity, one on top of another.
                                String eventCheck =  member.getString(eventUrl, "0");
                                if(eventCheck.equals("0"))
                                {
                                    Intent intent = new Intent(HeyLoginActivity.this, HeyAdWebActivity.class);
                                    intent.putExtra(HeyAdWebActivity.KEY_URL, eventUrl);
                                    startActivity(intent);
                                }
                            }
                        }
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;

            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Every result is handed to the active Facebook session first, whatever the request code.
     * After that the phone request is handled, then the Kakao session may claim the result, and
     * only an unclaimed result reaches the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //Facebook login
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        if (requestCode == REQUEST_MOBILE)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                if(!loadingDialog.isShowing())
                {
                    loadingDialog.show();
                }

                // 전화번호 읽을 수 없는 경우 로그인 불가
                String userMobile = PhoneInfo.GetPhoneNumber(HeyLoginActivity.this);
                // Without a readable phone number no join is attempted. The dialog is dismissed
                // and a notice is shown.
                if (userMobile == null) {
                    loadingDialog.dismiss();
                    HeyNoticeDialog noticeDialog = new HeyNoticeDialog(this);
                    noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
                    noticeDialog.setMessage(getString(R.string.mobile_noninput_msg));
                    noticeDialog.setSubMessage(getString(R.string.auth_fail));
                    noticeDialog.show();
                } else {

                    // The login type and the "m_join" record are set before the request is sent.
                    // The member id stays empty for the phone path.
                    myApplication.getMyProfile().setLoginType(HeyUser.LOGIN_MOBILE);
                    writeMemberShip("m_join", "");

                    userMobile = PhoneInfo.GetPhoneNumber(HeyLoginActivity.this);
                    String deviceId = PhoneInfo.GetDeviceID(HeyLoginActivity.this);
                    String userCarrier = PhoneInfo.GetSimOperatorName(HeyLoginActivity.this);

                    String params = HeyDataObject.join_mobile(deviceId, userMobile, userCarrier);
                    httpManager.sendRequest(HeyWebProtocol.getMemberUrl(HeyLoginActivity.this), params, HeyWebProtocol.REQUEST_CODE_MEMBER_JOIN);
                }
            }
            else
            {
                // A cancel or any non-OK result dismisses the dialog shown in onClick, and no
                // request is made.
                loadingDialog.dismiss();
            }
        }
        else if (com.kakao.auth.Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data))
        {
            // When the Kakao session consumes the result, the dialog is kept up until
            // KaKaoSessionCallback dismisses it.
            if (!loadingDialog.isShowing())
            {
                loadingDialog.show();
            }
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the same callback instance from the static current session, so it no longer
        // calls into this finished activity.
        com.kakao.auth.Session.getCurrentSession().removeCallback(kakaoCallback);
    }


    /**
     * Reacts to the Kakao session opening by fetching the user profile and starting the join
     * request. An open failure only clears the dialog.
     */
    private class KaKaoSessionCallback implements ISessionCallback
    {

        @Override
        public void onSessionOpened()
        {
            // Only onSuccess acts. onSessionClosed, onNotSignedUp and onFailure take no action.
            UserManagement.requestMe(new MeResponseCallback()
            {

                @Override
                public void onSessionClosed(ErrorResult errorResult)
                {

                }

                @Override
                public void onNotSignedUp()
                {
                }

                @Override
                public void onSuccess(UserProfile userProfile)
                {
                    if(loadingDialog.isShowing())
                    {
                        loadingDialog.dismiss();
                    }

                    // The Kakao id is a long: it is stored as a string through String.valueOf and
                    // passed to join_kakao as a long.
                    final long kakaoId = userProfile.getId();

                    myApplication.getMyProfile().setLoginType(HeyUser.LOGIN_KAKAO);
                    myApplication.getMyProfile().setUserName(userProfile.getNickname());
                    myApplication.getMyProfile().setUserProfileUrl(userProfile.getProfileImagePath());

                    writeMemberShip("c_join", String.valueOf(kakaoId));

                    String userMobile = PhoneInfo.GetPhoneNumber(HeyLoginActivity.this);
                    String deviceId = PhoneInfo.GetDeviceID(HeyLoginActivity.this);
                    String userCarrier = PhoneInfo.GetSimOperatorName(HeyLoginActivity.this);

                    // The Kakao path also saves the device id through writeDeviceId. The other two
                    // paths only send it.
                    myApplication.writeDeviceId(deviceId);

                    String params = HeyDataObject.join_kakao(deviceId, kakaoId, userProfile.getNickname(), userMobile, userCarrier);
                    httpManager.sendRequest(HeyWebProtocol.getMemberUrl(HeyLoginActivity.this), params, HeyWebProtocol.REQUEST_CODE_MEMBER_JOIN);
                }

                @Override
                public void onFailure(ErrorResult errorResult)
                {
                    // The message string is built but never shown or logged.
                    String message = "failed to get user info. msg=" + errorResult;
                }
            });
        }

        @Override
        public void onSessionOpenFailed(KakaoException exception)
        {
            // Dismissing here covers a cancelled or failed login that was started from btnKakao.
            if(loadingDialog.isShowing())
            {
                loadingDialog.dismiss();
            }
        }

    }

    /**
     * Applies only to the phone and Facebook buttons. It mirrors press and release into the
     * selected state and returns false, so the touch is not consumed and onClick still fires.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                if(!v.isSelected())
                {
                    v.setSelected(true);
                }
                break;

            case MotionEvent.ACTION_UP:
                if(v.isSelected())
                {
                    v.setSelected(false);
                }
                break;
        }

        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        switch (buttonView.getId())
        {
            case R.id.cb_agreement:
                // Unchecking shows a non-cancelable notice and then re-checks the box at once, so
                // it never stays unchecked. The re-check calls this listener again with isChecked
                // true, and that call does nothing.
                if(!isChecked)
                {
                    HeyNoticeDialog noticeDialog = new HeyNoticeDialog(this);
                    noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
                    noticeDialog.setIconType(HeyNoticeDialog.ICON_NONE);
                    noticeDialog.setSubMessage("\n가입을 원하시면 이용약관, 개인정보 취급방침, 위치정보 수집 이용\n등에 대한 동의를 체크하셔야 합니다\n");
                    noticeDialog.setCancelable(false);
                    noticeDialog.setCanceledOnTouchOutside(false);
                    noticeDialog.show();

                    // 정상 체크 처리
                    cbAgreement.setChecked(true);
                }
                break;
        }
    }
}
