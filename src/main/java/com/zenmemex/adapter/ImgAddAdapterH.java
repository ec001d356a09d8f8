package com.zenmemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenmemex.view.photo.ImageViewActivity;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BAdapter;
import com.zenrovel.base.ImageLoaderUtil;

/**
 * 图片添加adapter
 */
public class ImgAddAdapterH extends BAdapter<String> {

	public int selectItem = -1;

	public ImgAddAdapterH(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView tv = null;
		if (convertView == null) {
			// 根据布局文件item_img.xml生成转换视图对象
			convertView = View.inflate(context, R.layout.item_img, null);
			// 得到并设置转换视图中的组件内容
			tv = (ImageView) convertView.findViewById(R.id.img);
			// The tag holds the ImageView itself, and the else branch casts it back, so every
			// reused view must have come from this adapter.
			convertView.setTag(tv);
		} else {
			// 从converView中获取缓存的ImageView
			tv = (ImageView) convertView.getTag();
		}
		ImageLoaderUtil.imageLoader.displayImage(Ts.get(position), tv);
		// The listener is set again on each bind so a recycled cell opens the string now at
		// position.
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, ImageViewActivity.class).putExtra("url", Ts.get(position)));
			}
		});
		return convertView;
	}

}
