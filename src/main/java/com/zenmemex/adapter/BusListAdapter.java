/*
 * Shows SearchBusLineBase search results in item_searchhis rows. The icon and text depend on
 * whether the result names a line or only a station. View reuse goes through a MyHolder kept in
 * the view tag.
 */
package com.zenmemex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviria.bean.SearchBusLineBase;
import com.zenmemex.util.StringUtil;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BAdapter;
import com.zenrovel.base.ViewUtil;
import com.zenrovel.util.StrUtil;

import net.tsz.afinal.annotation.view.ViewInject;

public class BusListAdapter extends BAdapter<SearchBusLineBase> {

	public BusListAdapter(Context context) {
		super(context);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_searchhis, null);
			holder = new MyHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}
		handleView(position, holder);
		return convertView;
	}

	private void handleView(final int pos, MyHolder holder) {
		SearchBusLineBase bean = Ts.get(pos);
		// When StringUtil.isBlank finds line_name blank, the row is treated as a station and gets
		// the nearby_station icon and the station text. Otherwise it gets search_bg and line_name.
		// Both branches set icon and text because rows are recycled.
		if (StringUtil.isBlank(bean.line_name)) {
			holder.img.setImageResource(R.drawable.nearby_station);
			holder.text1.setText(StrUtil.nullToStr(bean.station));
		}else{
			holder.img.setImageResource(R.drawable.search_bg);
			holder.text1.setText(StrUtil.nullToStr(bean.line_name));
		}
		
	}

	public class MyHolder {
		@ViewInject(id = R.id.text)
		TextView text1;
		@ViewInject(id = R.id.mainline)
		View mainline;
		@ViewInject(id = R.id.img)
		ImageView img;

		public MyHolder(View view) {
			ViewUtil.inject(this, view);
		}
	}

}
