/*
 * Draws the ordered stations of a line in item_busline_station rows. Each row gets the station
 * name, a marker that differs for the first, last and middle stations, and badges for the bus
 * counts in inStation and outStation. Rows are recycled through a MyHolder stored as the view tag,
 * so every branch sets both visibility and content to overwrite the previous row's state.
 */
package com.zenmemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talviria.bean.StationInfo;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BAdapter;
import com.zenrovel.base.ViewUtil;
import com.zenrovel.util.StrUtil;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 途径站点列表
 *
 */
public class BusLineStationListAdapter extends BAdapter<StationInfo> {

	public BusLineStationListAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public void setTs(List<StationInfo> ts) {
		super.setTs(ts);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_busline_station, null);
			holder = new MyHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}
		handleView(position, holder);
		return convertView;
	}

	private void handleView(int pos, MyHolder holder) {
		StationInfo bean = Ts.get(pos);

		holder.text1.setText(StrUtil.nullToStr(bean.station_name));
		//判断第一个，最后一个位置时要处理得特殊
		if(pos==0){
			holder.view1.setVisibility(View.INVISIBLE);
			holder.view2.setVisibility(View.VISIBLE);
			holder.stationnumber.setBackgroundResource(R.drawable.line_start);
			holder.stationnumber.setText("");
		}else if(pos==Ts.size()-1){
			holder.view2.setVisibility(View.INVISIBLE);
			holder.view1.setVisibility(View.VISIBLE);
			holder.stationnumber.setBackgroundResource(R.drawable.line_end);
			holder.stationnumber.setText("");
		}else{
			holder.view1.setVisibility(View.VISIBLE);
			holder.view2.setVisibility(View.VISIBLE);
			holder.stationnumber.setBackgroundResource(R.drawable.text_poi_red);
			holder.stationnumber.setText(pos + 1+"");
		}
		
		// 判断进站车辆数是否要显示

		if (bean.inStation == 1) {
			StringBuffer sb = new StringBuffer();
			holder.num1.setVisibility(View.VISIBLE);
			holder.num1.setText(sb.toString());
		} else if (bean.inStation > 0) {
			holder.num1.setVisibility(View.VISIBLE);
			holder.num1.setText(bean.inStation + "");
		} else {
			holder.num1.setVisibility(View.INVISIBLE);
		}
		
		// 判断出站车辆数是否要显示
		if (bean.outStation == 1) {
			StringBuffer sb = new StringBuffer();
			holder.num2.setVisibility(View.VISIBLE);
			holder.num2.setText(sb.toString());
		} else if (bean.outStation > 0) {
			holder.num2.setVisibility(View.VISIBLE);
			holder.num2.setText(bean.outStation + "");
		} else {
			holder.num2.setVisibility(View.INVISIBLE);
		}
		

	}

	public class MyHolder {
		@ViewInject(id = R.id.text1)
		TextView text1;
		@ViewInject(id = R.id.stationnumber)
		TextView stationnumber;// 站点编号
		@ViewInject(id = R.id.num1)
		TextView num1;
		@ViewInject(id = R.id.view1)
		View view1;
		@ViewInject(id = R.id.view2)
		View view2;
		@ViewInject(id = R.id.num2)
		TextView num2;

		public MyHolder(View view) {
			ViewUtil.inject(this, view);
		}

	}

}
