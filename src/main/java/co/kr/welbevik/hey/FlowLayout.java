/*
 * Wraps children into lines in two passes that must agree: onMeasure sums line widths and heights
 * to size the layout, and onLayout repeats the same wrapping to place each child. Both passes skip
 * GONE children and count margins. Both also cast child params to FlowLayout.LayoutParams, which
 * the generate and check overrides make sure of.
 */
package co.kr.welbevik.hey;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new line when the next child does not fit in
 * the width. Child margins (FlowLayout.LayoutParams) are honoured; a line is as high as its
 * highest child.
 */
public class FlowLayout extends ViewGroup {

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		// An UNSPECIFIED width gives no limit, so every child stays on one line.
		int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();

		int lineWidth = 0;
		int lineHeight = 0;
		int usedWidth = 0;
		int usedHeight = 0;

		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) continue;

			// Children get this layout's own specs, minus padding and margins, so one child can be
			// as wide as the whole layout.
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);

			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

			// The lineWidth > 0 test puts a child that is wider than the line on a line of its own
			// instead of leaving an empty line. Example: with maxLineWidth 300 and children 120
			// wide, the third gives 240 + 120 > 300 and wraps.
			if (lineWidth > 0 && lineWidth + childWidth > maxLineWidth) {
				// wrap to a new line
				usedWidth = Math.max(usedWidth, lineWidth);
				usedHeight += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}

			lineWidth += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
		// The last line is never closed inside the loop, so its width and height are added here.
		usedWidth = Math.max(usedWidth, lineWidth);
		usedHeight += lineHeight;

		int width = usedWidth + getPaddingLeft() + getPaddingRight();
		int height = usedHeight + getPaddingTop() + getPaddingBottom();

		// resolveSize caps the wanted size at an AT_MOST limit and uses an EXACTLY size as given.
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are placed relative to this view, so the right limit is its width minus the
		// right padding.
		int maxRight = r - l - getPaddingRight();

		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;

		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) continue;

			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();

			// Same wrap rule as onMeasure: x past the left padding means the line already holds a
			// child.
			if (x > getPaddingLeft() && x + lp.leftMargin + childWidth + lp.rightMargin > maxRight) {
				x = getPaddingLeft();
				y += lineHeight;
				lineHeight = 0;
			}

			int left = x + lp.leftMargin;
			int top = y + lp.topMargin;
			child.layout(left, top, left + childWidth, top + childHeight);

			x += lp.leftMargin + childWidth + lp.rightMargin;
			// Line height includes vertical margins, matching the childHeight that onMeasure uses.
			lineHeight = Math.max(lineHeight, lp.topMargin + childHeight + lp.bottomMargin);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	public LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		// Copying from MarginLayoutParams keeps the margins when params from another layout type
		// are converted.
		if (p instanceof MarginLayoutParams) {
			return new LayoutParams((MarginLayoutParams) p);
		}
		return new LayoutParams(p);
	}

	public static class LayoutParams extends ViewGroup.MarginLayoutParams {

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}

		public LayoutParams(ViewGroup.MarginLayoutParams source) {
			super(source);
		}
	}
}
