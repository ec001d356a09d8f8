/*
 * Stand-in for the SlidingMenu library's SlidingMenu: only the type and its CanvasTransformer are used.
 */
package com.slidingmenu.lib;

import android.graphics.Canvas;

public class SlidingMenu {
	public interface CanvasTransformer {
		void transformCanvas(Canvas canvas, float percentOpen);
	}
}
