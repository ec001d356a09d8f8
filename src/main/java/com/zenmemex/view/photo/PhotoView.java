/*
 * An ImageView subclass that adds only the attribute-set constructor used when inflating from XML.
 */
package com.zenmemex.view.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 查看大图的 ImageView
 */
public class PhotoView extends ImageView {

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
