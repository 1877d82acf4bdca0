/*
 * Shows a notice dialog that is either a single OK button or a Yes/No pair, with an optional icon,
 * a title, a message and a sub-message. Callers set the type, icon, texts, a return code and a
 * listener, then call show(). onStart turns the stored type and icon into view visibility on each
 * start, so those setters must come before show(). The text setters write straight into the views.
 * A click on any button passes the return code to the listener and then dismisses the dialog.
 */
package co.kr.welbevik.hey;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The dialog is the click listener for its own three buttons and tells them apart by view id in
 * onClick.
 */
public class HeyNoticeDialog extends Dialog implements View.OnClickListener{

	private Context context = null;
	private ImageView imgIcon = null;
	private TextView txtTitle = null;
	private TextView txtMessage = null;
	private TextView txtSubMessage = null;
	private LinearLayout layoutOk = null;
	private Button btnOk = null;
	private LinearLayout layoutConfirm = null;
	private Button btnConfirmNo = null;
	private Button btnConfirmYes = null;
	/**
	 * Any value other than TYPE_OK shows the Yes/No pair, because onStart only tests for equality
	 * with TYPE_OK. For example, 0 or 3 both give Yes/No.
	 */
	private int noticeType = TYPE_OK;
	/**
	 * A code chosen by the caller and handed unchanged to every listener callback, so one listener
	 * can tell several dialogs apart. It defaults to 0.
	 */
	private int customType = 0;
	/**
	 * A value outside ICON_NONE to ICON_EXCLAMATION matches no case in onStart, so the icon keeps
	 * whatever visibility and image the layout gave it.
	 */
	private int iconType = 0;
	/**
	 * Milliseconds that onStart sleeps before the dialog appears. It must not be negative:
	 * Thread.sleep throws IllegalArgumentException for negative values, and onStart catches only
	 * InterruptedException.
	 */
	private  long delayTime = 0;
	
	public static final int TYPE_OK = 1;
	public static final int TYPE_CONFIRM = 2;
	
	public static final int ICON_NONE = 0;
	public static final int ICON_KEYWORD = 1;
	public static final int ICON_QUESTION = 2;
	public static final int ICON_SPEAK = 3;
	public static final int ICON_HEART = 4;
	public static final int ICON_BACK = 5;
	public static final int ICON_EXCLAMATION = 6;
	
	/**
	 * None of the RETURN_ codes is read in this class. They are only meant to be passed to
	 * setReturnType and come back through the listener callbacks.
	 */
	public static final int RETURN_APP_UPDATE = 800;
	public static final int RETURN_APP_REVIEW = 801;
	
	public static final int RETURN_CHAT_EXIT = 1001;
	public static final int RETURN_CHAT_REQ_OPEN = 1002;
	public static final int RETURN_CHAT_OPEN = 3011;
	
	public static final int RETURN_GPS_TURN_ON = 1000;
	
	public static final int RETURN_KEYWORD = 2001;
	public static final int RETURN_KEYWORD_ADD = 2002;
	public static final int RETURN_BAN_USER = 2003;
	public static final int RETURN_MANTOMAN_DEL = 2004;
	public static final int RETURN_EXIT_USER = 2005;
	
	public static final int RETURN_EXIT_MATCH = 3004;
	public static final int RETURN_HEY_BACK = 3000;
	public static final int RETURN_HEY_SPEAK = 3001;
	public static final int RETURN_HEY_SPEAK_DONE = 3002;
	public static final int RETURN_HEY_BILL = 3003;	
	
	
	public static final int RETURN_CHANGE_PIC = 3005;
	public static final int RETURN_DELETE_PIC = 3006;
	public static final int RETURN_EXIT_ME = 3007;
	public static final int RETURN_EXIST_ROOM = 3008;
	public static final int RETURN_USER_ATTEND = 3009;
	public static final int RETURN_USER_MSG = 3010;
	
	/**
	 * May stay null. A click then just dismisses the dialog with no callback.
	 */
	private INoticeDialogListener listener = null;
	
	public HeyNoticeDialog(Context context) {
		super(context);		
		this.context = context;		
		
		// Window features must be requested before setContentView, or Android throws. The
		// transparent window background leaves only the layout's own drawing visible.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));		
		setContentView(R.layout.layout_notice_dialog);		
		
		// Views are looked up once here, so every text setter below can be called any time after
		// construction.
		btnOk = (Button)findViewById(R.id.dialog_btn_ok);
		btnOk.setOnClickListener(this);
		imgIcon = (ImageView)findViewById(R.id.dialog_img_icon);
		txtTitle = (TextView)findViewById(R.id.dialog_title);
		txtMessage = (TextView)findViewById(R.id.dialog_msg);	
		txtSubMessage = (TextView)findViewById(R.id.dialog_sub_msg);
		layoutOk = (LinearLayout)findViewById(R.id.dialog_layout_ok);
		
		layoutConfirm = (LinearLayout)findViewById(R.id.dialog_layout_confirm);
		btnConfirmNo = (Button)findViewById(R.id.dialog_btn_confirm_no);
		btnConfirmNo.setOnClickListener(this);
		btnConfirmYes = (Button)findViewById(R.id.dialog_btn_confirm_yes);
		btnConfirmYes.setOnClickListener(this);
		
	}
	
