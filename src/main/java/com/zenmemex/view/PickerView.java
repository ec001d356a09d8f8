/*
 * A custom view that draws a list of strings as a vertical wheel, with the selected item at the
 * centre and its neighbours fading and shrinking with distance. Dragging adds to a pixel offset.
 * Whenever the offset passes half a row, the selection steps by one and the offset is pulled back
 * by a row height. Releasing resets the offset and reports the selection.
 */
package com.zenmemex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 滚动选择器：选中项在中间，上下拖动换项，松手时回调选中项的下标
 */
public class PickerView extends View {

	public interface onSelectListener {
		void onSelect(int pos);
	}

	/**
	 * 可见行数
	 */
	private static final int ROWS = 5;

	private ArrayList<String> data = new ArrayList<String>();
	private int selected;
	/**
	 * offset is how far, in pixels, all rows are shifted from their rest positions by the drag;
	 * lastY is the previous touch y.
	 */
	private float offset, lastY;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private onSelectListener listener;

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setData(ArrayList<String> data) {
		this.data = data;
		invalidate();
	}

	public void setOnSelectListener(onSelectListener listener) {
		this.listener = listener;
	}

	public void setSelected(int selected) {
		this.selected = selected;
		offset = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight() / (float) ROWS;
		float center = getHeight() / 2f;
		// With ROWS = 5 this runs i from -3 to 3, one extra row above and below, so items entering
		// during a drag are drawn.
		for (int i = -ROWS / 2 - 1; i <= ROWS / 2 + 1; i++) {
			int index = selected + i;
			if (index < 0 || index >= data.size()) {
				continue;
			}
			float y = center + i * h + offset;
			// 离中间越远字越小越淡
			float d = Math.min(1f, Math.abs(y - center) / center);
			paint.setTextSize(h * (0.6f - 0.25f * d));
			// At d = 0 the alpha is 255 and the size is 0.6 of a row height. At d = 1 the alpha is
			// 51 and the size is 0.35.
			paint.setColor(0x333333 | ((int) (255 * (1 - 0.8f * d)) << 24));
			canvas.drawText(data.get(index), getWidth() / 2f, y - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float h = getHeight() / (float) ROWS;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// Example: a 200-high view has h = 40. A downward drag of 25 makes offset 25, which is
			// above 20, so selected drops by one and offset becomes -15.
			while (offset > h / 2 && selected > 0) {
				selected--;
				offset -= h;
			}
			while (offset < -h / 2 && selected < data.size() - 1) {
				selected++;
				offset += h;
			}
			// At either end the list cannot move further, so pulling past the end is cancelled.
			if (selected == 0 && offset > 0 || selected >= data.size() - 1 && offset < 0) {
				offset = 0;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The view snaps to the selected row on release or cancel, and reports it even if the
			// drag did not change it.
			offset = 0;
			invalidate();
			if (listener != null) {
				listener.onSelect(selected);
			}
			break;
		}
		return true;
	}
}
