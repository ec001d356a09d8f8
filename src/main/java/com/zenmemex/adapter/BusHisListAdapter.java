/*
 * Shows a list of string entries, each rendered in an item_searchhis row with "路" appended.
 * getView reuses convertView and the MyHolder stored in its tag, then handleView fills the text.
 */
package com.zenmemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvera.phonebus.R;
import com.zenrovel.base.BAdapter;
import com.zenrovel.base.ViewUtil;
import com.zenrovel.util.StrUtil;

import net.tsz.afinal.annotation.view.ViewInject;

public class BusHisListAdapter extends BAdapter<String> {

	public BusHisListAdapter(Context context) {
		super(context);
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_searchhis, null);
			holder = new MyHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}
		handleView(position, holder);
		return convertView;
	}

	private void handleView(int pos, MyHolder holder) {
		String bean = Ts.get(pos);
		// The entry passes through StrUtil.nullToStr before the suffix is added, e.g. "12" shows
		// as "12路".
		holder.text.setText(StrUtil.nullToStr(bean)+"路");
	}

	/**
	 * ViewUtil.inject binds the annotated text field from the row view by id, so each inflated row
	 * builds its holder only once.
	 */
	public class MyHolder {
		@ViewInject(id = R.id.text)
		TextView text;

		public MyHolder(View view) {
			ViewUtil.inject(this, view);
		}
	}

}
