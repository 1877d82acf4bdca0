/*
 * Lets the user trade hearts for toktok once the free daily toktok are used up. onCreate wires the
 * views and reads the free daily count from the launching intent. The plus buttons add to a
 * requested amount held only as the text of txtPlusTok, until changeTok copies it into requestTok
 * and posts it to the server with a request code. The HTTP callback hands the JSON reply to
 * m_Handler. On success the handler updates the shared profile and closes the screen; when hearts
 * run short it offers the store.
 */
package co.kr.welbevik.hey;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONObject;

public class HeyChangeTokActivity extends Activity implements View.OnClickListener, DialogInterface.OnDismissListener, IHttpCallback, INoticeDialogListener {

    /**
     * Intent extra key under which the caller passes the free daily count as a String; it is read
     * once, in onCreate.
     */
    public static final String KEY_FREETOK = "KEY_FREETOK";

    private HttpManager httpManager = null;
    private HeyApplication myApplication = null;

    private Button btnBack = null;
    private TextView txtHeyCount = null;

    private LinearLayout layoutPlus1 = null;
    private LinearLayout layoutPlus3 = null;
    private LinearLayout layoutPlus5 = null;
    private LinearLayout layoutPlus10 = null;

    private Button btnReset = null;
    private TextView txtPlusTok = null;
    private Button btnChangeHey = null;
    private TextView txtDescMain = null;
    private RelativeLayout layoutStore = null;
    private RelativeLayout layoutFreeStore = null;

    private HeyLoadingDialog loadingDialog = null;
    /**
     * Free daily count inserted into the header text; it keeps its default "0" only when the
     * intent carries no extras at all.
     */
    private String freeTok = "0";
    /**
     * Amount last sent to the server, copied from txtPlusTok by changeTok.
     */
    private String requestTok = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each lifecycle step (create, resume, pause, destroy) is reported to the shared
        // ActivityStack singleton.
        ActivityStack.getInstance().regOnCreateState(this);
        setContentView(R.layout.activity_change_tok);

        myApplication = HeyApplication.getInstance();
        // One screen-view hit is sent each time the activity is created, under a fixed screen
        // name.
        Tracker mTracker = myApplication.getTracker(HeyApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName("톡 전환 화면");
        mTracker.send(new HitBuilders.AppViewBuilder().build());

        httpManager = new HttpManager(this);
        // Replies to requests sent through httpManager come back to this activity through
        // onJsonResult_HTTP.
        httpManager.setOnHttpCallback(this);

        loadingDialog = new HeyLoadingDialog(this);
        loadingDialog.setOnDismissListener(this);

        btnBack = (Button)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        txtHeyCount = (TextView)findViewById(R.id.txtHeyCount);

        layoutPlus1 = (LinearLayout)findViewById(R.id.layoutPlus1);
        layoutPlus1.setOnClickListener(this);
        layoutPlus3 = (LinearLayout)findViewById(R.id.layoutPlus3);
        layoutPlus3.setOnClickListener(this);
        layoutPlus5 = (LinearLayout)findViewById(R.id.layoutPlus5);
        layoutPlus5.setOnClickListener(this);
        layoutPlus10 = (LinearLayout)findViewById(R.id.layoutPlus10);
        layoutPlus10.setOnClickListener(this);

        btnReset = (Button)findViewById(R.id.btnReset);
        btnReset.setOnClickListener(this);
        txtPlusTok = (TextView)findViewById(R.id.txtPlusTok);

        btnChangeHey = (Button)findViewById(R.id.btnChangeHey);
        btnChangeHey.setOnClickListener(this);

        txtDescMain = (TextView)findViewById(R.id.txtDescMain);
        layoutStore = (RelativeLayout)findViewById(R.id.layoutStore);
        layoutStore.setOnClickListener(this);
        layoutFreeStore = (RelativeLayout)findViewById(R.id.layoutFreeStore);
        layoutFreeStore.setOnClickListener(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            freeTok = extras.getString(KEY_FREETOK);
        }

        // The count follows a three-character prefix, so span [3,4) colours exactly one character
        // red: the first character of freeTok. With freeTok "5" the whole number is red; with "10"
        // only the "1" is.
        String descMain = String.format("매일 %s개씩 무료로 충전되는 톡톡을\n 전부 사용하셨습니다", freeTok);
        SpannableStringBuilder ssb = new SpannableStringBuilder(descMain);
        ssb.setSpan(new ForegroundColorSpan(0xffff0000),3,4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtDescMain.setText(ssb);

        // Shows the heart balance from the shared profile; this label changes again only after a
        // successful exchange.
        txtHeyCount.setText( myApplication.getMyProfile().getHeart() );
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

            case R.id.btnReset :
                // Clears only the pending amount on screen; nothing goes to the server until
                // btnChangeHey is pressed.
                txtPlusTok.setText("0");
                break;

            case R.id.layoutPlus1 :
                plusChangeTok(1);
                break;

            case R.id.layoutPlus3 :
                plusChangeTok(3);
                break;

            case R.id.layoutPlus5 :
                plusChangeTok(5);
                break;

            case R.id.layoutPlus10 :
                plusChangeTok(10);
                break;

            case R.id.btnChangeHey :
                changeTok();
                break;

            case R.id.layoutStore:
                Intent storeIntent = new Intent(this, HeyStoreActivity.class);
                startActivity(storeIntent);
                overridePendingTransition(R.anim.screen_forward_enter, R.anim.screen_forward_exit);
                break;

            case R.id.layoutFreeStore:
                Intent freeIntent = new Intent(this, HeyFreeStoreActivity.class);
                startActivity(freeIntent);
                overridePendingTransition(R.anim.screen_forward_enter, R.anim.screen_forward_exit);
                break;
        }
    }

