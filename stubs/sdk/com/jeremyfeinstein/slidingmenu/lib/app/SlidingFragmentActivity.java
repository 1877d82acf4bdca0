// Stand-in for the SlidingMenu library's SlidingFragmentActivity (com.jeremyfeinstein.slidingmenu.lib.app),
// which is not served: a support FragmentActivity whose window holds a SlidingMenu wrapping the content
// view, so findViewById finds the views of the content and of both menus.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu mSlidingMenu;

	/** Inflates the layout as the content of the SlidingMenu, which becomes the window's content. */
	@Override
	public void setContentView(int layoutResID) {
		SlidingMenu slidingMenu = getSlidingMenu();
		slidingMenu.setContent(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
		if (slidingMenu.getParent() == null) {
			super.setContentView(slidingMenu);
		}
	}

	/** Inflates the layout as the left (behind) menu. */
	public void setBehindContentView(int layoutResID) {
		SlidingMenu slidingMenu = getSlidingMenu();
		slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
	}

	public SlidingMenu getSlidingMenu() {
		if (mSlidingMenu == null) {
			mSlidingMenu = new SlidingMenu(this);
		}
		return mSlidingMenu;
	}
}
