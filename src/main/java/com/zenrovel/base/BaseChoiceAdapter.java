/*
 * Adapter base that keeps a checked flag per item in a boolean array, sized to the list on each
 * setTs; put and get ignore positions outside the list, and get returns false for them.
 */
package com.zenrovel.base;

import android.content.Context;

import java.util.List;

/**
 * 用于选择的Item
 */ 
abstract public class BaseChoiceAdapter<T> extends BAdapter<T> {

	protected boolean[] map = null;

	public BaseChoiceAdapter(Context context) {
		super(context);
	}

	public void put(int t, boolean b) {
		if (t < 0 || t >= Ts.size()) {
			return;
		}
		map[t] = b;
	}

	public boolean get(int t) {
		if (t < 0 || t >= Ts.size()) {
			return false;
		}
		return map[t];
	}

	@Override
	public void setTs(List<T> ts) {
		super.setTs(ts);
		map = new boolean[Ts.size()];
	}

}
