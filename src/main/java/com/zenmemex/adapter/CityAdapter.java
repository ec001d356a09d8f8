/*
 * Shows a list of cities, one row each, with the same tagged view-holder reuse as the other
 * adapters here. Items come from the base adapter's Ts list.
 */
package com.zenmemex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talviria.bean.CityInfo;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BAdapter;
import com.zenrovel.base.ViewUtil;
import com.zenrovel.util.StrUtil;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 城市列表
 */
public class CityAdapter extends BAdapter<CityInfo> {

	public CityAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_city1, null);
			holder = new MyHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}
		// Only the name is displayed; the city id, server address and port are not shown.
		holder.text.setText(StrUtil.nullToStr(Ts.get(position).name));
		return convertView;
	}

	public class MyHolder {
		@ViewInject(id = R.id.text)
		TextView text;

		public MyHolder(View view) {
			ViewUtil.inject(this, view);
		}
	}
}
