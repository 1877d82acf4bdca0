/*
 * Customer-service screen that sends the user to a one-to-one inquiry screen or an FAQ screen and
 * opens the host's left or right sliding menu. onCreateView logs the screen view to analytics,
 * inflates the layout and registers this fragment as the one click listener for all six controls.
 * onClick then dispatches on the view id. The menu buttons cast the host activity to MainActivity,
 * so those two buttons only work when the fragment sits in that activity.
 */
package co.kr.welbevik.hey;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class HeyInformationFragment extends Fragment implements View.OnClickListener
{
	// 슬라이딩 메뉴
	private ImageButton btnLeftMenu = null;
	private ImageButton btnRightMenu = null;
	
	// 지정 아이템
	private TextView txtMantoMan = null; // 1:1 문의
	private Button btnMantoMan = null; // 1:1 문의
	
	private TextView txtFaq = null; // 자주 묻는 질문
	private Button btnFaq = null; // 자주 묻는 질문
	
	// 프로젝트 어플리케이션
	private HeyApplication myApplication = null;
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// 프로젝트 어플리케이션
		myApplication = HeyApplication.getInstance();
		
		// Google Analytics 스크린 이름 추적
		Tracker t = myApplication.getTracker(HeyApplication.TrackerName.APP_TRACKER);
		t.setScreenName("고객센터 화면");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		
		// With a null parent, the root's layout_* attributes in the XML are not applied here, and
		// the container sets the params when the view is attached.
		ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.fragment_hey_information, null);
		
		
		// 슬라이딩 메뉴 버튼 초기화
		btnLeftMenu = (ImageButton) vg.findViewById(R.id.btn_LeftMenu);
		btnLeftMenu.setOnClickListener(this);
		
		btnRightMenu = (ImageButton) vg.findViewById(R.id.btn_RightMenu);
		btnRightMenu.setOnClickListener(this);
		
		
		// 지정 아이템 초기화
		txtMantoMan = (TextView) vg.findViewById(R.id.txt_MantoMan);
		// Each label and its button share this listener and one onClick case, so tapping either
		// one opens the same screen.
		txtMantoMan.setOnClickListener(this);
		btnMantoMan = (Button) vg.findViewById(R.id.btn_MantoMan);
		btnMantoMan.setOnClickListener(this);
		
		txtFaq = (TextView) vg.findViewById(R.id.txt_Faq);
		txtFaq.setOnClickListener(this);
		btnFaq = (Button) vg.findViewById(R.id.btn_Faq);
		btnFaq.setOnClickListener(this);
		
		
		return vg;
	}

	@Override
	public void onClick(View v)
	{
		// Shared by the two screen-opening cases; the menu cases leave it null.
		Intent intent = null;
		
		switch(v.getId())
		{
			case R.id.btn_LeftMenu:
				
				// The host must be MainActivity, because any other host makes this cast throw.
				SlidingMenu slidingLeft = ((MainActivity) getActivity()).getSlidingMenu();
				
				// A closed left menu slides open, and an open one is closed by toggle, so repeated
				// taps alternate between open and closed.
				if(!slidingLeft.isMenuShowing())
				{
					slidingLeft.showMenu(true);
				}
				else
				{
					slidingLeft.toggle(true);
				}
				break;
				
			case R.id.btn_RightMenu:
				
				SlidingMenu slidingRight = ((MainActivity) getActivity()).getSlidingMenu();
				
				// Same open-or-close logic for the secondary menu: while it shows, toggle closes
				// it.
				if(!slidingRight.isSecondaryMenuShowing())
				{
					slidingRight.showSecondaryMenu(true);
				}
				else
				{
					slidingRight.toggle(true);
				}
				
				break;
				
			case R.id.txt_MantoMan:
			case R.id.btn_MantoMan:
				
				intent = new Intent(getActivity(), HeyManToManActivity.class);
				getActivity().startActivity(intent);
				// The transition override follows startActivity right away so that the opening
				// animation replaces the default one.
				getActivity().overridePendingTransition(R.anim.activity_open_in, R.anim.activity_open_out);
				
				break;
				
			case R.id.txt_Faq:
			case R.id.btn_Faq:
				
				intent = new Intent(getActivity(), HeyFaqActivity.class);
				getActivity().startActivity(intent);
				// Same launch pattern as the inquiry case, with the FAQ activity as the target and
				// the same opening animation.
				getActivity().overridePendingTransition(R.anim.activity_open_in, R.anim.activity_open_out);
				
				break;
		}
	}
	
}
