/*
 * Shows a web page whose URL comes from the launching intent's extras under KEY_URL, with
 * JavaScript enabled and the page fitted to the view width. Two buttons close it, and one of them
 * first stores the URL as a key in the default shared preferences with the value "1". Links tapped
 * inside the page load in the same WebView. A screen view is logged on creation, with the name
 * chosen by the profile's gender field.
 */
package co.kr.welbevik.hey;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class HeyAdWebActivity extends Activity implements View.OnClickListener
{
	private HeyApplication myApplication = null;
	
	public static String KEY_URL = "KEY_URL";
	
	private Button btnNotAgain = null;
	private Button btnClose = null;
	private WebView webView = null;
	
	private String webUrl = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_ad_web);
		
		myApplication = HeyApplication.getInstance();
		
		Tracker t = myApplication.getTracker(HeyApplication.TrackerName.APP_TRACKER);
        String strScreenName = "이벤트/공지 화면";
        // Any gender value other than "M", including an empty one, takes the second branch.
        if(myApplication.getMyProfile().getUserGender().equals("M"))
        {
        	strScreenName += "(남자)";
        }
        else
        {
        	strScreenName += "(여자)";
        }
        t.setScreenName(strScreenName);
        t.send(new HitBuilders.AppViewBuilder().build());
		
        btnNotAgain = (Button)findViewById(R.id.btnNotAgain);
        btnNotAgain.setOnClickListener(this);
        
        btnClose = (Button)findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);
        
        webView = (WebView)findViewById(R.id.webView);
        webView.setInitialScale(26);
        webView.setWebViewClient(new WebViewClientCustom());
        webView.getSettings().setJavaScriptEnabled(true);		
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);      
        
        Bundle b = getIntent().getExtras();
		
		// Without extras the WebView loads nothing and webUrl stays empty.
		if(b!=null)
		{
			webUrl = b.getString(KEY_URL);
			
			webView.loadUrl(webUrl);
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			// There is no break, so control falls into the btnClose case and the activity finishes
			// right after saving.
			case R.id.btnNotAgain:
			{
				// Remember this URL so the page is not shown again
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor editor = pref.edit();				
				// The URL itself is the key, so each distinct URL gets its own entry; commit
				// writes synchronously before finish runs.
				editor.putString(webUrl, "1");
				editor.commit();
				
			}
			case R.id.btnClose:
			{
				finish();
				
				break;
			}
		}	
	}
	
	private class WebViewClientCustom extends WebViewClient 
	{
	    /**
	     * Loading the URL here and returning true keeps navigation inside this WebView instead of
	     * handing the link to another app.
	     */
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url)
	    {
	        view.loadUrl(url);
	        
	        return true;
	    }
	}	
	
	@Override
	protected void onStart() 
	{
		super.onStart();
	}	
	
	@Override
	public void onBackPressed ()
	{	
		super.onBackPressed();
	}
}
