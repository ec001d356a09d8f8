/*
 * Renders a list of payment code entries, one row each, showing the line number and fare through
 * formatted string resources. It uses the view-holder pattern: each row's TextViews are injected
 * once by annotation and stored in the row's tag, then reused when the list recycles that row.
 */
package com.zenmemex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talviria.bean.CardInfo;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BAdapter;
import com.zenrovel.base.ViewUtil;
import com.zenrovel.util.StrUtil;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 收款码列表：线路和票价
 */
public class CardAdapter extends BAdapter<CardInfo> {

	public CardAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_card, null);
			holder = new MyHolder(convertView);
			convertView.setTag(holder);
		} else {
			// Recycled rows come from this method, which tags every new row with its holder, so
			// the cast is expected to hold.
			holder = (MyHolder) convertView.getTag();
		}
		CardInfo item = Ts.get(position);
		holder.text.setText(context.getString(R.string.card_line, StrUtil.nullToStr(item.lineno)));
		holder.text1.setText(context.getString(R.string.card_price, StrUtil.nullToStr(item.price)));
		return convertView;
	}

	public class MyHolder {
		@ViewInject(id = R.id.text)
		TextView text;
		@ViewInject(id = R.id.text1)
		TextView text1;

		public MyHolder(View view) {
			ViewUtil.inject(this, view);
		}
	}
}
