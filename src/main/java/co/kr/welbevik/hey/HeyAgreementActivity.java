/*
 * Shows three agreement texts, each in its own scroll box inside a parent scroll view, with a
 * check box for each. The Next button is enabled only while all three boxes are checked. Each
 * onStart posts SHOW_CONTRACT to m_Handler, which reloads the texts from assets behind a loading
 * dialog. Next sends the agreement request over HTTP, and the JSON answer returns through
 * onJsonResult_HTTP into the same handler, which opens the membership screen for S005 or the main
 * screen for S000. Back, through either the button or the system key, returns to the login screen
 * and finishes this activity.
 */
package co.kr.welbevik.hey;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class HeyAgreementActivity extends Activity implements View.OnClickListener, View.OnTouchListener, IHttpCallback
{
	private HeyApplication myApplication = null;
	
	private TextView txt_service_contract = null;
	private TextView txt_personal_contract = null;
	private TextView txt_Location_contract = null;
	
	private Button btnBack = null;
	private Button btnNext = null;
	
	private CheckBox checkBox_service = null;
	private CheckBox checkBox_Personal = null;	
	private CheckBox checkBox_Location = null;
	
	private ScrollView scrollParent = null;
	private ScrollView scrollService = null;
	private ScrollView scrollPersonal = null;
	private ScrollView scrollLocation = null;
	
	private HeyLoadingDialog loadingDialog = null;	
    
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		
		myApplication = HeyApplication.getInstance();		
		
		Tracker t = myApplication.getTracker(HeyApplication.TrackerName.APP_TRACKER);
        t.setScreenName("약관 화면");
        t.send(new HitBuilders.AppViewBuilder().build());
		
		scrollParent = (ScrollView)findViewById(R.id.scroll_view);
		
		scrollService = (ScrollView)findViewById(R.id.scroll_service);
		// Touching the inner box stops the parent scroll view from taking the gesture, so the
		// inner text can scroll; returning false lets the box handle the event itself.
		scrollService.setOnTouchListener(new View.OnTouchListener() 
		{			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				scrollParent.requestDisallowInterceptTouchEvent(true);
				
				return false;
			}
		});
		
		scrollPersonal = (ScrollView)findViewById(R.id.scroll_personal);
		scrollPersonal.setOnTouchListener(new View.OnTouchListener() 
		{			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				scrollPersonal.requestDisallowInterceptTouchEvent(true);
				
				return false;
			}
		});
		
		scrollLocation =  (ScrollView)findViewById(R.id.scroll_location);
		scrollLocation.setOnTouchListener(new View.OnTouchListener() 
		{			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				scrollLocation.requestDisallowInterceptTouchEvent(true);
				
				return false;
			}
		});
		
		txt_service_contract  = (TextView)findViewById(R.id.txt_service_contract);
		txt_personal_contract = (TextView)findViewById(R.id.txt_personal_contract);
		txt_Location_contract = (TextView)findViewById(R.id.txt_location_contract);
		
		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnBack.setOnTouchListener(this);			
		
		btnNext = (Button)findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);
		
		checkBox_service = (CheckBox)findViewById(R.id.check_service);		
		// The three listeners differ only in which box they recolor, and each then calls
		// checkAgree so the Next button follows the combined state.
		checkBox_service.setOnCheckedChangeListener(serviceCheckListener);		
		
		checkBox_Personal = (CheckBox)findViewById(R.id.check_personal);
		checkBox_Personal.setOnCheckedChangeListener(personalCheckListener);
		
		checkBox_Location = (CheckBox)findViewById(R.id.check_location);
		checkBox_Location.setOnCheckedChangeListener(locationCheckListener);
		
		loadingDialog = new HeyLoadingDialog(this);
	}	
	
	private CompoundButton.OnCheckedChangeListener serviceCheckListener = new CompoundButton.OnCheckedChangeListener() 
	{
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
        {
        	if(checkBox_service.isChecked() == true)
        	{
        		checkBox_service.setTextColor(Color.parseColor("#31343d"));
        	}
        	else
        	{
        		checkBox_service.setTextColor(Color.parseColor("#6b768a"));
        	}
        	
        	checkAgree();  
        }
    };
    
    private CompoundButton.OnCheckedChangeListener personalCheckListener = new CompoundButton.OnCheckedChangeListener() 
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
        {
        	if(checkBox_Personal.isChecked() == true)
        	{
        		checkBox_Personal.setTextColor(Color.parseColor("#31343d"));
        	}
        	else
        	{
        		checkBox_Personal.setTextColor(Color.parseColor("#6b768a"));
        	}
        	
        	checkAgree();
        }
    };
    
    private CompoundButton.OnCheckedChangeListener locationCheckListener = new CompoundButton.OnCheckedChangeListener() 
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
        {
        	if(checkBox_Location.isChecked() == true)
        	{
        		checkBox_Location.setTextColor(Color.parseColor("#31343d"));
        	}
        	else
        	{
        		checkBox_Location.setTextColor(Color.parseColor("#6b768a"));
        	}
        	   
        	checkAgree();
        }
    };  
    
    /**
     * This is a local message code that shares the handler's switch with the HeyWebProtocol
     * request codes, so it must not equal any of them.
     */
    final private int SHOW_CONTRACT = 1001;
    private Handler m_Handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			 switch(msg.what)
			 {
				 case SHOW_CONTRACT:
				 {
					 // handleMessage already runs on the UI thread, so runOnUiThread runs this
					 // Runnable immediately instead of queueing it.
					 HeyAgreementActivity.this.runOnUiThread(new Runnable() 
					 {
						@Override
						public void run() 
						{
							try 
							{
								if(loadingDialog.isShowing() == false)
						        {
						        	loadingDialog.show();
						        }
								
								// The three contract texts are read from assets and put in their
								// TextViews while the loading dialog is shown, replacing what an
								// earlier onStart put there.
								txt_service_contract.setText("");
								txt_personal_contract.setText("");
								txt_Location_contract.setText("");
								// split drops trailing empty strings, so trailing blank lines are
								// lost, and append gives each remaining line its newline back; an
								// empty file yields one empty element, so the box gets a single
								// newline.
								String[] arraySplit = readText("service_contract.txt").split("\n");
								
								int nCount = arraySplit.length;
								for(int i=0;i<nCount;i++)
								{
									String strLine = arraySplit[i];
									
									txt_service_contract.append(strLine + "\n");
								}
								
								arraySplit = readText("personal_contract.txt").split("\n");
								
								nCount = arraySplit.length;
								for(int i=0;i<nCount;i++)
								{
									String strLine = arraySplit[i];
									
									txt_personal_contract.append(strLine + "\n");
								}
								
								arraySplit = readText("location_contract.txt").split("\n");
								
								nCount = arraySplit.length;
								for(int i=0;i<nCount;i++)
								{
									String strLine = arraySplit[i];
									
									txt_Location_contract.append(strLine + "\n");
								}
								
								if(loadingDialog.isShowing() == true)
								{
									loadingDialog.dismiss();
								}				
								
								scrollParent.fullScroll(View.FOCUS_DOWN);
							} 
							catch (Exception e) 
							{
								e.printStackTrace();
							}
						}
					 });					
					 
					 break;
				 }
				 case HeyWebProtocol.REQUEST_CODE_MEMBER_AGREEMENT:
				 {
					// Any return code other than S005 or S000 leaves the screen unchanged, and a
					// parse failure is only printed.
					String strData = msg.getData().getString("data");

					try 
					{
						JSONObject json = new JSONObject(strData);
						String return_code = json.getString("return_code");
						if(return_code.equals("S005")==true)
						{
							nextActivity(true);
						}
						else if(return_code.equals("S000")==true)
						{
							// S000 skips the membership screen and goes straight to MainActivity,
							// using the back-style animation.
							Intent intent = new Intent(HeyAgreementActivity.this, MainActivity.class);  
							startActivity(intent);
							overridePendingTransition(R.anim.screen_back_enter, R.anim.screen_back_exit);
							finish();
						}				
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
					}	
					
					break;
				}
			 }			
		}
	};
    
    /**
     * For example, with two of three boxes checked Next stays disabled. Checking the third enables
     * it and scrolls the parent to the bottom.
     */
    protected void checkAgree()
	{
		if(checkBox_service.isChecked() == true && checkBox_Personal.isChecked() == true && checkBox_Location.isChecked() == true)
		{
			btnNext.setEnabled(true);
			
			scrollParent.fullScroll(View.FOCUS_DOWN);
		}
		else
		{
			btnNext.setEnabled(false);
		}
	}
    
    @Override
	protected void onStart() 
	{
		super.onStart();		
		
		// Posting instead of loading inline lets onStart return before the asset reads run.
		// Because this runs on every start, returning to the screen reloads the texts.
		Message msg = m_Handler.obtainMessage();		
		msg.what = SHOW_CONTRACT;
		m_Handler.sendMessage(msg);
	}
    
    /**
     * Reads the asset in one call into a buffer sized by available(), closes the stream, and
     * decodes the bytes with the platform's default charset. An asset that cannot be opened throws
     * IOException, which the SHOW_CONTRACT catch prints.
     */
    private String readText(String input) throws IOException
    {
    	InputStream is = getAssets().open(input);
    	
    	int size = is.available();
    	
    	byte[] buffer = new byte[size];
    	
    	is.read(buffer);
    	
    	is.close();
    	
    	String text = new String(buffer);
    	
    	return text;
    }
	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.btnBack:
			{
				nextActivity(false);
				
				break;
			}
			case R.id.btnNext:
			{
				// A new HttpManager is made on each tap and sends the current profile's user
				// index, and its reply is routed through onJsonResult_HTTP.
				HeyUser user = myApplication.getMyProfile();
				String strMemberIdx = user.getUserIdx();
				String strUrlParam = HeyDataObject.checkAgreement(strMemberIdx);
				HttpManager http = new HttpManager(HeyAgreementActivity.this);		
				http.setOnHttpCallback(HeyAgreementActivity.this);			
				http.sendRequest(HeyWebProtocol.getMemberUrl(HeyAgreementActivity.this), strUrlParam, HeyWebProtocol.REQUEST_CODE_MEMBER_AGREEMENT);
				
				break;
			}
		}
	}	
    
	/**
	 * true opens the membership screen with the forward animation and false opens the login screen
	 * with the back animation; both then finish this activity.
	 */
	public void nextActivity(final boolean bNext)
	{	
		if(bNext == true)
		{
			Intent intent = new Intent(this, HeyMemberShipActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.screen_forward_enter, R.anim.screen_forward_exit);
		}
		else
		{
			Intent intent = new Intent(this, HeyLoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.screen_back_enter, R.anim.screen_back_exit);
		}		
		finish();
	}	
	
	/**
	 * super is not called, so this replaces the default back behavior with the same move to login
	 * that the back button makes.
	 */
	@Override
	public void onBackPressed ()
	{		
		Intent intent = new Intent(this, HeyLoginActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.screen_back_enter, R.anim.screen_back_exit);
		finish();
	}

	@Override
	public void onJsonResult_HTTP(String strJson, int nType)
	{
    	Message msg = m_Handler.obtainMessage();
    	
		msg.what = nType;
		
		Bundle b = new Bundle();
		
		b.putString("data", strJson);
		
		msg.setData(b);		
		m_Handler.sendMessage(msg);
	}

	/**
	 * Only btnBack uses this listener; it keeps the selected state on from down to up to show a
	 * pressed look. Any other action returns false so the button handles it as usual.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			{
				switch(v.getId())
				{
					case R.id.btnBack:
					{
						if (!btnBack.isSelected()) 
						{
							btnBack.setSelected(true);
						}
						
						break;
					}
				}
				
				break;
			}
			case MotionEvent.ACTION_UP:
			{
				switch(v.getId())
				{
					case R.id.btnBack:
					{
						if (btnBack.isSelected()) 
						{
							btnBack.setSelected(false);
						}
						
						btnBack.performClick();
						
						// The click is done here, so the button's own click must not follow.
						return true;
					}
				}
				
				break;
			}
		}
		
		return false;
	}
}
