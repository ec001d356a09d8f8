/*
 * Binds each PingLun comment to an item_xpinglun row. The row shows the commenter's nickname, the
 * comment text, a round avatar and the relative time. Rows are inflated only when there is no
 * recycled view, and the MyHolder kept in the tag is reused otherwise.
 */
package com.zenmemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviria.bean.PingLun;
import com.zenmemex.util.TimeUtil;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BAdapter;
import com.zenrovel.base.ImageLoaderUtil;
import com.zenrovel.base.ViewUtil;
import com.zenrovel.util.StrUtil;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 评论列表
 */
public class PingLunListAdapter extends BAdapter<PingLun> {

	public PingLunListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_xpinglun, null);
			viewHolder = new MyHolder(convertView);
			convertView.setTag(viewHolder);

		} else {

			viewHolder = (MyHolder) convertView.getTag();

		}
		handleView(position, viewHolder);
		return convertView;
	}

	/**
	 * Reads the comment at pos from Ts. The nickname and content pass through StrUtil.nullToStr,
	 * the headpic string is loaded with circleoptions, and createtime is formatted by
	 * TimeUtil.getSpecialTime. All four views are rewritten on each bind, so a reused row shows
	 * nothing from its previous comment.
	 */
	private void handleView(int pos, MyHolder holder) {
		PingLun item = Ts.get(pos);
		holder.name.setText(StrUtil.nullToStr(item.nickname));
		holder.content.setText(StrUtil.nullToStr(item.content));
		ImageLoaderUtil.imageLoader.displayImage(item.headpic, holder.img,
				ImageLoaderUtil.circleoptions);
		holder.time.setText(TimeUtil.getSpecialTime(item.createtime));

	}

	public class MyHolder {
		@ViewInject(id = R.id.name)
		TextView name;
		@ViewInject(id = R.id.time)
		TextView time;
		@ViewInject(id = R.id.img)
		ImageView img;
		@ViewInject(id = R.id.content)
		TextView content;

		public MyHolder(View convertView) {
			ViewUtil.inject(this, convertView);
		}
	}

}
