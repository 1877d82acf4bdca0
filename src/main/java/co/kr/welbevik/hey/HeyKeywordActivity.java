/*
 * An Android screen for viewing and editing a user's keyword list. On creation it requests the
 * user's keyword data. Popular keywords come back as red buttons that copy their text into the
 * input field, and the user's own keywords come back as label-plus-delete pairs. The OK button, or
 * the keyboard's Done action, sends a registration request, and a delete button sends a delete
 * request carrying that keyword's idx. Every HTTP result goes to onJsonResult_HTTP, becomes a
 * Message, and is handled in m_Handler by request code. A successful register or delete empties
 * the user's keyword layout and requests a refresh that rebuilds only that layout.
 */
package co.kr.welbevik.hey;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener for the static back and OK buttons, and IHttpCallback to receive
 * server responses.
 */
public class HeyKeywordActivity extends Activity implements OnClickListener, IHttpCallback{
	/**
	 * One HttpManager serves all four request types; the request code passed with each call comes
	 * back as the message's what value.
	 */
	private HttpManager httpManager = null;
	private HeyApplication myApplication = null;
	private Button btnBack = null;
	private Button btnOk = null;
	private EditText edtKeyword = null;
	private FlowLayout layoutHotKeyword = null;
	private FlowLayout layoutMyKeyword = null;
	/**
	 * Built lazily on the first touch of the field and reused afterwards, so repeated taps show
	 * the same toast instead of creating new ones.
	 */
	private Toast tipToast = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_keyword);
		
		myApplication = HeyApplication.getInstance();
		// A screen-view hit is sent each time the activity is created.
		Tracker tracker = myApplication.getTracker(HeyApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName("관심사 화면");
        tracker.send(new HitBuilders.AppViewBuilder().build());
        
		btnBack = (Button)findViewById(R.id.keyword_back_button);
		btnBack.setOnClickListener(this);
		
		btnOk = (Button)findViewById(R.id.keyword_ok_button);
		btnOk.setOnClickListener(this);
		
		layoutHotKeyword = (FlowLayout)findViewById(R.id.keyword_btn_hot);
		layoutMyKeyword = (FlowLayout)findViewById(R.id.keyword_linear_mykeyword);

		edtKeyword = (EditText)findViewById(R.id.keyword_editText_inputkheyword);
		// The touch listener clears the field via its icon, the watcher shows or hides that icon,
		// and the editor action maps Done to the OK button.
		edtKeyword.setOnTouchListener(editClearListener);
		edtKeyword.addTextChangedListener(keywordWatcher);
		edtKeyword.setOnEditorActionListener(editActionListener);
		
        httpManager = new HttpManager(this);
        httpManager.setOnHttpCallback(this);
		
		// Only this request code fills the hot keyword layout, which is never emptied, so later
		// reloads use the refresh code to avoid adding the hot buttons twice.
		String params = HeyDataObject.getKeyword(myApplication.getMyProfile().getUserIdx());
		httpManager.sendRequest(HeyWebProtocol.getHeyUrl(this), params, HeyWebProtocol.REQUEST_CODE_MEMBER_KEYWORD);    
		
		hideSoftKeyboard();
 	}
	
    public void hideSoftKeyboard() {
        // With no focused view there is no window token to pass, so nothing is done.
        if(getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
	
	/**
	 * Builds a button but does not attach it; the handler adds it to layoutHotKeyword right after,
	 * so the id tracks position: with 0 children the new id is 1, with 3 it is 4.
	 */
	public Button addHotKeyword(String keyword) {
		
		Button btnHotKeyword = new Button(this);
		btnHotKeyword.setId(layoutHotKeyword.getChildCount() + 1);		
		btnHotKeyword.setText(keyword);
		btnHotKeyword.setTextColor(Color.WHITE);
		btnHotKeyword.setTextSize(16);
		btnHotKeyword.setBackgroundResource(R.drawable.selector_btn_round_circle_red);
		btnHotKeyword.setOnClickListener(hotKeywordClickListener);

		ViewGroup.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		FlowLayout.LayoutParams layoutParams = layoutHotKeyword.generateLayoutParams(params);
		layoutParams.leftMargin = 5;
		layoutParams.rightMargin = 5;
		layoutParams.topMargin = 10;
		layoutParams.bottomMargin = 10;
		btnHotKeyword.setLayoutParams(layoutParams);
		
		return btnHotKeyword;
	}
	
	/**
	 * Returns a horizontal row holding the keyword label and its delete button; the label has no
	 * click listener, only the delete button acts.
	 */
	public LinearLayout addMyKeyword(String idx, String keyword) {

		LinearLayout keywordLayout = new LinearLayout(this);
		keywordLayout.setOrientation(LinearLayout.HORIZONTAL);
		keywordLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		Button btnKeyword = new Button(this);
		LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		btnKeyword.setLayoutParams(txtParams);
		btnKeyword.setText(keyword);
		btnKeyword.setTextSize(13.565f);
		btnKeyword.setTextColor(Color.parseColor("#ee6363"));
		btnKeyword.setGravity(Gravity.CENTER);
		btnKeyword.setBackgroundResource(R.drawable.selector_btn_round_keyword_grey);
		keywordLayout.addView(btnKeyword);

		Button btnDelete = new Button(this);
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		btnDelete.setLayoutParams(btnParams);
		btnDelete.setBackgroundResource(R.drawable.selector_btn_delete);
		btnDelete.setGravity(Gravity.CENTER);
		btnDelete.setOnClickListener(keywordDelClickListener);
		// The server's idx for this keyword travels in the tag and is read back by
		// keywordDelClickListener when deleting.
		btnDelete.setTag(idx);		
		keywordLayout.addView(btnDelete);
		
		ViewGroup.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);		
		FlowLayout.LayoutParams layoutParams = layoutMyKeyword.generateLayoutParams(params);
		layoutParams.leftMargin = 5;
		layoutParams.rightMargin = 5;
		layoutParams.topMargin = 10;
		layoutParams.bottomMargin = 10;
		keywordLayout.setLayoutParams(layoutParams);
				
		return keywordLayout;
	}
	
	/**
	 * Setting the text fires keywordWatcher, so the clear icon appears as the field is filled.
	 */
	private OnClickListener hotKeywordClickListener = new View.OnClickListener() {		
		
		@Override
		public void onClick(View v) {
			
			Button btnKeyword = (Button) v;
			edtKeyword.setText(btnKeyword.getText());
		}
	};

	private OnClickListener keywordDelClickListener = new View.OnClickListener() {		
		
		@Override
		public void onClick(View v) {

			// The cast depends on addMyKeyword having stored a String idx as the tag.
			String idx = (String) v.getTag();
			String params = HeyDataObject.getDeleteMyKeyword(myApplication.getMyProfile().getUserIdx(), idx);
			// The visible row is not removed here; the list is rebuilt only after the server
			// confirms the delete.
			httpManager.sendRequest(HeyWebProtocol.getHeyUrl(HeyKeywordActivity.this), params, HeyWebProtocol.REQUEST_CODE_MEMBER_KEYWORD_DEL);
		}
	};
	
	@Override
	public void onClick(View v)
	{
		// Keyword buttons built at runtime have their own listeners, so only the two layout
		// buttons reach this switch.
		switch (v.getId()) 
		{
			case R.id.keyword_back_button :
				finish();
				// The back-transition animation is applied after finish, the same pair used by
				// onBackPressed.
				overridePendingTransition(R.anim.activity_backin_enter, R.anim.activity_backin_exit);
				break;
			case R.id.keyword_ok_button:
				InputMethodManager im = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden only while the input method is accepting text.
				if( im.isAcceptingText() )
				{
					im.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				
				// The field text is sent as typed; what happens next depends on the return_code
				// handled in m_Handler.
				String params = HeyDataObject.getRegisterMyKeyword(myApplication.getMyProfile().getUserIdx(), edtKeyword.getText().toString());
				httpManager.sendRequest(HeyWebProtocol.getHeyUrl(this), params, HeyWebProtocol.REQUEST_CODE_MEMBER_KEYWORD_REG);				
				break;
			default :
				break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	private TextView.OnEditorActionListener editActionListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			// Done is routed through the OK button so both paths send the same registration
			// request.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				
				btnOk.performClick();
			}
			// Returning false leaves the action unconsumed, so the default editor handling still
			// runs.
			return false;
		}
	};
	private OnTouchListener editClearListener = new OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			boolean bTouch = false;
			
			if(event.getAction() == MotionEvent.ACTION_UP) 
			{
				// A tap on the clear icon at the right edge empties the field
				if(edtKeyword.getCompoundDrawables()[2] != null)
				{
					// A release counts as a clear tap when its raw X is within one icon width of
					// the field's right edge: with a right of 700 and an icon 48 wide, X must be
					// at least 652.
					if(event.getRawX() >= (edtKeyword.getRight() - edtKeyword.getCompoundDrawables()[2].getBounds().width()))
					{
						edtKeyword.getText().clear();
						edtKeyword.clearFocus();
						
						// Returning true consumes this tap so the field does not go on to place
						// the cursor or take focus.
						bTouch = true;
					}
				}
			} 
			else if(event.getAction() == MotionEvent.ACTION_DOWN) 
			{
				if(tipToast == null)
				{
					tipToast = Toast.makeText(HeyKeywordActivity.this, getString(R.string.INPUT_KEYWORD_TIP), Toast.LENGTH_SHORT);
					// The toast is centered and shifted by the negative of the field's top
					// position.
					tipToast.setGravity(Gravity.CENTER, 0, 0 - edtKeyword.getTop());
				}
				
				// Skips show while the toast's view is still on screen, so taps do not queue
				// repeats.
				if(tipToast.getView().isShown() == false)
				{
					tipToast.show();
				}
			}
			
			return bTouch;
		}
	};
	
	private TextWatcher keywordWatcher = new TextWatcher() 
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) 
		{
			// Slot 2 is the right-hand drawable, which editClearListener tests; it exists only
			// while the field has text.
			if(edtKeyword.getText().length() == 0)
			{
				edtKeyword.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			else
			{
				Drawable img = getResources().getDrawable(R.drawable.btn_delete); 
				edtKeyword.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
			}
		}		
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};

	private Handler m_Handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// what carries the request code set in onJsonResult_HTTP, and the body is in the
			// Bundle under "data".
			switch(msg.what)
			{
				case HeyWebProtocol.REQUEST_CODE_MEMBER_KEYWORD :
					String result = msg.getData().getString("data");
					try
					{
						JSONObject jsonData = new JSONObject(result);
	
						// Only S000 is acted on; any other return_code leaves the screen
						// unchanged.
						if( jsonData.getString("return_code").equals("S000") )
						{
							// getJSONArray throws JSONException for a missing key, so a response
							// without best_lists skips the lists section too and ends in the
							// catch.
							JSONArray jsonBestLists = jsonData.getJSONArray("best_lists");
							
							if( jsonBestLists != null )
							{
								for( int i=0; i<jsonBestLists.length(); i++ )
								{
									String keyword = jsonBestLists.getJSONObject(i).getString("interest");
									
									layoutHotKeyword.addView(addHotKeyword(keyword));	
									
									// The first popular keyword also becomes the input field's
									// hint.
									if( i==0 )
									{
										edtKeyword.setHint(keyword);
										edtKeyword.clearFocus();
										hideSoftKeyboard();
									}
								}
							}
							
							JSONArray jsonMyLists = jsonData.getJSONArray("lists");
							
							if( jsonMyLists != null )
							{
								for( int i=0; i<jsonMyLists.length(); i++ )
								{
									JSONObject myData = jsonMyLists.getJSONObject(i);
									String idx = myData.getString("idx");
									String keyword = myData.getString("interest");
								
									layoutMyKeyword.addView(addMyKeyword(idx, keyword));
								}
							}
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					break;					
				case HeyWebProtocol.REQUEST_CODE_MEMBER_KEYWORD_REG :
					String result2 = msg.getData().getString("data");
					JSONObject jsonData2;
					try
					{
						jsonData2 = new JSONObject(result2);
						String returnCode = jsonData2.getString("return_code");
						
						if( returnCode.equals("S000") )
						{
							// Clearing the text and the layout before the refresh request means
							// the user's list stays empty until the refresh response arrives.
							edtKeyword.getText().clear();
							layoutMyKeyword.removeAllViews();
							String params = HeyDataObject.getKeyword(myApplication.getMyProfile().getUserIdx());
							httpManager.sendRequest(HeyWebProtocol.getHeyUrl(HeyKeywordActivity.this), params, HeyWebProtocol.REQUEST_CODE_MEMBER_KEYWORD_REFRESH);
						}
						else if( returnCode.equals("I004") )
						{
							HeyNoticeDialog dlgNotice = new HeyNoticeDialog(HeyKeywordActivity.this);
							dlgNotice.setDialogType(HeyNoticeDialog.TYPE_OK);
							dlgNotice.setIconType(HeyNoticeDialog.ICON_KEYWORD);
							dlgNotice.setMessage(getString(R.string.INPUT_KEYWORD_ERROR_MSG01));
							dlgNotice.setSubMessage(getString(R.string.INPUT_KEYWORD_ERROR_MSG02));
							dlgNotice.show();
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					break;
				case HeyWebProtocol.REQUEST_CODE_MEMBER_KEYWORD_DEL :
					String result3 = msg.getData().getString("data");
					JSONObject jsonData3;
					try
					{
						jsonData3 = new JSONObject(result3);
						String returnCode = jsonData3.getString("return_code");
						
						if( returnCode.equals("S000") )
						{							
							// After a confirmed delete the whole list is rebuilt from the server
							// rather than removing the single row.
							layoutMyKeyword.removeAllViews();
							String params = HeyDataObject.getKeyword(myApplication.getMyProfile().getUserIdx());
							httpManager.sendRequest(HeyWebProtocol.getHeyUrl(HeyKeywordActivity.this), params, HeyWebProtocol.REQUEST_CODE_MEMBER_KEYWORD_REFRESH);
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					break;
				// Adds only the user's keywords; the layout was emptied in the register or delete
				// branch that requested this refresh.
				case HeyWebProtocol.REQUEST_CODE_MEMBER_KEYWORD_REFRESH :
					String result4 = msg.getData().getString("data");
					try
					{
						JSONObject jsonData = new JSONObject(result4);
	
						if( jsonData.getString("return_code").equals("S000") )
						{							
							JSONArray jsonMyLists = jsonData.getJSONArray("lists");
							
							if( jsonMyLists != null )
							{
								for( int i=0; i<jsonMyLists.length(); i++ )
								{
									JSONObject myData = jsonMyLists.getJSONObject(i);
									String idx = myData.getString("idx");
									String keyword = myData.getString("interest");
								
									layoutMyKeyword.addView(addMyKeyword(idx, keyword));
								}
							}
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					break;
				default :
					break;
			}
		}
	};

	/**
	 * Wraps the raw response and request code in a Message so all parsing and view changes happen
	 * in m_Handler.handleMessage.
	 */
	@Override
	public void onJsonResult_HTTP(String data, int what)
	{
		Message msg = m_Handler.obtainMessage();
		msg.what = what;
		
		Bundle bun = new Bundle();
		bun.putString("data", data);
		msg.setData(bun);
		m_Handler.sendMessage(msg);
	}
	
	/**
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed()
	{
		// Unlike the OK path, the keyboard is hidden here without checking whether it is accepting
		// text.
		InputMethodManager im = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		
		super.onBackPressed();
		// Same back animation as the back button in onClick.
		overridePendingTransition(R.anim.activity_backin_enter, R.anim.activity_backin_exit);
	}
}
