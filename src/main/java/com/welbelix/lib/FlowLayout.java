/*
 * onMeasure does all the placement work. It walks the visible children, moves to a new row when a
 * child would cross the right padding edge, and stores each position in that child's LayoutParams.
 * onLayout then only applies the stored positions, so it depends on a measure pass having run
 * first. Each child must carry FlowLayout.LayoutParams, which also hold that child's spacing.
 */
package com.welbelix.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, starting a new row when the next one does not fit.
 */
public class FlowLayout extends ViewGroup {

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public final int horizontalSpacing;
		public final int verticalSpacing;
		/**
		 * onMeasure writes these and onLayout reads them; nothing else sets them.
		 */
		int x, y;

		public LayoutParams(int horizontalSpacing, int verticalSpacing) {
			super(WRAP_CONTENT, WRAP_CONTENT);
			this.horizontalSpacing = horizontalSpacing;
			this.verticalSpacing = verticalSpacing;
		}
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int right = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// The height is left unspecified, so each child takes its natural height. The width is
			// measured against this layout's own spec.
			measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			// The x > paddingLeft test means a child wider than the row still goes on a row by
			// itself, with no endless wrapping. Example: right = 300, x = 250, child width 80: 330
			// > 300, so the child starts a new row at paddingLeft.
			if (x > getPaddingLeft() && x + child.getMeasuredWidth() > right) {
				x = getPaddingLeft();
				y += rowHeight;
				rowHeight = 0;
			}
			lp.x = x;
			lp.y = y;
			// Spacing is added after every child, so the next wrap test already counts the gap.
			x += child.getMeasuredWidth() + lp.horizontalSpacing;
			// Row height includes verticalSpacing, so the tallest child's height plus its spacing
			// decides where the next row begins.
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.verticalSpacing);
		}
		// The width is the spec size when one is given. The height is the sum of the rows plus the
		// bottom padding, limited by the height spec.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(y + rowHeight + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			child.layout(lp.x, lp.y, lp.x + child.getMeasuredWidth(), lp.y + child.getMeasuredHeight());
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// A child added without params gets zero spacing.
		return new LayoutParams(0, 0);
	}
}
