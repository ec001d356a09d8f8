/*
 * Generic list adapter base that keeps its items in the Ts list and answers count, item and id
 * from it, leaving row views to subclasses.
 */
package com.zenrovel.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

abstract public class BAdapter<T> extends BaseAdapter {
	
	public List<T> Ts=new ArrayList<T>();
	public Context context;
	public BAdapter(Context context){
		super();
		this.context=context;
	}
	
	public BAdapter(List<T> ts,Context context){
		Ts.clear();
		Ts.addAll(ts);
		this.context=context;
	}

	public List<T> getTs() {
		return Ts;
	}

	/**
	 * Copies into the existing list rather than keeping the caller's, so later edits to ts don't
	 * reach the adapter.
	 */
	public void setTs(List<T> ts) {
		Ts.clear();
		Ts.addAll(ts);
	}
	
	public void add(T t){
		// Null items are dropped.
		if(t!=null){
			Ts.add(t);
		}
	} 

	@Override
	public int getCount() {
		return Ts.size();
	}

	@Override
	public T getItem(int position) {
		return Ts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	
}
