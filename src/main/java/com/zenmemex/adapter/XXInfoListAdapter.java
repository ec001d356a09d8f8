/*
 * Shows each AdInfo as a row with its title, a formatted auction text, a time from TimeUtil and a
 * picture, plus a marker for finished items. Row views are recycled through a MyHolder kept in the
 * view's tag, and handleView refills every field on each bind.
 */
package com.zenmemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bean.config.AppConfig;
import com.talviria.bean.AdInfo;
import com.zenmemex.util.StringUtil;
import com.zenmemex.util.TimeUtil;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BAdapter;
import com.zenrovel.base.ImageLoaderUtil;
import com.zenrovel.base.ViewUtil;
import com.zenrovel.util.StrUtil;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 消息列表适配器
 */
public class XXInfoListAdapter extends BAdapter<AdInfo> {

	public XXInfoListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_xxinfo2, null);
			holder = new MyHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}

		handleView(position, holder);
		return convertView;
	}

	/*
	 * 处理数据
	 */
	private void handleView(final int pos, MyHolder holder) {
		AdInfo item = Ts.get(pos);
		holder.content.setText(StrUtil.nullToStr(item.title));
		// auction is turned into a string before it goes into the xx_pay format.
		holder.name.setText(String.format(context.getString(R.string.xx_pay), item.auction + ""));
		holder.time.setText(TimeUtil.getSpecialTime(item.createTime));
		// The picture is chosen in order: a non-blank video uses its preview image videoImg;
		// otherwise, with no images (null or an empty array), a local placeholder drawable is
		// shown; otherwise only the first entry of imgs is used. Every branch sets the photo, so a
		// recycled row never keeps an old picture.
		if (StringUtil.isNotBlank(item.video)) {
			ImageLoaderUtil.imageLoader.displayImage(item.videoImg, holder.photo, AppConfig.xxroundoptions);
		} else if (item.imgs == null || item.imgs.length == 0) {
			ImageLoaderUtil.getInstance(context).displayFromDrawable(R.drawable.xx_photo_bg, holder.photo);
		} else {
			ImageLoaderUtil.imageLoader.displayImage(item.imgs[0], holder.photo, AppConfig.xxroundoptions);
		}
		
		// Any nonzero finished value shows the marker, not only 1.
		if(item.finished==0){// 未结束时隐藏过期标记
			holder.guoqi.setVisibility(View.GONE);
		}else{
			holder.guoqi.setVisibility(View.VISIBLE);
		}
	}

	public class MyHolder {
		@ViewInject(id = R.id.photo)
		ImageView photo;
		
		@ViewInject(id = R.id.content)
		TextView content;
		
		@ViewInject(id = R.id.name)
		TextView name;
		
		@ViewInject(id = R.id.time)
		TextView time;
		
		@ViewInject(id = R.id.guoqi)
		ImageView guoqi;
		

		public MyHolder(View view) {
			ViewUtil.inject(this, view);
		}
	}
}
