/*
 * A fragment base class whose subclasses supply the view and two init hooks.
 */
package com.zenrovel.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * setView() 给出 view，注入 @ViewInject 字段后依次 initView()、initData()
 */
public abstract class FinalFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = setView();
		// Injection runs before initView(), so annotated fields are already set when subclasses
		// use them. A field whose id is not found in the view is set to null.
		ViewUtil.inject(this, view);
		initView();
		initData();
		return view;
	}

	public abstract View setView();

	public abstract void initView();

	public abstract void initData();
}
