/*
 * Runs a member-information screen: the user enters name, nickname, job, birthday, height, blood
 * type, gender and an ideal type, adds a main photo and extra photos, then sends a join request.
 * Edits, clicks and dialog picks all end in checkInputValue, which enables OK only when the main
 * photo tag and every field are set. A photo goes from createPictureDialog through a camera,
 * gallery or crop activity to onActivityResult, then through rotatePicture and an HttpManager
 * upload. pictureType, profile_imageIdx and profile_temp_file carry the choice between those
 * steps. Network and upload callbacks become Messages for m_Handler, which updates the views on
 * the main thread, and readMemberInfo prefills the form when a user index already exists.
 */
package co.kr.welbevik.hey;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.simonvt.numberpicker.NumberPicker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, focus and radio listener, receives the HttpManager JSON, download and
 * upload callbacks, and gets button results from HeyNoticeDialog through INoticeDialogListener.
 */
public class HeyMemberShipActivity extends Activity implements
        View.OnClickListener,
        View.OnFocusChangeListener,
        RadioGroup.OnCheckedChangeListener,
        IHttpCallback,
        IHttpDownload,
        IHttpUpload,
        INoticeDialogListener
{
    /**
     * Values of pictureType. PICTURE_MAIN sends a camera or gallery picture through the square
     * crop and builds an upload URL without the stype=S parameter; PICTURE_ETC uploads the picture
     * directly with stype=S.
     */
    private final int PICTURE_MAIN = 5000;
    private final int PICTURE_ETC = 5001;

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them alongside the
     * Crop library's own REQUEST_PICK and REQUEST_CROP codes.
     */
    private final int PICK_PICTURE_CAMERA = 0xC8;
    private final int PICK_PICTURE_GALLARY = 0xC9;
    private final int PICK_PICTURE_CROP = 0xCA;

    private final int WEB_IMAGE_DOWN = 2000;

    private HeyApplication myApplication = null;

    /**
     * Row holding the photo thumbnails: addUIProfile inserts new thumbnails before its last child,
     * and the OK handler reads the extra photo indexes from its children, starting at index 1.
     */
    private LinearLayout layout_Photo = null;
    /**
     * Main photo view; its tag holds the server index of the main photo once one is known, and a
     * null tag keeps OK disabled.
     */
    private ImageView btnAddMain = null;
    private ImageButton btnAddProfile = null;

    private EditText editUserName = null;
    private EditText editNickName = null;
    private EditText editBirthday = null;
    private EditText editJob= null;
    private EditText editUserTall = null;
    private EditText editUserBlood = null;

    private RadioGroup radioGroup_sexual = null;
    /**
     * Ideal type group; its checked id feeds the join request, while each button's selected state
     * feeds checkInputValue.
     */
    private RadioGroup radioGroup_idealType = null;

    /**
     * Status icons beside each field; the check methods switch them between the check and delete
     * drawables.
     */
    private ImageView imgCheckName = null;
    private ImageView imgCheckNickName = null;
    private ImageView imgCheckBirthday = null;
    private ImageView imgCheckJob = null;
    private ImageView imgCheckTall = null;
    private ImageView imgCheckBlood = null;

    private RadioButton radio_ideal_attr = null;
    private RadioButton radio_ideal_sexy = null;
    private RadioButton radio_ideal_cute = null;
    private RadioButton radio_ideal_pure = null;

    private Button btnBack = null;
    private Button btnNext = null;

    /**
     * Target file for the current photo pick: named in createPictureDialog, written by the camera
     * or by the gallery copy, and deleted and set to null when an upload ends.
     */
    private File profile_temp_file = null;
    /**
     * Sends JSON requests and file uploads; replies come back through the IHttp callbacks further
     * down.
     */
    private HttpManager httpManager = null;
    private MatrixLocationManager locationManager = null;

    /**
     * Running upload counters: onUploadStarted resets them, onUploadTransferred adds each chunk to
     * uploadTransSize, and the progress dialog uses uploadTotalSize as its maximum.
     */
    private long uploadTotalSize = 0;
    private int uploadTransSize = 0;

    /**
     * Slot number sent as the no= upload parameter. btnAddProfile sets it to the thumbnail row's
     * child count minus one, changeClickListener sets it from the main photo tag, and the end of
     * an upload resets it to 0.
     */
    private int profile_imageIdx = 0;
    /**
     * Holds PICTURE_MAIN or PICTURE_ETC; it is set before the picture dialog opens and read again
     * in onActivityResult to choose between crop and direct upload and between the two URL forms.
     */
    private int pictureType = 0;

    /**
     * Read from the default SharedPreferences in onCreate. memberType goes into the temp file
     * names and the act= upload parameter, and both values go into the join request.
     */
    private String memberType = "";
    private String memberId = "";

    /**
     * Created on the first progress message of each upload and cleared when an upload starts or
     * ends.
     */
    private ProgressDialog uploadProgressDlg = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memberinfo);

        // Reports a screen view to the application's analytics tracker.
        myApplication = HeyApplication.getInstance();
        Tracker tracker = myApplication.getTracker(HeyApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName("회원정보 입력");
        tracker.send(new HitBuilders.AppViewBuilder().build());

        // Used when OK is pressed to check whether GPS is on and, from the GPS notice, to turn it
        // on.
        locationManager = new MatrixLocationManager(this);

        layout_Photo = (LinearLayout)findViewById(R.id.layout_Photo);

        btnAddMain = (ImageView)findViewById(R.id.btnAddMain);
        // The main photo uses changeClickListener rather than this activity's onClick, so tapping
        // it starts the change-main-picture path.
        btnAddMain.setOnClickListener(changeClickListener);

        btnAddProfile = (ImageButton)findViewById(R.id.btnAddProfile);
        btnAddProfile.setOnClickListener(this);

        editUserName = (EditText)findViewById(R.id.editUserName);
        editUserName.addTextChangedListener(onNameWatcher);

        editNickName = (EditText)findViewById(R.id.editNickName);
        editNickName.addTextChangedListener(onNickNameWatcher);

        editJob = (EditText)findViewById(R.id.editJob);
        editJob.addTextChangedListener(onJobWatcher);

        editBirthday = (EditText)findViewById(R.id.editBirthday);
        // TYPE_NULL keeps the soft keyboard from opening. Gaining focus opens a date picker in
        // onFocusChange instead, and the watcher reacts to the text the picker writes.
        editBirthday.setInputType(InputType.TYPE_NULL);
        editBirthday.setOnFocusChangeListener(this);
        editBirthday.addTextChangedListener(onBirthdayWatcher);

        editUserTall = (EditText)findViewById(R.id.editUserTall);
        // Height and blood type work like the birthday field: there is no keyboard, and focus
        // opens a number picker or a list dialog.
        editUserTall.setInputType(InputType.TYPE_NULL);
        editUserTall.setOnFocusChangeListener(this);
        editUserTall.addTextChangedListener(onTallWatcher);
        editUserTall.setHint(getString(R.string.msg_height));

        editUserBlood = (EditText)findViewById(R.id.editUserBlood);
        editUserBlood.setInputType(InputType.TYPE_NULL);
        editUserBlood.setOnFocusChangeListener(this);
        editUserBlood.addTextChangedListener(onBloodWatcher);
        editUserBlood.setHint(getString(R.string.msg_blood));

        radioGroup_sexual = (RadioGroup)findViewById(R.id.radioGroup_sexual);
        // Only the gender group is registered here; onCheckedChanged attaches this listener to the
        // ideal group as well once a gender is checked.
        radioGroup_sexual.setOnCheckedChangeListener(this);

        radioGroup_idealType = (RadioGroup)findViewById(R.id.radioGroup_ideal);

        // The four ideal buttons are handled as clicks in onClick, which keeps their selected
        // state in step; checkInputValue reads that selected state, not the group's checked id.
        radio_ideal_attr = (RadioButton)findViewById(R.id.radio_ideal_attr);
        radio_ideal_attr.setOnClickListener(this);

        radio_ideal_sexy = (RadioButton)findViewById(R.id.radio_ideal_sexy);
        radio_ideal_sexy.setOnClickListener(this);

        radio_ideal_cute = (RadioButton)findViewById(R.id.radio_ideal_cute);
        radio_ideal_cute.setOnClickListener(this);

        radio_ideal_pure = (RadioButton)findViewById(R.id.radio_ideal_pure);
        radio_ideal_pure.setOnClickListener(this);

        imgCheckName = (ImageView)findViewById(R.id.imgCheckName);
        imgCheckNickName = (ImageView)findViewById(R.id.imgCheckNickName);
        imgCheckBirthday = (ImageView)findViewById(R.id.imgCheckBirthday);
        imgCheckJob = (ImageView)findViewById(R.id.imgCheckJob);
        imgCheckTall = (ImageView)findViewById(R.id.imgCheckTall);
        imgCheckBlood = (ImageView)findViewById(R.id.imgCheckBlood);

        btnBack = (Button)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        btnNext = (Button)findViewById(R.id.btnOk);
        btnNext.setOnClickListener(this);

        // JSON and download results come back through these callbacks, while upload progress goes
        // to the listener passed with each uploadFile call.
        httpManager = new HttpManager(this);
        httpManager.setOnHttpCallback(this);
        httpManager.setOnHttpDownCallback(this);

        // A non-empty user index means an account already exists, so its saved info is requested.
        // The reply arrives as REQUEST_CODE_MEMBER_INFO in m_Handler and goes to readMemberInfo;
        // an empty index leaves the form blank.
        if(myApplication.getMyProfile().getUserIdx().length() > 0)
        {
            String params = HeyDataObject.getMemberInfo(
                    myApplication.getMyProfile().getUserIdx(),
                    myApplication.getMyProfile().getUserIdx(),
                    "yes",
                    "no"
                    );
            httpManager.sendRequest(
                    HeyWebProtocol.getMemberInfoUrl(this),
                    params,
                    HeyWebProtocol.REQUEST_CODE_MEMBER_INFO);
        }

        // Both values fall back to empty strings when their keys are missing.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        memberType = pref.getString("MEMBER_TYPE", "");
        memberId = pref.getString("MEMBER_ID", "");

        // When MatrixUtil.isMarshmallow() is true, all three permissions are checked. If any one
        // is missing, a toast is shown and all three are requested together with code 1001, which
        // onRequestPermissionsResult answers.
        if(MatrixUtil.isMarshmallow()) {
            String[] photoPermissions = new String[] {
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            boolean isPermissionMissing = false;

            for(String permission : photoPermissions) {
                if(ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    isPermissionMissing = true;
                }
            }

            if(isPermissionMissing) {
                Toast.makeText(this, "사진 업로드 시 필요한 필수 권한입니다.", Toast.LENGTH_SHORT).show();
                ActivityCompat.requestPermissions(this, photoPermissions, 1001);
            }
        }
    }

    /**
     * Handles only request code 1001 from onCreate. Each entry in grantResults that is not granted
     * shows a toast and calls finish(), so refusing any of the three permissions closes the
     * screen; other codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            case 1001:
                for (int i = 0; i < grantResults.length; i++)
                {
                    if (grantResults[i]  != PackageManager.PERMISSION_GRANTED)
                    {
                        Toast.makeText(this, "서비스 이용시 해당 권한이 필요합니다.", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    protected void onStart() {
        super.onStart();
    }

    /**
     * Dispatches clicks for back, OK, add-photo and the four ideal buttons, then reruns
     * checkInputValue so the OK button follows the new state. The OK branch skips that rerun when
     * it returns early because GPS is off.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back asks for confirmation with return type 3010; onClickYes maps that type to
            // nextActivity(false), which opens the login screen.
            case R.id.btnBack:
                HeyNoticeDialog noticeDialog = new HeyNoticeDialog(HeyMemberShipActivity.this);
                noticeDialog.setDialogType(HeyNoticeDialog.TYPE_CONFIRM);
                noticeDialog.setIconType(HeyNoticeDialog.ICON_EXCLAMATION);
                noticeDialog.setOnNoticeListener(this);
                noticeDialog.setReturnType(3010);
                noticeDialog.setSubMessage("\n이전 화면으로 이동하시겠습니까?\n");
                noticeDialog.show();
                break;

            case R.id.btnOk:
            {
                // The join request needs GPS on. When it is off, a notice with RETURN_GPS_TURN_ON
                // appears, its OK button leads to locationManager.gpsOn() in onClickOk, and
                // nothing is sent.
                if(!locationManager.isGPSStatus()) {
                    noticeDialog = new HeyNoticeDialog(HeyMemberShipActivity.this);
                    noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
                    noticeDialog.setIconType(HeyNoticeDialog.ICON_EXCLAMATION);
                    noticeDialog.setReturnType(HeyNoticeDialog.RETURN_GPS_TURN_ON);
                    noticeDialog.setMessage(getString(R.string.msg_gps_off));
                    noticeDialog.setSubMessage(getString(R.string.msg_on_gps_off));
                    noticeDialog.setOnNoticeListener(this);
                    noticeDialog.show();

                    return;
                }

                String userName = editUserName.getText().toString();
                String userNickaName = editNickName.getText().toString();
                String userBirthDay = editBirthday.getText().toString();
                String userJob = editJob.getText().toString();

                // The height field holds the number followed by the str_height suffix that the
                // number picker or readMemberInfo adds. Removing the suffix sends only the number,
                // so "175" plus the suffix becomes "175".
                String userTall = editUserTall.getText().toString();
                userTall = userTall.replace(getString(R.string.str_height), "");

                // Same for blood type: readMemberInfo appends str_blood, but the blood list dialog
                // writes the list entry as it is, so replace only changes text that carries the
                // suffix.
                String userBlood = editUserBlood.getText().toString();
                userBlood = userBlood.replace(getString(R.string.str_blood), "");

                String userSexual = "";
                String userIdeal = "";

                // Any state other than radio_male, including no check at all, gives "F";
                // checkInputValue keeps OK disabled while neither gender is checked.
                if(radioGroup_sexual.getCheckedRadioButtonId() == R.id.radio_male)
                    userSexual = "M";
                else
                    userSexual = "F";

                // Maps the checked ideal button to "1" through "4", the same codes readMemberInfo
                // turns back into clicks; if no button is checked, userIdeal stays an empty
                // string.
                if(radioGroup_idealType.getCheckedRadioButtonId() == R.id.radio_ideal_attr)
                    userIdeal = "1";
                else if(radioGroup_idealType.getCheckedRadioButtonId() == R.id.radio_ideal_sexy)
                    userIdeal = "2";
                else if(radioGroup_idealType.getCheckedRadioButtonId() == R.id.radio_ideal_cute)
                    userIdeal = "3";
                else if(radioGroup_idealType.getCheckedRadioButtonId() == R.id.radio_ideal_pure)
                    userIdeal = "4";

                String phoneNo = PhoneInfo.GetPhoneNumber(HeyMemberShipActivity.this);
                String deviceID = PhoneInfo.GetDeviceID(HeyMemberShipActivity.this);
                String telecom = PhoneInfo.GetSimOperatorName(HeyMemberShipActivity.this);

                JSONArray idxList = new JSONArray();

                // The main photo's server index goes first in the list; its tag is set from the
                // server reply in readMemberInfo or after an upload.
                String mainIdx = (String) btnAddMain.getTag();
                idxList.put(mainIdx);

                // Extra photo views start at child 1. Each tag is a file name ending in
                // "_<index>", and the text after the last underscore is the index, so tag "42_7"
                // gives "7". Children with a null tag are skipped, and a failure on one child is
                // printed while the loop goes on.
                int childCount = layout_Photo.getChildCount();
                for (int idx = 1; idx < childCount; idx++) {
                    View childAt = layout_Photo.getChildAt(idx);

                    try {
                        String fileName = (String) childAt.getTag();

                        if (fileName != null) {
                            int pos = fileName.lastIndexOf("_");
                            String imageIdx = fileName.substring(pos + 1);
                            idxList.put(imageIdx);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The request carries the user index, member type, device and phone data, the form
                // values and the photo index list; its reply comes back as type 10006 and is
                // handled in m_Handler.
                String params = HeyDataObject.join_membership(
                        myApplication.getMyProfile().getUserIdx(),
                        memberType,
                        deviceID,
                        phoneNo,
                        telecom,
                        memberId,
                        userName,
                        userNickaName,
                        userBirthDay,
                        userJob,
                        userTall,
                        userBlood,
                        userSexual,
                        userIdeal,
                        idxList);

                httpManager.sendRequest(
                        HeyWebProtocol.getMemberUrl(this),
                        params,
                        10006);
            }
            break;

            case R.id.btnAddProfile:
                // A new extra photo takes the slot equal to the child count minus one, so a row
                // with three children gives slot 2.
                pictureType = PICTURE_ETC;
                profile_imageIdx = layout_Photo.getChildCount() - 2 + 1;
                createPictureDialog();
                break;

            case R.id.radio_ideal_attr:
                // Only the clicked ideal button is marked selected, which is what checkInputValue
                // checks. It takes the blue highlight when the profile gender is "M" and the pink
                // one otherwise, and the other three get the plain background; the three cases
                // below repeat this for their own button.
                radio_ideal_attr.setSelected(true);
                radio_ideal_sexy.setSelected(false);
                radio_ideal_cute.setSelected(false);
                radio_ideal_pure.setSelected(false);

                if(myApplication.getMyProfile().getUserGender().equals("M"))
                {
                    radio_ideal_attr.setBackgroundResource(R.drawable.ideaal_blue_btn_d);
                    radio_ideal_sexy.setBackgroundResource(R.drawable.ideaal_btn_n);
                    radio_ideal_cute.setBackgroundResource(R.drawable.ideaal_btn_n);
                    radio_ideal_pure.setBackgroundResource(R.drawable.ideaal_btn_n);
                }
                else
                {
                    radio_ideal_attr.setBackgroundResource(R.drawable.ideaal_pink_btn_d);
                    radio_ideal_sexy.setBackgroundResource(R.drawable.ideaal_btn_n);
                    radio_ideal_cute.setBackgroundResource(R.drawable.ideaal_btn_n);
                    radio_ideal_pure.setBackgroundResource(R.drawable.ideaal_btn_n);
                }
                break;

            case R.id.radio_ideal_sexy:
                radio_ideal_attr.setSelected(false);
                radio_ideal_sexy.setSelected(true);
                radio_ideal_cute.setSelected(false);
                radio_ideal_pure.setSelected(false);

                if(myApplication.getMyProfile().getUserGender().equals("M"))
                {
                    radio_ideal_sexy.setBackgroundResource(R.drawable.ideaal_blue_btn_d);
                    radio_ideal_attr.setBackgroundResource(R.drawable.ideaal_btn_n);
                    radio_ideal_cute.setBackgroundResource(R.drawable.ideaal_btn_n);
                    radio_ideal_pure.setBackgroundResource(R.drawable.ideaal_btn_n);
                }
                else
                {
                    radio_ideal_sexy.setBackgroundResource(R.drawable.ideaal_pink_btn_d);
                    radio_ideal_attr.setBackgroundResource(R.drawable.ideaal_btn_n);
                    radio_ideal_cute.setBackgroundResource(R.drawable.ideaal_btn_n);
                    radio_ideal_pure.setBackgroundResource(R.drawable.ideaal_btn_n);
                }
                break;

            case R.id.radio_ideal_cute:
                radio_ideal_attr.setSelected(false);
                radio_ideal_sexy.setSelected(false);
                radio_ideal_cute.setSelected(true);
                radio_ideal_pure.setSelected(false);

                if(myApplication.getMyProfile().getUserGender().equals("M"))
                {
                    radio_ideal_cute.setBackgroundResource(R.drawable.ideaal_blue_btn_d);
                    radio_ideal_attr.setBackgroundResource(R.drawable.ideaal_btn_n);
                    radio_ideal_sexy.setBackgroundResource(R.drawable.ideaal_btn_n);
                    radio_ideal_pure.setBackgroundResource(R.drawable.ideaal_btn_n);
                }
                else
                {
                    radio_ideal_cute.setBackgroundResource(R.drawable.ideaal_pink_btn_d);
                    radio_ideal_attr.setBackgroundResource(R.drawable.ideaal_btn_n);
                    radio_ideal_sexy.setBackgroundResource(R.drawable.ideaal_btn_n);
                    radio_ideal_pure.setBackgroundResource(R.drawable.ideaal_btn_n);
                }
                break;

            case R.id.radio_ideal_pure:
                radio_ideal_attr.setSelected(false);
                radio_ideal_sexy.setSelected(false);
                radio_ideal_cute.setSelected(false);
                radio_ideal_pure.setSelected(true);

                if(myApplication.getMyProfile().getUserGender().equals("M"))
                {
                    radio_ideal_pure.setBackgroundResource(R.drawable.ideaal_blue_btn_d);
                    radio_ideal_attr.setBackgroundResource(R.drawable.ideaal_btn_n);
                    radio_ideal_sexy.setBackgroundResource(R.drawable.ideaal_btn_n);
                    radio_ideal_cute.setBackgroundResource(R.drawable.ideaal_btn_n);
                }
                else
                {
                    radio_ideal_pure.setBackgroundResource(R.drawable.ideaal_pink_btn_d);
                    radio_ideal_attr.setBackgroundResource(R.drawable.ideaal_btn_n);
                    radio_ideal_sexy.setBackgroundResource(R.drawable.ideaal_btn_n);
                    radio_ideal_cute.setBackgroundResource(R.drawable.ideaal_btn_n);
                }
                break;
        }

        checkInputValue();
    }

    /**
     * Shows a two-item list whose order matters: item 0 takes a camera picture and item 1 picks
     * from the gallery. Both items first name profile_temp_file as
     * "/<deviceId>_<memberType>_<millis>" in the cache directory, so later steps have a target
     * file. If building the dialog throws, the exception is printed and no dialog appears.
     */
    protected void createPictureDialog() {

        // 여기서 부터는 알림창의 속성 설정
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                    HeyMemberShipActivity.this, AlertDialog.THEME_HOLO_LIGHT);

            dialogBuilder.setInverseBackgroundForced(true);
            dialogBuilder.setTitle(getString(R.string.pic_select));
            dialogBuilder.setItems(R.array.alert_pic_select, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            String deviceID = PhoneInfo.GetDeviceID(HeyMemberShipActivity.this);
                            // The millisecond timestamp gives each pick a new file name, so an
                            // earlier temp file is not reused.
                            String fileName = String.format("/%s_%s_%d", deviceID, memberType, System.currentTimeMillis());
                            String filePath = myApplication.getHeyCacheDir() + fileName;
                            profile_temp_file = new File(filePath);

                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // EXTRA_OUTPUT makes the camera write the full picture into
                            // profile_temp_file, which onActivityResult reads under
                            // PICK_PICTURE_CAMERA.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(profile_temp_file));
                            startActivityForResult(intent, PICK_PICTURE_CAMERA);
                            break;

                        case 1:
                            deviceID = PhoneInfo.GetDeviceID(HeyMemberShipActivity.this);
                            fileName = String.format("/%s_%s_%d", deviceID, memberType, System.currentTimeMillis());
                            filePath = myApplication.getHeyCacheDir() + fileName;
                            profile_temp_file = new File(filePath);

                            // A main picture goes through Crop.pickImage and then the square crop;
                            // other pictures use the plain gallery picker, and its result is
                            // copied into profile_temp_file.
                            if (pictureType == PICTURE_MAIN)
                                pickAndCrop();
                            else
                                pickGallary();
                            break;
                    }
                }
            });

            AlertDialog dialog = dialogBuilder.create();
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens an image picker on external media; the chosen Uri comes back under
     * PICK_PICTURE_GALLARY.
     */
    protected void pickGallary() {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");

        startActivityForResult(intent, PICK_PICTURE_GALLARY);
    }

    /**
     * Starts a square crop of sourceUri into a file named "cropped" in the cache directory, so
     * every crop writes to the same file; the result returns under Crop.REQUEST_CROP.
     */
    protected void doCrop(Uri sourceUri) {
        Uri destinationUri = Uri.fromFile(new File(myApplication.getHeyCacheDir(), "cropped"));

        Crop.of(sourceUri, destinationUri).asSquare().start(this);
    }

    /**
     * Lets the Crop library open its own image picker; the result returns under Crop.REQUEST_PICK
     * and is then passed to doCrop.
     */
    protected void pickAndCrop() {
        Crop.pickImage(this);
    }

    /**
     * Returns a path to an upright version of the picture at filePath. An EXIF angle of 0 returns
     * the input path without touching the file. Otherwise the image is decoded at reduced size,
     * rotated and written as a JPEG to a new cache file named by MatrixUtil.getCurrentToday(), and
     * that new path is returned. If an exception or error is caught, the method returns filePath
     * as it stands at that point.
     */
    public String rotatePicture(String filePath) {
        try{
            ExifInterface exif = new ExifInterface(filePath);
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int exifDegree = exifOrientationToDegrees(exifOrientation);

            if(exifDegree == 0)
                return filePath;

            BitmapFactory.Options option = new BitmapFactory.Options();
            // An inSampleSize of 4 decodes each side at about a quarter, so a 4000x3000 photo
            // becomes about 1000x750 pixels, which keeps the rotated copy small in memory.
            option.inSampleSize = 4;
            // If decoding throws OutOfMemoryError, the catch below handles it and the input path
            // is returned, because the new name is not set yet.
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, option);

            Matrix matrix = new Matrix();
            // The image is rotated about its center, and createBitmap maps the result into a new
            // bitmap, so a 90 or 270 degree turn swaps the sides: 1000x750 becomes 750x1000.
            matrix.setRotate(exifDegree, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
            Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            // createBitmap can return the very same bitmap, so the source is recycled only when a
            // new one was made.
            if (bitmap != converted) {
                bitmap.recycle();
                bitmap = converted;
            }

            filePath = String.format("%s%s", myApplication.getHeyCacheDir(), MatrixUtil.getCurrentToday());
            File fileCacheItem = new File(filePath);
            fileCacheItem.createNewFile();

            OutputStream out = null;
            out = new FileOutputStream(fileCacheItem);
            // Quality 100 is the highest JPEG quality setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return filePath;
    }

    /**
     * Maps the EXIF rotate tags to 90, 180 or 270. Every other value, including normal, undefined
     * and the flip or transpose tags, gives 0, and rotatePicture then leaves the file unchanged.
     */
    public int exifOrientationToDegrees(int exifOrientation)
    {
        if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        }
        else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        }
        else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }

        return 0;
    }

    /**
     * Returns true and shows a notice when the file is larger than 10*1024*1024 = 10,485,760
     * bytes, so a 12 MB picture is refused. Callers then break out without uploading.
     * File.length() is 0 for a missing file, so a missing file counts as not over.
     */
    protected boolean isSizeOver(String filePath) {

        boolean isOver = false;

        File imageFile = new File(filePath);
        if(imageFile.length() > 10*1024*1024) {
            HeyNoticeDialog noticeDialog = new HeyNoticeDialog(HeyMemberShipActivity.this);
            noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
            noticeDialog.setIconType(HeyNoticeDialog.ICON_EXCLAMATION);
            noticeDialog.setMessage(getString(R.string.msg_file_over));
            noticeDialog.show();

            isOver = true;
        }

        return isOver;
    }

    /**
     * Continues the photo flow for each request code: a size check, rotation, and then either a
     * square crop for a main camera picture or an upload to the join-photo URL. The URL puts
     * memberType in act, the device ID in deviceid, profile_imageIdx in no and the user index in
     * uid. uploadFile is given REQUEST_CODE_MEMBER_INFO_UPLOAD_FILE, the code m_Handler uses for
     * the upload reply. Results other than RESULT_OK are ignored, except after a crop.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bmp = null;

        String filePath = "";

        switch (requestCode) {

        case PICK_PICTURE_CAMERA:
            // Without a named temp file there is no picture to read, so the result is ignored.
            if (resultCode == RESULT_OK) {
                if (profile_temp_file != null) {

                    // The size limit is checked on the original camera file, before rotation makes
                    // a smaller copy.
                    if (isSizeOver(profile_temp_file.getAbsolutePath()))
                        break;

                    filePath = rotatePicture(profile_temp_file.getAbsolutePath());

                    // A main picture is cropped first; its upload happens later under
                    // Crop.REQUEST_CROP, using the cropped file.
                    if (pictureType == PICTURE_MAIN) {
                        Uri uri = Uri.fromFile(new File(filePath));
                        doCrop(uri);
                    } else {
                        String deviceID = PhoneInfo.GetDeviceID(HeyMemberShipActivity.this);

                        // With slot 2 this gives "<join photo
                        // URL>?act=<memberType>&deviceid=<device id>&no=2&stype=S&uid=<user
                        // index>".
                        String webUrl = String.format("%s?act=%s&deviceid=%s&no=%d&stype=S&uid=%s",
                                HeyWebProtocol.getJoinPhoto(HeyMemberShipActivity.this),
                                memberType,
                                deviceID,
                                profile_imageIdx,
                                myApplication.getMyProfile().getUserIdx());
                        httpManager.uploadFile(webUrl, filePath, "", this, HeyWebProtocol.REQUEST_CODE_MEMBER_INFO_UPLOAD_FILE);
                    }
                }
            }
            break;

        case PICK_PICTURE_GALLARY:
            if (resultCode == RESULT_OK) {

                // 선택한 이미지에서 비트맵 생성
                Uri selectedImage = data.getData();

                // Copies the picked image into the file named in createPictureDialog and uses the
                // returned File from here on, so profile_temp_file must already be set when this
                // result arrives.
                profile_temp_file = MatrixConvertUtil.getFileFromURI(
                        HeyMemberShipActivity.this,
                        selectedImage,
                        profile_temp_file.getAbsolutePath());

                if (isSizeOver(profile_temp_file.getAbsolutePath()))
                    break;

                // Rotation may produce a new file in the cache directory; that returned path, not
                // the copied file, is the one uploaded.
                filePath = rotatePicture(profile_temp_file.getAbsolutePath());
                String deviceID = PhoneInfo.GetDeviceID(HeyMemberShipActivity.this);

                String webUrl = "";

                // Main and other pictures differ only in the stype=S parameter; profile_imageIdx
                // gives the slot in both URL forms.
                if (pictureType == PICTURE_MAIN) {
                    webUrl = String.format("%s?act=%s&deviceid=%s&no=%d&uid=%s",
                            HeyWebProtocol.getJoinPhoto(HeyMemberShipActivity.this),
                            memberType,
                            deviceID,
                            profile_imageIdx,
                            myApplication.getMyProfile().getUserIdx());
                } else {
                    webUrl = String.format("%s?act=%s&deviceid=%s&no=%d&stype=S&uid=%s",
                            HeyWebProtocol.getJoinPhoto(HeyMemberShipActivity.this),
                            memberType,
                            deviceID,
                            profile_imageIdx,
                            myApplication.getMyProfile().getUserIdx());
                }

                httpManager.uploadFile(webUrl, filePath, "", this, HeyWebProtocol.REQUEST_CODE_MEMBER_INFO_UPLOAD_FILE);
            }
            break;

        case PICK_PICTURE_CROP:

            if (resultCode == RESULT_OK) {
                // Takes a bitmap from the result's "data" extra, writes it over profile_temp_file
                // with storeCropImage, and then follows the same check, rotate and upload steps;
                // without extras nothing happens.
                Bundle extras = data.getExtras();
                if (extras != null) {
                    bmp = (Bitmap) extras.getParcelable("data");
                    storeCropImage(bmp, profile_temp_file.getAbsolutePath());

                    if (isSizeOver(profile_temp_file.getAbsolutePath()))
                        break;

                    filePath = rotatePicture(profile_temp_file.getAbsolutePath());
                    String deviceID = PhoneInfo.GetDeviceID(HeyMemberShipActivity.this);

                    String webUrl = "";

                    if (pictureType == PICTURE_MAIN) {
                        webUrl = String.format(
                                "%s?act=%s&deviceid=%s&no=%d&uid=%s",
                                HeyWebProtocol.getJoinPhoto(HeyMemberShipActivity.this),
                                memberType,
                                deviceID,
                                profile_imageIdx,
                                myApplication.getMyProfile().getUserIdx());
                    } else {
                        webUrl = String.format(
                                "%s?act=%s&deviceid=%s&no=%d&stype=S&uid=%s",
                                HeyWebProtocol.getJoinPhoto(HeyMemberShipActivity.this),
                                memberType,
                                deviceID,
                                profile_imageIdx,
                                myApplication.getMyProfile().getUserIdx());
                    }

                    httpManager.uploadFile(webUrl, filePath, "", this, HeyWebProtocol.REQUEST_CODE_MEMBER_INFO_UPLOAD_FILE);
                }
            }
            break;

        case Crop.REQUEST_CROP:
            if (resultCode == RESULT_OK) {
                // The crop output is the fixed "cropped" file chosen in doCrop, and its path is
                // used directly.
                Uri destinationUri = Crop.getOutput(data);

                if (isSizeOver(destinationUri.getPath()))
                    break;

                filePath = rotatePicture(destinationUri.getPath());
                String deviceID = PhoneInfo.GetDeviceID(HeyMemberShipActivity.this);

                String webUrl = "";

                if (pictureType == PICTURE_MAIN) {
                    webUrl = String.format(
                            "%s?act=%s&deviceid=%s&no=%d&uid=%s",
                            HeyWebProtocol.getJoinPhoto(HeyMemberShipActivity.this),
                            memberType,
                            deviceID,
                            profile_imageIdx,
                            myApplication.getMyProfile().getUserIdx());
                } else {
                    webUrl = String.format(
                            "%s?act=%s&deviceid=%s&no=%d&stype=S&uid=%s",
                            HeyWebProtocol.getJoinPhoto(HeyMemberShipActivity.this),
                            memberType,
                            deviceID,
                            profile_imageIdx,
                            myApplication.getMyProfile().getUserIdx());
                }

                httpManager.uploadFile(webUrl, filePath, "", this, HeyWebProtocol.REQUEST_CODE_MEMBER_INFO_UPLOAD_FILE);
            } else if (resultCode == Crop.RESULT_ERROR) {
                Toast.makeText(this, Crop.getError(data).getMessage(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(R.string.msg_server_error), Toast.LENGTH_SHORT).show();
            }
            break;

        case Crop.REQUEST_PICK:
            // A picture chosen in the Crop library's picker goes straight on to the square crop; a
            // cancelled pick does nothing.
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                doCrop(uri);
            }

            break;
        }
    }

    /**
     * Writes bitmap as a JPEG at quality 100 to filePath, creating the file if needed and
     * replacing its content; any failure is only printed.
     */
    private void storeCropImage(Bitmap bitmap, String filePath) {

        File copyFile = new File(filePath);
        BufferedOutputStream out;

        try {
            copyFile.createNewFile();
            out = new BufferedOutputStream(new FileOutputStream(copyFile));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a thumbnail ImageView sized like the btn_add_image drawable, with 1 dp side margins,
     * and returns it for Picasso to fill. Only the file name of imagePath is used: it becomes the
     * tag that the OK handler and deleteClickListener split at the last underscore. The view is
     * inserted before the last child, so children [A, B] become [A, new, B] and the last child
     * stays last.
     */
    public ImageView addUIProfile(String imagePath) {

        File file = new File(imagePath);

        Drawable bg = getResources().getDrawable(R.drawable.btn_add_image);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.width = bg.getIntrinsicWidth();
        lp.height = bg.getIntrinsicHeight();
        lp.leftMargin = (int) MatrixConvertUtil.pxFromDp(this, 1);
        lp.rightMargin = (int) MatrixConvertUtil.pxFromDp(this, 1);
        lp.weight = 1;

        ImageView imgView = new ImageView(this);
        imgView.setLayoutParams(lp);
        imgView.setVisibility(View.VISIBLE);
        imgView.setOnClickListener(deleteClickListener);
        imgView.setTag(file.getName());

        int childCount = layout_Photo.getChildCount();
        layout_Photo.addView(imgView, childCount - 1);

        return imgView;
    }

    /**
     * Handles taps on the main photo. Its tag, the main photo's server index, becomes the upload
     * slot, or 0 when there is no main photo yet. A notice with RETURN_CHANGE_PIC follows, and its
     * OK button starts the main picture flow in onClickOk. A tag that Integer.valueOf cannot parse
     * throws; the exception is printed and no notice is shown.
     */
    private View.OnClickListener changeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                String tag = (String) v.getTag();
                if (tag != null) {
                    profile_imageIdx = Integer.valueOf(tag);
                } else {
                    profile_imageIdx = 0;
                }

                HeyNoticeDialog noticeDialog = new HeyNoticeDialog(HeyMemberShipActivity.this);
                noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
                noticeDialog.setReturnType(HeyNoticeDialog.RETURN_CHANGE_PIC);
                noticeDialog.setMessage(getResources().getString(R.string.msg_image_select_error));
                noticeDialog.setOnNoticeListener(HeyMemberShipActivity.this);
                noticeDialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Tapping an extra thumbnail asks for confirmation. Yes takes the index after the last
     * underscore of the view's tag ("42_7" gives "7"), sends a delete request and removes the view
     * at once, without waiting for the reply. No closes the dialog and changes nothing.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(HeyMemberShipActivity.this, AlertDialog.THEME_HOLO_LIGHT);
            dialog.setMessage(getString(R.string.msg_delete_profile));
            dialog.setPositiveButton(getString(R.string.str_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        String fileName = (String) v.getTag();

                        int pos = fileName.lastIndexOf("_");
                        String imageIdx = fileName.substring(pos + 1);

                        // The user index, the image index and "join" go to
                        // HeyDataObject.deleteMemberPhoto; the reply is handled under
                        // REQUEST_CODE_MEMBER_INFO_DELETE_FILE.
                        String params = HeyDataObject.deleteMemberPhoto(myApplication.getMyProfile().getUserIdx(), imageIdx, "join");
                        httpManager.sendRequest(HeyWebProtocol.getMemberInfoUrl(HeyMemberShipActivity.this), params, HeyWebProtocol.REQUEST_CODE_MEMBER_INFO_DELETE_FILE);

                        layout_Photo.removeView(v);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            dialog.setNegativeButton(getString(R.string.str_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog alert = dialog.create();
            alert.show();
        }
    };

    /**
     * Acts only when a field gains focus, and turns that focus into a picker dialog for birthday,
     * height or blood type. Each branch calls clearFocus() after showing its dialog, so the field
     * can gain focus again on the next tap and reopen the dialog.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            switch (v.getId()) {
            case R.id.editBirthday:
                try {
                    // Defaults to 1 January 1990; months here are 0-based, as DatePickerDialog
                    // expects.
                    int year = 1990;
                    int month = 0;
                    int day = 1;

                    String userBirthDay = editBirthday.getEditableText().toString();

                    int pos = userBirthDay.indexOf("-");

                    // Only text with a dash after its first character, such as the yyyy-MM-dd text
                    // the picker writes, is parsed; anything else keeps the default. The parsed
                    // month has 1 subtracted, so if getMonth returns 5 the picker opens on month
                    // index 4.
                    if (pos > 0) {
                        year = MatrixUtil.getYear(userBirthDay);
                        month = MatrixUtil.getMonth(userBirthDay) - 1;
                        day =  MatrixUtil.getDay(userBirthDay);
                    }

                    DatePickerDialog birthDayPicker = new DatePickerDialog(HeyMemberShipActivity.this, AlertDialog.THEME_HOLO_LIGHT,
                            new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                    // Calendar months are 0-based as well, so onDateSet(1995, 4,
                                    // 23) is formatted as "1995-05-23"; setting the text fires
                                    // onBirthdayWatcher.
                                    SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");

                                    Calendar newDate = Calendar.getInstance();
                                    newDate.set(year, monthOfYear, dayOfMonth);

                                    editBirthday.setText(dateFormatter.format(newDate.getTime()));

                                    checkInputValue();
                                }
                            }, year, month, day);

                    birthDayPicker.show();
                    editBirthday.clearFocus();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case R.id.editUserTall:
                try {
                    String userTall = editUserTall.getEditableText().toString();
                    userTall = userTall.replace(getString(R.string.str_height), "");

                    // Defaults to 170 when the field is empty or "0"; otherwise the text is parsed
                    // after the suffix is removed. Text that is not a number throws, and the
                    // exception is printed with no dialog opened.
                    int user_tall = 170;

                    if ((userTall.length() > 0) && (!userTall.equals("0")))
                        user_tall = Integer.valueOf(userTall);

                    View innerView = getLayoutInflater().inflate(R.layout.dialog_number_picker, null);

                    final NumberPicker numberPicker = (NumberPicker) innerView.findViewById(R.id.sex_number_picker);
                    // The picker offers 140 to 199, and its formatter shows each value followed by
                    // the str_height suffix.
                    numberPicker.setMinValue(140);
                    numberPicker.setMaxValue(199);
                    numberPicker.setValue(user_tall);
                    numberPicker.setFocusable(true);
                    numberPicker.setFocusableInTouchMode(true);
                    // Blocking descendant focus keeps the picker's inner text field from taking
                    // focus and raising the keyboard.
                    numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                    numberPicker.setFormatter(new NumberPicker.Formatter() {
                        @Override
                        public String format(int value) {
                            return String.format("%d %s", value, getString(R.string.str_height));
                        }
                    });

                    AlertDialog.Builder alertBw = new AlertDialog.Builder(HeyMemberShipActivity.this,
                            AlertDialog.THEME_HOLO_LIGHT);
                    alertBw.setTitle(getString(R.string.msg_height));
                    alertBw.setView(innerView);
                    // Yes writes the picked value into the field; the neutral button only closes
                    // the dialog and leaves the field as it was.
                    alertBw.setPositiveButton(getString(R.string.str_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Writes the number with the suffix that the OK handler later strips,
                            // for example 175 plus the suffix; the text change fires
                            // onTallWatcher, which rechecks the form.
                            editUserTall.setText(numberPicker.getValue() + getString(R.string.str_height));
                            dialog.dismiss();
                        }
                    });

                    alertBw.setNeutralButton(getString(R.string.str_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    alertBw.show();
                    editUserTall.clearFocus();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case R.id.editUserBlood:
                try {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(HeyMemberShipActivity.this,
                            AlertDialog.THEME_HOLO_LIGHT);
                    dialogBuilder.setTitle(getString(R.string.msg_blood));
                    dialogBuilder.setInverseBackgroundForced(true);
                    // No item is preselected (-1). Picking an item writes the array entry as it
                    // is, without the str_blood suffix, and closes the list.
                    dialogBuilder.setSingleChoiceItems(R.array.alert_blood_select, -1, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String blood[] = getResources().getStringArray(R.array.alert_blood_select);
                            String selectedBlood = blood[which];

                            editUserBlood.setText(selectedBlood);

                            dialog.dismiss();

                            checkInputValue();
                        }
                    });

                    dialogBuilder.show();
                    editUserBlood.clearFocus();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }
        }
    }

    /**
     * Receives changes from the gender group and, once a gender has been handled, from the ideal
     * group too; ideal group ids match neither case, so they only rerun checkInputValue. A gender
     * choice shows the ideal group, stores "M" or "F" in the profile so the ideal highlight colors
     * follow it, and relabels the four ideal buttons with the man or woman strings.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radio_male:
                if (!radioGroup_idealType.isShown())
                    radioGroup_idealType.setVisibility(View.VISIBLE);

                myApplication.getMyProfile().setUserGender("M");

                // The listener is detached so that clearCheck does not call back into this method
                // with -1. It is attached again afterwards, so later checks in the ideal group
                // also come here and re-run checkInputValue. Switching gender keeps the ideal
                // button that was checked; clicking it again gives the new gender's highlight.
                int idealId = radioGroup_idealType.getCheckedRadioButtonId();
                radioGroup_idealType.setOnCheckedChangeListener(null);
                radioGroup_idealType.clearCheck();
                // If no ideal button was checked, idealId is -1, no child matches and nothing is
                // clicked; the cast assumes every child of the ideal group is a RadioButton.
                for (int i = 0; i < radioGroup_idealType.getChildCount(); i++) {
                    RadioButton radioButton = (RadioButton) radioGroup_idealType.getChildAt(i);
                    if (radioButton.getId() == idealId) {
                        radioButton.performClick();
                        break;
                    }
                }
                radioGroup_idealType.setOnCheckedChangeListener(this);
                // The labels use string indexes 0, 3, 1 and 2 for attr, sexy, cute and pure in
                // that order; the woman strings below follow the same order.
                radio_ideal_attr.setText(getResources().getString(R.string.msg_ideal_man_0));
                radio_ideal_sexy.setText(getResources().getString(R.string.msg_ideal_man_3));
                radio_ideal_cute.setText(getResources().getString(R.string.msg_ideal_man_1));
                radio_ideal_pure.setText(getResources().getString(R.string.msg_ideal_man_2));
                break;

            case R.id.radio_female:
                if (!radioGroup_idealType.isShown())
                    radioGroup_idealType.setVisibility(View.VISIBLE);

                myApplication.getMyProfile().setUserGender("F");

                // Restores the ideal choice the same way as in the male case.
                idealId = radioGroup_idealType.getCheckedRadioButtonId();
                radioGroup_idealType.setOnCheckedChangeListener(null);
                radioGroup_idealType.clearCheck();
                for (int i = 0; i < radioGroup_idealType.getChildCount(); i++) {
                    RadioButton radioButton = (RadioButton) radioGroup_idealType.getChildAt(i);
                    if (radioButton.getId() == idealId) {
                        radioButton.performClick();
                        break;
                    }
                }
                radioGroup_idealType.setOnCheckedChangeListener(this);
                radio_ideal_attr.setText(getResources().getString(R.string.msg_ideal_woman_0));
                radio_ideal_sexy.setText(getResources().getString(R.string.msg_ideal_woman_3));
                radio_ideal_cute.setText(getResources().getString(R.string.msg_ideal_woman_1));
                radio_ideal_pure.setText(getResources().getString(R.string.msg_ideal_woman_2));

                break;
        }

        checkInputValue();
    }

    /**
     * Each watcher below acts only after its text has changed: it refreshes its own field's check
     * icon, then reruns checkInputValue for the OK button.
     */
    private TextWatcher onNameWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            checkName();
            checkInputValue();
        }
    };

    private TextWatcher onNickNameWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            checkNickName();
            checkInputValue();
        }
    };

    private TextWatcher onJobWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            checkJob();
            checkInputValue();
        }
    };

    /**
     * The birthday, height and blood watchers fire when the pickers or readMemberInfo write text,
     * because those fields take no keyboard input.
     */
    private TextWatcher onBirthdayWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            checkBirthday();
            checkInputValue();
        }
    };

    private TextWatcher onTallWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            checkTall();
            checkInputValue();
        }
    };

    private TextWatcher onBloodWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            checkBlood();
            checkInputValue();
        }
    };

    /**
     * Returns whether the name field has any text, and shows the check icon if so or the delete
     * icon if not. The empty branch also clears the icon's selected state, while the non-empty
     * branch leaves it as it was. The other check methods below follow the same pattern for their
     * own field and icon.
     */
    public boolean checkName() {

        boolean hasText = false;

        if (editUserName.getText().toString().length() <= 0) {

            Drawable imgDelete = getResources().getDrawable(R.drawable.icon_delete);
            imgCheckName.setImageDrawable(imgDelete);
            imgCheckName.setSelected(false);
        }
        else {

            Drawable imgcheck = getResources().getDrawable(R.drawable.icon_check);
            imgCheckName.setImageDrawable(imgcheck);
            hasText = true;
        }

        return hasText;
    }

    public boolean checkNickName() {

        boolean hasText = false;

        if (editNickName.getText().toString().length() <= 0) {

            Drawable imgDelete = getResources().getDrawable(R.drawable.icon_delete);
            imgCheckNickName.setImageDrawable(imgDelete);
            imgCheckNickName.setSelected(false);
        }
        else {

            Drawable imgcheck = getResources().getDrawable(R.drawable.icon_check);
            imgCheckNickName.setImageDrawable(imgcheck);
            hasText = true;
        }

        return hasText;
    }

    public boolean checkJob() {

        boolean hasText = false;

        if (editJob.getText().toString().length() <= 0) {

            Drawable imgDelete = getResources().getDrawable(R.drawable.icon_delete);
            imgCheckJob.setImageDrawable(imgDelete);
            imgCheckJob.setSelected(false);
        }
        else {

            Drawable imgcheck = getResources().getDrawable(R.drawable.icon_check);
            imgCheckJob.setImageDrawable(imgcheck);
            hasText = true;
        }

        return hasText;
    }

    /**
     * Any text counts, so a birthday is present once the picker or readMemberInfo has written one.
     */
    public boolean checkBirthday() {

        boolean hasText = false;

        if (editBirthday.getText().toString().length() <= 0) {
            Drawable imgDelete = getResources().getDrawable(R.drawable.icon_delete);
            imgCheckBirthday.setImageDrawable(imgDelete);
            imgCheckBirthday.setSelected(false);
        }
        else {
            Drawable imgcheck = getResources().getDrawable(R.drawable.icon_check);
            imgCheckBirthday.setImageDrawable(imgcheck);
            hasText = true;
        }

        return hasText;
    }

    public boolean checkBlood() {

        boolean hasText = false;

        if (editUserBlood.getText().toString().length() <= 0) {

            Drawable imgDelete = getResources().getDrawable(R.drawable.icon_delete);
            imgCheckBlood.setImageDrawable(imgDelete);
            imgCheckBlood.setSelected(false);

        } else {

            Drawable imgcheck = getResources().getDrawable(R.drawable.icon_check);
            imgCheckBlood.setImageDrawable(imgcheck);
            hasText = true;
        }

        return hasText;
    }

    public boolean checkTall() {

        boolean hasText = false;

        if (editUserTall.getText().toString().length() <= 0) {

            Drawable imgDelete = getResources().getDrawable(R.drawable.icon_delete);
            imgCheckTall.setImageDrawable(imgDelete);
            imgCheckTall.setSelected(false);

        } else {

            Drawable imgcheck = getResources().getDrawable(R.drawable.icon_check);
            imgCheckTall.setImageDrawable(imgcheck);
            hasText = true;
        }

        return hasText;
    }

    /**
     * Enables OK only when all of these hold, tested in this order: the main photo tag is set;
     * name, nickname and job are non-empty; a gender is checked; one ideal button is selected; and
     * birthday, blood and height are non-empty. The chain stops at the first failing test, so
     * check methods after it do not run and their icons keep their last state; with no main photo,
     * for example, no field icon is refreshed here.
     */
    public void checkInputValue() {
        if(btnAddMain.getTag() == null) {
            btnNext.setEnabled(false);
        } else if (!checkName()) {
            btnNext.setEnabled(false);
        } else if (!checkNickName()) {
            btnNext.setEnabled(false);
        } else if (!checkJob()) {
            btnNext.setEnabled(false);
        } else if (radioGroup_sexual.getCheckedRadioButtonId() == -1) {
            btnNext.setEnabled(false);
        } else if((!radio_ideal_attr.isSelected())
                && (!radio_ideal_sexy.isSelected())
                && (!radio_ideal_cute.isSelected())
                && (!radio_ideal_pure.isSelected())) {
            btnNext.setEnabled(false);
        } else if (!checkBirthday()) {
            btnNext.setEnabled(false);
        } else if (!checkBlood()) {
            btnNext.setEnabled(false);
        } else if (!checkTall()) {
            btnNext.setEnabled(false);
        } else {
            btnNext.setEnabled(true);
        }
    }

    /**
     * Opens MainActivity when isNext is true and the login screen otherwise, then finishes this
     * activity so back does not return to the form.
     */
    public void nextActivity(boolean isNext) {
        Intent intent = null;

        if (isNext) {
            intent = new Intent(HeyMemberShipActivity.this, MainActivity.class);
        } else {
            intent = new Intent(HeyMemberShipActivity.this, HeyLoginActivity.class);
        }

        startActivity(intent);
        finish();
    }

    /**
     * Fills the form from the member-info reply when return_code is "S000"; any other code changes
     * nothing. Each key is read with getString or getJSONArray, so a missing key throws
     * JSONException, which is printed and stops the fill at that point. Setting the texts fires
     * the field watchers, and checkInputValue runs once more at the end.
     */
    protected void readMemberInfo(String result) {

        try {

            JSONObject object = new JSONObject(result);

            String returnCode = object.getString("return_code");

            if (returnCode.equals("S000")) {

                String userName = object.getString("name");
                String userNickName = object.getString("nickname");
                String userBirthday = object.getString("birthday");
                String userJob = object.getString("job");
                String userTall = object.getString("height");
                String userBlood = object.getString("blood");
                String userGender = object.getString("sex");
                String userIdeal = object.getString("type");

                editUserName.setText(userName);
                editNickName.setText(userNickName);
                editBirthday.setText(userBirthday);
                editJob.setText(userJob);
                // The height and blood suffixes are added here so that the fields match what the
                // pickers write and what the OK handler strips.
                editUserTall.setText(userTall + getString(R.string.str_height));
                editUserBlood.setText(userBlood + getString(R.string.str_blood));

                if (userGender.equals("M"))
		        						{
		        							myApplication.getMyProfile().setUserGender("M");
		        							
		        							if (!radioGroup_idealType.isShown())
		        								radioGroup_idealType.setVisibility(View.VISIBLE);
		        							
		        							// Gender is checked before the ideal type; that check
		        							// runs onCheckedChanged, which re-checks the ideal
		        							// group.
		        							radioGroup_sexual.check(R.id.radio_male);
		        						}
		        						else
		        						{
		        							myApplication.getMyProfile().setUserGender("F");
		        							
		        							if (!radioGroup_idealType.isShown())
		        								radioGroup_idealType.setVisibility(View.VISIBLE);
		        							
		        							radioGroup_sexual.check(R.id.radio_female);
		        						}
		        						
		        						// Codes "1" to "4" reverse the mapping in the OK handler;
		        						// performClick runs onClick, which selects the button,
		        						// sets its highlight and reruns checkInputValue.
		        						if (userIdeal.equals("1"))
		        							radio_ideal_attr.performClick();
		        						else if(userIdeal.equals("2"))
		        							radio_ideal_sexy.performClick();
		        						else if(userIdeal.equals("3"))
		        							radio_ideal_cute.performClick();
		        						else if(userIdeal.equals("4"))
		        							radio_ideal_pure.performClick();
		        						
		        						
		        						// Each entry holds idx, url and flag, and the array may
		        						// contain the main photo and any number of extra photos.
		        						JSONArray profiles = object.getJSONArray("profile");
				        
	        							for (int i = 0; i < profiles.length(); i++)
			        						{
	        								JSONObject info = profiles.getJSONObject(i);
	        								
	        								String imageIdx = info.getString("idx");
			        						String imageUrl = info.getString("url");
			        						String imageFlag = info.getString("flag");
			
			            		String strTempPath = myApplication.getHeyAccountFileDir(HeyMemberShipActivity.this, myApplication.getMyProfile().getUserIdx());
			            		// Local path "<dir>/<user index>_<image index>"; only its file
			            		// name reaches the thumbnail tag, and the part after the last
			            		// underscore is the image index.
			            		String strLocalPath = String.format("%s/%s_%s", strTempPath, myApplication.getMyProfile().getUserIdx(), imageIdx);
			
			            		// Flag "F" marks the main photo: its index becomes the main photo
			            		// tag that checkInputValue needs, and the image gets the overlay
			            		// and the main label. Every other entry adds a new thumbnail.
			            		if (imageFlag.equals("F"))
				            		{
			            						btnAddMain.setTag(imageIdx);
			            						
				            				  Picasso
					                      .with(HeyMemberShipActivity.this)
					                      .load(Uri.parse(imageUrl))
					                      .fit()
					                      .placeholder(R.mipmap.user_empty)
                                    .transform(new PicassoOverlayTransform(HeyMemberShipActivity.this))
					                      .transform(new PicassoOverlayTextTransform(getString(R.string.str_profile_main)))
					                      .into(btnAddMain);
			            		}
			            		else
			            		{
			            				// Picasso loads into the view that addUIProfile returns,
			            				// and the placeholder shows until the image arrives.
			            				ImageView imgView = addUIProfile(strLocalPath);
			
	                    Picasso
	                    .with(HeyMemberShipActivity.this)
	                    .load(Uri.parse(imageUrl))
	                    .fit()
	                    .placeholder(R.mipmap.user_empty)
					                .transform(new PicassoOverlayTextTransform(getString(R.string.str_profile)))
					                .into(imgView);
                    
			            			
			            		}
			            	}
	                
	                checkInputValue();
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the JSON reply in a Message whose what is the request type and whose "data" entry
     * holds the text, so m_Handler handles it on the main thread, where the handler was created.
     */
    @Override
    public void onJsonResult_HTTP(String result, int type) {
        Message msg = m_Handler.obtainMessage();
        // msg.what carries the request code, such as 10006 for the join request or
        // REQUEST_CODE_MEMBER_INFO for the info fetch.
        msg.what = type;

        Bundle data = new Bundle();
        data.putString("data", result);
        msg.setData(data);

        m_Handler.sendMessage(msg);
    }

    /**
     * Forwards a finished download the same way, with the local path under "FILE_PATH".
     */
    @Override
    public void onDownloadFile(String webUrl, String filepath, int type) {
        Message msg = m_Handler.obtainMessage();
        msg.what = type;

        Bundle data = new Bundle();
        data.putString("FILE_PATH", filepath);
        msg.setData(data);

        m_Handler.sendMessage(msg);
    }

    @Override
    public void onUploadFileUrl(String fileUrl) {

    }

    /**
     * Resets the counters for a new upload and sends message 1000, which clears the progress
     * dialog reference.
     */
    @Override
    public void onUploadStarted(long totalBytes) {
        uploadTransSize = 0;
        uploadTotalSize = totalBytes;

        Message msg = m_Handler.obtainMessage();
        msg.what = 1000;
        m_Handler.sendMessage(msg);
    }

    /**
     * Adds each chunk to the running total and posts that total: chunks of 4096, 4096 and 1000
     * bytes post 4096, 8192 and 9192.
     */
    @Override
    public void onUploadTransferred(int sendBytes) {
        uploadTransSize += sendBytes;

        Message msg = m_Handler.obtainMessage();
        msg.what = 1001;
        Bundle bundle = new Bundle();
        bundle.putInt("SIZE", uploadTransSize);
        msg.setData(bundle);

        m_Handler.sendMessage(msg);
    }

    /**
     * Posts message 1002 with the uploaded file's path.
     */
    @Override
    public void onUploadEnd(String filepath) {
        Message msg = m_Handler.obtainMessage();
        msg.what = 1002;

        Bundle bundle = new Bundle();
        bundle.putString("FILE_PATH", filepath);
        msg.setData(bundle);

        m_Handler.sendMessage(msg);
    }

    /**
     * Dispatches on msg.what. Codes 1000 to 1002 are upload start, progress and end from the
     * upload callbacks; the other cases are request types passed through onJsonResult_HTTP.
     */
    private Handler m_Handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // upload started
                case 1000:{
                    // Clearing the reference makes the next progress message build a fresh dialog
                    // for this upload.
                    uploadProgressDlg = null;
                } break;

                // upload progress
                case 1001:{
                    Bundle bundle = msg.getData();

                    final int transSize = bundle.getInt("SIZE");

                    // The dialog is built on the first progress message, with uploadTotalSize cast
                    // to int as its maximum, and each message then moves it to the running byte
                    // total.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(uploadProgressDlg == null) {
                                uploadProgressDlg = new ProgressDialog(HeyMemberShipActivity.this);
                                uploadProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                uploadProgressDlg.setMessage(getString(R.string.msg_sending_message));
                                uploadProgressDlg.setMax((int)uploadTotalSize);
                                uploadProgressDlg.setProgress(0);
                                uploadProgressDlg.show();
                            }

                            uploadProgressDlg.setProgress(transSize);

                            Log.d("HeyMemberShipActivity", "TransSize : " + String.valueOf(transSize));
                        }
                    });

                } break;

                // upload finished
                case 1002:{
                    Log.d("HeyMemberShipActivity", "HttpManager.HTTP_UPLOAD_END");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Dismisses the progress dialog and drops the reference.
                            uploadProgressDlg.dismiss();
                            uploadProgressDlg = null;
                        }
                    });

                    Bundle bundle = msg.getData();
                    bundle.getString("FILE_PATH");

                    // The slot and the temporary file are no longer needed after an upload, so the
                    // slot returns to 0 and the temp file is deleted.
                    profile_imageIdx = 0;
                    if(profile_temp_file != null) {
                        profile_temp_file.delete();
                        profile_temp_file = null;
                    }

                } break;

                // member info
                case HeyWebProtocol.REQUEST_CODE_MEMBER_INFO: {

                    Bundle bundle = msg.getData();
                    String result = bundle.getString("data");

                    readMemberInfo(result);

                } break;

                // 회원 가입
                case 10006: {

                    try {

                        Bundle bundle = msg.getData();
                        String result = bundle.getString("data");

                        JSONObject object = new JSONObject(result);
                        String returnCode = object.getString("return_code");

                        // Both "S000" and "M999" count as success: the returned uid is stored in
                        // the profile and written with writeAccount, and the main screen opens.
                        // P001 to P009 and I003 each show their own notice, and any other code
                        // shows nothing.
                        if ((returnCode.equals("S000")) || (returnCode.equals("M999"))) {

                            String returnUid = object.getString("uid");
                            myApplication.getMyProfile().setUserIdx(returnUid);
                            myApplication.writeAccount(HeyMemberShipActivity.this, returnUid);

                            nextActivity(true);
                        }
                        else if (returnCode.equals("P001")) {
                            HeyNoticeDialog noticeDialog = new HeyNoticeDialog(HeyMemberShipActivity.this);
                            noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
                            noticeDialog.setSubMessage(getString(R.string.msg_not_allow_memberintro));
                            noticeDialog.show();
                        }
                        else if (returnCode.equals("P002")) {
                            HeyNoticeDialog noticeDialog = new HeyNoticeDialog(HeyMemberShipActivity.this);
                            noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
                            noticeDialog.setSubMessage(getString(R.string.msg_not_allow_filter));
                            noticeDialog.show();
                        }
                        else if (returnCode.equals("P003")) {
                            HeyNoticeDialog noticeDialog = new HeyNoticeDialog(HeyMemberShipActivity.this);
                            noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
                            noticeDialog.setSubMessage(getString(R.string.msg_not_allow_member));
                            noticeDialog.show();
                        }
                        else if (returnCode.equals("P004")) {
                            HeyNoticeDialog noticeDialog = new HeyNoticeDialog(HeyMemberShipActivity.this);
                            noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
                            noticeDialog.setSubMessage(getString(R.string.msg_not_allow_membermatzz));
                            noticeDialog.show();
                        }
                        else if (returnCode.equals("P005")) {
                            HeyNoticeDialog noticeDialog = new HeyNoticeDialog(HeyMemberShipActivity.this);
                            noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
                            noticeDialog.setSubMessage(getString(R.string.msg_not_allow_memberinfo));
                            noticeDialog.show();
                        }
                        else if (returnCode.equals("P006")) {
                            HeyNoticeDialog noticeDialog = new HeyNoticeDialog(HeyMemberShipActivity.this);
                            noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
                            noticeDialog.setSubMessage(getString(R.string.msg_not_allow_foldername));
                            noticeDialog.show();
                        }
                        else if (returnCode.equals("P007")) {
                            HeyNoticeDialog noticeDialog = new HeyNoticeDialog(HeyMemberShipActivity.this);
                            noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
                            noticeDialog.setSubMessage(getString(R.string.msg_not_allow_password));
                            noticeDialog.show();
                        }
                        else if (returnCode.equals("P008")) {
                            HeyNoticeDialog noticeDialog = new HeyNoticeDialog(HeyMemberShipActivity.this);
                            noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
                            noticeDialog.setSubMessage(getString(R.string.msg_not_allow_intro));
                            noticeDialog.show();
                        }
                        else if (returnCode.equals("P009")) {
                            HeyNoticeDialog noticeDialog = new HeyNoticeDialog(HeyMemberShipActivity.this);
                            noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
                            noticeDialog.setSubMessage(getString(R.string.msg_not_allow_keyword));
                            noticeDialog.show();
                        }
                        else if (returnCode.equals("I003")) {
                            HeyNoticeDialog noticeDialog = new HeyNoticeDialog(HeyMemberShipActivity.this);
                            noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
                            noticeDialog.setSubMessage(getString(R.string.msg_server_error));
                            noticeDialog.show();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } break;

                // photo upload result
                case HeyWebProtocol.REQUEST_CODE_MEMBER_INFO_UPLOAD_FILE: {

                    try {

                        Bundle bundle = msg.getData();
                        String result = bundle.getString("data");

                        JSONObject object = new JSONObject(result);
                        String returnCode = object.getString("return_code");

                        if (returnCode.equals("S000")) {
                            // Applies each entry of the returned profile list. Flag "F" sets the
                            // main photo tag and image, and any other flag adds a new thumbnail.
                            // The local path joins the URL's file name and the index, so "a.jpg"
                            // and "7" give the tag "a.jpg_7", which the OK handler reads back as
                            // "7".
                            JSONArray profiles = object.getJSONArray("profile");

                            for (int i = 0; i < profiles.length(); i++) {
                                JSONObject profile = profiles.getJSONObject(i);

                                String imageIdx = profile.getString("idx");
                                String imageUrl = profile.getString("url");
                                String imageFlag = profile.getString("flag");

                                String strFolderName = myApplication.getHeyAccountFileDir(HeyMemberShipActivity.this, myApplication
                                        .getMyProfile().getUserIdx());
                                String strFilename = MatrixUtil.getFilenameFromUrl(imageUrl);
                                String strLocalPath = String.format("%s/%s_%s", strFolderName, strFilename, imageIdx);

                                if (imageFlag.equals("F")) {

                                    btnAddMain.setTag(imageIdx);

                                  Picasso.with(HeyMemberShipActivity.this).
                                          load(Uri.parse(imageUrl))
                                          .fit()
                                          .transform(new PicassoOverlayTransform(HeyMemberShipActivity.this)) // 이미지가 등록되었을 때 오버레이 이미지를 표시한다.
                                          .transform(new PicassoOverlayTextTransform(getString(R.string.str_profile_main)))
                                          .into(btnAddMain);
                                } else {

                                    ImageView imgView = addUIProfile(strLocalPath);

                                    Picasso
                                    .with(HeyMemberShipActivity.this)
                                    .load(Uri.parse(imageUrl))
                                    .fit()
                                    .transform(new PicassoOverlayTextTransform(getString(R.string.str_profile)))
                                    .into(imgView);
                                }
                            }

                            // The main photo tag may be new, so the OK button state is recomputed.
                            checkInputValue();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                break;

                // photo delete result
                case HeyWebProtocol.REQUEST_CODE_MEMBER_INFO_DELETE_FILE: {

                    try {

                        Bundle bundle = msg.getData();
                        String result = bundle.getString("data");

                        JSONObject object = new JSONObject(result);
                        String returnCode = object.getString("return_code");

                        // A successful delete needs no work here, because deleteClickListener has
                        // already removed the view.
                        if (returnCode.equals("S000")) {

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
    };

    /**
     * Back asks for the same confirmation as the back button and returns true, so the activity is
     * not closed directly; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                HeyNoticeDialog noticeDialog = new HeyNoticeDialog(HeyMemberShipActivity.this);
                noticeDialog.setDialogType(HeyNoticeDialog.TYPE_CONFIRM);
                noticeDialog.setIconType(HeyNoticeDialog.ICON_EXCLAMATION);
                noticeDialog.setOnNoticeListener(this);
                noticeDialog.setReturnType(3010);
                noticeDialog.setSubMessage("\n이전 화면으로 이동하시겠습니까?\n");
                noticeDialog.show();

                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles OK buttons from HeyNoticeDialog by return type: RETURN_CHANGE_PIC starts the main
     * picture flow, RETURN_GPS_TURN_ON asks locationManager to turn GPS on, and other types do
     * nothing.
     */
    @Override
    public void onClickOk(int type) {
        switch (type) {

            case HeyNoticeDialog.RETURN_CHANGE_PIC:
                try {
                    pictureType = PICTURE_MAIN;
                    createPictureDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case HeyNoticeDialog.RETURN_GPS_TURN_ON:
                locationManager.gpsOn();
                break;

            default:
                break;
        }
    }

    /**
     * Yes on the confirmation with return type 3010 leaves for the login screen; other types are
     * ignored.
     */
    @Override
    public void onClickYes(int type) {
        switch (type) {

            case 3010:
                nextActivity(false);
                break;

            default:
                break;
        }
    }

    /**
     * No on any confirmation leaves the screen as it was.
     */
    @Override
    public void onClickNo(int type) {

    }
}
