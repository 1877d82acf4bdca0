/*
 * Turns scroll changes into a one-shot bottom signal. isAtBottom stays set while the view rests at
 * the end and clears once it moves away, so each arrival sends exactly one message.
 */
package co.kr.welbevik.hey;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that tells a Handler when it has been scrolled to the bottom: a message with
 * what = 1 is sent once each time the end is reached.
 */
public class HeyScrollView extends ScrollView {

	private Handler scrollHandler = null;
	private boolean isAtBottom = false;

	public HeyScrollView(Context context) {
		super(context);
	}

	public HeyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setHandler(Handler handler) {
		scrollHandler = handler;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if (getChildCount() == 0) return;

		// The last child is taken as the content, and diff is how far its bottom lies below the
		// visible bottom. Example: bottom 2000, height 800 and scrollY 1200 give 0, so the end has
		// been reached.
		View content = getChildAt(getChildCount() - 1);
		int diff = content.getBottom() - (getHeight() + getScrollY());

		if (diff <= 0) {
			if (!isAtBottom) {
				isAtBottom = true;
				if (scrollHandler != null) {
					scrollHandler.sendEmptyMessage(1);
				}
			}
		} else {
			isAtBottom = false;
		}
	}
}
