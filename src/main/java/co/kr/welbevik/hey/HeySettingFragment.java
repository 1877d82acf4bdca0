/*
 * Shows the settings menu and sends a screen-view hit to Google Analytics when its view is
 * created. Each setting has a text label and a button wired to the same click handler, so tapping
 * either one opens the same screen with a right-to-left slide. The version row shows the installed
 * versionName with a suffix chosen by APP_REAL. Tapping the version row clears the cache and then
 * calls linkMarket. The two top buttons open or toggle the host activity's sliding menus, so the
 * fragment has to be hosted by MainActivity.
 */
package co.kr.welbevik.hey;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class HeySettingFragment extends Fragment implements OnClickListener
{
	private HeyApplication myApplication = null;
	
	private TextView txtSettingAlarm = null;
	private TextView txtSettingLock  = null;
	private TextView txtSettingAccount = null;
	private Button btnLeftMenu = null;
	private Button btnRightMenu = null;
	private TextView txtSettingBlock = null;
	private Button btnSettingBlock = null;
	private Button btnSettingAccount = null;
	private Button btnSettingLock = null;
	private Button btnSettingAlarm = null;
	private TextView txtLabelVersion = null;
	private TextView txtSettingVersion = null;
	private Button btnSettingVersion  = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The tracker is fetched from the application singleton and tagged with this screen's name
		// before the hit is sent.
		ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.activity_setting, null); 
		
		myApplication = HeyApplication.getInstance();
		
		// Google Analytics
		Tracker t = myApplication.getTracker(HeyApplication.TrackerName.APP_TRACKER);
		t.setScreenName("설정 화면");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		btnLeftMenu = (Button)vg.findViewById(R.id.btnLeftMenu);
		btnLeftMenu.setOnClickListener(this);
		btnRightMenu = (Button)vg.findViewById(R.id.btnRightMenu);
		btnRightMenu.setOnClickListener(this);

		txtSettingAlarm = (TextView) vg.findViewById(R.id.txtSettingAlarm);
		txtSettingAlarm.setClickable(true);
		txtSettingAlarm.setOnClickListener(this);
		
		txtSettingLock = (TextView) vg.findViewById(R.id.txtSettingLock);
		txtSettingLock.setOnClickListener(this);
		
		txtSettingAccount = (TextView) vg.findViewById(R.id.txtSettingAccount);
		txtSettingAccount.setOnClickListener(this);
		
		txtSettingBlock = (TextView) vg.findViewById(R.id.txtSettingBlockList);
		txtSettingBlock.setOnClickListener(this);
		
		btnSettingAlarm  = (Button) vg.findViewById(R.id.btnSettingAlarm);
		btnSettingAlarm.setOnClickListener(this);
		
		btnSettingLock = (Button) vg.findViewById(R.id.btnSettingLock);
		btnSettingLock.setOnClickListener(this);
		
		btnSettingAccount = (Button) vg.findViewById(R.id.btnSettingAccount);
		btnSettingAccount.setOnClickListener(this);
		
		btnSettingBlock = (Button) vg.findViewById(R.id.btnSettingBlock);
		btnSettingBlock.setOnClickListener(this);
		
		txtLabelVersion = (TextView) vg.findViewById(R.id.txtLabelVersion);
		txtLabelVersion.setOnClickListener(this);
		
		txtSettingVersion = (TextView) vg.findViewById(R.id.txtSettingVersion);
		txtSettingVersion.setOnClickListener(this);
		
		btnSettingVersion = (Button) vg.findViewById(R.id.btnSettingVersion);
		btnSettingVersion.setOnClickListener(this);

		// The version is read for the app's own package with no extra flags. If the lookup fails,
		// the text set in the layout stays.
		try {
			PackageManager mPackageManager = getActivity().getPackageManager();
			PackageInfo mPackageInfo = mPackageManager.getPackageInfo(getActivity().getPackageName(), 0);

			String version = "";
			// APP_REAL equal to 1 adds the suffix "r", and any other value adds "d". For example,
			// versionName "1.2" becomes "ver. 1.2 r" or "ver. 1.2 d".
			if(myApplication.APP_REAL == 1){
				version = String.format("ver. %s r", mPackageInfo.versionName);
			} else {
				version = String.format("ver. %s d", mPackageInfo.versionName);
			}
			txtSettingVersion.setText(version);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return vg;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch(v.getId()){
		case R.id.btnLeftMenu:
			// When the primary menu isn't shown it is opened with animation; otherwise
			// toggle(true) switches the menu state.
			if(!((MainActivity)getActivity()).getSlidingMenu().isShown()){
				((MainActivity)getActivity()).getSlidingMenu().showMenu(true);
			} else {
				((MainActivity)getActivity()).getSlidingMenu().toggle(true);
			}
			break;
		case R.id.btnRightMenu:
			// Works like the left button but checks and opens the secondary menu.
			if(!((MainActivity)getActivity()).getSlidingMenu().isSecondaryMenuShowing()){
				((MainActivity)getActivity()).getSlidingMenu().showSecondaryMenu(true);
			} else {
				((MainActivity)getActivity()).getSlidingMenu().toggle(true);
			}
			break;
		// Each label and its button share one case, so either one opens the same screen.
		case R.id.txtSettingAlarm:
		case R.id.btnSettingAlarm:
			intent = new Intent(getActivity(), HeySettingAlarmActivity.class);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.txtSettingLock:
		case R.id.btnSettingLock:
			intent = new Intent(getActivity(), HeySettingLockActivity.class);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.txtSettingAccount:
		case R.id.btnSettingAccount:
			intent = new Intent(getActivity(), HeySettingAccountActivity.class);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.txtSettingBlockList:
		case R.id.btnSettingBlock:
			intent = new Intent(getActivity(), HeySettingBlockActivity.class);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		// All three version views share this action; the cache is cleared before linkMarket is
		// called.
		case R.id.txtLabelVersion:
		case R.id.txtSettingVersion:
		case R.id.btnSettingVersion:
			myApplication.clearCache();
			myApplication.linkMarket();
			break;
		default:
			break;
		}
	}
}
