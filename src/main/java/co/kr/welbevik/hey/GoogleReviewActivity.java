/*
 * Shows a screen whose image sends the user to the app market and reports the review to the
 * server, then thanks them with a dialog that closes the screen on OK. On creation it logs a
 * screen view and starts a background task that fetches the Google advertising ID into googleAdId.
 * Tapping the image calls linkMarket and posts a request through httpManager. The JSON answer
 * comes back through onJsonResult_HTTP, which hands it to m_Handler as a Message carrying the
 * string under "data". The handler shows the dialog only when return_code is S000, and onClickOk
 * finishes the activity for RETURN_APP_REVIEW.
 */
package co.kr.welbevik.hey;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import org.json.JSONObject;

public class GoogleReviewActivity extends Activity implements View.OnClickListener, IHttpCallback, INoticeDialogListener
{
	public static String KEY_OBJECT = "KEY_OBJECT";
	
	private HeyApplication myApplication = null;
	private HttpManager httpManager = null;
	
	private ImageButton btnBack = null;
	private ImageView imgGoogleReview = null;
	/**
	 * Starts empty and is set by GoogleAdTask once the lookup finishes; it stays empty if the
	 * lookup throws one of the caught exceptions or returns no info.
	 */
	private String googleAdId = "";
	
	/**
	 * Bound to the looper of the thread that constructs the activity, so the dialog is built on
	 * that thread whatever thread delivered the HTTP result.
	 */
	private Handler m_Handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			 switch(msg.what)
			 {
			 case HeyWebProtocol.REQUEST_CODE_MAIN_DONE_ESTIMATE:
			 {
				 try 
				 {
					String strData = msg.getData().getString("data");
					
					// A malformed body or a missing return_code throws here; the catch below only
					// prints it, so no dialog appears, and any other return code also leaves the
					// screen unchanged.
					JSONObject jsondata = new JSONObject(strData);
					
					String return_code = jsondata.getString("return_code");
					
					if(return_code.equals("S000") == true)
					{
						HeyNoticeDialog noticeDlg = new HeyNoticeDialog(GoogleReviewActivity.this);
						noticeDlg.setDialogType(HeyNoticeDialog.TYPE_OK);
						noticeDlg.setIconType(HeyNoticeDialog.ICON_HEART);
						noticeDlg.setOnNoticeListener(GoogleReviewActivity.this);
						// This value is handed back to onClickOk, which uses it to finish the
						// screen.
						noticeDlg.setReturnType(HeyNoticeDialog.RETURN_APP_REVIEW);
						noticeDlg.setMessage(getString(R.string.google_review_thanks));
						noticeDlg.show();									
					}							
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				} 
				
				break;
			 }
			 }
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);			
		
		setContentView(R.layout.activity_google_review);
		
		myApplication = HeyApplication.getInstance();
		Tracker t = myApplication.getTracker(HeyApplication.TrackerName.APP_TRACKER);
        t.setScreenName("구글 리뷰");
        t.send(new HitBuilders.AppViewBuilder().build());
        
        httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);
		
		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		imgGoogleReview = (ImageView)findViewById(R.id.imgGoogleReview);
		imgGoogleReview.setOnClickListener(this);
		
		// Runs the ID lookup off the main thread; the result arrives later through onPostExecute
		// and invokeGoogleAdvertiseId.
		new GoogleAdTask().execute();
	}
	
	@Override
	public void onClickOk(int returnType) 
	{
		switch(returnType)
		{
			case HeyNoticeDialog.RETURN_APP_REVIEW:
			{
				finish();
				break;
			}
		}
	}

	@Override
	public void onClickYes(int returnType) 
	{
		
	}

	@Override
	public void onClickNo(int returnType) 
	{
		
	}
	
	public void invokeGoogleAdvertiseId(String id)
	{
		googleAdId = id;
	}
	
	@Override
	public void onClick(View v)
	{				
		switch(v.getId())
		{
			case R.id.btnBack:
			{				
				finish();
				overridePendingTransition(R.anim.screen_back_enter, R.anim.screen_back_exit);
				break;
			}
			case R.id.imgGoogleReview:
			{
				// Both the market link and the server request start on each tap, so a repeated tap
				// sends another request.
				myApplication.linkMarket();
				
				String strMemberIdx = myApplication.getMyProfile().getUserIdx();						
				String strUrlParam = HeyDataObject.getEstimateOk(strMemberIdx);						
				// The reply comes back tagged with REQUEST_CODE_MAIN_DONE_ESTIMATE, the only case
				// m_Handler handles.
				httpManager.sendRequest(HeyWebProtocol.getMainUrl(GoogleReviewActivity.this), strUrlParam, HeyWebProtocol.REQUEST_CODE_MAIN_DONE_ESTIMATE);
				
				break;
			}
		}
	}
	
	@Override
	public void onJsonResult_HTTP(String strJson, int tag) 
	{			
    	// Uses the tag as msg.what so the handler's switch can route it, and stores the JSON under
    	// "data", the key handleMessage reads.
    	Message msg = m_Handler.obtainMessage();
    	
		msg.what = tag;
		
		Bundle b = new Bundle();
		
		b.putString("data", strJson);
		
		msg.setData(b);
		
		m_Handler.sendMessage(msg);
	}
	
	@Override
	public void onStart() 
	{
		super.onStart();
	}
	
	@Override
	public void onBackPressed ()
	{	
		finish();
		super.onBackPressed();
	}
	
	private class GoogleAdTask extends AsyncTask<String, Integer, String>
    {    	
    	@Override
    	protected String doInBackground(String... params) 
    	{    		
    		String strAdvertiseId = "";
    		
    	    try 
    	    {
				AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo( GoogleReviewActivity.this.getApplicationContext() );
				if( adInfo != null ) 
				{
					strAdvertiseId = adInfo.getId();
				}
			} 
    	    catch (IOException e) 
    	    {
				e.printStackTrace();
			} 
    	    catch (GooglePlayServicesNotAvailableException e) 
    	    {
				e.printStackTrace();
			} 
    	    catch (GooglePlayServicesRepairableException e) 
    	    {
				e.printStackTrace();
			}
    	    
    		return strAdvertiseId;
    	}
    	
    	@Override
    	protected void onPostExecute(String result) 
    	{    		
    		invokeGoogleAdvertiseId(result);
    	}        	
    }
}
