/*
 * Shows the inquiry screen: a FragmentTabHost with the reply list under "tab1" and the question
 * form under "tab2". The Edit button toggles the reply fragment's delete mode and switches its own
 * label between edit and cancel. onTabChanged shows the button on tab1 and hides it on tab2. The
 * question fragment calls changeTab to return to the list after a successful post. The back button
 * and system back both close with the same slide animation.
 */
package co.kr.welbevik.hey;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class HeyManToManActivity extends FragmentActivity implements View.OnClickListener,TabHost.OnTabChangeListener {
	private Button btnBack = null;
	private Button btnEdit = null;
	private FragmentTabHost mTabHost = null;
	/**
	 * Looked up again by tag on each Edit click rather than kept from creation.
	 */
	private HeyManToManReplyFragment replyFragment = null;
	private HeyApplication myApplication = null;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_man_to_man);
		myApplication = HeyApplication.getInstance();
		
		Tracker tracker = myApplication.getTracker(HeyApplication.TrackerName.APP_TRACKER);
		tracker.setScreenName("문의 화면");
		tracker.send(new HitBuilders.AppViewBuilder().build());
		
		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnEdit = (Button)findViewById(R.id.btnEdit);
		btnEdit.setOnClickListener(this);
					
		mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);  //context, FragmentManager, Container ID 전달
        mTabHost.setOnTabChangedListener(this);
        LayoutInflater inflater = LayoutInflater.from(this); 
        View layoutReply = inflater.inflate(R.layout.custom_tab_content,null);  
        TextView txtTabTitle = (TextView)layoutReply.findViewById(R.id.txtTabTitle);
        txtTabTitle.setText(getString(R.string.qna_reply));
        
        // FragmentTabHost uses the tab tag as the fragment tag, which is how onClick finds the
        // reply fragment under "tab1".
        mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator(layoutReply),HeyManToManReplyFragment.class, null);
        View layoutQnA = inflater.inflate(R.layout.custom_tab_content,null);  
        TextView txtTabTitle1 = (TextView)layoutQnA.findViewById(R.id.txtTabTitle);
        txtTabTitle1.setText(getString(R.string.qna));
        mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator(layoutQnA), HeyManToManQnaFragment.class, null);  
        
        mTabHost.setCurrentTab(0);
	}
	/**
	 * Indexes follow the addTab order: 0 is the reply list and 1 is the question form.
	 */
	public void changeTab(int tabIndex) {
		mTabHost.setCurrentTab(tabIndex);
	}
	@Override
	public void onTabChanged(String tabId) {
 	    // editing only applies to the reply list tab
 	    if(tabId.equals("tab1")) {
 	    	btnEdit.setVisibility(View.VISIBLE);
 	    }
 	    else if(tabId.equals("tab2")) {
 	    	btnEdit.setVisibility(View.GONE);
 	    }
	}
	@Override
	public void onClick(View v) {
        switch(v.getId()) {
        case R.id.btnBack:
        	finish();
    		// Set right after finish so the screen slides out to the right. onBackPressed uses the
    		// same pair.
    		overridePendingTransition(R.anim.activity_slide_in_left,R.anim.activity_slide_out_right);
        	break;
        case R.id.btnEdit:
        	// The tab host made the reply list under the tag "tab1". Edit is shown only on that tab.
        	replyFragment = (HeyManToManReplyFragment)getSupportFragmentManager().findFragmentByTag("tab1");
        	// Each click flips the mode. Turning it on sets the label to cancel, and turning it
        	// off restores edit.
        	if(replyFragment.isDelete()) {
        		replyFragment.setDelete(false);
        		btnEdit.setText(getString(R.string.btn_edit));
        	}
        	else {
        		replyFragment.setDelete(true);
        		btnEdit.setText(getString(R.string.btn_cancel));
        	}
        	break;
        } 
	}
	@Override
	protected void onStart() {
		super.onStart();

	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.activity_slide_in_left,R.anim.activity_slide_out_right);
	}
}
