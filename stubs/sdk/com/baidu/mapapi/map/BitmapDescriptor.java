/*
 * Stand-in for the Baidu Map SDK's BitmapDescriptor: keeps the resource id, view or bitmap it was made from.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.view.View;

public class BitmapDescriptor {
	public final int resourceId;
	public final View view;
	public final Bitmap bitmap;

	BitmapDescriptor(int resourceId, View view, Bitmap bitmap) {
		this.resourceId = resourceId;
		this.view = view;
		this.bitmap = bitmap;
	}
}
