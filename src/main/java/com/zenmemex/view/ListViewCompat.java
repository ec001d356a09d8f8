/*
 * A ListView that picks the row under each down event and gives that row every event of the
 * gesture before handling it itself.
 */
package com.zenmemex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 行是 SlideView 的列表：触摸事件转给按下的那一行，横向滑动时列表本身不滚动也不点击
 */
public class ListViewCompat extends ListView {

	private SlideView focused;

	public ListViewCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// pointToPosition gives an adapter position; subtracting the first visible position
			// turns it into a child index. A touch outside any row gives -1, getChildAt returns
			// null, and no row is focused.
			View row = getChildAt(pointToPosition((int) ev.getX(), (int) ev.getY()) - getFirstVisiblePosition());
			focused = row instanceof SlideView ? (SlideView) row : null;
		}
		if (focused != null && focused.onRequireTouchEvent(ev)) {
			// Once the row is sliding, the list receives a cancel instead of the event, so it
			// neither scrolls nor fires a click for this gesture.
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.onTouchEvent(ev);
	}
}
