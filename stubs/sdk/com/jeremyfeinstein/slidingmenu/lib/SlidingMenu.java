// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which is not served:
// a FrameLayout that holds the content, the left (behind) menu and the right (secondary) menu and
// shows one menu at a time on top of the content, with only the members the app calls.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT_RIGHT = 2;

	public static final int TOUCHMODE_FULLSCREEN = 1;

	private static final int SHOWING_CONTENT = 0;
	private static final int SHOWING_MENU = 1;
	private static final int SHOWING_SECONDARY_MENU = 2;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}

	private View mContent;
	private View mMenu;
	private View mSecondaryMenu;

	private int mShowing = SHOWING_CONTENT;

	/**
	 * Mode, touch mode, shadows, fade and the sliding flag are stored but never read: no shadow or
	 * fade is drawn and no drag opens a menu, unlike the library.
	 */
	private int mMode;
	private int mTouchModeAbove;
	private int mShadowDrawable;
	private int mSecondaryShadowDrawable;
	private int mBehindOffset;
	private float mFadeDegree;
	private boolean mSlidingEnabled;

	private OnOpenListener mOpenListener;
	private OnOpenListener mSecondaryOpenListner;
	private OnCloseListener mCloseListener;

	public SlidingMenu(Context context) {
		super(context);
	}

	/** Puts the content view (the activity's setContentView) under the menus. */
	public void setContent(View view) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = view;
		addView(mContent, 0);
	}

	/** Puts the left (behind) menu view; hidden until showMenu. */
	public void setMenu(View view) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = view;
		mMenu.setVisibility(mShowing == SHOWING_MENU ? View.VISIBLE : View.GONE);
		addView(mMenu, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));
	}

	/** Inflates the right (secondary) menu layout; hidden until showSecondaryMenu. */
	public void setSecondaryMenu(int res) {
		View view = LayoutInflater.from(getContext()).inflate(res, this, false);
		if (mSecondaryMenu != null) {
			removeView(mSecondaryMenu);
		}
		mSecondaryMenu = view;
		mSecondaryMenu.setVisibility(mShowing == SHOWING_SECONDARY_MENU ? View.VISIBLE : View.GONE);
		addView(mSecondaryMenu, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = resId;
	}

	public void setSecondaryShadowDrawable(int resId) {
		mSecondaryShadowDrawable = resId;
	}

	/** Width in pixels of the content left uncovered beside an open menu. */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	/** The library's own (misspelt) name for the secondary menu's open listener. */
	public void setSecondaryOnOpenListner(OnOpenListener listener) {
		mSecondaryOpenListner = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		mCloseListener = listener;
	}

	public void showMenu() {
		showMenu(true);
	}

	/** Shows the left menu on top of the content; the open listener runs when it was not open. */
	public void showMenu(boolean animate) {
		// animate is ignored; the menu appears at once, with no slide as in the library.
		if (mShowing == SHOWING_MENU) {
			return;
		}
		mShowing = SHOWING_MENU;
		if (mSecondaryMenu != null) {
			mSecondaryMenu.setVisibility(View.GONE);
		}
		if (mMenu != null) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mMenu.getLayoutParams();
			// The menu covers the content instead of the content sliding aside as in the library;
			// the behind offset becomes a margin on the menu's far side, so that strip of content
			// stays visible.
			params.rightMargin = mBehindOffset;
			mMenu.setLayoutParams(params);
			mMenu.setVisibility(View.VISIBLE);
			mMenu.bringToFront();
		}
		if (mOpenListener != null) {
			mOpenListener.onOpen();
		}
	}

	/** Shows the right menu on top of the content; the secondary open listener runs when it was not open. */
	public void showSecondaryMenu(boolean animate) {
		if (mShowing == SHOWING_SECONDARY_MENU) {
			return;
		}
		mShowing = SHOWING_SECONDARY_MENU;
		if (mMenu != null) {
			mMenu.setVisibility(View.GONE);
		}
		if (mSecondaryMenu != null) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mSecondaryMenu.getLayoutParams();
			params.leftMargin = mBehindOffset;
			mSecondaryMenu.setLayoutParams(params);
			mSecondaryMenu.setVisibility(View.VISIBLE);
			mSecondaryMenu.bringToFront();
		}
		if (mSecondaryOpenListner != null) {
			mSecondaryOpenListner.onOpen();
		}
	}

	/** Hides whichever menu is open; the close listener runs when one was open. */
	public void showContent() {
		if (mShowing == SHOWING_CONTENT) {
			return;
		}
		mShowing = SHOWING_CONTENT;
		if (mMenu != null) {
			mMenu.setVisibility(View.GONE);
		}
		if (mSecondaryMenu != null) {
			mSecondaryMenu.setVisibility(View.GONE);
		}
		if (mCloseListener != null) {
			mCloseListener.onClose();
		}
	}

	public void toggle() {
		toggle(true);
	}

	/** Closes an open menu, or opens the left menu when none is open. */
	public void toggle(boolean animate) {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu(animate);
		}
	}

	/** True when either menu is open. */
	public boolean isMenuShowing() {
		return mShowing == SHOWING_MENU || mShowing == SHOWING_SECONDARY_MENU;
	}

	public boolean isSecondaryMenuShowing() {
		return mShowing == SHOWING_SECONDARY_MENU;
	}
}
