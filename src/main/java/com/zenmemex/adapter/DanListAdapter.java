/*
 * Binds each DanInfo record to one item_recordlist row. getView reuses a recycled row when it is
 * given one, keeps a MyHolder in the row's tag, and passes the position to handleView. handleView
 * reads the record from the base class's Ts list and fills in the pay type, time, state and
 * amount, then colours the amount by its sign.
 */
package com.zenmemex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviria.bean.DanInfo;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BAdapter;
import com.zenrovel.base.ViewUtil;
import com.zenrovel.util.StrUtil;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 消费记录adapter
 */
public class DanListAdapter extends BAdapter<DanInfo> {

	public DanListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHolder viewHolder;
		// A null convertView means no row can be reused, so one is inflated and its holder stored
		// in the tag. Otherwise the holder is read back from that tag. This cast works because
		// every row this adapter makes carries a MyHolder.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_recordlist, null);
			viewHolder = new MyHolder(convertView);
			convertView.setTag(viewHolder);

		} else {

			viewHolder = (MyHolder) convertView.getTag();

		}
		handleView(position, viewHolder);
		return convertView;
	}

	public class MyHolder {
		@ViewInject(id = R.id.text2)
		TextView text;
		@ViewInject(id = R.id.text1)
		TextView text2;
		@ViewInject(id = R.id.money)
		TextView money;
		@ViewInject(id = R.id.text)
		TextView text1;
		@ViewInject(id = R.id.img)
		ImageView img;

		public MyHolder(View convertView) {
			ViewUtil.inject(this, convertView);
		}
	}

	private void handleView(int pos, MyHolder holder) {
		DanInfo info = Ts.get(pos);
		holder.text.setText(StrUtil.nullToStr(info.getPayType()));
		holder.text1.setText(StrUtil.nullToStr(info.paytime));
		holder.money.setText(StrUtil.nullToStr(info.amount));
		// The test is an exact string match, so only "-0.00" and "+0.00" swap the state and amount
		// for string resources. A value such as "0.00" or "-0.0" falls to the else branch and
		// shows the raw amount with the pay state.
		if ("-0.00".equals(info.amount)) {
			holder.text2.setText(context.getString(R.string.freePay));
			holder.money.setText(context.getString(R.string.ci1));
		} else if ("+0.00".equals(info.amount)) {
			holder.text2.setText(context.getString(R.string.freePay));
			holder.money.setText(context.getString(R.string.ci2));
		} else {
			holder.text2.setText(StrUtil.nullToStr(info.getOayState()));
			holder.money.setText(StrUtil.nullToStr(info.amount));
		}
		Log.i("MainActivity", "Type:" + info.paytype);
		// A leading "+" shows the amount in green, and anything else (or no amount) in black. The
		// colour is set in both branches so a recycled row never keeps the previous colour.
		if (info.amount != null && info.amount.startsWith("+")) {
			holder.money.setTextColor(Color.parseColor("#46b035"));
		} else {
			holder.money.setTextColor(Color.BLACK);
		}

	}
}
