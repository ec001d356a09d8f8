/*
 * List adapter that shows one string per row with an icon. The row whose text equals "清空搜索历史" is
 * drawn in blue with its icon hidden. Callers add entries through addWdItem and must then call
 * resetData, because adding alone does not refresh the list.
 */
package com.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bean.config.AppConfig;
import com.db.DB111;
import com.ixvera.phonebus.R;

import java.util.ArrayList;
import java.util.List;

public class ZDHistoryAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	public List<String> datalist = new ArrayList<String>();
	boolean isyy = false;
	SharedPreferences userInfo;

	DB111 db;

	public ZDHistoryAdapter(Context context, List<String> list, boolean isyy) {
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Keeps the caller's list object rather than a new list, so the caller's later changes to
		// it are also seen by the adapter.
		this.datalist = list;
		userInfo = AppConfig.getSharedPreferences();
		db = new DB111(context);
		this.isyy = isyy;
	}

	@Override
	public int getCount() {
		return datalist.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodle hodle = null;
		// Reuses recycled rows, and the holder spares a findViewById lookup on each bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.str_list_row, null);
			hodle = new ViewHodle();
			hodle.tvtitle = (TextView) convertView.findViewById(R.id.tvtitle);
			hodle.iv = (ImageView) convertView.findViewById(R.id.iv);
			convertView.setTag(hodle);
		} else {
			hodle = (ViewHodle) convertView.getTag();
		}
		hodle.tvtitle.setText(datalist.get(position));
		// Both branches set colour and icon visibility, because a recycled row may still carry the
		// other row type's styling.
		if (datalist.get(position).equals("清空搜索历史")) {
			hodle.tvtitle.setTextColor(Color.rgb(71, 161, 225));
			hodle.iv.setVisibility(View.GONE);
		} else {
			hodle.iv.setVisibility(View.VISIBLE);
			hodle.tvtitle.setTextColor(Color.rgb(0, 0, 0));
		}
		return convertView;
	}

	class ViewHodle {
		TextView tvtitle;
		ImageView iv;
	}

	/**
	 * Does not notify the list view; call resetData afterwards so the new row appears.
	 */
	public void addWdItem(String branch) {
		datalist.add(branch);
	}

	public void resetData() {
		notifyDataSetChanged();
	}

}
