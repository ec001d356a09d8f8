/*
 * A FragmentActivity that re-runs view injection after each of the three setContentView overloads.
 */
package com.zenrovel.base;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

/**
 * 设置内容 view 后注入 @ViewInject 字段
 */
public class FinalFragmentActivity extends FragmentActivity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Injection searches from the decor view, so ids anywhere in the window, not only in the
		// content layout, can be bound.
		ViewUtil.inject(this, getWindow().getDecorView());
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		ViewUtil.inject(this, getWindow().getDecorView());
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		ViewUtil.inject(this, getWindow().getDecorView());
	}
}
