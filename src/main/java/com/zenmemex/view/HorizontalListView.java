/*
 * A horizontal AdapterView that lays its adapter's items left to right at full height and scrolls
 * them by dragging. Each layout pass passes the child at the same index to the adapter as the view
 * to reuse. It measures that child at its natural width, places it, and sums the widths into
 * contentWidth, which clamp() uses to keep scrolling inside the content. setSelection() only
 * records a position; the next layout centres that item and clears the record. A release that
 * stays within the touch slop becomes an item click.
 */
package com.zenmemex.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向排列、可左右拖动的列表
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/**
	 * Position to centre on the next layout; -1 means none is pending.
	 */
	private int selection = -1;
	private int contentWidth;
	private float downX, lastX;

	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * 滚动到该项居中
	 */
	@Override
	public void setSelection(int position) {
		selection = position;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int count = adapter == null ? 0 : adapter.getCount();
		int height = bottom - top;
		int x = 0;
		for (int i = 0; i < count; i++) {
			View old = getChildAt(i);
			View child = adapter.getView(i, old, this);
			// The adapter returned a different view from the one at index i, so it replaces the
			// old child at that index.
			if (child != old) {
				if (old != null) {
					removeViewInLayout(old);
				}
				addViewInLayout(child, i, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
			}
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			child.layout(x, 0, x + child.getMeasuredWidth(), height);
			x += child.getMeasuredWidth();
		}
		// Drops children left over from an earlier, larger data set. When count already equals the
		// child count, this removes nothing.
		removeViewsInLayout(count, getChildCount() - count);
		contentWidth = x;
		int scrollX = getScrollX();
		if (selection >= 0 && selection < count) {
			View child = getChildAt(selection);
			// Example: an item at left 300 with width 100 in a 400-wide view gives 300 + 50 - 200
			// = 150, which puts its middle at the view's middle before clamping.
			scrollX = child.getLeft() + child.getWidth() / 2 - getWidth() / 2;
			selection = -1;
		}
		scrollTo(clamp(scrollX), 0);
	}

	private int clamp(int scrollX) {
		// The range is 0 to contentWidth minus the view width. When the content is narrower, say
		// 300 in a 400-wide view, the upper bound is -100 and the result is 0.
		return Math.max(0, Math.min(scrollX, contentWidth - getWidth()));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger left (x below lastX) increases scrollX, which moves the content
			// left.
			scrollTo(clamp(getScrollX() + (int) (lastX - x)), 0);
			lastX = x;
			break;
		case MotionEvent.ACTION_UP:
			// Only a release within the slop of the down point counts as a tap. The hit test adds
			// scrollX because child bounds are in content coordinates.
			if (Math.abs(x - downX) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x + getScrollX() >= child.getLeft() && x + getScrollX() < child.getRight()) {
						performItemClick(child, i, adapter.getItemId(i));
					}
				}
			}
			break;
		}
		return true;
	}
}
