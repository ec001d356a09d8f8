/*
 * A horizontal row, inflated from one layout, made of a content area and a holder view hidden to
 * its right. It is driven by touch events passed in from outside. A mainly horizontal drag past
 * the slop starts sliding and moves the scroll position between 0 and the holder's width. On
 * release, a Scroller animates the row to fully open or closed, and computeScroll() applies each
 * frame. Listeners hear status 1 when sliding starts and 0 or 2 when the row settles.
 */
package com.zenmemex.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.ixvera.phonebus.R;

/**
 * 列表行：左滑露出右边的删除区（id holder）
 */
public class SlideView extends LinearLayout {

	/**
	 * status: 0 收起, 1 开始滑动, 2 展开
	 */
	public interface OnSlideListener {
		void onSlide(View view, int status);
	}

	private LinearLayout content;
	private View holder;
	private Scroller scroller;
	private OnSlideListener onSlideListener;
	private int touchSlop;
	private float downX, downY, lastX;
	/**
	 * True once the current gesture has been judged horizontal; onRequireTouchEvent() returns it
	 * to the list.
	 */
	private boolean sliding;

	public SlideView(Context context) {
		super(context);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setOrientation(HORIZONTAL);
		View.inflate(context, R.layout.slide_view_merge, this);
		content = (LinearLayout) findViewById(R.id.view_content);
		holder = findViewById(R.id.holder);
	}

	public void setContentView(View view) {
		content.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		this.onSlideListener = onSlideListener;
	}

	/**
	 * 收起删除区
	 */
	public void shrink() {
		smoothTo(0);
	}

	/**
	 * 由 ListViewCompat 转来的触摸事件；横向滑动时返回 true
	 */
	public boolean onRequireTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = event.getY();
			sliding = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Sliding starts only when horizontal travel exceeds both the touch slop and the
			// vertical travel, so vertical list scrolling is left alone.
			if (!sliding && Math.abs(x - downX) > touchSlop
					&& Math.abs(x - downX) > Math.abs(event.getY() - downY)) {
				sliding = true;
				// Stops any running open or close animation, so the finger takes over from the
				// current position.
				scroller.abortAnimation();
				slide(1);
			}
			if (sliding) {
				int scrollX = getScrollX() + (int) (lastX - x);
				// Clamped so the row shows at most the whole holder and never scrolls right of its
				// rest position.
				scrollTo(Math.max(0, Math.min(scrollX, holder.getWidth())), 0);
			}
			lastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (sliding) {
				// Example: with a 120-wide holder, a release past 60 px opens the row; anything
				// less closes it.
				boolean open = getScrollX() > holder.getWidth() / 2;
				smoothTo(open ? holder.getWidth() : 0);
				slide(open ? 2 : 0);
			}
			break;
		}
		return sliding;
	}

	private void slide(int status) {
		if (onSlideListener != null) {
			onSlideListener.onSlide(this, status);
		}
	}

	private void smoothTo(int x) {
		// Animates over 200 ms from the current scroll position to x; the frames are applied in
		// computeScroll().
		scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 200);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset() returns false once the animation has finished, which ends the
		// redraw loop.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}
}
