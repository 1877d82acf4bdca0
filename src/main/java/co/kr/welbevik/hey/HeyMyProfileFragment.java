/*
 * Shows the user's own profile screen. Each onStart sends a member-info request through
 * HttpManager, and readMemberInfo turns the JSON reply into text labels, highlight backgrounds and
 * a horizontal strip of photo thumbnails that ends in a camera button. HTTP callbacks are repacked
 * as Messages and posted to m_Handler, which routes them by request code. Tapping the camera
 * button opens a camera-or-gallery dialog. The photo comes back through onActivityResult, which
 * may crop it, checks its size, rotates it to match its EXIF orientation and uploads it; the
 * upload reply appends new thumbnails to the strip. profile_temp_file, pictureType and
 * profile_imageIdx are set before the external activity starts and read again when its result
 * arrives.
 */
package co.kr.welbevik.hey;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeyMyProfileFragment extends Fragment implements View.OnClickListener, IHttpCallback, IHttpDownload, IHttpUpload {
	/**
	 * pictureType is compared only against PICTURE_MAIN. With PICTURE_MAIN, camera shots and
	 * gallery picks go through the crop library and the upload URL has no stype parameter. With
	 * any other value, the picture is uploaded directly with stype=S added.
	 */
	private final int PICTURE_MAIN=5000;
	private final int PICTURE_ETC=5001;
	
	/**
	 * Request codes for startActivityForResult. onActivityResult switches on these and on the Crop
	 * library's codes, so a clash between them would send a result to the wrong branch.
	 */
	private final int PICK_PICTURE_CAMERA=200;
	private final int PICK_PICTURE_GALLARY=201;
	private final int PICK_PICTURE_CROP=202;
	
	/**
	 * Holds one ImageView per profile photo, each tagged with its URL, followed by one camera
	 * ImageButton tagged "ADD". imageClickListener and the upload-reply handler both rely on these
	 * tags to tell photos from the button.
	 */
	private LinearLayout layout_Photo = null;
    private HorizontalScrollView scrollView_Photo;

	private TextView txtUserNick = null;
	private TextView txtUserAge = null;
	private TextView txtUserJob = null;
	private TextView txtUserCity = null;
	private TextView txtUserTall = null;
	private TextView txtUserBlood = null;
	private TextView txtNickIdeal = null;

	private ImageButton btnMenu = null;
	private Button btnEdit= null;
	
	private LinearLayout layoutFirstAttr = null;		
	private LinearLayout layoutFirstSexy = null;
	private LinearLayout layoutFirstCute = null;
	private LinearLayout layoutFirstPure = null;
	
	private TextView txtFirstAttrCount = null;
	private TextView txtFirstAttr = null;
	private TextView txtFirstSexyCount = null;
	private TextView txtFirstSexy = null;
	private TextView txtFirstCuteCount = null;
	private TextView txtFirstCute = null;
	private TextView txtFirstPureCount = null;
	private TextView txtFirstPure = null;

	private Button btnIdealAttr = null;
	private Button btnIdealSexy = null;
	private Button btnIdealCute = null;
	private Button btnIdealPure = null;	
	private Button btnItem = null;
	private Button btnKeyword = null;
	
	private RelativeLayout layoutVisitorToday = null;
	private TextView txtTodayCount = null;
	private RelativeLayout layoutVisitorTotal = null;
	private TextView txtTotalCount = null;
	
	/**
	 * Set when the picture dialog runs and read in onActivityResult after the camera, gallery or
	 * crop activity returns, so these fields carry the pending request across that external
	 * activity.
	 */
	private File profile_temp_file = null;
	private int profile_imageIdx=0;
	private int pictureType = 0;
	
	/**
	 * uploadTransSize is a running byte count. onUploadStarted resets it and each
	 * onUploadTransferred call adds to it.
	 */
	private int uploadTotalSize = 0;
	private int uploadTransSize = 0;
	
	/**
	 * Created in onCreateView. It reports JSON and download results back to this fragment. Upload
	 * progress goes to the listener passed into each uploadFile call, which is also this fragment.
	 */
	private HttpManager httpManager = null;
	private HeyApplication myApplication = null;

	public HeyMyProfileFragment() {
	}

    /**
     * While a finger is down or moving on the photo strip, the strip's ancestors are told not to
     * intercept touches, so horizontal drags scroll the strip rather than a parent. ACTION_UP
     * gives interception back. Returning false lets the HorizontalScrollView still handle the
     * event itself.
     */
    private View.OnTouchListener horizontalTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            int action = event.getAction();
            switch (action)
            {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    break;

                case MotionEvent.ACTION_UP:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
            return false;
        }
    };
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's XML layout parameters are not resolved
		// against container. The returned view is attached by the fragment framework.
		ViewGroup _root = (ViewGroup) inflater.inflate(R.layout.hey_myprofile_fragment, null);
		layout_Photo = (LinearLayout) _root.findViewById(R.id.layout_photo);
		txtUserNick = (TextView) _root.findViewById(R.id.txt_nickname);
		txtUserAge = (TextView) _root.findViewById(R.id.txt_user_age);
		txtUserJob = (TextView) _root.findViewById(R.id.txt_user_job);
		txtUserCity = (TextView) _root.findViewById(R.id.txt_user_religon);
		txtUserTall = (TextView) _root.findViewById(R.id.txt_user_tall);
		txtUserBlood = (TextView) _root.findViewById(R.id.txt_user_blood);
		txtNickIdeal = (TextView) _root.findViewById(R.id.txt_nick);
		
		btnMenu = (ImageButton) _root.findViewById(R.id.btn_menu);
		btnMenu.setOnClickListener(this);
		btnEdit = (Button) _root.findViewById(R.id.btn_edit_profile);
		btnEdit.setOnClickListener(this);

        scrollView_Photo = (HorizontalScrollView) _root.findViewById(R.id.scrollview);
        scrollView_Photo.setOnTouchListener(horizontalTouchListener);

		layoutFirstAttr = (LinearLayout) _root.findViewById(R.id.layout_first_attr);
		layoutFirstAttr.setOnClickListener(this);
		layoutFirstSexy = (LinearLayout) _root.findViewById(R.id.layout_first_sexy);
		layoutFirstSexy.setOnClickListener(this);
		layoutFirstCute = (LinearLayout) _root.findViewById(R.id.layout_first_cute);
		layoutFirstCute.setOnClickListener(this);
		layoutFirstPure = (LinearLayout) _root.findViewById(R.id.layout_first_pure);
		layoutFirstPure.setOnClickListener(this);
		
		txtFirstAttrCount  = (TextView) _root.findViewById(R.id.txt_first_attr_count);
		txtFirstAttr = (TextView) _root.findViewById(R.id.txt_first_attr);
		txtFirstSexyCount = (TextView) _root.findViewById(R.id.txt_first_sexy_count);
		txtFirstSexy = (TextView) _root.findViewById(R.id.txt_first_sexy);
		txtFirstCuteCount = (TextView) _root.findViewById(R.id.txt_first_cute_count);
		txtFirstCute = (TextView) _root.findViewById(R.id.txt_first_cute);
		txtFirstPureCount = (TextView) _root.findViewById(R.id.txt_first_pure_count);
		txtFirstPure = (TextView) _root.findViewById(R.id.txt_first_pure);

		btnIdealAttr = (Button) _root.findViewById(R.id.btn_ideal_attr);
		btnIdealSexy = (Button) _root.findViewById(R.id.btn_ideal_sexy);
		btnIdealCute = (Button) _root.findViewById(R.id.btn_ideal_cute);
		btnIdealPure = (Button) _root.findViewById(R.id.btn_ideal_pure);
		
		btnItem = (Button) _root.findViewById(R.id.btn_item_box);
		btnItem.setOnClickListener(this);
        btnKeyword = (Button) _root.findViewById(R.id.btn_keyword);
        btnKeyword.setOnClickListener(this);

		layoutVisitorToday = (RelativeLayout) _root.findViewById(R.id.layout_visitor_today);
		layoutVisitorToday.setOnClickListener(this);
		txtTodayCount = (TextView) _root.findViewById(R.id.txt_visit_today_count);
		txtTotalCount = (TextView) _root.findViewById(R.id.txt_visit_total_count);
		layoutVisitorTotal = (RelativeLayout) _root.findViewById(R.id.layout_visitor_total);
		layoutVisitorTotal.setOnClickListener(this);
		
		// A new manager is built each time the view is created and is registered for JSON and
		// download callbacks.
		httpManager = new HttpManager(getActivity());	
		httpManager.setOnHttpCallback(this);
		httpManager.setOnHttpDownCallback(this);
		
		myApplication = HeyApplication.getInstance();
		
		//Google Analytics
        Tracker tracker = myApplication.getTracker(HeyApplication.TrackerName.APP_TRACKER);
        String screenName = "내프로필 화면";
        // Any gender value other than "M" gets the second screen-name suffix. The same rule
        // decides between the male and female strings below.
        if (myApplication.getMyProfile().getUserGender().equals("M") ) {
            screenName += "(남자)";
        }
        else {
            screenName += "(여자)";
        }
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.AppViewBuilder().build());		

		// Labels come from the locally stored profile so they show before the server replies.
		// readMemberInfo sets them again using the reply's "sex" field.
		if (myApplication.getMyProfile().getUserGender().equals("M")) {
			txtFirstAttr.setText(getActivity().getResources().getString(R.string.hey_first_attr_man));
			txtFirstSexy.setText(getActivity().getResources().getString(R.string.hey_first_sexy_man));
			txtFirstCute.setText(getActivity().getResources().getString(R.string.hey_first_cute_man));
			txtFirstPure.setText(getActivity().getResources().getString(R.string.hey_first_pure_man));
			btnIdealAttr.setText(getActivity().getResources().getString(R.string.hey_ideal_attr));
			btnIdealSexy.setText(getActivity().getResources().getString(R.string.hey_ideal_sexy));
			btnIdealCute.setText(getActivity().getResources().getString(R.string.hey_ideal_cute));
			btnIdealPure.setText(getActivity().getResources().getString(R.string.hey_ideal_pure));
		}
		else {
			txtFirstAttr.setText(getActivity().getResources().getString(R.string.hey_first_attr_woman));
			txtFirstSexy.setText(getActivity().getResources().getString(R.string.hey_first_sexy_woman));
			txtFirstCute.setText(getActivity().getResources().getString(R.string.hey_first_cute_woman));
			txtFirstPure.setText(getActivity().getResources().getString(R.string.hey_first_pure_woman));
			btnIdealAttr.setText(getActivity().getResources().getString(R.string.hey_ideal_wo_attr));
			btnIdealSexy.setText(getActivity().getResources().getString(R.string.hey_ideal_wo_sexy));
			btnIdealCute.setText(getActivity().getResources().getString(R.string.hey_ideal_wo_cute));
			btnIdealPure.setText(getActivity().getResources().getString(R.string.hey_ideal_wo_pure));
		}
		
		// sdcard 권한 획득
		if (MatrixUtil.isMarshmallow() == true) {
			String[] permissions = 
			{
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE
			};
			
			// Ends up true when at least one of the two storage permissions is missing. In that
			// case both are requested together, even if one was already granted.
			boolean isPermission = false;		
			for (String permission: permissions)
			{
				if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED)
				{
					isPermission = true;
				}
			}
			
			if (isPermission)
			{
				Toast.makeText(getActivity(), "사진 업로드 시 필요한 필수 권한입니다.",
						   Toast.LENGTH_SHORT).show();
						// 101 must match the case in onRequestPermissionsResult. Asking through
						// the fragment sends the result to this fragment rather than to the
						// activity.
						requestPermissions(permissions, 101); 				
			}
		}
		
		return _root;
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

	    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

	    switch (requestCode) {

	        case 101:
	    	
	            // Shows one toast for each denied entry, so two denials give two toasts. Nothing
	            // is retried or disabled. If Android interrupts the request it delivers an empty
	            // array, and then no toast appears.
	            for (int i = 0; i < grantResults.length; i++) {
	            	
		          if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
		        	  
		        	  	Toast.makeText(getActivity(), "서비스 이용시 해당 권한이 필요합니다.",
		       				Toast.LENGTH_SHORT).show();	        	  
		          }
	            }
	            break;	        
	        default:
	            break;
	    }
	}	
	
	
	/**
	 * Acts only when return_code is "S000"; any other code leaves the views as they are. A missing
	 * key or a short firstlist throws JSONException, which is logged: views set before the failing
	 * key keep their new values and later ones keep the old. This method only appends thumbnails,
	 * so callers must clear layout_Photo first, as m_Handler does.
	 */
	protected void readMemberInfo(String result) {
        try {

            JSONObject json = new JSONObject(result);
            String returnCode = json.getString("return_code");
            if (returnCode.equals("S000")) {
                //member info
                json.getString("name");
                String _userNickName = json.getString("nickname");
                json.getString("birthday");
                String _userAge = json.getString("age");
                String _userJob = json.getString("job");
                String _userTall = json.getString("height");
                String _userBlood = json.getString("blood");
                String _userGender = json.getString("sex");
                String _userIdeal = json.getString("type");
                String _userToday = json.getString("today_visitor");
                String _userTotal = json.getString("total_visitor");
                String _userCity = json.getString("addr_city");
                String _userFirst = json.getString("first_type");
                // firstlist is read by position and needs at least four entries: index 0 is the
                // attr count, 1 sexy, 2 cute and 3 pure. A list with three entries throws at
                // getJSONObject(3).
                String _countFirstAttr = json.getJSONArray("firstlist").getJSONObject(0).getString("count");
                String _countFirstSexy= json.getJSONArray("firstlist").getJSONObject(1).getString("count");
                String _countFirstCute = json.getJSONArray("firstlist").getJSONObject(2).getString("count");
                String _countFirstPure = json.getJSONArray("firstlist").getJSONObject(3).getString("count");
                String _firstStr1 = "";
                String _firstStr2 = "";
                String _firstStr3 = "";
                String _firstStr4 = "";
                if (_userGender.equals("M")){
                    _firstStr1 = getActivity().getResources().getString(R.string.hey_first_attr_man);
                    _firstStr2 = getActivity().getResources().getString(R.string.hey_first_sexy_man);
                    _firstStr3 = getActivity().getResources().getString(R.string.hey_first_cute_man);
                    _firstStr4 = getActivity().getResources().getString(R.string.hey_first_pure_man);
                }
                else {
                    _firstStr1 = getActivity().getResources().getString(R.string.hey_first_attr_woman);
                    _firstStr2 = getActivity().getResources().getString(R.string.hey_first_sexy_woman);
                    _firstStr3 = getActivity().getResources().getString(R.string.hey_first_cute_woman);
                    _firstStr4 = getActivity().getResources().getString(R.string.hey_first_pure_woman);
                }
                txtFirstAttrCount.setText(_countFirstAttr);
                txtFirstAttr.setText(_firstStr1);
                txtFirstSexyCount.setText(_countFirstSexy);
                txtFirstSexy.setText(_firstStr2);
                txtFirstCuteCount.setText(_countFirstCute);
                txtFirstCute.setText(_firstStr3);
                txtFirstPureCount.setText(_countFirstPure);
                txtFirstPure.setText(_firstStr4);

                LinearLayout layoutFirst = null;
                // first_type "1" to "4" picks the row to highlight; for example, "3" highlights
                // layoutFirstCute. Any other value highlights none. initStatus in onStart has
                // already reset all four rows to white, so only the chosen row is colored.
                if (_userFirst.equals("1")) {
                    layoutFirst = layoutFirstAttr;
                }
                else if (_userFirst.equals("2")) {
                    layoutFirst = layoutFirstSexy;
                }
                else if (_userFirst.equals("3")) {
                    layoutFirst = layoutFirstCute;
                }
                else if (_userFirst.equals("4")) {
                    layoutFirst = layoutFirstPure;
                }
                if (layoutFirst != null) {
                    // For male profiles the first-impression row is purple and the ideal button
                    // below is pink; for female profiles the colors are swapped.
                    if (_userGender.equals("M")) {
                        layoutFirst.setBackgroundResource(R.drawable.hey_round_purple);
                    }
                    else {
                        layoutFirst.setBackgroundResource(R.drawable.hey_round_pink);
                    }
                }

                txtUserNick.setText(_userNickName);
                // Wraps the age in parentheses; for example, "27" becomes "(27)".
                _userAge = String.format("(%s)", _userAge);
                txtUserAge.setText(_userAge);
                txtUserJob.setText(_userJob);
                txtUserTall.setText(_userTall + getString(R.string.hey_unit_kg));
                txtUserBlood.setText(_userBlood + getString(R.string.hey_blood_type));
                txtNickIdeal.setText(_userNickName);
                txtTodayCount.setText(_userToday);
                txtTotalCount.setText(_userTotal);
                txtUserCity.setText(_userCity);

                // type uses the same "1" to "4" numbering as first_type, here to choose which of
                // the four ideal buttons gets colored. Any other value colors none.
                Button btnIdeal = null;
                if (_userIdeal.equals("1")) {
                    btnIdeal = btnIdealAttr;
                }
                else if (_userIdeal.equals("2")) {
                    btnIdeal = btnIdealSexy;
                }
                else if (_userIdeal.equals("3")) {
                    btnIdeal = btnIdealCute;
                }
                else if (_userIdeal.equals("4")) {
                    btnIdeal = btnIdealPure;
                }
                if (_userGender.equals("M")) {
                    btnIdealAttr.setText(getActivity().getResources().getString(R.string.hey_ideal_attr));
                    btnIdealSexy.setText(getActivity().getResources().getString(R.string.hey_ideal_sexy));
                    btnIdealCute.setText(getActivity().getResources().getString(R.string.hey_ideal_cute));
                    btnIdealPure.setText(getActivity().getResources().getString(R.string.hey_ideal_pure));
                    if (btnIdeal != null) {
                        btnIdeal.setBackgroundResource(R.drawable.hey_round_pink);
                    }
                }
                else {
                    btnIdealAttr.setText(getActivity().getResources().getString(R.string.hey_ideal_wo_attr));
                    btnIdealSexy.setText(getActivity().getResources().getString(R.string.hey_ideal_wo_sexy));
                    btnIdealCute.setText(getActivity().getResources().getString(R.string.hey_ideal_wo_cute));
                    btnIdealPure.setText(getActivity().getResources().getString(R.string.hey_ideal_wo_pure));
                    if (btnIdeal != null) {
                        btnIdeal.setBackgroundResource(R.drawable.hey_round_purple);
                    }
                }

                //image file
                JSONArray arrayProfile= json.getJSONArray("profile");
                // Adds one thumbnail per entry, in array order. A flag of "F" adds
                // PicassoOverlayTransform to the same fit-and-placeholder load. fit() delays
                // loading until the new ImageView has been measured.
                for (int i=0; i<arrayProfile.length(); i++) {
                    JSONObject jsonResult = arrayProfile.getJSONObject(i);
                    jsonResult.getString("idx");
                    String _userProFileUrl = jsonResult.getString("url");
                    String _userImageFlag = jsonResult.getString("flag");
                    
                    ImageView imgView = addUIProfile(_userProFileUrl);
                    if (_userImageFlag.equals("F")) {
                    	Picasso.with(getActivity()).load(Uri.parse(_userProFileUrl))
                    	.fit()
                    	.placeholder(R.drawable.hey_noimage)
                    	.transform(new PicassoOverlayTransform(getActivity()))
                    	.into(imgView);    
                    }
                    else {
                    	Picasso.with(getActivity()).load(Uri.parse(_userProFileUrl))  
                    	.fit()
                    	.placeholder(R.drawable.hey_noimage).into(imgView);
                    }
                }
                // Added after all photos so the camera button stays last in the strip.
                addPictureButton();
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Sizes the thumbnail to the intrinsic size of the hey_round_blue drawable with a 1 dp margin
	 * on each side. It tags the view with its URL so imageClickListener can build the slider list,
	 * appends it to the end of the strip and returns it for Picasso to fill.
	 */
	public ImageView addUIProfile(String userImageUrl) {
  	    Drawable img = getResources().getDrawable(R.drawable.hey_round_blue);       		
  		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
  			ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);    
  		layoutParams.width = img.getIntrinsicWidth(); 
  		layoutParams.height = img.getIntrinsicHeight();
  		layoutParams.leftMargin = (int) MatrixConvertUtil.pxFromDp(getActivity(), 1);
  		layoutParams.rightMargin = (int) MatrixConvertUtil.pxFromDp(getActivity(), 1);
  		layoutParams.weight = 1;
  		
  		ImageView imgView = new ImageView(getActivity());
  		imgView.setLayoutParams(layoutParams);
  		imgView.setTag(userImageUrl);
  		imgView.setVisibility(View.VISIBLE);
  		imgView.setOnClickListener(imageClickListener);
  		layout_Photo.addView(imgView);		
  		
  		return imgView;
	}

	/**
	 * Uses the same intrinsic size as a thumbnail but no margins. The "ADD" tag marks the button
	 * as not a photo. Its click sets pictureType to PICTURE_ETC and profile_imageIdx to 0 before
	 * opening the dialog, so uploads started from it send stype=S and no=0.
	 */
	public void addPictureButton() {
		Drawable img = getResources().getDrawable(R.drawable.hey_round_blue);   
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);  
		layoutParams.width = img.getIntrinsicWidth(); 
		layoutParams.height = img.getIntrinsicHeight();
				
		ImageButton imgButton = new ImageButton(getActivity());
		imgButton.setLayoutParams(layoutParams);
		imgButton.setPadding(0, 0, 0, 0);
		imgButton.setScaleType(ImageView.ScaleType.FIT_XY);
		imgButton.setImageResource(R.drawable.hey_icon_camera);
		imgButton.setBackgroundResource(android.R.color.transparent);
		imgButton.setTag("ADD");
		imgButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pictureType = PICTURE_ETC;
				profile_imageIdx = 0;
				createPictureDialog();
			}
		});
		layout_Photo.addView(imgButton);		
		
	}
	
	/**
	 * Builds the slider list with the tapped URL first, then every other tag in strip order,
	 * skipping "ADD" and any tag equal to the tapped one. For example, a strip A, B, C, ADD tapped
	 * on B gives B, A, C. The String casts hold because every child added here carries a String
	 * tag.
	 */
	private View.OnClickListener imageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String image_url = (String) v.getTag();
			ArrayList<String> images = new ArrayList<String>();
			images.add(image_url);		
			for (int i=0; i< layout_Photo.getChildCount(); i++) {
				View view = layout_Photo.getChildAt(i);
				String tag = (String) view.getTag();
				if (tag.equals("ADD") == false) {
					if (tag.equals(image_url) == false) {
						images.add(tag);
					}
				}
			}
			
			Intent intent = new Intent(getActivity(), HeyImageSliderActivity.class);
			intent.putStringArrayListExtra(HeyImageSliderActivity.KEY_IMAGES, images);				
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.activity_new, R.anim.activity_none);
		}
	};

		
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_menu:
			// Shows the sliding menu when it is hidden. toggle() is reached only while the menu is
			// already showing.
			if (((MainActivity) getActivity()).getSlidingMenu().isShown() == false) {
				((MainActivity) getActivity()).getSlidingMenu().showMenu();
			}
			else{
				((MainActivity) getActivity()).getSlidingMenu().toggle();
			}
			break;			
		case R.id.btn_edit_profile:
			Intent intent = new Intent(getActivity(), HeyMyProfileEditActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.activity_new, R.anim.activity_none);			
			break;
		case R.id.btn_keyword:
			intent = new Intent(getActivity(), HeyKeywordActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.activity_new, R.anim.activity_none);			
			break;
		// The four impression rows and the two visitor rows all open HeyMyVisitorActivity and
		// differ only in KEY_TYPE. KEY_USER_IDX is the index from myApplication's own profile.
		case R.id.layout_first_attr:
			intent = new Intent(getActivity(), HeyMyVisitorActivity.class);
			intent.putExtra("KEY_TYPE", HeyMyVisitorActivity.TYPE_IMPRESSION_ATTR);
			intent.putExtra("KEY_USER_IDX", myApplication.getMyProfile().getUserIdx());				
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.activity_new, R.anim.activity_none);			
			break;
		case R.id.layout_first_sexy:
			intent = new Intent(getActivity(), HeyMyVisitorActivity.class);
			intent.putExtra("KEY_TYPE", HeyMyVisitorActivity.TYPE_IMPRESSION_SEXY);
			intent.putExtra("KEY_USER_IDX", myApplication.getMyProfile().getUserIdx());					
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.activity_new, R.anim.activity_none);			
			break;
		case R.id.layout_first_cute:
			intent = new Intent(getActivity(), HeyMyVisitorActivity.class);
			intent.putExtra("KEY_TYPE", HeyMyVisitorActivity.TYPE_IMPRESSION_CUTE);
			intent.putExtra("KEY_USER_IDX", myApplication.getMyProfile().getUserIdx());						
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.activity_new, R.anim.activity_none);			
			break;
		case R.id.layout_first_pure:
			intent = new Intent(getActivity(), HeyMyVisitorActivity.class);
			intent.putExtra("KEY_TYPE", HeyMyVisitorActivity.TYPE_IMPRESSION_PURE);
			intent.putExtra("KEY_USER_IDX", myApplication.getMyProfile().getUserIdx());				
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.activity_new, R.anim.activity_none);			
			break;
		case R.id.layout_visitor_today:
			intent = new Intent(getActivity(), HeyMyVisitorActivity.class);
			intent.putExtra("KEY_TYPE", HeyMyVisitorActivity.TYPE_VISTITOR_TODAY);
			intent.putExtra("KEY_USER_IDX", myApplication.getMyProfile().getUserIdx());					
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.activity_new, R.anim.activity_none);			
			break;
		case R.id.layout_visitor_total:
			intent = new Intent(getActivity(), HeyMyVisitorActivity.class);
			intent.putExtra("KEY_TYPE", HeyMyVisitorActivity.TYPE_VISTITOR_TOTAL);
			intent.putExtra("KEY_USER_IDX", myApplication.getMyProfile().getUserIdx());					
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.activity_new, R.anim.activity_none);	
			break;
		case R.id.btn_item_box:
			intent = new Intent(getActivity(), HeyMyItemActivity.class);				
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.activity_new, R.anim.activity_none);			
			break;
		}
	}	
	
	/**
	 * Item 0 of hey_array_picture is the camera and item 1 the gallery; other indices do nothing.
	 * Both build a new temp path: the cache directory plus "/<userIdx>_<millis>". For example,
	 * userIdx "42" at 12345 ms gives cacheDir + "/42_12345". The timestamp keeps successive
	 * pictures from sharing a file.
	 */
	protected void createPictureDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
			builder.setInverseBackgroundForced(true);
			builder.setTitle(getString(R.string.hey_title_info));
			builder.setItems(R.array.hey_array_picture, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						String tempFileName = String.format("/%s_%d", myApplication.getMyProfile().getUserIdx(), System.currentTimeMillis());
						String cameraTempFilePath = myApplication.getHeyCacheDir() + tempFileName;
						profile_temp_file = new File(cameraTempFilePath);
						
						// EXTRA_OUTPUT makes the camera write the full image to profile_temp_file.
						// The PICK_PICTURE_CAMERA branch then reads that file rather than the
						// result intent.
						Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(profile_temp_file));
						startActivityForResult(cameraIntent, PICK_PICTURE_CAMERA);
						break;
					case 1:
						tempFileName = String.format("/%s_%d", myApplication.getMyProfile().getUserIdx(), System.currentTimeMillis());
						String galleryTempFilePath = myApplication.getHeyCacheDir() + tempFileName;
						profile_temp_file = new File(galleryTempFilePath);	
						
						// Main pictures go through the crop library's picker. Others use the plain
						// gallery picker, whose result arrives as PICK_PICTURE_GALLARY and is
						// copied into the temp path set just above.
						if (pictureType == PICTURE_MAIN) {						
							pickAndCrop(profile_temp_file.getAbsolutePath());
						}
						else {
							pickGallary();
						}
						break;
					}
				}
			});
			AlertDialog connectDialog = builder.create();
			connectDialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	