	/**
	 * Only read in onStart, so a change shows on the next show().
	 */
	public void setDialogType(int type) {
		this.noticeType = type;		
	}
	
	public int getDialogType() {
		return this.noticeType;
	}
	
	public void setReturnType(int type) {
		this.customType = type;
	}
	
	public int getReturnType() {
		return this.customType;
	}
	
	public void setIconType(int type) {
		this.iconType = type;
	}
	
	public int getIconType() {
		return this.iconType;
	}
	
	public void setMessage(String msg) {
		txtMessage.setText(msg);
	}
	
	public void setSubMessage(String msg) {
		txtSubMessage.setText(msg);
	}
	
	public void setOnNoticeListener(INoticeDialogListener listener) {
		this.listener = listener;
	}
	
	public void setTxtTitle(String value) {		
		 txtTitle.setText(value);
	}
	
	/**
	 * The delay blocks the thread that calls show(), because onStart runs inside it.
	 */
	public void setDelayShow(long delayTime) {
		this.delayTime = delayTime;
	}
	
	public void setConfirmYesText(String value) {
		btnConfirmYes.setText(value);
	}
	
	public void setConfirmNoText(String value) {
		btnConfirmNo.setText(value);
	}
	
	public void setOkText(String value) {
		btnOk.setText(value);
	}
	
	@Override
	public void onClick(View v) {
		// The listener runs before dismiss(), while the dialog is still showing. It receives
		// customType, not the id of the clicked button.
		switch(v.getId()) {
		case R.id.dialog_btn_confirm_yes:					
			if(listener != null) listener.onClickYes(customType);			
			dismiss();					
			break;
		case R.id.dialog_btn_confirm_no:
			if(listener != null ) listener.onClickNo(customType);
			dismiss();
			break;
		case R.id.dialog_btn_ok:
			if(listener != null) listener.onClickOk(customType);
			dismiss();		
			break;
		}
	}
	
	
	/**
	 * The button layout, icon and empty-text hiding are applied on every start, before the base
	 * class shows the dialog. The delay from setDelayShow is waited out here, when it is known.
	 */
	@Override
	protected void onStart() {
		try {
			Thread.sleep(delayTime);
		} catch (InterruptedException e) {
			// An interrupt only ends the wait early, and the dialog is still shown.
			e.printStackTrace();
		}
		
		// Both button rows are set every time, so a reused dialog whose type changed shows only
		// one row.
		if(noticeType == TYPE_OK) {
			layoutOk.setVisibility(View.VISIBLE);
			layoutConfirm.setVisibility(View.GONE);
		}
		else {
			layoutOk.setVisibility(View.GONE);
			layoutConfirm.setVisibility(View.VISIBLE);
		}
		
		switch(iconType) {
		case ICON_NONE:	
			imgIcon.setVisibility(View.GONE);
			break;
		case ICON_KEYWORD:
			imgIcon.setVisibility(View.VISIBLE);
			imgIcon.setImageResource(R.drawable.key_img_keyword);
			break;
		case ICON_QUESTION:
			imgIcon.setVisibility(View.VISIBLE);
			imgIcon.setImageResource(R.drawable.key_img_question);
			break;
		case ICON_SPEAK:
			imgIcon.setVisibility(View.VISIBLE);
			imgIcon.setImageResource(R.drawable.key_img_speak);
			break;
		case ICON_HEART:
			imgIcon.setVisibility(View.VISIBLE);
			imgIcon.setImageResource(R.drawable.key_img_heart);
			break;
		// ICON_BACK maps to the key_img_t drawable.
		case ICON_BACK:
			imgIcon.setVisibility(View.VISIBLE);
			imgIcon.setImageResource(R.drawable.key_img_t);
			break;
		case ICON_EXCLAMATION:
			imgIcon.setVisibility(View.VISIBLE);
			imgIcon.setImageResource(R.drawable.key_img_exclam);
			break;
		}
		
		// An empty message or sub-message is removed from the layout so it leaves no blank gap.
		if(txtMessage.length() == 0) {
			txtMessage.setVisibility(View.GONE);
		}
		
		if(txtSubMessage.length() == 0) {
			txtSubMessage.setVisibility(View.GONE);
		}
		// The base class runs last, so the views are already configured when it proceeds.
		super.onStart();
	}
}