    /**
     * Adds plusTok to the number shown in txtPlusTok, so repeated taps accumulate: a label of "3"
     * plus 5 becomes "8". If the text cannot be parsed as an int, Integer.valueOf throws, the
     * stack trace is printed and the label is left unchanged.
     */
    protected void plusChangeTok(int plusTok) {
        try {
            String countStr = txtPlusTok.getText().toString();
            int count = Integer.valueOf(countStr);
            count = count + plusTok;

            txtPlusTok.setText( String.valueOf(count) );

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void changeTok() {
        // The label text itself is the requested amount, and the zero check below is a plain
        // string comparison against "0".
        requestTok = txtPlusTok.getText().toString();

        // Nothing has been selected yet, so only a notice is shown and no request is sent.
        if (requestTok.equals("0")) {
            HeyNoticeDialog alert = new HeyNoticeDialog(HeyChangeTokActivity.this);
            alert.setDialogType(HeyNoticeDialog.TYPE_OK);
            alert.setMessage( getString(R.string.tok_change_select_title) );
            alert.setSubMessage(getString(R.string.tok_change_select_msg));
            alert.setOkText(getString(R.string.btn_confirm_ok));
            alert.show();

        } else {
            // The isShowing guard avoids calling show() on a dialog that is already up; the
            // handler dismisses it when the reply arrives.
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }

            // The request carries the user index, the amount and the current time in milliseconds.
            String strParam = HeyDataObject.getMemberChangeTok( myApplication.getMyProfile().getUserIdx()
                    , requestTok, System.currentTimeMillis());
            httpManager.sendRequest(HeyWebProtocol.getMemberInfoUrl(HeyChangeTokActivity.this), strParam, HeyWebProtocol.REQUEST_CODE_MEMBER_CHANGE_TOK);
        }
    }

    /**
     * Created on the thread that builds the activity, so handleMessage runs there and can touch
     * views. Each message's what is the request code, and its data bundle holds the JSON reply
     * under "data".
     */
    private Handler m_Handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case HeyWebProtocol.REQUEST_CODE_MEMBER_CHANGE_TOK :
                    // Dismissed before parsing, so the loading dialog closes for every reply,
                    // including return codes not handled below.
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    Bundle reqBundle = msg.getData();
                    String jsonResult = reqBundle.getString("data");

                    try {
                        JSONObject json = new JSONObject(jsonResult);
                        String returnCode = json.getString("return_code");

                        // S000 is the success code. The reply's new heart and toktok balances are
                        // written to the shared profile so other screens see them, and then this
                        // screen closes.
                        if (returnCode.equals("S000")) {
                            String returnHeart = json.getString("hart");
                            String returnTok = json.getString("toktok");

                            myApplication.getMyProfile().setHeart( returnHeart );
                            myApplication.getMyProfile().setUserTok( returnTok );
                            txtHeyCount.setText( returnHeart );

                            finish();
                            overridePendingTransition(R.anim.screen_back_enter, R.anim.screen_back_exit);

                        } else if (returnCode.equals("B002")) {
                            HeyNoticeDialog alert = new HeyNoticeDialog(HeyChangeTokActivity.this);
                            alert.setDialogType(HeyNoticeDialog.TYPE_CONFIRM);
                            alert.setOnNoticeListener(HeyChangeTokActivity.this);
                            alert.setReturnType(HeyNoticeDialog.RETURN_HEY_BILL);
                            alert.setMessage( getString(R.string.heart_not_enough) );
                            alert.setSubMessage( getString(R.string.tok_change_heart_short));
                            alert.setConfirmNoText( getString(R.string.btn_later) );
                            alert.setConfirmYesText( getString(R.string.btn_go_store) );
                            alert.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An empty, broken or incomplete reply changed nothing here, so say so.
                        HeyNoticeDialog alert = new HeyNoticeDialog(HeyChangeTokActivity.this);
                        alert.setDialogType(HeyNoticeDialog.TYPE_OK);
                        alert.setSubMessage(getString(R.string.msg_server_error));
                        alert.show();
                    }
                    break;
            }//end switch
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onJsonResult_HTTP(String jsonResult, int requestcode) {
        // obtainMessage returns a pooled Message already targeted at m_Handler; the reply is
        // wrapped under "data", the key handleMessage reads back.
        Message msg = m_Handler.obtainMessage();
        msg.what = requestcode;

        Bundle data = new Bundle();
        data.putString("data", jsonResult);
        msg.setData(data);

        m_Handler.sendMessage(msg);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    @Override
    public void onClickOk(int requestCode) {

    }

    /**
     * Acts only on RETURN_HEY_BILL, the return type set on the shortage dialog, and opens the
     * store for it.
     */
    @Override
    public void onClickYes(int requestCode) {
        switch(requestCode) {
            case HeyNoticeDialog.RETURN_HEY_BILL:
                Intent storeIntent = new Intent( HeyChangeTokActivity.this, HeyStoreActivity.class );
                startActivity(storeIntent);
                overridePendingTransition(R.anim.screen_forward_enter, R.anim.screen_forward_exit);
                break;
        }
    }

    @Override
    public void onClickNo(int requestCode) {

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().regOnDestroyState(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityStack.getInstance().regOnResumeState(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityStack.getInstance().regOnPauseState(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.screen_back_enter, R.anim.screen_back_exit);
    }
}