// 갤러리에서 사진 선택
	 
    protected void pickGallary() {
        // The picked image's URI is read from the result data under PICK_PICTURE_GALLARY.
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        i.setType("image/*");
        startActivityForResult(i, PICK_PICTURE_GALLARY);
    }

// Crop 호출
    protected void doCrop(Uri source){
    	// The destination has the fixed name "cropped" in the cache directory, so each crop
    	// replaces the last one. asSquare forces a 1:1 crop, and the result comes back under
    	// Crop.REQUEST_CROP.
    	Uri destination = Uri.fromFile(new File(myApplication.getHeyCacheDir(), "cropped"));
    	Crop.of(source, destination).asSquare().start(getActivity());
    }

//사진 선택 후 Crop을 위해 호출    
    protected void pickAndCrop(String output) {
    	// Opens the crop library's image picker. Its result comes back with Crop.REQUEST_PICK,
    	// where the chosen URI is passed to doCrop.
    	Crop.pickImage(getActivity());
    }
// Crop 후 저장    
    private void storeCropImage(Bitmap bitmap, String copyPath) {
		// Writes the bitmap as a JPEG at quality 100 to copyPath, replacing any earlier contents.
		// Failures are only logged, and the caller then size-checks whatever is on disk.
		File copyFile = new File(copyPath);
		BufferedOutputStream out = null;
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
	 * Returns image_path unchanged when the EXIF orientation maps to 0 degrees, or when anything
	 * fails before the new name is set. Otherwise it decodes at a quarter scale (4000x3000 becomes
	 * 1000x750) and rotates about the center. createBitmap enlarges the bitmap to fit, so 90
	 * degrees gives 750x1000. The result is saved as a new JPEG named cache dir +
	 * MatrixUtil.getCurrentToday(). Only rotated pictures lose resolution.
	 */
	public String rotatePicture(String image_path) { 
  		String fullFileName = image_path;
  		try{
			ExifInterface exif = new ExifInterface(image_path);
			int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			int exifDegree = exifOrientationToDegrees(exifOrientation);
			if (exifDegree == 0) {
				return image_path;
			}
			
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inSampleSize = 4;   
			Bitmap bitmap = BitmapFactory.decodeFile(image_path, option);
			
			Matrix m = new Matrix();
			m.setRotate(exifDegree, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
			Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
			
			// createBitmap can return the source object itself when the matrix changes nothing.
			// Recycling only a distinct source avoids recycling the bitmap that is still in use.
			if (bitmap != converted){
				bitmap.recycle();
				bitmap = converted; 
			}
			
			fullFileName = String.format("%s%s", myApplication.getHeyCacheDir(), MatrixUtil.getCurrentToday());
			File fileCacheItem = new File(fullFileName);
			fileCacheItem.createNewFile();
			OutputStream out = new FileOutputStream(fileCacheItem);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
            e.printStackTrace();
		} catch (OutOfMemoryError e) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch. A decode
            // that runs out of memory therefore still returns the original path.
            e.printStackTrace();
		} catch (Exception e) {
            e.printStackTrace();
		}
		
		return fullFileName;
	}
	
	/**
	 * Only the three plain rotation tags give a nonzero angle. Normal, undefined and mirrored or
	 * transposed tags give 0, so rotatePicture leaves those files as they are.
	 */
	public int exifOrientationToDegrees(int exifOrientation) { 
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) { 
			return 90; 
		}
		else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) { 
			return 180; 
		} 
		else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) { 
			return 270; 
		}
		
		return 0; 
	}  	
	
	protected boolean isSizeOver(String filePath) {
		boolean bReturn = false;

		File imageFile = new File(filePath);
        // The limit is 10 * 1024 * 1024 = 10,485,760 bytes. A file of 10,485,761 bytes shows the
        // notice dialog and returns true, which stops the upload. File.length() is 0 for a missing
        // file, so a missing file passes.
        if (imageFile.length() > 10 * 1024 * 1024) {
        	HeyNoticeDialog dialog = new HeyNoticeDialog(getActivity());
            dialog.setDialogType(HeyNoticeDialog.TYPE_OK);
            dialog.setIconType(HeyNoticeDialog.ICON_EXCLAMATION);
            dialog.setMessage(getString(R.string.hey_picture_size_over));
            dialog.show();
        	bReturn = true;
        }
        
		return bReturn;
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each branch that reaches an upload uses REQUEST_CODE_MEMBER_INFO_UPLOAD_FILE, and the
        // reply is handled in m_Handler, which appends the returned photos.
        switch(requestCode) {
        case PICK_PICTURE_CAMERA:
        	try {
	        	// A cancelled capture does nothing. The file path was fixed before the camera
	        	// started, so a successful result needs no data from the intent.
	        	if (resultCode == Activity.RESULT_OK){
	                if(profile_temp_file != null) {
	                	if (isSizeOver(profile_temp_file.getAbsolutePath()) == false) {
		                	String filePath = rotatePicture(profile_temp_file.getAbsolutePath());
		                	if (pictureType == PICTURE_MAIN) {
		                		Uri source = Uri.fromFile(new File(filePath));
		                	    doCrop(source);                		
		                	}
		                	else {
		                	    // For example, userIdx "42" with profile_imageIdx 0 gives <upload
		                	    // url>?uid=42&no=0&stype=S.
		                	    String webUrl = String.format("%s?uid=%s&no=%d&stype=S", HeyWebProtocol.getUploadPhoto(getActivity()), myApplication.getMyProfile().getUserIdx(), profile_imageIdx);
		                	    httpManager.uploadFile(webUrl, filePath, "", this, HeyWebProtocol.REQUEST_CODE_MEMBER_INFO_UPLOAD_FILE);
		                	}
	                	}
		            } 
		        }
        	} catch( Exception e) {
        		e.printStackTrace();
        	}
        break;

        case PICK_PICTURE_GALLARY:
        	try {
        		// There is no resultCode check here: a cancelled pick with null data throws inside
        		// the try and is only logged. MatrixConvertUtil receives the picked URI and the
        		// earlier temp path, and the File it returns replaces profile_temp_file.
        		Uri selectedImage = data.getData();
            	profile_temp_file = MatrixConvertUtil.getFileFromURI(getActivity(),  selectedImage, profile_temp_file.getAbsolutePath());
                if (isSizeOver(profile_temp_file.getAbsolutePath()) == false) {
                    String filePath = rotatePicture(profile_temp_file.getAbsolutePath());
    				String webUrl = "";
    				if (pictureType != PICTURE_MAIN) {
    					webUrl = String.format("%s?uid=%s&no=%d&stype=S", HeyWebProtocol.getUploadPhoto(getActivity()), myApplication.getMyProfile().getUserIdx(), profile_imageIdx);
    				}
    				else {
    					webUrl = String.format("%s?uid=%s&no=%d", HeyWebProtocol.getUploadPhoto(getActivity()), myApplication.getMyProfile().getUserIdx(), profile_imageIdx);
    				}
    	  			httpManager.uploadFile(webUrl, filePath, "", this, HeyWebProtocol.REQUEST_CODE_MEMBER_INFO_UPLOAD_FILE);
                }
        	} catch (Exception e) {
        		e.printStackTrace();
        	}         
        	break;
        case PICK_PICTURE_CROP:
        	try {
        		// Expects the cropped bitmap as the "data" parcelable in the extras. It is saved
        		// over the temp file, then follows the same size check, rotation and upload URL
        		// choice as the gallery branch.
        		Bundle extras = data.getExtras();
                if (extras != null) {
                    Bitmap bmp = extras.getParcelable("data");

                    
                    storeCropImage(bmp, profile_temp_file.getAbsolutePath());
                	if (isSizeOver(profile_temp_file.getAbsolutePath()) == false) {
                		String filePath = rotatePicture(profile_temp_file.getAbsolutePath());
        				String webUrl = "";
        				if (pictureType != PICTURE_MAIN) {
        					webUrl = String.format("%s?uid=%s&no=%d&stype=S", HeyWebProtocol.getUploadPhoto(getActivity()), myApplication.getMyProfile().getUserIdx(), profile_imageIdx);
        				}
        				else {
        					webUrl = String.format("%s?uid=%s&no=%d", HeyWebProtocol.getUploadPhoto(getActivity()), myApplication.getMyProfile().getUserIdx(), profile_imageIdx);
        				}
        	  			httpManager.uploadFile(webUrl, filePath, "", this, HeyWebProtocol.REQUEST_CODE_MEMBER_INFO_UPLOAD_FILE);
        	  		}
                }
        	} catch (Exception e) {
        		e.printStackTrace();
        	}        	
        	break;
        	
        // This is the request code the crop library's pickImage uses. The picked URI is then sent
        // on to doCrop.
        case Crop.REQUEST_PICK:
        	if(resultCode==Activity.RESULT_OK) try {
				Uri sourceUri = data.getData(); 
				doCrop(sourceUri);
			} catch (Exception e) {
				e.printStackTrace();
			}
            break;       	        		
        	
        case Crop.REQUEST_CROP:
            try {
                if (resultCode == Activity.RESULT_OK) {
                  // The cropped file's path is uploaded as it is, without rotation. The URL never
                  // has stype, whatever pictureType is.
                  Uri destination = Crop.getOutput(data);
                  
                  
                  if (isSizeOver(destination.getPath()) == false) {
                	  String filePath = destination.getPath();
    				  String webUrl = String.format("%s?uid=%s&no=%d", HeyWebProtocol.getUploadPhoto(getActivity()), myApplication.getMyProfile().getUserIdx(), profile_imageIdx);
    	  			  httpManager.uploadFile(webUrl, filePath, "", this, HeyWebProtocol.REQUEST_CODE_MEMBER_INFO_UPLOAD_FILE);
                  }
                    
                } 
                else if (resultCode == Crop.RESULT_ERROR) {
                  // An error result shows the crop library's own message. Any other code, such as
                  // a cancel, shows the generic hey_picture_error toast below.
                  Toast.makeText(getActivity(), Crop.getError(data).getMessage(), Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(getActivity(), getString(R.string.hey_picture_error), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
               
              break;          	
        }
    }	
    
    /**
     * A Handler built without a Looper binds to the thread that constructs the fragment. JSON and
     * upload callbacks are posted here as Messages so that view updates run on that thread. what
     * carries the request code, and messages that match neither case are ignored.
     */
    private Handler m_Handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case HeyWebProtocol.REQUEST_CODE_MEMBER_INFO:
            	{
                    String result = msg.getData().getString("data");// json
                    // Clearing the strip first keeps thumbnails from doubling on each onStart
                    // refresh, because readMemberInfo only appends.
                    if (layout_Photo != null) {
                    	layout_Photo.removeAllViews();
                    }
                    readMemberInfo(result);
            	}
                break;
            case HeyWebProtocol.REQUEST_CODE_MEMBER_INFO_UPLOAD_FILE:
            	try { 
            		String result = msg.getData().getString("data");// json
            		JSONObject jsonResult = new JSONObject(result);
            		String return_code = jsonResult.getString("return_code");
            		if(return_code.equals("S000")) {
                        // Removes only the first "ADD" child. The returned photos are then
                        // appended after the existing thumbnails and a new button is added, so the
                        // camera button stays last. Each entry in "profile" adds one thumbnail.
                        for(int i=0; i<layout_Photo.getChildCount(); i++){
                        	View v = layout_Photo.getChildAt(i);
                        	if (v.getTag().equals("ADD")) {
                        		layout_Photo.removeView(v);
                        		break;
                        	}
                        }            			
            			JSONArray jsonProfile = jsonResult.getJSONArray("profile");
                        for(int i=0; i<jsonProfile.length(); i++){
                        	JSONObject json = jsonProfile.getJSONObject(i);   
                            String imageUrl = json.getString("url");
                            String imageFlag = json.getString("flag");
                            
                            ImageView imgView = addUIProfile(imageUrl);
                            if (imageFlag.equals("F")) {
                            	Picasso.with(getActivity()).load(Uri.parse(imageUrl))
                            	.fit()
                            	.placeholder(R.drawable.hey_noimage)
                            	.transform(new PicassoOverlayTransform(getActivity()))
                            	.into(imgView);    
                            }
                            else {
                            	Picasso.with(getActivity()).load(Uri.parse(imageUrl))  
                            	.fit()
                            	.placeholder(R.drawable.hey_noimage).into(imgView);
                            }
                        }
                        addPictureButton();
            		}
            	}
            	catch (JSONException e) {
            		e.printStackTrace();
            	}            	
            	break;
          }

        }
    };

    @Override
    public void onDownloadFile(String serverUrl, String fileLocalPath, int what) {
    	// Forwards the downloaded file's local path under "FILE_PATH", using the caller's what as
    	// the message code.
    	Message msg = m_Handler.obtainMessage();
        msg.what = what;
        Bundle data = new Bundle();
        data.putString("FILE_PATH", fileLocalPath);
        msg.setData(data);
        m_Handler.sendMessage(msg);
    }
    
    @Override
	public void onJsonResult_HTTP(String jsonResult, int what) {
        // Wraps the JSON under the "data" key that m_Handler reads. what is the request code given
        // to sendRequest or uploadFile, which picks the handler case.
        Message msg = m_Handler.obtainMessage();
        msg.what = what;
        Bundle data = new Bundle();
        data.putString("data", jsonResult);// json data
        msg.setData(data);
        m_Handler.sendMessage(msg);
	}
	@Override
    public void onStart() {	
		// Clears the highlights and then requests member info with the profile's own index in both
		// user arguments. The reply arrives as REQUEST_CODE_MEMBER_INFO. Because this runs on
		// every start, coming back from another screen reloads the profile.
		initStatus();
		String param = HeyDataObject.getMemberInfo(myApplication.getMyProfile().getUserIdx(), myApplication.getMyProfile().getUserIdx(), "yes", "no");		
		httpManager.sendRequest(HeyWebProtocol.getMemberInfoUrl(getActivity()), param, HeyWebProtocol.REQUEST_CODE_MEMBER_INFO);
		super.onStart();
    }
	
	public void initStatus() {
		// Sets all eight highlight targets to white so that only the rows and buttons
		// readMemberInfo picks end up colored.
		layoutFirstAttr.setBackgroundResource(R.drawable.hey_round_white);
		layoutFirstSexy.setBackgroundResource(R.drawable.hey_round_white);
		layoutFirstCute.setBackgroundResource(R.drawable.hey_round_white);
		layoutFirstPure.setBackgroundResource(R.drawable.hey_round_white);

		btnIdealAttr.setBackgroundResource(R.drawable.hey_round_white);
		btnIdealSexy.setBackgroundResource(R.drawable.hey_round_white);
		btnIdealCute.setBackgroundResource(R.drawable.hey_round_white);
		btnIdealPure.setBackgroundResource(R.drawable.hey_round_white);		
	}

    @Override
    public void onUploadFileUrl(String fileUrl) {
    }
    
    @Override
    public void onUploadStarted(long totalSize) {
        // Resets the running total so each upload counts from zero.
        uploadTransSize = 0;
    }
    
    @Override
    public void onUploadTransferred(int transferredSize) {
        // Adds each chunk to the total; for example, two calls of 4096 each post 4096 and then
        // 8192 under "SIZE", with what 1001.
        uploadTransSize += transferredSize;
        Message msg = m_Handler.obtainMessage();
        msg.what = 1001;
        Bundle bundle = new Bundle();
        bundle.putInt("SIZE", uploadTransSize);
        msg.setData(bundle);
        m_Handler.sendMessage(msg);
    }
    
    @Override
    public void onUploadEnd(String result) {
        // Forwards the upload's result string under "FILE_PATH", with what 1002.
        Message msg = m_Handler.obtainMessage();
        msg.what = 1002;
        Bundle bundle = new Bundle();
        bundle.putString("FILE_PATH", result);
        msg.setData(bundle);
        m_Handler.sendMessage(msg);

    }    
    
}
