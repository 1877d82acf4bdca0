/*
 * Lets the signed-in member edit their profile. On creation it fetches the member's data from the
 * server and fills the text fields, the gender group and the ideal-type group. Birthday, height
 * and blood type can be set only through dialogs, and Save sends every field in one update
 * request. It also manages photos: the main photo goes through the camera or a square crop, extra
 * photos are added straight from the camera or gallery, and photos are deleted after a
 * confirmation, each upload showing a progress bar. Every HTTP, upload and download callback is
 * turned into a Message for m_Handler, so all server replies are handled in one switch keyed by
 * request code.
 */
package co.kr.welbevik.hey;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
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
 * One instance serves as click, focus and radio listener, as HttpManager's JSON, download and
 * upload callback, and as HeyNoticeDialog's listener. All these callbacks share the activity's
 * fields, such as pictureType, profile_imageIdx, deleteTag and deleteView.
 */
public class HeyMyProfileEditActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener, RadioGroup.OnCheckedChangeListener, IHttpCallback, IHttpDownload, IHttpUpload, INoticeDialogListener{

    /**
     * The two values pictureType takes. PICTURE_MAIN sends a camera shot, or a pick made through
     * Crop.pickImage, through the square crop and uploads it without stype. PICTURE_ETC uploads
     * the picture as it is, with &stype=S added to the URL.
     */
    private final int PICTURE_MAIN = 5000;
    private final int PICTURE_ETC = 5001;
    /**
     * Request codes for startActivityForResult. They are case labels in the same switch as
     * Crop.REQUEST_PICK and Crop.REQUEST_CROP, so their values must differ from those constants.
     */
    private final int PICK_PICTURE_CAMERA = 200;
    private final int PICK_PICTURE_GALLARY = 201;
    private final int PICK_PICTURE_CROP = 202;

    /**
     * The shared application object. Its profile holds the user idx used in every request, and the
     * gender that Save sends and that onCheckedChanged reads to paint the ideal-type backgrounds.
     */
    private HeyApplication myApplication = null;
    /**
     * Container for photo thumbnails. The add button stays its last child, and new thumbnails go
     * in before it.
     */
    private LinearLayout layout_Photo = null;
    private ImageButton btnBack = null;
    private Button btnSave = null;

    private LinearLayout layout_profile = null;

    private EditText editUserName = null;
    private EditText editNickName = null;
    private EditText editBirthday = null;
    private EditText editJob = null;
    private EditText editUserTall = null;
    private EditText editUserBlood = null;

    private ImageView imgCheckName = null;
    private ImageView imgCheckNickName = null;
    private ImageView imgCheckBirthday = null;
    private ImageView imgCheckJob = null;
    private ImageView imgCheckTall = null;
    private ImageView imgCheckBlood = null;

    /**
     * Main photo view. Its tag holds the server idx of the main image, set when the member info or
     * an upload reply arrives, and changeClickListener parses it into profile_imageIdx.
     */
    private ImageView btnAddMain = null;
    private ImageButton btnAddProfile = null;

    private TextView txtNickIdeal = null;

    private RadioGroup radioGroup_sexual = null;
    private RadioGroup radioGroup_idealType = null;

    private RadioButton radio_ideal_attr = null;
    private RadioButton radio_ideal_sexy = null;
    private RadioButton radio_ideal_cute = null;
    private RadioButton radio_ideal_pure = null;

    /**
     * Cache-dir file named "userIdx_millis", created fresh on each camera or gallery choice. The
     * camera writes into it, and a gallery pick replaces it with a local copy. It is deleted and
     * nulled when an upload ends (message 1002).
     */
    private File profile_temp_file = null;
    private HttpManager httpManager = null;

    /**
     * Upload byte counters. onUploadStarted sets the total, which becomes the progress dialog's
     * max, and onUploadTransferred keeps a running sum of the bytes sent.
     */
    private int uploadTotalSize = 0;
    private int uploadTransSize = 0;
    /**
     * Photo slot sent as "no=" in the upload URL. It is set before the picture dialog opens and
     * reset to 0 when an upload ends.
     */
    private int profile_imageIdx = 0;
    /**
     * Either PICTURE_MAIN or PICTURE_ETC. It is set before createPictureDialog and read there and
     * in onActivityResult to pick the crop path and URL form.
     */
    private int pictureType = 0;
    /**
     * Created lazily on the first progress message (1001). It is set back to null on upload end
     * (1002) so the next upload builds a new one.
     */
    private ProgressDialog uploadProgressDlg = null;

