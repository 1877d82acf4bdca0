/*
 * Displays another member's profile and lets the viewer send a hey, dash or back request, pick a
 * first-impression type, report the member or browse the photos. onCreate binds the views and
 * reads the target uid and search type from the intent, and each onStart posts a member-info
 * request. Both HttpManager callbacks wrap their result in a Message for m_Handler, which switches
 * on the request code to parse the JSON and update views on the handler's thread. searchHeyType is
 * set from the server's flag and decides what the hey button sends. Later responses advance it,
 * and the chat fields they fill are read back when a notice dialog reports its OK.
 */
package co.kr.welbevik.hey;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for clicks, touches, HTTP results, downloads, notice dialog
 * buttons, report results and entered speak messages, so each callback below can reach the shared
 * fields directly.
 */
public class HeyYourProfileActivity extends Activity implements View.OnClickListener, View.OnTouchListener, IHttpCallback,
        IHttpDownload, INoticeDialogListener, IReport, ISpeakListener {
    public final static String KEY_TYPE = "TYPE";
    /**
     * Key of the extra holding the shown member's id; onCreate copies it into searchUid, which
     * every request and every screen opened from here uses.
     */
    public final static String KEY_SEARCH_UID = "SEARCH_UID";
    public final static String KEY_SEARCH_TYPE = "SEARCH_TYPE";

    /**
     * Values of searchHeyType. readMemberInfo picks one from the server flag, and onClick maps
     * TYPE_HEY to "hart", TYPE_DASH to "speak" and TYPE_BACK to "back". TYPE_DASH_DONE goes with a
     * hidden hey button.
     */
    public final static String TYPE_BACK = "TYPE_BACK";
    public final static String TYPE_HEY = "TYPE_HEY";
    public final static String TYPE_DASH = "TYPE_DASH";
    public final static String TYPE_DASH_DONE = "TYPE_DASH_DONE";

    private HeyApplication myApplication = null;
    private HttpManager httpManager = null;
    /**
     * Id of the member being shown. It stays empty until onCreate finds extras.
     */
    private String searchUid = "";
    /**
     * Empty until the first member-info response arrives. In that state a hey click matches no
     * branch in onClick and posts an empty payload.
     */
    private String searchHeyType = "";
    /**
     * The default "no" survives only when the intent has no extras at all. With extras but no
     * KEY_SEARCH_TYPE, Bundle.getString yields null, and that null is passed to getMemberInfo.
     */
    private String searchType = "no";
    /**
     * The four chat fields are filled from send-hey responses: a "back" success or code C001. They
     * are read later in onClickOk, after the user confirms the dialog shown for that response.
     * chatOpenChat is only set by C001.
     */
    private String chatRoomIdx = "";
    private String chatUserNick = "";
    private String chatUserAge = "";
    private String chatOpenChat = "";

    private ImageButton btnExit = null;
    private Button btnHey = null;

    private RelativeLayout layout_Photo_Main = null;
    private ImageView imgPhotoMain = null;
    private ImageView imgProfileSub1 = null;
    private ImageView imgProfileSub2 = null;
    private LinearLayout layout_photocnt = null;
    private ImageView imgSex = null;
    private TextView txtNickname = null;
    private ImageView imgRequestPhoto = null;
    private TextView txtPhotoCnt = null;

    private TextView txtUserJob = null;
    private TextView txtUserCity = null;
    private TextView txtUserTall = null;
    private TextView txtUserBlood = null;
    private TextView txtFirstType = null;
    private TextView txtNickIdeal = null;

    private LinearLayout layoutAttr = null;
    private TextView txtAttrCount = null;
    private TextView txtAttr = null;
    private LinearLayout layoutSexy = null;
    private TextView txtSexyCount = null;
    private TextView txtSexy = null;
    private LinearLayout layoutCute = null;
    private TextView txtCuteCount = null;
    private TextView txtCute = null;
    private LinearLayout layoutPure = null;
    private TextView txtPureCount = null;
    private TextView txtPure = null;
    private TextView txtNoKeyword = null;

    private Button btnIdealAttr = null;
    private Button btnIdealSexy = null;
    private Button btnIdealCute = null;
    private Button btnIdealPure = null;
    private Button btnReport = null;
    private FlowLayout layoutKeyword = null;

    /**
     * Loops for as long as it runs on the hey button, because scaleAnimationListener restarts it
     * from onAnimationEnd.
     */
    private Animation scaleAnimation = null;

    /**
     * Created on the first "speak" response and reused for later ones.
     */
    private HeySpeakDialog speakDialog = null;
    /**
     * A single outgoing message object shared across two steps. onSpeak fills sender, receiver,
     * text and time before the request returns, and the REQUEST_CODE_MEMBER_SPEAK handler adds the
     * room and message index before storing it. A second onSpeak before that reply overwrites the
     * pending fields.
     */
    private TextComment speakComment = null;


    /**
     * Full-size URLs of photos that fit none of the four image views. These are non-"F" photos at
     * position 0 or at positions 4 and up. readMemberInfo clears the list before each refill.
     */
    ArrayList<String> extraImageArray = new ArrayList<>();

    /**
     * Binds every view and attaches its listeners, sends an analytics screen view, creates the
     * HttpManager and reads the extras. No profile request is sent here; that happens in onStart,
     * which runs after this.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with regOnResumeState, regOnPauseState and regOnDestroyState in the matching
        // lifecycle methods, so ActivityStack sees every state change of this screen.
        ActivityStack.getInstance().regOnCreateState(this);
        setContentView(R.layout.hey_your_profile_layout);

        btnExit = (ImageButton) findViewById(R.id.heyyourprofile_btn_exit);
        btnExit.setOnClickListener(this);

        // The same Animation object is later handed to btnHey through setAnimation in
        // readMemberInfo. Its listener restarts it on btnHey, so the listener must be set before
        // the first response arrives.
        scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_dance);
        scaleAnimation.setAnimationListener(scaleAnimationListener);
        btnHey = (Button) findViewById(R.id.heyyourprofile_btn_hey);
        btnHey.setOnClickListener(this);
        // The touch listener only toggles the selected state and returns false, so the click
        // listener still receives the tap.
        btnHey.setOnTouchListener(this);
        layoutKeyword = (FlowLayout) findViewById(R.id.heyyourprofile_layout_keyword);

        imgSex = (ImageView) findViewById(R.id.heyyourprofile_img_sex);
        txtNickname = (TextView) findViewById(R.id.heyyourprofile_txt_nickname);
        txtPhotoCnt = (TextView) findViewById(R.id.heyyourprofile_txt_photocnt);

        txtUserJob = (TextView) findViewById(R.id.heyyourprofile_txt_job);
        txtUserCity = (TextView) findViewById(R.id.heyyourprofile_txt_r);
        txtUserTall = (TextView) findViewById(R.id.heyyourprofile_txt_tall);
        txtUserBlood = (TextView) findViewById(R.id.heyyourprofile_txt_blood);

        txtFirstType = (TextView) findViewById(R.id.heyyourprofile_txt_first_type);
        txtNickIdeal = (TextView) findViewById(R.id.heyyourprofile_txt_nickideal);

        // Each of the four first-type rows sends a selection request when tapped. checkFirstType
        // stops any request once one row carries the tag "1".
        layoutAttr = (LinearLayout) findViewById(R.id.heyyourprofile_layout_attr);
        layoutAttr.setOnClickListener(this);
        txtAttrCount = (TextView) findViewById(R.id.heyyourprofile_txt_attr_count);
        txtAttr = (TextView) findViewById(R.id.heyyourprofile_txt_attr);
        layoutSexy = (LinearLayout) findViewById(R.id.heyyourprofile_layout_sexy);
        layoutSexy.setOnClickListener(this);
        txtSexyCount = (TextView) findViewById(R.id.heyyourprofile_txt_sexy_count);
        txtSexy = (TextView) findViewById(R.id.heyyourprofile_txt_sexy);
        layoutCute = (LinearLayout) findViewById(R.id.heyyourprofile_layout_cute);
        layoutCute.setOnClickListener(this);
        txtCuteCount = (TextView) findViewById(R.id.heyyourprofile_txt_cute_count);
        txtCute = (TextView) findViewById(R.id.heyyourprofile_txt_cute);
        layoutPure = (LinearLayout) findViewById(R.id.heyyourprofile_layout_pure);
        layoutPure.setOnClickListener(this);
        txtPureCount = (TextView) findViewById(R.id.heyyourprofile_txt_pure_count);
        txtPure = (TextView) findViewById(R.id.heyyourprofile_txt_pure);
        txtNoKeyword = (TextView) findViewById(R.id.heyyourprofile_txt_no_keyword);

        // These four buttons get no click listener; readMemberInfo only sets their text and
        // highlights the shown member's ideal type.
        btnIdealAttr = (Button) findViewById(R.id.heyyourprofile_btn_ideal_attr);
        btnIdealSexy = (Button) findViewById(R.id.heyyourprofile_btn_ideal_sexy);
        btnIdealCute = (Button) findViewById(R.id.heyyourprofile_btn_ideal_cute);
        btnIdealPure = (Button) findViewById(R.id.heyyourprofile_btn_ideal_pure);

        btnReport = (Button) findViewById(R.id.heyyourprofile_btn_report);
        btnReport.setOnClickListener(this);
        btnReport.setOnTouchListener(this);

        // The main photo, the two sub photos, the request photo and the photo-count area all open
        // the image slider. Each one puts its own URL first in the list it builds.
        layout_Photo_Main = (RelativeLayout) findViewById(R.id.heyyourprofile_layout_photo_main);
        layout_Photo_Main.setOnClickListener(this);
        imgPhotoMain = (ImageView) findViewById(R.id.heyyourprofile_img_photo_main);

        imgProfileSub1 = (ImageView) findViewById(R.id.heyyourprofile_img_profile_sub1);
        imgProfileSub1.setOnClickListener(this);
        imgProfileSub2 = (ImageView) findViewById(R.id.heyyourprofile_img_profile_sub2);
        imgProfileSub2.setOnClickListener(this);

        layout_photocnt = (LinearLayout) findViewById(R.id.heyyourprofile_layout_photocnt);
        layout_photocnt.setOnClickListener(this);

        imgRequestPhoto = (ImageView) findViewById(R.id.heyyourprofile_img_request_photo);
        imgRequestPhoto.setOnClickListener(this);

        myApplication = HeyApplication.getInstance();
        // Sends one app-view hit under a fixed screen name each time the activity is created.
        Tracker t = myApplication.getTracker(HeyApplication.TrackerName.APP_TRACKER);
        t.setScreenName("상대방 프로필 화면");
        t.send(new HitBuilders.AppViewBuilder().build());

        speakComment = new TextComment();

        // Both callbacks are registered before onStart sends the first request, so no response can
        // arrive without a listener.
        httpManager = new HttpManager(this);
        httpManager.setOnHttpCallback(this);
        httpManager.setOnHttpDownCallback(this);

        // Extras are optional. Without them searchUid stays empty and searchType stays "no".
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            searchUid = bundle.getString(KEY_SEARCH_UID);
            searchType = bundle.getString(KEY_SEARCH_TYPE);
        }
    }

    /**
     * Posts the member-info request on every start, so returning from the slider, chat, store or
     * report flow reloads the whole profile. The response reaches readMemberInfo through
     * onJsonResult_HTTP and m_Handler.
     */
    @Override
    protected void onStart() {
        String send_data = HeyDataObject.getMemberInfo(myApplication.getMyProfile().getUserIdx(), searchUid, "yes", searchType);
        String send_url = HeyWebProtocol.getMemberInfoUrl(this);
        httpManager.sendRequest(send_url, send_data, HeyWebProtocol.REQUEST_CODE_MEMBER_INFO);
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

    /**
     * Gives press feedback by setting the view's selected state on ACTION_DOWN and clearing it on
     * ACTION_UP. Returning false leaves the event to the view's normal handling, so onClick still
     * runs.
     */
    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (!view.isSelected()) {
                    view.setSelected(true);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (view.isSelected()) {
                    view.setSelected(false);
                }
                break;
            }
        }

        return false;
    }

    /**
     * Dispatches on the id of the tapped view. The only views listed here are those that had this
     * activity set as their click listener in onCreate.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.heyyourprofile_btn_exit: {
                finish();
                // Runs right after finish so the closing uses the slide-right pair, matching
                // onBackPressed.
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                break;
            }
            case R.id.heyyourprofile_btn_report: {
                // The dialog reports back through onReportResult, which shows the outcome in a
                // notice dialog.
                HeyReportDialog dialog = new HeyReportDialog(this, searchUid);
                dialog.setOnReportListener(this);
                dialog.show();
                break;
            }
            case R.id.heyyourprofile_btn_hey: {
                // The request kind follows searchHeyType: TYPE_HEY sends "hart", TYPE_DASH sends
                // "speak" and TYPE_BACK sends "back". TYPE_DASH_DONE or an empty state leaves
                // send_data as "".
                String send_data = "";

                if (searchHeyType.equals(TYPE_HEY)) {
                    send_data = HeyDataObject.getSendHeyToPerson(myApplication.getMyProfile().getUserIdx(), searchUid, "hart");
                } else if (searchHeyType.equals(TYPE_DASH)) {
                    send_data = HeyDataObject.getSendHeyToPerson(myApplication.getMyProfile().getUserIdx(), searchUid, "speak");
                } else if (searchHeyType.equals(TYPE_BACK)) {
                    send_data = HeyDataObject.getSendHeyToPerson(myApplication.getMyProfile().getUserIdx(), searchUid, "back");
                }

                String url = HeyWebProtocol.getHeyUrl(this);
                // All three kinds share one URL and request code. The
                // REQUEST_CODE_MATCHING_SEND_HEY case in m_Handler tells them apart by the "stype"
                // field of the reply.
                httpManager.sendRequest(url, send_data, HeyWebProtocol.REQUEST_CODE_MATCHING_SEND_HEY);
                break;
            }
            case R.id.heyyourprofile_layout_photo_main: {
                // Builds the slider list in the order main, sub1, sub2, request photo, then
                // extras. Tags are URLs set by readMemberInfo, and a null tag means no photo was
                // placed there, so it is skipped. For example, a profile with one "F" photo and
                // one other photo gives a two-item list.
                ArrayList<String> imageUrlArray = new ArrayList<>();

                String main_url = (String) imgPhotoMain.getTag();
                if (main_url != null) {
                    imageUrlArray.add(main_url);
                }

                String sub1_url = (String) imgProfileSub1.getTag();
                if (sub1_url != null) {
                    imageUrlArray.add(sub1_url);
                }

                String sub2_url = (String) imgProfileSub2.getTag();
                if (sub2_url != null) {
                    imageUrlArray.add(sub2_url);
                }

                String req_url = (String) imgRequestPhoto.getTag();
                if (req_url != null) {
                    imageUrlArray.add(req_url);
                }

                if (extraImageArray.size() > 0) {
                    imageUrlArray.addAll(extraImageArray);
                }

                Intent intent = new Intent(this, HeyImageSliderActivity.class);
                intent.putStringArrayListExtra(HeyImageSliderActivity.KEY_IMAGES, imageUrlArray);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.stay);
                break;
            }
            // Same list as for the main photo, but the tapped sub1 photo comes first, followed by
            // main, sub2, the request photo and the extras.
            case R.id.heyyourprofile_img_profile_sub1: {
                ArrayList<String> imageUrlArray = new ArrayList<>();

                String sub1_url = (String) imgProfileSub1.getTag();
                if (sub1_url != null) {
                    imageUrlArray.add(sub1_url);
                }

                String main_url = (String) imgPhotoMain.getTag();
                if (main_url != null) {
                    imageUrlArray.add(main_url);
                }

                String sub2_url = (String) imgProfileSub2.getTag();
                if (sub2_url != null) {
                    imageUrlArray.add(sub2_url);
                }

                String req_url = (String) imgRequestPhoto.getTag();
                if (req_url != null) {
                    imageUrlArray.add(req_url);
                }

                if (extraImageArray.size() > 0) {
                    imageUrlArray.addAll(extraImageArray);
                }

                Intent intent = new Intent(this, HeyImageSliderActivity.class);
                intent.putStringArrayListExtra(HeyImageSliderActivity.KEY_IMAGES, imageUrlArray);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.stay);
                break;
            }
            // Here sub2 comes first, then main, sub1, the request photo and the extras.
            case R.id.heyyourprofile_img_profile_sub2: {
                ArrayList<String> imageUrlArray = new ArrayList<>();

                String sub2_url = (String) imgProfileSub2.getTag();
                if (sub2_url != null) {
                    imageUrlArray.add(sub2_url);
                }

                String main_url = (String) imgPhotoMain.getTag();
                if (main_url != null) {
                    imageUrlArray.add(main_url);
                }

                String sub1_url = (String) imgProfileSub1.getTag();
                if (sub1_url != null) {
                    imageUrlArray.add(sub1_url);
                }

                String req_url = (String) imgRequestPhoto.getTag();
                if (req_url != null) {
                    imageUrlArray.add(req_url);
                }

                if (extraImageArray.size() > 0) {
                    imageUrlArray.addAll(extraImageArray);
                }

                Intent intent = new Intent(this, HeyImageSliderActivity.class);
                intent.putStringArrayListExtra(HeyImageSliderActivity.KEY_IMAGES, imageUrlArray);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.stay);
                break;
            }
            // Here the request photo slot leads, followed by main, sub1, sub2 and the extras.
            case R.id.heyyourprofile_img_request_photo: {
                ArrayList<String> imageUrlArray = new ArrayList<>();

                String req_url = (String) imgRequestPhoto.getTag();
                if (req_url != null) {
                    imageUrlArray.add(req_url);
                }

                String main_url = (String) imgPhotoMain.getTag();
                if (main_url != null) {
                    imageUrlArray.add(main_url);
                }

                String sub1_url = (String) imgProfileSub1.getTag();
                if (sub1_url != null) {
                    imageUrlArray.add(sub1_url);
                }

                String sub2_url = (String) imgProfileSub2.getTag();
                if (sub2_url != null) {
                    imageUrlArray.add(sub2_url);
                }

                if (extraImageArray.size() > 0) {
                    imageUrlArray.addAll(extraImageArray);
                }

                Intent intent = new Intent(this, HeyImageSliderActivity.class);
                intent.putStringArrayListExtra(HeyImageSliderActivity.KEY_IMAGES, imageUrlArray);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.stay);
                break;
            }
            // Uses the same order as a tap on the main photo. addAll without a size check gives
            // the same result, because adding an empty list adds nothing.
            case R.id.heyyourprofile_layout_photocnt: {
                ArrayList<String> imageUrlArray = new ArrayList<>();

                String main_url = (String) imgPhotoMain.getTag();
                if (main_url != null) {
                    imageUrlArray.add(main_url);
                }

                String sub1_url = (String) imgProfileSub1.getTag();
                if (sub1_url != null) {
                    imageUrlArray.add(sub1_url);
                }

                String sub2_url = (String) imgProfileSub2.getTag();
                if (sub2_url != null) {
                    imageUrlArray.add(sub2_url);
                }

                String req_url = (String) imgRequestPhoto.getTag();
                if (req_url != null) {
                    imageUrlArray.add(req_url);
                }

                imageUrlArray.addAll(extraImageArray);

                Intent intent = new Intent(this, HeyImageSliderActivity.class);
                intent.putStringArrayListExtra(HeyImageSliderActivity.KEY_IMAGES, imageUrlArray);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.stay);
                break;
            }
            // Row for type "1". It only acts when no row is tagged "1" yet. It then tags and
            // highlights this row at once (blue for a male viewer, red otherwise) and posts the
            // choice. The tag is not cleared in this class, so one choice is allowed per screen
            // instance, and none at all when the server already reported a first type.
            case R.id.heyyourprofile_layout_attr: {
                if (!checkFirstType()) {
                    layoutAttr.setTag("1");
                    if (myApplication.getMyProfile().getUserGender().equals("M")) {
                        layoutAttr.setBackgroundResource(R.drawable.btn_select_field_blue);
                    } else {
                        layoutAttr.setBackgroundResource(R.drawable.btn_select_field_red);
                    }

                    String send_data = HeyDataObject.getIdealPerson(myApplication.getMyProfile().getUserIdx(), searchUid, "1");
                    String send_url = HeyWebProtocol.getHeyUrl(this);
                    httpManager.sendRequest(send_url, send_data, HeyWebProtocol.REQUEST_CODE_MATCHING_IDEALTYPE);
                }
                break;
            }
            // Same flow as the attr row, but this row sends type "2". The same codes are used in
            // firstlist and first_type.
            case R.id.heyyourprofile_layout_sexy: {
                if (!checkFirstType()) {
                    layoutSexy.setTag("1");
                    if (myApplication.getMyProfile().getUserGender().equals("M")) {
                        layoutSexy.setBackgroundResource(R.drawable.btn_select_field_blue);
                    } else {
                        layoutSexy.setBackgroundResource(R.drawable.btn_select_field_red);
                    }

                    String send_data = HeyDataObject.getIdealPerson(myApplication.getMyProfile().getUserIdx(), searchUid, "2");
                    String send_url = HeyWebProtocol.getHeyUrl(this);
                    httpManager.sendRequest(send_url, send_data, HeyWebProtocol.REQUEST_CODE_MATCHING_IDEALTYPE);
                }
                break;
            }
            // Same flow as the attr row, but this row sends type "3".
            case R.id.heyyourprofile_layout_cute: {
                if (!checkFirstType()) {
                    layoutCute.setTag("1");
                    if (myApplication.getMyProfile().getUserGender().equals("M")) {
                        layoutCute.setBackgroundResource(R.drawable.btn_select_field_blue);
                    } else {
                        layoutCute.setBackgroundResource(R.drawable.btn_select_field_red);
                    }

                    String send_data = HeyDataObject.getIdealPerson(myApplication.getMyProfile().getUserIdx(), searchUid, "3");
                    String send_url = HeyWebProtocol.getHeyUrl(this);
                    httpManager.sendRequest(send_url, send_data, HeyWebProtocol.REQUEST_CODE_MATCHING_IDEALTYPE);
                }
                break;
            }
            // Same flow as the attr row, but this row sends type "4".
            case R.id.heyyourprofile_layout_pure: {
                if (!checkFirstType()) {
                    layoutPure.setTag("1");
                    if (myApplication.getMyProfile().getUserGender().equals("M")) {
                        layoutPure.setBackgroundResource(R.drawable.btn_select_field_blue);
                    } else {
                        layoutPure.setBackgroundResource(R.drawable.btn_select_field_red);
                    }

                    String send_data = HeyDataObject.getIdealPerson(myApplication.getMyProfile().getUserIdx(), searchUid, "4");
                    String send_url = HeyWebProtocol.getHeyUrl(this);
                    httpManager.sendRequest(send_url, send_data, HeyWebProtocol.REQUEST_CODE_MATCHING_IDEALTYPE);
                }
                break;
            }
        }
    }

    /**
     * Returns true when any of the four first-type rows has the tag "1", whether onClick or a
     * server response set it. A null tag counts as not selected, and the order of the checks does
     * not change the result.
     */
    protected boolean checkFirstType() {
        boolean isSelected = false;

        String checked = (String) layoutAttr.getTag();
        if (checked != null) {
            if (checked.equals("1")) {
                isSelected = true;
            }
        }

        checked = (String) layoutCute.getTag();
        if (checked != null) {
            if (checked.equals("1")) {
                isSelected = true;
            }
        }

        checked = (String) layoutSexy.getTag();
        if (checked != null) {
            if (checked.equals("1")) {
                isSelected = true;
            }
        }

        checked = (String) layoutPure.getTag();
        if (checked != null) {
            if (checked.equals("1")) {
                isSelected = true;
            }
        }

        return isSelected;
    }

    /**
     * Keeps the hey button pulsing by starting the finished animation on btnHey again. The loop
     * ends only when clearAnimation is called, which readMemberInfo does for the TYPE_DASH_DONE
     * state.
     */
    private Animation.AnimationListener scaleAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            btnHey.startAnimation(animation);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Fills the screen from the member-info JSON, but only when return_code is "S000"; any other
     * code leaves every view as it was. Any missing key, or a non-numeric first_type, throws part
     * way through. The catch blocks below then print the error, leaving the views set before that
     * point updated and the rest untouched.
     */
    protected void readMemberInfo(String recvData) {
        try {
            JSONObject jsonObject = new JSONObject(recvData);
            String returnCode = jsonObject.getString("return_code");

            if (returnCode.equals("S000")) {
                // The results are discarded, but getString still throws when a key is absent, so
                // name and birthday must be present for rendering to go on.
                jsonObject.getString("name");
                String userNickname = jsonObject.getString("nickname");
                jsonObject.getString("birthday");
                String userAge = jsonObject.getString("age");
                String userJob = jsonObject.getString("job");
                String userTall = jsonObject.getString("height");
                String userBlood = jsonObject.getString("blood");
                String userGender = jsonObject.getString("sex");
                String userIdeal = jsonObject.getString("type");
                String userCity = jsonObject.getString("addr_city");
                String heyFlag = jsonObject.getString("flag");

                // The icon follows the shown member's sex. Any value other than "M" gets the woman
                // icon.
                if (userGender.equals("M")) {
                    imgSex.setImageDrawable(getResources().getDrawable(R.drawable.nick_man));
                } else {
                    imgSex.setImageDrawable(getResources().getDrawable(R.drawable.nick_woman));
                }

                // For example, nickname "abc" and age "27" become "abc(27)".
                String temp = String.format("%s(%s)", userNickname, userAge);
                txtNickname.setText(temp);

                // Maps the server flag to a button state. "" and "3" hide the button and stop its
                // pulse; "1", "2" and "4" set hey, dash or back art and start the pulse. Any other
                // value leaves searchHeyType and the button as they were.
                if (heyFlag.equals("")) {
                    searchHeyType = TYPE_DASH_DONE;
                    btnHey.clearAnimation();
                    btnHey.setVisibility(View.GONE);
                } else if (heyFlag.equals("1")) {
                    searchHeyType = TYPE_HEY;
                    btnHey.setBackgroundResource(R.drawable.btn_hey_partner_w);
                    btnHey.setAnimation(scaleAnimation);
                } else if (heyFlag.equals("2")) {
                    searchHeyType = TYPE_DASH;
                    btnHey.setBackgroundResource(R.drawable.btn_dash);
                    btnHey.setAnimation(scaleAnimation);
                } else if (heyFlag.equals("3")) {
                    searchHeyType = TYPE_DASH_DONE;
                    btnHey.clearAnimation();
                    btnHey.setVisibility(View.GONE);
                } else if (heyFlag.equals("4")) {
                    searchHeyType = TYPE_BACK;
                    btnHey.setBackgroundResource(R.drawable.btn_back);
                    btnHey.setAnimation(scaleAnimation);
                }

                // The count shown includes every photo in the array, the main one as well.
                JSONArray photoArray = jsonObject.getJSONArray("profile");
                int photos = photoArray.length();
                txtPhotoCnt.setText(String.valueOf(photos));
                // Cleared because onStart reloads the profile on each start. Without this, extras
                // from earlier loads would pile up in the slider.
                extraImageArray.clear();

                for (int k = 0; k < photoArray.length(); k++) {
                    photoArray.getJSONObject(k).getString("idx");
                    String url = photoArray.getJSONObject(k).getString("url");
                    String flag = photoArray.getJSONObject(k).getString("flag");
                    String thumb = photoArray.getJSONObject(k).getString("thum");
                    // The photo flagged "F" goes to the main view. Other photos are placed by
                    // their array position k, not by a running count: positions 1 to 3 fill sub1,
                    // sub2 and the request photo, and anything else goes to extraImageArray. For
                    // example, [F, N, N, N, N] gives main, sub1, sub2, the request photo and one
                    // extra. Each view shows the thumbnail while its tag keeps the full URL for
                    // the slider.
                    if (flag.equals("F")) {
                        Picasso.with(this).load(Uri.parse(thumb)).fit().into(imgPhotoMain);
                        imgPhotoMain.setTag(url);
                    } else {
                        if (k == 1) {
                            Picasso.with(this).load(Uri.parse(thumb)).fit().into(imgProfileSub1);
                            imgProfileSub1.setTag(url);
                        } else if (k == 2) {
                            Picasso.with(this).load(Uri.parse(thumb)).fit().into(imgProfileSub2);
                            imgProfileSub2.setTag(url);
                        } else if (k == 3) {
                            Picasso.with(this).load(Uri.parse(thumb)).fit().into(imgRequestPhoto);
                            imgRequestPhoto.setTag(url);
                        } else {
                            extraImageArray.add(url);
                        }
                    }
                }

                // Html.fromHtml renders the nickname and the fixed label in white bold. The text
                // is set on every successful load.
                String content = String.format("<font color='#ffffff'><b>%s</b></font> <font color='#ffffff'><b>%s</b></font> ", userNickname,
                        getString(R.string.myprofile_first_select));
                txtFirstType.setText(Html.fromHtml(content));

                // Each firstlist entry carries a type from "1" to "4" and a count. That count goes
                // into the matching row, under a label chosen by the viewer's own gender, not by
                // the shown member's. first_type "0" skips the loop.
                String firstType = jsonObject.getString("first_type");
                JSONArray firstList = jsonObject.getJSONArray("firstlist");

                if (!firstType.equals("0") && (firstList != null)) {
                    for (int k = 0; k < firstList.length(); k++) {
                        String type = firstList.getJSONObject(k).getString("type");
                        String count = firstList.getJSONObject(k).getString("count");

                        if (type.equals("1")) {
                            if (myApplication.getMyProfile().getUserGender().equals("M")) {
                                temp = getResources().getString(R.string.myprofile_men_attr);
                            } else {
                                temp = getResources().getString(R.string.myprofile_women_attr);
                            }
                            txtAttr.setText(temp);
                            txtAttrCount.setText(count);
                        } else if (type.equals("2")) {
                            if (myApplication.getMyProfile().getUserGender().equals("M")) {
                                temp = getResources().getString(R.string.myprofile_men_sexy);
                            } else {
                                temp = getResources().getString(R.string.myprofile_women_sexy);
                            }
                            txtSexy.setText(temp);
                            txtSexyCount.setText(count);
                        } else if (type.equals("3")) {
                            if (myApplication.getMyProfile().getUserGender().equals("M")) {
                                temp = getResources().getString(R.string.myprofile_men_cute);
                            } else {
                                temp = getResources().getString(R.string.myprofile_women_cute);
                            }
                            txtCute.setText(temp);
                            txtCuteCount.setText(count);
                        } else if (type.equals("4")) {
                            if (myApplication.getMyProfile().getUserGender().equals("M")) {
                                temp = getResources().getString(R.string.myprofile_men_pure);
                            } else {
                                temp = getResources().getString(R.string.myprofile_women_pure);
                            }
                            txtPure.setText(temp);
                            txtPureCount.setText(count);
                        }
                    }
                }

                LinearLayout selectedFirst = null;

                // Integer.valueOf throws NumberFormatException on non-numeric text. The outer
                // catch of Exception takes it, so job, city, ideal type and interests are not
                // shown. A value of "0" matches no row, and all four stay off.
                if (Integer.valueOf(firstType) == 1) {
                    selectedFirst = layoutAttr;
                } else if (Integer.valueOf(firstType) == 2) {
                    selectedFirst = layoutSexy;
                } else if (Integer.valueOf(firstType) == 3) {
                    selectedFirst = layoutCute;
                } else if (Integer.valueOf(firstType) == 4) {
                    selectedFirst = layoutPure;
                }

                // All four backgrounds are reset before one is highlighted, so at most one row
                // looks selected. Tags are not reset, so a row tagged "1" earlier keeps it, and
                // checkFirstType keeps returning true.
                layoutAttr.setBackgroundResource(R.drawable.bg_management_off);
                layoutSexy.setBackgroundResource(R.drawable.bg_management_off);
                layoutCute.setBackgroundResource(R.drawable.bg_management_off);
                layoutPure.setBackgroundResource(R.drawable.bg_management_off);

                if (selectedFirst != null) {
                    selectedFirst.setTag("1");
                    if (myApplication.getMyProfile().getUserGender().equals("M")) {
                        selectedFirst.setBackgroundResource(R.drawable.btn_select_field_blue);
                    } else {
                        selectedFirst.setBackgroundResource(R.drawable.btn_select_field_red);
                    }
                }

                txtUserJob.setText(userJob);
                txtUserCity.setText(userCity);
                // Height and blood type get a unit or label string from resources appended; the
                // raw values are shown as received.
                txtUserTall.setText(userTall + getString(R.string.myprofile_tall_label));
                txtUserBlood.setText(userBlood + getString(R.string.myprofile_blood_label));

                temp = String.format("%s %s", userNickname, getString(R.string.myprofile_ideal_you));
                txtNickIdeal.setText(temp);

                // The shown member's ideal type, "1" to "4", picks a button. Any other value
                // leaves all four buttons off.
                Button type_ideal = null;
                if (userIdeal.equals("1")) {
                    type_ideal = btnIdealAttr;
                } else if (userIdeal.equals("2")) {
                    type_ideal = btnIdealSexy;
                } else if (userIdeal.equals("3")) {
                    type_ideal = btnIdealCute;
                } else if (userIdeal.equals("4")) {
                    type_ideal = btnIdealPure;
                }

                btnIdealAttr.setBackgroundResource(R.drawable.bg_management_off);
                btnIdealSexy.setBackgroundResource(R.drawable.bg_management_off);
                btnIdealCute.setBackgroundResource(R.drawable.bg_management_off);
                btnIdealPure.setBackgroundResource(R.drawable.bg_management_off);

                // Labels and highlight colour depend on the shown member's gender. A male member
                // gets the female-type labels and a blue highlight; anyone else gets the male-type
                // labels and a red highlight.
                if (userGender.equals("M")) {
                    btnIdealAttr.setText(getResources().getString(R.string.sendmail_type_female_attr));
                    btnIdealSexy.setText(getResources().getString(R.string.sendmail_type_female_person));
                    btnIdealCute.setText(getResources().getString(R.string.sendmail_type_female_cute));
                    btnIdealPure.setText(getResources().getString(R.string.sendmail_type_female_personality));
                    if (type_ideal != null) {
                        type_ideal.setBackgroundResource(R.drawable.btn_select_field_blue);
                    }
                } else {
                    btnIdealAttr.setText(getResources().getString(R.string.sendmail_type_male_attr));
                    btnIdealSexy.setText(getResources().getString(R.string.sendmail_type_male_person));
                    btnIdealCute.setText(getResources().getString(R.string.sendmail_type_male_cute));
                    btnIdealPure.setText(getResources().getString(R.string.sendmail_type_male_personality));
                    if (type_ideal != null) {
                        type_ideal.setBackgroundResource(R.drawable.btn_select_field_red);
                    }
                }

                // isNull is true both for a missing key and for a JSON null, and either one skips
                // the interest section. Old chips and the no-keyword text are replaced only when
                // the new array is non-empty. An empty array leaves the earlier state on screen.
                if (!jsonObject.isNull("interest")) {
                    JSONArray array = jsonObject.getJSONArray("interest");

                    if (array.length() > 0) {
                        txtNoKeyword.setVisibility(View.GONE);
                        layoutKeyword.removeAllViews();
                    }

                    for (int k = 0; k < array.length(); k++) {
                        JSONObject object = array.getJSONObject(k);
                        String keywordIdx = "0";
                        String keywordName = object.getString("interest");
                        String keywordFlag = object.getString("flag");

                        LinearLayout layout = null;
                        // Flag "1" styles the chip as shared; any other flag gets the plain style.
                        if (keywordFlag.equals("1")) {
                            layout = addMyKeyword(keywordIdx, keywordName, true);
                        } else {
                            layout = addMyKeyword(keywordIdx, keywordName, false);
                        }

                        layoutKeyword.addView(layout);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one interest chip: a horizontal wrapper holding a Button with the keyword text.
     * isSame picks white text on bg_keyword_same, and otherwise reddish text on bg_keyword. The
     * float passed to setTextSize is in scaled pixels. The wrapper needs layoutKeyword to be bound
     * already, because its layout params come from that FlowLayout.
     */
    public LinearLayout addMyKeyword(String idx, String keyword, boolean isSame) {
        LinearLayout llRetKeywordLayout = new LinearLayout(HeyYourProfileActivity.this);
        llRetKeywordLayout.setOrientation(LinearLayout.HORIZONTAL);
        llRetKeywordLayout.setGravity(Gravity.CENTER_VERTICAL);

        Button btn_keyword = new Button(HeyYourProfileActivity.this);
        LinearLayout.LayoutParams txt_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        btn_keyword.setLayoutParams(txt_params);
        btn_keyword.setText(keyword);
        btn_keyword.setTextSize(13.565f);
        btn_keyword.setGravity(Gravity.CENTER);

        if (isSame) {
            btn_keyword.setTextColor(Color.parseColor("#ffffff"));
            btn_keyword.setBackgroundResource(R.drawable.bg_keyword_same);
        } else {
            btn_keyword.setTextColor(Color.parseColor("#ee6363"));
            btn_keyword.setBackgroundResource(R.drawable.bg_keyword);
        }

        llRetKeywordLayout.addView(btn_keyword);

        // set layout params now using container info
        ViewGroup.LayoutParams params = new FlowLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        FlowLayout.LayoutParams generated = layoutKeyword.generateLayoutParams(params);
        // customize layout margins
        generated.leftMargin = 5;
        // These margins are assigned straight to the params fields, so they are raw pixels, not
        // density-scaled values.
        generated.topMargin = 10;
        llRetKeywordLayout.setLayoutParams(generated);

        return llRetKeywordLayout;
    }


    /**
     * Uses the same slide-right transition as the exit button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * Posts the download result to m_Handler with the file path under FILE_PATH. m_Handler's
     * switch only acts on the four request codes, so a flag matching none of them is dropped.
     */
    @Override
    public void onDownloadFile(String url, String path, int flag) {
        Message message = m_Handler.obtainMessage();
        message.what = flag;

        Bundle bundle = new Bundle();
        bundle.putString("FILE_PATH", path);
        message.setData(bundle);
        m_Handler.sendMessage(message);
    }

    /**
     * Every JSON response enters here and is passed on as a Message keyed by its request code. The
     * no-argument Handler was created during construction of the activity, so handleMessage runs
     * on that thread, which is where the views are touched.
     */
    @Override
    public void onJsonResult_HTTP(String json, int flag) {
        Message message = m_Handler.obtainMessage();
        message.what = flag;

        Bundle bundle = new Bundle();
        bundle.putString("data", json);
        message.setData(bundle);
        m_Handler.sendMessage(message);
    }

    @Override
    public void onClickOk(int iType) {
        switch (iType) {
            case HeyNoticeDialog.RETURN_HEY_BACK: {
                // Opens the chat request screen with the title "nick(age)", the room index, the
                // main photo URL (null if no main photo was placed) and the member id.
                String title = String.format("%s(%s)", chatUserNick, chatUserAge);
                Intent req_intent = new Intent(this, HeyChatRequestActivity.class);
                req_intent.putExtra("TITLE", title);
                req_intent.putExtra("NICK", chatUserNick);
                req_intent.putExtra("ROOM", chatRoomIdx);
                req_intent.putExtra("PROFILE", (String) imgPhotoMain.getTag());
                req_intent.putExtra("UID", searchUid);
                startActivity(req_intent);
                overridePendingTransition(R.anim.fadein, R.anim.stay);
                break;
            }
            case HeyNoticeDialog.RETURN_HEY_SPEAK: {
                // After the speak-sent dialog is confirmed, the dash state ends and the button is
                // hidden. This only happens when the current state is TYPE_DASH.
                if (searchHeyType.equals(TYPE_DASH)) {
                    searchHeyType = TYPE_DASH_DONE;
                    btnHey.setVisibility(View.GONE);
                }
                break;
            }
            case HeyNoticeDialog.RETURN_EXIST_ROOM: {
                String title = String.format("%s(%s)", chatUserNick, chatUserAge);

                // For an existing room, "Y" opens the text chat directly; any other value opens
                // the request screen with the same data the back flow uses.
                if (chatOpenChat.equals("Y")) {
                    Intent intent = new Intent(this, HeyTextChatActivity.class);
                    intent.putExtra("ROOM_IDX", chatRoomIdx);
                    intent.putExtra("USER_IDX", searchUid);
                    intent.putExtra("USER_NICK", title);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fadein, R.anim.stay);
                } else {
                    Intent intent = new Intent(this, HeyChatRequestActivity.class);
                    intent.putExtra("TITLE", title);
                    intent.putExtra("NICK", chatUserNick);
                    intent.putExtra("ROOM", chatRoomIdx);
                    intent.putExtra("PROFILE", (String) imgPhotoMain.getTag());
                    intent.putExtra("UID", searchUid);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fadein, R.anim.stay);
                }
                break;
            }
        }
    }

    @Override
    public void onClickYes(int iType) {
        switch (iType) {
            case HeyNoticeDialog.RETURN_HEY_BILL: {      // Hey 요청시 에러 난 경우.
                Intent intent = new Intent(this, HeyStoreActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.stay);
                break;
            }
        }
    }

    /**
     * Declining a confirm dialog needs no action beyond the dialog closing itself.
     */
    @Override
    public void onClickNo(int iType) {

    }

    @Override
    public void onReportResult(String returnCode) {
        String showMsg;
        if (returnCode.equals("S000")) {
            showMsg = getString(R.string.userreport_submit_success);
        } else {
            showMsg = String.format("%s [%s]", getString(R.string.userreport_submit_fail), returnCode);
        }

        HeyNoticeDialog dialog = new HeyNoticeDialog(this);
        dialog.setDialogType(HeyNoticeDialog.TYPE_OK);
        dialog.setMessage(showMsg);
        dialog.show();
    }

    @Override
    public void onSpeak(String puid, String msg) {
        try {
            String send_data = HeyDataObject.getSpeak(myApplication.getMyProfile().getUserIdx(), puid, msg);
            String send_url = HeyWebProtocol.getHeyUrl(this);
            httpManager.sendRequest(send_url, send_data, HeyWebProtocol.REQUEST_CODE_MEMBER_SPEAK);

            speakComment.setAlignType(TextComment.Comment_Right);
            speakComment.setDateLine(MatrixUtil.getCurrentDate());
            speakComment.setTimeLine(MatrixUtil.getCurrentTime());
            speakComment.setFromUser(myApplication.getMyProfile().getUserIdx());
            speakComment.setToUser(puid);
            speakComment.setUnread(TextComment.MSG_UNREAD);
            speakComment.setComment(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches messages posted by onJsonResult_HTTP according to the request code stored in
     * what. Each case reads the response text from the "data" key of the bundle.
     */
    private Handler m_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HeyWebProtocol.REQUEST_CODE_MEMBER_INFO: {
                    Bundle bundle = msg.getData();
                    String recvData = bundle.getString("data");
                    readMemberInfo(recvData);
                    break;
                }
                // Response to a first-type choice made in onClick. It repeats the first-type part
                // of readMemberInfo: counts, labels and the single highlighted row. Only
                // JSONException is caught in this block.
                case HeyWebProtocol.REQUEST_CODE_MATCHING_IDEALTYPE: {
                    Bundle bundle = msg.getData();
                    String recvData = bundle.getString("data");

                    try {
                        JSONObject jsonObject = new JSONObject(recvData);
                        String returnCode = jsonObject.getString("return_code");
                        // uid and search_uid are read only to require their presence; a missing
                        // one throws before the return code is acted on.
                        jsonObject.getString("uid");
                        jsonObject.getString("search_uid");

                        // On any other code, the tapped row keeps the tag and colour onClick gave
                        // it, so no further choice can be sent.
                        if (returnCode.equals("S000")) {
                            String selectType = jsonObject.getString("first_type");
                            JSONArray ideallist = jsonObject.getJSONArray("firstlist");

                            if (!selectType.equals("0") && (ideallist != null)) {
                                for (int k = 0; k < ideallist.length(); k++) {
                                    String type = ideallist.getJSONObject(k).getString("type");
                                    String count = ideallist.getJSONObject(k).getString("count");
                                    String ideallabel = "";

                                    if (type.equals("1")) {
                                        if (myApplication.getMyProfile().getUserGender().equals("M")) {
                                            ideallabel = getResources().getString(R.string.myprofile_men_attr);
                                        } else {
                                            ideallabel = getResources().getString(R.string.myprofile_women_attr);
                                        }
                                        txtAttr.setText(ideallabel);
                                        txtAttrCount.setText(count);
                                    } else if (type.equals("2")) {
                                        if (myApplication.getMyProfile().getUserGender().equals("M")) {
                                            ideallabel = getResources().getString(R.string.myprofile_men_sexy);
                                        } else {
                                            ideallabel = getResources().getString(R.string.myprofile_women_sexy);
                                        }
                                        txtSexy.setText(ideallabel);
                                        txtSexyCount.setText(count);
                                    } else if (type.equals("3")) {
                                        if (myApplication.getMyProfile().getUserGender().equals("M")) {
                                            ideallabel = getResources().getString(R.string.myprofile_men_cute);
                                        } else {
                                            ideallabel = getResources().getString(R.string.myprofile_women_cute);
                                        }
                                        txtCute.setText(ideallabel);
                                        txtCuteCount.setText(count);
                                    } else if (type.equals("4")) {
                                        if (myApplication.getMyProfile().getUserGender().equals("M")) {
                                            ideallabel = getResources().getString(R.string.myprofile_men_pure);
                                        } else {
                                            ideallabel = getResources().getString(R.string.myprofile_women_pure);
                                        }
                                        txtPure.setText(ideallabel);
                                        txtPureCount.setText(count);
                                    }
                                }
                            }

                            LinearLayout selectedFirst = null;
                            if (Integer.valueOf(selectType) == 1) {
                                selectedFirst = layoutAttr;
                            } else if (Integer.valueOf(selectType) == 2) {
                                selectedFirst = layoutSexy;
                            } else if (Integer.valueOf(selectType) == 3) {
                                selectedFirst = layoutCute;
                            } else if (Integer.valueOf(selectType) == 4) {
                                selectedFirst = layoutPure;
                            }

                            layoutAttr.setBackgroundResource(R.drawable.bg_management_off);
                            layoutSexy.setBackgroundResource(R.drawable.bg_management_off);
                            layoutCute.setBackgroundResource(R.drawable.bg_management_off);
                            layoutPure.setBackgroundResource(R.drawable.bg_management_off);

                            if (selectedFirst != null) {
                                selectedFirst.setTag("1");
                                if (myApplication.getMyProfile().getUserGender().equals("M")) {
                                    selectedFirst.setBackgroundResource(R.drawable.btn_select_field_blue);
                                } else {
                                    selectedFirst.setBackgroundResource(R.drawable.btn_select_field_red);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case HeyWebProtocol.REQUEST_CODE_MATCHING_SEND_HEY: {
                    Bundle bundle = msg.getData();
                    String recvData = bundle.getString("data");

                    try {
                        JSONObject jsonObject = new JSONObject(recvData);
                        String returnCode = jsonObject.getString("return_code");
                        jsonObject.getString("uid");

                        if (returnCode.equals("S000")) {
                            String showType = jsonObject.getString("stype");
                            String returnHeart = jsonObject.getString("hart");
                            // The viewer's heart balance is replaced with the value in the reply
                            // before any branch runs.
                            myApplication.getMyProfile().setHeart(returnHeart);

                            // Successful hey: shows a confirmation, then moves the button to the
                            // dash state. The two steps on searchHeyType leave it at TYPE_DASH
                            // with the dash background, whatever it held before.
                            if (showType.equals("hart")) {      // Hey 요청 성공 시.
                                HeyNoticeDialog notice = new HeyNoticeDialog(HeyYourProfileActivity.this);
                                notice.setDialogType(HeyNoticeDialog.TYPE_OK);
                                notice.setMessage(getString(R.string.matching_suc_msg1));
                                notice.setSubMessage(getString(R.string.matching_suc_msg2));
                                notice.show();

                                searchHeyType = TYPE_HEY;
                                if (searchHeyType.equals(TYPE_HEY)) {
                                    searchHeyType = TYPE_DASH;
                                    btnHey.setBackgroundResource(R.drawable.btn_dash);
                                }
                            } else if (showType.equals("speak")) {
                                // Successful dash: opens the speak dialog for this member unless
                                // it is already showing. Text entered there comes back through
                                // onSpeak.
                                if (speakDialog == null) {
                                    speakDialog = new HeySpeakDialog(HeyYourProfileActivity.this);
                                    speakDialog.setOnSpeakListener(HeyYourProfileActivity.this);
                                }

                                if (!speakDialog.isShowing()) {
                                    speakDialog.setUserIdx(searchUid);
                                    speakDialog.show();
                                }
                            } else if (showType.equals("back")) {
                                // Successful back: stores the room, nickname and age. The dialog
                                // returns RETURN_HEY_BACK, so its OK opens the chat request screen
                                // through onClickOk.
                                chatRoomIdx = jsonObject.getString("chat_idx");
                                chatUserNick = jsonObject.getString("nickname");
                                chatUserAge = jsonObject.getString("age");

                                HeyNoticeDialog notice = new HeyNoticeDialog(HeyYourProfileActivity.this);
                                notice.setDialogType(HeyNoticeDialog.TYPE_OK);
                                notice.setOnNoticeListener(HeyYourProfileActivity.this);
                                notice.setReturnType(HeyNoticeDialog.RETURN_HEY_BACK);
                                notice.setMessage(getString(R.string.hey_back_ok1));
                                notice.setSubMessage(getString(R.string.hey_back_ok2));
                                notice.show();
                            }
                        } else if (returnCode.equals("C001")) {
                            String title_msg = jsonObject.getString("msg");
                            String smsg = jsonObject.getString("smsg");
                            chatRoomIdx = jsonObject.getString("chat_idx");
                            chatUserNick = jsonObject.getString("nickname");
                            chatUserAge = jsonObject.getString("age");
                            chatOpenChat = jsonObject.getString("open_chat");

                            HeyNoticeDialog notice = new HeyNoticeDialog(HeyYourProfileActivity.this);
                            notice.setDialogType(HeyNoticeDialog.TYPE_OK);
                            notice.setOnNoticeListener(HeyYourProfileActivity.this);
                            notice.setReturnType(HeyNoticeDialog.RETURN_EXIST_ROOM);
                            notice.setMessage(title_msg);
                            notice.setSubMessage(smsg);
                            notice.show();
                        } else if (returnCode.equals("C002")) {
                            String title_msg = jsonObject.getString("msg");
                            String smsg = jsonObject.getString("smsg");

                            HeyNoticeDialog noticeDialog = new HeyNoticeDialog(HeyYourProfileActivity.this);
                            noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
                            noticeDialog.setIconType(HeyNoticeDialog.ICON_SPEAK);
                            noticeDialog.setMessage(title_msg);
                            noticeDialog.setSubMessage(smsg);
                            noticeDialog.show();
                        } else if (returnCode.equals("C003")) {
                            HeyNoticeDialog noticeDialog = new HeyNoticeDialog(HeyYourProfileActivity.this);
                            noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
                            noticeDialog.setIconType(HeyNoticeDialog.ICON_EXCLAMATION);
                            noticeDialog.setMessage(getString(R.string.matching_fail_msg4_payed));
                            noticeDialog.show();
                        } else if (returnCode.equals("C006")) {
                            HeyNoticeDialog noticeDialog = new HeyNoticeDialog(HeyYourProfileActivity.this);
                            noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
                            noticeDialog.setIconType(HeyNoticeDialog.ICON_EXCLAMATION);
                            noticeDialog.setMessage(getString(R.string.hey_back_floating_professional));
                            noticeDialog.show();
                        } else if (returnCode.equals("B002")) {
                            HeyNoticeDialog noticeDialog = new HeyNoticeDialog(HeyYourProfileActivity.this);
                            noticeDialog.setDialogType(HeyNoticeDialog.TYPE_CONFIRM);
                            noticeDialog.setOnNoticeListener(HeyYourProfileActivity.this);
                            noticeDialog.setReturnType(HeyNoticeDialog.RETURN_HEY_BILL);
                            noticeDialog.setMessage(getString(R.string.matching_fail_msg1));
                            noticeDialog.setSubMessage(getString(R.string.matching_fail_msg2_balance));
                            noticeDialog.setConfirmNoText(getString(R.string.heropopup_buttontitle_cancel));
                            noticeDialog.setConfirmYesText(getString(R.string.heropopup_buttontitle_credit));
                            noticeDialog.show();
                        } else if (returnCode.equals("B007")) {
                            HeyNoticeDialog noticeDialog = new HeyNoticeDialog(HeyYourProfileActivity.this);
                            noticeDialog.setDialogType(HeyNoticeDialog.TYPE_CONFIRM);
                            noticeDialog.setOnNoticeListener(HeyYourProfileActivity.this);
                            noticeDialog.setReturnType(HeyNoticeDialog.RETURN_HEY_BILL);
                            noticeDialog.setMessage(getString(R.string.matching_fail_msg3_younger));
                            noticeDialog.setSubMessage(getString(R.string.matching_fail_msg2_hearts));
                            noticeDialog.setConfirmNoText(getString(R.string.heropopup_buttontitle_cancel));
                            noticeDialog.setConfirmYesText(getString(R.string.heropopup_buttontitle_credit));
                            noticeDialog.show();
                        } else if (returnCode.equals("B008")) {
                            HeyNoticeDialog noticeDialog = new HeyNoticeDialog(HeyYourProfileActivity.this);
                            noticeDialog.setDialogType(HeyNoticeDialog.TYPE_CONFIRM);
                            noticeDialog.setOnNoticeListener(HeyYourProfileActivity.this);
                            noticeDialog.setReturnType(HeyNoticeDialog.RETURN_HEY_BILL);
                            noticeDialog.setMessage(getString(R.string.matching_fail_msg4_balance));
                            noticeDialog.setConfirmNoText(getString(R.string.heropopup_buttontitle_cancel));
                            noticeDialog.setConfirmYesText(getString(R.string.heropopup_buttontitle_credit));
                            noticeDialog.show();
                        } else {
                            String returnMsg = jsonObject.getString("msg");
                            HeyNoticeDialog noticeDialog = new HeyNoticeDialog(HeyYourProfileActivity.this);
                            noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
                            noticeDialog.setMessage(returnMsg);
                            noticeDialog.show();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    break;
                }
                // Reply to a message sent through onSpeak. On "S000" it stores a date timeline row
                // and then the pending speakComment in the local chat database, both under the
                // room the server returned. The timeline row is inserted first so it comes before
                // the message.
                case HeyWebProtocol.REQUEST_CODE_MEMBER_SPEAK: {
                    Bundle bundle = msg.getData();
                    String recvData = bundle.getString("data");

                    try {
                        JSONObject jsonObject = new JSONObject(recvData);
                        String returnCode = jsonObject.getString("return_code");
                        jsonObject.getString("uid");
                        if (returnCode.equals("S000")) {
                            String chat_idx = jsonObject.getString("chat_idx");
                            String idx = jsonObject.getString("chat_list_idx");

                            TextChatDBHelper dbHelper = new TextChatDBHelper(HeyYourProfileActivity.this);
                            TextComment timeLine = new TextComment(TextComment.Comment_Timeline, "", MatrixUtil.getCurrentDate(),
                                    MatrixUtil.getCurrentTime());
                            timeLine.setChatRoom(chat_idx);
                            timeLine.setComment(MatrixUtil.getCurrentDate());

                            dbHelper.insertComment(timeLine);

                            speakComment.setChatRoom(chat_idx);
                            speakComment.setMsgIdx(idx);
                            dbHelper.insertComment(speakComment);

                            // The dialog returns RETURN_HEY_SPEAK, so its OK hides the hey button
                            // through onClickOk.
                            HeyNoticeDialog noticeDialog = new HeyNoticeDialog(HeyYourProfileActivity.this);
                            noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
                            noticeDialog.setOnNoticeListener(HeyYourProfileActivity.this);
                            noticeDialog.setReturnType(HeyNoticeDialog.RETURN_HEY_SPEAK);
                            noticeDialog.setMessage(getString(R.string.matching_speak_msg1));
                            noticeDialog.setSubMessage(getString(R.string.matching_speak_msg2));
                            noticeDialog.show();
                        } else if (returnCode.equals("C001")) {
                            HeyNoticeDialog noticeDialog = new HeyNoticeDialog(HeyYourProfileActivity.this);
                            noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
                            noticeDialog.setIconType(HeyNoticeDialog.ICON_SPEAK);
                            noticeDialog.setMessage(getString(R.string.detail_profile_insert_photo));
                            noticeDialog.setSubMessage(getString(R.string.detail_profile_insert_photo_sub));
                            noticeDialog.show();
                        } else if (returnCode.equals("C002")) {
                            HeyNoticeDialog noticeDialog = new HeyNoticeDialog(HeyYourProfileActivity.this);
                            noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
                            noticeDialog.setIconType(HeyNoticeDialog.ICON_SPEAK);
                            noticeDialog.setMessage(getString(R.string.mychat_dash_floating));
                            noticeDialog.setSubMessage(getString(R.string.mychat_dash_floating_msg2));
                            noticeDialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    };
}
