/*
 * Binds each Info entry of the personal page to an item_personitem row. The row shows a title, a
 * secondary text, an icon and a red badge. Rows are reused through the MyHolder stored in each
 * view's tag, and handleView rewrites every view on each bind.
 */
package com.zenmemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviria.bean.Info;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BAdapter;
import com.zenrovel.base.ImageLoaderUtil;
import com.zenrovel.base.ViewUtil;
import com.zenrovel.util.StrUtil;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 我的页面adapter
 */
public class PersonTypeListAdapter extends BAdapter<Info> {

	public PersonTypeListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_personitem, null);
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
		@ViewInject(id = R.id.img)
		ImageView img;
		@ViewInject(id = R.id.red)
		TextView red;

		public MyHolder(View convertView) {
			ViewUtil.inject(this, convertView);
		}
	}

	private void handleView(int pos, MyHolder holder) {
		Info item = Ts.get(pos);
		holder.text.setText(StrUtil.nullToStr(item.text));
		holder.text1.setText(StrUtil.nullToStr(item.content));
		// item.img is passed to displayFromDrawable, so it is used as a drawable resource rather
		// than a URL.
		ImageLoaderUtil.getInstance(context).displayFromDrawable(item.img, holder.img);
		// The badge is shown only when hasNew is true. Both branches set visibility so a recycled
		// row never keeps another entry's badge.
		if (item.hasNew) {
			holder.red.setVisibility(View.VISIBLE);
		} else {
			holder.red.setVisibility(View.GONE);
		}

	}
}
