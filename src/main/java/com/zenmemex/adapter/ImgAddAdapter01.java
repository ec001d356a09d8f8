/*
 * Shows local image paths from Ts in item_img cells, followed by one extra trailing cell that
 * shows the img_add drawable. Images are loaded from the SD card through ImageLoaderUtil, and this
 * adapter sets no click handling itself.
 */
package com.zenmemex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvera.phonebus.R;
import com.zenrovel.base.BAdapter;
import com.zenrovel.base.ImageLoaderUtil;

/**
 * 图片添加adapter
 */
public class ImgAddAdapter01 extends BAdapter<String> {
	
	public int selectItem = -1;
	
	public ImgAddAdapter01(Context context) {
		super(context);
	}
	
	@Override
	public int getCount() {
		// One cell more than there are paths. With 3 paths there are 4 cells: positions 0 to 2
		// show images and position 3 shows the add tile. An empty list still shows the add tile
		// alone.
		return Ts.size() + 1;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView tv = null;
		if (convertView == null) {
			// 根据布局文件item_img.xml生成转换视图对象
			convertView = View.inflate(context, R.layout.item_img, null);
			// 得到并设置转换视图中的组件内容
			tv = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(tv);
		} else {
			// 从converView中获取缓存的ImageView
			tv = (ImageView) convertView.getTag();
		}
		// Only positions inside Ts are read from the list. The last position, equal to Ts.size(),
		// would be out of range, so it shows the drawable instead.
		if (position < Ts.size()) {
			ImageLoaderUtil.getInstance(context).displayFromSDCard(Ts.get(position), tv);
		} else {
			ImageLoaderUtil.getInstance(context).displayFromDrawable(R.drawable.img_add, tv);
		}
		return convertView;
	}
	
}
