/*
 * Binds each AdInfo to one item_gg row, using the same inflate-or-reuse holder pattern. handleView
 * fills in the title, the formatted auction price, the relative time, a thumbnail, the view and
 * comment counts, the latest comment and the status text. It also sets a click listener on the
 * "more comments" view. That listener opens PingLunListActivity with the ad as JSON, but only when
 * the ad's adstate is 2.
 */
package com.zenmemex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bean.config.AppConfig;
import com.talviria.bean.AdInfo;
import com.zenmemex.phonebus.PingLunListActivity;
import com.zenmemex.util.StringUtil;
import com.zenmemex.util.TimeUtil;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BAdapter;
import com.zenrovel.base.ImageLoaderUtil;
import com.zenrovel.base.ViewUtil;
import com.zenrovel.util.StrUtil;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 广告列表
 */
public class GGListAdapter extends BAdapter<AdInfo> {

	public GGListAdapter(Context context) {
		super(context);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_gg, null);
			viewHolder = new MyHolder(convertView);
			convertView.setTag(viewHolder);

		} else {

			viewHolder = (MyHolder) convertView.getTag();

		}
		handleView(position, viewHolder);
		return convertView;
	}

	private void handleView(final int pos, MyHolder holder) {
		final AdInfo item = Ts.get(pos);
		holder.content.setText(StrUtil.nullToStr(item.title));
		// The auction value is turned into a string and placed into the xx_pay format string, so
		// the layout of the price text comes from that resource.
		holder.name.setText(String.format(context.getString(R.string.xx_pay), item.auction + ""));
		holder.time.setText(TimeUtil.getSpecialTime(item.createTime));
		// Thumbnail priority: an ad with a non-blank video shows its videoImg. Otherwise an ad
		// with a null or empty imgs array shows the xx_photo_bg drawable. Otherwise it shows the
		// first entry of imgs. For example, no video and imgs of length 3 loads imgs[0].
		if (StringUtil.isNotBlank(item.video))
			ImageLoaderUtil.imageLoader.displayImage(item.videoImg, holder.photo, AppConfig.xxroundoptions);
		else if (item.imgs == null || item.imgs.length == 0)
			ImageLoaderUtil.getInstance(context).displayFromDrawable(R.drawable.xx_photo_bg, holder.photo);
		else
			ImageLoaderUtil.imageLoader.displayImage(item.imgs[0], holder.photo, AppConfig.xxroundoptions);
		holder.liulannum.setText(StrUtil.nullToStr(item.pageview));
		holder.plnum.setText(StrUtil.nullToStr(item.ccount));
		// With zero comments, the divider, comment count, "more" view and latest-comment line are
		// all hidden. Both branches set visibility so that a recycled row never keeps the previous
		// ad's state.
		if (item.ccount == 0) {
			holder.line1.setVisibility(View.GONE);
			holder.plnum.setVisibility(View.GONE);
			holder.plmore.setVisibility(View.GONE);
			holder.content1.setVisibility(View.GONE);
		} else {
			holder.line1.setVisibility(View.VISIBLE);
			holder.plnum.setVisibility(View.VISIBLE);
			holder.plmore.setVisibility(View.VISIBLE);
			holder.content1.setVisibility(View.VISIBLE);
			holder.content1.setText(StrUtil.nullToStr(item.cnickname) + ":" + StrUtil.nullToStr(item.ccontent));
		}
		holder.state.setText(StrUtil.nullToStr(item.getAdstatess()));
		// A new listener replaces the old one on every bind, so a recycled row acts on the ad now
		// at pos. The adstate check reads the captured item, while the extra is built from
		// Ts.get(pos) when the click happens.
		holder.plmore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (item.adstate == 2) {
					context.startActivity(new Intent(context, PingLunListActivity.class).putExtra("AdInfo",
							JSON.toJSONString(Ts.get(pos))));
				}
			}
		});

	}

	public class MyHolder {
		@ViewInject(id = R.id.name)
		TextView name;
		@ViewInject(id = R.id.time)
		TextView time;
		@ViewInject(id = R.id.photo)
		ImageView photo;
		@ViewInject(id = R.id.liulannum)
		TextView liulannum;
		@ViewInject(id = R.id.plnum)
		TextView plnum;
		@ViewInject(id = R.id.content)
		TextView content;
		@ViewInject(id = R.id.content1)
		TextView content1;
		@ViewInject(id = R.id.state)
		TextView state;
		@ViewInject(id = R.id.plmore)
		View plmore;
		@ViewInject(id = R.id.line1)
		View line1;
		@ViewInject(id = R.id.liulanline)
		View liulanline;
		@ViewInject(id = R.id.stateline)
		View stateline;

		public MyHolder(View convertView) {
			ViewUtil.inject(this, convertView);
		}
	}

}
