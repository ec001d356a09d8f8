/*
 * Lists MsgInfo titles in item_busmsg rows and shows the top marker only for messages with istop
 * set. Rows are recycled through a MyHolder stored as the view tag.
 */
package com.zenmemex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talviria.bean.MsgInfo;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BAdapter;
import com.zenrovel.base.ViewUtil;
import com.zenrovel.util.StrUtil;

import net.tsz.afinal.annotation.view.ViewInject;

public class BusMsgListAdapter extends BAdapter<MsgInfo> {

	public BusMsgListAdapter(Context context) {
		super(context);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_busmsg, null);
			holder = new MyHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}
		handleView(position, holder);
		return convertView;
	}

	private void handleView(final int pos, MyHolder holder) {
		MsgInfo bean = Ts.get(pos);
		holder.text.setText(StrUtil.nullToStr(bean.title));
		// GONE rather than INVISIBLE removes the marker's space for ordinary messages. The else
		// branch is needed so a recycled row does not keep a previous row's marker.
		if (bean.istop) {
			holder.top.setVisibility(View.VISIBLE);
		} else {
			holder.top.setVisibility(View.GONE);
		}
	}

	public class MyHolder {
		@ViewInject(id = R.id.text)
		TextView text;
		@ViewInject(id = R.id.top)
		View top;

		public MyHolder(View view) {
			ViewUtil.inject(this, view);
			// Single-line mode is applied once when the holder is built, which is enough because
			// the holder stays with its recycled row.
			text.setSingleLine();
		}
	}

}
