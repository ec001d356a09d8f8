/*
 * Feeds a list view from a caller-supplied list of place results, one row per result showing only
 * its name. The list is kept by reference, so changes the caller makes to it appear after
 * notifyDataSetChanged.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bean.config.CXXX;
import com.ixvera.phonebus.R;

import java.util.List;

/**
 * 站点搜索结果，每行显示站名
 */
public class QueryAdapter1 extends BaseAdapter {

	LayoutInflater inflater;
	List<CXXX> list;

	public QueryAdapter1(Context context, List<CXXX> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are inflated once and then reused; the name is set on every call, so a recycled
			// row never keeps the previous text.
			convertView = inflater.inflate(R.layout.str_list_row, null);
		}
		((TextView) convertView.findViewById(R.id.tvtitle)).setText(list.get(position).getName());
		return convertView;
	}
}
