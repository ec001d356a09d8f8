package com.zenmemex.adapter;

import android.content.Context;

/**
 * Behaves exactly like TextAdapter, adding no fields or overrides.
 */
public class TextAdapter1 extends TextAdapter {

	public TextAdapter1(Context context) {
		super(context);
	}
}
