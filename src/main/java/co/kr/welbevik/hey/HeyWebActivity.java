/*
 * Shows a web page inside the app. The URL comes from the KEY_URL extra, and the back button or
 * the back key closes the screen with a vertical slide.
 */
package co.kr.welbevik.hey;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

public class HeyWebActivity extends Activity implements View.OnClickListener
{
	public static String KEY_URL = "KEY_URL";
	
	private Button btnBack = null;
	private WebView webView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_hey_web);
		
		btnBack = (Button)findViewById(R.id.btn_hey_title_back);
		btnBack.setOnClickListener(this);
		
		webView = (WebView)findViewById(R.id.webview_hey);
		webView.setWebViewClient(new WebViewClientCustom());
		webView.getSettings().setJavaScriptEnabled(true);
		
		// With no extras nothing is loaded, and the page stays blank.
		Bundle bundle = this.getIntent().getExtras();
		if( bundle != null )
		{
			String urlAddress = bundle.getString(KEY_URL);
			webView.loadUrl(urlAddress);
		}
	}
	
	private class WebViewClientCustom extends WebViewClient
	{
		/**
		 * Returning true after loadUrl keeps every followed link inside this WebView instead of
		 * handing it to another app.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			view.loadUrl(url);
			return true;
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.btn_hey_title_back:
		{
			this.finish();
			this.overridePendingTransition(R.anim.pre_y_out, R.anim.next_y_in);
		}
		break;
		}
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		
		// Called after super.onBackPressed finishes the activity, so the vertical slide replaces
		// the default exit animation and matches the back button.
		this.overridePendingTransition(R.anim.pre_y_out, R.anim.next_y_in);
	}
}