    /**
     * Set by deleteClickListener, and read by onClickYes to build the delete request and by the
     * delete reply to remove the view. Each tap on a thumbnail overwrites both.
     */
    private String deleteTag = "";
    private View deleteView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile_edit);

        myApplication = HeyApplication.getInstance();
        // Reports a screen view to Google Analytics under this screen's name, once per creation.
        Tracker tracker = myApplication.getTracker(HeyApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName("프로필수정 화면");
        tracker.send(new HitBuilders.AppViewBuilder().build());

        // Cancel closes the screen with the same hold/slide animation used by nextActivity and
        // onBackPressed.
        btnBack = (ImageButton)findViewById(R.id.btnCancel);
        btnBack.setOnClickListener(this);

        btnSave = (Button)findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);

        layout_Photo = (LinearLayout)findViewById(R.id.layout_photo_img);

        btnAddMain = (ImageView) findViewById(R.id.btnAddMain);
        // The main photo uses its own listener, which shows an explanation dialog before the
        // picture dialog, rather than this class's onClick.
        btnAddMain.setOnClickListener(changeClickListener);

        btnAddProfile = (ImageButton)findViewById(R.id.btnAddProfile);
        btnAddProfile.setOnClickListener(this);

        editUserName = (EditText)findViewById(R.id.edit_profile_name);
        // Each editable field has a watcher that refreshes its check icon after every change,
        // including text set from code or from a dialog.
        editUserName.addTextChangedListener(onNameWatcher);

        editNickName = (EditText)findViewById(R.id.edit_profile_nickname);
        editNickName.addTextChangedListener(onNickNameWatcher);
        // Nickname and job only change colour on focus, while the three picker fields below open a
        // dialog when they gain focus.
        editNickName.setOnFocusChangeListener(this);

        editJob = (EditText)findViewById(R.id.edit_profile_job);
        editJob.addTextChangedListener(onJobWatcher);
        editJob.setOnFocusChangeListener(this);

        editBirthday = (EditText)findViewById(R.id.edit_profile_birthday);
        // TYPE_NULL stops the soft keyboard, so the birthday can only be set through the date
        // dialog opened in onFocusChange. The same holds for height and blood below.
        editBirthday.setInputType(InputType.TYPE_NULL);
        editBirthday.setOnFocusChangeListener(this);
        editBirthday.addTextChangedListener(onBirthdayWatcher);

        editUserTall = (EditText)findViewById(R.id.edit_profile_tall);
        editUserTall.setInputType(InputType.TYPE_NULL);
        editUserTall.setOnFocusChangeListener(this);
        editUserTall.addTextChangedListener(onTallWatcher);

        editUserBlood = (EditText)findViewById(R.id.edit_profile_blood);
        editUserBlood.setInputType(InputType.TYPE_NULL);
        editUserBlood.setOnFocusChangeListener(this);
        editUserBlood.addTextChangedListener(onBloodWatcher);

        imgCheckName = (ImageView)findViewById(R.id.img_profile_check_name);
        imgCheckNickName = (ImageView)findViewById(R.id.img_profile_check_nickname);
        imgCheckBirthday = (ImageView)findViewById(R.id.img_profile_check_birthday);
        imgCheckJob =(ImageView)findViewById(R.id.img_profile_check_job);
        imgCheckTall = (ImageView)findViewById(R.id.img_profile_check_tall);
        imgCheckBlood = (ImageView)findViewById(R.id.img_profile_check_blood);

        txtNickIdeal = (TextView)findViewById(R.id.myprofile_edit_ideal_type);

        radioGroup_sexual = (RadioGroup)findViewById(R.id.my_profile_edit_group);
        // Both radio groups report to the same onCheckedChanged. Their button ids differ, so one
        // switch can tell them apart.
        radioGroup_sexual.setOnCheckedChangeListener(this);

        radioGroup_idealType = (RadioGroup)findViewById(R.id.my_profile_edit_ideal_group);
        radioGroup_idealType.setOnCheckedChangeListener(this);

        radio_ideal_attr = (RadioButton)findViewById(R.id.btn_profile_ideal_attr);
        radio_ideal_sexy = (RadioButton)findViewById(R.id.btn_profile_ideal_sexy);
        radio_ideal_cute = (RadioButton)findViewById(R.id.btn_profile_ideal_cute);
        radio_ideal_pure = (RadioButton)findViewById(R.id.btn_profile_ideal_pure);

        // Sets the ideal-type labels from the gender already stored in the profile, before the
        // server reply arrives. readMemberInfo sets the gender radio later, and that sets the
        // labels again.
        if( myApplication.getMyProfile().getUserGender().equals("M")) {
            radio_ideal_attr.setText(getResources().getString(R.string.ideal_attractive));
            radio_ideal_sexy.setText(getResources().getString(R.string.ideal_sexy));
            radio_ideal_cute.setText(getResources().getString(R.string.ideal_cute));
            radio_ideal_pure.setText(getResources().getString(R.string.ideal_pure));
        } else {
            radio_ideal_attr.setText(getResources().getString(R.string.current_attractive));
            radio_ideal_sexy.setText(getResources().getString(R.string.current_sexy));
            radio_ideal_cute.setText(getResources().getString(R.string.current_cute));
            radio_ideal_pure.setText(getResources().getString(R.string.current_pure));
        }

        // This activity receives JSON replies and download notices. Upload progress is reported to
        // the listener passed to each uploadFile call, which is also this activity.
        httpManager = new HttpManager(this);
        httpManager.setOnHttpCallback(this);
        httpManager.setOnHttpDownCallback(this);

        // Asks for the member's own record: the user idx is passed twice, followed by the flags
        // "yes" and "no", in the order HeyDataObject.getMemberInfo takes them. The reply comes
        // back as REQUEST_CODE_MEMBER_INFO and is handled by readMemberInfo.
        String params = HeyDataObject.getMemberInfo(myApplication.getMyProfile().getUserIdx(),
                myApplication.getMyProfile().getUserIdx(), "yes", "no");
        httpManager.sendRequest(HeyWebProtocol.getMemberInfoUrl(this), params, HeyWebProtocol.REQUEST_CODE_MEMBER_INFO);

        // Runtime permissions apply only from Marshmallow on, so older systems skip the check.
        if( MatrixUtil.isMarshmallow() ) {
            String[] permissions = new String[] {
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE
            };
            // isPermission ends true if at least one of the two storage permissions is not yet
            // granted, and only then is the system dialog requested.
            boolean isPermission = false;
            for(String permission : permissions) {
                if( ContextCompat.checkSelfPermission(HeyMyProfileEditActivity.this, permission) != PackageManager.PERMISSION_GRANTED ) {
                    isPermission = true;
                }
            }
            if( isPermission ) {
                Toast.makeText(this, "사진 업로드 시 필요한 필수 권한입니다.", Toast.LENGTH_SHORT).show();
                // Code 1001 is matched in onRequestPermissionsResult. It has no link to the
                // handler's message what 1001, which belongs to a separate channel.
                ActivityCompat.requestPermissions(HeyMyProfileEditActivity.this, permissions, 1001);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 1001 is handled. Any denied entry shows a toast and finishes the activity. An
        // empty grantResults, as when the request is interrupted, skips the loop and keeps the
        // screen open.
        switch( requestCode ) {
            case 1001:
                for(int i = 0; i < grantResults.length; i++) {
                    if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, "서비스 이용시 해당 권한이 필요합니다.", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {

        // Dispatches on the id of the view clicked. The main photo never reaches here because it
        // has its own listener.
        switch( v.getId() ) {
            case R.id.btnCancel:
                finish();
                overridePendingTransition(R.anim.anim_hold, R.anim.anim_bottom_to_top);
                break;

            case R.id.btnSave :
                // Save reads each field's current text. Empty fields are sent as empty strings,
                // and the server's P001–P008 codes report a rejected field.
                String userName = editUserName.getText().toString();
                String userNickaName = editNickName.getText().toString();
                String userBirthDay = editBirthday.getText().toString();
                String userJob = editJob.getText().toString();
                // Height and blood are shown with the text of R.string.tall_cm and R.string.blood
                // appended. Removing that text sends only the bare value, for example "175" for a
                // field showing 175 followed by the unit.
                String userTall = editUserTall.getText().toString().replace(getString(R.string.tall_cm), "");
                String userBlood = editUserBlood.getText().toString().replace(getString(R.string.blood), "");
                // Gender comes from the application profile rather than the radio group directly.
                // onCheckedChanged and readMemberInfo keep that value current.
                String userSexual = myApplication.getMyProfile().getUserGender();
                // Ideal type is encoded as "1" to "4" in the same order readMemberInfo decodes. If
                // no button is checked, the empty string is sent.
                String userIdeal = "";
                if( radioGroup_idealType.getCheckedRadioButtonId() == R.id.btn_profile_ideal_attr ) {
                    userIdeal = "1";
                } else if( radioGroup_idealType.getCheckedRadioButtonId() == R.id.btn_profile_ideal_sexy ) {
                    userIdeal = "2";
                } else if( radioGroup_idealType.getCheckedRadioButtonId() == R.id.btn_profile_ideal_cute ) {
                    userIdeal = "3";
                } else if( radioGroup_idealType.getCheckedRadioButtonId() == R.id.btn_profile_ideal_pure ) {
                    userIdeal = "4";
                }

                String params = HeyDataObject.getMemberInfo(myApplication.getMyProfile().getUserIdx(), userName, userNickaName, userBirthDay,
                        userJob, userTall, userBlood, userSexual, userIdeal);
                // The update reply is handled in the REQUEST_CODE_MEMBER_INFO_UPDATE case. It
                // closes the screen on S000 and shows a message for a field error otherwise.
                httpManager.sendRequest(HeyWebProtocol.getMemberInfoUrl(this), params, HeyWebProtocol.REQUEST_CODE_MEMBER_INFO_UPDATE);
                break;

            case R.id.btnAddProfile:
                pictureType = PICTURE_ETC;
                // The new extra photo's slot is childCount - 2 + 1, which is childCount - 1. For
                // example, a container with 3 children gives slot 2.
                profile_imageIdx = (layout_Photo.getChildCount() - 2) + 1;
                createPictureDialog();
                break;
        }
    }


    /**
     * Shows the source choice from R.array.select_picture: item 0 takes a camera shot and item 1
     * picks from the gallery. Any exception while building the dialog is printed and no dialog
     * appears.
     */
    protected void createPictureDialog() {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
            dialogBuilder.setInverseBackgroundForced(true);
            dialogBuilder.setTitle(getString(R.string.change_picture));
            dialogBuilder.setItems(R.array.select_picture, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch( which ) {
                        case 0 :
                            // The name starts with "/" so formatting it after the cache dir yields
                            // a full path, for example dir + "/42_1700000000000". The millisecond
                            // stamp gives each pick its own file.
                            String fileName = String.format("/%s_%d", myApplication.getMyProfile().getUserIdx(), System.currentTimeMillis());
                            String filePath = String.format("%s%s", myApplication.getHeyCacheDir(), fileName);
                            profile_temp_file = new File(filePath);
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // EXTRA_OUTPUT makes the camera write the full image into the temp
                            // file. The PICK_PICTURE_CAMERA branch then reads that file rather
                            // than the result intent.
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(profile_temp_file));
                            startActivityForResult(cameraIntent, PICK_PICTURE_CAMERA);
                            break;

                        case 1 :
                            fileName = String.format("/%s_%d", myApplication.getMyProfile().getUserIdx(), System.currentTimeMillis());
                            filePath = String.format("%s%s", myApplication.getHeyCacheDir(), fileName);
                            profile_temp_file = new File(filePath);

                            // The main photo uses the crop library's picker, whose result returns
                            // as Crop.REQUEST_PICK and is then cropped. Extra photos use the plain
                            // picker, whose result returns as PICK_PICTURE_GALLARY.
                            if( pictureType == PICTURE_MAIN ) {
                                pickAndCrop(profile_temp_file.getAbsolutePath());
                            } else {
                                pickGallary();
                            }
                            break;
                    }
                }
            });

            final AlertDialog dialog = dialogBuilder.create();
            dialog.show();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    protected void pickGallary() {
        // ACTION_PICK on external image storage, limited to image MIME types. The chosen content
        // Uri comes back in the result intent.
        Intent pickImageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickImageIntent.setType("image/*");
        startActivityForResult(pickImageIntent, PICK_PICTURE_GALLARY);
    }

    protected void doCrop(Uri sourceUri) {
        // Every crop writes to the same "cropped" file in the cache dir and overwrites the last
        // one. asSquare fixes the crop to a square, and the result returns as Crop.REQUEST_CROP.
        Uri destinationUri = Uri.fromFile(new File(myApplication.getHeyCacheDir(), "cropped"));
        Crop.of(sourceUri, destinationUri).asSquare().start(this);
    }

    protected void pickAndCrop(String filePath) {
        // Starts the crop library's image picker. The chosen Uri comes back to onActivityResult
        // under Crop.REQUEST_PICK, which hands it to doCrop.
        Crop.pickImage(this);
    }

    /**
     * Makes an image's pixels match its EXIF orientation before upload. With no rotation it
     * returns the input path untouched. Otherwise it writes a rotated JPEG copy to a new cache
     * file and returns that path. If an error is caught, it returns whatever rotatedFilePath held
     * at that moment: the input path before the new name is built, and the new path after.
     */
    public String rotatePicture(String filePath) {
        String rotatedFilePath = filePath;

        try {
            ExifInterface exif = new ExifInterface(filePath);
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int exifDegree = exifOrientationToDegrees(exifOrientation);
            // Images needing no rotation are not decoded or rewritten, so the original file is
            // uploaded as is.
            if( exifDegree == 0 ) return filePath;

            BitmapFactory.Options option = new BitmapFactory.Options();
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, option);

            Matrix matrix = new Matrix();
            // The rotation is about the image centre, and createBitmap sizes the output to the
            // rotated bounds. At 90 or 270 degrees, a 4000x3000 image becomes 3000x4000.
            matrix.setRotate(exifDegree, (float)bitmap.getWidth() / 2, (float)bitmap.getHeight() / 2);
            Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            // createBitmap may return the same instance, so the source is recycled only when a new
            // bitmap was made. Recycling the shared instance would destroy the result.
            if( bitmap != converted ) {
                bitmap.recycle();
                bitmap = converted;
            }

            // The rotated copy is named from MatrixUtil.getCurrentToday() inside the cache dir,
            // apart from the temp file, which is still deleted on upload end.
            rotatedFilePath = String.format("%s%s", myApplication.getHeyCacheDir(), MatrixUtil.getCurrentToday());
            File fileCacheItem = new File(rotatedFilePath);
            fileCacheItem.createNewFile();

            OutputStream out = new FileOutputStream(fileCacheItem);
            // JPEG at quality 100, so the rotated copy may grow larger than the source. The size
            // check has already run on the source by this point.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch(OutOfMemoryError e) {
            e.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }

        return rotatedFilePath;
    }

    /**
     * Only the three plain rotations map to degrees. Every other EXIF value, including normal,
     * undefined and the mirrored forms, gives 0, so such images are left unrotated.
     */
    public int exifOrientationToDegrees(int exifOrientation) {
        if( exifOrientation == ExifInterface.ORIENTATION_ROTATE_90 ) {
            return 90;
        } else if( exifOrientation == ExifInterface.ORIENTATION_ROTATE_180 ) {
            return 180;
        } else if( exifOrientation == ExifInterface.ORIENTATION_ROTATE_270 ) {
            return 270;
        }
        return 0;
    }

    protected boolean isSizeOver(String filePath) {
        boolean isOver = false;
        File imageFile = new File(filePath);
        // The limit is 10 * 1024 * 1024 = 10485760 bytes. A file of exactly that size passes and
        // one byte more is refused with a dialog. A missing file has length 0 and passes.
        if( imageFile.length() > (long)(10 * 1024 * 1024) ) {
            HeyNoticeDialog noticeDialog = new HeyNoticeDialog(this);
            noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
            noticeDialog.setIconType(HeyNoticeDialog.ICON_EXCLAMATION);
            noticeDialog.setMessage(getString(R.string.popup_upload_size_over));
            noticeDialog.show();
            isOver = true;
        }
        return isOver;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch( requestCode ) {
            case PICK_PICTURE_CAMERA:
                // A cancelled camera, or a temp file that is gone, does nothing.
                if( resultCode == RESULT_OK && profile_temp_file != null ) {
                    if( isSizeOver(profile_temp_file.getAbsolutePath()) == false ) {
                        String filePath = rotatePicture(profile_temp_file.getAbsolutePath());
                        // The main photo is cropped first and uploaded later from the
                        // Crop.REQUEST_CROP branch. Extra photos upload now.
                        if( pictureType == PICTURE_MAIN ) {
                            Uri sourceUri = Uri.fromFile(new File(filePath));
                            doCrop(sourceUri);
                        } else {
                            // Builds, for example, base?uid=42&no=2&stype=S. The upload reply is
                            // handled under REQUEST_CODE_MEMBER_INFO_UPLOAD_FILE.
                            String webUrl = String.format("%s?uid=%s&no=%d&stype=S", HeyWebProtocol.getUploadPhoto(this), myApplication.getMyProfile().getUserIdx(), profile_imageIdx);
                            httpManager.uploadFile(webUrl, filePath, "", this, HeyWebProtocol.REQUEST_CODE_MEMBER_INFO_UPLOAD_FILE);
                        }
                    }
                }
                break;

            case PICK_PICTURE_GALLARY:
                if( resultCode == RESULT_OK && profile_temp_file != null ) {
                    Uri selectedImage = data.getData();
                    // Copies the picked content into a file at the temp path, and the returned
                    // File replaces profile_temp_file, so the size check reads the copy and upload
                    // end deletes it. data is read without a null check, so this branch relies on
                    // RESULT_OK results carrying an intent.
                    profile_temp_file = MatrixConvertUtil.getFileFromURI(this, selectedImage, profile_temp_file.getAbsolutePath());
                    if( isSizeOver(profile_temp_file.getAbsolutePath()) == false ) {
                        String filePath = rotatePicture(profile_temp_file.getAbsolutePath());
                        String webUrl = "";
                        // The main-photo URL leaves out "&stype=S", and extra photos carry it. The
                        // two branches differ only in that suffix.
                        if( pictureType == PICTURE_MAIN ) {
                            webUrl = String.format("%s?uid=%s&no=%d", HeyWebProtocol.getUploadPhoto(this), myApplication.getMyProfile().getUserIdx(), profile_imageIdx);
                        } else {
                            webUrl = String.format("%s?uid=%s&no=%d&stype=S", HeyWebProtocol.getUploadPhoto(this), myApplication.getMyProfile().getUserIdx(), profile_imageIdx);
                        }
                        httpManager.uploadFile(webUrl, filePath, "", this, HeyWebProtocol.REQUEST_CODE_MEMBER_INFO_UPLOAD_FILE);
                    }
                }
                break;

            case PICK_PICTURE_CROP:
                if( resultCode == RESULT_OK ) {
                    // Reads a bitmap from the "data" extra, writes it into the temp file, then
                    // runs the same size check, rotation and upload as the gallery branch. A
                    // result with no extras does nothing.
                    Bundle extras = data.getExtras();
                    if( extras != null ) {
                        Bitmap bmp = extras.getParcelable("data");
                        // The bitmap is re-encoded into the temp file before the size check, so
                        // the check measures the newly written JPEG.
                        storeCropImage(bmp, profile_temp_file.getAbsolutePath());
                        if( isSizeOver(profile_temp_file.getAbsolutePath()) == false ) {
                            String filePath = rotatePicture(profile_temp_file.getAbsolutePath());
                            String webUrl = "";
                            if( pictureType == PICTURE_MAIN ) {
                                webUrl = String.format("%s?uid=%s&no=%d", HeyWebProtocol.getUploadPhoto(this), myApplication.getMyProfile().getUserIdx(), profile_imageIdx);
                            } else {
                                webUrl = String.format("%s?uid=%s&no=%d&stype=S", HeyWebProtocol.getUploadPhoto(this), myApplication.getMyProfile().getUserIdx(), profile_imageIdx);
                            }
                            httpManager.uploadFile(webUrl, filePath, "", this, HeyWebProtocol.REQUEST_CODE_MEMBER_INFO_UPLOAD_FILE);
                        }
                    }
                }
                break;

            case Crop.REQUEST_PICK :
                if( resultCode == RESULT_OK ) {
                    // A cancelled pick does nothing. A chosen Uri goes straight to the square
                    // crop.
                    Uri sourceUri = data.getData();
                    doCrop(sourceUri);
                }
                break;

            case Crop.REQUEST_CROP :
                if( resultCode == RESULT_OK ) {
                    // The crop library's output Uri is the "cropped" cache file. Its path is
                    // size-checked and rotated, then uploaded with the main-photo URL, because
                    // only main-photo flows lead to doCrop.
                    Uri destinationUri = Crop.getOutput(data);
                    if( isSizeOver(destinationUri.getPath()) == false ) {
                        String filePath = rotatePicture(destinationUri.getPath());
                        String webUrl = String.format("%s?uid=%s&no=%d", HeyWebProtocol.getUploadPhoto(this), myApplication.getMyProfile().getUserIdx(), profile_imageIdx);
                        httpManager.uploadFile(webUrl, filePath, "", this, HeyWebProtocol.REQUEST_CODE_MEMBER_INFO_UPLOAD_FILE);
                    }
                } else if( resultCode == Crop.RESULT_ERROR ) {
                    Toast.makeText(this, Crop.getError(data).getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getString(R.string.edit_edit_cancel), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Creates the file if absent and writes the bitmap over it as JPEG at quality 100. Any
     * exception is printed, and the file is left with whatever was written so far.
     */
    private void storeCropImage(Bitmap bitmap, String filePath) {
        File copyFile = new File(filePath);
        try {
            copyFile.createNewFile();
            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(copyFile));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one thumbnail to layout_Photo and returns it for Picasso to load into. The tag is the
     * file name of imagePath, for example "42_7" for ".../42_7", and onClickYes reads the image
     * idx from that tag.
     */
    public ImageView addUIProfile(String imagePath) {
        File file = new File(imagePath);
        Drawable drawable = getResources().getDrawable(R.drawable.no_exist_photo_86dp);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The thumbnail takes the placeholder drawable's intrinsic size, so every thumbnail
        // matches the empty-photo frame whatever image loads later.
        params.width = drawable.getIntrinsicWidth();
        params.height = drawable.getIntrinsicHeight();
        // The 1dp side margins are converted to pixels for the current screen density.
        params.leftMargin = (int)MatrixConvertUtil.pxFromDp(this, 1.f);
        params.rightMargin = (int)MatrixConvertUtil.pxFromDp(this, 1.f);
        params.weight = 1.0f;

        ImageView imgView = new ImageView(this);
        imgView.setLayoutParams(params);
        imgView.setVisibility(View.VISIBLE);
        // Tapping a thumbnail asks whether to delete it, through deleteClickListener.
        imgView.setOnClickListener(deleteClickListener);
        imgView.setTag(file.getName());

        // insert before the last child (the add button)
        int childCount = layout_Photo.getChildCount();
        layout_Photo.addView(imgView, childCount - 1);

        return imgView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch( v.getId() ) {
            case R.id.edit_profile_nickname :
                if( hasFocus ) {
                    editNickName.setTextColor(Color.WHITE);
                } else {
                    editNickName.setTextColor(Color.parseColor("#9d9fa6"));
                }
                break;

            case R.id.edit_profile_job :
                if( hasFocus ) {
                    editJob.setTextColor(Color.WHITE);
                } else {
                    editJob.setTextColor(Color.parseColor("#9d9fa6"));
                }
                break;

            case R.id.edit_profile_birthday :
                if( hasFocus ) {
                    try {
                        String userBirthDay = editBirthday.getEditableText().toString();
                        // Defaults to 1 January 1990 when the field has no date. month is 0-based
                        // here because DatePickerDialog counts months from 0.
                        int year = 1990, month = 0, day = 1;

                        // A dash that is present and not the first character counts as a stored
                        // date. The month read is reduced by one to match DatePickerDialog's
                        // 0-based months.
                        if( userBirthDay.indexOf("-") > 0 ) {
                            year = MatrixUtil.getYear(userBirthDay);
                            month = MatrixUtil.getMonth(userBirthDay) - 1;
                            day = MatrixUtil.getDay(userBirthDay);
                        }

                        DatePickerDialog birthDayPicker = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // onDateSet's month is already 0-based, as Calendar.set expects.
                                // For example, year 1995, month 2 and day 7 give "1995-03-07".
                                // setText then fires the birthday watcher.
                                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
                                Calendar newDate = Calendar.getInstance();
                                newDate.set(year, monthOfYear, dayOfMonth);
                                editBirthday.setText(dateFormatter.format(newDate.getTime()));
                            }
                        }, year, month, day);
                        birthDayPicker.show();
                        // Clearing focus right after show lets a later tap on the field gain focus
                        // again and reopen the picker.
                        editBirthday.clearFocus();
                    } catch( Exception e ) {
                        e.printStackTrace();
                    }
                }
                break;

            case R.id.edit_profile_tall :
                if( hasFocus ) {
                    try {
                        // The unit text is removed before parsing. Empty or "0" falls back to 170.
                        // Text that is not a number makes Integer.valueOf throw, which is caught,
                        // and then no dialog opens.
                        String userTall = editUserTall.getEditableText().toString().replace(getString(R.string.tall_cm), "");
                        int tall = 170;
                        if( userTall.length() > 0 && !userTall.equals("0") )
                            tall = Integer.valueOf(userTall);

                        View innerView = getLayoutInflater().inflate(R.layout.dialog_picker, null);
                        final NumberPicker numberPicker = (NumberPicker)innerView.findViewById(R.id.number_picker);
                        // Heights are offered from 140 to 199.
                        numberPicker.setMinValue(140);
                        numberPicker.setMaxValue(199);
                        numberPicker.setValue(tall);
                        numberPicker.setFocusable(true);
                        numberPicker.setFocusableInTouchMode(true);
                        // FOCUS_BLOCK_DESCENDANTS keeps the picker's inner input from taking
                        // focus, so the value changes only by scrolling.
                        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                        numberPicker.setFormatter(new NumberPicker.Formatter() {
                            @Override
                            public String format(int value) {
                                // Each row shows the number followed by the unit text, for example
                                // "175 " followed by the tall_cm string.
                                return String.format("%d %s", value, getString(R.string.tall_cm));
                            }
                        });

                        AlertDialog.Builder alertBw = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                        alertBw.setTitle(getString(R.string.dialog_profile_tall));
                        alertBw.setView(innerView);
                        alertBw.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Stores the number with the unit text appended, without a space.
                                // Save strips the unit before sending.
                                editUserTall.setText(String.valueOf(numberPicker.getValue() + getString(R.string.tall_cm)));
                                dialog.dismiss();
                            }
                        });

                        // Cancel closes the dialog and leaves the field's text as it was.
                        alertBw.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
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
                }
                break;

            case R.id.edit_profile_blood :
                if( hasFocus ) {
                    try {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                        dialogBuilder.setTitle(getString(R.string.dialog_profile_blood));
                        dialogBuilder.setInverseBackgroundForced(true);
                        // -1 means no item is preselected. The chosen array entry is written to
                        // the field as is, and Save later removes the R.string.blood text from it.
                        dialogBuilder.setSingleChoiceItems(R.array.select_blood, -1, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String[] blood = getResources().getStringArray(R.array.select_blood);
                                String selectedBlood = blood[which];
                                editUserBlood.setText(selectedBlood);
                                dialog.dismiss();
                            }
                        });
                        dialogBuilder.show();
                        editUserBlood.clearFocus();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Each watcher acts only after a change, calling the matching check method so the icon follows
     * the text.
     */
    private TextWatcher onNameWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void afterTextChanged(Editable s) {
            checkName();
        }
    };

    /**
     * Shows the "true" check icon when the field has any text and the "false" icon when it is
     * empty, clearing the selected state only in the empty case. It returns whether the field has
     * text. The five methods below follow the same rule for their own field and icon.
     */
    public boolean checkName() {
        boolean isFilled = false;
        if( editUserName.getText().toString().length() <= 0 ) {
            Drawable drawable = getResources().getDrawable(R.drawable.profile_check_false);
            imgCheckName.setImageDrawable(drawable);
            imgCheckName.setSelected(false);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.profile_check_true);
            imgCheckName.setImageDrawable(drawable);
            isFilled = true;
        }
        return isFilled;
    }

    private TextWatcher onNickNameWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void afterTextChanged(Editable s) {
            checkNickName();
        }
    };

    /**
     * The nickname field is considered filled when it holds at least one character.
     */
    public boolean checkNickName() {
        boolean isFilled = false;
        if( editNickName.getText().toString().length() <= 0 ) {
            Drawable drawable = getResources().getDrawable(R.drawable.profile_check_false);
            imgCheckNickName.setImageDrawable(drawable);
            imgCheckNickName.setSelected(false);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.profile_check_true);
            imgCheckNickName.setImageDrawable(drawable);
            isFilled = true;
        }
        return isFilled;
    }

    private TextWatcher onJobWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void afterTextChanged(Editable s) {
            checkJob();
        }
    };

    /**
     * The job field is considered filled when it holds at least one character.
     */
    public boolean checkJob() {
        boolean isFilled = false;
        if( editJob.getText().toString().length() <= 0 ) {
            Drawable drawable = getResources().getDrawable(R.drawable.profile_check_false);
            imgCheckJob.setImageDrawable(drawable);
            imgCheckJob.setSelected(false);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.profile_check_true);
            imgCheckJob.setImageDrawable(drawable);
            isFilled = true;
        }
        return isFilled;
    }

    private TextWatcher onBirthdayWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void afterTextChanged(Editable s) {
            checkBirthday();
        }
    };

    /**
     * Birthday text is set only by the date dialog or the server, so this mostly reflects whether
     * a date was ever set.
     */
    public boolean checkBirthday() {
        boolean isFilled = false;
        if( editBirthday.getText().toString().length() <= 0 ) {
            Drawable drawable = getResources().getDrawable(R.drawable.profile_check_false);
            imgCheckBirthday.setImageDrawable(drawable);
            imgCheckBirthday.setSelected(false);

        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.profile_check_true);
            imgCheckBirthday.setImageDrawable(drawable);
            isFilled = true;
        }
        return isFilled;
    }

    private TextWatcher onBloodWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void afterTextChanged(Editable s) {
            checkBlood();
        }
    };

    /**
     * Blood text is set only by the choice dialog or the server, so this mostly reflects whether a
     * type was ever chosen.
     */
    public boolean checkBlood() {
        boolean isFilled = false;
        if( editUserBlood.getText().toString().length() <= 0 ) {
            Drawable drawable = getResources().getDrawable(R.drawable.profile_check_false);
            imgCheckBlood.setImageDrawable(drawable);
            imgCheckBlood.setSelected(false);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.profile_check_true);
            imgCheckBlood.setImageDrawable(drawable);
            isFilled = true;
        }
        return isFilled;
    }

    private TextWatcher onTallWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void afterTextChanged(Editable s) {
            checkTall();
        }
    };

    /**
     * Height text includes the unit, so a picked value of 140 or more always counts as filled.
     */
    public boolean checkTall() {
        boolean isFilled = false;
        if( editUserTall.getText().toString().length() <= 0 ) {
            Drawable drawable = getResources().getDrawable(R.drawable.profile_check_false);
            imgCheckTall.setImageDrawable(drawable);
            imgCheckTall.setSelected(false);

        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.profile_check_true);
            imgCheckTall.setImageDrawable(drawable);
            isFilled = true;
        }
        return isFilled;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch(checkedId) {

            case R.id.btn_profile_male:
                // isShown is false if the group or any ancestor is hidden. Only the group itself
                // is made visible.
                if( radioGroup_idealType.isShown() == false )
                    radioGroup_idealType.setVisibility(View.VISIBLE);

                myApplication.getMyProfile().setUserGender("M");

                // re-check the current choice so its background follows the new gender
                int checked = radioGroup_idealType.getCheckedRadioButtonId();
                // clearCheck fires onCheckedChanged with -1, which matches no case. check(checked)
                // then fires the ideal-type case again, and that case repaints backgrounds using
                // the gender just stored above. That is why the gender must be set before this
                // re-check. If nothing was checked, checked is -1 and the group stays clear.
                radioGroup_idealType.clearCheck();
                radioGroup_idealType.check(checked);

                // Each gender has its own label set, the same pairing onCreate uses.
                radio_ideal_attr.setText(getResources().getString(R.string.ideal_attractive));
                radio_ideal_sexy.setText(getResources().getString(R.string.ideal_sexy));
                radio_ideal_cute.setText(getResources().getString(R.string.ideal_cute));
                radio_ideal_pure.setText(getResources().getString(R.string.ideal_pure));
                break;

            case R.id.btn_profile_female:
                if( radioGroup_idealType.isShown() == false )
                    radioGroup_idealType.setVisibility(View.VISIBLE);

                myApplication.getMyProfile().setUserGender("F");

                // Uses the same re-check as the male case, so the new female backgrounds replace
                // the old ones.
                checked = radioGroup_idealType.getCheckedRadioButtonId();
                radioGroup_idealType.clearCheck();
                radioGroup_idealType.check(checked);

                radio_ideal_attr.setText(getResources().getString(R.string.current_attractive));
                radio_ideal_sexy.setText(getResources().getString(R.string.current_sexy));
                radio_ideal_cute.setText(getResources().getString(R.string.current_cute));
                radio_ideal_pure.setText(getResources().getString(R.string.current_pure));

                break;

            case R.id.btn_profile_ideal_attr:
                // Only the chosen button is marked selected. It gets the male_ideal_attr or
                // female_ideal_attr background for the stored gender, and the other three get
                // female_ideal_effetc. The next three cases do the same for their own button.
                radio_ideal_attr.setSelected(true);
                radio_ideal_sexy.setSelected(false);
                radio_ideal_cute.setSelected(false);
                radio_ideal_pure.setSelected(false);

                if( myApplication.getMyProfile().getUserGender().equals("M") ) {
                    radio_ideal_attr.setBackgroundResource(R.drawable.male_ideal_attr);
                    radio_ideal_sexy.setBackgroundResource(R.drawable.female_ideal_effetc);
                    radio_ideal_cute.setBackgroundResource(R.drawable.female_ideal_effetc);
                    radio_ideal_pure.setBackgroundResource(R.drawable.female_ideal_effetc);
                } else {
                    radio_ideal_attr.setBackgroundResource(R.drawable.female_ideal_attr);
                    radio_ideal_sexy.setBackgroundResource(R.drawable.female_ideal_effetc);
                    radio_ideal_cute.setBackgroundResource(R.drawable.female_ideal_effetc);
                    radio_ideal_pure.setBackgroundResource(R.drawable.female_ideal_effetc);
                }
                break;

            case R.id.btn_profile_ideal_sexy:
                radio_ideal_attr.setSelected(false);
                radio_ideal_sexy.setSelected(true);
                radio_ideal_cute.setSelected(false);
                radio_ideal_pure.setSelected(false);

                if( myApplication.getMyProfile().getUserGender().equals("M") ) {
                    radio_ideal_sexy.setBackgroundResource(R.drawable.male_ideal_attr);
                    radio_ideal_attr.setBackgroundResource(R.drawable.female_ideal_effetc);
                    radio_ideal_cute.setBackgroundResource(R.drawable.female_ideal_effetc);
                    radio_ideal_pure.setBackgroundResource(R.drawable.female_ideal_effetc);
                } else {
                    radio_ideal_sexy.setBackgroundResource(R.drawable.female_ideal_attr);
                    radio_ideal_attr.setBackgroundResource(R.drawable.female_ideal_effetc);
                    radio_ideal_cute.setBackgroundResource(R.drawable.female_ideal_effetc);
                    radio_ideal_pure.setBackgroundResource(R.drawable.female_ideal_effetc);
                }
                break;

            case R.id.btn_profile_ideal_cute:
                radio_ideal_attr.setSelected(false);
                radio_ideal_sexy.setSelected(false);
                radio_ideal_cute.setSelected(true);
                radio_ideal_pure.setSelected(false);

                if( myApplication.getMyProfile().getUserGender().equals("M") ) {
                    radio_ideal_cute.setBackgroundResource(R.drawable.male_ideal_attr);
                    radio_ideal_attr.setBackgroundResource(R.drawable.female_ideal_effetc);
                    radio_ideal_sexy.setBackgroundResource(R.drawable.female_ideal_effetc);
                    radio_ideal_pure.setBackgroundResource(R.drawable.female_ideal_effetc);
                } else {
                    radio_ideal_cute.setBackgroundResource(R.drawable.female_ideal_attr);
                    radio_ideal_attr.setBackgroundResource(R.drawable.female_ideal_effetc);
                    radio_ideal_sexy.setBackgroundResource(R.drawable.female_ideal_effetc);
                    radio_ideal_pure.setBackgroundResource(R.drawable.female_ideal_effetc);
                }
                break;

            case R.id.btn_profile_ideal_pure:
                radio_ideal_attr.setSelected(false);
                radio_ideal_sexy.setSelected(false);
                radio_ideal_cute.setSelected(false);
                radio_ideal_pure.setSelected(true);

                if( myApplication.getMyProfile().getUserGender().equals("M") ) {
                    radio_ideal_pure.setBackgroundResource(R.drawable.male_ideal_attr);
                    radio_ideal_attr.setBackgroundResource(R.drawable.female_ideal_effetc);
                    radio_ideal_sexy.setBackgroundResource(R.drawable.female_ideal_effetc);
                    radio_ideal_cute.setBackgroundResource(R.drawable.female_ideal_effetc);
                } else {
                    radio_ideal_pure.setBackgroundResource(R.drawable.female_ideal_attr);
                    radio_ideal_attr.setBackgroundResource(R.drawable.female_ideal_effetc);
                    radio_ideal_sexy.setBackgroundResource(R.drawable.female_ideal_effetc);
                    radio_ideal_cute.setBackgroundResource(R.drawable.female_ideal_effetc);
                }
                break;
        }
    }

    /**
     * Called after a successful save. It closes the screen with the same animation as Cancel.
     */
    public void nextActivity() {
        finish();
        overridePendingTransition(R.anim.anim_hold, R.anim.anim_bottom_to_top);
    }

    /**
     * Fills the form from the member-info reply when return_code is S000, and any other code
     * leaves the form empty. All eight fields are read before any setText, so a missing key throws
     * JSONException and leaves the form untouched. A missing "profile" array stops only the photo
     * step.
     */
    protected void readMemberInfo(String result) {
        try {
            JSONObject object = new JSONObject(result);
            String returnCode = object.getString("return_code");
            if( returnCode.equals("S000") ) {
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
                // Appends "cm" and a suffix for display. Save removes the text of R.string.tall_cm
                // and R.string.blood before sending.
                editUserTall.setText(userTall + "cm");
                editUserBlood.setText(userBlood + "형");

                // The heading combines the nickname with the R.string.myprofile_nick_ideal text.
                txtNickIdeal.setText(String.format("%s %s", userNickName, getString(R.string.myprofile_nick_ideal)));

                // The gender is stored before the radio is checked, because the check fires
                // onCheckedChanged, which reads it for labels and backgrounds. Any value other
                // than "M" is treated as "F".
                if( userGender.equals("M") ) {
                    myApplication.getMyProfile().setUserGender("M");
                    if( radioGroup_idealType.isShown() == false )
                        radioGroup_idealType.setVisibility(View.VISIBLE);
                    radioGroup_sexual.check(R.id.btn_profile_male);

                } else {
                    myApplication.getMyProfile().setUserGender("F");
                    if( radioGroup_idealType.isShown() == false )
                        radioGroup_idealType.setVisibility(View.VISIBLE);
                    radioGroup_sexual.check(R.id.btn_profile_female);
                }

                // Values other than "1" to "4" leave the ideal group as it was, and Save would
                // then send whatever is checked, or "".
                if( userIdeal.equals("1") ) {
                    radioGroup_idealType.check(R.id.btn_profile_ideal_attr);
                } else if( userIdeal.equals("2") ) {
                    radioGroup_idealType.check(R.id.btn_profile_ideal_sexy);
                } else if( userIdeal.equals("3") ) {
                    radioGroup_idealType.check(R.id.btn_profile_ideal_cute);
                } else if( userIdeal.equals("4") ) {
                    radioGroup_idealType.check(R.id.btn_profile_ideal_pure);
                }

                // Entries flagged "F" replace the main photo. Every other entry becomes a new
                // thumbnail inserted before the add button.
                JSONArray profiles = object.getJSONArray("profile");
                for(int i = 0; i < profiles.length(); i++) {
                    JSONObject profileObject = profiles.getJSONObject(i);
                    String imageIdx = profileObject.getString("idx");
                    String imageUrl = profileObject.getString("url");
                    String imageFlag = profileObject.getString("flag");

                    String strTempPath = myApplication.getHeyAccountFileDir(this, myApplication.getMyProfile().getUserIdx());
                    // The local path takes the form dir/userIdx_imageIdx. addUIProfile uses only
                    // its file name, "userIdx_imageIdx", as the thumbnail's tag.
                    String strLocalPath = String.format("%s/%s_%s", strTempPath, myApplication.getMyProfile().getUserIdx(), imageIdx);

                    if( imageFlag.equals("F") ) {
                        // Stores the server idx of the main photo so a later tap sends it as the
                        // upload slot.
                        btnAddMain.setTag(imageIdx);

                        // Picasso fits the image to the view, shows the launcher icon while it
                        // loads, and adds two overlays, the second drawing the R.string.main text.
                        // Extra photos get only the R.string.sub text overlay.
                        Picasso.with(this).load(Uri.parse(imageUrl)).fit().placeholder(R.mipmap.ic_launcher)
                                .transform(new PicassoOverlayTransform(this))
                                .transform(new PicassoOverlayTextTransform(getString(R.string.main)))
                                .into(btnAddMain);

                    } else {
                        ImageView imgView = addUIProfile(strLocalPath);
                        Picasso.with(this).load(Uri.parse(imageUrl)).fit().placeholder(R.mipmap.ic_launcher)
                                .transform(new PicassoOverlayTextTransform(getString(R.string.sub)))
                                .into(imgView);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
    }
    }

    /**
     * Turns the main photo's tag into the upload slot: no tag gives slot 0. A tag that is not a
     * number makes Integer.valueOf throw, which is caught, and then no dialog is shown.
     */
    private View.OnClickListener changeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                String tag = (String) v.getTag();
                if( tag == null ) {
                    profile_imageIdx = 0;
                } else {
                    profile_imageIdx = Integer.valueOf(tag);
                }

                HeyNoticeDialog noticeDialog = new HeyNoticeDialog(HeyMyProfileEditActivity.this);
                noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
                // RETURN_CHANGE_PIC sends the dialog's OK to onClickOk, which opens the picture
                // dialog in main-photo mode.
                noticeDialog.setReturnType(HeyNoticeDialog.RETURN_CHANGE_PIC);
                noticeDialog.setMessage(getResources().getString(R.string.my_profile_main_photo_info));
                noticeDialog.setOnNoticeListener(HeyMyProfileEditActivity.this);
                noticeDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Remembers which thumbnail was tapped. The confirm dialog's Yes and the later server
            // reply both use these fields.
            deleteTag = (String)v.getTag();
            deleteView = v;

            HeyNoticeDialog notice = new HeyNoticeDialog(HeyMyProfileEditActivity.this);
            notice.setDialogType(HeyNoticeDialog.TYPE_CONFIRM);
            notice.setIconType(HeyNoticeDialog.ICON_QUESTION);
            notice.setMessage(getString(R.string.photo_delete_info));
            // RETURN_DELETE_PIC sends Yes to onClickYes, which sends the delete request.
            notice.setReturnType(HeyNoticeDialog.RETURN_DELETE_PIC);
            notice.setOnNoticeListener(HeyMyProfileEditActivity.this);
            notice.show();
        }
    };

    /**
     * Built without a Looper during activity construction, so it is bound to the main thread and
     * handles messages there. The callbacks below post here and never touch views themselves.
     */
    private Handler m_Handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000 :
                    // Message 1000 only drops the dialog reference, so the next progress message
                    // builds a new dialog.
                    uploadProgressDlg = null;
                    break;

                case 1001:
                    Bundle bundle = msg.getData();
                    // SIZE holds the running total of bytes sent. For example, with a total of
                    // 300000, values 65536 then 131072 move the bar to about 22% and then 44%.
                    final int transSize = bundle.getInt("SIZE");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog is built on the first progress message of each upload,
                            // with max set to the total from onUploadStarted.
                            if( uploadProgressDlg == null ) {
                                uploadProgressDlg = new ProgressDialog(HeyMyProfileEditActivity.this);
                                uploadProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                uploadProgressDlg.setMessage(getString(R.string.msg_image_upload));
                                uploadProgressDlg.setMax(uploadTotalSize);
                                uploadProgressDlg.setProgress(0);
                                uploadProgressDlg.show();
                            }
                            uploadProgressDlg.setProgress(transSize);
                            Log.d("HeyMemberShipActivity", "TransSize : " + String.valueOf(transSize));
                        }
                    });
                    break;

                case 1002:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Closes the progress dialog and clears it for the next upload.
                            uploadProgressDlg.dismiss();
                            uploadProgressDlg = null;
                        }
                    });

                    bundle = msg.getData();
                    String filepath = bundle.getString("FILE_PATH");

                    // Resets the slot and deletes the temp file so the next pick starts fresh. The
                    // server's reply with the new photo list arrives separately under
                    // REQUEST_CODE_MEMBER_INFO_UPLOAD_FILE.
                    profile_imageIdx = 0;
                    if( profile_temp_file != null ) {
                        profile_temp_file.delete();
                        profile_temp_file = null;
                    }
                    break;

                case HeyWebProtocol.REQUEST_CODE_MEMBER_INFO:
                    bundle = msg.getData();
                    String result = bundle.getString("data");
                    // The reply to the fetch sent in onCreate.
                    readMemberInfo(result);
                    break;

                case HeyWebProtocol.REQUEST_CODE_MEMBER_INFO_UPDATE:
                    try {
                        bundle = msg.getData();
                        result = bundle.getString("data");

                        JSONObject object = new JSONObject(result);
                        String returnCode = object.getString("return_code");
                        // S000 closes the screen. P001 to P008 each show the message for one
                        // field: name, nickname, birthday, job, height, blood, ideal type and
                        // gender, in that order. Any other code does nothing and keeps the screen
                        // open.
                        if( returnCode.equals("S000") ) {
                            nextActivity();
                        } else if( returnCode.equals("P001") ) {
                            HeyNoticeDialog noticeDialog = new HeyNoticeDialog(HeyMyProfileEditActivity.this);
                            noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
                            noticeDialog.setSubMessage(getString(R.string.info_fail_member_name));
                            noticeDialog.show();

                        } else if( returnCode.equals("P002") ) {
                            HeyNoticeDialog noticeDialog = new HeyNoticeDialog(HeyMyProfileEditActivity.this);
                            noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
                            noticeDialog.setSubMessage(getString(R.string.info_fail_member_nick));
                            noticeDialog.show();

                        } else if( returnCode.equals("P003") ) {
                            HeyNoticeDialog noticeDialog = new HeyNoticeDialog(HeyMyProfileEditActivity.this);
                            noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
                            noticeDialog.setSubMessage(getString(R.string.info_fail_member_birthday));
                            noticeDialog.show();

                        } else if( returnCode.equals("P004") ) {
                            HeyNoticeDialog noticeDialog = new HeyNoticeDialog(HeyMyProfileEditActivity.this);
                            noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
                            noticeDialog.setSubMessage(getString(R.string.info_fail_member_job));
                            noticeDialog.show();

                        } else if( returnCode.equals("P005") ) {
                            HeyNoticeDialog noticeDialog = new HeyNoticeDialog(HeyMyProfileEditActivity.this);
                            noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
                            noticeDialog.setSubMessage(getString(R.string.info_fail_member_tall));
                            noticeDialog.show();

                        } else if( returnCode.equals("P006") ) {
                            HeyNoticeDialog noticeDialog = new HeyNoticeDialog(HeyMyProfileEditActivity.this);
                            noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
                            noticeDialog.setSubMessage(getString(R.string.info_fail_member_blood));
                            noticeDialog.show();

                        } else if( returnCode.equals("P007") ) {
                            HeyNoticeDialog noticeDialog = new HeyNoticeDialog(HeyMyProfileEditActivity.this);
                            noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
                            noticeDialog.setSubMessage(getString(R.string.info_fail_member_ideal));
                            noticeDialog.show();

                        } else if( returnCode.equals("P008") ) {
                            HeyNoticeDialog noticeDialog = new HeyNoticeDialog(HeyMyProfileEditActivity.this);
                            noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
                            noticeDialog.setSubMessage(getString(R.string.info_fail_member_sex));
                            noticeDialog.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case HeyWebProtocol.REQUEST_CODE_MEMBER_INFO_UPLOAD_FILE:
                    try {
                        bundle = msg.getData();
                        result = bundle.getString("data");

                        JSONObject object = new JSONObject(result);
                        String returnCode = object.getString("return_code");
                        // On S000 the reply's full photo list is applied: an entry flagged "F"
                        // redraws the main photo and each other entry adds a thumbnail through
                        // addUIProfile.
                        if( returnCode.equals("S000") ) {
                            JSONArray profiles = object.getJSONArray("profile");
                            for(int i = 0; i < profiles.length(); i++) {
                                JSONObject profileObject = profiles.getJSONObject(i);
                                String imageIdx = profileObject.getString("idx");
                                String imageUrl = profileObject.getString("url");
                                String imageFlag = profileObject.getString("flag");

                                String strFolderName = myApplication.getHeyAccountFileDir(HeyMyProfileEditActivity.this, myApplication.getMyProfile().getUserIdx());
                                String strFilename = MatrixUtil.getFilenameFromUrl(imageUrl);
                                // The local path ends in "fileName_idx", taken from the image
                                // URL's file name. That name becomes the thumbnail tag, and the
                                // delete path takes the idx after its last underscore, for example
                                // "abc.jpg_12" gives "12".
                                String strLocalPath = String.format("%s/%s_%s", strFolderName, strFilename, imageIdx);

                                if( imageFlag.equals("F") ) {
                                    btnAddMain.setTag(imageIdx);

                                    Picasso.with(HeyMyProfileEditActivity.this).load(Uri.parse(imageUrl)).fit().placeholder(R.mipmap.ic_launcher)
                                            .transform(new PicassoOverlayTransform(HeyMyProfileEditActivity.this))
                                            .transform(new PicassoOverlayTextTransform(getString(R.string.main)))
                                            .into(btnAddMain);

                                } else {
                                    ImageView imgView = addUIProfile(strLocalPath);
                                    Picasso.with(HeyMyProfileEditActivity.this).load(Uri.parse(imageUrl)).fit().placeholder(R.mipmap.ic_launcher)
                                            .transform(new PicassoOverlayTextTransform(getString(R.string.sub)))
                                            .into(imgView);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case HeyWebProtocol.REQUEST_CODE_MEMBER_INFO_DELETE_FILE:
                    try {
                        bundle = msg.getData();
                        result = bundle.getString("data");

                        // A reply whose code is not S000 changes nothing and shows nothing.
                        JSONObject object = new JSONObject(result);
                        String returnCode = object.getString("return_code");
                        // The view is removed only when the server reports S000. The failure toast
                        // shows only when the reply cannot be parsed.
                        if( returnCode.equals("S000") ) {
                            if( deleteView != null )
                                layout_Photo.removeView(deleteView);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(HeyMyProfileEditActivity.this, getString(R.string.photo_delete_fail), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
    }

    public void onJsonResult_HTTP(String result, int type) {
        // Every JSON reply becomes a message whose what is the request code it was sent with,
        // carrying the body under "data". The handler's switch then routes it.
        Message msg = m_Handler.obtainMessage();
        msg.what = type;

        Bundle data = new Bundle();
        data.putString("data", result);

        msg.setData(data);
        m_Handler.sendMessage(msg);
    }

    public void onDownloadFile(String webUrl, String filepath, int type) {
        // Download notices are posted with the request code as what and the local path under
        // "FILE_PATH".
        Message msg = m_Handler.obtainMessage();
        msg.what = type;

        Bundle data = new Bundle();
        data.putString("FILE_PATH", filepath);

        msg.setData(data);
        m_Handler.sendMessage(msg);
    }

    public void onUploadFileUrl(String  fileUrl) {
    }

    public void onUploadStarted(long totalBytes) {
        // Resets the running sum at the start of each upload. The int cast holds for the files
        // sent here, since each passed isSizeOver first and so is at most 10 MiB.
        uploadTransSize = 0;
        uploadTotalSize = (int) totalBytes;
    }

    public void onUploadTransferred(int sendBytes) {
        // Adds each chunk to the sum and posts the new total as message 1001, so the progress
        // dialog shows the overall amount sent, not the chunk size.
        uploadTransSize = uploadTransSize + sendBytes;

        Message msg = m_Handler.obtainMessage();
        msg.what = 1001;

        Bundle data = new Bundle();
        data.putInt("SIZE", uploadTransSize);

        msg.setData(data);
        m_Handler.sendMessage(msg);
    }

    @Override
    public void onUploadEnd(String filepath) {
        // Posts message 1002 so the main thread closes the progress dialog and clears the temp
        // state.
        Message msg = m_Handler.obtainMessage();
        msg.what = 1002;

        Bundle data = new Bundle();
        data.putString("FILE_PATH", filepath);

        msg.setData(data);
        m_Handler.sendMessage(msg);
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity. The slide animation is then set for the closing transition,
        // matching Cancel.
        super.onBackPressed();

        overridePendingTransition(R.anim.anim_hold, R.anim.anim_bottom_to_top);
    }

    @Override
    public void onClickOk(int type) {
        // Only the main-photo explanation dialog is handled. pictureType is set to PICTURE_MAIN
        // before the picture dialog opens, so onActivityResult takes the crop path.
        // profile_imageIdx was already set from the main photo's tag.
        if( type == HeyNoticeDialog.RETURN_CHANGE_PIC ) {
            try {
                pictureType = PICTURE_MAIN;
                createPictureDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClickYes(int type) {
        switch( type ) {
            // Sends the delete request for the thumbnail saved in deleteTag. The reply is handled
            // under REQUEST_CODE_MEMBER_INFO_DELETE_FILE, which removes deleteView.
            case HeyNoticeDialog.RETURN_DELETE_PIC :
                try
                {
                    // the image index follows the last '_' of the view tag
                    int pos = deleteTag.lastIndexOf("_");
                    // For example, tag "42_7" gives "7". A tag with no underscore gives -1 from
                    // lastIndexOf, so the whole tag is used.
                    String imageIdx = deleteTag.substring(pos + 1);
                    // The request carries the user idx, the image idx and an empty third argument,
                    // as HeyDataObject.deleteMemberPhoto takes them.
                    String params = HeyDataObject.deleteMemberPhoto(myApplication.getMyProfile().getUserIdx(), imageIdx, "");
                    httpManager.sendRequest(HeyWebProtocol.getMemberInfoUrl(this), params, HeyWebProtocol.REQUEST_CODE_MEMBER_INFO_DELETE_FILE);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onClickNo(int type) { }
}
