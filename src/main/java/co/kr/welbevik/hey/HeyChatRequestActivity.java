/*
 * Shows a chat partner's title, nickname and profile photo before a chat room is entered, and lets
 * the user open the room, leave it or send an open request. On creation it asks the server for the
 * user's heart balance, the room's open price and its request state; that reply fills paidHeart
 * and decides which request controls are visible. Tapping open first checks whether the room is
 * already paid for. If it is, the chat screen starts; if not, a confirm dialog quotes paidHeart
 * and its yes button sends the paid open request. Every request's code returns with its JSON
 * through onJsonResult_HTTP to m_Handler, and dialogs report back through onClickYes by return
 * type.
 */
package co.kr.welbevik.hey;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class HeyChatRequestActivity extends Activity implements View.OnClickListener, IHttpCallback, INoticeDialogListener {

    /**
     * Intent extra keys the caller fills. ROOM and UID are kept in fields and reused in requests
     * and in the intents this screen starts; the others only fill the views.
     */
    public static final String REQUEST_TITLE = "TITLE";
    public static final String REQUEST_NICK = "NICK";
    public static final String REQUEST_PROFILE = "PROFILE";
    public static final String REQUEST_ROOM = "ROOM";
    public static final String REQUEST_UID = "UID";

    private HttpManager httpManager = null;
    private HeyApplication myApplication = null;

    private Button btnBack = null;
    private TextView txtTitle = null;
    private Button btnExit = null;

    private ImageView imgProfile = null;
    private TextView txtNickName = null;
    private Button btnChatOpen = null;
    private TextView txtRequestChat = null;
    private TextView txtReqMsg = null;
    private RelativeLayout layoutReq = null;

    /**
     * Room index from the intent. It stays empty when the intent has no extras, and the empty
     * value is then sent in every request.
     */
    private String chatRoomIdx = "";
    private String profileUid = "";
    /**
     * Hearts needed to open the room, taken from the heart-check reply. Until that reply arrives,
     * the pay dialog quotes the default "0".
     */
    private String paidHeart = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_request);

        myApplication = HeyApplication.getInstance();
        Tracker mTracker = myApplication.getTracker(HeyApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName("채팅방 열기 화면");
        mTracker.send(new HitBuilders.AppViewBuilder().build());

        btnBack = (Button)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        btnExit = (Button)findViewById(R.id.btnExit);
        btnExit.setOnClickListener(this);

        imgProfile = (ImageView)findViewById(R.id.imgProfile);
        imgProfile.setOnClickListener(this);

        txtTitle = (TextView)findViewById(R.id.txtTitle);
        txtNickName = (TextView)findViewById(R.id.txtNickName);
        btnChatOpen = (Button)findViewById(R.id.btnChatOpen);
        btnChatOpen.setOnClickListener(this);
        txtRequestChat = (TextView)findViewById(R.id.txtRequestChat);
        // The underline flag is OR-ed into the existing paint flags so the flags already set are
        // kept.
        txtRequestChat.setPaintFlags(txtRequestChat.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txtRequestChat.setOnClickListener(this);

        layoutReq = (RelativeLayout)findViewById(R.id.layoutReq);
        txtReqMsg = (TextView)findViewById(R.id.txtReqMsg);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String strTitle = extras.getString(REQUEST_TITLE);
            String strNick = extras.getString(REQUEST_NICK);
            String strProfile = extras.getString(REQUEST_PROFILE);
            chatRoomIdx = extras.getString(REQUEST_ROOM);
            profileUid = extras.getString(REQUEST_UID);

            txtTitle.setText( strTitle );
            txtNickName.setText(strNick);
            // fit() scales the loaded image to imgProfile's measured size before the transform is
            // applied.
            Picasso.with(this)
                    .load( Uri.parse(strProfile) )
                    .fit()
                    .transform(new PicassoCircleTransform())
                    .into(imgProfile);
        }

        // The callback is set before the first request, which is sent on the next lines.
        httpManager = new HttpManager(this);
        httpManager.setOnHttpCallback(this);

        // Sent on every creation so paidHeart, the heart balance and the request link reflect the
        // server's current state.
        String strParam = HeyDataObject.getChatCheckHart(myApplication.getMyProfile().getUserIdx(), chatRoomIdx);
        httpManager.sendRequest(HeyWebProtocol.getChatUrl(this), strParam, HeyWebProtocol.REQUEST_CODE_CHAT_CHECK_HEART);
    }

    /*
[VIEW] On Click Listener
 */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack :
                finish();
                overridePendingTransition(R.anim.screen_back_enter, R.anim.screen_back_exit);
                break;

            case R.id.btnExit:
                HeyNoticeDialog alert = new HeyNoticeDialog(this);
                alert.setDialogType(HeyNoticeDialog.TYPE_CONFIRM);
                alert.setReturnType(HeyNoticeDialog.RETURN_CHAT_EXIT);
                alert.setOnNoticeListener(this);
                alert.setMessage(getString(R.string.chat_request_exit_title));
                alert.setSubMessage(getString(R.string.chat_request_exit_msg));
                alert.show();
                break;

            case R.id.imgProfile :
                Intent yourProfile = new Intent(this, HeyYourProfileActivity.class);
                // The profile screen receives the partner's uid and a fixed SEARCH_TYPE value.
                yourProfile.putExtra("SEARCH_UID", profileUid);
                yourProfile.putExtra("SEARCH_TYPE", "chat-profile");
                startActivity(yourProfile);
                overridePendingTransition(R.anim.profile_open_enter, R.anim.profile_open_exit);
                break;

            case R.id.btnChatOpen :
                // Only asks whether the room is already open. Payment is requested separately,
                // from the confirm dialog, if this check says it is not.
                String strParam = HeyDataObject.getChatPaid(myApplication.getMyProfile().getUserIdx(), chatRoomIdx);
                httpManager.sendRequest(HeyWebProtocol.getChatUrl(this), strParam, HeyWebProtocol.REQUEST_CODE_CHAT_CHECK_PAID);
                break;

            case R.id.txtRequestChat :
                // Reuses the strParam local declared in the btnChatOpen case, since all cases of a
                // switch share one scope.
                strParam = HeyDataObject.getChatRequestOpen(myApplication.getMyProfile().getUserIdx(), chatRoomIdx);
                httpManager.sendRequest(HeyWebProtocol.getChatUrl(this), strParam, HeyWebProtocol.REQUEST_CODE_CHAT_REQ_OPEN);
                break;
        }
    }

    /**
     * Runs on the thread that created the activity, so every branch may touch views. Each case
     * reads the JSON reply from the "data" entry of the message bundle; replies with other request
     * codes are ignored.
     */
    private Handler m_Handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case HeyWebProtocol.REQUEST_CODE_CHAT_OUT :
                    Bundle reqBundle = msg.getData();
                    String jsonResult = reqBundle.getString("data");

                    try {
                        JSONObject json = new JSONObject(jsonResult);
                        String returnCode = json.getString("return_code");

                        // On S000 the room has been left and the screen closes; any other code
                        // keeps the screen open with no message.
                        if (returnCode.equals("S000")) {
                            finish();
                            overridePendingTransition(R.anim.screen_back_enter, R.anim.screen_back_exit);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case HeyWebProtocol.REQUEST_CODE_CHAT_CHECK_HEART:
                    reqBundle = msg.getData();
                    jsonResult = reqBundle.getString("data");

                    try {
                        JSONObject json = new JSONObject(jsonResult);
                        String returnCode = json.getString("return_code");
                        // These three getString calls run before the return code is checked, so a
                        // reply missing any of these keys throws and is dropped in the catch.
                        String strHeart = json.getString("hart");
                        String strPaid = json.getString("open_hart");
                        String strPressFlag = json.getString("press_flag");

                        String strmsg = "";
                        // The request message is optional: a missing or JSON-null value leaves
                        // strmsg empty, which hides the message area.
                        if (!json.isNull("press_receive_msg")) {
                            strmsg = json.getString("press_receive_msg");
                        }

                        if (returnCode.equals("S000")) {
                            myApplication.getMyProfile().setHeart(strHeart);
                            // Kept for the pay dialog built later from the open check.
                            paidHeart = strPaid;

                            if (strmsg.length() > 0) {
                                txtReqMsg.setText( strmsg );
                            } else {
                                txtReqMsg.setVisibility(View.GONE);
                                layoutReq.setVisibility(View.GONE);
                            }

                            // press_flag sets the link's visibility only for a user whose gender
                            // is "F"; for anyone else the link keeps whatever visibility it
                            // already has.
                            if (myApplication.getMyProfile().getUserGender().equals("F")) {
                                if (strPressFlag.equals("Y")) {
                                    txtRequestChat.setVisibility(View.VISIBLE);
                                } else {
                                    txtRequestChat.setVisibility(View.GONE);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case HeyWebProtocol.REQUEST_CODE_CHAT_CHECK_PAID:
                    reqBundle = msg.getData();
                    jsonResult = reqBundle.getString("data");

                    try {
                        JSONObject json = new JSONObject(jsonResult);
                        String returnCode = json.getString("return_code");
                        String paidFlag = json.getString("open_chat");
                        // These values are discarded, but getString throws when a key is absent,
                        // so a reply lacking any of them is dropped in the catch like a parse
                        // failure.
                        json.getString("out_flag");
                        json.getString("press_flag");
                        json.getString("press_receive_msg");

                        if (returnCode.equals("S000")) {
                            // The title text from the intent, not the nickname label, is passed to
                            // the chat screen as USER_NICK.
                            String nick = txtTitle.getText().toString();

                            // When open_chat is "Y" the room is already open: the chat screen
                            // starts and this screen finishes, so it is not on the back stack
                            // behind the chat.
                            if (paidFlag.equals("Y")) {
                                Intent chatRoomIntent = new Intent( HeyChatRequestActivity.this, HeyTextChatActivity.class );
                                chatRoomIntent.putExtra( "ROOM_IDX", chatRoomIdx );
                                chatRoomIntent.putExtra( "USER_IDX", profileUid );
                                chatRoomIntent.putExtra( "USER_NICK", nick );
                                startActivity(chatRoomIntent);
                                overridePendingTransition(R.anim.screen_forward_enter, R.anim.screen_forward_exit);
                                finish();

                            } else {
                                String alertSubmsg = getString(R.string.chat_open_pay_msg);
                                // The string resource is used as a format string with paidHeart as
                                // its only argument, so the dialog quotes the price from the heart
                                // check.
                                alertSubmsg = String.format(alertSubmsg, paidHeart);

                                HeyNoticeDialog alert = new HeyNoticeDialog(HeyChatRequestActivity.this);
                                alert.setDialogType(HeyNoticeDialog.TYPE_CONFIRM);
                                // RETURN_CHAT_OPEN makes onClickYes send the paid open request if
                                // the user accepts.
                                alert.setReturnType(HeyNoticeDialog.RETURN_CHAT_OPEN);
                                alert.setOnNoticeListener(HeyChatRequestActivity.this);
                                alert.setConfirmYesText(getString(R.string.chat_open_pay_yes));
                                alert.setMessage(getString(R.string.chat_open_pay_title));
                                alert.setSubMessage(alertSubmsg);
                                alert.show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case HeyWebProtocol.REQUEST_CODE_CHAT_PAID_OPEN:
                    reqBundle = msg.getData();
                    jsonResult = reqBundle.getString("data");

                    try {
                        JSONObject json = new JSONObject(jsonResult);
                        String returnCode = json.getString("return_code");
                        json.getString("open_chat");
                        json.getString("out_flag");

                        if (returnCode.equals("S000")) {
                            // The reply names the room and partner to enter, and these replace the
                            // values from the intent. The title is the nickname followed by the
                            // age in parentheses: "abc" and "25" give "abc(25)".
                            String chatIdx = json.getString("chat_idx");
                            String nick = json.getString("chat_nickname");
                            String age = json.getString("chat_age");
                            String uid = json.getString("chat_userid");

                            String nickTitle = String.format("%s(%s)", nick, age);

                            Intent chatRoomIntent = new Intent( HeyChatRequestActivity.this, HeyTextChatActivity.class );
                            chatRoomIntent.putExtra( "ROOM_IDX", chatIdx );
                            chatRoomIntent.putExtra( "USER_IDX", uid );
                            chatRoomIntent.putExtra( "USER_NICK", nickTitle );
                            startActivity(chatRoomIntent);
                            overridePendingTransition(R.anim.screen_forward_enter, R.anim.screen_forward_exit);
                            finish();

                        } else {
                            HeyNoticeDialog alert = new HeyNoticeDialog(HeyChatRequestActivity.this);
                            alert.setDialogType(HeyNoticeDialog.TYPE_CONFIRM);
                            alert.setOnNoticeListener(HeyChatRequestActivity.this);
                            alert.setReturnType(HeyNoticeDialog.RETURN_HEY_BILL);
                            alert.setMessage( getString(R.string.heart_not_enough) );
                            alert.setSubMessage( getString(R.string.chat_open_heart_short));
                            alert.setConfirmNoText( getString(R.string.btn_later) );
                            alert.setConfirmYesText( getString(R.string.btn_go_store) );
                            alert.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case HeyWebProtocol.REQUEST_CODE_CHAT_REQ_OPEN:
                    reqBundle = msg.getData();
                    jsonResult = reqBundle.getString("data");

                    try {
                        JSONObject json = new JSONObject(jsonResult);
                        String returnCode = json.getString("return_code");

                        if (returnCode.equals("S000")) {
                            // The link is hidden once the request succeeds, so it cannot be sent
                            // again from this screen.
                            txtRequestChat.setVisibility(View.GONE);

                            HeyNoticeDialog alert = new HeyNoticeDialog(HeyChatRequestActivity.this);
                            alert.setDialogType(HeyNoticeDialog.TYPE_OK);
                            alert.setOnNoticeListener(HeyChatRequestActivity.this);
                            alert.setReturnType(HeyNoticeDialog.RETURN_CHAT_REQ_OPEN);
                            alert.setMessage( getString(R.string.chat_request_sent) );
                            alert.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }//end switch
        }
    };

    @Override
    public void onClickOk(int returnType) {

    }

    /**
     * Dispatches on the return type each dialog was given when it was built; return types not
     * listed do nothing.
     */
    @Override
    public void onClickYes(int returnType) {
        String strUrl = "";

        switch(returnType) {
            case HeyNoticeDialog.RETURN_CHAT_EXIT:
                // The leave request puts act=out, the user index and the room index in the URL
                // itself, for example "<chat url>?act=out&uid=7&chat_idx=12". It goes through
                // sendFile with an empty string and null extras, and its reply comes back under
                // REQUEST_CODE_CHAT_OUT.
                strUrl = String.format("%s?act=out&uid=%s&chat_idx=%s", HeyWebProtocol.getChatUrl(this),
                        myApplication.getMyProfile().getUserIdx(), chatRoomIdx);
                httpManager.sendFile(strUrl, "", null, null, HeyWebProtocol.REQUEST_CODE_CHAT_OUT);
                break;
            case HeyNoticeDialog.RETURN_HEY_BILL:
                Intent storeIntent = new Intent( HeyChatRequestActivity.this, HeyStoreActivity.class );
                startActivity(storeIntent);
                overridePendingTransition(R.anim.screen_forward_enter, R.anim.screen_forward_exit);
                break;
            case HeyNoticeDialog.RETURN_CHAT_OPEN:
                // Sent only after the user accepts the quoted price; the reply is handled under
                // REQUEST_CODE_CHAT_PAID_OPEN.
                String strParam = HeyDataObject.getChatPaidOpen(myApplication.getMyProfile().getUserIdx(), chatRoomIdx);
                httpManager.sendRequest(HeyWebProtocol.getChatUrl(this), strParam, HeyWebProtocol.REQUEST_CODE_CHAT_PAID_OPEN);
                break;
        }
    }

    @Override
    public void onClickNo(int returnType) {

    }

    /**
     * Packs the JSON and its request code into a Message, so replies are handled on m_Handler's
     * thread in the order they are posted.
     */
    @Override
    public void onJsonResult_HTTP(String jsonResult, int requestcode) {
        Message msg = m_Handler.obtainMessage();
        msg.what = requestcode;

        Bundle data = new Bundle();
        data.putString("data", jsonResult);
        msg.setData(data);

        m_Handler.sendMessage(msg);
    }


    /**
     * Uses the same back animation as btnBack, so both ways of leaving look alike.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.screen_back_enter, R.anim.screen_back_exit);
    }
}
