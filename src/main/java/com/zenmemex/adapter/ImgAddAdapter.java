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
public class ImgAddAdapter extends BAdapter<String> {

	public int selectItem = -1;

	public ImgAddAdapter(Context context) {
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
			// The tag holds the ImageView itself rather than a holder object, and the else branch
			// casts it back to an ImageView.
			convertView.setTag(tv);
		} else {
			// 从converView中获取缓存的ImageView
			tv = (ImageView) convertView.getTag();
		}
		ImageLoaderUtil.imageLoader.displayImage("file://" + Ts.get(position), tv);
		// The listener is replaced on every bind, so a recycled view opens the image for its
		// current position and not the one it showed before.
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, ImageViewActivity.class).putExtra("url", "file://" + Ts.get(position)));
			}
		});
		return convertView;
	}

}
