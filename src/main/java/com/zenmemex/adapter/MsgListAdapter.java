/*
 * Binds each MyMsgInfo to an item_mymsg row. The message text and its creation time appear in the
 * holder's two TextViews. Rows are inflated only when there is no recycled view, and the MyHolder
 * in the tag is reused otherwise.
 */
package com.zenmemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talviria.bean.MyMsgInfo;
import com.zenmemex.util.TimeUtil;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BAdapter;
import com.zenrovel.base.ViewUtil;
import com.zenrovel.util.StrUtil;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 消息adapter
 */
public class MsgListAdapter extends BAdapter<MyMsgInfo> {

	public MsgListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_mymsg, null);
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

		@ViewInject(id = R.id.time)
		TextView time;

		public MyHolder(View convertView) {
			ViewUtil.inject(this, convertView);
		}
	}

	/**
	 * A null content shows as nullToStr's result, and createtime is turned into display text by
	 * TimeUtil.getSpecialTime. Both fields are written on every bind, so reused rows never keep
	 * old text.
	 */
	private void handleView(int pos, MyHolder holder) {
		MyMsgInfo info = Ts.get(pos);
		holder.text.setText(StrUtil.nullToStr(info.content));
		holder.time.setText(TimeUtil.getSpecialTime(info.createtime));
	}
}
