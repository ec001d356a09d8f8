/*
 * Binds each NoticeInfo to an item_notice row showing a direction icon, the repeat text, the line
 * name, the start and end times, the stations, and an on/off toggle. The toggle drives the shared
 * AppConfig.noticeService: at most one notice is active through its item index. The state field of
 * the entries in noticeInfos is updated and then saved as JSON under the "notice" preference.
 * After each toggle the whole list is rebound.
 */
package com.zenmemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.bean.config.AppConfig;
import com.talviria.bean.NoticeInfo;
import com.zenmemex.util.PreferenceUtils;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BAdapter;
import com.zenrovel.base.ViewUtil;
import com.zenrovel.util.StrUtil;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 通知adapter
 */
public class NoticeListAdapter extends BAdapter<NoticeInfo> {

	public NoticeListAdapter(Context context) {
		super(context);
	}

	/**
	 * Holds the position last switched on from this adapter, or -1 after one is switched off.
	 * Nothing in this class reads it.
	 */
	public int item = -1;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_notice, null);
			viewHolder = new MyHolder(convertView);
			convertView.setTag(viewHolder);

		} else {

			viewHolder = (MyHolder) convertView.getTag();

		}
		handleView(position, viewHolder);
		return convertView;
	}

	public class MyHolder {
		@ViewInject(id = R.id.text)
		TextView text;
		@ViewInject(id = R.id.text1)
		TextView text1;
		@ViewInject(id = R.id.text2)
		TextView text2;
		@ViewInject(id = R.id.img)
		ImageView img;

		@ViewInject(id = R.id.time)
		TextView time;
		@ViewInject(id = R.id.change)
		ToggleButton change;

		public MyHolder(View convertView) {
			ViewUtil.inject(this, convertView);
		}
	}

	private void handleView(final int pos, final MyHolder holder) {
		NoticeInfo info = Ts.get(pos);
		// idUpNotice picks the car_up or car_down icon, and both branches set one so a recycled
		// row never keeps the other.
		if (info.idUpNotice) {
			holder.img.setImageResource(R.drawable.car_up);
		} else {
			holder.img.setImageResource(R.drawable.car_down);
		}
		holder.time.setText(StrUtil.nullToStr(info.repeatstr));
		// A notice without a busLineBase shows "--" as its line name.
		if (info.busLineBase != null) {
			holder.text.setText(StrUtil.nullToStr(info.busLineBase.line_name));
		} else {
			holder.text.setText("--");
		}
		holder.text1.setText(StrUtil.nullToStr(info.start_time) + "  " + StrUtil.nullToStr(info.end_time));
		holder.text2.setText(StrUtil.nullToStr(info.stationItemstr));
		// The listener is read at click time, after the toggle has already flipped, so isChecked
		// gives the new state.
		holder.change.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The order matters. The service is stopped, and the previously active entry, read
				// from getItem before setItem, is reset to state 0. Only then is pos made current,
				// marked state 1 and started. Reading getItem after setItem would leave the old
				// entry marked active.
				if (holder.change.isChecked()) {
					item = pos;
					AppConfig.noticeService.stopNotice();
					if (-1 != AppConfig.noticeService.getItem())
						AppConfig.noticeService.noticeInfos.get(AppConfig.noticeService.getItem()).state = 0;// 关闭之前正在执行的任务
					AppConfig.noticeService.setItem(pos);
					AppConfig.noticeService.noticeInfos.get(AppConfig.noticeService.getItem()).state = 1;// 开启之后正在执行的任务
					AppConfig.noticeService.startNotice();
					PreferenceUtils.setPrefString(context, "notice", JSON.toJSONString(AppConfig.noticeService.noticeInfos));
					notifyDataSetChanged();
				} else {
					item = -1;
					AppConfig.noticeService.stopNotice();
					if (-1 != AppConfig.noticeService.getItem())
						AppConfig.noticeService.noticeInfos.get(AppConfig.noticeService.getItem()).state = 0;// 关闭之前正在执行的任务
					AppConfig.noticeService.setItem(-1);
					PreferenceUtils.setPrefString(context, "notice", JSON.toJSONString(AppConfig.noticeService.noticeInfos));
					notifyDataSetChanged();
				}
			}
		});
		// setChecked does not fire an OnClickListener, so restoring the toggle from state here
		// does not start or stop anything.
		if (info.state == 1) {
			holder.change.setChecked(true);
		} else {
			holder.change.setChecked(false);
		}

	}
}
