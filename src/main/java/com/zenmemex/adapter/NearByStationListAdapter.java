/*
 * Binds each NearByStationBase to an item_nearbystation row that shows the station name and line
 * name in two TextViews. Rows follow the same pattern as the other adapters here: inflate when
 * convertView is null, keep a MyHolder in the tag, and rebind in handleView.
 */
package com.zenmemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talviria.bean.NearByStationBase;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BAdapter;
import com.zenrovel.base.ViewUtil;
import com.zenrovel.util.StrUtil;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 附近站点adapter
 */
public class NearByStationListAdapter extends BAdapter<NearByStationBase> {

	public NearByStationListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_nearbystation, null);
			viewHolder = new MyHolder(convertView);
			convertView.setTag(viewHolder);

		} else {

			viewHolder = (MyHolder) convertView.getTag();

		}
		handleView(position, viewHolder);
		return convertView;
	}

	public class MyHolder {

		@ViewInject(id = R.id.text1)
		TextView text1;
		@ViewInject(id = R.id.text2)
		TextView text2;

		public MyHolder(View convertView) {
			ViewUtil.inject(this, convertView);
		}
	}

	/**
	 * Both texts pass through StrUtil.nullToStr, so a missing station or line name still replaces
	 * whatever the recycled row showed before.
	 */
	private void handleView(int pos, MyHolder holder) {
		NearByStationBase item = Ts.get(pos);
		holder.text1.setText(StrUtil.nullToStr(item.station_name));
		holder.text2.setText(StrUtil.nullToStr(item.line_name));
	}
}
