/*
 * Runs a four-digit PIN screen that either sets a new lock PIN (entered twice) or checks an
 * entered PIN against the stored one before opening the main screen or a text chat. Each of the
 * four EditTexts has its own TextWatcher: typing one character appends it to the shared
 * pinPassword, moves focus to the next box and clears the box. The fourth watcher decides the
 * outcome. On the first pass it saves the entry and asks for a repeat; on the second pass it
 * compares the two. A match is saved to SharedPreferences and the screen closes or moves on; a
 * mismatch clears the boxes for another try.
 */
package co.kr.welbevik.hey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class HeySettingPinLockActivity extends Activity implements View.OnClickListener {

	/**
	 * Values of the USER_LOCK_TYPE intent extra. NEW sets up a PIN; the two CONFIRM types check
	 * the stored PIN and then open MainActivity or HeyTextChatActivity.
	 */
	public static final int KEY_USER_LOCK_TYPE_NEW              = 0;
	public static final int KEY_USER_LOCK_TYPE_CONFIRM_MAIN     = 1;
	public static final int KEY_USER_LOCK_TYPE_CONFIRM_TEXTCHAT = 2;
	
	private Button btnBack                = null;
	private EditText edtPinNum1           = null;
	private EditText edtPinNum2           = null;
	private EditText edtPinNum3           = null;
	private EditText edtPinNum4           = null;
	private TextView txtHint              = null;
	/**
	 * Holds the digits of the current attempt. The first watcher overwrites it and watchers two to
	 * four append, so typing 1, 2, 3, 4 yields "1234".
	 */
	private String pinPassword            = "";
	/**
	 * In NEW mode this holds the first entry once it is complete. In CONFIRM modes it holds the
	 * stored PIN loaded in onCreate.
	 */
	private String prePinPassword         = "";
	private String chatRoomIdx            = "";
	private String chatUserIdx            = "";
	private String chatUserNick           = "";
	private String backStack              = "";
	/**
	 * 0 means the next complete entry is the first of two; 1 means it is compared against
	 * prePinPassword.
	 */
	private int inputRepeat               = 0;
	private int lockType                  = KEY_USER_LOCK_TYPE_NEW;
	private HeyApplication myApplication  = null;
	private KeyboardView keyboardview     = null;
	
	/**
	 * Handler message code used to open the soft keyboard after a delay.
	 */
	private final int SHOW_KEYBOARD = 1000;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_setting_pin_lock);
		
		myApplication = HeyApplication.getInstance();
		
		btnBack           = (Button)   findViewById(R.id.btn_setting_lock_back);
		btnBack.setOnClickListener(this);
		
		txtHint           = (TextView) findViewById(R.id.txt_setting_lock);
		edtPinNum1        = (EditText) findViewById(R.id.edt_setting_lock_num_1);
		edtPinNum1.addTextChangedListener(textWatcherNum1);
		edtPinNum2        = (EditText) findViewById(R.id.edt_setting_lock_num_2);
		edtPinNum2.addTextChangedListener(textWatcherNum2);
		edtPinNum3        = (EditText) findViewById(R.id.edt_setting_lock_num_3);
		edtPinNum3.addTextChangedListener(textWatcherNum3);
		edtPinNum4        = (EditText) findViewById(R.id.edt_setting_lock_num_4);
		edtPinNum4.addTextChangedListener(textWatcherNum4);
		keyboardview      = (KeyboardView) findViewById(R.id.keyboardview);
		
		// Without extras the screen stays in NEW mode, and the chat fields stay empty strings.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			lockType = bundle.getInt("USER_LOCK_TYPE");
			chatRoomIdx = bundle.getString("ROOM_IDX");
			chatUserIdx = bundle.getString("USER_IDX");
			chatUserNick = bundle.getString("USER_NICK");
			// BACK_STACK falls back to "0" when absent and is forwarded unchanged to the text chat
			// screen.
			backStack = bundle.getString("BACK_STACK", "0");
		}
		
		// Confirm modes skip the setup pass: starting at 1 makes the first four digits be compared
		// straight away with the saved PIN.
		if(lockType == KEY_USER_LOCK_TYPE_CONFIRM_MAIN || lockType == KEY_USER_LOCK_TYPE_CONFIRM_TEXTCHAT) {
			inputRepeat = 1;
			this.prePinPassword = this.loadPassword();
		}
	}

	@Override
	protected void onStart() {
		
		// Each onStart posts a new message, delivered one second later, that brings up the
		// keyboard on the first box.
		Message msg = m_Handler.obtainMessage();
		msg.what = SHOW_KEYBOARD;
		m_Handler.sendMessageDelayed(msg, 1000);
		
		super.onStart();
	}
	
	private Handler m_Handler = new Handler() {

		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case SHOW_KEYBOARD:
				InputMethodManager immKeyboard = (InputMethodManager) HeySettingPinLockActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				
				// The keyboard is forced open only if no input method is already accepting text,
				// so an open keyboard is left alone.
				if(immKeyboard.isAcceptingText() == false) {
					edtPinNum1.requestFocus();
					immKeyboard.showSoftInput(edtPinNum1, InputMethodManager.SHOW_FORCED); 
					
				}
			}
		}
	};
	
	private TextWatcher textWatcherNum1 = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Plain assignment rather than append, so the first digit of every attempt discards
			// any leftover digits from a failed one.
			pinPassword = s.toString();
			
			edtPinNum2.requestFocus();
			
			// The watcher is detached around setText(""); otherwise clearing the box would call
			// this method again with empty text and move focus a second time.
			edtPinNum1.removeTextChangedListener(textWatcherNum1);
			edtPinNum1.setText("");
			edtPinNum1.setBackgroundResource(R.drawable.login_password_input_style);
			edtPinNum1.addTextChangedListener(textWatcherNum1);
		}
	};
	
	private TextWatcher textWatcherNum2 = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			pinPassword = pinPassword + s.toString();
			
			edtPinNum3.requestFocus();
			
			edtPinNum2.removeTextChangedListener(textWatcherNum2);
			edtPinNum2.setText("");
			edtPinNum2.setBackgroundResource(R.drawable.login_password_input_style);
			edtPinNum2.addTextChangedListener(textWatcherNum2);
		}
	};
	
	private TextWatcher textWatcherNum3 = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			pinPassword = pinPassword + s.toString();
			
			edtPinNum4.requestFocus();
			
			edtPinNum3.removeTextChangedListener(textWatcherNum3);
			edtPinNum3.setText("");
			edtPinNum3.setBackgroundResource(R.drawable.login_password_input_style);
			edtPinNum3.addTextChangedListener(textWatcherNum3);
		}
	};
	
	private TextWatcher textWatcherNum4 = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			pinPassword = pinPassword + s.toString();
			
			// First complete entry in NEW mode. All watchers are removed before the four boxes are
			// cleared so that clearing does not feed empty strings into pinPassword.
			if(inputRepeat == 0) {
				txtHint.setText(getString(R.string.setting_lock_repeat));
				
				edtPinNum1.removeTextChangedListener(textWatcherNum1);
				edtPinNum2.removeTextChangedListener(textWatcherNum2);
				edtPinNum3.removeTextChangedListener(textWatcherNum3);
				edtPinNum4.removeTextChangedListener(textWatcherNum4);
				
				edtPinNum1.requestFocus();
				
				edtPinNum1.setText("");
				edtPinNum1.setBackgroundResource(R.drawable.login_password_input_repeat_style);
				edtPinNum2.setText("");
				edtPinNum2.setBackgroundResource(R.drawable.login_password_input_repeat_style);
				edtPinNum3.setText("");
				edtPinNum3.setBackgroundResource(R.drawable.login_password_input_repeat_style);
				edtPinNum4.setText("");
				edtPinNum4.setBackgroundResource(R.drawable.login_password_input_repeat_style);
				
				edtPinNum1.addTextChangedListener(textWatcherNum1);
				edtPinNum2.addTextChangedListener(textWatcherNum2);
				edtPinNum3.addTextChangedListener(textWatcherNum3);
				edtPinNum4.addTextChangedListener(textWatcherNum4);
				
				inputRepeat++;
				// The first entry becomes the reference that the repeat must equal.
				prePinPassword = pinPassword;
				
			}else if(inputRepeat == 1) {
				// On a mismatch inputRepeat stays 1 and prePinPassword is kept, so the next four
				// digits are compared again with the same reference rather than starting setup
				// over.
				if(prePinPassword.equals(pinPassword) == false) {
					if(lockType == KEY_USER_LOCK_TYPE_NEW) txtHint.setText(getString(R.string.setting_lock_password_new));
					else if(lockType == KEY_USER_LOCK_TYPE_CONFIRM_MAIN || lockType == KEY_USER_LOCK_TYPE_CONFIRM_TEXTCHAT) txtHint.setText(getString(R.string.setting_lock_password));
					
					edtPinNum1.removeTextChangedListener(textWatcherNum1);
					edtPinNum2.removeTextChangedListener(textWatcherNum2);
					edtPinNum3.removeTextChangedListener(textWatcherNum3);
					edtPinNum4.removeTextChangedListener(textWatcherNum4);
					
					edtPinNum1.requestFocus();
					
					edtPinNum1.setText("");
					edtPinNum1.setBackgroundResource(R.drawable.login_password_input_repeat_style);
					edtPinNum2.setText("");
					edtPinNum2.setBackgroundResource(R.drawable.login_password_input_repeat_style);
					edtPinNum3.setText("");
					edtPinNum3.setBackgroundResource(R.drawable.login_password_input_repeat_style);
					edtPinNum4.setText("");
					edtPinNum4.setBackgroundResource(R.drawable.login_password_input_repeat_style);
					
					edtPinNum1.addTextChangedListener(textWatcherNum1);
					edtPinNum2.addTextChangedListener(textWatcherNum2);
					edtPinNum3.addTextChangedListener(textWatcherNum3);
					edtPinNum4.addTextChangedListener(textWatcherNum4);
					
				}else {
					// Writes the PIN even in confirm modes, where it equals the value already
					// stored.
					savePassword(pinPassword);
					
					if(lockType == KEY_USER_LOCK_TYPE_NEW) {
						finish();
					}else if(lockType == KEY_USER_LOCK_TYPE_CONFIRM_MAIN) {
						// On a correct PIN the main screen replaces this one.
						Intent intent = new Intent(HeySettingPinLockActivity.this, MainActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.activity_fadein, R.anim.activity_fadeout);
						finish();
					}else if(lockType == KEY_USER_LOCK_TYPE_CONFIRM_TEXTCHAT) {
						// Passes the chat extras received in onCreate on to the chat screen
						// unchanged.
						Intent intent = new Intent(HeySettingPinLockActivity.this, HeyTextChatActivity.class);
						intent.putExtra("ROOM_IDX", chatRoomIdx);
						intent.putExtra("USER_IDX", chatUserIdx);
						intent.putExtra("USER_NICK", chatUserNick);
						intent.putExtra("BACK_STACK", backStack);
				    	startActivity(intent);
				    	overridePendingTransition(R.anim.activity_fadein, R.anim.activity_fadeout);
						finish();
					}
				}
			}
		}
	};
	
	protected String loadPassword() {
		String pinPassword = "";
		
		// Preferences file named after the package, opened with mode 0 (private). It is shared by
		// loadPassword, savePassword and saveUnLock.
		SharedPreferences pref = getSharedPreferences(getPackageName(), 0);
		
		// Returns "" when no PIN has been saved.
		pinPassword = pref.getString("USER_LOCK_PASSWORD", "");
		
		return pinPassword;
	}
	
	protected void savePassword(String password) {
		SharedPreferences pref = getSharedPreferences(getPackageName(), 0);
		SharedPreferences.Editor editor = pref.edit();
		
    	// USER_LOCK is stored as the string "1" or "0" rather than a boolean.
    	editor.putString("USER_LOCK", "1");
    	editor.putString("USER_LOCK_PASSWORD", password);
    	
    	// commit() writes synchronously, so the PIN is on disk before the activity finishes or
    	// starts the next screen.
    	editor.commit();
	}
	
	protected void saveUnLock() {
		SharedPreferences pref = getSharedPreferences(getPackageName(), 0);
		SharedPreferences.Editor editor = pref.edit();
		
    	editor.putString("USER_LOCK", "0");
    	editor.putString("USER_LOCK_PASSWORD", "");
    	
    	editor.commit();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			// 닫기
			case R.id.btn_setting_lock_back:
				// Closing during setup writes USER_LOCK "0" and clears the PIN, so an abandoned
				// setup leaves the lock off. In confirm modes the close button only finishes the
				// activity.
				if(lockType == KEY_USER_LOCK_TYPE_NEW) {
					saveUnLock();
				}
				
				finish();
				overridePendingTransition(R.anim.activity_fadein, R.anim.activity_fadeout);
				break;
        	default:
        		break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.activity_fadein, R.anim.activity_fadeout);
	}
}
